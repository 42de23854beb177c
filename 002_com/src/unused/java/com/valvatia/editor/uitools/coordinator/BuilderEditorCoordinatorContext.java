/*
 * Creates, finds and removes the input definitions shown on a builder call's property sheet, and
 * gives coordinators access to the gen container, builder call and builder definition. Every add
 * and insert method builds an XmlBuilderInputDefinition that reads and writes its value through
 * the builder call's inputs, then places it in the list handed to the constructor. That list is
 * changed in place, not copied, so whoever else holds the same list sees each addition or removal.
 * Errors raised through setError are collected in one CoordinatorError that getError returns.
 */
package com.valvatia.editor.uitools.coordinator;

import com.valvatia.editor.AbstractError;
import com.valvatia.editor.CoordinatorContext;
import com.valvatia.editor.uitools.widgets.WidgetFactory;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputDefinition;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.implementation.XmlBuilderInputDefinition;

import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

public class BuilderEditorCoordinatorContext implements CoordinatorContext {

	protected GenContainer genContainer;
	protected List builderInputDefs;
	protected BuilderCall builderCall;
	protected WidgetFactory factory;
	/**
	 * Holds the error state for this context; setError registers its message under ERR_COORD_ERROR
	 * and marks that error as set.
	 */
	protected CoordinatorError error = new CoordinatorError();

	public BuilderEditorCoordinatorContext(GenContainer genContainer, BuilderCall builderCall, List builderInputDefs) {
		this.genContainer = genContainer;
		this.builderInputDefs = builderInputDefs;
		this.builderCall = builderCall;
	}

	public GenContainer getGenContainer() {
		return genContainer;
	}

	public BuilderCall getBuilderCall() {
		return builderCall;
	}

	public DynamicBuilderInputDefinition addInputDefinition(String name, String prompt, String groupID, String helpText, int type, int profile) {
			
		// The definition is created with fixed flag values false and true and a null argument, and
		// it is bound to the builder call's inputs; it is appended at the end of the list.
		DynamicBuilderInputDefinition def = new XmlBuilderInputDefinition(name, prompt, groupID, helpText, type, false, true, profile, null,
			builderCall.getBuilderInputs());
			
		builderInputDefs.add(def);
		
		return def;
	}

	public DynamicBuilderInputDefinition addInputDefinition(String name, String prompt, String helpText, int type, int profile) {
			
		return addInputDefinition(name, prompt, null, helpText, type, profile);
	}

	public DynamicBuilderInputDefinition addInputDefinition(String name, String prompt, String groupID, String helpText,
		int type, int profile, String previousBuilderName) {
			
		DynamicBuilderInputDefinition def = new XmlBuilderInputDefinition(name, prompt, groupID, helpText, type, false, true, profile, null,
			builderCall.getBuilderInputs());

		// Starting at size means an unknown previousBuilderName appends at the end. For example,
		// with [A, B, C] and previous "B", the loop stops at 1 and the new input goes to index 2,
		// between B and C.
		int index = builderInputDefs.size();
		for (int i=0; i < builderInputDefs.size(); i++) {
			String builderName = ((DynamicBuilderInputDefinition)builderInputDefs.get(i)).getName();
			if (builderName != null && builderName.equals(previousBuilderName)) {
				index = i;
				break;
			}
		}
		// Only a found match gives an index below size, so the increment places the new input
		// after the match. A missed name stays at size and appends.
		if (index < builderInputDefs.size())
			index++;
		builderInputDefs.add(index, def);
			
		return def;
	}

	public DynamicBuilderInputDefinition addInputDefinition(String name, String prompt, String helpText, int type, int profile,
		String previousBuilderName) {
		
		return addInputDefinition(name, prompt, null, helpText, type, profile, previousBuilderName);
	}

