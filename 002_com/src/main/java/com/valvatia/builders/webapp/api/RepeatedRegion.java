/*
 * Exposes the inputs of a repeated region builder call as typed getters and setters over the
 * inherited builderInputs store, keyed by BuilderStaticValues constants. Every input except
 * PageLocation is a string, including the index and count settings. initializeBuilderInputs writes
 * "1" for StartIndex and "0" for SkipCount, and the constructor binds the wrapper to the builder
 * definition id with no required inputs.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;

public class RepeatedRegion extends BaseBuilderAPI {

  /**
   * Key strings only; unlike the other builders' constants there are no listed values, and each
   * key's text equals its constant name.
   */
  public interface BuilderStaticValues {
    String BuilderDefId = "com.valvatia.builders.webapp.RepeatedRegionBuilder";
    String Name = "Name";
    String PageLocation = "PageLocation";
    String SourceList = "SourceList";
    String LoopVariable = "LoopVariable";
    String CountVariable = "CountVariable";
    /**
     * StartIndex, MaxIndex and SkipCount are string inputs. Any conversion to numbers happens
     * outside this class, because the accessors only pass text.
     */
    String StartIndex = "StartIndex";
    String MaxIndex = "MaxIndex";
    String SkipCount = "SkipCount";
    String FilterElements = "FilterElements";
  }

  public String getName() {
    return (builderInputs.getString(BuilderStaticValues.Name, null));
  }

  public void setName(String value) {
    setStringInput(BuilderStaticValues.Name, value);
  }

  /**
   * Stored and returned as a plain Object through getObject and setObjectInput, with no cast here.
   */
  public Object getPageLocation() {
    return (builderInputs.getObject(BuilderStaticValues.PageLocation, null));
  }

  public void setPageLocation(Object value) {
    setObjectInput(BuilderStaticValues.PageLocation, value);
  }

  /**
   * SourceList, LoopVariable and CountVariable are separate string keys, and nothing here checks
   * that they name anything.
   */
  public String getSourceList() {
    return (builderInputs.getString(BuilderStaticValues.SourceList, null));
  }

  public void setSourceList(String value) {
    setStringInput(BuilderStaticValues.SourceList, value);
  }

  public String getLoopVariable() {
    return (builderInputs.getString(BuilderStaticValues.LoopVariable, null));
  }

  public void setLoopVariable(String value) {
    setStringInput(BuilderStaticValues.LoopVariable, value);
  }

  public String getCountVariable() {
    return (builderInputs.getString(BuilderStaticValues.CountVariable, null));
  }

  public void setCountVariable(String value) {
    setStringInput(BuilderStaticValues.CountVariable, value);
  }

  public String getStartIndex() {
    return (builderInputs.getString(BuilderStaticValues.StartIndex, null));
  }

  public void setStartIndex(String value) {
    setStringInput(BuilderStaticValues.StartIndex, value);
  }

  /**
   * MaxIndex gets no starting value in initializeBuilderInputs, unlike StartIndex and SkipCount.
   */
  public String getMaxIndex() {
    return (builderInputs.getString(BuilderStaticValues.MaxIndex, null));
  }

  public void setMaxIndex(String value) {
    setStringInput(BuilderStaticValues.MaxIndex, value);
  }

  public String getSkipCount() {
    return (builderInputs.getString(BuilderStaticValues.SkipCount, null));
  }

  public void setSkipCount(String value) {
    setStringInput(BuilderStaticValues.SkipCount, value);
  }

  public String getFilterElements() {
    return (builderInputs.getString(BuilderStaticValues.FilterElements, null));
  }

  public void setFilterElements(String value) {
    setStringInput(BuilderStaticValues.FilterElements, value);
  }

  // Constructor

  public RepeatedRegion(com.valvatia.generation.BuilderCall parent,
      com.valvatia.generation.GenContext gc) {
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    setRequiredInputNames(new String[] {});
  }

  /**
   * Writes starting values for two of the inputs, as text.
   */
  public void initializeBuilderInputs() {
    // The text "1", not the number 1.
    setStartIndex("1");
    // The text "0"; MaxIndex and FilterElements are left unset.
    setSkipCount("0");
  }
}
