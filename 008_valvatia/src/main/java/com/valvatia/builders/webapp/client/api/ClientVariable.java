/*
 * Wraps the inputs of the builder named by BuilderDefId as typed getter and setter pairs over the
 * inherited builderInputs store. String inputs go through setStringInput and flags through
 * setBooleanInput, each under a BuilderStaticValues key. The constructor binds the wrapper to its
 * parent BuilderCall and GenContext with no required inputs. initializeBuilderInputs resets three
 * boolean flags and the persist choice, and callers fill in the rest.
 */
package com.valvatia.builders.webapp.client.api;

public class ClientVariable extends com.valvatia.builders.BaseBuilderAPI {
  
  /**
   * Input keys for this builder, followed by the string values defined for PersistChoice.
   */
  public interface BuilderStaticValues {
    public static final String BuilderDefId = "com.valvatia.builders.webapp.client.ClientVariableBuilder";

    public static final String Name = "Name";
    public static final String Type = "Type";
    public static final String GenerateSchema = "GenerateSchema";
    public static final String Namespace = "Namespace";
    public static final String NamespacePrefix = "NamespacePrefix";
    public static final String CreateSampleData = "CreateSampleData";
    public static final String Value = "Value";
    public static final String InstantiateMethod = "InstantiateMethod";
    public static final String PersistChoice = "PersistChoice";
    /**
     * PersistChoice holds a string, so these choices are the texts "0" to "3", not ints;
     * setPersistChoice stores them as given, and PCVAL_0 is the default set by
     * initializeBuilderInputs.
     */
    public static final String PCVAL_0 = "0";
    public static final String PCVAL_1 = "1";
    public static final String PCVAL_2 = "2";
    public static final String PCVAL_3 = "3";
    public static final String InitializeEveryFetch = "InitializeEveryFetch";
    public static final String GenerateSampleData = "GenerateSampleData";
    public static final String RenameExisting = "RenameExisting";
  }
  
  /**
   * Each getter looks up a string literal equal to the constant its setter writes under, so
   * renaming a key means changing both places.
   */
  public java.lang.String getName() {
    return builderInputs.getString("Name", null);
  }
  public void setName(java.lang.String value) 
  {
    setStringInput( BuilderStaticValues.Name,
                    value);
  }
  public java.lang.String getType() {
    return builderInputs.getString("Type", null);
  }
  public void setType(java.lang.String value) 
  {
    setStringInput( BuilderStaticValues.Type,
                    value);
  }
  public boolean getGenerateSchema() {
    return builderInputs.getBoolean("GenerateSchema", false);
  }
  public void setGenerateSchema(boolean value) 
  {
    setBooleanInput( BuilderStaticValues.GenerateSchema,
                    value);
  }
  public java.lang.String getNamespace() {
    return builderInputs.getString("Namespace", null);
  }
  public void setNamespace(java.lang.String value) 
  {
    setStringInput( BuilderStaticValues.Namespace,
                    value);
  }
  public java.lang.String getNamespacePrefix() {
    return builderInputs.getString("NamespacePrefix", null);
  }
  public void setNamespacePrefix(java.lang.String value) 
  {
    setStringInput( BuilderStaticValues.NamespacePrefix,
                    value);
  }
  public java.lang.String getValue() {
    return builderInputs.getString("Value", null);
  }
  public void setValue(java.lang.String value) 
  {
    setStringInput( BuilderStaticValues.Value,
                    value);
  }
  public java.lang.String getInstantiateMethod() {
    return builderInputs.getString("InstantiateMethod", null);
  }
  public void setInstantiateMethod(java.lang.String value) 
  {
    setStringInput( BuilderStaticValues.InstantiateMethod,
                    value);
  }
  public java.lang.String getPersistChoice() {
    return builderInputs.getString("PersistChoice", null);
  }
  public void setPersistChoice(java.lang.String value) 
  {
    setStringInput( BuilderStaticValues.PersistChoice,
                    value);
  }
  /**
   * Boolean getters pass false as the second argument; InitializeEveryFetch is not set in
   * initializeBuilderInputs, so nothing here gives it a value before a caller does.
   */
  public boolean getInitializeEveryFetch() {
    return builderInputs.getBoolean("InitializeEveryFetch", false);
  }
  public void setInitializeEveryFetch(boolean value) 
  {
    setBooleanInput( BuilderStaticValues.InitializeEveryFetch,
                    value);
  }
  public boolean getGenerateSampleData() {
    return builderInputs.getBoolean("GenerateSampleData", false);
  }
  public void setGenerateSampleData(boolean value) 
  {
    setBooleanInput( BuilderStaticValues.GenerateSampleData,
                    value);
  }
  public boolean getRenameExisting() {
    return builderInputs.getBoolean("RenameExisting", false);
  }
  public void setRenameExisting(boolean value) 
  {
    setBooleanInput( BuilderStaticValues.RenameExisting,
                    value);
  }
  
  /**
   * The empty array passed to setRequiredInputNames lists no input as required.
   */
  public ClientVariable(com.valvatia.generation.BuilderCall parent, com.valvatia.generation.GenContext gc)
  {
      super(parent, gc, BuilderStaticValues.BuilderDefId);
      setRequiredInputNames(new String[] {});
  }
  /**
   * Sets GenerateSchema, GenerateSampleData and RenameExisting to false and PersistChoice to
   * PCVAL_0; Name, Type, Namespace, NamespacePrefix, Value, InstantiateMethod and
   * InitializeEveryFetch are left as they were.
   */
  public void initializeBuilderInputs() {
    setGenerateSchema(false);
    setPersistChoice(BuilderStaticValues.PCVAL_0);
    setGenerateSampleData(false);
    setRenameExisting(false);
  }
}
