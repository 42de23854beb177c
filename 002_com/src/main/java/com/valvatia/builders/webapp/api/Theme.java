/*
 * Provides a typed Java facade over the inputs of the builder definition
 * com.valvatia.builders.webapp.Theme. Each getter reads one named input from the inherited
 * builderInputs store with a fixed default, and each setter writes one input through the inherited
 * setStringInput, setBooleanInput or setXmlInput helper. The nested BuilderStaticValues interface
 * collects the input keys and the literal values that some inputs accept, so callers can avoid
 * typing raw strings. The constructor binds the facade to a parent BuilderCall and GenContext and
 * declares an empty required-input list, and initializeBuilderInputs seeds
 * OverrideThemeProperties. Theme declares no fields of its own, so every read returns whatever the
 * base-class input store holds for that key.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Theme adds only accessors, a constructor and an initializer to BaseBuilderAPI. Each accessor
 * names its key with a string literal equal to the matching constant in BuilderStaticValues, so
 * renaming an input means editing the constant and the literals in both its getter and setter. If
 * any of them is missed, code that uses the constant and code that uses the accessor will read and
 * write different keys.
 */
public class Theme extends BaseBuilderAPI
{
   /**
    * Entries without a VAL infix, such as ViewAndForm_ViewPageBase, are input keys. Entries with a
    * VAL infix hold one literal value that an input accepts, and their prefix is built from the
    * input's initials, for example USRVAL_ for Use_Smart_Refresh and PIDMVAL_ for
    * Progress_Indicator_DisplayMode. As interface fields they are implicitly public static final
    * compile-time constants.
    */
   public interface BuilderStaticValues
   {
      /**
       * This is the same string the constructor hands to BaseBuilderAPI as the definition id, and
       * the two must stay identical.
       */
      String BuilderDefId = "com.valvatia.builders.webapp.Theme";
      String Name = "Name";
      String ThemeFile = "ThemeFile";
      String OverrideThemeProperties = "OverrideThemeProperties";
      String ExportThemeFile = "ExportThemeFile";
      String DefaultRDD = "DefaultRDD";
      /**
       * Use_Smart_Refresh is accessed as a String, not a boolean, so callers pass USRVAL_true or
       * USRVAL_false rather than a Java true or false. setUse_Smart_Refresh forwards any string it
       * receives without checking it against these two values.
       */
      String Use_Smart_Refresh = "Use_Smart_Refresh";
      String USRVAL_true = "true";
      String USRVAL_false = "false";
      String Use_Smart_Refresh_Contained = "Use_Smart_Refresh_Contained";
      String USRCVAL_true = "true";
      String USRCVAL_false = "false";
      String DataPage_HTMLTemplate = "DataPage_HTMLTemplate";
      String DataPage_StyleSheetOverride = "DataPage_StyleSheetOverride";
      String ViewAndForm_ViewPageBase = "ViewAndForm_ViewPageBase";
      String ViewAndForm_ViewPageHTMLTemplate = "ViewAndForm_ViewPageHTMLTemplate";
      String ViewAndForm_ViewPageStyleSheetOverride = "ViewAndForm_ViewPageStyleSheetOverride";
      String ViewAndForm_EnablePagingLinks = "ViewAndForm_EnablePagingLinks";
      String VAFEPLVAL_false = "false";
      String VAFEPLVAL_true = "true";
      String ViewAndForm_PagingLinksMaxLinks = "ViewAndForm_PagingLinksMaxLinks";
      String ViewAndForm_PagingLinksFirstLinkText = "ViewAndForm_PagingLinksFirstLinkText";
      String ViewAndForm_PagingLinksPrevLinkText = "ViewAndForm_PagingLinksPrevLinkText";
      String ViewAndForm_PagingLinksNextLinkText = "ViewAndForm_PagingLinksNextLinkText";
      String ViewAndForm_PagingLinksLastLinkText = "ViewAndForm_PagingLinksLastLinkText";
      String ViewAndForm_PagingLinksPageBase = "ViewAndForm_PagingLinksPageBase";
      String ViewAndForm_PagingLinksStyleSheet = "ViewAndForm_PagingLinksStyleSheet";
      String ViewAndForm_HighlighterEnabled = "ViewAndForm_HighlighterEnabled";
      String VAFHEVAL_true = "true";
      String VAFHEVAL_false = "false";
      String ViewAndForm_HighlighterBackground = "ViewAndForm_HighlighterBackground";
      String ViewAndForm_HighlighterForeground = "ViewAndForm_HighlighterForeground";
      String ViewAndForm_InputPageBase = "ViewAndForm_InputPageBase";
      String ViewAndForm_InputPageHTMLTemplate = "ViewAndForm_InputPageHTMLTemplate";
      String ViewAndForm_InputPageStyleSheetOverride = "ViewAndForm_InputPageStyleSheetOverride";
      String ViewAndForm_DetailPageBase = "ViewAndForm_DetailPageBase";
      String ViewAndForm_DetailPageHTMLTemplate = "ViewAndForm_DetailPageHTMLTemplate";
      String ViewAndForm_DetailPageStyleSheetOverride = "ViewAndForm_DetailPageStyleSheetOverride";
      String ViewAndForm_UpdatePageBase = "ViewAndForm_UpdatePageBase";
      String ViewAndForm_UpdatePageHTMLTemplate = "ViewAndForm_UpdatePageHTMLTemplate";
      String ViewAndForm_UpdatePageStyleSheetOverride = "ViewAndForm_UpdatePageStyleSheetOverride";
      String InputForm_PageBase = "InputForm_PageBase";
      String InputForm_HTMLTemplate = "InputForm_HTMLTemplate";
      String InputForm_StyleSheetOverride = "InputForm_StyleSheetOverride";
      /**
       * BuilderStaticValues lists DSUIDCRAROLVAL_ string values for this key, but its accessors
       * use getBoolean and setBooleanInput. Java callers therefore pass a boolean, and these two
       * literals only name the values.
       */
      String DSUI_DojoColumnResizeAndReorderOnList = "DSUI_DojoColumnResizeAndReorderOnList";
      String DSUIDCRAROLVAL_true = "true";
      String DSUIDCRAROLVAL_false = "false";
      String DSUI_EnableRowHighlightingOnList = "DSUI_EnableRowHighlightingOnList";
      String DSUIERHOLVAL_true = "true";
      String DSUIERHOLVAL_false = "false";
      String DSUI_DojoColumnResizeAndReorderOnResults = "DSUI_DojoColumnResizeAndReorderOnResults";
      String DSUIDCRARORVAL_true = "true";
      String DSUIDCRARORVAL_false = "false";
      String DSUI_EnableRowHighlightingOnResults = "DSUI_EnableRowHighlightingOnResults";
      String DSUIERHORVAL_true = "true";
      String DSUIERHORVAL_false = "false";
      String DSUI_RowHighlightColor = "DSUI_RowHighlightColor";
      String DSUI_RowHighlightBackgroundColor = "DSUI_RowHighlightBackgroundColor";
      String DSUI_ListPageHTML = "DSUI_ListPageHTML";
      String DSUI_ListPageHTMLTemplate = "DSUI_ListPageHTMLTemplate";
      String DSUI_ListPageStyleSheetOverride = "DSUI_ListPageStyleSheetOverride";
      String DSUI_FilterPageHTML = "DSUI_FilterPageHTML";
      String DSUI_FilterPageHTMLTemplate = "DSUI_FilterPageHTMLTemplate";
      String DSUI_FilterPageStyleSheetOverride = "DSUI_FilterPageStyleSheetOverride";
      String DSUI_SearchResultsPageHTML = "DSUI_SearchResultsPageHTML";
      String DSUI_SearchResultsPageHTMLTemplate = "DSUI_SearchResultsPageHTMLTemplate";
      String DSUI_SearchResultsPageStyleSheetOverride = "DSUI_SearchResultsPageStyleSheetOverride";
      String DSUI_QueryPageHTML = "DSUI_QueryPageHTML";
      String DSUI_QueryPageHTMLTemplate = "DSUI_QueryPageHTMLTemplate";
      String DSUI_QueryPageStyleSheetOverride = "DSUI_QueryPageStyleSheetOverride";
      String DSUI_DetailsPageHTML = "DSUI_DetailsPageHTML";
      String DSUI_DetailsPageHTMLTemplate = "DSUI_DetailsPageHTMLTemplate";
      String DSUI_DetailsPageStyleSheetOverride = "DSUI_DetailsPageStyleSheetOverride";
      String DSUI_NoDetailsYetPageHTML = "DSUI_NoDetailsYetPageHTML";
      String DSUI_UpdatePageHTML = "DSUI_UpdatePageHTML";
      String DSUI_UpdatePageHTMLTemplate = "DSUI_UpdatePageHTMLTemplate";
      String DSUI_UpdatePageStyleSheetOverride = "DSUI_UpdatePageStyleSheetOverride";
      String DSUI_CreatePageHTML = "DSUI_CreatePageHTML";
      String DSUI_CreatePageHTMLTemplate = "DSUI_CreatePageHTMLTemplate";
      String DSUI_CreatePageStyleSheetOverride = "DSUI_CreatePageStyleSheetOverride";
      String HD_HTMLTemplate = "HD_HTMLTemplate";
      String HD_StyleSheet = "HD_StyleSheet";
      String HD_BreadcrumbPage = "HD_BreadcrumbPage";
      String HD_BreadcrumbPageStyleSheet = "HD_BreadcrumbPageStyleSheet";
      String HD_BreadcrumbTextStyleClass = "HD_BreadcrumbTextStyleClass";
      String HD_BreadcrumbSeparatorStyleClass = "HD_BreadcrumbSeparatorStyleClass";
      String HD_BreadcrumbSeparator = "HD_BreadcrumbSeparator";
      String HD_BreadcrumbPrefixText = "HD_BreadcrumbPrefixText";
      String PageTabs_Layout_Page = "PageTabs_Layout_Page";
      String PageTabs_Tab_Html = "PageTabs_Tab_Html";
      String PageTabs_Style_Sheet_File_Name = "PageTabs_Style_Sheet_File_Name";
      /**
       * The values for Paging_OverrideBuilderID are full builder definition ids, listed in the
       * three POBIDVAL_ constants below. setPaging_OverrideBuilderID forwards any string, so a
       * caller picks one of these constants to name a paging builder.
       */
      String Paging_OverrideBuilderID = "Paging_OverrideBuilderID";
      String POBIDVAL_combowstreetbuilderswebappPagingButtonsBuilder = "com.valvatia.builders.webapp.PagingButtonsBuilder";
      String POBIDVAL_combowstreetbuilderswebappPagingLinksBuilder = "com.valvatia.builders.webapp.PagingLinksBuilder";
      String POBIDVAL_combowstreetbuilderswebappSplitPagerBuilder = "com.valvatia.builders.webapp.SplitPagerBuilder";
      String Paging_Override_Partial_Page_Refresh = "Paging_Override_Partial_Page_Refresh";
      String PagingLinks_HTMLPage = "PagingLinks_HTMLPage";
      String PagingLinks_StyleSheet = "PagingLinks_StyleSheet";
      String PagingLinks_OverrideLinkText = "PagingLinks_OverrideLinkText";
      String PLOLTVAL_true = "true";
      String PLOLTVAL_false = "false";
      String PagingLinks_FirstLinkText = "PagingLinks_FirstLinkText";
      String PagingLinks_PrevLinkText = "PagingLinks_PrevLinkText";
      String PagingLinks_NextLinkText = "PagingLinks_NextLinkText";
      String PagingLinks_LastLinkText = "PagingLinks_LastLinkText";
      String PagingLinks_AlwaysShowLinks = "PagingLinks_AlwaysShowLinks";
      String PLASLVAL_true = "true";
      String PLASLVAL_false = "false";
      String PagingButtons_HTMLPage = "PagingButtons_HTMLPage";
      String PagingButtons_StyleSheet = "PagingButtons_StyleSheet";
      String PagingButtons_LastButtonUnboundedEnablement = "PagingButtons_LastButtonUnboundedEnablement";
      /**
       * This input's values are the words Enable and Disable, not true and false.
       * getPagingButtons_LastButtonUnboundedEnablement returns the stored string, so a check
       * against "true" would not match either constant.
       */
      String PBLBUEVAL_Enable = "Enable";
      String PBLBUEVAL_Disable = "Disable";
      String Add_Default_Progress_Indicator = "Add_Default_Progress_Indicator";
      String ADPIVAL_true = "true";
      String ADPIVAL_false = "false";
      String Progress_Indicator_Message = "Progress_Indicator_Message";
      String Progress_Indicator_Image = "Progress_Indicator_Image";
      /**
       * Progress_Indicator_DisplayMode takes one of the four PIDMVAL_ literals that follow:
       * RefreshRegion, OverRegion, InsertBottom or InsertTop.
       */
      String Progress_Indicator_DisplayMode = "Progress_Indicator_DisplayMode";
      String PIDMVAL_RefreshRegion = "RefreshRegion";
      String PIDMVAL_OverRegion = "OverRegion";
      String PIDMVAL_InsertBottom = "InsertBottom";
      String PIDMVAL_InsertTop = "InsertTop";
      String Progress_Indicator_BasePage = "Progress_Indicator_BasePage";
      String SIL_BasePage = "SIL_BasePage";
      String SIL_StyleSheet = "SIL_StyleSheet";
      String CreateCombinedStyleSheetAlternative = "CreateCombinedStyleSheetAlternative";
      String CreateCombinedStyleSheet = "CreateCombinedStyleSheet";
      String CombinedStyleSheetOverride = "CombinedStyleSheetOverride";
      /**
       * AdditionalValues is accessed as IXml through getAdditionalValues and setAdditionalValues.
       * AVVAL_Name and AVVAL_Value supply the names "Name" and "Value" that go with this input.
       */
      String AdditionalValues = "AdditionalValues";
      String AVVAL_Name = "Name";
      String AVVAL_Value = "Value";
   }

