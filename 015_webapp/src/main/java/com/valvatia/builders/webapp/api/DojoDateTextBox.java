package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Helper class for Dojo/Components/DateTextBox builder
 *  Builder is used to place a Dojo date textbox on a page
 */
public class DojoDateTextBox extends BaseBuilderAPI implements PageElementBuilderAPI {

	
	// accessor functions
	
			 
	/**
	 * Returns the Name input
	 * @return Name
	 */
	public java.lang.String getName() { return builderInputs.getString(BuilderStaticValues.Name, null); }
	
	
	/**
	 * Sets the Name input
	 * @param aNewVal
	 */
	public void setName(java.lang.String aNewVal)
	{
		// The key "Name" is the same text as AttributesVAL_Name, but they are independent
		// constants.
		setStringInput(BuilderStaticValues.Name, aNewVal);
	}
		
		
		 
	/**
	 * Returns the PageLocation input
	 * @return PageLocation
	 */
	public java.lang.Object getPageLocation() { return builderInputs.getObject(BuilderStaticValues.PageLocation, null); }
	
	
	/**
	 * Sets the PageLocation input
	 * @param aNewVal
	 */
	public void setPageLocation(java.lang.Object aNewVal)
	{
		// Non-string locations are stored through setObjectInput under the PageLocation key.
		setObjectInput(BuilderStaticValues.PageLocation, aNewVal);
	}
	
	
	/**
	 * Sets the PageLocation input
	 * @param aNewVal
	 */
	public void setPageLocation(java.lang.String aNewVal)
	{
		// Both overloads write PageLocation, and getPageLocation returns whichever value was
		// stored last as an Object.
		setStringInput(BuilderStaticValues.PageLocation, aNewVal);
	}
		
		
		 
	/**
	 * Returns the DojoType input
	 * @return DojoType
	 */
	public java.lang.String getDojoType() { return builderInputs.getString(BuilderStaticValues.DojoType, null); }
	
	
	/**
	 * Sets the DojoType input
	 * @param aNewVal
	 */
	public void setDojoType(java.lang.String aNewVal)
	{
		// The text is not checked against the two DTVAL_ values, so any widget type string is
		// stored.
		setStringInput(BuilderStaticValues.DojoType, aNewVal);
	}
		
		
		 
	/**
	 * Returns the Value input
	 * @return Value
	 */
	public java.lang.String getValue() { return builderInputs.getString(BuilderStaticValues.Value, null); }
	
	
	/**
	 * Sets the Value input
	 * @param aNewVal
	 */
	public void setValue(java.lang.String aNewVal)
	{
		// Value has no default, so getValue returns null until it is set.
		setStringInput(BuilderStaticValues.Value, aNewVal);
	}
		
		
		 
	/**
	 * Returns the Attributes input
	 * @return Attributes
	 */
	public IXml getAttributes() { return builderInputs.getXml(BuilderStaticValues.Attributes, null); }
	
	
	/**
	 * Sets the Attributes input
	 * @param aNewVal
	 */
	public void setAttributes(IXml aNewVal)
	{
		// Attributes is stored as XML, and getAttributes returns null while unset.
		setXmlInput(BuilderStaticValues.Attributes, aNewVal);
	}
		
		
		 
	/**
	 * Returns the HandleExisting input
	 * @return HandleExisting
	 */
	public java.lang.String getHandleExisting() { return builderInputs.getString(BuilderStaticValues.HandleExisting, null); }
	
	
	/**
	 * Sets the HandleExisting input
	 * @param aNewVal
	 */
	public void setHandleExisting(java.lang.String aNewVal)
	{
		// Any text is stored. The listed values are Skip, AppendNew, PrependNew and Replace, and
		// this method does not check against them.
		setStringInput(BuilderStaticValues.HandleExisting, aNewVal);
	}
		
		
		 
	/**
	 * Returns the HandleMissingValue input
	 * @return HandleMissingValue
	 */
	public java.lang.String getHandleMissingValue() { return builderInputs.getString(BuilderStaticValues.HandleMissingValue, null); }
	
	
	/**
	 * Sets the HandleMissingValue input
	 * @param aNewVal
	 */
	public void setHandleMissingValue(java.lang.String aNewVal)
	{
		// Any text is stored. The listed values are Ignore, Remove, UseName and UseEmptyString,
		// unchecked here.
		setStringInput(BuilderStaticValues.HandleMissingValue, aNewVal);
	}
		
		
		 
	/**
	 * Returns the Separator input
	 * @return Separator
	 */
	public java.lang.String getSeparator() { return builderInputs.getString(BuilderStaticValues.Separator, null); }
	
	
	/**
	 * Sets the Separator input
	 * @param aNewVal
	 */
	public void setSeparator(java.lang.String aNewVal)
	{
		// The separator is stored as written. "[Space]" is the named token for a space.
		setStringInput(BuilderStaticValues.Separator, aNewVal);
	}
		
		
		
