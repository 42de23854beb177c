/*
 * Fills the AssistantName input's choice list with the names of web-app variables whose declared
 * object class is DataPagingAssistant.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaseDataPagingCoordinator extends WebAppBaseCoordinator {

	public BaseDataPagingCoordinator() {
	}

	public String initializeInputs(boolean isNewBuilderCall) {
		DynamicBuilderInputDefinition def = context.findInputDefinition("AssistantName");

		def.setArgument("ListDataObject", getDataPagingAssistants(getWebApp()));
		return null;
	}


	/**
	 * Matches the class name exactly as a string, so variables declared as any other class are not
	 * listed and those with no class name are skipped; an empty list comes back when none match.
	 */
	public static List getDataPagingAssistants(WebApp webApp) {
		String tgtCls = "com.valvatia.builders.webapp.methods.DataPagingAssistant";

		ArrayList assistantNames = new ArrayList();
		for (Iterator i = webApp.getVariables(); i.hasNext(); ) {
			Variable v = (Variable) i.next();
			String objCls = v.getObjectClassName();
			if (objCls != null && objCls.equals(tgtCls))
				 assistantNames.add(v.getName());
		}
		return assistantNames;
	}


}
