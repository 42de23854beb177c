/*
 * Keeps the XML type input of a client method builder in step with the return type. After the base
 * initialization it caches both definitions, gives XMLType the untyped XML setting as a built-in
 * choice, and refreshes its visibility; later ReturnType changes refresh it again.
 */
package com.valvatia.builders.webapp.client.ui;

import com.valvatia.builders.webapp.ui.MethodCoordinator;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;

/**
 * The ClientMethodCoordinator coordinates the inputs of client methods.
 * It shows the XML type input only for an IXml return type and uses the
 * untyped XML setting of the regular MethodCoordinator.
 *
 */
public class ClientMethodCoordinator extends WebAppBaseCoordinator
{
    static class InputDefinitions
    {
        DynamicBuilderInputDefinition ReturnType;
        DynamicBuilderInputDefinition XMLType;
    }

    InputDefinitions defs = new InputDefinitions();

    public String initializeInputs(boolean isNewBuilderCall)
    {
        String result = super.initializeInputs(isNewBuilderCall);

        defs.ReturnType = context.findInputDefinition("ReturnType");
        defs.XMLType = context.findInputDefinition("XMLType");
        // When the builder has no XMLType input, the setup here and every later refresh are
        // skipped, so ReturnType is then never read.
        if (defs.XMLType != null)
        {
            defs.XMLType.setArgument("builtIns", MethodCoordinator.UNTYPED_XML);
            updateXmlTypeDef();
        }

        return result;
    }

    private void updateXmlTypeDef()
    {
        String returnType = defs.ReturnType.getString();
        boolean isXml = StringUtil.equals(returnType, "IXml");
        defs.XMLType.setVisible(isXml);
        // An IXml return type with an empty XML type defaults to untyped XML, while a value
        // already set is kept; switching away from IXml only hides the input without clearing it.
        if (isXml && StringUtil.isEmpty(defs.XMLType.getString()))
        {
            defs.XMLType.setString(MethodCoordinator.UNTYPED_XML);
        }
    }

    public boolean processInputChange(DynamicBuilderInputDefinition changed)
    {
        boolean retVal = super.processInputChange(changed);
        if (changed == defs.ReturnType && defs.XMLType != null)
        {
            updateXmlTypeDef();
            retVal = true;
        }
        return retVal;
    }
}
