package com.valvatia.designer.eclipse.help;

import org.eclipse.help.IHelpResource;

/**
 * The help page of a builder, as a related topic of its help context.
 */
public class BuilderHelpResource implements IHelpResource {

	private String href;
	private String label;

	public BuilderHelpResource(String href, String label) {
		this.href = href;
		this.label = label;
	}

	public String getHref() {
		return href;
	}

	public String getLabel() {
		return label;
	}
}
