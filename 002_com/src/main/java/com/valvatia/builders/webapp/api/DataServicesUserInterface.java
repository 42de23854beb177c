/*
 * Wraps one builder's named inputs in typed accessors, supplies their starting values, and defines
 * the key strings and choice values those inputs use. Every getter reads the inherited
 * builderInputs store by a fixed key. Absent string or XML inputs come back as null, and absent
 * booleans as false. Every setter hands the same key to the matching inherited setStringInput,
 * setBooleanInput or setXmlInput. The constructor passes BuilderStaticValues.BuilderDefId to the
 * base class with no required inputs, and initializeBuilderInputs writes defaults through the
 * public setters, so the defaults and later reads meet in that one store. BuilderStaticValues
 * holds the input-name strings plus choice values, grouped by prefixes ending in VAL_.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Builder API for the Data Services User Interface builder, exposing its
 * builder inputs as typed getters and setters.
 */
public class DataServicesUserInterface extends BaseBuilderAPI {

    //  Properties
    public String getName() {
        // initializeBuilderInputs writes no default for Name, so this returns null until setName
        // is called. The same holds for DataService, Pages, StartOnPage and every other input that
        // method leaves out.
        return builderInputs.getString("Name", null);
    }

    /**
     * Each key appears as a literal in both the getter and the setter, and again as a
     * BuilderStaticValues constant. All three must be spelled identically, or a value written here
     * would be stored under a key the getter never reads.
     */
    public void setName(String value) {
        setStringInput("Name", value);
    }

    public String getDataService() {
        // Null when unset. BuilderStaticValues lists DSVAL_one and DSVAL_two for this input, but
        // neither accessor compares the value against them, so any string is stored as given.
        return builderInputs.getString("DataService", null);
    }

    public void setDataService(String value) {
        setStringInput("DataService", value);
    }

    public IXml getPages() {
        // Pages is held as an XML structure rather than text, so it is read with getXml and comes
        // back null when absent.
        return builderInputs.getXml("Pages", null);
    }

    /**
     * Takes the IXml object as given and stores it under the Pages key via the inherited XML
     * setter.
     */
    public void setPages(IXml value) {
        setXmlInput("Pages", value);
    }

    public boolean getUseTheme() {
        // The fallback false applies only while the input is absent. initializeBuilderInputs sets
        // true, so once it has run this reads true. This getter alone cannot tell an explicit
        // false from a missing input.
        return builderInputs.getBoolean("UseTheme", false);
    }

    public void setUseTheme(boolean value) {
        setBooleanInput("UseTheme", value);
    }

    public boolean getCreateMainMethod() {
        // Same pattern as UseTheme: initializeBuilderInputs stores true, and the getter's false
        // appears only when no value exists.
        return builderInputs.getBoolean("CreateMainMethod", false);
    }

    public void setCreateMainMethod(boolean value) {
        setBooleanInput("CreateMainMethod", value);
    }

    public String getStartOnPage() {
        // No default is written and the accessors apply no check, although BuilderStaticValues
        // offers SOPVAL_one and SOPVAL_two as its values.
        return builderInputs.getString("StartOnPage", null);
    }

    public void setStartOnPage(String value) {
        setStringInput("StartOnPage", value);
    }

    public boolean getEnableDataPagingOnList() {
        // Defaults to true in initializeBuilderInputs, alongside RowsPerPageOnList "5" and
        // PagingControlsOnList "Theme", which are the three list paging settings.
        return builderInputs.getBoolean("EnableDataPagingOnList", false);
    }

    public void setEnableDataPagingOnList(boolean value) {
        setBooleanInput("EnableDataPagingOnList", value);
    }

    /**
     * Held as a string, so a count such as the default "5" is stored as text. Nothing here parses
     * it, and the setter accepts non-numeric text unchanged.
     */
    public String getRowsPerPageOnList() {
        return builderInputs.getString("RowsPerPageOnList", null);
    }

    public void setRowsPerPageOnList(String value) {
        setStringInput("RowsPerPageOnList", value);
    }

    /**
     * Choice values are the PCOLVAL_ constants: the words "None" and "Theme", or one of three
     * dotted builder identifiers. The constant names' suffixes do not spell the identifier text,
     * so compare against the constants' values.
     */
    public String getPagingControlsOnList() {
        return builderInputs.getString("PagingControlsOnList", null);
    }

    public void setPagingControlsOnList(String value) {
        setStringInput("PagingControlsOnList", value);
    }

    /**
     * Returns text, not a boolean. A caller testing for the on state must compare against "true"
     * (UPRFPOLVAL_true). The default reference text written by initializeBuilderInputs is equal to
     * neither "true" nor "false".
     */
    public String getUsePartialRefreshForPagingOnList() {
        return builderInputs.getString("UsePartialRefreshForPagingOnList", null);
    }

    public void setUsePartialRefreshForPagingOnList(String value) {
        setStringInput("UsePartialRefreshForPagingOnList", value);
    }

    public boolean getDojoColumnResizeAndReorderOnList() {
        // Boolean input, set true by initializeBuilderInputs; its Results counterpart follows the
        // same pattern.
        return builderInputs.getBoolean("DojoColumnResizeAndReorderOnList", false);
    }

    public void setDojoColumnResizeAndReorderOnList(boolean value) {
        setBooleanInput("DojoColumnResizeAndReorderOnList", value);
    }

