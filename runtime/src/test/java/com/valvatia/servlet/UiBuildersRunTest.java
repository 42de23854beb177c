/*
 * Builds a set of models into one started copy, each written as builder calls through small
 * helpers, then drives them over HTTP with GETs and form POSTs through the shared StartedRuntime.
 * That object keeps one session cookie for the class. Most tests fetch a model's page, which runs
 * its main action list, and look for exact HTML fragments, so the quoting and spacing in the
 * expected strings follow the rendered output. Later requests in a test go to Action!name URLs of
 * the same model and rely on the session keeping its variables between them. Families also holds
 * an event declaration with no name, whose builder message the last test looks for in the
 * runtime's log files.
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

/**
 * Models of the page, control, model and action builders (jobs R2, R3), run behind the licence
 * check through their builder definitions.
 */
public class UiBuildersRunTest {

	/**
	 * Shared by all tests of the class, together with its session cookie.
	 */
	private static StartedRuntime runtime;

	/**
	 * A VariableBuilder call for a String variable that starts with the given value.
	 */
	private static String var(int id, String name, String value) {
		return call(id, "VariableBuilder", input("Name", name) + input("Type", "String") + input("Value", value));
	}

	/**
	 * Puts a text at a page location such as Page page1 NameSearch o1. The value may be an
	 * expression like ${Variables/who}, read each time the page is drawn.
	 */
	private static String text(int id, String location, String value) {
		return call(id, "TextBuilder", input("PageLocation", location) + input("Value", value));
	}

	/**
	 * body is Java source in braces; it becomes one of the model's methods and reaches the model
	 * through webAppAccess.
	 */
	private static String method(int id, String name, String body) {
		return call(id, "MethodBuilder", input("Name", name) + input("Body", body));
	}

	/**
	 * The action list named main, which runs when the model itself is requested. Its one action
	 * may be a page or a method, as with go in LinkedError and doFire in Events.
	 */
	private static String main(int id, String page) {
		return call(id, "ActionListBuilder", input("Name", "main") + xmlInput("Actions", "<Actions><Action><ActionName>" + page + "</ActionName></Action></Actions>"));
	}

