/*
 * Fills the DataSource picker of a data paging assistant with the web app's non-hidden variables
 * that can supply paged data. These are XMLData variables and Object variables whose class is a
 * DataRetriever or a ResultSet. Any exception while building the list is printed, and the picker
 * argument is then not set. dumpInput and dumpInputs print input values to standard output.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.methods.DataRetriever;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;

public class DataPagingAssistantCoordinator extends WebAppBaseCoordinator {

	public DataPagingAssistantCoordinator() {
		super();
	}

	@Override
	public String initializeInputs(boolean isNewBuilderCall) {
		try {
			DynamicBuilderInputDefinition def = context
					.findInputDefinition("DataSource");
			WebApp webApp = getWebApp();

			ArrayList list = new ArrayList();
			Iterator vars = webApp.getVariables();
			while (vars.hasNext()) {
				Variable var = (Variable) vars.next();
				if (var.isHidden()) {
					continue;
				}
				String type = var.getType();
				if ("XMLData".equals(type)) {
					list.add(var.getName());
				} else if ("Object".equals(type)) {
					String clsName = var.getObjectClassName();
					if ((clsName != null && clsName.length() > 0
							&& isDataRetriever(clsName) || isResultSet(clsName))) {
						list.add(var.getName());
					}
				}
			}

			def.setArgument("ListDataObject", list);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void terminate() {
	}

	public boolean isDataRetriever(String clsName) {
		return isInstanceOf(clsName, DataRetriever.class);

	}

	public boolean isResultSet(String clsName) {
		return isInstanceOf(clsName, ResultSet.class);
	}

	/**
	 * Loads clsName through DynamicClassLoader and checks that it is cls or a subtype. A class
	 * that fails to load counts as no match rather than an error.
	 */
	private boolean isInstanceOf(String clsName, Class cls) {
		try {
			Class loadedClass = DynamicClassLoader.loadClass(clsName);

			if (!cls.isAssignableFrom(loadedClass)) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	public void dumpInput(String debugMessage, DynamicBuilderInputDefinition def) {
		Object value = "null";
		// Type codes 2, 0, 1 and 3 are read as boolean, string, XML and object; any other code
		// prints the text null.
		if (def.getType() == 2) {
			value = new Boolean(def.getBoolean());
		} else if (def.getType() == 0) {
			value = def.getString();
		} else if (def.getType() == 1) {
			value = def.getXml();
		} else if (def.getType() == 3) {
			value = def.getObject();
		}

		System.out.println(debugMessage + " name: " + def.getName() + " value: " + value);
	}

	public void dumpInputs(String debugMessage) {
		System.out.println(debugMessage);

		// Prints every input in builderInputDefs, each indented by two spaces.
		for (Iterator i = builderInputDefs.iterator(); i.hasNext();) {
			DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition) i.next();
			dumpInput("  ", def);
		}
	}
}
