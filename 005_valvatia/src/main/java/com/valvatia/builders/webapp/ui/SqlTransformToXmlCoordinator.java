package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;

/**
 * Shows or hides the paging and row-count inputs according to the selected transform result.
 */
public class SqlTransformToXmlCoordinator extends WebAppBaseCoordinator {
  /***************************************************************************/
  /* ATTRIBUTES                                                              */
  /***************************************************************************/

  protected DynamicBuilderInputDefinition transformResult;
  /**
   * These are filled by initializeInputs and dereferenced without null checks. So initializeInputs
   * must run first, and all four inputs must exist.
   */
  protected DynamicBuilderInputDefinition allowDataRetrieverConversion;
  protected DynamicBuilderInputDefinition rowCountCalculation;
  protected DynamicBuilderInputDefinition rowCountCustomValue;

  /***************************************************************************/
  /* HELPER METHODS                                                          */
  /***************************************************************************/

  /**
   * Helper method to set the visibility of input definition fields for this
   * builder.
   */
  protected boolean setInputVisibility() {
    String value = StringUtil.normalize(transformResult.getString());
    boolean isVisible = "PagedXmlDataRetriever".equals(value);

    // set the visibility of inputs that relate to the type of transform result
    allowDataRetrieverConversion.setVisible(isVisible);
    rowCountCalculation.setVisible(isVisible);

    // set the visibility of inputs that relate to the type of transform result
    // and the row count calculation
    value = StringUtil.normalize(rowCountCalculation.getString());
    // The custom row count value is shown only for a PagedXmlDataRetriever result with the
    // "Custom" calculation.
    isVisible = isVisible && "Custom".equals(value);
    rowCountCustomValue.setVisible(isVisible);

    // This always returns true, so every input change refreshes the table of contents.
    return true;
  }

  /**
   * Return a flag indicating whether the selected result transform should
   * generate paged XML.
   */
  public boolean isPagedTransform() {
    return "PagedXmlDataRetriever".equals(transformResult.getString());
  }

  /***************************************************************************/
  /* METHODS                                                                 */
  /***************************************************************************/

  /**
   * Initialize the Sql Transform to XML builder.
   *
   * @param isNewBuilderCall flag indicating whether this is a new builder call
   * @return null
   */
  @Override
  public String initializeInputs(boolean isNewBuilderCall) {
    transformResult = context.findInputDefinition("TransformResult");
    allowDataRetrieverConversion = context.findInputDefinition("AllowDataRetrieverConversion");
    rowCountCalculation = context.findInputDefinition("RowCountCalculation");
    rowCountCustomValue = context.findInputDefinition("RowCountCustomValue");

    // set the values of the inputs that relate to a PagedXmlDataRetriever
    if (isNewBuilderCall) {
      // New builder calls start with conversion off. Existing calls with no stored value default
      // to on for a paged result and off otherwise. Stored values are kept.
      allowDataRetrieverConversion.setBoolean(false);
    } else if (isPagedTransform() &&
               (StringUtil.normalize(allowDataRetrieverConversion.getString()) == null)) {
      allowDataRetrieverConversion.setBoolean(true);
    } else if (StringUtil.normalize(allowDataRetrieverConversion.getString()) == null) {
      allowDataRetrieverConversion.setBoolean(false);
    }

    // This runs after the defaults are set, so visibility reflects them.
    setInputVisibility();

    return null;
  }

  /**
   * This method is called for each input that has a setting by the developer.
   * This method is not called for output defintions found in the builder
   * definition. These are not settable by the Studio developer.
   *
   * @param changed input definition whose value has changed
   * @return flag indicating whether to refresh the toc in studio.
   */
  @Override
  public boolean processInputChange(DynamicBuilderInputDefinition changed) {
    return setInputVisibility();
  }
}
