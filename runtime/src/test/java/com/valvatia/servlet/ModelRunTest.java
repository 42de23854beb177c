package com.valvatia.servlet;

import static com.valvatia.servlet.StartedRuntime.call;
import static com.valvatia.servlet.StartedRuntime.input;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start issue's model, run behind the licence check: a page with text, a link to a second page
 * that shows a variable, and a button whose method sets that variable.
 */
public class ModelRunTest {

	private static StartedRuntime runtime;

	@BeforeClass
	public static void start() throws Exception {
		runtime = new StartedRuntime("model-run-test", null);
		runtime.writeModel("start/Hello", StartedRuntime.helloModel(
				call(10, "MethodBuilder", input("Name", "fail") + input("Body", "{ throw new IllegalStateException(\"fail was called\"); }")),
				call(11, "ButtonBuilder", input("PageLocation", "Page page1 NameSearch fail") + input("Label", "Fail") + input("Action", "fail"))));
		String[] cond = StartedRuntime.helloModel();
		cond[cond.length - 1] = call(9, "ActionListBuilder", input("Name", "main") + StartedRuntime.xmlInput("Actions",
				"<Actions><Action><ActionName>Conditional!IF (abc != 5) THEN</ActionName></Action><Action><ActionName>page2</ActionName></Action>"
				+ "<Action><ActionName>Conditional!ELSE</ActionName></Action><Action><ActionName>page1</ActionName></Action>"
				+ "<Action><ActionName>Conditional!ENDIF</ActionName></Action></Actions>"));
		runtime.writeModel("start/Cond", cond);
		runtime.writeModel("start/Absolute", call(1, "PageBuilder", input("Name", "page1") + input("AbsoluteURLs", "true")
				+ input("PageData", "<html><body><img name=\"logo\" src=\"/images/logo.gif\"></body></html>")),
				call(2, "ActionListBuilder", input("Name", "main") + StartedRuntime.xmlInput("Actions", "<Actions><Action><ActionName>page1</ActionName></Action></Actions>")));
		String page = call(1, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><span name=\"out\"></span></body></html>"));
		String main = call(9, "ActionListBuilder", input("Name", "main") + StartedRuntime.xmlInput("Actions", "<Actions><Action><ActionName>page1</ActionName></Action></Actions>"));
		runtime.writeModel("start/Row", page, main, call(2, "VariableBuilder", input("Name", "who") + input("Type", "String") + input("Value", "Ann")),
				call(3, "MethodBuilder", input("Name", "rows") + input("ReturnType", "com.valvatia.util.IXml")
						+ StartedRuntime.xmlInput("Arguments", "<Arguments><Argument><Name>who</Name><Type>String</Type></Argument></Arguments>")
						+ input("Body", "{ com.valvatia.util.IXml rows = com.valvatia.util.XmlUtil.create(\"Rows\"); rows.addChildWithText(\"Row\", \"row of \" + who); return rows; }")),
				call(4, "TextBuilder", input("PageLocation", "Page page1 NameSearch out") + input("Value", "${MethodCall/rows(${Variables/who})/Row}")));
		runtime.writeModel("start/Lib", call(1, "MethodBuilder", input("Name", "hello") + input("ReturnType", "String") + input("Body", "{ return \"hello from Lib\"; }")));
		runtime.writeModel("start/Colon", page, main, call(2, "LinkedModelBuilder", input("Name", "lib") + input("ModelName", "start/Lib")),
				call(3, "TextBuilder", input("PageLocation", "Page page1 NameSearch out") + input("Value", "${MethodCall/model:lib:hello}")));
	}

	@AfterClass
	public static void stop() throws Exception {
		runtime.stop();
	}

	@Test
	public void pageLinkAndButton() throws Exception {
		StartedRuntime.Reply page1 = runtime.get("/webengine/start/Hello");
		assertEquals(page1.body, 200, page1.status);
		assertTrue(page1.body, page1.body.startsWith("<html>") && page1.body.contains("<span name=\"greeting\">Hello from page1</span>"));
		assertTrue(page1.body, page1.body.contains("value=\"Set\"") && !page1.body.contains("<SPAN"));
		assertTrue(page1.body, runtime.get("/webengine/start/Hello/Action!page2").body.contains("<span name=\"shown\">first value</span>"));
		assertTrue(runtime.post("/webengine/start/Hello/Action!setMessage", "set=Set", null).body.contains("<span name=\"shown\">Set by the button</span>"));
	}

	/** A method that throws leaves its error in the runtime's log file, WEB-INF/logs/valvatia_<date>.log. */
	@Test
	public void methodErrorReachesTheLog() throws Exception {
		runtime.get("/webengine/start/Hello");
		runtime.post("/webengine/start/Hello/Action!fail", "fail=Fail", null);
		String log = runtime.log("fail was called");
		assertTrue(log, log.contains("fail was called"));
	}

	/** An action list's IF with a text and a number that differ takes its "!=" branch. */
	@Test
	public void conditionalActionTextNotEqualNumber() throws Exception {
		StartedRuntime.Reply page = runtime.get("/webengine/start/Cond");
		assertTrue(page.body, page.body.contains("<span name=\"shown\">first value</span>"));
	}

	/** A page made with absolute URLs gives a server-relative URL the server with one slash before it. */
	@Test
	public void pageWithAbsoluteURLs() throws Exception {
		String page = runtime.get("/webengine/start/Absolute").body;
		assertTrue(page, page.contains(":" + runtime.port + "/images/logo.gif\""));
	}

	/** A method call reference whose argument is itself a reference shows the text at its trailing path. */
	@Test
	public void methodCallWithReferenceArgumentAndTrailingPath() throws Exception {
		StartedRuntime.Reply page = runtime.get("/webengine/start/Row");
		assertTrue(page.body, page.body.contains("<span name=\"out\">row of Ann</span>"));
	}

	/** A colon-qualified method call reference calls the linked model's method. */
	@Test
	public void colonQualifiedMethodCall() throws Exception {
		StartedRuntime.Reply page = runtime.get("/webengine/start/Colon");
		assertTrue(page.body, page.body.contains("<span name=\"out\">hello from Lib</span>"));
	}

	/** A request that processes no page (the syndicator without .render) gets the missing output page. */
	@Test
	public void requestWithoutOutput() throws Exception {
		assertTrue(runtime.get("/syndicator/start/Hello").body.contains("no page was processed"));
	}
}
