/*
 * Tests the content model data helper with each runtime object it touches faked by JDK dynamic
 * proxies. The helper reads its settings from a variable's properties map. It exchanges criteria
 * and results as XML in variables named from the helper name plus a suffix. Both maps live on the
 * test instance, so tests preset inputs and read results there. One test takes a document through
 * create, path lookup, search, read and delete; the other checks that a create without a parent id
 * is refused.
 */
package com.valvatia.builders.webapp.methods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.Variables;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The content model access job: a document is created, found, read and deleted through the
 * helper that the Content Model Access builder adds, against the in-memory content repository.
 */
public class ContentModelDataHelperTest {
	@BeforeClass
	public static void runtimeRoot() {
		// A relative path, resolved against the working directory, so these tests must run from
		// the module root.
		System.setProperty("valvatia.rootDirectory", "src/main/webapp/WEB-INF");
	}

	/**
	 * Backing store of the fake Variables: getXml reads from it and setXml writes to it.
	 */
	private final Map<String, Object> variables = new HashMap<String, Object>();
	/**
	 * Returned as the properties of any variable the fake web app hands out; keys like Name and
	 * DocumentType set up the helper.
	 */
	private final Map<String, Object> properties = new HashMap<String, Object>();

	/**
	 * Each call is answered with the map entry for the method's name, whatever the arguments. A
	 * method with no entry returns null, and for a primitive return type the proxy then throws a
	 * NullPointerException.
	 */
	private static <T> T proxy(Class<T> type, final Map<String, Object> answers) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type },
				(p, method, args) -> answers.get(method.getName())));
	}

	/**
	 * Builds the chain access, web app, variable, properties, plus the map-backed Variables and a
	 * request whose locale is US English; anything not listed answers null.
	 */
	private WebAppAccess access() {
		Map<String, Object> variable = new HashMap<String, Object>();
		variable.put("getProperty", properties);
		Map<String, Object> webApp = new HashMap<String, Object>();
		webApp.put("getVariable", proxy(Variable.class, variable));
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("getLocale", Locale.US);
		// Variables needs its arguments, so it gets its own handler: getXml looks up the first
		// argument, setXml stores the second under the first, and every other method answers null.
		Variables vars = (Variables) Proxy.newProxyInstance(Variables.class.getClassLoader(), new Class[] { Variables.class },
				(p, method, args) -> method.getName().equals("getXml") ? variables.get(args[0])
						: method.getName().equals("setXml") ? variables.put((String) args[0], args[1]) : null);
		Map<String, Object> access = new HashMap<String, Object>();
		access.put("getWebApp", proxy(WebApp.class, webApp));
		access.put("getVariables", vars);
		access.put("getHttpServletRequest", proxy(HttpServletRequest.class, request));
		return proxy(WebAppAccess.class, access);
	}

	@Test
	public void documentIsCreatedFoundReadAndDeleted() throws Exception {
		properties.put("Name", "Docs");
		properties.put("DocumentType", "com.ibm.content.lotus.model.CollaborativeDocument");
		properties.put("DetailResultsContentHandling", "embed");
		properties.put("CharacterSetSelection", "declared");
		ContentModelDataHelper helper = new ContentModelDataHelper();
		helper.setName("Docs");
		WebAppAccess access = access();

		// The root's id, used as the parent in the create criteria.
		String root = helper.getIdForPath(access, "/");
		variables.put("DocsCreateCriteria", XmlUtil.parseXml("<DocsCreateCriteria><ParentID>" + root
				+ "</ParentID><CollectionPropertyName>children</CollectionPropertyName></DocsCreateCriteria>"));
		// The mime type declares its charset, in line with the "declared" character set selection
		// set above.
		variables.put("DocsDetail", XmlUtil.parseXml("<Docs><label>memo.txt</label><title>Quarterly memo</title>"
				+ "<dataMimeType>text/plain; charset=UTF-8</dataMimeType><data>Sales grew</data></Docs>"));
		helper.createDocument(access);

		// The new document's path is the root plus its label.
		String id = helper.getIdForPath(access, "/memo.txt");
		assertNotNull(id);
		variables.put("DocsSearchCriteria", XmlUtil.parseXml("<DocsSearchCriteria><SearchType>web</SearchType>"
				+ "<SearchSubpaths>true</SearchSubpaths><SearchString>quarterly</SearchString></DocsSearchCriteria>"));
		helper.findDocuments(access);
		IXml results = (IXml) variables.get("DocsSearchResults");
		assertEquals(1, results.getChildren().size());
		// Results hold one Docs element per hit, each carrying the document id.
		assertEquals(id, results.getText("Docs/id"));

		variables.put("DocsGetCriteria", XmlUtil.parseXml("<DocsGetCriteria><DocumentID>" + id + "</DocumentID></DocsGetCriteria>"));
		helper.getDocument(access);
		IXml detail = (IXml) variables.get("DocsDetail");
		assertEquals("Quarterly memo", detail.getText("title"));
		assertEquals("Sales grew", detail.getText("data"));
		// A freshly created document is at revision 1.
		assertEquals("1", detail.getText("revision"));

		// No new criteria are set; the delete works from the variables the read left in place.
		helper.deleteDocument(access);
		try {
			// Reading the deleted document again must throw.
			helper.getDocument(access);
			fail();
		} catch (WebAppRuntimeException e) {
			// the document is gone
		}
	}

	@Test
	public void createWithoutParentIsRefused() throws Exception {
		properties.put("Name", "Docs");
		properties.put("DocumentType", "com.ibm.content.lotus.model.CollaborativeDocument");
		ContentModelDataHelper helper = new ContentModelDataHelper();
		helper.setName("Docs");
		// No DocsCreateCriteria is set, so the helper finds no ParentID.
		variables.put("DocsDetail", XmlUtil.parseXml("<Docs><label>orphan.txt</label></Docs>"));
		try {
			helper.createDocument(access());
			fail();
		} catch (WebAppRuntimeException e) {
			// The message is compared exactly, so any change to its wording breaks this test.
			assertEquals("No ParentID was supplied in the create criteria.", e.getMessage());
		}
	}
}
