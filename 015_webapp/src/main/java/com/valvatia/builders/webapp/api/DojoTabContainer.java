/*
 * Gives typed access to the inputs of a builder that places a Dojo tab container on a page.
 * Getters read keys from the inherited builderInputs and setters write them through the inherited
 * set*Input helpers, with every key taken from the nested BuilderStaticValues interface. The
 * constructor binds the wrapper to its builder definition id, and initializeBuilderInputs seeds
 * starting values, including a parsed XML requires list and a target phase.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.IOException;

/**
 * Extends BaseBuilderAPI only; the slider wrapper above in this document also implements
 * PageElementBuilderAPI.
 */
public class DojoTabContainer extends BaseBuilderAPI {

	// Convenience methods to wrap builderInputs
	public String getName() {
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}

	public void setName(String input) {
		setStringInput(BuilderStaticValues.Name, input);
	}

	/**
	 * Returned as Object because either setPageLocation overload may have stored the value.
	 */
	public Object getPageLocation() {
		return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
	}

	public void setPageLocation(Object object) {
		setObjectInput(BuilderStaticValues.PageLocation, object);
	}

	public void setPageLocation(String pageLocation) {
		setStringInput(BuilderStaticValues.PageLocation, pageLocation);
	}

	public String getDojoType() {
		return builderInputs.getString(BuilderStaticValues.DojoType, null);
	}

	public void setDojoType(String input) {
		setStringInput(BuilderStaticValues.DojoType, input);
	}

	public String getCustomDojoType() {
		return builderInputs.getString(BuilderStaticValues.CustomDojoType, null);
	}

	public void setCustomDojoType(String input) {
		setStringInput(BuilderStaticValues.CustomDojoType, input);
	}

	/**
	 * Uses false as the fallback when the input is absent, although initializeBuilderInputs sets
	 * it to true.
	 */
	public boolean getAddRequires() {
		return builderInputs.getBoolean(BuilderStaticValues.AddRequires, false);
	}

	public void setAddRequires(boolean input) {
		setBooleanInput(BuilderStaticValues.AddRequires, input);
	}

	/**
	 * Text overload writes the same key as the boolean setter, so the last call of either overload
	 * decides what getAddRequires returns.
	 */
	public void setAddRequires(String input) {
		setStringInput(BuilderStaticValues.AddRequires, input);
	}

	public String getElementName() {
		return builderInputs.getString(BuilderStaticValues.ElementName, null);
	}

	public void setElementName(String input) {
		setStringInput(BuilderStaticValues.ElementName, input);
	}

	/**
	 * Seeded by initializeBuilderInputs with one InputMapping naming dijit.layout.ContentPane.
	 */
	public IXml getRequiresList() {
		return builderInputs.getXml(BuilderStaticValues.RequiresList, null);
	}

	public void setRequiresList(IXml input) {
		setXmlInput(BuilderStaticValues.RequiresList, input);
	}

	/**
	 * ContainerWidth, ContainerHeight and ContainerStyle are separate inputs; changing one does
	 * not update the size written into the style string.
	 */
	public String getContainerWidth() {
		return builderInputs.getString(BuilderStaticValues.ContainerWidth, null);
	}

	public void setContainerWidth(String input) {
		setStringInput(BuilderStaticValues.ContainerWidth, input);
	}

	public String getContainerHeight() {
		return builderInputs
				.getString(BuilderStaticValues.ContainerHeight, null);
	}

	public void setContainerHeight(String input) {
		setStringInput(BuilderStaticValues.ContainerHeight, input);
	}

	public String getContainerStyle() {
		return builderInputs.getString(BuilderStaticValues.ContainerStyle, null);
	}

	public void setContainerStyle(String input) {
		setStringInput(BuilderStaticValues.ContainerStyle, input);
	}

	/**
	 * The TPVAL_ constants (Name, Title, Closable) hold the names that go with this XML input.
	 */
	public IXml getTabPanes() {
		return builderInputs.getXml(BuilderStaticValues.TabPanes, null);
	}

	public void setTabPanes(IXml input) {
		setXmlInput(BuilderStaticValues.TabPanes, input);
	}

	/**
	 * No default is set for this input, so it reads null until a caller supplies it.
	 */
	public String getSelectedPane() {
		return builderInputs.getString(BuilderStaticValues.SelectedPane, null);
	}

	public void setSelectedPane(String input) {
		setStringInput(BuilderStaticValues.SelectedPane, input);
	}