   /**
    * Reads the Name input as a string, passing null as the default argument of getString.
    */
   public String getName()
   {
      return builderInputs.getString("Name", null);
   }

   /**
    * Writes through setStringInput, the path used by every setter in this class except the five
    * boolean ones and setAdditionalValues.
    */
   public void setName(String value)
   {
      setStringInput("Name", value);
   }

   /**
    * Returns the ThemeFile reference as a raw string with a null default. No path resolution or
    * file access happens in this class.
    */
   public String getThemeFile()
   {
      return builderInputs.getString("ThemeFile", null);
   }

   public void setThemeFile(String value)
   {
      // Stores the theme file reference as given; Theme does not check that the referenced file
      // exists.
      setStringInput("ThemeFile", value);
   }

   /**
    * Reads a boolean whose default is false, the same value initializeBuilderInputs stores. A
    * freshly initialized builder and an input left at its default therefore read the same.
    */
   public boolean getOverrideThemeProperties()
   {
      return builderInputs.getBoolean("OverrideThemeProperties", false);
   }

   /**
    * This is one of five boolean setters in the class. The others are the two DSUI column resize
    * setters, setPaging_Override_Partial_Page_Refresh and setPagingLinks_AlwaysShowLinks.
    */
   public void setOverrideThemeProperties(boolean value)
   {
      setBooleanInput("OverrideThemeProperties", value);
   }

