/*
 * Sets several system properties to data files, starts one runtime, writes a set of models and an
 * Excel workbook into its web root, then checks each model through page requests. The class field
 * holds the one runtime: start() creates it after the properties are set, writes every model but
 * two, and stop() shuts it down after the last test. Most models share the four builder calls that
 * page() returns, so a model's own calls only have to fill the variable out, which the page then
 * shows. Two tests write their own model just before requesting it.
 */
package com.valvatia.servlet;

import static com.valvatia.servlet.StartedRuntime.call;
import static com.valvatia.servlet.StartedRuntime.input;
import static com.valvatia.servlet.StartedRuntime.xmlInput;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Domino, SAP, SAP BW, PeopleSoft, content, Excel and Geo Location builders run behind the licence
 * check on stand-in servers whose data files the settings name, and on a workbook.
 */
public class StandInJobsTest {

	/**
	 * Shared by every test and created once in start(); the models and the workbook live under its
	 * webRoot.
	 */
	private static StartedRuntime runtime;

	/**
	 * Writes the text to target/standin-<name>.txt, replacing any earlier run's file, and returns
	 * the absolute path, so the value stays valid whatever the runtime's working directory is.
	 */
	private static String data(String name, String text) throws Exception {
		File f = new File("target/standin-" + name + ".txt").getAbsoluteFile();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	/** A page showing the variable out, filled by the method main. */
	private static String[] page(String main) {
		// Element 0 declares out, 1 is page1 with its rows span, 2 shows out in that span and 3 is
		// main, which runs the given statements and then shows page1. Callers pass the elements
		// one by one, and some pass only 1 and 3. The ids 90 to 93 stay apart from each model's
		// own calls, which are numbered from 1.
		return new String[] { call(90, "VariableBuilder", input("Name", "out") + input("Type", "String")),
				call(91, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><span name=\"rows\"></span></body></html>")),
				call(92, "TextBuilder", input("PageLocation", "Page page1 NameSearch rows") + input("Value", "${Variables/out}")),
				call(93, "MethodBuilder", input("Name", "main") + input("Body", "{ " + main + " webAppAccess.processPage(\"page1\"); }")) };
	}

