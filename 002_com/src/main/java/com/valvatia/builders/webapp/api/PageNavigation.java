package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.IOException;

/** This class gives access to the inputs of the Page Navigation Builder.
 *
 * Name
 *
 * PageLocation
 *
 * TemplateFile
 *
 * TemplateDescription
 *
 * StyleSheetFile
 *
 * Navigation - with the values TargetAction, Name, Description, Icon and GroupName.
 *
 * Groups - with the values GroupName and Description.
 *
 * ActionType - either <B>link</B> or <B>form</B>.
 *
 * FormName
 *
 * TargetPages - with the value Page.
 *
 * PageTitleTag
 *
 * BackButtonTag
 *
 * BackButtonText
 *
 * BackButtonClass
 *
 * MakeUniqueElementNames
 */
public class PageNavigation extends BaseBuilderAPI {
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public String getName() {
	// Returns null when no name was stored. initializeBuilderInputs sets no default for Name, nor
	// for any other string input except ActionType.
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
public Object getPageLocation() {
	// PageLocation is held as a plain Object. No type is checked on read or write here, so callers
	// must cast.
	return builderInputs.getObject( BuilderStaticValues.PageLocation, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setPageLocation( Object value ) {
	setObjectInput( BuilderStaticValues.PageLocation, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public String getTemplateFile() {
	return builderInputs.getString( BuilderStaticValues.TemplateFile, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setTemplateFile( String value ) {
	setStringInput( BuilderStaticValues.TemplateFile, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public String getStyleSheetFile() {
	return builderInputs.getString( BuilderStaticValues.StyleSheetFile, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setStyleSheetFile( String value ) {
	setStringInput( BuilderStaticValues.StyleSheetFile, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public IXml getNavigation() {
	// Rows of this XML use the NavigationVAL_ names TargetAction, Name, Description, Icon and
	// GroupName. The Groups input uses the name GroupName as well.
	return builderInputs.getXml( BuilderStaticValues.Navigation, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setNavigation( IXml value ) {
	setXmlInput( BuilderStaticValues.Navigation, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public IXml getGroups() {
	return builderInputs.getXml( BuilderStaticValues.Groups, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setGroups( IXml value ) {
	setXmlInput( BuilderStaticValues.Groups, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public String getActionType() {
	return builderInputs.getString( BuilderStaticValues.ActionType, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setActionType( String value ) {
	setStringInput( BuilderStaticValues.ActionType, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public String getFormName() {
	return builderInputs.getString( BuilderStaticValues.FormName, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setFormName( String value ) {
	setStringInput( BuilderStaticValues.FormName, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public IXml getTargetPages() {
	// Rows of this XML carry a Page value, named by TPVAL_Page.
	return builderInputs.getXml( BuilderStaticValues.TargetPages, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setTargetPages( IXml value ) {
	setXmlInput( BuilderStaticValues.TargetPages, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public String getPageTitleTag() {
	return builderInputs.getString( BuilderStaticValues.PageTitleTag, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setPageTitleTag( String value ) {
	setStringInput( BuilderStaticValues.PageTitleTag, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public String getBackButtonTag() {
	return builderInputs.getString( BuilderStaticValues.BackButtonTag, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setBackButtonTag( String value ) {
	setStringInput( BuilderStaticValues.BackButtonTag, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public String getBackButtonText() {
	return builderInputs.getString( BuilderStaticValues.BackButtonText, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setBackButtonText( String value ) {
	setStringInput( BuilderStaticValues.BackButtonText, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public String getBackButtonClass() {
	return builderInputs.getString( BuilderStaticValues.BackButtonClass, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setBackButtonClass( String value ) {
	setStringInput( BuilderStaticValues.BackButtonClass, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public boolean getMakeUniqueElementNames() {
	// The false passed here is only the fallback for a missing input; initializeBuilderInputs
	// stores true.
	return builderInputs.getBoolean( BuilderStaticValues.MakeUniqueElementNames, false );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setMakeUniqueElementNames( boolean value ) {
	setBooleanInput( BuilderStaticValues.MakeUniqueElementNames, value );
}

/** This interface is used to provide symbolic references to the inputs and values used by the Builder.
 *
 */
public interface BuilderStaticValues {
	/** This value is used to identify the Builder that will be called.
	 *
	 */
public static final String BuilderDefId = "com.valvatia.builders.webapp.PageNavigationBuilder";
	/** This value is used to set and retrieve the input named Name on the Builder.
	 *
	 */
public static final String Name = "Name";
	/** This value is used to set and retrieve the input named PageLocation on the Builder.
	 *
	 */
public static final String PageLocation = "PageLocation";
	/** This value is used to set and retrieve the input named TemplateFile on the Builder.
	 *
	 */
public static final String TemplateFile = "TemplateFile";
	/** This value is used to set and retrieve the input named TemplateDescription on the Builder.
	 *
	 */
public static final String TemplateDescription = "TemplateDescription";
	/** This value is used to set and retrieve the input named StyleSheetFile on the Builder.
	 *
	 */
public static final String StyleSheetFile = "StyleSheetFile";
	/** This value is used to set and retrieve the input named Navigation on the Builder.
	 *
	 */
public static final String Navigation = "Navigation";
/** This value is used to set and retrieve the TargetAction value
 *
 */
public static final String NavigationVAL_TargetAction = "TargetAction";
/** This value is used to set and retrieve the Name value
 *
 */
public static final String NavigationVAL_Name = "Name";
/** This value is used to set and retrieve the Description value
 *
 */
public static final String NavigationVAL_Description = "Description";
/** This value is used to set and retrieve the Icon value
 *
 */
public static final String NavigationVAL_Icon = "Icon";
/** This value is used to set and retrieve the GroupName value
 *
 */
public static final String NavigationVAL_GroupName = "GroupName";
	/** This value is used to set and retrieve the input named Groups on the Builder.
	 *
	 */
public static final String Groups = "Groups";
/** This value is used to set and retrieve the GroupName value
 *
 */
public static final String GroupsVAL_GroupName = "GroupName";
/** This value is used to set and retrieve the Description value
 *
 */
public static final String GroupsVAL_Description = "Description";
	/** This value is used to set and retrieve the input named ActionType on the Builder.
	 *
	 */
public static final String ActionType = "ActionType";
 /** This is one of a list of values that the ActionType parameter on the Builder can have.  */
public static final String ATVAL_link = "link";
 /** This is one of a list of values that the ActionType parameter on the Builder can have.  */
public static final String ATVAL_form = "form";
	/** This value is used to set and retrieve the input named FormName on the Builder.
	 *
	 */
public static final String FormName = "FormName";
	/** This value is used to set and retrieve the input named TargetPages on the Builder.
	 *
	 */
public static final String TargetPages = "TargetPages";
/** This value is used to set and retrieve the Page value
 *
 */
public static final String TPVAL_Page = "Page";
	/** This value is used to set and retrieve the input named PageTitleTag on the Builder.
	 *
	 */
public static final String PageTitleTag = "PageTitleTag";
	/** This value is used to set and retrieve the input named BackButtonTag on the Builder.
	 *
	 */
public static final String BackButtonTag = "BackButtonTag";
	/** This value is used to set and retrieve the input named BackButtonText on the Builder.
	 *
	 */
public static final String BackButtonText = "BackButtonText";
	/** This value is used to set and retrieve the input named BackButtonClass on the Builder.
	 *
	 */
public static final String BackButtonClass = "BackButtonClass";
	/** This value is used to set and retrieve the input named MakeUniqueElementNames on the Builder.
	 *
	 */
public static final String MakeUniqueElementNames = "MakeUniqueElementNames";
	
}
/** This constructor configures the Builder, setting the Builder Definition Id and an empty list of required inputs.
 *
 * @param parent the parent BuilderCall
 * @param gc the GenContext
 */
public PageNavigation( BuilderCall parent, GenContext gc ) { 
	// BuilderDefId names the builder this call targets. The empty array means no input is enforced
	// as required, so every getter must cope with its fallback value.
	super( parent, gc, BuilderStaticValues.BuilderDefId );
		this.setRequiredInputNames( new String[0] );
	
}

	/** This method sets the default values of the inputs for the Builder.
	 *
	 */
@Override
public void initializeBuilderInputs() { 
	
	// Navigation, Groups and TargetPages each start as an empty "<top />" document, so once
	// defaults are set their getters return an empty XML root rather than null. Each parse has its
	// own try block, so a failure on one still lets the later defaults run.
	try {
		setNavigation( XmlUtil.parseXml( "<top />" ) );
	} catch( IOException ex ) {
	   // The IOException is only printed. Navigation is not set here, and getNavigation then
	   // returns whatever was stored before, or its null fallback.
	   ex.printStackTrace();
	}


	try {
		setGroups( XmlUtil.parseXml( "<top />" ) );
	} catch( IOException ex ) {
	   // Same handling as above: on a parse failure Groups is left without its empty default.
	   ex.printStackTrace();
	}


		// ActionType starts as "link", and the only other listed value is "form". The value is
		// lowercase here, unlike the "Link" constant of PageTabs, so set it through ATVAL_link
		// rather than a typed literal.
		setActionType( BuilderStaticValues.ATVAL_link );

	try {
		setTargetPages( XmlUtil.parseXml( "<top />" ) );
	} catch( IOException ex ) {
	   // Same handling: on a parse failure TargetPages is left without its empty default, so
	   // getTargetPages may return null.
	   ex.printStackTrace();
	}


		// The default here is true, while getMakeUniqueElementNames falls back to false. False is
		// read only when the input was never set, for example if these defaults did not run.
		setMakeUniqueElementNames( true );
}	}
