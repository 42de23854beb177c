/*
 * Starts one runtime and writes models for layout and client builders, many of whose inputs come
 * from the builders' own definition files through initial(). Tests fetch each model's page through
 * page(), which also requires every /factory/ file named to be served, then check the markup. Some
 * tests continue into a second request, following a link, posting an edit or saving column
 * metadata. initial reads the definitions from the runtime's web root, so it only works after
 * runtime is created in start.
 */
package com.valvatia.servlet;

import static com.valvatia.servlet.StartedRuntime.call;
import static com.valvatia.servlet.StartedRuntime.input;
import static com.valvatia.servlet.StartedRuntime.xmlInput;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Application Page, Client Application Page, Data Layout, Dojo Inline Edit, Status Indicator with
 * Legend, Input Form and the client Page Navigation and Visibility Setter, each with its
 * definition's initial values, run behind the licence check: the files their pages and templates
 * name ship.
 */
public class LayoutTemplatesRunTest {

	private static StartedRuntime runtime;
	/**
	 * Package prefix of the client builders, prepended to their simple class names.
	 */
	private static final String C = "com.valvatia.builders.webapp.client.";
	/**
	 * Builder call 1 of several models; with PAGE1 at id 2, dataPage at id 3 and MAIN at id 20,
	 * the builders added at ids 4 and 5 don't clash.
	 */
	private static final String ROWS = call(1, "VariableBuilder", input("Name", "rows") + input("Type", "XML") + input("GenerateSchema", "true")
			+ xmlInput("Value", "<Rows><Row><Name>Ada</Name><City>London</City></Row><Row><Name>Bob</Name><City>Paris</City></Row></Rows>"));
	/**
	 * page1 has a form holding div data, where data pages create their tags, and div legend, where
	 * paging links and the legend are placed.
	 */
	private static final String PAGE1 = call(2, "PageBuilder", input("Name", "page1")
			+ input("PageData", "<html><body><form name=\"f\"><div name=\"data\"></div><div name=\"legend\"></div></form></body></html>"));
	private static final String MAIN = call(20, "ActionListBuilder", input("Name", "main") + xmlInput("Actions", "<Actions><Action><ActionName>page1</ActionName></Action></Actions>"));
	private static final String CLIENT_APP = call(1, C + "ClientApplicationBuilder", input("UseTheme", "true") + input("GenerateMain", "true"));
	/**
	 * Two items whose target actions, first and second, match the pages that clientPage adds under
	 * those names.
	 */
	private static final String NAV = "<top><Item><Name>First</Name><TargetAction>first</TargetAction></Item><Item><Name>Second</Name><TargetAction>second</TargetAction></Item></top>";
	private static final String NAV_TEMPLATE = "/factory/data_layout_templates/mobile_navigation_list_template.html";

	/** Application Page's inputs as a new call starts with them. */
	private static String applicationPage(String name, String pageType) {
		// Each input value is an unresolved property reference, for example
		// ${Properties/valvatia.Theme/ApplicationPage_ViewPageBase}, left for the runtime to
		// resolve.
		String theme = "${Properties/valvatia.Theme/";
		return input("Name", name) + input("PageType", pageType) + input("UseTheme", "true") + input("ApplicationPageType", "ImportedPage") + input("GenerateMain", "true")
				+ input("PageURL", theme + "ApplicationPage_ViewPageBase}") + input("DataPageTemplateFile", theme + "ApplicationPage_HTMLTemplate}")
				+ input("PageHeaderLocation", theme + "ApplicationPage_PageHeaderLocation}") + input("PageNavTemplateFile", NAV_TEMPLATE);
	}

	/**
	 * A data page on page1 for Variables/rows whose tags are created inside div data; the given
	 * type chooses between view and entry.
	 */
	private static String dataPage(String type) {
		return call(3, "com.valvatia.builders.webapp.pageautomation.DataPage", input("Name", "dp") + input("PageName", "page1") + input("TypedVariable", "Variables/rows")
				+ input("PageType", type) + input("CreateTags", "true") + input("CreateTagsLocation", "data"));
	}