	/**
	 * The order matters: the properties are set before the runtime starts, and the workbook and
	 * profile files need runtime.webRoot, so they come after it.
	 */
	@BeforeClass
	public static void start() throws Exception {
		// Each line is a record whose fields are split by "|"; here the view People has a column
		// titled "Last Name" that takes the field LastName, and the file holds one person,
		// Lovelace.
		System.setProperty("standin.domino.data", data("domino", "server|dom1\nuser|reader|secret\ndatabase|names.nsf\nform|Person|FirstName|LastName\n"
				+ "view|People|Person|Last Name=LastName\ndocument|Person|FirstName=Ada|LastName=Lovelace\n"));
		// The function Z_CUSTOMERS returns the table CUSTOMERS with columns ID and CITY and two
		// rows, 1 Berlin and 2 Paris.
		System.setProperty("standin.sap.data", data("sap", "system|localhost\nuser|DEVELOPER|secret\n"
				+ "function|Z_CUSTOMERS|Customers|CUSTOMERS|ID,CITY\nrow|Z_CUSTOMERS|1|Berlin\nrow|Z_CUSTOMERS|2|Paris\n"));
		// USER_PROFILE is keyed by USERID and has two instances, PS with the description
		// Administrator and VP1 with Vice President.
		System.setProperty("standin.psoft.data", data("psoft", "server|localhost:9000\nuser|PS|PS\ncomponent|USER_PROFILE\nkey|USERID|User ID\n"
				+ "field|DESCR|Description\ninstance|USERID=PS|DESCR=Administrator\ninstance|USERID=VP1|DESCR=Vice President\n"));
		// Two documents sit in /Reports and one at the root, so a search of /Reports should find
		// exactly the first two.
		System.setProperty("standin.content.data", data("content", "folder|/Reports\ndocument|/Reports/q1.txt|title=First quarter|data=Sales grew\n"
				+ "document|/Reports/q2.txt|title=Second quarter\ndocument|/memo.txt|title=Memo\n"));
		runtime = new StartedRuntime("standin-jobs-test", null);
		// A header row "Name" over one data row "Ada" in the sheet People, written as an .xls file
		// under data/, the path that the ExcelIn model imports.
		org.apache.poi.hssf.usermodel.HSSFWorkbook book = new org.apache.poi.hssf.usermodel.HSSFWorkbook();
		org.apache.poi.hssf.usermodel.HSSFSheet sheet = book.createSheet("People");
		sheet.createRow(0).createCell(0).setCellValue("Name");
		sheet.createRow(1).createCell(0).setCellValue("Ada");
		new File(runtime.webRoot, "data").mkdirs();
		try (java.io.OutputStream out = new java.io.FileOutputStream(new File(runtime.webRoot, "data/people.xls"))) {
			book.write(out);
		}
		// Fills the document variable with a Person whose LastName is Hopper and creates it
		// through the view builder, so the view data read afterwards should hold both Lovelace
		// from the file and Hopper.
		String[] p = page("IXml d = XmlUtil.create(\"Person\"); d.setText(\"LastName\", \"Hopper\"); webAppAccess.getVariables().setXml(\"people_document\", d);"
				+ " webAppAccess.callMethod(\"people.createDocumentFromVariable\");"
				+ " webAppAccess.getVariables().setString(\"out\", String.valueOf(webAppAccess.callMethod(\"people.getViewData\")));");
		runtime.writeModel("r13/Domino", call(1, "DominoViewBuilder", input("Name", "people") + input("ServerName", "dom1") + input("UserName", "reader")
				+ input("Password", "secret") + input("DatabaseName", "names.nsf") + input("ViewName", "People") + input("MakeDocumentVariable", "true")
				+ input("DefaultFormName", "Person")), p[0], p[1], p[2], p[3]);
		// sap.execute fills sap_Tables, which is copied into out as text.
		p = page("webAppAccess.callMethod(\"sap.execute\"); webAppAccess.getVariables().setString(\"out\", String.valueOf(webAppAccess.getVariables().getXml(\"sap_Tables\")));");
		runtime.writeModel("r14/Sap", call(1, "SAPFunctionCallBuilder", input("Name", "sap") + input("FunctionName", "Z_CUSTOMERS")
				+ input("ConnectionFile", "sap_server.properties")), p[0], p[1], p[2], p[3]);

		// getContent fills people_Content from the sheet; with HasHeaderRow the first row names
		// the columns, so Ada becomes a Row with a Name element.
		p = page("webAppAccess.callMethod(\"people.getContent\"); webAppAccess.getVariables().setString(\"out\", String.valueOf(webAppAccess.getVariables().getXml(\"people_Content\")));");
		runtime.writeModel("r16/ExcelIn", call(1, "ExcelImportBuilder", input("Name", "people") + input("FileToImport", "/data/people.xls")
				+ input("ContentSelectionMethod", "Automatic") + input("Sheet", "People") + input("HasHeaderRow", "true")), p[0], p[1], p[2], p[3]);

		// Fetches PS, changes DESCR and saves, then sets users_Detail to null before fetching
		// again, so that what out shows comes from the saved instance and not from the variable
		// still holding the change.
		p = page("IXml k = XmlUtil.create(\"GetKeys\"); k.setText(\"USERID\", \"PS\"); webAppAccess.getVariables().setXml(\"users_GetKeys\", k);"
				+ " webAppAccess.callMethod(\"users.getData\"); webAppAccess.getVariables().getXml(\"users_Detail\").setText(\"DESCR\", \"Changed\");"
				+ " webAppAccess.callMethod(\"users.saveData\"); webAppAccess.getVariables().setXml(\"users_Detail\", null); webAppAccess.callMethod(\"users.getData\");"
				+ " webAppAccess.getVariables().setString(\"out\", String.valueOf(webAppAccess.getVariables().getXml(\"users_Detail\")));");
		runtime.writeModel("r15/PeopleSoft", call(1, "PeopleSoftCIAccessBuilder", input("Name", "users") + input("ConnectionFile", "psoft_server.properties")
				+ input("ComponentName", "USER_PROFILE")), p[0], p[1], p[2], p[3]);
		// No page() calls here: CreateMain lets the builder make its own main, search results page
		// and detail page, with USERID as the link from a result to its detail.
		runtime.writeModel("r15/PeopleSoftViewAndForm", call(1, "PeopleSoftViewAndFormBuilder", input("Name", "users") + input("ConnectionFile", "psoft_server.properties")
				+ input("ComponentName", "USER_PROFILE") + input("FindBehavior", "keys") + input("SearchResultsDetailLinkTag", "USERID") + input("CreateMain", "true")
				+ input("CreateInputPage", "false") + input("CreateSearchResultsPage", "true") + input("CreateDetailPage", "true") + input("CreateEditPage", "false")));

		// Searches all documents under the path /Reports and shows the results variable.
		p = page("IXml c = XmlUtil.create(\"DocsSearchCriteria\"); c.setText(\"SearchType\", \"all\"); c.addChildElement(\"SearchPaths\").addChildWithText(\"Path\", \"/Reports\");"
				+ " webAppAccess.getVariables().setXml(\"DocsSearchCriteria\", c); webAppAccess.callMethod(\"Docs.findDocuments\");"
				+ " webAppAccess.getVariables().setString(\"out\", String.valueOf(webAppAccess.getVariables().getXml(\"DocsSearchResults\")));");
		runtime.writeModel("r16/Content", call(1, "ContentModelAccessBuilder", input("Name", "Docs")
				+ input("DocumentType", "com.ibm.content.lotus.model.CollaborativeDocument")), p[0], p[1], p[2], p[3]);

		// executeMdx runs the command; getTableData is given an empty first argument and "Value",
		// and its result goes into out.
		p = page("webAppAccess.callMethod(\"bw.executeMdx\"); webAppAccess.getVariables().setString(\"out\", String.valueOf(webAppAccess.callMethod(\"bw.getTableData\", \"\", \"Value\")));");
		// The StubResult has one measure on Axis0, the years 2024 and 2025 on Axis1, and two
		// cells; read in order, the cells pair with the Axis1 tuples, so 2024 gets 10 and 2025
		// gets 12.
		runtime.writeModel("r14/SapBw", call(1, "com.valvatia.builders.webapp.sapbw.SAPBWDataBuilder", input("Name", "bw") + input("URL", "http://localhost/xmla") + input("Timeout", "25")
				+ input("Command", "<Command><Statement>SELECT [Measures].MEMBERS ON AXIS(0), [0CALYEAR].MEMBERS ON AXIS(1) FROM [SALES]</Statement></Command>")
				+ input("Properties", "<Properties><PropertyList><Format>Multidimensional</Format></PropertyList></Properties>")
				+ input("StubResult", "<ExecuteResponse><return><root><Axes><Axis name=\"Axis0\"><Tuples><Tuple><Member><Caption>Sales</Caption></Member></Tuple></Tuples></Axis>"
						+ "<Axis name=\"Axis1\"><Tuples><Tuple><Member><Caption>2024</Caption></Member></Tuple><Tuple><Member><Caption>2025</Caption></Member></Tuple></Tuples></Axis></Axes>"
						+ "<CellData><Cell><Value>10</Value></Cell><Cell><Value>12</Value></Cell></CellData></root></return></ExecuteResponse>")), p[0], p[1], p[2], p[3]);

		// main runs no statements of its own here; FormEmbed uses only the page and main, and
		// ExcelOut takes all four elements.
		p = page("");
		// The form is placed in the rows span of page1 and bound to the XML variable order as its
		// data instance instance1.
		runtime.writeModel("r13/FormEmbed", p[1], p[3], call(1, "VariableBuilder", input("Name", "order") + input("Type", "XML") + input("Value", "<Order><Item>Chair</Item></Order>")),
				call(2, "WorkplaceFormEmbedBuilder", input("Name", "orderForm") + xmlInput("PageLocation", "<SimplePageLocation><Page>page1</Page><NameSearch>rows</NameSearch></SimplePageLocation>")
						+ input("FormID", "orderForm") + input("FormSource", "forms/order.xfdl") + xmlInput("XMLDataInstances",
								"<XMLDataInstances><XMLDataInstance><Name>order</Name><Value>${Variables/order}</Value><Binding>instance1</Binding></XMLDataInstance></XMLDataInstances>")));
		// The export reads the people variable by reference and adds a link labelled Export in the
		// rows span.
		runtime.writeModel("r16/ExcelOut", call(2, "VariableBuilder", input("Name", "people") + input("Type", "XML") + input("Value", "<People><Row><Name>Ada</Name></Row></People>")),
				call(3, "ExcelExportBuilder", input("Name", "export") + input("DataProviderType", "IndirectReference") + input("IndirectSourceData", "${Variables/people}")
						+ input("TableElementNames", "People") + input("AddButtonControl", "Link") + input("ButtonLabel", "Export") + input("ButtonLocation", "Page page1 NameSearch rows")),
				p[0], p[1], p[2], p[3]);
		// out is set to Ada, so the rows span shows Ada; ExcelOutNoButton and the three Geo models
		// use these calls.
		p = page("webAppAccess.getVariables().setString(\"out\", \"Ada\");");
		// Exports the rows element of page1 with AddButtonControl None, so the page itself gets no
		// export control.
		runtime.writeModel("r16/ExcelOutNoButton", call(3, "ExcelExportBuilder", input("Name", "export") + input("DataProviderType", "PageElement")
				+ input("PageSourceData", "page1") + input("PageElementSourceData", "rows") + input("AddButtonControl", "None")), p[0], p[1], p[2], p[3]);
		// The set has one entry, Layout, and a profile for each device type whose Layout value is
		// "<profile> layout", e.g. "Tablet layout", so the page text tells which profile was
		// picked.
		com.valvatia.profiles.ProfileSet devices = new com.valvatia.profiles.ProfileSet("Devices", "device types");
		devices.setProfileSelectionClass("Device Type Handler");
		devices.getProfileDef().addEntry(new com.valvatia.profiles.ProfileDefEntry("Layout", "TextInput", "Layout", ""));
		for (String profile : new String[] { "Default", "Smartphone", "Tablet", "Browser" }) {
			com.valvatia.profiles.Profile one = new com.valvatia.profiles.Profile(profile);
			one.addValue(new com.valvatia.profiles.ProfileValue("Layout", profile + " layout"));
			devices.addProfile(one);
		}
		new File(runtime.webRoot, "WEB-INF/profiles").mkdirs();
		// Written as the XML of the set under WEB-INF/profiles, named after the set.
		Files.write(new File(runtime.webRoot, "WEB-INF/profiles/Devices.pset").toPath(), devices.getAsIXml().toString().getBytes(StandardCharsets.UTF_8));
		// The TextBuilder's Value input is tied to Devices:Layout and given the default text none;
		// the profile picked for the request replaces it.
		runtime.writeModel("r12/Mobile", p[1], p[3], "<BuilderCall id=\"bc2\"><BuilderDefID>com.valvatia.builders.webapp.TextBuilder</BuilderDefID><Inputs profiled=\"true\">"
				+ input("PageLocation", "Page page1 NameSearch rows") + "<Input name=\"Value\" profile=\"Devices:Layout\">none</Input></Inputs></BuilderCall>\n");
		runtime.writeModel("r12/Geo", p[0], p[1], p[2], p[3], call(4, "GeoLocationBuilder", input("TargetPage", "page1") + input("FetchOnInitialLoad", "true")));
		// The model's own enableGeoLocation method returns false, and GeoLocationBuilder is added
		// after it with the same target page.
		runtime.writeModel("r12/GeoNameTaken", p[0], p[1], p[2], p[3], call(4, "MethodBuilder", input("Name", "enableGeoLocation") + input("ReturnType", "boolean") + input("Body", "{ return false; }")),
				call(5, "GeoLocationBuilder", input("TargetPage", "page1") + input("FetchOnInitialLoad", "true")));
		// An empty TargetPage; the test expects the builder's log message to name the page as
		// null.
		runtime.writeModel("r12/GeoNoPage", p[0], p[1], p[2], p[3], call(4, "GeoLocationBuilder", input("TargetPage", "")));
	}

