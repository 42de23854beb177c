/*
 * Writes one model per case into a single started runtime, then checks the HTML and scripts the
 * runtime serves for them. Each model is a list of numbered builder calls made with call, input
 * and xmlInput. Most models end with MAIN, whose main action shows page1. The tests pull ids,
 * prefixes and URLs out of a served page with regular expressions and then request or post to
 * them, so each check covers both the markup and the endpoint it points at.
 */
package com.valvatia.servlet;

import static com.valvatia.servlet.StartedRuntime.call;
import static com.valvatia.servlet.StartedRuntime.input;
import static com.valvatia.servlet.StartedRuntime.xmlInput;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Ajax and Dojo builders (R9, R10) behind the licence check: an Ajax region's button refreshes the
 * region through the partial page refresh script; Dojo widgets load their scripts; a Dojo data
 * store and title pane without a Dojo type take their defaults, and so do a slider (its width), a
 * border container (its regions), a hover tab container (wpf.widget.RadioGroup) and a tab and an
 * accordion container (their style); a lightbox puts its link separator only between its links;
 * Geo Location's client events (R12) go through the event bus to
 * a client event handler; Dojo Enable without a page stops with its message instead of failing the
 * generation; a client application (R11) writes its client pages and variables for the client
 * runtime script and answers its actions through the dispatcher, and its buttons call its client
 * methods on the page and its server actions with their input mappings.
 */
public class AjaxDojoRunTest {

	private static StartedRuntime runtime;
	/**
	 * Main action that lists only page1, numbered 99, which is above every other call number in
	 * these models.
	 */
	private static final String MAIN = call(99, "ActionListBuilder", input("Name", "main")
			+ xmlInput("Actions", "<Actions><Action><ActionName>page1</ActionName></Action></Actions>"));

