package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/** This class gives access to the inputs of the Page Tabs Builder.
 *
 * Name
 *
 * Pages_For_Tabs
 *
 * Page
 *
 * TabText
 *
 * Area_To_Wrap
 *
 * Tag_To_Wrap
 *
 * Action_Type
 *
 * Form_Name
 *
 * Area_Width
 *
 * Area_Height
 *
 * UseTheme
 *
 * Layout_Page
 *
 * Tab_Html
 *
 * Style_Sheet_File_Name
 *
 * Tab_Bckg_Class
 *
 * Tab_Selected_Class
 *
 * Tab_Text_Class
 *
 * Selected_Text_Class
 *
 * Tab_Spacer_Class
 *
 * Content_Area_Class
 *
 * Associated_Pages
 *
 * Page
 *
 * TabText
 */
public class PageTabs extends BaseBuilderAPI {
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public String getName() {
	return builderInputs.getString( BuilderStaticValues.Name, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setName( String value ) {
	setStringInput( BuilderStaticValues.Name, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public IXml getPages_For_Tabs() {
	// Rows of this XML hold Page and TabText, named by PFTVAL_Page and PFTVAL_TabText. Unlike the
	// XML inputs of PageNavigation, no empty document is seeded here, so this returns null until
	// set.
	return builderInputs.getXml( BuilderStaticValues.Pages_For_Tabs, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setPages_For_Tabs( IXml value ) {
	setXmlInput( BuilderStaticValues.Pages_For_Tabs, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public String getArea_To_Wrap() {
	// Expected values are ATWVAL_page and ATWVAL_section.
	return builderInputs.getString( BuilderStaticValues.Area_To_Wrap, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setArea_To_Wrap( String value ) {
	setStringInput( BuilderStaticValues.Area_To_Wrap, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public String getTag_To_Wrap() {
	return builderInputs.getString( BuilderStaticValues.Tag_To_Wrap, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setTag_To_Wrap( String value ) {
	setStringInput( BuilderStaticValues.Tag_To_Wrap, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public String getAction_Type() {
	return builderInputs.getString( BuilderStaticValues.Action_Type, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setAction_Type( String value ) {
	setStringInput( BuilderStaticValues.Action_Type, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public String getForm_Name() {
	return builderInputs.getString( BuilderStaticValues.Form_Name, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setForm_Name( String value ) {
	setStringInput( BuilderStaticValues.Form_Name, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public String getArea_Width() {
	// Returns the width as text, not a number. Callers that need a number must parse it and handle
	// null.
	return builderInputs.getString( BuilderStaticValues.Area_Width, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setArea_Width( String value ) {
	setStringInput( BuilderStaticValues.Area_Width, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public String getArea_Height() {
	return builderInputs.getString( BuilderStaticValues.Area_Height, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setArea_Height( String value ) {
	setStringInput( BuilderStaticValues.Area_Height, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public boolean getUseTheme() {
	// The false here is only the fallback for a missing input; initializeBuilderInputs stores
	// true.
	return builderInputs.getBoolean( BuilderStaticValues.UseTheme, false );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setUseTheme( boolean value ) {
	setBooleanInput( BuilderStaticValues.UseTheme, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public String getLayout_Page() {
	return builderInputs.getString( BuilderStaticValues.Layout_Page, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setLayout_Page( String value ) {
	setStringInput( BuilderStaticValues.Layout_Page, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public String getTab_Html() {
	// Tab_Html holds a path as a String, defaulting to /factory/pages/pagetabsbase.htm. Nothing
	// here checks that the path exists.
	return builderInputs.getString( BuilderStaticValues.Tab_Html, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setTab_Html( String value ) {
	setStringInput( BuilderStaticValues.Tab_Html, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public String getStyle_Sheet_File_Name() {
	return builderInputs.getString( BuilderStaticValues.Style_Sheet_File_Name, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setStyle_Sheet_File_Name( String value ) {
	setStringInput( BuilderStaticValues.Style_Sheet_File_Name, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public String getTab_Bckg_Class() {
	return builderInputs.getString( BuilderStaticValues.Tab_Bckg_Class, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setTab_Bckg_Class( String value ) {
	setStringInput( BuilderStaticValues.Tab_Bckg_Class, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public String getTab_Selected_Class() {
	return builderInputs.getString( BuilderStaticValues.Tab_Selected_Class, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setTab_Selected_Class( String value ) {
	setStringInput( BuilderStaticValues.Tab_Selected_Class, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public String getTab_Text_Class() {
	return builderInputs.getString( BuilderStaticValues.Tab_Text_Class, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setTab_Text_Class( String value ) {
	setStringInput( BuilderStaticValues.Tab_Text_Class, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public String getSelected_Text_Class() {
	return builderInputs.getString( BuilderStaticValues.Selected_Text_Class, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setSelected_Text_Class( String value ) {
	setStringInput( BuilderStaticValues.Selected_Text_Class, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public String getTab_Spacer_Class() {
	return builderInputs.getString( BuilderStaticValues.Tab_Spacer_Class, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setTab_Spacer_Class( String value ) {
	setStringInput( BuilderStaticValues.Tab_Spacer_Class, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public String getContent_Area_Class() {
	return builderInputs.getString( BuilderStaticValues.Content_Area_Class, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setContent_Area_Class( String value ) {
	setStringInput( BuilderStaticValues.Content_Area_Class, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public String getAssociated_Pages() {
	// Associated_Pages is read and written as a String, not as IXml. APVAL_Page and APVAL_TabText
	// give the Page and TabText value names listed for it.
	return builderInputs.getString( BuilderStaticValues.Associated_Pages, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setAssociated_Pages( String value ) {
	setStringInput( BuilderStaticValues.Associated_Pages, value );
}

/** This interface is used to provide symbolic references to the inputs and values used by the Builder.
 *
 */
public interface BuilderStaticValues {
	/** This value is used to identify the Builder that will be called.
	 *
	 */
public static final String BuilderDefId = "com.valvatia.builders.webapp.PageTabs";
	/** This value is used to set and retrieve the input named Name on the Builder.
	 *
	 */
public static final String Name = "Name";
	/** This value is used to set and retrieve the input named Pages_For_Tabs on the Builder.
	 *
	 */
public static final String Pages_For_Tabs = "Pages_For_Tabs";
/** This value is used to set and retrieve the Page value
 *
 */
public static final String PFTVAL_Page = "Page";
/** This value is used to set and retrieve the TabText value
 *
 */
public static final String PFTVAL_TabText = "TabText";
	/** This value is used to set and retrieve the input named Area_To_Wrap on the Builder.
	 *
	 */
public static final String Area_To_Wrap = "Area_To_Wrap";
 /** This is one of a list of values that the Area_To_Wrap parameter on the Builder can have.  */
public static final String ATWVAL_page = "page";
 /** This is one of a list of values that the Area_To_Wrap parameter on the Builder can have.  */
public static final String ATWVAL_section = "section";
	/** This value is used to set and retrieve the input named Tag_To_Wrap on the Builder.
	 *
	 */
public static final String Tag_To_Wrap = "Tag_To_Wrap";
	/** This value is used to set and retrieve the input named Action_Type on the Builder.
	 *
	 */
public static final String Action_Type = "Action_Type";
 /** This is one of a list of values that the Action_Type parameter on the Builder can have.  */
public static final String ATVAL_Link = "Link";
 /** This is one of a list of values that the Action_Type parameter on the Builder can have.  */
public static final String ATVAL_form = "form";
	/** This value is used to set and retrieve the input named Form_Name on the Builder.
	 *
	 */
public static final String Form_Name = "Form_Name";
	/** This value is used to set and retrieve the input named Area_Width on the Builder.
	 *
	 */
public static final String Area_Width = "Area_Width";
	/** This value is used to set and retrieve the input named Area_Height on the Builder.
	 *
	 */
public static final String Area_Height = "Area_Height";
	/** This value is used to set and retrieve the input named UseTheme on the Builder.
	 *
	 */
public static final String UseTheme = "UseTheme";
	/** This value is used to set and retrieve the input named Layout_Page on the Builder.
	 *
	 */
public static final String Layout_Page = "Layout_Page";
	/** This value is used to set and retrieve the input named Tab_Html on the Builder.
	 *
	 */
public static final String Tab_Html = "Tab_Html";
	/** This value is used to set and retrieve the input named Style_Sheet_File_Name on the Builder.
	 *
	 */
public static final String Style_Sheet_File_Name = "Style_Sheet_File_Name";
	/** This value is used to set and retrieve the input named Tab_Bckg_Class on the Builder.
	 *
	 */
public static final String Tab_Bckg_Class = "Tab_Bckg_Class";
	/** This value is used to set and retrieve the input named Tab_Selected_Class on the Builder.
	 *
	 */
public static final String Tab_Selected_Class = "Tab_Selected_Class";
	/** This value is used to set and retrieve the input named Tab_Text_Class on the Builder.
	 *
	 */
public static final String Tab_Text_Class = "Tab_Text_Class";
	/** This value is used to set and retrieve the input named Selected_Text_Class on the Builder.
	 *
	 */
public static final String Selected_Text_Class = "Selected_Text_Class";
	/** This value is used to set and retrieve the input named Tab_Spacer_Class on the Builder.
	 *
	 */
public static final String Tab_Spacer_Class = "Tab_Spacer_Class";
	/** This value is used to set and retrieve the input named Content_Area_Class on the Builder.
	 *
	 */
public static final String Content_Area_Class = "Content_Area_Class";
	/** This value is used to set and retrieve the input named Associated_Pages on the Builder.
	 *
	 */
public static final String Associated_Pages = "Associated_Pages";
/** This value is used to set and retrieve the Page value
 *
 */
public static final String APVAL_Page = "Page";
/** This value is used to set and retrieve the TabText value
 *
 */
public static final String APVAL_TabText = "TabText";
	
}
/** This constructor configures the Builder, setting the Builder Definition Id and an empty list of required inputs.
 *
 * @param parent the parent BuilderCall
 * @param gc the GenContext
 */
public PageTabs( BuilderCall parent, GenContext gc ) { 
	// BuilderDefId names the builder this call targets. The empty array means no input is enforced
	// as required, so getters can return their null or false fallbacks.
	super( parent, gc, BuilderStaticValues.BuilderDefId );
		this.setRequiredInputNames( new String[0] );
	
}

	/** This method sets the default values of the inputs for the Builder.
	 *
	 */
@Override
public void initializeBuilderInputs() { 
		// Area_To_Wrap starts as "page", and the other listed value is "section". Tag_To_Wrap gets
		// no default and reads null until set.
		setArea_To_Wrap( BuilderStaticValues.ATWVAL_page );

		// Action_Type defaults to "Link" with a capital L, while the other listed value, "form",
		// is lowercase, and PageNavigation uses "link". Set it through ATVAL_Link or ATVAL_form
		// rather than a typed literal so the case matches the listed values.
		setAction_Type( BuilderStaticValues.ATVAL_Link );
// Width and height are stored as text, "400" and "250". Nothing here parses them, so a non-numeric
// value passes through unchecked.
setArea_Width( "400" );
setArea_Height( "250" );

		// UseTheme defaults to true here, while getUseTheme falls back to false. False is seen
		// only when the input was never stored.
		setUseTheme( true );
// The layout, tab markup and style sheet defaults are paths under /factory/pages/. Each is an
// independent input, so changing one does not change the others.
setLayout_Page( "/factory/pages/tabsLayout.htm" );
setTab_Html( "/factory/pages/pagetabsbase.htm" );
setStyle_Sheet_File_Name( "/factory/pages/tabbedPagesStyles.css" );
// These six class-name defaults all share the tabbedPages prefix and are set independently of the
// style sheet above. Pointing Style_Sheet_File_Name at another file leaves these names as they
// are.
setTab_Bckg_Class( "tabbedPagesTabCell" );
setTab_Selected_Class( "tabbedPagesTabCellSelected" );
setTab_Text_Class( "tabbedPagesTabText" );
setSelected_Text_Class( "tabbedPagesTabTextSelected" );
setTab_Spacer_Class( "tabbedPagesTabSpacer" );
setContent_Area_Class( "tabbedPagesContentArea" );
}	}
