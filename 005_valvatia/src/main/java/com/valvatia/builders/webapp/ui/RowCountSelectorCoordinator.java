package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;

/**
 * Coordinator that shows the custom row count input only when the calculation selector is visible
 * and set to Custom.
 */
public class RowCountSelectorCoordinator extends WebAppBaseCoordinator {
    /**
     * Updates the visibility of the custom row count input, then
     * continues with the base class initialization.
     * 
     * @param isNewBuilderCall
     *            set to true if the builder is being added to the service, set
     *            to false if the builder is being edited.
     * @return the result of the base class initialization.
     */
  @Override
  public String initializeInputs(boolean isNewBuilderCall) {
      // Visibility is set before the base class initialization runs.
      showHide();
	  return super.initializeInputs(isNewBuilderCall);
  }

  /**
     * Updates the visibility of the custom row count input after
     * any input change.
     * 
     * @param changed		The input definition that has changed or null if
     * 	one or more inputs
     * have changed.
     * @return						always true.
     */
  @Override
  public boolean processInputChange(DynamicBuilderInputDefinition changed) {
      // Visibility is recomputed on every change, including a null change, and true is always
      // returned.
      showHide();
      return true;
  }

	
  private void showHide() {
      DynamicBuilderInputDefinition selector = this.context.findInputDefinition(ROW_COUNT_CALCULATION);
      // Without a selector input nothing is changed.
      if (selector == null) {return;}
      String calcType = selector.getString();
      // An empty selection counts as Auto, which hides the custom value.
      if (StringUtil.isEmpty(calcType)) {calcType = AUTO;}
      // A hidden selector also hides the custom value, even when Custom is stored.
      boolean showCustomSize = selector.isVisible() && CUSTOM.equals(calcType);
      safeSetVisible(ROW_COUNT_CUSTOM_VALUE, showCustomSize);
  }
  
  private static final String ROW_COUNT_CALCULATION = "RowCountCalculation";
  private static final String ROW_COUNT_CUSTOM_VALUE = "RowCountCustomValue";
  private static final String AUTO = "Auto";
  private static final String CUSTOM = "Custom";

}