   /**
    * DefaultRDD is read as an opaque string with a null default, and no accessor here interprets
    * it.
    */
   public String getDefaultRDD()
   {
      return builderInputs.getString("DefaultRDD", null);
   }

   public void setDefaultRDD(String value)
   {
      setStringInput("DefaultRDD", value);
   }

   /**
    * Returns the raw string, so callers test it with USRVAL_true.equals(value) rather than parsing
    * it. This ordering also avoids a NullPointerException when the null default comes back.
    */
   public String getUse_Smart_Refresh()
   {
      return builderInputs.getString("Use_Smart_Refresh", null);
   }

   public void setUse_Smart_Refresh(String value)
   {
      // Passing a Java boolean is not possible here. To turn the input on, call
      // setUse_Smart_Refresh(BuilderStaticValues.USRVAL_true), which stores the text "true".
      setStringInput("Use_Smart_Refresh", value);
   }

   /**
    * Follows the same string-typed true/false convention as Use_Smart_Refresh, with the USRCVAL_
    * pair as its values.
    */
   public String getUse_Smart_Refresh_Contained()
   {
      return builderInputs.getString("Use_Smart_Refresh_Contained", null);
   }

   public void setUse_Smart_Refresh_Contained(String value)
   {
      setStringInput("Use_Smart_Refresh_Contained", value);
   }

   /**
    * The DataPage template and its style sheet override are independent string inputs, and setting
    * one leaves the other untouched.
    */
   public String getDataPage_HTMLTemplate()
   {
      return builderInputs.getString("DataPage_HTMLTemplate", null);
   }

   public void setDataPage_HTMLTemplate(String value)
   {
      setStringInput("DataPage_HTMLTemplate", value);
   }

   public String getDataPage_StyleSheetOverride()
   {
      return builderInputs.getString("DataPage_StyleSheetOverride", null);
   }

   public void setDataPage_StyleSheetOverride(String value)
   {
      setStringInput("DataPage_StyleSheetOverride", value);
   }

   /**
    * The ViewAndForm inputs come in sets of three (base page, HTML template and style sheet
    * override) for the view, input, detail and update pages. Each accessor reads or writes only
    * its own key.
    */
   public String getViewAndForm_ViewPageBase()
   {
      return builderInputs.getString("ViewAndForm_ViewPageBase", null);
   }

   public void setViewAndForm_ViewPageBase(String value)
   {
      setStringInput("ViewAndForm_ViewPageBase", value);
   }

   public String getViewAndForm_ViewPageHTMLTemplate()
   {
      return builderInputs.getString("ViewAndForm_ViewPageHTMLTemplate", null);
   }

