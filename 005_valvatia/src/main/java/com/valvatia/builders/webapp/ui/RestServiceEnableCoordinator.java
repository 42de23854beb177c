package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Coordinator that lists the WebApp's data services and shows GenerateMain only while testing is
 * enabled.
 */
public class RestServiceEnableCoordinator extends WebAppBaseCoordinator {
    /**
     * The input definitions created by the builder.  This field is
     * used by the <code>initializeInputs</code> method to perform the
     * initialization of user-interface elements and by the
     * <code>processInputChange</code> method to look for changes
     * in of user-interface elements and update the user interface.
     */
    InputDefinitions defs = new InputDefinitions();
    
    

    /*
     * Fill the data service choices from the WebApp's data services and
     * default the result type to XML.
     */
    @Override
    public String initializeInputs(boolean isNewBuilderCall) 
    {
        defs.dataServiceName = context.findInputDefinition("DataServiceName");
        defs.enableTesting = context.findInputDefinition("EnableTesting");
        defs.generateMain = context.findInputDefinition("GenerateMain");
        defs.keepSessionData = context.findInputDefinition("KeepSessionData");
        defs.resultType = context.findInputDefinition("ResultType");
        
        // Choices are the data service names in the WebApp's iteration order. The list is empty
        // when the WebApp has none.
        List choices = new ArrayList();
        WebApp webApp = getWebApp();
        
        
        for (Iterator iter = webApp.getDataServices(); iter.hasNext(); )
        {
            DataService dataService = (DataService) iter.next();
            choices.add(dataService.getName());
        }
        
        defs.dataServiceName.setArgument("listDataObject", choices);
        
        // The same rule is applied in processInputChange. Both places must change together.
        defs.generateMain.setVisible(defs.enableTesting.getBoolean());
        
        // XML is set only when the result type is empty, so a value chosen earlier survives
        // editing.
        if (StringUtil.isEmpty(defs.resultType.getString()))
            defs.resultType.setString("XML");
        
        return null;
    }

   

    /**
     * 
     * Process a change to an input.
     * Perform processing including turning off and on inputs.
     * 
     * @param changed		The input definition that has changed or null if
     * 	one or more inputs have changed.
     * @return						true if any user-interface elements have been updated
     * as a result of the change.
     */
    @Override
    public boolean processInputChange(DynamicBuilderInputDefinition changed)
    {
        // Only the testing toggle affects another input. Every other change returns false.
        if (changed == defs.enableTesting)
        {
            defs.generateMain.setVisible(defs.enableTesting.getBoolean());
            return true;
        }
        
        return false;
    }
    



    @Override
    public void terminate()
    {
        // nothing to do
    }
    
    
    /**
     * Wrapper class to contain all of the input definition objects.
     */
    static class InputDefinitions
    {
        DynamicBuilderInputDefinition dataServiceName;
        DynamicBuilderInputDefinition enableTesting;
        DynamicBuilderInputDefinition generateMain;
        DynamicBuilderInputDefinition keepSessionData;
        DynamicBuilderInputDefinition resultType;
    }
}
