package com.valvatia.generation;

import static com.valvatia.servlet.StartedRuntime.call;
import static com.valvatia.servlet.StartedRuntime.input;
import static com.valvatia.servlet.StartedRuntime.xmlInput;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import com.valvatia.builders.webapp.service.ServiceMetadata;
import com.valvatia.editor.uitools.coordinator.BuilderEditorCoordinatorController;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.factory.model.implementation.XmlSourceModel;
import com.valvatia.servlet.StartedRuntime;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppUtils;
import com.valvatia.webapp.util.WebAppUIHelper;

/**
 * Models generated as the designer generates them (GenerationManager with isDesignTime, off a server, in a copy of
 * the web application): builders that call other builders at design time find those builders' definitions under
 * the ids they call; new calls' editors over the generated model run the jobs of their coordinators' inputs.
 */
public class DesignerGenerationTest {

	@BeforeClass
	public static void copy() throws Exception {
		File root = new File("target/designer-generation-test").getAbsoluteFile();
		FileUtils.deleteDirectory(root);
		FileUtils.copyDirectory(new File("src/main/webapp"), root);
		System.setProperty("valvatia.rootDirectory", new File(root, "WEB-INF").getPath());
		// the server of a designer's project is a development server
		System.setProperty("valvatia.server.type", "development");
	}

	private static SourceModel model(String id, String... calls) throws Exception {
		return new XmlSourceModel(XmlUtil.parseXml("<Model><BuilderCallList>" + String.join("", calls) + "</BuilderCallList></Model>"), id);
	}

	/** The editor of a new call over the generated model, as the designer opens it. */
	private static BuilderEditorCoordinatorController editor(SourceModel model, String id) throws Exception {
		GenContainer generated = GenerationManager.generate(model, null, true);
		BuilderDef def = BuilderManager.getManager().getBuilderDef(id);
		BuilderCall call = model.createBuilderCall(def);
		List defs = new ArrayList();
		for (Object inputDef : def.getInputDefinitons())
			defs.add(((BuilderInputDefinition) inputDef).makeDynamicCopy(call.getBuilderInputs()));
		BuilderEditorCoordinatorController editor = new BuilderEditorCoordinatorController(generated, call, defs, true, null);
		assertTrue(editor.createCoordinatorInstance());
		assertNull(editor.initializeInputs(true));
		return editor;
	}

	private static void change(BuilderEditorCoordinatorController editor, String input, String value) {
		editor.findInputDefinition(input).setString(value);
		editor.processInputChange(editor.findInputDefinition(input));
	}

