/*
 * A test coordinator whose input-change handler alternates on each call between hiding some
 * builder inputs and making all of them visible again while adding a new input definition.
 */
package com.valvatia.builderutilities;

import com.valvatia.editor.Coordinator;
import com.valvatia.editor.CoordinatorContext;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.util.Iterator;
import java.util.List;

public class TestCoordinator implements Coordinator {
	CoordinatorContext context;
	List builderInputDefs;
	BuilderInputs builderinputs;
	boolean someInvis = false;
	String str = "";
	/**
	 * Shared by all instances and parsed only while still null; a parse failure is printed and
	 * leaves it null, so the next constructor tries again.
	 */
	private static IXml edNode = null;

	public TestCoordinator() {
		if (edNode == null) {
			try {
				edNode = XmlUtil
						.parseXml("<Editor><UIType>TextInput</UIType><ExtraData>400</ExtraData></Editor>");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Must run before processInputChange, which reads both fields.
	 */
	public void setContext(CoordinatorContext context, List builderInputDefs) {
		this.context = context;
		this.builderInputDefs = builderInputDefs;
	}

	public String initializeInputs(boolean isNewBuilderCall) {
		return null;
	}

	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		if (someInvis) {
				someInvis = false;
			Iterator iter = builderInputDefs.iterator();
			while (iter.hasNext()) {
				DynamicBuilderInputDefinition biDef = (DynamicBuilderInputDefinition) iter.next();
                biDef.setVisible(true);									
			}
			// Grows by one "z" per reveal pass, so each added input gets a new name: inputz, then
			// inputzz.
			str = str + "z";
			context.addInputDefinition("input"+str, "Input "+str, "", 0, 1);
			return true;
		} else {
				someInvis = true;
				Iterator iter = builderInputDefs.iterator();
				// skip the first input
				if (iter.hasNext()) iter.next();
				while (iter.hasNext()) {
                    DynamicBuilderInputDefinition biDef = (DynamicBuilderInputDefinition) iter.next();
					// Advances twice per loop pass, so for inputs A..E the hidden ones are C and
					// E, and for A..D they are C and D.
					if (iter.hasNext()) biDef = (DynamicBuilderInputDefinition) iter.next();
                    biDef.setVisible(false);									
				}
		}
		return true;
	}

	public void terminate() {
	}

}
