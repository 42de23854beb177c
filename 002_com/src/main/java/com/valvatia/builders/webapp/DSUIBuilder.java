/*
 * Imports a shared base model of data-service pages and tailors it to one data service by deciding
 * which list, filter, search results, query, details, update and create pages exist and how they
 * link to each other. doBuilderCall stores the generation context in fields and runs gatherInputs.
 * gatherInputs turns the builder inputs, the service's logical operations and optional theme
 * values into page flags, link and button flags, a start page, URLs and templates. doBuilderCall
 * then fixes the import inputs and passes control to the superclass. getInputValue overrides the
 * superclass lookup and answers profiled input names of the form profile_entry from that shared
 * state: boolean entries come back as "true" or "false", and anything it leaves null goes to the
 * superclass, so it relies on doBuilderCall and gatherInputs having run for the same call.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.DataServicesUserInterface;
import com.valvatia.factory.model.ExternalModelProperties;
import com.valvatia.factory.model.Quadruple;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputDefinition;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.BuilderManager;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenerationSource;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataDefinitionContainer;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.LogicalOperationDescriptor;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Theme;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.DataServiceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Keeps all per-call state in instance fields; newInstance returns a fresh, unconfigured instance
 * to satisfy the IExemplar contract.
 */
public class DSUIBuilder extends ImportedModelBuilder implements
    IExemplar
{

    /**
     * WebApp property key for a Map from page name to its list of link-to-details column names.
     * addLinkToDetailsMetadata creates and fills the map; getLinkToDetailsMetadata returns it, or
     * null before anything has been recorded.
     */
    static private final String LINK_TO_DETAILS_COLUMN =  "valvatia.linkToDetailsColumn";  //$NON-NLS-1$
    
    /**
     * Appended to the row element name of the list or results schema to form the page-auto delete
     * header tag. A row element "Order" gives "Order_PageAutoDeleteHeader".
     */
    private static final String _PAGE_AUTO_DELETE_HEADER = "_PageAutoDeleteHeader" ;	//$NON-NLS-1$
    /**
     * External model property key that gatherInputs publishes, with the derived details event name
     * as its value, only when a list or results page links to an event rather than to a details
     * page.
     */
    public static final String DSUI_EVENT_FIRED_EXTERNAL_MODEL_PROP
        = "DSUI_EventFired" ;  //$NON-NLS-1$
    
    
    /**
     * Fragments that getInputValue and the build helpers join into data-service paths such as
     * DataServices/svc/op/inputs and into ${Variables/...} expressions.
     */
    private static final String CLOSE_CURLY    = "}" ;    //$NON-NLS-1$
    private static final String LIST           = "List" ; //$NON-NLS-1$
    private static final String RIGHT_BRACKET  = "]" ;    //$NON-NLS-1$
    private static final String LEFT_BRACKET   = "[" ;    //$NON-NLS-1$
    private static final String SEARCH_RESULTS_LOOP_VAR_SLASH = "SearchResultsLoopVar/" ;    //$NON-NLS-1$
    private static final String $_VARIABLES_SLASH = "${Variables/" ;  //$NON-NLS-1$
    private static final String MAIN = "main" ;    //$NON-NLS-1$
    private static final String RESULTS = "results" ;    //$NON-NLS-1$
    private static final String INPUTS  = "inputs" ;    //$NON-NLS-1$
    private static final String SLASH  = "/" ;    //$NON-NLS-1$
    private static final String SLASH_INPUTS_SLASH  = "/inputs/" ;    //$NON-NLS-1$
    private static final String SLASH_INPUTS  = "/inputs" ;    //$NON-NLS-1$
    private static final String SLASH_RESULTS  = "/results" ;    //$NON-NLS-1$
    /**
     * Page name suffixes. A page is named Name plus suffix, so Name "Orders" with the update
     * suffix gives "OrdersUpdate". pageNeedsCreation looks that name up in the WebApp to decide
     * whether the imported page is enabled.
     */
    private static final String CREATE_PAGE_SUFFIX  
        = "Create" ;    //$NON-NLS-1$
    private static final String LIST_PAGE_SUFFIX  
        = "List" ;    //$NON-NLS-1$
    private static final String SEARCH_RESULTS_PAGE_SUFFIX  
        = "SearchResults" ;    //$NON-NLS-1$
    private static final String QUERY_PAGE_SUFFIX  
        = "Query" ;    //$NON-NLS-1$
    private static final String UPDATE_PAGE_SUFFIX  
        = "Update" ;    //$NON-NLS-1$
    private static final String FILTER_PAGE_SUFFIX  
        = "Filter" ;    //$NON-NLS-1$
    /**
     * Action suffixes that are prefixed with Name to form navigation actions such as
     * "OrdersToListPage". They are also the accepted StartOnPage values. gatherInputs compares
     * them with the interned input by identity, which works because these literals are interned
     * constants.
     */
    private static final String TO_FILTER_PAGE  = "ToFilterPage" ; //$NON-NLS-1$
    private static final String TO_LIST_PAGE  = "ToListPage" ; //$NON-NLS-1$
    private static final String TO_QUERY_PAGE  = "ToQueryPage" ; //$NON-NLS-1$
    private static final String TO_RESULTS_PAGE = "ToSearchResultsPage" ; //$NON-NLS-1$
    private static final String TO_DETAILS_PAGE = "ToDetailPage" ; //$NON-NLS-1$
    private static final String NO_DETAILS_YET_PAGE = "NoDetailsYetPage" ;    //$NON-NLS-1$
    private static final String DETAIL_PAGE_SUFFIX  
        = "Detail" ;    //$NON-NLS-1$
    
    /**
     * Theme keys. doBuilderCall registers them as overrides for this builder at design time, and
     * the themed branch of gatherInputs reads page HTML, templates, style sheets, paging and
     * highlighting settings through them.
     */
    private static final String DSUI_CREATE_PAGE_HTML = "DSUI_CreatePageHTML" ; //$NON-NLS-1$
    private static final String DSUI_CREATE_PAGE_TEMPLATE 
        = "DSUI_CreatePageHTMLTemplate" ; //$NON-NLS-1$
    private static final String DSUI_CREATE_PAGE_STYLE_SHEET_OVERRIDE 
        = "DSUI_CreatePageStyleSheetOverride" ; //$NON-NLS-1$
    private static final String DSUI_UPDATE_PAGE_HTML = "DSUI_UpdatePageHTML" ; //$NON-NLS-1$
    private static final String DSUI_UPDATE_PAGE_TEMPLATE 
        = "DSUI_UpdatePageHTMLTemplate" ; //$NON-NLS-1$
    private static final String DSUI_UPDATE_PAGE_STYLE_SHEET_OVERRIDE 
        = "DSUI_UpdatePageStyleSheetOverride" ; //$NON-NLS-1$
    private static final String DSUI_DETAILS_PAGE_HTML 
        = "DSUI_DetailsPageHTML" ; //$NON-NLS-1$
    private static final String DSUI_DETAILS_PAGE_TEMPLATE 
        = "DSUI_DetailsPageHTMLTemplate" ; //$NON-NLS-1$
    private static final String DSUI_DETAILS_PAGE_STYLE_SHEET_OVERRIDE 
        = "DSUI_DetailsPageStyleSheetOverride" ; //$NON-NLS-1$
    private static final String DSUI_NO_DETAILS_YET_PAGE_HTML 
        = "DSUI_NoDetailsYetPageHTML";    //$NON-NLS-1$
    private static final String DSUI_QUERY_PAGE_HTML 
        = "DSUI_QueryPageHTML";    //$NON-NLS-1$
    private static final String DSUI_QUERY_PAGE_TEMPLATE 
        = "DSUI_QueryPageHTMLTemplate" ; //$NON-NLS-1$
    private static final String DSUI_QUERY_PAGE_STYLE_SHEET_OVERRIDE 
        = "DSUI_QueryPageStyleSheetOverride" ; //$NON-NLS-1$
    private static final String DSUI_SEARCH_RESULTS_PAGE_HTML 
        = "DSUI_SearchResultsPageHTML" ; //$NON-NLS-1$
    private static final String DSUI_SEARCH_PAGE_TEMPLATE 
        = "DSUI_SearchPageHTMLTemplate" ; //$NON-NLS-1$
    private static final String DSUI_SEARCH_PAGE_STYLE_SHEET_OVERRIDE 
        = "DSUI_SearchPageStyleSheetOverride" ; //$NON-NLS-1$
    private static final String DSUI_FILTER_PAGE_HTML 
        = "DSUI_FilterPageHTML";    //$NON-NLS-1$
    private static final String DSUI_FILTER_PAGE_TEMPLATE 
        = "DSUI_FilterPageHTMLTemplate" ; //$NON-NLS-1$
    private static final String DSUI_FILTER_PAGE_STYLE_SHEET_OVERRIDE 
        = "DSUI_FilterPageStyleSheetOverride" ; //$NON-NLS-1$
    private static final String DSUI_HTML_TEMPLATE    = "DSUI_HTMLTemplate" ;    //$NON-NLS-1$
    private static final String DSUI_STYLE_SHEET_OVERRIDE 
        = "DSUI_StyleSheetOverride" ; //$NON-NLS-1$
    private static final String DSUI_LIST_PAGE_HTML 
        = "DSUI_ListPageHTML" ;    //$NON-NLS-1$
    private static final String DSUI_LIST_PAGE_TEMPLATE 
        = "DSUI_ListPageHTMLTemplate" ; //$NON-NLS-1$
    private static final String DSUI_LIST_PAGE_STYLE_SHEET_OVERRIDE 
        = "DSUI_ListPageStyleSheetOverride" ; //$NON-NLS-1$
    private static final String DSUI_DOJO_COLUMN_RESIZE_AND_REORDER_ON_LIST 
        = "DSUI_DojoColumnResizeAndReorderOnList" ; //$NON-NLS-1$
    private static final String DSUI_DOJO_COLUMN_RESIZE_AND_REORDER_ON_RESULTS 
        = "DSUI_DojoColumnResizeAndReorderOnResults" ; //$NON-NLS-1$
    private static final String DSUI_ENABLE_ROW_HIGHLIGHTING_ON_LIST 
        = "DSUI_EnableRowHighlightingOnList" ; //$NON-NLS-1$
    private static final String DSUI_ENABLE_ROW_HIGHLIGHTING_ON_RESULTS 
        = "DSUI_EnableRowHighlightingOnResults" ; //$NON-NLS-1$
    private static final String DSUI_USE_PARTIAL_REFRESH 
                                  = "DSUI_UsePartialRefresh" ; //$NON-NLS-1$
    private static final String DSUI_PAGING_CONTROLS 
        = "DSUI_PagingControls" ; //$NON-NLS-1$
    private static final String DSUI_ROW_HIGHLIGHT_COLOR 
        = "DSUI_RowHightlightColor" ; //$NON-NLS-1$
    private static final String DSUI_ROW_HIGHLIGHT_BACKGROUNDCOLOR 
        = "DSUI_RowHightlightBackgroundColor" ; //$NON-NLS-1$
    
    
    /**
     * Keys that doBuilderCall registers with Theme.addThemeOverride. A theme key read in the
     * themed branch of gatherInputs is registered only if it also appears in this array.
     */
    private static final String[] themeOverrideNames = new String [] {
        DSUI_CREATE_PAGE_HTML	    ,
        DSUI_CREATE_PAGE_TEMPLATE 	,
        DSUI_CREATE_PAGE_STYLE_SHEET_OVERRIDE ,   
        DSUI_UPDATE_PAGE_HTML     ,
        DSUI_UPDATE_PAGE_TEMPLATE ,
        DSUI_UPDATE_PAGE_STYLE_SHEET_OVERRIDE ,
        DSUI_DETAILS_PAGE_HTML    ,
        DSUI_DETAILS_PAGE_TEMPLATE,
        DSUI_DETAILS_PAGE_STYLE_SHEET_OVERRIDE,
        DSUI_NO_DETAILS_YET_PAGE_HTML,
        DSUI_QUERY_PAGE_HTML,
        DSUI_QUERY_PAGE_TEMPLATE,     
        DSUI_QUERY_PAGE_STYLE_SHEET_OVERRIDE, 
        DSUI_SEARCH_RESULTS_PAGE_HTML ,
        DSUI_SEARCH_PAGE_TEMPLATE ,
        DSUI_SEARCH_PAGE_STYLE_SHEET_OVERRIDE,
        DSUI_FILTER_PAGE_HTML       ,
        DSUI_FILTER_PAGE_TEMPLATE ,
        DSUI_FILTER_PAGE_STYLE_SHEET_OVERRIDE,
        DSUI_HTML_TEMPLATE    ,
        DSUI_STYLE_SHEET_OVERRIDE ,
        DSUI_LIST_PAGE_HTML ,
        DSUI_LIST_PAGE_TEMPLATE ,
        DSUI_LIST_PAGE_STYLE_SHEET_OVERRIDE ,
        DSUI_DOJO_COLUMN_RESIZE_AND_REORDER_ON_LIST ,
        DSUI_DOJO_COLUMN_RESIZE_AND_REORDER_ON_RESULTS ,
        DSUI_ENABLE_ROW_HIGHLIGHTING_ON_LIST ,
        DSUI_ENABLE_ROW_HIGHLIGHTING_ON_RESULTS ,
        DSUI_USE_PARTIAL_REFRESH ,
        DSUI_PAGING_CONTROLS ,
        DSUI_ROW_HIGHLIGHT_COLOR ,
        DSUI_ROW_HIGHLIGHT_BACKGROUNDCOLOR
                                        } ;
    
    /**
     * Fallback page resources, used when neither the matching builder input nor, under a theme,
     * the matching theme value supplies one.
     */
    private final static String DEFAULT_CREATE_HTML 
        = "/factory/pages/dsui/create.html";    //$NON-NLS-1$
    private final static String DEFAULT_UPDATE_HTML 
        = "/factory/pages/dsui/update.html";    //$NON-NLS-1$
    private final static String DEFAULT_DETAILS_HTML 
        = "/factory/pages/dsui/details.html" ; //$NON-NLS-1$
    private final static String DEFAULT_NO_DETAILS_YET_PAGE_HTML 
        = "/factory/pages/dsui/no_details_yet.html" ; //$NON-NLS-1$
    private final static String DEFAULT_QUERY_HTML 
        = "/factory/pages/dsui/query.html" ; //$NON-NLS-1$
    private final static String DEFAULT_SEARCH_RESULTS_HTML 
        = "/factory/pages/dsui/search_results.html" ; //$NON-NLS-1$
    private final static String DEFAULT_FILTER_HTML 
        = "/factory/pages/dsui/filter.html";    //$NON-NLS-1$
    private final static String DEFAULT_LIST_PAGE_HTML 
        = "/factory/pages/dsui/list_page.html";    //$NON-NLS-1$
    private final static String DEFAULT_HTML_TEMPLATE    
        = "/factory/html_templates/color_themes.html" ;    //$NON-NLS-1$
    /**
     * Theme fallback for partial page refresh on both tables. It stays a string because it is
     * handed on unchanged as a profiled input value.
     */
    private final static String DEFAULT_USE_PPR_FOR_PAGING 
        = "false" ; //$NON-NLS-1$
    /**
     * Theme fallback for both row-highlighting flags; the unthemed branch uses a literal true for
     * the same inputs.
     */
    private final static boolean DEFAULT_ENABLE_ROW_HIGHLIGHTS 
        =  true ;
    private final static String DEFAULT_ROW_HIGHLIGHT_COLOR = "#FFFFFF" ; //$NON-NLS-1$
    private final static String DEFAULT_ROW_HIGHLIGHT_BACKGROUND_COLOR 
        = "#60A1EA" ; //$NON-NLS-1$
    /**
     * Default page size for both the list and the results table when RowsPerPageOnList or
     * RowsPerPageOnResults is absent. The value stays a string and is passed on without parsing.
     */
    public final static String DEFAULT_ROWS_PER_PAGE = "5" ; //$NON-NLS-1$
    
    /**
     * doBuilderCall writes this into the ModelName input just before the superclass runs,
     * replacing any ModelName the caller supplied.
     */
    public final static String DSUI_BASE_MODEL_NAME 
        = "factory/portletbase/dsui_base" ; //$NON-NLS-1$
    
    /**
     * Pages XML element names for the filter and query pages. Neither is a logical operation of
     * the service, so pageIsActive skips the operation check for them; their availability is
     * settled afterwards from the inputs of the list and search operations.
     */
    public final static String FILTER = "Filter" ;    //$NON-NLS-1$
    public final static String QUERY = "Query" ;    //$NON-NLS-1$
    
  
 
    /**
     * Context of the current call. doBuilderCall stores it first so that gatherInputs, the schema
     * helpers and getInputValue can reach it without parameters.
     */
    private GenContext genContext ;
    private WebApp webApp ;
    private BuilderCall builderCall ;
    private BuilderInputs builderInputs ;
    
    
    
    /**
     * Runs one builder call: store the context, gather inputs, expose labels as a variable when no
     * resource bundle is used, force the import inputs, register theme overrides, then delegate to
     * the superclass. If gatherInputs fails, the method returns before the superclass runs, so
     * nothing is imported and the error message from gatherInputs is the only record of the
     * failure.
     */
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
    {
        this.genContext = genContext ;
        this.webApp = webApp ;
        this.builderCall = builderCall ;
        this.builderInputs = builderInputs ;
        
        // gatherInputs returns false when the named data service is missing, or when a
        // details-only setup has no DetailsEventName.
        if (!gatherInputs())
            return ;
        
        // no resource bundle: expose the labels as an XML variable instead
        if (!usingResourceBundle)
        {
            // Builds an XMLData variable such as "OrdersResource" whose Data root gets one child
            // per label, named by its Key and holding its Text, so Key "title" with Text "Orders"
            // becomes <title>Orders</title>. resourceData cannot be null here, because
            // gatherInputs clears usingResourceBundle only after finding a child element in
            // AllLabels.
            String rbVarName = name + "Resource";
            Variable fakeResource = webApp.addVariable(rbVarName, "XMLData");
            IXml xmlData = XmlUtil.create("Data");
            for (IXml node = resourceData.getFirstChildElement(); node != null;node = node.getNextSiblingElement())
            {
                String key = node.getText("Key");
                String text = node.getText("Text");
                xmlData.addChildWithText(key, text);
            }
            fakeResource.setValue(xmlData);
        }
        // These three inputs are overwritten on every call before the superclass reads them, so
        // the DSUI base model is always the one imported and profiled input values are always
        // enabled.
        builderInputs.setString("ModelName" , DSUI_BASE_MODEL_NAME );
        builderInputs.setBoolean("SetProfiledInputValues", true ) ;  //$NON-NLS-1$
        builderInputs.setString("UniquePattern", "zz") ;    //$NON-NLS-1$   //$NON-NLS-2$
        
        // Overrides are registered only at design time and only when UseTheme is on. Each is
        // registered under the builder Name, the same name the themed branch of gatherInputs
        // passes to Theme.getString and Theme.getBoolean.
        if( useTheme && genContext.isDesignTime() )
        {
            for( String themeName : themeOverrideNames )
            {    
                Theme.addThemeOverride(webApp, name, themeName) ;
            }    
        }    
        // By this point gatherInputs has set every field that getInputValue reads.
        super.doBuilderCall(genContext, webApp, builderCall, builderInputs);
    }
    
    /**
     * Service and page state that gatherInputs fills for the current call and getInputValue reads.
     * The initial values matter only before the first call.
     */
    private DataService service = null ;
    /**
     * Page flags. A page backed by an operation is on only when the Pages XML allows it and the
     * service has that logical operation with a non-empty operation name. The filter page also
     * needs a list operation with inputs; the query page needs the results page plus a search
     * operation with inputs.
     */
    private boolean listPage = false ;
    private boolean filterPage = false ;
    private boolean resultsPage = false ;
    private boolean queryPage = false ;
    private boolean detailsPage = false ;
    private boolean updatePage = false ;
    private boolean createPage = false ;
    private boolean deleteOps = false ;
    /**
     * Logical operations looked up by fixed logical names; each is null when the service does not
     * define it.
     */
    private LogicalOperationDescriptor listOp = null ;
    private LogicalOperationDescriptor resultsOp = null ;
    private LogicalOperationDescriptor detailsOp = null ;
    private LogicalOperationDescriptor updateOp = null ;
    private LogicalOperationDescriptor createOp = null ;
    private LogicalOperationDescriptor deleteOp = null ;
    /**
     * Optional Pages XML whose child element texts switch pages on or off. When the input is
     * absent it is null, and every page stays on.
     */
    private IXml pages ;
    /**
     * Builder Name, the prefix of every generated page, action and variable name, such as
     * "OrdersList", "OrdersToListPage" and "OrdersSelectedRow".
     */
    protected String name ;   
    protected boolean useTheme ;
    /**
     * Start page action suffix, prefixed with Name for the StartOnPage entry. gatherInputs never
     * leaves it null.
     */
    protected String startOnPage ;
    protected boolean enableDataPagingOnList ;
    protected String  rowsPerPageOnList ;
    protected boolean dojoColumnResizeAndReorderOnList ;
    protected boolean enableRowHighlightingOnList ;
    protected String  pagingControlsOnList ; 
    protected String  usePartialRefreshForPagingOnList ;
    /**
     * True when the filter is inserted on the list page itself. This changes the default start
     * page, the post-save targets and whether the list shows a back-to-filter button.
     */
    protected boolean filterOnList ;
    /**
     * The details link and the event link are mutually exclusive for a table: the details link
     * needs a details page, and the event link needs its absence.
     */
    protected boolean  listLinkToDetails ;
    protected boolean  listLinkToEvent ;
    protected String   listLinkToDetailsColumn ;
    /**
     * Interned in gatherInputs so getInputValue can compare them with == against literals such as
     * "None", "Checkboxes", "Link" and "No Delete Column".
     */
    protected String   listToUpdate ;
    protected String   listToDelete ;
    protected boolean enableDataPagingOnResults ;
    protected String  rowsPerPageOnResults ;
    protected boolean dojoColumnResizeAndReorderOnResults ;
    protected boolean enableRowHighlightingOnResults ;
    protected String  pagingControlsOnResults ; 
    protected String  usePartialRefreshForPagingOnResults ;
    protected boolean searchOnResults ;
    protected boolean  resultsLinkToDetails ;
    protected boolean  resultsLinkToEvent ;
    protected String   resultsLinkToDetailsColumn ;
    /**
     * Read without interning, so getInputValue compares it only with equals and equalsIgnoreCase.
     */
    protected String   resultsToUpdate ;
    protected String   resultsToDelete ;
    /**
     * Name of the details event. The user supplies it in a details-only setup; otherwise
     * buildDetailsEventName derives it.
     */
    protected String   detailsEventName ;
    /**
     * Delivery mode, compared case-insensitively with "Both", "Clientside", "Factory" and
     * "PropertyBroker"; defaults to "Both".
     */
    protected String   eventBehavior ;
    /**
     * Post-save choices, interned so getInputValue can compare them by identity with literals such
     * as "ListAlways" or "Return".
     */
    protected String   postUpdate ;
    protected String   postCreate ;
    
    /**
     * Localization state. Either a resource bundle name is used, possibly the default bundle, or
     * doBuilderCall turns the AllLabels XML held in resourceData into a variable.
     */
    protected boolean usingResourceBundle ;
    protected boolean runtimeLocalization = false ;
    protected IXml resourceData;
    protected String resourceBundleName ;
    protected String country ;
    protected String language ;
    protected String localeKey ;
    
    
    /**
     * Per-page HTML, template and style sheet settings. Without a theme they come from builder
     * inputs; with a theme they come from the theme and these inputs are ignored. getInputValue
     * hands them out under the dsui_Base URL entries and the per-page DataPage entries.
     */
    protected String listPageURL ;
    protected String listPageHTMLTemplate ;
    protected String listPageStyleSheetOverride ;
    
    
    protected String filterPageURL ;
    protected String filterPageHTMLTemplate ;
    protected String filterPageStyleSheetOverride ;
    
    protected String searchResultsPageURL ;
    protected String searchResultsPageHTMLTemplate ;
    protected String searchResultsPageStyleSheetOverride ;
    
    protected String queryPageURL ;
    protected String queryPageHTMLTemplate ;
    protected String queryPageStyleSheetOverride  ;
    
    
    protected String detailsPageURL ;
    protected String detailsPageHTMLTemplate ;
    protected String detailsPageStyleSheetOverride ;
    
    protected String noDetailsYetPage_URl ;
    
    
    protected String updatePageURL ;
    protected String updatePageHTMLTemplate ;
    protected String updatePageStyleSheetOverride ;
    
    
    protected String createPageURL ;
    protected String createPageHTMLTemplate ;
    protected String createPageStyleSheetOverride ;
    
    
    /**
     * Answered as the create_main_method entry; defaults to true.
     */
    protected boolean createMainMethod ;
    
    /**
     * Row highlight colors. Under a theme they are read with the Theme overload that takes no
     * builder name.
     */
    protected String   rowHighlightColor ;
    protected String   rowHighlightBackgroundColor ;
    /**
     * Button flags, all set together in gatherInputs: one by one from IndividualButtons when
     * AllButtons is "Manage", otherwise all true, or all false for "None". Wherever getInputValue
     * uses one, it combines it with the page flags, so a button stays off when its page is off.
     */
    protected boolean listToCreate ;
    protected boolean listToFilter ;
    protected boolean applyFilter ;
    protected boolean listToQuery ;
    protected boolean deleteCheckedOnList ;
    protected boolean deleteCheckedOnResults ;
    protected boolean searchResultsToCreate ;
    protected boolean searchResultsToQuery ;
    protected boolean applyQuery ;
    protected boolean searchResultsToList ;
    protected boolean detailsToUpdate ;
    protected boolean detailsToList ;
    protected boolean detailsToDelete ;
    protected boolean detailsToSearchResults ;
    protected boolean createPageSubmit ;
    protected boolean createPageCancel ;
    protected boolean updatePageSubmit ;
    protected boolean updatePageCancel ;
    
    /**
     * Free-text settings passed through unchanged as the post-save method, pre-create action and
     * validation entries.
     */
    protected String   updatePostSave ;
    protected String   createPostSave ;
    protected String   preCreateAction ;
    protected String   validationForFilter ;
    protected String   validationForQuery ;
    
    /**
     * Bundle used when no named bundle could be loaded and AllLabels holds no labels.
     */
    public final static String DEFAULT_BUNDLE_NAME = "com.valvatia.builders.webapp.DSUIBaseResources";
    
    /**
     * Reads and reconciles every builder input into fields. It returns false only when the data
     * service is missing or a details-only setup lacks DetailsEventName. Order matters: the
     * service must be found before pageIsActive consults its logical operations, and the page
     * flags come before the link, start page and post-save decisions derived from them.
     */
    private boolean gatherInputs()
    {
        
        // On failure, an error naming the service is added and the call is abandoned before any
        // page state is computed.
        String serviceName = builderInputs.getString( "DataService", null ) ;
        service = webApp.getDataService(serviceName) ;
        if ( service == null )
        {
                String fmt = "Data Service \"{0}\" was not found."; //$NON-NLS-1$
                String msg = StringUtil.printf(fmt, serviceName ) ;
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg );
                return false ;
        }
        
        name = builderInputs.getString("Name", null);
        pages = builderInputs.getXml("Pages", null);
        
        // Each of these names is both a Pages element and a logical operation. With Pages holding
        // <Search>false</Search>, the results page is off even if the service has a Search
        // operation.
        listPage =  pageIsActive("RetrieveList", true);
        filterPage =  pageIsActive(FILTER, false);
        resultsPage =  pageIsActive("Search" , true);
        // Because && short-circuits, pageIsActive is not consulted for the query page when there
        // is no results page.
        queryPage =  resultsPage && pageIsActive(QUERY, false);
        detailsPage =  pageIsActive("RetrieveOne", true);
        updatePage =  pageIsActive("Update", true);
        createPage =  pageIsActive("Create", true);
        deleteOps =  pageIsActive("Delete", true);
        
        // Each lookup returns null for a logical operation the service lacks. pageIsActive has
        // already turned the matching page off in that case.
        listOp = service.getLogicalOperation( 
                "RetrieveList" );
        // The filter page is dropped when the RetrieveList operation has no inputs; the query page
        // gets the same test against Search below.
        filterPage = filterPage && DataServiceUtils.logicalOpHasInputs(service, listOp);
        resultsOp  = service.getLogicalOperation( 
                "Search" );
        queryPage = queryPage && DataServiceUtils.logicalOpHasInputs(service, resultsOp);
        detailsOp  = service.getLogicalOperation( 
                "RetrieveOne" );
        updateOp  = service.getLogicalOperation(
                "Update" );
        createOp = service.getLogicalOperation( 
                "Create" );
        deleteOp  = service.getLogicalOperation(
                "Delete" );
        
        
        // Chooses between the two branches at the end: builder inputs for presentation settings,
        // or theme values keyed by Name.
        useTheme = builderInputs.getBoolean("UseTheme", false ) ;
        
        
        // Each list option is ANDed with its page flags, so it reads false when the page is off,
        // whatever the input says. Defaults apply only when the input is absent.
        enableDataPagingOnList = listPage && builderInputs
        .getBoolean( "EnableDataPagingOnList" , false ) ;
        filterOnList = listPage && filterPage && builderInputs
        .getBoolean( "FilterOnList"  , true ) ;
        listLinkToDetails = listPage && detailsPage && builderInputs
        .getBoolean( "ListLinkToDetails"  , true ) ;
        listLinkToEvent = listPage && !detailsPage && builderInputs
        .getBoolean( "ListLinkToEvent"  , true ) ;
        // Read unconditionally. It takes effect below only when a details or event link is on and
        // the column is not empty.
        listLinkToDetailsColumn           = builderInputs
        .getString( "ListLinkToDetailsColumn" , null ) ;
        // Interned so the identity comparisons in getInputValue match literals. The list defaults
        // are "None" and "No Delete Column".
        listToUpdate              = getBuilderInputInterned( "ListToUpdate", "None" ) ;
        listToDelete              = getBuilderInputInterned( "ListToDelete" , 
                "No Delete Column" ) ;
        
        
        
        // The same pattern for the results table. Searching on the results page needs both the
        // results and the query page, and defaults to off.
        enableDataPagingOnResults = resultsPage && builderInputs
        .getBoolean( "EnableDataPagingOnResults" , false ) ;
        searchOnResults = resultsPage && queryPage && builderInputs
        .getBoolean( "SearchOnResults"  , false ) ;
        resultsLinkToDetails = resultsPage && detailsPage && builderInputs
        .getBoolean( "ResultsLinkToDetails"  , true ) ;
        resultsLinkToEvent = resultsPage && !detailsPage && builderInputs
        .getBoolean( "ResultsLinkToEvent"  , true ) ;
        resultsLinkToDetailsColumn     = builderInputs
        .getString( "ResultsLinkToDetailsColumn"  , null ) ;
        resultsToUpdate           = builderInputs
        .getString( "ResultsToUpdate" , "None" ) ;
        resultsToDelete           = getBuilderInputInterned( 
                "SearchResultsToDelete" , "No Delete Column" ) ;
        
        // Read in every setup. It decides event declaration, delivery and post-action behavior in
        // getInputValue.
        eventBehavior = builderInputs      .getString( "EventBehavior" , "Both" ) ;
        
        
        // Records the list link column under the list page name, such as "OrdersList", and the
        // results column under "OrdersSearchResults". Both go into the WebApp property that
        // getLinkToDetailsMetadata returns.
        if ( (listLinkToDetails || listLinkToEvent) 
             && !StringUtil.isEmpty( listLinkToDetailsColumn ) 
        )
        {
            addLinkToDetailsMetadata( webApp, 
                                      name + LIST , 
                                      listLinkToDetailsColumn ) ;
        }
        if ( (resultsLinkToDetails || resultsLinkToEvent) 
            && !StringUtil.isEmpty(resultsLinkToDetailsColumn ) )
        {
            addLinkToDetailsMetadata( webApp, 
                                      name + SEARCH_RESULTS_PAGE_SUFFIX , 
                                      resultsLinkToDetailsColumn ) ;
        }
        
        // Details-only setup. With no list or results page, the details page is reached through an
        // event, so its name must be supplied.
        if (detailsPage && !listPage && !resultsPage )
        { 
            detailsEventName          = builderInputs      .getString( "DetailsEventName" , null ) ;
            
            if ( detailsEventName == null )
            {
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, 
                                      Messages.getString("DSUIBuilder.0") );
                    return false ;    //$NON-NLS-1$    
            }
           
            // Looks for external properties named after the event, the shape of property the other
            // branch publishes with the behavior as value. It compares the first one's value with
            // this builder's behavior.
            ExternalModelProperties emp = SourceModelManager.getExternalModelProperties() ;
            Collection<Quadruple> quads = emp.findByProcessorAndProperty(null, detailsEventName) ;
            if ( ! quads.isEmpty() )
            {
                Quadruple first = quads.iterator().next() ;
                String declaredBehavior = first.getPropertyValue() ;
                // Warns only at design time, only when a behavior was declared and it differs
                // case-insensitively. Both behaviors are shown as their labels from
                // translateEventBehavior.
                if ( genContext.isDesignTime() && declaredBehavior != null
                    && 
                    !declaredBehavior.equalsIgnoreCase( eventBehavior ) )
                {
                    String fmt = Messages.getString("DSUIBuilder.1") ; //$NON-NLS-1$
                    String ev1 = translateEventBehavior( eventBehavior ) ;
                    String dec = translateEventBehavior( declaredBehavior ) ;
                    String msg = StringUtil.printf( fmt , ev1 , dec ) ;
                    builderCall.addMessage( BuilderCall.SEVERITY_WARNING , msg );
                }
            }
            
            // Strips at most one leading and one trailing double quote, so a name typed as "Evt"
            // with quotes becomes Evt. Quotes inside the name stay.
            if ( detailsEventName.startsWith( "\"" ) ) //$NON-NLS-1$
            {
                detailsEventName = detailsEventName.substring( 1 ) ;
            }
            if ( detailsEventName.endsWith( "\"" ) ) //$NON-NLS-1$
            {
                detailsEventName = detailsEventName
                    .substring( 0, detailsEventName.length() - 1 ) ;
            }
            
        }
        else    
        {
            // With a list or results page the event name is derived: Name "Orders" and a model ID
            // ending in "OrderModel" give "OrdersOrderModelDetailsEvent".
            final GenerationSource sourceModel = genContext.getSourceModel();
            detailsEventName = buildDetailsEventName(  sourceModel, name);
            
            // Publishes two properties only when a table links to an event. DSUI_EventFired maps
            // to the event name, and the event name maps to the behavior, the shape the lookup by
            // event name in the branch above reads.
            if ( (listPage && listLinkToEvent ) 
                    || ( resultsPage && resultsLinkToEvent ) )
            {
                genContext.addExternalModelProperty( 
                    DSUI_EVENT_FIRED_EXTERNAL_MODEL_PROP, 
                    detailsEventName ) ;
                
                genContext.addExternalModelProperty( detailsEventName, 
                                                              eventBehavior );
            }
        }
        // Interned so the post-save branches of getInputValue can test them with ==. A null value
        // makes those branches answer "main".
        postUpdate                = getBuilderInputInterned( "PostUpdate", null ) ;
        postCreate                = getBuilderInputInterned( "PostCreate"  , null ) ;
        
        
        // "Manage" in any case reads each button from IndividualButtons. Any other value turns
        // every button on, except "None", which turns them all off.
        String allButtons = builderInputs.getString( "AllButtons" , "All" ) ;
        if ( allButtons.equalsIgnoreCase( "Manage" ) )
        {
            // A missing XML or a missing element leaves a button on, because evaluateBoolFromXml
            // defaults to true.
            IXml xml = builderInputs.getXml("IndividualButtons", null ) ;
            this.listToCreate                           = evaluateBoolFromXml( xml, "ListToCreate" );
            this.listToFilter                           = evaluateBoolFromXml( xml, "ListToFilter" );
            this.applyFilter                            = evaluateBoolFromXml( xml, "ApplyFilter" );
            this.listToQuery                            = evaluateBoolFromXml( xml, "ListToQuery" );
            this.deleteCheckedOnList                    = evaluateBoolFromXml( xml, "DeleteCheckedOnList" );
            this.searchResultsToCreate                  = evaluateBoolFromXml( xml, "SearchResultsToCreate" );
            this.searchResultsToQuery                   = evaluateBoolFromXml( xml, "SearchResultsToQuery" );
            this.applyQuery                             = evaluateBoolFromXml( xml, "ApplyQuery" );
            this.searchResultsToList                    = evaluateBoolFromXml( xml, "SearchResultsToList" );
            this.deleteCheckedOnResults                 = evaluateBoolFromXml( xml, "DeleteCheckedOnSearchResults" );
            this.detailsToUpdate                        = evaluateBoolFromXml( xml, "DetailsToUpdate" );
            this.detailsToList                          = evaluateBoolFromXml( xml, "DetailsToList" );
            this.detailsToDelete                        = evaluateBoolFromXml( xml, "DetailsToDelete" );
            this.detailsToSearchResults                 = evaluateBoolFromXml( xml, "DetailsToSearchResults" );
            this.createPageSubmit                       = evaluateBoolFromXml( xml, "CreatePageSubmit" );
            this.createPageCancel                       = evaluateBoolFromXml( xml, "CreatePageCancel" );
            this.updatePageSubmit                       = evaluateBoolFromXml( xml, "UpdatePageSubmit" );
            this.updatePageCancel                       = evaluateBoolFromXml( xml, "UpdatePageCancel" );
        }
        else
        {
            // Every value other than "Manage" and "None", including the default "All", turns all
            // eighteen flags on.
            boolean b = !allButtons.equalsIgnoreCase( "None"); 
            this.listToCreate         = b ;
            this.listToFilter         = b ;
            this.applyFilter          = b ;
            this.listToQuery          = b ;
            this.deleteCheckedOnList  = b ;
            this.searchResultsToCreate      = b ;
            this.searchResultsToQuery       = b ;
            this.applyQuery           = b ;
            this.searchResultsToList  = b ;
            this.deleteCheckedOnResults     = b ;
            this.detailsToUpdate      = b ;
            this.detailsToList        = b ;
            this.detailsToDelete      = b ;
            this.detailsToSearchResults     = b ;
            this.createPageSubmit     = b ;
            this.createPageCancel     = b ;
            this.updatePageSubmit     = b ;
            this.updatePageCancel     = b ;
            
            
        }    
        
        
        // Decides between a resource bundle and inline labels. A named bundle is tried first for
        // the JVM default locale, and at this point only a bundle that actually loads keeps
        // usingResourceBundle true.
        resourceBundleName = builderInputs.getString("ResourceBundleName", null);
        usingResourceBundle = !StringUtil.isEmpty(resourceBundleName);
        // test the bundle 
        ResourceBundle bundle = null ;
        if ( usingResourceBundle )
        {
            Locale defaultLocale = Locale.getDefault();
            try 
            {
                // A missing bundle is swallowed and leaves bundle null, which sends control to the
                // label fallback below.
                bundle = LocalizedResourceBuilderBase.getResourceBundle(
                        resourceBundleName, defaultLocale.getLanguage(),
                        defaultLocale.getCountry(),this);
            }
            catch ( MissingResourceException e ){}
        }
        // No usable bundle. Inline AllLabels win if they hold at least one element; otherwise the
        // default bundle is used. So a named bundle that fails to load, with no labels present,
        // ends up as DEFAULT_BUNDLE_NAME.
        if ( bundle == null )
        {
            resourceData = builderInputs.getXml("AllLabels", null);
            
            // if no data in labels use default bundle name
            if ( resourceData == null 
                 || 
                 resourceData.getFirstChildElement() == null )
            {
                // Switches to bundle mode even if the user named no bundle, so the localized
                // resource call always gets a bundle when no labels exist.
                usingResourceBundle = true;
                resourceBundleName = DEFAULT_BUNDLE_NAME ;
            }
            else
                usingResourceBundle = false ;
        }
        
        // Country, Language and LocaleKey are read only in bundle mode; otherwise they keep
        // whatever values they already held.
        if (usingResourceBundle)
        {
            country = builderInputs.getString("Country", null);
            language = builderInputs.getString("Language", null);
            
            localeKey = builderInputs.getString("LocaleKey", null);
        }
        
        // Read independently of the bundle decision and answered as
        // LocalizedResource_EnableRuntimeLocalization.
        this.runtimeLocalization = builderInputs.getBoolean("RuntimeLocalization", false);
        

        

        // Defaults to true and is answered as the create_main_method entry.
        createMainMethod = builderInputs.getBoolean( "CreateMainMethod", true ) ;
        // Interned so the checks below can compare it with the TO_* constants by identity. An
        // unrecognised value matches none of them and passes through unchanged.
        startOnPage = getBuilderInputInterned( "StartOnPage", null ) ;

        // Drops a start page whose page is off. Details and no-details-yet starts survive only in
        // a details-only setup. A query start without a query page falls back to the results page
        // when that exists, so "ToQueryPage" with queryPage false and resultsPage true becomes
        // "ToSearchResultsPage".
        if (  startOnPage == TO_LIST_PAGE && !listPage )
            startOnPage = null ;
        else if ( startOnPage == TO_DETAILS_PAGE && (listPage || resultsPage || !detailsPage ) )
            startOnPage = null ;
        else if ( startOnPage == NO_DETAILS_YET_PAGE && (listPage || resultsPage || !detailsPage ) )
            startOnPage = null ;
        else if ( startOnPage == TO_FILTER_PAGE && !filterPage )
            startOnPage = null ;
        else if ( startOnPage == TO_QUERY_PAGE && !queryPage )
            startOnPage = resultsPage ? TO_RESULTS_PAGE : null ;
        else if ( startOnPage == TO_RESULTS_PAGE && !resultsPage )
            startOnPage = null ;

        // Default order: the list page (or its separate filter page, when the filter is not
        // inserted on the list), then query, then results, then the no-details-yet page. With a
        // list and a filter page and FilterOnList false, the start is "ToFilterPage".
        if ( startOnPage == null )
        {
            if( listPage )
                startOnPage = !filterOnList && filterPage ? TO_FILTER_PAGE : TO_LIST_PAGE ;
            else if (queryPage )
                startOnPage = TO_QUERY_PAGE ;
            else if (resultsPage )
                startOnPage = TO_RESULTS_PAGE ;
            else
                startOnPage = NO_DETAILS_YET_PAGE ;
        }
        
        // Kept as strings and passed on as the page-size entries without parsing.
        this.rowsPerPageOnList                   = builderInputs.getString( "RowsPerPageOnList", DEFAULT_ROWS_PER_PAGE) ;
        this.rowsPerPageOnResults                = builderInputs.getString( "RowsPerPageOnResults", DEFAULT_ROWS_PER_PAGE) ;
        // Without Dojo, both table features are forced off here. The branches below set them only
        // when Dojo is available, so they stay false in that case.
        if ( !isDojoAvailable() )
        {
            this.dojoColumnResizeAndReorderOnList    = false ;
            this.dojoColumnResizeAndReorderOnResults = false ;
        }    
        
        
        
        // Free-text settings. Filter validation defaults to "None" and query validation to "Both".
        this.updatePostSave                     = builderInputs.getString( "UpdatePostSave", null) ;
        this.createPostSave                     = builderInputs.getString( "CreatePostSave", null) ;
        this.preCreateAction                    = builderInputs.getString( "ActionBeforeCreate", null) ;
        this.validationForFilter                = builderInputs.getString( "ValidationForFilter", "None") ;
        this.validationForQuery                 = builderInputs.getString( "ValidationForQuery", "Both") ;
        
        // Unthemed: every setting comes from builder inputs. Only the list page template has a
        // default; other pages' templates and all style sheet overrides default to null.
        if ( !useTheme )
        {
            this.pagingControlsOnList                = builderInputs.getString( "PagingControlsOnList", 
                    SplitPagerBuilder.class.getName() ) ;
            this.usePartialRefreshForPagingOnList    = builderInputs
                .getString( "UsePartialRefreshForPagingOnList", "false") ;
            this.pagingControlsOnResults             = builderInputs
                .getString( "PagingControlsOnResults", 
                            SplitPagerBuilder.class.getName() ) ;
            this.usePartialRefreshForPagingOnResults = builderInputs
                .getString( "UsePartialRefreshForPagingOnResults", "false") ;
            this.enableRowHighlightingOnList         = builderInputs
                .getBoolean( "EnableRowHighlightingOnList", true ) ;
            this.enableRowHighlightingOnResults      = builderInputs
                .getBoolean( "EnableRowHighlightingOnResults", true ) ;
            this.rowHighlightColor                   = builderInputs
                .getString( "RowHighlightColor", DEFAULT_ROW_HIGHLIGHT_COLOR ) ;
            this.rowHighlightBackgroundColor         = builderInputs
                .getString( "RowHighlightBackgroundColor", 
                            DEFAULT_ROW_HIGHLIGHT_BACKGROUND_COLOR ) ;
            // When Dojo is present, column resize and reorder default to on for both tables.
            if ( isDojoAvailable() )
            {            
                this.dojoColumnResizeAndReorderOnList    = builderInputs
                    .getBoolean( "DojoColumnResizeAndReorderOnList", true ) ;
                this.dojoColumnResizeAndReorderOnResults = builderInputs
                    .getBoolean( "DojoColumnResizeAndReorderOnResults", true ) ;
            }
            
            
        
        
        
            // Each page URL defaults to its file under the factory dsui pages folder.
            this.listPageURL = builderInputs.getString( "ListPageURL", DEFAULT_LIST_PAGE_HTML ) ;
            this.listPageHTMLTemplate = builderInputs
                .getString( "ListPageHTMLTemplate", DEFAULT_HTML_TEMPLATE ) ;
            this.listPageStyleSheetOverride = builderInputs
                .getString( "ListPageStyleSheetOverride", null ) ;
            
            this.filterPageURL = builderInputs.getString( "FilterPageURL", DEFAULT_FILTER_HTML ) ;
            this.filterPageHTMLTemplate     = builderInputs
                .getString( "FilterPageHTMLTemplate", null ) ;
            this.filterPageStyleSheetOverride = builderInputs
                .getString( "FilterPageStyleSheetOverride", null ) ;
            
            this.searchResultsPageURL = builderInputs
                .getString( "SearchResultsPageURL", DEFAULT_SEARCH_RESULTS_HTML ) ;
            this.searchResultsPageHTMLTemplate     = builderInputs
                .getString( "SearchResultsPageHTMLTemplate", null ) ;
            this.searchResultsPageStyleSheetOverride = builderInputs
                .getString( "SearchResultsPageStyleSheetOverride", null ) ;
            
            this.queryPageURL = builderInputs.getString( "QueryPageURL", DEFAULT_QUERY_HTML ) ;
            this.queryPageHTMLTemplate     = builderInputs
                .getString( "QueryPageHTMLTemplate", null ) ;
            this.queryPageStyleSheetOverride = builderInputs
                .getString( "QueryPageStyleSheetOverride", null ) ;
            
            this.detailsPageURL = builderInputs.getString( "DetailsPageURL", DEFAULT_DETAILS_HTML ) ;
            this.detailsPageHTMLTemplate = builderInputs
                .getString( "DetailsPageHTMLTemplate", null ) ;
            this.detailsPageStyleSheetOverride = builderInputs
                .getString( "DetailsPageStyleSheetOverride", null ) ;
            
            this.noDetailsYetPage_URl = builderInputs
                .getString( "NoDetailsYetPage_URL", DEFAULT_NO_DETAILS_YET_PAGE_HTML ) ;
            
            this.updatePageURL = builderInputs.getString( "UpdatePageURL", DEFAULT_UPDATE_HTML ) ;
            this.updatePageHTMLTemplate     = builderInputs
                .getString( "UpdatePageHTMLTemplate", null ) ;
            this.updatePageStyleSheetOverride = builderInputs
                .getString( "UpdatePageStyleSheetOverride", null ) ;
            
            this.createPageURL = builderInputs.getString( "CreatePageURL", DEFAULT_CREATE_HTML ) ;
            this.createPageHTMLTemplate     = builderInputs
                .getString( "CreatePageHTMLTemplate", null ) ;
            this.createPageStyleSheetOverride = builderInputs
                .getString( "CreatePageStyleSheetOverride", null ) ;
        }
        else
        {
            // Themed: settings come from the theme keyed by Name, and the matching builder inputs
            // are ignored. Both tables read the same paging-controls key and the same
            // partial-refresh key.
            this.pagingControlsOnList
                 = Theme.getString( webApp, name, DSUI_PAGING_CONTROLS, 
                                    SplitPagerBuilder.class.getName() ) ;
            this.usePartialRefreshForPagingOnList = Theme.getString( webApp, 
                                                                             name, 
                                                                             DSUI_USE_PARTIAL_REFRESH, 
                                                                             DEFAULT_USE_PPR_FOR_PAGING) ;
            this.pagingControlsOnResults 
                 = Theme.getString( webApp, name, DSUI_PAGING_CONTROLS, 
                                    SplitPagerBuilder.class.getName() ) ;
            this.usePartialRefreshForPagingOnResults
                 = Theme.getString( webApp, name, DSUI_USE_PARTIAL_REFRESH, 
                                                       DEFAULT_USE_PPR_FOR_PAGING );
            this.enableRowHighlightingOnList
                 = Theme.getBoolean(webApp, name, DSUI_ENABLE_ROW_HIGHLIGHTING_ON_LIST, 
                                    DEFAULT_ENABLE_ROW_HIGHLIGHTS );
            this.enableRowHighlightingOnResults 
                 = Theme.getBoolean(webApp, name, DSUI_ENABLE_ROW_HIGHLIGHTING_ON_RESULTS, 
                                    DEFAULT_ENABLE_ROW_HIGHLIGHTS );
            // The colors use the Theme overload without the builder Name, unlike the other keys
            // here.
            this.rowHighlightColor 
                 = Theme.getString( webApp, DSUI_ROW_HIGHLIGHT_COLOR,
                                          DEFAULT_ROW_HIGHLIGHT_COLOR );
            this.rowHighlightBackgroundColor = Theme.getString( webApp, DSUI_ROW_HIGHLIGHT_BACKGROUNDCOLOR,
                                         DEFAULT_ROW_HIGHLIGHT_BACKGROUND_COLOR ) ;
            
            if ( isDojoAvailable() )
            {            
                this.dojoColumnResizeAndReorderOnList = Theme.getBoolean( webApp,  
                                                                          name,
                                                                          DSUI_DOJO_COLUMN_RESIZE_AND_REORDER_ON_LIST, 
                                                                          true ) ;
                this.dojoColumnResizeAndReorderOnResults   
                     = Theme.getBoolean(webApp, 
                                        name, 
                                        DSUI_DOJO_COLUMN_RESIZE_AND_REORDER_ON_RESULTS, 
                                        true ) ;
            }
            
            this.listPageURL                = Theme.getString(webApp, 
                                                     name, 
                                                     DSUI_LIST_PAGE_HTML,
                                                     DEFAULT_LIST_PAGE_HTML);      
            // The list template is resolved in two steps. A general theme template and style sheet
            // come first, then a list-specific override that falls back to them; every other page
            // then falls back to the list's result.
            this.listPageHTMLTemplate       = Theme.getString( webApp, DSUI_HTML_TEMPLATE,
                                                DEFAULT_HTML_TEMPLATE) ; 
            this.listPageStyleSheetOverride = Theme.getString( webApp, DSUI_STYLE_SHEET_OVERRIDE, null) ;
            
            this.listPageHTMLTemplate       = Theme.getString( webApp, name, DSUI_LIST_PAGE_TEMPLATE, 
                                                                                           listPageHTMLTemplate ) ;   
            this.listPageStyleSheetOverride = Theme.getString( webApp, name, 
                                                                          DSUI_LIST_PAGE_STYLE_SHEET_OVERRIDE, 
                                                                          listPageStyleSheetOverride ) ;
            
            this.filterPageURL= Theme.getString(webApp, 
                                                         name, 
                                                         DSUI_FILTER_PAGE_HTML,
                                                         DEFAULT_FILTER_HTML);     
            // Falls back to the list page template and style sheet resolved above, so those must
            // be computed first.
            this.filterPageHTMLTemplate  = Theme.getString(webApp,
                                                name,    
                                                DSUI_FILTER_PAGE_TEMPLATE, 
                                                listPageHTMLTemplate ) ;   
            this.filterPageStyleSheetOverride = Theme.getString(webApp, 
                                                                  name, 
                                                                  DSUI_FILTER_PAGE_STYLE_SHEET_OVERRIDE, 
                                                                  listPageStyleSheetOverride ) ;
            
            
            this.searchResultsPageURL = Theme.getString(webApp, 
                                                                 name, 
                                                                 DSUI_SEARCH_RESULTS_PAGE_HTML,
                                                                 DEFAULT_SEARCH_RESULTS_HTML);    
            this.searchResultsPageHTMLTemplate  = Theme.getString(webApp,
                                                        name,    
                                                        DSUI_SEARCH_PAGE_TEMPLATE, 
                                                        listPageHTMLTemplate ) ;   
            this.searchResultsPageStyleSheetOverride = Theme
                               .getString(webApp, 
                                          name, 
                                          DSUI_SEARCH_PAGE_STYLE_SHEET_OVERRIDE, 
                                          listPageStyleSheetOverride ) ;
                    
            
            this.queryPageURL= Theme.getString(webApp, 
                                                        name, 
                                                        DSUI_QUERY_PAGE_HTML,
                                                        DEFAULT_QUERY_HTML);     
            this.queryPageHTMLTemplate  = Theme.getString(webApp,
                                               name,    
                                               DSUI_QUERY_PAGE_TEMPLATE, 
                                               listPageHTMLTemplate ) ;   
            this.queryPageStyleSheetOverride = Theme.getString(webApp, 
                                                 name, 
                                                 DSUI_QUERY_PAGE_STYLE_SHEET_OVERRIDE, 
                                                 listPageStyleSheetOverride ) ;
            
            this.detailsPageURL= Theme.getString(webApp, 
                                                          name, 
                                                          DSUI_DETAILS_PAGE_HTML,
                                                          DEFAULT_DETAILS_HTML);     
            this.detailsPageHTMLTemplate  = Theme.getString(webApp,
                                                 name,    
                                                 DSUI_DETAILS_PAGE_TEMPLATE, 
                                                 listPageHTMLTemplate ) ;   
            this.detailsPageStyleSheetOverride = Theme
                              .getString(webApp, 
                                         name, 
                                         DSUI_DETAILS_PAGE_STYLE_SHEET_OVERRIDE, 
                                         listPageStyleSheetOverride ) ;
            
            
            this.noDetailsYetPage_URl = Theme.getString(webApp, 
                                                        name, 
                                                        DSUI_NO_DETAILS_YET_PAGE_HTML,
                                                        DEFAULT_NO_DETAILS_YET_PAGE_HTML);     
            
            this.updatePageURL= Theme.getString(webApp, 
                                                         name, 
                                                         DSUI_UPDATE_PAGE_HTML,
                                                         DEFAULT_UPDATE_HTML);     
            this.updatePageHTMLTemplate  = Theme.getString(webApp,
                                                name,    
                                                DSUI_UPDATE_PAGE_TEMPLATE, 
                                                listPageHTMLTemplate ) ;   
            this.updatePageStyleSheetOverride = Theme.getString(webApp, 
                                                 name, 
                                                 DSUI_UPDATE_PAGE_STYLE_SHEET_OVERRIDE, 
                                                 listPageStyleSheetOverride ) ;
            
            this.createPageURL= Theme.getString(webApp, 
                                                         name, 
                                                         DSUI_CREATE_PAGE_HTML,
                                                         DEFAULT_CREATE_HTML);     
            this.createPageHTMLTemplate  = Theme.getString(webApp,
                                                name,    
                                                DSUI_CREATE_PAGE_TEMPLATE, 
                                                listPageHTMLTemplate ) ;   
            this.createPageStyleSheetOverride = Theme.getString(webApp, 
                                                 name, 
                                                 DSUI_CREATE_PAGE_STYLE_SHEET_OVERRIDE, 
                                                 listPageStyleSheetOverride ) ;
            
            
            
        }    
        
        
        
        
        // Every field that getInputValue reads has now been set for this call.
        return true;
    }
    
    /**
     * Shared by all instances and built on first use from the builder definition.
     */
    static private Map<String, String> translateTable = null ;
    /**
     * Maps a stored behavior value to its display label for the mismatch warning. The labels come
     * from the listData and listLabels arguments of the EventBehavior input in the
     * DataServicesUserInterface builder definition, paired by position, so the label at index i is
     * returned for the value at index i.
     */
    static private String translateEventBehavior( String behavior )
    {
            
        if ( translateTable == null )
        {
            Map<String, String> t = new HashMap<String, String>() ;
            
            BuilderManager manager = BuilderManager.getManager();
            BuilderDef bdef = manager.getBuilderDef(
                "com.valvatia.builders.webapp.DataServicesUserInterface" ); //$NON-NLS-1$
            BuilderInputDefinition idef = 
                bdef.getInputDefinition( "EventBehavior" ) ; //$NON-NLS-1$
            Map<String,Object> arguments = idef.getArguments() ;
            String data = arguments.get( "listData" ).toString() ; //$NON-NLS-1$
            String values = arguments.get( "listLabels" ).toString() ; //$NON-NLS-1$
            
            List<String> dataList = StringUtil.parseDelimitedList( data ) ;
            List<String> valueList = StringUtil.parseDelimitedList( values ) ;
            // When the two lists differ in length, no pairs are stored and the table stays empty,
            // so every behavior is returned as given.
            if ( dataList.size() == valueList.size() )
            {
                for ( int i = 0 ; i < dataList.size() ;i++ )
                {
                    String d = dataList.get( i ) ;
                    String v = valueList.get( i ) ;
                    t.put( d, v ) ;
                }
            }
            translateTable = t ;
        }
        // An unknown behavior, or any behavior when the table is empty, is returned unchanged.
        String result = translateTable.get(  behavior ) ;
        if ( result == null )
            result = behavior ;
        return result ;
    }
    
    /**
     * Appends linkColumn to the list kept for pageName in the WebApp property, creating the map
     * and the list when missing. Duplicates are appended again, so two calls for the same column
     * record it twice.
     */
    public static void addLinkToDetailsMetadata( WebApp webApp, 
                                                 String pageName, 
                                                 String linkColumn )
    {
        Map<String, List<String>> metadataMap = getLinkToDetailsMetadata( webApp );
        if ( metadataMap == null)
        {
            metadataMap = new HashMap<String, List<String>>();
            webApp.putProperty( LINK_TO_DETAILS_COLUMN , metadataMap);
        }
        
        List<String> linkColumns = metadataMap.get( 
            pageName );
        if ( linkColumns == null )
        {
            linkColumns = new ArrayList<String>(1) ;
            metadataMap.put( pageName, linkColumns ) ;
        }
        linkColumns.add( linkColumn );
    }    
    
    /**
     * Returns the map stored by addLinkToDetailsMetadata, or null when no link column has been
     * recorded on this WebApp. The cast is unchecked.
     */
    public static Map<String, List<String>> getLinkToDetailsMetadata( WebApp webApp )
    {
        return (Map<String, List<String>>)webApp.getProperty( LINK_TO_DETAILS_COLUMN );
    }
    
    /**
     * Reads a string input and interns it, so callers can compare the result with string literals
     * using ==. A null result stays null.
     */
    private String getBuilderInputInterned( String inputName, 
                                            String defaultValue )
    {
        String result = builderInputs.getString( inputName, defaultValue ) ;
        if( result != null )
            result = result.intern() ;
        return result ;
    }
    
    /**
     * Returns true unless the element text is exactly "false". A missing XML, a missing element,
     * "FALSE" or any other text all count as on.
     */
    private boolean evaluateBoolFromXml( IXml xml, String buttonID )
    {
        boolean result = true ;
        if ( xml != null )
        {
            String text = xml.getText( buttonID ) ;
            if ( "false".equals( text) ) //$NON-NLS-1$
                result = false ;
        }
        return result ;
    }
    
    /**
     * Without Pages every page is on. op names both the Pages element and the logical operation.
     */
    private boolean pageIsActive( String op, boolean checkLogicalOperation )
    {
        boolean active = false ;
        // An absent Pages XML, an absent element, or text "true" in any case turns the page on;
        // any other text turns it off.
        String bText = pages == null ? null : pages.getText( op ) ;
        active = bText == null ||
                    bText.equalsIgnoreCase( "true" ) ; //$NON-NLS-1$
        // Pages backed by an operation also need a logical operation of that name with a non-empty
        // operation name. Without one the page is off, whatever Pages says.
        if ( active && checkLogicalOperation )
        {
            LogicalOperationDescriptor logicalOperation = 
                service.getLogicalOperation( op ) ;
            if ( logicalOperation == null 
                 || 
                 StringUtil.isEmpty( logicalOperation.getOperationName() ) )
            {
                active = false ;
            }    
        }    
        return active ;
    }
        
    
    /**
     * Inherits the static values of DataServicesUserInterface.BuilderStaticValues and adds none of
     * its own.
     */
    public interface BDF extends DataServicesUserInterface.BuilderStaticValues {}

    /**
     * Names that getInputValue splits out of a profiled input name: those starting with "dsui_"
     * are profiles, the rest are entries within a profile. As compile-time constants they are
     * interned, so getInputValue can compare its interned pieces with ==. DataPage_TemplateFile
     * and DataPage_StyleSheetOverride recur in several profiles, each with a page-specific answer.
     */
    public interface Constants
    {
      public static final String dsui_DetailPage = "dsui_DetailPage"; //$NON-NLS-1$
      public static final String AssignArgIdToDetailActionId = "AssignArgIdToDetailActionId"; //$NON-NLS-1$
      public static final String AssignSelectedRowIDtoDetailsActionID = "AssignSelectedRowIDtoDetailsActionID"; //$NON-NLS-1$
      public static final String ClientEventHandler_BuilderCallEnabled = "ClientEventHandler_BuilderCallEnabled"; //$NON-NLS-1$
      public static final String DetailEventDeclarationEnabled = "DetailEventDeclarationEnabled"; //$NON-NLS-1$
      public static final String DetailEventServerSideEnabled = "DetailEventServerSideEnabled"; //$NON-NLS-1$
      public static final String DetailPageImportedPageEnabled = "DetailPageImportedPageEnabled"; //$NON-NLS-1$
      public static final String DetailsFetchAction = "DetailsFetchAction"; //$NON-NLS-1$
      public static final String DetailsPageDataPageVariable = "DetailsPageDataPageVariable"; //$NON-NLS-1$
      
      public static final String DetailsPageEnabled = "DetailsPageEnabled"; //$NON-NLS-1$
      
      public static final String EventDeclaration_ClientSideDelivery = "EventDeclaration_ClientSideDelivery"; //$NON-NLS-1$
      public static final String ToDetailsPage_EventName = "ToDetailsPage_EventName"; //$NON-NLS-1$
      public static final String detailsFromServiceBool = "detailsFromServiceBool"; //$NON-NLS-1$
      public static final String NoDetailsYetPageRequired = "NoDetailsYetPageRequired"; //$NON-NLS-1$
      public static final String Fire_DetailEventName_Event = "Fire_DetailEventName_Event"; //$NON-NLS-1$
      public static final String Fire_DetailEventName_Arg_id = "Fire_DetailEventName_Arg_id"; //$NON-NLS-1$
      public static final String DetailPageToUpdatePageButtonEnabled = "DetailPageToUpdatePageButtonEnabled"; //$NON-NLS-1$
      public static final String DetailsPage_BackToListButtonEnabled = "DetailsPage_BackToListButtonEnabled"; //$NON-NLS-1$
      public static final String DetailsPage_BackToListAction = "DetailsPage_BackToListAction"; //$NON-NLS-1$
      public static final String AssignToDetailInputFromArgument = "AssignToDetailInputFromArgument"; //$NON-NLS-1$
      public static final String AssignSelectedRowIDFromArgument = "AssignSelectedRowIDFromArgument"; //$NON-NLS-1$
      public static final String DeleteFromDetails_ActionList_Enabled = "DeleteFromDetails_ActionList_Enabled"; //$NON-NLS-1$
      public static final String AssignDetailsIDToDeleteInputsID = "AssignDetailsIDToDeleteInputsID"; //$NON-NLS-1$
      public static final String DetailsPage_DeleteButton_Enabled = "DetailsPage_DeleteButton_Enabled"; //$NON-NLS-1$
      public static final String CoopPortletTarget_Enabled = "CoopPortletTarget_Enabled"; //$NON-NLS-1$
      public static final String CoopPortletSource_Enabled = "CoopPortletSource_Enabled"; //$NON-NLS-1$
      public static final String EventLink_PostActionBehavior = "EventLink_PostActionBehavior"; //$NON-NLS-1$
      
      /**
       * The two values returned for the EventLink_PostActionBehavior entry.
       */
      public static final String EventLink_PostActionBehavior_Default = "Default"; //$NON-NLS-1$
      public static final String EventLink_PostActionBehavior_AlwaysReload = "AlwaysReload"; //$NON-NLS-1$
      
      public static final String EventDeclaration_ServerDelivery = "EventDeclaration_ServerDelivery" ;
      
      public static final String dsui_QueryPage = "dsui_QueryPage"; //$NON-NLS-1$
      public static final String QueryPageEnabled = "QueryPageEnabled"; //$NON-NLS-1$
      public static final String QueryPage_DataPageVariable = "QueryPage_DataPageVariable"; //$NON-NLS-1$
      public static final String QueryPage_ImportedPageEnabled = "QueryPage_ImportedPageEnabled"; //$NON-NLS-1$
      public static final String QueryPage_SubmitButtonEnabled = "QueryPage_SubmitButtonEnabled"; //$NON-NLS-1$
      public static final String QueryPage_ValidateFromSchema = "QueryPage_ValidateFromSchema"; //$NON-NLS-1$
      public static final String dsui_Startup = "dsui_Startup"; //$NON-NLS-1$
      public static final String StartOnPage = "StartOnPage"; //$NON-NLS-1$
      public static final String dsui_FilterPage = "dsui_FilterPage"; //$NON-NLS-1$
      public static final String FilterPageDataPageVariable = "FilterPageDataPageVariable"; //$NON-NLS-1$
      public static final String FilterPageEnabled = "FilterPageEnabled"; //$NON-NLS-1$
      public static final String FilterPageImportedPageEnabled = "FilterPageImportedPageEnabled"; //$NON-NLS-1$
      public static final String SubmitFilterButtonEnabled = "SubmitFilterButtonEnabled"; //$NON-NLS-1$
      public static final String FilterPage_ValidateFromSchema = "FilterPage_ValidateFromSchema" ;
      public static final String dsui_UpdatePage = "dsui_UpdatePage"; //$NON-NLS-1$
      public static final String UpdateAction = "UpdateAction"; //$NON-NLS-1$
      public static final String UpdatePageDataPageVariable = "UpdatePageDataPageVariable"; //$NON-NLS-1$
      public static final String UpdatePageEnabled = "UpdatePageEnabled"; //$NON-NLS-1$
      public static final String UpdatePageImportedPageEnabled = "UpdatePageImportedPageEnabled"; //$NON-NLS-1$
      public static final String AssignSelectedRowToUpdateInputs = "AssignSelectedRowToUpdateInputs"; //$NON-NLS-1$
      public static final String ToUpdatePageUsingDetailsOpResultsEnabled = "ToUpdatePageUsingDetailsOpResultsEnabled"; //$NON-NLS-1$
      public static final String ToUpdatePageUsingSelectedRowEnabled = "ToUpdatePageUsingSelectedRowEnabled"; //$NON-NLS-1$
      public static final String AssignDetailOpResultsToUpdateOpInputs = "AssignDetailOpResultsToUpdateOpInputs"; //$NON-NLS-1$
      public static final String UpdatePage_SubmitButtonEnabled = "UpdatePage_SubmitButtonEnabled"; //$NON-NLS-1$
      public static final String UPdatePage_CancelButtonEnabled = "UPdatePage_CancelButtonEnabled"; //$NON-NLS-1$
      public static final String ActionAfterUpdate = "ActionAfterUpdate"; //$NON-NLS-1$
      public static final String CloneAndCleanForUpdateMethodBody = "CloneAndCleanForUpdateMethodBody"; //$NON-NLS-1$
      public static final String UpdatePage_PostSaveMethod = "UpdatePage_PostSaveMethod"; //$NON-NLS-1$
      public static final String dsui_SearchResultsPage = "dsui_SearchResultsPage"; //$NON-NLS-1$
      public static final String ContinueFromSRPageMethodBody = "ContinueFromSRPageMethodBody"; //$NON-NLS-1$
      public static final String ContinueFromSRPageMethodEnabled = "ContinueFromSRPageMethodEnabled"; //$NON-NLS-1$
      public static final String RefIDFieldInSRPageLoopVar = "RefIDFieldInSRPageLoopVar"; //$NON-NLS-1$
      public static final String SRPageBackButtonEnabled = "SRPageBackButtonEnabled"; //$NON-NLS-1$
      public static final String SRPageLinkToDetailPageEnabled = "SRPageLinkToDetailPageEnabled"; //$NON-NLS-1$
      public static final String SRPageLinkToEventEnabled = "SRPageLinkToEventEnabled"; //$NON-NLS-1$
      public static final String SearchResultsAction = "SearchResultsAction"; //$NON-NLS-1$
      public static final String SearchResultsPageEnabled = "SearchResultsPageEnabled"; //$NON-NLS-1$
      public static final String SearchResultsPageImportedPageEnabled = "SearchResultsPageImportedPageEnabled"; //$NON-NLS-1$
      public static final String SsearchResultsPage_DataPageVariable = "SsearchResultsPage_DataPageVariable"; //$NON-NLS-1$
      public static final String PageLocation_Tag = "PageLocation_Tag" ;
      public static final String ResultsPage_Table_Selector = "ResultsPage_Table_Selector"; //$NON-NLS-1$
      public static final String Insert_QueryPage_BuilderCallEnabled = "Insert_QueryPage_BuilderCallEnabled"; //$NON-NLS-1$
      
      public static final String ResultsPage_UseTheme = "ResultsPage_UseTheme" ;
      public static final String ResultsPage_EnableDataPaging = "ResultsPage_EnableDataPaging"; //$NON-NLS-1$
      public static final String ResultsPage_DataPagingPageSize = "ResultsPage_DataPagingPageSize"; //$NON-NLS-1$
      public static final String ResultsPage_Pager_UITypeOverride = "ResultsPage_Pager_UITypeOverride" ;
      public static final String ResultsPage_Pager_UsePartialPageRefresh = "ResultsPage_Pager_UsePartialPageRefresh" ;
      
      public static final String ResultsPage_CreateButton_Enabled = "ResultsPage_CreateButton_Enabled"; //$NON-NLS-1$
      public static final String ResultsPage_ToListPage_ButtonEnabled = "ResultsPage_ToListPage_ButtonEnabled"; //$NON-NLS-1$
      public static final String ResultsPage_DeleteColumnStyle = "ResultsPage_DeleteColumnStyle"; //$NON-NLS-1$
      public static final String ResultsPage_DeleteColumnEnabled = "ResultsPage_DeleteColumnEnabled"; //$NON-NLS-1$
      public static final String ResultsPage_KeyField = "ResultsPage_KeyField"; //$NON-NLS-1$
      public static final String ResultsPage_AddOtherColumns = "ResultsPage_AddOtherColumns"; //$NON-NLS-1$
      public static final String ResultsPage_ToUpdatePage_ActionListEnabled = "ResultsPage_ToUpdatePage_ActionListEnabled"; //$NON-NLS-1$
      public static final String ResultsPageToUpdatePageViaDetailsOpActionEnabled = "ResultsPageToUpdatePageViaDetailsOpActionEnabled"; //$NON-NLS-1$
      public static final String ResultsPageToUpdatePageViaSelectedRowDataActionEnabled = "ResultsPageToUpdatePageViaSelectedRowDataActionEnabled"; //$NON-NLS-1$
      public static final String ResultsPageCallSaveSelectedRowDataAction = "ResultsPageCallSaveSelectedRowDataAction"; //$NON-NLS-1$
      public static final String ResultsPage_LinkToUpdatePage_Enabled = "ResultsPage_LinkToUpdatePage_Enabled"; //$NON-NLS-1$
      public static final String ResultsPage_ButtonToUpdatePage_Enabled = "ResultsPage_ButtonToUpdatePage_Enabled"; //$NON-NLS-1$
      public static final String ResultsPage_DojoTableFeatures_Enabled = "ResultsPage_DojoTableFeatures_Enabled"; //$NON-NLS-1$
      public static final String ResultsPage_Highlighter_Enabled = "ResultsPage_Highlighter_Enabled"; //$NON-NLS-1$
      public static final String ResultsToDeleteIsNOTCheckedStyle = "ResultsToDeleteIsNOTCheckedStyle"; //$NON-NLS-1$
      public static final String ResultsPageDeleteCheckedButtonEnabled = "ResultsPageDeleteCheckedButtonEnabled"; //$NON-NLS-1$
      public static final String ResultsPage_PageAutoDelete_TagName = "ResultsPage_PageAutoDelete_TagName"; //$NON-NLS-1$
      public static final String dsui_ViewPage = "dsui_ViewPage"; //$NON-NLS-1$
      public static final String ContinueFromViewMethodBody = "ContinueFromViewMethodBody"; //$NON-NLS-1$
      public static final String ContinueFromViewMethodEnabled = "ContinueFromViewMethodEnabled"; //$NON-NLS-1$
      public static final String PrepareViewPageAction = "PrepareViewPageAction"; //$NON-NLS-1$
      public static final String RefIDFieldFromViewLoopVar = "RefIDFieldFromViewLoopVar"; //$NON-NLS-1$
      public static final String VPageToDetaillinkEnabled = "VPageToDetaillinkEnabled"; //$NON-NLS-1$
      public static final String ViewPageCreateNewButtonEnabled = "ViewPageCreateNewButtonEnabled"; //$NON-NLS-1$
      public static final String ViewPageEnabled = "ViewPageEnabled"; //$NON-NLS-1$
      public static final String ViewPageImportedPageEnabled = "ViewPageImportedPageEnabled"; //$NON-NLS-1$
      public static final String ViewPageLinkToEventEnabled = "ViewPageLinkToEventEnabled"; //$NON-NLS-1$
      public static final String ViewPage_DataPageVariable = "ViewPage_DataPageVariable"; //$NON-NLS-1$
      public static final String PageLocation_ForLink = "PageLocation_ForLink"; //$NON-NLS-1$
      public static final String ListPage_Table_PageAuto_Selector = "ListPage_Table_PageAuto_Selector"; //$NON-NLS-1$
      public static final String InsertFilter_OnListPage_BuilderCallEnabled = "InsertFilter_OnListPage_BuilderCallEnabled"; //$NON-NLS-1$
      
      
      public static final String ListPage_UseTheme = "ListPage_UseTheme" ;
      public static final String ListPage_EnableDataPaging = "ListPage_EnableDataPaging"; //$NON-NLS-1$
      public static final String ListPage_DataPagingPageSize = "ListPage_DataPagingPageSize"; //$NON-NLS-1$
      public static final String ListPage_Pager_UITypeOverride = "ListPage_Pager_UITypeOverride" ;
      public static final String ListPage_Pager_UsePartialPageRefresh = "ListPage_Pager_UsePartialPageRefresh" ;
      
      public static final String ListPage_BackToFilterButtonEnabled = "ListPage_BackToFilterButtonEnabled"; //$NON-NLS-1$
      public static final String ListPage_toQueryPage_ButtonEnabled = "ListPage_toQueryPage_ButtonEnabled"; //$NON-NLS-1$
      public static final String ListPage_DeleteColumnStyle = "ListPage_DeleteColumnStyle"; //$NON-NLS-1$
      public static final String ListPage_DeleteColumnEnabled = "ListPage_DeleteColumnEnabled"; //$NON-NLS-1$
      public static final String AssignArgIdToDeleteInputs = "AssignArgIdToDeleteInputs"; //$NON-NLS-1$
      public static final String DeleteOperationAction = "DeleteOperationAction"; //$NON-NLS-1$
      public static final String ListPage_KeyField = "ListPage_KeyField"; //$NON-NLS-1$
      public static final String ListPage_AddOtherColumns = "ListPage_AddOtherColumns"; //$NON-NLS-1$
      public static final String ListPage_ToUpdatePage_ActionListEnabled = "ListPage_ToUpdatePage_ActionListEnabled"; //$NON-NLS-1$
      public static final String ListPageToUpdatePageViaDetailsOpActionEnabled = "ListPageToUpdatePageViaDetailsOpActionEnabled"; //$NON-NLS-1$
      public static final String ListPageToUpdatePageViaSelectedRowDataActionEnabled = "ListPageToUpdatePageViaSelectedRowDataActionEnabled"; //$NON-NLS-1$
      public static final String ListPageCallSaveSelectedRowDataAction = "ListPageCallSaveSelectedRowDataAction"; //$NON-NLS-1$
      public static final String ListPage_LinkToUpdatePage_Enabled = "ListPage_LinkToUpdatePage_Enabled"; //$NON-NLS-1$
      public static final String ListPage_ButtonToUpdatePage_Enabled = "ListPage_ButtonToUpdatePage_Enabled"; //$NON-NLS-1$
      public static final String ListPage_DojoTableFeatures_Enabled = "ListPage_DojoTableFeatures_Enabled"; //$NON-NLS-1$
      public static final String ListPage_Highlighter_Enabled = "ListPage_Highlighter_Enabled"; //$NON-NLS-1$
      public static final String Highlighter_BackgroundColor = "Highlighter_BackgroundColor"; //$NON-NLS-1$
      public static final String Highlighter_Color = "Highlighter_Color"; //$NON-NLS-1$
      public static final String ListToDeleteIsNOTCheckedStyle = "ListToDeleteIsNOTCheckedStyle"; //$NON-NLS-1$
      public static final String ListPageDeleteCheckedButtonEnabled = "ListPageDeleteCheckedButtonEnabled"; //$NON-NLS-1$
      public static final String ListPage_PageAutoDelete_TagName = "ListPage_PageAutoDelete_TagName"; //$NON-NLS-1$
      public static final String dsui_CreatePage = "dsui_CreatePage"; //$NON-NLS-1$
      public static final String ActionAfterCreate = "ActionAfterCreate"; //$NON-NLS-1$
      public static final String CreateAction = "CreateAction"; //$NON-NLS-1$
      public static final String CreatePageDataPageVariable = "CreatePageDataPageVariable"; //$NON-NLS-1$
      public static final String CreatePageEnabled = "CreatePageEnabled"; //$NON-NLS-1$
      public static final String CreatePageImportedPageEnabled = "CreatePageImportedPageEnabled"; //$NON-NLS-1$
      public static final String CreatePageIndirectReturnEnabled = "CreatePageIndirectReturnEnabled"; //$NON-NLS-1$
      public static final String CreatePageSubmitButtonEnabled = "CreatePageSubmitButtonEnabled"; //$NON-NLS-1$
      public static final String PreCreatePageAction = "PreCreatePageAction"; //$NON-NLS-1$
      public static final String EnablePreCreatePageAction = "EnablePreCreatePageAction"; //$NON-NLS-1$
      public static final String CreatePage_CancelButtonEnabled = "CreatePage_CancelButtonEnabled"; //$NON-NLS-1$
      public static final String ToCreatePage_AssignOptionalIDToDetailsInputs_Action = "ToCreatePage_AssignOptionalIDToDetailsInputs_Action"; //$NON-NLS-1$
      public static final String ClearCreateOpInputs = "ClearCreateOpInputs"; //$NON-NLS-1$
      public static final String CreatePage_PostSaveMethod = "CreatePage_PostSaveMethod"; //$NON-NLS-1$
      public static final String dsui_Base = "dsui_Base"; //$NON-NLS-1$
      public static final String CreatePageURL = "CreatePageURL"; //$NON-NLS-1$
      public static final String DetailsPageURL = "DetailsPageURL"; //$NON-NLS-1$
      public static final String NoDetailsYetPage_URl = "NoDetailsYetPage_URl"; //$NON-NLS-1$
      public static final String FilterPage_URL = "FilterPage_URL"; //$NON-NLS-1$
      public static final String QueryPageURL = "QueryPageURL"; //$NON-NLS-1$
      public static final String SearchResultsPage_URL = "SearchResultsPage_URL"; //$NON-NLS-1$
      public static final String SelectedRowVariableEnabled = "SelectedRowVariableEnabled"; //$NON-NLS-1$
      
      public static final String UpdatePage_URL = "UpdatePage_URL"; //$NON-NLS-1$
      
      public static final String View_Page_URL = "View_Page_URL"; //$NON-NLS-1$
      
      public static final String always_false = "always_false"; //$NON-NLS-1$
      public static final String create_main_method = "create_main_method"; //$NON-NLS-1$
      public static final String SaveSelectedMethodBody = "SaveSelectedMethodBody"; //$NON-NLS-1$
      
      public static final String LocalizedResource_ResourceBundleName = "LocalizedResource_ResourceBundleName"; //$NON-NLS-1$
      
      public static final String LocalizedResource_BuilderCallEnabled = "LocalizedResource_BuilderCallEnabled"; //$NON-NLS-1$
      
      public static final String LocalizedResource_EnableRuntimeLocalization = "LocalizedResource_EnableRuntimeLocalization"; //$NON-NLS-1$
      public static final String SelectedRowSchema = "SelectedRowSchema" ;
      
      public static final String DataPage_TemplateFile = "DataPage_TemplateFile" ;
      
      public static final String DataPage_StyleSheetOverride 
        = "DataPage_StyleSheetOverride" ;
      
    } 
    
    // this is input Get method
    protected Object getInputValue(BuilderInputs builderInputs, String builderInputName)
    {
        // A null or empty name yields null at once. Otherwise the name is split into profile and
        // entry and matched in the branches below. Boolean entries set br and setBR and come back
        // as "true" or "false"; string entries set result. A null result, from no match or from a
        // helper that found nothing, goes to the superclass.
        if ( builderInputName == null 
             ||
             builderInputName.length() == 0 )
        {
            return null ;
        }    
        
        String modelID = genContext.getSourceModel().getModelID();
        modelID = modelID.substring(modelID.lastIndexOf('.') + 1);
        
        
        // Splits at the first underscore at index 5 or later, skipping the one inside "dsui_".
        // "dsui_ViewPage_ViewPageEnabled" gives profile "dsui_ViewPage" and entry
        // "ViewPageEnabled"; "dsui_Base_always_false" gives "dsui_Base" and "always_false". The
        // name must contain such an underscore, or substring receives -1 and throws.
        int pos = builderInputName.indexOf('_', 5);
        String profile = builderInputName.substring(0, pos);
        String entry = builderInputName.substring(pos + 1);

        // Interning lets the branches compare profile and entry with the Constants literals by
        // identity.
        profile = profile.intern();
        entry = entry.intern();
        String result = null;
        // br holds a boolean answer. setBR marks the entry as boolean, so a false answer is still
        // reported as "false" instead of falling through to the superclass.
        boolean br = false;
        boolean setBR = false;
        if (profile == Constants.dsui_DetailPage) //$NON-NLS-1$
        {
            if (entry == Constants.AssignArgIdToDetailActionId) //$NON-NLS-1$
            {
                // Assigns the action's id argument to the details operation's key input, for
                // example
                // "Assignment!DataServices/OrderSvc/getOrder/inputs/OrderRequest/id=${Arguments/id}".
                result = buildAssignmentActionForOperationInput(detailsOp, "=${Arguments/id}"); //$NON-NLS-1$
            }
            else if (entry == Constants.AssignSelectedRowIDtoDetailsActionID) //$NON-NLS-1$
            {
                // The list operation wins when both exist. The details input is fed from the saved
                // selected row, for example "=${Variables/OrdersSelectedRow/Order/OrderID}". When
                // the results schema has no row element, the result stays null and the superclass
                // answers.
                LogicalOperationDescriptor logOp = listOp != null ? listOp : resultsOp;
                if( logOp != null)
                {
                    String nameForSourceOp = getSchemaSecondNameForOperation(logOp, false);
                    if( nameForSourceOp != null )
                    {
                        String rhs = StringUtil.strcat("=${Variables/", //$NON-NLS-1$ 
                                                       name,
                                                       "SelectedRow/", //$NON-NLS-1$ 
                                                       nameForSourceOp,
                                                       "/", //$NON-NLS-1$ 
                                                       logOp.getKeyFieldProduced(),
                                                       "}"); //$NON-NLS-1$ 
                        result = buildAssignmentActionForOperationInput(detailsOp, rhs);
                    }
                }
            }
            else if (entry == Constants.ClientEventHandler_BuilderCallEnabled) //$NON-NLS-1$
            {
                // A client-side handler only in a details-only setup with "Both" or "Clientside"
                // delivery.
                br = detailsPage && !listPage && !resultsPage && 
                    ( eventBehavior.equalsIgnoreCase( "Both" ) || 
                       eventBehavior.equalsIgnoreCase("Clientside" )
                    );
                setBR = true;
            }
            else if (entry == Constants.DetailEventDeclarationEnabled) //$NON-NLS-1$
            {
                // PropertyBroker mode never declares the event here. Otherwise the event is
                // declared for a details-only setup that has an event name, or for a list or
                // results page that links to an event.
                if ( eventBehavior.equalsIgnoreCase( "PropertyBroker" ) ) //$NON-NLS-1$
                {
                    br = false ;
                }    
                else                     
                {
                    br = detailsPage && !listPage && !resultsPage && detailsEventName != null;
                    br |= listPage && listLinkToEvent || resultsPage && resultsLinkToEvent;
                }    
                setBR = true;
            }
            else if (entry == Constants.DetailEventServerSideEnabled) //$NON-NLS-1$
            {
                // Server-side handling needs a details-only setup with an event name and any
                // behavior other than "Clientside".
                br = detailsPage && !listPage && !resultsPage && detailsEventName != null &&
                        ! eventBehavior.equalsIgnoreCase( "Clientside" ); //$NON-NLS-1$
                setBR = true;
            }
            else if (entry == Constants.DetailPageImportedPageEnabled) //$NON-NLS-1$
            {
                // The imported details page is enabled only when the WebApp has no page named Name
                // plus "Detail" yet.
                br = detailsPage && pageNeedsCreation( DETAIL_PAGE_SUFFIX ) ;
                setBR = true;
            }
            else if (entry == Constants.DetailsFetchAction) //$NON-NLS-1$
            {
                // The details fetch action is the data-service path of the operation, for example
                // "DataServices/OrderSvc/getOrder".
                result = buildActionForOperation(detailsOp);
            }    
            else if (entry == Constants.DetailsPageDataPageVariable) //$NON-NLS-1$
            {
                // The data page is bound to the details operation's results, for example
                // "DataServices/OrderSvc/getOrder/results".
                result = buildActionForOperation(detailsOp) + SLASH_RESULTS; //$NON-NLS-1$    
            }
            else if (entry == Constants.DetailsPageEnabled) //$NON-NLS-1$
            {
                br = detailsPage;
                setBR = true;
            }
            else if ( entry == Constants.EventDeclaration_ClientSideDelivery )
            {
                // Client-side delivery for "Clientside" and "Both"; the server-delivery entry
                // below covers "Both" and "Factory".
                br = eventBehavior.equalsIgnoreCase( "Clientside" ) //$NON-NLS-1$
                                         || 
                                         eventBehavior.equalsIgnoreCase( "Both" ) ; //$NON-NLS-1$
                setBR = true ;
            }    
            else if ( entry == Constants.ToDetailsPage_EventName )
            {
                // Null only if gatherInputs never set it, which cannot happen once it returns
                // true.
                result = detailsEventName ; 
            }    
            else if (entry == Constants.detailsFromServiceBool) //$NON-NLS-1$
            {
                // Always reported as "true".
                br = true;
                setBR = true;
            }
            else if (entry == Constants.NoDetailsYetPageRequired) //$NON-NLS-1$
            {
                // The no-details-yet page exists only in a details-only setup, which is also the
                // only setup where it can be the start page.
                br = detailsPage && !listPage && !resultsPage;
                setBR = true;
            }
            else if (entry == Constants.Fire_DetailEventName_Event) //$NON-NLS-1$
            {
                // Action name for firing the event: the property broker prefix or "fire", followed
                // by the event name, for example "fireOrdersOrderModelDetailsEvent". The Arg_id
                // entry below appends "_Arg_id" to the same name.
                result = eventBehavior.equalsIgnoreCase( "PropertyBroker" ) //$NON-NLS-1$
                                                             ? "pb286Action_"
                                                             : "fire" ;
                result += detailsEventName ;
            }    
            else if (entry == Constants.Fire_DetailEventName_Arg_id) //$NON-NLS-1$
            {
                result = eventBehavior.equalsIgnoreCase( "PropertyBroker" ) //$NON-NLS-1$
                                                             ? "pb286Action_"
                                                             : "fire" ;
                result = StringUtil.strcat(result, detailsEventName, "_Arg_id");
            }
            else if (entry == Constants.DetailPageToUpdatePageButtonEnabled) //$NON-NLS-1$
            {
                // Button from details to update needs both pages and the detailsToUpdate flag.
                br = detailsPage && updatePage && detailsToUpdate ;
                setBR = true;
            }
            else if (entry == Constants.DetailsPage_BackToListButtonEnabled) //$NON-NLS-1$
            {
                // A back button needs a list or results page to go back to.
                br = detailsPage && (listPage || resultsPage) && detailsToList;
                setBR = true;
            }
            else if (entry == Constants.DetailsPage_BackToListAction) //$NON-NLS-1$
            {
                // Back target is the list page when present, otherwise the search results page,
                // for example "OrdersToSearchResultsPage".
                result = name + (listPage ? TO_LIST_PAGE : TO_RESULTS_PAGE);
            }
            else if (entry == Constants.AssignToDetailInputFromArgument) //$NON-NLS-1$
            {
                result = buildAssignmentActionForOperationInput(detailsOp, "=${Arguments/id}"); //$NON-NLS-1$
            }
            else if (entry == Constants.AssignSelectedRowIDFromArgument) //$NON-NLS-1$
            {
                LogicalOperationDescriptor logOp = listOp != null ? listOp : resultsOp;
                if( logOp != null )
                {
                    String nameForSourceOp = getSchemaSecondNameForOperation(logOp,
                                                                             false);
                    if( nameForSourceOp != null )
                    {
                        // Unlike the other assignments, this one writes into the selected row
                        // variable:
                        // "Assignment!Variables/OrdersSelectedRow/Order/OrderID=${Arguments/id}".
                        String lhs = StringUtil.strcat("Variables/", //$NON-NLS-1$ 
                                                       name,
                                                       "SelectedRow/",  //$NON-NLS-1$ 
                                                       nameForSourceOp,
                                                       "/", //$NON-NLS-1$ 
                                                       logOp.getKeyFieldProduced());
                        String rhs = "${Arguments/id}"; //$NON-NLS-1$ 
                        result = StringUtil.strcat("Assignment!", lhs, "=", rhs); //$NON-NLS-1$ 
                    }
                }
            }
            else if (entry == Constants.DeleteFromDetails_ActionList_Enabled) //$NON-NLS-1$
            {
                // Delete from details needs both the details page and a Delete operation.
                br = detailsPage && deleteOps;
                setBR = true;
            }
            else if (entry == Constants.AssignDetailsIDToDeleteInputsID) //$NON-NLS-1$
            {
                // Copies the details operation's key input into the delete operation's key input,
                // so the delete uses the same key as the details fetch. The right side reads like
                // "=${DataServices/OrderSvc/getOrder/inputs/OrderRequest/id}".
                String topNodeName = getSchemaTopNameForOperation(detailsOp, true);
                String id = detailsOp.getKeyFieldRequired();
                String rhs = StringUtil.strcat("=${", buildActionForOperation(detailsOp), //$NON-NLS-1$ 
                                               "/inputs/", topNodeName, "/", id, "}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
                result = buildAssignmentActionForOperationInput(deleteOp, rhs);
            }
            else if (entry == Constants.DetailsPage_DeleteButton_Enabled) //$NON-NLS-1$
            {
                // The delete button on the details page also needs the detailsToDelete button
                // flag.
                br = detailsPage && deleteOps && detailsToDelete;
                setBR = true;
            }
            else if (entry == Constants.CoopPortletTarget_Enabled) //$NON-NLS-1$
            {
                // Property broker target only in a details-only setup.
                br = detailsPage && !resultsPage && !listPage && eventBehavior.equalsIgnoreCase( "PropertyBroker" ) ; //$NON-NLS-1$
                setBR = true;
            }
            
            else if (entry == Constants.CoopPortletSource_Enabled) //$NON-NLS-1$
            {
                // The counterpart of the target: a source for list or results pages when there is
                // no details page.
                br = !detailsPage && ( resultsPage || listPage ) && 
                          eventBehavior.equalsIgnoreCase( "PropertyBroker" ) ; //$NON-NLS-1$
                setBR = true;
            }    
            else if (entry == Constants.EventLink_PostActionBehavior) //$NON-NLS-1$
            {
                // Factory and PropertyBroker delivery reload after the event link; the other modes
                // use the default behavior.
                if ( eventBehavior.equalsIgnoreCase( "Factory" )  //$NON-NLS-1$
                     ||
                     eventBehavior.equalsIgnoreCase( "PropertyBroker" ) //$NON-NLS-1$
                   )
                {
                    result = Constants.EventLink_PostActionBehavior_AlwaysReload ;
                }
                else
                    result = Constants.EventLink_PostActionBehavior_Default ;
            }        
            else if (entry == Constants.EventDeclaration_ServerDelivery )
            {
                // Server delivery for "Both" and "Factory"; "Clientside" and "PropertyBroker" turn
                // it off.
                br =      eventBehavior.equalsIgnoreCase( "Both" ) ||  //$NON-NLS-1$
                          eventBehavior.equalsIgnoreCase( "Factory" ) ;  //$NON-NLS-1$
                setBR = true;
            }
            else if (entry == Constants.DataPage_TemplateFile )
            {
                // Template chosen in gatherInputs, from inputs or from the theme; may be null, in
                // which case the superclass answers.
                result = detailsPageHTMLTemplate ;
            }
            else if (entry == Constants.DataPage_StyleSheetOverride )
            {
                result = detailsPageStyleSheetOverride ;
            }
        }
        else if (profile == Constants.dsui_Startup) //$NON-NLS-1$
        {
            if (entry == Constants.StartOnPage) //$NON-NLS-1$
            {
                // Full start action, for example "OrdersToListPage". It is never null, because
                // gatherInputs always sets startOnPage.
                result = name + startOnPage ;
            }
        }
        else if (profile == Constants.dsui_FilterPage) //$NON-NLS-1$
        {
            if (entry == Constants.FilterPageDataPageVariable) //$NON-NLS-1$
            {
                // The filter page edits the list operation's inputs, for example
                // "DataServices/OrderSvc/getOrders/inputs".
                result = buildActionForOperation(listOp) + SLASH_INPUTS;
            }
            else if (entry == Constants.FilterPageEnabled) //$NON-NLS-1$
            {
                // Already includes the check that the list operation has inputs.
                br = filterPage;
                setBR = true;
            }
            else if (entry == Constants.FilterPageImportedPageEnabled) //$NON-NLS-1$
            {
                // Enabled only when no page named Name plus "Filter" exists yet.
                br = filterPage && pageNeedsCreation( FILTER_PAGE_SUFFIX );
                setBR = true;
            }
            else if (entry == Constants.SubmitFilterButtonEnabled) //$NON-NLS-1$
            {
                // The submit button needs both the filter page and the list page.
                br = filterPage && listPage && applyFilter ;
                setBR = true;
            }
            if (entry == Constants.FilterPage_ValidateFromSchema) //$NON-NLS-1$
            {
                result = validationForFilter ;
            }
            else if (entry == Constants.DataPage_TemplateFile )
            {
                result = filterPageHTMLTemplate ;
            }
            else if (entry == Constants.DataPage_StyleSheetOverride )
            {
                result = filterPageStyleSheetOverride ;
            }    
        }
        else if (profile == Constants.dsui_UpdatePage) //$NON-NLS-1$
        {
            if (entry == Constants.UpdateAction) //$NON-NLS-1$
            {
                result = buildActionForOperation(updateOp);
            }
            else if (entry == Constants.UpdatePageDataPageVariable) //$NON-NLS-1$
            {
                // The update page edits the update operation's inputs directly.
                result = buildActionForOperation(updateOp) + SLASH_INPUTS; //$NON-NLS-1$ 
            }
            else if (entry == Constants.UpdatePageEnabled) //$NON-NLS-1$
            {
                br = updatePage;
                setBR = true;
            }
            else if (entry == Constants.UpdatePageImportedPageEnabled) //$NON-NLS-1$
            {
                br = updatePage && pageNeedsCreation( UPDATE_PAGE_SUFFIX );
                setBR = true;
            }
            else if (entry == Constants.AssignSelectedRowToUpdateInputs) //$NON-NLS-1$
            {
                // Copies the whole selected row into the update inputs:
                // "Assignment!DataServices/OrderSvc/updateOrder/inputs=${Variables/OrdersSelectedRow}".
                result = StringUtil.strcat("Assignment!", //$NON-NLS-1$ 
                                           buildActionForOperation(updateOp), SLASH_INPUTS, "=", 
                                          $_VARIABLES_SLASH, name, SELECTED_ROW_SUFFIX, CLOSE_CURLY);
            }
            else if (entry == Constants.ToUpdatePageUsingDetailsOpResultsEnabled) //$NON-NLS-1$
            {
                // There are two ways into the update page: from the details operation's results
                // when that operation exists, or from the row selected on a list or results page.
                br = updatePage && detailsOp != null;
                setBR = true;
            }
            else if (entry == Constants.ToUpdatePageUsingSelectedRowEnabled) //$NON-NLS-1$
            {
                // The selected-row route needs a table to select from.
                br = updatePage && (listPage || resultsPage);
                setBR = true;
            }
            else if (entry == Constants.AssignDetailOpResultsToUpdateOpInputs) //$NON-NLS-1$
            {
                // Copies the details results wholesale into the update inputs, for example
                // "Assignment!DataServices/OrderSvc/updateOrder/inputs=${DataServices/OrderSvc/getOrder/results}".
                result = StringUtil.strcat("Assignment!", buildActionForOperation(updateOp), SLASH_INPUTS, 
                            "=${", buildActionForOperation(detailsOp), SLASH_RESULTS, CLOSE_CURLY); //$NON-NLS-1$ 
            }
            else if (entry == Constants.UpdatePage_SubmitButtonEnabled) //$NON-NLS-1$
            {
                // Submit and cancel each combine the update page with their own button flag.
                br = updatePage && updatePageSubmit;
                setBR = true;
            }
            else if (entry == Constants.UPdatePage_CancelButtonEnabled) //$NON-NLS-1$
            {
                br = updatePage && updatePageCancel;
                setBR = true;
            }
            else if (entry == Constants.ActionAfterUpdate) //$NON-NLS-1$
            {
                // postUpdate was interned, so the identity tests match the literals. Each choice
                // needs its page; an unmet choice leaves result null and falls to "main" below.
                // For example, "ResultsClear" with a separate query page and no search on results
                // gives "OrdersToQueryPage".
                if ( postUpdate != null && updatePage )
                {
                    // Separate from the chain below. "ListAlways" matches none of the later
                    // literals, so its result cannot be overwritten.
                    if( postUpdate == "ListAlways" && listPage ) //$NON-NLS-1$
                        result = name + TO_LIST_PAGE ;
                    
                    if (postUpdate == "Filter") //$NON-NLS-1$
                    {
                        if (listPage || filterPage)
                        {
                            result = name + (filterPage && !filterOnList ? 
                                    TO_FILTER_PAGE
                                                                         : TO_LIST_PAGE);
                        }
                    }    
                    else if (postUpdate == "ResultsNoClear") //$NON-NLS-1$
                    {
                        if ( resultsPage )
                            result = name + TO_RESULTS_PAGE ;
                    }    
                    else if (postUpdate == "ResultsClear") //$NON-NLS-1$
                    {
                        if ( resultsPage || queryPage )
                        {
                            result = name + (queryPage && !searchOnResults ? 
                                                TO_QUERY_PAGE : 
                                                TO_RESULTS_PAGE);
                            
                        }    
                    }    
                    else if (postUpdate == "DetailsAlways") //$NON-NLS-1$
                    {
                        if ( detailsPage )
                        {
                            // Returns to the details page for the updated record by passing the
                            // update's key input, for example
                            // "OrdersToDetailPageWithArg(${DataServices/OrderSvc/updateOrder/inputs/Order/OrderID})".
                            String topNodeName = getSchemaTopNameForOperation(updateOp, true) ;
                            result = 
                                StringUtil.strcat(name, TO_DETAILS_PAGE + "WithArg(${", //$NON-NLS-1$ 
                                                  buildActionForOperation( updateOp ),
                                                  SLASH_INPUTS_SLASH, 
                                                  topNodeName,
                                                  SLASH,
                                                  updateOp.getKeyFieldRequired(),
                                                  "})");
                        }    
                    }    
                    else if (postUpdate == "Return") //$NON-NLS-1$
                    {
                        // Indirect return through the stored return variable:
                        // "OrdersIndirectReturn(zzCreateUpdateReturnTo)". This choice needs no
                        // particular page.
                        result = name +
                            TO_INDIRECT_RETURN + CREATE_UPDATE_RETURN_VARIABLE + ")" ; //$NON-NLS-1$
                    }    
                }    
                // "main" whenever no choice applied, including a null postUpdate or an update page
                // that is off.
                if (result == null )
                    result = MAIN ;
            }
            else if (entry == Constants.CloneAndCleanForUpdateMethodBody) //$NON-NLS-1$
            {
                // Finds the variable behind the update operation's "inputs" parameter and
                // generates a body that replaces it with a fresh element named after the input
                // schema's top node.
                String operationName = updateOp.getOperationName() ;
                ServiceOperation operation = service.getOperation( 
                    operationName ) ;
                ServiceParameter parameter = operation.getParameter( 
                    INPUTS ) ;
                String varName = parameter.getVariableName() ;
                
                // The top node name becomes the root element name of the new element in the
                // generated body.
                String topNodeName = getSchemaTopNameForOperation(updateOp, true) ;
                result = StringUtil.printf(
                    UPDATE_CLONE_AND_CLEAN_METHOD_BODY_FORMATTER , varName, topNodeName) ;
            }
            else if (entry == Constants.UpdatePage_PostSaveMethod )
            {
                result = updatePostSave ;
            }
            else if (entry == Constants.DataPage_TemplateFile )
            {
                result = updatePageHTMLTemplate ;
            }
            else if (entry == Constants.DataPage_StyleSheetOverride )
            {
                result = updatePageStyleSheetOverride ;
            }    
            
        }
        else if (profile == Constants.dsui_QueryPage) //$NON-NLS-1$
        {
            if (entry == Constants.QueryPageEnabled) //$NON-NLS-1$
            {
                br = queryPage;
                
                setBR = true;
            }
            else if (entry == Constants.QueryPage_DataPageVariable) //$NON-NLS-1$
            {
                // The query page edits the search operation's inputs, for example
                // "DataServices/OrderSvc/findOrders/inputs".
                result = buildActionForOperation(resultsOp) + SLASH_INPUTS; //$NON-NLS-1$ 
            }
            else if (entry == Constants.QueryPage_ImportedPageEnabled) //$NON-NLS-1$
            {
                // Enabled only when no page named Name plus "Query" exists yet.
                br = queryPage && pageNeedsCreation( QUERY_PAGE_SUFFIX );
                setBR = true;
            }
            else if (entry == Constants.QueryPage_SubmitButtonEnabled) //$NON-NLS-1$
            {
                // Submit needs both the query page and the results page, plus the applyQuery
                // button flag.
                br = queryPage && resultsPage && applyQuery ;
                setBR = true;
            }    
            if (entry == Constants.QueryPage_ValidateFromSchema) //$NON-NLS-1$
            {
                result = validationForQuery ;
            }
            else if (entry == Constants.DataPage_TemplateFile )
            {
                result = queryPageHTMLTemplate ;
            }
            else if (entry == Constants.DataPage_StyleSheetOverride )
            {
                result = queryPageStyleSheetOverride ;
            }    
            
        }
        else if (profile == Constants.dsui_SearchResultsPage) //$NON-NLS-1$
        {
            if (entry == Constants.ContinueFromSRPageMethodBody) //$NON-NLS-1$
            {
                // Continuation code for the results table. "SearchResults" makes it store
                // "OrdersToSearchResultsPage" as the return target, which matches the results
                // navigation action.
                result = buildContinuationMethodCode(resultsOp, SEARCH_RESULTS_PAGE_SUFFIX, enableDataPagingOnResults);
            }
            else if (entry == Constants.ContinueFromSRPageMethodEnabled) //$NON-NLS-1$
            {
                // The continuation is needed only when the results table links somewhere, to
                // details or to an event.
                br = resultsPage && ( resultsLinkToDetails || resultsLinkToEvent );
                setBR = true;
            }
            else if (entry == Constants.RefIDFieldInSRPageLoopVar) //$NON-NLS-1$
            {
                // Key field of the current loop row, for example
                // "${Variables/OrdersSearchResultsLoopVar/Order/OrderID}".
                String topNameForOperation = getSchemaSecondNameForOperation(resultsOp, false);
                result = StringUtil.strcat("${Variables/", //$NON-NLS-1$ 
                                           name,
                                           SEARCH_RESULTS_LOOP_VAR_SLASH,
                                           topNameForOperation, SLASH,
                                           resultsOp.getKeyFieldProduced(), CLOSE_CURLY);
            }
            else if (entry == Constants.SRPageBackButtonEnabled) //$NON-NLS-1$
            {
                // Back button to the query page only when the query is a separate page, not
                // inserted on the results page.
                br = resultsPage && queryPage && searchResultsToQuery && !searchOnResults;
                setBR = true;
            }
            else if (entry == Constants.SRPageLinkToDetailPageEnabled) //$NON-NLS-1$
            {
                // Same as resultsLinkToDetails, which already includes resultsPage; kept explicit
                // like its neighbours.
                br = resultsPage && resultsLinkToDetails;
                setBR = true;
            }
            else if (entry == Constants.SRPageLinkToEventEnabled) //$NON-NLS-1$
            {
                br = resultsPage && resultsLinkToEvent;
                setBR = true;
            }
            else if (entry == Constants.SearchResultsAction) //$NON-NLS-1$
            {
                result = buildActionForOperation(resultsOp);
            }
            else if (entry == Constants.SearchResultsPageEnabled) //$NON-NLS-1$
            {
                br = resultsPage;
                setBR = true;
            }
            else if (entry == Constants.SearchResultsPageImportedPageEnabled) //$NON-NLS-1$
            {
                br = resultsPage && pageNeedsCreation( SEARCH_RESULTS_PAGE_SUFFIX );
                setBR = true;
            }
            else if (entry == Constants.SsearchResultsPage_DataPageVariable) //$NON-NLS-1$
            {
                // The results data page reads the search operation's results.
                result = buildActionForOperation( resultsOp ) + SLASH_RESULTS ;
            }
            else if (entry == Constants.PageLocation_Tag )
            {
                result = resultsLinkToDetailsColumn ;
            }    
            else if (entry == Constants.ResultsPage_Table_Selector) //$NON-NLS-1$
            {
                // Selector for the results table, for example
                // "[OrdersSearchResults]OrdersList/Orders/Order"; null when the results schema has
                // no row element.
                result = buildDCMSelectorToTable(SEARCH_RESULTS_PAGE_SUFFIX, resultsOp);
            }
            else if (entry == Constants.Insert_QueryPage_BuilderCallEnabled) //$NON-NLS-1$
            {
                // The query form is inserted on the results page instead of being a separate page;
                // SRPageBackButtonEnabled is off in exactly this case.
                br = resultsPage && queryPage && searchOnResults;
                setBR = true;
            }
            
            else if ( entry == Constants.ResultsPage_UseTheme )
            {
                // Reports UseTheme as given, independent of whether the results page exists.
                br = useTheme ;
                setBR = true ;
                
            }    
            else if (entry == Constants.ResultsPage_EnableDataPaging) //$NON-NLS-1$
            {
                // Paging flag; the page size and pager settings below are passed as plain strings.
                br = resultsPage && enableDataPagingOnResults;
                setBR = true;
            }
            else if (entry == Constants.ResultsPage_DataPagingPageSize) //$NON-NLS-1$
            {
                result = rowsPerPageOnResults ;
            }
            else if ( entry == Constants.ResultsPage_Pager_UITypeOverride )
            {
                result = pagingControlsOnResults ;
            }    
            else if ( entry == Constants.ResultsPage_Pager_UsePartialPageRefresh )
            {
                result = usePartialRefreshForPagingOnResults ;
            }    
            
            else if (entry == Constants.ResultsPage_CreateButton_Enabled) //$NON-NLS-1$
            {
                // The create button on results needs the create page and the searchResultsToCreate
                // flag.
                br = resultsPage && createPage && searchResultsToCreate;
                setBR = true;
            }
            else if (entry == Constants.ResultsPage_ToListPage_ButtonEnabled) //$NON-NLS-1$
            {
                br = resultsPage && listPage && searchResultsToList;
                setBR = true;
            }
            else if (entry == Constants.ResultsPage_DeleteColumnStyle) //$NON-NLS-1$
            {
                // The delete column style is the interned SearchResultsToDelete value only when
                // the results page can delete; otherwise "No Delete Column".
                if (resultsPage && deleteOps && resultsToDelete != null)
                {
                    result = resultsToDelete;
                }
                else
                {
                    result = "No Delete Column";
                }
            }
            else if (entry == Constants.ResultsPage_DeleteColumnEnabled) //$NON-NLS-1$
            {
                // Compared case-insensitively here, while the Checkboxes tests below rely on
                // interning and identity.
                br = resultsPage && deleteOps 
                  && !"No Delete Column".equalsIgnoreCase( resultsToDelete ) ;
                setBR = true;
            }
            else if (entry == Constants.ResultsPage_KeyField) //$NON-NLS-1$
            {
                // Key field produced by the search operation, used to identify rows.
                result = resultsOp.getKeyFieldProduced();
            }
            else if (entry == Constants.ResultsPage_AddOtherColumns) //$NON-NLS-1$
            {
                // The conditional binds after the &&: "InsertedColumnEdit" only with a results
                // page and an update choice other than "None"; otherwise null, which passes the
                // entry to the superclass.
                result = resultsPage && 
                    !"None".equals( resultsToUpdate ) ? "InsertedColumnEdit": null; //$NON-NLS-1$
            }
            else if (entry == Constants.ResultsPage_ToUpdatePage_ActionListEnabled) //$NON-NLS-1$
            {
                br =    resultsPage && updatePage  
                     && ! "None".equalsIgnoreCase( resultsToUpdate ) ; //$NON-NLS-1$
                setBR = true;
            }
            else if (entry == Constants.ResultsPageToUpdatePageViaDetailsOpActionEnabled) //$NON-NLS-1$
            {
                br =    resultsPage && updatePage 
                     && detailsOp != null 
                     &&  ! "None".equalsIgnoreCase( resultsToUpdate )  ; //$NON-NLS-1$     
                setBR = true;
            }
            else if (entry == Constants.ResultsPageToUpdatePageViaSelectedRowDataActionEnabled) //$NON-NLS-1$
            {
                // Exactly one of the two update routes is on for a given setup: through the
                // details operation when it exists, through saved selected-row data when it does
                // not.
                br =    resultsPage && updatePage 
                     && detailsOp == null 
                     && ! "None".equalsIgnoreCase( resultsToUpdate )  ; //$NON-NLS-1$
                setBR = true;
            }
            else if (entry == Constants.ResultsPageCallSaveSelectedRowDataAction) //$NON-NLS-1$
            {
                // Call expression that saves the clicked row from the search results, for example
                // "zzSaveSelectedRow(${DataServices/OrderSvc/findOrders/results},${Arguments/id})".
                result = StringUtil.strcat("zzSaveSelectedRow(${", buildActionForOperation(resultsOp), //$NON-NLS-1$ 
                        "/results},${Arguments/id})"); //$NON-NLS-1$ 
            }
            else if (entry == Constants.ResultsPage_LinkToUpdatePage_Enabled) //$NON-NLS-1$
            {
                br = resultsPage && updatePage && "Link".equalsIgnoreCase( resultsToUpdate); //$NON-NLS-1$
                setBR = true;
            }
            else if (entry == Constants.ResultsPage_ButtonToUpdatePage_Enabled) //$NON-NLS-1$
            {
                br = resultsPage && updatePage && "Button".equalsIgnoreCase( resultsToUpdate); //$NON-NLS-1$
                setBR = true;
            }
            else if (entry == Constants.ResultsPage_DojoTableFeatures_Enabled) //$NON-NLS-1$
            {
                // Dojo table features need Dojo installed and the flag set by gatherInputs, which
                // is already false when Dojo is missing.
                br =    resultsPage 
                     && isDojoAvailable() 
                     && dojoColumnResizeAndReorderOnResults ; 
                setBR = true;
            }    
            else if ( entry == Constants.ResultsPage_Highlighter_Enabled )
            {
                // Highlighting comes from the input or the theme and defaults to on.
                br =    resultsPage 
                     && enableRowHighlightingOnResults ; 
                setBR = true;
            }    
            else if (entry == Constants.ResultsToDeleteIsNOTCheckedStyle) //$NON-NLS-1$
            {
                // True for any style other than Checkboxes. The identity test works because
                // resultsToDelete was interned.
                br = resultsToDelete != "Checkboxes" ; //$NON-NLS-1$
                setBR = true;
            }
            else if (entry == Constants.ResultsPageDeleteCheckedButtonEnabled) //$NON-NLS-1$
            {
                // The delete-checked button needs the Checkboxes style along with delete support
                // and its button flag.
                br = resultsPage && deleteOps && deleteCheckedOnResults 
                            && resultsToDelete == "Checkboxes" ; //$NON-NLS-1$
                setBR = true;
            }
            else if (entry == Constants.ResultsPage_PageAutoDelete_TagName) //$NON-NLS-1$
            {
                // Row element name plus the header suffix, for example
                // "Order_PageAutoDeleteHeader".
                result = getSchemaSecondNameForOperation(resultsOp, false)
                                 + _PAGE_AUTO_DELETE_HEADER ;
            }
            else if (entry == Constants.DataPage_TemplateFile )
            {
                result = searchResultsPageHTMLTemplate ;
            }
            else if (entry == Constants.DataPage_StyleSheetOverride )
            {
                result = searchResultsPageStyleSheetOverride ;
            }    
            
            
            
        }
        else if (profile == Constants.dsui_ViewPage) //$NON-NLS-1$
        {
            if (entry == Constants.ContinueFromViewMethodBody) //$NON-NLS-1$
            {
                // The same continuation code as for results. It returns to "OrdersToListPage" and,
                // when list paging is on, reads rows from "OrdersListPagingAsstData".
                result = buildContinuationMethodCode(listOp, "List", enableDataPagingOnList); //$NON-NLS-1$
            }
            else if (entry == Constants.ContinueFromViewMethodEnabled) //$NON-NLS-1$
            {
                br = listPage && (listLinkToDetails || listLinkToEvent);

                setBR = true;
            }
            else if (entry == Constants.PrepareViewPageAction) //$NON-NLS-1$
            {
                // The list page is prepared by running the list operation's action path.
                result = buildActionForOperation(listOp);
            }
            else if (entry == Constants.RefIDFieldFromViewLoopVar) //$NON-NLS-1$
            {
                String topName = getSchemaSecondNameForOperation(listOp, false);

                // Key field of the current list row, for example
                // "${Variables/OrdersListLoopVar/Order/OrderID}".
                result = StringUtil.strcat("${Variables/", //$NON-NLS-1$ 
                                           name,
                                           LIST_LOOP_VAR, topName, SLASH,
                                           listOp.getKeyFieldProduced(), CLOSE_CURLY);
            }
            else if (entry == Constants.VPageToDetaillinkEnabled) //$NON-NLS-1$
            {
                // The details link and the event link below are never both on, as set in
                // gatherInputs.
                br = listPage && listLinkToDetails;
                setBR = true;
            }
            else if (entry == Constants.ViewPageCreateNewButtonEnabled) //$NON-NLS-1$
            {
                // The create-new button on the list needs the create page and the listToCreate
                // flag.
                br = listPage && createPage && listToCreate;
                setBR = true;
            }
            else if (entry == Constants.ViewPageEnabled) //$NON-NLS-1$
            {
                br = listPage;
                setBR = true;
            }
            else if (entry == Constants.ViewPageImportedPageEnabled) //$NON-NLS-1$
            {
                br = listPage && pageNeedsCreation( LIST_PAGE_SUFFIX );
                setBR = true;
            }
            else if (entry == Constants.ViewPageLinkToEventEnabled) //$NON-NLS-1$
            {
                br = listPage && listLinkToEvent;
                setBR = true;
            }
            else if (entry == Constants.ViewPage_DataPageVariable) //$NON-NLS-1$
            {
                // The list data page reads the list operation's results.
                result = buildActionForOperation(listOp) + SLASH_RESULTS;
            }
            else if (entry == Constants.PageLocation_ForLink) //$NON-NLS-1$
            {
                // Column that carries the details or event link; a null value leaves the entry to
                // the superclass.
                result = listLinkToDetailsColumn;
            }
            else if (entry == Constants.ListPage_Table_PageAuto_Selector) //$NON-NLS-1$
            {
                // Selector for the list table, for example "[OrdersList]OrdersList/Orders/Order".
                result = buildDCMSelectorToTable( LIST_PAGE_SUFFIX, listOp );
            }
            else if (entry == Constants.InsertFilter_OnListPage_BuilderCallEnabled) //$NON-NLS-1$
            {
                // The filter form is inserted on the list page; the back-to-filter button below is
                // off in this case.
                br = listPage && filterPage && filterOnList;
                setBR = true;
            }
            else if ( entry == Constants.ListPage_UseTheme )
            {
                br = useTheme ;
                setBR = true ;
            }    
            else if (entry == Constants.ListPage_EnableDataPaging) //$NON-NLS-1$
            {
                // Page size and pager settings follow as plain strings from gatherInputs.
                br = listPage && enableDataPagingOnList;
                setBR = true;
            }
            else if (entry == Constants.ListPage_DataPagingPageSize) //$NON-NLS-1$
            {
                result = rowsPerPageOnList ;
            }
            else if ( entry == Constants.ListPage_Pager_UITypeOverride )
            {
                result = pagingControlsOnList ;
            }    
            else if ( entry == Constants.ListPage_Pager_UsePartialPageRefresh )
            {
                result = usePartialRefreshForPagingOnList ;
            }    
            else if (entry == Constants.ListPage_BackToFilterButtonEnabled) //$NON-NLS-1$
            {
                // Back to a separate filter page only when the filter is not inserted on the list.
                br = listPage && filterPage && listToFilter && !filterOnList ;
                setBR = true;
            }
            else if (entry == Constants.ListPage_toQueryPage_ButtonEnabled) //$NON-NLS-1$
            {
                // The list offers a query button when the query page exists.
                br = listPage && queryPage && listToQuery;
                setBR = true;
            }
            else if (entry == Constants.ListPage_DeleteColumnStyle) //$NON-NLS-1$
            {
                // The list's delete column style mirrors the results case, using the interned
                // ListToDelete value.
                if (listPage && deleteOps && listToDelete != null)
                {
                    result = listToDelete;
                }
                else
                {
                    result = "No Delete Column";
                }
            }
            else if (entry == Constants.ListPage_DeleteColumnEnabled) //$NON-NLS-1$
            {
                // Identity comparison, valid because listToDelete is interned.
                br = listPage && deleteOps && listToDelete != "No Delete Column";
                setBR = true;
            }
            else if (entry == Constants.AssignArgIdToDeleteInputs) //$NON-NLS-1$
            {
                // Feeds the delete operation's key input from the action's id argument.
                result = buildAssignmentActionForOperationInput(deleteOp, "=${Arguments/id}"); //$NON-NLS-1$    
            }
            else if (entry == Constants.DeleteOperationAction) //$NON-NLS-1$
            {
                // The delete runs through the delete operation's data-service path.
                result = buildActionForOperation(deleteOp);
            }
            else if (entry == Constants.ListPage_KeyField) //$NON-NLS-1$
            {
                result = listOp.getKeyFieldProduced();
            }
            else if (entry == Constants.ListPage_AddOtherColumns) //$NON-NLS-1$
            {
                // "InsertedColumnEdit" adds the update column only when the list page exists and
                // ListToUpdate is not "None".
                result = listPage && listToUpdate != "None" ? "InsertedColumnEdit" : null; //$NON-NLS-1$
            }
            else if (entry == Constants.ListPage_ToUpdatePage_ActionListEnabled) //$NON-NLS-1$
            {
                // The identity test against "None" works because listToUpdate was interned.
                br = listPage && updatePage && listToUpdate != "None"; //$NON-NLS-1$
                setBR = true;
            }
            else if (entry == Constants.ListPageToUpdatePageViaDetailsOpActionEnabled) //$NON-NLS-1$
            {
                br = listPage && updatePage && detailsOp != null 
                            && listToUpdate != "None"; //$NON-NLS-1$
                setBR = true;
            }
            else if (entry == Constants.ListPageToUpdatePageViaSelectedRowDataActionEnabled) //$NON-NLS-1$
            {
                br = listPage && updatePage && detailsOp == null 
                            && listToUpdate != "None"; //$NON-NLS-1$
                setBR = true;
            }
            else if (entry == Constants.ListPageCallSaveSelectedRowDataAction) //$NON-NLS-1$
            {
                // Saves the clicked list row, for example
                // "zzSaveSelectedRow(${DataServices/OrderSvc/getOrders/results},${Arguments/id})".
                result = StringUtil.strcat("zzSaveSelectedRow(${", buildActionForOperation(listOp), //$NON-NLS-1$ 
                        "/results},${Arguments/id})"); //$NON-NLS-1$ 
            }
            else if (entry == Constants.ListPage_LinkToUpdatePage_Enabled) //$NON-NLS-1$
            {
                // "Link" and "Button" select how the update is offered; both are compared by
                // identity after interning.
                br = listPage && updatePage && listToUpdate == "Link"; //$NON-NLS-1$
                setBR = true;
            }
            else if (entry == Constants.ListPage_ButtonToUpdatePage_Enabled) //$NON-NLS-1$
            {
                br = listPage && updatePage && listToUpdate == "Button"; //$NON-NLS-1$
                setBR = true;
            }
            else if (entry == Constants.ListPage_DojoTableFeatures_Enabled) //$NON-NLS-1$
            {
                // Needs Dojo installed and the flag set by gatherInputs.
                br =    listPage 
                     && isDojoAvailable() 
                     && dojoColumnResizeAndReorderOnList ; 
                setBR = true;
            }    
            else if (entry == Constants.ListPage_Highlighter_Enabled) //$NON-NLS-1$
            {
                br = listPage && enableRowHighlightingOnList ;
                setBR = true;
            }
            else if (entry == Constants.Highlighter_BackgroundColor) //$NON-NLS-1$
            {
                // The colors come from inputs or the theme and are passed through unchanged.
                result = rowHighlightBackgroundColor ;
            }
            else if (entry == Constants.Highlighter_Color) //$NON-NLS-1$
            {
                result = rowHighlightColor ;
            }
            else if (entry == Constants.ListToDeleteIsNOTCheckedStyle) //$NON-NLS-1$
            {
                // True for any style other than Checkboxes.
                br = listToDelete != "Checkboxes" ; //$NON-NLS-1$
                setBR = true;
            }
            else if (entry == Constants.ListPageDeleteCheckedButtonEnabled) //$NON-NLS-1$
            {
                // The delete-checked button needs the Checkboxes style, delete support and its
                // button flag.
                br = listPage && deleteOps && deleteCheckedOnList 
                              && listToDelete == "Checkboxes"; //$NON-NLS-1$
                setBR = true;
            }
            else if (entry == Constants.ListPage_PageAutoDelete_TagName) //$NON-NLS-1$
            {
                // Row element name of the list schema plus the header suffix.
                result = getSchemaSecondNameForOperation( listOp, false ) 
                                 + _PAGE_AUTO_DELETE_HEADER ;
            }
            else if (entry == Constants.DataPage_TemplateFile )
            {
                // The list template, which under a theme also serves as the fallback for every
                // other page.
                result = listPageHTMLTemplate ;
            }
            else if (entry == Constants.DataPage_StyleSheetOverride )
            {
                result = listPageStyleSheetOverride ;
            }    
            
            
            
        }
        else if (profile == Constants.dsui_CreatePage) //$NON-NLS-1$
        {
            if (entry == Constants.ActionAfterCreate) //$NON-NLS-1$
            {
                if ( postCreate != null && createPage )
                {
                    // Like ActionAfterUpdate, except that the query-or-results choice is named
                    // "AlwaysQuery" and there is no details choice. Unmet choices fall to "main".
                    if( postCreate == "ListAlways" && listPage ) //$NON-NLS-1$
                        result = name + TO_LIST_PAGE ;
                    
                    if (postCreate == "Filter") //$NON-NLS-1$
                    {
                        if (listPage || filterPage)
                        {
                            result = name + (filterPage && !filterOnList ? 
                                        TO_FILTER_PAGE : TO_LIST_PAGE);
                        }
                    }    
                    else if (postCreate == "ResultsNoClear") //$NON-NLS-1$
                    {
                        if ( resultsPage )
                            result = name + TO_RESULTS_PAGE ;
                    }    
                    else if (postCreate == "AlwaysQuery") //$NON-NLS-1$
                    {
                        // Goes to the query page when it is separate, otherwise to the results
                        // page.
                        if ( resultsPage || queryPage  )
                        {
                            result = name + (queryPage && !searchOnResults ? 
                                TO_QUERY_PAGE : TO_RESULTS_PAGE);
                            
                        }    
                    }    
                    else if (postCreate == "Return") //$NON-NLS-1$
                    {
                        result = name +
                            TO_INDIRECT_RETURN +
                            CREATE_UPDATE_RETURN_VARIABLE + ")" ;
                    }    
                }    
                if (result == null )
                    result = MAIN ;
            }
            else if (entry == Constants.CreateAction) //$NON-NLS-1$
            {
                // Create action path for the create operation.
                result = buildActionForOperation(createOp);
            }
            else if (entry == Constants.CreatePageDataPageVariable) //$NON-NLS-1$
            {
                result = buildActionForOperation(createOp) + SLASH_INPUTS; //$NON-NLS-1$ 
            }
            else if (entry == Constants.CreatePageEnabled) //$NON-NLS-1$
            {
                // Create page flags; the imported page is enabled only when no page named Name
                // plus "Create" exists yet.
                br = createPage;
                setBR = true;
            }
            else if (entry == Constants.CreatePageImportedPageEnabled) //$NON-NLS-1$
            {
                // The imported create page needs both the create page flag and the absence of an
                // existing page of that name.
                br = createPage && pageNeedsCreation( CREATE_PAGE_SUFFIX );
                setBR = true;
            }
            else if (entry == Constants.CreatePageIndirectReturnEnabled) //$NON-NLS-1$
            {
                // On when a create, update or details page exists.
                br = createPage || updatePage || detailsPage ;
                setBR = true;
            }
            else if (entry == Constants.CreatePageSubmitButtonEnabled) //$NON-NLS-1$
            {
                // Submit and cancel each combine the create page with their own button flag.
                br = createPage && createPageSubmit ;
                setBR = true;
            }
            else if (entry == Constants.PreCreatePageAction) //$NON-NLS-1$
            {
                // The action run before the create page, as typed in ActionBeforeCreate.
                result = preCreateAction ;
            }
            else if (entry == Constants.EnablePreCreatePageAction) //$NON-NLS-1$
            {
                // On only for a non-empty ActionBeforeCreate.
                br = preCreateAction != null && preCreateAction.length() != 0 ;
                setBR = true;
            }
            else if (entry == Constants.CreatePage_CancelButtonEnabled) //$NON-NLS-1$
            {
                br = createPage && createPageCancel ;
                setBR = true;
            }
            else if (entry == Constants.ToCreatePage_AssignOptionalIDToDetailsInputs_Action) //$NON-NLS-1$
            {
                // The same assignment as for the details id, but fed from the optionalID argument.
                result = buildAssignmentActionForOperationInput(detailsOp, "=${Arguments/optionalID}"); //$NON-NLS-1$    
            }
            else if (entry == Constants.ClearCreateOpInputs) //$NON-NLS-1$
            {
                // Empty right-hand side: "Assignment!DataServices/OrderSvc/createOrder/inputs=",
                // which clears the create inputs.
                result = StringUtil.strcat("Assignment!", buildActionForOperation(createOp), SLASH_INPUTS, "="); //$NON-NLS-1$ 
            }
            else if (entry == Constants.CreatePage_PostSaveMethod )
            {
                result = createPostSave ;
            }
            else if (entry == Constants.DataPage_TemplateFile )
            {
                // Create page template from inputs or the theme; null falls to the superclass.
                result = createPageHTMLTemplate ;
            }
            else if (entry == Constants.DataPage_StyleSheetOverride )
            {
                result = createPageStyleSheetOverride ;
            }    
            
        }
        else if (profile == Constants.dsui_Base) //$NON-NLS-1$
        {
            if (entry == Constants.CreatePageURL) //$NON-NLS-1$
            {
                // Page URLs chosen in gatherInputs, from inputs with defaults or from the theme.
                result = createPageURL ;
            }
            else if (entry == Constants.DetailsPageURL) //$NON-NLS-1$
            {
                result = detailsPageURL ;
            }
            else if (entry == Constants.NoDetailsYetPage_URl) //$NON-NLS-1$
            {
                result = noDetailsYetPage_URl ;
            }
            else if (entry == Constants.FilterPage_URL) //$NON-NLS-1$
            {
                result = filterPageURL ;
            }
            else if (entry == Constants.QueryPageURL) //$NON-NLS-1$
            {
                result = queryPageURL ;
            }
            else if (entry == Constants.SearchResultsPage_URL) //$NON-NLS-1$
            {
                result = searchResultsPageURL ;
            }
            else if (entry == Constants.SelectedRowVariableEnabled )
            {
                // On when either the list or the search operation exists, which are the operations
                // that supply selected rows.
                br = listOp != null || resultsOp != null ;
                setBR = true;
            }
            else if (entry == Constants.UpdatePage_URL) //$NON-NLS-1$
            {
                result = updatePageURL ;
            }
            else if (entry == Constants.View_Page_URL) //$NON-NLS-1$
            {
                result = listPageURL ;
            }
            else if (entry == Constants.always_false ) //$NON-NLS-1$
            {
                // A fixed off switch for the base model.
                br = false;
                setBR = true;
            }
            else if ( entry == Constants.create_main_method ) //$NON-NLS-1$
            {
                // Reports CreateMainMethod, which defaults to true.
                br = createMainMethod ;
                setBR = true;
            }
            else if ( entry == Constants.SaveSelectedMethodBody )
            {
                // The list operation is preferred. With neither operation, the placeholders
                // receive null.
                String topNodeName = null;
                String idField = null ;
                if ( listOp != null || resultsOp != null)
                {
                    LogicalOperationDescriptor op = listOp != null ? listOp : resultsOp;
                    topNodeName = getSchemaSecondNameForOperation(op, false);
                    idField = op.getKeyFieldProduced() ;
                }
                // Example body with row "Order", key "OrderID" and Name "Orders": it looks up
                // rowSet with the path Order/[OrderID=<id>]/.. and stores the element found in the
                // variable "OrdersSelectedRow".
                result = StringUtil.printf( SAVE_SELECTED_METHOD_BODY_FORMATTER, 
                                topNodeName, 
                                idField ,
                                name) ;
            }
            else if (entry == Constants.LocalizedResource_ResourceBundleName) //$NON-NLS-1$
            {
                // Null when no bundle name was given and the labels are inline; null leaves the
                // entry to the superclass.
                result =  resourceBundleName;
            }
            else if (entry == Constants.LocalizedResource_BuilderCallEnabled) //$NON-NLS-1$
            {
                // True when the bundle is named, loaded, or defaulted; false only when AllLabels
                // supplied labels.
                br = usingResourceBundle;
                setBR = true;
            }
            else if ( entry == Constants.LocalizedResource_EnableRuntimeLocalization )
            {
                // Runtime localization comes straight from its input.
                br = runtimeLocalization ; 
                setBR = true ;
            }
            else if ( entry == Constants.SelectedRowSchema )
            {
                // schema path of the selected row: results variable schema plus row element
                LogicalOperationDescriptor logOp = listOp!=null ?  
                    listOp : resultsOp;
                // Schema path of the variable behind the operation's results parameter, plus the
                // row element, for example "<schemaPath>/Order". Null when that variable is
                // missing.
                if ( logOp != null )
                {
                    String svcOpName = logOp.getOperationName() ;
                    ServiceOperation operation = service.getOperation( svcOpName ) ;
                    // The "results" parameter of the service operation names the variable whose
                    // schema path is used.
                    ServiceParameter parameter = operation.getParameter( "results" ) ;
                    String variableName = parameter.getVariableName() ;
                    Variable variable = webApp.getVariable( variableName ) ;
                    if ( variable != null )
                    {
                        String schemaPath = variable.getSchemaPath() ;
                        String secondName = getSchemaSecondNameForOperation(logOp, false);
                        // The row element is appended, so the schema points at one row rather than
                        // the whole row set.
                        result = StringUtil.strcat( schemaPath, SLASH, secondName ) ;
                    }
                }    
            }
        }
        // Boolean entries are rendered as strings, replacing any result.
        if (setBR)
        {
            result = br ?
                    "true" : "false"; //$NON-NLS-1$    //$NON-NLS-2$
        }
        // Non-null answers win. Everything else, including matched entries whose helper returned
        // null, is resolved by the superclass.
        if( result != null )
            return result;
        
        return super.getInputValue(builderInputs, builderInputName);
    }
 
    /**
     * Fills the continuation template with Name, service name, operation name and page kind. The
     * paged template reads the row set from the paging helper variable instead of the service's
     * results.
     */
    private String buildContinuationMethodCode(LogicalOperationDescriptor theOp, 
                                               String opString, 
                                               boolean isPaged )
    {
        String fmt = isPaged
                   ? CONTINUE_METHOD_BODY_PAGED_FORMATTER 
                   : CONTINUE_METHOD_BODY_FORMATTER ;
        return StringUtil.printf(
                               fmt, 
                               name, service.getName(),
                               theOp.getOperationName(), opString);
    }
    
    /**
     * Builds "Assignment!DataServices/<svc>/<op>/inputs/<top>/<key>" followed by rhs, so rhs must
     * start with "=". Returns null when the operation's input schema has no top element.
     */
    private String buildAssignmentActionForOperationInput(LogicalOperationDescriptor operation, String rhs)
    {
        String result = null;
        String schemaTopName = getSchemaTopNameForOperation(operation, true);
        if (schemaTopName != null)
        {
            result = StringUtil.strcat("Assignment!", buildActionForOperation(operation), SLASH_INPUTS_SLASH, //$NON-NLS-1$ 
                    schemaTopName, "/", operation.getKeyFieldRequired(), rhs); //$NON-NLS-1$    
        }
        return result;
    }
    
    
    /**
     * Name plus the last '/'-separated segment of the model ID plus "DetailsEvent". An ID without
     * '/' is used whole, and a null source or ID adds nothing, so Name "Orders" alone gives
     * "OrdersDetailsEvent".
     */
    public static String buildDetailsEventName( GenerationSource sourceModel , 
                                                String name )
    {
        String modelName ="" ;
        if ( sourceModel != null )
        {
            modelName = sourceModel.getModelID();
            if ( modelName != null)
            {
                int pos1 = modelName.lastIndexOf( '/' );
                modelName = modelName.substring( pos1 + 1 );
            }
            else
                modelName = "" ;
        }
        
        String result = name + modelName + "DetailsEvent" ; //$NON-NLS-1$
        return result;
    }
    /**
     * Selector "[<Name><suffix>]<Name>List/<rowSet>/<row>", for example
     * "[OrdersList]OrdersList/Orders/Order" for the list and
     * "[OrdersSearchResults]OrdersList/Orders/Order" for results. Null unless the results
     * definition is a container with at least one child.
     */
    private String buildDCMSelectorToTable(String listOrResults, 
                                           LogicalOperationDescriptor operation)
    {

        String result = null;
        
        DataDefinitionElement dataDefinitionElement = 
                        getDataDefinitionForOperation(operation, RESULTS);
            
        if ( dataDefinitionElement instanceof DataDefinitionContainer )
            {
            DataDefinitionContainer container = (DataDefinitionContainer) dataDefinitionElement;
            List<DataDefinitionElement> children = container.getChildren();
            if ( children.size() > 0 )
            {
            String rowSetName = container.getName();
            String rowName = children.get(0).getName();
            
                result =  StringUtil.strcat("[", name, listOrResults, RIGHT_BRACKET, //$NON-NLS-1$ 
                                               name, LIST , 
                                                SLASH, rowSetName, SLASH, rowName);
            }
        }
        return result;
    }
    /**
     * Name of the root element of the operation's inputs or results definition, or null when no
     * definition is found.
     */
    private String getSchemaTopNameForOperation(LogicalOperationDescriptor logicalOp, boolean forInputs)
    {
        String schemaTopName = null;
        DataDefinitionElement dataDefinition = getDataDefinitionForOperation(logicalOp,
                                                                             forInputs ? INPUTS
                                                                                  : RESULTS);
        if (dataDefinition != null)
        {
            schemaTopName = dataDefinition.getName();
        }
        return schemaTopName;
    }
    /**
     * Name of the root's first child, the row element of a result set. Null unless the root is a
     * container with children.
     */
    private String getSchemaSecondNameForOperation(LogicalOperationDescriptor logicalOp, boolean forInputs)
    {
        String result = null;
        DataDefinitionElement dataDefinition = getDataDefinitionForOperation(logicalOp,
                                                                             forInputs ? INPUTS
                                                                                  : RESULTS);
        if (dataDefinition instanceof DataDefinitionContainer)
        {
            List<DataDefinitionElement> children = ((DataDefinitionContainer) dataDefinition).getChildren();
            if ( children.size() > 0 )
            {
                result = children.get(0).getName();
            }    
        }
        return result;
    }    
        
    /**
     * True when the WebApp has no page named Name plus suffix yet, so an existing page of that
     * name turns the imported page off.
     */
    private boolean pageNeedsCreation( String suffix )    
    {
        boolean b = false ;
        String detailsPageName = name + suffix ;    
        if ( webApp.getPage(detailsPageName ) == null )
        {
            b = true;    
        }
        return b;
    }
    
    /**
     * Resolves by the operation's logical name and the parameter name, "inputs" or "results".
     */
    private DataDefinitionElement getDataDefinitionForOperation(
                    LogicalOperationDescriptor op, String paramName )
    {
        return DataServiceUtils.getDataDefinitionForOperation(
                webApp, service, op.getLogicalName(), paramName );
    }    
    
    /**
     * "DataServices/<service>/<operation>", built from the operation name rather than the logical
     * name.
     */
    private String buildActionForOperation( LogicalOperationDescriptor operation )
    {
        return StringUtil.strcat( "DataServices/", //$NON-NLS-1$ 
                                  service.getName(), 
                                  "/",  //$NON-NLS-1$ 
                                  operation.getOperationName()
                );
    }    

    /**
     * Variable suffix for the saved row, for example "OrdersSelectedRow", the same name the
     * SaveSelected method body writes.
     */
    private static final String SELECTED_ROW_SUFFIX = "SelectedRow" ; //$NON-NLS-1$

    /**
     * Opening of the indirect return call; ")" is added after the return variable.
     */
    private static final String TO_INDIRECT_RETURN =  "IndirectReturn(" ; //$NON-NLS-1$

    private static final String CREATE_UPDATE_RETURN_VARIABLE = "zzCreateUpdateReturnTo" ; //$NON-NLS-1$

    private static final String LIST_LOOP_VAR = "ListLoopVar/" ; //$NON-NLS-1$

    /**
     * Method body templates filled by StringUtil.printf. The leading '{' is the quoted literal
     * brace of MessageFormat-style patterns, and CLOSE_CURLY closes the body. Here {0} is Name,
     * {1} the service, {2} the operation and {3} the page kind; the body saves the row with the
     * clicked id, stores "{0}To{3}Page" as the return target and continues.
     */
    final String CONTINUE_METHOD_BODY_FORMATTER 
        = "\'{\'\r\n" + //$NON-NLS-1$
          "    {0}SaveSelectedRow( webAppAccess, " + //$NON-NLS-1$
                                         " webAppAccess.getDataServiceParameterXml(\"{1}\", \"{2}\", \"results\", null),"  //$NON-NLS-1$ //$NON-NLS-2$
                                             + " " + " id " + " );\r\n" + //$NON-NLS-1$ //$NON-NLS-2$
          "    webAppAccess.getVariables().setString(\"{0}DetailsReturnTo\", \"{0}To{3}Page\");\r\n" + //$NON-NLS-1$
          "    webAppAccess.processAction(continuation);\r\n" + //$NON-NLS-1$
          CLOSE_CURLY ;
    
        
    /**
     * Paged variant: the row set comes from the variable "{0}{3}PagingAsstData", for example
     * "OrdersListPagingAsstData", instead of the service's results.
     */
    final String CONTINUE_METHOD_BODY_PAGED_FORMATTER = 
        "\'{\'\r\n" + //$NON-NLS-1$
         "    {0}SaveSelectedRow( webAppAccess, " + //$NON-NLS-1$
                              " webAppAccess.getVariables().getXml(\"{0}{3}PagingAsstData\")," + //$NON-NLS-1$
                                                                                        " " + " id " + " );\r\n" + //$NON-NLS-1$ //$NON-NLS-2$
         "    webAppAccess.getVariables().setString(\"{0}DetailsReturnTo\", \"{0}To{3}Page\");\r\n" + //$NON-NLS-1$
         "    webAppAccess.processAction(continuation);\r\n" + //$NON-NLS-1$
         CLOSE_CURLY ;
    
    /**
     * {0} is the row element, {1} the key field and {2} the Name. The body uses rowSet, id and
     * webAppAccess, so the generated method must have them in scope.
     */
    final String SAVE_SELECTED_METHOD_BODY_FORMATTER = 
        "\'{\'\r\n" + //$NON-NLS-1$
        "   IXml row = rowSet.findElement(\"{0}/[{1}=\" + id + \"]/..\" );\r\n" + //$NON-NLS-1$
        "   webAppAccess.getVariables().setXml(\"{2}SelectedRow\", row );\r\n" + //$NON-NLS-1$
        CLOSE_CURLY ; 
    
    /**
     * {0} is the inputs variable name and {1} the top node name. The variable is replaced with a
     * new element that holds a copy of the old content, or stays empty when the variable was null.
     */
    final String UPDATE_CLONE_AND_CLEAN_METHOD_BODY_FORMATTER =
        "\'{\'\r\n" + //$NON-NLS-1$
        "  IXml inputs = webAppAccess.getVariables().getXml(\"{0}\");\r\n" + //$NON-NLS-1$
        "  IXml cloned = XmlUtil.create(\"{1}\");\r\n" + //$NON-NLS-1$
        "  if (inputs != null)\r\n" + //$NON-NLS-1$
        "      cloned.copyContent(inputs);\r\n" + //$NON-NLS-1$
        "  webAppAccess.getVariables().setXml(\"{0}\", cloned);\r\n" +
        CLOSE_CURLY ;
    
    
    /**
     * True when the enhanced table modifier builder is available for WebApp models. It gates both
     * Dojo table feature flags in gatherInputs and getInputValue.
     */
    public static boolean isDojoAvailable()
    {
        final BuilderManager manager = BuilderManager.getManager();
        return manager.isBuilderDefAvailable(
                EnhancedTableModifierBuilder.class.getName(), "WebApp"); //$NON-NLS-1$
    }
    
    
    /**
     * @see com.valvatia.util.IExemplar#newInstance()
     */
    public Object newInstance()
    {
        // A fresh instance with default field values; doBuilderCall fills in all per-call state.
        return new DSUIBuilder();
    }

}