	/**
	 * Runs once, before any test of the class.
	 */
	@BeforeClass
	public static void start() throws Exception {
		// No models folder; every model is written below into the running copy.
		runtime = new StartedRuntime("ui-builders-test", null);
		File root = runtime.webRoot;
		// The folder t under the web root holds the theme and the page that Families imports; the
		// /t/ URLs in the models point here.
		new File(root, "t").mkdirs();
		// The theme renders buttons as button elements, which pagesModelsEventsAndActions checks
		// with <button name="fire". Controls has no theme, and its Go button is found by its
		// value.
		Files.write(new File(root, "t/test.uitheme").toPath(), "<Theme><Button_TagName>button</Button_TagName></Theme>".getBytes(StandardCharsets.UTF_8));
		// The imported page has text before its p element, and the inserted copy in Families must
		// keep both.
		Files.write(new File(root, "t/ext.html").toPath(), "<html><body>Leading text <p name=\"extp\">Imported text</p></body></html>".getBytes(StandardCharsets.UTF_8));
		// Location prefix for page1 of Controls; each control adds its span name.
		String f = "Page page1 NameSearch ";
		// who, pick and radio give the controls their first values. save copies the three posted
		// inputs back into them and shows page2, which prints them between | marks. Both single
		// radio buttons compare their value with pick, so with pick b only rb2 starts checked.
		runtime.writeModel("t/Controls", var(1, "who", "Alice"), var(2, "pick", "b"), var(3, "radio", "r2"),
				call(4, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><form name=\"f1\"><span name=\"who\"></span><span name=\"pw\"></span>"
						+ "<span name=\"notes\"></span><span name=\"pick\"></span><span name=\"boxes\"></span><span name=\"radio\"></span><span name=\"img\"></span><span name=\"go\"></span><span name=\"rb1\"></span><span name=\"rb2\"></span></form></body></html>")),
				call(5, "PageBuilder", input("Name", "page2") + input("PageData", "<html><body><span name=\"o1\"></span>|<span name=\"o2\"></span>|<span name=\"o3\"></span></body></html>")),
				call(6, "TextInputBuilder", input("PageLocation", f + "who") + input("Value", "${Variables/who}")),
				call(7, "TextInputBuilder", input("PageLocation", f + "pw") + input("Type", "password")),
				call(8, "TextAreaBuilder", input("PageLocation", f + "notes") + input("Value", "some notes") + input("Rows", "3")),
				call(9, "SelectBuilder", input("PageLocation", f + "pick") + input("Options", "a,b,c") + input("SelectedValues", "${Variables/pick}")),
				call(10, "CheckBoxGroupBuilder", input("PageLocation", f + "boxes") + input("DefaultValues", "x,y") + input("SelectedValues", "y")),
				call(11, "RadioButtonGroupBuilder", input("PageLocation", f + "radio") + input("SelectionOptions", "r1,r2") + input("SelectedValue", "${Variables/radio}")),
				call(12, "ImageBuilder", input("PageLocation", f + "img") + input("ImageName", "/t/pic.gif")),
				method(13, "save", "{ com.valvatia.webapp.RequestInputs r = webAppAccess.getRequestInputs(); com.valvatia.webapp.Variables v = webAppAccess.getVariables();"
						+ " v.setString(\"who\", r.getInputValue(\"who\")); v.setString(\"pick\", r.getInputValue(\"pick\")); v.setString(\"radio\", r.getInputValue(\"radio\")); webAppAccess.processPage(\"page2\"); }"),
				call(14, "ButtonBuilder", input("PageLocation", f + "go") + input("Label", "Go") + input("Action", "save")),
				text(15, "Page page2 NameSearch o1", "${Variables/who}"), text(16, "Page page2 NameSearch o2", "${Variables/pick}"),
				text(17, "Page page2 NameSearch o3", "${Variables/radio}"), main(18, "page1"),
				call(19, "RadioButtonBuilder", input("PageLocation", f + "rb1") + input("Value", "a") + input("SelectedValue", "${Variables/pick}")),
				call(20, "RadioButtonBuilder", input("PageLocation", f + "rb2") + input("Value", "b") + input("SelectedValue", "${Variables/pick}")));
		// A method with a String return type, shown in Families through ${MethodCall/lib.hello}
		// once Families links this model as lib.
		runtime.writeModel("t/Lib", call(1, "MethodBuilder", input("Name", "hello") + input("ReturnType", "String") + input("Body", "{ return \"hello from Lib\"; }")));
		// A method that always throws, linked by LinkedError.
		runtime.writeModel("t/FailingLib", method(1, "fail", "{ throw new IllegalStateException(\"lib failed\"); }"));
		// go calls fail through the linked name flib, then shows p. The System:OnUnHandledError
		// handler runs onErr, so p can show handled only if the error reached the handler and
		// processPage still came after the failed call.
		runtime.writeModel("t/LinkedError", var(1, "seen", "none"), call(2, "LinkedModelBuilder", input("Name", "flib") + input("ModelName", "t/FailingLib")),
				call(3, "PageBuilder", input("Name", "p") + input("PageData", "<html><body><span name=\"seen\"></span></body></html>")),
				text(4, "Page p NameSearch seen", "${Variables/seen}"), method(5, "onErr", "{ webAppAccess.getVariables().setString(\"seen\", \"handled\"); }"),
				call(6, "EventHandlerBuilder", input("Name", "errHandler") + input("EventName", "System:OnUnHandledError") + input("ActionName", "onErr")),
				method(7, "go", "{ webAppAccess.callMethod(\"flib.fail\"); webAppAccess.processPage(\"p\"); }"), main(8, "go"));
		// Location prefix for the page home of Families.
		String h = "Page home NameSearch ";
		// Puts many builders on one page, home: the theme, a tree and a menu on XML variables, an
		// inserted copy of the imported ext page, a linked method, a localized text, a
		// session-shared counter, a user event, an error handler, a redirect and tabs. inc parses
		// counter and adds one, so two inc requests from 0 give 2. Call 36 declares an event with
		// an empty name, for the log test.
		runtime.writeModel("t/Families", call(1, "Theme", input("ThemeFile", "/t/test.uitheme")),
				call(2, "VariableBuilder", input("Name", "tree") + input("Type", "XML") + xmlInput("Value", "<Root><Fruit><Apple/></Fruit></Root>")),
				call(3, "VariableBuilder", input("Name", "menu") + input("Type", "XML") + xmlInput("Value", "<Menu><Item><ItemDisplayText>Home</ItemDisplayText><ItemLinkURL>/home</ItemLinkURL></Item></Menu>")),
				var(4, "counter", "0"), var(5, "seen", "none"),
				call(6, "PageBuilder", input("Name", "home") + input("PageData", "<html><body><form name=\"f\"><div name=\"tree1\"></div><div name=\"menu1\"></div><div name=\"tabs1\"></div><span name=\"pick\"></span><div name=\"ins\"></div><span name=\"lm\"></span>"
						+ "<span name=\"loc\"></span><span name=\"cnt\"></span><span name=\"seen\"></span><span name=\"inc\"></span><span name=\"fire\"></span><span name=\"boom\"></span><span name=\"out\"></span></form></body></html>")),
				call(7, "PageBuilder", input("Name", "errpage") + input("PageData", "<html><body>handled the error</body></html>")),
				call(8, "TreeBuilder", input("PageLocation", h + "tree1") + input("Name", "tree1") + input("XMLData", "${Variables/tree}")),
				call(9, "MenuBuilder", input("PageLocation", h + "menu1") + input("Name", "menu1") + input("MenuData", "${Variables/menu}")),
				call(10, "ImportedPageBuilder", input("Name", "ext") + input("URL", "/t/ext.html") + input("FullyParse", "true")),
				call(11, "InsertedPageBuilder", input("PageLocation", h + "ins") + input("Page", "ext")),
				call(12, "LinkedModelBuilder", input("Name", "lib") + input("ModelName", "t/Lib")), text(13, h + "lm", "${MethodCall/lib.hello}"),
				call(14, "LocalizedResourceBuilder", input("Name", "msgs") + input("ResourceBundleName", "uitest.msgs") + input("CreateVariableFromName", "true")),
				text(15, h + "loc", "${Variables/msgs/Data/greeting}"),
				call(16, "SharedVariableBuilder", input("Name", "sv") + input("Variable", "counter") + input("Scope", "Session") + input("UniqueID", "counterId")),
				text(17, h + "cnt", "${Variables/counter}"), text(18, h + "seen", "${Variables/seen}"),
				method(19, "inc", "{ com.valvatia.webapp.Variables v = webAppAccess.getVariables(); v.setString(\"counter\", String.valueOf(Integer.parseInt(v.getString(\"counter\")) + 1)); webAppAccess.processPage(\"home\"); }"),
				call(20, "LinkBuilder", input("PageLocation", h + "inc") + input("Text", "Add one") + input("Action", "inc")),
				call(21, "EventDeclarationBuilder", input("Name", "ping") + input("EventName", "ping")),
				method(22, "onPing", "{ webAppAccess.getVariables().setString(\"seen\", \"ping handled\"); }"),
				call(23, "EventHandlerBuilder", input("Name", "pingHandler") + input("EventName", "ping") + input("ActionName", "onPing")),
				method(24, "doFire", "{ webAppAccess.fireEvent(\"ping\", new Object[0]); webAppAccess.processPage(\"home\"); }"),
				call(25, "ButtonBuilder", input("PageLocation", h + "fire") + input("Label", "Fire") + input("Action", "doFire")),
				method(26, "boom", "{ throw new IllegalStateException(\"boom\"); }"),
				call(27, "ErrorHandlerBuilder", input("Name", "onBoom") + input("ErrorAction", "boom") + input("ActionName", "errpage")),
				call(28, "RedirectActionBuilder", input("Name", "away") + input("ActionType", "link") + input("IsModelAction", "false") + input("Action", "/webengine/t/Controls")),
				call(29, "LinkBuilder", input("PageLocation", h + "boom") + input("Text", "Boom") + input("Action", "boom")),
				call(30, "LinkBuilder", input("PageLocation", h + "out") + input("Text", "Out") + input("Action", "away")),
				call(31, "VariableBuilder", input("Name", "tabs") + input("Type", "XML") + xmlInput("Value", "<Tabs><Tab><ID>t1</ID><Label>One</Label></Tab><Tab><ID>t2</ID><Label>Two</Label></Tab></Tabs>")),
				var(32, "selTab", "t2"),
				call(33, "TabBuilder", input("PageLocation", h + "tabs1") + input("Name", "tabs1") + input("SourceData", "${Variables/tabs/Tabs}") + input("TabType", "Link")
						+ input("Orientation", "Horizontal") + input("LabelElement", "Label") + input("TabIDElement", "ID") + input("SelectedTabVariable", "selTab")
						+ input("TabSelectedStyle", "sel") + input("TabUnselectedStyle", "unsel") + input("ActionType", "link") + input("Action", "home")),
				method(34, "pickOne", "{ webAppAccess.callMethod(\"tabs1SetSelectedTab\", new Object[] { \"t1\" }); webAppAccess.processPage(\"home\"); }"),
				call(35, "LinkBuilder", input("PageLocation", h + "pick") + input("Text", "Pick one") + input("Action", "pickOne")),
				call(36, "EventDeclarationBuilder", input("EventName", "")), main(37, "home"));
		// The same tabs with no TabType and no Orientation inputs; selTab t2 marks Two as
		// selected.
		runtime.writeModel("t/PlainTabs", call(1, "VariableBuilder", input("Name", "tabs") + input("Type", "XML") + xmlInput("Value", "<Tabs><Tab><ID>t1</ID><Label>One</Label></Tab><Tab><ID>t2</ID><Label>Two</Label></Tab></Tabs>")),
				var(2, "selTab", "t2"), call(3, "PageBuilder", input("Name", "home") + input("PageData", "<html><body><div name=\"tabs1\"></div></body></html>")),
				call(4, "TabBuilder", input("PageLocation", "Page home NameSearch tabs1") + input("Name", "tabs1") + input("SourceData", "${Variables/tabs/Tabs}") + input("LabelElement", "Label")
						+ input("TabIDElement", "ID") + input("SelectedTabVariable", "selTab") + input("TabSelectedStyle", "sel") + input("TabUnselectedStyle", "unsel")
						+ input("ActionType", "link") + input("Action", "home")), main(5, "home"));
		// main runs doFire, so one GET fires PageShown, runs onShown through the handler, and then
		// shows ev.
		runtime.writeModel("t/Events", var(1, "seen", "none"),
				call(2, "PageBuilder", input("Name", "ev") + input("PageData", "<html><body><span name=\"seen\"></span></body></html>")),
				text(3, "Page ev NameSearch seen", "${Variables/seen}"),
				call(4, "EventDeclarationBuilder", input("Name", "PageShown") + input("EventName", "PageShown")),
				method(5, "onShown", "{ webAppAccess.getVariables().setString(\"seen\", \"shown handled\"); }"),
				call(6, "EventHandlerBuilder", input("Name", "shownHandler") + input("EventName", "PageShown") + input("ActionName", "onShown")),
				method(7, "doFire", "{ webAppAccess.fireEvent(\"PageShown\", new Object[0]); webAppAccess.processPage(\"ev\"); }"), main(8, "doFire"));
		// Location prefix for the page w of Widgets.
		String w = "Page w NameSearch ";
		// The menu's text and URL are given in double quotes, which the menu script's array then
		// shows. The tree reuses the menu variable, and the calendar attaches to the text input
		// when. The two Application Page calls add the pages view1 and input1, reached by Action!
		// URLs.
		runtime.writeModel("t/Widgets", call(1, "VariableBuilder", input("Name", "menu") + input("Type", "XML")
						+ xmlInput("Value", "<Menu><Item><ItemDisplayText>\"Home\"</ItemDisplayText><ItemLinkURL>\"/home\"</ItemLinkURL></Item></Menu>")),
				call(2, "PageBuilder", input("Name", "w") + input("PageData", "<html><body><form name=\"f\"><div name=\"menu1\"></div><div name=\"tree1\"></div><input type=\"text\" name=\"when\"/></form></body></html>")),
				call(3, "MenuBuilder", input("PageLocation", w + "menu1") + input("Name", "menu1") + input("MenuData", "${Variables/menu}") + input("MenuThemeFile", "default")),
				call(4, "CalendarPickerBuilder", input("PageLocation", w + "when") + input("Name", "cal1")),
				call(9, "TreeBuilder", input("PageLocation", w + "tree1") + input("Name", "tree1") + input("XMLData", "${Variables/menu}")),
				call(5, "PageTabs", input("Name", "tabs") + xmlInput("Pages_For_Tabs", "<Tabs><PageTabs><Page>w</Page><TabText>One</TabText></PageTabs></Tabs>")),
				call(6, "ApplicationPageBuilder", input("Name", "view1") + input("PageHeaderText", "A view page")),
				call(7, "ApplicationPageBuilder", input("Name", "input1") + input("PageType", "DataEntry")), main(8, "w"));
		// FlashPlayerVersion 8 is the version that the object's codebase must carry.
		runtime.writeModel("t/Flash", call(1, "PageBuilder", input("Name", "p") + input("PageData", "<html><body><span name=\"movie\"></span></body></html>")),
				call(2, "FlashBuilder", input("PageLocation", "Page p NameSearch movie") + input("Name", "movie") + input("File", "/t/movie.swf")
						+ input("FlashPlayerVersion", "8")), main(3, "p"));
	}

	/**
	 * Runs once, after every test of the class.
	 */
	@AfterClass
	public static void stop() throws Exception {
		// Stops the server; the next run's constructor deletes and recopies the folder.
		runtime.stop();
	}

	/**
	 * Each control is drawn from its builder inputs and variables, and a post to save carries the
	 * values into the session.
	 */
	@Test
	public void controlsRenderAndPostBack() throws Exception {
		// Each fragment must match character for character, including the mix of single and double
		// quotes that the controls write.
		String page = runtime.get("/webengine/t/Controls").body;
		for (String part : new String[] { "<input name=\"who\" type=\"text\" value='Alice'>", "<input name=\"pw\" type=\"password\">",
				"<textarea name=\"notes\" rows=\"3\">some notes</textarea>", "<option selected value=\"b\">b</option>",
				"value='r2' checked='true'", "<img name=\"img\" src='/t/pic.gif'>", "value=\"Go\"",
				"<input name=\"rb1\" value=\"a\" type=\"radio\" >", "<input name=\"rb2\" value=\"b\" type=\"radio\" checked>" })
			assertTrue(part + " in " + page, page.contains(part));
		// (?s) lets . match line ends. The first pattern needs y checked in the boxes group; the
		// second fails if any x box is checked, as only y is selected.
		assertTrue(page, page.matches("(?s).*value='y'[^>]*checked='true' name=\"boxes\".*") && !page.matches("(?s).*value='x'[^>]*checked='true'.*"));
		// pw is posted empty; save reads only who, pick and radio, and the reply is page2.
		String posted = runtime.post("/webengine/t/Controls/Action!save", "who=Bob&pw=&pick=c&radio=r1&go=Go", null).body;
		assertTrue(posted, posted.contains("<span name=\"o1\">Bob</span>|<span name=\"o2\">c</span>|<span name=\"o3\">r1</span>"));
		// pick is now c in the session, so page1's select marks c instead of b.
		assertTrue(runtime.get("/webengine/t/Controls/Action!page1").body.contains("<option selected value=\"c\">c</option>"));
	}

	/**
	 * Each request goes to Families in the same session, so state set by one action, such as the
	 * counter or the selected tab, is seen by the next.
	 */
	@Test
	public void pagesModelsEventsAndActions() throws Exception {
		String page = runtime.get("/webengine/t/Families").body;
		// data="Apple" comes from the tree's XML and HM_Loader.js from the menu. The tab fragments
		// show Two selected from selTab t2, with both tabs linking to Action!home.
		for (String part : new String[] { "data=\"Apple\"", "HM_Loader.js", "Leading text <p name=\"extp\">Imported text</p>", "<span name=\"lm\">hello from Lib</span>",
				"<span name=\"loc\">Hello from the bundle</span>", "<button name=\"fire\"", "<span name=\"cnt\">0</span>",
				"class='unsel'><a name=\"TabItemText\" href='/webengine/t/Families/Action!home'>One</a>", "class='sel'><a name=\"TabItemText\" href='/webengine/t/Families/Action!home'>Two</a>" })
			assertTrue(part + " in " + page, page.contains(part));
		// pickOne sets the selected tab to t1 through the tab builder's generated method, so One
		// now has the sel class.
		assertTrue(runtime.get("/webengine/t/Families/Action!pickOne").body.contains("class='sel'><a name=\"TabItemText\" href='/webengine/t/Families/Action!home'>One</a>"));
		// The first of two increments; its reply is not needed.
		runtime.get("/webengine/t/Families/Action!inc");
		String counted = runtime.get("/webengine/t/Families/Action!inc").body;
		// 0 plus two increments gives 2, so the session-scoped counter kept its value between the
		// requests.
		assertTrue(counted, counted.contains("<span name=\"cnt\">2</span>"));
		// A form post, as the themed button sends. doFire fires ping, the handler sets seen, and
		// home is shown.
		assertTrue(runtime.post("/webengine/t/Families/Action!doFire", "fire=Fire", null).body.contains("<span name=\"seen\">ping handled</span>"));
		// boom throws, and the error handler for that action shows errpage instead.
		String handled = runtime.get("/webengine/t/Families/Action!boom").body;
		assertTrue(handled, handled.contains("handled the error"));
		// away is a link redirect outside the model; send does not follow redirects, so the 302
		// comes back.
		StartedRuntime.Reply away = runtime.get("/webengine/t/Families/Action!away");
		assertEquals(302, away.status);
	}

	/** A linked model's method that fails goes to the model's unhandled-error handler once, and the caller goes on. */
	@Test
	public void linkedModelMethodErrorIsHandledOnce() throws Exception {
		// main runs go, so this single GET calls the failing method.
		String page = runtime.get("/webengine/t/LinkedError").body;
		assertTrue(page, page.contains("<span name=\"seen\">handled</span>"));
	}

	/** Tabs made without Tab Type and Orientation are horizontal link tabs. */
	@Test
	public void tabsWithoutTypeOrOrientationAreLinkTabs() throws Exception {
		// PlainTabs draws its tabs at home when first requested.
		String page = runtime.get("/webengine/t/PlainTabs").body;
		// With the defaults, the selected tab is still a link to Action!home with the sel class.
		assertTrue(page, page.contains("class='sel'><a name=\"TabItemText\" href='/webengine/t/PlainTabs/Action!home'>Two</a>"));
	}

	/** A user-defined event whose name begins with "Page" is handled like any other user event. */
	@Test
	public void userEventNamedPageSomethingIsHandled() throws Exception {
		// One GET runs main, which fires the event before showing ev.
		String fired = runtime.get("/webengine/t/Events").body;
		assertTrue(fired, fired.contains("<span name=\"seen\">shown handled</span>"));
	}

	/** An event trigger fires its event in the requested model, not in another model of the session. */
	@Test
	public void eventTriggerFiresInTheRequestedModelOnly() throws Exception {
		// Written during the test into the running copy; this model declares and handles its own
		// ping event.
		runtime.writeModel("t/Pinged", var(1, "seen", "none"), call(2, "PageBuilder", input("Name", "p") + input("PageData", "<html><body><span name=\"seen\"></span></body></html>")),
				text(3, "Page p NameSearch seen", "${Variables/seen}"), call(4, "EventDeclarationBuilder", input("Name", "ping") + input("EventName", "ping")),
				method(5, "onPing", "{ webAppAccess.getVariables().setString(\"seen\", \"ping handled\"); }"),
				call(6, "EventHandlerBuilder", input("Name", "pingHandler") + input("EventName", "ping") + input("ActionName", "onPing")), main(7, "p"));
		// A form field whose value, percent-decoded, is t/Pinged!fireEvent:User:ping; it names the
		// model Pinged and its user event ping.
		String trigger = "_bowStEvent=t%2FPinged%21fireEvent%3AUser%3Aping";
		// Sent with a request for Controls, not Pinged, so ping must not fire in Pinged.
		runtime.post("/webengine/t/Controls/Action!page1", trigger, null);
		// Pinged's page still shows its starting value.
		assertTrue(runtime.get("/webengine/t/Pinged").body.contains("<span name=\"seen\">none</span>"));
		// The same field on a request for Pinged itself fires ping there, and onPing sets seen.
		assertTrue(runtime.post("/webengine/t/Pinged/Action!p", trigger, null).body.contains("<span name=\"seen\">ping handled</span>"));
	}

	/** The widgets' pages load scripts, styles and images that the web app holds. */
	@Test
	public void widgetsLoadTheirFiles() throws Exception {
		// The page combines a menu, a tree, a calendar and page tabs, each of which brings its own
		// files.
		String page = runtime.get("/webengine/t/Widgets").body;
		// HM_Array1 and the quoted menu entry come from the menu script, CalendarPicker from the
		// calendar, and >One</a> from the page tabs. missingFiles below then requests each
		// /factory/ file named in src or href, or in file after the replace, and expects none of
		// them to fail.
		for (String part : new String[] { "HM_Array1 = [[120,", "[\"Home\",\"/home\",true,false,0]", "CalendarPicker('", "/wclCalendar/js/CalendarPicker.js", ">One</a>" })
			assertTrue(part + " in " + page, page.contains(part));
		// the tree's images are named in its script
		assertEquals("", runtime.missingFiles(page.replace(" file=", " src=")));
		// The view page shows its header text before a data div.
		assertTrue(runtime.get("/webengine/t/Widgets/Action!view1").body.contains("<h2 name=\"page_header_text\">A view page</h2><div name=\"data\">"));
		// The DataEntry page type gives the page an input_data div.
		assertTrue(runtime.get("/webengine/t/Widgets/Action!input1").body.contains("<div name=\"input_data\">"));
	}

	/** Flash's tags name the player version in the object's codebase and the player's page in the embed's pluginspace. */
	@Test
	public void flashTagsNameThePlayerVersion() throws Exception {
		String page = runtime.get("/webengine/t/Flash").body;
		// The Flash page loads its tags through a script whose src is written in the page.
		java.util.regex.Matcher src = java.util.regex.Pattern.compile("<script src=['\"]([^'\"]*)").matcher(page);
		assertTrue(page, src.find());
		// The src is HTML-escaped inside the attribute, so &amp; turns back into & before the
		// request.
		String tags = runtime.get(src.group(1).replace("&amp;", "&")).body;
		// Version 8 appears as 8,0,22,0 in the cab URL, the pluginspace is an http URL, and no
		// attribute is written as "null".
		assertTrue(tags, tags.contains("swflash.cab#version=8,0,22,0\"") && tags.contains("pluginspace=\"http") && !tags.contains("\"null\""));
	}

	/** An event declaration without a name reports the builder's own message, in the runtime's log. */
	@Test
	public void missingRequiredInputGivesTheBuildersMessage() throws Exception {
		// Requesting Families builds it, including the nameless event declaration whose message
		// should reach the log.
		runtime.get("/webengine/t/Families");
		String log = "";
		// Polls up to 50 times, 100 ms apart, about five seconds in all, since the event thread
		// writes after the request. Each pass rereads every file in WEB-INF/logs from scratch, not
		// only the valvatia_ ones.
		for (int i = 0; i < 50 && !log.contains("Must provide the name"); i++) {
			Thread.sleep(100);
			log = "";
			for (File file : new File(runtime.webRoot, "WEB-INF/logs").listFiles())
				log += new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		}
		// If the line never came, the failure message shows the log text that was read.
		assertTrue(log, log.contains("Must provide the name of the event being declared"));
	}
}