	// builder specific constant definitions
	public interface BuilderStaticValues
	{
		/** builder definition id */
		public static final String BuilderDefId = "com.valvatia.builders.webapp.DojoDateTextBoxBuilder";
		
		/** name: */
		public static final String Name = "Name";
		/** page location: */
		public static final String PageLocation = "PageLocation";
		/** dojotype: */
		public static final String DojoType = "DojoType";
		/** DTVAL: dijit.form.DateTextBox */
		public static final String DTVAL_dijitformDateTextBox = "dijit.form.DateTextBox";
		/** DTVAL: dijit.form.TimeTextBox */
		public static final String DTVAL_dijitformTimeTextBox = "dijit.form.TimeTextBox";
		/** value: */
		public static final String Value = "Value";
		/** attributes: */
		public static final String Attributes = "Attributes";
		/** AttributesVAL: Name */
		public static final String AttributesVAL_Name = "Name";
		/** AttributesVAL: Value */
		public static final String AttributesVAL_Value = "Value";
		/** AttributesVAL: align */
		public static final String AttributesVAL_Name_align = "align";
		/** AttributesVAL: alink */
		public static final String AttributesVAL_Name_alink = "alink";
		/** AttributesVAL: alt */
		public static final String AttributesVAL_Name_alt = "alt";
		/** AttributesVAL: background */
		public static final String AttributesVAL_Name_background = "background";
		/** AttributesVAL: bgcolor */
		public static final String AttributesVAL_Name_bgcolor = "bgcolor";
		/** AttributesVAL: border */
		public static final String AttributesVAL_Name_border = "border";
		/** AttributesVAL: bordercolor */
		public static final String AttributesVAL_Name_bordercolor = "bordercolor";
		/** AttributesVAL: cellpadding */
		public static final String AttributesVAL_Name_cellpadding = "cellpadding";
		/** AttributesVAL: cellspacing */
		public static final String AttributesVAL_Name_cellspacing = "cellspacing";
		/** AttributesVAL: class */
		public static final String AttributesVAL_Name_class = "class";
		/** AttributesVAL: color */
		public static final String AttributesVAL_Name_color = "color";
		/** AttributesVAL: cols */
		public static final String AttributesVAL_Name_cols = "cols";
		/** AttributesVAL: colspan */
		public static final String AttributesVAL_Name_colspan = "colspan";
		/** AttributesVAL: content */
		public static final String AttributesVAL_Name_content = "content";
		/** AttributesVAL: disabled */
		public static final String AttributesVAL_Name_disabled = "disabled";
		/** AttributesVAL: frameborder */
		public static final String AttributesVAL_Name_frameborder = "frameborder";
		/** AttributesVAL: height */
		public static final String AttributesVAL_Name_height = "height";
		/** AttributesVAL: href */
		public static final String AttributesVAL_Name_href = "href";
		/** AttributesVAL: hspace */
		public static final String AttributesVAL_Name_hspace = "hspace";
		/** AttributesVAL: id */
		public static final String AttributesVAL_Name_id = "id";
		/** AttributesVAL: leftmargin */
		public static final String AttributesVAL_Name_leftmargin = "leftmargin";
		/** AttributesVAL: link */
		public static final String AttributesVAL_Name_link = "link";
		/** AttributesVAL: marginheight */
		public static final String AttributesVAL_Name_marginheight = "marginheight";
		/** AttributesVAL: marginwidth */
		public static final String AttributesVAL_Name_marginwidth = "marginwidth";
		/** AttributesVAL: name */
		public static final String AttributesVAL_Name_name = "name";
		/** AttributesVAL: noresize */
		public static final String AttributesVAL_Name_noresize = "noresize";
		/** AttributesVAL: notab */
		public static final String AttributesVAL_Name_notab = "notab";
		/** AttributesVAL: nowrap */
		public static final String AttributesVAL_Name_nowrap = "nowrap";
		/** AttributesVAL: onblur */
		public static final String AttributesVAL_Name_onblur = "onblur";
		/** AttributesVAL: onclick */
		public static final String AttributesVAL_Name_onclick = "onclick";
		/** AttributesVAL: onerror */
		public static final String AttributesVAL_Name_onerror = "onerror";
		/** AttributesVAL: onfocus */
		public static final String AttributesVAL_Name_onfocus = "onfocus";
		/** AttributesVAL: onload */
		public static final String AttributesVAL_Name_onload = "onload";
		/** AttributesVAL: onmousedown */
		public static final String AttributesVAL_Name_onmousedown = "onmousedown";
		/** AttributesVAL: onmousemove */
		public static final String AttributesVAL_Name_onmousemove = "onmousemove";
		/** AttributesVAL: onmouseout */
		public static final String AttributesVAL_Name_onmouseout = "onmouseout";
		/** AttributesVAL: onmouseover */
		public static final String AttributesVAL_Name_onmouseover = "onmouseover";
		/** AttributesVAL: onmouseup */
		public static final String AttributesVAL_Name_onmouseup = "onmouseup";
		/** AttributesVAL: onreset */
		public static final String AttributesVAL_Name_onreset = "onreset";
		/** AttributesVAL: readonly */
		public static final String AttributesVAL_Name_readonly = "readonly";
		/** AttributesVAL: rows */
		public static final String AttributesVAL_Name_rows = "rows";
		/** AttributesVAL: rowspan */
		public static final String AttributesVAL_Name_rowspan = "rowspan";
		/** AttributesVAL: scrolling */
		public static final String AttributesVAL_Name_scrolling = "scrolling";
		/** AttributesVAL: size */
		public static final String AttributesVAL_Name_size = "size";
		/** AttributesVAL: src */
		public static final String AttributesVAL_Name_src = "src";
		/** AttributesVAL: style */
		public static final String AttributesVAL_Name_style = "style";
		/** AttributesVAL: tabindex */
		public static final String AttributesVAL_Name_tabindex = "tabindex";
		/** AttributesVAL: taborder */
		public static final String AttributesVAL_Name_taborder = "taborder";
		/** AttributesVAL: target */
		public static final String AttributesVAL_Name_target = "target";
		/** AttributesVAL: title */
		public static final String AttributesVAL_Name_title = "title";
		/** AttributesVAL: topmargin */
		public static final String AttributesVAL_Name_topmargin = "topmargin";
		/** AttributesVAL: type */
		public static final String AttributesVAL_Name_type = "type";
		/** AttributesVAL: valign */
		public static final String AttributesVAL_Name_valign = "valign";
		/** AttributesVAL: value */
		public static final String AttributesVAL_Name_value = "value";
		/** AttributesVAL: visibility */
		public static final String AttributesVAL_Name_visibility = "visibility";
		/** AttributesVAL: vlink */
		public static final String AttributesVAL_Name_vlink = "vlink";
		/** AttributesVAL: vspace */
		public static final String AttributesVAL_Name_vspace = "vspace";
		/** AttributesVAL: width */
		public static final String AttributesVAL_Name_width = "width";
		/** handle existing values: */
		public static final String HandleExisting = "HandleExisting";
		/** handleexisting val 0: Skip */
		public static final String HEVAL_Skip = "Skip";
		/** handleexisting val 1: AppendNew */
		public static final String HEVAL_AppendNew = "AppendNew";
		/** handleexisting val 2: PrependNew */
		public static final String HEVAL_PrependNew = "PrependNew";
		/** handleexisting val 3: Replace */
		public static final String HEVAL_Replace = "Replace";
		/** handle missing values: */
		public static final String HandleMissingValue = "HandleMissingValue";
		/** handlemissingval 0: Ignore */
		public static final String HMVVAL_Ignore = "Ignore";
		/** handlemissingval 1: Remove */
		public static final String HMVVAL_Remove = "Remove";
		/** handlemissingval 2: UseName */
		public static final String HMVVAL_UseName = "UseName";
		/** handlemissingval 3: UseEmptyString */
		public static final String HMVVAL_UseEmptyString = "UseEmptyString";
		/** separator: */
		public static final String Separator = "Separator";
		/** separator 0: [Space] */
		public static final String SeparatorVAL_Space = "[Space]";
	
	}
	
	
	
