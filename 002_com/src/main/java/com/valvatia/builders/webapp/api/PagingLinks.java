/*
 * Holds the inputs for a paging-links builder call, reading and writing them in the inherited
 * builderInputs store under fixed string keys. The constructor binds the object to the
 * PagingLinksBuilder definition id and marks no input as required. initializeBuilderInputs then
 * fills in defaults: the theme flag, four link labels with override turned off, quoting on, the
 * HTML page and absolute URLs. BuilderStaticValues mirrors each key as a constant, plus string
 * forms of the QuoteText values.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

@SuppressWarnings("unused")
public class PagingLinks extends BaseBuilderAPI {
    /**
     * Getters pass null or false as the second argument to builderInputs. PageLocation alone is
     * stored as an untyped Object.
     */
    public String getName() { return builderInputs.getString("Name", null); }
    public void setName(String value) { setStringInput("Name", value); }
    public Object getPageLocation() { return builderInputs.getObject("PageLocation", null); }
    public void setPageLocation(Object value) { setObjectInput("PageLocation", value); }
    public String getAssistantName() { return builderInputs.getString("AssistantName", null); }
    public void setAssistantName(String value) { setStringInput("AssistantName", value); }
    /**
     * MaxLinks is a String with no default set here.
     */
    public String getMaxLinks() { return builderInputs.getString("MaxLinks", null); }
    public void setMaxLinks(String value) { setStringInput("MaxLinks", value); }
    public boolean getDoFormSubmission() { return builderInputs.getBoolean("DoFormSubmission", false); }
    public void setDoFormSubmission(boolean value) { setBooleanInput("DoFormSubmission", value); }
    public boolean getUseTheme() { return builderInputs.getBoolean("UseTheme", false); }
    public void setUseTheme(boolean value) { setBooleanInput("UseTheme", value); }
    public boolean getUsePartialPageRefresh() { return builderInputs.getBoolean("UsePartialPageRefresh", false); }
    public void setUsePartialPageRefresh(boolean value) { setBooleanInput("UsePartialPageRefresh", value); }
    /**
     * OverrideLinkText defaults to false, so the four label inputs below carry default texts while
     * the override flag stays off.
     */
    public boolean getOverrideLinkText() { return builderInputs.getBoolean("OverrideLinkText", false); }
    public void setOverrideLinkText(boolean value) { setBooleanInput("OverrideLinkText", value); }
    public String getFirstLinkText() { return builderInputs.getString("FirstLinkText", null); }
    public void setFirstLinkText(String value) { setStringInput("FirstLinkText", value); }
    public String getPrevLinkText() { return builderInputs.getString("PrevLinkText", null); }
    public void setPrevLinkText(String value) { setStringInput("PrevLinkText", value); }
    public String getNextLinkText() { return builderInputs.getString("NextLinkText", null); }
    public void setNextLinkText(String value) { setStringInput("NextLinkText", value); }
    public String getLastLinkText() { return builderInputs.getString("LastLinkText", null); }
    public void setLastLinkText(String value) { setStringInput("LastLinkText", value); }
    public boolean getQuoteText() { return builderInputs.getBoolean("QuoteText", false); }
    public void setQuoteText(boolean value) { setBooleanInput("QuoteText", value); }
    public String getHTMLPage() { return builderInputs.getString("HTMLPage", null); }
    public void setHTMLPage(String value) { setStringInput("HTMLPage", value); }
    public String getStyleSheet() { return builderInputs.getString("StyleSheet", null); }
    public void setStyleSheet(String value) { setStringInput("StyleSheet", value); }
    public boolean getAbsoluteURLs() { return builderInputs.getBoolean("AbsoluteURLs", false); }
    public void setAbsoluteURLs(boolean value) { setBooleanInput("AbsoluteURLs", value); }
    
    /**
     * The parent call and context go to BaseBuilderAPI together with this builder's definition id.
     */
    public PagingLinks(BuilderCall parent, GenContext context) {
        super(parent, context, BuilderStaticValues.BuilderDefId);
        // An empty array means no input is marked required.
        setRequiredInputNames(new String[0]);
    }
    

    /**
     * Every default is written through the public setters into builderInputs.
     */
    public void initializeBuilderInputs() {
        setUseTheme(true);
        // The override flag is explicitly set to false, the same value its getter would return
        // anyway when it is unset.
        setOverrideLinkText(false);
        setFirstLinkText("First");
        setPrevLinkText("Prev");
        setNextLinkText("Next");
        setLastLinkText("Last");
        // QuoteText is stored as a boolean through setBooleanInput, while BuilderStaticValues also
        // lists "true" and "false" string values for it.
        setQuoteText(true);
        setHTMLPage("/factory/pages/data_paging_links.html");
        setAbsoluteURLs(true);
    }
    
    /**
     * Constants for the builder id, each input name, and the two string values of QuoteText.
     */
    public static interface BuilderStaticValues {
        static final String BuilderDefId = "com.valvatia.builders.webapp.PagingLinksBuilder";
        static final String Name = "Name";
        static final String PageLocation = "PageLocation";
        static final String AssistantName = "AssistantName";
        static final String MaxLinks = "MaxLinks";
        static final String DoFormSubmission = "DoFormSubmission";
        static final String UseTheme = "UseTheme";
        static final String UsePartialPageRefresh = "UsePartialPageRefresh";
        static final String OverrideLinkText = "OverrideLinkText";
        static final String FirstLinkText = "FirstLinkText";
        static final String PrevLinkText = "PrevLinkText";
        static final String NextLinkText = "NextLinkText";
        static final String LastLinkText = "LastLinkText";
        static final String QuoteText = "QuoteText";
        static final String QTVAL_false = "false";
        static final String QTVAL_true = "true";
        static final String HTMLPage = "HTMLPage";
        static final String StyleSheet = "StyleSheet";
        static final String AbsoluteURLs = "AbsoluteURLs";
    }
}
