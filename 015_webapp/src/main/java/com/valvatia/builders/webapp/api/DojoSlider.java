/*
 * Gives typed access to the inputs of a builder that places a Dojo slider widget on a page. Each
 * getter reads one key from the inherited builderInputs and each setter writes it back through the
 * inherited set*Input helpers, with the keys taken from the nested BuilderStaticValues interface.
 * The constructor binds the wrapper to its builder definition id, and initializeBuilderInputs
 * fills in a set of starting values, including an XML requires list that it parses from a literal.
 * Inputs that initializeBuilderInputs does not set stay unset until a caller sets them.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.IOException;

/**
 * Every accessor goes through a BuilderStaticValues constant rather than a literal key, so
 * renaming an input means changing only the constant's value, and the getters and setters stay in
 * step.
 */
public class DojoSlider extends BaseBuilderAPI implements PageElementBuilderAPI {

	// Convenience methods to wrap builderInputs
	public String getName() {
		// Passes null as the fallback, so callers must handle a missing name themselves.
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}

	public void setName(String input) {
		setStringInput(BuilderStaticValues.Name, input);
	}

	/**
	 * Returned as a plain Object because either setPageLocation overload below may have stored the
	 * value, so its runtime type depends on which one was used.
	 */
	public Object getPageLocation() {
		return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
	}

	public void setPageLocation(Object object) {
		setObjectInput(BuilderStaticValues.PageLocation, object);
	}

	/**
	 * Text overload: stores the location through the string path, while the Object overload above
	 * goes through setObjectInput under the same key.
	 */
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

	public String getWidth() {
		return builderInputs.getString(BuilderStaticValues.Width, null);
	}

	public void setWidth(String input) {
		setStringInput(BuilderStaticValues.Width, input);
	}

	public String getHeight() {
		return builderInputs.getString(BuilderStaticValues.Height, null);
	}

	public void setHeight(String input) {
		setStringInput(BuilderStaticValues.Height, input);
	}

	/**
	 * Reads the flag through getBoolean with false as the fallback, even when the String overload
	 * below stored it as text.
	 */
	public boolean getAddRequires() {
		return builderInputs.getBoolean(BuilderStaticValues.AddRequires, false);
	}

	public void setAddRequires(boolean input) {
		setBooleanInput(BuilderStaticValues.AddRequires, input);
	}

	/**
	 * Stores the flag as text under the same key as the boolean setter, so the last call of either
	 * overload decides what getAddRequires reads back.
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
	 * initializeBuilderInputs seeds this with a single InputMapping entry naming
	 * dijit.form.Slider.
	 */
	public IXml getRequiresList() {
		return builderInputs.getXml(BuilderStaticValues.RequiresList, null);
	}

	public void setRequiresList(IXml input) {
		setXmlInput(BuilderStaticValues.RequiresList, input);
	}

	/**
	 * Minimum and Maximum are held as strings with no numeric check here; for example "0" and
	 * "100" are stored and returned unchanged.
	 */
	public String getMinimum() {
		return builderInputs.getString(BuilderStaticValues.Minimum, null);
	}

	public void setMinimum(String input) {
		setStringInput(BuilderStaticValues.Minimum, input);
	}

	public String getMaximum() {
		return builderInputs.getString(BuilderStaticValues.Maximum, null);
	}

	public void setMaximum(String input) {
		setStringInput(BuilderStaticValues.Maximum, input);
	}

	/**
	 * No default is set for this input, so it reads as null until a caller supplies it.
	 */
	public String getDiscreteValues() {
		return builderInputs
				.getString(BuilderStaticValues.DiscreteValues, null);
	}

	public void setDiscreteValues(String input) {
		setStringInput(BuilderStaticValues.DiscreteValues, input);
	}

	/**
	 * Defaults to true through initializeBuilderInputs, but the getter's own fallback is false
	 * when the input is absent.
	 */
	public boolean getShowButtons() {
		return builderInputs.getBoolean(BuilderStaticValues.ShowButtons, false);
	}

	public void setShowButtons(boolean input) {
		setBooleanInput(BuilderStaticValues.ShowButtons, input);
	}

	public void setShowButtons(String input) {
		setStringInput(BuilderStaticValues.ShowButtons, input);
	}

	public boolean getShowValue() {
		return builderInputs.getBoolean(BuilderStaticValues.ShowValue, false);
	}

	public void setShowValue(boolean input) {
		setBooleanInput(BuilderStaticValues.ShowValue, input);
	}

	public void setShowValue(String input) {
		setStringInput(BuilderStaticValues.ShowValue, input);
	}

	/**
	 * Expected values are the TLTVAL_ constants (none, numeric, percent, custom);
	 * initializeBuilderInputs starts it at "none".
	 */
	public String getTopLabelType() {
		return builderInputs.getString(BuilderStaticValues.TopLabelType, null);
	}

	public void setTopLabelType(String input) {
		setStringInput(BuilderStaticValues.TopLabelType, input);
	}