    public boolean getEnableRowHighlightingOnList() {
        // Defaults to true. The colours used come from the separate RowHighlightColor and
        // RowHighlightBackgroundColor string inputs.
        return builderInputs.getBoolean("EnableRowHighlightingOnList", false);
    }

    public void setEnableRowHighlightingOnList(boolean value) {
        setBooleanInput("EnableRowHighlightingOnList", value);
    }

    public String getFilterOnList() {
        // Stored as the text "true" or "false" (FOLVAL_true, FOLVAL_false) rather than as a
        // boolean. The default is therefore the string "true", and reads must use string
        // comparison.
        return builderInputs.getString("FilterOnList", null);
    }

    public void setFilterOnList(String value) {
        setStringInput("FilterOnList", value);
    }

    public boolean getListLinkToDetails() {
        // ListLinkToDetails and ListLinkToEvent are independent booleans, and
        // initializeBuilderInputs sets both to true.
        return builderInputs.getBoolean("ListLinkToDetails", false);
    }

    public void setListLinkToDetails(boolean value) {
        setBooleanInput("ListLinkToDetails", value);
    }

    public boolean getListLinkToEvent() {
        return builderInputs.getBoolean("ListLinkToEvent", false);
    }

    public void setListLinkToEvent(boolean value) {
        setBooleanInput("ListLinkToEvent", value);
    }

    public String getListLinkToDetailsColumn() {
        // No default. BuilderStaticValues lists LLTDCVAL_col1 and LLTDCVAL_col2 for it, and any
        // other text is still stored unchanged.
        return builderInputs.getString("ListLinkToDetailsColumn", null);
    }

    public void setListLinkToDetailsColumn(String value) {
        setStringInput("ListLinkToDetailsColumn", value);
    }

    public String getListToUpdate() {
        // Choices are LTUVAL_None, LTUVAL_Button and LTUVAL_Link. The default "None" equals
        // LTUVAL_None.
        return builderInputs.getString("ListToUpdate", null);
    }

    public void setListToUpdate(String value) {
        setStringInput("ListToUpdate", value);
    }

    public String getListToDelete() {
        // The default and LTDVAL_NoDeleteColumn are the text "No Delete Column" with spaces. A
        // comparison must match that exact spelling and spacing.
        return builderInputs.getString("ListToDelete", null);
    }

    public void setListToDelete(String value) {
        setStringInput("ListToDelete", value);
    }

    public boolean getEnableDataPagingOnResults() {
        // Start of the Results inputs, which mirror the List ones key for key with "OnResults" in
        // place of "OnList"; defaults follow the same values.
        return builderInputs.getBoolean("EnableDataPagingOnResults", false);
    }

    public void setEnableDataPagingOnResults(boolean value) {
        setBooleanInput("EnableDataPagingOnResults", value);
    }

    public String getRowsPerPageOnResults() {
        // Text like its List counterpart; initializeBuilderInputs stores "5".
        return builderInputs.getString("RowsPerPageOnResults", null);
    }

    public void setRowsPerPageOnResults(String value) {
        setStringInput("RowsPerPageOnResults", value);
    }

    public String getPagingControlsOnResults() {
        // Accepts the PCORVAL_ values, which are the same strings as the PCOLVAL_ values but are
        // separate constants.
        return builderInputs.getString("PagingControlsOnResults", null);
    }

    public void setPagingControlsOnResults(String value) {
        setStringInput("PagingControlsOnResults", value);
    }

    public boolean getUsePartialRefreshForPagingOnResults() {
        // Unlike UsePartialRefreshForPagingOnList this input is boolean, and
        // initializeBuilderInputs writes nothing for it, so it reads false until set. Of the
        // UPRFPORVAL_ choices, only true and false can pass through these accessors.
        return builderInputs.getBoolean("UsePartialRefreshForPagingOnResults", false);
    }

    public void setUsePartialRefreshForPagingOnResults(boolean value) {
        setBooleanInput("UsePartialRefreshForPagingOnResults", value);
    }

    public boolean getDojoColumnResizeAndReorderOnResults() {
        return builderInputs.getBoolean("DojoColumnResizeAndReorderOnResults", false);
    }

    public void setDojoColumnResizeAndReorderOnResults(boolean value) {
        setBooleanInput("DojoColumnResizeAndReorderOnResults", value);
    }

    public boolean getEnableRowHighlightingOnResults() {
        // Boolean defaulted to true, matching EnableRowHighlightingOnList.
        return builderInputs.getBoolean("EnableRowHighlightingOnResults", false);
    }

    public void setEnableRowHighlightingOnResults(boolean value) {
        setBooleanInput("EnableRowHighlightingOnResults", value);
    }

    public String getSearchOnResults() {
        // A text flag like FilterOnList, holding "true" or "false" (SORVAL_ constants). Its
        // default is "false", whereas FilterOnList defaults to "true".
        return builderInputs.getString("SearchOnResults", null);
    }

    public void setSearchOnResults(String value) {
        setStringInput("SearchOnResults", value);
    }

    public boolean getResultsLinkToDetails() {
        // ResultsLinkToDetails and ResultsLinkToEvent both default to true, as their List
        // counterparts do.
        return builderInputs.getBoolean("ResultsLinkToDetails", false);
    }

    public void setResultsLinkToDetails(boolean value) {
        setBooleanInput("ResultsLinkToDetails", value);
    }

    public boolean getResultsLinkToEvent() {
        return builderInputs.getBoolean("ResultsLinkToEvent", false);
    }

    public void setResultsLinkToEvent(boolean value) {
        setBooleanInput("ResultsLinkToEvent", value);
    }

