/*
 * Tests that an Axis server configured from a server-config.wsdd file through the project's
 * FileProvider maps services naming the java:BWST provider to the project's own providers. An
 * rpc-style service must get WebAppRPCProvider and a message-style one WebAppMSGProvider. The RPC
 * service's operations must be described against the class named in its className parameter.
 */
package com.valvatia.axis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvatia.axis.configuration.FileProvider;
import com.valvatia.axis.providers.WebAppMSGProvider;
import com.valvatia.axis.providers.WebAppRPCProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.namespace.QName;

import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.server.AxisServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WebAppWSDDProviderTest
{
	/**
	 * Both services name WebAppRPCInterface as their class.
	 */
	private static final String CLASS_NAME = "<parameter name=\"className\" value=\"com.valvatia.axis.WebAppRPCInterface\"/>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Services that name the "java:BWST" provider are run by the project's RPC or MSG provider. */
	@Test
	public void deploymentNamingTheProviderGetsTheProjectProviders() throws Exception
	{
		File dir = tmp.getRoot();
		// A deployment in the WSDD namespace with the java provider prefix bound; its two services
		// both use java:BWST and differ in style, namespace and operations.
		Files.write(new File(dir, "server-config.wsdd").toPath(), ("<deployment xmlns=\"http://xml.apache.org/axis/wsdd/\""
				+ " xmlns:java=\"http://xml.apache.org/axis/wsdd/providers/java\">"
				+ "<service name=\"orders\" provider=\"java:BWST\" style=\"rpc\"><namespace>urn:orders</namespace>" + CLASS_NAME
				+ "<operation name=\"getOrder\"><parameter name=\"id\" type=\"xsd:int\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"/></operation></service>"
				+ "<service name=\"feed\" provider=\"java:BWST\" style=\"message\"><namespace>urn:feed</namespace>" + CLASS_NAME + "</service>"
				+ "</deployment>").getBytes(StandardCharsets.UTF_8));
		FileProvider config = new FileProvider(dir.getPath(), "server-config.wsdd");
		// Constructing the server makes it configure itself from the provider, which reads the
		// file; the server object is not used afterwards.
		new AxisServer(config);
		SOAPService orders = config.getService(new QName("orders"));
		assertTrue(orders.getPivotHandler() instanceof WebAppRPCProvider);
		// every operation reaches its model method through WebAppRPCInterface.aMethod
		assertEquals("aMethod", orders.getServiceDescription().getOperationByName("getOrder").getMethod().getName());
		assertTrue(config.getService(new QName("feed")).getPivotHandler() instanceof WebAppMSGProvider);
	}
}
