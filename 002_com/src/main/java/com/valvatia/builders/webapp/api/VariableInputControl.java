package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Variable's Input Control
 *
 */
public class VariableInputControl extends BaseBuilderAPI
        implements PageElementBuilderAPI {

    /**
     * Variable name.<br>
     * Required: false<br>
     * 
     * @return the value of the Name input.
     */
    @Override
    public String getName() {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    /**
     * Set the value of the Name input.
     * @param value of the Name input.
     * Required: false<br>
     */
    @Override
    public void setName(String value) {
        setStringInput(BuilderStaticValues.Name, value);
    }

    /**
     * Control's page location.<br>
     * Required: false<br>
     * 
     * @return the value of the PageLocation input.
     */
    @Override
    public Object getPageLocation() {
        // PageLocation is typed as a plain Object, so callers must cast the result themselves. It
        // is null when never set.
        return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
    }

    /**
     * Set the value of the PageLocation input.
     * @param value of the PageLocation input.
     * Required: false<br>
     */
    @Override
    public void setPageLocation(Object value) {
        // Any object, or null, is accepted. No type check is made here.
        setObjectInput(BuilderStaticValues.PageLocation, value);
    }

    /**
     * Input type.<br>
     * Required: false<br>
     * 
     * @return the value of the InputType input.
     */
    public String getInputType() {
        return builderInputs.getString(BuilderStaticValues.InputType, null);
    }

    /**
     * Set the value of the InputType input.
     * @param value of the InputType input.
     * Required: false<br>
     */
    public void setInputType(String value) {
        setStringInput(BuilderStaticValues.InputType, value);
    }

    /**
     * Value String.<br>
     * Required: false<br>
     * 
     * @return the value of the Value input.
     */
    @Override
    public String getValue() {
        return builderInputs.getString(BuilderStaticValues.Value, null);
    }

    /**
     * Set the value of the Value input.
     * @param value of the Value input.
     * Required: false<br>
     */
    @Override
    public void setValue(String value) {
        setStringInput(BuilderStaticValues.Value, value);
    }

    /**
     * Extra Data.<br>
     * Required: false<br>
     * 
     * @return the value of the ExtraData input.
     */
    public String getExtraData() {
        return builderInputs.getString(BuilderStaticValues.ExtraData, null);
    }

    /**
     * Set the value of the ExtraData input.
     * @param value of the ExtraData input.
     * Required: false<br>
     */
    public void setExtraData(String value) {
        setStringInput(BuilderStaticValues.ExtraData, value);
    }

    /**
     * Input Name<br>
     * Required: false<br>
     * 
     * @return the value of the InputName input.
     */
    public String getInputName() {
        return builderInputs.getString(BuilderStaticValues.InputName, null);
    }

    /**
     * Set the value of the InputName input.
     * @param value of the InputName input.
     * Required: false<br>
     */
    public void setInputName(String value) {
        setStringInput(BuilderStaticValues.InputName, value);
    }


    /**
     * Initialize the inputs.
     * @param parent is the parent builder to this builder.
     * @param gc is the generation context
     */
    public VariableInputControl(BuilderCall parent, GenContext gc) {
        super(parent, gc, BuilderStaticValues.BuilderDefId);
        // No input is required, so every getter here may return null.
        setRequiredInputNames(new String[0]);
    }

    /**
     * No defaults are written, so every input, PageLocation included, reads as null until its
     * setter runs.
     */
    @Override
    public void initializeBuilderInputs() {
    }

    /**
     * Static values.
     *
     */
    public interface BuilderStaticValues {
        /**
         * Each key is shared by one getter and setter pair. Changing a string changes the key
         * under which that input is written and read.
         */
        String BuilderDefId = "com.valvatia.builders.webapp.VariableInputControlBuilder";
        String Name = "Name";
        String PageLocation = "PageLocation";
        String InputType = "InputType";
        String Value = "Value";
        String ExtraData = "ExtraData";
        String InputName = "InputName";

    }

}
