/*
 * Switches a page wizard between an imported page and a normal page. initializeInputs caches four
 * inputs in defs, so it must run before processInputChange reads them. Every later change,
 * whichever input it is, reads the page type again. It then shows the URL only for an imported
 * page and enables exactly one of the two builder calls.
 */
package com.valvatia.wizards.webapp;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

public class ClientMainAndPageWizardCoordinator extends WebAppBaseCoordinator {

	/**
	 * Names of the inputs that initializeInputs looks up in the context.
	 */
	public class Constants  {
		public static final String PageType="PageType";
		public static final String ImportedPage_BuilderCallEnabled="ImportedPage_BuilderCallEnabled";
		public static final String Page_BuilderCallEnabled="Page_BuilderCallEnabled";
		public static final String ImportedPage_URL="ImportedPage_URL";
	}
	
	/**
	 * Filled by initializeInputs; its fields stay null until then.
	 */
	InputDefinitions defs=new InputDefinitions();

	public ClientMainAndPageWizardCoordinator() {
		super();
	}

	public String initializeInputs(boolean isNewBuilderCall) {
		
		defs.pageType=context.findInputDefinition(Constants.PageType);
		defs.importedPage_BuilderCallEnabled=context.findInputDefinition(Constants.ImportedPage_BuilderCallEnabled);
		defs.page_BuilderCallEnabled=context.findInputDefinition(Constants.Page_BuilderCallEnabled);
		defs.importedPage_URL=context.findInputDefinition(Constants.ImportedPage_URL);
		return null;
	}
	
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		// Comparison ignores case; a null page type gives false, so the normal page call is
		// enabled.
		boolean isImported="ImportedPage".equalsIgnoreCase(defs.pageType.getString());
		defs.importedPage_URL.setVisible(isImported);
		defs.importedPage_BuilderCallEnabled.setBoolean(isImported);
		defs.page_BuilderCallEnabled.setBoolean(!isImported);
		return true;
	}

	/**
	 * Holds no resources, so there is nothing to release.
	 */
	public void terminate() {

	}
	
	/**
	 * Inputs looked up once in initializeInputs and reused on each change.
	 */
	static class InputDefinitions {
		/**
		 * Provider model input for the page type.
		 */
		DynamicBuilderInputDefinition pageType;
		
		/**
		 * For an imported page, the imported page requires a different builder
		 * call enabled flag.
		 */
		DynamicBuilderInputDefinition importedPage_BuilderCallEnabled;
		
		/**
		 * Builder call enabled flag for a normal (non-imported) page.
		 */
		DynamicBuilderInputDefinition page_BuilderCallEnabled;
		
		/**
		 * The imported page url
		 */
		DynamicBuilderInputDefinition importedPage_URL;

	}
	

}
