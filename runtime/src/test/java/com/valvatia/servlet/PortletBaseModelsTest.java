package com.valvatia.servlet;

import static com.valvatia.servlet.StartedRuntime.call;
import static com.valvatia.servlet.StartedRuntime.input;
import static com.valvatia.servlet.StartedRuntime.xmlInput;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The base models that the View &amp; Form builders import (WEB-INF/models/factory/portletbase), run
 * behind the licence check: a view over an XML variable opens a row in its form and goes back, and pages its rows with buttons or a theme's links; Runtime
 * Profile Selection runs the model's main action in the profile it selects; Portlet Customizer imports the event
 * declarations of WEB-INF/models/factory/core/PortletCustomizerEvents; Bean Master Detail lists and views beans through
 * WEB-INF/models/factory/portletbase/beancrud.
 */
public class PortletBaseModelsTest {

	private static StartedRuntime runtime;

	@BeforeClass
	public static void start() throws Exception {
		runtime = new StartedRuntime("portlet-base-models-test", null);
		StringBuilder rows = new StringBuilder("<Rows>");
		for (int i = 1; i <= 3; i++)
			rows.append("<Row><Name>Name" + i + "</Name><City>City" + i + "</City></Row>");
		runtime.writeModel("pb/ViewAndForm",
				call(1, "VariableBuilder", input("Name", "rows") + input("Type", "XML") + xmlInput("Value", rows + "</Rows>") + input("GenerateSchema", "true")),
				call(2, "ViewAndFormBuilder", input("Name", "vf") + input("ViewVariable", "Variables/rows") + input("CreateColumnLink", "true")
						+ input("LinkColumn", "Name") + input("LinkActionChoice", "rowdata") + input("DetailPageBackButtonText", "Back")));
		runtime.writeModel("pb/Paged",
				call(1, "VariableBuilder", input("Name", "rows") + input("Type", "XML") + xmlInput("Value", rows + "</Rows>") + input("GenerateSchema", "true")),
				call(2, "ViewAndFormBuilder", input("Name", "vf") + input("ViewVariable", "Variables/rows") + input("CreateColumnLink", "true")
						+ input("LinkColumn", "Name") + input("LinkActionChoice", "rowdata") + input("EnableDataPaging", "true") + input("RowsPerPage", "2")));
		Files.write(new File(runtime.webRoot, "links.uitheme").toPath(),
				"<Theme><ViewAndForm_EnablePagingLinks>true</ViewAndForm_EnablePagingLinks><ViewAndForm_PagingLinksNextLinkText>Onward</ViewAndForm_PagingLinksNextLinkText></Theme>".getBytes());
		runtime.writeModel("pb/PagedByLinks", call(0, "Theme", input("ThemeFile", "/links.uitheme")),
				call(1, "VariableBuilder", input("Name", "rows") + input("Type", "XML") + xmlInput("Value", rows + "</Rows>") + input("GenerateSchema", "true")),
				call(2, "ViewAndFormBuilder", input("Name", "vf") + input("ViewVariable", "Variables/rows") + input("UseTheme", "true")
						+ input("EnableDataPaging", "true") + input("RowsPerPage", "2")));
		for (String[] m : new String[][] { { "pb/Tier", "Gold" }, { "pb/TierByParam", "${Inputs/tier}" } })
			runtime.writeModel(m[0], call(1, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><span name=\"level\"></span></body></html>")),
					"<BuilderCall id=\"bc2\"><BuilderDefID>com.valvatia.builders.webapp.TextBuilder</BuilderDefID><Inputs profiled=\"true\">"
							+ input("PageLocation", "Page page1 NameSearch level") + "<Input name=\"Value\" profile=\"Tier:Level\">none</Input></Inputs></BuilderCall>\n",
					call(3, "MethodBuilder", input("Name", "run") + input("Body", "{ webAppAccess.processPage(\"page1\"); }")),
					call(4, "MethodBuilder", input("Name", "main") + input("Body", "{ webAppAccess.processAction(\"run\"); }")),
					call(5, "RuntimeProfileSelectionBuilder", input("ProfileName", m[1]) + input("DefaultProfileName", "Default") + input("MainActionName", "run")));
		String page = "/factory/pages/beanmasterdetail_defaultpage.html";
		for (String[] m : new String[][] { { "pb/Beans", "false" }, { "pb/PagedBeans", "true" } })
			runtime.writeModel(m[0], call(1, "VariableBuilder", input("Name", "people") + input("Type", "Object") + input("Value", "${Java/com.valvatia.servlet.Person.all()}")),
					call(2, "BeanMasterDetailBuilder", input("Name", "crud") + input("CollectionDatasource", "people") + input("Classname", "com.valvatia.servlet.Person")
							+ input("ModelName", "factory/portletbase/beancrud") + input("SetProfiledInputValues", "true") + input("DoDataPaging", m[1])
							+ input("RowsPerPage", "1") + input("PagingButtonsTag", "pagingbuttons") + input("CollectionImportedPageURL", page) + input("AllowView", "true")
							+ input("ViewLinkField", "name") + input("ViewImportedPageURL", page) + input("ViewDisplayLocation", "data")
							+ input("BackFromViewTagName", "backbutton") + input("BackFromViewButtonLabel", "back")),
					call(3, "ActionListBuilder", input("Name", "main") + xmlInput("Actions", "<Actions><Action><ActionName>crud_mainPage</ActionName></Action></Actions>")));
		String args = "<Arguments><Argument><Name>modelName</Name><Type>String</Type></Argument><Argument><Name>profileData</Name><Type>java.util.Map</Type></Argument>"
				+ "<Argument><Name>customizerModelName</Name><Type>String</Type></Argument></Arguments>";
		runtime.writeModel("pb/Customizer", call(1, "com.valvatia.builders.webapp.portletcustomizer.PortletCustomizerBuilder", input("ModelName", "pb/Tier")
				+ xmlInput("ProfileSets", "<ProfileSets><ProfileSet><Name>Tier</Name><Handling>values</Handling></ProfileSet></ProfileSets>")
				+ xmlInput("PageInputMappings", "<Mappings><Mapping><Input>Tier_Level</Input><Page>1</Page><Prompt>Level</Prompt></Mapping></Mappings>")),
				call(2, "EventHandlerBuilder", input("EventName", "PortletCustomizerProfileDataChanged") + input("ActionName", "noteChange")),
				call(3, "MethodBuilder", input("Name", "noteChange") + xmlInput("Arguments", args)
						+ input("Body", "{ webAppAccess.getVariables().setString(\"changed\", modelName + \" \" + profileData + \" by \" + customizerModelName); }")),
				call(4, "VariableBuilder", input("Name", "changed") + input("Type", "String") + input("Value", "")),
				call(5, "TextBuilder", input("PageLocation", "Page editPage1 NameSearch cancelButton InsertAfter") + input("Value", "${Variables/changed}")));
	}

	@AfterClass
	public static void stop() throws Exception {
		runtime.stop();
	}

	@Test
	public void viewOpensARowInTheFormAndGoesBack() throws Exception {
		String view = runtime.get("/webengine/pb/ViewAndForm").body;
		assertTrue(view, view.contains("<span name=\"City\">City3</span>"));
		String row = "/webengine/pb/ViewAndForm/Action!_gen_call_vf_SelectRow?selectRow_Arg2=vf_DetailsPage&selectRow_Arg1=2";
		assertTrue(view, view.contains(row.substring(row.indexOf("Action!"))));
		String form = runtime.get(row).body;
		assertTrue(form, form.contains("<span name=\"Name\">Name2</span>") && !form.contains("Name1") && form.contains("value=\"Back\""));
		assertTrue(runtime.post("/webengine/pb/ViewAndForm/Action!vf_ViewPage", "vf_DetailBack=Back", null).body.contains("City1"));
	}

	/** With data paging the view shows a page of rows and paging buttons; a row of the next page opens in the form. */
	@Test
	public void viewPagesItsRowsWithButtons() throws Exception {
		String paging = "/webengine/pb/Paged/Action!_pageDispatcher/InnerAction!vf_Paging.%s/OuterAction!vf_ViewPage/OuterModel!pb/Paged/InnerModel!pb/Paged";
		String first = runtime.get("/webengine/pb/Paged").body;
		assertTrue(first, first.contains("City2") && !first.contains("City3") && first.contains(String.format(paging, "nextPage")));
		String next = runtime.get(String.format(paging, "nextPage")).body;
		assertTrue(next, next.contains("City3") && !next.contains("City2") && next.contains("selectRow_Arg2=vf_DetailsPage&selectRow_Arg1=3"));
		String form = runtime.get("/webengine/pb/Paged/Action!_gen_call_vf_SelectRow?selectRow_Arg2=vf_DetailsPage&selectRow_Arg1=3").body;
		assertTrue(form, form.contains("<span name=\"Name\">Name3</span>"));
		String previous = runtime.get(String.format(paging, "previousPage")).body;
		assertTrue(previous, previous.contains("City1") && !previous.contains("City3"));
	}

	/** A theme with EnablePagingLinks gives paging links, with the theme's link text, instead of buttons. */
	@Test
	public void viewPagesItsRowsWithTheThemesLinks() throws Exception {
		String first = runtime.get("/webengine/pb/PagedByLinks").body;
		assertTrue(first, first.contains("<span name=\"currentpage\">1</span>") && first.contains("InnerAction!vf_Paging.nextPage/OuterModel!pb/PagedByLinks/InnerModel!pb/PagedByLinks'>Onward</a>")
				&& !first.contains("nextbtn"));
	}

	/**
	 * Portlet Customizer off a portal: its page edits the entries of the target model's profile set; Update saves
	 * them and fires PortletCustomizerProfileDataChanged, which the imported factory/core/PortletCustomizerEvents declares.
	 */
	@Test
	public void portletCustomizerSavesTheEntriesAndFiresItsEvent() throws Exception {
		// each in a session of its own: the saved entries hold for the session's other models (runtimeProfileSelection...)
		String page = runtime.get("/webengine/pb/Customizer", "Mozilla/5.0").body;
		assertTrue(page, page.contains("<input name=\"Tier_Level\"") && page.contains("value=\"Update\""));
		String saved = runtime.get("/webengine/pb/Customizer/Action!Update?_bowStEvent=pb%2FCustomizer%21fireEvent%3AForm%3AeditPage1_SaveDataSubmitEvent&Tier_Level=Gold",
				"Mozilla/5.0").body;
		assertTrue(saved, saved.contains("value='Gold'") && saved.contains("pb/Tier {Tier:Level=Gold} by pb/Customizer"));
	}

	/** Bean Master Detail imports factory/portletbase/beancrud: the beans' table links each row to its view page, which goes back. */
	@Test
	public void beanMasterDetailListsTheBeansAndViewsOne() throws Exception {
		String list = runtime.get("/webengine/pb/Beans").body;
		int at = list.indexOf("/webengine/pb/Beans/Action!_gen_call_crud_doView?objId=", list.indexOf(">Ada<") - 120);
		assertTrue(list, list.contains("<span name=\"Person__city\">Paris</span>") && at > 0);
		String view = runtime.get(list.substring(at, list.indexOf("'", at))).body;
		assertTrue(view, view.contains("<span name=\"Person__name\">Ada</span>") && !view.contains("Bob") && view.contains("Action!crud_mainPage"));
	}

	/** With DoDataPaging the beans' table shows a page of RowsPerPage beans with paging buttons and the range shown. */
	@Test
	public void beanMasterDetailPagesTheBeans() throws Exception {
		String first = runtime.get("/webengine/pb/PagedBeans").body;
		assertTrue(first, first.contains(">Ada<") && !first.contains(">Bob<") && first.contains(" 1 - 1 of 2"));
		String next = runtime.get("/webengine/pb/PagedBeans/Action!_pageDispatcher/InnerAction!pa_crud.nextPage/OuterAction!crud_mainPage/OuterModel!pb/PagedBeans/InnerModel!pb/PagedBeans").body;
		assertTrue(next, next.contains(">Bob<") && next.contains(" 2 - 2 of 2"));
	}

	/** The Explicit Handler takes the profile that the selection names: Gold, or Default when the named one is missing. */
	@Test
	public void runtimeProfileSelectionPicksTheProfile() throws Exception {
		String gold = runtime.get("/webengine/pb/Tier").body, missing = runtime.get("/webengine/pb/TierByParam?tier=Silver").body;
		assertTrue(gold + missing, gold.contains("<span name=\"level\">Gold</span>") && missing.contains("<span name=\"level\">Default</span>"));
	}
}
