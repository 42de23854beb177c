/*
 * Starts one embedded runtime for the class and registers two LegacyPortletContainer servlets that
 * host WebAppRunnerPortlet: one points at the start/Hello model written during setup, and the
 * other has an empty model setting. The tests drive these servlets over HTTP. The href helper
 * pulls an action URL out of a rendered page, so each test follows the links and forms the portlet
 * itself produced instead of building URLs by hand.
 */
package com.valvatia.ibmportal.portlets;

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

	/**
	 * Shared by all tests: start() creates it before the first test and stop() closes it after the
	 * last.
	 */
	private static StartedRuntime runtime;

	@BeforeClass
	public static void start() throws Exception {
		runtime = new StartedRuntime("legacy-portlet-test", null);
		// The model file is written before any request, because the hello servlet's model setting
		// names it.
		runtime.writeModel("start/Hello", StartedRuntime.helloModel());
		add("hello", "start/Hello");
		// An empty model setting, which emptyModelSettingShowsModelNotSet uses to reach the
		// portlet's no-model message.
		add("nomodel", "");
	}

	/**
	 * Registers a servlet called name at /name, so add("hello", ...) answers at /hello. The
	 * container reads portlet-class to pick the portlet it hosts and receives model as that
	 * portlet's model setting.
	 */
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
		// Follows the page2 link found in page1's markup, so the link the portlet renders is what
		// gets tested.
		assertTrue(runtime.get(href(page1.body, "bf_action=page2")).body.contains("<span name=\"shown\">first value</span>"));
		// An explicit view-mode action URL back to page1, so the following form post starts from
		// page1's form.
		page1 = runtime.get("/hello?portlet.mode=view&portlet.action=valvatia.model.action&bf_action=page1");
		// Posts the setMessage form with the button field set=Set as the request body.
		StartedRuntime.Reply page2 = runtime.post(href(page1.body, "bf_action=setMessage"), "set=Set", null);
		assertTrue(page2.body, page2.body.contains("<span name=\"shown\">Set by the button</span>"));
	}

	@Test
	public void editPageUpdateReturnsToModel() throws Exception {
		// Runs the page1 action first; after Update, the test expects page1's greeting again.
		runtime.get("/hello?portlet.mode=view&portlet.action=valvatia.model.action&bf_action=page1");
		StartedRuntime.Reply edit = runtime.get("/hello?portlet.mode=edit");
		StartedRuntime.Reply view = runtime.post(href(edit.body, "bf_action=Update"), "update=Update", null);
		assertTrue(view.body, view.body.contains("Hello from page1"));
	}

	@Test
	public void emptyModelSettingShowsModelNotSet() throws Exception {
		StartedRuntime.Reply page = runtime.get("/nomodel");
		assertTrue(page.body, page.body.contains("No model is set for this portlet"));
	}

	private static String href(String page, String action) {
		// Matches a single-quoted href or a double-quoted form action whose value contains action,
		// and captures the whole value up to the next quote. The action text goes into the pattern
		// unescaped, so it is read as regex; bf_action=page2 has no special characters.
		Matcher link = Pattern.compile("(?:href='|action=\")([^'\"]*" + action + "[^'\"]*)").matcher(page);
		// Fails with the whole page as the message when no link or form matches.
		assertTrue(page, link.find());
		// Turns HTML-escaped separators back into plain &, so the URL can be requested; for
		// example, a&amp;bf_action=page2 becomes a&bf_action=page2.
		return link.group(1).replace("&amp;", "&");
	}
}
