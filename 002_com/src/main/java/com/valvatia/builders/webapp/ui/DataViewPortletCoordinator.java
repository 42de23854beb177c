package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.DataViewPortletBuilder;
import com.valvatia.builders.webapp.ImportedPageBuilder;
import com.valvatia.builders.webapp.SqlStatementBuilder;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputDefinition;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.WebAppSchema;
import com.valvatia.xml.schema.SchemaPath;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

public class DataViewPortletCoordinator
	extends WebAppBaseCoordinator {

	private WSDLAnalyzer analyzer = new WSDLAnalyzer();
	/**
	 * Starts empty, so a first page URL of "" is treated as unchanged and never imported, while a
	 * null URL always is.
	 */
	private String currentPageURL = ""; //Used to know if current page url changed or not

	/**
	 * See super-class for description
	 */
	public String initializeInputs(boolean isNewBuilderCall) {
		// Translate 'simple' and 'complex' if necessary
		DynamicBuilderInputDefinition bi = context.findInputDefinition("Display_Type");
		// Stored values may be lowercase; they are mapped to the capitalized forms that
		// setInputVisibility compares against.
		if ("simple".equals(bi.getString())) {
			bi.setString("Simple");
		}
		else if ("complex".equals(bi.getString())) {
			bi.setString("Complex");
		}

		//Set initial visibility for complex structure properties
		setInputVisibility();

		DynamicBuilderInputDefinition modelNameInput = context.findInputDefinition("ModelName");
		if (isNewBuilderCall && modelNameInput != null)
			modelNameInput.setString(DataViewPortletBuilder.DEFAULT_MODEL_NAME);

		// Runs even when ModelName is missing; a null input makes handleInputChange return false
		// without refreshing visibility.
		processInputChange(modelNameInput);
		return super.initializeInputs(isNewBuilderCall);
	}

	/**
	 * Any failure, including Errors, becomes a builder message and still reports the change as
	 * handled.
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		try {
			return handleInputChange(changed);
		} catch (Throwable ex) {
			addError(ex.getMessage());
			return true;
		}
	}

	private boolean handleInputChange(DynamicBuilderInputDefinition changed) {
		if (changed == null)
			return false;

		String changedName = changed.getName();

		//If a WSDL url or refresh input property changed, update dependent items
		if (changedName.equals("DataSource_WSDL_URL") ||
			changedName.equals("DataSource_WSDL_Refresh")) {
			analyzer.setURL(context.findInputDefinition("DataSource_WSDL_URL").getString());
			String desc = setChoices("DataSource_WSDL_Operation", getOperations());
			populateWSDLArgumentList(desc);
		}
		else
			if (changedName.equals("DataSource_LOCAL_ModelName") ||
				changedName.equals("DataSource_LOCAL_Refresh")) {
				String modelID =
					context.findInputDefinition("DataSource_LOCAL_ModelName").getString();
				if (modelID != null && modelID.length() > 0) {
					analyzer.setModelID(modelID);
					String desc = setChoices("DataSource_LOCAL_Operation", getOperations());
					populateWSDLArgumentList(desc);
				}

			}
			else
				// An operation was selected, so produce a list of arguments...
				if (changedName.equals("DataSource_WSDL_Operation") ||
					changedName.equals("DataSource_LOCAL_Operation")) {

					populateWSDLArgumentList(changed.getString());
				}
				else
					//Update resource bundle to have the '.properties' extension if the
					//filename has no file extension (i.e. no period after the last separator)
					if (changed.getName().equals("Display_Structure_Complex_CreateResourceBundle")) {
						String filename = changed.getInputEditor().getStringData();

						if (filename != null && filename.trim().length() > 0) {
							// Appends only when no dot follows the last platform separator:
							// "report" and "a.b/report" become "*.properties", "report.txt" is
							// kept.
							if (filename.lastIndexOf('.') <= filename.lastIndexOf(File.separatorChar)) {
								filename = filename + ".properties";
							}
						}
						// Written back even when null, so an empty editor clears the input.
						changed.setString(filename);
					}
					else
						//Special case for HTTP data sources which always are simple
						if (changed.getName().equals("DataSource_Type")) {
							DynamicBuilderInputDefinition dispType =
								context.findInputDefinition("Display_Type");
							// Overwrites any user choice: HTTP forces Simple, every other source
							// type forces Complex.
							if ("HTTP".equalsIgnoreCase(changed.getString())) {
								dispType.setString("Simple");
							}
							else {
								dispType.setString("Complex");
							}

						}
						else
							if (changed.getName().equals("DataSource_DB_AutoCreateInputs") ||
								changed.getName().equals("DataSource_DB_Query")) {
								handleStatementParameterBinding();
							}

		//Set visibility, based on type of dataSource
		setInputVisibility();

		// Order matters: updatePagingInputs below reads the selector's visibility, so
		// setInputVisibility must run first.
		super.processInputChange(changed);

		//Update the choices of the location picker
		updateLocationInput();

		//Now show or hide the paging child inputs, as per design
		updatePagingInputs();

		//Now update message with resource bundle info and package name
		String mkRb = "Display_Structure_Complex_CreateResourceBundle";
		String mkMsg = "Display_Structure_Complex_CreateResourceBundleMessage";
		String rbName = "Display_Structure_Complex_ResourceBundleName";
		handleResourceBundle(
			context.findInputDefinition(mkRb),
			context.findInputDefinition(mkMsg),
			context.findInputDefinition(rbName));

		return true;
	}

	protected void setInputVisibility() {
		//Fetch the dataSourceTypeInput property
		DynamicBuilderInputDefinition dsTypeInput = context.findInputDefinition("DataSource_Type");
		//fetch the dispTypeInput property
		DynamicBuilderInputDefinition dispTypeInput = context.findInputDefinition("Display_Type");

		String dataSourceType = dsTypeInput.getString();
		String displayType = dispTypeInput.getString();

		//Determine dataSourceType
		if ("Database".equals(dataSourceType))
			dataSourceType = "DataSource_DB_";
		else
			if ("WSDL".equals(dataSourceType))
				dataSourceType = "DataSource_WSDL_";
			else
				if ("HTTP".equals(dataSourceType))
					dataSourceType = "DataSource_HTTP_";
				else
					if ("Variable".equals(dataSourceType))
						dataSourceType = "DataSource_Variable_";
					else
						dataSourceType = "DataSource_LOCAL_";

		//Determine displayType(structure)
		if ("Complex".equalsIgnoreCase(displayType))
			displayType = "Display_Structure_Complex";
		else
			displayType = "Display_Structure_Simple";

		//Now control visibility as per design
		Iterator iter = builderInputDefs.iterator();
		while (iter.hasNext()) {
			DynamicBuilderInputDefinition bi = (DynamicBuilderInputDefinition) iter.next();

			// Each input is matched against both prefixes; only names with the matching prefix are
			// changed by each call.
			setVisibility(bi, "DataSource_", dataSourceType);
			setVisibility(bi, "Display_Structure_", displayType);

			//Hide the operation and argument inputs of the current service type when empty
			if (bi.getName().equals("DataSource_" + getServiceCallType() + "_Operation") ||
				bi.getName().equals("DataSource_" + getServiceCallType() + "_Arguments"))
				hideIfEmpty(bi);
		}
	}

	/*
		Help method to set visibility of section of inputs based on special naming
		convention of 'type' property/input.
	*/
	private void setVisibility(DynamicBuilderInputDefinition def, String pfx, String type) {
		String inputName = def.getName();

			//Ignore the 'type' inputs
		if (!inputName.startsWith(pfx) || inputName.equals(pfx + "Type")) {
			return;
		}

		// If we appear to be dealing with a section group header (no second underscore) don't
		// set its visibility.
		if (inputName.substring(pfx.length()).indexOf('_') < 0) {
			return;
		}
		// A null or empty type hides every input of the section.
		boolean visibility = false;
		if (type != null && type.length() != 0)
			visibility = inputName.startsWith(type);
		def.setVisible(visibility);
	}

	/*
		helper method to update the choices of a dynamic list
		dataselector widget, returning the 'best' choice
		from the current list. For the DBO, 'null' refers
		to the existing list (if any).
	*/
	protected String setChoices(String inputName, Collection choices) {
		DynamicBuilderInputDefinition def = context.findInputDefinition(inputName);
		if (def == null) {
			System.out.println("Internal error: input " + inputName + " not found");
			return null;
		}

		String selection = def.getString();
		//null means keep the existing list
		if (choices == null) {
			// With a null argument the list stored earlier under "listDataObject" is reused.
			choices = (Collection) def.getArguments().get("listDataObject");
		}

		if (choices != null)
			def.setArgument("listDataObject", choices);

		// A current selection found in the list is kept; otherwise the first entry wins. An empty
		// list leaves the old selection.
		if (choices != null && (selection == null || !choices.contains(selection))) {
			//Regardless we just take the first choice as new selection.
			if (choices.size() > 0)
				selection = (String) choices.iterator().next();
		}

		if (selection != null)
			def.setString(selection);

		return selection;
	}

	protected void setXML(String inputName, IXml data) {
		DynamicBuilderInputDefinition def = context.findInputDefinition(inputName);
		if (def == null) {
			System.out.println("Internal error: " + inputName + " not found");
			return;
		}

		def.setXml(data);
	}

	/*
		Helper method to hide a dbi if it is empty
	*/
	private void hideIfEmpty(DynamicBuilderInputDefinition def) {
		Object val = def.getObject();
		if (val == null) {
			def.setVisible(false);
		}
	}

	protected void populateWSDLArgumentList(String desc) {
		if (desc == null)
			return;

		IXml argsXML = null;

		try {
			List args = analyzer.getArguments(desc);
			argsXML = WSDLAnalyzer.createArgumentsXML(args);

		} catch (Throwable e) {
			addError("Cannot get argument list from WSDL: " + e.getMessage());
		}
		// An empty Arguments element replaces the previous arguments, so a failed lookup never
		// leaves stale ones.
		if (argsXML == null) {
			argsXML = XmlUtil.create("Arguments"); //NOCHECK-- not a user-facing string
		}
		// The target follows the current DataSource_Type, not the input that triggered the call.
		setXML("DataSource_" + getServiceCallType() + "_Arguments", argsXML);
	}

	protected List getOperations() {
		List operations = null;
		try {
			operations = analyzer.getOperations();
		} catch (Throwable e) {
			addError("Cannot get operations from WSDL: " + e.getMessage());
		}

		if (operations == null) {
			// On failure an empty list is returned, which clears the choices but keeps the
			// selected value.
			return new ArrayList();
		}

		return operations;
	}

	protected String getServiceCallType() {
		DynamicBuilderInputDefinition type = context.findInputDefinition("DataSource_Type");
		if (type == null) {
			return "";
		}
		else {
			return type.getString();
		}

	}

	protected void addError(String msg) {
		context.getBuilderCall().addMessage(BuilderCall.SEVERITY_ERROR, msg);
	}

	protected void updateSchemaInput() {
		ArrayList schemaList = new ArrayList();
		WebApp webApp = getWebApp();

		//no web app available
		if (webApp == null) {
			return;
		}

		List paths = WebAppSchema.getSchemaPaths(webApp);
		if (paths == null || paths.size() == 0) {
			//pointless to go any further
			return;
		}

		for (int i = 0; i < paths.size(); i++) {
			SchemaPath path = (SchemaPath) paths.get(i);
			schemaList.add(path.getName());
		}

		setChoices("Display_Page_Schema_Name", schemaList);
	}

	/*
		Manages visibility/state of 'paging' input group
	*/
	protected void updatePagingInputs() {
		DynamicBuilderInputDefinition pagingSelector =
			context.findInputDefinition("Display_Structure_Complex_DoDataPaging");
		DynamicBuilderInputDefinition pageSizeInput =
			context.findInputDefinition("Display_Structure_Complex_PageSize");
		DynamicBuilderInputDefinition addButtonsInput =
			context.findInputDefinition("Display_Structure_Complex_AddPagingButtons");

		boolean doPaging = false;
		// A hidden selector counts as off, so switching to the simple display also resets the
		// paging inputs.
		if (pagingSelector != null && pagingSelector.isVisible())
			doPaging = pagingSelector.getBoolean();

		if (doPaging) {
			pageSizeInput.setVisible(true);
			addButtonsInput.setVisible(true);
		}
		else {
			// Turning paging off also clears the page size and the add-buttons flag, not just
			// their visibility.
			if (pageSizeInput != null) {
				pageSizeInput.setVisible(false);
				pageSizeInput.setString("");
			}

			if (addButtonsInput != null) {
				addButtonsInput.setVisible(false);
				addButtonsInput.setBoolean(false);
			}

		}
	}

	/*
		Fills the 'location' choices with the named elements of the selected
		existing page, whenever the page URL changed.
	*/
	protected void updateLocationInput() {
		DynamicBuilderInputDefinition urli = context.findInputDefinition("Display_Page_Existing_PageURL");
		String url = urli.getString();
		// The page is re-imported only when the URL differs from the last one seen.
		if (url != null && url.equals(currentPageURL)) {
			return;
		}
		currentPageURL = url;
		IXml page = getPageData(url);
		Collection coll;
		if (page != null) {
			coll = getNamedElementsOnPage(page);
		}
		else {
			//We must never allow a zero length seq here...
			coll = new ArrayList();
			coll.add("data"); //NOCHECK-- not a user-facing string
		}
		setChoices("Display_Location", coll);
	}

	/*
		Import the page as XML
	*/
	protected IXml getPageData(String url) {
		String serverURL = ImportedPageBuilder.getServerURL(null);
		boolean absoluteURLs = false;
		boolean omitAppContext = false;
		boolean addBase = false;
		boolean useCode = true;
		Object linkProcessor = null;
		String userName = null;
		String password = null;
		String encoding = null;
		IXml pageData = null;
		List dependencies = new Vector();
		// Registered before importPage so the same list receives the page's dependencies.
		ImportedPageBuilder.setDependencies(dependencies);
		try {
			pageData =
				ImportedPageBuilder.importPage(
					url,
					serverURL,
					absoluteURLs,
					omitAppContext,
					useCode,
					addBase,
					false,
					userName,
					password,
					linkProcessor,
					encoding,
					dependencies);
		} catch (Exception e) {
			addError("Cannot import page " + url + ": " + e.getMessage());
			currentPageURL = null;
		}

		return pageData;
	}

	private Collection getNamedElementsOnPage(IXml page) {
		// TreeSet drops duplicate names and sorts the choices.
		Collection list = new TreeSet();
		if (page == null) {
			return list;
		}
		XmlTreeWalker walker = new XmlTreeWalker(page);
		for (IXml node = walker.getCurrent(); node != null; node = walker.getNext()) {
			String name = node.getAttribute("name");
			if (name != null && name.length() != 0) {
				// Names containing "<%" are computed at request time and cannot serve as fixed
				// locations.
				if (name.indexOf("<%") != -1) {
					continue;
				}
				list.add(name);
			}
		}

		return list;

	}

	/*
		Generates the input parameters of the SQL statement when auto-creation is selected.
	*/
	private void handleStatementParameterBinding() {
		DynamicBuilderInputDefinition autoCreateInputs =
			context.findInputDefinition("DataSource_DB_AutoCreateInputs");
		DynamicBuilderInputDefinition queryInput =
			context.findInputDefinition("DataSource_DB_Query");
		DynamicBuilderInputDefinition inputParams =
			context.findInputDefinition("DataSource_DB_InputParameters");

		// Both flags read the same input, so at most one is true.
		boolean createDistinctVars =
			autoCreateInputs == null
				? false
				: "AutoCreateDistinctVariables".equalsIgnoreCase(autoCreateInputs.getString());

		boolean createXmlVar =
			autoCreateInputs == null
				? false
				: "AutoCreateXMLVariable".equalsIgnoreCase(autoCreateInputs.getString());

		if (queryInput == null)
			return;

		String sqlStatement = queryInput.getString();

		if (sqlStatement == null)
			return;

		IXml prm = null;
		String nm = "Database_Statement";

		new SqlStatementCoordinator();
		if (createDistinctVars) {
			prm = SqlStatementBuilder.generateDistinctInputParametersList(nm, sqlStatement);
		} else
			if (createXmlVar) {
				prm = SqlStatementBuilder.generateXmlInputParametersList(nm, sqlStatement);
			}

		// With no auto-creation selected, existing parameters are left untouched.
		if (prm != null) {
			inputParams.setObject(prm);
		}

	}

	/*
		Sets the message and resource name package on/off, as changed and needed.
	*/
	protected void handleResourceBundle(
		DynamicBuilderInputDefinition rbDef,
		DynamicBuilderInputDefinition rbMsgDef,
		DynamicBuilderInputDefinition rbNameDef) {

		String str = rbDef != null ? rbDef.getString() : null;
		if (str != null && str.length() != 0) {
			rbMsgDef.setVisible(true);
			rbMsgDef.setString(
				"When this BuilderCall is OK'ed, sample Resource Bundle "
					+ str
					+ " will be created.");

			setResourceBundleNameIfEmpty(rbNameDef, str);
		}
		else {
			rbMsgDef.setVisible(false);
		}
	}

	/**
	 * Fills the resource bundle name input from the bundle file's path when the name is empty.
	 */
	public static void setResourceBundleNameIfEmpty(DynamicBuilderInputDefinition rbNameDef, String str) {
		String resName = rbNameDef.getString();
		// Derived only when no name is set yet. "WEB-INF/classes/com/x/Msgs.properties": +8
		// skips "classes" and the separator, giving "com/x/Msgs.properties", then
		// "com.x.Msgs.properties", and dropping 11 chars yields "com.x.Msgs".
		if (resName == null) {
			int pos = str.indexOf("classes");
			// Paths without "classes" leave the name unset.
			if (pos != -1) {
				resName = str.substring(pos + 8);
				resName = resName.replace('/', '.');
				resName = resName.replace('\\', '.');
				pos = resName.lastIndexOf('.');
				if (pos != -1) {
					if (resName.substring(pos + 1).equalsIgnoreCase("properties")) {
						resName = resName.substring(0, resName.length() - 11);
					}
				}
				rbNameDef.setString(resName);
			}
		}
	}

	/**
	 * @param debugMessage optional debug header message
	 * @param def active input definition
	 */
	public void dumpInput(String debugMessage, DynamicBuilderInputDefinition def) {
		// The type code picks the matching getter; unrecognized codes print "null".
		Object value = "null";
		if (def.getType() == BuilderInputDefinition.TY_BOOLEAN) {
			value = new Boolean(def.getBoolean());
		}
		else if (def.getType() == BuilderInputDefinition.TY_STRING) {
			value = def.getString();
		}
		else if (def.getType() == BuilderInputDefinition.TY_XML) {
			value = def.getXml();
		}
		else if (def.getType() == BuilderInputDefinition.TY_OBJECT) {
			value = def.getObject();
		}
		System.out.println(debugMessage + " name: " + def.getName() + " value: " + value);
	}

	/**
	 * dumps all inputs to stdout with useful info
	 * 
	 * @param debugMessage
	 */
	public void dumpInputs(String debugMessage) {
		System.out.println(debugMessage);

		Iterator iter = builderInputDefs.iterator();
		while (iter.hasNext()) {
			DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition) iter.next();
			dumpInput("  ", def);
		}
	}
}
