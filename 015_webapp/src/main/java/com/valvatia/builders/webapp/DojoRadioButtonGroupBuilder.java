/*
 * Builds a Dojo radio button group. Construction registers a lookup table for the selection
 * options, runs the RadioButtonGroup builder with the same inputs, and then defers to the base
 * class. handleControl puts the radio button dojo type on the control's INPUT element, and
 * getRequires names that same type.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.RadioButtonGroup;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Page;

import java.util.ArrayList;
import java.util.List;

public class DojoRadioButtonGroupBuilder extends DojoControlBuilderBase {
	
	private static final String SELECTION_OPTIONS = "SelectionOptions";

	/**
	 * Creates the builder.
	 */
	public DojoRadioButtonGroupBuilder() {
		super();
		// The type is fixed here, and both handleControl and getRequires read it back through
		// getDojoType, so changing it changes both the markup and the required module.
		dojoType = "dijit.form.RadioButton";
	}
	
	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.DojoControlBuilderBase#handleConstruction()
	 */
	protected void handleConstruction() {
		addLookupTable(SELECTION_OPTIONS);
		
		RadioButtonGroup button = new RadioButtonGroup(builderCall, genContext);
		button.setBuilderInputs(builderInputs);
		button.invokeBuilder();

		super.handleConstruction();
	}
	
	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.DojoControlBuilderBase#handleControl(com.valvatia.webapp.Page, com.valvatia.util.IXml)
	 */
	protected void handleControl(Page page, IXml control) {
		try {
			// A control that is not itself an INPUT is replaced by an INPUT found along the path
			// <name>//INPUT. If no INPUT is found, control is null and nothing is marked.
			if (!control.getName().equals("INPUT"))
				control = control.findElement(control.getName() + "//INPUT");
			if (control != null)	{
				addDojoType(control, getDojoType());
			}

		} catch (Throwable t) {
			// A failure does not propagate. It is recorded as an error message on the builder call
			// and printed.
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, t.getMessage());
			t.printStackTrace();
		}
	}
	
	
	protected List<String> getRequires() {
		List<String> requires = new ArrayList<String>();
		requires.add(getDojoType());

		return requires;

	}
}
