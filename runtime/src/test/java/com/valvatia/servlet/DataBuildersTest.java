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
 * write rows of the start's database (META-INF/context.xml's jdbc/valvatia) with values as parameters.
 */
public class DataBuildersTest {

	private static StartedRuntime runtime;

	private static String page() {
		return call(1, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><span name=\"out\"></span></body></html>"))
				+ call(2, "VariableBuilder", input("Name", "shown") + input("Type", "String") + input("Value", ""))
				+ call(3, "TextBuilder", input("PageLocation", "Page page1 NameSearch out") + input("Value", "${Variables/shown}"))
				+ call(4, "ActionListBuilder", input("Name", "main") + xmlInput("Actions", "<Actions><Action><ActionName>run</ActionName></Action><Action><ActionName>page1</ActionName></Action></Actions>"));
	}

	private static String parameter(int position, String type, String value) {
		return "<Parameter><Position>" + position + "</Position><Direction>Input</Direction><TypeCast>" + type + "</TypeCast><ValueSetCastMethod>" + value
				+ "</ValueSetCastMethod></Parameter>";
	}

	@BeforeClass
	public static void start() throws Exception {
		runtime = new StartedRuntime("data-builders-test", null);
		runtime.writeModel("data/Ljo", page(),
				call(5, "LinkedJavaObjectBuilder", input("Name", "list") + input("ClassName", "java.util.ArrayList")),
				call(6, "MethodBuilder", input("Name", "run") + input("Body", "{ java.util.List l = (java.util.List) webAppAccess.getVariables().getObject(\"list\");"
						+ " l.add(\"one\"); l.add(\"two\"); webAppAccess.getVariables().setString(\"shown\", l.toString()); }")));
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
	}

	@AfterClass
	public static void stop() throws Exception {
		runtime.stop();
	}

	@Test
	public void linkedJavaObject() throws Exception {
		String body = runtime.get("/webengine/data/Ljo").body;
		assertTrue(body, body.contains("<span name=\"out\">[one, two]</span>"));
	}

	@Test
	public void sqlCallsReadAndWriteRows() throws Exception {
		String body = runtime.get("/webengine/data/Sql").body;
		assertTrue(body, body.contains("<ID>1</ID>\n<NAME>Ada</NAME>") && body.contains("<ID>3</ID>\n<NAME>Cy</NAME>"));
	}
}
