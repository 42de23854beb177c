package com.valvatia.builders.webapp.methods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.valvatia.util.IXml;
import com.valvatia.webapp.RequestData;
import com.valvatia.webapp.WebAppAccess;

/** Portlet buttons, localized bundle data and SQL parameter names, as generated methods use them. */
public class MethodHelpersTest {

	@BeforeClass
	public static void root() {
		System.setProperty("valvatia.rootDirectory", "src/main/webapp/WEB-INF");
	}

	/** A bundle whose Menu value is a well-formed XML document. */
	public static class Labels extends ListResourceBundle {
		protected Object[][] getContents() {
			return new Object[][] { { "Title", "Orders" }, { "Menu", "<?xml version=\"1.0\"?><Menu><Item>Open</Item></Menu>" } };
		}
	}

	/** The first press of the tear-off button, with the state its link carries, tears the portlet off; the second puts it back. */
	@Test
	public void tearOffButtonTogglesTheTornOffState() {
		PortletContainer container = new PortletContainer();
		String link = container.getNewButtonState("TearOff", null);
		container.setButtonState(null, "news", "TearOff", container.getNewButtonState("TearOff", link));
		assertTrue(container.isPortletTornOff(null, "news"));
		link = container.getButtonState(null, "news", "TearOff");
		container.setButtonState(null, "news", "TearOff", container.getNewButtonState("TearOff", link));
		assertFalse(container.isPortletTornOff(null, "news"));
	}

	/** A bundle value holding one XML document is kept under its key, next to the plain text values. */
	@Test
	public void localeDataKeepsAnXmlValue() {
		IXml data = new RuntimeLocalizationHelper().getLocaleData(Labels.class.getName(), "en", "US");
		assertEquals("Orders", data.getText("Title"));
		assertEquals("Open", data.getText("Menu/Menu/Item"));
	}

	/** Each placeholder of an insert is named after the column at its own place in the list. */
	@Test
	public void insertPlaceholderAfterALiteralTakesItsOwnColumn() {
		SqlReadableParameterNameGenerator names = new SqlReadableParameterNameGenerator();
		assertEquals("{1=CITY}", names.getReadableParameterNames("insert into people (name, city) values ('Ann', ?)").toString());
		assertEquals("{1=NAME, 2=ZIP}", names.getReadableParameterNames("insert into people (name, city, zip) values (?, 'Oslo', ?)").toString());
	}

	/** A commit that fails is still thrown, and every connection of the transaction is released and forgotten. */
	@Test
	public void failedCommitStillReleasesEveryConnection() {
		final List<Connection> released = new ArrayList<Connection>();
		SqlTransactionHelper tx = new SqlTransactionHelper();
		for (final boolean fails : new boolean[] { true, false }) {
			tx.connectionMap.put(new SqlDataSource() {
				public Connection acquireConnection(WebAppAccess webAppAccess) { return null; }
				public void releaseConnection(WebAppAccess webAppAccess, Connection connection) { released.add(connection); }
			}, Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[] { Connection.class }, (p, m, a) -> {
				if (fails && m.getName().equals("commit")) throw new SQLException("down");
				return m.getName().equals("getAutoCommit") ? Boolean.FALSE : null;
			}));
		}
		try {
			tx.commit(null);
			fail("the failed commit is reported");
		} catch (SQLException e) {
			assertEquals("down", e.getMessage());
		}
		assertEquals(2, released.size());
		assertTrue(tx.connectionMap.isEmpty());
	}

	/** A cookie that the site sets again replaces the kept one instead of being sent beside it. */
	@Test
	public void embeddedPageKeepsTheLatestValueOfACookie() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		final int[] visits = { 0 };
		server.createContext("/", x -> {
			x.getResponseHeaders().add("Set-Cookie", "visit=" + ++visits[0] + "; Path=/");
			byte[] page = "<html><body>hi</body></html>".getBytes("UTF-8");
			x.getResponseHeaders().add("Content-Type", "text/html");
			x.sendResponseHeaders(200, page.length);
			x.getResponseBody().write(page);
			x.close();
		});
		server.start();
		try {
			Object request = Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class[] { HttpServletRequest.class },
					(p, m, a) -> m.getReturnType() == java.util.Enumeration.class ? Collections.emptyEnumeration() : m.getName().equals("getMethod") ? "GET" : null);
			Object requestData = Proxy.newProxyInstance(RequestData.class.getClassLoader(), new Class[] { RequestData.class }, (p, m, a) -> "http://localhost/");
			WebAppAccess access = (WebAppAccess) Proxy.newProxyInstance(WebAppAccess.class.getClassLoader(), new Class[] { WebAppAccess.class },
					(p, m, a) -> m.getName().equals("getHttpServletRequest") ? request : m.getName().equals("getRequestData") ? requestData : null);
			EmbeddedHTML embedded = new EmbeddedHTML("embedded", null);
			String url = "http://localhost:" + server.getAddress().getPort() + "/";
			embedded.retrieveData(access, url, new java.util.HashMap(), false);
			embedded.retrieveData(access, url, new java.util.HashMap(), false);
			assertEquals("[visit=2; Path=/]", embedded.cookies.toString());
		} finally {
			server.stop(0);
		}
	}
}
