/*
 * Writes six page automation models over XML variables into one started runtime: pa/Rows,
 * pa/DrillDown, pa/ThemedPager, pa/Managed, pa/Merge and pa/NoPage. The tests request them under
 * /webengine and read the result in two ways. names gathers the text of same-named spans in page
 * order, and href finds a generated inner action link to follow with a further request. Paging,
 * sorting and drill down tests make several requests in a row against the same model, so each
 * later request depends on the links and state the earlier reply left. The NoPage test checks the
 * runtime's log rather than the page.
 */
package com.valvatia.servlet;

import static com.valvatia.servlet.StartedRuntime.call;
import static com.valvatia.servlet.StartedRuntime.input;
import static com.valvatia.servlet.StartedRuntime.xmlInput;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Page automation run behind the licence check (job R4): data pages over XML variables as a table
 * and as a form, with paging buttons, a column sort, a data column adder, a data field definition
 * and a category view; a Drill Down with breadcrumbs; a Theme call's override.
 */
public class PageAutomationRunTest {

	/**
	 * Prefix added to the page automation builders' short names; the other calls pass names such
	 * as VariableBuilder as they stand.
	 */
	private static final String P = "com.valvatia.builders.webapp.pageautomation.";
	/**
	 * Field path to the Row elements of the rows data page on page1. It is the SingleField of the
	 * table modifier, the column adder and the field merges, and with /Count appended it is the
	 * field definition's one field.
	 */
	private static final String ROW = "[page1]rows/Rows/Row";
	/**
	 * Shared by every test; set in start and stopped in stop.
	 */
	private static StartedRuntime runtime;