	/**
	 * Count, format and custom labels for the top group get no defaults, so each reads null until
	 * set.
	 */
	public String getTopLabelCount() {
		return builderInputs.getString(BuilderStaticValues.TopLabelCount, null);
	}

	public void setTopLabelCount(String input) {
		setStringInput(BuilderStaticValues.TopLabelCount, input);
	}

	public String getTopLabelFormat() {
		return builderInputs.getString(BuilderStaticValues.TopLabelFormat,
				null);
	}

	public void setTopLabelFormat(String input) {
		setStringInput(BuilderStaticValues.TopLabelFormat, input);
	}

	/**
	 * Kept as one string; nothing in this class splits or checks it.
	 */
	public String getTopCustomLabels() {
		return builderInputs.getString(BuilderStaticValues.TopCustomLabels,
				null);
	}

	public void setTopCustomLabels(String input) {
		setStringInput(BuilderStaticValues.TopCustomLabels, input);
	}

	public String getTopRuleSize() {
		return builderInputs.getString(BuilderStaticValues.TopRuleSize, null);
	}

	public void setTopRuleSize(String input) {
		setStringInput(BuilderStaticValues.TopRuleSize, input);
	}

	public String getTopRuleStyle() {
		return builderInputs.getString(BuilderStaticValues.TopRuleStyle, null);
	}

	public void setTopRuleStyle(String input) {
		setStringInput(BuilderStaticValues.TopRuleStyle, input);
	}

	public String getTopLabelSize() {
		return builderInputs.getString(BuilderStaticValues.TopLabelSize, null);
	}

	public void setTopLabelSize(String input) {
		setStringInput(BuilderStaticValues.TopLabelSize, input);
	}

	public String getTopLabelStyle() {
		return builderInputs.getString(BuilderStaticValues.TopLabelStyle, null);
	}

	public void setTopLabelStyle(String input) {
		setStringInput(BuilderStaticValues.TopLabelStyle, input);
	}

	/**
	 * The bottom label inputs mirror the top ones key for key, and their allowed types are the
	 * BLTVAL_ constants.
	 */
	public String getBottomLabelType() {
		return builderInputs.getString(BuilderStaticValues.BottomLabelType,
				null);
	}

	public void setBottomLabelType(String input) {
		setStringInput(BuilderStaticValues.BottomLabelType, input);
	}

	public String getBottomLabelCount() {
		return builderInputs.getString(BuilderStaticValues.BottomLabelCount,
				null);
	}

	public void setBottomLabelCount(String input) {
		setStringInput(BuilderStaticValues.BottomLabelCount, input);
	}

	public String getBottomLabelFormat() {
		return builderInputs.getString(BuilderStaticValues.BottomLabelFormat,
				null);
	}

	public void setBottomLabelFormat(String input) {
		setStringInput(BuilderStaticValues.BottomLabelFormat, input);
	}

	public String getBottomCustomLabels() {
		return builderInputs.getString(BuilderStaticValues.BottomCustomLabels,
				null);
	}

	public void setBottomCustomLabels(String input) {
		setStringInput(BuilderStaticValues.BottomCustomLabels, input);
	}

	public String getBottomRuleSize() {
		return builderInputs.getString(BuilderStaticValues.BottomRuleSize, null);
	}

	public void setBottomRuleSize(String input) {
		setStringInput(BuilderStaticValues.BottomRuleSize, input);
	}

	public String getBottomRuleStyle() {
		return builderInputs.getString(BuilderStaticValues.BottomRuleStyle,
				null);
	}

	public void setBottomRuleStyle(String input) {
		setStringInput(BuilderStaticValues.BottomRuleStyle, input);
	}

	public String getBottomLabelSize() {
		return builderInputs.getString(BuilderStaticValues.BottomLabelSize,
				null);
	}

	public void setBottomLabelSize(String input) {
		setStringInput(BuilderStaticValues.BottomLabelSize, input);
	}

	public String getBottomLabelStyle() {
		return builderInputs
				.getString(BuilderStaticValues.BottomLabelStyle, null);
	}

	public void setBottomLabelStyle(String input) {
		setStringInput(BuilderStaticValues.BottomLabelStyle, input);
	}

	/**
	 * Value has no default and stays null unless a caller sets it.
	 */
	public String getValue() {
		return builderInputs.getString(BuilderStaticValues.Value, null);
	}

	public void setValue(String input) {
		setStringInput(BuilderStaticValues.Value, input);
	}

	/**
	 * The AttributesVAL_ constants in BuilderStaticValues hold the names that go with this XML
	 * input.
	 */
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

	/**
	 * Starts as ";"; SeparatorVAL_Space holds the bracketed token "[Space]" as another choice.
	 */
	public String getSeparator() {
		return builderInputs.getString(BuilderStaticValues.Separator, null);
	}

	public void setSeparator(String input) {
		setStringInput(BuilderStaticValues.Separator, input);
	}

	/**
	 * No default is set for Script, so it reads null unless supplied.
	 */
	public String getScript() {
		return builderInputs.getString(BuilderStaticValues.Script, null);
	}

