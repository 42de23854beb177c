package com.valvatia.builders.webapp.methods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListResourceBundle;

import org.junit.BeforeClass;
import org.junit.Test;

import com.valvatia.util.IXml;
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
}