	public IXml getAttributes() {
		return builderInputs.getXml(BuilderStaticValues.Attributes, null);
	}

	public void setAttributes(IXml input) {
		setXmlInput(BuilderStaticValues.Attributes, input);
	}

	/**
	 * Expected values are the HEVAL_ constants; initializeBuilderInputs starts it at "Skip".
	 */
	public String getHandleExisting() {
		return builderInputs.getString(BuilderStaticValues.HandleExisting, null);
	}

	public void setHandleExisting(String input) {
		setStringInput(BuilderStaticValues.HandleExisting, input);
	}

	/**
	 * Expected values are the HMVVAL_ constants; initializeBuilderInputs starts it at "Ignore".
	 */
	public String getHandleMissingValue() {
		return builderInputs.getString(BuilderStaticValues.HandleMissingValue,
				null);
	}

	public void setHandleMissingValue(String input) {
		setStringInput(BuilderStaticValues.HandleMissingValue, input);
	}

	public String getSeparator() {
		return builderInputs.getString(BuilderStaticValues.Separator, null);
	}

	public void setSeparator(String input) {
		setStringInput(BuilderStaticValues.Separator, input);
	}

	/**
	 * Expected values are the TargetPhaseVAL_ constants; initializeBuilderInputs starts it at
	 * "PostConstruction".
	 */
	public String getTargetPhase() {
		return builderInputs.getString(BuilderStaticValues.TargetPhase, null);
	}

	public void setTargetPhase(String input) {
		setStringInput(BuilderStaticValues.TargetPhase, input);
	}

	// Constructor
	public DojoTabContainer(BuilderCall call, GenContext context) {
		// Passes BuilderDefId to the base class, tying this wrapper to that builder definition.
		super(call, context,
				BuilderStaticValues.BuilderDefId);
		// The empty array declares that no input is required.
		setRequiredInputNames(new String[] {});
	} // end constructor