	public void setScript(String input) {
		setStringInput(BuilderStaticValues.Script, input);
	}

	// Constructor
	public DojoSlider(BuilderCall call, GenContext context) {
		// Passes BuilderDefId to the base class, which ties this wrapper to that builder
		// definition.
		super(call, context,
				BuilderStaticValues.BuilderDefId);
		// The empty array declares that no input is required.
		setRequiredInputNames(new String[] {});
	} 

	/**
	 * Assigns starting values to a subset of inputs; Name, PageLocation, Minimum, Maximum,
	 * DiscreteValues, Value, Attributes, Script and the label count, format, custom-label and
	 * style inputs are left untouched.
	 */
	public void initializeBuilderInputs() {
		// "CustomExtension" goes with CustomDojoType, which names the widget class;
		// CDTVAL_dijitformVerticalSlider is the other listed choice.
		setDojoType("CustomExtension");
		setCustomDojoType("dijit.form.HorizontalSlider");
		// Width and height are CSS length strings stored as text, here 400px by 40px.
		setWidth("400px");
		setHeight("40px");
		// Requires are off by default, yet RequiresList is still filled below, so it holds a ready
		// list if the flag is switched on.
		setAddRequires(false);
		setElementName("div");
		// parseXml declares IOException; on failure the stack trace is printed, RequiresList stays
		// unset, and the remaining defaults are still applied.
		try {
		// A top root holding one InputMapping whose Name is the module to require.
		setRequiresList(XmlUtil
				.parseXml("<top><InputMapping><Name>dijit.form.Slider</Name>"
						 + "\n</InputMapping>\n</top>"));
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// Both display flags start as true, stored through the boolean setters.
		setShowButtons(true);
		setShowValue(true);
		// The top and bottom groups get matching defaults: label type "none", rule size 5px and
		// label size 1.2em.
		setTopLabelType("none");
		setTopRuleSize("5px");
		setTopLabelSize("1.2em");
		setBottomLabelType("none");
		setBottomRuleSize("5px");
		setBottomLabelSize("1.2em");
		setHandleExisting("Skip");
		setHandleMissingValue("Ignore");
		setSeparator(";");
	}

	/**
	 * Interface fields are implicitly public static final, so these serve as shared constants; the
	 * unprefixed ones are input keys, and prefixed ones such as CDTVAL_, TLTVAL_, BLTVAL_, HEVAL_
	 * and HMVVAL_ hold the allowed values for the input they follow.
	 */
	public interface BuilderStaticValues {
		/**
		 * Identifies the builder definition passed to the base constructor.
		 */
		String BuilderDefId = "com.valvatia.builders.webapp.DojoSliderBuilder";
		String Name = "Name";
		String PageLocation = "PageLocation";
		String DojoType = "DojoType";
		String CustomDojoType = "CustomDojoType";
		String CDTVAL_dijitformHorizontalSlider = "dijit.form.HorizontalSlider";
		String CDTVAL_dijitformVerticalSlider = "dijit.form.VerticalSlider";
		String Width = "Width";
		String Height = "Height";
		String AddRequires = "AddRequires";
		String ElementName = "ElementName";
		String RequiresList = "RequiresList";
		String Minimum = "Minimum";
		String Maximum = "Maximum";
		String DiscreteValues = "DiscreteValues";
		String ShowButtons = "ShowButtons";
		String ShowValue = "ShowValue";
		String TopLabelType = "TopLabelType";
		String TLTVAL_none = "none";
		String TLTVAL_numeric = "numeric";
		String TLTVAL_percent = "percent";
		String TLTVAL_custom = "custom";
		String TopLabelCount = "TopLabelCount";
		String TopLabelFormat = "TopLabelFormat";
		String TopCustomLabels = "TopCustomLabels";
		String TopRuleSize = "TopRuleSize";
		String TopRuleStyle = "TopRuleStyle";
		String TopLabelSize = "TopLabelSize";
		String TopLabelStyle = "TopLabelStyle";
		String BottomLabelType = "BottomLabelType";
		String BLTVAL_none = "none";
		String BLTVAL_numeric = "numeric";
		String BLTVAL_percent = "percent";
		String BLTVAL_custom = "custom";
		String BottomLabelCount = "BottomLabelCount";
		String BottomLabelFormat = "BottomLabelFormat";
		String BottomCustomLabels = "BottomCustomLabels";
		String BottomRuleSize = "BottomRuleSize";
		String BottomRuleStyle = "BottomRuleStyle";
		String BottomLabelSize = "BottomLabelSize";
		String BottomLabelStyle = "BottomLabelStyle";
		String Value = "Value";
		String Attributes = "Attributes";
		/**
		 * AttributesVAL_Name and AttributesVAL_Value hold the names "Name" and "Value", and the
		 * AttributesVAL_Name_ constants after them list HTML attribute names.
		 */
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
		/**
		 * Holds the bracketed token "[Space]" rather than a literal space character.
		 */
		String SeparatorVAL_Space = "[Space]";
		String Script = "Script";
	};
}
