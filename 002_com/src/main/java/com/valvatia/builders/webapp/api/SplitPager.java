/*
 * Wraps a call to the builder with definition id BuilderDefId, with typed getters and setters over
 * the inherited builderInputs store. Names, labels, format strings and page paths are strings, the
 * flags are booleans, and PageLocation is an untyped Object. String and Object getters pass null
 * as fallback; boolean getters pass false. The constructor declares no required inputs.
 * initializeBuilderInputs turns on UseTheme and points StyleSheet and both base-page inputs at
 * default files under /factory/pages/. The link texts, formats, flags and UITypeOverride stay
 * unset.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Builder API for calling the SplitPagerBuilder.
 */
public class SplitPager extends BaseBuilderAPI
{
    /**
     * Keys and allowed values used by the accessors below. Each string is the key passed to the
     * input store.
     */
    public interface BuilderStaticValues {
        String BuilderDefId = "com.valvatia.builders.webapp.SplitPagerBuilder";
        String Name = "Name";
        /**
         * The only input typed as Object, so any value type can be stored in it.
         */
        String PageLocation = "PageLocation";
        String AssistantName = "AssistantName";
        String UsePartialPageRefresh = "UsePartialPageRefresh";
        String DoFormSubmission = "DoFormSubmission";
        String UseTheme = "UseTheme";
        String StyleSheet = "StyleSheet";
        String TopBasePage = "TopBasePage";
        String BottomBasePage = "BottomBasePage";
        String PreviousLinkText = "PreviousLinkText";
        String NextLinkText = "NextLinkText";
        String PageListLabel = "PageListLabel";
        /**
         * RangeTextFormat, PageSizeFormat and JumpToPageFormat are stored as plain strings and are
         * not parsed or checked here.
         */
        String RangeTextFormat = "RangeTextFormat";
        String PageSizeFormat = "PageSizeFormat";
        String JumpToPageFormat = "JumpToPageFormat";
        String UseRefreshLocation = "UseRefreshLocation";
        /**
         * Holds one of the UITOVAL values below, though nothing in this class enforces that.
         */
        String UITypeOverride = "UITypeOverride";
        // Allowed values for UITypeOverride
        String UITOVAL_None = "None";
        String UITOVAL_Theme = "Theme";
        /**
         * This value equals BuilderDefId, the builder this class calls. The next two values follow
         * the same package-qualified form for two other builder class names.
         */
        String UITOVAL_combowstreetbuilderswebappSplitPagerBuilder = "com.valvatia.builders.webapp.SplitPagerBuilder";
        String UITOVAL_combowstreetbuilderswebappPagingButtonsBuilder = "com.valvatia.builders.webapp.PagingButtonsBuilder";
        String UITOVAL_combowstreetbuilderswebappPagingLinksBuilder = "com.valvatia.builders.webapp.PagingLinksBuilder";
    }