	private static GenElement find(GenElement parent, String name) {
		for (Object child : parent.getChildElements("*")) {
			GenElement found = name.equals(((GenElement) child).getName()) ? (GenElement) child : find((GenElement) child, name);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Service Test hides the pages and methods it adds, through the Artifact Hider, and leaves the service shown. */
	@Test
	public void serviceTestHidesItsTestPages() throws Exception {
		SourceModel model = model("dt/ServiceTest",
				call(1, "MethodBuilder", input("Name", "sayHello") + input("ReturnType", "String") + input("Body", "{ return \"Hello\"; }")),
				call(2, "ServiceDefinitionBuilder", input("ServiceName", "GreetService")),
				call(3, "ServiceOperationBuilder", input("DataService", "GreetService") + input("OperationName", "greet") + input("TargetOperation", "sayHello")
						+ input("ResultStructureHandling", "FromOperation")),
				call(4, "ServiceTestBuilder", input("Name", "test") + input("ServiceName", "GreetService") + input("CreateMain", "true")));
		GenElement root = GenerationManager.generate(model, null, true).getRoot();
		String errors = ((BuilderCall) model.getBuilderCallList().get(3)).getMessage(1);
		assertTrue(errors, errors == null || !errors.contains("definition"));
		assertTrue(find(root, "testIndexPage").getIsHidden() && find(root, "testGreet_ViewPage").getIsHidden() && find(root, "main").getIsHidden());
		assertTrue(!find(root, "GreetService").getIsHidden());
	}

	/** An operation of a wrapped document/literal service with input structure None keeps no input schema. */
	@Test
	public void wrappedDocLiteralOperationWithoutInputStructureKeepsNoSchema() throws Exception {
		SourceModel model = model("dt/Wrapped", call(1, "MethodBuilder", input("Name", "sayHello") + input("ReturnType", "String") + input("Body", "{ return \"Hello\"; }")),
				call(2, "ServiceDefinitionBuilder", input("ServiceName", "GreetService") + input("PublicService", "true") + input("ExportAsWSDL", "true")
						+ input("WrappedDocLiteral", "true")),
				call(3, "ServiceOperationBuilder", input("DataService", "GreetService") + input("OperationName", "greet") + input("TargetOperation", "sayHello")
						+ input("InputStructureHandling", "None") + input("InputSchema", "greetSchema/arguments") + input("ResultStructureHandling", "FromOperation")));
		assertNull(ServiceMetadata.getService(WebAppUtils.getWebApp(model, null), "GreetService").getOperation("greet").getInputSchema());
	}

	/**
	 * A Data Services User Interface's details page takes an event that another's list page declares, with another
	 * behaviour: its warning names both behaviours by the labels of its definition's EventBehavior.
	 */
	@Test
	public void dataServicesUserInterfaceNamesDifferingBehaviours() throws Exception {
		String service = call(1, "ServiceDefinitionBuilder", input("ServiceName", "orders") + xmlInput("LogicalOperations", "<LogicalOperations>"
				+ "<Op><LogicalName>RetrieveList</LogicalName><OperationName>list</OperationName></Op>"
				+ "<Op><LogicalName>RetrieveOne</LogicalName><OperationName>get</OperationName></Op></LogicalOperations>"));
		String others = "<Search>false</Search><Update>false</Update><Create>false</Create><Delete>false</Delete>";
		SourceModel list = model("dt/List", service, call(2, "DataServicesUserInterface", input("Name", "orders") + input("DataService", "orders")
				+ input("EventBehavior", "Both") + xmlInput("Pages", "<Pages><RetrieveOne>false</RetrieveOne>" + others + "</Pages>")));
		GenerationManager.generate(list, null, true);
		// the designer saves the model, and the model store takes its declarations
		SourceModelManager.getManager().saveAs(list, "dt/List");
		SourceModelManager.getManager().processModel("dt/List");
		SourceModel details = model("dt/Details", service, call(2, "DataServicesUserInterface", input("Name", "order") + input("DataService", "orders")
				+ input("DetailsEventName", "ordersListDetailsEvent") + input("EventBehavior", "PropertyBroker")
				+ xmlInput("Pages", "<Pages><RetrieveList>false</RetrieveList>" + others + "</Pages>")));
		GenerationManager.generate(details, null, true);
		assertEquals("The event behavior Portal property broker differs from the behavior Server-side and client-side event declared for the event.",
				((BuilderCall) details.getBuilderCallList().get(1)).getMessage(2));
	}

	/**
	 * SQL Data Services takes the table's columns from the designer's server (factory/core/db_utils, over HTTP),
	 * imports factory/portletbase/sql_datasvc_base with the operations' SQL and hides the imported artifacts.
	 */
	@Test
	public void sqlDataServicesTakesTheColumnsFromTheServer() throws Exception {
		File portFile = new File("target/designer-server.port").getAbsoluteFile();
		portFile.delete();
		Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
				StartedRuntime.class.getName(), "designer-server", "/designer", portFile.getPath()).redirectErrorStream(true)
				.redirectOutput(new File("target/designer-server.log")).start();
		try {
			for (int i = 0; i < 600 && !portFile.exists(); i++)
				Thread.sleep(100);
			// the designer's preferences name its server
			System.setProperty("valvatia.designer.serverHostName", "localhost");
			System.setProperty("valvatia.designer.serverPort", FileUtils.readFileToString(portFile, "UTF-8"));
			System.setProperty("valvatia.designer.serverAppContext", "designer");
			System.setProperty("valvatia.designer.serverServletPath", "webengine");
			SourceModel model = model("dt/Sql", call(1, "SqlDataServicesBuilder", input("Name", "people") + input("SqlDataSource", "java:comp/env/jdbc/valvatia")
					+ input("EntityName", "VALVATIA;PUBLIC;PEOPLE") + input("KeyField", "ID") + input("AddTestingSupport", "false")
					+ xmlInput("OperationsToCreate", "<data><List>true</List><Search>false</Search><Create>true</Create><Retrieve>true</Retrieve><Update>true</Update><Delete>true</Delete></data>")));
			GenElement root = GenerationManager.generate(model, null, true).getRoot();
			BuilderCall sql = (BuilderCall) model.getBuilderCallList().get(0);
			assertEquals(null, sql.getMessage(1));
			assertEquals("select ID, NAME from PUBLIC.PEOPLE", sql.getBuilderInputs().getString("ListSql", null).trim());
			assertTrue(find(root, "peopleListInvoke").getIsHidden() && !find(root, "listPeopleExecute").getIsHidden());
			// with testing support, as the editor sets it in a model without main, the imported Service Test's View & Form
			// calls have all their required inputs
			model = model("dt/SqlTest", call(1, "SqlDataServicesBuilder", input("Name", "people") + input("SqlDataSource", "java:comp/env/jdbc/valvatia")
					+ input("EntityName", "VALVATIA;PUBLIC;PEOPLE") + input("KeyField", "ID") + input("AddTestingSupport", "true")
					+ xmlInput("OperationsToCreate", "<data><List>true</List><Search>false</Search><Create>true</Create><Retrieve>true</Retrieve><Update>true</Update><Delete>true</Delete></data>")));
			root = GenerationManager.generate(model, null, true).getRoot();
			sql = (BuilderCall) model.getBuilderCallList().get(0);
			assertEquals(null, sql.getMessage(1));
			assertEquals(null, sql.getMessage(2));
			assertTrue(find(root, "peopleIndexPage").getIsHidden());
		} finally {
			server.destroy();
		}
	}

	/**
	 * A Model Container whose model is a reference links factory/core/empty in its place: the designer's view of that
	 * linked model lists its main action instead of "could not be loaded".
	 */
	@Test
	public void modelContainerOfAReferencedModelLinksTheEmptyModel() throws Exception {
		SourceModel model = model("dt/Container", call(1, "VariableBuilder", input("Name", "which") + input("Type", "String") + input("Value", "dt/Other")),
				call(2, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><div name=\"box\"></div></body></html>")),
				call(3, "ModelContainerBuilder", input("PageLocation", "Page page1 NameSearch box") + input("UniqueID", "mc1") + input("ModelName", "${Variables/which}")));
		WebApp webApp = WebAppUtils.getWebApp(model, null);
		assertEquals("factory/core/empty", webApp.getLinkedModel("mc1LinkedModel").getModelName());
		java.util.List methods = new WebAppUIHelper(webApp).getLinkedModelPublicMethods("mc1LinkedModel");
		assertEquals("[Object main()]", methods.toString());
	}

