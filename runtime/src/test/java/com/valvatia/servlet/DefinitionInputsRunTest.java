/*
 * Starts one runtime for the class, writes four models whose builder calls give their inputs as
 * the definitions hold them, and checks the pages those models produce. All three tests share the
 * static runtime, so start must finish before any test runs and stop runs after the last one.
 * t/Five is fetched first, and the test then follows two links found in its markup: the section's
 * toggle URL and the Visit transition link. t/FiveChild serves only as the model that t/Five's
 * initializer starts. t/ClientPages and t/Copy are each checked by a single fetch.
 */
package com.valvatia.servlet;

import static com.valvatia.servlet.StartedRuntime.call;
import static com.valvatia.servlet.StartedRuntime.input;
import static com.valvatia.servlet.StartedRuntime.xmlInput;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Collapsible Section, Client JavaScript, Style Sheet, Table Column, Concurrent Model Initializer, Action List, Accessibility, Step,
 * Transition, Client Application and Transform Copy run behind the licence check with the inputs their definitions now hold, given as the designer
 * writes a new call (its initial values, booleans as true/false).
 */
public class DefinitionInputsRunTest {

	/**
	 * Set once in start and used by every test and by stop, so it is null until start has run.
	 */
	private static StartedRuntime runtime;

	@BeforeClass
	public static void start() throws Exception {
		runtime = new StartedRuntime("definition-inputs-test", null);
		// Page-location prefix: appending an element name, as in p + "trig", gives "Page page1
		// NameSearch trig", which addresses the element named trig on page1, so the trailing space
		// is required.
		String p = "Page page1 NameSearch ";
		// Each later call in t/Five targets a named element of call 1's page. Call 9 starts
		// t/FiveChild under the name mc1, and call 10 reads that child's who variable through the
		// mc1 link, so the child span shows whatever the child's main left there. Call 13 returns
		// its who argument, and call 14 calls it with a literal. The Visit step (17), its
		// transition link (18) and the visitor variable (19) work together: the span shows
		// "nobody" until the link is followed, and then it shows the mapped value.
		runtime.writeModel("t/Five",
				call(1, "PageBuilder", input("Name", "page1") + input("PageData", "<html><head></head><body><form name=\"f\"><span name=\"trig\">Details</span>"
						+ "<div name=\"sect\">Hidden details</div><div name=\"tbl\"></div><span name=\"js\"></span><span name=\"css\"></span><span name=\"child\"></span><span name=\"greet\"></span><span name=\"acc\"></span><span name=\"visitor\"></span></form><span name=\"visit\"></span></body></html>")),
				call(2, "CollapsibleSectionBuilder", input("Name", "cs1") + input("TriggerPageLocation", p + "trig") + input("SectionLocation", p + "sect")
						+ input("ExpandedImage", "/factory/images/collapsible_section/square_expanded.gif") + input("ExpandedAlternateText", "Hide details")
						+ input("CollapsedImage", "/factory/images/collapsible_section/square_collapsed.gif") + input("CollapsedAlternateText", "Show details")
						+ input("PageRefresh", "client") + input("ExecuteEmbeddedScripts", "false")),
				call(3, "ClientJavaScriptBuilder", input("ScriptSourceType", "Explicit") + input("Script", "function fiveHello() { return 5; }")
						+ input("PageLocationType", "Explicit") + input("PageLocation", p + "js")),
				call(4, "StyleSheetBuilder", input("PageLocation", p + "css") + input("SourceType", "Explicit") + input("StyleData", ".five { color: green; }")),
				call(5, "VariableBuilder", input("Name", "rows") + input("Type", "XML") + xmlInput("Value", "<Rows><Row><Fruit>Apple</Fruit><Price>3</Price></Row></Rows>")),
				call(6, "TableBuilder", input("PageLocation", p + "tbl") + input("Name", "fruits") + input("SourceData", "${Variables/rows/Rows}")),
				call(7, "TableColumnBuilder", input("Name", "fruitCol") + input("TableName", "fruits") + input("ColumnTagName", "Fruit") + input("HeaderCellType", "Text")
						+ input("HeaderText", "Fruit name") + input("DataCellType", "Text") + input("Align", "center") + input("VisibilitySetterValue", "true")),
				call(8, "VariableBuilder", input("Name", "models") + input("Type", "XML") + xmlInput("Value", "<Models><Module><Name>mc1</Name><Model>t/FiveChild</Model></Module></Models>")),
				call(9, "ConcurrentModelInitializerBuilder", input("Name", "cmi") + input("Models", "${Variables/models/Models}")),
				call(10, "MethodBuilder", input("Name", "childWho") + input("ReturnType", "String") + input("Body", "{ return webAppAccess.getLinkedModelInstance("
						+ "com.valvatia.builders.webapp.ModelContainerBuilder.getLinkedModelName(\"mc1\")).getVariables().getString(\"who\"); }")),
				call(11, "TextBuilder", input("PageLocation", p + "child") + input("Value", "${MethodCall/childWho}")),
				call(12, "ActionListBuilder", input("Name", "main") + xmlInput("Actions", "<Actions><Action><ActionName>page1</ActionName></Action></Actions>")),
				call(13, "ActionListBuilder", input("Name", "greet") + xmlInput("Arguments", "<Top><Argument><Name>who</Name><Type>String</Type></Argument></Top>")
						+ input("ReturnType", "String") + xmlInput("Actions", "<Actions><Action><ActionType>Return</ActionType><ActionName>${Arguments/who}</ActionName></Action></Actions>")),
				call(14, "TextBuilder", input("PageLocation", p + "greet") + input("Value", "${MethodCall/greet(Ann)}")),
				call(15, "TableColumnBuilder", input("Name", "priceCol") + input("TableName", "fruits") + input("ColumnTagName", "Price") + input("HeaderCellType", "Text")
						+ input("DataCellType", "Link") + input("DataActionType", "Submit form and invoke URL") + input("DataAction", "/shop/buy")),
				call(16, "AccessibilityBuilder", input("Name", "Check Accessibility") + xmlInput("Issues", "<Issues><Row><Page>page1</Page><Location>acc</Location>"
						+ "<Issue>MissingRole</Issue><FixState>NeedsFixing</FixState><Attribute>role</Attribute><Value>note</Value></Row></Issues>")),
				// a step whose OnEnter argument and a transition whose input mapping are given as their tables write them
				call(17, "com.valvatia.builders.webapp.basicstatemachine.StepBuilder", input("Name", "Visit") + input("bRenderPage", "true") + input("PageType", "Existing")
						+ input("PageName", "page1") + xmlInput("OnEnterArguments", "<Top><Argument><Name>who</Name><Type>String</Type></Argument></Top>")
						+ xmlInput("OnEnter", "<Actions><Action><ActionType>Assignment</ActionType><ActionName>Variables/visitor=${Arguments/who}</ActionName></Action></Actions>")),
				call(18, "com.valvatia.builders.webapp.basicstatemachine.TransitionBuilder", input("Name", "toVisit") + input("TransitionType", "Step") + input("ToStep", "Visit")
						+ input("TriggerType", "UserAction") + input("SubordinateBuilderID", "com.valvatia.builders.webapp.LinkBuilder") + input("PageLocation", p + "visit")
						+ input("Text", "Visit") + input("Action", "GoToVisit") + input("ActionTypeUI", "MODEL_LINK") + input("ActionType", "link") + input("IsModelAction", "true")
						+ xmlInput("InputMappings", "<Top><InputMapping><Name>who</Name><Value>Bob</Value></InputMapping></Top>")),
				call(19, "VariableBuilder", input("Name", "visitor") + input("Type", "String") + input("Value", "nobody")),
				call(20, "TextBuilder", input("PageLocation", p + "visitor") + input("Value", "${Variables/visitor}")));
		// who starts as "not yet", and main overwrites it with "child ready", so the parent page
		// shows "child ready" only if this main ran before the parent read the variable.
		runtime.writeModel("t/FiveChild", call(1, "VariableBuilder", input("Name", "who") + input("Type", "String") + input("Value", "not yet")),
				call(2, "MethodBuilder", input("Name", "main") + input("Body", "{ webAppAccess.getVariables().setString(\"who\", \"child ready\"); }")));
		// The PageInfo rows set ClientEnable true for page1 and false for page2; the
		// client-application test checks this by the presence of page1_wrapper and the absence of
		// page2_wrapper.
		runtime.writeModel("t/ClientPages", call(1, "com.valvatia.builders.webapp.client.ClientApplicationBuilder", input("UseTheme", "true") + input("GenerateMain", "true")
				+ xmlInput("PageInfo", "<Top><Info><PageName>page1</PageName><PageLocation/><Remote>false</Remote><ClientEnable>true</ClientEnable></Info>"
						+ "<Info><PageName>page2</PageName><PageLocation/><Remote>false</Remote><ClientEnable>false</ClientEnable></Info></Top>")),
				call(2, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><span name=\"one\">One</span></body></html>")),
				call(3, "PageBuilder", input("Name", "page2") + input("PageData", "<html><body><span name=\"two\">Two</span></body></html>")));
		// dst starts with B = "none". main calls tcCallCopy before processPage, so the text
		// builder reads B after A's text has been copied in; with those two calls in the other
		// order the span would show "none".
		runtime.writeModel("t/Copy", call(1, "VariableBuilder", input("Name", "src") + input("Type", "XML") + xmlInput("Value", "<Src><A>Ann</A></Src>") + input("GenerateSchema", "true")),
				call(2, "VariableBuilder", input("Name", "dst") + input("Type", "XML") + xmlInput("Value", "<Dst><B>none</B></Dst>") + input("GenerateSchema", "true")),
				call(3, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><span name=\"out\"></span></body></html>")),
				call(4, "TransformCopyBuilder", input("Name", "tc") + input("SourceVariable", "src") + input("TargetVariable", "dst") + input("SourceXPath", "Src") + input("TargetXPath", "Dst")
						+ input("ClearTargetVarFirst", "true") + xmlInput("NodeMapping", "<top><node><source>Src</source><target>Dst</target><matchMethod>parentGetText</matchMethod></node></top>")
						+ xmlInput("LeafNodeMapping", "<top><node><source>A</source><target>B</target><mergeDups>false</mergeDups></node></top>")),
				call(5, "TextBuilder", input("PageLocation", "Page page1 NameSearch out") + input("Value", "${Variables/dst/Dst/B}")),
				call(6, "MethodBuilder", input("Name", "main") + input("Body", "{ webAppAccess.callMethod(\"tcCallCopy\"); webAppAccess.processPage(\"page1\"); }")));
	}

	/**
	 * Runs once after all tests, because the runtime is shared through the static field.
	 */
	@AfterClass
	public static void stop() throws Exception {
		runtime.stop();
	}

	@Test
	public void buildersDoTheirJobWithTheirDefinitionsInputs() throws Exception {
		// This first GET renders page1 in its initial state: the section is collapsed and visitor
		// still holds its initial value.
		String page = runtime.get("/webengine/t/Five").body;
		// Each fragment is one builder's output. The collapsed image and alt text come from the
		// section builder, the display:none div is the hidden section, and the col1 names belong
		// to the first table column, which is centred. The remaining fragments are the child's
		// text, greet's return value, the link cell and the role attribute.
		for (String part : new String[] { "alt='Show details' src='/factory/images/collapsible_section/square_collapsed.gif'", "style=\"display:none\">Hidden details</div>",
				"<script name=\"js\" type=\"text/javascript\">function fiveHello() { return 5; }</script>", "<style name=\"css\" type=\"text/css\">.five { color: green; }</style>",
				"<th name=\"col1Vis\" align=\"center\"><span name=\"col1Header\">Fruit name</span>", "<td name=\"col1Vis\" align=\"center\"><span name=\"col1Data\">Apple</span>",
				"<span name=\"child\">child ready</span>", "<span name=\"greet\">Ann</span>",
				// a data cell's "Submit form and invoke URL" (its definition's value) posts to the URL, not to a model action
				"href=\"/shop/buy\">3</a>",
				// an Issues row as the Accessibility table writes it sets its attribute on the page
				"<span name=\"acc\" role=\"note\"></span>" })
			assertTrue(part + " in " + page, page.contains(part));
		// missingFiles must return the empty string for this page; any text it returns fails the
		// test and shows up as the assertion's actual value.
		assertEquals("", runtime.missingFiles(page));
		// Captures a single-quoted href that starts with /ajax? and contains toggleSection
		// anywhere in its query.
		Matcher toggle = Pattern.compile("href='(/ajax\\?[^']*toggleSection[^']*)'").matcher(page);
		assertTrue(page, toggle.find());
		// The href was HTML-escaped in the page, so &amp; is turned back into & before the
		// request; otherwise the query would not split into its separate parameters. The response
		// must switch the section to its expanded state, with the expanded image and the "Hide
		// details" text.
		String script = runtime.get(toggle.group(1).replace("&amp;", "&")).body;
		assertTrue(script, script.contains("style.display = 'block'") && script.contains("square_expanded.gif") && script.contains("'Hide details'"));
		// The dot on each side of the capture matches either quote character, so the URL is
		// captured whether the href uses single or double quotes.
		Matcher visit = Pattern.compile("<a [^>]*href=.([^'\"]*).[^>]*>Visit</a>").matcher(page);
		assertTrue(page, visit.find());
		// Following the link runs the transition, which maps who into the Visit step. The step's
		// OnEnter then assigns who to visitor, so the page now shows the mapped value in place of
		// "nobody".
		page = runtime.get(visit.group(1).replace("&amp;", "&")).body;
		assertTrue(page, page.contains("<span name=\"visitor\">Bob</span>"));
	}

	@Test
	public void clientApplicationLeavesOutThePagesItsPageInfoTableDisables() throws Exception {
		// the rows as the Page Info table writes them (Info: PageName, PageLocation, Remote, ClientEnable)
		String page = runtime.get("/webengine/t/ClientPages").body;
		// The page must hold a wrapper for the client-enabled page1 and none for page2.
		assertTrue(page, page.contains("page1_wrapper") && !page.contains("page2_wrapper"));
	}

	/** Transform Copy with its node tables given as the designer's tables write them (rows node under top) copies A into B. */
	@Test
	public void transformCopyCopiesByItsTables() throws Exception {
		String page = runtime.get("/webengine/t/Copy").body;
		// The span shows A's text only if the node mapping matched Src to Dst and the leaf mapping
		// copied A into B.
		assertTrue(page, page.contains("<span name=\"out\">Ann</span>"));
	}
}
