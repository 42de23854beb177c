/*
 * Keeps the argument inputs in step with the selected "MethodName". On init and on each MethodName
 * change, it hides every non-static input and clears the stored ArgumentType values. Then, for
 * each argument type that MethodInfoHelper reports for the method, it shows an ArgumentSourceN
 * input prompted with that type and records the type in a hidden ArgumentTypeN. Values left in
 * higher-numbered source inputs, up to 20, are cleared, and the "_ArgMismatch" message is shown
 * when any were cleared. The dump methods print input values to standard output.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.webapp.util.MethodInfoHelper;

import java.util.Iterator;

public class MethodCallCoordinator extends WebAppBaseCoordinator {


	/**
	 * Set by initializeInputs, which must run before updateArguments can be used.
	 */
	protected DynamicBuilderInputDefinition defMethodName;

	private static final String ARG_MISMATCH_MSG = UIRes.res("MethodCallCoordinator.The_argument_count_of_the_method_has_changed");

	public MethodCallCoordinator() {
	}

	@Override
	public String initializeInputs(boolean isNewBuilderCall) {
		defMethodName = context.findInputDefinition("MethodName");
		updateArguments();
		return null;
	}

	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		if (!changed.getName().equals("MethodName")) {
			return false;
		}
		updateArguments();
		return true;
	}

	private void updateArguments() {
		for (Iterator i = builderInputDefs.iterator(); i.hasNext();) {
			DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition) i.next();
			// Every dynamic input starts out hidden, and the loop below shows again only the ones
			// the current method needs.
			if (!context.isStaticInput(def)) {
				def.setVisible(false);
			}
			if (def.getName().startsWith("ArgumentType")) {
				def.removeValue();
			}
		}

		// With no method selected, all dynamic inputs stay hidden and the old source values are
		// left as they are.
		if( defMethodName.getString() == null ){
			return;
		}

		MethodInfoHelper methodInfo = new MethodInfoHelper(getWebApp(), defMethodName.getString());
		int argIndex;
		for (argIndex = 0; argIndex < methodInfo.getArgumentTypes().length; argIndex++) {
			String inputName = "ArgumentSource" + Integer.toString(argIndex + 1);
			String prompt = methodInfo.getArgumentTypes()[argIndex];
			context.removeInputDefinition(inputName);
			DynamicBuilderInputDefinition def = context.findInputDefinition(inputName);
			if (def == null) {
				String prevInputName;
				// Each new source input is given the previous one as its preceding input name.
				// ArgumentSource1 follows "_ArgMismatch", and for example argIndex 2 creates
				// ArgumentSource3 after ArgumentSource2.
				if (argIndex == 0)
					prevInputName = "_ArgMismatch";
				else
					prevInputName = "ArgumentSource" + argIndex;
				def = context.addInputDefinition(inputName, prompt, inputName, 0, 1, prevInputName);
				def.setEditorClassName("com.valvatia.editor.uitools.widgets.BIndirectValue", false);
			}
			def.setPrompt(prompt);
			def.setVisible(true);
			String typeInputName = "ArgumentType" + Integer.toString(argIndex + 1);
			DynamicBuilderInputDefinition typeDef = context.findInputDefinition(typeInputName);
			if (typeDef == null) {
				// The hidden ArgumentTypeN input carries the argument's type string alongside its
				// visible source input.
				typeDef = context.addInputDefinition(typeInputName, typeInputName, typeInputName, 0, 1);
				typeDef.setVisible(false);
			}
			typeDef.setString(methodInfo.getArgumentTypes()[argIndex]);
		}

		boolean extraArgs = false;

		// Clear any leftover argument inputs beyond the method's argument count
		while( argIndex++ < 20 ){

			String inputName = "ArgumentSource" + argIndex;
			DynamicBuilderInputDefinition argDef = context.findInputDefinition(inputName);
			if( argDef != null ){
				if( argDef.getString() != null ){
					extraArgs = true;
					argDef.setString(null);
				}
			}
		}

		DynamicBuilderInputDefinition msg = context.findInputDefinition("_ArgMismatch");
		if( msg != null ){
			// The message appears only when a value was actually cleared, and not merely when
			// spare inputs exist.
			if( extraArgs ){
				msg.setString(ARG_MISMATCH_MSG);
				msg.setVisible(true);
			} else {
				msg.setString(null);
				msg.setVisible(false);
			}
		}

	}

	@Override
	public void terminate() {

	}
	
	public void dumpInput( String debugMessage, DynamicBuilderInputDefinition def ){
		Object value = "null";
		// Type codes 0 to 3 are read with the matching getter. Any other code prints the literal
		// text "null".
		if( def.getType() == 2 ){
			value = new Boolean(def.getBoolean());
		} else if( def.getType() == 0 ){
			value = def.getString();
		} else if( def.getType() == 1 ){
			value = def.getXml();
		} else if( def.getType() == 3 ){
			value = def.getObject();
		}

		System.out.println( debugMessage + " name: " + def.getName() + " value: " + value );
		
	}

	public void dumpInputs( String debugMessage ){
		System.out.println( debugMessage );
		for( Iterator i = this.builderInputDefs.iterator(); i.hasNext(); ){
			DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition) i.next();
			this.dumpInput( "  ", def);
		}
	}


}
