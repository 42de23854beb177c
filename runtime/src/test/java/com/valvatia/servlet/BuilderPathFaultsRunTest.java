/*
 * Starts one runtime for the whole class, writes a set of small models made of builder calls, then
 * requests each model's generated page over HTTP and checks its HTML or flattened text. start()
 * writes the data file for the CI Access builder and sets its system property before the runtime
 * is constructed, then writes every model but g/Loading. The other tests only read those models,
 * while the cache test writes its own. person() and entries() assemble the call strings shared by
 * the page automation models, and text() reduces a response to words so tests can check order.
 */
package com.valvatia.servlet;

import static com.valvatia.servlet.StartedRuntime.call;
import static com.valvatia.servlet.StartedRuntime.input;
import static com.valvatia.servlet.StartedRuntime.xmlInput;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;


/**
 * Behind the licence check: a Data Services User Interface over SQL Data Services goes from its list to a row's
 * details, saves an update and goes back, and without Pages lists its rows; the page automation builders that load
 * the Page Automation Display Manager regroup a Data Page's fields (News Columns without ChildrenInfo, side by side);
 * an Inline body compiles; XML written in a Lookup Table or Menu call works (a Menu with its initial theme too);
 * Clientside Visibility Setter's isEmpty tests an empty field; a PeopleSoft CI Access made without FindBehavior finds its component's keys;
 * a model regenerated after its XML left the model XML cache keeps its name.
 */
public class BuilderPathFaultsRunTest {

	/**
	 * Shared by every test: assigned once in start() and stopped in stop(), so tests see each
	 * other's written models and sessions on the same runtime.
	 */
	private static StartedRuntime runtime;

	/**
	 * An action list named main whose only action shows page1. person() appends it last, and most
	 * models end with it; the CI Access model instead defines its own main method.
	 */
	private static final String MAIN = call(99, "ActionListBuilder", input("Name", "main") + xmlInput("Actions", "<Actions><Action><ActionName>page1</ActionName></Action></Actions>"));

