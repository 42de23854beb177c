/*
 * Starts one runtime, writes five JMS models and one EJB model that all share the same page, and
 * checks the text each model's run method writes into it. The main action list calls run first and
 * then shows page1, where the variable shown is rendered in span out. The receiving helpers build
 * a run method that looks up the queue and connection factory in JNDI, opens a consumer, splices
 * in the sending code, waits for one text message and writes it into shown. Delivery modes appear
 * as the JMS constants: 2 for persistent, 1 for non-persistent.
 */
package com.valvatia.servlet;

import static com.valvatia.servlet.StartedRuntime.call;
import static com.valvatia.servlet.StartedRuntime.input;
import static com.valvatia.servlet.StartedRuntime.xmlInput;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * JMS builders send through the start's embedded broker (META-INF/context.xml's jms/ConnectionFactory
 * and jms/queue/valvatia) to a consumer of the same model, and the EJB Call builder reaches the start's
 * sample bean in the embedded EJB container, behind the licence check.
 */
public class JmsEjbBuildersTest {

	/**
	 * Shared by all tests, so the queue and broker also persist between them; the across-requests
	 * test depends on that.
	 */
	private static StartedRuntime runtime;

	/**
	 * Builder ids 1 to 4 are used here, so each model adds its own calls at 5, 6 and 9 without
	 * clashing.
	 */
	private static String page() {
		return call(1, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><span name=\"out\"></span></body></html>"))
				+ call(2, "VariableBuilder", input("Name", "shown") + input("Type", "String") + input("Value", ""))
				+ call(3, "TextBuilder", input("PageLocation", "Page page1 NameSearch out") + input("Value", "${Variables/shown}"))
				+ call(4, "ActionListBuilder", input("Name", "main") + xmlInput("Actions", "<Actions><Action><ActionName>run</ActionName></Action><Action><ActionName>page1</ActionName></Action></Actions>"));
	}

	/** A method run that opens a consumer on the queue, sends, and shows the text and delivery mode received. */
	private static String receiving(String send) {
		// Shows the received text followed by its delivery mode, for example hello 1 for a
		// non-persistent message.
		return receiving(send, "m.getText() + \" \" + m.getJMSDeliveryMode()");
	}

	/** As above, showing the given expression of the message m received. */
	private static String receiving(String send, String shown) {
		// The consumer exists before the spliced send code runs, and receive waits up to 3000 ms.
		// A message that never arrives shows as none, while any exception is rethrown unchecked so
		// the request fails instead.
		return call(9, "MethodBuilder", input("Name", "run") + input("Body", "{ try { javax.naming.InitialContext ic = new javax.naming.InitialContext();"
				+ " javax.jms.Queue q = (javax.jms.Queue) ic.lookup(\"java:comp/env/jms/queue/valvatia\");"
				+ " javax.jms.Connection c = ((javax.jms.ConnectionFactory) ic.lookup(\"java:comp/env/jms/ConnectionFactory\")).createConnection(); c.start();"
				+ " javax.jms.Session s = c.createSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE); javax.jms.MessageConsumer consumer = s.createConsumer(q); "
				+ send + " javax.jms.TextMessage m = (javax.jms.TextMessage) consumer.receive(3000); c.close();"
				+ " webAppAccess.getVariables().setString(\"shown\", m == null ? \"none\" : " + shown + "); }"
				+ " catch (Exception e) { throw new RuntimeException(e); } }"));
	}

	@BeforeClass
	public static void start() throws Exception {
		runtime = new StartedRuntime("jms-ejb-builders-test", null);
		// Sends with the plain JMS API, where 1 is AUTO_ACKNOWLEDGE. The send uses the producer's
		// default delivery mode, so the expected output is plain 2.
		runtime.writeModel("jms/Plain", page(), receiving("javax.jms.Session s2 = c.createSession(false, 1); s2.createProducer(q).send(s2.createTextMessage(\"plain\"));"));
		// Both builders set Non-Persistent, so the message read back inside the same request shows
		// hello 1.
		runtime.writeModel("jms/Send", page(),
				call(5, "JMSSessionBuilder", input("Name", "jms") + input("ConnectionFactory", "java:comp/env/jms/ConnectionFactory")
						+ input("DestinationName", "java:comp/env/jms/queue/valvatia") + input("DestinationType", "Queue") + input("DeliveryMode", "Non-Persistent")),
				call(6, "JMSMessageBuilder", input("Name", "msg") + input("JMSSessionBuilder", "jms") + input("MessageType", "Text") + input("MessageSource", "hello")
						+ input("DeliveryMode", "Non-Persistent")),
				receiving("webAppAccess.callMethod(\"msg.invoke\");"));
		// Put only sends; it has no consumer, and its run method uses id 9 like receiving does. No
		// DeliveryMode is given, so Take later reads later 2.
		runtime.writeModel("jms/Put", page(), call(5, "JMSSessionBuilder", input("Name", "jms") + input("ConnectionFactory", "java:comp/env/jms/ConnectionFactory")
				+ input("DestinationName", "java:comp/env/jms/queue/valvatia") + input("DestinationType", "Queue")),
				call(6, "JMSMessageBuilder", input("Name", "msg") + input("JMSSessionBuilder", "jms") + input("MessageType", "Text") + input("MessageSource", "later")),
				call(9, "MethodBuilder", input("Name", "run") + input("Body", "{ webAppAccess.callMethod(\"msg.invoke\"); }")));
		// An empty send string makes run only receive, which picks up whatever Put left on the
		// queue.
		runtime.writeModel("jms/Take", page(), receiving(""));
		// The reply-to input names the same JNDI queue; the receiver shows the text and the
		// destination the message carries.
		runtime.writeModel("jms/ReplyTo", page(), call(5, "JMSSessionBuilder", input("Name", "jms") + input("ConnectionFactory", "java:comp/env/jms/ConnectionFactory")
				+ input("DestinationName", "java:comp/env/jms/queue/valvatia") + input("DestinationType", "Queue")),
				call(6, "JMSMessageBuilder", input("Name", "msg") + input("JMSSessionBuilder", "jms") + input("MessageType", "Text") + input("MessageSource", "ask")
						+ input("JMSReplyTo", "java:comp/env/jms/queue/valvatia")),
				receiving("webAppAccess.callMethod(\"msg.invoke\");", "m.getText() + \" \" + m.getJMSReplyTo()"));
		// The EJB Call builder makes the bean available as the variable greeter, which run casts
		// to Greeter and calls with Ada.
		runtime.writeModel("ejb/Call", page(),
				call(5, "EJBCallBuilder", input("Name", "greeter") + input("HomeClassName", "com.valvatia.start.GreeterHome") + input("RemoteClassName", "com.valvatia.start.Greeter")
						+ input("JndiContextFactory", "org.apache.openejb.core.LocalInitialContextFactory") + input("JNDIName", "GreeterBeanLocalHome")),
				call(6, "MethodBuilder", input("Name", "run") + input("Body", "{ webAppAccess.getVariables().setString(\"shown\","
						+ " ((com.valvatia.start.Greeter) webAppAccess.getVariables().getObject(\"greeter\")).greet(\"Ada\")); }")));
	}

	@AfterClass
	public static void stop() throws Exception {
		runtime.stop();
	}

	@Test
	public void jmsSendAndReceive() throws Exception {
		String body = runtime.get("/webengine/jms/Plain").body;
		assertTrue(body, body.contains("<span name=\"out\">plain 2</span>"));
		body = runtime.get("/webengine/jms/Send").body;
		assertTrue(body, body.contains("<span name=\"out\">hello 1</span>"));
	}

	/** The broker outlives the connections: a message sent in one request is received in the next. */
	@Test
	public void jmsAcrossRequests() throws Exception {
		// Put must be requested before Take; the message has to survive the end of Put's request
		// and connection.
		runtime.get("/webengine/jms/Put");
		String body = runtime.get("/webengine/jms/Take").body;
		assertTrue(body, body.contains("<span name=\"out\">later 2</span>"));
	}

	/** The message carries the reply-to destination named in JNDI. */
	@Test
	public void jmsMessageCarriesItsReplyTo() throws Exception {
		String body = runtime.get("/webengine/jms/ReplyTo").body;
		assertTrue(body, body.contains("<span name=\"out\">ask queue://valvatia</span>"));
	}

	@Test
	public void ejbCallReachesTheBean() throws Exception {
		String body = runtime.get("/webengine/ejb/Call").body;
		assertTrue(body, body.contains("<span name=\"out\">Hello Ada</span>"));
		// Requests jms/Plain again after the EJB container has started, to prove the web
		// application's JNDI lookups still resolve.
		body = runtime.get("/webengine/jms/Plain").body;
		assertTrue("the web application's JNDI names stay reachable after the container boots: " + body, body.contains("<span name=\"out\">plain 2</span>"));
	}
}
