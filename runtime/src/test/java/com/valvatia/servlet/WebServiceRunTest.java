/*
 * Publishes two models as SOAP services from a folder written before the runtime starts, then adds
 * a consumer model and an unnamed service definition afterwards. The tests check the WSDL, direct
 * SOAP calls and the consumer's page. Greeter exposes a method through Web Service Enable as
 * rpc/encoded under urn:greeter, and Svc exposes one through a Service Definition operation as
 * document/literal. One runtime, started in start and stopped in stop, serves every test that
 * needs it. The last test builds a WebAppWSDL against a proxy WebApp and uses no runtime.
 */
package com.valvatia.servlet;

import static com.valvatia.servlet.StartedRuntime.call;
import static com.valvatia.servlet.StartedRuntime.input;
import static com.valvatia.servlet.StartedRuntime.xmlInput;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvatia.util.IXml;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.SchemaImpl;
import com.valvatia.xml.wsdl.WebAppWSDL;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A model's method published as a web service (Web Service Enable; a Service Definition with an
 * operation), called over SOAP at the AxisServlet and by a consumer model's Web Service Call, behind
 * the licence check. The published models carry the external properties the designer saves with them.
 */
public class WebServiceRunTest {

	/**
	 * One String argument called name, shared by both published methods.
	 */
	private static final String ARGS = "<Arguments><Argument><Name>name</Name><Type>String</Type></Argument></Arguments>";
	/**
	 * A null, empty or all-space name gives the prompt text; any other name is greeted, so Ann
	 * gives Hello, Ann.
	 */
	private static final String BODY = "{ if (name == null || name.trim().length() == 0) return \"Please give a name\"; return \"Hello, \" + name; }";
	/**
	 * Shared by every test and by soap, which reads its port.
	 */
	private static StartedRuntime runtime;

