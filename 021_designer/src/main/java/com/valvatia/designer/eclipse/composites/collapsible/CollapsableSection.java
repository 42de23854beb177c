/*
 * Builds a section that starts collapsed and, when asked for its client area, creates a borderless
 * grid container that stretches across its parent's width.
 */
package com.valvatia.designer.eclipse.composites.collapsible;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class CollapsableSection extends FormSection {
	private FormWidgetFactory factory;

	/**
	 * @param factory
	 */
	public CollapsableSection(FormWidgetFactory factory) {
		this.factory = factory;
		setHeaderText("");
		setCollapsable(true);
		setCollapsed(true);
	}

	/**
	 * Holds the composite from the most recent createClient call and stays null until that call.
	 */
	Composite container;

	public Composite createClient(Composite parent, FormWidgetFactory factory) {
		container = factory.createComposite(parent);
		GridLayout gl = new GridLayout();
		// Zero vertical spacing and margins let child widgets sit flush against each other and the
		// container's edges.
		gl.verticalSpacing = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		container.setLayout(gl);
		container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return container;
	}
	
	/**
	 * Only delegates to the inherited reflow.
	 */
	protected void reflow() {
		super.reflow();
	}
	

}
