/*
 * Keeps the settings for a builder configured with a page location, an action and its input
 * mappings, a unique key, a wait page and a rule for when loading happens. Each getter and setter
 * pair shares one key from BuilderStaticValues in the inherited builderInputs, with the string,
 * boolean, Object or IXml accessor chosen by type. The constructor binds BuilderDefId with no
 * required inputs. initializeBuilderInputs seeds the theme flag, the wait page path and the load
 * rule.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class LazyLoad extends BaseBuilderAPI {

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

  public boolean getUseTheme() {
    return builderInputs.getBoolean(BuilderStaticValues.UseTheme, false);
  }

  public void setUseTheme(boolean value) {
    setBooleanInput(BuilderStaticValues.UseTheme, value);
  }

  public String getAction() {
    return builderInputs.getString(BuilderStaticValues.Action, null);
  }

  public void setAction(String value) {
    setStringInput(BuilderStaticValues.Action, value);
  }

  public IXml getInputMappings() {
    // InputMappings is an IXml value read with getXml. The IMVAL_ strings Name and Value are names
    // grouped with it in BuilderStaticValues.
    return builderInputs.getXml(BuilderStaticValues.InputMappings, null);
  }

  public void setInputMappings(IXml value) {
    setXmlInput(BuilderStaticValues.InputMappings, value);
  }

  public String getUniqueKey() {
    return builderInputs.getString(BuilderStaticValues.UniqueKey, null);
  }

  public void setUniqueKey(String value) {
    setStringInput(BuilderStaticValues.UniqueKey, value);
  }

  public String getWaitPage() {
    return builderInputs.getString(BuilderStaticValues.WaitPage, null);
  }

  public void setWaitPage(String value) {
    setStringInput(BuilderStaticValues.WaitPage, value);
  }

  public String getLoadRule() {
    // Expected to hold one of the LRVAL_ strings, auto or event, with auto set as the default.
    // LoadEventName is a separate string input.
    return builderInputs.getString(BuilderStaticValues.LoadRule, null);
  }

  public void setLoadRule(String value) {
    setStringInput(BuilderStaticValues.LoadRule, value);
  }

  public String getLoadEventName() {
    return builderInputs.getString(BuilderStaticValues.LoadEventName, null);
  }

  public void setLoadEventName(String value) {
    setStringInput(BuilderStaticValues.LoadEventName, value);
  }

  public String getCheckInterval() {
    // The interval is kept as text with no default, and nothing in this class parses or bounds it.
    return builderInputs.getString(BuilderStaticValues.CheckInterval, null);
  }

  public void setCheckInterval(String value) {
    setStringInput(BuilderStaticValues.CheckInterval, value);
  }

  public LazyLoad(BuilderCall parent, GenContext gc) {
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    setRequiredInputNames(new String[] {});
  }

  /**
   * Turns UseTheme on, points WaitPage at a fixed path under /factory/pages, and selects the auto
   * load rule. Action, InputMappings, UniqueKey, LoadEventName and CheckInterval start unset.
   */
  public void initializeBuilderInputs() {
    setUseTheme(true);
    setWaitPage("/factory/pages/lazy_load_default_wait_page.html");
    setLoadRule(BuilderStaticValues.LRVAL_auto);
  }

  /**
   * IMVAL_Name has the same text as the Name key, so the two can only be told apart by the input
   * they are used under.
   */
  public interface BuilderStaticValues {
    String BuilderDefId                  = "com.valvatia.builders.webapp.LazyLoadBuilder";
    String Name                          = "Name";
    String PageLocation                  = "PageLocation";
    String UseTheme                      = "UseTheme";
    String Action                        = "Action";
    String ActionType                    = "ActionType";
    String IsModelAction                 = "IsModelAction";
    String InputMappings                 = "InputMappings";
    String IMVAL_Name                    = "Name";
    String IMVAL_Value                   = "Value";
    String UniqueKey                     = "UniqueKey";
    String WaitPage                      = "WaitPage";
    String LoadRule                      = "LoadRule";
    String LRVAL_auto                    = "auto";
    String LRVAL_event                   = "event";
    String LoadEventName                 = "LoadEventName";
    String CheckInterval                 = "CheckInterval";
  }
}
