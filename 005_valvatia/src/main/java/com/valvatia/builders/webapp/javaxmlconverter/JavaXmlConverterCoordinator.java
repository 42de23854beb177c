/*
 * Keeps this builder's input panel in step with its settings: MappingData is shown only while
 * UseCustomMapping is on, and RowTagName only while IsCollection is on. MappingData is filled from
 * JavaXmlConverterBuilder.getBeanPropertyInfo. Initialization only sets visibility. An input
 * change reruns the visibility step and then, depending on which input changed and the
 * custom-mapping flag, reloads or replaces the mapping table.
 */
package com.valvatia.builders.webapp.javaxmlconverter;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;

/**
 * Coordinator for the JavaXmlConverter
 */

public class JavaXmlConverterCoordinator extends WebAppBaseCoordinator {

    @Override
    public String initializeInputs(boolean isNewBuilderCall) {
        setVisibility();
        return null;
    }

    /**
     * Overridded function
     *
     * @param changed , the changed input
     */
    @Override
    public boolean processInputChange(DynamicBuilderInputDefinition changed) {
        try {
            return handleInputChange(changed);
        }
        catch (Throwable ex) {
            // Any throwable, including one raised by a missing input definition, is turned into an
            // error message on the builder call instead of propagating, and the method still
            // returns true.
            addError(ex.getMessage());
            return true;
        }
    }

    private boolean handleInputChange(DynamicBuilderInputDefinition changed) throws Exception {
        // A null change returns false without updating visibility.
        if (changed == null)
            return false;

        setVisibility();

        DynamicBuilderInputDefinition useDef = context.findInputDefinition("UseCustomMapping");
        boolean useCustomMapping = useDef.getBoolean();

        // Example: changing ClassName while custom mapping is off matches neither branch, so only
        // visibility changes.
        if ((changed.getName().equals("ClassName") || changed.getName().equals("UseCustomMapping")) && useCustomMapping) {
            return initMappingTable();
        }
        else if (changed.getName().equals("UseCustomMapping") && !useCustomMapping) {
            DynamicBuilderInputDefinition map = context.findInputDefinition("MappingData");
            IXml data = JavaXmlConverterBuilder.getBeanPropertyInfo(null);
            map.setXml(data);
        }

        return true;
    }

    private void setVisibility() {
        DynamicBuilderInputDefinition useDef = context.findInputDefinition("UseCustomMapping");
        DynamicBuilderInputDefinition isColl = context.findInputDefinition("IsCollection");
        DynamicBuilderInputDefinition map = context.findInputDefinition("MappingData");
        DynamicBuilderInputDefinition row = context.findInputDefinition("RowTagName");
        // This early return also skips the RowTagName step, so IsCollection has no effect unless
        // both MappingData and UseCustomMapping exist.
        if (map == null || useDef == null) return;

        map.setVisible(useDef.getBoolean());

        if (row == null || isColl == null) return;

        row.setVisible(isColl.getBoolean());

    }


    private boolean initMappingTable() throws Exception {
        DynamicBuilderInputDefinition cls = context.findInputDefinition("ClassName");
        DynamicBuilderInputDefinition map = context.findInputDefinition("MappingData");

        // Rebuilds the table from ClassName's current value and overwrites whatever MappingData
        // held before.
        IXml data = JavaXmlConverterBuilder.getBeanPropertyInfo(cls.getString());

        map.setXml(data);
        return true;
    }


    /**
     * Utility function to add an error
     *
     * @param msg
     */

    protected void addError(String msg) {
        context.getBuilderCall().addMessage(BuilderCall.SEVERITY_ERROR, msg);
    }
}