	@BeforeClass
	public static void start() throws Exception {
		File models = new File("target/web-service-models");
		// Cleared first so models left from an earlier run are not published too.
		FileUtils.deleteDirectory(models);
		// The external properties are written into the model file before start, so they are there
		// when the runtime loads it; the namespace property's id carries the same signature text
		// as MethodName.
		writeModel(models, "ws/Greeter", "WSE_Namespace_String greet(String)", "urn:greeter",
				call(1, "MethodBuilder", input("Name", "greet") + xmlInput("Arguments", ARGS) + input("ReturnType", "String") + input("Body", BODY)),
				call(2, "WebServiceEnableBuilder", input("Name", "greetService") + input("MethodName", "String greet(String)")
						+ input("Namespace", "urn:greeter") + input("Style", "rpc") + input("EncodingStyle", "encoded")
						+ xmlInput("WSDLMethodDetails", "<WSDLMethodDetails ServiceDescriptionBIName=\"wse_greetServiceDescription\">"
								+ "<Returns type=\"String\" descriptionBIName=\"wse_greetReturnDescription\"/>"
								+ "<Arg type=\"String\" nameBIName=\"wse_greetArg1Name\" descriptionBIName=\"wse_greetArg1Description\"/></WSDLMethodDetails>")
						+ input("wse_greetReturnValueName", "greeting") + input("wse_greetArg1Name", "name")));
		// Svc's namespace property holds the namespace that serviceDefinitionOperation's request
		// element uses; the operation greet maps onto the method sayHello.
		writeModel(models, "ws/Svc", "WSE_Namespace_IXml greet(IXml)", "http://generatedschema.example/ws/Svc/greetInputSchema",
				call(1, "MethodBuilder", input("Name", "sayHello") + xmlInput("Arguments", ARGS) + input("ReturnType", "String") + input("Body", BODY)),
				call(2, "ServiceDefinitionBuilder", input("ServiceName", "GreetService") + input("PublicService", "true") + input("ExportAsWSDL", "true")),
				call(3, "ServiceOperationBuilder", input("DataService", "GreetService") + input("OperationName", "greet") + input("TargetOperation", "sayHello")
						+ input("InputStructureHandling", "FromOperation") + input("ResultStructureHandling", "FromOperation")));
		// the consumer calls an rpc/encoded operation, which JAX-WS (in the war) does not take: its object is named for Axis 1
		runtime = new StartedRuntime("web-service-run-test", models, "valvatia.soap.axis1.ljoNames=greeter");
		// The consumer needs absolute URLs, so they are built from the port the runtime listens
		// on.
		String host = "http://localhost:" + runtime.port;
		// The action list runs greeter.invoke before page1, so the reply variable is filled when
		// the Text builder writes it into the answer span; the argument value Ann is fixed in the
		// call's inputs.
		runtime.writeModel("ws/Consumer",
				call(1, "ServiceCallBuilder", input("Name", "greeter") + input("ServiceCallType", "WSDL")
						+ input("WSDL_URL", host + "/webengine/ws/Greeter/Action!getWSDL") + input("ExamineWSDL_URL", host + "/servlet/AxisServlet")
						+ input("ExamineWSDL_MethodName", "greet") + input("ExamineWSDL_MethodNamespaceURI", "urn:greeter")
						+ input("hidden_ExamineWSDL_isSOAP", "true") + input("ExamineWSDL_SOAPStyle", "rpc")
						+ input("ExamineWSDL_SOAPEncoding", "http://schemas.xmlsoap.org/soap/encoding/")
						+ input("hidden_WSDL_argcount", "1") + input("ExamineWSDLargname_1", "name") + input("ExamineWSDLargtype_1", "string")
						+ input("hidden_ExamineWSDLargclass_1", "java.lang.String") + input("ExamineWSDLargval_1", "Ann")
						+ input("hidden_WSDL_replycount", "1") + input("ExamineWSDL_replyname", "greeting") + input("ExamineWSDL_replytype", "string")
						+ input("hidden_ExamineWSDL_replyclass", "java.lang.String")),
				call(2, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><span name=\"answer\"></span></body></html>")),
				call(3, "TextBuilder", input("PageLocation", "Page page1 NameSearch answer") + input("Value", "${Variables/greeter_reply}")),
				call(4, "ActionListBuilder", input("Name", "main")
						+ xmlInput("Actions", "<Actions><Action><ActionName>greeter.invoke</ActionName></Action><Action><ActionName>page1</ActionName></Action></Actions>")));
		// No ServiceName input here; serviceDefinitionWithoutANameStillGenerates checks that the
		// page still renders.
		runtime.writeModel("ws/Unnamed", call(1, "ServiceDefinitionBuilder", input("PublicService", "true") + input("ExportAsWSDL", "true")),
				call(2, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body>Still generated</body></html>")),
				call(3, "ActionListBuilder", input("Name", "main") + xmlInput("Actions", "<Actions><Action><ActionName>page1</ActionName></Action></Actions>")));
	}

	@AfterClass
	public static void stop() throws Exception {
		runtime.stop();
	}

	/** The WSDL names the operation, its return part and the endpoint; Axis answers under those names. */
	@Test
	public void webServiceEnable() throws Exception {
		String wsdl = runtime.get("/webengine/ws/Greeter/Action!getWSDL").body;
		// The WSDL's target namespace is built from the model path, not from urn:greeter. The part
		// takes its name from wse_greetReturnValueName, and the address points at the AxisServlet
		// on this port.
		assertTrue(wsdl, wsdl.contains("targetNamespace=\"urn:valvatia:ws/Greeter\"") && wsdl.contains("<wsdl:operation name=\"greet\">")
				&& wsdl.contains("<wsdl:part name=\"greeting\"") && wsdl.contains(":" + runtime.port + "/servlet/AxisServlet\""));
		// Each pair is the name sent and the text expected; the empty name exercises BODY's blank
		// branch.
		for (String[] call : new String[][] { { "Ann", "Hello, Ann" }, { "Bob", "Hello, Bob" }, { "", "Please give a name" } }) {
			String reply = soap("<ns:greet xmlns:ns=\"urn:greeter\"><name xsi:type=\"xsd:string\">" + call[0] + "</name></ns:greet>");
			assertTrue(reply, reply.contains("<greeting xsi:type=\"xsd:string\">" + call[1] + "</greeting>"));
		}
	}

