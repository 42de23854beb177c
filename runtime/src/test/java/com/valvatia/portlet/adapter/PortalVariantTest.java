/*
 * Starts one embedded runtime with JNDI's initial context factory set to
 * standin.portal.PortletServices and writes three models. It maps three PortletContainer servlets
 * hosting WebAppRunnerPortlet: /portal runs start/Portal with a logged-in user, /source runs
 * c2a/Source and /target runs c2a/Target. start/Portal renders the container's user and a
 * credential that is written through one credential builder and read through another on the same
 * resource. The source and target models, together with a PropertyBroker wiring for namespace
 * urn:shop and type OrderIdType, let the click-to-action test follow a link from the source page
 * into an action of the target.
 */
package com.valvatia.portlet.adapter;

import static com.valvatia.servlet.StartedRuntime.call;
import static com.valvatia.servlet.StartedRuntime.input;
import static com.valvatia.servlet.StartedRuntime.xmlInput;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.valvatia.servlet.StartedRuntime;

import standin.portal.PropertyBroker;

/**
 * The JSR-168 portlet in the portal variant: the portal's services (the portal stand-in's, bound in
 * JNDI by standin.portal.PortletServices) are there, and the container gives a logged-in user.
 */
public class PortalVariantTest {

	/**
	 * Package prefix for the adapter builders, which are named by full class name instead of short
	 * name.
	 */
	private static final String ADAPTERS = "com.valvatia.builders.webapp.adapters.";
	private static StartedRuntime runtime;

