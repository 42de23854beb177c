/*
 * Generates a client-side input form from builder inputs by calling other builders to create an
 * imported input page, a data-entry page bound to an input variable, a form submit action, client
 * action lists that show the page, a server action list and submit/cancel buttons. In the
 * Construction phase it checks the input variable, then resolves the page URL, template and
 * stylesheet (optionally from the theme) before generating those pieces in a fixed order. It also
 * defers itself so the same call runs again in the Validation phase, where only checks are made:
 * the input method must exist and the variable must be a client variable. The generated pieces
 * find each other by names built from the Name input plus fixed suffixes, so the suffix constants
 * are what tie them together.
 */
package com.valvatia.builders.webapp.client;

import com.valvatia.builders.webapp.api.ActionList;
import com.valvatia.builders.webapp.api.Button;
import com.valvatia.builders.webapp.api.FormSubmitAction;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.client.api.ClientActionList;
import com.valvatia.builders.webapp.client.api.ClientInputForm;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.pageautomation.api.DataPage;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Theme;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.util.DataServiceUtils;

/**
 * Client preview implementation of the InputFormBuilder. This version requires
 * a client variable for the input and uses client actions to show the input
 * page.
 * 
 */
public class ClientInputFormBuilder implements WebAppBuilder,
        ClientInputForm.BuilderStaticValues {

	/**
	 * Theme keys passed to Theme.getString and Theme.addThemeOverride for the page base URL, HTML
	 * template and stylesheet override.
	 */
	private static final String INPUT_FORM_TEMPLATE = "InputForm_HTMLTemplate"; //$NON-NLS-1$
	private static final String INPUT_FORM_BASE = "InputForm_PageBase"; //$NON-NLS-1$
	private static final String INPUT_FORM_STYLESHEET = "InputForm_StyleSheetOverride"; //$NON-NLS-1$
	private static final String TRUE = "true"; //$NON-NLS-1$
	/**
	 * Suffixes added to the Name input to name generated objects; for Name "Order" the page is
	 * "Order_InputPage", the server action "Order_SubmitForm", the show action
	 * "Order_show_input_page" and the form submit action is "Order_InputPage_NextAction".
	 */
	private static final String INPUT_PAGE_NAME_SUFFIX = "_InputPage"; //$NON-NLS-1$
	private static final String SUBMIT_ACTION_NAME_SUFFIX = "_SubmitForm"; //$NON-NLS-1$
	private static final String NEXT_ACTION_NAME_SUFFIX = "_NextAction"; //$NON-NLS-1$
	private static final String INITIAL_CLIENT_ACTION_NAME_SUFFIX = "_initial_client_action"; //$NON-NLS-1$
	private static final String SHOW_INPUT_PAGE_ACTION_NAME_SUFFIX = "_show_input_page"; //$NON-NLS-1$

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.valvatia.builders.webapp.foundation.WebAppBuilder#doBuilderCall(com
	 * .valvatia.generation.GenContext, com.valvatia.webapp.WebApp,
	 * com.valvatia.generation.BuilderCall,
	 * com.valvatia.generation.BuilderInputs)
	 */
	public void doBuilderCall(GenContext genContext, WebApp webApp,
	        BuilderCall builderCall, BuilderInputs builderInputs) {
		// Only the Construction and Validation phases do work; in any other phase the call ends
		// after these lookups.
		String phase = genContext.getGenerationPhase();
		String inputMethod = builderInputs.getString("InputMethod", null); //$NON-NLS-1$
		// Resolved before the phase check because both branches validate the same variable.
		String inputVariableName = getInputVariableName(webApp, builderInputs,
		        inputMethod);
		if ("Construction".equals(phase)) { //$NON-NLS-1$
			// Defers this same builder call to the Validation phase so that the Validation branch
			// below runs for it later.
			genContext.deferBuilderCall("Validation", //$NON-NLS-1$
			        builderCall);
			String name = builderInputs.getString("Name", null); //$NON-NLS-1$
			// Passing false limits this check to emptiness (for methods that are not data
			// services); when it fails nothing is generated and the error is already on the
			// builder call.
			if (!validateInputVariable(webApp, builderCall, inputMethod,
			        inputVariableName, false))
				return; // the input variable is invalid; the error message
			// has already been added.

			String pageURL = builderInputs.getString("InputPageURL", null); //$NON-NLS-1$
			String htmlTemplate = builderInputs.getString(
			        "InputPageHTMLTemplate", null); //$NON-NLS-1$
			String styleSheetOverride = builderInputs.getString(
			        "InputPageStyleSheetOverride", null); //$NON-NLS-1$

			// With UseTheme, each of the three values is looked up in the theme under this
			// builder's name and key, with the builder input value passed along as the default.
			if (builderInputs.getBoolean("UseTheme", false)) //$NON-NLS-1$
			{
				pageURL = Theme.getString(webApp, name, INPUT_FORM_BASE,
				        pageURL);
				htmlTemplate = Theme.getString(webApp, name,
				        INPUT_FORM_TEMPLATE, htmlTemplate);
				styleSheetOverride = Theme.getString(webApp, name,
				        INPUT_FORM_STYLESHEET, styleSheetOverride);
				if (genContext.isDesignTime()) {
					Theme.addThemeOverride(webApp, name, INPUT_FORM_BASE);
					Theme.addThemeOverride(webApp, name, INPUT_FORM_TEMPLATE);
					Theme.addThemeOverride(webApp, name, INPUT_FORM_STYLESHEET);
				}
			}

			// The input page name is reused as the location and target of the data page, submit
			// action and buttons, so it is created first.
			String inputPageName = name + INPUT_PAGE_NAME_SUFFIX;
			makeInputPage(genContext, builderCall, inputPageName, pageURL);

			String submitActionName = name + SUBMIT_ACTION_NAME_SUFFIX;
			// The data page sends a successful submit to submitActionName, the action list that
			// makeServerAction creates further down under that name.
			makeDataPage(genContext, builderCall, builderInputs,
			        inputVariableName, inputPageName, submitActionName,
			        htmlTemplate, styleSheetOverride);

			makeFormSubmitAction(genContext, builderCall, inputPageName,
			        submitActionName);

			// makeInitialClientAction refers to this show action only by its name, name plus the
			// show-page suffix.
			makeShowInputAction(genContext, webApp, builderCall, builderInputs,
			        name, inputVariableName, inputPageName);

			makeInitialClientAction(genContext, webApp, builderCall,
			        builderInputs, name, inputPageName);

			// The server action list carries submitActionName, the same name given to the data
			// page as its validation success action.
			makeServerAction(genContext, builderCall, builderInputs,
			        inputMethod, submitActionName);

			makeSubmitButton(genContext, builderCall, builderInputs,
			        inputPageName);

			makeCancelButton(genContext, builderCall, builderInputs,
			        inputPageName);
		} else if ("Validation".equals(phase)) { //$NON-NLS-1$
			// In this phase validateInputVariable gets true, so it also checks that the variable
			// is a client variable reference.
			ClientViewAndFormBuilder.validateViewMethodExists(genContext,
			        builderCall, webApp, inputMethod);
			validateInputVariable(webApp, builderCall, inputMethod,
			        inputVariableName, true);
		}
	}

	/**
	 * Prefers the input service parameter of the input method and returns "Variables/" plus its
	 * variable name (a parameter variable "customer" gives "Variables/customer"); otherwise
	 * returns InputPageVariable as entered, which may be null.
	 */
	private String getInputVariableName(WebApp webApp,
	        BuilderInputs builderInputs, String inputMethod) {
		String retVal = null;
		ServiceParameter parameter = null;

		// first try to find the input by going to the method

		parameter = DataServiceUtils
		        .getServiceParameter(webApp, inputMethod, ServiceParameter.INPUT);

		if (parameter != null) {
			// if found, then construct the appropriate reference
			retVal = "Variables/" + parameter.getVariableName(); //$NON-NLS-1$
		} else {
			retVal = builderInputs.getString("InputPageVariable", null); //$NON-NLS-1$
		}
		return retVal;
	}

	private void makeCancelButton(GenContext genContext,
	        BuilderCall builderCall, BuilderInputs builderInputs,
	        String pageName) {
		String inputCancelText = builderInputs.getString("InputCancelText",
		        null); //$NON-NLS-1$
		// No cancel button is made unless cancel text is given; text without InputCancelAction
		// adds an error and still makes no button.
		if (inputCancelText != null) {
			String inputCancelAction = builderInputs.getString(
			        "InputCancelAction", null); //$NON-NLS-1$
			if (inputCancelAction == null) {
				String message = Messages
				        .getString("InputFormBuilder.CancelTextRequired"); //$NON-NLS-1$
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
			} else {
				Button button = new Button(builderCall, genContext);
				button
				        .setPageLocation("Page " + pageName + " NameSearch cancel_button"); //$NON-NLS-1$ //$NON-NLS-2$
				button.setAction(inputCancelAction);
				button.setActionType("link"); //$NON-NLS-1$
				button.setIsModelAction(true);
				button.setLabel(inputCancelText);
				button.invokeBuilder();
			}
		}
	}

	private void makeDataPage(GenContext genContext, BuilderCall builderCall,
	        BuilderInputs builderInputs, String variableName, String pageName,
	        String actionName, String htmlTemplate, String styleSheetOverride) {
		// EnableInputValidation switches schema validation between "Both" and "None".
		boolean enableInputValidation = builderInputs.getBoolean(
		        "EnableInputValidation", false); //$NON-NLS-1$
		String resourceBundleName = builderInputs.getString(
		        "ResourceBundleName", null); //$NON-NLS-1$
		String inputValidationMethod = builderInputs.getString(
		        "InputValidationMethod", null); //$NON-NLS-1$
		// When the input is absent the validation method behavior defaults to "CallAlways".
		String inputValidationMethodBehavior = builderInputs.getString(
		        "InputValidationMethodBehavior", "CallAlways"); //$NON-NLS-1$
		DataPage dataPage = new DataPage(builderCall, genContext);
		dataPage.setPageType("DataEntry"); //$NON-NLS-1$
		dataPage.setCreateTags(true);
		dataPage.setGenerateLabels(true);
		dataPage.setInferControl(true);
		dataPage.setRequiredPromptText("*"); //$NON-NLS-1$
		dataPage.setinputObjectType("String");
		dataPage.setTypedVariable(variableName);
		if (enableInputValidation) {
			dataPage.setValidateFromSchema("Both"); //$NON-NLS-1$
		} else {
			dataPage.setValidateFromSchema("None"); //$NON-NLS-1$
		}
		dataPage.setPageName(pageName);
		dataPage.setCreateTagsLocation("input_data"); //$NON-NLS-1$
		dataPage.setResourceBundleName(resourceBundleName);
		dataPage.setValidationSuccessAction(actionName);
		// A failed validation shows the input page again; a successful one runs actionName.
		dataPage.setValidationFailureAction(pageName);
		dataPage.setValidationMethod(inputValidationMethod);
		dataPage.setValidationMethodBehavior(inputValidationMethodBehavior);
		dataPage.setTemplateFile(htmlTemplate);
		dataPage.setStyleSheetOverride(styleSheetOverride);

		dataPage.invokeBuilder();
	}

	private void makeFormSubmitAction(GenContext genContext,
	        BuilderCall builderCall, String pageName, String actionName) {
		FormSubmitAction fsa = new FormSubmitAction(builderCall, genContext);
		// The form posts to actionName, while the action created under the name pageName plus
		// "_NextAction" is set on the input_form element of the page.
		fsa.setAction(pageName + NEXT_ACTION_NAME_SUFFIX);
		fsa.setActionType("link"); //$NON-NLS-1$
		fsa.setActionURL(actionName);
		fsa.setPageLocation("Page " + pageName + " NameSearch input_form"); //$NON-NLS-1$ //$NON-NLS-2$
		fsa.setIsModelAction(true);
		fsa.setRenderOuterPage(false);
		fsa.invokeBuilder();
	}

	private void makeInitialClientAction(GenContext genContext, WebApp webApp,
	        BuilderCall builderCall, BuilderInputs builderInputs, String name,
	        String pageName) {
		// CreateInitialClientAction defaults to true, so this action is made unless it is turned
		// off.
		if (builderInputs.getBoolean("CreateInitialClientAction", true)) //$NON-NLS-1$
		{
			ClientActionList initialClientAction = new ClientActionList(
			        builderCall, genContext);
			String initialClientActionName = name
			        + INITIAL_CLIENT_ACTION_NAME_SUFFIX;
			initialClientAction.setName(initialClientActionName);
			initialClientAction.setCreationOption("CreateNew"); //$NON-NLS-1$
			// The action list takes no arguments, so an empty "top" element is passed.
			IXml arguments = XmlUtil.create("top"); //$NON-NLS-1$
			initialClientAction.getBuilderInputs().setXml("Arguments", //$NON-NLS-1$
			        arguments);

			IXml actions = XmlUtil.create("Actions"); //$NON-NLS-1$
			IXml action = actions.addChildElement("Action"); //$NON-NLS-1$
			// Its single step calls the show-input-page action by name, with an empty action type.
			action.setText("ActionName", name + //$NON-NLS-1$
			        SHOW_INPUT_PAGE_ACTION_NAME_SUFFIX);
			action.setText("ActionType", ""); //$NON-NLS-1$ //$NON-NLS-2$
			initialClientAction.getBuilderInputs().setXml("Actions", actions); //$NON-NLS-1$

			initialClientAction.invokeBuilder();

			// The generated action is flagged as an initial client action; if no action of that
			// name is found, the flag is skipped.
			WebAppObject initialAction = webApp.getAction(initialClientActionName);
			if (initialAction != null)
				initialAction.putProperty("com.valvatia.client.InitialAction", "true");  //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private void makeInputPage(GenContext genContext, BuilderCall builderCall,
	        String pageName, String pageURL) {
		ImportedPage page = new ImportedPage(builderCall, genContext);
		// The imported page keeps absolute URLs and the app context and adds no base tag.
		page.setAbsoluteURLs(true);
		page.setAddBaseTag(false);
		page.setName(pageName);
		page.setPreserveAppContext(true);
		page.setURL(pageURL);
		page.invokeBuilder();
	}

	private void makeServerAction(GenContext genContext,
	        BuilderCall builderCall, BuilderInputs builderInputs,
	        String inputMethod, String actionName) {
		String inputSuccessAction = builderInputs.getString(
		        "InputSuccessAction", null); //$NON-NLS-1$
		// Builds the expression as text; an InputSuccessAction of "Done" gives
		// "Method.setDeferredClientAction(Done)".
		String deferredClientAction = "Method.setDeferredClientAction(" //$NON-NLS-1$
		        + inputSuccessAction + ")"; //$NON-NLS-1$
		ActionList submitAction = new ActionList(builderCall, genContext);
		submitAction.setName(actionName);
		// The action list first calls the input method, then sets the deferred client action.
		submitAction.setActionListAction1(inputMethod);
		submitAction.setActionListAction2(deferredClientAction);

		submitAction.invokeBuilder();
	}

	private void makeShowInputAction(GenContext genContext, WebApp webApp,
	        BuilderCall builderCall, BuilderInputs builderInputs, String name,
	        String variableName, String pageName) {
		ClientActionList showInputAction = new ClientActionList(builderCall,
		        genContext);
		showInputAction.setName(name + SHOW_INPUT_PAGE_ACTION_NAME_SUFFIX);
		showInputAction.setCreationOption("CreateNew"); //$NON-NLS-1$
		IXml arguments = XmlUtil.create("top"); //$NON-NLS-1$
		showInputAction.getBuilderInputs().setXml("Arguments", arguments); //$NON-NLS-1$

		IXml actions = XmlUtil.create("Actions"); //$NON-NLS-1$
		IXml action = null;
		String sourceReference = builderInputs.getString("InputInitialData", //$NON-NLS-1$
		        null);
		// With InputInitialData, an assignment step goes first: variableName is replaced by
		// "Variables/" plus its path from ClientVariableUtils, giving an ActionName such as
		// "Variables/<path>=<source>".
		if (sourceReference != null) {
			variableName = "Variables/" //$NON-NLS-1$
			        + ClientVariableUtils
			                .getVariablePath(webApp, variableName);
			action = actions.addChildElement("Action"); //$NON-NLS-1$
			action.setText("ActionName", //$NON-NLS-1$
			        variableName + "=" + sourceReference); //$NON-NLS-1$
			action.setText("ActionType", "Assignment"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// The last step always shows the input page, named by pageName, after any assignment.
		action = actions.addChildElement("Action"); //$NON-NLS-1$
		action.setText("ActionName", pageName); //$NON-NLS-1$
		action.setText("ActionType", ""); //$NON-NLS-1$ //$NON-NLS-2$
		showInputAction.getBuilderInputs().setXml("Actions", actions); //$NON-NLS-1$
		showInputAction.invokeBuilder();
	}

	private void makeSubmitButton(GenContext genContext,
	        BuilderCall builderCall, BuilderInputs builderInputs, String pageName) {
		// The label may be null when InputSubmitText is absent; action type "form" makes the
		// button submit the page's form.
		String inputSubmitText = builderInputs.getString("InputSubmitText",
		        null); //$NON-NLS-1$
		Button submitButton = new Button(builderCall, genContext);
		submitButton.setPageLocation("Page " + pageName + " NameSearch submit_button"); //$NON-NLS-1$ //$NON-NLS-2$
		submitButton.setLabel(inputSubmitText);
		submitButton.setActionType("form"); //$NON-NLS-1$
		submitButton.setIsModelAction(true);
		submitButton.invokeBuilder();
	}

	private boolean validateInputVariable(WebApp webApp,
	        BuilderCall builderCall, String method, String variableName,
	        boolean isValidationPhase) {
		boolean retVal = true;
		// Data service methods skip both checks and always return true.
		if (!(DataServiceUtils
		        .isDataService(method))) { /*
											 * no need for a variable when
											 * dealing with data services
											 */
			if (StringUtil.isEmpty(variableName)) {
				// An empty or null variable is an error in either phase.
				String message = Messages
				        .getString("InputFormBuilder.InputVariableRequired"); //$NON-NLS-1$
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
				retVal = false;
			} else if (isValidationPhase
			        && !ClientVariableUtils.isClientVariableReference(webApp,
			                variableName)) {
				// Only in the Validation phase must the variable be a client variable reference;
				// the message ends with the variable name.
				String message = Messages
				        .getString("InputFormBuilder.InputVariableMustBeClient") //$NON-NLS-1$
				        + " " + variableName; //$NON-NLS-1$
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
				retVal = false;
			}
		}
		return retVal;
	}

}
