/*
 * Writes the models into one started runtime and drives the generated pages over HTTP. Each test
 * requests a model's start page, then follows action URLs that it finds in the markup or expects
 * there. It also posts form fields, often together with a URL-encoded _bowStEvent naming the
 * form's save event. Several tests change their model's data or position in steps (update, delete,
 * create, tab change, paging), so the requests inside such a test must keep their order. One test
 * builds a PagingAssistant directly and uses no server.
 */
package com.valvatia.servlet;

import static com.valvatia.servlet.StartedRuntime.call;
import static com.valvatia.servlet.StartedRuntime.input;
import static com.valvatia.servlet.StartedRuntime.xmlInput;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import com.valvatia.builders.webapp.methods.PagingAssistant;
import com.valvatia.builders.webapp.methods.XmlDataRetriever;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebAppAccess;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The base models that the View &amp; Form builders import (WEB-INF/models/factory/portletbase), run
 * behind the licence check: a view over an XML variable opens a row in its form and goes back, and pages its rows with buttons or a theme's links; Runtime
 * Profile Selection runs the model's main action in the profile it selects; Data Services User Interface shows a service's rows and a
 * row's details; Portlet Customizer imports the event
 * declarations of WEB-INF/models/factory/core/PortletCustomizerEvents; Client View &amp; Form, Tree Viewer and Data View import
 * factory/client/client_view_and_form_base, factory/portletbase/tree_viewer and data_view; Data Column Customizer imports
 * data_column_customizer_base; Bean Master Detail lists and views beans through
 * WEB-INF/models/factory/portletbase/beancrud.
 */
public class PortletBaseModelsTest {

	/**
	 * Set in start and stopped in stop; every test except the paging assistant test uses it.
	 */
	private static StartedRuntime runtime;

