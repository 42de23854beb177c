/*
 * Builds a browser-side client application out of a web app model, spread over three generation
 * phases. In Construction it maps server builder classes to client builders, imports an aggregator
 * page and a default error page, and declares error events; it also defers this same builder call
 * to Modification and to PostConstruction. PostConstruction adds hidden server methods, page
 * holder elements, Dojo requires and a generated load script to the aggregator page, then inserts
 * each local client page into its holder. Modification moves page stylesheet and script references
 * to the aggregator page, assigns the client page processor, and rewrites method bodies and the
 * aggregator's event attributes. Later phases rely on fields and web app properties written
 * earlier, above all _initialPage, which only the Construction branch assigns.
 */
package com.valvatia.builders.webapp.client;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.RestServiceEnableBuilder;
import com.valvatia.builders.webapp.api.ActionList;
import com.valvatia.builders.webapp.api.ClientJavaScript;
import com.valvatia.builders.webapp.api.DojoEnable;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.api.InsertedPage;
import com.valvatia.builders.webapp.client.api.ClientApplication;
import com.valvatia.builders.webapp.client.api.ClientEventDeclaration;
import com.valvatia.builders.webapp.client.api.ClientMethod;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pageautomation.content.PageReference;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.editor.uitools.IDesigner;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.generation.implementation.ChildBuilderCall;
import com.valvatia.util.GraphicalViewSubscriber;
import com.valvatia.util.IXml;
import com.valvatia.util.ScriptUtil;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Theme;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.structures.MethodImpl;
import com.valvatia.webapp.structures.VariableUtil;
import com.valvatia.webapp.util.ClientReferenceGenerator;
import com.valvatia.webapp.util.ModelActionAccess;
import com.valvatia.webapp.util.ReferenceGenerator;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is the main builder that does the work to build a client application.
 * 
 * create a special id to represent the client side WebappAccess object
 * classmapping for the builders
 * defer processing to later generation phases
 *
 */
public class ClientApplicationBuilder implements WebAppBuilder, ClientApplication.BuilderStaticValues, GraphicalViewSubscriber.ParentDesignViewFixer2 {

	/**
	 * Theme keys for the aggregator page URL and the default error page URL; both are registered
	 * as theme overrides before they are looked up.
	 */
	private static final String        CLIENT_APPLICATION_AGGREGATOR_PAGE   = "ClientApplication_AggregatorPage";
	private static final String        CLIENT_APPLICATION_DEFAULT_ERROR_PAGE   = "ClientApplication_DefaultErrorPage";

	public static final String         COM_VALVATIA_CLIENT_INITIAL_LOAD_VARIABLE = "com.valvatia.client.InitialLoadVariable";
	/**
	 * Property that a method, action list or page sets to "true" to mark itself as the client
	 * initial action; getInitialAction checks methods, then action lists, then pages.
	 */
	public static final String         COM_VALVATIA_CLIENT_INITIAL_ACTION = "com.valvatia.client.InitialAction";
	/**
	 * Set to "true" on every client-enabled client page by preprocessClientPages; a named initial
	 * page must carry it, and it is the last fallback when choosing an initial action.
	 */
	public static final String         COM_VALVATIA_CLIENT_ACTION = "com.valvatia.client.Action";
    /**
     * Request attribute under which the generated setDeferredClientActionParameters method stores
     * its parameter string.
     */
    public static final String         DEFERRED_CLIENT_ACTION_PARAMETERS = "valvatia.client.deferred.action.parameters";
    /**
     * Web app property holding the shared map from full server builder class names to full client
     * builder class names; Construction creates it on first use.
     */
    public static final String		   VALVATIA_BUILDER_CALL_CLASS_MAPPER = "valvatia.builderCall.classMapper";

	public static final String         CLIENT_MODEL                         = "Client.Model";
	/**
	 * Names of two hidden server methods whose results the generated load script inlines through
	 * JSP expressions.
	 */
	public static final String CLIENT_SCRIPT_METHOD = "getClientMethodBodies";

	public static final String CLIENT_VARIABLES_METHOD = "getClientVariableValues";

	public static final String SET_DEFERRED_CLIENT_ACTION_METHOD = "setDeferredClientAction";

	public static final String SET_DEFERRED_CLIENT_ACTION_PARAMETERS_METHOD = "setDeferredClientActionParameters";

	public static final String VALVATIA_CLIENT_INITIAL_PAGE = "valvatia.client.initialPage";

	/**
	 * Web app property holding the JSP expression form of the client access reference;
	 * addClientWebAppAccessReference reads it back in Modification.
	 */
	public static final String WEBAPP_ACCESS_REFERENCE_CODE_PROPERTY = "valvatia.client.WebAppAccess.reference";
	
	/**
	 * Web app property holding the _instanceID Java expression of the first client application; a
	 * duplicate compares its own expression against it.
	 */
	public static final String CLIENT_INSTANCEID_PROPERTY = "valvatia.client.explicit.instanceid";


	private static final String CLIENT_AJAX_DIR = "/factory/clientjavascript/application/";
	/**
	 * Read once when the class loads; when true, the unversioned script file and class names are
	 * used.
	 */
	private static final boolean devMode = BSConfig.getPropertyBoolean("valvatia.client.devMode", false);
	/**
	 * Empty in dev mode; otherwise the version key is appended to each client script class name
	 * below, so CLIENT_PAGES becomes the package plus "Pages" plus the key.
	 */
	private static final String SCRIPT_VERSION = devMode ? "" : ScriptUtil.getVersionKey();

	/**
	 * In dev mode this is "/factory/clientjavascript/application/client.js"; otherwise
	 * ScriptUtil.getObjectName("client") supplies the file name inside the same directory.
	 */
	public static final String CLIENT_JS = devMode ? CLIENT_AJAX_DIR + "client.js" : CLIENT_AJAX_DIR + ScriptUtil.getObjectName("client") + ".js";
	public static final String CLIENT_JS_PACKAGE = "com.ibm.client.";

	/**
	 * JavaScript class names written into the generated load script; each carries the same
	 * SCRIPT_VERSION suffix.
	 */
	private static final String CLIENT_PAGES = CLIENT_JS_PACKAGE + "Pages" + SCRIPT_VERSION;
	private static final String CLIENT_MOBILE_PAGEINFO = CLIENT_JS_PACKAGE + "MobilePageInfo" + SCRIPT_VERSION;
	private static final String CLIENT_PAGEINFO = CLIENT_JS_PACKAGE + "PageInfo" + SCRIPT_VERSION;
	private static final String CLIENT_WEBAPPACCESS = CLIENT_JS_PACKAGE + "WebAppAccess" + SCRIPT_VERSION;
	private static final String CLIENT_MOBILE_WEBAPPACCESS = CLIENT_JS_PACKAGE + "MobileWebAppAccess" + SCRIPT_VERSION;
	private static final String CLIENT_SVCOP = CLIENT_JS_PACKAGE + "ServiceOperation" + SCRIPT_VERSION;

	/**
	 * String forms of booleans, compared against web app properties and PageInfo text.
	 */
	private static final String	TRUE = "true";
	private static final String	FALSE = "false";
	/**
	 * Both mobile flags are re-read from the theme on every doBuilderCall.
	 */
	private boolean _dojoMobile = false;
	private boolean _dojoMobileDeviceTheme = false;
	/**
	 * Name of the aggregator page: the PageName input, or name plus "Page" when an aggregator page
	 * is imported.
	 */
	private String _initialPage = null;
	/**
	 * Full event names returned by addClientErrorEvent; buildClientScript adds them as options
	 * only when they are non-empty.
	 */
	private String _serviceErrorEvent = null;
	private String _pageErrorEvent = null;
	/**
	 * Java expression evaluated at request time that yields the instance ID; it defaults to
	 * "webAppAccess.getInstanceID()" and otherwise comes from the InstanceID input.
	 */
	private String _instanceID;
	/**
	 * _instanceID wrapped as "<%= ... %>", so generated page text receives its runtime value.
	 */
	private String _webAppAccess;
	
