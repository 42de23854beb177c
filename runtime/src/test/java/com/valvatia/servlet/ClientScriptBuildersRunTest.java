package com.valvatia.servlet;

import static com.valvatia.servlet.StartedRuntime.call;
import static com.valvatia.servlet.StartedRuntime.input;
import static com.valvatia.servlet.StartedRuntime.xmlInput;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.valvatia.builders.webapp.methods.DataPagingAssistant;
import com.valvatia.builders.webapp.methods.DataPagingLinks;
import com.valvatia.builders.webapp.methods.XmlDataRetriever;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Models of Incremental Search, Lazy Load (and Inserted Page loaded when visible), Print Page Contents, Excel
 * Export, Data Paging Buttons and List, each with its definition's initial values and two data items, run behind
 * the licence check: the pages generate and the factory/ scripts, pages, images and style sheets they ask for answer.
 */
public class ClientScriptBuildersRunTest {

	private static StartedRuntime runtime;

	private static final String ITEMS = call(1, "VariableBuilder", input("Name", "items") + input("Type", "XML")
			+ xmlInput("Value", "<Items><Item>Apple</Item><Item>Banana</Item></Items>"));

	private static final String MAIN = call(99, "ActionListBuilder", input("Name", "main") + xmlInput("Actions", "<Actions><Action><ActionName>p</ActionName></Action></Actions>"));

	/** Page p with this form content. */
	private static String page(String form) {
		return call(2, "PageBuilder", input("Name", "p") + input("PageData", "<html><body><form name=\"f\">" + form + "</form></body></html>"));
	}

	private static final String SEARCH_INITIAL = input("FilterMode", "Prefix") + input("ComparisonType", "CaseInsensitive") + input("EnableDataPaging", "false");

	@BeforeClass
	public static void start() throws Exception {
		runtime = new StartedRuntime("client-script-builders-test", null);
		String field = "<input type=\"text\" name=\"q\"/>";
		runtime.writeModel("cs/Search", ITEMS, page(field), call(3, "IncrementalSearchBuilder", input("PageLocation", "Page p NameSearch q")
				+ input("Values", "${Variables/items/Items}") + SEARCH_INITIAL + input("PickerType", "Select")), MAIN);
		runtime.writeModel("cs/TableSearch", call(1, "VariableBuilder", input("Name", "rows") + input("Type", "XML") + input("GenerateSchema", "true")
				+ xmlInput("Value", "<Rows><Row><Name>Apple</Name></Row><Row><Name>Banana</Name></Row></Rows>")), page(field),
				call(3, "IncrementalSearchBuilder", input("PageLocation", "Page p NameSearch q") + input("Values", "${Variables/rows/Rows}")
						+ input("ValueElement", "Name") + SEARCH_INITIAL + input("PickerType", "Table") + input("XMLType", "rows/Rows")), MAIN);
		runtime.writeModel("cs/Lazy", ITEMS, page("<div name=\"lazy\">Lazy content</div>"), call(3, "LazyLoadBuilder", input("PageLocation", "Page p NameSearch lazy")), MAIN);
		runtime.writeModel("cs/LazyTheme", ITEMS, page("<div name=\"lazy\">Lazy content</div>"), call(3, "LazyLoadBuilder", input("PageLocation", "Page p NameSearch lazy")
				+ input("WaitPage", "/factory/pages/lazy_load_default_wait_page.html") + input("LoadRule", "auto") + input("UseTheme", "true")), MAIN);
		runtime.writeModel("cs/InsertedLazy", ITEMS, page("<div name=\"ins\"></div>"),
				call(3, "PageBuilder", input("Name", "part") + input("PageData", "<html><body><span>Part content</span></body></html>")),
				call(4, "InsertedPageBuilder", input("PageLocation", "Page p NameSearch ins") + input("Page", "part") + input("LoadWhenVisible", "true")), MAIN);
		runtime.writeModel("cs/Print", ITEMS, page("<div name=\"rep\">Apple, Banana</div><span name=\"pb\"></span>"), call(3, "PrintPageContents", input("Name", "pr")
				+ input("SourcePage", "p") + input("SourceElement", "rep") + input("AddPrintControl", "ImageButton") + input("PrintButtonLocation", "Page p NameSearch pb")), MAIN);
		runtime.writeModel("cs/Excel", ITEMS, page("<div name=\"tbl\">Apple Banana</div><span name=\"xb\"></span>"), call(3, "ExcelExportBuilder", input("Name", "xl")
				+ input("AddButtonControl", "ImageButton") + input("ButtonLocation", "Page p NameSearch xb") + input("DataProviderType", "PageElement")
				+ input("PageSourceData", "p") + input("PageElementSourceData", "tbl")), MAIN);
		runtime.writeModel("cs/Paging", ITEMS, page("<span name=\"pg\"></span>"),
				call(3, "DataPagingAssistantBuilder", input("Name", "DataPagingAssistant") + input("DataSource", "${Variables/items/Items}")),
				call(4, "DataPagingButtonsBuilder", input("PageLocation", "Page p NameSearch pg")), MAIN);
		runtime.writeModel("cs/List", ITEMS, page("<span name=\"lst\"></span>"), call(3, "ListBuilder", input("PageLocation", "Page p NameSearch lst")
				+ input("SourceOptions", "${Variables/items/Items}")), MAIN);
	}

