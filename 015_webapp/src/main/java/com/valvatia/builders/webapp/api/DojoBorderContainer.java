/*
 * Exposes the inputs of a builder call that places a Dojo dijit.layout.BorderContainer on a page,
 * as typed getters and setters over the inherited builderInputs store keyed by
 * BuilderStaticValues. String inputs read back with a null default, the boolean AddRequires with
 * false, and the XML inputs as IXml or null. The constructor binds the call to BuilderDefId, and
 * initializeBuilderInputs then fills a full set of defaults, including two parsed XML documents: a
 * requires list and four layout regions. If either parse fails, that input is left unset and the
 * remaining defaults are still applied.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.IOException;

public class DojoBorderContainer extends BaseBuilderAPI
{

	public String getName() { return builderInputs.getString(BuilderStaticValues.Name, null); }
	public void setName(String value) { setStringInput(BuilderStaticValues.Name, value); }

	/**
	 * PageLocation is untyped; a String goes through setStringInput and any other value through
	 * setObjectInput, both under the same key.
	 */
	public Object getPageLocation() { return builderInputs.getObject(BuilderStaticValues.PageLocation, null); }
	public void setPageLocation(Object value) { setObjectInput(BuilderStaticValues.PageLocation, value); }
	public void setPageLocation(String value) { setStringInput(BuilderStaticValues.PageLocation, value); }

	/**
	 * initializeBuilderInputs sets this to "CustomExtension", which pairs with CustomDojoType
	 * naming the widget class.
	 */
	public String getDojoType() { return builderInputs.getString(BuilderStaticValues.DojoType, null); }
	public void setDojoType(String value) { setStringInput(BuilderStaticValues.DojoType, value); }

	public String getCustomDojoType() { return builderInputs.getString(BuilderStaticValues.CustomDojoType, null); }
	public void setCustomDojoType(String value) { setStringInput(BuilderStaticValues.CustomDojoType, value); }

	/**
	 * Returns false when the input is unset; initializeBuilderInputs sets it to true. The String
	 * overload stores the text through setStringInput, and turning that text into a boolean is
	 * left to builderInputs.getBoolean.
	 */
	public boolean getAddRequires() { return builderInputs.getBoolean(BuilderStaticValues.AddRequires, false); }
	public void setAddRequires(boolean value) { setBooleanInput(BuilderStaticValues.AddRequires, value); }
	public void setAddRequires(String value) { setStringInput(BuilderStaticValues.AddRequires, value); }

	/**
	 * Defaults to "div" in initializeBuilderInputs.
	 */
	public String getElementName() { return builderInputs.getString(BuilderStaticValues.ElementName, null); }
	public void setElementName(String value) { setStringInput(BuilderStaticValues.ElementName, value); }

	/**
	 * XML list of module names; the default holds a single InputMapping whose Name is
	 * dijit.layout.ContentPane.
	 */
	public IXml getRequiresList() { return builderInputs.getXml(BuilderStaticValues.RequiresList, null); }
	public void setRequiresList(IXml value) { setXmlInput(BuilderStaticValues.RequiresList, value); }

	/**
	 * Width and height are CSS length strings, both "500px" by default; they are kept apart from
	 * BorderContainerStyle, which carries its own width and height.
	 */
	public String getBorderContainerWidth() { return builderInputs.getString(BuilderStaticValues.BorderContainerWidth, null); }
	public void setBorderContainerWidth(String value) { setStringInput(BuilderStaticValues.BorderContainerWidth, value); }

	public String getBorderContainerHeight() { return builderInputs.getString(BuilderStaticValues.BorderContainerHeight, null); }
	public void setBorderContainerHeight(String value) { setStringInput(BuilderStaticValues.BorderContainerHeight, value); }

	/**
	 * Gutters is stored as the string "true", unlike AddRequires, which has a boolean accessor.
	 */
	public String getBorderContainerGutters() { return builderInputs.getString(BuilderStaticValues.BorderContainerGutters, null); }
	public void setBorderContainerGutters(String value) { setStringInput(BuilderStaticValues.BorderContainerGutters, value); }

	/**
	 * Choices are BCDVAL_headline and BCDVAL_sidebar; the default is "headline".
	 */
	public String getBorderContainerDesign() { return builderInputs.getString(BuilderStaticValues.BorderContainerDesign, null); }
	public void setBorderContainerDesign(String value) { setStringInput(BuilderStaticValues.BorderContainerDesign, value); }

	public String getBorderContainerStyle() { return builderInputs.getString(BuilderStaticValues.BorderContainerStyle, null); }
	public void setBorderContainerStyle(String value) { setStringInput(BuilderStaticValues.BorderContainerStyle, value); }

	/**
	 * XML of Region elements whose child tag names are the BCRVAL_ constants; the default defines
	 * four regions.
	 */
	public IXml getBorderContainerRegions() { return builderInputs.getXml(BuilderStaticValues.BorderContainerRegions, null); }
	public void setBorderContainerRegions(IXml value) { setXmlInput(BuilderStaticValues.BorderContainerRegions, value); }

	/**
	 * No default is seeded, so this returns null until set; rows use AttributesVAL_Name and
	 * AttributesVAL_Value as child names.
	 */
	public IXml getAttributes() { return builderInputs.getXml(BuilderStaticValues.Attributes, null); }
	public void setAttributes(IXml value) { setXmlInput(BuilderStaticValues.Attributes, value); }

	/**
	 * Defaults to "Skip"; the alternatives are the HEVAL_ constants.
	 */
	public String getHandleExisting() { return builderInputs.getString(BuilderStaticValues.HandleExisting, null); }
	public void setHandleExisting(String value) { setStringInput(BuilderStaticValues.HandleExisting, value); }

	/**
	 * Defaults to "Ignore"; the alternatives are the HMVVAL_ constants.
	 */
	public String getHandleMissingValue() { return builderInputs.getString(BuilderStaticValues.HandleMissingValue, null); }
	public void setHandleMissingValue(String value) { setStringInput(BuilderStaticValues.HandleMissingValue, value); }

	/**
	 * Defaults to ";"; SeparatorVAL_Space gives a token form for a space.
	 */
	public String getSeparator() { return builderInputs.getString(BuilderStaticValues.Separator, null); }
	public void setSeparator(String value) { setStringInput(BuilderStaticValues.Separator, value); }

	/**
	 * HTMLContent gets no default, so it reads null unless set.
	 */
	public String getHTMLContent() { return builderInputs.getString(BuilderStaticValues.HTMLContent, null); }
	public void setHTMLContent(String value) { setStringInput(BuilderStaticValues.HTMLContent, value); }

	/**
	 * Defaults to "PostConstruction"; the choices are the TPVAL_ constants.
	 */
	public String getTargetPhase() { return builderInputs.getString(BuilderStaticValues.TargetPhase, null); }
	public void setTargetPhase(String value) { setStringInput(BuilderStaticValues.TargetPhase, value); }

	/**
	 * Binds the call and context to BuilderDefId and registers an empty array of required input
	 * names, so no input here is marked required.
	 */
	public DojoBorderContainer(BuilderCall call, GenContext context)
	{
		super(call, context, BuilderStaticValues.BuilderDefId);
		setRequiredInputNames(new String[] {});
	}

	/**
	 * Sets defaults in sequence. The two XML inputs are each wrapped in their own try, so a parse
	 * failure skips only that one setter, and the steps after it still run.
	 */
	@Override
	public void initializeBuilderInputs()
	{
		setDojoType("CustomExtension");
		setCustomDojoType("dijit.layout.BorderContainer");
		setAddRequires(true);
		setElementName("div");
		// XmlUtil.parseXml declares IOException; on failure the stack trace is printed,
		// setRequiresList is never reached, and RequiresList stays unset.
		try
		{

			// The root element is top and holds one InputMapping entry; adding more InputMapping
			// elements would add more required modules.
			setRequiresList(XmlUtil.parseXml("<top><InputMapping><Name>dijit.layout.ContentPane</Name>\n</InputMapping>\n</top>"));

		} catch (IOException e)
		{
			e.printStackTrace();
		}
		// Both dimensions default to the same 500px, giving a square container.
		setBorderContainerWidth("500px");
		setBorderContainerHeight("500px");
		setBorderContainerGutters("true");
		setBorderContainerDesign("headline");
		// Style is a semicolon-separated CSS declaration list filling the parent at 100% with 2px
		// padding.
		setBorderContainerStyle("width:100%; height:100%; padding:2px");
		// Same handling as the requires list: if the regions XML fails to parse, only
		// BorderContainerRegions is left unset.
		try
		{

			// Four Region elements, in the order top, leading, trailing, bottom, each with Enabled
			// and Resize set to "true" and an empty InitialSize element. Their tag names match the
			// BCRVAL_ constants.
			setBorderContainerRegions(XmlUtil.parseXml("<top><Region><RegionName>top</RegionName>\n<Enabled>true</Enabled>\n<Resize>true</Resize>\n<InitialSize />\n</Region>\n<Region><RegionName>leading</RegionName>\n<Enabled>true</Enabled>\n<Resize>true</Resize>\n<InitialSize />\n</Region>\n<Region><RegionName>trailing</RegionName>\n<Enabled>true</Enabled>\n<Resize>true</Resize>\n<InitialSize />\n</Region>\n<Region><RegionName>bottom</RegionName>\n<Enabled>true</Enabled>\n<Resize>true</Resize>\n<InitialSize />\n</Region>\n</top>"));

		} catch (IOException e)
		{
			e.printStackTrace();
		}
		// These last four defaults are plain strings and are set even if either XML parse above
		// failed.
		setHandleExisting("Skip");
		setHandleMissingValue("Ignore");
		setSeparator(";");
		setTargetPhase("PostConstruction");
	}

	/**
	 * Holds the input-name keys used by the accessors and the choice strings some inputs accept;
	 * each prefix (BCDVAL_, BCRVAL_, AttributesVAL_, HEVAL_, HMVVAL_, TPVAL_) groups the values
	 * for one input.
	 */
	public interface BuilderStaticValues
	{
		/**
		 * Definition id passed to the base class by the constructor.
		 */
		public final static String BuilderDefId = "com.valvatia.builders.webapp.DojoBorderContainerBuilder";

		// Inputs
		public final static String Name = "Name";
		public final static String PageLocation = "PageLocation";
		public final static String DojoType = "DojoType";
		public final static String CustomDojoType = "CustomDojoType";
		public final static String AddRequires = "AddRequires";
		public final static String ElementName = "ElementName";
		public final static String RequiresList = "RequiresList";
		public final static String BorderContainerWidth = "BorderContainerWidth";
		public final static String BorderContainerHeight = "BorderContainerHeight";
		public final static String BorderContainerGutters = "BorderContainerGutters";
		public final static String BorderContainerDesign = "BorderContainerDesign";
		/**
		 * Allowed BorderContainerDesign values; the default uses headline.
		 */
		public final static String BCDVAL_headline = "headline";
		public final static String BCDVAL_sidebar = "sidebar";
		public final static String BorderContainerStyle = "BorderContainerStyle";
		public final static String BorderContainerRegions = "BorderContainerRegions";
		/**
		 * Child element names inside each Region of BorderContainerRegions, matching the tags in
		 * the default regions XML.
		 */
		public final static String BCRVAL_RegionName = "RegionName";
		public final static String BCRVAL_Enabled = "Enabled";
		public final static String BCRVAL_Resize = "Resize";
		public final static String BCRVAL_InitialSize = "InitialSize";
		/**
		 * Enabled and Resize hold the text "true" or "false", not booleans; the default regions
		 * XML uses "true" for both.
		 */
		public final static String BCRVAL_Enabled_true = "true";
		public final static String BCRVAL_Enabled_false = "false";
		public final static String BCRVAL_Resize_true = "true";
		public final static String BCRVAL_Resize_false = "false";
		public final static String Attributes = "Attributes";
		/**
		 * Child names for one Attributes row; the AttributesVAL_Name_ constants below list HTML
		 * attribute names offered for the Name entry.
		 */
		public final static String AttributesVAL_Name = "Name";
		public final static String AttributesVAL_Value = "Value";
		public final static String AttributesVAL_Name_align = "align";
		public final static String AttributesVAL_Name_alink = "alink";
		public final static String AttributesVAL_Name_alt = "alt";
		public final static String AttributesVAL_Name_background = "background";
		public final static String AttributesVAL_Name_bgcolor = "bgcolor";
		public final static String AttributesVAL_Name_border = "border";
		public final static String AttributesVAL_Name_bordercolor = "bordercolor";
		public final static String AttributesVAL_Name_cellpadding = "cellpadding";
		public final static String AttributesVAL_Name_cellspacing = "cellspacing";
		public final static String AttributesVAL_Name_class = "class";
		public final static String AttributesVAL_Name_color = "color";
		public final static String AttributesVAL_Name_cols = "cols";
		public final static String AttributesVAL_Name_colspan = "colspan";
		public final static String AttributesVAL_Name_content = "content";
		public final static String AttributesVAL_Name_disabled = "disabled";
		public final static String AttributesVAL_Name_frameborder = "frameborder";
		public final static String AttributesVAL_Name_height = "height";
		public final static String AttributesVAL_Name_href = "href";
		public final static String AttributesVAL_Name_hspace = "hspace";
		public final static String AttributesVAL_Name_id = "id";
		public final static String AttributesVAL_Name_leftmargin = "leftmargin";
		public final static String AttributesVAL_Name_link = "link";
		public final static String AttributesVAL_Name_marginheight = "marginheight";
		public final static String AttributesVAL_Name_marginwidth = "marginwidth";
		public final static String AttributesVAL_Name_name = "name";
		public final static String AttributesVAL_Name_noresize = "noresize";
		public final static String AttributesVAL_Name_notab = "notab";
		public final static String AttributesVAL_Name_nowrap = "nowrap";
		public final static String AttributesVAL_Name_onblur = "onblur";
		public final static String AttributesVAL_Name_onclick = "onclick";
		public final static String AttributesVAL_Name_onerror = "onerror";
		public final static String AttributesVAL_Name_onfocus = "onfocus";
		public final static String AttributesVAL_Name_onload = "onload";
		public final static String AttributesVAL_Name_onmousedown = "onmousedown";
		public final static String AttributesVAL_Name_onmousemove = "onmousemove";
		public final static String AttributesVAL_Name_onmouseout = "onmouseout";
		public final static String AttributesVAL_Name_onmouseover = "onmouseover";
		public final static String AttributesVAL_Name_onmouseup = "onmouseup";
		public final static String AttributesVAL_Name_onreset = "onreset";
		public final static String AttributesVAL_Name_readonly = "readonly";
		public final static String AttributesVAL_Name_rows = "rows";
		public final static String AttributesVAL_Name_rowspan = "rowspan";
		public final static String AttributesVAL_Name_scrolling = "scrolling";
		public final static String AttributesVAL_Name_size = "size";
		public final static String AttributesVAL_Name_src = "src";
		public final static String AttributesVAL_Name_style = "style";
		public final static String AttributesVAL_Name_tabindex = "tabindex";
		public final static String AttributesVAL_Name_taborder = "taborder";
		public final static String AttributesVAL_Name_target = "target";
		public final static String AttributesVAL_Name_title = "title";
		public final static String AttributesVAL_Name_topmargin = "topmargin";
		public final static String AttributesVAL_Name_type = "type";
		public final static String AttributesVAL_Name_valign = "valign";
		public final static String AttributesVAL_Name_value = "value";
		public final static String AttributesVAL_Name_visibility = "visibility";
		public final static String AttributesVAL_Name_vlink = "vlink";
		public final static String AttributesVAL_Name_vspace = "vspace";
		public final static String AttributesVAL_Name_width = "width";
		public final static String HandleExisting = "HandleExisting";
		/**
		 * HandleExisting choices; Skip is the default.
		 */
		public final static String HEVAL_Skip = "Skip";
		public final static String HEVAL_AppendNew = "AppendNew";
		public final static String HEVAL_PrependNew = "PrependNew";
		public final static String HEVAL_Replace = "Replace";
		public final static String HandleMissingValue = "HandleMissingValue";
		/**
		 * HandleMissingValue choices; Ignore is the default.
		 */
		public final static String HMVVAL_Ignore = "Ignore";
		public final static String HMVVAL_Remove = "Remove";
		public final static String HMVVAL_UseName = "UseName";
		public final static String HMVVAL_UseEmptyString = "UseEmptyString";
		public final static String Separator = "Separator";
		/**
		 * Token form of the space separator, the alternative to the default ";".
		 */
		public final static String SeparatorVAL_Space = "[Space]";
		public final static String HTMLContent = "HTMLContent";
		public final static String TargetPhase = "TargetPhase";
		/**
		 * TargetPhase choices; PostConstruction is the default.
		 */
		public final static String TPVAL_Construction = "Construction";
		public final static String TPVAL_PostConstruction = "PostConstruction";
		public final static String TPVAL_Modification = "Modification";
	}
}
