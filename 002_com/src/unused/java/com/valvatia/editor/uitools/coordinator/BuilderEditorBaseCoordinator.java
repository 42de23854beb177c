package com.valvatia.editor.uitools.coordinator;

import com.valvatia.editor.AbstractError;
import com.valvatia.editor.CoordinatorContext;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputDefinition;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.implementation.BuilderCallInternal;
import com.valvatia.util.IXml;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * BuilderEditorBaseCoordinator contains routines used
 * by other coordinator classes to process inputs.
 */
public class BuilderEditorBaseCoordinator extends DefaultCoordinator {
	/**
	 * Cleared at the start of each of initializeInputs, processInputChange and terminate, so it
	 * only holds errors from the current call.
	 */
	protected CoordinatorError error = new CoordinatorError();
	protected CoordinatorContext context;
	// input definitions for the property sheet
	protected List builderInputDefs;
	// maintain hashes of static and dynamic inputs
	protected Map staticInputs = new HashMap();
	protected Map dynamicInputs = new HashMap();
	
	/**
	 * setContext is called to set the coordinator context during initialization.
	 */
	public void setContext(CoordinatorContext context, List builderInputDefs) {
		this.context = context;
		this.builderInputDefs = builderInputDefs;
	}

	/**
	 * initializeInputs is called before the user is presented with the
	 * builder's input panel. Change the location of the input definitions
	 * in builderInputDefs, make inputs visible and invisible, and set the
	 * default value of initially visible inputs.
	 */
	public String initializeInputs(boolean isNewBuilderCall) {
		// Emptying staticInputs makes the next findStaticInput rebuild both caches from the
		// current builderInputDefs.
		error.clear();
		// initialize static and dynamic input hashes
		staticInputs.clear();
		dynamicInputs.clear();
		return null;
	}

	/**
	 * processInputChange is called after the user edits one of the property sheet
	 * input fields. Change the input definition contents based on the edited field.
	 * Returns true if some inputs have changed.
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		error.clear();
		return false;
	}

	/**
	 * terminate is called after the user presses Ok or Apply. Use this method
	 * to remove non-visible inputs from the list of builder inputs.
	 */
	public void terminate() {
		error.clear();
		// Only works with a BuilderEditorCoordinatorContext; any other context type throws
		// ClassCastException here.
		BuilderCallInternal bc = (BuilderCallInternal) ((BuilderEditorCoordinatorContext) context).getBuilderCall();
		IXml xmlInputs = bc.getXml().findElement("Inputs");
		BuilderDef builderDef = ((BuilderEditorCoordinatorContext)context).getBuilderCall().getBuilderDef();

		// Names the builder definition already knows, so the loop below never adds a duplicate
		// definition for them.
		Map builderCallInputs = new HashMap();	
		Iterator i = builderDef.getInputDefinitons().iterator();
		while (i.hasNext()) {
			BuilderInputDefinition bid = (BuilderInputDefinition) i.next();
					builderCallInputs.put(bid.getName(), bid);
		}	
		
		Iterator inputDefIterator = this.builderInputDefs.iterator();
		// iterate through all inputs in builder input definitions
		while (inputDefIterator.hasNext()) {
			DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition) inputDefIterator.next();
	
			// Check to see if this is a static input, if so, do nothing
			String key = def.getName();
			// staticInputs is filled only if findStaticInput ran since the last initializeInputs;
			// when it is empty, every input goes through the visibility check below.
			if(staticInputs.containsKey(key)){
				continue;
		    }
			// Remove non-visible inputs
			if (!def.isVisible()) {
				// Removing through the iterator drops the def from the shared list without a
				// ConcurrentModificationException.
				inputDefIterator.remove();
				
				// Clear actual value
				IXml input = bc.getXml().findElement(new StringBuffer("Inputs/Input[@name=").append(def.getName()).append("]").toString());

				if(input!=null){
					xmlInputs.removeChildElement(input);
				}
				// move onto next def
				continue;
			}
			// make sure all string values that accidentally became null are set to 
			// avoid thrown exceptions
			if (def.getString() == null)
				def.setString("");
			// add inputs that the builder definition does not know yet
			if ((!builderCallInputs.containsKey(def.getName())))
			 	builderDef.getInputDefinitons().add(def);
		}
	}


	/**
	 * findStaticInput returns the input definition of a static name
	 * or null if not found.
	 */
	protected DynamicBuilderInputDefinition findStaticInput(String name) {
		// Fills both caches once per cycle; if no input is static, staticInputs stays empty and
		// this scan repeats on every call.
		if (staticInputs.isEmpty()) {
			BuilderDef builderDef = ((BuilderEditorCoordinatorContext)context).getBuilderCall().getBuilderDef();
			
			Iterator i = builderInputDefs.iterator();
			while (i.hasNext()) {
				DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition)i.next();
				BuilderInputDefinition bid = builderDef.getInputDefinition(def.getName());
				// if this is a real builder input, add to static hash
				if (bid != null) {
					staticInputs.put(def.getName(), def);
				} else {
					dynamicInputs.put(def.getName(), def);
				}
			}
		}
		
		return (DynamicBuilderInputDefinition)staticInputs.get(name);
	}
	
	/**
	 * findDynamicInput returns the def of an input that is added to the property
	 * sheet to map GUI fields to inputs of the builder call. The input is
	 * created and returned if it does not already exist.
	 */
	protected DynamicBuilderInputDefinition findDynamicInput(String name) {
		// Stays null when the name belongs to a static input; static inputs are never created
		// here.
		DynamicBuilderInputDefinition dynDef = null;
		
		if (findStaticInput(name) == null) {			
			dynDef = (DynamicBuilderInputDefinition)dynamicInputs.get(name);
			if (dynDef == null) {
				// The prompt drops the key prefix, e.g. "row_Color" becomes "Color".
				String prompt = removeKeyedName(name);
				String help = name;
				dynDef = context.addInputDefinition(name, prompt, help, 0, 1);
				dynamicInputs.put(name, dynDef);
			}
		}
		
		return dynDef;
	}

	/**
	 * findDynamicInput is called for inputs whose name is implicitly given
	 * by an object; the object's string form is used as the name.
	 */
	protected DynamicBuilderInputDefinition findDynamicInput(Object name) {
		// A null name throws NullPointerException.
		return findDynamicInput(name.toString());
	}

	protected String keyDelimiter = "_";
	protected String getKeyedName(String key, String name) {
		// Example: key "3", name "Color" gives "3_Color"; a null key gives "null_Color".
		return new StringBuffer(String.valueOf(key))
			.append(keyDelimiter)
			.append(name)
			.toString();
	}
	protected String removeKeyedName(String keyedname) {
		// Splits at the first delimiter only: "a_b_c" gives "b_c"; a name without "_" is returned
		// unchanged.
		int i = keyedname.indexOf(keyDelimiter);
		if (i < 0)
			return keyedname;
		i += keyDelimiter.length();
		return keyedname.substring(i);
	}
		
	public com.valvatia.editor.Error getError() {
		return error;
	}

	protected void message(String msg){
		JOptionPane.showMessageDialog(null, msg);
	}

	protected static class CoordinatorError extends AbstractError {
		public static final Integer ERR_COORD_CREATE = new Integer(2);
	
		public CoordinatorError() {
			addErrorType(ERR_COORD_CREATE, "Unable to create coordinator");
		}

		public void addErrorType(Integer num, String message) {
			errors.put(num, message);
		}
		
		public String getSubsystemName() {
			return "Coordinator";
		}
	}

}
