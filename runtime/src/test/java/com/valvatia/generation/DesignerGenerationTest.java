package com.valvatia.generation;

import static com.valvatia.servlet.StartedRuntime.call;
import static com.valvatia.servlet.StartedRuntime.input;
import static com.valvatia.servlet.StartedRuntime.xmlInput;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.factory.model.implementation.XmlSourceModel;
import com.valvatia.servlet.StartedRuntime;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppUtils;
import com.valvatia.webapp.util.WebAppUIHelper;

/**
 * Models generated as the designer generates them (GenerationManager with isDesignTime, off a server, in a copy of
 * the web application): builders that call other builders at design time find those builders' definitions under
 * the ids they call.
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
}
