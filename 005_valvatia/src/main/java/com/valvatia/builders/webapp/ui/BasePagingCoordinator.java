/*
 * Fills the AssistantName input's choice list with the names of web-app variables whose current
 * value is a PagingAssistant or a subclass of it.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BasePagingCoordinator extends WebAppBaseCoordinator {

	public BasePagingCoordinator() {
	}

	public String initializeInputs(boolean isNewBuilderCall) {
		DynamicBuilderInputDefinition def = context.findInputDefinition("AssistantName");

		def.setArgument("ListDataObject", getPagingAssistants(getWebApp()));
		return null;
	}


	public static List getPagingAssistants(WebApp webApp) {
		ArrayList assistantNames = new ArrayList();
		// If the class cannot be loaded or any step throws, the names collected up to that point
		// are returned.
		try {
			Class asstClass = Class.forName("com.valvatia.builders.webapp.methods.PagingAssistant");

			for (Iterator i = webApp.getVariables(); i.hasNext(); ) {
				Variable v = (Variable) i.next();
				Object object = v.getValue();
				// The check is on the runtime value rather than a declared name, so variables
				// whose value is null are skipped.
				if (object != null && asstClass.isAssignableFrom(object.getClass()))
					 assistantNames.add(v.getName());
			}
		}
		catch (Exception x) {
			;
		}
		return assistantNames;
	}
}