	@BeforeClass
	public static void start() throws Exception {
		// Set before the runtime starts, so JNDI lookups made by the portlets resolve through
		// PortletServices.
		System.setProperty("java.naming.factory.initial", "standin.portal.PortletServices");
		runtime = new StartedRuntime("portal-variant-test", null);
		// The builder call numbers need not follow list order (7 and 8 come before 4). The two
		// TextBuilder calls fill page1's user and credential spans from the userName and
		// storedCredential methods.
		runtime.writeModel("start/Portal",
				call(1, "PageBuilder", input("Name", "page1") + input("PageData",
						"<html><body><span name=\"user\"></span><span name=\"credential\"></span></body></html>")),
				call(2, "MethodBuilder", input("Name", "userName") + input("ReturnType", "String") + input("Body",
						"{ return webAppAccess.getUserInfo().getUserID(); }")),
				call(3, "MethodBuilder", input("Name", "storedCredential") + input("ReturnType", "String") + input("Body",
						"{ CredentialVault vault = (CredentialVault) webAppAccess.getVariables().getObject(\"Credential_crm\");"
						+ " vault.setUserPasswordCredential(webAppAccess, \"bob\", \"secret\");"
						+ " CredentialVault read = (CredentialVault) webAppAccess.getVariables().getObject(\"Credential_crmRead\");"
						+ " return read.getClass().getSimpleName() + \" \" + read.getUserID(webAppAccess) + \"/\" + read.getPassword(webAppAccess); }")
						+ xmlInput("Imports", "<Imports><Import>com.valvatia.methods.adapters.credentials.*</Import></Imports>")),
				call(7, ADAPTERS + "WPSCredentialBuilder", input("Name", "crm") + input("ResourceName", "crm")),
				call(8, ADAPTERS + "WPSCredentialBuilder", input("Name", "crmRead") + input("ResourceName", "crm")),
				call(4, "TextBuilder", input("PageLocation", "Page page1 NameSearch user") + input("Value", "${MethodCall/userName}")),
				call(5, "TextBuilder", input("PageLocation", "Page page1 NameSearch credential") + input("Value", "${MethodCall/storedCredential}")),
				call(6, "ActionListBuilder", input("Name", "main") + xmlInput("Actions", "<Actions><Action><ActionName>page1</ActionName></Action></Actions>")));
		// The source page has a standalone order span and a table row named orders that contains a
		// nested span. The order and nested spans each get a C2ATagBuilder, and the row gets a
		// CooperativePortletSourceBuilder of tag type C2AProperties captioned Send all. The nested
		// tag's input name is OrderIdType, the type the broker is wired for.
		runtime.writeModel("c2a/Source",
				call(1, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><span name=\"order\">A-17</span>"
						+ "<table><tr name=\"orders\"><td><span name=\"nested\">B-2</span></td></tr></table></body></html>")),
				call(2, ADAPTERS + "C2ATagBuilder", input("Name", "order") + input("PageLocation", "Page page1 NameSearch order") + input("Value", "A-17")
						+ input("C2AInputName", "OrderId") + input("C2ANamespace", "urn:shop")),
				call(3, ADAPTERS + "CooperativePortletSourceBuilder", input("Name", "orders") + input("PageLocation", "Page page1 NameSearch orders")
						+ input("TagType", "C2AProperties") + input("C2ACaption", "Send all")),
				call(4, ADAPTERS + "C2ATagBuilder", input("Name", "nested") + input("PageLocation", "Page page1 NameSearch nested") + input("Value", "B-2")
						+ input("C2AInputName", "OrderIdType") + input("C2ANamespace", "urn:shop")),
				call(5, "ActionListBuilder", input("Name", "main") + xmlInput("Actions", "<Actions><Action><ActionName>page1</ActionName></Action></Actions>")));
		// On the target, variable got starts as none. The showOrder event carries argument
		// orderId, the onShow handler routes it to method show, show stores it in got, and
		// TextBuilder displays got on page1.
		runtime.writeModel("c2a/Target",
				call(1, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><span name=\"got\"></span></body></html>")),
				call(2, "VariableBuilder", input("Name", "got") + input("Type", "String") + input("Value", "none")),
				call(3, ADAPTERS + "C2AEventDeclarationBuilder", input("Name", "showOrder") + input("EventName", "showOrder") + input("C2ACaption", "Show order")
						+ input("C2AInputName", "orderId") + input("C2AInputTypeName", "OrderIdType") + input("C2ANamespace", "urn:shop")
						+ xmlInput("Arguments", "<Arguments><Argument><Name>orderId</Name><Type>String</Type></Argument></Arguments>")),
				call(4, "MethodBuilder", input("Name", "show") + input("Body", "{ webAppAccess.getVariables().setString(\"got\", orderId); }")
						+ xmlInput("Arguments", "<Arguments><Argument><Name>orderId</Name><Type>String</Type></Argument></Arguments>")),
				call(5, "EventHandlerBuilder", input("Name", "onShow") + input("EventName", "showOrder") + input("ActionName", "show")),
				call(6, "TextBuilder", input("PageLocation", "Page page1 NameSearch got") + input("Value", "${Variables/got}")),
				call(7, "ActionListBuilder", input("Name", "main") + xmlInput("Actions", "<Actions><Action><ActionName>page1</ActionName></Action></Actions>")));
		// Wires type OrderIdType in namespace urn:shop to the target's action URL
		// /target?phase=action, event showOrder and parameter orderId, captioned Show order. These
		// match the link captions and parameter the test expects.
		PropertyBroker.wire("urn:shop", "OrderIdType", new PropertyBroker.Target("Show order", "/target?phase=action", "showOrder", "orderId"));
		addPortlet("/source", "c2a/Source");
		addPortlet("/target", "c2a/Target");
		// Built like addPortlet, but the container is kept in a variable so its user can be set
		// before the servlet is registered.
		PortletContainer portal = new PortletContainer("/portal", new WebAppRunnerPortlet(), Collections.singletonMap("model", "start/Portal"));
		// The container reports this user, and the test expects it in the page's user span.
		portal.user = "alice";
		Tomcat.addServlet(runtime.context, "portal", portal);
		runtime.context.addServletMappingDecoded("/portal", "portal");
	}

	/**
	 * Uses the path as both servlet name and mapping; for example, /source serves as both.
	 */
	private static void addPortlet(String path, String model) {
		PortletContainer container = new PortletContainer(path, new WebAppRunnerPortlet(), Collections.singletonMap("model", model));
		Tomcat.addServlet(runtime.context, path, container);
		runtime.context.addServletMappingDecoded(path, path);
	}

	@AfterClass
	public static void stop() throws Exception {
		runtime.stop();
	}

	/** User info names the container's user; the credential vault stores and reads a credential. */
	@Test
	public void userInfoAndCredentialVault() throws Exception {
		StartedRuntime.Reply page = runtime.get("/portal");
		assertTrue(page.body, page.body.contains("<span name=\"user\">alice</span>"));
		// Shows the read-side vault's class name, user and password. This proves a value set
		// through Credential_crm is read back through Credential_crmRead on the same resource,
		// crm.
		assertTrue(page.body, page.body.contains("<span name=\"credential\">WPStdCredentialVault bob/secret</span>"));
	}

	/**
	 * Click-to-action: the source's C2A tags (alone and inside encodeProperties) offer their values to
	 * the wired target action; the link runs the target portlet's C2A event handler with the value.
	 */
	@Test
	public void clickToActionPassesTheValue() throws Exception {
		String source = runtime.get("/source").body;
		// Captures the href and caption of each link with class c2a, in page order.
		Matcher links = Pattern.compile("<a class=\"c2a\" href=\"([^\"]*)\">([^<]*)</a>").matcher(source);
		assertTrue(source, links.find());
		assertEquals("Show order", links.group(2));
		// Unescapes &amp; so the first link can be requested as a URL.
		String single = links.group(1).replace("&amp;", "&");
		assertTrue(source, links.find());
		assertEquals("Send all", links.group(2));
		// The second link carries the nested span's value as the orderId parameter at its end.
		assertTrue(links.group(1), links.group(1).endsWith("orderId=B-2"));
		// Exactly two c2a links appear on the page.
		assertFalse(source, links.find());
		// without the input value the target's action is not run
		String none = runtime.get("/target?phase=action&ACTION_NAME=showOrder").body;
		assertTrue(none, none.contains("<span name=\"got\">none</span>"));
		// Following the first link runs showOrder with orderId A-17, which the handler stores in
		// got.
		String target = runtime.get(single).body;
		assertTrue(target, target.contains("<span name=\"got\">A-17</span>"));
	}
}
