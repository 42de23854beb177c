/*
 * Wraps the many inputs of the page-automation display manager builder, registered under
 * BuilderDefId. Each getter reads one key from the inherited builderInputs, with null as the
 * fallback for strings and XML and false for booleans. Each setter stores its value under that
 * same key through the matching set...Input method. BuilderStaticValues lists the keys, the
 * allowed values for choice inputs and the keys of the PageInfo and LayoutInfo XML.
 * initializeBuilderInputs seeds the page count, URL flags, navigation settings and deferral mode.
 */
package com.valvatia.builders.webapp.pageautomation.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class PageAutomationDisplayManager extends BaseBuilderAPI
{

  public String getName() {
    return builderInputs.getString("Name", null);
  }
  
  public void setName(String value) {
    setStringInput("Name", value);
  }
  
  public String getPageName() {
    return builderInputs.getString("PageName", null);
  }   
  public void setPageName(String value) {
    setStringInput("PageName", value);
  }
  
  /**
   * The page count is a string from "1" to "9", matching PPVAL_1 to PPVAL_9. Its starting value is
   * "1", so a caller wanting a number must parse it.
   */
  public String getPagesProduced() {
    return builderInputs.getString("PagesProduced", null);
  }

  public void setPagesProduced(String value) {
    setStringInput("PagesProduced", value);
  }
  
  public String getBaseURL() {
    return builderInputs.getString("BaseURL", null);
  }

  public void setBaseURL(String value) {
    setStringInput("BaseURL", value);
  }
  
  /**
   * PageInfo is XML, and its PIVAL_ keys are Number, Name, Title, ShortLabel and URL.
   */
  public IXml getPageInfo() {
    return builderInputs.getXml("PageInfo", null);
  }   
  public void setPageInfo(IXml value) {
    setXmlInput("PageInfo", value);
  }
  
  /**
   * When the value is missing, the getter falls back to false, but initializeBuilderInputs sets
   * this flag to true.
   */
  public boolean getAbsoluteURLs() {
    return builderInputs.getBoolean("AbsoluteURLs", false);
  }   
  public void setAbsoluteURLs(boolean value) {
    setBooleanInput("AbsoluteURLs", value);
  }
  
  /**
   * The accessor works with a boolean, while BuilderStaticValues also lists PACVAL_true and
   * PACVAL_false as the strings "true" and "false".
   */
  public boolean getPreserveAppContext() {
    return builderInputs.getBoolean("PreserveAppContext", false);
  }   
  public void setPreserveAppContext(boolean value) {
    setBooleanInput("PreserveAppContext", value);
  }
  
  /**
   * When the value is missing, the getter falls back to false, which is the same value
   * initializeBuilderInputs stores.
   */
  public boolean getAddBaseTag() {
    return builderInputs.getBoolean("AddBaseTag", false);
  }   
  public void setAddBaseTag(boolean value) {
    setBooleanInput("AddBaseTag", value);
  }
  
  public String getCreateTagsLocation() {
    return builderInputs.getString("CreateTagsLocation", null);
  }   
  public void setCreateTagsLocation(String value) {
    setStringInput("CreateTagsLocation", value);
  }
  
  public String getTitleLocation() {
    return builderInputs.getString("TitleLocation", null);
  }   
  public void setTitleLocation(String value) {
    setStringInput("TitleLocation", value);
  }
  
  /**
   * NavigationTool takes "Links", "Buttons", "Tabs" or "None", and its starting value is "Links".
   */
  public String getNavigationTool() {
    return builderInputs.getString("NavigationTool", null);
  }   
  public void setNavigationTool(String value) {
    setStringInput("NavigationTool", value);
  }
  
  public String getPrevText() {
    return builderInputs.getString("PrevText", null);
  }   
  public void setPrevText(String value) {
    setStringInput("PrevText", value);
  }
  
  public String getNextText() {
    return builderInputs.getString("NextText", null);
  }   
  public void setNextText(String value) {
    setStringInput("NextText", value);
  }
  
  public String getNavigationToolLocation() {
    return builderInputs.getString("NavigationToolLocation", null);
  }   
  public void setNavigationToolLocation(String value) {
    setStringInput("NavigationToolLocation", value);
  }
  
  /**
   * Holds a template path as a string. The starting value is the multipage_nav.html path set in
   * initializeBuilderInputs.
   */
  public String getNavigationToolHTMLTemplate() {
    return builderInputs.getString("NavigationToolHTMLTemplate", null);
  }   
  public void setNavigationToolHTMLTemplate(String value) {
    setStringInput("NavigationToolHTMLTemplate", value);
  }
  
  public String getNewGroupNames() {
    return builderInputs.getString("NewGroupNames", null);
  }   
  public void setNewGroupNames(String value) {
    setStringInput("NewGroupNames", value);
  }
  
  public String getNewLeafNames() {
    return builderInputs.getString("NewLeafNames", null);
  }   
  public void setNewLeafNames(String value) {
    setStringInput("NewLeafNames", value);
  }
  
  /**
   * When the value is missing, the getter falls back to false, and no default is set for this
   * input.
   */
  public boolean getExpandRepeatedContainers() {
    return builderInputs.getBoolean("ExpandRepeatedContainers", false);
  }   
  public void setExpandRepeatedContainers(boolean value) {
    setBooleanInput("ExpandRepeatedContainers", value);
  }
  
  /**
   * LayoutInfo is XML. Its LIVAL_ keys are Name, Status, Label and HTMLTemplate, and Status takes
   * "Do Not Change", "Hide" or "Show".
   */
  public IXml getLayoutInfo() {
    return builderInputs.getXml("LayoutInfo", null);
  }   
  public void setLayoutInfo(IXml value) {
    setXmlInput("LayoutInfo", value);
  }
  
  /**
   * DeferTo takes "First", "Last", "All" or "None", and its starting value is "Last".
   */
  public String getDeferTo() {
    return builderInputs.getString("DeferTo", null);
  }   
  public void setDeferTo(String value) {
    setStringInput("DeferTo", value);
  }
  
  public interface BuilderStaticValues
  {
    public static final String BuilderDefId = "com.valvatia.builders.webapp.pageautomation.PageAutomationDisplayManager";
    
    public static final String Name = "Name";
    public static final String PageName = "PageName";
    public static final String PagesProduced = "PagesProduced";
    public static final String PPVAL_1 = "1";
    public static final String PPVAL_2 = "2";
    public static final String PPVAL_3 = "3";
    public static final String PPVAL_4 = "4";
    public static final String PPVAL_5 = "5";
    public static final String PPVAL_6 = "6";
    public static final String PPVAL_7 = "7";
    public static final String PPVAL_8 = "8";
    public static final String PPVAL_9 = "9";
    public static final String BaseURL = "BaseURL";
    public static final String PageInfo = "PageInfo";
    public static final String PIVAL_Number = "Number";
    public static final String PIVAL_Name = "Name";
    public static final String PIVAL_Title = "Title";
    public static final String PIVAL_ShortLabel = "ShortLabel";
    public static final String PIVAL_URL = "URL";
    public static final String AbsoluteURLs = "AbsoluteURLs";
    public static final String PreserveAppContext = "PreserveAppContext";
    public static final String PACVAL_true = "true";
    public static final String PACVAL_false = "false";
    public static final String AddBaseTag = "AddBaseTag";
    public static final String CreateTagsLocation = "CreateTagsLocation";
    public static final String TitleLocation = "TitleLocation";
    public static final String NavigationTool = "NavigationTool";
    public static final String NTVAL_Links = "Links";
    public static final String NTVAL_Buttons = "Buttons";
    public static final String NTVAL_Tabs = "Tabs";
    public static final String NTVAL_None = "None";
    public static final String PrevText = "PrevText";
    public static final String NextText = "NextText";
    public static final String NavigationToolLocation = "NavigationToolLocation";
    public static final String NavigationToolHTMLTemplate = "NavigationToolHTMLTemplate";
    public static final String NewGroupNames = "NewGroupNames";
    public static final String NewLeafNames = "NewLeafNames";
    public static final String ExpandRepeatedContainers = "ExpandRepeatedContainers";
    public static final String LayoutInfo = "LayoutInfo";
    public static final String LIVAL_Name = "Name";
    public static final String LIVAL_Status = "Status";
    public static final String LIVAL_Label = "Label";
    public static final String LIVAL_HTMLTemplate = "HTMLTemplate";
    public static final String LIVAL_Status_DoNotChange = "Do Not Change";
    public static final String LIVAL_Status_Hide = "Hide";
    public static final String LIVAL_Status_Show = "Show";
    public static final String DeferTo = "DeferTo";
    public static final String DTVAL_First = "First";
    public static final String DTVAL_Last = "Last";
    public static final String DTVAL_All = "All";
    public static final String DTVAL_None = "None";
  }
  
  public PageAutomationDisplayManager(BuilderCall parent, GenContext gc) {
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    setRequiredInputNames(new String[] {
    });
  }

  public void initializeBuilderInputs()
  {
    // Every default here is a literal, not a constant. "1", "Links" and "Last" equal PPVAL_1,
    // NTVAL_Links and DTVAL_Last, so they must be kept in step by hand.
    setPagesProduced("1");
    // AbsoluteURLs and PreserveAppContext start as true, the opposite of the false fallback their
    // getters use.
    setAbsoluteURLs(true);
    setPreserveAppContext(true);
    // Storing false matches the getter's fallback, but it records the value in builderInputs
    // explicitly rather than leaving it unset.
    setAddBaseTag(false);
    setNavigationTool("Links");
    // The previous and next link texts have no matching constants.
    setPrevText("<< Prev");
    setNextText("Next >>");
    setNavigationToolHTMLTemplate("/factory/html_templates/multipage_nav.html");
    setDeferTo("Last");
    
  }

}