   public void setViewAndForm_ViewPageHTMLTemplate(String value)
   {
      setStringInput("ViewAndForm_ViewPageHTMLTemplate", value);
   }

   public String getViewAndForm_ViewPageStyleSheetOverride()
   {
      return builderInputs.getString("ViewAndForm_ViewPageStyleSheetOverride", null);
   }

   public void setViewAndForm_ViewPageStyleSheetOverride(String value)
   {
      setStringInput("ViewAndForm_ViewPageStyleSheetOverride", value);
   }

   /**
    * Paging links are switched on by a string, so compare the result with VAFEPLVAL_true. A null
    * result means no value was supplied and the default was returned.
    */
   public String getViewAndForm_EnablePagingLinks()
   {
      return builderInputs.getString("ViewAndForm_EnablePagingLinks", null);
   }

   public void setViewAndForm_EnablePagingLinks(String value)
   {
      // Forwards the string unchecked; callers pass VAFEPLVAL_true or VAFEPLVAL_false.
      setStringInput("ViewAndForm_EnablePagingLinks", value);
   }

   /**
    * The maximum link count is kept as text, so numeric callers must convert it and handle null.
    * For example, setViewAndForm_PagingLinksMaxLinks("5") is read back as the String "5", and
    * Integer.parseInt turns that into 5.
    */
   public String getViewAndForm_PagingLinksMaxLinks()
   {
      return builderInputs.getString("ViewAndForm_PagingLinksMaxLinks", null);
   }

   public void setViewAndForm_PagingLinksMaxLinks(String value)
   {
      // Any text is accepted. A non-numeric value such as "ten" is stored as is and only fails
      // when a caller parses it.
      setStringInput("ViewAndForm_PagingLinksMaxLinks", value);
   }

   /**
    * The first, previous, next and last link texts are four separate string inputs, so a caller
    * that changes one must set the others explicitly if they should change too.
    */
   public String getViewAndForm_PagingLinksFirstLinkText()
   {
      return builderInputs.getString("ViewAndForm_PagingLinksFirstLinkText", null);
   }

   public void setViewAndForm_PagingLinksFirstLinkText(String value)
   {
      setStringInput("ViewAndForm_PagingLinksFirstLinkText", value);
   }

   public String getViewAndForm_PagingLinksPrevLinkText()
   {
      return builderInputs.getString("ViewAndForm_PagingLinksPrevLinkText", null);
   }

   public void setViewAndForm_PagingLinksPrevLinkText(String value)
   {
      setStringInput("ViewAndForm_PagingLinksPrevLinkText", value);
   }

   public String getViewAndForm_PagingLinksNextLinkText()
   {
      return builderInputs.getString("ViewAndForm_PagingLinksNextLinkText", null);
   }

   public void setViewAndForm_PagingLinksNextLinkText(String value)
   {
      setStringInput("ViewAndForm_PagingLinksNextLinkText", value);
   }

   public String getViewAndForm_PagingLinksLastLinkText()
   {
      return builderInputs.getString("ViewAndForm_PagingLinksLastLinkText", null);
   }

   public void setViewAndForm_PagingLinksLastLinkText(String value)
   {
      setStringInput("ViewAndForm_PagingLinksLastLinkText", value);
   }

   /**
    * The paging links page base and style sheet follow the same string pattern as the page inputs
    * above.
    */
   public String getViewAndForm_PagingLinksPageBase()
   {
      return builderInputs.getString("ViewAndForm_PagingLinksPageBase", null);
   }

   public void setViewAndForm_PagingLinksPageBase(String value)
   {
      setStringInput("ViewAndForm_PagingLinksPageBase", value);
   }

   public String getViewAndForm_PagingLinksStyleSheet()
   {
      return builderInputs.getString("ViewAndForm_PagingLinksStyleSheet", null);
   }

   public void setViewAndForm_PagingLinksStyleSheet(String value)
   {
      setStringInput("ViewAndForm_PagingLinksStyleSheet", value);
   }

   /**
    * The highlighter switch is string-typed; compare the result with VAFHEVAL_true or
    * VAFHEVAL_false.
    */
   public String getViewAndForm_HighlighterEnabled()
   {
      return builderInputs.getString("ViewAndForm_HighlighterEnabled", null);
   }

   public void setViewAndForm_HighlighterEnabled(String value)
   {
      // Forwards the text unchanged, so "TRUE" or "yes" would be stored as given and would not
      // equal VAFHEVAL_true.
      setStringInput("ViewAndForm_HighlighterEnabled", value);
   }

   /**
    * The highlighter background and foreground colours are free strings, and nothing in this class
    * checks their format.
    */
   public String getViewAndForm_HighlighterBackground()
   {
      return builderInputs.getString("ViewAndForm_HighlighterBackground", null);
   }

   public void setViewAndForm_HighlighterBackground(String value)
   {
      setStringInput("ViewAndForm_HighlighterBackground", value);
   }

   public String getViewAndForm_HighlighterForeground()
   {
      return builderInputs.getString("ViewAndForm_HighlighterForeground", null);
   }

   public void setViewAndForm_HighlighterForeground(String value)
   {
      setStringInput("ViewAndForm_HighlighterForeground", value);
   }

   public String getViewAndForm_InputPageBase()
   {
      return builderInputs.getString("ViewAndForm_InputPageBase", null);
   }

   public void setViewAndForm_InputPageBase(String value)
   {
      setStringInput("ViewAndForm_InputPageBase", value);
   }

   public String getViewAndForm_InputPageHTMLTemplate()
   {
      return builderInputs.getString("ViewAndForm_InputPageHTMLTemplate", null);
   }

   public void setViewAndForm_InputPageHTMLTemplate(String value)
   {
      setStringInput("ViewAndForm_InputPageHTMLTemplate", value);
   }

   public String getViewAndForm_InputPageStyleSheetOverride()
   {
      return builderInputs.getString("ViewAndForm_InputPageStyleSheetOverride", null);
   }

