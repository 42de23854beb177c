/*
 * Holds the inputs for a paging-buttons builder call as a typed facade over the inherited
 * builderInputs store, one getter and setter per input name. The constructor ties the object to
 * its builder definition id and declares that no input is required. initializeBuilderInputs then
 * writes the default values. These defaults cover the theme flag, the two range-text formats, four
 * button image sets (First, Prev, Next, Last) with their sizes and alt text, the unbounded
 * last-button mode, the HTML page and absolute URLs. Inputs it leaves untouched keep whatever the
 * caller sets through the setters. BuilderStaticValues repeats each input name as a constant,
 * along with the allowed values of the unbounded-enablement input.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Each accessor pair spells its input key as a string literal rather than using the matching
 * BuilderStaticValues constant. Renaming an input therefore means editing both the getter, the
 * setter and the constant, or they silently address different keys.
 */
@SuppressWarnings("unused")
public class PagingButtons extends BaseBuilderAPI {
    /**
     * Getters pass null as the second argument for String and Object inputs and false for boolean
     * inputs. Setters go through the typed set*Input helpers inherited from BaseBuilderAPI, so the
     * kind of value stored follows the setter used.
     */
    public String getName() { return builderInputs.getString("Name", null); }
    public void setName(String value) { setStringInput("Name", value); }
    /**
     * PageLocation is the only untyped input here: it is read with getObject and written with
     * setObjectInput, so any object can be stored.
     */
    public Object getPageLocation() { return builderInputs.getObject("PageLocation", null); }
    public void setPageLocation(Object value) { setObjectInput("PageLocation", value); }
    public String getAssistantName() { return builderInputs.getString("AssistantName", null); }
    public void setAssistantName(String value) { setStringInput("AssistantName", value); }
    /**
     * DoFormSubmission, UsePagingLinks and UsePartialPageRefresh are not set by
     * initializeBuilderInputs. Their getters therefore get the false second argument unless a
     * caller sets them.
     */
    public boolean getDoFormSubmission() { return builderInputs.getBoolean("DoFormSubmission", false); }
    public void setDoFormSubmission(boolean value) { setBooleanInput("DoFormSubmission", value); }
    public boolean getUseTheme() { return builderInputs.getBoolean("UseTheme", false); }
    public void setUseTheme(boolean value) { setBooleanInput("UseTheme", value); }
    public boolean getUsePagingLinks() { return builderInputs.getBoolean("UsePagingLinks", false); }
    public void setUsePagingLinks(boolean value) { setBooleanInput("UsePagingLinks", value); }
    /**
     * Default is "{start} - {end} of {count}", written in initializeBuilderInputs. The
     * placeholders are stored as literal text; nothing in this class substitutes them.
     */
    public String getRangeTextFormat() { return builderInputs.getString("RangeTextFormat", null); }
    public void setRangeTextFormat(String value) { setStringInput("RangeTextFormat", value); }
    /**
     * MaxLinks is carried as a String with no default and no parsing here, so any numeric check
     * happens wherever the value is consumed.
     */
    public String getMaxLinks() { return builderInputs.getString("MaxLinks", null); }
    public void setMaxLinks(String value) { setStringInput("MaxLinks", value); }
    public boolean getUsePartialPageRefresh() { return builderInputs.getBoolean("UsePartialPageRefresh", false); }
    public void setUsePartialPageRefresh(boolean value) { setBooleanInput("UsePartialPageRefresh", value); }
    /**
     * The First button has seven inputs: normal, hover, pressed and disabled image paths, then
     * width, height and alt text. The Prev, Next and Last groups below repeat the same seven keys
     * with their own prefix.
     */
    public String getFirstNormalButtonImage() { return builderInputs.getString("FirstNormalButtonImage", null); }
    public void setFirstNormalButtonImage(String value) { setStringInput("FirstNormalButtonImage", value); }
    public String getFirstHoverButtonImage() { return builderInputs.getString("FirstHoverButtonImage", null); }
    public void setFirstHoverButtonImage(String value) { setStringInput("FirstHoverButtonImage", value); }
    public String getFirstPressedButtonImage() { return builderInputs.getString("FirstPressedButtonImage", null); }
    public void setFirstPressedButtonImage(String value) { setStringInput("FirstPressedButtonImage", value); }
    public String getFirstDisabledButtonImage() { return builderInputs.getString("FirstDisabledButtonImage", null); }
    public void setFirstDisabledButtonImage(String value) { setStringInput("FirstDisabledButtonImage", value); }
    /**
     * Width and height are stored as strings, for example "17" and "19" by default, not as
     * integers.
     */
    public String getFirstImageWidth() { return builderInputs.getString("FirstImageWidth", null); }
    public void setFirstImageWidth(String value) { setStringInput("FirstImageWidth", value); }
    public String getFirstImageHeight() { return builderInputs.getString("FirstImageHeight", null); }
    public void setFirstImageHeight(String value) { setStringInput("FirstImageHeight", value); }
    public String getFirstImageAltText() { return builderInputs.getString("FirstImageAltText", null); }
    public void setFirstImageAltText(String value) { setStringInput("FirstImageAltText", value); }
    public String getPrevNormalButtonImage() { return builderInputs.getString("PrevNormalButtonImage", null); }
    public void setPrevNormalButtonImage(String value) { setStringInput("PrevNormalButtonImage", value); }
    public String getPrevHoverButtonImage() { return builderInputs.getString("PrevHoverButtonImage", null); }
    public void setPrevHoverButtonImage(String value) { setStringInput("PrevHoverButtonImage", value); }
    public String getPrevPressedButtonImage() { return builderInputs.getString("PrevPressedButtonImage", null); }
    public void setPrevPressedButtonImage(String value) { setStringInput("PrevPressedButtonImage", value); }
    public String getPrevDisabledButtonImage() { return builderInputs.getString("PrevDisabledButtonImage", null); }
    public void setPrevDisabledButtonImage(String value) { setStringInput("PrevDisabledButtonImage", value); }
    public String getPrevImageWidth() { return builderInputs.getString("PrevImageWidth", null); }
    public void setPrevImageWidth(String value) { setStringInput("PrevImageWidth", value); }
    public String getPrevImageHeight() { return builderInputs.getString("PrevImageHeight", null); }
    public void setPrevImageHeight(String value) { setStringInput("PrevImageHeight", value); }
    public String getPrevImageAltText() { return builderInputs.getString("PrevImageAltText", null); }
    public void setPrevImageAltText(String value) { setStringInput("PrevImageAltText", value); }
    public String getNextNormalButtonImage() { return builderInputs.getString("NextNormalButtonImage", null); }
    public void setNextNormalButtonImage(String value) { setStringInput("NextNormalButtonImage", value); }
    public String getNextHoverButtonImage() { return builderInputs.getString("NextHoverButtonImage", null); }
    public void setNextHoverButtonImage(String value) { setStringInput("NextHoverButtonImage", value); }
    public String getNextPressedButtonImage() { return builderInputs.getString("NextPressedButtonImage", null); }
    public void setNextPressedButtonImage(String value) { setStringInput("NextPressedButtonImage", value); }
    public String getNextDisabledButtonImage() { return builderInputs.getString("NextDisabledButtonImage", null); }
    public void setNextDisabledButtonImage(String value) { setStringInput("NextDisabledButtonImage", value); }
    public String getNextImageWidth() { return builderInputs.getString("NextImageWidth", null); }
    public void setNextImageWidth(String value) { setStringInput("NextImageWidth", value); }
    public String getNextImageHeight() { return builderInputs.getString("NextImageHeight", null); }
    public void setNextImageHeight(String value) { setStringInput("NextImageHeight", value); }
    public String getNextImageAltText() { return builderInputs.getString("NextImageAltText", null); }
    public void setNextImageAltText(String value) { setStringInput("NextImageAltText", value); }
    public String getLastNormalButtonImage() { return builderInputs.getString("LastNormalButtonImage", null); }
    public void setLastNormalButtonImage(String value) { setStringInput("LastNormalButtonImage", value); }
    public String getLastHoverButtonImage() { return builderInputs.getString("LastHoverButtonImage", null); }
    public void setLastHoverButtonImage(String value) { setStringInput("LastHoverButtonImage", value); }
    public String getLastPressedButtonImage() { return builderInputs.getString("LastPressedButtonImage", null); }
    public void setLastPressedButtonImage(String value) { setStringInput("LastPressedButtonImage", value); }
    public String getLastDisabledButtonImage() { return builderInputs.getString("LastDisabledButtonImage", null); }
    public void setLastDisabledButtonImage(String value) { setStringInput("LastDisabledButtonImage", value); }
    public String getLastImageWidth() { return builderInputs.getString("LastImageWidth", null); }
    public void setLastImageWidth(String value) { setStringInput("LastImageWidth", value); }
    public String getLastImageHeight() { return builderInputs.getString("LastImageHeight", null); }
    public void setLastImageHeight(String value) { setStringInput("LastImageHeight", value); }
    public String getLastImageAltText() { return builderInputs.getString("LastImageAltText", null); }
    public void setLastImageAltText(String value) { setStringInput("LastImageAltText", value); }
    /**
     * The unbounded format defaults to "{start} - {end}", the bounded format without the "of
     * {count}" part.
     */
    public String getUnboundedRangeTextFormat() { return builderInputs.getString("UnboundedRangeTextFormat", null); }
    public void setUnboundedRangeTextFormat(String value) { setStringInput("UnboundedRangeTextFormat", value); }
    /**
     * Meant to hold one of BuilderStaticValues.LBUEVAL_Enable or LBUEVAL_Disable. The setter
     * accepts any string, so a value outside that pair is stored unchecked.
     */
    public String getLastButtonUnboundedEnablement() { return builderInputs.getString("LastButtonUnboundedEnablement", null); }
    public void setLastButtonUnboundedEnablement(String value) { setStringInput("LastButtonUnboundedEnablement", value); }
    /**
     * HTMLPage defaults to a page path under /factory/pages. StyleSheet has no default.
     */
    public String getHTMLPage() { return builderInputs.getString("HTMLPage", null); }
    public void setHTMLPage(String value) { setStringInput("HTMLPage", value); }
    public String getStyleSheet() { return builderInputs.getString("StyleSheet", null); }
    public void setStyleSheet(String value) { setStringInput("StyleSheet", value); }
    public boolean getAbsoluteURLs() { return builderInputs.getBoolean("AbsoluteURLs", false); }
    public void setAbsoluteURLs(boolean value) { setBooleanInput("AbsoluteURLs", value); }
    