	private static String clientPage(int id, String name, String body) {
		return call(id, "PageBuilder", input("Name", name) + input("PageData", "<html><body>" + body + "</body></html>"));
	}

	/** A new call's inputs as the designer starts it: its definition's (and base's) initial values, then the given ones. */
	private static String initial(String id, String... given) throws Exception {
		// LinkedHashMap keeps first-insertion order. Base inputs come first, then the definition's
		// own, then the given ones, and a later put replaces a value without moving its entry.
		Map<String, String> inputs = new LinkedHashMap<>();
		initialValues(id, inputs);
		// The given arguments are read as name, value pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < given.length; i += 2)
			inputs.put(given[i], given[i + 1]);
		StringBuilder text = new StringBuilder();
		// Any value that starts with < is sent as an XML input and all others as plain ones, so
		// NAV passed as Navigation goes through xmlInput.
		inputs.forEach((name, value) -> text.append(value.startsWith("<") ? xmlInput(name, value) : input(name, value)));
		return text.toString();
	}

	private static void initialValues(String id, Map<String, String> inputs) throws Exception {
		// The id's dots become directories, so com.valvatia.builders.webapp.PageNavigationBuilder
		// reads WEB-INF/builders/com/valvatia/builders/webapp/PageNavigationBuilder.bdef.
		String def = Files.readString(new File(runtime.webRoot, "WEB-INF/builders/" + id.replace('.', '/') + ".bdef").toPath());
		Matcher base = Pattern.compile("<BuilderDef [^>]*base=\"([^\"]+)\"").matcher(def);
		// The base definition is read first, so the derived definition's own initial values
		// overwrite the base's for the same input name.
		if (base.find())
			initialValues(base.group(1), inputs);
		// The tempered group stops at </InputDefinition>, so an input without an InitialValue is
		// skipped rather than taking the next definition's value. DOTALL lets values span lines,
		// and only \w+ names match.
		Matcher m = Pattern.compile("<InputDefinition name=\"(\\w+)\">((?:(?!</InputDefinition>).)*?)<InitialValue>(.*?)</InitialValue>", Pattern.DOTALL).matcher(def);
		while (m.find())
			inputs.put(m.group(1), m.group(3));
	}

