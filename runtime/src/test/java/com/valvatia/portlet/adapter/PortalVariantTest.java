package com.valvatia.portlet.adapter;

import static com.valvatia.servlet.StartedRuntime.call;
import static com.valvatia.servlet.StartedRuntime.input;
import static com.valvatia.servlet.StartedRuntime.xmlInput;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.valvatia.servlet.StartedRuntime;

/**
 * The JSR-168 portlet in the portal variant: the portal's services (the portal stand-in's, bound in
 * JNDI by standin.portal.PortletServices) are there, and the container gives a logged-in user.
 */
public class PortalVariantTest {

	private static StartedRuntime runtime;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("java.naming.factory.initial", "standin.portal.PortletServices");
		runtime = new StartedRuntime("portal-variant-test", null);
		runtime.writeModel("start/Portal",
				call(1, "PageBuilder", input("Name", "page1") + input("PageData",
						"<html><body><span name=\"user\"></span><span name=\"credential\"></span></body></html>")),
				call(2, "MethodBuilder", input("Name", "userName") + input("ReturnType", "String") + input("Body",
						"{ return webAppAccess.getUserInfo().getUserID(); }")),
				call(3, "MethodBuilder", input("Name", "storedCredential") + input("ReturnType", "String") + input("Body",
						"{ CredentialVault vault = new WPStdCredentialVault(); vault.setResourceName(\"crm\");"
						+ " vault.setUserPasswordCredential(webAppAccess, \"bob\", \"secret\");"
						+ " WPStdCredentialVault read = new WPStdCredentialVault(); read.setResourceName(\"crm\");"
						+ " return read.getUserID(webAppAccess) + \"/\" + read.getPassword(webAppAccess); }")
						+ xmlInput("Imports", "<Imports><Import>com.valvatia.methods.adapters.credentials.*</Import></Imports>")),
				call(4, "TextBuilder", input("PageLocation", "Page page1 NameSearch user") + input("Value", "${MethodCall/userName}")),
				call(5, "TextBuilder", input("PageLocation", "Page page1 NameSearch credential") + input("Value", "${MethodCall/storedCredential}")),
				call(6, "ActionListBuilder", input("Name", "main") + xmlInput("Actions", "<Actions><Action><ActionName>page1</ActionName></Action></Actions>")));
		PortletContainer portal = new PortletContainer("/portal", new WebAppRunnerPortlet(), Collections.singletonMap("model", "start/Portal"));
		portal.user = "alice";
		Tomcat.addServlet(runtime.context, "portal", portal);
		runtime.context.addServletMappingDecoded("/portal", "portal");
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
		assertTrue(page.body, page.body.contains("<span name=\"credential\">bob/secret</span>"));
	}
}
