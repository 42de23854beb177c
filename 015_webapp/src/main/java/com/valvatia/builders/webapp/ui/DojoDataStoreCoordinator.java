/*
 * Shows or hides the inputs of a Dojo data store builder. The choice depends on whether a prebuilt
 * or custom store type is chosen and on whether the data source is a data service. The logic runs
 * on initialization and whenever DojoType or DataSource changes.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.util.DataServiceUtils;

public class DojoDataStoreCoordinator extends DojoFormElementsCoordinator {

    static class InputDefinitions {
        DynamicBuilderInputDefinition name;
        DynamicBuilderInputDefinition dojoType;
        DynamicBuilderInputDefinition dataSource;
        DynamicBuilderInputDefinition dataVariable;
        DynamicBuilderInputDefinition customDojoType;
    }
    
    private InputDefinitions defs = new InputDefinitions();
    
    public String initializeInputs(boolean isFirstTime) {
        defs.name = context.findInputDefinition("Name");
        defs.dojoType = context.findInputDefinition("DojoType");
        defs.dataSource = context.findInputDefinition("DataSource");
        defs.customDojoType = context.findInputDefinition("CustomDojoType");
        defs.dataVariable = context.findInputDefinition("DataVariable");
        
        // Visibility is set before the inherited initialization runs.
        showHide();
        
        return super.initializeInputs(isFirstTime);
    }
    
    /**
     * Changes to any other input are ignored and return false.
     */
    public boolean processInputChange(DynamicBuilderInputDefinition input) {
        if (input == defs.dojoType || input == defs.dataSource) {
            showHide();
            return true;
        }
        
        return false;
     }
    
    private void showHide() {
        String dojoType = defs.dojoType.getString();
        
        boolean preBuilt = true;
        // Only the exact value Custom counts as a custom store. It shows CustomDojoType and
        // AddRequires and hides DataSource.
        if (StringUtil.equals(dojoType, "Custom")) {
            preBuilt = false;
        }
        
        defs.dataSource.setVisible(preBuilt);
        defs.customDojoType.setVisible(!preBuilt);
        
        safeSetVisible("AddRequires", !preBuilt);
        
        boolean showVariable = false;
        
        String dataSource = defs.dataSource.getString();
        // DataVariable is offered only for a prebuilt type whose data source
        // DataServiceUtils.isDataService does not accept as a data service.
        if (preBuilt && !DataServiceUtils.isDataService(dataSource)) { 
            showVariable = true;
        }
        
        defs.dataVariable.setVisible(showVariable);
    }
   
}