   public void setViewAndForm_InputPageStyleSheetOverride(String value)
   {
      setStringInput("ViewAndForm_InputPageStyleSheetOverride", value);
   }

   public String getViewAndForm_DetailPageBase()
   {
      return builderInputs.getString("ViewAndForm_DetailPageBase", null);
   }

   public void setViewAndForm_DetailPageBase(String value)
   {
      setStringInput("ViewAndForm_DetailPageBase", value);
   }

   public String getViewAndForm_DetailPageHTMLTemplate()
   {
      return builderInputs.getString("ViewAndForm_DetailPageHTMLTemplate", null);
   }

   public void setViewAndForm_DetailPageHTMLTemplate(String value)
   {
      setStringInput("ViewAndForm_DetailPageHTMLTemplate", value);
   }

   public String getViewAndForm_DetailPageStyleSheetOverride()
   {
      return builderInputs.getString("ViewAndForm_DetailPageStyleSheetOverride", null);
   }

   public void setViewAndForm_DetailPageStyleSheetOverride(String value)
   {
      setStringInput("ViewAndForm_DetailPageStyleSheetOverride", value);
   }

   public String getViewAndForm_UpdatePageBase()
   {
      return builderInputs.getString("ViewAndForm_UpdatePageBase", null);
   }

   public void setViewAndForm_UpdatePageBase(String value)
   {
      setStringInput("ViewAndForm_UpdatePageBase", value);
   }

   public String getViewAndForm_UpdatePageHTMLTemplate()
   {
      return builderInputs.getString("ViewAndForm_UpdatePageHTMLTemplate", null);
   }

   public void setViewAndForm_UpdatePageHTMLTemplate(String value)
   {
      setStringInput("ViewAndForm_UpdatePageHTMLTemplate", value);
   }

   public String getViewAndForm_UpdatePageStyleSheetOverride()
   {
      return builderInputs.getString("ViewAndForm_UpdatePageStyleSheetOverride", null);
   }

   public void setViewAndForm_UpdatePageStyleSheetOverride(String value)
   {
      setStringInput("ViewAndForm_UpdatePageStyleSheetOverride", value);
   }

   /**
    * The InputForm inputs mirror the ViewAndForm set of three: page base, HTML template and style
    * sheet override.
    */
   public String getInputForm_PageBase()
   {
      return builderInputs.getString("InputForm_PageBase", null);
   }

   public void setInputForm_PageBase(String value)
   {
      setStringInput("InputForm_PageBase", value);
   }

   public String getInputForm_HTMLTemplate()
   {
      return builderInputs.getString("InputForm_HTMLTemplate", null);
   }

   public void setInputForm_HTMLTemplate(String value)
   {
      setStringInput("InputForm_HTMLTemplate", value);
   }

   public String getInputForm_StyleSheetOverride()
   {
      return builderInputs.getString("InputForm_StyleSheetOverride", null);
   }

   public void setInputForm_StyleSheetOverride(String value)
   {
      setStringInput("InputForm_StyleSheetOverride", value);
   }

   /**
    * Uses getBoolean with a false default, even though BuilderStaticValues lists DSUIDCRAROLVAL_
    * string values for the same key.
    */
   public boolean getDSUI_DojoColumnResizeAndReorderOnList()
   {
      return builderInputs.getBoolean("DSUI_DojoColumnResizeAndReorderOnList", false);
   }

   public void setDSUI_DojoColumnResizeAndReorderOnList(boolean value)
   {
      // Takes a Java boolean, unlike the row-highlighting setter that follows, which takes text.
      setBooleanInput("DSUI_DojoColumnResizeAndReorderOnList", value);
   }

   /**
    * Row highlighting on the list stays string-typed, unlike the column resize input next to it,
    * so compare the result with DSUIERHOLVAL_true.
    */
   public String getDSUI_EnableRowHighlightingOnList()
   {
      return builderInputs.getString("DSUI_EnableRowHighlightingOnList", null);
   }

   public void setDSUI_EnableRowHighlightingOnList(String value)
   {
      // Pass DSUIERHOLVAL_true or DSUIERHOLVAL_false; the setter performs no check.
      setStringInput("DSUI_EnableRowHighlightingOnList", value);
   }

   /**
    * This is the results-page counterpart of the list-page column resize input: also boolean, also
    * with a false default.
    */
   public boolean getDSUI_DojoColumnResizeAndReorderOnResults()
   {
      return builderInputs.getBoolean("DSUI_DojoColumnResizeAndReorderOnResults", false);
   }

   public void setDSUI_DojoColumnResizeAndReorderOnResults(boolean value)
   {
      setBooleanInput("DSUI_DojoColumnResizeAndReorderOnResults", value);
   }

   /**
    * This is the results-page counterpart of the list-page highlighting switch, string-typed with
    * the DSUIERHORVAL_ values.
    */
   public String getDSUI_EnableRowHighlightingOnResults()
   {
      return builderInputs.getString("DSUI_EnableRowHighlightingOnResults", null);
   }

   public void setDSUI_EnableRowHighlightingOnResults(String value)
   {
      setStringInput("DSUI_EnableRowHighlightingOnResults", value);
   }

   /**
    * The highlight colour and the highlight background colour are separate inputs, so setting one
    * does not derive the other.
    */
   public String getDSUI_RowHighlightColor()
   {
      return builderInputs.getString("DSUI_RowHighlightColor", null);
   }

   public void setDSUI_RowHighlightColor(String value)
   {
      setStringInput("DSUI_RowHighlightColor", value);
   }

   public String getDSUI_RowHighlightBackgroundColor()
   {
      return builderInputs.getString("DSUI_RowHighlightBackgroundColor", null);
   }

   public void setDSUI_RowHighlightBackgroundColor(String value)
   {
      setStringInput("DSUI_RowHighlightBackgroundColor", value);
   }

   /**
    * The DSUI list, filter, search results, query, details, update and create pages each have
    * three string inputs: HTML page, HTML template and style sheet override.
    */
   public String getDSUI_ListPageHTML()
   {
      return builderInputs.getString("DSUI_ListPageHTML", null);
   }

