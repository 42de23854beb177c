package com.valvatia.designer.eclipse.help;

import com.valvatia.BSConfig;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderManager;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;

public class BuilderHelpContext implements IContext {

	private String builderHelpText;

	private String builderId;

	private String builderHelpUrl;

	private String builderName;

	/**
	 * builderId must name a known builder, because the BuilderDef returned for it is dereferenced
	 * here.
	 */
	public BuilderHelpContext(String builderHelpText, String builderId) {
		this.builderHelpText = builderHelpText;
		// get a handle to the current builder definition
		BuilderDef bdef = BuilderManager.getManager()
				.getBuilderDef(builderId);
		// get the builder name
		this.builderName = bdef.getName();
		// get the name of the help file, append it to the root html path, and
		// make the whole thing a URL
		IProject project = ConfigurationProperties.getInstance().getCurrentProject();
		String helpRoot = ConfigurationProperties.getProjectProperty(project, "valvatia.builders.help");
		// A null or empty project setting falls back to the installation HTML root.
		if (helpRoot == null || helpRoot.length() == 0)
			helpRoot = BSConfig.getHtmlRootDir();
		this.builderHelpUrl = this.cleanUpUrl("file:///" + helpRoot + File.separatorChar
				+ bdef.getHelpFile());
	}

	/**
	 * in a URL, every space character ( ) must be represented as %20.
	 * this method replaces every space character with %20. This is important
	 * when the html root installation dir has spaces in it.
	 */
	private String cleanUpUrl(String originalUrl) {
		StringBuffer cleanedUrl = new StringBuffer(originalUrl);
		// replace all space characters with %20
		int startIndex = 0;
		int spcIndex = 0;
		do {
			spcIndex = cleanedUrl.toString().indexOf(' ', startIndex);
			if (spcIndex != -1) {
				cleanedUrl.delete(spcIndex, spcIndex + 1);
				cleanedUrl.insert(spcIndex, "%20");
				// Resume the scan after the inserted "%20" so each space is replaced exactly once;
				// "a b c" becomes "a%20b%20c".
				startIndex = spcIndex + 3;
			}
		} while(spcIndex != -1);
		
		return cleanedUrl.toString();
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.help.IContext#getRelatedTopics()
	 */
	public IHelpResource[] getRelatedTopics() {
		// The array always has exactly one slot, filled with the builder's help resource.
		IHelpResource[] topics = new IHelpResource[1];
		if (this.builderHelpUrl != null) {
			topics[0] = new BuilderHelpResource(this.builderHelpUrl,
					Messages.getString("BuilderHelpContext.How_to_use_the__2")
							+ this.builderName
							+ Messages.getString("BuilderHelpContext._Builder_3"));
		}
		return topics;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.help.IContext#getText()
	 */
	public String getText() {
		return this.builderHelpText;
	}
}