    /**
     * Builds the API object for one builder call; the parent call and generation context go
     * straight to BaseBuilderAPI.
     */
    public PagingButtons(BuilderCall parent, GenContext context) {
        // The definition id passed up is the PagingButtonsBuilder constant, which links these
        // inputs to that builder.
        super(parent, context, BuilderStaticValues.BuilderDefId);
        // An empty array means no input is marked required.
        setRequiredInputNames(new String[0]);
    }
    

    /**
     * Writes every default through the public setters, so the defaults land in builderInputs
     * exactly as a caller's values would.
     */
    public void initializeBuilderInputs() {
        setUseTheme(true);
        // The bounded range text combines three placeholders: start, end and total count.
        setRangeTextFormat("{start} - {end} of {count}");
        setFirstNormalButtonImage("/factory/images/paging/firstpg.jpg");
        // The hover image is the same file as the normal image for every button, so hovering shows
        // no change unless a caller overrides it.
        setFirstHoverButtonImage("/factory/images/paging/firstpg.jpg");
        // Pressed images use the _dn file and disabled images the _disabled file; this naming
        // holds for all four buttons.
        setFirstPressedButtonImage("/factory/images/paging/firstpg_dn.jpg");
        setFirstDisabledButtonImage("/factory/images/paging/firstpg_disabled.jpg");
        // Every button defaults to 17 by 19, kept as strings like the other size inputs.
        setFirstImageWidth("17");
        setFirstImageHeight("19");
        setFirstImageAltText("First");
        setPrevNormalButtonImage("/factory/images/paging/prevpg.jpg");
        setPrevHoverButtonImage("/factory/images/paging/prevpg.jpg");
        setPrevPressedButtonImage("/factory/images/paging/prevpg_dn.jpg");
        setPrevDisabledButtonImage("/factory/images/paging/prevpg_disabled.jpg");
        setPrevImageWidth("17");
        setPrevImageHeight("19");
        setPrevImageAltText("Previous");
        setNextNormalButtonImage("/factory/images/paging/nextpg.jpg");
        setNextHoverButtonImage("/factory/images/paging/nextpg.jpg");
        setNextPressedButtonImage("/factory/images/paging/nextpg_dn.jpg");
        setNextDisabledButtonImage("/factory/images/paging/nextpg_disabled.jpg");
        setNextImageWidth("17");
        setNextImageHeight("19");
        setNextImageAltText("Next");
        setLastNormalButtonImage("/factory/images/paging/lastpg.jpg");
        setLastHoverButtonImage("/factory/images/paging/lastpg.jpg");
        setLastPressedButtonImage("/factory/images/paging/lastpg_dn.jpg");
        setLastDisabledButtonImage("/factory/images/paging/lastpg_disabled.jpg");
        setLastImageWidth("17");
        setLastImageHeight("19");
        setLastImageAltText("Last");
        setUnboundedRangeTextFormat("{start} - {end}");
        // The literal "Disable" equals BuilderStaticValues.LBUEVAL_Disable, so by default the last
        // button is set to the disabled mode for unbounded results.
        setLastButtonUnboundedEnablement("Disable");
        setHTMLPage("/factory/pages/data_paging_buttons.html");
        // Absolute URLs default to true, while the range text and images are set as path strings
        // above.
        setAbsoluteURLs(true);
    }
    