	/**
	 * Appended to the page id and the page name on holder elements; addInsertedPages locates
	 * holders by name plus this suffix.
	 */
	private static final String WRAPPER_SUFFIX = "_wrapper";
	/**
	 * Page property that caches the id computed by getPageId.
	 */
	private static final String VALVATIA_CLIENT_PAGE_ID = "valvatia.client.PageId";
	/**
	 * Client variables created only in Dojo mobile mode.
	 */
	private static final String DEFAULT_TRANSITION_VAR = "ClientDefaultTransition";
	private static final String DEFAULT_TRANSITION_DIR_VAR = "ClientDefaultTransitionDirection";
	
	/**
	 * Name given to the imported default error page; isClientPage and getDefaultAction both treat
	 * this name specially.
	 */
	private static final String DEFAULT_ERROR_PAGE_NAME = "defaultErrorPage";
	
	/**
	 * Static and reassigned from the theme on every doBuilderCall, so all instances see the value
	 * from the most recent call.
	 */
	private static String DOJO_PARSER_PACKAGE = "dojox.mobile.parser";
	
    /**
     * Kept so parentPrepareForDesignView can read ImportedPageName from the inputs of the last
     * doBuilderCall.
     */
    private BuilderInputs _builderInputs;

    /**
     * Prefixes that mapBuilderClass joins with short builder class names.
     */
    private static final String SERVER_BUILDER_PACKAGE = "com.valvatia.builders.webapp.";
    private static final String CLIENT_BUILDER_PACKAGE = "com.valvatia.builders.webapp.client.";

    /**
     * Builder input names.
     */
    private static final String PageName = "PageName";
    private static final String UseTheme = "UseTheme";
    private static final String DefaultErrorPage = "DefaultErrorPage";


	/**
	 * Generate the necessary methods.
	 */
	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
		// Saved for parentPrepareForDesignView, which receives no builder inputs of its own.
		_builderInputs = builderInputs;
		String name = builderInputs.getString("Name", "clientApplication");
		String pageName = builderInputs.getString(PageName, null);
		boolean useTheme = builderInputs.getBoolean(UseTheme, false);
		// Registers both theme keys as overrides before the Theme.getString lookups below read
		// them.
		Theme.addThemeOverride(webApp, null, CLIENT_APPLICATION_AGGREGATOR_PAGE);
		Theme.addThemeOverride(webApp, null, CLIENT_APPLICATION_DEFAULT_ERROR_PAGE);
		String importPageName;
		String defaultErrorPage;
		// With UseTheme, both URLs come from the theme with built-in defaults; otherwise the
		// aggregator URL comes only from ImportedPageName and may be null, while the error page
		// falls back to the same default URL.
		if(useTheme)
		{
			importPageName = Theme.getString(webApp, name, CLIENT_APPLICATION_AGGREGATOR_PAGE, "/factory/pages/client/client_app.html");
			defaultErrorPage = Theme.getString(webApp, name, CLIENT_APPLICATION_DEFAULT_ERROR_PAGE, "/factory/pages/client/client_default_error.html");
		}
		else
		{
			importPageName = builderInputs.getString("ImportedPageName", null);
			defaultErrorPage = builderInputs.getString(DefaultErrorPage, "/factory/pages/client/client_default_error.html");
		}
		String instanceID = builderInputs.getString("InstanceID", null);
		boolean generateMain = builderInputs.getBoolean("GenerateMain", false);
		
		_dojoMobile = Theme.getBoolean(webApp, name, "ClientApplication_DojoMobileEnable", false);
		_dojoMobileDeviceTheme = Theme.getBoolean(webApp, name, "ClientApplication_DojoMobileDeviceTheme", false);
		// Used in the mobile requires list and as the dojoParser option of the generated access
		// object.
		DOJO_PARSER_PACKAGE = Theme.getString(webApp, "DojoEnable_SetParserPackage", "dojox.mobile.parser");

		String phase = genContext.getGenerationPhase();
		// The first client application's Construction branch sets this property to "true".
		boolean alreadyClientApp = StringUtil.equals((String)webApp.getProperty("valvatia.ClientApplication"), TRUE);
		
		// True when a second client application reaches Construction in a model that already has
		// one; that call checks its instance ID and then stops.
		boolean bailOnDuplicate = phase == "Construction" && alreadyClientApp;

		// With no InstanceID input, the reference is the current webAppAccess's own instance ID.
		if(StringUtil.isEmpty(instanceID)) {
			_instanceID = "webAppAccess.getInstanceID()";
			webApp.putProperty(WEBAPP_ACCESS_REFERENCE_CODE_PROPERTY, _webAppAccess);
		} else {
			ReferenceGenerator gen = new ReferenceGenerator();
			gen.setWebApp(webApp);
			// Turns the InstanceID input into Java code of type String, which later appears inside
			// generated method bodies and JSP expressions.
			_instanceID = gen.generateIndirectReference(instanceID, "String");
			// A duplicate warns only when its computed reference differs from the one the first
			// application stored; a matching reference is accepted silently.
			if(bailOnDuplicate && !_instanceID.equals(webApp.getProperty(CLIENT_INSTANCEID_PROPERTY))) {
				String msg = Messages.getString("ClientApplication.DuplicateClientApplicationDifferentInstanceID"); //$NON-NLS-1$
				builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
			}
		}
		
		// Returning here comes before the property writes below, so the first client application's
		// reference and instance ID stay in place.
		if(bailOnDuplicate) return;

		// The ordering check runs only at design time and only in Construction.
		if(genContext.isDesignTime() && "Construction".equals(phase)) {
			warnIfPotentialOrderingIssue(webApp, builderCall);
		}
		// With no InstanceID input this yields "<%= webAppAccess.getInstanceID() %>".
		_webAppAccess = "<%= " + _instanceID + " %>";

		webApp.putProperty(WEBAPP_ACCESS_REFERENCE_CODE_PROPERTY, _webAppAccess);
		webApp.putProperty(CLIENT_INSTANCEID_PROPERTY, _instanceID);