	/**
	 * A Data Page over a collection of beans makes its repeated region and fields with page locations that are
	 * objects: at design time these count as given.
	 */
	@Test
	public void dataPageOverBeansHasItsPageLocations() throws Exception {
		SourceModel model = model("dt/Beans", call(1, "VariableBuilder", input("Name", "people") + input("Type", "Object") + input("Value", "${Java/com.valvatia.servlet.Person.all()}")),
				call(2, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><form name=\"f\"><div name=\"data\"></div></form></body></html>")),
				call(3, "com.valvatia.builders.webapp.pageautomation.DataPage", input("Name", "page1") + input("PageName", "page1") + input("TypedVariable", "Variables/people")
						+ input("PageType", "ViewOnly") + input("inputObjectType", "Collection") + input("beanCollectionClassname", "com.valvatia.servlet.Person")
						+ input("CreateTagsLocation", "data")));
		GenerationManager.generate(model, null, true);
		BuilderCall dataPage = (BuilderCall) model.getBuilderCallList().get(2);
		assertEquals(null, dataPage.getMessage(1));
		assertEquals(null, dataPage.getMessage(2));
	}

	/** Clientside Visibility Setter's Add All button puts each element of its page's Data Page in its table. */
	@Test
	public void clientsideVisibilitySetterAddsAllElementsOfThePage() throws Exception {
		BuilderEditorCoordinatorController editor = editor(model("dt/Visibility", call(1, "VariableBuilder", input("Name", "person") + input("Type", "XML")
				+ xmlInput("Value", "<Person><Name>Ada</Name><City>Paris</City></Person>") + input("GenerateSchema", "true")),
				call(2, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><form name=\"f\"><div name=\"data\"></div></form></body></html>")),
				call(3, "com.valvatia.builders.webapp.pageautomation.DataPage", input("Name", "page1") + input("PageName", "page1") + input("TypedVariable", "Variables/person")
						+ input("PageType", "DataEntry") + input("CreateTagsLocation", "data"))), "com.valvatia.builders.webapp.clientside.ClientsideVisibilitySetter");
		change(editor, "PageName", "page1");
		change(editor, "AddAllElements", "Add All");
		String table = editor.findInputDefinition("AffectedFields").getXml().toString();
		assertTrue(table, table.contains("<Name>Name</Name>") && table.contains("<Name>City</Name>"));
	}

	/** Clientside Visibility Setter adds its script through Client JavaScript with an implicit page location: no required input is missing. */
	@Test
	public void clientsideVisibilitySetterCallsClientJavaScriptWithoutAPageLocation() throws Exception {
		SourceModel model = model("dt/VisibilityScript", call(1, "VariableBuilder", input("Name", "person") + input("Type", "XML")
				+ xmlInput("Value", "<Person><Name>Ada</Name></Person>") + input("GenerateSchema", "true")),
				call(2, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><form name=\"f\"><div name=\"data\"></div></form></body></html>")),
				call(3, "com.valvatia.builders.webapp.pageautomation.DataPage", input("Name", "page1") + input("PageName", "page1") + input("TypedVariable", "Variables/person")
						+ input("PageType", "DataEntry") + input("CreateTagsLocation", "data")),
				call(4, "com.valvatia.builders.webapp.clientside.ClientsideVisibilitySetter", input("Name", "vis") + input("PageName", "page1")
						+ xmlInput("AffectedFields", "<AffectedFields><Row><Name>Name</Name></Row></AffectedFields>")));
		GenerationManager.generate(model, null, true);
		String errors = ((BuilderCall) model.getBuilderCallList().get(3)).getMessage(1);
		assertTrue(errors, errors == null || !errors.contains("Required"));
	}

	/** Transform Copy: choosing the variables fills the node tables (rows node under top) and the pickers of their cells. */
	@Test
	public void transformCopyFillsItsTablesFromTheVariables() throws Exception {
		BuilderEditorCoordinatorController editor = editor(model("dt/Copy", call(1, "VariableBuilder", input("Name", "src") + input("Type", "XML")
				+ xmlInput("Value", "<Src><A>Ann</A></Src>") + input("GenerateSchema", "true")), call(2, "VariableBuilder", input("Name", "dst") + input("Type", "XML")
				+ xmlInput("Value", "<Dst><B>x</B></Dst>") + input("GenerateSchema", "true"))), "com.valvatia.builders.webapp.TransformCopyBuilder");
		change(editor, "SourceVariable", "src");
		change(editor, "TargetVariable", "dst");
		assertEquals("Src", editor.findInputDefinition("NodeMapping").getXml().getText("top/node/source"));
		assertEquals("A", editor.findInputDefinition("LeafNodeMapping").getXml().getText("top/node/source"));
		assertEquals(" ,B", ((IXml) editor.findInputDefinition("LeafNodeMapping").getArguments().get("cellEditors")).getText("Editors/Editor[1]/Argument"));
	}

	/** Link: the Action Type UI choice MODEL_LINK gives the ActionType and IsModelAction the builder makes a plain link to the model action from. */
	@Test
	public void linkTakesItsActionTypeFromTheActionTypeUI() throws Exception {
		SourceModel model = model("dt/Link", call(1, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><span name=\"go\"></span></body></html>")),
				call(2, "PageBuilder", input("Name", "page2") + input("PageData", "<html><body></body></html>")));
		BuilderEditorCoordinatorController editor = editor(model, "com.valvatia.builders.webapp.LinkBuilder");
		change(editor, "ActionTypeUI", "RUN_SCRIPT");
		change(editor, "ActionTypeUI", "MODEL_LINK");
		change(editor, "Action", "page2");
		editor.findInputDefinition("PageLocation").setString("Page page1 NameSearch go");
		assertEquals("link", editor.findInputDefinition("ActionType").getString());
		assertTrue(editor.findInputDefinition("IsModelAction").getBoolean());
		model.getBuilderCallList().add(editor.getBuilderCall());
		String page = WebAppUtils.getWebApp(model, null).getPage("page1").getContents().toString();
		assertTrue(page, page.contains("href=\"&lt;%= JSPSupport.getActionURL(webAppAccess, &quot;page2&quot;) %&gt;\"") && !page.contains("onclick"));
	}

	/** The action chooser lists each method, action list and linked model's action once. */
	@Test
	public void actionChooserListsEachActionOnce() throws Exception {
		SourceModel model = model("dt/Actions", call(1, "MethodBuilder", input("Name", "run") + input("Body", "{ }")),
				call(2, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><div name=\"box\"></div></body></html>")),
				call(3, "ActionListBuilder", input("Name", "main") + xmlInput("Actions", "<Actions><Action><ActionName>page1</ActionName></Action></Actions>")),
				call(4, "ModelContainerBuilder", input("PageLocation", "Page page1 NameSearch box") + input("UniqueID", "mc1") + input("ModelName", "factory/core/empty")));
		WebAppUIHelper helper = new WebAppUIHelper(WebAppUtils.getWebApp(model, null));
		for (java.util.List actions : new java.util.List[] { helper.getActions(false), helper.getActions(true) })
			for (String action : new String[] { "run", "main", "page1", "mc1LinkedModel.main" })
				assertEquals(action + " in " + actions, 1, java.util.Collections.frequency(actions, action));
	}

	/** A tester that lets its definition modify no element. */
	public static class NoElementTester implements BuilderDef.CanModifyTester {
		public boolean canModify(BuilderReference ref, GenElement candidate) {
			return false;
		}
	}

	/** A definition that names a CanModifyTester is offered only for the elements of its CanModify type that the tester lets through. */
	@Test
	public void canModifyTesterOfADefinitionIsAsked() throws Exception {
		GenElement page = find(GenerationManager.generate(model("dt/Tester", call(1, "PageBuilder", input("Name", "page1")
				+ input("PageData", "<html><body></body></html>"))), null, true).getRoot(), "page1");
		File bdef = new File(System.getProperty("valvatia.rootDirectory"), "builders/com/valvatia/probe/TesterProbe.bdef");
		FileUtils.writeStringToFile(bdef, "<BuilderDef id=\"com.valvatia.probe.TesterProbe\"><ReadableName>Tester Probe</ReadableName><Domains><Domain>WebApp</Domain></Domains>"
				+ "<CreateModifyList><CanModify type=\"" + page.getTypeForced() + "\">Probe</CanModify></CreateModifyList><CanModifyTester>"
				+ NoElementTester.class.getName() + "</CanModifyTester></BuilderDef>", "UTF-8");
		BuilderManager.getManager().getBuilderDefs(true);
		for (Object ref : BuilderManager.getManager().getCanModifyBuilderDefs(page))
			assertTrue(!"com.valvatia.probe.TesterProbe".equals(((BuilderReference) ref).getBuilderDef().getID()));
	}

	/** After the list of a definition's inputs, the base inputs it took in are found by name too. */
	@Test
	public void baseInputsAreFoundByNameAfterTheList() throws Exception {
		BuilderDef def = BuilderManager.getManager().getBuilderDef("com.valvatia.builders.webapp.AccessibilityBuilder");
		assertTrue(def.getInputDefinitons().size() > 0);
		assertEquals("Enabled", def.getInputDefinition("BuilderCallEnabled").getPrompt());
	}

	/** A profiled input whose value is cleared keeps its profile and gives no value. */
	@Test
	public void clearedProfiledInputHasNoValue() throws Exception {
		SourceModel model = model("dt/Cleared", call(1, "VariableBuilder", "<Input name=\"Value\" profile=\"ps:value\">old</Input>"));
		BuilderInputs inputs = ((BuilderCall) model.getBuilderCallList().get(0)).getBuilderInputs();
		inputs.setString("Value", "");
		assertNull(inputs.getString("Value", null));
	}

	/** A new Link's HTML attribute prompts and a new Builder Skeleton's builder types and help come from the messages as text. */
	@Test
	public void newCallsShowTheirPromptsAndDescriptionsAsText() throws Exception {
		BuilderEditorCoordinatorController link = editor(model("dt/Labels"), "com.valvatia.builders.webapp.LinkBuilder");
		assertEquals("Class", link.findInputDefinition("class").getPrompt());
		assertEquals("Style", link.findInputDefinition("style").getPrompt());
		BuilderEditorCoordinatorController skeleton = editor(model("dt/Labels"), "com.valvatia.builders.webapp.creation.BuilderSkeletonBuilder");
		String types = String.valueOf(skeleton.findInputDefinition("BuilderType").getArguments().get("ListLabels"));
		String help = skeleton.findInputDefinition("BuilderHelpMessage").getString();
		assertTrue(types + help, types.contains("Basic builder") && types.contains("Control builder") && !(types + help).contains("!") && help.length() > 0);
	}

	/** Paging Assistant: the source data type shows its picker, which lists the model's variables of that kind and fills Data Source. */
	@Test
	public void pagingAssistantPicksItsDataSourceByType() throws Exception {
		BuilderEditorCoordinatorController editor = editor(model("dt/Paging", call(1, "VariableBuilder", input("Name", "rows") + input("Type", "XML")
				+ xmlInput("Value", "<Rows><Row><Name>Ada</Name></Row></Rows>"))), "com.valvatia.builders.webapp.PagingAssistantBuilder");
		change(editor, "SourceData_Type", "Variable");
		DynamicBuilderInputDefinition picker = editor.findInputDefinition("SourceData_Variable");
		assertTrue(picker.isVisible());
		assertEquals("[rows]", String.valueOf(picker.getArguments().get("ListDataObject")));
		change(editor, "SourceData_Variable", "rows");
		assertEquals("rows", editor.findInputDefinition("DataSource").getString());
	}

	/** Method Call: arguments given for a method that then takes fewer show the argument-mismatch warning. */
	@Test
	public void methodCallWarnsWhenTheArgumentsNoLongerMatch() throws Exception {
		String a = "<Argument><Name>a</Name><Type>String</Type></Argument>";
		BuilderEditorCoordinatorController editor = editor(model("dt/MethodCall",
				call(1, "MethodBuilder", input("Name", "two") + xmlInput("Arguments", "<Arguments>" + a + a.replace(">a<", ">b<") + "</Arguments>") + input("Body", "{ }")),
				call(2, "MethodBuilder", input("Name", "one") + xmlInput("Arguments", "<Arguments>" + a + "</Arguments>") + input("Body", "{ }"))),
				"com.valvatia.builders.webapp.MethodCallBuilder");
		change(editor, "MethodName", "two");
		editor.findInputDefinition("ArgumentSource1").setString("x");
		editor.findInputDefinition("ArgumentSource2").setString("y");
		change(editor, "MethodName", "one");
		assertEquals("The argument count of the method has changed", editor.findInputDefinition("_ArgMismatch").getString());
		assertTrue(editor.findInputDefinition("_ArgMismatch").isVisible());
	}

	/** Portlet Event Declaration: the event name, fixed while the type is the default message, comes back when another type is chosen. */
	@Test
	public void portletEventDeclarationGivesBackItsEventName() throws Exception {
		BuilderEditorCoordinatorController editor = editor(model("dt/Event"), "com.valvatia.builders.webapp.adapters.PortletEventDeclarationBuilder");
		change(editor, "EventName", "orderPicked");
		change(editor, "EventType", "DefaultMessage");
		change(editor, "CreateFireMethods", "true");
		change(editor, "EventType", "Model");
		assertEquals("orderPicked", editor.findInputDefinition("EventName").getString());
	}

	/** EJB Call: an EJB chosen from the services directory's jars, Generate writes the constructor that narrows its home. */
	@Test
	public void ejbCallGeneratesTheConstructorOfTheChosenBean() throws Exception {
		File jar = new File(System.getProperty("valvatia.rootDirectory"), "work/classes/greeter.jar");
		jar.getParentFile().mkdirs();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new ZipEntry("META-INF/ejb-jar.xml"));
			out.write(("<ejb-jar><enterprise-beans><session><ejb-name>GreeterBean</ejb-name><home>com.valvatia.start.GreeterHome</home>"
					+ "<remote>com.valvatia.start.Greeter</remote></session></enterprise-beans></ejb-jar>").getBytes("UTF-8"));
		}
		BuilderEditorCoordinatorController editor = editor(model("dt/Ejb"), "com.valvatia.builders.webapp.EJBCallBuilder");
		change(editor, "Name", "greeter");
		change(editor, "AvailableEJBs", "GreeterBean");
		change(editor, "CreateMethod", "create()");
		change(editor, "Generate", "Generate");
		String constructor = editor.findInputDefinition("Constructor").getString();
		assertTrue(constructor, constructor.contains("GreeterHome greeterHm=(GreeterHome)javax.rmi.PortableRemoteObject.narrow(homeObj,GreeterHome.class);")
				&& constructor.contains("greeter=greeterHm.create()"));
		assertEquals("com.valvatia.start.*", editor.findInputDefinition("imports").getString());
	}

	/** Data Page Formatter: a date format SimpleDateFormat rejects (an unquoted T) hides the sample instead of failing the editor. */
	@Test
	public void dataPageFormatterHidesTheSampleOfARejectedFormat() throws Exception {
		BuilderEditorCoordinatorController editor = editor(model("dt/Formatter"), "com.valvatia.builders.webapp.pageautomation.DataPageFormatter");
		change(editor, "DateFormat", "yyyy-MM-dd");
		assertTrue(editor.findInputDefinition("DateSample").isVisible());
		change(editor, "DateFormat", "yyyy-MM-ddTHH:mm");
		assertTrue(!editor.findInputDefinition("DateSample").isVisible());
	}

	/** REST Call: extracting the arguments of a URL whose query starts with a parameter without a value keeps the URL and the later pairs. */
	@Test
	public void restCallExtractsTheArgumentsAfterAParameterWithoutAValue() throws Exception {
		BuilderEditorCoordinatorController editor = editor(model("dt/Rest"), "com.valvatia.builders.webapp.RestCallBuilder");
		change(editor, "URL", "http://localhost/feed?debug&q=1");
		change(editor, "ExtractInputArguments", "true");
		assertEquals("http://localhost/feed", editor.findInputDefinition("URL").getString());
		IXml parameters = editor.findInputDefinition("Parameters").getXml();
		assertEquals("q=1", parameters.getText("Parameter[0]/Name") + "=" + parameters.getText("Parameter[0]/Value"));
	}

	/** EJB Call: a jar whose ejb-jar.xml declares no enterprise beans leaves the beans of the other jars on offer. */
	@Test
	public void ejbCallOffersTheBeansBesideAJarWithoutBeans() throws Exception {
		File dir = new File(System.getProperty("valvatia.rootDirectory"), "work/classes");
		dir.mkdirs();
		File greeter = new File(dir, "greeter.jar"), assembly = new File(dir, "assembly.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(greeter))) {
			out.putNextEntry(new ZipEntry("META-INF/ejb-jar.xml"));
			out.write(("<ejb-jar><enterprise-beans><session><ejb-name>GreeterBean</ejb-name><home>com.valvatia.start.GreeterHome</home>"
					+ "<remote>com.valvatia.start.Greeter</remote></session></enterprise-beans></ejb-jar>").getBytes("UTF-8"));
		}
		try {
			try (JarOutputStream out = new JarOutputStream(new FileOutputStream(assembly))) {
				out.putNextEntry(new ZipEntry("META-INF/ejb-jar.xml"));
				out.write("<ejb-jar><assembly-descriptor></assembly-descriptor></ejb-jar>".getBytes("UTF-8"));
			}
			BuilderEditorCoordinatorController editor = editor(model("dt/EjbList"), "com.valvatia.builders.webapp.EJBCallBuilder");
			Object offered = editor.findInputDefinition("AvailableEJBs").getArguments().get("listDataObject");
			assertTrue(String.valueOf(offered), offered != null && ((List) offered).contains("GreeterBean"));
		} finally {
			assembly.delete();
		}
	}
}