    public String getResultsLinkToDetailsColumn() {
        // No default. RLTDCVAL_col1 and RLTDCVAL_col2 are the listed values.
        return builderInputs.getString("ResultsLinkToDetailsColumn", null);
    }

    public void setResultsLinkToDetailsColumn(String value) {
        setStringInput("ResultsLinkToDetailsColumn", value);
    }

    public String getResultsToUpdate() {
        // Choices RTUVAL_None, RTUVAL_Button and RTUVAL_Link. The default is "None".
        return builderInputs.getString("ResultsToUpdate", null);
    }

    public void setResultsToUpdate(String value) {
        setStringInput("ResultsToUpdate", value);
    }

    public String getSearchResultsToDelete() {
        // The key begins "SearchResults" while its neighbours begin "Results". Code that builds
        // keys by pattern would miss it, so use this exact text.
        return builderInputs.getString("SearchResultsToDelete", null);
    }

    public void setSearchResultsToDelete(String value) {
        setStringInput("SearchResultsToDelete", value);
    }

    public String getDetailsEventName() {
        // No default. The DENVAL_ constants list its values, and BuilderStaticValues also holds
        // DetailsEventNameInfo1, DetailsEventNameInfo2 and DetailsEventName_ContextHelp keys that
        // have no accessor here.
        return builderInputs.getString("DetailsEventName", null);
    }

    public void setDetailsEventName(String value) {
        setStringInput("DetailsEventName", value);
    }

    public String getPostUpdate() {
        // Choices are the six PUVAL_ constants. The default "DetailsAlways" is a choice that
        // PostCreate's PCVAL_ list does not offer.
        return builderInputs.getString("PostUpdate", null);
    }

    public void setPostUpdate(String value) {
        setStringInput("PostUpdate", value);
    }

    public String getPostCreate() {
        // Choices are the PCVAL_ constants. Unlike PostUpdate's list, it includes "AlwaysQuery"
        // and lacks "DetailsAlways" and "ResultsClear". The default "Return" appears in both
        // lists.
        return builderInputs.getString("PostCreate", null);
    }

    public void setPostCreate(String value) {
        setStringInput("PostCreate", value);
    }

    public String getAllButtons() {
        // Choices ABVAL_All, ABVAL_None and ABVAL_Manage. The default is "All".
        return builderInputs.getString("AllButtons", null);
    }

    public void setAllButtons(String value) {
        setStringInput("AllButtons", value);
    }

    public IXml getIndividualButtons() {
        // XML input with no default, so it reads null. The IBVAL_ constants name eighteen button
        // identifiers for it.
        return builderInputs.getXml("IndividualButtons", null);
    }

    public void setIndividualButtons(IXml value) {
        setXmlInput("IndividualButtons", value);
    }

    public String getResourceBundleName() {
        // No default. BuilderStaticValues also defines ResourceBundleNameChangedByUser and
        // ResourceBundleInfo keys, which have no typed accessor in this class.
        return builderInputs.getString("ResourceBundleName", null);
    }

    public void setResourceBundleName(String value) {
        setStringInput("ResourceBundleName", value);
    }

    public String getCountry() {
        // Country, Language and LocaleKey are free-text inputs with no defaults and no listed
        // choice values, so each reads null until set.
        return builderInputs.getString("Country", null);
    }

    public void setCountry(String value) {
        setStringInput("Country", value);
    }

    public String getLanguage() {
        return builderInputs.getString("Language", null);
    }

    public void setLanguage(String value) {
        setStringInput("Language", value);
    }

    public String getLocaleKey() {
        return builderInputs.getString("LocaleKey", null);
    }

    public void setLocaleKey(String value) {
        setStringInput("LocaleKey", value);
    }

    public boolean getRuntimeLocalization() {
        // Not set by initializeBuilderInputs, so it reads false unless a caller stores true.
        return builderInputs.getBoolean("RuntimeLocalization", false);
    }

    public void setRuntimeLocalization(boolean value) {
        setBooleanInput("RuntimeLocalization", value);
    }

    public IXml getAllLabels() {
        // XML input with no default. The ALVAL_Key and ALVAL_Text constants give the names "Key"
        // and "Text" associated with it.
        return builderInputs.getXml("AllLabels", null);
    }

    public void setAllLabels(IXml value) {
        setXmlInput("AllLabels", value);
    }

    public String getValidationForFilter() {
        // Choices VFFVAL_None, VFFVAL_RequiredOnly, VFFVAL_TypeOnly and VFFVAL_Both. The filter
        // default is "None", while the query default is "Both".
        return builderInputs.getString("ValidationForFilter", null);
    }

    public void setValidationForFilter(String value) {
        setStringInput("ValidationForFilter", value);
    }

    public String getValidationForQuery() {
        // Same four choices under VFQVAL_ constants. The default "Both" equals VFQVAL_Both.
        return builderInputs.getString("ValidationForQuery", null);
    }

    public void setValidationForQuery(String value) {
        setStringInput("ValidationForQuery", value);
    }

    public String getActionBeforeCreate() {
        // ActionBeforeCreate, CreatePostSave and UpdatePostSave have no default and no listed
        // choices, so they hold whatever text is stored.
        return builderInputs.getString("ActionBeforeCreate", null);
    }

    public void setActionBeforeCreate(String value) {
        setStringInput("ActionBeforeCreate", value);
    }

    public String getCreatePostSave() {
        return builderInputs.getString("CreatePostSave", null);
    }