    public String getName() {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    public void setName(String name) {
        setStringInput(BuilderStaticValues.Name, name);
    }

    /**
     * Read with getObject and returned untyped, so callers must cast it to whatever type was
     * stored through setPageLocation.
     */
    public Object getPageLocation() {
        return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
    }

    /**
     * Stored through setObjectInput rather than a string or boolean setter.
     */
    public void setPageLocation(Object pageLocation) {
        setObjectInput(BuilderStaticValues.PageLocation, pageLocation);
    }

    public String getAssistantName() {
        return builderInputs.getString(BuilderStaticValues.AssistantName, null);
    }

    public void setAssistantName(String assistantName) {
        setStringInput(BuilderStaticValues.AssistantName, assistantName);
    }

    public boolean getUsePartialPageRefresh() {
        return builderInputs.getBoolean(BuilderStaticValues.UsePartialPageRefresh, false);
    }

    public void setUsePartialPageRefresh(boolean usePartialPageRefresh) {
        setBooleanInput(BuilderStaticValues.UsePartialPageRefresh, usePartialPageRefresh);
    }

    public boolean getDoFormSubmission() {
        return builderInputs.getBoolean(BuilderStaticValues.DoFormSubmission, false);
    }

    public void setDoFormSubmission(boolean doFormSubmission) {
        setBooleanInput(BuilderStaticValues.DoFormSubmission, doFormSubmission);
    }

    /**
     * The false fallback differs from the true that initializeBuilderInputs stores.
     */
    public boolean getUseTheme() {
        return builderInputs.getBoolean(BuilderStaticValues.UseTheme, false);
    }

    public void setUseTheme(boolean useTheme) {
        setBooleanInput(BuilderStaticValues.UseTheme, useTheme);
    }

    public String getStyleSheet() {
        return builderInputs.getString(BuilderStaticValues.StyleSheet, null);
    }

    public void setStyleSheet(String styleSheet) {
        setStringInput(BuilderStaticValues.StyleSheet, styleSheet);
    }

    public String getTopBasePage() {
        return builderInputs.getString(BuilderStaticValues.TopBasePage, null);
    }

    public void setTopBasePage(String topBasePage) {
        setStringInput(BuilderStaticValues.TopBasePage, topBasePage);
    }

    public String getBottomBasePage() {
        return builderInputs.getString(BuilderStaticValues.BottomBasePage, null);
    }

    public void setBottomBasePage(String bottomBasePage) {
        setStringInput(BuilderStaticValues.BottomBasePage, bottomBasePage);
    }

    public String getPreviousLinkText() {
        return builderInputs.getString(BuilderStaticValues.PreviousLinkText, null);
    }

    public void setPreviousLinkText(String previousLinkText) {
        setStringInput(BuilderStaticValues.PreviousLinkText, previousLinkText);
    }

    public String getNextLinkText() {
        return builderInputs.getString(BuilderStaticValues.NextLinkText, null);
    }

    public void setNextLinkText(String nextLinkText) {
        setStringInput(BuilderStaticValues.NextLinkText, nextLinkText);
    }

    public String getPageListLabel() {
        return builderInputs.getString(BuilderStaticValues.PageListLabel, null);
    }

    public void setPageListLabel(String pageListLabel) {
        setStringInput(BuilderStaticValues.PageListLabel, pageListLabel);
    }

    public String getRangeTextFormat() {
        return builderInputs.getString(BuilderStaticValues.RangeTextFormat, null);
    }

    public void setRangeTextFormat(String rangeTextFormat) {
        setStringInput(BuilderStaticValues.RangeTextFormat, rangeTextFormat);
    }

    public String getPageSizeFormat() {
        return builderInputs.getString(BuilderStaticValues.PageSizeFormat, null);
    }

    public void setPageSizeFormat(String pageSizeFormat) {
        setStringInput(BuilderStaticValues.PageSizeFormat, pageSizeFormat);
    }

    public String getJumpToPageFormat() {
        return builderInputs.getString(BuilderStaticValues.JumpToPageFormat, null);
    }

    public void setJumpToPageFormat(String jumpToPageFormat) {
        setStringInput(BuilderStaticValues.JumpToPageFormat, jumpToPageFormat);
    }

    /**
     * Passes false as fallback. No default is set for this flag in initializeBuilderInputs.
     */
    public boolean getUseRefreshLocation() {
        return builderInputs.getBoolean(BuilderStaticValues.UseRefreshLocation, false);
    }

    public void setUseRefreshLocation(boolean useRefreshLocation) {
        setBooleanInput(BuilderStaticValues.UseRefreshLocation, useRefreshLocation);
    }

    /**
     * Returns null when unset, since initializeBuilderInputs gives this input no default. Compare
     * the result with the UITOVAL constants.
     */
    public String getUITypeOverride() {
        return builderInputs.getString(BuilderStaticValues.UITypeOverride, null);
    }

    public void setUITypeOverride(String UITypeOverride) {
        setStringInput(BuilderStaticValues.UITypeOverride, UITypeOverride);
    }

    /**
     * Create an object to call the SplitPagerBuilder
     */
    public SplitPager(BuilderCall pb, GenContext gc)
    {
        // Binds the call and context to this builder's definition id in the base class.
        super(pb, gc, BuilderStaticValues.BuilderDefId);

        // No inputs are declared as required.
        setRequiredInputNames(new String[]{});
    }

    @Override
    public void initializeBuilderInputs()
    {
        // Turns theming on and fills the stylesheet and both base-page inputs with default paths.
        // These paths are stored as plain strings and are not checked for existence here.
        setUseTheme(true);
        setStyleSheet("/factory/pages/split_pager_default.css");
        setTopBasePage("/factory/pages/split_pager_default_top_base.html");
        setBottomBasePage( "/factory/pages/split_pager_default_bottom_base.html");
    }

}
