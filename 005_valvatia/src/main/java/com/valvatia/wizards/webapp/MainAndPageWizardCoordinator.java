/*
 * Switches a page wizard between an imported page and a built page, based on PageType.
 * initializeInputs looks up the inputs once and stores them in defs. processInputChange reads
 * defs, so initializeInputs must run first. On any change, PageType is compared case-insensitively
 * with "ImportedPage"; only then is the URL shown and the imported-page call enabled, while the
 * page call gets the opposite setting.
 */
package com.valvatia.wizards.webapp;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

public class MainAndPageWizardCoordinator extends WebAppBaseCoordinator {

	public class Constants {
		
		public static final String PageType = "PageType";
		public static final String ImportedPage_BuilderCallEnabled = "ImportedPage_BuilderCallEnabled";
		public static final String Page_BuilderCallEnabled = "Page_BuilderCallEnabled";
		public static final String ImportedPage_URL = "ImportedPage_URL";

	}
	
	InputDefinitions defs = new InputDefinitions();
	
	public String initializeInputs(boolean flag)
	{
		defs.pageType = context.findInputDefinition(Constants.PageType);
		defs.importedPage_BuilderCallEnabled = context.findInputDefinition(Constants.ImportedPage_BuilderCallEnabled);
		defs.page_BuilderCallEnabled = context.findInputDefinition(Constants.Page_BuilderCallEnabled);
        defs.importedPage_URL = context.findInputDefinition(Constants.ImportedPage_URL);

		return null;
	}
	
	public boolean processInputChange(DynamicBuilderInputDefinition changed) 
	{
		// The changed argument is ignored; every change recomputes all three settings from
		// PageType alone.
		boolean isImported = "ImportedPage".equalsIgnoreCase(defs.pageType.getString());

		defs.importedPage_URL.setVisible(isImported);
		defs.importedPage_BuilderCallEnabled.setBoolean(isImported);
		defs.page_BuilderCallEnabled.setBoolean(!isImported);
		
		return true;
	}

	public void terminate() 
	{
	}
	
	static class InputDefinitions
	{
		DynamicBuilderInputDefinition pageType;
		DynamicBuilderInputDefinition importedPage_BuilderCallEnabled;
		DynamicBuilderInputDefinition page_BuilderCallEnabled;
        DynamicBuilderInputDefinition importedPage_URL;
	}
}