	@BeforeClass
	public static void start() throws Exception {
		runtime = new StartedRuntime("portlet-base-models-test", null);
		// Three rows, NameN and CityN for N = 1 to 3, the data behind most models. At two rows per
		// page, the paged models show rows 1 and 2 first, then row 3 alone.
		StringBuilder rows = new StringBuilder("<Rows>");
		for (int i = 1; i <= 3; i++)
			rows.append("<Row><Name>Name" + i + "</Name><City>City" + i + "</City></Row>");
		// Links the Name column to the row's data (rowdata); the details page's back button reads
		// Back.
		runtime.writeModel("pb/ViewAndForm",
				call(1, "VariableBuilder", input("Name", "rows") + input("Type", "XML") + xmlInput("Value", rows + "</Rows>") + input("GenerateSchema", "true")),
				call(2, "ViewAndFormBuilder", input("Name", "vf") + input("ViewVariable", "Variables/rows") + input("CreateColumnLink", "true")
						+ input("LinkColumn", "Name") + input("LinkActionChoice", "rowdata") + input("DetailPageBackButtonText", "Back")));
		// The same view as pb/ViewAndForm, paged at two rows per page: City1 and City2 first, then
		// City3.
		runtime.writeModel("pb/Paged",
				call(1, "VariableBuilder", input("Name", "rows") + input("Type", "XML") + xmlInput("Value", rows + "</Rows>") + input("GenerateSchema", "true")),
				call(2, "ViewAndFormBuilder", input("Name", "vf") + input("ViewVariable", "Variables/rows") + input("CreateColumnLink", "true")
						+ input("LinkColumn", "Name") + input("LinkActionChoice", "rowdata") + input("EnableDataPaging", "true") + input("RowsPerPage", "2")));
		// With CreateInputPage the query form comes first. The view method find writes found plus
		// the query's Name into rows at Row/City, so submitting Name=Bob shows found Bob.
		runtime.writeModel("pb/InputFirst", call(1, "VariableBuilder", input("Name", "rows") + input("Type", "XML") + xmlInput("Value", rows + "</Rows>") + input("GenerateSchema", "true")),
				call(2, "VariableBuilder", input("Name", "query") + input("Type", "XML") + xmlInput("Value", "<Query><Name>Name2</Name></Query>") + input("GenerateSchema", "true")),
				call(3, "MethodBuilder", input("Name", "find") + input("Body", "{ webAppAccess.getVariables().getXml(\"rows\").setText(\"Row/City\", \"found \" + webAppAccess.getVariables().getXml(\"query\").getText(\"Name\")); }")),
				call(4, "ViewAndFormBuilder", input("Name", "vf") + input("ViewMethod", "find") + input("ViewVariable", "Variables/rows") + input("CreateInputPage", "true")
						+ input("InputPageVariable", "Variables/query") + input("InputSubmitText", "Find")));
		// One String argument called name, shared by getRow and deleteRow. getRow returns a clone
		// of the element findElement gives for that name, so the details page works on a copy,
		// while deleteRow and updateRow change rows itself.
		String nameArgument = "<Arguments><Argument><Name>name</Name><Type>String</Type></Argument></Arguments>";
		// Pages input that turns off the search, create and delete pages.
		String noSearch = "<Pages><Search>false</Search><Create>false</Create><Delete>false</Delete></Pages>";
		// Each entry gives a model name, extra DataServicesUserInterface inputs appended after the
		// fixed ones, and its Pages setting; the models share the data, service definition,
		// methods and operations. pb/DsuiPaged pages the list two rows at a time, and
		// pb/DsuiColumns adds edit and delete links and returns after an update.
		// pb/DsuiDetailsOnly turns off the list and opens details on a client-side showPerson
		// event.
		for (String[] m : new String[][] { { "pb/Dsui", "", noSearch }, { "pb/DsuiPaged", input("EnableDataPagingOnList", "true") + input("RowsPerPageOnList", "2"), noSearch },
				{ "pb/DsuiColumns", input("ListToUpdate", "Link") + input("ListToDelete", "Link") + input("PostUpdate", "Return"), "<Pages><Search>false</Search><Create>false</Create></Pages>" },
				{ "pb/DsuiDetailsOnly", input("DetailsEventName", "showPerson") + input("EventBehavior", "Clientside"), "<Pages><RetrieveList>false</RetrieveList><Search>false</Search></Pages>" } })
			runtime.writeModel(m[0],
				call(1, "VariableBuilder", input("Name", "rows") + input("Type", "XML") + xmlInput("Value", rows + "</Rows>") + input("GenerateSchema", "true")),
				call(2, "ServiceDefinitionBuilder", input("ServiceName", "people") + xmlInput("LogicalOperations", "<LogicalOperations>"
						+ "<Op><LogicalName>RetrieveList</LogicalName><OperationName>list</OperationName><KeyFieldProduced>Name</KeyFieldProduced></Op>"
						+ "<Op><LogicalName>RetrieveOne</LogicalName><OperationName>get</OperationName><KeyFieldRequired>name</KeyFieldRequired></Op>"
						+ "<Op><LogicalName>Update</LogicalName><OperationName>update</OperationName><KeyFieldRequired>Name</KeyFieldRequired></Op>"
						+ "<Op><LogicalName>Delete</LogicalName><OperationName>delete</OperationName><KeyFieldRequired>name</KeyFieldRequired></Op></LogicalOperations>")),
				call(3, "MethodBuilder", input("Name", "listRows") + input("ReturnType", "IXml") + input("XMLType", "rows/Rows")
						+ input("Body", "{ return webAppAccess.getVariables().getXml(\"rows\"); }")),
				call(4, "MethodBuilder", input("Name", "getRow") + xmlInput("Arguments", nameArgument) + input("ReturnType", "IXml") + input("XMLType", "rows/Row")
						+ input("Body", "{ return webAppAccess.getVariables().getXml(\"rows\").findElement(\"Row/[Name=\" + name + \"]/..\").cloneElement(); }")),
				call(8, "MethodBuilder", input("Name", "updateRow") + xmlInput("Arguments", "<Arguments><Argument><Name>row</Name><Type>IXml</Type></Argument></Arguments>")
						+ input("Body", "{ webAppAccess.getVariables().getXml(\"rows\").findElement(\"Row/[Name=\" + row.getText(\"Name\") + \"]/..\").setText(\"City\", row.getText(\"City\")); }")),
				call(10, "MethodBuilder", input("Name", "deleteRow") + xmlInput("Arguments", nameArgument)
						+ input("Body", "{ IXml rows = webAppAccess.getVariables().getXml(\"rows\"); rows.removeChildElement(rows.findElement(\"Row/[Name=\" + name + \"]/..\")); }")),
				call(11, "ServiceOperationBuilder", input("DataService", "people") + input("OperationName", "delete") + input("TargetOperation", "deleteRow")
						+ input("InputStructureHandling", "FromOperation") + input("ResultStructureHandling", "FromOperation")),
				call(5, "ServiceOperationBuilder", input("DataService", "people") + input("OperationName", "list") + input("TargetOperation", "listRows")
						+ input("InputStructureHandling", "FromOperation") + input("ResultStructureHandling", "FromOperation")),
				call(6, "ServiceOperationBuilder", input("DataService", "people") + input("OperationName", "get") + input("TargetOperation", "getRow")
						+ input("InputStructureHandling", "FromOperation") + input("ResultStructureHandling", "FromOperation")),
				call(9, "ServiceOperationBuilder", input("DataService", "people") + input("OperationName", "update") + input("TargetOperation", "updateRow")
						+ input("InputStructureHandling", "Specify") + input("InputSchema", "rows/Row") + input("ResultStructureHandling", "FromOperation")),
				call(7, "DataServicesUserInterface", input("Name", "people") + input("DataService", "people") + input("ListLinkToDetailsColumn", "City") + m[1]
						+ xmlInput("Pages", m[2])));
		// Theme file written into the web root, which pb/PagedByLinks names as /links.uitheme; it
		// turns on the view's paging links and sets the next link's text to Onward.
		Files.write(new File(runtime.webRoot, "links.uitheme").toPath(),
				"<Theme><ViewAndForm_EnablePagingLinks>true</ViewAndForm_EnablePagingLinks><ViewAndForm_PagingLinksNextLinkText>Onward</ViewAndForm_PagingLinksNextLinkText></Theme>".getBytes());
		// Like pb/Paged, two rows per page, but read through the theme with UseTheme on in the
		// view.
		runtime.writeModel("pb/PagedByLinks", call(0, "Theme", input("ThemeFile", "/links.uitheme")),
				call(1, "VariableBuilder", input("Name", "rows") + input("Type", "XML") + xmlInput("Value", rows + "</Rows>") + input("GenerateSchema", "true")),
				call(2, "ViewAndFormBuilder", input("Name", "vf") + input("ViewVariable", "Variables/rows") + input("UseTheme", "true")
						+ input("EnableDataPaging", "true") + input("RowsPerPage", "2")));
		// The two models differ only in the ProfileName given to the runtime profile selection:
		// the fixed Gold, or ${Inputs/tier} from the request. The second builder call is written
		// as raw XML because its Value input is profiled on profile set Tier, entry Level, with
		// none as its unprofiled value. main only processes run, run processes page1, and the
		// selection names run as its main action.
		for (String[] m : new String[][] { { "pb/Tier", "Gold" }, { "pb/TierByParam", "${Inputs/tier}" } })
			runtime.writeModel(m[0], call(1, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><span name=\"level\"></span></body></html>")),
					"<BuilderCall id=\"bc2\"><BuilderDefID>com.valvatia.builders.webapp.TextBuilder</BuilderDefID><Inputs profiled=\"true\">"
							+ input("PageLocation", "Page page1 NameSearch level") + "<Input name=\"Value\" profile=\"Tier:Level\">none</Input></Inputs></BuilderCall>\n",
					call(3, "MethodBuilder", input("Name", "run") + input("Body", "{ webAppAccess.processPage(\"page1\"); }")),
					call(4, "MethodBuilder", input("Name", "main") + input("Body", "{ webAppAccess.processAction(\"run\"); }")),
					call(5, "RuntimeProfileSelectionBuilder", input("ProfileName", m[1]) + input("DefaultProfileName", "Default") + input("MainActionName", "run")));
		// Client builders are given by full class name; GenerateMain is on, and the model has no
		// action list of its own.
		runtime.writeModel("pb/ClientViewAndForm", call(1, "com.valvatia.builders.webapp.client.ClientApplicationBuilder", input("UseTheme", "true") + input("GenerateMain", "true")),
				call(2, "com.valvatia.builders.webapp.client.ClientVariableBuilder", input("Name", "rows") + input("Type", "XML") + xmlInput("Value", rows + "</Rows>") + input("GenerateSchema", "true")),
				call(3, "com.valvatia.builders.webapp.client.ClientViewAndFormBuilder", input("Name", "cvf") + input("ViewVariable", "Variables/rows") + input("UseTheme", "false")
						+ input("CreateColumnLink", "true") + input("LinkColumn", "Name") + input("LinkActionChoice", "rowdata") + input("DetailPageBackButtonText", "Back")));
		// find sets rows' Row/City to near plus the query's Name and stores rows back. save copies
		// the edit variable's City onto the row found by the edit's Name. The view's input page
		// runs find and its update page runs save.
		runtime.writeModel("pb/ClientForms", call(1, "com.valvatia.builders.webapp.client.ClientApplicationBuilder", input("UseTheme", "true") + input("GenerateMain", "true")),
				call(2, "com.valvatia.builders.webapp.client.ClientVariableBuilder", input("Name", "rows") + input("Type", "XML") + xmlInput("Value", rows + "</Rows>") + input("GenerateSchema", "true")),
				call(3, "com.valvatia.builders.webapp.client.ClientVariableBuilder", input("Name", "query") + input("Type", "XML") + xmlInput("Value", "<Query><Name>x</Name></Query>") + input("GenerateSchema", "true")),
				call(4, "com.valvatia.builders.webapp.client.ClientVariableBuilder", input("Name", "edit") + input("Type", "XML") + xmlInput("Value", "<Row><Name></Name><City></City></Row>") + input("GenerateSchema", "true")),
				call(5, "MethodBuilder", input("Name", "find") + input("Body", "{ com.valvatia.util.IXml r = webAppAccess.getVariables().getXml(\"rows\");"
						+ " r.setText(\"Row/City\", \"near \" + webAppAccess.getVariables().getXml(\"query\").getText(\"Name\")); webAppAccess.getVariables().setXml(\"rows\", r); }")),
				call(6, "MethodBuilder", input("Name", "save") + input("Body", "{ com.valvatia.util.IXml r = webAppAccess.getVariables().getXml(\"rows\"), e = webAppAccess.getVariables().getXml(\"edit\");"
						+ " r.findElement(\"Row/[Name=\" + e.getText(\"Name\") + \"]/..\").setText(\"City\", e.getText(\"City\")); webAppAccess.getVariables().setXml(\"rows\", r); }")),
				call(7, "com.valvatia.builders.webapp.client.ClientViewAndFormBuilder", input("Name", "cvf") + input("ViewMethod", "find") + input("ViewVariable", "Variables/rows") + input("UseTheme", "false")
						+ input("CreateInputPage", "true") + input("InputPageVariable", "Variables/query") + input("InputSubmitText", "Find")
						+ input("CreateColumnLink", "true") + input("LinkColumn", "Name") + input("LinkActionChoice", "rowdata") + input("CreateUpdatePage", "true")
						+ input("UpdateMethod", "save") + input("UpdatePageVariable", "Variables/edit") + input("UpdateLinkText", "Edit") + input("UpdateSubmitText", "Save")));
		// A client view paged two rows at a time, for the pager text test.
		runtime.writeModel("pb/ClientPaged", call(1, "com.valvatia.builders.webapp.client.ClientApplicationBuilder", input("UseTheme", "true") + input("GenerateMain", "true")),
				call(2, "com.valvatia.builders.webapp.client.ClientVariableBuilder", input("Name", "rows") + input("Type", "XML") + xmlInput("Value", rows + "</Rows>") + input("GenerateSchema", "true")),
				call(3, "com.valvatia.builders.webapp.client.ClientViewAndFormBuilder", input("Name", "cvf") + input("ViewVariable", "Variables/rows") + input("UseTheme", "false")
						+ input("EnableDataPaging", "true") + input("RowsPerPage", "2")));
		// Nested XML of regions and countries; the tree goes at the span tree with the Tag display
		// style.
		runtime.writeModel("pb/Tree", call(1, "VariableBuilder", input("Name", "regions") + input("Type", "XML")
				+ xmlInput("Value", "<Regions><Europe><France>Paris</France></Europe><Asia><Japan>Tokyo</Japan></Asia></Regions>")),
				call(2, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><span name=\"tree\"></span></body></html>")),
				call(3, "TreeViewBuilder", input("Name", "regions") + input("PageLocation", "Page page1 NameSearch tree") + input("DataType", "xml")
						+ input("TreeData", "${Variables/regions}") + input("DisplayStyle", "Tag")),
				call(4, "ActionListBuilder", input("Name", "main") + xmlInput("Actions", "<Actions><Action><ActionName>page1</ActionName></Action></Actions>")));
		// Data view over rows' Rows element, two rows per page with paging buttons: City1 and
		// City2 first, then City3.
		runtime.writeModel("pb/DataView", call(1, "VariableBuilder", input("Name", "rows") + input("Type", "XML") + xmlInput("Value", rows + "</Rows>") + input("GenerateSchema", "true")),
				call(2, "DataViewPortletBuilder", input("Name", "dv") + input("DataSource_Type", "Variable") + input("DataSource_Variable_Name", "rows") + input("DataSource_SubPath", "Rows")
						+ input("Display_Structure_Complex_PageSize", "2") + input("Display_Structure_Complex_AddPagingButtons", "true")));
		// One imported page serves as the list, view, edit and create page of every bean model.
		String page = "/factory/pages/beanmasterdetail_defaultpage.html";
		// DoDataPaging is false, true, or left out when the entry is null. With RowsPerPage 1,
		// pb/PagedBeans shows Ada alone and then Bob, while the other two list both beans.
		for (String[] m : new String[][] { { "pb/Beans", "false" }, { "pb/PagedBeans", "true" }, { "pb/DefaultBeans", null } })
			runtime.writeModel(m[0], call(1, "VariableBuilder", input("Name", "people") + input("Type", "Object") + input("Value", "${Java/com.valvatia.servlet.Person.all()}")),
					call(2, "BeanMasterDetailBuilder", input("Name", "crud") + input("CollectionDatasource", "people") + input("Classname", "com.valvatia.servlet.Person")
							+ input("ModelName", "factory/portletbase/beancrud") + input("SetProfiledInputValues", "true") + (m[1] == null ? "" : input("DoDataPaging", m[1]))
							+ input("RowsPerPage", "1") + input("PagingButtonsTag", "pagingbuttons") + input("CollectionImportedPageURL", page) + input("AllowView", "true")
							+ input("ViewLinkField", "name") + input("ViewImportedPageURL", page) + input("ViewDisplayLocation", "data")
							+ input("BackFromViewTagName", "backbutton") + input("BackFromViewButtonLabel", "back")),
					call(3, "ActionListBuilder", input("Name", "main") + xmlInput("Actions", "<Actions><Action><ActionName>crud_mainPage</ActionName></Action></Actions>")));
		// Java expression for the people variable cast to a List, spliced into the add and remove
		// method bodies.
		String people = "((java.util.List)webAppAccess.getVariables().getObject(\"people\"))";
		// Copies Person.all() into a new ArrayList so the list can grow and shrink. newPerson
		// makes the blank bean, addPerson appends crud_viewObject after a create, and removePerson
		// drops the bean passed in.
		runtime.writeModel("pb/CrudBeans", call(1, "VariableBuilder", input("Name", "people") + input("Type", "Object") + input("Value", "${Java/new java.util.ArrayList(com.valvatia.servlet.Person.all())}")),
				call(2, "BeanMasterDetailBuilder", input("Name", "crud") + input("CollectionDatasource", "people") + input("Classname", "com.valvatia.servlet.Person")
						+ input("ModelName", "factory/portletbase/beancrud") + input("SetProfiledInputValues", "true") + input("DoDataPaging", "false") + input("CollectionImportedPageURL", page)
						+ input("AllowView", "true") + input("ViewLinkField", "name") + input("ViewImportedPageURL", page) + input("ViewDisplayLocation", "data") + input("AllowEdit", "true") + input("EditImportedPageURL", page)
						+ input("EditDisplayLocation", "data") + input("EditFromViewTagName", "editbutton") + input("SaveFromEditTagName", "savebutton") + input("AllowCreate", "true") + input("CreatePageImportedPageURL", page)
						+ input("CreateDisplayLocation", "data") + input("instantiateMethodName", "newPerson") + input("postApplyMethodNameCreate", "addPerson")
						+ input("CreateFromMainTagName", "createbutton") + input("SaveOnCreateTagName", "savebutton") + input("AllowDelete", "true") + input("DeleteMethod", "removePerson")
						+ input("DeleteFromViewTagName", "deletebutton")),
				call(3, "MethodBuilder", input("Name", "newPerson") + input("ReturnType", "Object") + input("Body", "{ return new com.valvatia.servlet.Person(); }")),
				call(4, "MethodBuilder", input("Name", "addPerson") + input("ReturnType", "void") + input("Body", "{ " + people + ".add(webAppAccess.getVariables().getObject(\"crud_viewObject\")); }")),
				call(5, "MethodBuilder", input("Name", "removePerson") + xmlInput("Arguments", "<Arguments><Argument><Name>p</Name><Type>Object</Type></Argument></Arguments>") + input("ReturnType", "void")
						+ input("Body", "{ " + people + ".remove(p); }")),
				call(6, "ActionListBuilder", input("Name", "main") + xmlInput("Actions", "<Actions><Action><ActionName>crud_mainPage</ActionName></Action></Actions>")));
		// The three arguments that noteChange receives for the PortletCustomizerProfileDataChanged
		// event. Its body joins them as modelName, profileData, by and customizerModelName, for
		// example pb/Tier {Tier:Level=Gold} by pb/Customizer.
		String args = "<Arguments><Argument><Name>modelName</Name><Type>String</Type></Argument><Argument><Name>profileData</Name><Type>java.util.Map</Type></Argument>"
				+ "<Argument><Name>customizerModelName</Name><Type>String</Type></Argument></Arguments>";
		// Default Cols value: Name 10 wide and left-aligned, City 20 wide and right-aligned. It
		// sits in CDATA so it reaches the mapping as text, with TreatTextAsXml on.
		String columns = "<Columns><Column><Name>Name</Name><Width>10</Width><Alignment>left</Alignment></Column><Column><Name>City</Name><Width>20</Width><Alignment>right</Alignment></Column></Columns>";
		// Customizes pb/Tier with page 1 mapping Cols. The column customizer repeats over
		// editPage1's Column rows and labels them from the labels variable, where City becomes
		// Town; only Column_Width1 is true.
		runtime.writeModel("pb/Columns", call(1, "com.valvatia.builders.webapp.portletcustomizer.PortletCustomizerBuilder", input("ModelName", "pb/Tier") + input("TreatTextAsXml", "true")
				+ xmlInput("ProfileSets", "<ProfileSets><ProfileSet><Name>Tier</Name><Handling>values</Handling></ProfileSet></ProfileSets>")
				+ xmlInput("PageInputMappings", "<Mappings><Mapping><Input>Cols</Input><Page>1</Page><DefaultValue><![CDATA[" + columns + "]]></DefaultValue></Mapping></Mappings>")),
				call(2, "VariableBuilder", input("Name", "labels") + input("Type", "XML") + xmlInput("Value", "<Data><City>Town</City></Data>")),
				call(3, "com.valvatia.builders.webapp.portletcustomizer.DataColumnCustomizer", input("Name", "Cols") + input("Container_Field", "[editPage1]editPage1/portletInputs/Cols/Columns/Column")
						+ input("Localized_Resource", "labels") + input("Column_Name1", "false") + input("Column_Width1", "true") + input("Column_Alignment1", "false")));
		// Two tabbed pages labelled Start and Levels; Tier_Level is mapped to page 2, so the first
		// page shows no Tier_Level input.
		runtime.writeModel("pb/Tabs", call(1, "com.valvatia.builders.webapp.portletcustomizer.PortletCustomizerBuilder", input("ModelName", "pb/Tier") + input("NumPages", "2")
				+ input("UseTabbedPages", "true") + input("TabType", "Text") + input("Orientation", "Vertical")
				+ xmlInput("TabLabels", "<TabLabels><Mapping><PageName>editPage1</PageName><TabLabel>Start</TabLabel></Mapping><Mapping><PageName>editPage2</PageName><TabLabel>Levels</TabLabel></Mapping></TabLabels>")
				+ xmlInput("ProfileSets", "<ProfileSets><ProfileSet><Name>Tier</Name><Handling>values</Handling></ProfileSet></ProfileSets>")
				+ xmlInput("PageInputMappings", "<Mappings><Mapping><Input>Tier_Level</Input><Page>2</Page><Prompt>Level</Prompt></Mapping></Mappings>")));
		// Tier_Level is on page 1 here. The event handler runs noteChange on
		// PortletCustomizerProfileDataChanged, and the TextBuilder shows changed right after
		// editPage1's cancel button.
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

	/**
	 * The view lists all three rows, a row link opens that row alone in the details page, and the
	 * Back post returns to the list.
	 */
	@Test
	public void viewOpensARowInTheFormAndGoesBack() throws Exception {
		String view = runtime.get("/webengine/pb/ViewAndForm").body;
		assertTrue(view, view.contains("<span name=\"City\">City3</span>"));
		// selectRow_Arg1 is the row's position, 2 for Name2, and selectRow_Arg2 names the page to
		// show.
		String row = "/webengine/pb/ViewAndForm/Action!_gen_call_vf_SelectRow?selectRow_Arg2=vf_DetailsPage&selectRow_Arg1=2";
		// The page's link may carry another prefix, so only the part from Action! on is looked
		// for.
		assertTrue(view, view.contains(row.substring(row.indexOf("Action!"))));
		String form = runtime.get(row).body;
		assertTrue(form, form.contains("<span name=\"Name\">Name2</span>") && !form.contains("Name1") && form.contains("value=\"Back\""));
		// Posting the Back button to vf_ViewPage returns to the full list, which again holds
		// City1.
		assertTrue(runtime.post("/webengine/pb/ViewAndForm/Action!vf_ViewPage", "vf_DetailBack=Back", null).body.contains("City1"));
	}

	/** With CreateInputPage, main starts on the input page; its submit runs the view method and shows the view. */
	@Test
	public void viewWithAnInputPageStartsOnTheInputPage() throws Exception {
		String input = runtime.get("/webengine/pb/InputFirst").body;
		assertTrue(input, input.contains("<input name=\"Name\"") && input.contains("value=\"Find\"") && !input.contains("found"));
		// The encoded _bowStEvent decodes to
		// pb/InputFirst!fireEvent:Form:vf_InputPage_SaveDataSubmitEvent; the posted Name=Bob
		// reaches find, whose output shows found Bob.
		String view = runtime.post("/webengine/pb/InputFirst/Action!vf_InputPage_NextAction", "_bowStEvent=pb%2FInputFirst%21fireEvent%3AForm%3Avf_InputPage_SaveDataSubmitEvent&Name=Bob", null).body;
		assertTrue(view, view.contains("<span name=\"City\">found Bob</span>"));
	}

	/**
	 * Data Services User Interface over a service's list and details operations: its list page (factory/portletbase/dsui_base)
	 * shows the rows with a link on the column named, which opens the row's details page with a Back button; its Update button
	 * opens the update page over the details, whose Submit runs the service's update and lists the changed row.
	 */
	@Test
	public void dataServicesUserInterfaceListsRowsAndOpensOne() throws Exception {
		String list = runtime.get("/webengine/pb/Dsui").body;
		// The details link sits on the City column (ListLinkToDetailsColumn) and carries the Name
		// key value, Name2, and the target page.
		String row = "/webengine/pb/Dsui/Action!_gen_call_peopleContinueFromView?peopleContinueFromView_Arg1=Name2&peopleContinueFromView_Arg2=peopleToDetailPage";
		assertTrue(list, list.contains("<span name=\"Name\">Name3</span>") && list.contains(row + "'>City2</a>"));
		String details = runtime.get(row).body;
		assertTrue(details, details.contains("<span name=\"City\">City2</span>") && !details.contains("Name1") && details.contains("value='Back to List'"));
		// to_update acts on the row opened just before, so this post must follow the details
		// request.
		String update = runtime.post("/webengine/pb/Dsui/Action!peopleToUpdatePage", "to_update=Update", null).body;
		assertTrue(update, update.contains("<input name=\"City\" required=\"true\" type=\"text\" value='City2'"));
		// Submitting City=Paris for Name2 runs updateRow through the update operation; the list
		// then links Paris in place of City2.
		String changed = runtime.post("/webengine/pb/Dsui/Action!peopleSubmitUpdate", "_bowStEvent=pb%2FDsui%21fireEvent%3AForm%3ApeopleUpdate_SaveDataSubmitEvent&Name=Name2&City=Paris", null).body;
		assertTrue(changed, changed.contains("'>Paris</a>") && !changed.contains("City2"));
	}

	/**
	 * The list's edit column opens the row in the update page, whose Submit with PostUpdate Return goes back to the page
	 * it came from; its delete column deletes the row. With only details and a client-side details event, the page
	 * listens for the event on the browser and opens the details of the event's id.
	 */
	@Test
	public void dataServicesUserInterfaceEditsAndDeletesFromTheListAndListensOnTheBrowser() throws Exception {
		// The edit link carries only the key, Name2.
		String list = runtime.get("/webengine/pb/DsuiColumns").body, edit = "/webengine/pb/DsuiColumns/Action!_gen_call_peopleListToUpdatePage?peopleListToUpdatePage_Arg1=Name2";
		assertTrue(list, list.contains(edit + "'>Edit</a>") && list.contains("InnerAction!_gen_call_Row_Remove/") && list.contains(">Delete</a>"));
		assertTrue(runtime.get(edit).body.contains("value='City2'"));
		// With PostUpdate Return the reply is the list again, now with Rome and still with its
		// Edit links.
		String changed = runtime.post("/webengine/pb/DsuiColumns/Action!peopleSubmitUpdate", "_bowStEvent=pb%2FDsuiColumns%21fireEvent%3AForm%3ApeopleUpdate_SaveDataSubmitEvent&Name=Name2&City=Rome", null).body;
		assertTrue(changed, changed.contains("'>Rome</a>") && changed.contains(">Edit</a>"));
		// Row_Remove_Arg1=1 removes the first row, Name1, through the page dispatcher's inner
		// action; Name3 stays.
		String deleted = runtime.post("/webengine/pb/DsuiColumns/Action!_pageDispatcher/InnerAction!_gen_call_Row_Remove/OuterModel!pb/DsuiColumns/InnerModel!pb/DsuiColumns", "Row_Remove_Arg1=1", null).body;
		assertTrue(deleted, !deleted.contains("Name1") && deleted.contains("Name3"));
		String waiting = runtime.get("/webengine/pb/DsuiDetailsOnly").body;
		// The page registers a browser listener for showPerson that builds the detail URL from the
		// event's id, URL-encoded.
		assertTrue(waiting, waiting.contains("wpf_event_bus.addListener(\"showPerson\"") && waiting.contains("Action!_gen_call_peopleToDetailPageWithArg?peopleToDetailPageWithArg_Arg1=\" + encodeURIComponent(arguments[0].id)"));
		// Requesting that URL with the id Name2 opens Name2's details.
		assertTrue(runtime.get("/webengine/pb/DsuiDetailsOnly/Action!_gen_call_peopleToDetailPageWithArg?peopleToDetailPageWithArg_Arg1=Name2").body.contains("<span name=\"City\">City2</span>"));
	}

	/**
	 * With data paging and no PagingControlsOnList the list pages with a Split Pager (factory/pages/split_pager_default_*):
	 * the range above the rows, a link to page 2 that shows the last row, and the jump-to-page field below.
	 */
	@Test
	public void dataServicesUserInterfacePagesWithTheSplitPager() throws Exception {
		String list = runtime.get("/webengine/pb/DsuiPaged").body;
		// Three rows at two per page: the range reads 1 - 2 of 3 with a page count of 2, and page
		// 2 is reached through splitPagerTopExplicitPage=2.
		String page2 = "/webengine/pb/DsuiPaged/Action!_pageDispatcher/InnerAction!peopleListPagingGoToSpecificPage/OuterModel!pb/DsuiPaged/InnerModel!pb/DsuiPaged?splitPagerTopExplicitPage=2";
		assertTrue(list, list.contains("<span name=\"range\">1 - 2 of 3</span>") && list.contains(page2 + "'>2</a>") && !list.contains("Name3")
				&& list.contains("name=\"splitPagerExplicitPage\"") && list.contains("<span name=\"pageCount\">2</span>"));
		String second = runtime.get(page2).body;
		// Page 2 holds only Name3, with the range 3 - 3 of 3.
		assertTrue(second, second.contains("<span name=\"Name\">Name3</span>") && !second.contains("Name2") && second.contains("<span name=\"range\">3 - 3 of 3</span>"));
	}

	/** With data paging the view shows a page of rows and paging buttons; a row of the next page opens in the form. */
	@Test
	public void viewPagesItsRowsWithButtons() throws Exception {
		// Paging dispatcher URL, with %s filled by the method of the vf_Paging assistant, nextPage
		// or previousPage.
		String paging = "/webengine/pb/Paged/Action!_pageDispatcher/InnerAction!vf_Paging.%s/OuterAction!vf_ViewPage/OuterModel!pb/Paged/InnerModel!pb/Paged";
		String first = runtime.get("/webengine/pb/Paged").body;
		assertTrue(first, first.contains("City2") && !first.contains("City3") && first.contains(String.format(paging, "nextPage")));
		String next = runtime.get(String.format(paging, "nextPage")).body;
		// Rows on page 2 keep their overall position: Name3's link carries selectRow_Arg1=3.
		assertTrue(next, next.contains("City3") && !next.contains("City2") && next.contains("selectRow_Arg2=vf_DetailsPage&selectRow_Arg1=3"));
		String form = runtime.get("/webengine/pb/Paged/Action!_gen_call_vf_SelectRow?selectRow_Arg2=vf_DetailsPage&selectRow_Arg1=3").body;
		assertTrue(form, form.contains("<span name=\"Name\">Name3</span>"));
		// previousPage brings the view to the first page, with City1 and without City3.
		String previous = runtime.get(String.format(paging, "previousPage")).body;
		assertTrue(previous, previous.contains("City1") && !previous.contains("City3"));
	}

	/** A theme with EnablePagingLinks gives paging links, with the theme's link text, instead of buttons. */
	@Test
	public void viewPagesItsRowsWithTheThemesLinks() throws Exception {
		String first = runtime.get("/webengine/pb/PagedByLinks").body;
		// Page number 1 with a next link whose text is the theme's Onward, and no next button.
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
		// Update is requested with Tier_Level=Gold and the encoded editPage1 save event; the reply
		// shows Gold and the text noteChange wrote.
		String saved = runtime.get("/webengine/pb/Customizer/Action!Update?_bowStEvent=pb%2FCustomizer%21fireEvent%3AForm%3AeditPage1_SaveDataSubmitEvent&Tier_Level=Gold",
				"Mozilla/5.0").body;
		assertTrue(saved, saved.contains("value='Gold'") && saved.contains("pb/Tier {Tier:Level=Gold} by pb/Customizer"));
	}

	/**
	 * With tabbed pages the customizer's pages (factory/pages/default_tabbedcustomizerpage_vertical.html) show a tab per page
	 * (factory/pages/default_portletcustomizer_pagetabsbase_vertical.html); a tab posts the form and opens its page.
	 */
	@Test
	public void portletCustomizerShowsItsPagesOnTabs() throws Exception {
		String first = runtime.get("/webengine/pb/Tabs", "Mozilla/5.0").body;
		// The tab script sets pageID to editPage2 inside HTML-escaped quotes; Tier_Level belongs
		// to page 2, so it is absent here.
		assertTrue(first, first.contains("<tbody name=\"TabItemRepeat\">") && first.contains("class='tabbedPagesTabTextSelected'>Start</span>")
				&& first.contains("_els[&quot;pageID&quot;].value = &quot;editPage2&quot;") && !first.contains("Tier_Level"));
		// selectTabPage with pageID editPage2 shows the Levels tab selected and the Tier_Level
		// input.
		String second = runtime.get("/webengine/pb/Tabs/Action!_gen_call_selectTabPage?pageID=editPage2", "Mozilla/5.0").body;
		assertTrue(second, second.contains("class='tabbedPagesTabTextSelected'>Levels</span>") && second.contains("<input name=\"Tier_Level\""));
	}

	/**
	 * Client View &amp; Form imports factory/client/client_view_and_form_base: the client pages cvf_ViewPage (the rows,
	 * each name linking to its row) and cvf_DetailsPage with a Back button; the row's action sets the selected row.
	 */
	@Test
	public void clientViewAndFormShowsTheRowsAndTheSelectedRow() throws Exception {
		String page = runtime.get("/webengine/pb/ClientViewAndForm").body;
		assertTrue(page, page.contains("name=\"cvf_ViewPage_wrapper\"") && page.contains("this.getSafeArray(\"rows.Rows.Row\")")
				&& page.contains("webAppAccess.cvf_select_row(") && page.contains("this.getText('cvf_SelectedRowData.Row.City')")
				&& page.contains("onclick=\"webAppAccess.cvf_ViewPage()\"") && page.contains("cvf_initial_client_action();"));
		// Takes the dispatcherURL string assigned in the page's script; the greedy .* picks the
		// last one if there are several.
		String dispatcher = page.replaceAll("(?s).*dispatcherURL = \"([^\"]+)\".*", "$1");
		// The client action cvf_SetDetailsData with arg1=2 sets the selected row. The reply
		// carries it as JSON and is checked with all whitespace removed, so its layout does not
		// matter.
		String reply = runtime.post(dispatcher, "_wef_action=cvf_SetDetailsData&_wef_currpg=cvf_ViewPage&arg1=2", null).body;
		assertTrue(reply, reply.replaceAll("\\s", "").contains("\"cvf_SelectedRowData\":{\"Row\":{\"Name\":\"Name2\",\"City\":\"City2\"}}"));
	}

	/**
	 * With CreateInputPage and CreateUpdatePage the base makes the client pages cvf_InputPage, where the client starts and
	 * whose form runs the view method, and cvf_UpdatePage (opened by the details page's Edit button) whose form runs the
	 * update method over the selected row.
	 */
	@Test
	public void clientViewAndFormInputAndUpdatePagesPostTheirForms() throws Exception {
		String page = runtime.get("/webengine/pb/ClientForms").body;
		// The regex requires cvf_initial_client_action to call cvf_InputPage, so the client starts
		// on the input page.
		assertTrue(page, page.contains("{_wef_action: \"cvf_DoInput\"}") && page.contains("{_wef_action: \"cvf_DoUpdate\"}") && page.contains("value=\"Edit\" onclick=\"webAppAccess.cvf_show_update_page()\"")
				&& page.matches("(?s).*cvf_initial_client_action = function\\(\\) \\{\\s*return this.callActions\\(\\[\\s*function\\(\\) \\{return \\w+.cvf_InputPage\\(\\); \\}\\s*\\]\\).*"));
		String dispatcher = page.replaceAll("(?s).*dispatcherURL = \"([^\"]+)\".*", "$1"), event = "&_bowStEvent=pb%2FClientForms%21fireEvent%3AForm%3Acvf_";
		// cvf_DoInput runs find with Name=Bob; the reply moves to cvf_ViewPage and shows near Bob.
		String found = runtime.post(dispatcher, "_wef_action=cvf_DoInput&_wef_currpg=cvf_InputPage" + event + "InputPage_SaveDataSubmitEvent&Name=Bob", null).body;
		assertTrue(found, found.contains("\"currentPage\": \"cvf_ViewPage\"") && found.contains("\"City\":\"near Bob\""));
		// The three posts go in order: select row 2, fill the update page from it, then save
		// City=Paris. Each depends on the state the one before left.
		runtime.post(dispatcher, "_wef_action=cvf_SetDetailsData&_wef_currpg=cvf_ViewPage&arg1=2", null);
		runtime.post(dispatcher, "_wef_action=cvf_SetInitialUpdateData&_wef_currpg=cvf_DetailsPage", null);
		String saved = runtime.post(dispatcher, "_wef_action=cvf_DoUpdate&_wef_currpg=cvf_UpdatePage" + event + "UpdatePage_SaveDataSubmitEvent&Name=Name2&City=Paris", null).body;
		// After the save the client is on the details page, showing Name2 with Paris.
		assertTrue(saved, saved.contains("\"currentPage\": \"cvf_DetailsPage\"") && saved.contains("{\"Name\":\"Name2\",\"City\":\"Paris\"}"));
	}

	/** With paging, the Client Simple Pager's "Page {page} of {page_count}" text is client code, its quotes unescaped. */
	@Test
	public void clientViewAndFormPagerTextIsClientCode() throws Exception {
		String page = runtime.get("/webengine/pb/ClientPaged").body;
		// The text must come out as the client-side expression brackets [@= ... @], reading
		// DisplayPage from the paging metadata.
		assertTrue(page, page.contains("<span name=\"pageinfo\">Page [@= this.getVariable('cvf_PagingClientPagingMetadata.Metadata.DisplayPage') @] of [@= "));
	}

	/**
	 * Data Column Customizer imports factory/portletbase/data_column_customizer_base on the Portlet Customizer's repeated
	 * column rows: a counter column, each row's name as its localized label, Alignment hidden; each row's field
	 * addresses its own validation message.
	 */
	@Test
	public void dataColumnCustomizerShowsTheColumnRows() throws Exception {
		String page = runtime.get("/webengine/pb/Columns", "Mozilla/5.0").body;
		assertTrue(page, page.contains("<span name=\"Column_CounterHeader\">#</span>") && page.contains(">Town</span>") && page.contains("<input name='Width_2'")
				&& page.contains("value='20'") && !page.contains("AlignmentHeader") && page.contains("<span name=\"Width_ValidationError\" class=\"ErrorMessage\"></span>"));
		// Width_1 is empty and Width_2 is 25, with Column_MaxOrdinal 2 for the two rows; only the
		// first row's width fails the required check.
		String invalid = runtime.get("/webengine/pb/Columns/Action!Update?_bowStEvent=pb%2FColumns%21fireEvent%3AForm%3AeditPage1_SaveDataSubmitEvent&Name_1=Name&Name_2=City&Width_1=&Width_2=25&Column_MaxOrdinal=2",
				"Mozilla/5.0").body;
		assertTrue(invalid, invalid.contains("<span name=\"Width_ValidationError\" class=\"ErrorMessage\">This field is required</span><input name='Width_1' _name_=\"Width\" required=\"true\" type=\"text\" value='' aria-invalid='true'>")
				&& invalid.contains("value='25' aria-invalid='false'"));
	}

	/** Tree Viewer imports factory/portletbase/tree_viewer: a tree of the XML at the page location, drawn by tree.js. */
	@Test
	public void treeViewerShowsTheTree() throws Exception {
		String page = runtime.get("/webengine/pb/Tree").body;
		// Nodes for the region keys such as Europe and Japan, and the tree.js script tag.
		assertTrue(page, page.contains("<span name=\"tree_wrapper\">") && page.contains("name=\"Europe\" data=\"Europe\"><leaf") && page.contains("name=\"Japan\" data=\"Japan\"")
				&& page.contains("src=\"/factory/clientjavascript/tree/tree.js\""));
	}

	/** Data View imports factory/portletbase/data_view: DataViewPage shows the variable's rows, a page at a time with paging buttons. */
	@Test
	public void dataViewPagesTheVariablesRows() throws Exception {
		String first = runtime.get("/webengine/pb/DataView").body;
		// Paging URL of the DataSource_Pager assistant inside DataViewPage; the first page must
		// contain it.
		String next = "/webengine/pb/DataView/Action!_pageDispatcher/InnerAction!DataSource_Pager.nextPage/OuterAction!DataViewPage/OuterModel!pb/DataView/InnerModel!pb/DataView";
		assertTrue(first, first.contains("<form name=\"DataViewForm\">") && first.contains("City2") && !first.contains("City3") && first.contains(next));
		String second = runtime.get(next).body;
		assertTrue(second, second.contains("City3") && !second.contains("City2"));
	}

	/** Bean Master Detail imports factory/portletbase/beancrud: the beans' table links each row to its view page, which goes back. */
	@Test
	public void beanMasterDetailListsTheBeansAndViewsOne() throws Exception {
		String list = runtime.get("/webengine/pb/Beans").body;
		// Looks for the view link starting 120 characters before Ada's cell; if Ada sits nearer
		// the start, String.indexOf treats the negative start as 0. The link must be found and lie
		// above index 0.
		int at = list.indexOf("/webengine/pb/Beans/Action!_gen_call_crud_doView?objId=", list.indexOf(">Ada<") - 120);
		assertTrue(list, list.contains("<span name=\"Person__city\">Paris</span>") && at > 0);
		// The link runs up to the next single quote.
		String view = runtime.get(list.substring(at, list.indexOf("'", at))).body;
		assertTrue(view, view.contains("<span name=\"Person__name\">Ada</span>") && !view.contains("Bob") && view.contains("Action!crud_mainPage"));
	}

	/** Without a Do Data Paging input the beans' table lists every bean. */
	@Test
	public void beanMasterDetailWithoutPagingInputListsTheBeans() throws Exception {
		String list = runtime.get("/webengine/pb/DefaultBeans").body;
		assertTrue(list, list.contains(">Ada<") && list.contains(">Bob<"));
	}

	/** With AllowEdit, AllowCreate and AllowDelete: a viewed bean is edited and saved, a new one created, another deleted, and the table shows each. */
	@Test
	public void beanMasterDetailEditsCreatesAndDeletes() throws Exception {
		String list = runtime.get("/webengine/pb/CrudBeans").body, view = "/webengine/pb/CrudBeans/Action!_gen_call_crud_doView?objId=";
		// Finds each bean's view link the same way as for pb/Beans.
		int ada = list.indexOf(view, list.indexOf(">Ada<") - 120), bob = list.indexOf(view, list.indexOf(">Bob<") - 120);
		// crud_doEditFromButton acts on the bean just viewed, Ada, so it must come after the view
		// request.
		String shown = runtime.get(list.substring(ada, list.indexOf("'", ada))).body, edit = runtime.get("/webengine/pb/CrudBeans/Action!crud_doEditFromButton").body;
		assertTrue(shown + edit, shown.contains("Action!crud_doEditFromButton") && shown.contains("Action!_gen_call_crud_deleteActionList?objId=")
				&& edit.contains("<input name=\"Person__city\" type=\"text\" value='London'>") && edit.contains("Action!crud_doSave"));
		// Saves City Rome for Ada, then creates Cy in Oslo through the create page's save; the
		// created check relies on Ada's Rome staying in the table.
		String saved = runtime.post("/webengine/pb/CrudBeans/Action!crud_doSave", "Person__name=Ada&Person__city=Rome", null).body;
		String create = runtime.get("/webengine/pb/CrudBeans/Action!crud_doCreateFromButton").body;
		String created = runtime.post("/webengine/pb/CrudBeans/Action!crud_doSaveForCreate", "Person__name=Cy&Person__city=Oslo", null).body;
		assertTrue(saved + create + created, saved.contains("<span name=\"Person__city\">Rome</span>") && create.contains("value=''") && created.contains(">Rome<") && created.contains(">Cy<"));
		// Bob's objId is the text between the view link prefix and the closing quote.
		String deleted = runtime.get("/webengine/pb/CrudBeans/Action!_gen_call_crud_deleteActionList?objId=" + list.substring(bob + view.length(), list.indexOf("'", bob))).body;
		assertTrue(deleted, !deleted.contains(">Bob<") && deleted.contains(">Cy<") && deleted.contains(">Rome<"));
	}

	/** With DoDataPaging the beans' table shows a page of RowsPerPage beans with paging buttons and the range shown. */
	@Test
	public void beanMasterDetailPagesTheBeans() throws Exception {
		String first = runtime.get("/webengine/pb/PagedBeans").body;
		// RowsPerPage 1 with two beans: Ada on the first page, range 1 - 1 of 2, and Bob on the
		// next, reached through the pa_crud assistant's nextPage.
		assertTrue(first, first.contains(">Ada<") && !first.contains(">Bob<") && first.contains(" 1 - 1 of 2"));
		String next = runtime.get("/webengine/pb/PagedBeans/Action!_pageDispatcher/InnerAction!pa_crud.nextPage/OuterAction!crud_mainPage/OuterModel!pb/PagedBeans/InnerModel!pb/PagedBeans").body;
		assertTrue(next, next.contains(">Bob<") && next.contains(" 2 - 2 of 2"));
	}

	/** A Paging Assistant set to show all rows puts all seven rows on its page, not five. */
	@Test
	public void pagingAssistantShowingAllRowsShowsEveryRow() throws Exception {
		IXml rows = XmlUtil.create("Rows");
		for (int i = 1; i <= 7; i++)
			rows.addChildWithText("Row", "Row" + i);
		// The assistant reads the seven rows through an XmlDataRetriever. Its WebAppAccess is a
		// proxy whose every method returns null, so no runtime is involved.
		PagingAssistant assistant = new PagingAssistant(new XmlDataRetriever(rows));
		assistant.setWebAppAccess((WebAppAccess) Proxy.newProxyInstance(WebAppAccess.class.getClassLoader(), new Class[] { WebAppAccess.class },
				(proxy, method, args) -> null));
		// SHOW_ALL_ROWS in place of a row count; getData then holds all seven Row children.
		assistant.setRowsPerPage(PagingAssistant.SHOW_ALL_ROWS);
		assertEquals(7, assistant.getData().getChildren().size());
	}

	/** The Explicit Handler takes the profile that the selection names: Gold, or Default when the named one is missing. */
	@Test
	public void runtimeProfileSelectionPicksTheProfile() throws Exception {
		// tier=Silver feeds ${Inputs/tier} in pb/TierByParam, while pb/Tier names Gold directly.
		String gold = runtime.get("/webengine/pb/Tier").body, missing = runtime.get("/webengine/pb/TierByParam?tier=Silver").body;
		assertTrue(gold + missing, gold.contains("<span name=\"level\">Gold</span>") && missing.contains("<span name=\"level\">Default</span>"));
	}
}
