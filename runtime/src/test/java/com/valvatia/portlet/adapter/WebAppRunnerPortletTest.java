/*
 * Starts one runtime, writes start/Hello and maps two PortletContainer servlets hosting
 * WebAppRunnerPortlet: /hello on that model and /missing on a model that is never written. The
 * tests follow rendered links and form posts on /hello, switch /hello to edit mode and check its
 * preferences, and read the error text /missing produces. The hello container is kept in a field
 * so the edit test can set and read its preferences directly.
 */
package com.valvatia.portlet.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.valvatia.servlet.StartedRuntime;

/**
 * The JSR-168 portlet runs a model in a portlet container (PortletContainer, a servlet of the
 * started web application), behind the licence check.
 */
public class WebAppRunnerPortletTest {

	private static StartedRuntime runtime;
	/**
	 * Kept so editModeShowsAndUpdatesSettings can reach the container's preferences.
	 */
	private static PortletContainer hello;

	@BeforeClass
	public static void start() throws Exception {
		runtime = new StartedRuntime("portlet-test", null);
		runtime.writeModel("start/Hello", StartedRuntime.helloModel());
		hello = add("/hello", "start/Hello");
		// start/Missing is never written, which missingModelIsReported relies on.
		add("/missing", "start/Missing");
	}

	/**
	 * The servlet name is the path without its leading slash, so /hello gives hello.
	 * setLoadOnStartup(1) asks Tomcat to load the servlet at startup rather than on the first
	 * request.
	 */
	private static PortletContainer add(String path, String model) {
		PortletContainer container = new PortletContainer(path, new WebAppRunnerPortlet(), Collections.singletonMap("model", model));
		Tomcat.addServlet(runtime.context, path.substring(1), container).setLoadOnStartup(1);
		runtime.context.addServletMappingDecoded(path, path.substring(1));
		return container;
	}

	@AfterClass
	public static void stop() throws Exception {
		runtime.stop();
	}

	@Test
	public void showsModelFollowsLinkRunsButton() throws Exception {
		StartedRuntime.Reply page1 = runtime.get("/hello");
		assertEquals(page1.body, 200, page1.status);
		assertTrue(page1.body, page1.body.contains("<span name=\"greeting\">Hello from page1</span>"));
		assertTrue(runtime.get(href(page1.body, "bf_action=page2")).body.contains("<span name=\"shown\">first value</span>"));
		// An action-phase request for page1, to get a page whose setMessage form can be posted.
		page1 = runtime.get("/hello?phase=action&bf_action=page1");
		StartedRuntime.Reply page2 = runtime.post(href(page1.body, "bf_action=setMessage"), "set=Set", null);
		assertTrue(page2.body, page2.body.contains("<span name=\"shown\">Set by the button</span>"));
	}

	/** Edit mode shows the portlet's settings (its bpf_edit. preferences) and Update stores them. */
	@Test
	public void editModeShowsAndUpdatesSettings() throws Exception {
		// Preferences prefixed bpf_edit. are the settings edit mode shows, so the key greeting is
		// expected as an input named greeting.
		hello.preferences.setValue("bpf_edit.greeting", "hi");
		StartedRuntime.Reply edit = runtime.get("/hello?mode=edit");
		assertTrue(edit.body, edit.body.contains("<input name=\"greeting\" value=\"hi\">"));
		// Posting greeting=hello through the Update form must store the value back under
		// bpf_edit.greeting.
		StartedRuntime.Reply view = runtime.post(href(edit.body, "bf_action=Update"), "greeting=hello", null);
		assertEquals(view.body, "hello", hello.preferences.getValue("bpf_edit.greeting", null));
		assertTrue(view.body, view.body.contains("Hello from page1"));
	}

	/** A model that does not exist: the runtime's "not found" error shows in the portlet instead of nothing. */
	@Test
	public void missingModelIsReported() throws Exception {
		StartedRuntime.Reply page = runtime.get("/missing");
		assertTrue(page.body, page.body.contains("start/Missing"));
	}

	private static String href(String page, String action) {
		// Matches only when the attribute value ends with action right before the closing quote,
		// so links with further parameters after it do not match. The value is returned as found,
		// with no unescaping.
		Matcher link = Pattern.compile("(?:href='|action=\")([^'\"]*" + action + ")['\"]").matcher(page);
		assertTrue(page, link.find());
		return link.group(1);
	}
}
