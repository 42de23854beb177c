package com.valvatia.builders.webapp.methods;

import static org.junit.Assert.assertEquals;

import java.util.ListResourceBundle;

import org.junit.BeforeClass;
import org.junit.Test;

import com.valvatia.util.IXml;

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

	/** A bundle value holding one XML document is kept under its key, next to the plain text values. */
	@Test
	public void localeDataKeepsAnXmlValue() {
		IXml data = new RuntimeLocalizationHelper().getLocaleData(Labels.class.getName(), "en", "US");
		assertEquals("Orders", data.getText("Title"));
		assertEquals("Open", data.getText("Menu/Menu/Item"));
	}
}
