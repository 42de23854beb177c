/*
 * Shows or hides "SecondValue" and "ThirdValue" according to how many operands the chosen
 * "ComparisonType" needs. The count is recomputed at initialisation and after each non-null input
 * change.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

public class ConditionalActionCoordinator extends WebAppBaseCoordinator {

  public String initializeInputs(boolean isNewBuilderCall) {
    setVisibility();
    return null;
  }

  public boolean processInputChange(DynamicBuilderInputDefinition changed) {
    if (changed == null) {
      return false;
    }
    setVisibility();
    return true;
  }

  private void setVisibility() {
    DynamicBuilderInputDefinition op   = context.findInputDefinition("ComparisonType");
    DynamicBuilderInputDefinition arg2 = context.findInputDefinition("SecondValue");
    DynamicBuilderInputDefinition arg3 = context.findInputDefinition("ThirdValue");

    // For "IS_EQUAL" the count is 2, so "SecondValue" is shown and "ThirdValue" hidden;
    // "IS_BETWEEN" shows both.
    int numArgs = getArgumentCount(op.getString());

    if (numArgs < 3) {
      arg3.setVisible(false);
    } else {
      arg3.setVisible(true);
    }

    if (numArgs < 2) {
      arg2.setVisible(false);
    } else {
      arg2.setVisible(true);
    }
  }

  public static int getArgumentCount(String op) {
    if (op == null) {
      return 1;
    }
    // Any operation containing "${" counts as three operands, and this check comes before the
    // named operations.
    if (op.indexOf("${") >= 0) {
      return 3;
    }

    // IS_TRUE and IS_FALSE need no second or third value.
    if (op.equals("IS_TRUE") || op.equals("IS_FALSE")) {
      return 1;

    } else if (op.equals("IS_EQUAL") || op.equals("IS_NOT_EQUAL") || op.equals("IS_GREATER_THAN") || op.equals("IS_LESS_THAN")) {
      return 2;

    } else if (op.equals("MATCHES")) {
      return 2;

    } else if (op.equals("IS_BETWEEN")) {
      return 3;

    } else {
      // An unrecognised operation is printed and treated as needing one operand.
      System.out.println("!!!! bogus operation: " + op);
      return 1;
    }
  }

}
