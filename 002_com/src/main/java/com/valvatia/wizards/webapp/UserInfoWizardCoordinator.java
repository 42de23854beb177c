/*
 * Coordinates a builder's inputs in an editor. initializeInputs looks up four input definitions by
 * name from the inherited context and caches them in defs. processInputChange then uses the page
 * type value to toggle the other three. initializeInputs must run first, since processInputChange
 * reads the cached definitions without null checks.
 */
package com.valvatia.wizards.webapp;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

public class UserInfoWizardCoordinator extends WebAppBaseCoordinator{

    public class Constants
    {
        public static final  String PageType =  "PageType" ;
        public static final  String ImportedPage_BuilderCallEnabled =  "ImportedPage_BuilderCallEnabled" ;
        public static final  String Page_BuilderCallEnabled =  "Page_BuilderCallEnabled" ;
        public static final  String ImportedPage_URL =  "ImportedPage_URL" ;
    }



    /**
     * Filled by initializeInputs; each field stays null until that runs.
     */
    InputDefinitions defs = new InputDefinitions();
    public String initializeInputs(boolean isNewBuilderCall) {

        defs.pageType = context.findInputDefinition( Constants.PageType);
        defs.importedPage_BuilderCallEnabled = context.findInputDefinition( Constants.ImportedPage_BuilderCallEnabled);
        defs.page_BuilderCallEnabled = context.findInputDefinition( Constants.Page_BuilderCallEnabled);
        defs.importedPage_URL = context.findInputDefinition( Constants.ImportedPage_URL);

        return null;
    }

    /**
     * Called when an input changes. Shows the imported page URL and enables
     * the matching builder call depending on the selected page type.
     *
     * @param changed the input that changed
     */
   public boolean processInputChange(DynamicBuilderInputDefinition changed) {

        // The changed argument is not consulted; all three dependent inputs are recomputed on
        // every change. A null page type string gives false, since equalsIgnoreCase returns false
        // for null. For example, "importedpage" gives true: the URL is shown, the imported-page
        // call is enabled and the page call is disabled.
        boolean isImported =
        "ImportedPage".equalsIgnoreCase(defs.pageType.getString());
    defs.importedPage_URL.setVisible(isImported);
    defs.importedPage_BuilderCallEnabled.setBoolean(isImported);
    defs.page_BuilderCallEnabled.setBoolean(!isImported);

        return true;
    }

    public void terminate() {
    }


    static class InputDefinitions {
        DynamicBuilderInputDefinition pageType;
        DynamicBuilderInputDefinition importedPage_BuilderCallEnabled;
        DynamicBuilderInputDefinition page_BuilderCallEnabled;
        DynamicBuilderInputDefinition importedPage_URL;
    }
}