	@AfterClass
	public static void stop() throws Exception {
		runtime.stop();
	}

	/** The page of a model, after asserting that every /factory/ file it asks for answers. */
	private static String show(String model) throws Exception {
		StartedRuntime.Reply reply = runtime.get("/webengine/cs/" + model);
		assertEquals(reply.body, 200, reply.status);
		assertEquals("", runtime.missingFiles(reply.body));
		return reply.body;
	}

	private static String group(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		assertTrue(regex + " in " + text, m.find());
		return m.group(1);
	}

	/** The search field's script asks the server for the values that match and shows them. */
	@Test
	public void incrementalSearchGetsChoicesFromTheServer() throws Exception {
		String page = show("Search");
		assertTrue(page, page.contains("src='/factory/clientjavascript/incrementalsearch/support.js'"));
		assertTrue(runtime.get("/factory/clientjavascript/incrementalsearch/support.js").body.contains("var BowStIncrementalSearch"));
		String url = group(page, "getChoices\\(this, \"([^\"]+)\"");
		assertEquals("'q', ['Banana']", runtime.get(url + "&id=q&pat=b").body);

		page = show("TableSearch");
		assertTrue(page, page.contains("src='/factory/clientjavascript/dynsearch/support.js'") && page.contains("wpf_dynsearch.selectItem(this.value)"));
		assertTrue(runtime.get("/factory/clientjavascript/dynsearch/support.js").body.contains("var wpf_dynsearch"));
		url = group(page, "url:\"([^\"]+)\"");
		String picker = runtime.get(url + "&pat=a").body;
		assertTrue(picker, picker.contains("<span name=\"Name\">Apple</span>") && !picker.contains("Banana"));
		assertTrue(runtime.get(url + "&pat=x").body.contains("wpf_dynsearch.closePicker()"));
	}

	/** A click on a row of the table picker fires the item-selected event with the row's value. */
	@Test
	public void tablePickerRowClickSelectsItsValue() throws Exception {
		String picker = runtime.get(group(show("TableSearch"), "url:\"([^\"]+)\"") + "&pat=b").body;
		assertTrue(picker, picker.matches("(?s).*<tr name=\"DataContainer\" onclick='[^']*wpf_event_bus.fire\\(&quot;incrementalSearchPickerItemSelected&quot;, \\{ value: &quot;Banana&quot; \\}\\)'>.*"));
	}

	/** The lazy region waits for its script, which runs the region's load when it shows. */
	@Test
	public void lazyLoadLinksItsScript() throws Exception {
		for (String model : new String[] { "Lazy", "InsertedLazy" }) {
			String page = show(model);
			assertTrue(page, page.contains("src='/factory/clientjavascript/lazyload/support.js'") && page.contains("class='wpf_lazy_load'")
					&& page.contains("wpf_lazy_load.activate(500)"));
		}
		assertTrue(runtime.get("/factory/clientjavascript/lazyload/support.js").body.contains("var wpf_lazy_load"));
		// with its initial values the wait page comes from the theme
		assertTrue(show("LazyTheme").contains("<span name=\"LazyLoadWaitMessage\">Loading...</span>"));
	}