    public void setCreatePostSave(String value) {
        setStringInput("CreatePostSave", value);
    }

    public String getUpdatePostSave() {
        return builderInputs.getString("UpdatePostSave", null);
    }

    public void setUpdatePostSave(String value) {
        setStringInput("UpdatePostSave", value);
    }

    public String getRowHighlightColor() {
        // Defaults to property-reference text rather than a literal colour. The getter returns
        // that text exactly as stored, without resolving it.
        return builderInputs.getString("RowHighlightColor", null);
    }

    public void setRowHighlightColor(String value) {
        setStringInput("RowHighlightColor", value);
    }

    public String getRowHighlightBackgroundColor() {
        return builderInputs.getString("RowHighlightBackgroundColor", null);
    }

    public void setRowHighlightBackgroundColor(String value) {
        setStringInput("RowHighlightBackgroundColor", value);
    }

    public String getListPageURL() {
        // Start of the page inputs. Each of List, Filter, SearchResults, Query, Details, Update
        // and Create has a URL, HTMLTemplate and StyleSheetOverride trio, all defaulting to
        // reference text.
        return builderInputs.getString("ListPageURL", null);
    }

    public void setListPageURL(String value) {
        setStringInput("ListPageURL", value);
    }

    public String getListPageHTMLTemplate() {
        return builderInputs.getString("ListPageHTMLTemplate", null);
    }

    public void setListPageHTMLTemplate(String value) {
        setStringInput("ListPageHTMLTemplate", value);
    }

    public String getListPageStyleSheetOverride() {
        return builderInputs.getString("ListPageStyleSheetOverride", null);
    }

    public void setListPageStyleSheetOverride(String value) {
        setStringInput("ListPageStyleSheetOverride", value);
    }

    public String getFilterPageURL() {
        return builderInputs.getString("FilterPageURL", null);
    }

    public void setFilterPageURL(String value) {
        setStringInput("FilterPageURL", value);
    }

    public String getFilterPageHTMLTemplate() {
        return builderInputs.getString("FilterPageHTMLTemplate", null);
    }

    public void setFilterPageHTMLTemplate(String value) {
        setStringInput("FilterPageHTMLTemplate", value);
    }

    public String getFilterPageStyleSheetOverride() {
        return builderInputs.getString("FilterPageStyleSheetOverride", null);
    }

    public void setFilterPageStyleSheetOverride(String value) {
        setStringInput("FilterPageStyleSheetOverride", value);
    }

    public String getSearchResultsPageURL() {
        return builderInputs.getString("SearchResultsPageURL", null);
    }

    public void setSearchResultsPageURL(String value) {
        setStringInput("SearchResultsPageURL", value);
    }

    public String getSearchResultsPageHTMLTemplate() {
        return builderInputs.getString("SearchResultsPageHTMLTemplate", null);
    }

    public void setSearchResultsPageHTMLTemplate(String value) {
        setStringInput("SearchResultsPageHTMLTemplate", value);
    }

    public String getSearchResultsPageStyleSheetOverride() {
        return builderInputs.getString("SearchResultsPageStyleSheetOverride", null);
    }

    public void setSearchResultsPageStyleSheetOverride(String value) {
        setStringInput("SearchResultsPageStyleSheetOverride", value);
    }

    public String getQueryPageURL() {
        return builderInputs.getString("QueryPageURL", null);
    }

    public void setQueryPageURL(String value) {
        setStringInput("QueryPageURL", value);
    }

    public String getQueryPageHTMLTemplate() {
        return builderInputs.getString("QueryPageHTMLTemplate", null);
    }

    public void setQueryPageHTMLTemplate(String value) {
        setStringInput("QueryPageHTMLTemplate", value);
    }

    public String getQueryPageStyleSheetOverride() {
        return builderInputs.getString("QueryPageStyleSheetOverride", null);
    }

    public void setQueryPageStyleSheetOverride(String value) {
        setStringInput("QueryPageStyleSheetOverride", value);
    }

    public String getDetailsPageURL() {
        return builderInputs.getString("DetailsPageURL", null);
    }

    public void setDetailsPageURL(String value) {
        setStringInput("DetailsPageURL", value);
    }

    public String getDetailsPageHTMLTemplate() {
        return builderInputs.getString("DetailsPageHTMLTemplate", null);
    }

    public void setDetailsPageHTMLTemplate(String value) {
        setStringInput("DetailsPageHTMLTemplate", value);
    }

    public String getDetailsPageStyleSheetOverride() {
        return builderInputs.getString("DetailsPageStyleSheetOverride", null);
    }

    public void setDetailsPageStyleSheetOverride(String value) {
        setStringInput("DetailsPageStyleSheetOverride", value);
    }

    public String getNoDetailsYetPage_URL() {
        // This key alone contains an underscore, and it has no HTMLTemplate or StyleSheetOverride
        // partner. Spell it exactly when reading or writing.
        return builderInputs.getString("NoDetailsYetPage_URL", null);
    }

    public void setNoDetailsYetPage_URL(String value) {
        setStringInput("NoDetailsYetPage_URL", value);
    }

    public String getUpdatePageURL() {
        return builderInputs.getString("UpdatePageURL", null);
    }

    public void setUpdatePageURL(String value) {
        setStringInput("UpdatePageURL", value);
    }

    public String getUpdatePageHTMLTemplate() {
        return builderInputs.getString("UpdatePageHTMLTemplate", null);
    }

    public void setUpdatePageHTMLTemplate(String value) {
        setStringInput("UpdatePageHTMLTemplate", value);
    }

