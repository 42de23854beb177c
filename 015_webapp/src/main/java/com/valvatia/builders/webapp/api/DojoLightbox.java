package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Typed view over the builder's stored inputs. Each getter reads builderInputs by a key from
 * BuilderStaticValues, and each setter writes through the base class, so the key strings are the
 * only link to the stored values.
 */
public class DojoLightbox extends BaseBuilderAPI {

	public interface BuilderStaticValues {
		/**
		 * Must stay equal to the literal passed to super in the constructor. Nothing ties the two
		 * together at compile time.
		 */
		String BuilderDefId = "com.valvatia.builders.webapp.DojoLightboxBuilder";
		//input
		String Name = "Name";													//STRING
		String PageLocation = "PageLocation";									//OBJECT
		String ElementName = "ElementName";										//STRING
		String LightboxData = "LightboxData";									//STRING
		String DisplayMode = "DisplayMode";										//STRING
		/**
		 * initializeBuilderInputs writes the literal "individual", which has to keep matching
		 * DMVAL_individual.
		 */
		String DMVAL_individual = "individual";
		String DMVAL_grouped = "grouped";
		String HrefElement = "HrefElement";										//STRING
		String LabelElement = "LabelElement";									//STRING
		String TitleElement = "TitleElement";									//STRING
		String Attributes = "Attributes";										//XML
		/**
		 * Same text as the Name input key, but it belongs to the Attributes input, so the two
		 * constants are not interchangeable.
		 */
		String AttributesVAL_Name = "Name";
		String AttributesVAL_Value = "Value";
		String AttributesVAL_Name_class = "class";
		String AttributesVAL_Name_style = "style";
		String HandleExisting = "HandleExisting";								//STRING
		String HandleExistingVAL_Skip = "Skip";
		String HandleExistingVAL_AppendNew = "AppendNew";
		String HandleExistingVAL_PrependNew = "PrependNew";
		String HandleExistingVAL_Replace = "Replace";
		String HandleMissingValue = "HandleMissingValue";						//STRING
		String HMVVAL_Ignore = "Ignore";
		String HMVVAL_Remove = "Remove";
		String HMVVAL_UseName = "UseName";
		String HMVVAL_UseEmptyString = "UseEmptyString";
		String Separator = "Separator";											//STRING
		/**
		 * A bracketed token, not a literal space character. The default set in
		 * initializeBuilderInputs is ";", not this value.
		 */
		String SeparatorVAL_Space = "[Space]";
		String LinkSeparator = "LinkSeparator";									//STRING
	}

	// -----------------------------------------------------------------------
	// INPUT METHODS
	// -----------------------------------------------------------------------

	//Input - Name
	public String getName() {
		// Returns null when the input was never set. No input is required, so every getter in this
		// class can return null.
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
		setObjectInput(BuilderStaticValues.PageLocation, _value);
	}  /*end setter PageLocation*/

	/**
	 * Writes a plain string under the same key as the Object overload, so getPageLocation returns
	 * whichever value was stored last.
	 */
	public void setPageLocation(String _value) {
		setStringInput(BuilderStaticValues.PageLocation, _value);
	}  /*end setter PageLocation*/

	//Input - ElementName
	public String getElementName() {
		return builderInputs.getString(BuilderStaticValues.ElementName, null);
	}  /*end getter ElementName*/

	public void setElementName(String _value) {
		setStringInput(BuilderStaticValues.ElementName, _value);
	}  /*end setter ElementName*/

	//Input - LightboxData
	public String getLightboxData() {
		return builderInputs.getString(BuilderStaticValues.LightboxData, null);
	}  /*end getter LightboxData*/

	public void setLightboxData(String _value) {
		setStringInput(BuilderStaticValues.LightboxData, _value);
	}  /*end setter LightboxData*/

	//Input - DisplayMode
	public String getDisplayMode() {
		return builderInputs.getString(BuilderStaticValues.DisplayMode, null);
	}  /*end getter DisplayMode*/

	public void setDisplayMode(String _value) {
		setStringInput(BuilderStaticValues.DisplayMode, _value);
	}  /*end setter DisplayMode*/

	//Input - HrefElement
	public String getHrefElement() {
		return builderInputs.getString(BuilderStaticValues.HrefElement, null);
	}  /*end getter HrefElement*/

	public void setHrefElement(String _value) {
		setStringInput(BuilderStaticValues.HrefElement, _value);
	}  /*end setter HrefElement*/

	//Input - LabelElement
	public String getLabelElement() {
		return builderInputs.getString(BuilderStaticValues.LabelElement, null);
	}  /*end getter LabelElement*/

	public void setLabelElement(String _value) {
		setStringInput(BuilderStaticValues.LabelElement, _value);
	}  /*end setter LabelElement*/

	//Input - TitleElement
	public String getTitleElement() {
		return builderInputs.getString(BuilderStaticValues.TitleElement, null);
	}  /*end getter TitleElement*/

	public void setTitleElement(String _value) {
		setStringInput(BuilderStaticValues.TitleElement, _value);
	}  /*end setter TitleElement*/

	//Input - Attributes
	public IXml getAttributes() {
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

	//Input - LinkSeparator
	public String getLinkSeparator() {
		return builderInputs.getString(BuilderStaticValues.LinkSeparator, null);
	}  /*end getter LinkSeparator*/

	public void setLinkSeparator(String _value) {
		setStringInput(BuilderStaticValues.LinkSeparator, _value);
	}  /*end setter LinkSeparator*/

	// -----------------------------------------------------------------------
	// CONSTRUCTOR METHODS
	// -----------------------------------------------------------------------

	public DojoLightbox(BuilderCall _bc, GenContext _context) {
		super(_bc, _context, "com.valvatia.builders.webapp.DojoLightboxBuilder");
		// Empty list, so no input is enforced as required.
		setRequiredInputNames(new String[] {
			//no required inputs
		} );
	} /* end constructor */

	public void initializeBuilderInputs() {
		// Defaults are written as literals and must track the constants, for example "Skip"
		// matches HandleExistingVAL_Skip and "Ignore" matches HMVVAL_Ignore. PageLocation,
		// LightboxData and Attributes get no default.
		setElementName("div");
		setDisplayMode("individual");
		setHrefElement("href");
		setLabelElement("label");
		setTitleElement("title");
		setHandleExisting("Skip");
		setHandleMissingValue("Ignore");
		setSeparator(";");
		// The HTML non-breaking space entity, not a plain space.
		setLinkSeparator("&nbsp;");
	}

} /* end class DojoLightbox */