	/** The print control's image shows, and the script it calls opens a window holding the element. */
	@Test
	public void printPageContentsWritesItsFunction() throws Exception {
		String page = show("Print");
		assertTrue(page, page.contains("src='/factory/images/tools/print.gif'"));
		String url = group(page, "src='(/factory/clientjavascript/printpagecontents/printpagecontents.jsp[^']*)'");
		String fn = group(url, "fn=(\\w+)");
		String script = runtime.get(url).body;
		assertTrue(script, script.contains("function " + fn + "()") && script.contains("getElementById('" + group(url, "id=(\\w+)") + "')")
				&& script.contains("'height=700,width=500'") && !script.contains("w.close()"));
		script = runtime.get("/factory/clientjavascript/printpagecontents/printpagecontents.jsp?id=x&fn=f&wh=height=300,width=200&close=true").body;
		assertTrue(script, script.contains("'height=300,width=200'") && script.contains("w.close()"));
	}

	/** Excel Export's image button and Data Paging Buttons' style sheet are served. */
	@Test
	public void excelImageAndPagingStyleSheetShip() throws Exception {
		assertTrue(show("Excel").contains("src='/factory/images/tools/excel.gif'"));
		String page = show("Paging");
		assertTrue(page, page.contains("href='/factory/pages/data_paging.css'") && page.contains("1 - 2"));
	}

	/** 25 rows at 10 per page: the links reach the partial third page, and that page ends at row 25. */
	@Test
	public void dataPagingReachesThePartialLastPage() throws Exception {
		IXml items = XmlUtil.create("Items");
		for (int i = 1; i <= 25; i++)
			items.addChildWithText("Item", "Item" + i);
		DataPagingAssistant assistant = new DataPagingAssistant(new XmlDataRetriever(items));
		assistant.setRowsPerPage(10);
		assertEquals("2,3", new DataPagingLinks(assistant).getRightPages());
		assistant.lastPage();
		assertEquals(5, assistant.getData().getChildren().size());
		assertEquals(25, assistant.getLastDisplayRow());
	}

	/** The element's table, as the page's script posts it, is what the exported sheet holds (its links made text). */
	@Test
	public void excelExportSendsThePagesTable() throws Exception {
		String url = group(show("Excel"), "action=\"(/ajax/[^\"]+)\"").replace("&amp;", "&");
		String sheet = runtime.post(url, "content=" + URLEncoder.encode("<table><tr><td>Apple</td><td><a href='x'>Banana</a></td></tr></table>",
				StandardCharsets.UTF_8), null).body;
		assertTrue(sheet, sheet.contains("<table><tr><td>Apple</td><td><span>Banana</span></td></tr></table>"));
	}

	/** List fills its page's tags and links the script its buttons call. */
	@Test
	public void listFillsItsPageAndLinksItsScript() throws Exception {
		String page = show("List");
		for (String part : new String[] { "<option  value=\"Apple\">Apple</option><option  value=\"Banana\">Banana</option>",
				"onclick=\"list_doSelect('_BS_FromList_lst','lst', this && this.form)\"", "onclick=\"list_doDeselect('lst')\"",
				"onclick=\"list_doSelectAll('_BS_FromList_lst','lst', this && this.form)\"", "onclick=\"list_doDeselectAll('lst', this && this.form)\"",
				"list_initList('lst');" })
			assertTrue(part + " in " + page, page.contains(part));
		String script = runtime.get(group(page, "src=\"http://localhost:\\d+(/factory/clientjavascript/list/list.js)\"")).body;
		for (String function : new String[] { "list_doSelect(", "list_doDeselect(", "list_doSelectAll(", "list_doDeselectAll(", "list_initList(" })
			assertTrue(script, script.contains("function " + function));
	}
}
