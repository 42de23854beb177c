/*
 * Starts one runtime copy for the class, writes a static host page and three models into it, then
 * drives them over HTTP. r20/Hello goes through the /syndicator path, where the model's page comes
 * back as script text, and r21/Tags and r21/Export go through /webengine. Every request passes
 * through the shared StartedRuntime, whose stored cookie keeps the class's tests in one server
 * session. The exception is get with a User-Agent, which runs that one request in a fresh session
 * and drops that session's cookie afterwards.
 */
package com.valvatia.servlet;

import static com.valvatia.servlet.StartedRuntime.call;
import static com.valvatia.servlet.StartedRuntime.input;
import static com.valvatia.servlet.StartedRuntime.xmlInput;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebAppAccess;

/**
 * A model syndicated into a plain HTML page (R20), the bs_controls.tld tags and the Excel Export
 * builder's downloads (R21), behind the licence check.
 */
public class SyndicationTagsTest {

	/**
	 * Shared by every test of the class, and its cookie field carries the session from one test to
	 * the next.
	 */
	private static StartedRuntime runtime;

	/** The rows of the categoryViewRow tag: three rows, the third one hidden. */
	public static class Rows {
		/**
		 * Gives the categoryViewRow tag named rows its rows; r21/Tags links this class under the
		 * name rows, and each R element is one row.
		 */
		public IXml initRow(WebAppAccess webAppAccess) throws Exception {
			return XmlUtil.parseXml("<Rows><R n=\"1\"/><R n=\"2\"/><R n=\"3\"/></Rows>");
		}

		/**
		 * Decides for each row whether it is drawn. n 1 and 2 give true and n 3 gives false, so
		 * the page shows two rows.
		 */
		public Boolean showDefaultRow(WebAppAccess webAppAccess, IXml row) {
			return !"3".equals(row.getAttribute("n"));
		}
	}

	/**
	 * Id 99 keeps this call apart from the numbered calls of each model, which use ids up to 7.
	 */
	private static String main(String page) {
		return call(99, "ActionListBuilder", input("Name", "main") + xmlInput("Actions", "<Actions><Action><ActionName>" + page + "</ActionName></Action></Actions>"));
	}

