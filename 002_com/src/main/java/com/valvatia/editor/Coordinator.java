package com.valvatia.editor;

import com.valvatia.generation.DynamicBuilderInputDefinition;

import java.util.List;

/**
 * Coordinates the UI for the details of a single BuilderCall
 */
public interface Coordinator
{
  /**
   * Called before initializeInputs, which expects both the context and the inputs to be in place
   * already.
   */
  void setContext(CoordinatorContext context, List inputs);

  // This will be called by the context after setup and the setting of the inputs
  // Should set all UI elements to their initial state based on the inputs 
  // in this context.
  
  // Should return an error string or null if success.
  String initializeInputs(boolean editableInputList);

  // Called when any Input changes. Return true to reinitialize the Inputs.
  boolean processInputChange(DynamicBuilderInputDefinition input);
  
  // Called when terminating the dialog
  void terminate();
  
}