	public DynamicBuilderInputDefinition insertInputDefinition(String name, String prompt, String groupID, String helpText,
			int type, int profile, String nextBuilderName) {
				
		DynamicBuilderInputDefinition def = new XmlBuilderInputDefinition(name, prompt, groupID, helpText, type, false, true, profile, null,
			builderCall.getBuilderInputs());

		// Inserts before the named input. With [A, B, C] and next "B", the new input goes to index
		// 1 ahead of B. If no name matches, it is appended at the end.
		int index = builderInputDefs.size();
		for (int i=0; i < builderInputDefs.size(); i++) {
			String builderName = ((DynamicBuilderInputDefinition)builderInputDefs.get(i)).getName();
			if (builderName != null && builderName.equals(nextBuilderName)) {
				index = i;
				break;
			}
		}
		builderInputDefs.add(index, def);
			
		return def;
	}

	/**
	 * insertInputDefinition adds an input (with no grouping) before a given input.
	 */
	public DynamicBuilderInputDefinition insertInputDefinition(String name, String prompt, String helpText, int type, int profile,
		String nextBuilderName) {
		return insertInputDefinition(name, prompt, null, helpText, type, profile, nextBuilderName);
	}

	/**
	 * findInputDefinition returns the named DynamicBuilderInputDefinition or null if not found.
	 */
	public DynamicBuilderInputDefinition findInputDefinition(String name) {
		DynamicBuilderInputDefinition def;
		
		Iterator i = builderInputDefs.iterator();
		while (i.hasNext()) {
			def = (DynamicBuilderInputDefinition)i.next();
			// The first definition whose name matches wins. A definition with a null name never
			// matches, and a null name argument throws a NullPointerException.
			if (name.equals(def.getName()))
				return def;
		}
		
		return null;
	}

	/**
	 * removeInputDefinition removes the named DynamicBuilderInputDefinition.
	 */
	public void removeInputDefinition(String name) {
		// Looks the input up by name first, so only the first matching definition is removed;
		// nothing happens when the name is absent.
		DynamicBuilderInputDefinition def = findInputDefinition(name);
		if (def != null)
			builderInputDefs.remove(def);
	}

	/** isStaticInput returns true if def is one of the builders static inputs. */
	public boolean isStaticInput(DynamicBuilderInputDefinition def) {
		BuilderDef builderDef = getBuilderDef();
		
		Iterator i = builderDef.getInputDefinitons().iterator();
		while (i.hasNext()) {
			BuilderInputDefinition bid = (BuilderInputDefinition) i.next();
			// The identity test makes two null names count as a match; otherwise the names are
			// compared with equals.
			if (def.getName() == bid.getName() || (def.getName() != null && def.getName().equals(bid.getName())))
				return true;
		}
		
		return false;
	}

	public BuilderDef getBuilderDef() {
		return builderCall.getBuilderDef();
	}

	public void messageBox(String message) {
		JOptionPane.showMessageDialog(null, message);
	}

	/**
	 * Each call registers the given message under the same error key before setting it, so the
	 * returned error carries this message as its text.
	 */
	public com.valvatia.editor.Error setError(String message) {
		error.addErrorType(CoordinatorError.ERR_COORD_ERROR, message);
		error.setError(CoordinatorError.ERR_COORD_ERROR);
		return error;
	}
	
	public com.valvatia.editor.Error getError() {
		return error;
	}

	/**
	 * Error type for the coordinator subsystem, with the two error codes registered in its
	 * constructor.
	 */
	protected static class CoordinatorError extends AbstractError {
		public static final Integer ERR_COORD_CREATE = new Integer(2);
		public static final Integer ERR_COORD_ERROR = new Integer(3);
	
		public CoordinatorError() {
			addErrorType(ERR_COORD_CREATE, "Unable to create coordinator");
			addErrorType(ERR_COORD_ERROR, "Coordinator error");
		}

		public void addErrorType(Integer num, String message) {
			errors.put(num, message);
		}
		
		public String getSubsystemName() {
			return "Coordinator";
		}
	}

	
}
