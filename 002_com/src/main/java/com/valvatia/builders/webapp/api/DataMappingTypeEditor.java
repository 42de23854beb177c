package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

// Define a class to implement the API
public class DataMappingTypeEditor extends BaseBuilderAPI {

    // The name to assign to the type editor.
    public String getName() {
        return builderInputs.getString("Name", null);
    }

    // The name to assign to the type editor.
    public void setName(String in) {
        setStringInput("Name", in);
    }

    // The name of the field mapper that should use this type editor.
    public String getFieldMapperName() {
        return builderInputs.getString("FieldMapperName", null);
    }

    // The name of the field mapper that should use this type editor.
    public void setFieldMapperName(String in) {
        setStringInput("FieldMapperName", in);
    }

    // The name of the field to use this type editor for.
    public String getField() {
        return builderInputs.getString("Field", null);
    }

    // The name of the field to use this type editor for.
    public void setField(String in) {
        setStringInput("Field", in);
    }

    // Whether a value is required for the field.
    public boolean getRequired() {
        // Falls back to false when unset, and no default is seeded, so a field counts as optional
        // unless this is set to true.
        return builderInputs.getBoolean("Required", false);
    }

    // Whether a value is required for the field.
    public void setRequired(boolean in) {
        setBooleanInput("Required", in);
    }

    // An optional default value for the field.
    public String getDefaultValue() {
        // Returns null when unset, meaning no default value is stored for the field.
        return builderInputs.getString("DefaultValue", null);
    }

    // An optional default value for the field.
    public void setDefaultValue(String in) {
        setStringInput("DefaultValue", in);
    }

    // The name of a formatter to use with the type editor.
    public String getFormatterClass() {
        // Returns null when unset. The formatter class and the three expression inputs below are
        // independent, and each reads as null until it is set.
        return builderInputs.getString("FormatterClass", null);
    }

    // The name of a formatter to use with the type editor.
    public void setFormatterClass(String in) {
        setStringInput("FormatterClass", in);
    }

    // An optional expression to format a value.
    public String getFormatExpression() {
        return builderInputs.getString("FormatExpression", null);
    }

    // An optional expression to format a value.
    public void setFormatExpression(String in) {
        setStringInput("FormatExpression", in);
    }

    // An optional expression to translate a value.
    public String getTranslateExpression() {
        return builderInputs.getString("TranslateExpression", null);
    }

    // An optional expression to translate a value.
    public void setTranslateExpression(String in) {
        setStringInput("TranslateExpression", in);
    }

    // An optional expression to validate a value.
    public String getValidateExpression() {
        return builderInputs.getString("ValidateExpression", null);
    }

    // An optional expression to validate a value.
    public void setValidateExpression(String in) {
        setStringInput("ValidateExpression", in);
    }

    // The constructor that gets the context and the parent call and creates the builder.
    public DataMappingTypeEditor(BuilderCall theParent, GenContext gc) {
        // The id passed here must match BuilderStaticValues.BuilderDefId. The required list is
        // empty, so Field and FieldMapperName may be left unset at construction.
        super(theParent, gc, "com.valvatia.builders.webapp.DataMappingTypeEditorBuilder");

        // set any required values
        setRequiredInputNames(new String[]{});

    }

    /**
     * Each name constant equals the key string used by the matching getter and setter, so renaming
     * a key means changing both places.
     */
    public interface BuilderStaticValues {
        String BuilderDefId = "com.valvatia.builders.webapp.DataMappingTypeEditorBuilder";
        String Name = "Name";
        String FieldMapperName = "FieldMapperName";
        String Field = "Field";
        String Required = "Required";
        String DefaultValue = "DefaultValue";
        String FormatterClass = "FormatterClass";
        String FormatExpression = "FormatExpression";
        String TranslateExpression = "TranslateExpression";
        String ValidateExpression = "ValidateExpression";
    }

    /**
     * No defaults are seeded, so every String input reads as null and Required reads as false
     * until set.
     */
    @Override
    public void initializeBuilderInputs() {
    }
}
// End class DataMappingTypeEditor
