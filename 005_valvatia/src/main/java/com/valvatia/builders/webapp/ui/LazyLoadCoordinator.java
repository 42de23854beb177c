/*
 * Recomputes which wait page, load event and check interval inputs are visible, both on dialog
 * open and on every input change, and always requests a refresh.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

public class LazyLoadCoordinator extends WebAppBaseCoordinator {

  public String initializeInputs(boolean isNewBuilderCall) {
    showHide();
    return super.initializeInputs(isNewBuilderCall);
  }

  public boolean processInputChange(DynamicBuilderInputDefinition changed) {
    showHide();
    return true;
  }

  private void showHide() {
    DynamicBuilderInputDefinition useTheme = context.findInputDefinition("UseTheme");
    DynamicBuilderInputDefinition waitPage = context.findInputDefinition("WaitPage");
    DynamicBuilderInputDefinition loadRule = context.findInputDefinition("LoadRule");
    DynamicBuilderInputDefinition loadEvent = context.findInputDefinition("LoadEventName");
    DynamicBuilderInputDefinition checkInterval = context.findInputDefinition("CheckInterval");

    // WaitPage hides under a theme. LoadEventName shows only when LoadRule is exactly event, and
    // CheckInterval shows in every other case, including a null rule, so exactly one of the two is
    // visible.
    waitPage.setVisible(!useTheme.getBoolean());
    loadEvent.setVisible("event".equals(loadRule.getString()));
    checkInterval.setVisible(!"event".equals(loadRule.getString()));
  }

}