    public String getUpdatePageStyleSheetOverride() {
        return builderInputs.getString("UpdatePageStyleSheetOverride", null);
    }

    public void setUpdatePageStyleSheetOverride(String value) {
        setStringInput("UpdatePageStyleSheetOverride", value);
    }

    public String getCreatePageURL() {
        return builderInputs.getString("CreatePageURL", null);
    }

    public void setCreatePageURL(String value) {
        setStringInput("CreatePageURL", value);
    }

    public String getCreatePageHTMLTemplate() {
        return builderInputs.getString("CreatePageHTMLTemplate", null);
    }

    public void setCreatePageHTMLTemplate(String value) {
        setStringInput("CreatePageHTMLTemplate", value);
    }

    public String getCreatePageStyleSheetOverride() {
        return builderInputs.getString("CreatePageStyleSheetOverride", null);
    }

    public void setCreatePageStyleSheetOverride(String value) {
        setStringInput("CreatePageStyleSheetOverride", value);
    }

    /**
     * constructor 
     * @param parent parent builder
     * @param gc GenContext to use for generated code
     */
    public DataServicesUserInterface(BuilderCall parent, GenContext gc) {
        // Passes parent and gc straight to the base class together with BuilderDefId. This
        // identifier is what ties this accessor class to its builder definition.
        super(parent, gc, BuilderStaticValues.BuilderDefId);

        // An empty array means no input is declared required, not even Name or DataService.
        setRequiredInputNames(new String[] {});
    }

    /**
     * Writes defaults through the public setters, so each lands under the same key its getter
     * reads. Calling it again overwrites these keys, while inputs it leaves out keep any value
     * already stored. The values are literals, not constants: "Theme" equals PCOLVAL_Theme, but
     * editing that constant would not change this default.
     */
    @Override
    public void initializeBuilderInputs() {

        setUseTheme(true);
        setCreateMainMethod(true);
        setEnableDataPagingOnList(true);
        // Text, not a number, because RowsPerPageOnList is a string input.
        setRowsPerPageOnList("5");
        setPagingControlsOnList("Theme");
        // Unlike its Results counterpart, this input is a string. That lets the default hold the
        // literal ${Properties/valvatia.Theme/DSUI_UsePartialRefresh} reference text, which a
        // boolean input could not store. The same text is listed as
        // UPRFPOLVAL_$PropertiesbowstreetThemeDSUI_UsePartialRefresh, next to "true" and "false",
        // so any of the three is an accepted value.
        setUsePartialRefreshForPagingOnList("${Properties/valvatia.Theme/DSUI_UsePartialRefresh}");
        setDojoColumnResizeAndReorderOnList(true);
        setEnableRowHighlightingOnList(true);
        // A string "true", since FilterOnList is text. A boolean setter is not used here.
        setFilterOnList("true");
        setListLinkToDetails(true);
        setListLinkToEvent(true);
        // "None" and "No Delete Column" match LTUVAL_None and LTDVAL_NoDeleteColumn exactly, so
        // comparisons against those constants succeed on defaults.
        setListToUpdate("None");
        setListToDelete("No Delete Column");
        setEnableDataPagingOnResults(true);
        setRowsPerPageOnResults("5");
        setPagingControlsOnResults("Theme");
        setDojoColumnResizeAndReorderOnResults(true);
        setEnableRowHighlightingOnResults(true);
        // String "false", unlike the boolean defaults around it.
        setSearchOnResults("false");
        setResultsLinkToDetails(true);
        setResultsLinkToEvent(true);
        setResultsToUpdate("None");
        setSearchResultsToDelete("No Delete Column");
        // "DetailsAlways" is valid only for PostUpdate. "Return", used for PostCreate, is valid
        // for both inputs.
        setPostUpdate("DetailsAlways");
        setPostCreate("Return");
        setAllButtons("All");
        setValidationForFilter("None");
        // Filter and query validation start from opposite ends: "None" and "Both".
        setValidationForQuery("Both");
        // Stores the reference text verbatim. Any substitution of the property value happens
        // outside this class.
        setRowHighlightColor("${Properties/valvatia.Theme/DSUI_RowHightlightColor}");
        setRowHighlightBackgroundColor("${Properties/valvatia.Theme/DSUI_RowHightlightBackgroundColor}");
        // URL inputs take keys ending in "PageHTML", such as DSUI_ListPageHTML, while template and
        // style-sheet inputs use "PageHTMLTemplate" and "PageStyleSheetOverride".
        setListPageURL("${Properties/valvatia.Theme/DSUI_ListPageHTML}");
        setListPageHTMLTemplate("${Properties/valvatia.Theme/DSUI_ListPageHTMLTemplate}");
        setListPageStyleSheetOverride("${Properties/valvatia.Theme/DSUI_ListPageStyleSheetOverride}");
        setFilterPageURL("${Properties/valvatia.Theme/DSUI_FilterPageHTML}");
        setFilterPageHTMLTemplate("${Properties/valvatia.Theme/DSUI_FilterPageHTMLTemplate}");
        setFilterPageStyleSheetOverride("${Properties/valvatia.Theme/DSUI_FilterPageStyleSheetOverride}");
        setSearchResultsPageURL("${Properties/valvatia.Theme/DSUI_SearchResultsPageHTML}");
        // The SearchResults template and style-sheet defaults use DSUI_SearchPage keys, while the
        // SearchResults URL uses DSUI_SearchResultsPageHTML. Deriving these keys from the input
        // names would produce the wrong text.
        setSearchResultsPageHTMLTemplate("${Properties/valvatia.Theme/DSUI_SearchPageHTMLTemplate}");
        setSearchResultsPageStyleSheetOverride("${Properties/valvatia.Theme/DSUI_SearchPageStyleSheetOverride}");
        setQueryPageURL("${Properties/valvatia.Theme/DSUI_QueryPageHTML}");
        setQueryPageHTMLTemplate("${Properties/valvatia.Theme/DSUI_QueryPageHTMLTemplate}");
        setQueryPageStyleSheetOverride("${Properties/valvatia.Theme/DSUI_QueryPageStyleSheetOverride}");
        setDetailsPageURL("${Properties/valvatia.Theme/DSUI_DetailsPageHTML}");
        setDetailsPageHTMLTemplate("${Properties/valvatia.Theme/DSUI_DetailsPageHTMLTemplate}");
        setDetailsPageStyleSheetOverride("${Properties/valvatia.Theme/DSUI_DetailsPageStyleSheetOverride}");
        // Uses DSUI_NoDetailsYetPageHTML, following the "PageHTML" ending of the other URL
        // defaults.
        setNoDetailsYetPage_URL("${Properties/valvatia.Theme/DSUI_NoDetailsYetPageHTML}");
        setUpdatePageURL("${Properties/valvatia.Theme/DSUI_UpdatePageHTML}");
        setUpdatePageHTMLTemplate("${Properties/valvatia.Theme/DSUI_UpdatePageHTMLTemplate}");
        setUpdatePageStyleSheetOverride("${Properties/valvatia.Theme/DSUI_UpdatePageStyleSheetOverride}");
        setCreatePageURL("${Properties/valvatia.Theme/DSUI_CreatePageHTML}");
        setCreatePageHTMLTemplate("${Properties/valvatia.Theme/DSUI_CreatePageHTMLTemplate}");
        setCreatePageStyleSheetOverride("${Properties/valvatia.Theme/DSUI_CreatePageStyleSheetOverride}");
    }