	/** A Data Page over person (Name, City, Phone) on page1, then these calls. */
	private static String[] person(String pageType, String... more) {
		// Calls 1 to 3: an XML variable with a generated schema, page1 whose form holds an empty
		// div named data, and a Data Page that renders that variable at the div. pageType is
		// ViewOnly or DataEntry in this class.
		List<String> calls = new ArrayList<>(List.of(
				call(1, "VariableBuilder", input("Name", "person") + input("Type", "XML") + xmlInput("Value", "<Person><Name>Ada</Name><City>Paris</City><Phone>123</Phone></Person>")
						+ input("GenerateSchema", "true")),
				call(2, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><form name=\"f\"><div name=\"data\"></div></form></body></html>")),
				call(3, "com.valvatia.builders.webapp.pageautomation.DataPage", input("Name", "page1") + input("PageName", "page1") + input("TypedVariable", "Variables/person")
						+ input("PageType", pageType) + input("CreateTagsLocation", "data") + input("UseTheme", "true"))));
		// Extra calls go after the Data Page call and before MAIN. An empty more adds nothing, and
		// a null element makes List.of throw NullPointerException.
		calls.addAll(List.of(more));
		calls.add(MAIN);
		return calls.toArray(new String[0]);
	}

	/**
	 * Builds one entry per name, each with Status Show and a label element, for LayoutInfo groups
	 * or ChildrenInfo children.
	 */
	private static String entries(String tag, String label, String... names) {
		StringBuilder s = new StringBuilder();
		for (String name : names)
			s.append("<" + tag + "><Name>" + name + "</Name><Status>Show</Status><" + label + ">" + name.replaceAll("\\*+ (END )?", "") + "</" + label + "></" + tag + ">");
		return s.toString();
	}

	@BeforeClass
	public static void start() throws Exception {
		// Files.write creates or overwrites this file but does not create the target directory, so
		// a missing directory throws NoSuchFileException here.
		File psoft = new File("target/builder-path-faults-psoft.txt").getAbsoluteFile();
		// Pipe-separated records: the server, the user, the component, one key, one field and two
		// instances. The USERID values of the two instances are what the CI Access test expects to
		// find.
		Files.write(psoft.toPath(), ("server|localhost:9000\nuser|PS|PS\ncomponent|USER_PROFILE\nkey|USERID|User ID\nfield|DESCR|Description\n"
				+ "instance|USERID=PS|DESCR=Administrator\ninstance|USERID=VP1|DESCR=Vice President\n").getBytes(StandardCharsets.UTF_8));
		// Set before the runtime is constructed. It stays set for the rest of the JVM.
		System.setProperty("standin.psoft.data", psoft.getPath());
		runtime = new StartedRuntime("builder-path-faults-test", null);
		// Data service over the PEOPLE entity keyed by ID, with List, Create, Retrieve, Update and
		// Delete on and Search off. The UI links the NAME column to details, returns to details
		// after every update, and turns off only the Search page.
		runtime.writeModel("g/Dsui", call(1, "SqlDataServicesBuilder", input("Name", "people") + input("SqlDataSource", "java:comp/env/jdbc/valvatia")
				+ input("EntityName", "VALVATIA;PUBLIC;PEOPLE") + input("KeyField", "ID") + input("AddTestingSupport", "false")
				+ xmlInput("OperationsToCreate", "<data><List>true</List><Search>false</Search><Create>true</Create><Retrieve>true</Retrieve><Update>true</Update><Delete>true</Delete></data>")),
				call(2, "DataServicesUserInterface", input("Name", "people") + input("DataService", "people") + input("ListLinkToDetailsColumn", "NAME")
						+ input("PostUpdate", "DetailsAlways") + xmlInput("Pages", "<Pages><Search>false</Search></Pages>")));
		// Same data service without AddTestingSupport. The UI gets no Pages input, so its pages
		// come from the definition's initial values, which the no-Pages test checks through the
		// Create New button.
		runtime.writeModel("g/DsuiNoPages", call(1, "SqlDataServicesBuilder", input("Name", "people") + input("SqlDataSource", "java:comp/env/jdbc/valvatia")
				+ input("EntityName", "VALVATIA;PUBLIC;PEOPLE") + input("KeyField", "ID")
				+ xmlInput("OperationsToCreate", "<data><List>true</List><Search>false</Search><Create>true</Create><Retrieve>true</Retrieve><Update>true</Update><Delete>true</Delete></data>")),
				call(2, "DataServicesUserInterface", input("Name", "people") + input("DataService", "people")
				+ input("UseTheme", "true") + input("ListLinkToDetails", "true") + input("PostUpdate", "DetailsAlways")));
		// Group markers. Entries between them (City, Phone) go under a Contact heading, while
		// Name, listed before the opening marker, stays outside it.
		String group = "*** Contact", end = "**** END Contact";
		// Display Manager on page1 with the grouping given as LayoutInfo Group entries that carry
		// Label elements.
		runtime.writeModel("g/DisplayManager", person("ViewOnly", call(4, "com.valvatia.builders.webapp.pageautomation.PageAutomationDisplayManager", input("Name", "dm")
				+ input("PageName", "page1") + input("PagesProduced", "1") + input("CreateTagsLocation", "data") + input("NewGroupNames", "Contact")
				+ xmlInput("LayoutInfo", "<LayoutInfo>" + entries("Group", "Label", "Name", group, "City", "Phone", end) + "</LayoutInfo>"))));
		// Same grouping through the hierarchy modifier, which picks its field by name
		// ("[page1]Person") and takes Child entries with Heading elements.
		runtime.writeModel("g/Hierarchy", person("ViewOnly", call(4, "com.valvatia.builders.webapp.pageautomation.DataHierarchyModifier", input("Name", "regroup")
				+ input("FieldSelector", "Name") + xmlInput("Fields", "<Fields><Field>[page1]Person</Field></Fields>") + input("NewGroupNames", "Contact")
				+ xmlInput("ChildrenInfo", "<ChildrenInfo>" + entries("Child", "Heading", "Name", group, "City", "Phone", end) + "</ChildrenInfo>"))));
		// Two columns with children listed as Phone, Name, City. No markers are used, so each
		// heading equals its name.
		runtime.writeModel("g/News", person("ViewOnly", call(4, "com.valvatia.builders.webapp.pageautomation.NewsColumns", input("Name", "cols")
				+ input("SingleField", "[page1]Person") + input("NumberOfColumns", "2")
				+ xmlInput("ChildrenInfo", "<ChildrenInfo>" + entries("Child", "Heading", "Phone", "Name", "City") + "</ChildrenInfo>"))));
		// No ChildrenInfo: automatic field management, three columns, and other fields appended,
		// so the fields keep their order with one per column.
		runtime.writeModel("g/NewsBare", person("ViewOnly", call(4, "com.valvatia.builders.webapp.pageautomation.NewsColumns", input("Name", "cols")
				+ input("SingleField", "[page1]Person") + input("FieldManagement", "Automatic") + input("NumberOfColumns", "3") + input("AdditionalFields", "Append"))));
		// The Inline body is Java source in a string. It uses builderCall, genContext and
		// pageLocation to invoke a Text builder that writes "Made inline" at the greeting span.
		runtime.writeModel("g/Inline", call(2, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><span name=\"greeting\"></span></body></html>")),
				call(3, "InlineBuilder", input("Name", "hello") + input("PageLocation", "Page page1 NameSearch greeting") + input("Body",
						"{ com.valvatia.builders.webapp.api.Text t = new com.valvatia.builders.webapp.api.Text(builderCall, genContext);"
								+ " t.setPageLocation(pageLocation); t.setText(\"Made inline\"); t.invokeBuilder(); }")), MAIN);
		// The lookup XML holds a line break and a label with double quotes. The menu item's text
		// and URL are quoted strings inside XML that also has line breaks.
		runtime.writeModel("g/Written", call(2, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><span name=\"c\"></span><div name=\"menu1\"></div></body></html>")),
				call(3, "LookupTableBuilder", input("Name", "colors") + input("DataType", "XmlData") + input("ValueElementName", "Value") + input("LabelElementName", "Label")
						+ xmlInput("XmlData", "<Colors>\n  <Color><Value>r</Value><Label>Red \"warm\"</Label></Color>\n</Colors>")),
				call(4, "TextBuilder", input("PageLocation", "Page page1 NameSearch c") + input("Text", "r") + input("LookupTable", "colors")),
				call(5, "MenuBuilder", input("PageLocation", "Page page1 NameSearch menu1") + input("Name", "menu1") + input("MenuThemeFile", "default")
						+ xmlInput("MenuData", "<Menu>\n  <Item><ItemDisplayText>\"Home\"</ItemDisplayText><ItemLinkURL>\"/home\"</ItemLinkURL></Item>\n</Menu>")), MAIN);
		// Value and Text both end in a double quote, so the quote has to pass through lookup
		// generation for the label to show.
		runtime.writeModel("g/QuotedText", call(2, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><span name=\"c\"></span></body></html>")),
				call(3, "LookupTableBuilder", input("Name", "sizes") + input("DataType", "XmlData") + input("ValueElementName", "Value") + input("LabelElementName", "Label")
						+ xmlInput("XmlData", "<Sizes><Size><Value>12\"</Value><Label>Twelve inches</Label></Size></Sizes>")),
				call(4, "TextBuilder", input("PageLocation", "Page page1 NameSearch c") + input("Text", "12\"") + input("LookupTable", "sizes")), MAIN);
		// A literal "|" between the two spans lets text() yield "Irish | Large" when both labels
		// show.
		runtime.writeModel("g/LookupSyntax", call(2, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><span name=\"a\"></span>|<span name=\"b\"></span></body></html>")),
				call(3, "LookupTableBuilder", input("Name", "sizes") + input("DataType", "XmlData") + input("ValueElementName", "Value") + input("LabelElementName", "Label")
						+ xmlInput("XmlData", "<Sizes><Size><Value>O'Hara</Value><Label>Irish</Label></Size><Size><Value>[L]</Value><Label>Large</Label></Size></Sizes>")),
				call(4, "TextBuilder", input("PageLocation", "Page page1 NameSearch a") + input("Text", "O'Hara") + input("LookupTable", "sizes")),
				call(5, "TextBuilder", input("PageLocation", "Page page1 NameSearch b") + input("Text", "[L]") + input("LookupTable", "sizes")), MAIN);
		// AdditionalLabelsValues gives the value [L] a second label, Big. The method renders the
		// generated lookup table as a string through String.valueOf, and a Text builder shows it
		// at span t.
		runtime.writeModel("g/LookupMerge", call(2, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><span name=\"t\"></span></body></html>")),
				call(3, "LookupTableBuilder", input("Name", "sizes") + input("DataType", "XmlData") + input("ValueElementName", "Value") + input("LabelElementName", "Label")
						+ xmlInput("XmlData", "<Sizes><Size><Value>[L]</Value><Label>Large</Label></Size></Sizes>")
						+ xmlInput("AdditionalLabelsValues", "<top><Columns><Value>[L]</Value><Label>Big</Label></Columns></top>")),
				call(4, "MethodBuilder", input("Name", "table") + input("ReturnType", "String") + input("Body", "{ return String.valueOf(webAppAccess.callMethod(\"sizesGetLookupTable\")); }")),
				call(5, "TextBuilder", input("PageLocation", "Page page1 NameSearch t") + input("Value", "${MethodCall/table}")), MAIN);
		// Uses the theme named StandardMenu_OnClick with a horizontal orientation and one item.
		runtime.writeModel("g/MenuTheme", call(2, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><div name=\"menu1\"></div></body></html>")),
				call(3, "MenuBuilder", input("PageLocation", "Page page1 NameSearch menu1") + input("Name", "menu1") + input("MenuThemeFile", "StandardMenu_OnClick")
						+ input("MenuOrientation", "horizontal") + xmlInput("MenuData", "<Menu><Item><ItemDisplayText>\"Home\"</ItemDisplayText><ItemLinkURL>\"/home\"</ItemLinkURL></Item></Menu>")), MAIN);
		// DataEntry makes the fields inputs. City's visibility depends on Name, compared with
		// isEmpty.
		runtime.writeModel("g/Visibility", person("DataEntry", call(4, "com.valvatia.builders.webapp.clientside.ClientsideVisibilitySetter", input("Name", "vis")
				+ input("PageName", "page1") + xmlInput("AffectedFields", "<AffectedFields><Row><Name>City</Name><DependsOn>Name</DependsOn>"
						+ "<CompareForName>isEmpty</CompareForName></Row></AffectedFields>"))));
		// No MAIN here: the MethodBuilder named main calls users.findData, stores the
		// users_SearchResults XML as a string in out, and processes page1, which shows out through
		// a Text builder.
		runtime.writeModel("g/PeopleSoft", call(1, "PeopleSoftCIAccessBuilder", input("Name", "users") + input("ConnectionFile", "psoft_server.properties")
				+ input("ComponentName", "USER_PROFILE")), call(2, "VariableBuilder", input("Name", "out") + input("Type", "String")),
				call(3, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><span name=\"out\"></span></body></html>")),
				call(4, "TextBuilder", input("PageLocation", "Page page1 NameSearch out") + input("Value", "${Variables/out}")),
				call(5, "MethodBuilder", input("Name", "main") + input("Body", "{ webAppAccess.callMethod(\"users.findData\");"
						+ " webAppAccess.getVariables().setString(\"out\", String.valueOf(webAppAccess.getVariables().getXml(\"users_SearchResults\"))); webAppAccess.processPage(\"page1\"); }")));
	}

	@AfterClass
	public static void stop() throws Exception {
		runtime.stop();
	}

	/**
	 * Removes script elements whose body has no '<', turns each remaining tag into a space, and
	 * collapses whitespace runs. For example, "<td>ID</td><td>2</td>" becomes " ID 2 ". A script
	 * containing '<' is not matched by the first pattern, so its text stays in the result.
	 */
	private static String text(String page) {
		return page.replaceAll("<script[^>]*>[^<]*</script>", "").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
	}

	/** A row's link opens its details (the details variable takes the row's namespaces); Update saves, Back lists the change. */
	@Test
	public void dataServicesUserInterfaceGoesFromListToDetailsUpdateAndBack() throws Exception {
		String list = runtime.get("/webengine/g/Dsui").body;
		// The href is single-quoted and directly precedes the row's link text, so the match takes
		// the URL of that row's details link.
		Matcher link = Pattern.compile("href='([^']*)'>Bob<").matcher(list);
		assertTrue(list, link.find());
		// The href is HTML-escaped, so "&amp;" is turned back into "&" before the request to
		// restore the query separators.
		String details = runtime.get(link.group(1).replace("&amp;", "&")).body;
		assertTrue(details, text(details).contains("ID 2 NAME Bob"));
		String update = runtime.post("/webengine/g/Dsui/Action!peopleToUpdatePage", "to_update=Update", null).body;
		assertTrue(update, update.contains("value='Bob'"));
		// The update form carries a state value in a hidden _bowStEvent field. It is read here and
		// posted back URL-encoded with the changed NAME and the unchanged ID 2.
		Matcher event = Pattern.compile("name=\"_bowStEvent\" value='([^']*)'").matcher(update);
		assertTrue(update, event.find());
		details = runtime.post("/webengine/g/Dsui/Action!peopleSubmitUpdate", "_bowStEvent=" + java.net.URLEncoder.encode(event.group(1), "UTF-8")
				+ "&NAME=Robert&ID=2&submit=Submit", null).body;
		assertTrue(details, text(details).contains("ID 2 NAME Robert"));
		list = runtime.post("/webengine/g/Dsui/Action!peopleToListPage", "back=Back", null).body;
		// The spaces around the expected text make it match whole cells, so the list must show row
		// 1 unchanged and row 2 under its new name.
		assertTrue(list, text(list).contains(" 1 Ada 2 Robert "));
	}

	/** Display Manager and Data Hierarchy Modifier (its field chosen by name in Fields) put City and Phone under a Contact heading; News Columns generates. */
	@Test
	public void pageAutomationBuildersThatLoadTheDisplayManagerRegroupFields() throws Exception {
		// Both grouping models must give the same flattened text: Name first, then the Contact
		// heading followed by City and Phone.
		for (String model : new String[] { "DisplayManager", "Hierarchy" }) {
			String page = text(runtime.get("/webengine/g/" + model).body);
			assertTrue(page, page.contains("Name Ada Contact City Paris Phone 123"));
		}
		String page = text(runtime.get("/webengine/g/News").body);
		// The expected order follows the ChildrenInfo order Phone, Name, City rather than the
		// variable's own field order.
		assertTrue(page, page.contains("Phone 123 Name Ada City Paris"));
	}

	/** Without Pages (a call with its definition's initial values) every page is on. */
	@Test
	public void dataServicesUserInterfaceWithoutPagesListsItsRows() throws Exception {
		String list = runtime.get("/webengine/g/DsuiNoPages").body;
		// Both conditions must hold: the list shows row 1, and the default pages include the
		// Create New button.
		assertTrue(list, text(list).contains(" 1 Ada ") && list.contains("value='Create New'"));
	}

	/** Without ChildrenInfo the fields keep their order, one per column, the columns side by side in the Data Page's table. */
	@Test
	public void newsColumnsWithoutChildrenInfoSetsItsColumnsSideBySide() throws Exception {
		String page = runtime.get("/webengine/g/NewsBare").body;
		// (?s) lets .* cross line breaks. The pattern requires the three column cells directly
		// inside the Person table, in order, with only whitespace between one cell's end and the
		// next cell's start.
		assertTrue(page, page.matches("(?s).*<table name=\"Person\">\\s*<td name=\"colsColumn1_DisplayGroupWrapper_NewsColumnCell\".*Ada.*</td>\\s*"
				+ "<td name=\"colsColumn2_DisplayGroupWrapper_NewsColumnCell\".*Paris.*</td>\\s*<td name=\"colsColumn3_DisplayGroupWrapper_NewsColumnCell\".*123.*"));
	}

	@Test
	public void inlineBodyCompilesAndRuns() throws Exception {
		String page = runtime.get("/webengine/g/Inline").body;
		// The text can only appear if the body compiled and its Text builder ran at the greeting
		// span.
		assertTrue(page, page.contains("Made inline"));
	}

	/** XML with line breaks and quotes, written in the calls: the lookup's label and the menu's item. */
	@Test
	public void xmlWrittenInLookupTableAndMenuCallsWorks() throws Exception {
		String page = runtime.get("/webengine/g/Written").body;
		// The label must keep its quotes, and the menu item must appear in this array form with
		// its quoted text and URL.
		assertTrue(page, page.contains("Red \"warm\"") && page.contains("[\"Home\",\"/home\",true,false,0]"));
	}

	/** Plain text with a double quote, shown through a Lookup Table: the page compiles and shows the label. */
	@Test
	public void textWithAQuoteThroughALookupTableShowsItsLabel() throws Exception {
		String page = runtime.get("/webengine/g/QuotedText").body;
		assertTrue(page, page.contains("Twelve inches"));
	}

	/** Values with a quote or brackets, shown through a Lookup Table, show their labels; an additional label replaces the table's for such a value. */
	@Test
	public void valuesWithQuotesAndBracketsThroughALookupTableShowTheirLabels() throws Exception {
		String page = text(runtime.get("/webengine/g/LookupSyntax").body);
		// Both labels show in span order: the apostrophe value's label, the "|" separator, then
		// the bracket value's label.
		assertTrue(page, page.contains("Irish | Large"));
		String merged = runtime.get("/webengine/g/LookupMerge").body;
		// Big replaces Large for [L], and no "UserAddition" text reaches the page.
		assertTrue(merged, merged.contains("Big") && !merged.contains("Large") && !merged.contains("UserAddition"));
	}

	/** Menu's initial theme, StandardMenu_OnClick, ships: the menu gets its items. */
	@Test
	public void menuWithItsInitialThemeHasItsItems() throws Exception {
		String page = runtime.get("/webengine/g/MenuTheme").body;
		// The item appears in the same array form as in the written-XML test, so the theme loaded
		// and received the menu data.
		assertTrue(page, page.contains("[\"Home\",\"/home\",true,false,0]"));
	}

	/** City depends on Name with isEmpty: shown when Name's text input holds ''. */
	@Test
	public void visibilityIsEmptyTestsAnEmptyTextInput() throws Exception {
		String page = runtime.get("/webengine/g/Visibility").body;
		// The generated script must compare Name's input value with an empty string to set City's
		// visibility.
		assertTrue(page, page.contains("setVis(\"City\", (vis_Visibility.findForm('Name_Field').Name.value == ''))"));
	}

	/** Regenerated after 50 other models pushed its XML out of the model XML cache, the model keeps its name in its URLs. */
	@Test
	public void modelRegeneratedAfterItsXmlLeftTheCacheKeepsItsName() throws Exception {
		// MAIN comes before the loading indicator, whose Action names that main action.
		runtime.writeModel("g/Loading", call(2, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><form name=\"f\">Real page</form></body></html>")),
				MAIN, call(3, "PageLoadingIndicatorBuilder", input("Action", "main")));
		// The first request generates g/Loading once, so its XML can be cached before the other
		// models are requested.
		runtime.get("/webengine/g/Loading");
		// Each iteration writes and requests another model, 50 in all, which is what pushes
		// g/Loading's XML out of the model XML cache.
		for (int i = 0; i < 50; i++) {
			runtime.writeModel("g/Other" + i, call(2, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body>" + i + "</body></html>")), MAIN);
			runtime.get("/webengine/g/Other" + i);
		}
		String page = runtime.get("/webengine/g/Loading", "Mozilla/5.0").body; // a new session's regenerated app
		// The load handler URL must still carry g/Loading as the model name after regeneration.
		assertTrue(page, page.contains("href='/webengine/g/Loading/Action!mainLoadHandler'"));
	}

	@Test
	public void peopleSoftCIAccessWithoutFindBehaviorFindsTheKeys() throws Exception {
		String page = runtime.get("/webengine/g/PeopleSoft").body;
		// Both instances from the data file written in start() must appear as USERID elements in
		// the search results.
		assertTrue(page, page.contains("<USERID>PS</USERID>") && page.contains("<USERID>VP1</USERID>"));
	}
}
