/*
 * Shows or hides the FirstValue, SecondValue and MethodBody inputs depending on the ComparisonType
 * input. Initialization and a change to ComparisonType both run the same showHide routine, so
 * visibility is set on first display and refreshed after each comparison-type change.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

    public class VisibilitySetterCoordinator extends WebAppBaseCoordinator {
       
        public String initializeInputs(boolean isEditorEntryPointCall)
        {
           showHide();
           return null;
        }
        public boolean processInputChange(DynamicBuilderInputDefinition changedInput)
        {
           // Only a ComparisonType change recomputes visibility and returns true; changes to other
           // inputs return false and leave visibility as it is.
           if (changedInput != null && changedInput.getName().equals("ComparisonType"))
           {
              showHide();
              return true;
           }
           return false;
        }
        private void showHide()
        {
           DynamicBuilderInputDefinition comparisonType = context.findInputDefinition("ComparisonType");
           // A missing ComparisonType input is treated as an empty type, which falls through to
           // the final branch and hides all three inputs.
           String type = comparisonType == null ? "" : comparisonType.getString();
           DynamicBuilderInputDefinition firstValue = context.findInputDefinition("FirstValue");
           DynamicBuilderInputDefinition secondValue = context.findInputDefinition("SecondValue");
           DynamicBuilderInputDefinition methodBody = context.findInputDefinition("MethodBody");

           if (type.equals("HideWhenFalse"))
           {
              // Testing a single value for false needs only FirstValue.
              firstValue.setVisible(true);
              secondValue.setVisible(false);
              methodBody.setVisible(false);
           }
           else if (type.equals("HideWhenEqual") || type.equals("HideWhenNotEqual"))
           {
              // Both equality comparisons need a value on each side, so both value inputs are
              // shown.
              firstValue.setVisible(true);
              secondValue.setVisible(true);
              methodBody.setVisible(false);
           }
           else if (type.equals("InlineMethod"))
           {
              firstValue.setVisible(false);
              secondValue.setVisible(false);
              methodBody.setVisible(true);
              String body = methodBody.getString();
              // The sample method is seeded only while the body is null, so text already entered,
              // even an empty string, is kept.
              if (body == null)
              {
                 body = "{\r\n" +
                        "  boolean result = false;\r\n" +
                        "  /* Code Sample\r\n" +
                        "  String testVal = (String)webAppAccess.callMethod(\"SomeMethod\");\r\n"+
                        "  if (testVal == null || testVal.equals(\"val1\"))\r\n" +
                        "     result = true;\r\n" +
                        "  */\r\n" +
                        "  return result;\r\n" +
                        "}";

                 methodBody.setString(body);
              }
           }
           else 
           {
              // Any unrecognised type, including an empty one, hides every dependent input.
              firstValue.setVisible(false);
              secondValue.setVisible(false);
              methodBody.setVisible(false);
           }

        }

    }
