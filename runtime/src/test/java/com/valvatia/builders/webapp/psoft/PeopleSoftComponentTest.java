/*
 * Registers on the CIServer at localhost:9100 a user PS and an EMPLOYEE component with key EMPLID,
 * search field NAME, field DEPT and a PHONES collection keyed by TYPE, then inserts Ada (100) and
 * Alan (200). ci() logs on through PSAccess with HostServer, UserName and Password properties and
 * opens a CompInterface on EMPLOYEE. Tests drive get, setProperties followed by save, and find,
 * and check results against the instances held by the shared component. Only the update test
 * changes stored data (Ada's), and the other tests look only at Alan or at unknown keys, so test
 * order does not affect them.
 */
package com.valvatia.builders.webapp.psoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import standin.psoft.CIServer;

/** Get, update and find through PSAccess and CompInterface. */
public class PeopleSoftComponentTest {
	/**
	 * Kept so a test can read the stored instances directly after a save, bypassing the
	 * CompInterface.
	 */
	private static CIServer.Component employee;

	@BeforeClass
	public static void server() {
		System.setProperty("valvatia.rootDirectory", "src/main/webapp/WEB-INF");
		employee = CIServer.get("localhost:9100").addUser("PS", "pw").define("EMPLOYEE");
		employee.key("EMPLID", 1, "Employee ID").searchField("NAME", 1, "Name").field("DEPT", 1, "Department", false);
		employee.collection("PHONES", "Phones").rowKey("TYPE", 1, "Type").field("NUMBER", 1, "Number", false);
		Map<String, Object> home = new HashMap<>();
		home.put("TYPE", "HOME");
		home.put("NUMBER", "111");
		// Each PHONES value is a mutable ArrayList of field maps. Ada starts with one HOME phone
		// and Alan with none.
		employee.insert("EMPLID", "100", "NAME", "Ada", "DEPT", "R&D", "PHONES", new ArrayList<>(Arrays.asList(home)));
		employee.insert("EMPLID", "200", "NAME", "Alan", "DEPT", "Ops", "PHONES", new ArrayList<>());
	}

	private static CompInterface ci() {
		Properties p = new Properties();
		p.setProperty("HostServer", "localhost:9100");
		p.setProperty("UserName", "PS");
		p.setProperty("Password", "pw");
		return new PSAccess(p).getCompInterface("EMPLOYEE");
	}

	@Test
	public void getThenUpdateReplacesFieldsAndRows() throws Exception {
		CompInterface ci = ci();
		// Key fields go in as children of GetKeys. The detail comes back with NAME readable by
		// path.
		IXml detail = ci.get(XmlUtil.parseXml("<GetKeys><EMPLID>100</EMPLID></GetKeys>"));
		assertEquals("Ada", detail.getText("NAME"));
		// DEPT is given plainly and PHONES as PHONES_Row rows. With both flags true, the save
		// leaves only the WORK 222 row, as the checks below show.
		ci.setProperties(XmlUtil.parseXml("<Detail><DEPT>Lab</DEPT><PHONES><PHONES_Row><TYPE>WORK</TYPE><NUMBER>222</NUMBER></PHONES_Row></PHONES></Detail>"),
				true, true);
		assertTrue(ci.save());
		// Index 0 is Ada, the first instance inserted.
		Map<String, Object> stored = employee.instances().get(0);
		assertEquals("Lab", stored.get("DEPT"));
		List<?> phones = (List<?>) stored.get("PHONES");
		assertEquals(1, phones.size());
		assertEquals("WORK", ((Map<?, ?>) phones.get(0)).get("TYPE"));
	}

	@Test
	public void getWithUnknownKeysGivesNull() throws Exception {
		assertNull(ci().get(XmlUtil.parseXml("<GetKeys><EMPLID>999</EMPLID></GetKeys>")));
	}

	@Test
	public void findReturnsTheKeysOfEachMatch() throws Exception {
		List keys = new ArrayList();
		// NAME Al matches Alan but not Ada, so one result holding EMPLID 200.
		IXml results = ci().find(XmlUtil.parseXml("<FindKeys><NAME>Al</NAME></FindKeys>"), "keys", keys);
		assertEquals(1, results.getChildren().size());
		assertEquals("200", ((IXml) results.getChildren().get(0)).getText("EMPLID"));
	}

	@Test
	public void findTakesTheBehaviourInAnyCase() throws Exception {
		// The behaviour name Keys, capitalised unlike in the test above, gives the same single
		// match.
		IXml results = ci().find(XmlUtil.parseXml("<FindKeys><NAME>Al</NAME></FindKeys>"), "Keys", new ArrayList());
		assertEquals(1, results.getChildren().size());
		assertEquals("200", ((IXml) results.getChildren().get(0)).getText("EMPLID"));
	}
}
