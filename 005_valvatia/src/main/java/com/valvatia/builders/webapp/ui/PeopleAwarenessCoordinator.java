/*
 * Shows either the ValueType input or the MicroformatValueType input, depending on the Mode input,
 * and defaults an empty Mode to JSP. The three definitions are looked up once in initializeInputs
 * and kept in fields, so processInputChange relies on initializeInputs having run first.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;

public class PeopleAwarenessCoordinator extends WebAppBaseCoordinator
{
    protected DynamicBuilderInputDefinition modeDef;
    protected DynamicBuilderInputDefinition valueTypeDef;
    protected DynamicBuilderInputDefinition microformatValueTypeDef;

    public String initializeInputs(boolean isNewBuilderCall)
    {
        modeDef = context.findInputDefinition("Mode");
        valueTypeDef = context.findInputDefinition("ValueType");
        microformatValueTypeDef = context.findInputDefinition("MicroformatValueType");

        if (StringUtil.isEmpty(modeDef.getString()))
        {
            modeDef.setString("JSP");
        }

        updateVisibility();

        return null;
    }

    private void updateVisibility()
    {
        // Only the exact Mode string "Mircoformat" selects the microformat input; any other value,
        // JSP included, shows ValueType instead.
        boolean isMicroformatMode = "Mircoformat".equals(modeDef.getString());
        valueTypeDef.setVisible(!isMicroformatMode);
        microformatValueTypeDef.setVisible(isMicroformatMode);
    }

    public boolean processInputChange(DynamicBuilderInputDefinition changed)
    {
        boolean result = false;
        // Compared by identity with the field captured at initialization; a change to any other
        // input is reported as unhandled.
        if (modeDef == changed)
        {
            updateVisibility();
            result = true;
        }
        return result;
    }

}
