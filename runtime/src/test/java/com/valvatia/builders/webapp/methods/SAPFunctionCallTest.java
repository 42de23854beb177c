/*
 * Once per class, defines a user BCUSER on the SapSystem "sap.test" and a function module
 * Z_ORDER_TOTAL. The module sums the QTY of every ITEMS row and exports the CUSTOMER import joined
 * to that sum as TOTAL. Tests reach the module only through SAPAccess, built from logon
 * properties, and SAPCall: imports and tables are set, execute runs the module, and the exports
 * and tables are read back as XML. A wrong password must surface as a SecurityException naming the
 * user and host.
 */
package com.valvatia.builders.webapp.methods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sap.mw.jco.JCO;
import com.valvatia.util.IXml;
import com.valvatia.util.NameValuePair;
import com.valvatia.util.XmlUtil;

import standin.sap.FunctionModule;
import standin.sap.MetaData;
import standin.sap.SapSystem;

/** Calling a function module through SAPAccess and SAPCall. */
public class SAPFunctionCallTest {

	@BeforeClass
	public static void system() {
		System.setProperty("valvatia.rootDirectory", "src/main/webapp/WEB-INF");
		// ZITEM rows carry MATNR at index 0 and QTY at index 1.
		MetaData item = new MetaData("ZITEM").field("MATNR").field("QTY");
		SapSystem.get("sap.test").addUser("BCUSER", "pw").define(new FunctionModule("Z_ORDER_TOTAL", "Order total",
				new MetaData("IMPORTS").field("CUSTOMER"), new MetaData("EXPORTS").field("TOTAL"),
				new MetaData("TABLES").table("ITEMS", item)) {
			// Runs inside execute, on the function object that holds the values the SAPCall has
			// set.
			protected void run(SapSystem system, JCO.Function call) {
				JCO.Table items = call.getTableParameterList().getTable("ITEMS");
				int total = 0;
				// setRow moves the table's current row before getString(1) reads its QTY; a QTY
				// that is not a number would throw NumberFormatException.
				for (int i = 0; i < items.getNumRows(); i++) {
					items.setRow(i);
					total += Integer.parseInt(items.getString(1));
				}
				// CUSTOMER is the only import, at index 0. With C1 and quantities 2 and 5, TOTAL
				// becomes C1:7.
				call.getExportParameterList().setValue(call.getImportParameterList().getString(0) + ":" + total, "TOTAL");
			}
		});
	}

	private static Properties logon(String password) {
		Properties p = new Properties();
		p.setProperty(SAPAccess.PROP_HOST_SERVER, "sap.test");
		p.setProperty(SAPAccess.PROP_USERNAME, "BCUSER");
		p.setProperty(SAPAccess.PROP_PASSWORD, password);
		return p;
	}

	@Test
	public void callFillsExportsFromImportsAndTables() throws Exception {
		SAPCall call = new SAPAccess(logon("pw")).createSAPCall("Z_ORDER_TOTAL");
		call.setImportsValue("CUSTOMER", "C1");
		// Tables holds one child per table, here ITEMS, whose ZITEM rows give their fields by
		// name.
		call.setTablesXML(XmlUtil.parseXml("<Tables><ITEMS><ZITEM><MATNR>M1</MATNR><QTY>2</QTY></ZITEM>"
				+ "<ZITEM><MATNR>M2</MATNR><QTY>5</QTY></ZITEM></ITEMS></Tables>"));
		call.execute();
		assertEquals("C1:7", call.getExportsXML().getText("TOTAL"));
		IXml items = call.getTableXML("ITEMS");
		assertEquals(2, items.getChildren().size());
	}

	@Test
	public void functionListComesFromTheSearchFunction() {
		// Z_* matches the one module defined, so the list holds a single NameValuePair whose name
		// is the function.
		List functions = new SAPAccess(logon("pw")).getFunctionList("Z_*");
		assertEquals(1, functions.size());
		assertEquals("Z_ORDER_TOTAL", ((NameValuePair) functions.get(0)).getName());
	}

	@Test
	public void wrongPasswordFailsTheCall() {
		try {
			// The refusal may come while creating or while executing the call; either way it must
			// be a SecurityException with this exact message.
			new SAPAccess(logon("bad")).createSAPCall("Z_ORDER_TOTAL").execute();
			fail();
		} catch (SecurityException e) {
			assertEquals("Name or password is incorrect (repeat logon): BCUSER@sap.test", e.getMessage());
		}
	}
}
