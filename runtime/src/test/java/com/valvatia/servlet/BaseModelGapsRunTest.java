/*
 * Writes a set of models into one started runtime. Each model drives a base model through the
 * builder that imports it. The tests then walk the generated pages over HTTP: they find links and
 * dispatcher URLs in a served page and post the forms those pages would send, with the form's
 * submit event encoded in _bowStEvent. Several models keep their data in variables that method
 * bodies change. Those bodies are given as Java source in the builder inputs, so a post that runs
 * one changes what later requests to the same model see.
 */
package com.valvatia.servlet;

import static com.valvatia.servlet.StartedRuntime.call;
import static com.valvatia.servlet.StartedRuntime.input;
import static com.valvatia.servlet.StartedRuntime.xmlInput;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What the base models do with what their builders hand them, behind the licence check: Bean Master Detail's table
 * edit and delete links, delete confirmation and save error action; Data Services User Interface's delete checkboxes and search
 * results' Create New button;
 * Data Table Summary's row in the Data Page template; a paged Data View; a new search in a paged Client View &amp; Form;
 * View &amp; Form's input validation, New search button, new search after paging and update page;
 * and the code that EJB Call's editor generates and that JSP Proxy Page writes into its JSP.
 */
public class BaseModelGapsRunTest {

	private static StartedRuntime runtime;

	/**
	 * Builds a Rows tree from name and department pairs. Each pass reads cells[i] and cells[i +
	 * 1], so an odd number of cells throws ArrayIndexOutOfBoundsException. For example, rows("x",
	 * "1") gives <Rows><Row><Name>x</Name><Dept>1</Dept></Row></Rows>.
	 */
	private static String rows(String... cells) {
		StringBuilder rows = new StringBuilder("<Rows>");
		for (int i = 0; i < cells.length; i += 2)
			rows.append("<Row><Name>" + cells[i] + "</Name><Dept>" + cells[i + 1] + "</Dept></Row>");
		return rows + "</Rows>";
	}

	/**
	 * Main action that runs the given action, numbered 99, which is above every other call number
	 * in these models.
	 */
	private static String main(String action) {
		return call(99, "ActionListBuilder", input("Name", "main") + xmlInput("Actions", "<Actions><Action><ActionName>" + action + "</ActionName></Action></Actions>"));
	}