    //
    // Builder static value definitions
    //
    public interface BuilderStaticValues {
        /**
         * The identifier handed to the base constructor. Editing it changes which builder
         * definition this class is tied to.
         */
        public static final String BuilderDefId = "com.valvatia.builders.webapp.DataServicesUserInterface";

        /**
         * Input-name constants hold their own names as values. They must stay equal to the
         * literals used in the accessors above.
         */
        public static final String Name = "Name";

        /**
         * A key with no getter, setter or default in this class.
         */
        public static final String NoDataServicesAvailableMessage = "NoDataServicesAvailableMessage";

        public static final String DataService = "DataService";

        public static final String DSVAL_one = "one";

        public static final String DSVAL_two = "two";

        public static final String Pages = "Pages";

        public static final String PagesVAL_one = "one";

        public static final String PagesVAL_two = "two";

        public static final String PagesVAL_three = "three";

        public static final String UseTheme = "UseTheme";

        public static final String CreateMainMethod = "CreateMainMethod";

        public static final String StartOnPage = "StartOnPage";

        public static final String SOPVAL_one = "one";

        public static final String SOPVAL_two = "two";

        public static final String EnableDataPagingOnList = "EnableDataPagingOnList";

        public static final String RowsPerPageOnList = "RowsPerPageOnList";

        public static final String PagingControlsOnList = "PagingControlsOnList";

        /**
         * "None" and "Theme" are the two word choices, and the next three are dotted builder
         * identifiers.
         */
        public static final String PCOLVAL_None = "None";

        public static final String PCOLVAL_Theme = "Theme";

        public static final String PCOLVAL_combowstreetbuilderswebappSplitPagerBuilder = "com.valvatia.builders.webapp.SplitPagerBuilder";

        public static final String PCOLVAL_combowstreetbuilderswebappPagingButtonsBuilder = "com.valvatia.builders.webapp.PagingButtonsBuilder";

        public static final String PCOLVAL_combowstreetbuilderswebappPagingLinksBuilder = "com.valvatia.builders.webapp.PagingLinksBuilder";

        public static final String UsePartialRefreshForPagingOnList = "UsePartialRefreshForPagingOnList";

        /**
         * The same reference text that initializeBuilderInputs writes for this input, so the
         * default matches one of the three listed choices.
         */
        public static final String UPRFPOLVAL_$PropertiesbowstreetThemeDSUI_UsePartialRefresh = "${Properties/valvatia.Theme/DSUI_UsePartialRefresh}";

        public static final String UPRFPOLVAL_true = "true";

        public static final String UPRFPOLVAL_false = "false";

        public static final String DojoColumnResizeAndReorderOnList = "DojoColumnResizeAndReorderOnList";

        public static final String EnableRowHighlightingOnList = "EnableRowHighlightingOnList";

        public static final String FilterOnList = "FilterOnList";

        public static final String FOLVAL_true = "true";

        public static final String FOLVAL_false = "false";

        public static final String ListLinkToDetails = "ListLinkToDetails";

        public static final String ListLinkToEvent = "ListLinkToEvent";

        public static final String ListLinkToDetailsColumn = "ListLinkToDetailsColumn";

        public static final String LLTDCVAL_col1 = "col1";

        public static final String LLTDCVAL_col2 = "col2";

        /**
         * Another key with no accessor here, like DetailsEventNameInfo2 below.
         */
        public static final String DetailsEventNameInfo1 = "DetailsEventNameInfo1";