	/**
	 * Constructs a new DojoDateTextBox
	 * with no required inputs.
	 *
	 * @see com.valvatia.builders.BaseBuilderAPI#BaseBuilderAPI
	 */
	public DojoDateTextBox(BuilderCall call, GenContext genContext)
	{
		// The definition id is this class's own BuilderDefId. Changing that string rebinds the
		// helper to a different builder definition.
		super(call, genContext, BuilderStaticValues.BuilderDefId);
		// No input is required, so each getter returns null for any input that neither a default
		// nor a setter has filled.
		setRequiredInputNames(new String[] {  });
		
	}
	
	
	
	/**
	 * sets the inputs which have default values specified
	 * for DojoDateTextBox
	 */
	public void initializeBuilderInputs()
	{
		// DateTextBox is the default of the two listed types. The same helper produces a time box
		// only when setDojoType is given DTVAL_dijitformTimeTextBox.
		setDojoType(BuilderStaticValues.DTVAL_dijitformDateTextBox);
		// Without this call getHandleExisting would return null. Skip is the first listed value.
		setHandleExisting(BuilderStaticValues.HEVAL_Skip);
		// Ignore is the first listed missing-value choice, and later setter calls overwrite it.
		setHandleMissingValue(BuilderStaticValues.HMVVAL_Ignore);
		// The default is a literal semicolon, not the SeparatorVAL_Space token "[Space]".
		setSeparator(";");
	}
	

	
}
