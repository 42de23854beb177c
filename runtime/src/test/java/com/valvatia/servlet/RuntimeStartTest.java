package com.valvatia.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.valvatia.axis.configuration.FileProvider;

import javax.servlet.ServletContext;

import org.apache.axis.server.AxisServer;
import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Starts the runtime's web application (a copy of src/main/webapp under target/, with the test
 * classpath as its classes) in Tomcat with its JSP engine, and sends it requests.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RuntimeStartTest {

	private static final String REFUSAL = "A valid license is required to run models.";

	private static File webRoot;
	private static Tomcat server;
	private static int port;

	/**
	 * The runtime starts once per JVM (its security manager refuses a second initialisation), so
	 * one deployment serves all the tests; each test uses its own servlet's first request.
	 */
	@BeforeClass
	public static void startContainer() throws Exception {
		webRoot = new File("target/runtime-start-test").getAbsoluteFile();
		FileUtils.copyDirectory(new File("src/main/webapp"), webRoot);
		writeModel();
		server = new Tomcat();
		server.setBaseDir(new File("target/runtime-start-tomcat").getAbsolutePath());
		server.setPort(0);
		server.addWebapp("", webRoot.getPath()).setParentClassLoader(RuntimeStartTest.class.getClassLoader());
		server.start();
		port = server.getConnector().getLocalPort();
	}

	@AfterClass
	public static void stopContainer() throws Exception {
		if (server != null)
			server.stop();
	}

	/**
	 * The model of the start issue: a page with text, a link to a second page and a button whose
	 * method sets the variable that the second page shows. Its request begins behind the licence
	 * check, so what the runtime returns is the refusal, and no page.
	 */
	@Test
	public void modelRequestBeginsBehindTheLicenceCheck() throws Exception {
		Reply page1 = get("/webengine/start/Hello");
		assertEquals(500, page1.status);
		assertTrue(page1.body, page1.body.contains(REFUSAL));
		assertTrue(page1.body, !page1.body.contains("Hello from page1"));
	}

	/**
	 * Without a licence file the syndication servlet, which also runs models, refuses its first
	 * request with the message, though the runner may already exist (made for the other servlet);
	 * its start failed, so the container starts it anew for a later request, which is refused alike.
	 */
	@Test
	public void startWithoutLicenceRefuses() throws Exception {
		File licences = new File(webRoot, "WEB-INF/config/licenses.xml");
		assertTrue(!licences.exists());
		Reply first = get("/syndicator/start/Hello");
		assertEquals(500, first.status);
		assertTrue(first.body, first.body.contains(REFUSAL) && first.body.contains(licences.getName()));
		Reply later = get("/syndicator/start/Hello");
		assertEquals(500, later.status);
		assertTrue(later.body, later.body.contains(REFUSAL));
	}

	/**
	 * A SOAP call for a model's operation, posted to the endpoint its WSDL names, reaches the model
	 * method through the project's Axis configuration (here a service of the model deployed in
	 * WEB-INF/server-config.wsdd) and is refused there for want of a licence, with the message.
	 */
	@Test
	public void soapCallBeginsBehindTheLicenceCheck() throws Exception {
		Files.write(new File(webRoot, "WEB-INF/server-config.wsdd").toPath(), ("<deployment xmlns=\"http://xml.apache.org/axis/wsdd/\" xmlns:java=\"http://xml.apache.org/axis/wsdd/providers/java\">"
				+ "<service name=\"start/Hello\" provider=\"java:BWST\" xmlns:ns=\"urn:start\"><namespace>urn:start</namespace>"
				+ "<parameter name=\"className\" value=\"com.valvatia.axis.WebAppRPCInterface\"/><operation name=\"setMessage\" qname=\"ns:setMessage\"/>"
				+ "</service></deployment>").getBytes(StandardCharsets.UTF_8));
		Reply reply = send("/servlet/AxisServlet", "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soapenv:Body><ns:setMessage xmlns:ns=\"urn:start\"/></soapenv:Body></soapenv:Envelope>");
		assertEquals(500, reply.status);
		assertTrue(reply.body, reply.body.contains("Fault") && reply.body.contains(REFUSAL));
		ServletContext context = ((Context) server.getHost().findChild("")).getServletContext();
		assertTrue(((AxisServer) context.getAttribute("AxisServletAxisEngine")).getConfig() instanceof FileProvider);
	}

	private static void writeModel() throws IOException {
		File model = new File(webRoot, "WEB-INF/models/start/Hello.model");
		model.getParentFile().mkdirs();
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Model>\n<BuilderCallList>\n"
				+ call(1, "VariableBuilder", input("Name", "message") + input("Type", "String") + input("Value", ""))
				+ call(2, "PageBuilder", input("Name", "page1") + input("PageData",
						"<html><body><span name=\"greeting\"></span><span name=\"toPage2\"></span>"
						+ "<form name=\"form1\"><span name=\"set\"></span></form></body></html>"))
				+ call(3, "PageBuilder", input("Name", "page2") + input("PageData",
						"<html><body><span name=\"shown\"></span></body></html>"))
				+ call(4, "TextBuilder", input("PageLocation", "Page page1 NameSearch greeting") + input("Text", "Hello from page1"))
				+ call(5, "LinkBuilder", input("PageLocation", "Page page1 NameSearch toPage2") + input("Text", "To page2") + input("Action", "page2"))
				+ call(6, "MethodBuilder", input("Name", "setMessage") + input("Body",
						"{ webAppAccess.getVariables().setString(\"message\", \"Set by the button\"); webAppAccess.processPage(\"page2\"); }"))
				+ call(7, "ButtonBuilder", input("PageLocation", "Page page1 NameSearch set") + input("Text", "Set") + input("Action", "setMessage"))
				+ call(8, "TextBuilder", input("PageLocation", "Page page2 NameSearch shown") + input("Value", "${Variables/message}"))
				+ call(9, "ActionListBuilder", input("Name", "main") + input("Actions", "page1"))
				+ "</BuilderCallList>\n</Model>\n";
		Files.write(model.toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	private static String call(int id, String builder, String inputs) {
		return "<BuilderCall id=\"bc" + id + "\"><BuilderDefID>com.valvatia.builders.webapp." + builder
				+ "</BuilderDefID><Inputs>" + inputs + "</Inputs></BuilderCall>\n";
	}

	private static String input(String name, String value) {
		return "<Input name=\"" + name + "\"><![CDATA[" + value + "]]></Input>";
	}

	private static Reply get(String path) throws IOException {
		return send(path, null);
	}

	private static Reply send(String path, String soap) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
		if (soap != null) {
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			con.setRequestProperty("SOAPAction", "\"\"");
			con.getOutputStream().write(soap.getBytes(StandardCharsets.UTF_8));
		}
		Reply reply = new Reply();
		reply.status = con.getResponseCode();
		try (InputStream in = reply.status < 400 ? con.getInputStream() : con.getErrorStream()) {
			reply.body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		return reply;
	}

	private static class Reply {
		int status;
		String body;
	}
}