        public static final String ListToUpdate = "ListToUpdate";

        public static final String LTUVAL_None = "None";

        public static final String LTUVAL_Button = "Button";

        public static final String LTUVAL_Link = "Link";

        public static final String ListToDelete = "ListToDelete";

        /**
         * Contains spaces, unlike the other value constants.
         */
        public static final String LTDVAL_NoDeleteColumn = "No Delete Column";

        public static final String LTDVAL_Link = "Link";

        public static final String LTDVAL_Button = "Button";

        public static final String LTDVAL_Checkboxes = "Checkboxes";

        public static final String LTDVAL_CreateMethodsOnly = "CreateMethodsOnly";

        public static final String EnableDataPagingOnResults = "EnableDataPagingOnResults";

        public static final String RowsPerPageOnResults = "RowsPerPageOnResults";

        public static final String PagingControlsOnResults = "PagingControlsOnResults";

        /**
         * Identical strings to the PCOLVAL_ set but declared separately, so editing one set leaves
         * the other unchanged.
         */
        public static final String PCORVAL_None = "None";

        public static final String PCORVAL_Theme = "Theme";

        public static final String PCORVAL_combowstreetbuilderswebappSplitPagerBuilder = "com.valvatia.builders.webapp.SplitPagerBuilder";

        public static final String PCORVAL_combowstreetbuilderswebappPagingButtonsBuilder = "com.valvatia.builders.webapp.PagingButtonsBuilder";

        public static final String PCORVAL_combowstreetbuilderswebappPagingLinksBuilder = "com.valvatia.builders.webapp.PagingLinksBuilder";

        public static final String UsePartialRefreshForPagingOnResults = "UsePartialRefreshForPagingOnResults";

        /**
         * Lists the reference text as a choice, but the typed accessors for this input are
         * boolean, so only the true and false choices fit them.
         */
        public static final String UPRFPORVAL_$PropertiesbowstreetThemeDSUI_UsePartialRefresh = "${Properties/valvatia.Theme/DSUI_UsePartialRefresh}";

        public static final String UPRFPORVAL_true = "true";

        public static final String UPRFPORVAL_false = "false";

        public static final String DojoColumnResizeAndReorderOnResults = "DojoColumnResizeAndReorderOnResults";

        public static final String EnableRowHighlightingOnResults = "EnableRowHighlightingOnResults";

        public static final String SearchOnResults = "SearchOnResults";

        public static final String SORVAL_true = "true";

        public static final String SORVAL_false = "false";

        public static final String ResultsLinkToDetails = "ResultsLinkToDetails";

        public static final String ResultsLinkToEvent = "ResultsLinkToEvent";

        public static final String ResultsLinkToDetailsColumn = "ResultsLinkToDetailsColumn";

        public static final String RLTDCVAL_col1 = "col1";

        public static final String RLTDCVAL_col2 = "col2";

        public static final String DetailsEventNameInfo2 = "DetailsEventNameInfo2";

        public static final String ResultsToUpdate = "ResultsToUpdate";

        public static final String RTUVAL_None = "None";

        public static final String RTUVAL_Button = "Button";

        public static final String RTUVAL_Link = "Link";

        public static final String SearchResultsToDelete = "SearchResultsToDelete";

        /**
         * Same values as the LTDVAL_ set, declared as a separate group.
         */
        public static final String SRTDVAL_NoDeleteColumn = "No Delete Column";

        public static final String SRTDVAL_Link = "Link";

        public static final String SRTDVAL_Button = "Button";

        public static final String SRTDVAL_Checkboxes = "Checkboxes";

        public static final String SRTDVAL_CreateMethodsOnly = "CreateMethodsOnly";

        /**
         * DetailsPageOnlyInfo and DetailsEventName_ContextHelp are keys with no accessor in this
         * class.
         */
        public static final String DetailsPageOnlyInfo = "DetailsPageOnlyInfo";

        public static final String DetailsEventName_ContextHelp = "DetailsEventName_ContextHelp";

        public static final String DetailsEventName = "DetailsEventName";

        public static final String DENVAL_one = "one";

        public static final String DENVAL_two = "two";

        /**
         * PostUpdate's six choices. ResultsClear appears only here, not among the PostCreate
         * values.
         */
        public static final String PostUpdate = "PostUpdate";

        public static final String PUVAL_DetailsAlways = "DetailsAlways";

        public static final String PUVAL_Return = "Return";

        public static final String PUVAL_ListAlways = "ListAlways";

        public static final String PUVAL_Filter = "Filter";

        public static final String PUVAL_ResultsNoClear = "ResultsNoClear";

        public static final String PUVAL_ResultsClear = "ResultsClear";

        public static final String PostCreate = "PostCreate";

        public static final String PCVAL_Return = "Return";

        public static final String PCVAL_ListAlways = "ListAlways";

        public static final String PCVAL_Filter = "Filter";

        public static final String PCVAL_ResultsNoClear = "ResultsNoClear";

        /**
         * AlwaysQuery appears only among the PostCreate values.
         */
        public static final String PCVAL_AlwaysQuery = "AlwaysQuery";

        public static final String AllButtons = "AllButtons";

        public static final String ABVAL_All = "All";

        public static final String ABVAL_None = "None";

        public static final String ABVAL_Manage = "Manage";

        public static final String IndividualButtons = "IndividualButtons";

        /**
         * Eighteen button identifiers for the IndividualButtons XML input, running from the list
         * page through details, create and update.
         */
        public static final String IBVAL_ListToCreate = "ListToCreate";