	@AfterClass
	public static void stop() throws Exception {
		runtime.stop();
	}

	/** A component instance of the data file is fetched, changed and saved; fetched again it has the change. */
	@Test
	public void peopleSoftComponentFetchedChangedSaved() throws Exception {
		String body = runtime.get("/webengine/r15/PeopleSoft").body;
		assertTrue(body, body.contains("<DESCR>Changed</DESCR>"));
	}

	/** The view lists the component's instances; an instance's link shows that instance. */
	@Test
	public void peopleSoftViewListsAndShowsInstances() throws Exception {
		String body = runtime.get("/webengine/r15/PeopleSoftViewAndForm").body;
		// Captures the href of the link whose text is VP1, the search result to follow.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("href='([^']*)'>VP1<").matcher(body);
		assertTrue(body, body.contains(">PS<") && m.find());
		// The href is HTML-escaped in the page, so &amp; is turned back into & before it is
		// requested.
		String detail = runtime.get(m.group(1).replace("&amp;", "&")).body;
		assertTrue(detail, detail.contains("Vice President"));
	}

	/** The form's object element carries the form's URL and the data instance of the builder call. */
	@Test
	public void workplaceFormIsEmbedded() throws Exception {
		String body = runtime.get("/webengine/r13/FormEmbed").body;
		// The data instance is escaped inside the object element, so Chair shows up as
		// &lt;Item&gt;Chair&lt;/Item&gt;.
		assertTrue(body, body.contains("id=\"orderForm\"") && body.contains("order.xfdl") && body.contains("&lt;Item&gt;Chair&lt;/Item&gt;"));
	}

