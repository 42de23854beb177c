/*
 * Wraps the inputs of the builder identified by BuilderDefId as typed getter and setter pairs over
 * the inherited builderInputs store. Each setter hands its value to a typed set*Input helper keyed
 * by a BuilderStaticValues constant. Each getter reads that key back from builderInputs through a
 * string literal with the same text. The constructor binds the wrapper to a parent BuilderCall and
 * GenContext. initializeBuilderInputs then seeds defaults for the three XML inputs, the action
 * type and unique element naming.
 */
package com.valvatia.builders.webapp.client.api;

import com.valvatia.util.XmlUtil;

import java.io.IOException;

public class ClientPageNavigation extends com.valvatia.builders.BaseBuilderAPI {

  /**
   * Input keys plus the values used inside inputs; the *VAL_ constants are values within an input
   * rather than input keys, so NavigationVAL_Name and Name share the text "Name" but play
   * different roles.
   */
  public interface BuilderStaticValues {
    public static final String BuilderDefId = "com.valvatia.builders.webapp.client.ClientPageNavigationBuilder";
    public static final String Name = "Name";

    public static final String PageLocation = "PageLocation";

    public static final String TemplateFile = "TemplateFile";

    public static final String TemplateDescription = "TemplateDescription";

    public static final String StyleSheetFile = "StyleSheetFile";

    public static final String Navigation = "Navigation";

    /**
     * Field names for entries of the Navigation XML input, grouped by their prefix;
     * NavigationVAL_GroupName and GroupsVAL_GroupName hold the same text.
     */
    public static final String NavigationVAL_TargetAction = "TargetAction";

    public static final String NavigationVAL_Name = "Name";

    public static final String NavigationVAL_Description = "Description";
    public static final String NavigationVAL_Icon = "Icon";
    public static final String NavigationVAL_GroupName = "GroupName";
    public static final String Groups = "Groups";

    public static final String GroupsVAL_GroupName = "GroupName";

    public static final String GroupsVAL_Description = "Description";
    public static final String ActionType = "ActionType";
    /**
     * The two values defined for ActionType; initializeBuilderInputs stores ATVAL_link as the
     * default.
     */
    public static final String ATVAL_link = "link";
    public static final String ATVAL_form = "form";
    public static final String FormName = "FormName";

    public static final String TargetPages = "TargetPages";

    public static final String TPVAL_Page = "Page";
    public static final String PageTitleTag = "PageTitleTag";
    public static final String BackButtonTag = "BackButtonTag";
    public static final String BackButtonText = "BackButtonText";
    public static final String BackButtonClass = "BackButtonClass";
    public static final String MakeUniqueElementNames = "MakeUniqueElementNames";
  }

  /**
   * Getters read by a string literal while setters use the BuilderStaticValues constant; the two
   * must keep the same text, or a getter will miss what its setter stored.
   */
  public java.lang.String getName() {
    return builderInputs.getString("Name", null);
  }

  public void setName(java.lang.String value) {
    setStringInput(BuilderStaticValues.Name, value);
  }

  /**
   * PageLocation is kept as an untyped Object, so callers must cast what they read back.
   */
  public java.lang.Object getPageLocation() {
    return builderInputs.getObject("PageLocation", null);
  }

  public void setPageLocation(java.lang.Object value) {
    setObjectInput(BuilderStaticValues.PageLocation, value);
  }

  public java.lang.String getTemplateFile() {
    return builderInputs.getString("TemplateFile", null);
  }

  public void setTemplateFile(java.lang.String value) {
    setStringInput(BuilderStaticValues.TemplateFile, value);
  }

  public java.lang.String getStyleSheetFile() {
    return builderInputs.getString("StyleSheetFile", null);
  }

  public void setStyleSheetFile(java.lang.String value) {
    setStringInput(BuilderStaticValues.StyleSheetFile, value);
  }

  /**
   * Navigation, Groups and TargetPages are XML inputs; after initializeBuilderInputs each holds an
   * empty top element unless its parse threw.
   */
  public com.valvatia.util.IXml getNavigation() {
    return builderInputs.getXml("Navigation", null);
  }

  public void setNavigation(com.valvatia.util.IXml value) {
    setXmlInput(BuilderStaticValues.Navigation, value);
  }

  public com.valvatia.util.IXml getGroups() {
    return builderInputs.getXml("Groups", null);
  }

  public void setGroups(com.valvatia.util.IXml value) {
    setXmlInput(BuilderStaticValues.Groups, value);
  }

  public java.lang.String getActionType() {
    return builderInputs.getString("ActionType", null);
  }

  public void setActionType(java.lang.String value) {
    setStringInput(BuilderStaticValues.ActionType, value);
  }

  public java.lang.String getFormName() {
    return builderInputs.getString("FormName", null);
  }

  public void setFormName(java.lang.String value) {
    setStringInput(BuilderStaticValues.FormName, value);
  }

  public com.valvatia.util.IXml getTargetPages() {
    return builderInputs.getXml("TargetPages", null);
  }

  public void setTargetPages(com.valvatia.util.IXml value) {
    setXmlInput(BuilderStaticValues.TargetPages, value);
  }

  public java.lang.String getPageTitleTag() {
    return builderInputs.getString("PageTitleTag", null);
  }

  public void setPageTitleTag(java.lang.String value) {
    setStringInput(BuilderStaticValues.PageTitleTag, value);
  }

  public java.lang.String getBackButtonTag() {
    return builderInputs.getString("BackButtonTag", null);
  }

  public void setBackButtonTag(java.lang.String value) {
    setStringInput(BuilderStaticValues.BackButtonTag, value);
  }

  public java.lang.String getBackButtonText() {
    return builderInputs.getString("BackButtonText", null);
  }

  public void setBackButtonText(java.lang.String value) {
    setStringInput(BuilderStaticValues.BackButtonText, value);
  }

  public java.lang.String getBackButtonClass() {
    return builderInputs.getString("BackButtonClass", null);
  }

  public void setBackButtonClass(java.lang.String value) {
    setStringInput(BuilderStaticValues.BackButtonClass, value);
  }

  /**
   * Passes false as the second argument, yet initializeBuilderInputs stores true, so an
   * initialized wrapper reports true until it is set otherwise.
   */
  public boolean getMakeUniqueElementNames() {
    return builderInputs.getBoolean("MakeUniqueElementNames", false);
  }

  public void setMakeUniqueElementNames(boolean value) {
    setBooleanInput(BuilderStaticValues.MakeUniqueElementNames, value);
  }

  /**
   * Passes BuilderDefId to the base constructor along with the parent call and context; the empty
   * array lists no input as required.
   */
  public ClientPageNavigation(com.valvatia.generation.BuilderCall parent, com.valvatia.generation.GenContext gc) {
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    setRequiredInputNames(new String[0]);
  }

  /**
   * Each XML default is parsed in its own try block, so an IOException on one is printed and that
   * input skipped, while the later inputs, including ActionType and MakeUniqueElementNames, are
   * still set.
   */
  public void initializeBuilderInputs() {
    try {
      setNavigation(XmlUtil.parseXml("<top />"));
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    try {
      setGroups(XmlUtil.parseXml("<top />"));
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    setActionType(BuilderStaticValues.ATVAL_link);
    try {
      setTargetPages(XmlUtil.parseXml("<top />"));
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    setMakeUniqueElementNames(true);
  }
}
