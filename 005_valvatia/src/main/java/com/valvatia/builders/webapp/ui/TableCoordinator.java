/*
 * Manages a table builder's editor inputs. A new call gets RowIndex "0" and RowCount "10", and
 * DataRowIndent starts hidden. For existing calls and later edits, DataRowIndent is shown only
 * while GroupByFirstColumn is exactly "true", and turning grouping off also clears its value.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

import java.util.Iterator;

public class TableCoordinator extends WebAppBaseCoordinator {

	/**
	 * Returns null on both paths. The defaults are written only for a new call, so saved row
	 * settings are never overwritten.
	 */
	public String initializeInputs(boolean isNewBuilderCall) {
		if (isNewBuilderCall) {

			// Set the default value for row count and range
			setBuilderInputText("RowIndex", "0");
			setBuilderInputText("RowCount", "10");
			setBuilderInputVisibile("DataRowIndent", false);
		} else {
			// Reads the "SelectItem" argument first and falls back to the stored string.
			String groupData = getBuilderInputText("GroupByFirstColumn");
			boolean visible = false;
			if (groupData != null && groupData.equals("true")) {
				visible = true;
			}

			setBuilderInputVisibile("DataRowIndent", visible);
		}
		return null;
	}

	/**
	 * Handles only GroupByFirstColumn and returns false for every other input. The value is not
	 * trimmed, so " true" or "TRUE" hides DataRowIndent and clears it.
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		String changedName = changed.getName();
		if (changedName.equals("GroupByFirstColumn")) {
			boolean visible = false;
			if ("true".equals(changed.getString())) {
				visible = true;
			} else { 
				setBuilderInputText("DataRowIndent", null);
			}
			setBuilderInputVisibile("DataRowIndent", visible);
			return true;
		}
		
		return false;
	}

	private void setBuilderInputVisibile(String name, boolean visible) {
		DynamicBuilderInputDefinition def = context.findInputDefinition(name);
		if (def != null) {
			def.setVisible(visible);
		}
	}

	public void terminate() {
	}

	/**
	 * Returns null when the input has no definition.
	 */
	private String getBuilderInputText(String name) {
		String value = null;
		DynamicBuilderInputDefinition def = context.findInputDefinition(name);
		if (def != null) {
			value = (String) def.getArguments().get("SelectItem");
			if (value == null) {
				value = def.getString();
			}
		}
		return value;
	}

	private void setBuilderInputText(String name, String value) {
		DynamicBuilderInputDefinition def = context.findInputDefinition(name);
		if (def != null) {
			def.setString(value);
		}
	}

	/**
	 * Type codes pick the matching getter. Unknown codes print "null".
	 */
	public void dumpInput(String debugMessage, DynamicBuilderInputDefinition def) {
		Object value = "null";
		if (def.getType() == 2) {
			value = new Boolean(def.getBoolean());
		} else if (def.getType() == 0) {
			value = def.getString();
		} else if (def.getType() == 1) {
			value = def.getXml();
		} else if (def.getType() == 3) {
			value = def.getObject();
		}
		System.out.println(
			debugMessage
				+ " name: "
				+ def.getName()
				+ " value: "
				+ value);
	}

	public void dumpInputs(String debugMessage) {
		System.out.println(debugMessage);
		for (Iterator i = builderInputDefs.iterator(); i.hasNext();) {
			DynamicBuilderInputDefinition def =
				(DynamicBuilderInputDefinition) i.next();
			dumpInput("  ", def);
		}
	}

}