	/** A folder of the data file lists its documents, not those of other folders. */
	@Test
	public void contentFolderListsItsDocuments() throws Exception {
		String body = runtime.get("/webengine/r16/Content").body;
		assertTrue(body, body.contains("First quarter") && body.contains("Second quarter") && !body.contains("Memo"));
	}

	/** The query's cells become rows labelled by the row axis. */
	@Test
	public void sapBwQueryReturnsRows() throws Exception {
		// All whitespace is removed first, so the check holds however the XML is indented.
		String body = runtime.get("/webengine/r14/SapBw").body.replaceAll("\\s", "");
		assertTrue(body, body.contains("<col0>2024</col0><col1>10</col1>") && body.contains("<col0>2025</col0><col1>12</col1>"));
	}

	/** The page's export link opens the export URL, which sends the table as an Excel document. */
	@Test
	public void tableExportsToExcel() throws Exception {
		String page = runtime.get("/webengine/r16/ExcelOut").body;
		// The URL may be written with &quot; or with plain quotes, depending on how the attribute
		// is escaped; each form has its own group.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("window.open\\(&quot;(.*?)&quot;\\)|window.open\\(\"(.*?)\"\\)").matcher(page);
		assertTrue(page, m.find());
		// Only one group matched; the URL is unescaped as at 312 before the request.
		String url = (m.group(1) != null ? m.group(1) : m.group(2)).replace("&amp;", "&");
		String body = runtime.get(url).body;
		assertTrue(url + "\n" + body, body.contains("<td>Ada</td>"));
	}

