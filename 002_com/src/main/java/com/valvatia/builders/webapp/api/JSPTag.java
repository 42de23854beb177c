/*
 * Keeps the settings for a builder configured with a page location and a JSP custom tag, given by
 * tag library URI, tag name and prefix. Each getter and setter pair shares one key from
 * BuilderStaticValues in the inherited builderInputs. PageLocation is stored as an untyped Object
 * and ReplaceTargetElement as a boolean. The constructor binds BuilderDefId with no required
 * inputs, and initializeBuilderInputs sets only ReplaceTargetElement.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class JSPTag extends BaseBuilderAPI {

  public String getName() {
    return builderInputs.getString(BuilderStaticValues.Name, null);
  }

  public void setName(String value) {
    setStringInput(BuilderStaticValues.Name, value);
  }

  public Object getPageLocation() {
    return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
  }

  public void setPageLocation(Object value) {
    setObjectInput(BuilderStaticValues.PageLocation, value);
  }

  public String getTagLibURI() {
    return builderInputs.getString(BuilderStaticValues.TagLibURI, null);
  }

  public void setTagLibURI(String value) {
    setStringInput(BuilderStaticValues.TagLibURI, value);
  }

  public String getTagName() {
    return builderInputs.getString(BuilderStaticValues.TagName, null);
  }

  public void setTagName(String value) {
    setStringInput(BuilderStaticValues.TagName, value);
  }

  public String getTagPrefix() {
    return builderInputs.getString(BuilderStaticValues.TagPrefix, null);
  }

  public void setTagPrefix(String value) {
    setStringInput(BuilderStaticValues.TagPrefix, value);
  }

  public boolean getReplaceTargetElement() {
    // The getter and setter use a boolean, while the RTEVAL_ constants express the same two
    // choices as the strings false and true.
    return builderInputs.getBoolean(BuilderStaticValues.ReplaceTargetElement, false);
  }

  public void setReplaceTargetElement(boolean value) {
    setBooleanInput(BuilderStaticValues.ReplaceTargetElement, value);
  }

  public JSPTag(BuilderCall parent, GenContext gc) {
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    setRequiredInputNames(new String[] {});
  }

  public void initializeBuilderInputs() {
    // Stores false explicitly, so this input holds a value from the start, unlike every other
    // input here.
    setReplaceTargetElement(false);
  }

  public interface BuilderStaticValues {
    String BuilderDefId                  = "com.valvatia.builders.webapp.JSPTagBuilder";
    String Name                          = "Name";
    String PageLocation                  = "PageLocation";
    String TagLibFile                    = "TagLibFile";
    String TagLibURI                     = "TagLibURI";
    String TagName                       = "TagName";
    String TagPrefix                     = "TagPrefix";
    String ReplaceTargetElement          = "ReplaceTargetElement";
    String RTEVAL_false                  = "false";
    String RTEVAL_true                   = "true";
  }
}
