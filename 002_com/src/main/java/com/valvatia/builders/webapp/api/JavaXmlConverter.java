/*
 * Keeps the settings for a builder that links a Java object to an XML variable. The inputs are an
 * object reference and class name, a collection flag, an optional custom mapping held as XML, and
 * options for schema, tag names, initialization and events. Getters read builderInputs, and
 * setters write under one shared key each through setStringInput, setBooleanInput or setXmlInput.
 * The constructor binds BuilderDefId with no required inputs. initializeBuilderInputs fills in
 * defaults for every flag and both tag names, and leaves the object, class, variable and mapping
 * inputs unset.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class JavaXmlConverter extends BaseBuilderAPI {

  public String getName() {
    return builderInputs.getString(BuilderStaticValues.Name, null);
  }

  public void setName(String value) {
    setStringInput(BuilderStaticValues.Name, value);
  }

  public String getObjectReference() {
    return builderInputs.getString(BuilderStaticValues.ObjectReference, null);
  }

  public void setObjectReference(String value) {
    setStringInput(BuilderStaticValues.ObjectReference, value);
  }

  public boolean getIsCollection() {
    return builderInputs.getBoolean(BuilderStaticValues.IsCollection, false);
  }

  public void setIsCollection(boolean value) {
    setBooleanInput(BuilderStaticValues.IsCollection, value);
  }

  public String getClassName() {
    return builderInputs.getString(BuilderStaticValues.ClassName, null);
  }

  public void setClassName(String value) {
    setStringInput(BuilderStaticValues.ClassName, value);
  }

  public String getXMLVariable() {
    return builderInputs.getString(BuilderStaticValues.XMLVariable, null);
  }

  public void setXMLVariable(String value) {
    setStringInput(BuilderStaticValues.XMLVariable, value);
  }

  public boolean getUseCustomMapping() {
    // Defaults to false in initializeBuilderInputs. MappingData can still be set either way, since
    // no setter in this class links the two inputs.
    return builderInputs.getBoolean(BuilderStaticValues.UseCustomMapping, false);
  }

  public void setUseCustomMapping(boolean value) {
    setBooleanInput(BuilderStaticValues.UseCustomMapping, value);
  }

  public IXml getMappingData() {
    // MappingData is an IXml value read with getXml. The MDVAL_ strings Element, GetMethod,
    // SetMethod and Type are names grouped with it in BuilderStaticValues.
    return builderInputs.getXml(BuilderStaticValues.MappingData, null);
  }

  public void setMappingData(IXml value) {
    setXmlInput(BuilderStaticValues.MappingData, value);
  }

  public boolean getGenerateSchema() {
    return builderInputs.getBoolean(BuilderStaticValues.GenerateSchema, false);
  }

  public void setGenerateSchema(boolean value) {
    setBooleanInput(BuilderStaticValues.GenerateSchema, value);
  }

  public String getTopTagName() {
    return builderInputs.getString(BuilderStaticValues.TopTagName, null);
  }

  public void setTopTagName(String value) {
    setStringInput(BuilderStaticValues.TopTagName, value);
  }

  public String getRowTagName() {
    return builderInputs.getString(BuilderStaticValues.RowTagName, null);
  }

  public void setRowTagName(String value) {
    setStringInput(BuilderStaticValues.RowTagName, value);
  }

  public boolean getAutoInit() {
    return builderInputs.getBoolean(BuilderStaticValues.AutoInit, false);
  }

  public void setAutoInit(boolean value) {
    setBooleanInput(BuilderStaticValues.AutoInit, value);
  }

  public boolean getGenerateEvents() {
    return builderInputs.getBoolean(BuilderStaticValues.GenerateEvents, false);
  }

  public void setGenerateEvents(boolean value) {
    setBooleanInput(BuilderStaticValues.GenerateEvents, value);
  }

  public JavaXmlConverter(BuilderCall parent, GenContext gc) {
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    setRequiredInputNames(new String[] {});
  }

  /**
   * Sets all five boolean inputs: GenerateSchema and AutoInit to true, and IsCollection,
   * UseCustomMapping and GenerateEvents to false. The tag names become data and row. Name,
   * ObjectReference, ClassName, XMLVariable and MappingData stay unset.
   */
  public void initializeBuilderInputs() {
    setIsCollection(false);
    setUseCustomMapping(false);
    setGenerateSchema(true);
    setTopTagName("data");
    setRowTagName("row");
    setAutoInit(true);
    setGenerateEvents(false);
  }

  /**
   * ICVAL_ constants spell the two IsCollection choices as text, though the accessors in this
   * class use a boolean.
   */
  public interface BuilderStaticValues {
    String BuilderDefId                  = "com.valvatia.builders.webapp.JavaXmlConverterBuilder";
    String Name                          = "Name";
    String ObjectReference               = "ObjectReference";
    String IsCollection                  = "IsCollection";
    String ICVAL_false                   = "false";
    String ICVAL_true                    = "true";
    String ClassName                     = "ClassName";
    String XMLVariable                   = "XMLVariable";
    String UseCustomMapping              = "UseCustomMapping";
    String MappingData                   = "MappingData";
    String MDVAL_Element                 = "Element";
    String MDVAL_GetMethod               = "GetMethod";
    String MDVAL_SetMethod               = "SetMethod";
    String MDVAL_Type                    = "Type";
    String GenerateSchema                = "GenerateSchema";
    String TopTagName                    = "TopTagName";
    String RowTagName                    = "RowTagName";
    String AutoInit                      = "AutoInit";
    String GenerateEvents                = "GenerateEvents";
  }
}
