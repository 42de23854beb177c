package com.valvatia.builders.webapp.ui;

import com.valvatia.generation.DynamicBuilderInputDefinition;

/**
 * 
 * This class controls some of the business logic of the component
 * It provides
 * 1. Populating the dynamic lookups based on user input changes
 * 2. dependencies between the inputs elements, such as altering state based on changes in other elements
 *  
 */
public class DominoKeywordLookupCoordinator extends DominoGenericCoordinator
{
    /**
     * Initializes inputs for a Builder.
     * @param isNewBuilderCall 
     *      true if this is a new builder call, false if an existing call is being edited.
     *
     * @return
     *      always null.
     */
    public String initializeInputs(boolean isNewBuilderCall)
    {
        super.initializeInputs(isNewBuilderCall);
        
        // Set up the connection file list.
	    DynamicBuilderInputDefinition connectionFile = 
	    	context.findInputDefinition("ConnectionFile");
	    // This builder must define a ConnectionFile input, since the lookup result is used without
	    // a null check.
	    connectionFile.setArgument("listDataObject", 
	            DominoViewCoordinator.getPropertiesFileList());
	    
	    // Visibility is set before any Domino lookups, so the dialog layout is right even if a
	    // lookup fails.
	    setBuilderInputVsibility();
        
        // Query Domino for databases only when editing a call that creates its
        // own view and already has a server name or connection file.
        if (getInputBoolean("UseExistingView") != true && 
                                isNewBuilderCall != true &&
                                  (getInputString("ServerName") != null || 
                                      getInputString("ConnectionFile") != null))
        {
            setDatabaseInputChoices("DatabaseName");
        }
        
        // When editing a call that already names a view, load its column choices
        if (isNewBuilderCall != true && (getInputString("ViewLJO") != null || 
                                            getInputString("ViewName") != null))
        {
            // Column lookup failures are already recorded on the context inside
            // setViewColumnInputChoices; anything else thrown here is dropped so initialization
            // still returns.
            try
            {
                setViewColumnInputChoices("ValueElementName");
                setViewColumnInputChoices("LabelElementName");
            }
            catch (Exception e)
            {   
                
            }
        }

        return null;
    }
    
    /**
     * @return
     * true if the UI needs to be repainted
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changedInput)
    {
        // The base class runs first, so a ViewLJO change has already updated DocumentUNID before
        // the columns reload.
        boolean uiChanged = super.processInputChange(changedInput);

        if("GetDatabaseList".equalsIgnoreCase(changedInput.getName()))
        {
            setDatabaseInputChoices("DatabaseName");
            if(getInputString("DatabaseName") != null)
            {
                // The view list depends on the database, so it is refreshed only when a database
                // is set; otherwise the old view choices stay.
                setViewInputChoices("ViewName");
            }
            uiChanged = true;
        }
        else if("DatabaseName".equalsIgnoreCase(changedInput.getName()))
        {
            if(getInputString("DatabaseName") != null)
            {
                setViewInputChoices("ViewName");
            }
            uiChanged = true;
        }
        else if("ViewName".equalsIgnoreCase(changedInput.getName()) || 
                    "ViewLJO".equalsIgnoreCase(changedInput.getName()))
        {
            // Value and label columns are offered from the same view, so both are refreshed
            // together.
            setViewColumnInputChoices("ValueElementName");
            setViewColumnInputChoices("LabelElementName");
            uiChanged = true;
        }

        // Reset the visibility of the inputs to match the current settings
        uiChanged = uiChanged | setBuilderInputVsibility();
        
        return uiChanged;
    }

    /**
     * The method called by the framework when this builder dialogue closes for any reason.
     */
    public void terminate()
    {
        super.terminate();
    }
    
    protected boolean setBuilderInputVsibility()
    {
        // Name and DataProvider are always shown.
        safeSetVisible("Name", true);
        safeSetVisible("DataProvider", true);
        String dataProvider = getInputString("DataProvider");
        // With no DataProvider, the provider-specific inputs keep their previous visibility; only
        // the execution credential inputs below are updated.
        if (dataProvider != null)
        {
	        boolean isViewConfig = "View".equalsIgnoreCase(dataProvider);
	        boolean isProfileConfig = "DominoProfileDocument".equalsIgnoreCase(dataProvider);
	        boolean isFormulaConfig = "Formula".equalsIgnoreCase(dataProvider);
	        
	        safeSetVisible("ValueElementName", isViewConfig);
	        safeSetVisible("LabelElementName", isViewConfig);
	        
	        safeSetVisible("DominoProfileDocument", isProfileConfig);
	        safeSetVisible("FieldName", isProfileConfig);
	        safeSetVisible("Key", isProfileConfig);
	        
	        safeSetVisible("DocumentUNID", isFormulaConfig);
	        safeSetVisible("Formula", isFormulaConfig);
	        safeSetVisible("Separator", isFormulaConfig);
	        
	        // this field is used to determine whether the view is 
	        // to be created or is an existing view
	        boolean useExistingView = getInputBoolean("UseExistingView");
	        boolean createNewView = !useExistingView;
	        
	        // The own-connection inputs and ViewLJO are never visible at the same time.
	        safeSetVisible("ConnectionFile", createNewView);
	        
	        safeSetVisible("ServerName", createNewView);
	        safeSetVisible("UserName", createNewView);
	        safeSetVisible("Password", createNewView);
	        safeSetVisible("UseExecutionCredentials", createNewView);
	        safeSetVisible("ExecutionUserName", createNewView);
	        safeSetVisible("ExecutionPassword", createNewView);
	        safeSetVisible("GetDatabaseList", createNewView);
	        safeSetVisible("DatabaseName", createNewView);
	        safeSetVisible("ViewName", createNewView);
	    	safeSetVisible("RowsToInclude", createNewView);
	    	
	    	safeSetVisible("ViewLJO", useExistingView);
        }
        
        // This overrides the ExecutionUserName and ExecutionPassword visibility set above. They
        // are shown only for the exact values "specified" or "jaas", whatever UseExistingView is.
        String useExecutionCredentials = getInputString("UseExecutionCredentials");
        boolean useExecutionAuthentication = "specified".equals(useExecutionCredentials) || "jaas".equals(useExecutionCredentials);
        safeSetVisible("ExecutionUserName", useExecutionAuthentication);
        safeSetVisible("ExecutionPassword", useExecutionAuthentication);
        
        // Always true, so processInputChange always asks for a repaint.
        return true;
    }
}
