package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Typed view over this builder's stored inputs. The key strings in BuilderStaticValues are the
 * stored input names.
 */
public class DojoProgressIndicator extends BaseBuilderAPI {

	public interface BuilderStaticValues {
		String BuilderDefId = "com.valvatia.builders.webapp.DojoProgressIndicatorBuilder";
		//input
		String Name = "Name";														//STRING
		String UseTheme = "UseTheme";												//BOOLEAN
		String Message = "Message";													//STRING
		String ImageStyle = "ImageStyle";											//STRING
		/**
		 * ImageStyle values. The default "Spinner" written in initializeBuilderInputs must keep
		 * matching ISVAL_Spinner.
		 */
		String ISVAL_None = "None";
		String ISVAL_Bar = "Bar";
		String ISVAL_Spinner = "Spinner";
		String ISVAL_Custom = "Custom";
		String Image = "Image";														//STRING
		String DisplayMode = "DisplayMode";
		String DMVAL_RefreshRegion = "RefreshRegion";
		String DMVAL_OverRegion = "OverRegion";
		String DMVAL_InsertBottom = "InsertBottom";
		String DMVAL_InsertTop = "InsertTop";
		String DMVAL_Dialog = "Dialog";
		String DMVAL_SpecificLocation = "SpecificLocation";
		String DisplayLocation = "DisplayLocation";									//OBJECT
		String BasePage = "BasePage";												//STRING
		String Selection = "Selection";												//STRING
		String SelectionVAL_AllRequests = "AllRequests";
		String SelectionVAL_SpecificEvent = "SpecificEvent";
		String EventPrefix = "EventPrefix";											//STRING
	}

	// -----------------------------------------------------------------------
	// INPUT METHODS
	// -----------------------------------------------------------------------

	//Input - Name
	public String getName() {
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}  /*end getter Name*/

	public void setName(String _value) {
		setStringInput(BuilderStaticValues.Name, _value);
	}  /*end setter Name*/

	//Input - UseTheme
	public boolean getUseTheme() {
		// The false fallback applies only when the input is absent. initializeBuilderInputs writes
		// true, so a freshly initialized call reads true.
		return builderInputs.getBoolean(BuilderStaticValues.UseTheme, false);
	}  /*end getter UseTheme*/

	public void setUseTheme(boolean _value) {
		setBooleanInput(BuilderStaticValues.UseTheme, _value);
	}  /*end setter UseTheme*/

	/**
	 * Stores text under the boolean key. The value getUseTheme returns then depends on how
	 * builderInputs reads that text.
	 */
	public void setUseTheme(String _value) {
		setStringInput(BuilderStaticValues.UseTheme, _value);
	}  /*end setter UseTheme*/

	//Input - Message
	public String getMessage() {
		return builderInputs.getString(BuilderStaticValues.Message, null);
	}  /*end getter Message*/

	public void setMessage(String _value) {
		setStringInput(BuilderStaticValues.Message, _value);
	}  /*end setter Message*/

	//Input - ImageStyle
	public String getImageStyle() {
		return builderInputs.getString(BuilderStaticValues.ImageStyle, null);
	}  /*end getter ImageStyle*/

	public void setImageStyle(String _value) {
		setStringInput(BuilderStaticValues.ImageStyle, _value);
	}  /*end setter ImageStyle*/

	//Input - Image
	public String getImage() {
		return builderInputs.getString(BuilderStaticValues.Image, null);
	}  /*end getter Image*/

	public void setImage(String _value) {
		setStringInput(BuilderStaticValues.Image, _value);
	}  /*end setter Image*/

	//Input - DisplayLocation
	public Object getDisplayLocation() {
		return builderInputs.getObject(BuilderStaticValues.DisplayLocation, null);
	}  /*end getter DisplayLocation*/

	public void setDisplayLocation(Object _value) {
		setObjectInput(BuilderStaticValues.DisplayLocation, _value);
	}  /*end setter DisplayLocation*/

	public void setDisplayLocation(String _value) {
		setStringInput(BuilderStaticValues.DisplayLocation, _value);
	}  /*end setter DisplayLocation*/

	//Input - BasePage
	public String getBasePage() {
		return builderInputs.getString(BuilderStaticValues.BasePage, null);
	}  /*end getter BasePage*/

	public void setBasePage(String _value) {
		setStringInput(BuilderStaticValues.BasePage, _value);
	}  /*end setter BasePage*/

	//Input - Selection
	public String getSelection() {
		return builderInputs.getString(BuilderStaticValues.Selection, null);
	}  /*end getter Selection*/

	public void setSelection(String _value) {
		setStringInput(BuilderStaticValues.Selection, _value);
	}  /*end setter Selection*/

	//Input - EventPrefix
	public String getEventPrefix() {
		return builderInputs.getString(BuilderStaticValues.EventPrefix, null);
	}  /*end getter EventPrefix*/

	public void setEventPrefix(String _value) {
		setStringInput(BuilderStaticValues.EventPrefix, _value);
	}  /*end setter EventPrefix*/

	// -----------------------------------------------------------------------
	// CONSTRUCTOR METHODS
	// -----------------------------------------------------------------------

	public DojoProgressIndicator(BuilderCall _bc, GenContext _context) {
		// Must stay equal to BuilderStaticValues.BuilderDefId.
		super(_bc, _context, "com.valvatia.builders.webapp.DojoProgressIndicatorBuilder");
		setRequiredInputNames(new String[] {
			//no required inputs
		} );
	} /* end constructor */

	public void initializeBuilderInputs() {
		// Literal defaults must track the constants, for example "AllRequests" matches
		// SelectionVAL_AllRequests. Image, DisplayLocation and EventPrefix get no default and read
		// as null until set.
		setUseTheme(true);
		setMessage("Loading - please wait...");
		setImageStyle("Spinner");
		setBasePage("/factory/pages/dojo_progress_indicator_base.html");
		setSelection("AllRequests");
	}

} /* end class DojoProgressIndicator */
