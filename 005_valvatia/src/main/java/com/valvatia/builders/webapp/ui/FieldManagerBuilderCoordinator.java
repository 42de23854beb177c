/*
 * Fills the PageName choice list with each page that has at least one matching variable. A
 * variable matches when its property named after the page contains "_FieldMapperHelper" past its
 * first character and its FormType property is "InputForm".
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Iterator;

public class FieldManagerBuilderCoordinator extends WebAppBaseCoordinator {
	public String initializeInputs(boolean isNewBuilderCall) {
		DynamicBuilderInputDefinition pageSelectionDef = context.findInputDefinition("PageName");
		ArrayList list = new ArrayList();
		WebApp webApp = getWebApp();
		for (Iterator pages = webApp.getPages(); pages != null && pages.hasNext();) {
			// The variable iterator is created again for every page because the inner loop
			// consumes it. The break adds a page at most once.
			Iterator variables = webApp.getVariables();
			Page pg = (Page) pages.next();
			while (variables.hasNext()) {
				Variable v = (Variable) variables.next();
				String ljoPropertyName = (String) v.getProperty(pg.getName());
				if (ljoPropertyName != null && ljoPropertyName.indexOf("_FieldMapperHelper") > 0) {
					String formType = (String) v.getProperty("FormType");
					if (formType.equals("InputForm")) {
						list.add(pg.getName());
						break;
					}
				}
			}
		}

		pageSelectionDef.setArgument("ListDataObject", list);
		return null;
	}
}