	@BeforeClass
	public static void start() throws Exception {
		runtime = new StartedRuntime("base-model-gaps-run-test", null);
		// The same imported page serves as the collection, view, edit and create page.
		String page = "/factory/pages/beanmasterdetail_defaultpage.html";
		// A Java expression that casts the people variable to a List; removePerson's body uses it
		// to remove the deleted bean.
		String people = "((java.util.List)webAppAccess.getVariables().getObject(\"people\"))";
		// people starts as a new ArrayList filled from Person.all(), so removePerson changes the
		// list held in the variable. check throws when the edited bean's city is empty, and refuse
		// always throws. A failed edit therefore runs SaveErrorAction and a create save runs
		// SaveForCreateErrorAction, and both name the failed page. newPerson supplies the bean for
		// a create.
		runtime.writeModel("g/Beans", call(1, "VariableBuilder", input("Name", "people") + input("Type", "Object") + input("Value", "${Java/new java.util.ArrayList(com.valvatia.servlet.Person.all())}")),
				call(2, "BeanMasterDetailBuilder", input("Name", "crud") + input("CollectionDatasource", "people") + input("Classname", "com.valvatia.servlet.Person")
						+ input("ModelName", "factory/portletbase/beancrud") + input("SetProfiledInputValues", "true") + input("DoDataPaging", "false") + input("CollectionImportedPageURL", page)
						+ input("AllowView", "true") + input("ViewLinkField", "name") + input("ViewImportedPageURL", page) + input("ViewDisplayLocation", "data") + input("BackFromViewTagName", "backbutton")
						+ input("AllowEdit", "true") + input("AllowEditFromTable", "true") + input("EditImportedPageURL", page) + input("EditDisplayLocation", "data")
						+ input("SaveFromEditTagName", "savebutton") + input("postApplyMethodName", "check") + input("SaveErrorAction", "failed")
						+ input("AllowDelete", "true") + input("AllowDeleteFromTable", "true") + input("DoDeleteConfirm", "true") + input("DeleteMethod", "removePerson")
						+ input("DeleteFromViewTagName", "deletebutton") + input("AllowCreate", "true") + input("CreatePageImportedPageURL", page) + input("CreateDisplayLocation", "data")
						+ input("CreateFromMainTagName", "createbutton") + input("SaveOnCreateTagName", "savebutton") + input("postApplyMethodNameCreate", "refuse") + input("SaveForCreateErrorAction", "failed")
						+ input("instantiateMethodName", "newPerson")),
				call(6, "MethodBuilder", input("Name", "refuse") + input("Body", "{ throw new IllegalArgumentException(\"no new people\"); }")),
				call(7, "MethodBuilder", input("Name", "newPerson") + input("ReturnType", "Object") + input("Body", "{ return new com.valvatia.servlet.Person(); }")),
				call(3, "MethodBuilder", input("Name", "removePerson") + xmlInput("Arguments", "<Arguments><Argument><Name>p</Name><Type>Object</Type></Argument></Arguments>")
						+ input("ReturnType", "void") + input("Body", "{ " + people + ".remove(p); }")),
				call(4, "MethodBuilder", input("Name", "check") + input("Body", "{ if (\"\".equals(((com.valvatia.servlet.Person) webAppAccess.getVariables().getObject(\"crud_viewObject\")).getCity()))"
						+ " throw new IllegalArgumentException(\"no city\"); }")),
				call(5, "PageBuilder", input("Name", "failed") + input("PageData", "<html><body>Not saved</body></html>")), main("crud_mainPage"));
		// Two scores, 3 and 4, shown view-only on page1, with a summary that sums Score and puts
		// TOTAL= before the result.
		runtime.writeModel("g/Summary", call(1, "VariableBuilder", input("Name", "scores") + input("Type", "XML") + input("GenerateSchema", "true")
				+ xmlInput("Value", "<Rows><Row><Name>Ada</Name><Score>3</Score></Row><Row><Name>Bob</Name><Score>4</Score></Row></Rows>")),
				call(2, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><form name=\"f\"><div name=\"scores\"></div></form></body></html>")),
				call(3, "com.valvatia.builders.webapp.pageautomation.DataPage", input("Name", "scores") + input("PageName", "page1") + input("TypedVariable", "Variables/scores") + input("PageType", "ViewOnly")),
				call(4, "com.valvatia.builders.webapp.pageautomation.DataTableSummary", input("Name", "total") + input("SingleField", "[page1]scores/Rows/Row")
						+ xmlInput("ChildrenInfo", "<top><Row><Name>Score</Name><Operation>Sum of Values</Operation><TextBefore>TOTAL=</TextBefore></Row></top>")), main("page1"));
		// Three rows with a page size of 2 and paging buttons, so the first page holds two rows
		// and the second page holds the third.
		runtime.writeModel("g/DataView", call(1, "VariableBuilder", input("Name", "people") + input("Type", "XML") + xmlInput("Value", rows("Ada", "1", "Bob", "2", "Cid", "3")) + input("GenerateSchema", "true")),
				call(2, "DataViewPortletBuilder", input("Name", "dv") + input("DataSource_Type", "Variable") + input("DataSource_Variable_Name", "people") + input("DataSource_SubPath", "Row")
						+ input("Display_Structure_Complex_PageSize", "2") + input("Display_Structure_Complex_DoDataPaging", "true") + input("Display_Structure_Complex_AddPagingButtons", "true")));
		// Seven rows, three in Research and four in Sales.
		String staff = rows("Ada", "Research", "Bob", "Sales", "Cyd", "Research", "Dee", "Sales", "Eve", "Sales", "Fay", "Sales", "Gus", "Research");
		String client = "com.valvatia.builders.webapp.client.";
		// find copies staff, removes the rows whose Dept differs from the query's Dept unless that
		// Dept is empty, and stores the result in the client variable rows, which is shown two
		// rows per page. The next sibling is taken before x is removed, so the removal doesn't cut
		// the walk short.
		runtime.writeModel("g/ClientSearch", call(1, client + "ClientApplicationBuilder", input("UseTheme", "true") + input("GenerateMain", "true")),
				call(2, "VariableBuilder", input("Name", "staff") + input("Type", "XML") + xmlInput("Value", staff) + input("GenerateSchema", "true")),
				call(3, client + "ClientVariableBuilder", input("Name", "rows") + input("Type", "XML") + xmlInput("Value", staff) + input("GenerateSchema", "true")),
				call(4, client + "ClientVariableBuilder", input("Name", "query") + input("Type", "XML") + xmlInput("Value", "<Query><Dept></Dept></Query>") + input("GenerateSchema", "true")),
				call(5, "MethodBuilder", input("Name", "find") + input("Body", "{ IXml r = webAppAccess.getVariables().getXml(\"staff\").cloneElement();"
						+ " String d = webAppAccess.getVariables().getXml(\"query\").getText(\"Dept\");"
						+ " for (IXml x = r.getFirstChildElement(), n; x != null; x = n) { n = x.getNextSiblingElement(); if (d.length() > 0 && !d.equals(x.getText(\"Dept\"))) r.removeChildElement(x); }"
						+ " webAppAccess.getVariables().setXml(\"rows\", r); }")),
				call(6, client + "ClientViewAndFormBuilder", input("Name", "cvf") + input("ViewMethod", "find") + input("ViewVariable", "Variables/rows") + input("UseTheme", "false")
						+ input("CreateInputPage", "true") + input("InputPageVariable", "Variables/query") + input("InputSubmitText", "Search") + input("EnableDataPaging", "true")
						+ input("RowsPerPage", "2")));
		// Three scored rows: 70 and 82 in Research, and 55 in Sales.
		String scored = "<Rows><Row><Name>Ada</Name><Dept>Research</Dept><Score>70</Score></Row><Row><Name>Bob</Name><Dept>Sales</Dept><Score>55</Score></Row>"
				+ "<Row><Name>Cyd</Name><Dept>Research</Dept><Score>82</Score></Row></Rows>", vars = "webAppAccess.getVariables()";
		// query's type is schema q, where MinScore is an xsd:int, which is what input validation
		// checks. find keeps rows that match Dept when one is given and whose Score is at least
		// MinScore. save copies the edited Dept to the staff row with the same Name and then
		// reruns find, so the view shows the change.
		runtime.writeModel("g/Staff", call(1, "VariableBuilder", input("Name", "staff") + input("Type", "XML") + xmlInput("Value", scored) + input("GenerateSchema", "true")),
				call(2, "VariableBuilder", input("Name", "rows") + input("Type", "XML") + xmlInput("Value", scored) + input("GenerateSchema", "true")),
				call(3, "SchemaBuilder", input("Name", "q") + input("SchemaSourceType", "Explicit") + input("SchemaSourceValue", "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
						+ "<xsd:element name=\"Query\"><xsd:complexType><xsd:sequence><xsd:element name=\"Dept\" type=\"xsd:string\" minOccurs=\"0\"/>"
						+ "<xsd:element name=\"MinScore\" type=\"xsd:int\"/></xsd:sequence></xsd:complexType></xsd:element></xsd:schema>")),
				call(4, "VariableBuilder", input("Name", "query") + input("Type", "q/Query") + xmlInput("Value", "<Query><Dept></Dept><MinScore>0</MinScore></Query>")),
				call(5, "VariableBuilder", input("Name", "edit") + input("Type", "XML") + xmlInput("Value", "<Row><Name></Name><Dept></Dept><Score></Score></Row>") + input("GenerateSchema", "true")),
				call(6, "MethodBuilder", input("Name", "find") + input("Body", "{ IXml r = " + vars + ".getXml(\"staff\").cloneElement(), q = " + vars + ".getXml(\"query\");"
						+ " for (IXml x = r.getFirstChildElement(), n; x != null; x = n) { n = x.getNextSiblingElement(); if (q.getText(\"Dept\").length() > 0 && !q.getText(\"Dept\").equals(x.getText(\"Dept\"))"
						+ " || Integer.parseInt(x.getText(\"Score\")) < Integer.parseInt(q.getText(\"MinScore\"))) r.removeChildElement(x); } " + vars + ".setXml(\"rows\", r); }")),
				call(7, "MethodBuilder", input("Name", "save") + input("Body", "{ IXml e = " + vars + ".getXml(\"edit\");"
						+ " " + vars + ".getXml(\"staff\").findElement(\"Row/[Name=\" + e.getText(\"Name\") + \"]/..\").setText(\"Dept\", e.getText(\"Dept\")); webAppAccess.processAction(\"find\"); }")),
				call(8, "ViewAndFormBuilder", input("Name", "vf") + input("ViewMethod", "find") + input("ViewVariable", "Variables/rows") + input("CreateInputPage", "true")
						+ input("InputPageVariable", "Variables/query") + input("EnableInputValidation", "true") + input("ViewPageBackButtonText", "New search")
						+ input("CreateColumnLink", "true") + input("LinkColumn", "Name") + input("LinkActionChoice", "rowdata") + input("DetailPageBackButtonText", "Back")
						+ input("CreateUpdatePage", "true") + input("UpdateMethod", "save") + input("UpdatePageVariable", "Variables/edit") + input("UpdateLinkText", "Edit row")
						+ input("UpdateCancelText", "Cancel") + input("UpdateSubmitText", "Save") + input("EnableDataPaging", "true") + input("RowsPerPage", "2")));
		// the constructor as EJB Call's Generate button writes it for a session bean's create()
		String constructor = "{\nVariable home=webAppAccess.getVariables().getVariable(\"greeterHome\");\nObject homeObj=home.getValue();\n"
				+ "GreeterHome greeterHm=(GreeterHome)javax.rmi.PortableRemoteObject.narrow(homeObj,GreeterHome.class);\nObject greeter=null;\n"
				+ "try {\ngreeter=greeterHm.create();\n}\ncatch (Exception e) {\n"
				+ "LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR,Component.SERVICE,\"Could not create EJB greeter\",e);\n}\nreturn greeter;\n}\n";
		// The page's text calls greet on the greeter variable, which EJB Call sets up through the
		// constructor built above.
		runtime.writeModel("g/Ejb", call(1, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><span name=\"out\"></span></body></html>")),
				call(2, "TextBuilder", input("PageLocation", "Page page1 NameSearch out") + input("Value", "${Java/((com.valvatia.start.Greeter) webAppAccess.getVariables().getObject(\"greeter\")).greet(\"Ada\")}")),
				call(3, "EJBCallBuilder", input("Name", "greeter") + input("HomeClassName", "com.valvatia.start.GreeterHome") + input("RemoteClassName", "com.valvatia.start.Greeter")
						+ input("JndiContextFactory", "org.apache.openejb.core.LocalInitialContextFactory") + input("JNDIName", "GreeterBeanLocalHome")
						+ input("ConstructorSource", "Create") + input("imports", "com.valvatia.start.*") + input("CreateMethod", "com.valvatia.start.Greeter create()")
						+ input("Constructor", constructor)), main("page1"));
		// A single String argument named name, shared by the delete and search methods, together
		// with the structure handling that most operations use.
		String name = "<Arguments><Argument><Name>name</Name><Type>String</Type></Argument></Arguments>", service = "FromOperation";
		// Three rows with list and delete operations and deletion by checkboxes; deleteRow finds a
		// row by its Name and removes it.
		runtime.writeModel("g/DsuiChecks", call(1, "VariableBuilder", input("Name", "rows") + input("Type", "XML") + xmlInput("Value", rows("Ada", "1", "Bob", "2", "Cid", "3")) + input("GenerateSchema", "true")),
				call(2, "ServiceDefinitionBuilder", input("ServiceName", "people") + xmlInput("LogicalOperations", "<LogicalOperations>"
						+ "<Op><LogicalName>RetrieveList</LogicalName><OperationName>list</OperationName><KeyFieldProduced>Name</KeyFieldProduced></Op>"
						+ "<Op><LogicalName>Delete</LogicalName><OperationName>delete</OperationName><KeyFieldRequired>name</KeyFieldRequired></Op></LogicalOperations>")),
				call(3, "MethodBuilder", input("Name", "listRows") + input("ReturnType", "IXml") + input("XMLType", "rows/Rows") + input("Body", "{ return webAppAccess.getVariables().getXml(\"rows\"); }")),
				call(4, "MethodBuilder", input("Name", "deleteRow") + xmlInput("Arguments", name)
						+ input("Body", "{ IXml rows = webAppAccess.getVariables().getXml(\"rows\"); rows.removeChildElement(rows.findElement(\"Row/[Name=\" + name + \"]/..\")); }")),
				call(5, "ServiceOperationBuilder", input("DataService", "people") + input("OperationName", "delete") + input("TargetOperation", "deleteRow")
						+ input("InputStructureHandling", service) + input("ResultStructureHandling", service)),
				call(6, "ServiceOperationBuilder", input("DataService", "people") + input("OperationName", "list") + input("TargetOperation", "listRows")
						+ input("InputStructureHandling", service) + input("ResultStructureHandling", service)),
				call(7, "DataServicesUserInterface", input("Name", "people") + input("DataService", "people") + input("ListToDelete", "Checkboxes")
						+ xmlInput("Pages", "<Pages><RetrieveOne>false</RetrieveOne><Search>false</Search><Create>false</Create><Update>false</Update></Pages>")));
		// List, search and create operations; searchRows keeps only the rows whose Name equals the
		// argument, and createRow does nothing, since the test only needs the Create New button.
		runtime.writeModel("g/DsuiSearch", call(1, "VariableBuilder", input("Name", "rows") + input("Type", "XML") + xmlInput("Value", rows("Ada", "1", "Bob", "2")) + input("GenerateSchema", "true")),
				call(2, "ServiceDefinitionBuilder", input("ServiceName", "people") + xmlInput("LogicalOperations", "<LogicalOperations>"
						+ "<Op><LogicalName>RetrieveList</LogicalName><OperationName>list</OperationName><KeyFieldProduced>Name</KeyFieldProduced></Op>"
						+ "<Op><LogicalName>Search</LogicalName><OperationName>search</OperationName><KeyFieldProduced>Name</KeyFieldProduced></Op>"
						+ "<Op><LogicalName>Create</LogicalName><OperationName>create</OperationName></Op></LogicalOperations>")),
				call(3, "MethodBuilder", input("Name", "listRows") + input("ReturnType", "IXml") + input("XMLType", "rows/Rows") + input("Body", "{ return webAppAccess.getVariables().getXml(\"rows\"); }")),
				call(4, "MethodBuilder", input("Name", "searchRows") + xmlInput("Arguments", name) + input("ReturnType", "IXml") + input("XMLType", "rows/Rows")
						+ input("Body", "{ IXml r = webAppAccess.getVariables().getXml(\"rows\").cloneElement(); for (IXml x = r.getFirstChildElement(), n; x != null; x = n) {"
						+ " n = x.getNextSiblingElement(); if (!x.getText(\"Name\").equals(name)) r.removeChildElement(x); } return r; }")),
				call(5, "MethodBuilder", input("Name", "createRow") + xmlInput("Arguments", "<Arguments><Argument><Name>row</Name><Type>IXml</Type></Argument></Arguments>") + input("Body", "{ }")),
				call(6, "ServiceOperationBuilder", input("DataService", "people") + input("OperationName", "list") + input("TargetOperation", "listRows")
						+ input("InputStructureHandling", service) + input("ResultStructureHandling", service)),
				call(7, "ServiceOperationBuilder", input("DataService", "people") + input("OperationName", "search") + input("TargetOperation", "searchRows")
						+ input("InputStructureHandling", service) + input("ResultStructureHandling", service)),
				call(8, "ServiceOperationBuilder", input("DataService", "people") + input("OperationName", "create") + input("TargetOperation", "createRow")
						+ input("InputStructureHandling", "Specify") + input("InputSchema", "rows/Row") + input("ResultStructureHandling", service)),
				call(9, "DataServicesUserInterface", input("Name", "people") + input("DataService", "people")
						+ xmlInput("Pages", "<Pages><RetrieveOne>false</RetrieveOne><Update>false</Update><Delete>false</Delete></Pages>")));
		// The g folder is created under the web root, so the JSP can be written there before the
		// proxy model is written.
		new File(runtime.webRoot, "g").mkdirs();
		Files.write(new File(runtime.webRoot, "g/proxy.jsp").toPath(), "<html><body>the JSP itself</body></html>\n".getBytes());
		// JSP Proxy Page points at /g/proxy.jsp with action main, and main shows page1's text.
		runtime.writeModel("g/Proxy", call(1, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><span name=\"out\">from the model</span></body></html>")),
				call(2, "JSPProxyPageBuilder", input("Name", "proxy") + input("FileName", "/g/proxy.jsp") + input("Action", "main")), main("page1"));
	}

	@AfterClass
	public static void stop() throws Exception {
		runtime.stop();
	}

	/**
	 * AllowEditFromTable and AllowDeleteFromTable give the beans' table Edit and Delete columns whose links open a bean's
	 * edit page and delete it; DoDeleteConfirm asks first; SaveErrorAction and SaveForCreateErrorAction run when the save fails.
	 */
	@Test
	public void beanMasterDetailEditsAndDeletesFromTheTable() throws Exception {
		String list = runtime.get("/webengine/g/Beans").body;
		// Cutting the list at the first person's row makes the first Edit link after it belong to
		// that row. If the pattern fails, replaceAll returns the text unchanged, so the startsWith
		// check below fails.
		String ada = list.substring(list.indexOf(">Ada<")).replaceAll("(?s)^.*?<a name=\"Edit\" href='([^']+)'.*", "$1");
		// The second row's Delete link must carry the confirm onclick, or the capture fails the
		// same way.
		String bob = list.substring(list.indexOf(">Bob<")).replaceAll("(?s)^.*?<a name=\"Delete\" href='([^']+)' onclick=\"if \\(!confirm\\('Delete this item\\?'\\)\\) return false\">delete</a>.*", "$1");
		assertTrue(list, ada.startsWith("/webengine/g/Beans/Action!") && bob.startsWith("/webengine/g/Beans/Action!"));
		String shown = runtime.get(ada).body;
		// The edit page fills its city input from the bean, here London.
		assertTrue(shown, shown.contains("<input name=\"Person__city\" type=\"text\" value='London'>"));
		// Saving with an empty city makes check throw, so the failed page is shown.
		String failed = runtime.post("/webengine/g/Beans/Action!crud_doSave", "Person__name=Ada&Person__city=", null).body;
		assertTrue(failed, failed.contains("Not saved"));
		// The create button's action shows the create page with its city input.
		assertTrue(runtime.get("/webengine/g/Beans/Action!crud_doCreateFromButton").body.contains("name=\"Person__city\""));
		// refuse always throws, so a create save also ends on the failed page.
		String refused = runtime.post("/webengine/g/Beans/Action!crud_doSaveForCreate", "Person__name=Zed&Person__city=Rome", null).body;
		assertTrue(refused, refused.contains("Not saved"));
		// The confirm runs only in the browser, so following the link runs removePerson directly
		// and shows the list without that row.
		String deleted = runtime.get(bob).body;
		assertTrue(deleted, deleted.contains(">Ada<") && !deleted.contains(">Bob<"));
	}

	/** ListToDelete Checkboxes: the list's Delete Checked button deletes the checked rows and shows the list once. */
	@Test
	public void dsuiDeletesTheCheckedRows() throws Exception {
		String list = runtime.get("/webengine/g/DsuiChecks").body;
		// Each row gets a checkbox named after its ordinal, here the third, and the list has a
		// Delete Checked button.
		assertTrue(list, list.contains("<INPUT type=\"checkbox\" name=\"cb_Row_PageAutoDelete_3\"") && list.contains("<input name=\"delete_checked\" value='Delete Checked'"));
		// Posts the form the list sends, with rows 1 and 3 checked, row 2 unchecked and
		// Row_MaxOrdinal giving the row count.
		String shown = runtime.post("/webengine/g/DsuiChecks/Action!peopleToListPage", "_bowStEvent=g%2FDsuiChecks%21fireEvent%3AForm%3ApeopleList_SaveDataSubmitEvent"
				+ "&Row_MaxOrdinal=3&Row_PageAutoDelete_1=true&Row_PageAutoDelete_2=false&Row_PageAutoDelete_3=true", null).body;
		// Splitting on <html into exactly two pieces means the reply holds one page, so the list
		// is not shown twice.
		assertTrue(shown, shown.split("<html").length == 2 && shown.contains(">Bob<") && !shown.contains(">Ada<") && !shown.contains(">Cid<"));
	}

	/** A Data Services User Interface with a create operation has a Create New button on its search results page too. */
	@Test
	public void dsuiSearchResultsCreateNew() throws Exception {
		// The model's page is shown first, as a browser would show it before the query form is
		// submitted.
		runtime.get("/webengine/g/DsuiSearch");
		// The query form's submit event with a name set; searchRows keeps only the row with that
		// name.
		String results = runtime.post("/webengine/g/DsuiSearch/Action!peopleToSearchResultsPage", "_bowStEvent=g%2FDsuiSearch%21fireEvent%3AForm%3ApeopleQuery_SaveDataSubmitEvent&name=Bob", null).body;
		assertTrue(results, results.contains(">Bob<") && results.contains("Action!peopleToCreatePage") && results.contains("name=\"create\" value='Create New'"));
	}

	/** The Data Page template has a summary row: Data Table Summary's total shows under the column. */
	@Test
	public void dataTableSummaryShowsItsRow() throws Exception {
		String page = runtime.get("/webengine/g/Summary").body;
		// The scores 3 and 4 summed as numbers give 7.0, which shows after TOTAL= in the column's
		// summary cell.
		assertTrue(page, page.contains("<td name=\"Score_ColumnSummary\"><span name=\"ScoreSummary\">TOTAL=7.0</span></td>"));
	}

	/** A Data View over a variable's Row elements shows a page of rows with paging buttons. */
	@Test
	public void pagedDataViewShowsRowsAndPages() throws Exception {
		String first = runtime.get("/webengine/g/DataView").body;
		// The next-page URL nests the pager's inner action inside the page dispatcher action.
		String next = "/webengine/g/DataView/Action!_pageDispatcher/InnerAction!DataSource_Pager.nextPage/OuterAction!DataViewPage/OuterModel!g/DataView/InnerModel!g/DataView";
		// With a page size of 2, the first page shows the first two rows and the next-page link,
		// but not the third row.
		assertTrue(first, first.contains(">Ada<") && first.contains(">Bob<") && !first.contains(">Cid<") && first.contains(next));
		String second = runtime.get(next).body;
		assertTrue(second, second.contains(">Cid<") && !second.contains(">Ada<"));
	}

	/** A new search in a paged Client View &amp; Form shows the method's new rows from page 1. */
	@Test
	public void newClientSearchStartsOnItsFirstPage() throws Exception {
		String page = runtime.get("/webengine/g/ClientSearch").body;
		String dispatcher = page.replaceAll("(?s).*dispatcherURL = \"([^\"]+)\".*", "$1"),
				search = "_wef_action=cvf_DoInput&_wef_currpg=cvf_InputPage&_bowStEvent=g%2FClientSearch%21fireEvent%3AForm%3Acvf_InputPage_SaveDataSubmitEvent&Dept=";
		// An empty Dept makes find keep all seven rows.
		runtime.post(dispatcher, search, null);
		String second = runtime.post(dispatcher, "_wef_action=cvf_Paging_nextPage&_wef_currpg=cvf_ViewPage", null).body;
		// The second page of two rows holds the third and fourth rows.
		assertTrue(second, second.contains("{\"Name\":\"Cyd\",\"Dept\":\"Research\"},{\"Name\":\"Dee\",\"Dept\":\"Sales\"}"));
		// A new Research search made after paging must start again at page 1, holding two of the
		// three Research rows on page 1 of 2.
		String research = runtime.post(dispatcher, search + "Research", null).body;
		assertTrue(research, research.contains("\"cvf_PagingData\":{\"Rows\":{\"Row\":[{\"Name\":\"Ada\",\"Dept\":\"Research\"},{\"Name\":\"Cyd\",\"Dept\":\"Research\"}]}}")
				&& research.matches("(?s).*\"DisplayPage\":\"1\",.*\"LastDisplayPage\":\"2\".*"));
	}

	/**
	 * View &amp; Form's input page checks its inputs against the schema (EnableInputValidation), the view's New search
	 * button leads back to it, and a new search after paging shows its own rows.
	 */
	@Test
	public void viewAndFormChecksItsInputsAndSearchesAnew() throws Exception {
		String search = "/webengine/g/Staff/Action!vf_InputPage_NextAction", event = "_bowStEvent=g%2FStaff%21fireEvent%3AForm%3Avf_InputPage_SaveDataSubmitEvent";
		assertTrue(runtime.get("/webengine/g/Staff").body.contains(search));
		// abc isn't an integer, so the input page comes back with MinScore's validation error and
		// no rows.
		String refused = runtime.post(search, event + "&Dept=&MinScore=abc", null).body;
		assertTrue(refused, refused.contains("<span name=\"MinScore_ValidationError\">Not recognized as an Integer value.</span>") && !refused.contains("Ada"));
		String all = runtime.post(search, event + "&Dept=&MinScore=0", null).body;
		// A MinScore of 0 keeps all three rows; at two per page the view reads 1 - 2 of 3 and
		// shows the New search button.
		assertTrue(all, all.contains(">Bob</a>") && all.contains(" 1 - 2 of 3") && all.contains("Action!vf_InputPage") && all.contains("value=\"New search\""));
		// The pager's next page shows the third row.
		assertTrue(runtime.get("/webengine/g/Staff/Action!_pageDispatcher/InnerAction!vf_Paging.nextPage/OuterAction!vf_ViewPage/OuterModel!g/Staff/InnerModel!g/Staff").body.contains(">Cyd</a>"));
		// The New search button leads back to the input page with its MinScore field.
		assertTrue(runtime.post("/webengine/g/Staff/Action!vf_InputPage", "back_button=New+search", null).body.contains("name=\"MinScore\""));
		// Research with a MinScore of 0 keeps the two Research rows and drops the Sales row.
		String research = runtime.post(search, event + "&Dept=Research&MinScore=0", null).body;
		assertTrue(research, research.contains(">Ada</a>") && research.contains(">Cyd</a>") && !research.contains(">Bob</a>"));
	}

	/** View &amp; Form's details page has the UpdateLinkText button, whose page runs UpdateMethod on Save and goes back on Cancel. */
	@Test
	public void viewAndFormEditsARow() throws Exception {
		// An unfiltered search fills rows first, so the second row selected below is the Sales
		// row.
		runtime.post("/webengine/g/Staff/Action!vf_InputPage_NextAction", "_bowStEvent=g%2FStaff%21fireEvent%3AForm%3Avf_InputPage_SaveDataSubmitEvent&Dept=&MinScore=0", null);
		// Selects the second row through the generated selectRow call and asks for the details
		// page.
		String details = runtime.get("/webengine/g/Staff/Action!_gen_call_vf_SelectRow?selectRow_Arg2=vf_DetailsPage&selectRow_Arg1=2").body;
		assertTrue(details, details.contains("Action!vf_ShowUpdatePage") && details.contains("value=\"Edit row\""));
		String update = runtime.post("/webengine/g/Staff/Action!vf_ShowUpdatePage", "vf_UpdateLink=Edit+row", null).body;
		// The update page fills Dept from the selected row and has Save and a link back to the
		// details page.
		assertTrue(update, update.contains("<input name=\"Dept\" type=\"text\" value='Sales'>") && update.contains("value=\"Save\"") && update.contains("Action!vf_DetailsPage"));
		// Cancel goes back to the details page with Dept unchanged.
		assertTrue(runtime.post("/webengine/g/Staff/Action!vf_DetailsPage", "vf_UpdateCancel=Cancel", null).body.contains("<span name=\"Dept\">Sales</span>"));
		// Submitting the update page runs save, which sets Dept to Legal on the staff row with
		// that Name and reruns find.
		runtime.post("/webengine/g/Staff/Action!vf_UpdatePage_NextAction", "_bowStEvent=g%2FStaff%21fireEvent%3AForm%3Avf_UpdatePage_SaveDataSubmitEvent&Name=Bob&Dept=Legal&Score=55", null);
		String view = runtime.post("/webengine/g/Staff/Action!vf_ViewPage", "vf_DetailBack=Back", null).body;
		// Going back from the details page shows the view, where that row now shows Dept Legal.
		assertTrue(view, view.contains(">Bob</a></td>\n\n<td name=\"Dept_ColumnData\"><span name=\"Dept\">Legal</span>"));
	}

	/** The constructor that EJB Call's editor generates narrows the home (javax.rmi) and creates the start's bean. */
	@Test
	public void ejbCallWithTheGeneratedConstructorCallsTheBean() throws Exception {
		String page = runtime.get("/webengine/g/Ejb").body;
		// The greeting in the span shows that the bean was created and called with the name given
		// in the text expression.
		assertTrue(page, page.contains("<span name=\"out\">Hello Ada</span>"));
	}

	/** Once the model has rewritten its JSP, a request for the JSP runs the model's action in its place. */
	@Test
	public void jspBehindJspProxyPageRunsTheModelsAction() throws Exception {
		// Requesting the model first lets it rewrite the JSP, which the next request then serves.
		runtime.get("/webengine/g/Proxy");
		StartedRuntime.Reply jsp = runtime.get("/g/proxy.jsp");
		// The JSP's reply carries page1's span and no longer the JSP's own text.
		assertTrue(jsp.status + jsp.body, jsp.status == 200 && jsp.body.contains("<span name=\"out\">from the model</span>") && !jsp.body.contains("the JSP itself"));
	}
}