        public static final String IBVAL_ListToFilter = "ListToFilter";

        public static final String IBVAL_ApplyFilter = "ApplyFilter";

        public static final String IBVAL_ListToQuery = "ListToQuery";

        public static final String IBVAL_DeleteCheckedOnList = "DeleteCheckedOnList";

        public static final String IBVAL_SearchResultsToCreate = "SearchResultsToCreate";

        public static final String IBVAL_SearchResultsToQuery = "SearchResultsToQuery";

        public static final String IBVAL_ApplyQuery = "ApplyQuery";

        public static final String IBVAL_SearchResultsToList = "SearchResultsToList";

        public static final String IBVAL_DeleteCheckedOnSearchResults = "DeleteCheckedOnSearchResults";

        public static final String IBVAL_DetailsToUpdate = "DetailsToUpdate";

        public static final String IBVAL_DetailsToList = "DetailsToList";

        public static final String IBVAL_DetailsToSearchResults = "DetailsToSearchResults";

        public static final String IBVAL_DetailsToDelete = "DetailsToDelete";

        public static final String IBVAL_CreatePageSubmit = "CreatePageSubmit";

        public static final String IBVAL_CreatePageCancel = "CreatePageCancel";

        public static final String IBVAL_UpdatePageSubmit = "UpdatePageSubmit";

        public static final String IBVAL_UpdatePageCancel = "UpdatePageCancel";

        public static final String ResourceBundleName = "ResourceBundleName";

        /**
         * ResourceBundleNameChangedByUser and ResourceBundleInfo below are keys without accessors
         * or defaults.
         */
        public static final String ResourceBundleNameChangedByUser = "ResourceBundleNameChangedByUser";

        public static final String Country = "Country";

        public static final String Language = "Language";

        public static final String LocaleKey = "LocaleKey";

        public static final String RuntimeLocalization = "RuntimeLocalization";

        public static final String ResourceBundleInfo = "ResourceBundleInfo";

        public static final String AllLabels = "AllLabels";

        /**
         * "Key" and "Text" are the two names listed for the AllLabels XML input.
         */
        public static final String ALVAL_Key = "Key";

        public static final String ALVAL_Text = "Text";

        public static final String ValidationForFilter = "ValidationForFilter";

        public static final String VFFVAL_None = "None";

        public static final String VFFVAL_RequiredOnly = "RequiredOnly";

        public static final String VFFVAL_TypeOnly = "TypeOnly";

        public static final String VFFVAL_Both = "Both";

        public static final String ValidationForQuery = "ValidationForQuery";

        public static final String VFQVAL_None = "None";

        public static final String VFQVAL_RequiredOnly = "RequiredOnly";

        public static final String VFQVAL_TypeOnly = "TypeOnly";

        public static final String VFQVAL_Both = "Both";

        public static final String ActionBeforeCreate = "ActionBeforeCreate";

        public static final String CreatePostSave = "CreatePostSave";

        public static final String UpdatePostSave = "UpdatePostSave";

        public static final String RowHighlightColor = "RowHighlightColor";

        public static final String RowHighlightBackgroundColor = "RowHighlightBackgroundColor";

        /**
         * EventBehavior has four choice values, but this class has no accessor for it and writes
         * no default.
         */
        public static final String EventBehavior = "EventBehavior";

        public static final String EBVAL_Factory = "Factory";

        public static final String EBVAL_Both = "Both";

        public static final String EBVAL_PropertyBroker = "PropertyBroker";

        public static final String EBVAL_Clientside = "Clientside";

        /**
         * Page input names. Each of the seven page groups has three keys.
         */
        public static final String ListPageURL = "ListPageURL";

        public static final String ListPageHTMLTemplate = "ListPageHTMLTemplate";

        public static final String ListPageStyleSheetOverride = "ListPageStyleSheetOverride";

        public static final String FilterPageURL = "FilterPageURL";

        public static final String FilterPageHTMLTemplate = "FilterPageHTMLTemplate";

        public static final String FilterPageStyleSheetOverride = "FilterPageStyleSheetOverride";

        public static final String SearchResultsPageURL = "SearchResultsPageURL";

        public static final String SearchResultsPageHTMLTemplate = "SearchResultsPageHTMLTemplate";

        public static final String SearchResultsPageStyleSheetOverride = "SearchResultsPageStyleSheetOverride";

        public static final String QueryPageURL = "QueryPageURL";

        public static final String QueryPageHTMLTemplate = "QueryPageHTMLTemplate";

        public static final String QueryPageStyleSheetOverride = "QueryPageStyleSheetOverride";

        public static final String DetailsPageURL = "DetailsPageURL";

        public static final String DetailsPageHTMLTemplate = "DetailsPageHTMLTemplate";

        public static final String DetailsPageStyleSheetOverride = "DetailsPageStyleSheetOverride";

        /**
         * Matches the underscore spelling used by its accessors and default.
         */
        public static final String NoDetailsYetPage_URL = "NoDetailsYetPage_URL";

        public static final String UpdatePageURL = "UpdatePageURL";

        public static final String UpdatePageHTMLTemplate = "UpdatePageHTMLTemplate";

        public static final String UpdatePageStyleSheetOverride = "UpdatePageStyleSheetOverride";

        public static final String CreatePageURL = "CreatePageURL";

        public static final String CreatePageHTMLTemplate = "CreatePageHTMLTemplate";

        public static final String CreatePageStyleSheetOverride = "CreatePageStyleSheetOverride";
    }

}
