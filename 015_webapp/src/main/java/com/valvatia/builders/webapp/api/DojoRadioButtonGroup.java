package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Typed view over the radio button group builder's inputs. The key strings below are the stored
 * input names.
 */
public class DojoRadioButtonGroup extends BaseBuilderAPI implements PageElementBuilderAPI {

	public interface BuilderStaticValues {
		String BuilderDefId = "com.valvatia.builders.webapp.DojoRadioButtonGroupBuilder";
		//input
		String Name = "Name";											//STRING
		String PageLocation = "PageLocation";							//OBJECT
		/**
		 * LookupTable and SelectionOptions are separate string inputs with no default. Both read
		 * as null until set.
		 */
		String LookupTable = "LookupTable";								//STRING
		String SelectionOptions = "SelectionOptions";					//STRING
		String ValueKey = "ValueKey";									//STRING
		String TextKey = "TextKey";										//STRING
		/**
		 * SelectedValue and Value are distinct keys. Writing one leaves the other unchanged.
		 */
		String SelectedValue = "SelectedValue";							//STRING
		String Value = "Value";											//STRING
		String Orientation = "Orientation";								//STRING
		/**
		 * Orientation values. initializeBuilderInputs writes the literal "vertical", which has to
		 * keep matching OrientationVAL_vertical.
		 */
		String OrientationVAL_vertical = "vertical";
		String OrientationVAL_horizontal = "horizontal";
		String AlternateRendering = "AlternateRendering";				//BOOLEAN
		String OverrideDojoType = "OverrideDojoType";					//STRING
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

	//Input - PageLocation
	public Object getPageLocation() {
		return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
	}  /*end getter PageLocation*/

	public void setPageLocation(Object _value) {
		setObjectInput(BuilderStaticValues.PageLocation, _value);
	}  /*end setter PageLocation*/

	public void setPageLocation(String _value) {
		setStringInput(BuilderStaticValues.PageLocation, _value);
	}  /*end setter PageLocation*/

	//Input - LookupTable
	public String getLookupTable() {
		return builderInputs.getString(BuilderStaticValues.LookupTable, null);
	}  /*end getter LookupTable*/

	public void setLookupTable(String _value) {
		setStringInput(BuilderStaticValues.LookupTable, _value);
	}  /*end setter LookupTable*/

	//Input - SelectionOptions
	public String getSelectionOptions() {
		return builderInputs.getString(BuilderStaticValues.SelectionOptions, null);
	}  /*end getter SelectionOptions*/

	public void setSelectionOptions(String _value) {
		setStringInput(BuilderStaticValues.SelectionOptions, _value);
	}  /*end setter SelectionOptions*/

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

	//Input - SelectedValue
	public String getSelectedValue() {
		return builderInputs.getString(BuilderStaticValues.SelectedValue, null);
	}  /*end getter SelectedValue*/

	public void setSelectedValue(String _value) {
		setStringInput(BuilderStaticValues.SelectedValue, _value);
	}  /*end setter SelectedValue*/

	//Input - Value
	public String getValue() {
		return builderInputs.getString(BuilderStaticValues.Value, null);
	}  /*end getter Value*/

	public void setValue(String _value) {
		setStringInput(BuilderStaticValues.Value, _value);
	}  /*end setter Value*/

	//Input - Orientation
	public String getOrientation() {
		return builderInputs.getString(BuilderStaticValues.Orientation, null);
	}  /*end getter Orientation*/

	public void setOrientation(String _value) {
		setStringInput(BuilderStaticValues.Orientation, _value);
	}  /*end setter Orientation*/

	//Input - AlternateRendering
	public boolean getAlternateRendering() {
		// Reads false when unset. initializeBuilderInputs never sets this input, so false is the
		// effective default.
		return builderInputs.getBoolean(BuilderStaticValues.AlternateRendering, false);
	}  /*end getter AlternateRendering*/

	public void setAlternateRendering(boolean _value) {
		setBooleanInput(BuilderStaticValues.AlternateRendering, _value);
	}  /*end setter AlternateRendering*/

	/**
	 * Writes under the same key as the boolean overload, so the later call of either overload
	 * wins.
	 */
	public void setAlternateRendering(String _value) {
		setStringInput(BuilderStaticValues.AlternateRendering, _value);
	}  /*end setter AlternateRendering*/

	//Input - OverrideDojoType
	public String getOverrideDojoType() {
		return builderInputs.getString(BuilderStaticValues.OverrideDojoType, null);
	}  /*end getter OverrideDojoType*/

	public void setOverrideDojoType(String _value) {
		setStringInput(BuilderStaticValues.OverrideDojoType, _value);
	}  /*end setter OverrideDojoType*/

	// -----------------------------------------------------------------------
	// CONSTRUCTOR METHODS
	// -----------------------------------------------------------------------

	public DojoRadioButtonGroup(BuilderCall _bc, GenContext _context) {
		// Must stay equal to BuilderStaticValues.BuilderDefId.
		super(_bc, _context, "com.valvatia.builders.webapp.DojoRadioButtonGroupBuilder");
		// Empty list, so no input is enforced as required.
		setRequiredInputNames(new String[] {
			//no required inputs
		} );
	} /* end constructor */

	public void initializeBuilderInputs() {
		// Orientation is the only default. Every other string getter returns null until its input
		// is set.
		setOrientation("vertical");
	}

} /* end class DojoRadioButtonGroup */
