/*
 * Exposes the four inputs of a radio button builder call as typed getters and setters over the
 * inherited builderInputs store, keyed by BuilderStaticValues constants. The class also implements
 * PageElementBuilderAPI, and its constructor binds it to the builder definition id with no
 * required inputs.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;

public class RadioButton extends BaseBuilderAPI implements PageElementBuilderAPI {

  public interface BuilderStaticValues {
    String BuilderDefId = "com.valvatia.builders.webapp.RadioButtonBuilder";
    String Name = "Name";
    String PageLocation = "PageLocation";
    String Value = "Value";
    String SelectedValue = "SelectedValue";
  }

  public String getName() {
    return (builderInputs.getString(BuilderStaticValues.Name, null));
  }

  public void setName(String value) {
    setStringInput(BuilderStaticValues.Name, value);
  }

  /**
   * PageLocation is held as a plain Object through getObject and setObjectInput. Callers must know
   * its runtime type, because no cast happens here.
   */
  public Object getPageLocation() {
    return (builderInputs.getObject(BuilderStaticValues.PageLocation, null));
  }

  public void setPageLocation(Object value) {
    setObjectInput(BuilderStaticValues.PageLocation, value);
  }

  public String getValue() {
    return (builderInputs.getString(BuilderStaticValues.Value, null));
  }

  public void setValue(String value) {
    setStringInput(BuilderStaticValues.Value, value);
  }

  public String getSelectedValue() {
    return (builderInputs.getString(BuilderStaticValues.SelectedValue, null));
  }

  public void setSelectedValue(String value) {
    setStringInput(BuilderStaticValues.SelectedValue, value);
  }

  // Constructor

  public RadioButton(com.valvatia.generation.BuilderCall parent,
      com.valvatia.generation.GenContext gc) {
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    setRequiredInputNames(new String[] {});
  }

  /**
   * Left empty, so no input gets a starting value here, unlike RadioButtonGroup, which seeds
   * Orientation.
   */
  public void initializeBuilderInputs() {
  }
}
