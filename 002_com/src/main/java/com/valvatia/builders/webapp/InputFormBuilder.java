/*
 * Assembles a data-entry page and its submit flow by invoking other builders. An imported page
 * serves as the base, and a DataPage adds the input fields and validation. A form submit action, a
 * submit button, an optional cancel button and action lists complete the flow: the action lists
 * show the page and run the input method followed by the success action. All of this happens in
 * the Construction phase, where the call also defers itself to the Validation phase. In the
 * Validation phase it only checks that the input method exists and clears the sample-page input.
 * Every page and action name is derived from the Name input.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.Button;
import com.valvatia.builders.webapp.api.FormSubmitAction;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.pageautomation.api.DataPage;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Theme;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.DataServiceUtils;

/** Builds an input form page with its submit action and buttons
 */
public class InputFormBuilder implements WebAppBuilder {
  /**
   * Builder input names read by doBuilderCall.
   */
  public interface Constants {
      String Name = "Name";
      String InputMethod = "InputMethod";
      String InputPageVariable = "InputPageVariable";
      String InputSuccessAction = "InputSuccessAction";
      String InputPageURL = "InputPageURL";
      String InputPageHTMLTemplate = "InputPageHTMLTemplate";
      String EnableInputValidation = "EnableInputValidation";
      String InputSubmitText = "InputSubmitText";
      String ResourceBundleName = "ResourceBundleName";
      String CreateSampleInputPage = "CreateSampleInputPage";
      String CreateSampleMessage = "CreateSampleMessage";
      String CreateMain = "CreateMain";
      String InputInitialData = "InputInitialData";
      String InputCancelAction = "InputCancelAction";
      String InputCancelText = "InputCancelText";
      String UseTheme = "UseTheme";
      String InputPageStyleSheetOverride = "InputPageStyleSheetOverride";
      String InputValidationMethod = "InputValidationMethod";
      String InputValidationMethodBehavior = "InputValidationMethodBehavior";
  }
  /**
   * Theme keys looked up when UseTheme is set, each passed together with the matching input's
   * current value.
   */
  public static final String INPUT_FORM_TEMPLATE = "InputForm_HTMLTemplate" ;
  public static final String INPUT_FORM_BASE = "InputForm_PageBase" ;
  public static final String INPUT_FORM_STYLESHEET = "InputForm_StyleSheetOverride" ;
  
  
  public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
    
    String name = builderInputs.getString(Constants.Name, null);
    String inputMethod = builderInputs.getString(Constants.InputMethod, null);
    String inputPageVariable = builderInputs.getString(Constants.InputPageVariable, null);
    String inputSuccessAction = builderInputs.getString(Constants.InputSuccessAction, null);
    String inputPageURL = builderInputs.getString(Constants.InputPageURL, null);
    String inputPageHTMLTemplate = builderInputs.getString(Constants.InputPageHTMLTemplate, null);
    // The boolean switches default to false, except CreateMain, which defaults to true. The
    // validation method behavior defaults to "CallAlways".
    boolean enableInputValidation = builderInputs.getBoolean(Constants.EnableInputValidation, false);
    String inputSubmitText = builderInputs.getString(Constants.InputSubmitText, null);
    String resourceBundleName = builderInputs.getString(Constants.ResourceBundleName, null);
    String createSampleInputPage = builderInputs.getString(Constants.CreateSampleInputPage, null);
    boolean createMain = builderInputs.getBoolean(Constants.CreateMain, true);
    String inputCancelAction = builderInputs.getString(Constants.InputCancelAction, null);
    String inputCancelText = builderInputs.getString(Constants.InputCancelText, null);
    boolean useTheme = builderInputs.getBoolean(Constants.UseTheme, false);
    String inputPageStyleSheetOverride = builderInputs.getString(Constants.InputPageStyleSheetOverride, null);
    String inputValidationMethod = builderInputs.getString(Constants.InputValidationMethod, null);
    String inputValidationMethodBehavior = builderInputs.getString(Constants.InputValidationMethodBehavior, "CallAlways");
    
    // Example: Name "Order" gives the page "Order_InputPage", the submit action list
    // "OrderSubmitForm" and, further down, the show action "Order_ShowInputPage".
    String inputPageName = name + "_InputPage";
    String submitAction = name + "SubmitForm";
    
    String phase = genContext.getGenerationPhase();
    
    // Phases other than Construction and Validation do nothing.
    if ("Construction".equals(phase)) {
        // Run this builder call again in the validation phase
        genContext.deferBuilderCall("Validation", builderCall);
        
        // A matching input service parameter supplies the variable as "Variables/" plus its name;
        // otherwise the InputPageVariable input is used. The call stops with an error only when
        // the method is not a data service and no variable was found.
        ServiceParameter serviceParameter = DataServiceUtils.getServiceParameter(webApp, inputMethod, ServiceParameter.INPUT);
        String inputVariableName = serviceParameter != null ? "Variables/" + serviceParameter.getVariableName() : inputPageVariable;
        
        if (!DataServiceUtils.isDataService(inputMethod) && inputVariableName == null) {
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("InputFormBuilder.0")); //$NON-NLS-1$
            return;
        }
        
