package com.valvatia.builders.webapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.WebAppImpl;

/**
 * The key that SQL to XML Schema stores in its builder inputs after a generation, made from the
 * inputs that its SQL Data Source builder exports.
 */
public class SqlToXmlSchemaBuilderTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/** The runtime's settings, from a copy of WEB-INF/config. */
	@BeforeClass
	public static void copy() throws Exception {
		File root = new File(tmp.getRoot(), "WEB-INF");
		FileUtils.copyDirectory(new File("src/main/webapp/WEB-INF/config"), new File(root, "config"));
		new File(root, "logs").mkdirs();
		System.setProperty("valvatia.rootDirectory", root.getPath());
	}

	private static String key(String password, String credentials) {
		WebApp webApp = new WebAppImpl(null);
		IXml inputs = XmlUtil.create("Builder").addChildElement("Inputs");
		inputs.addChildWithText("DataSourceName", "jdbc/Orders");
		inputs.addChildWithText("DataSourcePassword", password);
		inputs.addChildWithText("JndiSecurityCredentials", credentials);
		webApp.addVariable("db_exportedInputs", "XMLData").setValue(inputs.getParentElement());
		return new SqlToXmlSchemaBuilder().getCacheKey(webApp, null, "db", "stmt", "xform");
	}

	/** The key holds neither the password nor the credentials, and still changes with them. */
	@Test
	public void cacheKeyHoldsNoSecretButChangesWithIt() {
		String key = key("s3cret", "t0ken");
		assertFalse(key, key.contains("s3cret") || key.contains("t0ken"));
		assertNotEquals(key, key("other", "t0ken"));
		assertNotEquals(key, key("s3cret", "other"));
	}
}
