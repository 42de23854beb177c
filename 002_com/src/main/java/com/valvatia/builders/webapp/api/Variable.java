package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Variable
 *
 */
public class Variable extends BaseBuilderAPI {

    /**
     * Variable Name<br>
     * Required: false<br>
     * 
     * @return the value of the Name input.
     */
    public String getName() {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    /**
     * Set the value of the Name input.
     * @param value of the Name input.
     * Required: false<br>
     */
    public void setName(String value) {
        setStringInput(BuilderStaticValues.Name, value);
    }

    /**
     * Variable Type<br>
     * Required: false<br>
     * 
     * @return the value of the Type input.
     */
    public String getType() {
        return builderInputs.getString(BuilderStaticValues.Type, null);
    }

    /**
     * Set the value of the Type input.
     * @param value of the Type input.
     * Required: false<br>
     */
    public void setType(String value) {
        setStringInput(BuilderStaticValues.Type, value);
    }

    /**
     * Generate Schema<br>
     * Required: false<br>
     * 
     * @return the value of the GenerateSchema input.
     */
    public boolean getGenerateSchema() {
        // An unset input reads as false, so callers cannot tell an explicit false from a missing
        // input.
        return builderInputs.getBoolean(BuilderStaticValues.GenerateSchema, false);
    }

    /**
     * Set the value of the GenerateSchema input.
     * @param value of the GenerateSchema input.
     * Required: false<br>
     */
    public void setGenerateSchema(boolean value) {
        setBooleanInput(BuilderStaticValues.GenerateSchema, value);
    }

    /**
     * Schema Namespace<br>
     * Required: false<br>
     * 
     * @return the value of the Namespace input.
     */
    public String getNamespace() {
        return builderInputs.getString(BuilderStaticValues.Namespace, null);
    }

    /**
     * Set the value of the Namespace input.
     * @param value of the Namespace input.
     * Required: false<br>
     */
    public void setNamespace(String value) {
        setStringInput(BuilderStaticValues.Namespace, value);
    }

    /**
     * Schema Namespace Prefix<br>
     * Required: false<br>
     * 
     * @return the value of the NamespacePrefix input.
     */
    public String getNamespacePrefix() {
        return builderInputs.getString(BuilderStaticValues.NamespacePrefix, null);
    }

    /**
     * Set the value of the NamespacePrefix input.
     * @param value of the NamespacePrefix input.
     * Required: false<br>
     */
    public void setNamespacePrefix(String value) {
        setStringInput(BuilderStaticValues.NamespacePrefix, value);
    }

    /**
     * Value<br>
     * Required: false<br>
     * 
     * @return the value of the Value input.
     */
    public String getValue() {
        return builderInputs.getString(BuilderStaticValues.Value, null);
    }

    /**
     * Set the value of the Value input.
     * @param value of the Value input.
     * Required: false<br>
     */
    public void setValue(String value) {
        setStringInput(BuilderStaticValues.Value, value);
    }

    /**
     * Instantiate method<br>
     * Required: false<br>
     * 
     * @return the value of the InstantiateMethod input.
     */
    public String getInstantiateMethod() {
        return builderInputs.getString(BuilderStaticValues.InstantiateMethod, null);
    }

    /**
     * Set the value of the InstantiateMethod input.
     * @param value of the InstantiateMethod input.
     * Required: false<br>
     */
    public void setInstantiateMethod(String value) {
        setStringInput(BuilderStaticValues.InstantiateMethod, value);
    }

    /**
     * Persist choice<br>
     * Required: false<br>
     *  Default: 0
     * 
     * @return the value of the PersistChoice input.
     */
    public String getPersistChoice() {
        // Returns null, not "0", when the input was never written. The "0" default only holds once
        // initializeBuilderInputs has run. The value is a string, so compare it with the PCVAL_
        // constants rather than parsing it.
        return builderInputs.getString(BuilderStaticValues.PersistChoice, null);
    }

    /**
     * Set the value of the PersistChoice input.
     * @param value of the PersistChoice input.
     * Required: false<br>
     */
    public void setPersistChoice(String value) {
        // The accepted values are the PCVAL_ strings "0" to "3". Nothing here checks the argument,
        // so any string, including null, is passed on.
        setStringInput(BuilderStaticValues.PersistChoice, value);
    }

    /**
     * Initialize when fetched<br>
     * Required: false<br>
     *  Default: false
     * 
     * @return the value of the InitializeEveryFetch input.
     */
    public boolean getInitializeEveryFetch() {
        return builderInputs.getBoolean(BuilderStaticValues.InitializeEveryFetch, false);
    }

    /**
     * Set the value of the InitializeEveryFetch input.
     * @param value of the InitializeEveryFetch input.
     * Required: false<br>
     */
    public void setInitializeEveryFetch(boolean value) {
        setBooleanInput(BuilderStaticValues.InitializeEveryFetch, value);
    }

    /**
     * Generate sample data<br>
     * Required: false<br>
     *  Default: false
     * 
     * @return the value of the GenerateSampleData input.
     */
    public boolean getGenerateSampleData() {
        return builderInputs.getBoolean(BuilderStaticValues.GenerateSampleData, false);
    }

    /**
     * Set the value of the GenerateSampleData input.
     * @param value of the GenerateSampleData input.
     * Required: false<br>
     */
    public void setGenerateSampleData(boolean value) {
        setBooleanInput(BuilderStaticValues.GenerateSampleData, value);
    }

    /**
     * Let Conflicts tell us to Rename existing<br>
     * Required: false<br>
     *  Default: false
     * 
     * @return the value of the RenameExisting input.
     */
    public boolean getRenameExisting() {
        return builderInputs.getBoolean(BuilderStaticValues.RenameExisting, false);
    }

    /**
     * Set the value of the RenameExisting input.
     * @param value of the RenameExisting input.
     * Required: false<br>
     */
    public void setRenameExisting(boolean value) {
        setBooleanInput(BuilderStaticValues.RenameExisting, value);
    }


    /**
     * Initialize the inputs.
     * @param parent is the parent builder to this builder.
     * @param gc is the generation context
     */
    public Variable(BuilderCall parent, GenContext gc) {
        // The definition id from BuilderStaticValues goes to the base class together with the
        // parent call and the generation context.
        super(parent, gc, BuilderStaticValues.BuilderDefId);
        // The empty array means no input is required. Every getter must cope with an absent input
        // and then falls back to null or false.
        setRequiredInputNames(new String[0]);
    }

    /**
     * Writes the defaults the getter docs announce. GenerateSchema, GenerateSampleData and
     * RenameExisting become false and PersistChoice becomes "0" (PCVAL_0). Name, Type, Value,
     * Namespace, NamespacePrefix and InstantiateMethod are not touched, so their getters keep
     * returning null until set.
     */
    @Override
    public void initializeBuilderInputs() {
        setGenerateSchema(false);
        setPersistChoice(BuilderStaticValues.PCVAL_0);
        setGenerateSampleData(false);
        setRenameExisting(false);
    }

    /**
     * Static values.
     *
     */
    public interface BuilderStaticValues {
        /**
         * Each key below is shared by a getter and its setter. Changing a string changes the key
         * under which that input is written and read. The PCVAL_ entries are values for
         * PersistChoice, not keys.
         */
        String BuilderDefId = "com.valvatia.builders.webapp.VariableBuilder";
        String Name = "Name";
        String Type = "Type";
        String GenerateSchema = "GenerateSchema";
        String Namespace = "Namespace";
        String NamespacePrefix = "NamespacePrefix";
        String CreateSampleData = "CreateSampleData";
        String Value = "Value";
        String InstantiateMethod = "InstantiateMethod";
        String PersistChoice = "PersistChoice";
        String PCVAL_0 = "0";
        String PCVAL_1 = "1";
        String PCVAL_2 = "2";
        String PCVAL_3 = "3";
        String InitializeEveryFetch = "InitializeEveryFetch";
        String GenerateSampleData = "GenerateSampleData";
        String RenameExisting = "RenameExisting";

    }

}
