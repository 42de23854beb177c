package com.valvatia.ibmportal.portlets;

import static com.valvatia.servlet.StartedRuntime.call;
import static com.valvatia.servlet.StartedRuntime.input;
import static com.valvatia.servlet.StartedRuntime.xmlInput;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.catalina.Wrapper;
import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.valvatia.servlet.StartedRuntime;

import standin.portal.LegacyPortletContainer;

/**
 * The legacy API portlet runs a model in the example container of the portal stand-in
 * (LegacyPortletContainer), behind the licence check.
 */
public class WebAppRunnerPortletTest {

	private static StartedRuntime runtime;

	@BeforeClass
	public static void start() throws Exception {
		runtime = new StartedRuntime("legacy-portlet-test", null);
		runtime.writeModel("start/Hello",
				call(1, "VariableBuilder", input("Name", "message") + input("Type", "String") + input("Value", "first value")),
				call(2, "PageBuilder", input("Name", "page1") + input("PageData",
						"<html><body><span name=\"greeting\"></span><span name=\"toPage2\"></span>"
						+ "<form name=\"form1\"><span name=\"set\"></span></form></body></html>")),
				call(3, "PageBuilder", input("Name", "page2") + input("PageData", "<html><body><span name=\"shown\"></span></body></html>")),
				call(4, "TextBuilder", input("PageLocation", "Page page1 NameSearch greeting") + input("Text", "Hello from page1")),
				call(5, "LinkBuilder", input("PageLocation", "Page page1 NameSearch toPage2") + input("Text", "To page2") + input("Action", "page2")),
				call(6, "MethodBuilder", input("Name", "setMessage") + input("Body",
						"{ webAppAccess.getVariables().setString(\"message\", \"Set by the button\"); webAppAccess.processPage(\"page2\"); }")),
				call(7, "ButtonBuilder", input("PageLocation", "Page page1 NameSearch set") + input("Label", "Set") + input("Action", "setMessage")),
				call(8, "TextBuilder", input("PageLocation", "Page page2 NameSearch shown") + input("Value", "${Variables/message}")),
				call(9, "ActionListBuilder", input("Name", "main") + xmlInput("Actions", "<Actions><Action><ActionName>page1</ActionName></Action></Actions>")));
		add("hello", "start/Hello");
		add("nomodel", "");
	}

	private static void add(String name, String model) {
		Wrapper servlet = Tomcat.addServlet(runtime.context, name, new LegacyPortletContainer());
		servlet.addInitParameter("portlet-class", WebAppRunnerPortlet.class.getName());
		servlet.addInitParameter("model", model);
		runtime.context.addServletMappingDecoded("/" + name, name);
	}

	@AfterClass
	public static void stop() throws Exception {
		runtime.stop();
	}

	@Test
	public void showsModelRunsActions() throws Exception {
		StartedRuntime.Reply page1 = runtime.get("/hello");
		assertEquals(page1.body, 200, page1.status);
		assertTrue(page1.body, page1.body.contains("<span name=\"greeting\">Hello from page1</span>"));
		assertTrue(runtime.get(href(page1.body, "bf_action=page2")).body.contains("<span name=\"shown\">first value</span>"));
		page1 = runtime.get("/hello?portlet.mode=view&portlet.action=valvatia.model.action&bf_action=page1");
		StartedRuntime.Reply page2 = runtime.post(href(page1.body, "bf_action=setMessage"), "set=Set", null);
		assertTrue(page2.body, page2.body.contains("<span name=\"shown\">Set by the button</span>"));
	}

	@Test
	public void emptyModelSettingShowsModelNotSet() throws Exception {
		StartedRuntime.Reply page = runtime.get("/nomodel");
		assertTrue(page.body, page.body.contains("No model is set for this portlet"));
	}

	private static String href(String page, String action) {
		Matcher link = Pattern.compile("href='([^']*" + action + "[^']*)'").matcher(page);
		assertTrue(page, link.find());
		return link.group(1).replace("&amp;", "&");
	}
}