	/** A page element export without a button control still generates, and its page shows the element. */
	@Test
	public void pageElementExportWithoutButtonGenerates() throws Exception {
		StartedRuntime.Reply page = runtime.get("/webengine/r16/ExcelOutNoButton");
		assertTrue(page.body, page.status == 200 && page.body.contains(">Ada</span>"));
	}

	/** The device type profile that the request's user agent picks sets the page's text. */
	@Test
	public void mobilePageAdaptsToTheUserAgentsDevice() throws Exception {
		// Each user agent should be classed as a different device type and so pick its own
		// profile.
		String phone = runtime.get("/webengine/r12/Mobile", "Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X) Mobile/15E148").body;
		String tablet = runtime.get("/webengine/r12/Mobile", "Mozilla/5.0 (Linux; Android 14; SM-X710) Safari/537.36").body;
		String desktop = runtime.get("/webengine/r12/Mobile", "Mozilla/5.0 (X11; Linux x86_64) Firefox/128.0").body;
		assertTrue(phone + tablet + desktop, phone.contains("Smartphone layout") && tablet.contains("Tablet layout") && desktop.contains("Browser layout"));
	}

	/** Server events (the default) add the location script and the form that posts the position. */
	@Test
	public void geoLocationAddsItsScript() throws Exception {
		String body = runtime.get("/webengine/r12/Geo").body;
		assertTrue(body, body.contains("geo_utils.js") && body.contains("addOnload()") && body.contains("Action!processGeoLocation"));
	}

	/** With the name enableGeoLocation taken by a method of the model, the page still fetches the position on load. */
	@Test
	public void geoLocationFetchesOnLoadBesideAMethodOfTheSameName() throws Exception {
		String body = runtime.get("/webengine/r12/GeoNameTaken").body;
		assertTrue(body, body.contains("geo_utils.js") && body.contains("addOnload()"));
	}

