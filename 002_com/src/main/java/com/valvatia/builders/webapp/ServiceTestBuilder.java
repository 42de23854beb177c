package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.core.api.ArtifactHider;
import com.valvatia.builders.webapp.api.Button;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.api.InsertedPage;
import com.valvatia.builders.webapp.api.Link;
import com.valvatia.builders.webapp.api.RepeatedRegion;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.api.ViewAndForm;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.service.ServiceBuilderRuntimeUtil;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.model.ModelRegenException;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.ModelActionAccess;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ServiceTestBuilder implements WebAppBuilder
{

	public interface Constants {
		
		String Name = "Name";
		String ServiceName = "ServiceName";
		String OverrideInputs = "OverrideInputs";
		String Operation = "Operation";
		String CreateMain = "CreateMain";
		String OperationInputs = "OperationInputs";
		String IncludeDocumentation = "IncludeDocumentation";
	}
	
	public static final String TEST_METHOD_MAP_PROPERTY_NAME = "Operation Test Methods";
	
/*
		Things this builder must do:
		
		a) create page with list of all operation names
		
		b) generate code for specific pages which do the following:
			- calls boilerplate operation page in view-and-form factory pack
			- sets up a method to assign appropriate inputs to operation
			  specified in inputs (this method should be hidden from
			  webappaccess)
			- sets up action to call this assigning method (if specified)
			  as well as to call the operation and spit out results
			- sets up link to jump to main index page (and if it gets used, the
			  setup assigning method)
			  
		c) create main index page / action
	*/

	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
	{
		// This is set before the access check, so it still applies when the method returns early.
		webApp.putProperty("valvatia.enable.SmartRefresh", "false");
		HttpServletRequest request = (HttpServletRequest) genContext.getAttribute("BS_HTTPRequest");
		HttpSession session = null;
		// getSession(false) never creates a session; when there is none, session stays null.
		if (request != null)
			session = request.getSession(false);
		// Generation is skipped unless non-designer access is enabled in config or the server runs
		// in development mode. In development mode it is skipped only when a request and a session
		// both exist and neither carries the valvatia.fromDesigner marker. A null request or null
		// session lets generation proceed.
		if (!BSConfig.getPropertyBoolean("valvatia.ServiceTestBuilder.enableNonDesignerAccess") && (!developmentMode ||
				(request != null && request.getParameter("valvatia.fromDesigner") == null && session != null && session.getAttribute("valvatia.fromDesigner") == null)))
			return;
		String name = builderInputs.getString(Constants.Name, null);
		String serviceName = builderInputs.getString(Constants.ServiceName, null);
		boolean createMain = builderInputs.getBoolean(Constants.CreateMain, false);
		boolean overrideInputs = builderInputs.getBoolean(Constants.OverrideInputs, false);
		boolean includeDocumentation = builderInputs.getBoolean(Constants.IncludeDocumentation, false);
		// When no override data is given, an empty element stands in, so lookups against it find
		// nothing.
		IXml overridenInputData = builderInputs.getXml(Constants.OperationInputs, XmlUtil.create("Empty"));
		Method m;
		if (name == null)
			name = "";

		// Create the main index page		
		String indexPageName = cleanName(webApp, name+"IndexPage");
	
		// A missing data service aborts regeneration before any page or variable has been added.
		DataService ds = webApp.getDataService(serviceName);
		if (ds == null) {
			String msg = Messages.getString("ServiceTestBuilder.0");
			throw new ModelRegenException(StringUtil.printf(msg, serviceName));
		}

		// call the ImportedPage API to add the page itself in to the model
		ImportedPage indexPageAPI = new ImportedPage(builderCall, genContext);
		indexPageAPI.setURL("/factory/pages/service_test_index_page.html");
		indexPageAPI.setName(indexPageName);
		indexPageAPI.setAbsoluteURLs(true);
		indexPageAPI.invokeBuilder();
		
		// Store the info about the operations as a variable
		Variable operationDataVariable = webApp.addVariable(name + "OperationData", "XMLData");
		IXml operationData = XmlUtil.create("Operations");
		operationDataVariable.setValue(operationData);
		
		// Add a repeated region
	
		String loopVariableName = cleanName(webApp, name+"LoopVariable");
		
		RepeatedRegion repeat = new RepeatedRegion(builderCall, genContext);
		repeat.setName(StringUtil.lcFirstChar(name+"RepeatedRegion"));
		repeat.setSourceList("${Variables/"+operationDataVariable.getName()+"}");
		repeat.setLoopVariable(loopVariableName);
		repeat.setPageLocation("Page "+indexPageName+" NameSearch operations");
		repeat.invokeBuilder();
		
		
		// Add the link for the repeated region
		Link link = new Link(builderCall, genContext);
		link.setPageLocation("Page "+indexPageName+" NameSearch operationTestLink");
		link.setText("${Variables/"+loopVariableName+"/Name}");
		link.setActionType("link");
		link.setIsModelAction(true);
		link.setAction("${Variables/"+loopVariableName+"/"+ACTION+"}");
		link.invokeBuilder();
		
		// Modify the title
	
	    Text title = new Text(builderCall, genContext);
		title.setPageLocation("Page "+indexPageName+" NameSearch title");
		title.setText("${Java/com.valvatia.util.StringUtil.printf(com.valvatia.builders.webapp.usertext.Messages.getString(\"ServiceTest_heading\"), \""+serviceName+"\")}");
		title.invokeBuilder();
		
		// Create the no-results XMLData variable.
		
		String noResultsVariableName = cleanName(webApp, name + "NoResults");
		Variable variable = webApp.addVariable(noResultsVariableName, "XMLData");
		try {
			String msg = Messages.getString("ServiceTestBuilder.1");
			variable.setValueFromString("<ResultData>" + msg +
					"</ResultData>");
		}
		catch (Exception e) {}
		for (Iterator<ServiceOperation> ops = ds.getOperations(); ops.hasNext();) {
			ServiceOperation op = ops.next();
			IXml operationInfo = operationData.addChildElement("Operation");
			// Only a pure input parameter (direction 0) triggers an input page; an in/out
			// parameter alone does not.
			boolean createInputPage = hasInputs(op);
			// For example, name "test" and operation "getOrders" give "testGetOrders"; with an
			// empty name the prefix is just "getOrders".
			String opPfx = StringUtil.lcFirstChar(StringUtil.strcat(name, StringUtil.ucFirstChar(op.getName())));
			
			callViewAndFormBuilder(genContext, builderCall, ds, op, createInputPage, opPfx, noResultsVariableName);
			
			// Create SetInput method for each op			
			String setInputsMethodName = cleanName(webApp, opPfx + "SetInputOverrides");
			// The set-inputs name is computed for every operation, but the method exists only when
			// overriding. The test method and goto action refer to it only in that case.
			if (overrideInputs) {
				createSetInputsMethod(webApp, op, overridenInputData, setInputsMethodName);
			}
			
			// Create TestOperation method for each op
			String testMethodName = cleanName(webApp, opPfx + "TestMethod");
			// A later call for the same operation name replaces the earlier entry in the map.
			addTestMethodAnnotation(ds, op.getName(), testMethodName);
			m = webApp.addMethod(testMethodName);
			m.setReturnType("IXml");
			// Overrides are applied before the execution method runs, so the operation sees the
			// assigned inputs.
			m.setBody("{\n" +
					(overrideInputs ? "    webAppAccess.callMethod(\"" + setInputsMethodName + "\");\n" : "") +
					"    webAppAccess.callMethod(\"" + op.getExecutionMethodName() + "\");\n" +
					"    IXml data = webAppAccess.getVariables().getXml(\"" + getOutputVariableName(op) + "\");\n" +
					"    data = ServiceTestHelper.getData(data);\n" +
					"    ServiceTestHelper.cleanSampleData(data);\n" +
					"    return data;\n}"
					);			
		
			m.addImport("com.valvatia.builders.webapp.methods.ServiceTestHelper");
		
			// Make the TestOperation method model-accessible
			ModelActionAccess.addModelAction(webApp, testMethodName);
	
			
			// create MainDataAction for each op
	
			String gotoOperationName = cleanName(webApp, opPfx + "GotoOperation");
			// Order matters: the override method is added before the page action, so inputs are
			// set before the page is shown.
			ActionList gotoOperation = webApp.addActionList(gotoOperationName);
			if (overrideInputs)
				gotoOperation.addAction(setInputsMethodName);		
			String action;
			operationInfo.setText(Constants.Name, op.getName());
			if (createInputPage) {
				// These page names are built from opPfx, the name given to the view-and-form call
				// above.
				action = opPfx + "_InputPage";
				// Add the cancel button to the input page
				Button cancelButton = new Button(builderCall, genContext);
				cancelButton.setLabel("${Java/com.valvatia.builders.webapp.usertext.Messages.getString(\"ServiceTest_Cancel\")}");
				cancelButton.setPageLocation("Page "+action+" NameSearch cancel_button");
				cancelButton.setAction(indexPageName);
				cancelButton.setActionType("link");
				cancelButton.setIsModelAction(true);
				cancelButton.invokeBuilder();
			}
			else {
				action = opPfx + "_ShowResults";
			}
			gotoOperation.addAction(action);
			operationInfo.setText(ACTION, gotoOperationName);
			
			// Add the back button
			
			Button btn = new Button(builderCall, genContext);
			btn.setLabel("${Java/com.valvatia.builders.webapp.usertext.Messages.getString(\"ServiceTest_Back\")}");
			btn.setPageLocation("Page "+opPfx+"_ViewPage"+" NameSearch back_button");
			btn.setAction(indexPageName);
			btn.setActionType("link");
			btn.setIsModelAction(true);
			btn.invokeBuilder();
			
			// Put in a line of code to invalidate the session when we finish
			// processing to avoid piling up session state from all the
			// service test runs
			
			if (!Boolean.TRUE.equals(ds.getProperty("Maintain State")) &&
					!Boolean.TRUE.equals(op.getProperty("PagedDataResource"))) {
				Text text = new Text(builderCall, genContext);
				// The text replaces the InsertAfter target element that follows the view form.
				text.setPageLocation("Page " + opPfx + "_ViewPage NameSearch view_form InsertAfter");
				text.setText("<% session.invalidate(); %>");
				text.setReplaceTargetElement(true);
				text.invokeBuilder();
			}
		}

		//Create main (if requested).  Done with error handling to handle error for multiple data services.
		
		if (createMain) {
			try {
				ActionList main = webApp.addActionList("main");
				main.addAction(indexPageName);
			}
			catch (RuntimeException re) {
				// Outside design time, a failure to add "main" is ignored silently.
				if (genContext.isDesignTime()) {
					String msg = re.getMessage();
					if (msg == null)  msg = re.toString();
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
				}
			}
		}
		
		// If generating WSDL then add a link to get the current WSDL
		
		if ("true".equals(ds.getProperty("Generate WSDL"))) {
			Link wsdlLink = new Link(builderCall, genContext);
			wsdlLink.setPageLocation("Page "+indexPageName+" NameSearch wsdlLink");
			wsdlLink.setText("${Java/com.valvatia.builders.webapp.usertext.Messages.getString(\"ServiceTest_ViewWSDL\")}");
			wsdlLink.setActionType("link");
			wsdlLink.setIsModelAction(false);
			String actionName = BaseWebAppControlBuilder.getJavaFromJSP("getWSDL");
			String url = StringUtil.strcat("<%= JSPSupport.getActionURL(webAppAccess, ", actionName, ") %>");
			wsdlLink.setAction(url);
			wsdlLink.invokeBuilder();
		}
		
		if (includeDocumentation) {
			ServiceDocumentationAPI doc = new ServiceDocumentationAPI(builderCall, genContext);
			String docName = StringUtil.lcFirstChar(name + "Info");
			doc.setName(docName);
			doc.setModelSelection("ThisModel");
			doc.setServiceModelName("Unused");
			doc.setReportType("Used");
			doc.setSingleServiceName(serviceName);
			doc.setModelName("factory/portletbase/service_documentation_base");
			doc.setCreateMain(false);
			doc.invokeBuilder();
			String docPage = docName + "DocumentationPage";
			InsertedPage insertedPage = new InsertedPage(builderCall, genContext);
			insertedPage.setPageLocation("Page " + indexPageName + " NameSearch documentation");
			insertedPage.setName(docName);
			insertedPage.setPage(docPage);
			insertedPage.invokeBuilder();
		}
		
		// Add in the artifact hider -- This should be LAST to make sure everything else gets run before
		// the page is made invisible at design time.
		
		if (genContext.isDesignTime()) {
  		  ArtifactHider hider = new ArtifactHider(builderCall, genContext);
  		  // Visibility 0 is applied last, so it also covers everything generated above.
  		  hider.setVisibility(Integer.toString(0));
  		  hider.invokeBuilder();
  		}
	}
	
	/**
	 * Builds a hidden void method that assigns the overridden values to the operation's input
	 * variables. If the override data has no entry for the operation, the method body is empty.
	 */
	private void createSetInputsMethod(WebApp webApp, ServiceOperation op, IXml overridenInputData, String setInputsMethodName) {
		Method setInputsMethod = webApp.addMethod(setInputsMethodName);
		setInputsMethod.setReturnType("void");
		// Hide the SetInputs method -- this is invoked directly by other modelactions and shouldn't
		// be otherwise usable
		setInputsMethod.setHidden(true);
		// Finds the element whose Operation child equals the operation name, then takes its
		// parent. The mappings are read from that parent's "top" element.
		String operationFinderXPath = StringUtil.strcat("//[Operation=",op.getName(),"]/..");
		IXml opDataEntry = overridenInputData.findElement(operationFinderXPath);
		if (opDataEntry != null)
			opDataEntry = opDataEntry.findElement("//top");
		String body = "{\n";
		if (opDataEntry != null) {
			body += "    IXml value = XmlUtil.create(\"Value\");\n";
			setInputsMethod.addImport("com.valvatia.builderutilities.PageAutomationRuntime");
			setInputsMethod.addImport("com.valvatia.util.XmlUtil");
			for (Iterator<ServiceParameter> i = op.getParameters(); i.hasNext(); ) {
				ServiceParameter sp = i.next();
				// only input and in/out parameters
				if (sp.getDirection() == ServiceParameter.INPUT || sp.getDirection() == ServiceParameter.IN_OUT) {
					Variable inputVar = webApp.getVariable(sp.getVariableName());
					// Start with the paths that we need to set
					List<String> paths = new ArrayList<String>();
					// Every collected path starts with the operation name and a dot. The mapping
					// name is prefixed the same way before the lookup.
					ServiceBuilderRuntimeUtil.collectInputs(webApp, paths, inputVar, op.getName() + ".", true);
					IXml mapping = opDataEntry.getFirstChildElement();
					for ( ; mapping != null; mapping = mapping.getNextSiblingElement()) {
						String path = mapping.getText("Name");
						// Does this chain match up with the root of our variable
						// then we want to set it
						String searchpath = op.getName() + "." + path;
						if (paths.contains(searchpath)) { // this path must be set
							// The first segment is dropped and the dots become slashes. For
							// example, "inputs.customer.id" becomes "customer/id" under the input
							// variable.
							path = path.substring(path.indexOf('.')+1);
							String val = mapping.getText("Value");
							// An empty value produces no assignment line, so that input keeps its
							// current value.
							if (!StringUtil.isEmpty(val)) {
								val = webApp.generateIndirectReference(val, "Object");
								path = path.replace('.','/');
								body = StringUtil.strcat(body, "    com.valvatia.builders.webapp.methods.ServiceTestHelper.assignInputToVar(webAppAccess, \"", inputVar.getName(), "\", ", val, ", \"", path, "\");\n");
							}
						}
					}
				}
			}
		}
		body += "}";
		setInputsMethod.setBody(body);
	}
	
	/**
	 * Adds the view-and-form pages for one operation, named with opPfx. The view method points at
	 * the data service operation, and only the input page is optional.
	 */
	private void callViewAndFormBuilder(GenContext genContext, BuilderCall builderCall,
			DataService ds, ServiceOperation op, boolean createInputPage,
			String opPfx, String noResultsVariableName) {
		String outputVariable = getOutputVariableName(op);
		ViewAndForm viewAndForm = new ViewAndForm(builderCall, genContext);
		viewAndForm.setUseTheme(true);
		viewAndForm.setName(opPfx);		
		viewAndForm.setViewMethod("DataServices/"+ds.getName()+"/"+op.getName());
		if (outputVariable == null)
			viewAndForm.setViewVariable(StringUtil.strcat("Variables/", noResultsVariableName));
		viewAndForm.setCreateInputPage(createInputPage);
		viewAndForm.setEnableInputValidation(true);
		viewAndForm.setCreateMain(false);
		// check value for paged data resource
		if (Boolean.TRUE.equals(op.getProperty("PagedDataResource"))) {
			viewAndForm.setEnableDataPaging(true);
			// Paged operations show 10 rows per page with paging buttons.
			viewAndForm.setRowsPerPage("10");
			viewAndForm.setEnablePagingButtons(true);
		}
		else
			viewAndForm.setEnableDataPaging(false);
        
		viewAndForm.setInputSubmitText("${Java/com.valvatia.builders.webapp.usertext.Messages.getString(\"ServiceTest_Submit\")}");
		viewAndForm.setInputPageURL("/factory/pages/view_and_form/input.html");
		viewAndForm.setViewPageURL("/factory/pages/view_and_form/view.html");
		viewAndForm.setInputPageHTMLTemplate("/factory/html_templates/gridtable.html");
		viewAndForm.setViewPageHTMLTemplate("/factory/html_templates/gridtable.html");
		viewAndForm.invokeBuilder();
	}

	/**
	 * True only when some parameter has direction 0.
	 */
	private boolean hasInputs(ServiceOperation op) {
		Iterator<ServiceParameter> params = op.getParameters();
		while (params.hasNext()) {
			ServiceParameter param = params.next();
			if (param.getDirection() == ServiceParameter.INPUT)
				return true;
		}
		return false;
	}

	/**
	 * Returns the variable of the first direction-1 parameter, or null when the operation has
	 * none.
	 */
	private String getOutputVariableName(ServiceOperation op) {
		Iterator<ServiceParameter> params = op.getParameters();
		while (params.hasNext()) {
			ServiceParameter param = params.next();
			if (param.getDirection() == ServiceParameter.OUTPUT)
				return param.getVariableName();
		}
		return null;
	}

	/**
	 * The map is created on first use and stored on the data service. Its keys are operation
	 * names, kept sorted by the TreeMap.
	 */
	private static void addTestMethodAnnotation(DataService ds, String operationName, String methodName) {
		Map map = (Map) ds.getProperty(TEST_METHOD_MAP_PROPERTY_NAME);
		if (map == null) {
			map = new TreeMap();
			ds.putProperty(TEST_METHOD_MAP_PROPERTY_NAME, map);
		}
		map.put(operationName, methodName);
	}
	
	// use when first char needs to be lower case (e.g. method name),
	// and when we need to ensure that we have a unique name
	private static String cleanName(WebApp webApp, String name) {
		// For example, "TestIndexPage" becomes "testIndexPage", or a unique variant if that name
		// is taken.
		return webApp.generateUniqueName(StringUtil.lcFirstChar(name));
	}
	
	private static final String SERVER_TYPE_PROPERTY_KEY = "valvatia.server.type";
	private static final String DEPLOYMENT = "deployment";
	private static final String DEVELOPMENT = "development";
	/**
	 * This is read once at class load; if the property is absent, the default "deployment" means
	 * development mode is off.
	 */
	private static boolean developmentMode = BSConfig.getProperty(SERVER_TYPE_PROPERTY_KEY, DEPLOYMENT).equals(DEVELOPMENT);

	private static final String NAME = "Name";
	private static final String ACTION = "Action";
	private static final String HELPER_ASSIGN_METHOD = "com.valvatia.builders.webapp.methods.ServiceTestHelper.assignInputToVar";
	
	
	/**
	 * Sets inputs for the service documentation builder by name, then runs it through the base
	 * builder API.
	 */
	static class ServiceDocumentationAPI extends BaseBuilderAPI {
		
		public ServiceDocumentationAPI(BuilderCall bcall, GenContext gc) {
			super(bcall, gc, "com.valvatia.builders.webapp.ServiceDocumentationBuilder");
		}
		
		public void setName(String value)	{	builderInputs.setString(NAME, value);	}
		public void setModelSelection(String value)	{	builderInputs.setString("ModelSelection", value);	}
		public void setReportType(String value)	{	builderInputs.setString("ReportType", value);	}
		public void setSingleServiceName(String value)	{	builderInputs.setString("SingleServiceName", value);	}
		public void setServiceModelName(String value)	{	builderInputs.setString("ServiceModelName", value);	}
		public void setModelName(String value)	{	builderInputs.setString("ModelName", value);	}
		public void setCreateMain(boolean value)	{	builderInputs.setBoolean("CreateMain", value);	}
	}
}
