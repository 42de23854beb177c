/*
 * Manages the table builder's editor inputs for row defaults and group indentation. A new call
 * gets RowIndex "0" and RowCount "10", with DataRowIndent hidden. A saved call shows DataRowIndent
 * only when GroupByFirstColumn is exactly "true". processInputChange keeps that rule as the input
 * changes and clears the indent when grouping is turned off.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

import java.util.Iterator;

public class TableCoordinator extends WebAppBaseCoordinator {
    public String initializeInputs(boolean isNewBuilderCall) {
        if (isNewBuilderCall) {
            setBuilderInputText("RowIndex", "0");
            setBuilderInputText("RowCount", "10");
            setBuilderInputVisibile("DataRowIndent", false);
        } else {
            // Reads through getBuilderInputText, so a "SelectItem" argument takes precedence over
            // the stored string.
            String groupData = getBuilderInputText("GroupByFirstColumn");
            boolean visible = false;
            if (groupData != null && groupData.equals("true")) {
                visible = true;
            }
            setBuilderInputVisibile("DataRowIndent", visible);
        }
        return null;
    }

    public boolean processInputChange(DynamicBuilderInputDefinition changed) {
        String changedName = changed.getName();
        if (changedName.equals("GroupByFirstColumn")) {
            boolean visible = false;
            // Reads the changed input's own string, not a "SelectItem" argument. Only the exact
            // value "true" shows the indent; "false" or any other value clears and hides it.
            if (changed.getString().equals("true")) {
                visible = true;
            } else {
                setBuilderInputText("DataRowIndent", null);
            }
            setBuilderInputVisibile("DataRowIndent", visible);
            return true;
        }
        // Any other input is left to the caller.
        return false;
    }

    private void setBuilderInputVisibile(String name, boolean visible) {
        DynamicBuilderInputDefinition def = this.context.findInputDefinition(name);
        if (def != null) {
            def.setVisible(visible);
        }
    }

    public void terminate() {
    }

    /**
     * Prefers the "SelectItem" argument over the string value and returns null when the input is
     * missing.
     */
    private String getBuilderInputText(String name) {
        String value = null;
        DynamicBuilderInputDefinition def = this.context.findInputDefinition(name);
        if (def != null) {
            value = (String) def.getArguments().get("SelectItem");
            if (value == null) {
                value = def.getString();
            }
        }
        return value;
    }

    private void setBuilderInputText(String name, String value) {
        DynamicBuilderInputDefinition def = this.context.findInputDefinition(name);
        if (def != null) {
            def.setString(value);
        }
    }

    /**
     * Picks the getter by type code; any unmatched code prints the literal "null".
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
        System.out.println(new StringBuffer(String.valueOf(debugMessage)).append(" ").append("name: ").append(def.getName()).append(" value: ").append(value).toString());
    }

    /**
     * Prints the message, then one indented line per entry in the inherited builderInputDefs
     * collection.
     */
    public void dumpInputs(String debugMessage) {
        System.out.println(debugMessage);
        Iterator i = this.builderInputDefs.iterator();
        while (i.hasNext()) {
            dumpInput("  ", (DynamicBuilderInputDefinition) i.next());
        }
    }
}
