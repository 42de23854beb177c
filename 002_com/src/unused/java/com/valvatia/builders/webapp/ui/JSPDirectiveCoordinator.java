/*
 * Shows only the inputs that belong to the directive chosen in DirectiveName. Inputs with a group
 * ID that differs from the selection are hidden, and ungrouped inputs always stay visible. This
 * runs when the dialog initializes and whenever DirectiveName changes. On terminate, hidden inputs
 * named with an attr_ prefix have their values removed, so attributes of directives that were not
 * chosen are not stored.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

import java.util.Iterator;

/**
 * Coordinator for the "JSP Directive" Builder.
 * 
 */
public class JSPDirectiveCoordinator
    extends WebAppBaseCoordinator
{
  /**
   * Initializes the local values against the builder inputDef's
   */
  public String initializeInputs(boolean isNewBuilderCall)
  {
    DynamicBuilderInputDefinition directiveNameDef = context.findInputDefinition("DirectiveName");
    String directiveName = directiveNameDef.getString();
    updateGroups(directiveName);
    return null;
  }
  
  /**
   * Processes builderInputs value change event.
   */
  public boolean processInputChange(DynamicBuilderInputDefinition changed)
  {
    // Only DirectiveName affects the layout; all other changes return false.
    if (!changed.getName().equals("DirectiveName"))
      return false;

    updateGroups(changed.getString());
    return true;
  }

  private void updateGroups(String selectedGroup)
  {
    for (Iterator iterator = builderInputDefs.iterator(); iterator.hasNext();)
    {
      DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition)iterator.next();
      String groupName = def.getGroupID();
      // An input with a null group ID is always shown. If selectedGroup is null, equals returns
      // false, so every grouped input is hidden.
      if (groupName != null && !groupName.equals(selectedGroup))
      {
        def.setVisible(false);
      }
      else
      {
        def.setVisible(true);
      }
    }
  }
  
  public void terminate()
  {
    for (Iterator iterator = builderInputDefs.iterator(); iterator.hasNext();)
    {
      DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition)iterator.next();
      // Relies on the visibility set by updateGroups; hidden inputs without the attr_ prefix keep
      // their values.
      if (!def.isVisible() && def.getName().startsWith("attr_"))
      {
        def.removeValue();
      }
    }
  }

  /**
   * Debug output that also prints the group ID, which is useful for checking the grouping logic.
   */
  public void dumpInput(String debugMessage, DynamicBuilderInputDefinition def)
  {
    Object value = "null";
    if (def.getType() == 2)
      value = new Boolean(def.getBoolean());
    else if (def.getType() == 0)
      value = def.getString();
    else if (def.getType() == 1)
      value = def.getXml();
    else if (def.getType() == 3)
      value = def.getObject();

    System.out.println(debugMessage + " name: " + def.getName() + " value: " + value + " group: " + def.getGroupID());
  }

  public void dumpInputs(String debugMessage)
  {
    System.out.println(debugMessage);
    for (Iterator iterator = builderInputDefs.iterator(); iterator
        .hasNext();)
    {
      DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition) iterator.next();
      
      dumpInput("  ", def);

    } // for
  } // dumpInputs
}
