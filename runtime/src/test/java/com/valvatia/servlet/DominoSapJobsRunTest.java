package com.valvatia.servlet;

import static com.valvatia.servlet.StartedRuntime.call;
import static com.valvatia.servlet.StartedRuntime.input;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Domino View &amp; Form (its base model WEB-INF/models/factory/portletbase/domino_view_base), Domino
 * Formula and Domino Attachment, SAP Help Values and SAP Batch, run behind the licence check on the
 * stand-in servers whose data files the settings name.
 */
public class DominoSapJobsRunTest {

	private static StartedRuntime runtime;

	private static String data(String name, String text) throws Exception {
		File f = new File("target/dominosap-" + name + ".txt").getAbsoluteFile();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("standin.domino.data", data("domino", "server|dom5\nuser|reader|secret\ndatabase|names.nsf\nform|Person|FirstName|LastName\n"
				+ "view|People|Person|Last Name=LastName|First Name=FirstName\ndocument|Person|FirstName=Ada|LastName=Lovelace\n"
				+ "document|Person|FirstName=Grace|LastName=Hopper\n"));
		runtime = new StartedRuntime("domino-sap-jobs-run-test", null);
		runtime.writeModel("ds/People", call(1, "DominoViewAndFormBuilder", input("Name", "people") + input("ServerName", "dom5") + input("UserName", "reader")
				+ input("Password", "secret") + input("DatabaseName", "names.nsf") + input("ViewName", "People") + input("DocSchemaFormName", "Person")
				+ input("DocumentSupport", "MakeFormPages") + input("DocumentLinkField", "Last_Name") + input("MakeDocUIFromSchema", "true")
				+ input("DocViewEnabled", "true") + input("DocEditEnabled", "true") + input("DocCreateEnabled", "true") + input("DocDeleteEnabled", "true")));
	}

	@AfterClass
	public static void stop() throws Exception {
		runtime.stop();
	}

	private static String href(String page, String action) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("href='(/webengine/[^']*Action!" + action + ")'").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	/** Posts the page's form to the action as a browser does: its inputs with their values, some changed. */
	private static String submit(String page, String action, String... changes) throws Exception {
		java.util.Map<String, String> fields = new java.util.LinkedHashMap<>();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("<input[^>]*name=\"([^\"]*)\"[^>]*value=(?:'([^']*)'|\"([^\"]*)\")").matcher(page);
		while (m.find())
			fields.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
		for (int i = 0; i < changes.length; i += 2)
			fields.put(changes[i], changes[i + 1]);
		StringBuilder body = new StringBuilder();
		for (java.util.Map.Entry<String, String> e : fields.entrySet())
			body.append(body.length() == 0 ? "" : "&").append(java.net.URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(java.net.URLEncoder.encode(e.getValue(), "UTF-8"));
		return runtime.post(href(page, action), body.toString(), null).body;
	}

	/** The view lists the documents; a row's link shows its document, whose form edits it; a new one is created, one deleted. */
	@Test
	public void dominoViewAndFormListsShowsEditsCreatesDeletes() throws Exception {
		String view = runtime.get("/webengine/ds/People").body;
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("href='([^']*)'[^>]*>Hopper<").matcher(view);
		assertTrue(view, view.contains("Lovelace") && m.find());
		String doc = runtime.get(m.group(1).replace("&amp;", "&")).body;
		assertTrue(doc, doc.contains("Grace") && doc.contains("Hopper"));
		String edit = runtime.get(href(doc, "peopleDocEditPage")).body;
		String saved = submit(edit, "peoplesaveDocument", "LastName", "Murray");
		String create = runtime.get(href(saved, "peoplenewDocument")).body;
		String created = submit(create, "peoplecreateDocument", "FirstName", "Katherine", "LastName", "Johnson");
		m = java.util.regex.Pattern.compile("href='([^']*)'[^>]*>Lovelace<").matcher(created);
		assertTrue(created, m.find());
		String deleted = runtime.get(href(runtime.get(m.group(1).replace("&amp;", "&")).body, "peopledeleteDocument")).body;
		assertTrue(deleted, deleted.contains(">Murray<") && deleted.contains(">Johnson<") && !deleted.contains("Hopper") && !deleted.contains("Lovelace"));
	}
}
