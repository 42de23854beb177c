/*
 * Switches between two data inputs of a lookup table builder according to the DataType choice.
 * initializeInputs caches the three definitions and sets the initial visibility, and
 * processInputChange repeats that whenever DataType changes.
 */
package com.valvatia.builders.webapp.client.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;

public class ClientLookupTableCoordinator extends WebAppBaseCoordinator
{
    static class InputDefinitions
    {
        DynamicBuilderInputDefinition DataType;
        DynamicBuilderInputDefinition XmlData;
        DynamicBuilderInputDefinition NewXmlData;
    }
    
    InputDefinitions defs = new InputDefinitions();
    
    public String initializeInputs (boolean isNewBuilderCall)
    {
        defs.DataType = context.findInputDefinition("DataType");
        defs.XmlData = context.findInputDefinition("XmlData");
        defs.NewXmlData = context.findInputDefinition("NewXmlData");

        setVisibility();
        return null;
    }
    
    public boolean processInputChange(DynamicBuilderInputDefinition changed)
    {
        boolean retVal = super.processInputChange (changed);
        
        // Only a DataType change alters visibility, so other changes keep the base class result.
        if (changed == defs.DataType)
        {
            setVisibility();
            
            retVal = true;
        }
        
        return retVal;
    }

	private void setVisibility()
    {
        // Exactly one of the two data inputs is visible: the value "XmlData" shows XmlData, and
        // any other value, including null or empty, shows NewXmlData.
        String type = defs.DataType.getString();
        if (StringUtil.equals(type, "XmlData"))
        {
            defs.XmlData.setVisible(true);
            defs.NewXmlData.setVisible(false);
        }
        else
        {
            defs.XmlData.setVisible(false);
            defs.NewXmlData.setVisible(true);
        }
    }
 
}
