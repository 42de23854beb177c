/*
 * Keeps a method call builder's argument inputs in step with the selected method. On
 * initialization and whenever MethodName changes, updateArguments hides every non-static input and
 * clears the ArgumentType values. It then uses the argument types from MethodInfoHelper to show
 * one ArgumentSourceN input per argument, numbered from 1, each paired with a hidden ArgumentTypeN
 * that holds its type. Leftover argument sources up to 20 are cleared, and if any of them held a
 * value the _ArgMismatch message is shown.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.webapp.util.MethodInfoHelper;

import java.util.Iterator;

public class MethodCallCoordinator extends WebAppBaseCoordinator
{
	protected DynamicBuilderInputDefinition defMethodName;

	private static final String ARG_MISMATCH_MSG = "The argument count of the method has changed - please check the arguments below and hit 'OK' or 'Apply' to update the call.";

	public String initializeInputs(boolean bNewBuilderCall)
	{
		defMethodName = context.findInputDefinition("MethodName");

		updateArguments();

		return null;
	}



	public boolean processInputChange(DynamicBuilderInputDefinition inputDef)
	{
		// if method name change, do updateArguments().
		if (!inputDef.getName().equals("MethodName")) return false;

		updateArguments();

		return true;
	}


	private void updateArguments()
	{
		Iterator iterator =  builderInputDefs.iterator();
		while(iterator.hasNext())
		{
			DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition)iterator.next();
			// Static inputs stay visible; every other input is hidden first, so only the arguments
			// of the current method reappear below.
			if (!context.isStaticInput(def))
				def.setVisible(false);

			if (def.getName().startsWith("ArgumentType"))
				def.removeValue();
		}

		if (defMethodName.getString() == null) return;		// no method selected yet
															// (e.g. new builder call with no methods defined.)

		MethodInfoHelper infoHelper = new MethodInfoHelper(getWebApp(), defMethodName.getString());

		int i=0;
		for(i=0; i<infoHelper.getArgumentTypes().length; i++)
		{
			// For a method with two arguments this builds ArgumentSource1 and ArgumentSource2,
			// each prompted with its type string.
			String argName = new StringBuffer("ArgumentSource").append(Integer.toString(i+1)).toString();
			String argPrompt = infoHelper.getArgumentTypes()[i];
			context.removeInputDefinition(argName);
			DynamicBuilderInputDefinition def = context.findInputDefinition(argName);
			if (def == null)
			{
				def = context.addInputDefinition(argName, argPrompt, argName, 0, 1);
				def.setEditorClassName("com.valvatia.editor.uitools.widgets.BIndirectValue", false);
			}

			def.setPrompt(argPrompt);
			def.setVisible(true);


			String argTypeName = new StringBuffer("ArgumentType").append(Integer.toString(i+1)).toString();
			DynamicBuilderInputDefinition defArgType = context.findInputDefinition(argTypeName);
			if (defArgType == null)
			{
				defArgType = context.addInputDefinition(argTypeName, argTypeName, argTypeName, 0, 1);
				defArgType.setVisible(false);
			}
			defArgType.setString(infoHelper.getArgumentTypes()[i]);
		}

		// clear any argument sources beyond the method's argument count
		boolean bArgMismatch = false;
		// i enters equal to the argument count, and the post-increment makes the first name
		// checked count+1; with 2 arguments the loop checks ArgumentSource3 through
		// ArgumentSource20.
		while(i++ < 20) {
			String argName = new StringBuffer("ArgumentSource").append(i).toString();
			DynamicBuilderInputDefinition defArgSource = context.findInputDefinition(argName);
			if (defArgSource != null && defArgSource.getString() != null)
			{
				bArgMismatch = true;
				defArgSource.setString(null);
			}
		}

		// _ArgMismatch is optional; the warning appears only when a previously filled source was
		// cleared above, and it is hidden otherwise.
		DynamicBuilderInputDefinition defArgMismatch = context.findInputDefinition("_ArgMismatch");
		if (defArgMismatch != null)
		{
			if (bArgMismatch)
			{
	 			defArgMismatch.setString(ARG_MISMATCH_MSG);
	 			defArgMismatch.setVisible(true);
	 		}
	 		else
	 		{
	 			defArgMismatch.setString(null);
	 			defArgMismatch.setVisible(false);
	 		}
 		}

 		DynamicBuilderInputDefinition defPublic = context.findInputDefinition("Public");
		// Removing and re-adding the Public definition moves it to the end of builderInputDefs,
		// after any argument inputs added above.
		builderInputDefs.remove(defPublic);
		builderInputDefs.add(defPublic);
	}

	public void terminate()
	{
	}

    /**
     * Small debugging util method
     */
	public void dumpInput(String preamble, DynamicBuilderInputDefinition def)
	{
		Object obj = "null";
		// Picks the getter by type code (2 boolean, 0 string, 1 XML, 3 object); any other code
		// prints the text null.
		if (def.getType() == 2)
			obj = new Boolean(def.getBoolean());
		else
		if (def.getType() == 0)
			obj = def.getString();
		else
		if (def.getType() == 1)
			obj = def.getXml();
		else
		if (def.getType() == 3)
			obj = def.getObject();

		System.out.println( preamble + " name: " + def.getName() + " value: " + obj );
	}

    /**
     * Small debugging util method
     */
	public void dumpInputs(String preamble)
	{
		System.out.println(preamble);

		Iterator iterator =  builderInputDefs.iterator();
		while(iterator.hasNext())
		{
			DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition)iterator.next();
			dumpInput("  ",def);
		}
	}
}