   public void setDSUI_ListPageHTML(String value)
   {
      setStringInput("DSUI_ListPageHTML", value);
   }

   public String getDSUI_ListPageHTMLTemplate()
   {
      return builderInputs.getString("DSUI_ListPageHTMLTemplate", null);
   }

   public void setDSUI_ListPageHTMLTemplate(String value)
   {
      setStringInput("DSUI_ListPageHTMLTemplate", value);
   }

   public String getDSUI_ListPageStyleSheetOverride()
   {
      return builderInputs.getString("DSUI_ListPageStyleSheetOverride", null);
   }

   public void setDSUI_ListPageStyleSheetOverride(String value)
   {
      setStringInput("DSUI_ListPageStyleSheetOverride", value);
   }

   public String getDSUI_FilterPageHTML()
   {
      return builderInputs.getString("DSUI_FilterPageHTML", null);
   }

   public void setDSUI_FilterPageHTML(String value)
   {
      setStringInput("DSUI_FilterPageHTML", value);
   }

   public String getDSUI_FilterPageHTMLTemplate()
   {
      return builderInputs.getString("DSUI_FilterPageHTMLTemplate", null);
   }

   public void setDSUI_FilterPageHTMLTemplate(String value)
   {
      setStringInput("DSUI_FilterPageHTMLTemplate", value);
   }

   public String getDSUI_FilterPageStyleSheetOverride()
   {
      return builderInputs.getString("DSUI_FilterPageStyleSheetOverride", null);
   }

   public void setDSUI_FilterPageStyleSheetOverride(String value)
   {
      setStringInput("DSUI_FilterPageStyleSheetOverride", value);
   }

   public String getDSUI_SearchResultsPageHTML()
   {
      return builderInputs.getString("DSUI_SearchResultsPageHTML", null);
   }

   public void setDSUI_SearchResultsPageHTML(String value)
   {
      setStringInput("DSUI_SearchResultsPageHTML", value);
   }

   public String getDSUI_SearchResultsPageHTMLTemplate()
   {
      return builderInputs.getString("DSUI_SearchResultsPageHTMLTemplate", null);
   }

   public void setDSUI_SearchResultsPageHTMLTemplate(String value)
   {
      setStringInput("DSUI_SearchResultsPageHTMLTemplate", value);
   }

   public String getDSUI_SearchResultsPageStyleSheetOverride()
   {
      return builderInputs.getString("DSUI_SearchResultsPageStyleSheetOverride", null);
   }

   public void setDSUI_SearchResultsPageStyleSheetOverride(String value)
   {
      setStringInput("DSUI_SearchResultsPageStyleSheetOverride", value);
   }

   public String getDSUI_QueryPageHTML()
   {
      return builderInputs.getString("DSUI_QueryPageHTML", null);
   }

   public void setDSUI_QueryPageHTML(String value)
   {
      setStringInput("DSUI_QueryPageHTML", value);
   }

   public String getDSUI_QueryPageHTMLTemplate()
   {
      return builderInputs.getString("DSUI_QueryPageHTMLTemplate", null);
   }

   public void setDSUI_QueryPageHTMLTemplate(String value)
   {
      setStringInput("DSUI_QueryPageHTMLTemplate", value);
   }

   public String getDSUI_QueryPageStyleSheetOverride()
   {
      return builderInputs.getString("DSUI_QueryPageStyleSheetOverride", null);
   }

   public void setDSUI_QueryPageStyleSheetOverride(String value)
   {
      setStringInput("DSUI_QueryPageStyleSheetOverride", value);
   }

   public String getDSUI_DetailsPageHTML()
   {
      return builderInputs.getString("DSUI_DetailsPageHTML", null);
   }

   public void setDSUI_DetailsPageHTML(String value)
   {
      setStringInput("DSUI_DetailsPageHTML", value);
   }

   public String getDSUI_DetailsPageHTMLTemplate()
   {
      return builderInputs.getString("DSUI_DetailsPageHTMLTemplate", null);
   }

   public void setDSUI_DetailsPageHTMLTemplate(String value)
   {
      setStringInput("DSUI_DetailsPageHTMLTemplate", value);
   }

   public String getDSUI_DetailsPageStyleSheetOverride()
   {
      return builderInputs.getString("DSUI_DetailsPageStyleSheetOverride", null);
   }

   public void setDSUI_DetailsPageStyleSheetOverride(String value)
   {
      setStringInput("DSUI_DetailsPageStyleSheetOverride", value);
   }

   /**
    * The no-details-yet page has only an HTML page input, with no template or style sheet
    * counterpart in this class.
    */
   public String getDSUI_NoDetailsYetPageHTML()
   {
      return builderInputs.getString("DSUI_NoDetailsYetPageHTML", null);
   }

   public void setDSUI_NoDetailsYetPageHTML(String value)
   {
      setStringInput("DSUI_NoDetailsYetPageHTML", value);
   }

   public String getDSUI_UpdatePageHTML()
   {
      return builderInputs.getString("DSUI_UpdatePageHTML", null);
   }

   public void setDSUI_UpdatePageHTML(String value)
   {
      setStringInput("DSUI_UpdatePageHTML", value);
   }

   public String getDSUI_UpdatePageHTMLTemplate()
   {
      return builderInputs.getString("DSUI_UpdatePageHTMLTemplate", null);
   }

   public void setDSUI_UpdatePageHTMLTemplate(String value)
   {
      setStringInput("DSUI_UpdatePageHTMLTemplate", value);
   }

   public String getDSUI_UpdatePageStyleSheetOverride()
   {
      return builderInputs.getString("DSUI_UpdatePageStyleSheetOverride", null);
   }

   public void setDSUI_UpdatePageStyleSheetOverride(String value)
   {
      setStringInput("DSUI_UpdatePageStyleSheetOverride", value);
   }

   public String getDSUI_CreatePageHTML()
   {
      return builderInputs.getString("DSUI_CreatePageHTML", null);
   }

   public void setDSUI_CreatePageHTML(String value)
   {
      setStringInput("DSUI_CreatePageHTML", value);
   }

