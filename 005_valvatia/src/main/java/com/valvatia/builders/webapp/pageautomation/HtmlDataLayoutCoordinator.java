/*
 * Shows either the snippet file input or the snippet text input depending on HtmlType, at
 * initialization and on every input change.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

public class HtmlDataLayoutCoordinator extends WebAppBaseCoordinator {

  public String initializeInputs(boolean isNewBuilderCall) {
    hideShow();
    return null;
  }

  public boolean processInputChange(DynamicBuilderInputDefinition changed) {
    hideShow();
    return true;
  }
  /**
   * A missing HtmlType or SnippetFile shows the file input; any other value shows the text input.
   */
  protected void hideShow() {
    DynamicBuilderInputDefinition file = this.context.findInputDefinition("SnippetFile");
    DynamicBuilderInputDefinition text = this.context.findInputDefinition("SnippetText");
    String selector = this.context.findInputDefinition("HtmlType").getString();
    if (selector==null || selector.equals("SnippetFile")) {
      file.setVisible(true);
      text.setVisible(false);
    } else {
      file.setVisible(false);
      text.setVisible(true);
    }
  }
}
