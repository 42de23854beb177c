/*
 * Coordinates the dialog of a builder that creates an input form. initializeInputs stores every
 * input definition in the shared defs holder, and processInputChange then reacts to edits of the
 * input method, the theme flag and the sample page name. Both paths end in updateVisibility and
 * manageHtmlGenButtons, so visibility and the sample-page message are always recomputed from
 * current input values rather than tracked separately. initializeInputs must run before
 * processInputChange, because the change handler compares the changed definition by identity
 * against fields filled there.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.pageautomation.DataPageCoordinator;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.util.DataServiceUtils;

import java.io.File;

public class InputFormCoordinator extends WebAppBaseCoordinator {

  /**
   * Holds references that are looked up once per dialog, and every other method reads them, so
   * they stay null until initializeInputs has run.
   */
  InputDefinitions defs = new InputDefinitions();

  @Override
  public String initializeInputs(boolean isNewBuilderCall) {
    // look up the builder input definitions
    defs.name = context.findInputDefinition("Name");
    defs.inputMethod = context.findInputDefinition("InputMethod");
    defs.inputPageVariable = context.findInputDefinition("InputPageVariable");
    defs.inputSuccessAction = context.findInputDefinition("InputSuccessAction");
    defs.inputPageURL = context.findInputDefinition("InputPageURL");
    defs.inputPageHTMLTemplate = context.findInputDefinition("InputPageHTMLTemplate");
    defs.inputPageStyleSheetOverride = context.findInputDefinition("InputPageStyleSheetOverride");
    defs.enableInputValidation = context.findInputDefinition("EnableInputValidation");
    defs.inputSubmitText = context.findInputDefinition("InputSubmitText");
    defs.resourceBundleName = context.findInputDefinition("ResourceBundleName");
    defs.createSampleInputPage = context.findInputDefinition("CreateSampleInputPage");
    defs.createSampleMessage = context.findInputDefinition("CreateSampleMessage");
    defs.createMain = context.findInputDefinition("CreateMain");
    defs.useTheme = context.findInputDefinition("UseTheme");

    // on a new builder call, default the template and create a main only if none exists yet
    if (isNewBuilderCall) {
      DataPageCoordinator.initializeHTMLTemplateFileField("InputPageHTMLTemplate", context);
      Method mainMethod = getWebApp().getMethod("main");
      ActionList actionList = getWebApp().getActionList("main");
      // Checks the web app for an existing method or action list named main. CreateMain defaults
      // to true only when neither exists, so a new call does not propose a second main.
      defs.createMain.setBoolean((mainMethod == null && actionList == null));
    }

    // Runs after the lookups, so a reopened call shows the message and visibility that match its
    // saved values.
    manageHtmlGenButtons();
    updateVisibility();

    return null;
  }

  @Override
  public boolean processInputChange(DynamicBuilderInputDefinition changed) {
    // Keeps the base class's refresh decision, and the branches below can only raise it to true.
    boolean retval = super.processInputChange(changed);

    if ((changed == defs.inputMethod) ||
        (changed == defs.useTheme)) {
      updateVisibility();
      retval = true; // force an up level refresh
    } else if (changed == defs.createSampleInputPage) {
      String filename = changed.getInputEditor().getStringData();
      // Appends ".html" to a non-blank name when no dot follows the last path separator. For example,
      // "input" becomes "input.html", while "input.htm" is kept as typed.
      if (filename != null && filename.trim().length() > 0
          && filename.lastIndexOf('.') <= filename.lastIndexOf(File.separatorChar))
        filename += ".html";
      // Writes the name back even when it is unchanged, then regenerates the message that quotes
      // it.
      changed.setString(filename);
      manageHtmlGenButtons();
      retval = true;
    }
    return retval;
  }
  

  private void updateVisibility(){
      boolean usingDataService = false;
      String inputMethodName = defs.inputMethod.getString();
      
      if (DataServiceUtils.isDataService(inputMethodName)) {
        usingDataService = true;
      }

      // The page variable input shows only for a non-empty input method that is not a data
      // service, so an empty method name hides it just as a data service name does.
      defs.inputPageVariable.setVisible(!usingDataService && !StringUtil.isEmpty(inputMethodName));

      // While a theme is in use, the template, style sheet override and URL inputs are hidden
      // together.
      boolean isVisible = !defs.useTheme.getBoolean();
      defs.inputPageHTMLTemplate.setVisible(isVisible);
      defs.inputPageStyleSheetOverride.setVisible(isVisible);
      defs.inputPageURL.setVisible(isVisible);
  }
  

  @Override
  public void terminate() {
  }

  private void manageHtmlGenButtons() {
    String createInputHtml = defs.createSampleInputPage.getString();
    // A null or whitespace-only name hides the message and clears its value to null. Otherwise the
    // localized text is formatted with the chosen file name.
    if (createInputHtml != null && createInputHtml.trim().length() > 0) {
      String text = Messages.getString("InputFormCoordinator.0");
      String message = StringUtil.printf(text, createInputHtml);
      defs.createSampleMessage.setVisible(true);
      defs.createSampleMessage.setString(message);
    } else {
      defs.createSampleMessage.setVisible(false);
      defs.createSampleMessage.setString(null);
    }
  }

  // Strongly typed definitions of the builder inputs
  static class InputDefinitions {
    DynamicBuilderInputDefinition name;
    DynamicBuilderInputDefinition inputMethod;
    DynamicBuilderInputDefinition inputPageVariable;
    DynamicBuilderInputDefinition inputSuccessAction;
    DynamicBuilderInputDefinition inputPageURL;
    DynamicBuilderInputDefinition inputPageHTMLTemplate;
    DynamicBuilderInputDefinition inputPageStyleSheetOverride;
    DynamicBuilderInputDefinition enableInputValidation;
    DynamicBuilderInputDefinition inputSubmitText;
    DynamicBuilderInputDefinition resourceBundleName;
    DynamicBuilderInputDefinition createSampleInputPage;
    DynamicBuilderInputDefinition createSampleMessage;
    DynamicBuilderInputDefinition createMain;
    DynamicBuilderInputDefinition useTheme;
  }


}
