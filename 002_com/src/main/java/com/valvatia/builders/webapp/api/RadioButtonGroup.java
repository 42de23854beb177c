/*
 * Exposes the inputs of a radio button group builder call as typed getters and setters over the
 * inherited builderInputs store, each keyed by a BuilderStaticValues constant. The constructor
 * binds the wrapper to the builder definition id and marks no inputs as required.
 * initializeBuilderInputs then gives Orientation a starting value of "vertical". String inputs
 * pass null and the one boolean passes false as the default argument to builderInputs.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;

public class RadioButtonGroup extends BaseBuilderAPI implements PageElementBuilderAPI {

  /**
   * Orientation's two listed values sit under it. OrientationVAL_vertical is the only VAL constant
   * this class itself uses, as the default in initializeBuilderInputs.
   */
  public interface BuilderStaticValues {
    String BuilderDefId = "com.valvatia.builders.webapp.RadioButtonGroupBuilder";
    String Name = "Name";
    String PageLocation = "PageLocation";
    /**
     * LookupTable and SelectionOptions are separate string keys; this class neither combines them
     * nor picks one over the other.
     */
    String LookupTable = "LookupTable";
    String SelectionOptions = "SelectionOptions";
    /**
     * ValueKey and TextKey are stored as plain strings with no check against any table's contents.
     */
    String ValueKey = "ValueKey";
    String TextKey = "TextKey";
    /**
     * SelectedValue and Value are distinct keys, each with its own accessor pair, so writing one
     * leaves the other's key untouched.
     */
    String SelectedValue = "SelectedValue";
    String Value = "Value";
    String Orientation = "Orientation";
    String OrientationVAL_vertical = "vertical";
    String OrientationVAL_horizontal = "horizontal";
    String AlternateRendering = "AlternateRendering";
      
  }

  public String getName() {
    return (builderInputs.getString(BuilderStaticValues.Name, null));
  }

  public void setName(String value) {
    setStringInput(BuilderStaticValues.Name, value);
  }

  /**
   * Object-typed like in RadioButton: stored and returned through getObject and setObjectInput
   * with no cast.
   */
  public Object getPageLocation() {
    return (builderInputs.getObject(BuilderStaticValues.PageLocation, null));
  }

  public void setPageLocation(Object value) {
    setObjectInput(BuilderStaticValues.PageLocation, value);
  }

  public String getLookupTable() {
    return (builderInputs.getString(BuilderStaticValues.LookupTable, null));
  }

  public void setLookupTable(String value) {
    setStringInput(BuilderStaticValues.LookupTable, value);
  }

  public String getSelectionOptions() {
    return (builderInputs.getString(BuilderStaticValues.SelectionOptions, null));
  }

  public void setSelectionOptions(String value) {
    setStringInput(BuilderStaticValues.SelectionOptions, value);
  }

  public String getValueKey() {
    return (builderInputs.getString(BuilderStaticValues.ValueKey, null));
  }

  public void setValueKey(String value) {
    setStringInput(BuilderStaticValues.ValueKey, value);
  }

  public String getTextKey() {
    return (builderInputs.getString(BuilderStaticValues.TextKey, null));
  }

  public void setTextKey(String value) {
    setStringInput(BuilderStaticValues.TextKey, value);
  }

  public String getSelectedValue() {
    return (builderInputs.getString(BuilderStaticValues.SelectedValue, null));
  }

  public void setSelectedValue(String value) {
    setStringInput(BuilderStaticValues.SelectedValue, value);
  }

  public String getValue() {
    return (builderInputs.getString(BuilderStaticValues.Value, null));
  }

  public void setValue(String value) {
    setStringInput(BuilderStaticValues.Value, value);
  }

  public String getOrientation() {
    return (builderInputs.getString(BuilderStaticValues.Orientation, null));
  }

  /**
   * Stores any string. Only "vertical" and "horizontal" are listed in BuilderStaticValues, but
   * nothing here rejects other values.
   */
  public void setOrientation(String value) {
    setStringInput(BuilderStaticValues.Orientation, value);
  }

  /**
   * The only boolean input here; it passes false as its default to getBoolean.
   */
  public boolean getAlternateRendering() {
    return (builderInputs.getBoolean(BuilderStaticValues.AlternateRendering, false));
  }

  public void setAlternateRendering(boolean value) {
    setBooleanInput(BuilderStaticValues.AlternateRendering, value);
  }
  
  // Constructor

  public RadioButtonGroup(com.valvatia.generation.BuilderCall parent,
      com.valvatia.generation.GenContext gc) {
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    setRequiredInputNames(new String[] {});
  }

  public void initializeBuilderInputs() {
    // Uses the constant rather than the literal "vertical", so the default follows any change to
    // OrientationVAL_vertical.
    setOrientation(BuilderStaticValues.OrientationVAL_vertical);
  }
}
