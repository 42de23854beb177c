/*
 * Typed wrapper for the portlet customizer builder's inputs, bound to that builder's id in the
 * constructor. Getters read builderInputs, returning null for unset strings and XML and false for
 * unset booleans. Setters write through the inherited setStringInput, setBooleanInput and
 * setXmlInput, and initializeBuilderInputs writes the defaults. The nested interface holds the
 * input names, the allowed texts of enumerated inputs, and the column names used inside the XML
 * inputs.
 */
package com.valvatia.builders.webapp.portletcustomizer.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class PortletCustomizer extends BaseBuilderAPI
{

    public interface BuilderStaticValues
    {
        /**
         * The fully qualified name of the builder class that consumes these inputs; the
         * constructor passes the same string to the superclass.
         */
        public final static String BuilderDefId =
            "com.valvatia.builders.webapp.portletcustomizer.PortletCustomizerBuilder";
        public final static String Name = "Name";
        public final static String ModelName = "ModelName";
        /**
         * No accessor in this class reads or writes _Warnings, RefreshProfileSets or
         * RefreshInputMappings; they are names only.
         */
        public final static String _Warnings = "_Warnings";
        public final static String ProfileSets = "ProfileSets"; // Xml
        /**
         * Column names inside the ProfileSets XML. Each entry has a Name, an InputPrefix and a
         * Handling, and Handling takes "values" or "profile".
         */
        public final static String PSVAL_Name = "Name";
        public final static String PSVAL_InputPrefix = "InputPrefix";
        public final static String PSVAL_Handling = "Handling";
        public final static String PSVAL_Handling_values = "values";
        public final static String PSVAL_Handling_profile = "profile";
        public final static String RefreshProfileSets = "RefreshProfileSets";
        /**
         * NumPages is a string input, so page counts are stored as the texts "1" to "8" below
         * rather than as numbers.
         */
        public final static String NumPages = "NumPages"; // String
        public final static String NPVAL_1 = "1"; // NumPages
        public final static String NPVAL_2 = "2"; // NumPages
        public final static String NPVAL_3 = "3"; // NumPages
        public final static String NPVAL_4 = "4"; // NumPages
        public final static String NPVAL_5 = "5"; // NumPages
        public final static String NPVAL_6 = "6"; // NumPages
        public final static String NPVAL_7 = "7"; // NumPages
        public final static String NPVAL_8 = "8"; // NumPages
        public final static String UseTabbedPages = "UseTabbedPages"; // Boolean
        public final static String PageInputMappings = "PageInputMappings"; // Xml
        /**
         * Column names inside the PageInputMappings XML; its Page column takes the same "1" to "8"
         * texts as NumPages.
         */
        public final static String PIMVAL_UserVisibleInput = "UserVisibleInput";
        public final static String PIMVAL_Page = "Page";
        public final static String PIMVAL_Prompt = "Prompt";
        public final static String PIMVAL_DefaultValue = "DefaultValue";
        public final static String PIMVAL_Page_1 = "1"; // Page
        public final static String PIMVAL_Page_2 = "2"; // Page
        public final static String PIMVAL_Page_3 = "3"; // Page
        public final static String PIMVAL_Page_4 = "4"; // Page
        public final static String PIMVAL_Page_5 = "5"; // Page
        public final static String PIMVAL_Page_6 = "6"; // Page
        public final static String PIMVAL_Page_7 = "7"; // Page
        public final static String PIMVAL_Page_8 = "8"; // Page
        public final static String TreatTextAsXml = "TreatTextAsXml"; // Boolean
        public final static String RefreshInputMappings = "RefreshInputMappings";
        public final static String SelectedTabVariable = "SelectedTabVariable";
        /**
         * TabType takes one of the three TTVAL texts, and Orientation takes one of the two
         * OrientationVAL texts.
         */
        public final static String TabType = "TabType"; // String
        public final static String TTVAL_Text = "Text"; // TabType
        public final static String TTVAL_Links = "Links"; // TabType
        public final static String TTVAL_Images = "Images"; // TabType
        public final static String Orientation = "Orientation"; // String
        public final static String OrientationVAL_Horizontal = "Horizontal"; // Orientation
        public final static String OrientationVAL_Vertical = "Vertical"; // Orientation
        public final static String TabUnselectedStyle = "TabUnselectedStyle"; // String
        public final static String TabSelectedStyle = "TabSelectedStyle"; // String
        public final static String TextUnselectedStyle = "TextUnselectedStyle"; // String
        public final static String TextSelectedStyle = "TextSelectedStyle"; // String
        public final static String ImageNameTip = "ImageNameTip"; // String
        public final static String ImagePrefix = "ImagePrefix"; // String
        public final static String ImageSuffix = "ImageSuffix"; // String
        public final static String SelectedImageSuffix = "SelectedImageSuffix"; // String
        public final static String HoverImageSuffix = "HoverImageSuffix"; // String
        public final static String BasePage = "BasePage"; // String
        public final static String TabLabels = "TabLabels"; // Xml
        /**
         * Column names inside the TabLabels XML, each pairing a page name with its tab label.
         */
        public final static String TLVAL_PageName = "PageName";
        public final static String TLVAL_TabLabel = "TabLabel";
        public final static String PageImport = "PageImport"; // String
        /**
         * PageImport takes one of these two texts.
         */
        public final static String PIVAL_SinglePage = "SinglePage"; // PageImport
        public final static String PIVAL_MultiplePages = "MultiplePages"; // PageImport
        public final static String PageURLs = "PageURLs"; // Xml
        /**
         * Column names inside the PageURLs XML; PageNumbers takes "1" to "8" like NumPages.
         */
        public final static String PURLVAL_PageNumbers = "PageNumbers";
        public final static String PURLVAL_PageURL = "PageURL";
        public final static String PURLVAL_PageNumbers_1 = "1"; // PageNumbers
        public final static String PURLVAL_PageNumbers_2 = "2"; // PageNumbers
        public final static String PURLVAL_PageNumbers_3 = "3"; // PageNumbers
        public final static String PURLVAL_PageNumbers_4 = "4"; // PageNumbers
        public final static String PURLVAL_PageNumbers_5 = "5"; // PageNumbers
        public final static String PURLVAL_PageNumbers_6 = "6"; // PageNumbers
        public final static String PURLVAL_PageNumbers_7 = "7"; // PageNumbers
        public final static String PURLVAL_PageNumbers_8 = "8"; // PageNumbers
        /**
         * A single URL held as a plain string, separate from the per-page PageURLs XML.
         */
        public final static String PageURL = "PageURL";
        public final static String AbsoluteURLs = "AbsoluteURLs"; // Boolean
        public final static String StylesheetURL = "StylesheetURL";
        public final static String TemplateFile = "TemplateFile";
        public final static String LocalizedResource = "LocalizedResource";
        public final static String PostSaveMethod = "PostSaveMethod";
        public final static String PostSaveMethodBehavior = "PostSaveMethodBehavior"; // String
        /**
         * PostSaveMethodBehavior takes one of these two texts, and initializeBuilderInputs picks
         * CallAlways.
         */
        public final static String PSMBVAL_CallAlways = "CallAlways"; // PostSaveMethodBehavior
        public final static String PSMBVAL_CallOnlyOnValidData = "CallOnlyOnValidData"; // PostSaveMethodBehavior
        public final static String GenerateMainAction = "GenerateMainAction"; // Boolean
        public final static String AddClearButtton = "AddClearButtton"; // Boolean
        public final static String RemainInCustomizer = "RemainInCustomizer"; // Boolean
    }

    /**
     * String getters return null for an unset input. Setters hand the value to the inherited
     * setter, and this class does no checking against the allowed texts above.
     */
    public String getName()
    {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    public void setName(String value)
    {
        setStringInput(BuilderStaticValues.Name, value);
    }

    public String getModelName()
    {
        return builderInputs.getString(BuilderStaticValues.ModelName, null);
    }

    public void setModelName(String value)
    {
        setStringInput(BuilderStaticValues.ModelName, value);
    }

    /**
     * Returns null when unset; the setter stores whatever IXml it is given.
     */
    public IXml getProfileSets()
    {
        return builderInputs.getXml(BuilderStaticValues.ProfileSets, null);
    }

    public void setProfileSets(IXml profileSets)
    {
        setXmlInput(BuilderStaticValues.ProfileSets, profileSets);
    }

    /**
     * Returns the page count as text ("1" after initialization), so callers must parse it before
     * doing arithmetic.
     */
    public String getNumPages()
    {
        return builderInputs.getString(BuilderStaticValues.NumPages, null);
    }

    public void setNumPages(String value)
    {
        setStringInput(BuilderStaticValues.NumPages, value);
    }

    /**
     * Returns false when unset. That differs from the true that initializeBuilderInputs gives
     * AbsoluteURLs, GenerateMainAction and RemainInCustomizer.
     */
    public boolean getUseTabbedPages()
    {
        return builderInputs.getBoolean(BuilderStaticValues.UseTabbedPages, false);
    }

    public void setUseTabbedPages(boolean value)
    {
        setBooleanInput(BuilderStaticValues.UseTabbedPages, value);
    }

    /**
     * Rows here use the PIMVAL column names, with Page holding one of the "1" to "8" texts.
     */
    public IXml getPageInputMappings()
    {
        return builderInputs.getXml(BuilderStaticValues.PageInputMappings, null);
    }

    public void setPageInputMappings(IXml pageInputs)
    {
        setXmlInput(BuilderStaticValues.PageInputMappings, pageInputs);
    }

    public boolean getTreatTextAsXml()
    {
        return builderInputs.getBoolean(BuilderStaticValues.TreatTextAsXml, false);
    }

    public void setTreatTextAsXml(boolean value)
    {
        setBooleanInput(BuilderStaticValues.TreatTextAsXml, value);
    }

    public String getSelectedTabVariable()
    {
        return builderInputs.getString(BuilderStaticValues.SelectedTabVariable, null);
    }

    public void setSelectedTabVariable(String value)
    {
        setStringInput(BuilderStaticValues.SelectedTabVariable, value);
    }

    /**
     * One of the TTVAL texts, or null when unset; initialization sets "Text".
     */
    public String getTabType()
    {
        return builderInputs.getString(BuilderStaticValues.TabType, null);
    }

    public void setTabType(String value)
    {
        setStringInput(BuilderStaticValues.TabType, value);
    }

    /**
     * One of the OrientationVAL texts, or null when unset; initialization sets "Horizontal".
     */
    public String getOrientation()
    {
        return builderInputs.getString(BuilderStaticValues.Orientation, null);
    }

    public void setOrientation(String value)
    {
        setStringInput(BuilderStaticValues.Orientation, value);
    }

    public String getTabUnselectedStyle()
    {
        return builderInputs.getString(BuilderStaticValues.TabUnselectedStyle, null);
    }

    public void setTabUnselectedStyle(String value)
    {
        setStringInput(BuilderStaticValues.TabUnselectedStyle, value);
    }

    public String getTabSelectedStyle()
    {
        return builderInputs.getString(BuilderStaticValues.TabSelectedStyle, null);
    }

    public void setTabSelectedStyle(String value)
    {
        setStringInput(BuilderStaticValues.TabSelectedStyle, value);
    }

    public String getTextUnselectedStyle()
    {
        return builderInputs.getString(BuilderStaticValues.TextUnselectedStyle, null);
    }

    public void setTextUnselectedStyle(String value)
    {
        setStringInput(BuilderStaticValues.TextUnselectedStyle, value);
    }

    public String getTextSelectedStyle()
    {
        return builderInputs.getString(BuilderStaticValues.TextSelectedStyle, null);
    }

    public void setTextSelectedStyle(String value)
    {
        setStringInput(BuilderStaticValues.TextSelectedStyle, value);
    }

    public String getImageNameTip()
    {
        return builderInputs.getString(BuilderStaticValues.ImageNameTip, null);
    }

    public void setImageNameTip(String value)
    {
        setStringInput(BuilderStaticValues.ImageNameTip, value);
    }

    public String getImagePrefix()
    {
        return builderInputs.getString(BuilderStaticValues.ImagePrefix, null);
    }

    public void setImagePrefix(String value)
    {
        setStringInput(BuilderStaticValues.ImagePrefix, value);
    }

    public String getImageSuffix()
    {
        return builderInputs.getString(BuilderStaticValues.ImageSuffix, null);
    }

    public void setImageSuffix(String value)
    {
        setStringInput(BuilderStaticValues.ImageSuffix, value);
    }

    public String getSelectedImageSuffix()
    {
        return builderInputs.getString(BuilderStaticValues.SelectedImageSuffix, null);
    }

    public void setSelectedImageSuffix(String value)
    {
        setStringInput(BuilderStaticValues.SelectedImageSuffix, value);
    }

    public String getHoverImageSuffix()
    {
        return builderInputs.getString(BuilderStaticValues.HoverImageSuffix, null);
    }

    public void setHoverImageSuffix(String value)
    {
        setStringInput(BuilderStaticValues.HoverImageSuffix, value);
    }

    /**
     * A page path; initialization sets an absolute path under /factory/pages.
     */
    public String getBasePage()
    {
        return builderInputs.getString(BuilderStaticValues.BasePage, null);
    }

    public void setBasePage(String value)
    {
        setStringInput(BuilderStaticValues.BasePage, value);
    }

    /**
     * Rows pair a PageName with a TabLabel, using the TLVAL column names.
     */
    public IXml getTabLabels()
    {
        return builderInputs.getXml(BuilderStaticValues.TabLabels, null);
    }

    public void setTabLabels(IXml tabLabels)
    {
        setXmlInput(BuilderStaticValues.TabLabels, tabLabels);
    }

    /**
     * One of the PIVAL texts, or null when unset; initialization leaves it unset.
     */
    public String getPageImport()
    {
        return builderInputs.getString(BuilderStaticValues.PageImport, null);
    }

    public void setPageImport(String value)
    {
        setStringInput(BuilderStaticValues.PageImport, value);
    }

    /**
     * Rows use the PURLVAL column names, with PageNumbers holding one of the "1" to "8" texts.
     */
    public IXml getPageURLs()
    {
        return builderInputs.getXml(BuilderStaticValues.PageURLs, null);
    }

    public void setPageURLs(IXml pageUrls)
    {
        setXmlInput(BuilderStaticValues.PageURLs, pageUrls);
    }

    public String getPageURL()
    {
        return builderInputs.getString(BuilderStaticValues.PageURL, null);
    }

    public void setPageURL(String value)
    {
        setStringInput(BuilderStaticValues.PageURL, value);
    }

    /**
     * false when unset, true after initializeBuilderInputs.
     */
    public boolean getAbsoluteURLs()
    {
        return builderInputs.getBoolean(BuilderStaticValues.AbsoluteURLs, false);
    }

    public void setAbsoluteURLs(boolean value)
    {
        setBooleanInput(BuilderStaticValues.AbsoluteURLs, value);
    }

    public String getStylesheetURL()
    {
        return builderInputs.getString(BuilderStaticValues.StylesheetURL, null);
    }

    public void setStylesheetURL(String value)
    {
        setStringInput(BuilderStaticValues.StylesheetURL, value);
    }

    public String getTemplateFile()
    {
        return builderInputs.getString(BuilderStaticValues.TemplateFile, null);
    }

    public void setTemplateFile(String url)
    {
        setStringInput(BuilderStaticValues.TemplateFile, url);
    }

    public String getLocalizedResource()
    {
        return builderInputs.getString(BuilderStaticValues.LocalizedResource, null);
    }

    public void setLocalizedResource(String value)
    {
        setStringInput(BuilderStaticValues.LocalizedResource, value);
    }

    public String getPostSaveMethod()
    {
        return builderInputs.getString(BuilderStaticValues.PostSaveMethod, null);
    }

    public void setPostSaveMethod(String value)
    {
        setStringInput(BuilderStaticValues.PostSaveMethod, value);
    }

    public String getPostSaveMethodBehavior()
    {
        // One of the PSMBVAL texts; "CallAlways" after initialization.
        return builderInputs.getString(BuilderStaticValues.PostSaveMethodBehavior, null);
    }

    public void setPostSaveMethodBehavior(String value)
    {
        setStringInput(BuilderStaticValues.PostSaveMethodBehavior, value);
    }

public boolean getGenerateMainAction()
{
return builderInputs.getBoolean(BuilderStaticValues.GenerateMainAction,false);
}

public void setGenerateMainAction(boolean value)
{
setBooleanInput(BuilderStaticValues.GenerateMainAction,value);
}

/**
 * Initialization sets this false, so it reads the same before and after initializeBuilderInputs.
 */
public boolean getAddClearButtton()
{
return builderInputs.getBoolean(BuilderStaticValues.AddClearButtton,false);
}

public void setAddClearButtton(boolean value)
{
setBooleanInput(BuilderStaticValues.AddClearButtton,value);
}

/**
 * Initialization sets this true, so an uninitialized wrapper reports false while an initialized
 * one reports true.
 */
public boolean getRemainInCustomizer()
{
return builderInputs.getBoolean(BuilderStaticValues.RemainInCustomizer,false);
}

public void setRemainInCustomizer(boolean value)
{
setBooleanInput(BuilderStaticValues.RemainInCustomizer,value);
}

public PortletCustomizer(BuilderCall parent, GenContext gc)
{
super(parent, gc, "com.valvatia.builders.webapp.portletcustomizer.PortletCustomizerBuilder");
// Passes an empty list, so no input is named as required.
setRequiredInputNames(new String []{});
}

/**
 * Sets defaults for a single, untabbed page with horizontal text tabs. Inputs not named here, such
 * as Name, ModelName and the XML inputs, stay unset and read as null.
 */
public void initializeBuilderInputs()
{
// The page count is given as text to match the NPVAL constants.
setNumPages("1");
setUseTabbedPages(false);
setTreatTextAsXml(false);
setSelectedTabVariable("selectedTabPage");
// Uses the same text as TTVAL_Text.
setTabType("Text");
// Uses the same text as OrientationVAL_Horizontal.
setOrientation("Horizontal");
setBasePage("/factory/pages/default_portletcustomizer_pagetabsbase_horizontal.html");
setPageURL("/factory/pages/default_portletcustomizerpage.html");
setAbsoluteURLs(true);
setStylesheetURL("/factory/pages/default_portalcustomizer.css");
// Uses the same text as PSMBVAL_CallAlways.
setPostSaveMethodBehavior("CallAlways");
setGenerateMainAction(true);
setAddClearButtton(false);
setRemainInCustomizer(true);
}

}
