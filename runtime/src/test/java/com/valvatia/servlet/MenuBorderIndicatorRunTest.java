/*
 * Writes five models into one started runtime, mbi/Menu, mbi/DrillDown, mbi/Border, mbi/Progress
 * and mbi/Loading, plus a static step page in its web root, all from builder call strings. Each
 * test then requests a model under /webengine and checks the generated markup for the builder's
 * output. It also asks runtime.missingFiles about the files that markup refers to, and some tests
 * fetch a served script directly. The runtime is shared static state: start must have written
 * every model before any test runs, and stop shuts it down after the last.
 */
package com.valvatia.servlet;

import static com.valvatia.servlet.StartedRuntime.call;
import static com.valvatia.servlet.StartedRuntime.input;
import static com.valvatia.servlet.StartedRuntime.xmlInput;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Contextual Menu, Drill Down's action menu, Page Border, Dojo Progress Indicator and Page Loading
 * Indicator behind the licence check, each with its definition's initial values: they generate with
 * the pages, scripts and images they load, and every /factory file their pages ask for is served.
 */
public class MenuBorderIndicatorRunTest {

	/**
	 * Shared by every test; assigned once in start and stopped in stop.
	 */
	private static StartedRuntime runtime;

	/**
	 * Builds call 1 of a model: a PageBuilder named page1 whose form f wraps the given markup. The
	 * builders added in each model reach that markup through locations such as Page page1
	 * NameSearch menu1.
	 */
	private static String page(String data) {
		return call(1, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><form name=\"f\">" + data + "</form></body></html>"));
	}

	/**
	 * Action list main that opens page1, numbered 99 to stay apart from the numbered calls around
	 * it. Being static, it is built at class load, before start runs, and four of the models reuse
	 * it.
	 */
	private static final String MAIN = call(99, "ActionListBuilder", input("Name", "main")
			+ xmlInput("Actions", "<Actions><Action><ActionName>page1</ActionName></Action></Actions>"));

	@BeforeClass
	public static void start() throws Exception {
		runtime = new StartedRuntime("menu-border-indicator-run-test", null);
		// The menu's items are not fixed: DynamicMenuItems reads them from the XML variable items.
		// Each Item's Action element carries the onclick attribute that the test later finds on
		// that item's link, hello() and bye() here.
		runtime.writeModel("mbi/Menu", page("<div name=\"menu1\"></div>"),
				call(2, "VariableBuilder", input("Name", "items") + input("Type", "XML") + xmlInput("Value", "<Items>"
						+ "<Item><Type>MenuItem</Type><Text>Hello</Text><Action><a name=\"onclick\" value=\"hello()\"/></Action></Item>"
						+ "<Item><Type>MenuItem</Type><Text>Bye</Text><Action><a name=\"onclick\" value=\"bye()\"/></Action></Item></Items>")),
				call(3, "ContextualMenuBuilder", input("PageLocation", "Page page1 NameSearch menu1") + input("Name", "menu1") + input("MenuText", "Actions")
						+ input("Position", "Right") + input("TemplateFile", "/factory/pages/contextual_menu.jsp") + input("MenuControl", "Button")
						+ input("ItemsType", "true") + input("DynamicMenuItems", "${Variables/items/Items}") + input("UseCompactScript", "false")
						+ input("ImageFile", "/factory/images/contextualmenu/MenuDropdown.gif") + input("StyleFile", "/factory/pages/contextual_menu.css")),
				MAIN);
		// Both DrillDown steps name /step.html as their URL, so the file is written into the
		// runtime's web root before any request; it offers its named spans and the data div as
		// locations.
		Files.write(new File(runtime.webRoot, "step.html").toPath(), ("<html><body><form name=\"f\"><span name=\"contextMenu\"></span><span name=\"printPageControl\"></span>"
				+ "<span name=\"exportToExcelControl\"></span><div name=\"data\"></div></form></body></html>").getBytes());
		// Format taking four values in order: step name, data path, link field and breadcrumb
		// text. The detail step reads Variables/dd_list_SelectedRowData and gets an empty link
		// field.
		String step = "<StepRowTag><StepName>%s</StepName><URL>/step.html</URL><PageData>%s</PageData><LinkField>%s</LinkField><MethodsToCall/><BreadcrumbText>%s</BreadcrumbText></StepRowTag>";
		runtime.writeModel("mbi/DrillDown",
				call(1, "VariableBuilder", input("Name", "rows") + input("Type", "XML") + input("GenerateSchema", "true")
						+ xmlInput("Value", "<Rows><Row><Name>Ann</Name></Row><Row><Name>Bob</Name></Row></Rows>")),
				call(2, "DrillDown", input("Name", "dd") + input("Navigation", "breadcrumb") + input("CreateMainAction", "yes") + input("ExportToExcel", "true")
						+ input("Print", "true") + input("PrintImageText", "Print") + input("ExcelImageText", "Export to Excel")
						+ xmlInput("StepInputs", "<StepInputs>" + String.format(step, "list", "Variables/rows", "Name", "All rows")
								+ String.format(step, "detail", "Variables/dd_list_SelectedRowData", "", "One row") + "</StepInputs>")));
		// The border wraps the div box and adds an element named border1_border_data, which the
		// following TextBuilder call targets. blue_border.css is the style file the test expects
		// to be linked.
		runtime.writeModel("mbi/Border", page("<div name=\"box\"></div>"),
				call(2, "PageBorderBuilder", input("PageLocation", "Page page1 NameSearch box") + input("Name", "border1") + input("UseTheme", "true")
						+ input("BorderTemplateFile", "/factory/pages/borders/border_base.html") + input("BorderStyleFile", "/factory/pages/borders/blue_border.css")),
				call(3, "TextBuilder", input("PageLocation", "Page page1 NameSearch border1_border_data") + input("Value", "Inside the border")), MAIN);
		// Button Add runs increment, whose only work is processing page1 again. The AJAX region r1
		// refreshes the region div, and the indicator pi is given the event prefix Ajax.
		runtime.writeModel("mbi/Progress", page("<div name=\"region\"><span name=\"inc\"></span></div>"),
				call(2, "MethodBuilder", input("Name", "increment") + input("Body", "{ webAppAccess.processPage(\"page1\"); }")),
				call(3, "ButtonBuilder", input("PageLocation", "Page page1 NameSearch inc") + input("Label", "Add") + input("Action", "increment")),
				call(4, "AJAXRegionBuilder", input("Name", "r1") + input("RefreshRegion", "Page page1 NameSearch region")),
				call(5, "DojoProgressIndicatorBuilder", input("Name", "pi") + input("EventPrefix", "Ajax") + input("Message", "Working...")), MAIN);
		// MAIN comes before the loading indicator, whose Action input names main; the minimum wait
		// is one millisecond.
		runtime.writeModel("mbi/Loading", page("<p>The real page</p>"), MAIN,
				call(2, "PageLoadingIndicatorBuilder", input("Action", "main") + input("Mode", "Auto") + input("DeferOnLoadEvent", "false")
						+ input("WaitPageBase", "/factory/pages/page_loading_indicator_wait_page.html") + input("Message", "Loading...")
						+ input("Image", "/factory/images/progressindicator/spinning_spokes.gif") + input("StyleSheetHandling", "Auto")
						+ input("MinimumWaitTime", "1") + input("WaitTimeUnits", "Milliseconds")));
	}

	@AfterClass
	public static void stop() throws Exception {
		runtime.stop();
	}

	/** The control's click places and shows the menu div; each list item is a link running its action. */
	@Test
	public void contextualMenuShowsItsItems() throws Exception {
		String page = runtime.get("/webengine/mbi/Menu").body;
		// The greedy leading .* under DOTALL keeps the last div whose id starts with menumenu1. If
		// none matches, replaceAll returns the whole page and the contains check below fails.
		String id = page.replaceAll("(?s).*<div id=\"(menumenu1[^\"]+)\".*", "$1");
		// The script check requires the menu element to be looked up by that id and passed to
		// ContextualMenuGetParentOffset. The item checks depend on the onclick quoting exactly as
		// generated.
		assertTrue(page, page.contains("<button name=\"MenuControl\"") && page.contains("document.getElementById('" + id + "'); var o = ContextualMenuGetParentOffset(m);")
				&& page.contains("<span name=\"menuTextValue\">Actions</span>")
				&& page.contains("onclick='hello()'\"\">Hello</a>") && page.contains("onclick='bye()'\"\">Bye</a>"));
		// An empty result from missingFiles is the pass case; any other text shows up as the
		// failure.
		assertEquals("", runtime.missingFiles(page));
		// The script is fetched on its own because the page only calls its functions;
		// ContextualMenuGetParentOffset is the one the inline code above uses.
		String script = runtime.get("/factory/clientjavascript/contextualmenu/contextual_menu.js").body;
		assertTrue(script, script.contains("function ContextualMenuGetParentOffset(el)") && script.contains("function ContextualMenuCreateMenu(el, items)"));
	}

	/**
	 * The drill down's list step carries an action menu with its image and the print and export
	 * links.
	 */
	@Test
	public void drillDownShowsItsActionMenu() throws Exception {
		String page = runtime.get("/webengine/mbi/DrillDown").body;
		// Print and Export to Excel come from the PrintImageText and ExcelImageText inputs and
		// appear as link text.
		assertTrue(page, page.contains("<DIV class=\"actionMenu\"") && page.contains("src='/factory/images/ShowActions.gif'")
				&& page.contains(">Print</a>") && page.contains(">Export to Excel</a>"));
		assertEquals("", runtime.missingFiles(page));
	}

	@Test
	public void pageBorderHoldsItsContent() throws Exception {
		String page = runtime.get("/webengine/mbi/Border").body;
		// The content check covers the whole nesting: box holds border1_border_data with class
		// pageBorder, which in turn holds the TextBuilder's text.
		assertTrue(page, page.contains("<div name=\"box\"><div name=\"border1_border_data\" class=\"pageBorder\">Inside the border</div></div>")
				&& page.contains("href='/factory/pages/borders/blue_border.css'"));
		assertEquals("", runtime.missingFiles(page));
	}

	/** The hidden indicator is shown on the Ajax action's PreLoad event, which the refresh script fires. */
	@Test
	public void progressIndicatorShowsOnTheAjaxEvents() throws Exception {
		String page = runtime.get("/webengine/mbi/Progress").body;
		// Keeps the single-quoted id of the last element hidden with display:none; the listener
		// checked below must pass that id as its source.
		String source = page.replaceAll("(?s).*style=\"display:none\" id='([^']+)'.*", "$1");
		// The regex needs a listener on an event name ending in AjaxPreLoad, whose handler calls
		// wpf_dojo_progress_indicator.show with an options object that sets source to that id.
		assertTrue(page, page.contains("<span name=\"message\">Working...</span>")
				&& page.matches("(?s).*addListener\\(\"\\w+AjaxPreLoad\", \\{ handle: function\\(\\) \\{ wpf_dojo_progress_indicator.show\\(\\{[^}]*source:'" + source + "'.*"));
		assertEquals("", runtime.missingFiles(page));
		// The Ajax script is fetched by its path and must fire PreLoad, the event the listener
		// above is registered for.
		assertTrue(runtime.get("/factory/clientjavascript/ajax/wef85201404141110.js").body.contains("fire(\"PreLoad\")"));
	}

	/** The first request shows the wait page, whose timed action runs the real action and shows its page. */
	@Test
	public void pageLoadingIndicatorShowsItsWaitPageThenThePage() throws Exception {
		String wait = runtime.get("/webengine/mbi/Loading").body;
		// The wait page shows the Message input but not yet the page1 text.
		assertTrue(wait, wait.contains("<span name=\"message\">Loading...</span>") && !wait.contains("The real page"));
		assertEquals("", runtime.missingFiles(wait));
		// Takes the last href pointing at an action of mbi/Loading, the wait page's timed action.
		String action = wait.replaceAll("(?s).*href='(/webengine/mbi/Loading/Action![^']+)'.*", "$1");
		// Posts that action with an empty body; the reply must be page1 itself, without the wait
		// page's message.
		String page = runtime.post(action, "", null).body;
		assertTrue(page, page.contains("The real page") && !page.contains("Loading..."));
	}
}