   public String getDSUI_CreatePageHTMLTemplate()
   {
      return builderInputs.getString("DSUI_CreatePageHTMLTemplate", null);
   }

   public void setDSUI_CreatePageHTMLTemplate(String value)
   {
      setStringInput("DSUI_CreatePageHTMLTemplate", value);
   }

   public String getDSUI_CreatePageStyleSheetOverride()
   {
      return builderInputs.getString("DSUI_CreatePageStyleSheetOverride", null);
   }

   public void setDSUI_CreatePageStyleSheetOverride(String value)
   {
      setStringInput("DSUI_CreatePageStyleSheetOverride", value);
   }

   /**
    * The HD inputs are the template, the style sheet, the breadcrumb page and its style sheet, two
    * style class names, the separator and the prefix text. All are strings with a null default.
    */
   public String getHD_HTMLTemplate()
   {
      return builderInputs.getString("HD_HTMLTemplate", null);
   }

   public void setHD_HTMLTemplate(String value)
   {
      setStringInput("HD_HTMLTemplate", value);
   }

   public String getHD_StyleSheet()
   {
      return builderInputs.getString("HD_StyleSheet", null);
   }

   public void setHD_StyleSheet(String value)
   {
      setStringInput("HD_StyleSheet", value);
   }

   public String getHD_BreadcrumbPage()
   {
      return builderInputs.getString("HD_BreadcrumbPage", null);
   }

   public void setHD_BreadcrumbPage(String value)
   {
      setStringInput("HD_BreadcrumbPage", value);
   }

   public String getHD_BreadcrumbPageStyleSheet()
   {
      return builderInputs.getString("HD_BreadcrumbPageStyleSheet", null);
   }

   public void setHD_BreadcrumbPageStyleSheet(String value)
   {
      setStringInput("HD_BreadcrumbPageStyleSheet", value);
   }

   public String getHD_BreadcrumbTextStyleClass()
   {
      return builderInputs.getString("HD_BreadcrumbTextStyleClass", null);
   }

   public void setHD_BreadcrumbTextStyleClass(String value)
   {
      setStringInput("HD_BreadcrumbTextStyleClass", value);
   }

   public String getHD_BreadcrumbSeparatorStyleClass()
   {
      return builderInputs.getString("HD_BreadcrumbSeparatorStyleClass", null);
   }

   public void setHD_BreadcrumbSeparatorStyleClass(String value)
   {
      setStringInput("HD_BreadcrumbSeparatorStyleClass", value);
   }

   public String getHD_BreadcrumbSeparator()
   {
      return builderInputs.getString("HD_BreadcrumbSeparator", null);
   }

   public void setHD_BreadcrumbSeparator(String value)
   {
      setStringInput("HD_BreadcrumbSeparator", value);
   }

   public String getHD_BreadcrumbPrefixText()
   {
      return builderInputs.getString("HD_BreadcrumbPrefixText", null);
   }

   public void setHD_BreadcrumbPrefixText(String value)
   {
      setStringInput("HD_BreadcrumbPrefixText", value);
   }

   /**
    * The PageTabs inputs (layout page, tab HTML and style sheet file name) are three independent
    * strings.
    */
   public String getPageTabs_Layout_Page()
   {
      return builderInputs.getString("PageTabs_Layout_Page", null);
   }

   public void setPageTabs_Layout_Page(String value)
   {
      setStringInput("PageTabs_Layout_Page", value);
   }

   public String getPageTabs_Tab_Html()
   {
      return builderInputs.getString("PageTabs_Tab_Html", null);
   }

   public void setPageTabs_Tab_Html(String value)
   {
      setStringInput("PageTabs_Tab_Html", value);
   }

   public String getPageTabs_Style_Sheet_File_Name()
   {
      return builderInputs.getString("PageTabs_Style_Sheet_File_Name", null);
   }

   public void setPageTabs_Style_Sheet_File_Name(String value)
   {
      setStringInput("PageTabs_Style_Sheet_File_Name", value);
   }

   /**
    * Returns the stored builder id string, or null by default; compare it with the POBIDVAL_
    * constants using equals.
    */
   public String getPaging_OverrideBuilderID()
   {
      return builderInputs.getString("Paging_OverrideBuilderID", null);
   }

   public void setPaging_OverrideBuilderID(String value)
   {
      // Accepts any id string, so a misspelled id is stored as is instead of being rejected here.
      setStringInput("Paging_OverrideBuilderID", value);
   }

   /**
    * Reads a boolean with a false default.
    */
   public boolean getPaging_Override_Partial_Page_Refresh()
   {
      return builderInputs.getBoolean("Paging_Override_Partial_Page_Refresh", false);
   }

   public void setPaging_Override_Partial_Page_Refresh(boolean value)
   {
      setBooleanInput("Paging_Override_Partial_Page_Refresh", value);
   }

   public String getPagingLinks_HTMLPage()
   {
      return builderInputs.getString("PagingLinks_HTMLPage", null);
   }

   public void setPagingLinks_HTMLPage(String value)
   {
      setStringInput("PagingLinks_HTMLPage", value);
   }

   public String getPagingLinks_StyleSheet()
   {
      return builderInputs.getString("PagingLinks_StyleSheet", null);
   }

   public void setPagingLinks_StyleSheet(String value)
   {
      setStringInput("PagingLinks_StyleSheet", value);
   }

   /**
    * PLOLTVAL_ lists true/false values, but this switch is String-typed.
    * PagingLinks_AlwaysShowLinks, with its PLASLVAL_ values, is boolean-typed further down.
    */
   public String getPagingLinks_OverrideLinkText()
   {
      return builderInputs.getString("PagingLinks_OverrideLinkText", null);
   }

   public void setPagingLinks_OverrideLinkText(String value)
   {
      // To enable the custom link texts below, pass PLOLTVAL_true as text.
      setStringInput("PagingLinks_OverrideLinkText", value);
   }

   public String getPagingLinks_FirstLinkText()
   {
      return builderInputs.getString("PagingLinks_FirstLinkText", null);
   }