	@BeforeClass
	public static void start() throws Exception {
		runtime = new StartedRuntime("page-automation-run-test", null);
		// Seven rows with City(7i mod 5) and Count 3i mod 7. For i = 1 to 7 the cities are 2, 4,
		// 1, 3, 0, 2, 4 and the counts 3, 6, 2, 5, 1, 4, 0, so each count from 0 to 6 appears once
		// and all five cities occur.
		StringBuilder rows = new StringBuilder("<Rows>");
		for (int i = 1; i <= 7; i++)
			rows.append("<Row><Name>Name" + i + "</Name><City>City" + (7 * i % 5) + "</City><Count>" + (i * 3 % 7) + "</Count></Row>");
		// A single action, page1, used as the main action list of every model except pa/DrillDown,
		// which gets its main from CreateMainAction.
		String actions = xmlInput("Actions", "<Actions><Action><ActionName>page1</ActionName></Action></Actions>");
		// page1 shows rows as a view-only table paged three at a time by the assistant rowsPager,
		// which the paging buttons name as AssistantName. page2 is a data entry form over row, and
		// page3 a category view of rows grouped on City. The sort is placed at a location named
		// CountHeader and sorts Count as a number, while the field definition labels Count as
		// Total.
		runtime.writeModel("pa/Rows",
				call(1, "VariableBuilder", input("Name", "rows") + input("Type", "XML") + xmlInput("Value", rows + "</Rows>")),
				call(2, "VariableBuilder", input("Name", "row") + input("Type", "XML") + xmlInput("Value", "<Row><Name>Name1</Name><City>City2</City></Row>")),
				call(3, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><form name=\"f1\"><div name=\"rows\"></div><span name=\"pager\"></span></form></body></html>")),
				call(4, "PageBuilder", input("Name", "page2") + input("PageData", "<html><body><form name=\"f2\"><div name=\"row\"></div></form></body></html>")),
				call(5, "PageBuilder", input("Name", "page3") + input("PageData", "<html><body><form name=\"f3\"><div name=\"cats\"></div></form></body></html>")),
				call(6, P + "DataPage", input("Name", "rows") + input("PageName", "page1") + input("TypedVariable", "Variables/rows") + input("PageType", "ViewOnly")),
				call(7, P + "DataPage", input("Name", "row") + input("PageName", "page2") + input("TypedVariable", "Variables/row") + input("PageType", "DataEntry")),
				call(8, P + "DataPage", input("Name", "cats") + input("PageName", "page3") + input("TypedVariable", "Variables/rows") + input("PageType", "ViewOnly")),
				call(9, P + "DataPageTableModifier", input("Name", "rowsTable") + input("SingleField", ROW) + input("EnableDataPaging", "true")
						+ input("DataPagingPageSize", "3") + input("PagingAsstName", "rowsPager") + input("ManageColumns", "false")),
				call(10, "PagingButtonsBuilder", input("Name", "rowsButtons") + input("PageLocation", "Page page1 NameSearch pager") + input("AssistantName", "rowsPager")),
				call(11, "ColumnSortBuilder", input("Name", "sortCount") + input("PageLocation", "Page page1 NameSearch CountHeader")
						+ input("DataToSort", "Variables/rows/Rows") + input("Column", "Count") + input("DataType", "Number")),
				call(12, "DataColumnAdder", input("Name", "Extra") + input("SingleField", ROW)),
				call(13, P + "DataFieldDefinition", input("Name", "countDef") + xmlInput("Fields", "<Fields><Field>" + ROW + "/Count</Field></Fields>") + input("Label", "Total")),
				call(14, P + "CategoryViewBuilder", input("Name", "byCity") + input("Field", "[page3]cats/Rows/Row")
						+ xmlInput("CategoryList", "<CategoryList><Field><Name>City</Name><Type>Category</Type></Field></CategoryList>")),
				call(15, "ActionListBuilder", input("Name", "main") + actions));
		// The drill down steps load /step.html, so it is written into this runtime's web root
		// before any request.
		Files.write(new File(runtime.webRoot, "step.html").toPath(),
				"<html><body><form name=\"f\"><span name=\"pageTitle\"></span><div name=\"data\"></div></form></body></html>".getBytes());
		String step = "<StepRowTag><StepName>%s</StepName><URL>/step.html</URL><PageData>%s</PageData><LinkField>%s</LinkField><MethodsToCall/><BreadcrumbText>%s</BreadcrumbText></StepRowTag>";
		// The breadcrumb separator > is the one the breadcrumb test expects in the separator span.
		runtime.writeModel("pa/DrillDown",
				call(1, "VariableBuilder", input("Name", "rows") + input("Type", "XML") + xmlInput("Value", rows + "</Rows>") + input("GenerateSchema", "true")),
				call(2, "DrillDown", input("Name", "dd") + input("Navigation", "breadcrumb") + input("CreateMainAction", "yes") + input("BreadcrumbSeparator", ">")
						+ xmlInput("StepInputs", "<StepInputs>" + String.format(step, "list", "Variables/rows", "Name", "All rows")
								+ String.format(step, "detail", "Variables/dd_list_SelectedRowData", "", "One row") + "</StepInputs>")));
		// The same table and pager as pa/Rows, plus call 0, a Theme that overrides the paging
		// builder with PagingLinksBuilder, and paging buttons with UseTheme on.
		runtime.writeModel("pa/ThemedPager", call(0, "Theme", input("OverrideThemeProperties", "true") + input("Paging_OverrideBuilderID", "com.valvatia.builders.webapp.PagingLinksBuilder")),
				call(1, "VariableBuilder", input("Name", "rows") + input("Type", "XML") + xmlInput("Value", rows + "</Rows>")),
				call(3, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><form name=\"f1\"><div name=\"rows\"></div><span name=\"pager\"></span></form></body></html>")),
				call(6, P + "DataPage", input("Name", "rows") + input("PageName", "page1") + input("TypedVariable", "Variables/rows") + input("PageType", "ViewOnly")),
				call(9, P + "DataPageTableModifier", input("Name", "rowsTable") + input("SingleField", ROW) + input("EnableDataPaging", "true")
						+ input("DataPagingPageSize", "3") + input("PagingAsstName", "rowsPager") + input("ManageColumns", "false")),
				call(10, "PagingButtonsBuilder", input("Name", "rowsButtons") + input("PageLocation", "Page page1 NameSearch pager") + input("AssistantName", "rowsPager") + input("UseTheme", "true")),
				call(15, "ActionListBuilder", input("Name", "main") + actions));
		// The table modifier here has no ManageColumns input, which pa/Rows sets to false.
		runtime.writeModel("pa/Managed",
				call(1, "VariableBuilder", input("Name", "rows") + input("Type", "XML") + xmlInput("Value", rows + "</Rows>")),
				call(3, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><form name=\"f1\"><div name=\"rows\"></div></form></body></html>")),
				call(6, P + "DataPage", input("Name", "rows") + input("PageName", "page1") + input("TypedVariable", "Variables/rows") + input("PageType", "ViewOnly")),
				call(9, P + "DataPageTableModifier", input("Name", "rowsTable") + input("SingleField", ROW) + input("EnableDataPaging", "true")
						+ input("DataPagingPageSize", "3") + input("PagingAsstName", "rowsPager")),
				call(15, "ActionListBuilder", input("Name", "main") + actions));
		// Name is merged first with the separator filled in; City comes last and has none.
		String merge = "<MergeInfo><Entry><Field>Name</Field><Separator>%s</Separator></Entry><Entry><Field>City</Field></Entry></MergeInfo>";
		// The XML entity makes the Name text Smith & Sons. The two merges, Spaced and Lined,
		// differ only in the separator, [Space] or [New Line].
		runtime.writeModel("pa/Merge",
				call(1, "VariableBuilder", input("Name", "rows") + input("Type", "XML") + xmlInput("Value", "<Rows><Row><Name>Smith &amp; Sons</Name><City>Ely</City></Row></Rows>")),
				call(3, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><form name=\"f1\"><div name=\"rows\"></div></form></body></html>")),
				call(6, P + "DataPage", input("Name", "rows") + input("PageName", "page1") + input("TypedVariable", "Variables/rows") + input("PageType", "ViewOnly")),
				call(7, P + "FieldMerge", input("Name", "Spaced") + input("SingleField", ROW) + xmlInput("MergeInfo", String.format(merge, "[Space]"))),
				call(8, P + "FieldMerge", input("Name", "Lined") + input("SingleField", ROW) + xmlInput("MergeInfo", String.format(merge, "[New Line]"))),
				call(15, "ActionListBuilder", input("Name", "main") + actions));
		// The data page's PageName is empty and no PageType is given; the test looks for the
		// resulting message in the log.
		runtime.writeModel("pa/NoPage",
				call(1, "VariableBuilder", input("Name", "rows") + input("Type", "XML") + xmlInput("Value", rows + "</Rows>")),
				call(2, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><div name=\"rows\"></div></body></html>")),
				call(3, P + "DataPage", input("Name", "rows") + input("PageName", "") + input("TypedVariable", "Variables/rows")),
				call(4, "ActionListBuilder", input("Name", "main") + actions));
	}

	@AfterClass
	public static void stop() throws Exception {
		runtime.stop();
	}

	/**
	 * Collects the text of every span named field, in page order, joined with single spaces: spans
	 * holding Name1, Name2 and Name3 give Name1 Name2 Name3. No match gives an empty string, and a
	 * span holding other markup does not match because [^<]* stops at the first tag.
	 */
	private static String names(String body, String field) {
		Matcher m = Pattern.compile("<span name=\"" + field + "\">([^<]*)</span>").matcher(body);
		StringBuilder found = new StringBuilder();
		while (m.find())
			found.append(m.group(1)).append(' ');
		return found.toString().trim();
	}

	/**
	 * Returns the first /webengine href containing InnerAction! followed by the action;
	 * Pattern.quote keeps the dot in names such as rowsPager.nextPage literal. When there is no
	 * such link the assertion fails and shows the body.
	 */
	private static String href(String body, String action) {
		Matcher m = Pattern.compile("href='(/webengine/[^']*InnerAction!" + Pattern.quote(action) + "[^']*)'").matcher(body);
		assertTrue(body, m.find());
		return m.group(1);
	}

	/** The table shows a page of rows in alternating classes, pages on with its buttons and sorts by a column. */
	@Test
	public void tablePagesAndSorts() throws Exception {
		String page = runtime.get("/webengine/pa/Rows").body;
		// A page size of three puts Name1 to Name3 on the first page, in alternating odd and even
		// row classes.
		assertTrue(page, names(page, "Name").equals("Name1 Name2 Name3") && page.contains("class='tableRowOdd'") && page.contains("class='tableRowEven'"));
		assertTrue(page, page.contains(">Total</a></th>") && page.contains("<span name=\"ExtraHeader\">Extra</span>") && page.contains("name=\"nextbtn\""));
		// The next-page link of rowsPager moves on to rows four to six.
		String next = runtime.get(href(page, "rowsPager.nextPage")).body;
		assertTrue(next, names(next, "Name").equals("Name4 Name5 Name6"));
		// Sorting Count as a number puts counts 0, 1, 2 first, which belong to Name7, Name5 and
		// Name3, so the first page after the sort shows those three.
		String sorted = runtime.get(href(page, "_gen_call_sort")).body;
		assertTrue(sorted, names(sorted, "Count").equals("0 1 2") && names(sorted, "Name").equals("Name7 Name5 Name3"));
	}

	/** A data entry page is a form of the row's fields; a category view adds its toggle action. */
	@Test
	public void formAndCategoryView() throws Exception {
		String form = runtime.get("/webengine/pa/Rows/Action!page2").body;
		assertTrue(form, form.contains("<input name=\"Name\" type=\"text\" value='Name1'>") && form.contains("<span name=\"Citylabel\">City</span>"));
		String cats = runtime.get("/webengine/pa/Rows/Action!page3").body;
		// The five cities, City0 to City4 in that order, must appear among the category view's
		// City spans.
		assertTrue(cats, cats.contains("InnerAction!byCity.toggleCategory") && names(cats, "City").contains("City0 City1 City2 City3 City4"));
	}

	/** Drill Down with breadcrumbs: a row opens the next step, whose breadcrumbs link back to the first. */
	@Test
	public void drillDownBreadcrumbsLeadBack() throws Exception {
		String list = runtime.get("/webengine/pa/DrillDown").body;
		assertTrue(list, list.contains("<span name=\"BreadcrumbsItemText\">All rows</span>") && !list.contains("One row"));
		// HandleClick with argument 2 selects the second row, Name2, and opens the detail step.
		String detail = runtime.get("/webengine/pa/DrillDown/Action!_gen_call_dd_list_HandleClick?dd_list_HandleClick_Arg1=2").body;
		// Captures the URL of the breadcrumb whose text is All rows and which is followed by the
		// separator span holding >.
		Matcher back = Pattern.compile("href='([^']*)'>All rows</a><span name=\"BreadcrumbsSeparatorText\">></span>").matcher(detail);
		assertTrue(detail, names(detail, "Name").equals("Name2") && detail.contains("<span name=\"BreadcrumbsItemText\">One row</span>") && back.find());
		String first = runtime.get(back.group(1)).body;
		// Back on the list step, the row links carry each row's position, so Name7's link ends in
		// Arg1=7.
		assertTrue(first, first.contains("<span name=\"BreadcrumbsItemText\">All rows</span>") && first.contains("dd_list_HandleClick_Arg1=7'>Name7</a>"));
	}

	/** A table modifier that manages columns but names none yet still pages the table. */
	@Test
	public void managedColumnsWithoutChildrenInfoPage() throws Exception {
		String page = runtime.get("/webengine/pa/Managed").body;
		// Still three rows on the first page, the same as pa/Rows.
		assertTrue(page, names(page, "Name").equals("Name1 Name2 Name3"));
	}

	/** A Theme call's override input turns the themed paging buttons into paging links. */
	@Test
	public void themeOverrideChangesThePager() throws Exception {
		String page = runtime.get("/webengine/pa/ThemedPager").body;
		// The themed pager shows a next link and no next button.
		assertTrue(page, page.contains("<a name=\"nextlink\"") && !page.contains("name=\"nextbtn\""));
	}

	/** Merged fields keep their values escaped, with a space or a line break between them. */
	@Test
	public void fieldMergeEscapesTheValues() throws Exception {
		String page = runtime.get("/webengine/pa/Merge").body;
		// Both merges of the one row are checked: one with a space and one with a br tag between
		// the escaped name and Ely.
		assertTrue(page, page.contains(">Smith &amp; Sons Ely</span>") && page.contains(">Smith &amp; Sons<br/>Ely</span>"));
	}

	/** A data page without its page name reports its own message in the log. */
	@Test
	public void emptyPageNameGetsTheBuildersMessage() throws Exception {
		runtime.get("/webengine/pa/NoPage");
		// runtime.log is given the text it looks for. The expected message quotes the page name as
		// null, while the PageName input was an empty string.
		String log = runtime.log("was not found");
		assertTrue(log, log.contains("Page \"null\" was not found."));
	}
}
