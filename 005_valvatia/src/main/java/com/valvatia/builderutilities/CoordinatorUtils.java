package com.valvatia.builderutilities;

import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.util.Map;

// Helper routines for Coordinators.
public class CoordinatorUtils {
  
  /**
   * The name for the argument that defines the list of cell editors for a ListWidget.
   */
  public static final String CELL_EDITORS = "cellEditors";
  
  /**
   * The name for the argument that defines a list of input editors for a ListWithInInputsWidget.
   */
  public static final String INPUT_EDITORS = "inputEditors";
  
  /**
   * Convenience method for setting a Boolean value.
   * @param xml The parent xml used to get the child element.
   * @param name The name of the element, used in the xpath expression.
   * @param b The boolean value.
   * @see #setChildArgumentValue(IXml, String, String)
   * @return True if the editor was found and the value was changed.  Return false if the value was not changed or
   * the editor cannot be found,
   */
  public static boolean setChildArgumentValue(IXml xml, String name, boolean b) {
    return setChildArgumentValue(xml, name, String.valueOf(b));
  }
  
  /**
   * Set the value of the Argument element given the name attribute value and the argument parent element xml.
   * @param xml The parent xml used to get the child Argument element.
   * @param name The name attribute value of the Argument element to get.
   * @param value The value to set. 
   * @return True if the editor was found and the value was changed. Return false if the value was not changed or
   * the editor cannot be found,
   */
  public static boolean setChildArgumentValue(IXml xml, String name, String value) {
    boolean valueChanged = false;
    // The XPath matches any descendant with this name attribute, not only Argument elements, and
    // the first match is used.
    IXml visibleElement = xml.findElement(".//*[@name='"+ name + "']");
    if (visibleElement != null) {
      // The text is set, and true returned, only when it differs from the current text.
      if (!value.equals(visibleElement.getText())) {
        valueChanged = true;
        visibleElement.setText(value);
      }
    }
    return valueChanged;
  }

  /**
   * Get the input editor that has the specified name argument.
   * @param inputDefinition The base input definition used to get the input editors.
   * @param name The name of the input editor to get
   * @return The input editor.
   */
  public static IXml getCellEditorXml(DynamicBuilderInputDefinition inputDefinition, String name) {
    // Get the inputEditors if they exist, otherwise return null.
    IXml inputEditors = (IXml) inputDefinition.getArguments().get(CoordinatorUtils.INPUT_EDITORS);
    // Returns null when there are no inputEditors or no editor matches. Each editor is expected to
    // carry a name Argument.
    if (inputEditors != null) {
      // Find the inputEditor whose name argument matches.
      for (IXml editor = inputEditors.getFirstChildElement(); 
                                              editor != null; editor = editor.getNextSiblingElement()) {
        // find inputEditor name
        if (name.equals(editor.findElement(".//Argument[@name='name']").getText())) {
          return editor;
        }
      }
    }
    return null;
  }
  /**
   * Reset the inputEditor element so that some changes are seen.
   * @param inputDefinition
   */
  public static void resetXmlInputEditors(DynamicBuilderInputDefinition inputDefinition) {
    // Passes the existing value back through setArgument so that its change handling runs.
    inputDefinition.setArgument(INPUT_EDITORS, inputDefinition.getArguments().get(INPUT_EDITORS));
  }

  /**
   * Update the List Widget argument.
   * @param inputDef The input definition.
   * @param argumentName The name of the attribute to replace.
   * @param argumentData The value to set.
   */
  public static void updateListCellEditors(DynamicBuilderInputDefinition inputDef, String argumentName,
      String argumentData) {
    // Null arguments, missing cellEditors, or a missing named Argument all leave the definition
    // unchanged.
    if (inputDef == null || argumentName == null || argumentData == null)
      return;
    Map m = inputDef.getArguments();
    IXml editors = (IXml) m.get(CELL_EDITORS);
    if (editors != null) {
      // The clone is edited and then stored with setArgument, rather than changing the stored xml
      // in place.
      editors = editors.cloneElement();
      IXml listData = editors.findElement(StringUtil.strcat("//Argument[@name='", argumentName, "']"));
      if (listData == null)
        return;
      listData.setText(argumentData);
      inputDef.setArgument(CELL_EDITORS, editors);
    }
  }
}