		// Construction defers this same builder call to Modification here, and to PostConstruction
		// at the end of its branch.
		if(phase == "Construction") {
			genContext.deferBuilderCall("Modification", builderCall);

			// Marks the model as a client model and flags the web app, so that a second client
			// application can detect the duplicate.
			genContext.addExternalModelProperty(CLIENT_MODEL, TRUE);
			webApp.putProperty("valvatia.ClientApplication", TRUE);

			@SuppressWarnings("unchecked")
			Map<String, String> classMapper = (Map<String, String>) webApp.getProperty(VALVATIA_BUILDER_CALL_CLASS_MAPPER);
			// The map lives in a web app property; it is created once and then reused, so every
			// mapping is added to the same shared table.
			if (classMapper == null) {
				classMapper = new Hashtable<String, String>();
				webApp.putProperty(VALVATIA_BUILDER_CALL_CLASS_MAPPER, classMapper);
			}

			// Each call adds one entry; three pager builders all map to ClientSimplePagerBuilder.
			mapBuilderClass(classMapper, "RepeatedRegionBuilder","ClientRepeatedRegionBuilder");
			mapBuilderClass(classMapper, "RadioButtonGroupBuilder","ClientRadioButtonGroupBuilder");
			mapBuilderClass(classMapper, "FormattedTextBuilder","ClientFormattedTextBuilder");
			mapBuilderClass(classMapper, "PagingAssistantBuilder","ClientPagingAssistantBuilder");
			mapBuilderClass(classMapper, "PagingLinksBuilder","ClientSimplePagerBuilder");
			mapBuilderClass(classMapper, "PagingButtonsBuilder","ClientSimplePagerBuilder");
			mapBuilderClass(classMapper, "SplitPagerBuilder","ClientSimplePagerBuilder");
			mapBuilderClass(classMapper, "ButtonBuilder","ClientButtonBuilder");
			mapBuilderClass(classMapper, "ImageButtonBuilder","ClientImageButtonBuilder");
			mapBuilderClass(classMapper, "LinkBuilder","ClientLinkBuilder");
			mapBuilderClass(classMapper, "SelectBuilder","ClientSelectBuilder");
			mapBuilderClass(classMapper, "LookupTableBuilder","ClientLookupTableBuilder");
			mapBuilderClass(classMapper, "TextBuilder","ClientTextBuilder");
			mapBuilderClass(classMapper, "TextInputBuilder", "ClientTextInputBuilder");
			mapBuilderClass(classMapper, "HiddenInputBuilder", "ClientHiddenInputBuilder");
			mapBuilderClass(classMapper, "TextAreaBuilder", "ClientTextAreaBuilder");
			mapBuilderClass(classMapper, "DojoFormElementsBuilder", "ClientDojoFormElementsBuilder");
			mapBuilderClass(classMapper, "ClientEventHandlerBuilder", "ClientClientEventHandlerBuilder");
			mapBuilderClass(classMapper, "ClientJavaScriptBuilder", "ClientClientJavaScriptBuilder");
			mapBuilderClass(classMapper, "PageNavigationBuilder", "ClientPageNavigationBuilder");
			mapBuilderClass(classMapper, "CheckBoxBuilder", "ClientCheckBoxBuilder");
			mapBuilderClass(classMapper, "HTMLEventActionBuilder", "ClientHtmlEventActionBuilder");
			mapBuilderClass(classMapper, "worklight.CameraBuilder", "ClientCameraBuilder");
			mapBuilderClass(classMapper, "worklight.WLEnableBuilder", "ClientWLEnableBuilder");
			mapBuilderClass(classMapper, "ApplicationPageBuilder", "ClientApplicationPageBuilder");
			mapBuilderClass(classMapper, "ColumnSortBuilder", "ClientColumnSortBuilder");
			mapBuilderClass(classMapper, "VisibilitySetterBuilder", "ClientVisibilitySetterBuilder");
			mapBuilderClass(classMapper, "LocalizedResourceBuilder", "ClientLocalizedResourceBuilder");


			// Switches reference generation to the client generator and turns it on; Modification
			// turns it off again after it has rewritten method bodies.
			webApp.putProperty("valvatia.ReferenceGenerator", "com.valvatia.webapp.util.ClientReferenceGenerator");
			ClientReferenceGenerator.setEnabled(true);
			String runtimeAgentClass = "com.valvatia.builders.webapp.client.pageautomation.ClientWebAppRuntimeAgent";
			webApp.putProperty("valvatia.RuntimeAgent.class", runtimeAgentClass);


			// A hidden, request-scoped dispatcher object; its execute method is registered as a
			// model action, and the generated dispatcher URL targets that action.
			Variable ljo = webApp.addLinkedObjectVariable("ClientActionDispatcher", ClientActionDispatcher.CLIENT_DISPATCHER_LJO_CLASS_NAME);
			ljo.setHidden(true);
			ljo.setPersistFlag(Variable.PERSIST_REQUEST_SCOPE);
			ModelActionAccess.addModelAction(webApp, "ClientActionDispatcher.execute");

			// Starts as the PageName input; importing an aggregator page replaces it, so name
			// "clientApplication" gives "clientApplicationPage".
			_initialPage = pageName;

			// Import Aggregator Page
			if(!StringUtil.isEmpty(importPageName)) {
				_initialPage = name + "Page";
				ImportedPage importedPage = new ImportedPage(builderCall, genContext);
				importedPage.setName(_initialPage);
				importedPage.setURL(importPageName);
				importedPage.invokeBuilder();
			} else if(genContext.isDesignTime()) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("ClientApplication.AggregatorPageMustBeSpecified"));
				return;
			}

			if(!StringUtil.isEmpty(defaultErrorPage)) {
				ImportedPage importedPage = new ImportedPage(builderCall, genContext);
				importedPage.setName(DEFAULT_ERROR_PAGE_NAME);
				importedPage.setURL(defaultErrorPage);
				importedPage.invokeBuilder();
				
				// Never visible as an ordinary page, yet isClientPage still treats it as a client
				// page by its name.
				webApp.getPage(DEFAULT_ERROR_PAGE_NAME).setVisibility(WebAppObject.NEVER_VISIBLE);
			}

			// The generated main action list has the initial page as its single action.
			if(generateMain) {
				ActionList main = new ActionList(builderCall, genContext);
				main.setName("main");
				main.setActionListAction1(_initialPage);
				main.invokeBuilder();
			}

			// Tell everyone about the initial page
			webApp.putProperty(VALVATIA_CLIENT_INITIAL_PAGE, _initialPage);

			// Create Service Error Event
			_serviceErrorEvent = addClientErrorEvent(genContext, builderCall, webApp.getUniqueKey(), name + "ClientServiceError");

			// Create Page Error Event
			_pageErrorEvent = addClientErrorEvent(genContext, builderCall, webApp.getUniqueKey(), name + "ClientPageError");
			
			// Make sure transition variables are created
			if (_dojoMobile) {
				ClientVariableUtils.setClientVariable(webApp, DEFAULT_TRANSITION_VAR);
				ClientVariableUtils.setClientVariable(webApp, DEFAULT_TRANSITION_DIR_VAR);
			}

			// Flag for post construction phase
			genContext.deferBuilderCall("PostConstruction", builderCall);

		} else if(phase == "PostConstruction") {

			// Runs first so that client pages already carry the client action property when
			// buildClientScript looks for an initial action.
			preprocessClientPages(genContext, builderCall, builderInputs, webApp);

			// enable dojo
			DojoEnable dojoEnable = new DojoEnable(builderCall, genContext);
			dojoEnable.setPageName(_initialPage);
			IXml requires = getRequiresList();
			if(_dojoMobile) {
				requires = getDojoMobileRequiresList(requires);
			}
			dojoEnable.setRequiresList(requires);
			dojoEnable.invokeBuilder();

			// All remaining PostConstruction work edits the aggregator page; if that page is
			// absent, nothing more happens in this phase.
			Page page = webApp.getPage(_initialPage);
			// Not an existing page; just bail
			if(page != null) {

				IXml contents = page.getContents();
				// Holders, the support span and both scripts are added under BODY, so a page
				// without one stops here with an error.
				IXml body = contents.findElement("//BODY");
				if(body == null) {
					String msg = Messages.getString("ClientApplication.AggregatorPageMustHaveBody"); //$NON-NLS-1$
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
					return;
				}
				// set the service variables
				setServiceVariables(webApp);

				// add a method for each client page
				addPageMethods(genContext, builderCall, webApp, builderInputs);

				// add the client javascript method
				addClientScriptMethod(webApp);

				// add the client variable method
				addClientVariableMethod(webApp);

				// add the error facet methods
				addErrorMethods(genContext, builderCall, webApp, builderInputs);

				// add the setDeferredClientAction method
				addSetDeferredClientActionMethod(webApp);

				// add the setDeferredClientActionParameters method
				addSetDeferredClientActionParametersMethod(webApp);

				// create process methods for each rest service operation
				createServiceOperationMethod(webApp, builderCall);

				// build page holders
				addPageHolders(genContext, builderCall, builderInputs, webApp, body);

				// add a span that we can use for inserting scripts and styles
				IXml span = body.addChildElement("span");
				span.setAttribute("id", "client_side_support");

				// Both scripts that follow target the location just after this span: first the
				// client library link, then the generated load script.
				PageLocation baseLocation = PageLocationConstructor.createPageLocation(page, span);
				PageLocation pageLocation = PageLocationConstructor.addInsert(baseLocation, "After", "span");

				// link the client script library
				ClientJavaScript javaScript = new ClientJavaScript(builderCall, genContext);
				javaScript.setPageLocation(pageLocation);
				javaScript.setPageLocationType("Explicit");
				javaScript.setScriptSourceType("Link");
				javaScript.setScriptExternalLocation(CLIENT_JS);
				javaScript.invokeBuilder();

				// build script to build page info objects
				String targetModel = webApp.getModelName();
				String code = buildClientScript(webApp, genContext, builderCall, builderInputs, targetModel);
				pageLocation = PageLocationConstructor.addInsert(baseLocation, "After", "span");
				javaScript = new ClientJavaScript(builderCall, genContext);
				javaScript.setPageLocation(pageLocation);
				javaScript.setPageLocationType("Explicit");
				javaScript.setScriptSourceType("Explicit");
				javaScript.setScript(code);
				javaScript.invokeBuilder();

				// insert pages
				addInsertedPages(genContext, builderCall, builderInputs, webApp, page);

				// add a change listener to any variable that is exposed to the client
				Iterator<Variable> variables = webApp.getVariables();
				// Only variables that ClientVariableUtils reports as client variables get a
				// listener, which routes their changes to the dispatcher's onVariableChange.
				while(variables.hasNext()) {
					Variable var = variables.next();
					if(!ClientVariableUtils.isClientVariable(webApp, var.getName()))
						continue;
					
					VariableUtil.addChangeListener(var, "ClientActionDispatcher.onVariableChange");

				}

				// add client mapper wrappers to pages
				addMapperWrapperToClientPages(genContext, builderCall, webApp, builderInputs);
			}
		} else if(phase== "Modification") {

			// move page references to the initial page and set up client page processing
			if(webApp.getPage(_initialPage) != null) {
				updateInsertedPages(genContext,builderCall, builderInputs, webApp, _initialPage);
			}

			// update client references in all method bodies
			removeClientReferencesFromMethodBodies(webApp);

			// turn off client generation of references -- leaves in <%= ... %> values to be computed at runtime when jsp happens
			ClientReferenceGenerator.setEnabled(false);
			
			if(webApp.getPage(_initialPage) != null) {
				addClientWebAppAccessReference(webApp, _initialPage);
			}


		}
	}

	/**
	 * Map.put replaces any earlier entry, so the last mapping for a server class wins.
	 */
	private void mapBuilderClass(Map<String, String> classMapper, String serverBuilderClass, String clientBuilderClass) {
		// For example, "ButtonBuilder" maps "com.valvatia.builders.webapp.ButtonBuilder" to
		// "com.valvatia.builders.webapp.client.ClientButtonBuilder".
		classMapper.put(SERVER_BUILDER_PACKAGE + serverBuilderClass, CLIENT_BUILDER_PACKAGE + clientBuilderClass);
	}

	/**
	 * Any page or data service already in the web app at this point produces one warning; an empty
	 * web app produces none.
	 */
	private void warnIfPotentialOrderingIssue(WebApp webApp,
			BuilderCall builderCall) {
		Iterator<Page> pages = webApp.getPages();
		Iterator<DataService> dataServices = webApp.getDataServices();
		if(pages.hasNext() || dataServices.hasNext()) {
				String msg = Messages.getString("ClientApplication.PotentialOrderingIssue"); //$NON-NLS-1$
				builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
		}
	}

	/**
	 * Create callclient methods for processing each service operation
	 * @param webApp
	 */
	private void createServiceOperationMethod(WebApp webApp, BuilderCall builderCall) {
		Iterator<DataService> dataServices = webApp.getDataServices();
		while(dataServices.hasNext()) {
			DataService service = dataServices.next();
			Iterator<ServiceOperation> operations = service.getOperations();
			while(operations.hasNext()) {
				ServiceOperation op = operations.next();
				String restMethodName = getClientServiceMethodName(op);
				// For an operation whose execution method is "getOrders", this adds a server
				// method named "getOrdersClient".
				Method method = webApp.addMethod(restMethodName);
				CodeFormatter cf = new CodeFormatter();
				cf.addLine("{");
				//set input variable, if necessary
				ServiceParameter inputParam = RestServiceEnableBuilder.getInputParameter(op);
				// Without an input parameter, the body only calls the operation's execution
				// method.
				if(inputParam != null) {
					cf.addLine("RequestInputs inputs = webAppAccess.getRequestInputs();");
					IXml inputData = XmlUtil.create("inputs");
					List<String> argList = RestServiceEnableBuilder.getArgumentList(webApp, inputParam);
					for(Iterator<String> iter = argList.iterator(); iter.hasNext(); ) {
						String inputElementPath = iter.next();
						// Each argument path becomes a request input name; the generated line
						// assigns that input's value to the same path inside the input parameter's
						// variable before the operation runs.
						String inputName = RestServiceEnableBuilder.makeInputName(inputElementPath);
						inputData.addChildElement(inputName);
						cf.addLine("com.valvatia.builderutilities.PageAutomationRuntime.assign(webAppAccess,\"" + inputParam.getVariableName()
								+ "\", \"" + inputElementPath + "\", inputs.getInputValue(\"" + inputName
								+ "\"), false);");
					}
				}
				// The operation's execution method runs after all input assignments.
				cf.addLine("webAppAccess.callMethod(\"" + op.getExecutionMethodName() + "\");");
				cf.addLine("}");
				method.setBody(cf.toString());
			}
		}
	}


	/**
	 * Get the client side method name for this service operation
	 * @param op ServiceOperation
	 * @return String
	 */
	public static String getClientServiceMethodName(ServiceOperation op) {
		return op.getExecutionMethodName() + "Client";
	}

	/**
	 * Declare a client side error event and return its full name
	 */
	private String addClientErrorEvent( GenContext genContext, BuilderCall builderCall, String prefix, String eventName) {
		// The returned name is eventName alone, or the cleaned prefix followed by eventName; the
		// same prefix goes to the declaration, so the client event carries the same full name.
		String name = eventName;
		ClientEventDeclaration _event = new ClientEventDeclaration(builderCall, genContext);
		_event.setEventName(eventName);
		// Each error event declares one String argument named "error".
		IXml args = XmlUtil.create("top");
		IXml arg = args.addChildElement("Argument");
		arg.addChildWithText("Name", "error");
		arg.addChildWithText("Type", "String");
		_event.setArguments(args);
		if(!StringUtil.isEmpty(prefix)) {
			prefix = prefix = StringUtil.cleanIdentifier(prefix);
			name = prefix + name;
			_event.setClientSideEventPrefix(prefix);
		}
		_event.invokeBuilder();
		return name;
	}

	/**
	 * List of objects to require at load time.
	 * @return IXml
	 */
	private IXml getRequiresList() {
		// A new XML tree is built on each call, so additions made for mobile mode never accumulate
		// across calls.
		IXml requires = XmlUtil.create("top");

		requires.addChildElement("InputMapping").addChildWithText("Name", "dojo.DeferredList");
		requires.addChildElement("InputMapping").addChildWithText("Name", "dojox.html");
		requires.addChildElement("InputMapping").addChildWithText("Name", "dojo.number");
		requires.addChildElement("InputMapping").addChildWithText("Name", "dojo.date.locale");
		return requires;
	}

	/**
	 * Dojo Mobile specific imports
	 * @param requires
	 * @return IXml
	 */
	private IXml getDojoMobileRequiresList(IXml requires) {
		// The given list is extended in place and returned, not copied.
		IXml mobileRequires = requires;
		mobileRequires.addChildElement("InputMapping").addChildWithText("Name", "dojox.mobile");
		mobileRequires.addChildElement("InputMapping").addChildWithText("Name", "dojox.mobile.Button");
		mobileRequires.addChildElement("InputMapping").addChildWithText("Name", DOJO_PARSER_PACKAGE);
		mobileRequires.addChildElement("InputMapping").addChildWithText("Name", "dojox.mobile.ScrollableView");
		// deviceTheme is required only when the theme enables it.
		if(_dojoMobileDeviceTheme) {
			mobileRequires.addChildElement("InputMapping").addChildWithText("Name", "dojox.mobile.deviceTheme");
		}
		return mobileRequires;
	}

	/**
	 * Get the name of the ClientApplication's initial page
	 * 
	 * @param webApp
	 * @return
	 */
	public static String getInitialPage(WebApp webApp) {
		// Returns null until a Construction run has stored the initial page.
		return (String) webApp.getProperty(VALVATIA_CLIENT_INITIAL_PAGE);
	}


	/**
	 * Create methods for browser side error handlers
	 * @param webApp
	 */
	private void addErrorMethods(GenContext genContext, BuilderCall builderCall, WebApp webApp, BuilderInputs builderInputs) {
		// Only client-enabled client pages that have a page reference with a
		// ValidationSuccessAction get the two error methods, named after their error variable.
		AutomationHelper helper = new AutomationHelper(webApp);
		Iterator<Page> pages = webApp.getPages();
		while (pages.hasNext()) {
			Page page = pages.next();
			IXml pageInfo = getPageInfo(builderInputs, page.getName());
			if (!isClientPage(webApp, page) || !isClientEnabled(pageInfo)) {
				continue;
			} else {
				if (!AutomationHelper.hasPageReference(page))
					continue;

				String pageName = page.getName();
				PageReference pageReference = helper.getPageReference(pageName);
				if (pageReference == null)
					continue;
				String validationMethod = pageReference.getStringProperty("ValidationSuccessAction", null);
				String errorVariable = PageReference.getErrorVariableName(pageReference, true);

				if (!StringUtil.isEmpty(validationMethod)) {
					addErrorMethod(genContext, builderCall, errorVariable, "getMessage");
					addErrorMethod(genContext, builderCall, errorVariable, "getIsInvalidString");
				}
			}
		}
	}

	/**
	 * For error variable "homeErrors" and "getMessage", this declares client method
	 * "homeErrors.getMessage" with body {return this.getMessage('errorData.homeErrors.' +
	 * fieldName);}.
	 */
	private void addErrorMethod(GenContext genContext, BuilderCall builderCall, String errorVariable, String methodName) {
		ClientMethod clientMethod = new ClientMethod(builderCall, genContext);
		clientMethod.setName(errorVariable + "." + methodName);
		String body = StringUtil.strcat("{return this."+methodName+"('errorData.", errorVariable, ".' + fieldName);}");
		clientMethod.setBody(body);
		IXml arguments = XmlUtil.create("top");
		IXml argument = arguments.addChildElement("Argument");
		argument.setText("Name", "fieldName");
		argument.setText("Type", "String");
		clientMethod.getBuilderInputs().setXml("Arguments", arguments);
		clientMethod.invokeBuilder();
	}

	// Move style sheet and script references of other pages to the initial page,
	// and route client pages (and pages inserted into them) through the client page processor
	private void updateInsertedPages(GenContext genContext, BuilderCall builderCall, BuilderInputs builderInputs, WebApp webApp,
			String initialPage) {
		// References are moved from every page except the initial one, whether or not it is a
		// client page.
		Iterator<Page> pages = webApp.getPages();
		while (pages.hasNext()) {
			Page page = pages.next();
			if(!page.getName().equals(_initialPage)) {
				moveReferences(page, _initialPage, webApp);
			}

			IXml pageInfo = getPageInfo(builderInputs, page.getName());
			if (!isClientPage(webApp, page) || !isClientEnabled(pageInfo)) {
				// go on to next page, trusting that page tracks any contents in pages on which it depends
			} else {
				boolean remotePage = isRemotePage(pageInfo);
				// Local client pages, and the pages recorded in their valvatia.InsertedPages set,
				// get the client page processor; remote pages instead get an OnPageLoad listener
				// on the dispatcher. Names in the set that match no page are skipped.
				if (!remotePage) {
					page.putProperty("com.valvatia.PageProcessor", "ClientPageProcessor");
					@SuppressWarnings("unchecked")
					Set<String> set = (Set<String>) page.getProperty("valvatia.InsertedPages");
					if (set != null) {
						for (String s : set) {
							Page ipg = webApp.getPage(s);
							if (ipg != null) {
								ipg.putProperty("com.valvatia.PageProcessor", "ClientPageProcessor");
							}
						}
					}
				} else {
					// add event handler that will trigger backchannel call to execute action
					String ljoName = "ClientActionDispatcher";
					page.addEventListener("OnPageLoad", ljoName + ".remotePageOnLoad");
					
				}
			}
		}

	}

	/**
	 * Move css and script references to the indicated page.
	 * @param page
	 * @param initialPageName
	 * @param webApp 
	 */
	private void moveReferences(Page page, String initialPageName, WebApp webApp) {
		// Assumes the initial page exists; the only caller runs when webApp.getPage returns it.
		Page initialPage = webApp.getPage(initialPageName);

		Collection<String> styleSheets = page.getStyleSheets();
		for(String stylesheet : styleSheets) {
			initialPage.addStyleSheet(stylesheet);
		}
		Collection<String> scripts = page.getScriptReferences();
		for(String script : scripts) {
			initialPage.addScriptReference(script);
		}
	}
	
	/**
	 * @param info
	 * @return true if the page is imported as a remote page
	 */
	private boolean isRemotePage(IXml info) {
		// A page counts as remote only when it has a PageInfo entry whose Remote text is not equal
		// to "false"; with no entry it is local.
		return info != null && !StringUtil.equals(info.getText("Remote"), FALSE);
	}

	/**
	 * Mark all pages that should be treated as client pages as client actions
	 */
	private void preprocessClientPages(GenContext genContext, BuilderCall builderCall, BuilderInputs builderInputs, WebApp webApp) {
		// Client-enabled client pages are also flagged with dojo.scripts.added set to "true".
		Iterator<Page> pages = webApp.getPages();
		while(pages.hasNext()) {
			Page page = pages.next();
			IXml pageInfo = getPageInfo(builderInputs, page.getName());
			if (!isClientPage(webApp, page) || !isClientEnabled(pageInfo)) continue;
			page.putProperty(COM_VALVATIA_CLIENT_ACTION, TRUE);
			page.putProperty("dojo.scripts.added", TRUE);
		}
	}


	/**
	 * Update ClientReferenceObject references in every method body.
	 */
	private void removeClientReferencesFromMethodBodies(WebApp webApp) {
		// Rewrites every method body, including those added in PostConstruction.
		Iterator<Method> methods = webApp.getMethods();
		while(methods.hasNext()) {
			Method method = methods.next();
			String body = method.getBody();
			body = ClientReferenceGenerator.updateReferences(webApp, body);
			method.setBody(body);
		}
	}

	/**
	 * Bit of code to get the client methods in the page
	 * @param webApp
	 */
	private void addClientScriptMethod(WebApp webApp) {
		Method m = webApp.addMethod(CLIENT_SCRIPT_METHOD);
		// _instanceID is inserted as Java code, so the generated call receives the instance ID
		// evaluated at runtime.
		m.setBody("{\n" + "return com.valvatia.builders.webapp.client.ClientActionUtils.getClientMethodsScript(webAppAccess.getWebApp(), "+ _instanceID + ");" + "\n}");
		m.setReturnType("String");
		m.setHidden(true);
	}

	/**
	 * add a method by which client can get the latest client variable values
	 * @param webApp
	 */
	private void addClientVariableMethod(WebApp webApp) {
		Method m = webApp.addMethod(CLIENT_VARIABLES_METHOD);
		// With the default instance ID, the generated method returns text such as
		// dojo.safeMixin(<id>.variables, <JSON>); the JSON comes from the dispatcher's
		// getAggregatorPageVariablesAsJSON.
		m.setBody("{\n" + "return \"dojo.safeMixin(\" + " + _instanceID  +  " + \".variables\"" + 
		" + \", \" + webAppAccess.callMethod(\"ClientActionDispatcher.getAggregatorPageVariablesAsJSON\") + \");\";" +"\n}");
		m.setReturnType("String");
		m.setHidden(true);
	}

	/**
	 * add a method by which client can override automation's default next page
	 */
	private void addSetDeferredClientActionMethod(WebApp webApp) {
		// Unlike the two methods above, this one and the parameters method below are not marked
		// hidden.
		Method m = webApp.addMethod(SET_DEFERRED_CLIENT_ACTION_METHOD);
		m.addArgument("actionName", "String");
		// Sets the current page to the given action name.
		m.setBody("{\n" + "webAppAccess.setCurrentPage(actionName);" + "\n}");
		m.setReturnType("void");
	}

	/**
	 * add a method by which client can set the deferred client action parameters for processing
	 */
	private void addSetDeferredClientActionParametersMethod(WebApp webApp) {
		Method m = webApp.addMethod(SET_DEFERRED_CLIENT_ACTION_PARAMETERS_METHOD);
		m.addArgument("parameters", "String");
		m.setBody("{\n" + "webAppAccess.getHttpServletRequest().setAttribute(\""+ DEFERRED_CLIENT_ACTION_PARAMETERS +"\", parameters);" + "\n}");
		m.setReturnType("void");
	}

	/**
	 * Only parameters named "inputs" and "results" are marked, and only when the operation has
	 * them.
	 */
	private void setServiceVariables(WebApp webApp) {
		Iterator<DataService> dataServices = webApp.getDataServices();
		while(dataServices.hasNext()) {
			DataService ds = dataServices.next();
			Iterator<ServiceOperation> operations = ds.getOperations();
			while(operations.hasNext()) {
				ServiceOperation serviceOp = operations.next();
				ServiceParameter parm = serviceOp.getParameter("inputs");
				if(parm != null) {
					String variableName = parm.getVariableName();
					ClientVariableUtils.setClientVariable(webApp, variableName);
				}
				parm = serviceOp.getParameter("results");
				if(parm != null) {
					String variableName = parm.getVariableName();
					ClientVariableUtils.setClientVariable(webApp, variableName);
				}
			}
		}
	}

	/**
	 * A page named "home" gets a client method "home" with body {return
	 * this.processPage('home');}.
	 */
	private void addPageMethods(GenContext genContext, BuilderCall builderCall, WebApp webApp,
			BuilderInputs builderInputs)
	{
		Iterator<Page> pages = webApp.getPages();
		while (pages.hasNext()) {
			Page page = pages.next();
			IXml pageInfo = getPageInfo(builderInputs, page.getName());
			if (!isClientPage(webApp, page) || !isClientEnabled(pageInfo))
				continue;
			else {
				String pageName = page.getName();
				ClientMethod clientMethod = new ClientMethod(builderCall, genContext);
				clientMethod.setName(pageName);
				String body = StringUtil.strcat("{return this.processPage('", pageName, "');}"); //$NON-NLS-1$
				clientMethod.setBody(body);
				clientMethod.invokeBuilder();
			}
		}
	}

	/**
	 * Returns null when there is no PageInfo input or no Info element whose PageName matches.
	 */
	private IXml getPageInfo(BuilderInputs builderInputs, String pageName) {
		IXml info = null;
		IXml pageInfo = builderInputs.getXml("PageInfo", null);
		if (pageInfo != null)
			info = pageInfo.findElement("Info[PageName='" + pageName + "']");
		return info;
	}

	/**
	 * A null entry or a missing value means enabled; only the exact text "false" disables a page.
	 */
	private boolean isClientEnabled(IXml info) {
		boolean enabled = true;
		if (info != null) {
			if (StringUtil.equals(info.getText("ClientEnable"), FALSE))
				enabled = false;
		}
		return enabled;
	}

	/**
	 * The default error page is always a client page; any other page is one unless it is the
	 * initial page or hidden, so the aggregator page itself never counts.
	 */
	public static boolean isClientPage(WebApp webApp, Page page) {
		String initialPage = (String) webApp.getProperty(VALVATIA_CLIENT_INITIAL_PAGE);
		return StringUtil.equals(page.getName(), DEFAULT_ERROR_PAGE_NAME) || (!(StringUtil.equals(page.getName(), initialPage) || page.isHidden()));
	}

	/**
	 * Force any page to pass through our client mapper.
	 * The calls to push and pop the mapper handle nested calls where a page includes another page.
	 */
	private void addMapperWrapperToClientPages(GenContext genContext,
			BuilderCall builderCall, WebApp webApp, BuilderInputs builderInputs) {

		// The push call goes in before the first child element and the pop call is appended last,
		// so each client page's output is bracketed by the pair.
		Iterator<Page> pages = webApp.getPages();
		while(pages.hasNext()) {
			Page page = pages.next();
			IXml pageInfo = getPageInfo(builderInputs, page.getName());
			if (!isClientPage(webApp, page) || !isClientEnabled(pageInfo)) continue;
			IXml contents = page.getContents();

			IXml pushCode = XmlUtil.createRawTextElement("<% webAppAccess.callMethod(\"ClientActionDispatcher.pushMapper\"); %>");
			IXml popCode = XmlUtil.createRawTextElement("<% webAppAccess.callMethod(\"ClientActionDispatcher.popMapper\"); %>");


			contents.insertBefore(pushCode, contents.getFirstChildElement());
			contents.addChildElement(popCode);
		}
	}

	/**
	 * Add inserted pages for every local client page
	 * @param genContext
	 * @param builderCall
	 * @param builderInputs
	 * @param webApp
	 * @param aggregatorPage
	 */
	protected void addInsertedPages(GenContext genContext, BuilderCall builderCall, BuilderInputs builderInputs,
			WebApp webApp, Page aggregatorPage) {
		// Only local client pages with a non-empty name are inserted; remote pages are loaded
		// through the remoteURL in the generated script.
		Iterator<Page> pages = webApp.getPages();
		while (pages.hasNext()) {
			Page page = pages.next();
			IXml pageInfo = getPageInfo(builderInputs, page.getName());
			if (!isClientPage(webApp, page) || !isClientEnabled(pageInfo)) {
				// go on to next page, trusting that page tracks any contents in pages on which it depends
			} else {
				String pageName = page.getName();
				boolean remotePage = isRemotePage(pageInfo);
				if (!StringUtil.isEmpty(pageName) && !remotePage) {
					InsertedPage insertedPage = new InsertedPage(builderCall, genContext);
					// For aggregator "clientApplicationPage" and page "home" without mobile mode
					// this yields "Page clientApplicationPage NameSearch home_wrapper
					// InsertInsideTop".
					String searchLocation = "Page " + aggregatorPage.getName() + " NameSearch " + pageName + WRAPPER_SUFFIX;
					if(!_dojoMobile) {
						searchLocation = searchLocation + " InsertInsideTop";
					}
					PageLocation location = PageLocationConstructor.parsePageLocation(webApp, searchLocation);
					insertedPage.setPageLocation(location);
					insertedPage.setPage(pageName);
					insertedPage.invokeBuilder();
				}
			}
		}
	}
	/**
	 * Add the holders for ClientPages
	 * @param genContext
	 * @param builderCall
	 * @param builderInputs
	 * @param webApp
	 */
	protected void addPageHolders(GenContext genContext, BuilderCall builderCall, BuilderInputs builderInputs, WebApp webApp, IXml body) {
		// Holders go into one new span appended to BODY, unless a PageInfo PageLocation matches an
		// element by name, then by id.
		Iterator<Page> pages = webApp.getPages();

		// create default holder for all pages
		IXml span = body.addChildElement("span");

		while(pages.hasNext()) {
			Page page = pages.next();
			IXml pageInfo = getPageInfo(builderInputs, page.getName());
			if (!isClientPage(webApp, page) || !isClientEnabled(pageInfo)) continue;
			String pageName = page.getName();
			boolean remotePage = isRemotePage(pageInfo);
			//check whether the user chose some other location for page location holder
			IXml target = span;
			if(pageInfo != null) {
				String location = pageInfo.getText("PageLocation");
				if(!StringUtil.isEmpty(location)) {
					IXml targetPane = body.findElement("//*[@name="+location+"]");
					if(targetPane == null) {
						targetPane = body.findElement("//*[@id="+location+"]");
					}
					if(targetPane!= null) {
						target = targetPane;
					}			
				}
			}
			IXml div = null;
			// At design time and for remote pages the holder is a hidden div; otherwise it is a
			// script element of type text/plain, which browsers neither run nor render.
			if(genContext.isDesignTime() || remotePage) {
				div = target.addChildElement("div");
			} else {
				div = target.addChildElement("script");
				div.setAttribute("type", "text/plain");
			}
			// getPageId caches its result, so the holder id, the mobile element id and the id in
			// the generated script all share one value.
			div.setAttribute("id", getPageId(webApp, pageName) + WRAPPER_SUFFIX);
			div.setAttribute("name", pageName + WRAPPER_SUFFIX);
			div.setAttribute("style", "display: none;");
			
			// fix up ID if necessary
			if (_dojoMobile) {
				IXml pageContents = page.getContents();
				if (pageContents != null) {
					IXml innerElement = getTargetElement(pageContents);
					if(innerElement != null){
						innerElement.setAttribute("id", getPageId(webApp, pageName));
					}

				}
			}
		}
	}

	/**
	 * Returns null when no element matches any of the four searches.
	 */
	private IXml getTargetElement(IXml pageContents) {
		// try the marked client page element first, then the dojo mobile views
		IXml innerElement = pageContents.findElement("//*[@data-client-page-element=true]");
		if(innerElement == null) {
			innerElement = pageContents.findElement("//*[@dojotype=dojox.mobile.ScrollableView]");
		}
		if(innerElement == null) {
			innerElement = pageContents.findElement("//*[@dojotype=dojox.mobile.View]");
		}
		if(innerElement == null) {
			innerElement = pageContents.findElement("//*[@dojotype=dojox.mobile.FlippableView]");
		}
		return innerElement;
	}
	/**
	 * Build the javascript used on the page load to do required finishing actions
	 * @param webApp
	 * @param genContext
	 * @param builderCall
	 * @param builderInputs
	 * @param targetModel
	 * @return String
	 */
	protected String buildClientScript(WebApp webApp, GenContext genContext, BuilderCall builderCall, BuilderInputs builderInputs,
			String targetModel) {
		// Both flags are fixed to true, so the dojoParser and executeScripts options are always
		// emitted.
		boolean parseDojo = true;
		boolean executeScripts = true;

		CodeFormatter code = new CodeFormatter();
		// The compat module is required only when the browser is not WebKit.
		if(_dojoMobile) {
			code.addLine("dojo.requireIf(!dojo.isWebKit,\"dojox.mobile.compat\");");
		}
		// wrap everything to ensure that the model has been loaded
		code.addLine("dojo.addOnLoad(function() {");
		code.addLine("");

		// add all pages here
		code.addLine("var pages = new " + CLIENT_PAGES +"();");

		Iterator<Page> pages = webApp.getPages();
		while (pages.hasNext()) {
			Page page = pages.next();
			IXml pageInfo = getPageInfo(builderInputs, page.getName());
			if (!isClientPage(webApp, page) || !isClientEnabled(pageInfo))
				continue;
			else {
				String pageName = page.getName();
				boolean remotePage = isRemotePage(pageInfo);
				StringBuilder pageCode = new StringBuilder(" pages.addPage(");
				if(_dojoMobile) pageCode.append("new " + CLIENT_MOBILE_PAGEINFO + "(");
				else pageCode.append("new " + CLIENT_PAGEINFO + "(");
				pageCode.append("{name: '");
				pageCode.append(pageName);
				pageCode.append("',id: '");
				pageCode.append(getPageId(webApp, pageName));
				pageCode.append("', remote: ");
				pageCode.append(remotePage);
				if(remotePage) {
					// A remote page also gets remoteURL, a JSP expression for its backchannel
					// action URL.
					pageCode.append(", remoteURL: \"<%= webAppAccess.getBackchannelActionURL(\"");
					pageCode.append(pageName);
					pageCode.append("\", false) %>\"");	
	
				}
				pageCode.append(" }));");
				code.addLine(pageCode.toString());
			}
		}
		code.addLine("");

		// create the webappaccess object
		StringBuilder access = new StringBuilder();
		// With the default reference this produces <%= webAppAccess.getInstanceID() %> = new
		// <WebAppAccess class>({pages: pages, instanceID: "<%= ... %>" , ...});, so the client
		// object is stored under the runtime instance ID.
		access.append(_webAppAccess);
		if(!_dojoMobile)
			access.append(" = new " + CLIENT_WEBAPPACCESS + "({pages: pages, instanceID: \""+ _webAppAccess +"\" ");
		else
			access.append(" = new " + CLIENT_MOBILE_WEBAPPACCESS + "({pages: pages, instanceID: \""+ _webAppAccess +"\" ");

		if(parseDojo) {
			if(_dojoMobile)
				access.append(", dojoParser: " + DOJO_PARSER_PACKAGE);
			else	
				access.append(", dojoParser: dojo.parser");
		}
		if(executeScripts) access.append(", executeScripts: " + executeScripts);
		if(!StringUtil.isEmpty(_serviceErrorEvent)) {
			access.append(", serviceErrorEvent: '" + _serviceErrorEvent + "'");
		}
		if(!StringUtil.isEmpty(_pageErrorEvent)) {
			access.append(", pageErrorEvent: '" + _pageErrorEvent + "'");
		}

		access.append("});"); // close the object and end the statement
		code.addLine(access.toString());

		// add the ajax methods from client application
		code.addLine("");
		// These JSP expressions insert the results of the two hidden methods into the script when
		// the page renders.
		String clientScripts = "<%= webAppAccess.callMethod(\"" + CLIENT_SCRIPT_METHOD + "\") %>";
		code.addLine(clientScripts);

		// define the client variables
		String clientVariables = "<%= webAppAccess.callMethod(\"" + CLIENT_VARIABLES_METHOD + "\") %>";
		code.addLine(clientVariables);

		// set the dispatcher URL for the client side
		code.addLine(_webAppAccess + ".dispatcherURL = \"<%");
		code.addLine("  com.valvatia.webapp.util.URLMapper dispatcherMapper = webAppAccess.getBackchannelURLMapper(false);");
		code.addLine("  dispatcherMapper.setKeepCurrentPage(false);");
		code.addLine("  out.print(dispatcherMapper.getURL(webAppAccess.getModelName(), \"ClientActionDispatcher.execute\"));");
		code.addLine("%>\";");

		String initialAction = builderInputs.getString("InitialAction", null);
		WebAppObject action = getInitialAction(webApp, initialAction);

		// With no InitialAction input, a script alerting the message is added; a named but
		// unusable action is reported as a builder error instead.
		if(action == null) {
			String msg = Messages.getString("ClientApplication.InvalidInitialAction"); //$NON-NLS-1$
			// no initial action could be found
			if(StringUtil.isEmpty(initialAction)) {
				ClientJavaScript script = new ClientJavaScript(builderCall, genContext);
				script.setPageLocationType("Implicit");
				script.setScriptSourceType("Explicit");
				script.setScript("alert(\"" + msg + "\")");
				script.invokeBuilder();
			} else {
				// the named initial action is not a valid client action, so flag as error
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
			}
		} else if (action instanceof Page) {
			// A page starts through processPage; any other action is called as a method on the
			// client access object.
			code.addLine(_webAppAccess + ".processPage('" + action.getName() + "');");
		} else {
			code.addLine(_webAppAccess + "." + action.getName() + "();");
		}

		// remember to close the onReady overall wrapper
		code.addLine("");
		code.addLine("});");

		return code.toString();
	}

	/**
	 * Get the client side initial action
	 * First, check via name
	 * Otherwise, use the first method, then action list, then page with com.valvatia.client.InitialAction = true
	 * Then, use the first page with com.valvatia.client.Action = true
	 * Else, return null
	 */
	private WebAppObject getInitialAction(WebApp webApp, String initialAction) {
		WebAppObject action = null;
		Object found = null;
		if(!StringUtil.isEmpty(initialAction)) {
			// ensure that the action is in Client mode, else will return null
			found = webApp.getAction(initialAction);
			// A named page must carry the client action property; any other object must pass
			// ClientActionUtils.isClientAction.
			if(found instanceof Page) {
				if(!StringUtil.equals((String)((WebAppObject)found).getProperty(COM_VALVATIA_CLIENT_ACTION), TRUE)) {
					found = null;
				}
			} else if (found != null){
				if(!ClientActionUtils.isClientAction(webApp, initialAction)) found = null;
			} else {
				// it might be a stub method
				if(ClientActionUtils.isClientAction(webApp, initialAction)) {
					// A name that matches no object but passes isClientAction is wrapped in a
					// MethodImpl, so the caller can still emit a call to it.
					found = new MethodImpl(initialAction);
				} else {
					found = null;
				}
			}
		} else {
			// use a cascade until we find an initial action
			Iterator<? extends WebAppObject> actions;
			{
				// Without a name, the first match wins: methods, action lists, then pages with the
				// initial action property, then pages with the client action property.
				actions = webApp.getMethods();
				found = getDefaultAction(actions, COM_VALVATIA_CLIENT_INITIAL_ACTION);
			}
			if(found == null) {
				actions = webApp.getActionLists();
				found = getDefaultAction(actions, COM_VALVATIA_CLIENT_INITIAL_ACTION);
			}
			if(found == null) {
				actions = webApp.getPages();
				found = getDefaultAction(actions, COM_VALVATIA_CLIENT_INITIAL_ACTION);
			}
			if(found == null) {
				actions = webApp.getPages();
				found = getDefaultAction(actions, COM_VALVATIA_CLIENT_ACTION);
			}
		}
		action = (WebAppObject)found;
		return action;
	}


	/**
	 * Returns the first object whose property equals "true" and that is not the default error
	 * page, or null. That page also receives the client action property, so without this check the
	 * last fallback could pick it.
	 */
	private WebAppObject getDefaultAction(Iterator<? extends WebAppObject> actions, String propertyName) {
		WebAppObject action = null;
		while(actions.hasNext()) {
			WebAppObject webAppObject = actions.next();
			if(StringUtil.equals((String)webAppObject.getProperty(propertyName), TRUE) &&
					!DEFAULT_ERROR_PAGE_NAME.equals(webAppObject.getName())) {
				action = webAppObject;
				break;
			}
		}
		return action;
	}


	/**
	 * Get the page ID for the page name
	 * Get from the targetElement id property
	 * If target is missing, use name as default
	 * If not has not yet been computed, go ahead and compute it.
	 * @param page
	 * @return String
	 */
	private String getPageId(WebApp webApp, String pageName) {
		// Order of preference: the cached id, then the target element's id, then _webAppAccess
		// plus the page name; an unknown page returns its name unchanged and is not cached.
		String id = pageName;

		Page page = webApp.getPage(pageName);
		if(page != null) {
			String pageId = (String)page.getProperty(VALVATIA_CLIENT_PAGE_ID);
			if(!StringUtil.isEmpty(pageId)) { 
				// already found, so just return
				return pageId;
			}
		
			IXml pageContents = page.getContents();
			IXml targetElement = getTargetElement(pageContents); 
			if(targetElement != null){
				String tid = targetElement.getAttribute("id");
				if(!StringUtil.isEmpty(tid)) {
					id = tid;
				} else {
					// With the default reference and page "home" this is "<%=
					// webAppAccess.getInstanceID() %>home".
					id = _webAppAccess + pageName;
				}
			} else {
				id = _webAppAccess + pageName;
			}
		}
		if(page != null) {
			// Caching keeps later calls consistent even after addPageHolders assigns this id to
			// the target element.
			page.putProperty(VALVATIA_CLIENT_PAGE_ID, id);
		}
		
		return id; 
	}

	/**
	 * Build a service operation declaration
	 * @param webApp
	 * @param ds
	 * @param operationName
	 * @return String
	 */
	protected String buildServiceOperation(WebApp webApp, DataService ds, String operationName) {
		// For operation "getOrders" this declares name "getOrdersRest", adds input_var, input_path
		// and output_var only when present, and adds that action's backchannel URL as
		// operation_url.
		ServiceOperation operation = ds.getOperation(operationName);
		StringBuilder op = new StringBuilder();
		String actionName = operationName + "Rest";
		op.append("new " + CLIENT_SVCOP + "({name: \"");
		op.append(actionName);
		op.append("\"");
		ServiceParameter parm = operation.getParameter("inputs");
		if(parm != null) {
			String variableName = parm.getVariableName();
			if(!StringUtil.isEmpty(variableName)) {
				Variable variable = webApp.getVariable(variableName);
				op.append(", input_var: ");
				op.append("\"" + variableName + "\"");
				// input_path is the variable's repeated path joined with "." and is added only
				// when non-empty.
				String input_path = ClientVariableUtils.getRepeatedPath(variable, ".");
				if(!StringUtil.isEmpty(input_path)) {
					op.append(", input_path: \"");
					op.append(input_path + "\"");
				}

			}
		}
		parm = operation.getParameter("results");
		if(parm != null) {
			String variableName = parm.getVariableName();
			if(!StringUtil.isEmpty(variableName)) {
				op.append(", output_var: ");
				op.append("\"" + variableName + "\"");
			}
		}

		op.append(", operation_url: '");
		op.append("<%= webAppAccess.getBackchannelActionURL(\"");
		op.append(actionName);
		op.append("\", false) %>'");
		op.append(" })");

		return op.toString();
	}

	/**
	 * Prefix the event handler attributes of the initial page with the client webappaccess reference
	 * from the webApp properties
	 * @param webApp
	 * @param initialPage
	 */
	protected void addClientWebAppAccessReference(WebApp webApp, String initialPage) {
		// Every attribute of every element whose name starts with "on", in any case, gets a
		// prefix: onclick="doIt()" becomes "var webAppAccess = <%= webAppAccess.getInstanceID()
		// %>; doIt()".
		String webAppAccess = (String)webApp.getProperty(WEBAPP_ACCESS_REFERENCE_CODE_PROPERTY);
		Page page = webApp.getPage(initialPage);
		IXml content = page.getContents();
		XmlTreeWalker tw = new XmlTreeWalker(content);
		while(tw.hasNext()) {
			IXml element = (IXml)tw.next();
			Map<String, String> attrs = element.getAttributes();
			if(attrs != null) {
				for(String attr : attrs.keySet()) {
					if(attr.toLowerCase().startsWith("on")) {
						String code = "var webAppAccess = " + webAppAccess + "; " + element.getAttribute(attr);
						element.setAttribute(attr, code);
					}
				}
			}
		}

	}

	/**
	 * Fix up design time view by adding informative content in the default error page holder.
	 * @see com.valvatia.util.GraphicalViewSubscriber.ParentDesignViewFixer2#parentPrepareForDesignView(com.valvatia.generation.implementation.ChildBuilderCall, com.valvatia.generation.GenElement, java.lang.String, com.valvatia.util.IXml, com.valvatia.editor.uitools.IDesigner)
	 */
	@Override
	public boolean parentPrepareForDesignView(ChildBuilderCall childBuilder,
			GenElement genElement, String tag, IXml node, IDesigner designer) {
		// Acts only on an inserted page builder that inserts the default error page, compared
		// without case; it climbs two parent levels and adds a marked div with the aggregator page
		// message.
		if("com.valvatia.builders.webapp.InsertedPageBuilder".equals(childBuilder.getBuilderDefID())){
			String page = childBuilder.getBuilderInputs().getString("Page", null);
			if(DEFAULT_ERROR_PAGE_NAME.equalsIgnoreCase(page)) {
				node = node.getParentElement().getParentElement();
				String pageName = _builderInputs.getString("ImportedPageName", null);
				// An ImportedPageName containing "${" is treated as if no page were named.
				if(pageName != null && pageName.indexOf("${") >= 0) {
					pageName = null;
				}
				String msg = null;
				if(pageName == null) {
					msg = Messages.getString("ClientApplication.NoAggregatorPage"); //$NON-NLS-1$
				} else {
					msg = StringUtil.printf(Messages.getString("ClientApplication.AggregatorPage"), pageName); //$NON-NLS-1$
				}
				IXml div = node.addChildWithText("div", msg);
				div.setAttribute("_sampleDataAddedAttr", "_sampleDataAddedNode");
			}
		}
		// Always returns false.
		return false;
	}


}