	/** A Service Definition's operation is published document/literal. */
	@Test
	public void serviceDefinitionOperation() throws Exception {
		String wsdl = runtime.get("/webengine/ws/Svc/Action!getWSDL").body;
		assertTrue(wsdl, wsdl.contains("<wsdl:operation name=\"greet\">") && wsdl.contains("<soap:body use=\"literal\""));
		// Document/literal: the body is a bare arguments element in Svc's namespace with no xsi
		// types, and the reply wraps the method's result in returnValue.
		String reply = soap("<ns:arguments xmlns:ns=\"http://generatedschema.example/ws/Svc/greetInputSchema\"><name>Ann</name></ns:arguments>");
		assertTrue(reply, reply.contains("<arguments><returnValue>Hello, Ann</returnValue></arguments>"));
	}

	/** The consumer's Web Service Call reads the WSDL, calls the service and its page shows the answer. */
	@Test
	public void webServiceCall() throws Exception {
		String page = runtime.get("/webengine/ws/Consumer").body;
		assertTrue(page, page.contains("<span name=\"answer\">Hello, Ann</span>"));
	}

	/** A public Service Definition with WSDL export and no service name yet leaves the model's generation whole. */
	@Test
	public void serviceDefinitionWithoutANameStillGenerates() throws Exception {
		String page = runtime.get("/webengine/ws/Unnamed").body;
		assertTrue(page, page.contains("Still generated"));
	}

	/** Two schemas that import each other's namespace both go into the WSDL's types, once each. */
	@Test
	public void schemasImportingEachOther() throws Exception {
		Map<String, Schema> schemas = new LinkedHashMap<>();
		// Each schema imports the other's namespace, a cycle the WSDL code has to end while
		// keeping one copy of each.
		for (String[] s : new String[][] { { "a", "urn:a", "urn:b" }, { "b", "urn:b", "urn:a" } }) {
			schemas.put(s[0], new SchemaImpl(s[0], "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"" + s[1]
					+ "\"><xsd:import namespace=\"" + s[2] + "\"/><xsd:element name=\"e\" type=\"xsd:string\"/></xsd:schema>", null));
		}
		// The proxy answers getSchema by key and getSchemas with both schemas in insertion order;
		// every other method returns null.
		WebApp webApp = (WebApp) Proxy.newProxyInstance(WebApp.class.getClassLoader(), new Class[] { WebApp.class }, (p, m, args) ->
				m.getName().equals("getSchema") ? schemas.get(args[0]) : m.getName().equals("getSchemas") ? schemas.values().iterator() : null);
		// The anonymous subclass captures addComplexType's result and the types field as it is
		// constructed, so the test can read them afterwards.
		var wsdl = new WebAppWSDL("m", webApp, null, "", "", "m") { String type = addComplexType("a", "e"); IXml schemaTypes = types; };
		// A prefixed name ending in :e shows that schema a's element was found.
		assertTrue(wsdl.type, wsdl.type.endsWith(":e"));
		// Exactly two children: each schema appears once despite the mutual imports.
		assertEquals(2, wsdl.schemaTypes.getChildren().size());
	}

	private static void writeModel(File models, String name, String namespaceProperty, String namespace, String... calls) throws Exception {
		// Writes the file as name.model under models, creating subfolders such as ws. It sets
		// WebServiceEnabled to true and adds one namespace property whose id and value come from
		// the caller.
		File model = new File(models, name + ".model");
		model.getParentFile().mkdirs();
		Files.write(model.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Model>\n<BuilderCallList>\n" + String.join("", calls)
				+ "</BuilderCallList>\n<ExternalProperties><ExternalProperty id=\"WebServiceEnabled\">true</ExternalProperty>"
				+ "<ExternalProperty id=\"" + namespaceProperty + "\">" + namespace + "</ExternalProperty></ExternalProperties>\n</Model>\n")
				.getBytes(StandardCharsets.UTF_8));
	}

	private static String soap(String body) throws Exception {
		// Posts straight to the AxisServlet on the shared runtime's port.
		HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + runtime.port + "/servlet/AxisServlet").openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		con.setRequestProperty("SOAPAction", "\"\"");
		// The envelope declares xsd and xsi so that bodies can use xsi:type="xsd:string", as the
		// rpc/encoded calls do.
		con.getOutputStream().write(("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8));
		// A status of 400 or above reads the error stream, since getInputStream throws for those;
		// the fault text then shows up in the assertion message.
		try (InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