    /**
     * Constants for the builder id, every input name, and the allowed values of
     * LastButtonUnboundedEnablement. Callers can use them instead of literals when building inputs
     * by name.
     */
    public static interface BuilderStaticValues {
        static final String BuilderDefId = "com.valvatia.builders.webapp.PagingButtonsBuilder";
        static final String Name = "Name";
        static final String PageLocation = "PageLocation";
        static final String AssistantName = "AssistantName";
        static final String DoFormSubmission = "DoFormSubmission";
        static final String UseTheme = "UseTheme";
        static final String UsePagingLinks = "UsePagingLinks";
        static final String RangeTextFormat = "RangeTextFormat";
        static final String MaxLinks = "MaxLinks";
        static final String UsePartialPageRefresh = "UsePartialPageRefresh";
        static final String FirstNormalButtonImage = "FirstNormalButtonImage";
        static final String FirstHoverButtonImage = "FirstHoverButtonImage";
        static final String FirstPressedButtonImage = "FirstPressedButtonImage";
        static final String FirstDisabledButtonImage = "FirstDisabledButtonImage";
        static final String FirstImageWidth = "FirstImageWidth";
        static final String FirstImageHeight = "FirstImageHeight";
        static final String FirstImageAltText = "FirstImageAltText";
        static final String PrevNormalButtonImage = "PrevNormalButtonImage";
        static final String PrevHoverButtonImage = "PrevHoverButtonImage";
        static final String PrevPressedButtonImage = "PrevPressedButtonImage";
        static final String PrevDisabledButtonImage = "PrevDisabledButtonImage";
        static final String PrevImageWidth = "PrevImageWidth";
        static final String PrevImageHeight = "PrevImageHeight";
        static final String PrevImageAltText = "PrevImageAltText";
        static final String NextNormalButtonImage = "NextNormalButtonImage";
        static final String NextHoverButtonImage = "NextHoverButtonImage";
        static final String NextPressedButtonImage = "NextPressedButtonImage";
        static final String NextDisabledButtonImage = "NextDisabledButtonImage";
        static final String NextImageWidth = "NextImageWidth";
        static final String NextImageHeight = "NextImageHeight";
        static final String NextImageAltText = "NextImageAltText";
        static final String LastNormalButtonImage = "LastNormalButtonImage";
        static final String LastHoverButtonImage = "LastHoverButtonImage";
        static final String LastPressedButtonImage = "LastPressedButtonImage";
        static final String LastDisabledButtonImage = "LastDisabledButtonImage";
        static final String LastImageWidth = "LastImageWidth";
        static final String LastImageHeight = "LastImageHeight";
        static final String LastImageAltText = "LastImageAltText";
        static final String UnboundedRangeTextFormat = "UnboundedRangeTextFormat";
        static final String LastButtonUnboundedEnablement = "LastButtonUnboundedEnablement";
        /**
         * The LBUEVAL_ pair lists the two values LastButtonUnboundedEnablement is meant to take;
         * initializeBuilderInputs uses the second.
         */
        static final String LBUEVAL_Enable = "Enable";
        static final String LBUEVAL_Disable = "Disable";
        static final String HTMLPage = "HTMLPage";
        static final String StyleSheet = "StyleSheet";
        static final String AbsoluteURLs = "AbsoluteURLs";
    }
}