        if (useTheme) {
            inputPageURL = Theme.getString(webApp, name, INPUT_FORM_BASE, inputPageURL) ;
            inputPageHTMLTemplate = Theme.getString(webApp, name, INPUT_FORM_TEMPLATE, inputPageHTMLTemplate) ;
            inputPageStyleSheetOverride = Theme.getString(webApp, name, INPUT_FORM_STYLESHEET, inputPageStyleSheetOverride);
            // Only at design time are the three theme keys registered as overrides for this
            // builder name.
            if (genContext.isDesignTime()) {
                Theme.addThemeOverride(webApp, name, INPUT_FORM_BASE) ;
                Theme.addThemeOverride(webApp, name, INPUT_FORM_TEMPLATE) ;
                Theme.addThemeOverride(webApp, name, INPUT_FORM_STYLESHEET) ;
            }
        }
        // The imported page is created first, because DataPage, FormSubmitAction and the buttons
        // all target inputPageName.
        ImportedPage ip = new ImportedPage(builderCall, genContext);
        ip.setAbsoluteURLs(true);
        ip.setAddBaseTag(false);
        ip.setName(inputPageName);
        ip.setPreserveAppContext(true);
        ip.setURL(inputPageURL);
        ip.invokeBuilder();
        
        DataPage dp = new DataPage(builderCall, genContext);
        dp.setPageType("DataEntry");
        dp.setCreateTags(true);
        dp.setGenerateLabels(true);
        dp.setInferControl(true);
        dp.setRequiredPromptText("*");
        dp.setinputObjectType("String");
        dp.setTypedVariable(inputVariableName);
        // Schema validation is set to "Both" when EnableInputValidation is true and to "None"
        // otherwise. Valid input goes to the submit action list, and invalid input redisplays the
        // input page.
        dp.setValidateFromSchema(enableInputValidation ? "Both" : "None");
        dp.setPageName(inputPageName);
        dp.setCreateTagsLocation("input_data");
        dp.setResourceBundleName(resourceBundleName);
        dp.setValidationSuccessAction(submitAction);
        dp.setValidationFailureAction(inputPageName);
        dp.setValidationMethod(inputValidationMethod);
        dp.setValidationMethodBehavior(inputValidationMethodBehavior);
        
        dp.setTemplateFile(inputPageHTMLTemplate);
        dp.setStyleSheetOverride(inputPageStyleSheetOverride);
        
        // The sample HTML input is set directly on the DataPage's builder inputs, and only when
        // CreateSampleInputPage is non-empty.
        if (!StringUtil.isEmpty(createSampleInputPage)) {
            BuilderInputs inputs = dp.getBuilderInputs();
            inputs.setString("CreateSampleHTML", createSampleInputPage);
        }
        
        dp.invokeBuilder();

        FormSubmitAction fsa = new FormSubmitAction(builderCall, genContext);
        // The form at the input_form tag submits by link to the submit action list.
        fsa.setAction(inputPageName + "_NextAction");
        fsa.setActionType("link");
        fsa.setActionURL(submitAction);
        fsa.setPageLocation("Page " + inputPageName + " NameSearch input_form");
        fsa.setIsModelAction(true);
        fsa.setRenderOuterPage(false);
        fsa.invokeBuilder();
        
        String showInputMethod = name + "_ShowInputPage";
        ActionList al = webApp.addActionList(showInputMethod);
        // When initial data is given, the show action first assigns it into the view variable for
        // the input variable and then shows the page; otherwise it only shows the page.
        String sourceReference = builderInputs.getString(Constants.InputInitialData, null);
        if (sourceReference != null) {
            sourceReference = webApp.generateIndirectReference(sourceReference, "Object");
            String variableName = ViewAndFormBuilder.getViewVariableName(webApp, inputVariableName);
            al.addCodeAction("com.valvatia.builderutilities.PageAutomationRuntime.assign(webAppAccess, \"" + variableName + "\", " + sourceReference + ", false);");
        }
        al.addAction(inputPageName);
        
        // With CreateMain, the model's main action list runs the show action, so running main
        // displays the form.
        if (createMain) {
            ActionList actionList = webApp.addActionList("main");
            actionList.addAction(showInputMethod);
        }
        
        // The submit action list runs the input method and then the success action. Its name is
        // the same one used as the DataPage success action and as the form's action URL.
        com.valvatia.builders.webapp.api.ActionList alBuilder = new com.valvatia.builders.webapp.api.ActionList(builderCall, genContext);
        alBuilder.setActionListAction1(inputMethod);
        alBuilder.setActionListAction2(inputSuccessAction);
        alBuilder.setName(submitAction);
        alBuilder.invokeBuilder();
        
        Button submit = new Button(builderCall, genContext);
        submit.setPageLocation("Page " + inputPageName + " NameSearch submit_button");
        submit.setLabel(inputSubmitText);
        submit.setActionType("form");
        submit.setIsModelAction(true);
        submit.invokeBuilder();

        // A cancel button needs both text and an action. Text without an action adds an error, and
        // no text means no cancel button.
        if (inputCancelText != null) {
            if (inputCancelAction == null) {
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("InputFormBuilder.1")); //$NON-NLS-1$
            } else {
                Button button = new Button(builderCall, genContext);
                button.setPageLocation("Page " + inputPageName + " NameSearch cancel_button");
                button.setAction(inputCancelAction);
                button.setActionType("link");
                button.setIsModelAction(true);
                button.setLabel(inputCancelText);
                button.invokeBuilder();    
            }
        }
    } else if ("Validation".equals(phase)) {
        // Runs after construction because of the deferral above, and checks through
        // ViewAndFormBuilder that the input method exists.
        ViewAndFormBuilder.validateViewMethodExists(genContext, builderCall, webApp, inputMethod);
        
        // Clear any sample view
        builderInputs.setString("CreateSampleInputPage", null);
    }
  }

}