	@BeforeClass
	public static void start() throws Exception {
		runtime = new StartedRuntime("layout-templates-test", null);
		String nav = "com.valvatia.builders.webapp.PageNavigationBuilder";
		runtime.writeModel("lt/ServerNav", call(1, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><div name=\"nav\"></div></body></html>")),
				clientPage(2, "first", "<p>first page</p>"), clientPage(3, "second", "<p>second page</p>"), MAIN,
				call(4, nav, initial(nav, "PageLocation", "Page page1 NameSearch nav", "Navigation", NAV)));
		// Both client builders start from their definitions' initial values alone, apart from the
		// page's name and its variable.
		runtime.writeModel("lt/ClientAppInitial", call(1, C + "ClientApplicationBuilder", initial(C + "ClientApplicationBuilder")),
				call(2, C + "ClientVariableBuilder", input("Name", "rows") + input("Type", "XML") + input("GenerateSchema", "true")
						+ xmlInput("Value", "<Rows><Row><Name>Ada</Name></Row><Row><Name>Bob</Name></Row></Rows>")),
				call(3, C + "ClientApplicationPageBuilder", initial(C + "ClientApplicationPageBuilder", "Name", "people", "DataPageVariable", "Variables/rows")));
		// PageSize 1 over two rows gives two pages: page one offers Next and Last but no Prev, and
		// page two offers First and Prev.
		String pager = "com.valvatia.builders.webapp.PagingAssistantBuilder", links = "com.valvatia.builders.webapp.PagingLinksBuilder";
		runtime.writeModel("lt/PagingLinks", ROWS, PAGE1, MAIN, call(3, pager, initial(pager, "Name", "pager", "DataSource", "${Variables/rows/Rows}", "PageSize", "1")),
				call(4, links, initial(links, "PageLocation", "Page page1 NameSearch legend", "AssistantName", "pager")));
		runtime.writeModel("lt/AppView", ROWS, call(2, "ApplicationPageBuilder", applicationPage("people", "ViewOnly") + input("DataPageVariable", "Variables/rows")));
		// This variable has no GenerateSchema input, unlike ROWS, so the hidden City field belongs
		// to an untyped variable.
		runtime.writeModel("lt/AppHide", call(1, "VariableBuilder", input("Name", "rows") + input("Type", "XML") + xmlInput("Value", "<Rows><Row><Name>Ada</Name><City>London</City></Row></Rows>")),
				call(2, "ApplicationPageBuilder", applicationPage("people", "ViewOnly") + input("DataPageVariable", "Variables/rows")
						+ xmlInput("DataPageDisplayBehavior", "<Fields><Field><Name>City</Name><Hide>true</Hide></Field></Fields>")));
		// The pages are ids 3 and 4 while the builder is 2. The test expects
		// Action!navTargetAction1 to show the second page, so the navigation actions count from 0.
		runtime.writeModel("lt/AppNav", clientPage(3, "first", "<p>first page</p>"), clientPage(4, "second", "<p>second page</p>"),
				call(2, "ApplicationPageBuilder", applicationPage("nav", "PageNavigation") + xmlInput("PageNavNavigation", NAV)));
		runtime.writeModel("lt/ClientAppView", CLIENT_APP, call(2, C + "ClientVariableBuilder", input("Name", "rows") + input("Type", "XML") + input("GenerateSchema", "true")
				+ xmlInput("Value", "<Rows><Row><Name>Ada</Name></Row><Row><Name>Bob</Name></Row></Rows>")),
				call(3, C + "ClientApplicationPageBuilder", applicationPage("people", "DataEntry") + input("DataPageVariable", "Variables/rows")));
		// The layout takes its container from the data page's Rows tag and maps the template's
		// title to Name and description to City.
		runtime.writeModel("lt/DataLayout", ROWS, PAGE1, dataPage("ViewOnly"), MAIN, call(4, "DataLayoutBuilder", input("SingleField", "[page1]dp/Rows")
				+ input("TemplateFile", "/factory/data_layout_templates/list_template.html") + input("AutomaticParentSelection", "true") + input("UseTheme", "false")
				+ xmlInput("LayoutFields", "<top><FieldMapping><Name>title</Name><Value>Name</Value></FieldMapping><FieldMapping><Name>description</Name><Value>City</Value></FieldMapping></top>")));
		// Only City in each row is editable, and saving submits the form to action page1.
		runtime.writeModel("lt/InlineEdit", ROWS, PAGE1, dataPage("DataEntry"), MAIN, call(4, "DojoInlineEditBuilder", input("Name", "ie")
				+ xmlInput("Fields", "<Fields><Field>[page1]dp/Rows/Row/City</Field></Fields>") + input("DoFormSubmission", "true") + input("Action", "page1")
				+ input("EditImage", "/factory/images/inline_edit/edit_gray.gif") + input("EditHoverImage", "/factory/images/inline_edit/edit.gif")
				+ input("SaveImage", "/factory/images/inline_edit/save.gif") + input("CancelImage", "/factory/images/inline_edit/cancel.gif")
				+ input("TemplateFile", "/factory/pages/inline_edit.html")));
		runtime.writeModel("lt/EnhancedTable", ROWS, PAGE1, dataPage("DataEntry"), MAIN, call(4, "EnhancedTableModifierBuilder", input("Name", "et")
				+ input("PageLocationType", "Container") + input("Container", "[page1]dp/Rows") + input("EnableInlineEdit", "true") + input("DojoType", "CustomExtension")
				+ input("CustomDojoType", "wpf.widget.EnhancedTable") + input("AllowResize", "true") + input("AllowReorder", "true") + input("AddRequires", "true")));
		// The indicator matches City against London and Paris; the legend names si as its
		// indicator and lists each status description under the title Where.
		runtime.writeModel("lt/Legend", ROWS, PAGE1, dataPage("ViewOnly"), MAIN, call(4, "StatusIndicator", input("Name", "si") + input("Type_Of_Indicator", "ImageIndicator")
				+ input("Field", "[page1]dp/Rows/Row/City") + input("Image_Location", "new") + input("Indicator_Logic", "matchAValue") + input("Style_Application", "text")
				+ xmlInput("Status_Options_Image", "<StatusOptions><StatusOption><Status>London</Status><Image></Image><Description>In London</Description></StatusOption>"
						+ "<StatusOption><Status>Paris</Status><Image></Image><Description>In Paris</Description></StatusOption></StatusOptions>")),
				call(5, "LegendBuilder", input("PageLocation", "Page page1 NameSearch legend") + input("Name", "legend1") + input("LegendTitle", "Where")
						+ input("StatusIndicator", "si") + input("UseDefaultDescription", "Yes") + input("IdicatorStyle", "Text")));
		runtime.writeModel("lt/InputForm", ROWS, PAGE1, call(3, "InputFormBuilder", input("Name", "inf") + input("InputPageVariable", "Variables/rows")
				+ input("InputSuccessAction", "page1") + input("UseTheme", "true") + input("CreateMain", "true") + input("InputSubmitText", "Submit")
				+ input("InputPageURL", "${Properties/valvatia.Theme/ViewAndForm_InputPageBase}")));
		runtime.writeModel("lt/ClientNav", CLIENT_APP, clientPage(3, "home", "<div name=\"nav\"></div>"), clientPage(4, "first", "<p>first page</p>"),
				clientPage(5, "second", "<p>second page</p>"), call(6, C + "ClientPageNavigationBuilder", input("PageLocation", "Page home NameSearch nav")
						+ xmlInput("Navigation", NAV) + input("MakeUniqueElementNames", "true") + input("ActionType", "link") + input("TemplateFile", NAV_TEMPLATE)));
		// HideWhenEqual compares flag, which is yes, with no, so the element stays visible; the
		// test checks only the generated expression.
		runtime.writeModel("lt/ClientVisibility", CLIENT_APP, call(2, C + "ClientVariableBuilder", input("Name", "flag") + input("Type", "String") + input("Value", "yes")),
				clientPage(3, "page1", "<p name=\"target\">the element</p>"), call(4, C + "ClientVisibilitySetterBuilder", input("PageLocation", "Page page1 NameSearch target")
						+ input("ComparisonType", "HideWhenEqual") + input("FirstValue", "${Variables/flag}") + input("SecondValue", "no")));
	}

	@AfterClass
	public static void stop() throws Exception {
		runtime.stop();
	}

	/** The page of a model, asserting that every /factory/ file it loads answers. */
	private static String page(String path) throws Exception {
		String page = runtime.get(path).body;
		assertEquals(path, "", runtime.missingFiles(page));
		return page;
	}

	@Test
	public void applicationPagesShowTheirLayout() throws Exception {
		String view = page("/webengine/lt/AppView");
		// (?s) lets .* cross lines, so the whole page must contain the table with Ada's name
		// before Bob's.
		assertTrue(view, view.matches("(?s).*<table name=\"Row_Table\".*<span name=\"Name\">Ada</span>.*<span name=\"Name\">Bob</span>.*"));
		String client = page("/webengine/lt/ClientAppView");
		assertTrue(client, client.contains("<input name='Name_") && client.contains("this.getSafeArray(\"rows.Rows.Row\")"));
		String nav = page("/webengine/lt/AppNav");
		assertTrue(nav, nav.contains(">First</span>") && nav.contains(">Second</span>"));
		// navTargetAction1 is the second NAV item, so following it must show the second page.
		assertTrue(runtime.get("/webengine/lt/AppNav/Action!navTargetAction1").body.contains("second page"));
		// the Data Pages read their templates (else they fall back to the default one and log this)
		assertFalse(runtime.log("could not be read").contains("could not be read"));
	}

	/** A View page whose display settings hide a field of a variable without a schema still shows its data. */
	@Test
	public void applicationPageHidingAFieldOfAnUntypedVariable() throws Exception {
		// Uses runtime.get rather than page(), so this test doesn't check the files the page
		// names.
		String view = runtime.get("/webengine/lt/AppHide").body;
		assertTrue(view, view.contains(">Ada<"));
	}

	/** Server-side Page Navigation, a Client Application with its page and Paging Links, each with its definition's initial values. */
	@Test
	public void navigationAndClientPageWithTheirInitialValues() throws Exception {
		String nav = page("/webengine/lt/ServerNav");
		// The first navigation item renders as selected, and the items follow NAV's order.
		assertTrue(nav, nav.matches("(?s).*<a name=\"navItem_Repeat\" class=\"wpfSelectableRow selected\".*>First</span>.*>Second</span>.*"));
		String client = page("/webengine/lt/ClientAppInitial");
		assertTrue(client, client.contains("this.getSafeArray(\"rows.Rows.Row\")") && client.contains("this.getText('RowLoopVar.Row.Name')"));
		String paged = page("/webengine/lt/PagingLinks");
		// Captures the Next link's single-quoted href so the second page can be requested from
		// that link.
		Matcher next = Pattern.compile("<a name=\"nextlink\" href='([^']+)'>Next</a>").matcher(paged);
		assertTrue(paged, next.find() && paged.contains(">Last</a>") && !paged.contains(">Prev</a>"));
		String second = runtime.get(next.group(1)).body;
		assertTrue(second, second.contains("<span name=\"currentpage\">2</span>") && second.contains(">First</a>") && second.contains(">Prev</a>"));
	}

	@Test
	public void dataLayoutLaysOutItsRows() throws Exception {
		String page = page("/webengine/lt/DataLayout");
		assertTrue(page, page.matches("(?s).*<ul>\\s*<li name=\"Row_Repeat\".*<span name=\"Name\">Ada</span>.*<span name=\"City\">London</span>.*<li name=\"Row_Repeat\".*Bob.*Paris.*</ul>.*"));
	}

	@Test
	public void inlineEditShowsAndSaves() throws Exception {
		String page = page("/webengine/lt/InlineEdit");
		assertTrue(page, page.contains("dojo.require(\"wpf.widget.InlineEdit\"") && page.contains("<div dojoType=\"wpf.widget.InlineEdit\""));
		assertTrue(page, page.contains("inline_edit_id=\"saveImageNode\" src='/factory/images/inline_edit/save.gif'"));
		assertEquals(200, runtime.get("/factory/dojo/wpf/widget/InlineEdit.js").status);
		// The page's _bowStEvent hidden value must go back URL-encoded with the post for the
		// action to run.
		Matcher event = Pattern.compile("name=\"_bowStEvent\" value='([^']+)'").matcher(page);
		assertTrue(page, event.find());
		// Fields are named by column and row ordinal, with Row_MaxOrdinal=2 covering both rows;
		// City_1 changes London to Rome, which the saved page must show.
		String saved = runtime.post("/webengine/lt/InlineEdit/Action!page1", "_bowStEvent=" + URLEncoder.encode(event.group(1), StandardCharsets.UTF_8)
				+ "&Name_1=Ada&City_1=Rome&Name_2=Bob&City_2=Paris&Row_MaxOrdinal=2", null).body;
		assertTrue(saved, saved.contains("<span inline_edit_id=\"textDisplayNode\" class=\"\">Rome</span>"));
	}

	@Test
	public void enhancedTableEditsInline() throws Exception {
		String page = page("/webengine/lt/EnhancedTable");
		assertTrue(page, page.contains("dojoType=\"wpf.widget.EnhancedTable\"") && page.contains("editOnClick=\"true\"")
				&& page.contains("src='/factory/images/inline_edit/edit_gray.gif'") && page.contains("'/factory/images/inline_edit/edit.gif'"));
		// Each Dojo widget file that the table requires must be served with status 200.
		for (String file : new String[] { "EnhancedTable.js", "EnhancedTable.css", "InlineEdit.js" })
			assertEquals(file, 200, runtime.get("/factory/dojo/wpf/widget/" + file).status);
	}

	/** A column's width, saved by the table's metadata store as it sends a change (a POST naming PUT), draws the column. */
	@Test
	public void enhancedTableKeepsAColumnWidth() throws Exception {
		String store = runtime.get("/factory/dojo/wpf/data/WPFXmlStore.js").body;
		// Checks that the store sends changes as an XHR POST carrying the real method in
		// X-Method-Override, which the post below imitates.
		assertTrue(store, store.contains("dojo.xhrPost(") && store.contains("headers: {\"X-Method-Override\": method}"));
		// Pulls the metadata store's url attribute out of the page so the post goes where the
		// browser's store would send it.
		String url = page("/webengine/lt/EnhancedTable").replaceAll("(?s).*name=\"etColumnMetadataStore\"[^>]* url='([^']+)'.*", "$1");
		// Saves width 172px for column id 1, which the reloaded page must draw on the City header.
		assertEquals(200, runtime.post(url, "<column><dojocolumnid>1</dojocolumnid><position>1</position><width>172px</width></column>", "text/xml",
				"X-Method-Override", "PUT").status);
		String page = page("/webengine/lt/EnhancedTable");
		// The saved width stays in the shared runtime, so every later render of this model sees
		// it.
		assertTrue(page, page.contains("<th name=\"City_ColumnHeader\" width='172px' dojoColumnID=\"1\">"));
	}

	@Test
	public void legendListsTheIndicatorsStatuses() throws Exception {
		String page = page("/webengine/lt/Legend");
		// Besides the names, this checks that the legend page links the spacer image and its base
		// stylesheet.
		assertTrue(page, page.contains("src='/factory/images/spacer.gif'") && page.contains("href='/factory/pages/legend_base.css'"));
		assertTrue(page, page.matches("(?s).*<span>Where</span>.*In London.*In Paris.*"));
	}

	@Test
	public void inputFormWithItsDefaultsShowsItsForm() throws Exception {
		String page = page("/webengine/lt/InputForm");
		// The form is prefilled from the first row, so London appears as a field value.
		assertTrue(page, page.contains("<form name=\"input_form\"") && page.contains("value='London'") && page.contains("value=\"Submit\""));
	}

	@Test
	public void clientRuntimeHasTheFunctionsTheClientBuildersCall() throws Exception {
		String nav = page("/webengine/lt/ClientNav");
		assertTrue(nav, nav.contains("navTargetAction1 = function") && nav.contains(".getCurrentPage()"));
		String visibility = page("/webengine/lt/ClientVisibility");
		assertTrue(visibility, visibility.contains("[@= this.hideWhenEqual(this.getVariable('flag'), 'no') @]"));
		// The served client runtime script must define each function that the generated client
		// pages call.
		String script = runtime.get("/factory/clientjavascript/application/client85201404141110.js").body;
		for (String function : new String[] { "getCurrentPage:", "hideWhenFalse:", "hideWhenEqual:", "hideWhenNotEqual:" })
			assertTrue(function, script.contains(function));
	}
}