	@BeforeClass
	public static void start() throws Exception {
		runtime = new StartedRuntime("ajax-dojo-run-test", null);
		// Region model: count starts at 0, increment sets it to 1 and shows page1 again, and the
		// Ajax region wraps the region div, so the Add button's action refreshes only that div.
		runtime.writeModel("ajax/Region",
				call(1, "VariableBuilder", input("Name", "count") + input("Type", "String") + input("Value", "0")),
				call(2, "PageBuilder", input("Name", "page1") + input("PageData",
						"<html><body><form name=\"form1\"><div name=\"region\"><span name=\"shown\"></span><span name=\"inc\"></span></div></form></body></html>")),
				call(3, "TextBuilder", input("PageLocation", "Page page1 NameSearch shown") + input("Value", "${Variables/count}")),
				call(4, "MethodBuilder", input("Name", "increment") + input("Body",
						"{ webAppAccess.getVariables().setString(\"count\", \"1\"); webAppAccess.processPage(\"page1\"); }")),
				call(5, "ButtonBuilder", input("PageLocation", "Page page1 NameSearch inc") + input("Label", "Add") + input("Action", "increment")),
				call(6, "AJAXRegionBuilder", input("Name", "r1") + input("RefreshRegion", "Page page1 NameSearch region")), MAIN);
		// Dojo model: a text tooltip on a span and a DateTextBox type on a text input.
		runtime.writeModel("ajax/Dojo",
				call(1, "PageBuilder", input("Name", "page1") + input("PageData",
						"<html><body><form name=\"form1\"><span name=\"tip\">Hover</span><input type=\"text\" name=\"when\"/></form></body></html>")),
				call(2, "DojoTooltipBuilder", input("PageLocation", "Page page1 NameSearch tip") + input("TooltipType", "Text") + input("TooltipText", "A tip")),
				call(3, "DojoFormElementsBuilder", input("PageLocation", "Page page1 NameSearch when") + input("DojoType", "dijit.form.DateTextBox")),
				MAIN);
		// The store's data source method has an empty body and its data comes from the emps
		// variable; the title pane is given only a title, so its Dojo type has to come from the
		// default.
		runtime.writeModel("ajax/Store",
				call(1, "VariableBuilder", input("Name", "emps") + input("Type", "XML") + input("Value", "<Emps><Emp>Ada</Emp></Emps>")),
				call(2, "MethodBuilder", input("Name", "loadEmps") + input("Body", "{ }")),
				call(3, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><div name=\"store\"></div><div name=\"pane\">In</div></body></html>")),
				call(4, "DojoDataStoreBuilder", input("Name", "empStore") + input("PageLocation", "Page page1 NameSearch store")
						+ input("DataSource", "loadEmps") + input("DataVariable", "Variables/emps")),
				call(5, "DojoTitlePaneBuilder", input("PageLocation", "Page page1 NameSearch pane") + input("TitlePaneTitle", "Details")), MAIN);
		// The slider, tab container and accordion get no size inputs, and the border container
		// gets only a height, so the page shows each builder's defaults.
		runtime.writeModel("ajax/Widgets",
				call(1, "PageBuilder", input("Name", "page1") + input("PageData",
						"<html><body><form name=\"form1\"><div name=\"level\"></div></form><div name=\"layout\"></div><div name=\"tabs\"></div>"
						+ "<div name=\"tabc\"></div><div name=\"acc\"></div></body></html>")),
				call(2, "DojoSliderBuilder", input("PageLocation", "Page page1 NameSearch level") + input("Value", "30") + input("Maximum", "50")),
				call(3, "DojoBorderContainerBuilder", input("PageLocation", "Page page1 NameSearch layout") + input("BorderContainerHeight", "300px")),
				call(4, "DojoHoverTabContainerBuilder", input("PageLocation", "Page page1 NameSearch tabs") + input("Name", "hover")
						+ xmlInput("TabPanes", "<TabPanes><TabPane><Name>one</Name><Title>One</Title></TabPane></TabPanes>")),
				call(5, "DojoTabContainerBuilder", input("PageLocation", "Page page1 NameSearch tabc")),
				call(6, "DojoAccordionContainerBuilder", input("PageLocation", "Page page1 NameSearch acc") + input("Name", "acc")), MAIN);
		// The handler listens for GeoLocationClient, which is the builder's event name followed by
		// Client.
		runtime.writeModel("ajax/Geo",
				call(1, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><span name=\"h\"></span></body></html>")),
				call(2, "GeoLocationBuilder", input("Name", "Home") + input("TargetPage", "page1") + input("EventType", "Client")),
				call(3, "ClientEventHandlerBuilder", input("Event", "GeoLocationClient") + input("PageLocation", "Page page1 NameSearch h")
						+ input("ActionType", "script") + input("Script", "alert(arguments[0].latitude)")), MAIN);
		// The same as the Geo model except that a variable already named GeoLocation comes first,
		// so the handler listens for GeoLocation1Client.
		runtime.writeModel("ajax/GeoNamed",
				call(1, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><span name=\"h\"></span></body></html>")),
				call(2, "VariableBuilder", input("Name", "GeoLocation") + input("Type", "String")),
				call(3, "GeoLocationBuilder", input("Name", "Home") + input("TargetPage", "page1") + input("EventType", "Client")),
				call(4, "ClientEventHandlerBuilder", input("Event", "GeoLocation1Client") + input("PageLocation", "Page page1 NameSearch h")
						+ input("ActionType", "script") + input("Script", "alert(arguments[0].latitude)")), MAIN);
		// Two pictures, so exactly one separator is expected between their two links.
		runtime.writeModel("ajax/Lightbox",
				call(1, "VariableBuilder", input("Name", "pics") + input("Type", "XML")
						+ input("Value", "<Pics><Pic><href>a.jpg</href><label>A</label></Pic><Pic><href>b.jpg</href><label>B</label></Pic></Pics>")),
				call(2, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><span name=\"box\"></span></body></html>")),
				call(3, "DojoLightboxBuilder", input("Name", "pics") + input("PageLocation", "Page page1 NameSearch box")
						+ input("LightboxData", "${Variables/pics/Pics}") + input("LinkSeparator", " | ")), MAIN);
		// An empty page name and an empty page location leave Dojo Enable with no page to act on.
		runtime.writeModel("ajax/NoPage",
				call(1, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><p>plain</p></body></html>")),
				call(2, "DojoEnableBuilder", input("PageName", "") + xmlInput("PageLocation", "<SimplePageLocation><Page/><NameSearch/></SimplePageLocation>")),
				MAIN);
		// Client application with three actions: the server method bump sets count to 6, the
		// client method incr sets it to 7, and the server method greet takes its name argument
		// from the input mapping greet_Arg1.
		runtime.writeModel("ajax/Client",
				call(1, "com.valvatia.builders.webapp.client.ClientApplicationBuilder", input("UseTheme", "true") + input("GenerateMain", "true")),
				call(2, "com.valvatia.builders.webapp.client.ClientVariableBuilder", input("Name", "count") + input("Type", "String") + input("Value", "5")),
				call(3, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><form name=\"f\"><span name=\"cnt\"></span><span name=\"go\"></span><span name=\"add\"></span><span name=\"greet\"></span></form></body></html>")),
				call(4, "TextBuilder", input("PageLocation", "Page page1 NameSearch cnt") + input("Value", "${Variables/count}")),
				call(5, "MethodBuilder", input("Name", "bump") + input("Body", "{ webAppAccess.getVariables().setString(\"count\", \"6\"); }")),
				call(6, "ButtonBuilder", input("PageLocation", "Page page1 NameSearch go") + input("Label", "Bump") + input("Action", "bump")),
				call(7, "com.valvatia.builders.webapp.client.ClientMethodBuilder", input("Name", "incr") + input("Body", "{ webAppAccess.setVariable('count', 7); }")),
				call(8, "ButtonBuilder", input("PageLocation", "Page page1 NameSearch add") + input("Label", "Add") + input("Action", "incr")),
				call(9, "com.valvatia.builders.webapp.client.ClientVariableBuilder", input("Name", "greeting") + input("Type", "String") + input("Value", "")),
				call(10, "MethodBuilder", input("Name", "greet") + xmlInput("Arguments", "<Arguments><Argument><Name>name</Name><Type>String</Type></Argument></Arguments>")
						+ input("Body", "{ webAppAccess.getVariables().setString(\"greeting\", \"Hello \" + name); }")),
				call(11, "ButtonBuilder", input("PageLocation", "Page page1 NameSearch greet") + input("Label", "Greet") + input("ActionType", "link") + input("Action", "greet")
						+ xmlInput("InputMappings", "<InputMappings><InputMapping><Name>greet_Arg1</Name><Value>Ada</Value></InputMapping></InputMappings>")));
		// A formatted text that has a value but no format expression.
		runtime.writeModel("ajax/ClientText",
				call(1, "com.valvatia.builders.webapp.client.ClientApplicationBuilder", input("UseTheme", "true") + input("GenerateMain", "true")),
				call(2, "com.valvatia.builders.webapp.client.ClientVariableBuilder", input("Name", "count") + input("Type", "String") + input("Value", "5")),
				call(3, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><span name=\"cnt\"></span></body></html>")),
				call(4, "FormattedTextBuilder", input("PageLocation", "Page page1 NameSearch cnt") + input("Value", "${Variables/count}")));
	}

	@AfterClass
	public static void stop() throws Exception {
		runtime.stop();
	}

	@Test
	public void ajaxRegionRefreshes() throws Exception {
		String page = runtime.get("/webengine/ajax/Region").body;
		// Replacing the whole page with the captured group yields the region div's generated id.
		String region = page.replaceAll("(?s).*<div name=\"region\" id='([^']+)'.*", "$1");
		// The button submits through the refresh object and passes the region id in an
		// HTML-escaped list, so only that region is refreshed.
		assertTrue(page, page.contains("wpf_ppr85201404141110.submit(_f, [&quot;" + region + "&quot;]"));
		// The script the page calls must be served, and it must define the refresh object and its
		// handler.
		String script = runtime.get("/factory/clientjavascript/ajax/wef85201404141110.js").body;
		assertTrue(script, script.contains("var wpf_ppr85201404141110") && script.contains("smartRefreshHandler"));
		// the reply of the action holds the region, under the same id, with the action's result
		String reply = runtime.post("/webengine/ajax/Region/Action!increment", "inc=Add", null).body;
		// increment set count to 1, and the text builder writes it into the span that sits inside
		// the div with the same region id.
		assertTrue(reply, reply.contains("id='" + region + "'><span name=\"shown\">1</span>"));
	}

	@Test
	public void dojoWidgetsLoadTheirScripts() throws Exception {
		String page = runtime.get("/webengine/ajax/Dojo").body;
		assertTrue(page, page.contains("dojoType=\"dijit.Tooltip\"") && page.contains("dojoType=\"dijit.form.DateTextBox\""));
		// the loader's file comes ahead of the inline script that calls it
		int file = page.indexOf("src='/factory/clientjavascript/dojo/dojo_utils85201404141110.js'");
		// file > 0 also proves the script tag is there, since indexOf returns -1 when it is
		// missing.
		assertTrue(page, file > 0 && file < page.indexOf("wpf_dojo_utils85201404141110.loadIfNeeded('/factory/dojo/dojo/dojo.js'"));
		assertTrue(runtime.get("/factory/clientjavascript/dojo/dojo_utils85201404141110.js").body.contains("parseIfNeeded"));
		// Widget scripts under /factory/dojo/wpf are served as files.
		StartedRuntime.Reply widget = runtime.get("/factory/dojo/wpf/widget/RefreshContainer.js");
		assertEquals(200, widget.status);
		assertTrue(widget.body.contains("dojo.declare(\"wpf.widget.RefreshContainer\""));
	}

	@Test
	public void dojoStoreAndTitlePaneTakeTheirDefaultTypes() throws Exception {
		String page = runtime.get("/webengine/ajax/Store").body;
		// The store gets WPFXmlStore, and the pane gets TitlePane and open="true"; the model set
		// none of these.
		assertTrue(page, page.contains("jsid=\"empStore\" dojoType=\"wpf.data.WPFXmlStore\"")
				&& page.contains("<div name=\"pane\" title=\"Details\" open=\"true\" dojoType=\"dijit.TitlePane\">In</div>"));
	}

	@Test
	public void dojoSliderBorderAndHoverTabContainersTakeTheirDefaults() throws Exception {
		String page = runtime.get("/webengine/ajax/Widgets").body;
		// The expected defaults are a 400px width for the slider, 100% width plus the given 300px
		// height for the border container, and 100% both ways for the tab and accordion
		// containers. The border container also gains a trailing region.
		assertTrue(page, page.contains("<div name=\"level\" maximum=\"50\" style=\"width:400px;\" dojoType=\"dijit.form.HorizontalSlider\" value='30'")
				&& page.contains("<div name=\"layout\" style=\"width:100%;height:300px;padding:2px\" dojoType=\"dijit.layout.BorderContainer\">")
				&& page.contains("region=\"trailing\"") && page.contains("hasButtons=\"true\" dojoType=\"wpf.widget.RadioGroup\"")
				&& page.contains("<div name=\"tabc\" style=\"width:100%;height:100%\" dojoType=\"dijit.layout.TabContainer\"")
				&& page.contains("<div name=\"acc\" style=\"width:100%;height:100%\" dojoType=\"dijit.layout.AccordionContainer\""));
		// The RadioGroup script used by the hover tab container extends dojox.layout.RadioGroup.
		assertTrue(runtime.get("/factory/dojo/wpf/widget/RadioGroup.js").body.contains("dojo.declare(\"wpf.widget.RadioGroup\", dojox.layout.RadioGroup"));
	}

	@Test
	public void geoLocationClientEventsReachTheirHandler() throws Exception {
		String page = runtime.get("/webengine/ajax/Geo").body;
		// The prefix is the first argument of the WpfGeoClient constructor call; the listener's
		// event name is that prefix joined to the event name.
		String prefix = page.replaceAll("(?s).*new WpfGeoClient\\('([^']+)'.*", "$1");
		assertTrue(page, page.contains("wpf_event_bus.addListener(\"" + prefix + "GeoLocationClient\""));
		// Every file the page refers to is checked through missingFiles, which must give an empty
		// string.
		assertEquals("", runtime.missingFiles(page));
		String script = runtime.get("/factory/clientjavascript/geolocation/geo_utils.js").body;
		// The client script builds the fired name from the prefix, the event name and a suffix,
		// which matches the listener registered on the page.
		assertTrue(script, script.contains("function WpfGeoClient(idPrefix, options, markerId, eventName)") && script.contains("fire(idPrefix + eventName + suffix, args)"));
	}

	/** With the name GeoLocation taken in the model, the builder's event is GeoLocation1, and its client script is told so. */
	@Test
	public void geoLocationClientScriptFiresTheDeclaredEvent() throws Exception {
		String page = runtime.get("/webengine/ajax/GeoNamed").body;
		String prefix = page.replaceAll("(?s).*new WpfGeoClient\\('([^']+)'.*", "$1");
		// The constructor call ends with the event name GeoLocation1, and the listener uses that
		// same name.
		assertTrue(page, page.contains("'null', 'GeoLocation1');") && page.contains("wpf_event_bus.addListener(\"" + prefix + "GeoLocation1Client\""));
	}

	/** The link separator stands between the links of a lightbox, not after the last one. */
	@Test
	public void lightboxSeparatorOnlyBetweenLinks() throws Exception {
		String page = runtime.get("/webengine/ajax/Lightbox").body;
		assertTrue(page, page.contains(">A</span>") && page.contains(">B</span>"));
		// Splitting with limit -1 keeps trailing empty parts, so the number of pieces minus one
		// equals the number of separators. With two links that count must be exactly 1, and a
		// separator after the last link would make it 2.
		assertEquals(page, 1, page.split(" \\| ", -1).length - 1);
	}

	@Test
	public void dojoEnableWithoutPageStops() throws Exception {
		StartedRuntime.Reply page = runtime.get("/webengine/ajax/NoPage");
		// A 200 reply with the plain paragraph and no dojo text shows that the model still
		// generated and that the builder added nothing.
		assertEquals(page.body, 200, page.status);
		assertTrue(page.body, page.body.contains("plain") && !page.body.contains("dojo"));
	}

	@Test
	public void clientApplicationShowsItsData() throws Exception {
		String page = runtime.get("/webengine/ajax/Client").body;
		// The span holds a client template expression instead of a server-side value, count's 5
		// sits in the page's JSON data, and the page carries a fallback message and the call that
		// shows page1.
		assertTrue(page, page.contains("<span name=\"cnt\">[@= this.getVariable('count') @]</span>") && page.contains("\"count\":\"5\"")
				&& page.contains("The page could not be shown.") && page.contains(".processPage('page1');"));
		assertEquals("", runtime.missingFiles(page));
		// The dispatcher URL is read out of the page's script; actions are posted to it with
		// _wef_action and _wef_currpg.
		String dispatcher = page.replaceAll("(?s).*dispatcherURL = \"([^\"]+)\".*", "$1");
		String reply = runtime.post(dispatcher, "_wef_action=bump&_wef_currpg=page1", null).body;
		// Whitespace is stripped before matching, so the layout of the JSON reply doesn't matter;
		// bump's 6 comes back among the variables.
		assertTrue(reply, reply.replaceAll("\\s", "").contains("\"variables\":{\"count\":\"6\"}"));
	}

	@Test
	public void clientApplicationButtonsCallItsClientMethods() throws Exception {
		String page = runtime.get("/webengine/ajax/Client").body;
		// The Add button calls incr on webAppAccess, the page defines incr as a client function,
		// and the event bus script is loaded.
		assertTrue(page, page.contains("onclick=\"webAppAccess.incr()\"") && page.contains(".incr = function() { ")
				&& page.contains("src='/factory/clientjavascript/ajax/eventbus.js"));
		// the runtime binds webAppAccess in the handlers of the client pages it shows
		String script = runtime.get("/factory/clientjavascript/application/client85201404141110.js").body;
		// The runtime script builds handler code that looks webAppAccess up in window under the
		// instance id.
		assertTrue(script, script.contains("var webAppAccess = window['\" + this.instanceID + \"']; "));
	}

	@Test
	public void clientApplicationServerActionGetsItsMappedInput() throws Exception {
		String page = runtime.get("/webengine/ajax/Client").body;
		// The Greet button passes the mapping's name and value as an object, HTML-escaped inside
		// the attribute.
		assertTrue(page, page.contains("webAppAccess.callServerAction(&quot;greet&quot;, {&quot;greet_Arg1&quot;:&quot;Ada&quot;})"));
		// the runtime script posts the members of the call's object as the action's inputs
		String dispatcher = page.replaceAll("(?s).*dispatcherURL = \"([^\"]+)\".*", "$1");
		// The post sends the same input the button would send, so greet runs with its argument and
		// greeting becomes Hello followed by that name.
		String reply = runtime.post(dispatcher, "_wef_currpg=page1&_wef_action=greet&greet_Arg1=Ada", null).body;
		assertTrue(reply, reply.replaceAll("\\s", "").contains("\"variables\":{\"greeting\":\"HelloAda\"}"));
	}

	/** A formatted text of a client application without a format expression shows its value as it is. */
	@Test
	public void clientFormattedTextWithoutFormatShowsItsValue() throws Exception {
		StartedRuntime.Reply page = runtime.get("/webengine/ajax/ClientText");
		// The span holds the same client expression that the plain text builder gives in the
		// Client model.
		assertTrue(page.body, page.body.contains("<span name=\"cnt\">[@= this.getVariable('count') @]</span>"));
	}
}
