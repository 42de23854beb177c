/*
 * Runs the view-and-form, formula, attachment, help-values and batch builders against servers
 * whose data come from two text files. Their paths are placed in system properties before the
 * runtime is constructed. Most view-and-form models get their remaining inputs from initial, which
 * copies each InitialValue out of the builder's definition. The tests move through pages as a
 * browser would: href pulls an action link from the markup, and submit posts a form back with some
 * fields changed. Several tests change documents, and the data files are rewritten each time the
 * class starts.
 */
package com.valvatia.servlet;

import static com.valvatia.servlet.StartedRuntime.call;
import static com.valvatia.servlet.StartedRuntime.input;
import static com.valvatia.servlet.StartedRuntime.xmlInput;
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

	/**
	 * Set in start after both system properties exist, and stopped in stop.
	 */
	private static StartedRuntime runtime;

	/**
	 * Files.write replaces any earlier file, so every run of the class starts from this exact
	 * text. The absolute path is returned so the property does not depend on the working
	 * directory.
	 */
	private static String data(String name, String text) throws Exception {
		File f = new File("target/dominosap-" + name + ".txt").getAbsoluteFile();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	@BeforeClass
	public static void start() throws Exception {
		// Must be set before the runtime is constructed two statements below. In the sales
		// database the Order form declares Amount with :number, which is the item the Orders test
		// expects to see shown with all four decimals.
		System.setProperty("standin.domino.data", data("domino", "server|dom5\nuser|reader|secret\ndatabase|names.nsf\nform|Person|FirstName|LastName\n"
				+ "view|People|Person|Last Name=LastName|First Name=FirstName\ndocument|Person|FirstName=Ada|LastName=Lovelace\n"
				+ "document|Person|FirstName=Grace|LastName=Hopper\ndatabase|mail.nsf\nform|Memo|Subject\nview|Memos|Memo|Subject=Subject\n"
				+ "document|Memo|Subject=Quarterly report\nattachment|Body|report.pdf\ndocument|Memo|Subject=Minutes\ndocument|Memo|Subject=Agenda\n"
				+ "database|staff.nsf\nform|Person|FirstName|LastName\nview|Staff|Person|Last Name=LastName\ndocument|Person|FirstName=Alan|LastName=Turing\n"
				+ "database|sales.nsf\nform|Order|Item|Amount:number\nview|Orders|Order|Item=Item\ndocument|Order|Item=Valve|Amount=1234.5678\n"));
		// Supplies the function, row, help-value and transaction lines that the HelpValues and
		// Batch models rely on.
		System.setProperty("standin.sap.data", data("sap", "system|localhost\nuser|DEVELOPER|secret\nfunction|Z_CUSTOMERS|Customers|CUSTOMERS|ID,CITY\n"
				+ "row|Z_CUSTOMERS|1|Berlin\nhelpvalue|CITY|BER|Berlin\nhelpvalue|CITY|PAR|Paris\ntransaction|ZCUST|Z_CUSTOMERS\n"));
		// Must come before any call to initial, which reads a definition under runtime.webRoot.
		runtime = new StartedRuntime("domino-sap-jobs-run-test", null);
		// initial appends the definition's initial values for every input not given here, so this
		// call is complete in the way a newly started designer call would be.
		runtime.writeModel("ds/People", call(1, "DominoViewAndFormBuilder", initial(input("Name", "people") + input("ServerName", "dom5") + input("UserName", "reader")
				+ input("Password", "secret") + input("DatabaseName", "names.nsf") + input("ViewName", "People") + input("DocSchemaFormName", "Person")
				+ input("DocumentSupport", "MakeFormPages") + input("DocumentLinkField", "Last_Name") + input("MakeDocUIFromSchema", "true")
				+ input("DocViewEnabled", "true") + input("DocEditEnabled", "true") + input("DocCreateEnabled", "true") + input("DocDeleteEnabled", "true"))));
		// firstUnid takes the UNID of the first row in the view, and the formula and the
		// attachment builders both work on that document.
		runtime.writeModel("ds/Memo", call(1, "DominoViewBuilder", input("Name", "memos") + input("ServerName", "dom5") + input("UserName", "reader")
				+ input("Password", "secret") + input("DatabaseName", "mail.nsf") + input("ViewName", "Memos")),
				call(2, "MethodBuilder", input("Name", "firstUnid") + input("ReturnType", "String")
						+ input("Body", "{ return ((IXml) webAppAccess.callMethod(\"memos.getViewData\")).getFirstChildElement().getText(\"UNID\"); }")),
				call(3, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><span name=\"subject\"></span><span name=\"files\"></span></body></html>")),
				call(4, "DominoFormulaBuilder", input("Name", "subject") + input("PageLocation", "Page page1 NameSearch subject") + input("Formula", "@UpperCase(Subject)")
						+ input("ViewLJO", "memos") + input("DocumentUNID", "${MethodCall/firstUnid}")),
				call(5, "DominoAttachmentBuilder", input("Name", "files") + input("PageLocation", "Page page1 NameSearch files") + input("Item", "Body")
						+ input("ViewLJO", "memos") + input("DocumentUNID", "${MethodCall/firstUnid}")),
				call(6, "ActionListBuilder", input("Name", "main") + xmlInput("Actions", "<Actions><Action><ActionName>page1</ActionName></Action></Actions>")));
		// RowsPerPage 1 puts a single document on each page, and ShowSearch adds the search field
		// that the paging test posts to.
		runtime.writeModel("ds/Memos", call(1, "DominoViewAndFormBuilder", initial(input("Name", "memos") + input("ServerName", "dom5") + input("UserName", "reader")
				+ input("Password", "secret") + input("DatabaseName", "mail.nsf") + input("ViewName", "Memos") + input("DocSchemaFormName", "Memo")
				+ input("DocumentSupport", "MakeFormPages") + input("DocumentLinkField", "Subject") + input("DocViewEnabled", "true")
				+ input("DoDataPaging", "true") + input("RowsPerPage", "1") + input("ShowSearch", "true")
				+ input("DocEditEnabled", "true") + input("DocDeleteEnabled", "true") + input("MakeDocUIFromSchema", "true")
				+ input("AddDocEditColumn", "true") + input("AddDocDeleteColumn", "true"))));
		// Shared by ds/Staff, which adds delete with confirmation, and ds/StaffOwn, which edits
		// through the page written below.
		String staff = input("Name", "staff") + input("ServerName", "dom5") + input("UserName", "reader") + input("Password", "secret") + input("DatabaseName", "staff.nsf")
				+ input("ViewName", "Staff") + input("DocSchemaFormName", "Person") + input("DocumentSupport", "MakeFormPages") + input("DocumentLinkField", "Last_Name")
				+ input("DocViewEnabled", "true") + input("DocEditEnabled", "true") + input("AddDocEditColumn", "true");
		runtime.writeModel("ds/Staff", call(1, "DominoViewAndFormBuilder", initial(staff + input("DocDeleteEnabled", "true") + input("AddDocDeleteColumn", "true")
				+ input("DocDeleteConfirm", "true"))));
		runtime.writeModel("ds/StaffOwn", call(1, "DominoViewAndFormBuilder", initial(staff + input("DocEditPageURL", "/pages/staff_edit.html"))));
		runtime.writeModel("ds/Orders", call(1, "DominoViewAndFormBuilder", initial(input("Name", "orders") + input("ServerName", "dom5") + input("UserName", "reader")
				+ input("Password", "secret") + input("DatabaseName", "sales.nsf") + input("ViewName", "Orders") + input("DocSchemaFormName", "Order")
				+ input("DocumentSupport", "MakeFormPages") + input("DocumentLinkField", "Item") + input("DocViewEnabled", "true"))));
		// DocEditPageURL for ds/StaffOwn names /pages/staff_edit.html, so this file has to exist
		// under the web root; its FirstName and LastName inputs are the fields being edited.
		new File(runtime.webRoot, "pages").mkdirs();
		Files.write(new File(runtime.webRoot, "pages/staff_edit.html").toPath(), ("<html><body><h3>Staff member</h3><form name=\"f\">First <input name=\"FirstName\" type=\"text\">"
				+ " Last <input name=\"LastName\" type=\"text\"><span name=\"save\"></span></form></body></html>").getBytes(StandardCharsets.UTF_8));
		// Used as call 1 in both SAP models, so the helper and batch calls can refer to it by the
		// name sap.
		String sap = call(1, "SAPFunctionCallBuilder", input("Name", "sap") + input("FunctionName", "Z_CUSTOMERS") + input("ConnectionFile", "sap_server.properties"));
		// main stores the string form of what cities_GetHelpValues returns in out, and page1 then
		// shows it.
		runtime.writeModel("ds/HelpValues", sap, call(2, "SAPHelpValuesBuilder", input("Name", "cities") + input("FunctionCallName", "sap") + input("ObjType", "ZCUSTOMER")
				+ input("Method", "GETLIST") + input("Parameter", "CUSTOMERS") + input("Field", "CITY") + input("StripValuePrefix", "true")),
				page("webAppAccess.getVariables().setString(\"out\", String.valueOf(webAppAccess.callMethod(\"cities_GetHelpValues\")));"));
		// The first BatchTable row opens the screen, the second fixes ID to 2, and the third takes
		// CITY from the user input named City. main puts City into newCustomer_Input before
		// invoking the batch and then sap.execute, and out ends up holding the exports followed by
		// the tables.
		runtime.writeModel("ds/Batch", sap, call(2, "SAPBatchBuilder", input("Name", "newCustomer") + input("Transaction", "ZCUST") + input("ConnectionFile", "sap_server.properties")
				+ xmlInput("BatchTable", "<BatchTable><Row><PROGRAM>SAPMZCUST</PROGRAM><DYNPRO>0100</DYNPRO><DYNBEGIN>X</DYNBEGIN></Row>"
						+ "<Row><FNAM>CUSTOMERS_ROW-ID</FNAM><FVAL>2</FVAL></Row><Row><FNAM>CUSTOMERS_ROW-CITY</FNAM><UserInput>true</UserInput><InputName>City</InputName></Row></BatchTable>")),
				page("IXml in = XmlUtil.create(\"Inputs\"); in.setText(\"City\", \"Paris\"); webAppAccess.getVariables().setXml(\"newCustomer_Input\", in); webAppAccess.callMethod(\"newCustomerBatch.invoke\");"
						+ " webAppAccess.callMethod(\"sap.execute\"); webAppAccess.getVariables().setString(\"out\", webAppAccess.getVariables().getXml(\"newCustomer_Exports\")"
						+ " + \" \" + webAppAccess.getVariables().getXml(\"sap_Tables\"));"));
	}

	/** The given inputs, then the initial values of the Domino View &amp; Form definition for the others, as the designer starts a call. */
	private static String initial(String given) throws Exception {
		// Needs runtime.webRoot, so it can only be called after the runtime is constructed.
		String def = new String(Files.readAllBytes(new File(runtime.webRoot, "WEB-INF/builders/com/valvatia/builders/webapp/DominoViewAndFormBuilder.bdef").toPath()), StandardCharsets.UTF_8);
		// For each InputDefinition this captures the name and the InitialValue. The tempered group
		// cannot cross a closing </InputDefinition>, so an input that has no InitialValue does not
		// pick up the next definition's value. DOTALL allows a match to span lines.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("<InputDefinition name=\"(\\w+)\">(?:(?!</InputDefinition>).)*?<InitialValue>(.*?)</InitialValue>", java.util.regex.Pattern.DOTALL).matcher(def);
		StringBuilder inputs = new StringBuilder(given);
		// Given inputs win: a definition input is added only when its name, written as name="...",
		// does not already appear in the given text.
		while (m.find())
			if (!given.contains("name=\"" + m.group(1) + "\""))
				inputs.append(input(m.group(1), m.group(2)));
		return inputs.toString();
	}

	/** A page showing the variable out, filled by the method main. */
	private static String page(String main) {
		// Call numbers 90 to 93 stay clear of the 1 and 2 used by the SAP calls placed before it.
		return call(90, "VariableBuilder", input("Name", "out") + input("Type", "String"))
				+ call(91, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><span name=\"out\"></span></body></html>"))
				+ call(92, "TextBuilder", input("PageLocation", "Page page1 NameSearch out") + input("Value", "${Variables/out}"))
				+ call(93, "MethodBuilder", input("Name", "main") + input("Body", "{ " + main + " webAppAccess.processPage(\"page1\"); }"));
	}

	@AfterClass
	public static void stop() throws Exception {
		runtime.stop();
	}

	private static String href(String page, String action) {
		// action is inserted into the pattern as a regex fragment, so callers escape ? and may end
		// it with [^']*. An href that is missing fails the test and shows the page.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("href='(/webengine/[^']*Action!" + action + ")'").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	/** Posts the page's form to the action as a browser does: its inputs with their values, some changed. */
	private static String submit(String page, String action, String... changes) throws Exception {
		// A LinkedHashMap keeps the fields in page order, and a name seen again keeps its last
		// value.
		java.util.Map<String, String> fields = new java.util.LinkedHashMap<>();
		// Only inputs whose name attribute comes before a quoted value attribute are collected, so
		// other fields reach the post only through changes.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("<input[^>]*name=\"([^\"]*)\"[^>]*value=(?:'([^']*)'|\"([^\"]*)\")").matcher(page);
		while (m.find())
			fields.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
		// changes is read as name and value pairs; an odd count runs past the end of the array.
		for (int i = 0; i < changes.length; i += 2)
			fields.put(changes[i], changes[i + 1]);
		StringBuilder body = new StringBuilder();
		// Builds an application/x-www-form-urlencoded body, with & between pairs and each name and
		// value encoded as UTF-8.
		for (java.util.Map.Entry<String, String> e : fields.entrySet())
			body.append(body.length() == 0 ? "" : "&").append(java.net.URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(java.net.URLEncoder.encode(e.getValue(), "UTF-8"));
		return runtime.post(href(page, action), body.toString(), null).body;
	}

	/** The view lists the documents; a row's link shows its document, whose form edits it; a new one is created, one deleted. */
	@Test
	public void dominoViewAndFormListsShowsEditsCreatesDeletes() throws Exception {
		String view = runtime.get("/webengine/ds/People").body;
		// Looks for the link whose text is a document's last name; the view must also list the
		// other document.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("href='([^']*)'[^>]*>Hopper<").matcher(view);
		assertTrue(view, view.contains("Lovelace") && m.find());
		String doc = runtime.get(m.group(1).replace("&amp;", "&")).body;
		assertTrue(doc, doc.contains("Grace") && doc.contains("Hopper"));
		String edit = runtime.get(href(doc, "peopleDocEditPage")).body;
		// Saves the document with a new last name, then uses the resulting page to open the
		// new-document form and to create a third document.
		String saved = submit(edit, "peopleDocEditPage_NextAction", "LastName", "Murray");
		String create = runtime.get(href(saved, "peoplenewDocument")).body;
		String created = submit(create, "peopleDocCreatePage_NextAction", "FirstName", "Katherine", "LastName", "Johnson");
		// Finds the remaining original document's row link on the page after creation, then opens
		// it and deletes it.
		m = java.util.regex.Pattern.compile("href='([^']*)'[^>]*>Lovelace<").matcher(created);
		assertTrue(created, m.find());
		String deleted = runtime.get(href(runtime.get(m.group(1).replace("&amp;", "&")).body, "peopledeleteDocument")).body;
		// What remains is the two names written by this test, and neither original last name is
		// left.
		assertTrue(deleted, deleted.contains(">Murray<") && deleted.contains(">Johnson<") && !deleted.contains("Hopper") && !deleted.contains("Lovelace"));
	}

	/**
	 * With DoDataPaging the view shows RowsPerPage documents a page, a row of the next page opens its document; with ShowSearch
	 * it is searched; the Edit and Delete columns edit and delete a row's document.
	 */
	@Test
	public void dominoViewAndFormPagesAndSearches() throws Exception {
		String first = runtime.get("/webengine/ds/Memos").body;
		// ? is escaped because href treats the action as a regex; the row=1 edit link is read now
		// and its form is checked at the end.
		String edit = runtime.get(href(first, "_gen_call_memoseditDocumentAt\\?row=1")).body;
		// The next-page href carries more parameters after nextPage, which is why [^']* follows it
		// and &amp; is unescaped.
		String next = runtime.get(href(first, "_pageDispatcher/InnerAction!memosviewDataSource_Pager.nextPage[^']*").replace("&amp;", "&")).body;
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("href='([^']*)'[^>]*>Minutes<").matcher(next);
		// With one row per page, the first page holds only the first memo and the second only the
		// next one.
		assertTrue(first + next, first.contains(">Quarterly report<") && !first.contains("Minutes") && m.find() && !next.contains("Agenda"));
		String doc = runtime.get(m.group(1).replace("&amp;", "&")).body;
		// Posts the first page's form to the show-view action with the search field filled in, so
		// only the matching memo is listed.
		String found = submit(first, "memosshowView", "memossearchText", "Agenda");
		assertTrue(doc + found, doc.contains("<span name=\"Subject\">Minutes</span>") && found.contains(">Agenda<") && !found.contains("Quarterly"));
		// Deletes row 1 of the search result, and then pages forward from the page that the
		// deletion returns.
		String deleted = runtime.get(href(found, "_gen_call_memosdeleteDocumentAt\\?row=1")).body;
		String rest = runtime.get(href(deleted, "_pageDispatcher/InnerAction!memosviewDataSource_Pager.nextPage[^']*").replace("&amp;", "&")).body;
		// The edit form came filled with the stored subject; after the deletion two memos remain,
		// so the second page shows the other one and has no next-page link.
		assertTrue(edit + rest, edit.contains("value='Quarterly report'") && rest.contains(">Minutes<") && !rest.contains("Pager.nextPage"));
	}

	/**
	 * Made with the definition's initial values, a document is edited through input fields (its Edit column) and Save writes it, and
	 * through the user's own page given as DocEditPageURL; with DocDeleteConfirm the Delete column and button ask first.
	 */
	@Test
	public void dominoViewAndFormEditsThroughInputFieldsAndTheUsersPage() throws Exception {
		String view = runtime.get("/webengine/ds/Staff").body;
		String edit = runtime.get(href(view, "_gen_call_staffeditDocumentAt\\?row=1")).body;
		// The edit form holds input fields filled from the document, and saving a new last name
		// puts it into the view in place of the old one.
		String saved = submit(edit, "staffDocEditPage_NextAction", "LastName", "Hodges");
		String doc = runtime.get(href(saved, "_gen_call_staffshowDocumentAt\\?row=1")).body;
		// The delete link and the delete button must both carry this confirm handler before they
		// act.
		String confirm = "onclick=\"if (!confirm('Delete this document?')) return false";
		assertTrue(edit + saved + doc, edit.contains("<input name=\"LastName\" type=\"text\" value='Turing'>") && saved.contains(">Hodges<") && !saved.contains("Turing")
				&& saved.contains(confirm + "\">Delete</a>") && doc.contains("<input name=\"delete\" value=\"Delete\" " + confirm));
		// The StaffOwn edit link opens the user's page filled with the name saved just above, and
		// saving sets the last name back.
		String own = runtime.get(href(runtime.get("/webengine/ds/StaffOwn").body, "_gen_call_staffeditDocumentAt\\?row=1")).body;
		String ownSaved = submit(own, "staffDocEditPage_NextAction", "LastName", "Turing");
		assertTrue(own + ownSaved, own.contains("Staff member") && own.contains("value='Hodges'") && ownSaved.contains(">Turing<") && !ownSaved.contains("Hodges"));
	}

	/** A document's number item is shown with all its decimals, as it is stored. */
	@Test
	public void dominoViewAndFormShowsANumberWhole() throws Exception {
		String view = runtime.get("/webengine/ds/Orders").body;
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("href='([^']*)'[^>]*>Valve<").matcher(view);
		assertTrue(view, m.find());
		// The document view must show the number item as stored, with all four decimals.
		String doc = runtime.get(m.group(1).replace("&amp;", "&")).body;
		assertTrue(doc, doc.contains(">1234.5678<"));
	}

	/** The formula's value over a document and the links to the document's attachments are on the page. */
	@Test
	public void dominoFormulaAndAttachmentPlaceTheirResults() throws Exception {
		String body = runtime.get("/webengine/ds/Memo").body;
		// The page must show the formula's upper-cased subject, a link into the Memos view, and
		// the attachment's file URL.
		assertTrue(body, body.contains("QUARTERLY REPORT") && body.contains("/Memos/") && body.contains("$File/report.pdf?OpenElement"));
	}

	/** Help Values lists the values of the field that the system's data gives, their texts without the value. */
	@Test
	public void sapHelpValuesListsAFieldsValues() throws Exception {
		String body = runtime.get("/webengine/ds/HelpValues").body;
		// Whitespace is removed first, so the check does not depend on how the XML is indented.
		assertTrue(body, body.replaceAll("\\s", "").contains("<value>PAR</value><text>Paris</text>"));
	}

	/** The batch runs the transaction with the user's input; the function's table has the new row. */
	@Test
	public void sapBatchRunsATransaction() throws Exception {
		String body = runtime.get("/webengine/ds/Batch").body;
		// The saved message names the transaction, and the function's table now has the row with
		// ID 2 and the City given in main.
		assertTrue(body, body.contains("Transaction ZCUST saved") && body.replaceAll("\\s", "").contains("<ID>2</ID><CITY>Paris</CITY>"));
	}
}