	/**
	 * Runs once, before any test of the class.
	 */
	@BeforeClass
	public static void start() throws Exception {
		// Only a name and a null models folder, so the copy sits at target/syndication-tags-test
		// under the root context path, with no extra settings.
		runtime = new StartedRuntime("syndication-tags-test", null);
		// A static page outside the models, served by the web app as a file. Its script tag asks
		// for the rendered model and names this page as the one to return to.
		Files.write(new File(runtime.webRoot, "host.html").toPath(),
				"<html><body><script src=\"/syndicator/r20/Hello?.render=1&.redirect=/host.html\"></script></body></html>".getBytes(StandardCharsets.UTF_8));
		// The models are written into the running copy before any test asks for them. The link and
		// the button set message to different texts, so a later render shows which action ran.
		runtime.writeModel("r20/Hello",
				call(1, "VariableBuilder", input("Name", "message") + input("Type", "String") + input("Value", "first value")),
				call(2, "PageBuilder", input("Name", "page1") + input("PageData",
						"<html><body><span name=\"shown\"></span><span name=\"byLink\"></span><form name=\"form1\"><span name=\"set\"></span></form></body></html>")),
				call(3, "TextBuilder", input("PageLocation", "Page page1 NameSearch shown") + input("Value", "${Variables/message}")),
				call(4, "MethodBuilder", input("Name", "setByLink") + input("Body", "{ webAppAccess.getVariables().setString(\"message\", \"Set by the link\"); }")),
				call(5, "LinkBuilder", input("PageLocation", "Page page1 NameSearch byLink") + input("Text", "Link") + input("Action", "setByLink")),
				call(6, "MethodBuilder", input("Name", "setByButton") + input("Body", "{ webAppAccess.getVariables().setString(\"message\", \"Set by the button\"); }")),
				call(7, "ButtonBuilder", input("PageLocation", "Page page1 NameSearch set") + input("Label", "Set") + input("Action", "setByButton")),
				main("page1"));
		// The page uses two tags of bs_controls.tld, which the taglib directive call binds to the
		// prefix bs. page2 shows only the variable cached, the key that the cacheContent tag
		// names.
		runtime.writeModel("r21/Tags",
				call(1, "VariableBuilder", input("Name", "cached") + input("Type", "String")),
				call(2, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><bs:cacheContent key=\"cached\"><b>kept</b></bs:cacheContent>"
						+ "<table><bs:categoryViewRow name=\"rows\"><tr><td>row</td></tr></bs:categoryViewRow></table></body></html>")),
				call(3, "JSPDirectiveBuilder", input("DirectiveName", "taglib") + input("PageName", "page1") + input("attr_uri", "/WEB-INF/bs_controls.tld")
						+ input("attr_prefix", "bs")),
				call(4, "LinkedJavaObjectBuilder", input("Name", "rows") + input("ClassName", Rows.class.getName())),
				call(5, "PageBuilder", input("Name", "page2") + input("PageData", "<html><body><span name=\"shown\"></span></body></html>")),
				call(6, "TextBuilder", input("PageLocation", "Page page2 NameSearch shown") + input("Value", "${Variables/cached}")),
				main("page1"));
		// The Excel Export call reads the table named table1 on page1 and puts its Export button
		// in the export span. ExportFileName fruit gives the file name that excelExport asks for.
		runtime.writeModel("r21/Export",
				call(1, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><table name=\"table1\" class=\"t\"><tr><td>Apples</td><td>3</td></tr></table>"
						+ "<form name=\"form1\"><span name=\"export\"></span></form></body></html>")),
				call(2, "ExcelExportBuilder", input("Name", "xl") + input("AddButtonControl", "Button") + input("ButtonLabel", "Export")
						+ input("ButtonLocation", "Page page1 NameSearch export") + input("DataProviderType", "PageElement") + input("PageSourceData", "page1")
						+ input("PageElementSourceData", "table1") + input("ExportFileName", "fruit")),
				main("page1"));
	}

	@AfterClass
	public static void stop() throws Exception {
		// Stops this class's Tomcat; the copy on disk stays until the next StartedRuntime of the
		// same name deletes and recopies it.
		runtime.stop();
	}

	/** Without .redirect an action runs and answers with nothing; with it, the browser goes back to the host page. */
	@Test
	public void syndicatedModel() throws Exception {
		// The host page is a plain file, so its body must still hold the script tag unchanged.
		assertTrue(runtime.get("/host.html").body.contains("/syndicator/r20/Hello?.render=1&.redirect=/host.html"));
		// Without .redirect, the render answers with script text that writes the page. That text
		// carries the initial value of message and the link's action URL.
		String page = runtime.get("/syndicator/r20/Hello?.render=1").body;
		assertTrue(page, page.startsWith("document.write(") && page.contains("first value") && page.contains("/syndicator/r20/Hello/Action!setByLink"));
		// Runs in the same session through the stored cookie; the reply itself is not checked.
		runtime.get("/syndicator/r20/Hello/Action!setByLink");
		// The render reads message from the session the link's action changed.
		assertTrue(runtime.get("/syndicator/r20/Hello?.render=1").body.contains("Set by the link"));

		// With .redirect given, the page's action URLs pass it on percent-encoded twice: / becomes
		// %2F, and its % becomes %25, giving %252F.
		page = runtime.get("/syndicator/r20/Hello?.render=1&.redirect=/host.html").body;
		assertTrue(page, page.contains("/syndicator/r20/Hello/Action!setByButton") && page.contains(".redirect=%252Fhost.html"));
		// A null content type posts set=Set as a form, as the button would. The connection does
		// not follow redirects, so the 302 itself comes back.
		StartedRuntime.Reply action = runtime.post("/syndicator/r20/Hello/Action!setByButton?.redirect=%252Fhost.html", "set=Set", null);
		assertEquals(302, action.status);
		// The button's method ran in the session even though the reply was only a redirect.
		assertTrue(runtime.get("/syndicator/r20/Hello?.render=1").body.contains("Set by the button"));
	}

	/**
	 * The script gives the session id to the window as its links do, not when it comes from a cookie;
	 * an action goes back only to the host page that the session's script named.
	 */
	@Test
	public void sessionIdAndRedirectStayWithTheHostPage() throws Exception {
		// With a User-Agent, this request sends no cookie and so starts a new session. The cookie
		// it gets back is dropped when get restores the class's cookie.
		String fresh = runtime.get("/syndicator/r20/Hello?.render=1", "browser").body;
		// The script ends with the id in single quotes followed by a semicolon. For a body ending
		// in ='abc'; the substring runs from after =' to before '; and gives abc.
		String id = fresh.substring(fresh.lastIndexOf("='") + 2, fresh.length() - 2);
		// No cookie was sent, so the links carry the same id as a ;jsessionid path parameter.
		assertTrue(fresh, id.length() > 0 && fresh.contains(";jsessionid=" + id));
		// Makes sure the class's session exists and its cookie is stored, in case this test runs
		// first, so the next request sends it.
		runtime.get("/syndicator/r20/Hello?.render=1");
		// When the session comes from the cookie, the script hands the window an empty id.
		assertTrue(runtime.get("/syndicator/r20/Hello?.render=1").body.endsWith("window['bstsid']='';"));
		// A fresh session whose script never named host.html: the action runs but answers 200, not
		// a 302 to the host page.
		assertEquals(200, runtime.get("/syndicator/r20/Hello/Action!setByLink?.redirect=%252Fhost.html", "browser").status);
	}

	/**
	 * The cacheContent tag draws its body, and categoryViewRow draws one row for each row that
	 * Rows lets through.
	 */
	@Test
	public void tagsOfBsControls() throws Exception {
		// The rendered page writes tag names in upper case, hence <B> and <TD>. split with limit
		// -1 keeps trailing empty pieces, so two occurrences of the row give exactly three pieces.
		String page = runtime.get("/webengine/r21/Tags").body;
		assertTrue(page, page.contains("<B>kept</B>") && page.split("<TD>row</TD>", -1).length == 3);
		// Runs in the same session as the render above, whose cacheContent tag is expected to have
		// filled the variable that page2 shows.
		assertTrue(runtime.get("/webengine/r21/Tags/Action!page2").body.contains("kept"));
	}

	/** The table, filtered by the helper, through /excelexport and through the button's back channel. */
	@Test
	public void excelExport() throws Exception {
		// The page is fetched first in this session, and its HTML gives the button's URL below.
		String page = runtime.get("/webengine/r21/Export").body;
		// The path joins the builder name xl, the model r21/Export with its slash as _, and the
		// ExportFileName fruit with .xls.
		StartedRuntime.Reply file = runtime.get("/excelexport/xl_r21_Export/fruit.xls");
		assertTrue(file.body, file.body.contains("<table name=\"table1\" class=\"t\"") && file.body.contains("<td>Apples</td>"));
		// Starts 8 characters after the match, past action=", so at /ajax/. Stops at the quote
		// that closes the attribute, just before the form's first INPUT tag.
		String url = page.substring(page.indexOf("action=\"/ajax/") + 8, page.indexOf("\"><INPUT"));
		assertTrue(url, url.startsWith("/ajax/fruit.xls?"));
		// Posts the content field as the button's form would; the answer wraps what was posted in
		// a span inside BODY.
		file = runtime.post(url, "content=Apples", null);
		assertTrue(file.status + file.body, file.body.contains("<BODY><span>Apples</span></BODY>"));
	}
}
