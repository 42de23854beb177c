/*
 * Shows either the number or the date format inputs of a formatted text builder, depending on its
 * Type input, "Number" or "Date". initializeInputs sets visibility from the saved Type.
 * processInputChange does so again when Type changes, also clearing the formats of the kind just
 * hidden.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

/**
 * FormattedTextCoordinator
 * 
 * A custom coordinator for the formatted text builder.
 */

public class FormattedTextCoordinator extends WebAppBaseCoordinator {
  /**
   * These hold the last visibility chosen by processInputChange. A Type other than Date or Number
   * leaves them unchanged and reapplies them, which hides all three inputs before any Date or
   * Number choice.
   */
  boolean visNumberOutputFormat = false;
  boolean visDateOutputFormat = false;
  boolean visDateInputFormat = false;

  static final String NUMBER = "Number";
  static final String DATE = "Date";
  
  public String initializeInputs(boolean isNewBuilderCall) {
    DynamicBuilderInputDefinition typeDef = context.findInputDefinition("Type");
    String type = typeDef.getString();
    // An empty Type is saved as Number, so a new call shows only NumberOutputFormat.
    if (type == null || type.length() == 0) {
      typeDef.setString(NUMBER);
      type = NUMBER;
    }
    if (type.equals(DATE)) {
      setBuilderInputVisible("DateOutputFormat", true);
      setBuilderInputVisible("DateInputFormat", true);
      setBuilderInputVisible("NumberOutputFormat", false);
    }
    else if (type.equals(NUMBER)) {
      setBuilderInputVisible("DateOutputFormat", false);
      setBuilderInputVisible("DateInputFormat", false);
      setBuilderInputVisible("NumberOutputFormat", true);
    }
    return null;
  }

  public boolean processInputChange(DynamicBuilderInputDefinition changed) {
    if (changed == null) return false;
    // The value is trimmed, so " Date " counts as Date.
    String changedValue = changed.getString();
    if (changedValue != null) {
      changedValue = changedValue.trim();
    }
    else {
      changedValue = "";
    }
    String changedName = changed.getName();
    if (changedName == null) return false;
    if (changedName.equals("Type")) {
      if (changedValue.equals(DATE)) {
        visDateOutputFormat = true;
        visDateInputFormat = true;
        visNumberOutputFormat = false;
        setBuilderInputText("NumberOutputFormat", null);
      }
      else if (changedValue.equals(NUMBER)) {
        visDateOutputFormat = false;
        visDateInputFormat = false;
        visNumberOutputFormat = true;
        setBuilderInputText("DateInputFormat", null);
        setBuilderInputText("DateOutputFormat", null);
      }
      setBuilderInputVisible("DateOutputFormat", visDateOutputFormat);
      setBuilderInputVisible("DateInputFormat", visDateInputFormat);
      setBuilderInputVisible("NumberOutputFormat", visNumberOutputFormat);
      return true;
    }
    return false;
  }

  /**
   * Both helpers ignore names that have no definition.
   */
  private void setBuilderInputText(String name, String value) {
    DynamicBuilderInputDefinition def = context.findInputDefinition(name);
    if (def != null) {
      def.setString(value);
    }
  }

  private void setBuilderInputVisible(String name, boolean visible) {
    DynamicBuilderInputDefinition def = context.findInputDefinition(name);
    if (def != null) {
      def.setVisible(visible);
    }
  }
}
