/*
 * Checks CreateVariableFromName only for a new builder call; when an existing call is reopened,
 * its stored value is left unchanged.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

/**
 * Manages the Localized Resource Builder
 */
public class LocalizedResourceCoordinator
    extends WebAppBaseCoordinator
{
  /**
   * Performs initialize inputs
   */
  public String initializeInputs(boolean isNewBuilderCall)
  {

    DynamicBuilderInputDefinition typeDef = context.findInputDefinition("CreateVariableFromName");

    if (isNewBuilderCall)
    {
      typeDef.setBoolean(true);
    }

    return null;
  }
}