	/** An empty target page gets the builder's own message in the runtime's log. */
	@Test
	public void emptyTargetPageGetsTheBuildersMessage() throws Exception {
		runtime.get("/webengine/r12/GeoNoPage");
		// runtime.log is given the expected message, and its result must contain it.
		String log = runtime.log("Geo Location: the target page null was not found.");
		assertTrue(log, log.contains("Geo Location: the target page null was not found."));
	}

	/** The view lists the document of the data file and the one the form's create operation saved. */
	@Test
	public void dominoViewShowsGivenAndSavedDocuments() throws Exception {
		String body = runtime.get("/webengine/r13/Domino").body;
		// The view column "Last Name" is expected to appear as the element Last_Name.
		assertTrue(body, body.contains("<Last_Name>Lovelace</Last_Name>") && body.contains("<Last_Name>Hopper</Last_Name>"));
	}

	/** The function module of the data file returns its rows through the shipped connection file. */
	@Test
	public void sapFunctionCallReturnsRows() throws Exception {
		String body = runtime.get("/webengine/r14/Sap").body;
		assertTrue(body, body.contains("<CITY>Berlin</CITY>") && body.contains("<CITY>Paris</CITY>"));
	}

	/** SAP View & Form lists the function module's rows; a row's link shows that row's details. */
	@Test
	public void sapViewAndFormShowsRowsAndDetails() throws Exception {
		// Written during the test and then requested right away; the link column is ID and its
		// action passes the row data.
		runtime.writeModel("r14/SapView", call(1, "SAPViewAndFormBuilder", input("Name", "sap") + input("FunctionName", "Z_CUSTOMERS")
				+ input("ConnectionFile", "sap_server.properties") + input("ViewVariable", "Tables/CUSTOMERS") + input("CreateMain", "true")
				+ input("CreateColumnLink", "true") + input("LinkColumn", "ID") + input("LinkActionChoice", "rowdata")));
		String view = runtime.get("/webengine/r14/SapView").body;
		// Arg2 names the details page and Arg1 picks the row; with Arg1=2 the details must show
		// Paris and not Berlin.
		String details = runtime.get("/webengine/r14/SapView/Action!_gen_call_sap_SelectRow?selectRow_Arg2=sap_DetailsPage&selectRow_Arg1=2").body;
		assertTrue(view + details, view.contains("Berlin") && view.contains("Paris") && details.contains("Paris") && !details.contains("Berlin"));
	}

	/** With CreateInputPage, main shows the function's imports, whose submit shows the rows they select, each linked by LinkText. */
	@Test
	public void sapViewAndFormStartsOnItsInputPage() throws Exception {
		runtime.writeModel("r14/SapInput", call(1, "SAPViewAndFormBuilder", input("Name", "sap") + input("FunctionName", "Z_CUSTOMERS")
				+ input("ConnectionFile", "sap_server.properties") + input("ViewVariable", "Tables/CUSTOMERS") + input("CreateMain", "true") + input("CreateInputPage", "true")
				+ input("CreateColumnLink", "true") + input("LinkColumn", "ID") + input("LinkActionChoice", "rowdata") + input("LinkText", "open")));
		String inputs = runtime.get("/webengine/r14/SapInput").body;
		assertTrue(inputs, inputs.contains("<input name=\"CITY\"") && inputs.contains("Action!sap_ShowResults"));
		// The event parameter is URL-encoded and names the input page's submit event of this
		// model; ID is left empty and CITY is Paris.
		String view = runtime.post("/webengine/r14/SapInput/Action!sap_ShowResults", "_bowStEvent=r14%2FSapInput%21fireEvent%3AForm%3Asap_InputPage_SaveDataSubmitEvent&ID=&CITY=Paris", null).body;
		// Only Paris, whose ID is 2, is left in the result, yet its link carries selectRow_Arg1=1,
		// so the argument counts rows of the shown result and not ID values.
		assertTrue(view, view.contains("<span name=\"CITY\">Paris</span>") && !view.contains("Berlin") && view.contains("selectRow_Arg1=1'>open</a>"));
	}

	/** The sheet's rows below its header row become the content variable's rows. */
	@Test
	public void excelFileImports() throws Exception {
		String body = runtime.get("/webengine/r16/ExcelIn").body;
		assertTrue(body, body.contains("<Row><Name>Ada</Name>"));
	}
}