   public void setPagingLinks_FirstLinkText(String value)
   {
      setStringInput("PagingLinks_FirstLinkText", value);
   }

   public String getPagingLinks_PrevLinkText()
   {
      return builderInputs.getString("PagingLinks_PrevLinkText", null);
   }

   public void setPagingLinks_PrevLinkText(String value)
   {
      setStringInput("PagingLinks_PrevLinkText", value);
   }

   public String getPagingLinks_NextLinkText()
   {
      return builderInputs.getString("PagingLinks_NextLinkText", null);
   }

   public void setPagingLinks_NextLinkText(String value)
   {
      setStringInput("PagingLinks_NextLinkText", value);
   }

   public String getPagingLinks_LastLinkText()
   {
      return builderInputs.getString("PagingLinks_LastLinkText", null);
   }

   public void setPagingLinks_LastLinkText(String value)
   {
      setStringInput("PagingLinks_LastLinkText", value);
   }

   /**
    * A boolean accessor with a false default, even though PLASLVAL_ string values exist for the
    * same key.
    */
   public boolean getPagingLinks_AlwaysShowLinks()
   {
      return builderInputs.getBoolean("PagingLinks_AlwaysShowLinks", false);
   }

   public void setPagingLinks_AlwaysShowLinks(boolean value)
   {
      // Stored through setBooleanInput, so callers pass true or false directly.
      setBooleanInput("PagingLinks_AlwaysShowLinks", value);
   }

   public String getPagingButtons_HTMLPage()
   {
      return builderInputs.getString("PagingButtons_HTMLPage", null);
   }

   public void setPagingButtons_HTMLPage(String value)
   {
      setStringInput("PagingButtons_HTMLPage", value);
   }

   public String getPagingButtons_StyleSheet()
   {
      return builderInputs.getString("PagingButtons_StyleSheet", null);
   }

   public void setPagingButtons_StyleSheet(String value)
   {
      setStringInput("PagingButtons_StyleSheet", value);
   }

   /**
    * Returns the stored word, so test it with PBLBUEVAL_Enable.equals(value) or
    * PBLBUEVAL_Disable.equals(value).
    */
   public String getPagingButtons_LastButtonUnboundedEnablement()
   {
      return builderInputs.getString("PagingButtons_LastButtonUnboundedEnablement", null);
   }

   public void setPagingButtons_LastButtonUnboundedEnablement(String value)
   {
      // Forwards the text unchecked; only the two PBLBUEVAL_ words are listed as values.
      setStringInput("PagingButtons_LastButtonUnboundedEnablement", value);
   }

   /**
    * A string-typed switch whose listed values are ADPIVAL_true and ADPIVAL_false.
    */
   public String getAdd_Default_Progress_Indicator()
   {
      return builderInputs.getString("Add_Default_Progress_Indicator", null);
   }

   public void setAdd_Default_Progress_Indicator(String value)
   {
      // Pass ADPIVAL_true as text to request the default progress indicator; a Java boolean cannot
      // be passed.
      setStringInput("Add_Default_Progress_Indicator", value);
   }

   /**
    * The progress indicator message, image and base page are independent strings with null
    * defaults.
    */
   public String getProgress_Indicator_Message()
   {
      return builderInputs.getString("Progress_Indicator_Message", null);
   }

   public void setProgress_Indicator_Message(String value)
   {
      setStringInput("Progress_Indicator_Message", value);
   }

   public String getProgress_Indicator_Image()
   {
      return builderInputs.getString("Progress_Indicator_Image", null);
   }

   public void setProgress_Indicator_Image(String value)
   {
      setStringInput("Progress_Indicator_Image", value);
   }

   public String getProgress_Indicator_BasePage()
   {
      return builderInputs.getString("Progress_Indicator_BasePage", null);
   }

   public void setProgress_Indicator_BasePage(String value)
   {
      setStringInput("Progress_Indicator_BasePage", value);
   }

   /**
    * The SIL base page and style sheet are plain string inputs.
    */
   public String getSIL_BasePage()
   {
      return builderInputs.getString("SIL_BasePage", null);
   }

   public void setSIL_BasePage(String value)
   {
      setStringInput("SIL_BasePage", value);
   }

   public String getSIL_StyleSheet()
   {
      return builderInputs.getString("SIL_StyleSheet", null);
   }

   public void setSIL_StyleSheet(String value)
   {
      setStringInput("SIL_StyleSheet", value);
   }

   /**
    * Reads the combined style sheet override as a string with a null default.
    */
   public String getCombinedStyleSheetOverride()
   {
      return builderInputs.getString("CombinedStyleSheetOverride", null);
   }

   public void setCombinedStyleSheetOverride(String value)
   {
      setStringInput("CombinedStyleSheetOverride", value);
   }

   /**
    * This is the only XML-typed getter. It reads AdditionalValues through getXml and returns null
    * by default, so callers must check for null before walking the XML.
    */
   public IXml getAdditionalValues()
   {
      return builderInputs.getXml("AdditionalValues", null);
   }

   public void setAdditionalValues(IXml value)
   {
      // This is the only setter that goes through setXmlInput. The IXml object is passed along as
      // received.
      setXmlInput("AdditionalValues", value);
   }

   /**
    * Passes the parent BuilderCall and GenContext to BaseBuilderAPI together with a definition id
    * literal identical to BuilderStaticValues.BuilderDefId.
    */
   public Theme (BuilderCall parent, GenContext gc)
   {
      super(parent, gc, "com.valvatia.builders.webapp.Theme");
      // The empty array gives the base class a required-input list with zero entries, so this
      // class declares none of its inputs mandatory.
      setRequiredInputNames(new String[0]);
   }

   /**
    * Overrides the base initializer and touches only OverrideThemeProperties; every other input
    * keeps whatever the base class holds.
    */
   @Override
   public void initializeBuilderInputs() 
   {
      // Writes false through the boolean setter, matching the default that
      // getOverrideThemeProperties passes, so the value read back is false in either case.
      setOverrideThemeProperties(false);
   }

}
