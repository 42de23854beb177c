/*
 * Checks the data builders end to end: each model is written into one started runtime and then
 * fetched over HTTP. Every model built on page() defines a method run. Its main action calls run
 * first and then shows page1, so whatever run stores in the variable shown ends up inside the span
 * out. The tests only read the served pages. Writes to the database come from the models' own SQL
 * when their pages are fetched.
 */
package com.valvatia.servlet;

import static com.valvatia.servlet.StartedRuntime.call;
import static com.valvatia.servlet.StartedRuntime.input;
import static com.valvatia.servlet.StartedRuntime.xmlInput;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Data builders run behind the licence check: a linked Java object, and SQL calls that read and
 * write rows of the start's database (META-INF/context.xml's jdbc/valvatia) with values as parameters, SQL
 * statements run in a transaction, a service consumer calling an operation of a service definition, Service Test
 * and Service Documentation over that service, and a REST call to a page of the same start.
 */
public class DataBuildersTest {

	/**
	 * Shared by every test; started once in start() and stopped in stop().
	 */
	private static StartedRuntime runtime;

	/**
	 * Takes call numbers 1 to 4, so the models that include it number their own calls from 5. The
	 * action list runs run before page1; any model that omits a run method leaves shown empty.
	 */
	private static String page() {
		return call(1, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><span name=\"out\"></span></body></html>"))
				+ call(2, "VariableBuilder", input("Name", "shown") + input("Type", "String") + input("Value", ""))
				+ call(3, "TextBuilder", input("PageLocation", "Page page1 NameSearch out") + input("Value", "${Variables/shown}"))
				+ call(4, "ActionListBuilder", input("Name", "main") + xmlInput("Actions", "<Actions><Action><ActionName>run</ActionName></Action><Action><ActionName>page1</ActionName></Action></Actions>"));
	}

	/**
	 * Builds one manual binding for SqlCallBuilder. The value may be a ${...} reference:
	 * parameter(2, "VARCHAR", "${Variables/newName}") binds the variable's current value, Cy.
	 */
	private static String parameter(int position, String type, String value) {
		return "<Parameter><Position>" + position + "</Position><Direction>Input</Direction><TypeCast>" + type + "</TypeCast><ValueSetCastMethod>" + value
				+ "</ValueSetCastMethod></Parameter>";
	}

	/**
	 * Writes every model before any test runs. The Rest model needs runtime.port, so the runtime
	 * must exist first.
	 */
	@BeforeClass
	public static void start() throws Exception {
		// The third argument turns on the ServiceTestBuilder setting that the ServiceTest model's
		// pages are fetched under.
		runtime = new StartedRuntime("data-builders-test", null, "valvatia.ServiceTestBuilder.enableNonDesignerAccess=true");
		// run reads the ArrayList linked as list, adds two strings and stores its toString, "[one,
		// two]", in shown.
		runtime.writeModel("data/Ljo", page(),
				call(5, "LinkedJavaObjectBuilder", input("Name", "list") + input("ClassName", "java.util.ArrayList")),
				call(6, "MethodBuilder", input("Name", "run") + input("Body", "{ java.util.List l = (java.util.List) webAppAccess.getVariables().getObject(\"list\");"
						+ " l.add(\"one\"); l.add(\"two\"); webAppAccess.getVariables().setString(\"shown\", l.toString()); }")));
		// run calls addInvoke before peopleInvoke, so the SELECT already sees the inserted row 3,
		// Cy. Swapping the two calls would leave that row out of what is shown.
		runtime.writeModel("data/Sql", page(),
				call(5, "SqlDataSourceBuilder", input("Name", "db") + input("DataSourceName", "java:comp/env/jdbc/valvatia")),
				call(6, "SqlCallBuilder", input("Name", "people") + input("SqlDataSourceBuilder", "db") + input("SqlStatement", "SELECT ID, NAME FROM PEOPLE ORDER BY ID")
						+ input("TransformResult", "CompleteXmlDocument")),
				call(7, "VariableBuilder", input("Name", "newName") + input("Type", "String") + input("Value", "Cy")),
				call(8, "SqlCallBuilder", input("Name", "add") + input("SqlDataSourceBuilder", "db") + input("SqlStatement", "INSERT INTO PEOPLE (ID, NAME) VALUES (?, ?)")
						+ input("ParameterBinding", "Manual")
						+ xmlInput("Parameters", "<Parameters>" + parameter(1, "INTEGER", "3") + parameter(2, "VARCHAR", "${Variables/newName}") + "</Parameters>")),
				call(9, "MethodBuilder", input("Name", "run") + input("Body", "{ webAppAccess.callMethod(\"addInvoke\");"
						+ " webAppAccess.getVariables().setString(\"shown\", String.valueOf(webAppAccess.callMethod(\"peopleInvoke\"))); }")));
		// The transaction runs ins (row 4, Di) and then sel for ID > 2, whose rows toXml puts in
		// the variable rows. execute must come before commit. The checked SQLException is wrapped
		// because the body declares no throws.
		runtime.writeModel("data/Tx", page(),
				call(5, "SqlDataSourceBuilder", input("Name", "db") + input("DataSourceName", "java:comp/env/jdbc/valvatia")),
				call(6, "VariableBuilder", input("Name", "newName") + input("Type", "String") + input("Value", "Di")),
				call(7, "SqlStatementBuilder", input("Name", "ins") + input("SqlStatement", "INSERT INTO PEOPLE (ID, NAME) VALUES (?, ?)")
						+ xmlInput("InputParameters", "<Parameters>" + statementParameter(1, "INTEGER", "4") + statementParameter(2, "VARCHAR", "${Variables/newName}") + "</Parameters>")),
				call(8, "SqlStatementBuilder", input("Name", "sel") + input("SqlStatement", "SELECT ID, NAME FROM PEOPLE WHERE ID > ? ORDER BY ID")
						+ xmlInput("InputParameters", "<Parameters>" + statementParameter(1, "INTEGER", "2") + "</Parameters>")),
				call(9, "SqlTransformToXmlBuilder", input("Name", "toXml") + input("XmlVariableName", "rows") + input("TransformResult", "CompleteXmlDocument")),
				call(10, "SqlTransactionBuilder", input("Name", "tx") + xmlInput("TransactionSteps", "<Steps>"
						+ step("add", "ins", "") + step("read", "sel", "toXml") + "</Steps>")),
				call(11, "MethodBuilder", input("Name", "run") + input("Body", "{ try { Object tx = webAppAccess.getVariables().getObject(\"tx\");"
						+ " ((com.valvatia.builders.webapp.methods.SqlTransaction) tx).execute(webAppAccess);"
						+ " ((com.valvatia.builders.webapp.methods.SqlTransaction) tx).commit(webAppAccess);"
						+ " webAppAccess.getVariables().setString(\"shown\", String.valueOf(webAppAccess.getVariables().getXml(\"rows\")));"
						+ " } catch (java.sql.SQLException e) { throw new RuntimeException(e); } }")));
		// A model with only the service, as the target of the Consumer model's ProviderModel.
		runtime.writeModel("data/Provider", provider());
		// Uses call number 4 because provider() takes 1 to 3.
		runtime.writeModel("data/ServiceTest", provider(), call(4, "ServiceTestBuilder", input("Name", "test") + input("ServiceName", "hello") + input("CreateMain", "true")));
		// CreateMain is not given here, which the documentation test relies on for its main.
		runtime.writeModel("data/ServiceDoc", provider(), call(4, "ServiceDocumentationBuilder", input("Name", "doc") + input("ModelSelection", "ThisModel") + input("ShowSchemaElements", "true")));
		// The operation greet of consumer hello is reached as helloGreetWithArgs, and its result
		// is read from helloGreetResults.
		runtime.writeModel("data/Consumer", page(),
				call(5, "ServiceConsumer2Builder", input("Name", "hello") + input("ProviderModel", "data/Provider") + input("OperationName", "greet")),
				call(6, "MethodBuilder", input("Name", "run") + input("Body", "{ webAppAccess.callMethod(\"helloGreetWithArgs\", \"Ann\");"
						+ " webAppAccess.getVariables().setString(\"shown\", String.valueOf(webAppAccess.getVariables().getObject(\"helloGreetResults\"))); }")));
		// Provides List, Create, Retrieve, Update and Delete but not Search over PEOPLE, keyed by
		// ID. It has no page of its own and is only consumed by PeopleConsumer.
		runtime.writeModel("data/People", call(1, "SqlDataServicesBuilder", input("Name", "people") + input("SqlDataSource", "java:comp/env/jdbc/valvatia")
				+ input("EntityName", "VALVATIA;PUBLIC;PEOPLE") + input("KeyField", "ID") + input("AddTestingSupport", "false")
				+ xmlInput("OperationsToCreate", "<data><List>true</List><Search>false</Search><Create>true</Create><Retrieve>true</Retrieve><Update>true</Update><Delete>true</Delete></data>")));
		// Retrieves the row whose key is 1, passed as the string "1".
		runtime.writeModel("data/PeopleConsumer", page(),
				call(5, "ServiceConsumer2Builder", input("Name", "people") + input("ProviderModel", "data/People") + input("OperationName", "retrievePeople")),
				call(6, "MethodBuilder", input("Name", "run") + input("Body", "{ webAppAccess.callMethod(\"peopleRetrievePeopleWithArgs\", \"1\");"
						+ " webAppAccess.getVariables().setString(\"shown\", String.valueOf(webAppAccess.getVariables().getObject(\"peopleRetrievePeopleResults\"))); }")));
		// Points at this runtime's own Ljo page. rc_reply therefore holds that whole page,
		// including its "[one, two]".
		runtime.writeModel("data/Rest", page(),
				call(5, "RestCallBuilder", input("Name", "rc") + input("URL", "http://localhost:" + runtime.port + "/webengine/data/Ljo")),
				call(6, "MethodBuilder", input("Name", "run") + input("Body", "{ webAppAccess.callMethod(\"rc.invoke\");"
						+ " webAppAccess.getVariables().setString(\"shown\", String.valueOf(webAppAccess.getVariables().getObject(\"rc_reply\"))); }")));
	}

	/** A service hello whose operation greet calls a method with an argument. */
	private static String provider() {
		// The operation greet targets the method greet of the same name, so greet("Ann") returns
		// "hi Ann from provider".
		return call(1, "ServiceDefinitionBuilder", input("ServiceName", "hello") + input("PublicService", "true"))
				+ call(2, "MethodBuilder", input("Name", "greet") + xmlInput("Arguments", "<Arguments><Argument><Name>name</Name><Type>String</Type></Argument></Arguments>")
						+ input("ReturnType", "String") + input("Body", "{ return \"hi \" + name + \" from provider\"; }"))
				+ call(3, "ServiceOperationBuilder", input("DataService", "hello") + input("OperationName", "greet") + input("TargetOperation", "greet")
						+ input("OperationDescription", "Greets by name") + input("InputStructureHandling", "FromOperation") + input("ResultStructureHandling", "FromOperation"));
	}

	/**
	 * Unlike parameter(), it has no Direction and puts the value in a Value element, the form
	 * SqlStatementBuilder's InputParameters take.
	 */
	private static String statementParameter(int position, String type, String value) {
		return "<Parameter><Position>" + position + "</Position><TypeCast>" + type + "</TypeCast><Value>" + value + "</Value></Parameter>";
	}

	/**
	 * The data source is fixed to db, which must match the Tx model's SqlDataSourceBuilder name.
	 * An empty transform, as in step("add", "ins", ""), leaves that step's result unconverted.
	 */
	private static String step(String name, String statement, String transform) {
		return "<Step><StepName>" + name + "</StepName><DataSourceName>db</DataSourceName><StatementName>" + statement + "</StatementName><TransformName>"
				+ transform + "</TransformName></Step>";
	}

	@AfterClass
	public static void stop() throws Exception {
		runtime.stop();
	}

	@Test
	public void linkedJavaObject() throws Exception {
		// Fetching the page runs run, which fills the span.
		String body = runtime.get("/webengine/data/Ljo").body;
		assertTrue(body, body.contains("<span name=\"out\">[one, two]</span>"));
	}

	@Test
	public void sqlCallsReadAndWriteRows() throws Exception {
		String body = runtime.get("/webengine/data/Sql").body;
		// Row 1, Ada, must already be in the table. The newline between elements is how the shown
		// XML is written.
		assertTrue(body, body.contains("<ID>1</ID>\n<NAME>Ada</NAME>") && body.contains("<ID>3</ID>\n<NAME>Cy</NAME>"));
	}

	@Test
	public void sqlStatementsInATransactionWriteAndReadRows() throws Exception {
		// Row 1 must be absent because sel asks only for IDs above 2. The Sql model's row 3 does
		// not clash with the key 4 inserted here.
		String body = runtime.get("/webengine/data/Tx").body;
		assertTrue(body, body.contains("<ID>4</ID>\n<NAME>Di</NAME>") && !body.contains("<ID>1</ID>"));
	}

	@Test
	public void serviceConsumerCallsTheOperationOfAServiceDefinition() throws Exception {
		// The result's string form is XML with a returnValue element.
		String body = runtime.get("/webengine/data/Consumer").body;
		assertTrue(body, body.contains("<returnValue>hi Ann from provider</returnValue>"));
	}

	/** SQL Data Services over the start's table, through factory/portletbase/sql_datasvc_base: a consumer retrieves a row by its key. */
	@Test
	public void sqlDataServicesRetrieveARowForAConsumer() throws Exception {
		String body = runtime.get("/webengine/data/PeopleConsumer").body;
		assertTrue(body, body.contains("<ID>1</ID>\n<NAME>Ada</NAME>"));
	}

	/** Service Test: its index page links the operation to its input form, whose submit shows the results page. */
	@Test
	public void serviceTestRunsAnOperationFromItsIndexPage() throws Exception {
		// Walks the pages in order: index, the operation's input form, and the form's submit.
		String index = runtime.get("/webengine/data/ServiceTest").body;
		assertTrue(index, index.contains("Test of service hello") && index.contains("/Action!testGreetGotoOperation'>greet</a>"));
		String form = runtime.get("/webengine/data/ServiceTest/Action!testGreetGotoOperation").body;
		assertTrue(form, form.contains("<input name=\"name\"") && form.contains("/Action!testGreet_InputPage_NextAction"));
		// The event field is the URL-encoded
		// data/ServiceTest!fireEvent:Form:testGreet_InputPage_SaveDataSubmitEvent, and name=Ann
		// fills the form's input.
		String results = runtime.post("/webengine/data/ServiceTest/Action!testGreet_InputPage_NextAction",
				"_bowStEvent=data%2FServiceTest%21fireEvent%3AForm%3AtestGreet_InputPage_SaveDataSubmitEvent&name=Ann", null).body;
		assertTrue(results, results.contains("<span name=\"returnValue\">hi Ann from provider</span>"));
	}

	/**
	 * Service Documentation imports factory/portletbase/service_documentation_base: its main (made when CreateMain is absent)
	 * shows the pages of factory/pages/ServiceDocumentation, the service's operations with, for ShowSchemaElements, their
	 * parameters' schema elements.
	 */
	@Test
	public void serviceDocumentationListsTheOperations() throws Exception {
		// The last check covers the parameter schema rows that ShowSchemaElements adds.
		String body = runtime.get("/webengine/data/ServiceDoc").body;
		assertTrue(body, body.contains("<h3 name=\"serviceName\">hello</h3>") && body.contains("<h4 name=\"operationName\">greet</h4><p name=\"operationDescription\">Greets by name</p>")
				&& body.contains("<td name=\"parameterName\">inputs</td><td name=\"parameterSchema\">greetInputSchema/arguments</td>"));
	}

	@Test
	public void restCallReadsAPageOfTheSameStart() throws Exception {
		// Only checks containment, because shown holds the whole Ljo page.
		String body = runtime.get("/webengine/data/Rest").body;
		assertTrue(body, body.contains("[one, two]"));
	}
}