	/**
	 * Assigns starting values; Name, PageLocation, TabPanes, SelectedPane and Attributes are left
	 * unset.
	 */
	public void initializeBuilderInputs() {
		// "CustomExtension" goes with CustomDojoType, which names the widget class, here
		// dijit.layout.TabContainer.
		setDojoType("CustomExtension");
		setCustomDojoType("dijit.layout.TabContainer");
		// Requires are on by default here, so the list parsed below is in use from the start.
		setAddRequires(true);
		setElementName("div");
		// If parseXml throws IOException, the stack trace is printed, RequiresList stays unset,
		// and the remaining defaults still apply.
		try {
		setRequiresList(XmlUtil
				.parseXml("<top><InputMapping><Name>dijit.layout.ContentPane</Name>"
						+ "\n</InputMapping>\n</top>"));
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// The 500px values are repeated by hand inside the style string on the next lines, so all
		// three must be edited together to keep them consistent.
		setContainerWidth("500px");
		setContainerHeight("500px");
		// Adds 2px of padding on top of the width and height already given in the style.
		setContainerStyle("width:500px; height:500px; padding:2px");
		setHandleExisting("Skip");
		setHandleMissingValue("Ignore");
		setSeparator(";");
		// Uses the TargetPhaseVAL_PostConstruction value.
		setTargetPhase("PostConstruction");
	}

	/**
	 * Interface fields are implicitly public static final constants; unprefixed ones are input
	 * keys, and prefixed ones list the allowed values or names for the input above them.
	 */
	public interface BuilderStaticValues {
		String BuilderDefId = "com.valvatia.builders.webapp.DojoTabContainerBuilder";
		String Name = "Name";
		String PageLocation = "PageLocation";
		String DojoType = "DojoType";
		String CustomDojoType = "CustomDojoType";
		String AddRequires = "AddRequires";
		String ElementName = "ElementName";
		String RequiresList = "RequiresList";
		String ContainerWidth = "ContainerWidth";
		String ContainerHeight = "ContainerHeight";
		String ContainerStyle = "ContainerStyle";
		String TabPanes = "TabPanes";
		/**
		 * Name, Title and Closable are the names tied to the TabPanes XML input.
		 */
		String TPVAL_Name = "Name";
		String TPVAL_Title = "Title";
		String TPVAL_Closable = "Closable";
		String SelectedPane = "SelectedPane";
		String Attributes = "Attributes";
		String AttributesVAL_Name = "Name";
		String AttributesVAL_Value = "Value";
		String AttributesVAL_Name_align = "align";
		String AttributesVAL_Name_alink = "alink";
		String AttributesVAL_Name_alt = "alt";
		String AttributesVAL_Name_background = "background";
		String AttributesVAL_Name_bgcolor = "bgcolor";
		String AttributesVAL_Name_border = "border";
		String AttributesVAL_Name_bordercolor = "bordercolor";
		String AttributesVAL_Name_cellpadding = "cellpadding";
		String AttributesVAL_Name_cellspacing = "cellspacing";
		String AttributesVAL_Name_class = "class";
		String AttributesVAL_Name_color = "color";
		String AttributesVAL_Name_cols = "cols";
		String AttributesVAL_Name_colspan = "colspan";
		String AttributesVAL_Name_content = "content";
		String AttributesVAL_Name_disabled = "disabled";
		String AttributesVAL_Name_frameborder = "frameborder";
		String AttributesVAL_Name_height = "height";
		String AttributesVAL_Name_href = "href";
		String AttributesVAL_Name_hspace = "hspace";
		String AttributesVAL_Name_id = "id";
		String AttributesVAL_Name_leftmargin = "leftmargin";
		String AttributesVAL_Name_link = "link";
		String AttributesVAL_Name_marginheight = "marginheight";
		String AttributesVAL_Name_marginwidth = "marginwidth";
		String AttributesVAL_Name_name = "name";
		String AttributesVAL_Name_noresize = "noresize";
		String AttributesVAL_Name_notab = "notab";
		String AttributesVAL_Name_nowrap = "nowrap";
		String AttributesVAL_Name_onblur = "onblur";
		String AttributesVAL_Name_onclick = "onclick";
		String AttributesVAL_Name_onerror = "onerror";
		String AttributesVAL_Name_onfocus = "onfocus";
		String AttributesVAL_Name_onload = "onload";
		String AttributesVAL_Name_onmousedown = "onmousedown";
		String AttributesVAL_Name_onmousemove = "onmousemove";
		String AttributesVAL_Name_onmouseout = "onmouseout";
		String AttributesVAL_Name_onmouseover = "onmouseover";
		String AttributesVAL_Name_onmouseup = "onmouseup";
		String AttributesVAL_Name_onreset = "onreset";
		String AttributesVAL_Name_readonly = "readonly";
		String AttributesVAL_Name_rows = "rows";
		String AttributesVAL_Name_rowspan = "rowspan";
		String AttributesVAL_Name_scrolling = "scrolling";
		String AttributesVAL_Name_size = "size";
		String AttributesVAL_Name_src = "src";
		String AttributesVAL_Name_style = "style";
		String AttributesVAL_Name_tabindex = "tabindex";
		String AttributesVAL_Name_taborder = "taborder";
		String AttributesVAL_Name_target = "target";
		String AttributesVAL_Name_title = "title";
		String AttributesVAL_Name_topmargin = "topmargin";
		String AttributesVAL_Name_type = "type";
		String AttributesVAL_Name_valign = "valign";
		String AttributesVAL_Name_value = "value";
		String AttributesVAL_Name_visibility = "visibility";
		String AttributesVAL_Name_vlink = "vlink";
		String AttributesVAL_Name_vspace = "vspace";
		String AttributesVAL_Name_width = "width";
		String HandleExisting = "HandleExisting";
		String HEVAL_Skip = "Skip";
		String HEVAL_AppendNew = "AppendNew";
		String HEVAL_PrependNew = "PrependNew";
		String HEVAL_Replace = "Replace";
		String HandleMissingValue = "HandleMissingValue";
		String HMVVAL_Ignore = "Ignore";
		String HMVVAL_Remove = "Remove";
		String HMVVAL_UseName = "UseName";
		String HMVVAL_UseEmptyString = "UseEmptyString";
		String Separator = "Separator";
		String SeparatorVAL_Space = "[Space]";
		/**
		 * The six TargetPhaseVAL_ constants below are the listed choices for this input.
		 */
		String TargetPhase = "TargetPhase";
		String TargetPhaseVAL_Construction = "Construction";
		String TargetPhaseVAL_PostConstruction = "PostConstruction";
		String TargetPhaseVAL_Modification = "Modification";
		String TargetPhaseVAL_Validation = "Validation";
		String TargetPhaseVAL_Process = "Process";
		String TargetPhaseVAL_Externalize = "Externalize";
	};
}
