package com.valvatia.builders.webapp.ui;

import com.valvatia.generation.DynamicBuilderInputDefinition;

/**
 * Shows InputMappings only for model actions.
 */
public class FormSubmitActionCoordinator extends ActionBuilderCoordinator {
  public boolean setControlVisibility() {
    // Base visibility runs first, then InputMappings is overridden; the base result is returned
    // unchanged.
    boolean rv = super.setControlVisibility();
    
    DynamicBuilderInputDefinition def =
      context.findInputDefinition("IsModelAction");
    boolean isModelAction = def.getBoolean();
    boolean showArgs = false;
    if (isModelAction) {
      showArgs = true;
    } 
    
    def = context.findInputDefinition("InputMappings");
    def.setVisible(showArgs);
    return rv;
  }
  
  /**
   * From base class (non-Javadoc)
   *
   * @see com.valvatia.builders.webapp.ui.ActionBuilderCoordinator#setEvalTypeVisibility()
   */
  protected void setEvalTypeVisibility() {
    DynamicBuilderInputDefinition def = context.findInputDefinition("EarlyArgumentEvaluation");

    // The input may be absent from this builder's definition.
    if (def != null) {
      
      // hide for form submit action.  There is no code generated in
      // the code section to evaluate arguments.
      def.setVisible(false);
    }
  }
}
