/*
 * Exposes the inputs of the builder whose id is the DojoSelectBuilder string as typed getters and
 * setters, each keyed by a string constant in BuilderStaticValues. Every getter reads the
 * inherited builderInputs store under that key, passing null, or false for booleans, as the second
 * argument. Every setter forwards the same key to an inherited typed set...Input method. The
 * constructor binds the builder id and declares no required inputs, and initializeBuilderInputs
 * fills defaults for six inputs through the same setters a caller would use.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class DojoSelect extends BaseBuilderAPI implements PageElementBuilderAPI {

	/**
	 * The string values here are the keys under which inputs are stored and read; constants with a
	 * VAL part in the name are permitted values for the input named just before them, not keys.
	 */
	public interface BuilderStaticValues {
		/**
		 * This id must stay equal to the literal the constructor passes to super, because nothing
		 * links the two.
		 */
		String BuilderDefId = "com.valvatia.builders.webapp.DojoSelectBuilder";
		//input
		String Name = "Name";								//STRING
		/**
		 * Its trailing comment marks this input as OBJECT, which is why it gets an Object getter
		 * and both an Object and a String setter.
		 */
		String PageLocation = "PageLocation";				//OBJECT
		String DojoWidgetType = "DojoWidgetType";			//STRING
		/**
		 * These two values are Dojo widget class names; initializeBuilderInputs stores the
		 * FilteringSelect one as the default.
		 */
		String DWTVAL_dijitformFilteringSelect = "dijit.form.FilteringSelect";
		String DWTVAL_dijitformSelect = "dijit.form.Select";
		String LookupTable = "LookupTable";					//STRING
		String Options = "Options";							//STRING
		String SelectedValues = "SelectedValues";			//STRING
		String Value = "Value";								//STRING
		String ValueKey = "ValueKey";						//STRING
		String TextKey = "TextKey";							//STRING
		String RetainOptions = "RetainOptions";				//BOOLEAN
		String RemoveDuplicateOptions = "RemoveDuplicateOptions";	//BOOLEAN
		/**
		 * An XML input; the Name and Value constants that follow belong to it, and the
		 * AttributesVAL_Name_ constants list HTML attribute names such as class, style and
		 * onclick.
		 */
		String Attributes = "Attributes";					//XML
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
		/**
		 * Four allowed values for HandleExisting; the default written at setup is Skip.
		 */
		String HandleExisting = "HandleExisting";			//STRING
		String HEVAL_Skip = "Skip";
		String HEVAL_AppendNew = "AppendNew";
		String HEVAL_PrependNew = "PrependNew";
		String HEVAL_Replace = "Replace";
		/**
		 * Four allowed values for HandleMissingValue; the default written at setup is Ignore.
		 */
		String HandleMissingValue = "HandleMissingValue";			//STRING
		String HMVVAL_Ignore = "Ignore";
		String HMVVAL_Remove = "Remove";
		String HMVVAL_UseName = "UseName";
		String HMVVAL_UseEmptyString = "UseEmptyString";
		String Separator = "Separator";						//STRING
		/**
		 * The bracketed token is a named choice for the separator, distinct from the semicolon
		 * that setup stores.
		 */
		String SeparatorVAL_Space = "[Space]";
		/**
		 * A second XML input kept apart from Attributes, with its own key, getter and setter.
		 */
		String HTMLAttributes = "HTMLAttributes";			//XML
	}

	// -----------------------------------------------------------------------
	// INPUT METHODS
	// -----------------------------------------------------------------------

	//Input - Name
	public String getName() {
		// Passing null as the second argument means an unset Name can come back as null, so
		// callers must check for it.
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}  /*end getter Name*/

	public void setName(String _value) {
		setStringInput(BuilderStaticValues.Name, _value);
	}  /*end setter Name*/

	//Input - PageLocation
	public Object getPageLocation() {
		return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
	}  /*end getter PageLocation*/

	public void setPageLocation(Object _value) {
		// Used when the argument's static type is Object; a String argument resolves to the
		// overload below at compile time.
		setObjectInput(BuilderStaticValues.PageLocation, _value);
	}  /*end setter PageLocation*/

	public void setPageLocation(String _value) {
		// Stores the location as a string input under the same PageLocation key as the Object
		// overload.
		setStringInput(BuilderStaticValues.PageLocation, _value);
	}  /*end setter PageLocation*/

	//Input - DojoWidgetType
	public String getDojoWidgetType() {
		return builderInputs.getString(BuilderStaticValues.DojoWidgetType, null);
	}  /*end getter DojoWidgetType*/

	public void setDojoWidgetType(String _value) {
		setStringInput(BuilderStaticValues.DojoWidgetType, _value);
	}  /*end setter DojoWidgetType*/

	//Input - LookupTable
	public String getLookupTable() {
		return builderInputs.getString(BuilderStaticValues.LookupTable, null);
	}  /*end getter LookupTable*/

	public void setLookupTable(String _value) {
		setStringInput(BuilderStaticValues.LookupTable, _value);
	}  /*end setter LookupTable*/

	//Input - Options
	public String getOptions() {
		return builderInputs.getString(BuilderStaticValues.Options, null);
	}  /*end getter Options*/

	public void setOptions(String _value) {
		setStringInput(BuilderStaticValues.Options, _value);
	}  /*end setter Options*/

	//Input - SelectedValues
	public String getSelectedValues() {
		return builderInputs.getString(BuilderStaticValues.SelectedValues, null);
	}  /*end getter SelectedValues*/

	public void setSelectedValues(String _value) {
		setStringInput(BuilderStaticValues.SelectedValues, _value);
	}  /*end setter SelectedValues*/

	//Input - Value
	public String getValue() {
		return builderInputs.getString(BuilderStaticValues.Value, null);
	}  /*end getter Value*/

	public void setValue(String _value) {
		setStringInput(BuilderStaticValues.Value, _value);
	}  /*end setter Value*/

	//Input - ValueKey
	public String getValueKey() {
		return builderInputs.getString(BuilderStaticValues.ValueKey, null);
	}  /*end getter ValueKey*/

	public void setValueKey(String _value) {
		setStringInput(BuilderStaticValues.ValueKey, _value);
	}  /*end setter ValueKey*/

	//Input - TextKey
	public String getTextKey() {
		return builderInputs.getString(BuilderStaticValues.TextKey, null);
	}  /*end getter TextKey*/

	public void setTextKey(String _value) {
		setStringInput(BuilderStaticValues.TextKey, _value);
	}  /*end setter TextKey*/

	//Input - RetainOptions
	public boolean getRetainOptions() {
		// Reads with false as the second argument, while setup stores true, so the result depends
		// on whether initializeBuilderInputs ran.
		return builderInputs.getBoolean(BuilderStaticValues.RetainOptions, false);
	}  /*end getter RetainOptions*/

	public void setRetainOptions(boolean _value) {
		setBooleanInput(BuilderStaticValues.RetainOptions, _value);
	}  /*end setter RetainOptions*/

	/**
	 * Lets a boolean input be written as a string under the same key, leaving interpretation to
	 * the string form stored.
	 */
	public void setRetainOptions(String _value) {
		setStringInput(BuilderStaticValues.RetainOptions, _value);
	}  /*end setter RetainOptions*/

	//Input - RemoveDuplicateOptions
	public boolean getRemoveDuplicateOptions() {
		// Reads with false as the second argument, which matches the false that setup stores.
		return builderInputs.getBoolean(BuilderStaticValues.RemoveDuplicateOptions, false);
	}  /*end getter RemoveDuplicateOptions*/

	public void setRemoveDuplicateOptions(boolean _value) {
		setBooleanInput(BuilderStaticValues.RemoveDuplicateOptions, _value);
	}  /*end setter RemoveDuplicateOptions*/

	/**
	 * String form of the boolean setter, sharing the RemoveDuplicateOptions key with the boolean
	 * overload.
	 */
	public void setRemoveDuplicateOptions(String _value) {
		setStringInput(BuilderStaticValues.RemoveDuplicateOptions, _value);
	}  /*end setter RemoveDuplicateOptions*/

	//Input - Attributes
	public IXml getAttributes() {
		// Returns the XML value stored under Attributes, with null passed as the second argument.
		return builderInputs.getXml(BuilderStaticValues.Attributes, null);
	}  /*end getter Attributes*/

	public void setAttributes(IXml _value) {
		setXmlInput(BuilderStaticValues.Attributes, _value);
	}  /*end setter Attributes*/

	//Input - HandleExisting
	public String getHandleExisting() {
		return builderInputs.getString(BuilderStaticValues.HandleExisting, null);
	}  /*end getter HandleExisting*/

	public void setHandleExisting(String _value) {
		setStringInput(BuilderStaticValues.HandleExisting, _value);
	}  /*end setter HandleExisting*/

	//Input - HandleMissingValue
	public String getHandleMissingValue() {
		return builderInputs.getString(BuilderStaticValues.HandleMissingValue, null);
	}  /*end getter HandleMissingValue*/

	public void setHandleMissingValue(String _value) {
		setStringInput(BuilderStaticValues.HandleMissingValue, _value);
	}  /*end setter HandleMissingValue*/

	//Input - Separator
	public String getSeparator() {
		return builderInputs.getString(BuilderStaticValues.Separator, null);
	}  /*end getter Separator*/

	public void setSeparator(String _value) {
		setStringInput(BuilderStaticValues.Separator, _value);
	}  /*end setter Separator*/

	//Input - HTMLAttributes
	public IXml getHTMLAttributes() {
		// Same pattern as getAttributes but under the separate HTMLAttributes key.
		return builderInputs.getXml(BuilderStaticValues.HTMLAttributes, null);
	}  /*end getter HTMLAttributes*/

	public void setHTMLAttributes(IXml _value) {
		setXmlInput(BuilderStaticValues.HTMLAttributes, _value);
	}  /*end setter HTMLAttributes*/

	// -----------------------------------------------------------------------
	// CONSTRUCTOR METHODS
	// -----------------------------------------------------------------------

	public DojoSelect(BuilderCall _bc, GenContext _context) {
		// The third argument repeats BuilderDefId as a literal rather than referencing the
		// constant.
		super(_bc, _context, "com.valvatia.builders.webapp.DojoSelectBuilder");
		// An empty array, so no input is declared required.
		setRequiredInputNames(new String[] {
			//no required inputs
		} );
	} /* end constructor */

	/**
	 * Writes defaults through the public setters, so they land under the same keys the getters
	 * read; Name, PageLocation, LookupTable, Options, SelectedValues, Value, ValueKey, TextKey,
	 * Attributes and HTMLAttributes get no default here.
	 */
	public void initializeBuilderInputs() {
		// This literal equals DWTVAL_dijitformFilteringSelect.
		setDojoWidgetType("dijit.form.FilteringSelect");
		// Goes through the boolean overload, not the String one.
		setRetainOptions(true);
		setRemoveDuplicateOptions(false);
		// Skip matches HEVAL_Skip.
		setHandleExisting("Skip");
		setHandleMissingValue("Ignore");
		// The default separator is a semicolon, not the [Space] token.
		setSeparator(";");
	}

} /* end class DojoSelect */
