package com.valvatia.builders.webapp.client.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
	This is the ClientInputForm definition.

*/
public class ClientInputForm extends BaseBuilderAPI {

   /**
    * All getters fall back to null or false for inputs that were never set.
    */
   public String getName() {
      return builderInputs.getString(BuilderStaticValues.Name,null);
   }
   public void setName(String value) {
      setStringInput(BuilderStaticValues.Name, value);
   }



   /**  The name of the method that is used to process the web input form. */
   public String getInputMethod() {
      return builderInputs.getString(BuilderStaticValues.InputMethod,null);
   }
   public void setInputMethod(String value) {
      setStringInput(BuilderStaticValues.InputMethod, value);
   }



   /**  The name of the action or action list to run if the input is successful */
   public String getInputSuccessAction() {
      return builderInputs.getString(BuilderStaticValues.InputSuccessAction,null);
   }
   public void setInputSuccessAction(String value) {
      setStringInput(BuilderStaticValues.InputSuccessAction, value);
   }



   /**  Specifies whether or not the theme should be used in the input forms */
   public boolean getUseTheme() {
      return builderInputs.getBoolean(BuilderStaticValues.UseTheme,false);
   }
   public void setUseTheme(boolean value) {
      setBooleanInput(BuilderStaticValues.UseTheme, value);
   }



   /**  If true, an action or action list will be created that sets up the client variables for using this input form and then executes the input form. */
   public boolean getCreateInitialClientAction() {
      return builderInputs.getBoolean(BuilderStaticValues.CreateInitialClientAction,false);
   }
   public void setCreateInitialClientAction(boolean value) {
      setBooleanInput(BuilderStaticValues.CreateInitialClientAction, value);
   }



   /**  The variable that is used for the data display area. */
   public String getInputPageVariable() {
      return builderInputs.getString(BuilderStaticValues.InputPageVariable,null);
   }
   public void setInputPageVariable(String value) {
      setStringInput(BuilderStaticValues.InputPageVariable, value);
   }



   /**  The Page that is rendered in the input page's data display area. */
   public String getInputPageURL() {
      return builderInputs.getString(BuilderStaticValues.InputPageURL,null);
   }
   public void setInputPageURL(String value) {
      setStringInput(BuilderStaticValues.InputPageURL, value);
   }



   /**  If specified, then this HTML or JSP page will be imported into the form input page. Otherwise, a standard template will be used. */
   public String getInputPageHTMLTemplate() {
      return builderInputs.getString(BuilderStaticValues.InputPageHTMLTemplate,null);
   }
   public void setInputPageHTMLTemplate(String value) {
      setStringInput(BuilderStaticValues.InputPageHTMLTemplate, value);
   }



   /**  If specified, the name of a style sheet that can override the default style sheet for the input form page. */
   public String getInputPageStyleSheetOverride() {
      return builderInputs.getString(BuilderStaticValues.InputPageStyleSheetOverride,null);
   }
   public void setInputPageStyleSheetOverride(String value) {
      setStringInput(BuilderStaticValues.InputPageStyleSheetOverride, value);
   }



   /**  If true, client-side validation code will be generated for the input form. */
   public boolean getEnableInputValidation() {
      return builderInputs.getBoolean(BuilderStaticValues.EnableInputValidation,false);
   }
   public void setEnableInputValidation(boolean value) {
      setBooleanInput(BuilderStaticValues.EnableInputValidation, value);
   }



   /**  Enter the body of a method that will be used to define client-side validation of the form data. */
   public String getInputValidationMethod() {
      return builderInputs.getString(BuilderStaticValues.InputValidationMethod,null);
   }
   public void setInputValidationMethod(String value) {
      setStringInput(BuilderStaticValues.InputValidationMethod, value);
   }



   /**  When the validation method is called, one of "CallAlways", "CallOnlyOnValidData". */
   public String getInputValidationMethodBehavior() {
      return builderInputs.getString(BuilderStaticValues.InputValidationMethodBehavior,null);
   }
   public void setInputValidationMethodBehavior(String value) {
      setStringInput(BuilderStaticValues.InputValidationMethodBehavior, value);
   }



   /**  The text displayed on the submit button */
   public String getInputSubmitText() {
      return builderInputs.getString(BuilderStaticValues.InputSubmitText,null);
   }
   public void setInputSubmitText(String value) {
      setStringInput(BuilderStaticValues.InputSubmitText, value);
   }



   /**  The Xml data used to initialize the input form. If not specified, no initial data is provided. */
   public String getInputInitialData() {
      // This holds Xml as plain text through setStringInput, unlike the IXml inputs of the other
      // builders. The text is not parsed in this class.
      return builderInputs.getString(BuilderStaticValues.InputInitialData,null);
   }
   public void setInputInitialData(String value) {
      setStringInput(BuilderStaticValues.InputInitialData, value);
   }



   /**  The text displayed on the cancel button. If not specified, there is no cancel button. */
   public String getInputCancelText() {
      // initializeBuilderInputs leaves this unset, so by default there is no cancel button and
      // InputCancelAction is ignored.
      return builderInputs.getString(BuilderStaticValues.InputCancelText,null);
   }
   public void setInputCancelText(String value) {
      setStringInput(BuilderStaticValues.InputCancelText, value);
   }



   /**  The name of an action or an action list that is run if the cancel button is pressed. If no cancel text is specified, this is ignored. */
   public String getInputCancelAction() {
      return builderInputs.getString(BuilderStaticValues.InputCancelAction,null);
   }
   public void setInputCancelAction(String value) {
      setStringInput(BuilderStaticValues.InputCancelAction, value);
   }



   /**  The name of the resource bundle to use for internationalizing this and generated methods. */
   public String getResourceBundleName() {
      return builderInputs.getString(BuilderStaticValues.ResourceBundleName,null);
   }
   public void setResourceBundleName(String value) {
      setStringInput(BuilderStaticValues.ResourceBundleName, value);
   }



   public ClientInputForm(BuilderCall parent, GenContext gc) {
      // The required-input list is empty, so the form can be constructed without InputMethod. The
      // id must match BuilderDefId.
      super(parent, gc,"com.valvatia.builders.webapp.client.ClientInputFormBuilder");
      String rinputs[] = { };
      setRequiredInputNames(rinputs);
   }

   /**
    * The defaults turn on the theme and the initial client action, keep validation off, and label
    * the submit button "Submit". InputMethod and InputSuccessAction get no default and read null
    * until set.
    */
   public void initializeBuilderInputs() {
      setUseTheme(true);
      setCreateInitialClientAction(true);
      // This is stored as the literal ${...} reference text. Nothing in this class resolves it
      // against the theme properties.
      setInputPageURL("${Properties/valvatia.Theme/ViewAndForm_InputPageBase}");
      // This is written explicitly as false, which is the same value getEnableInputValidation
      // returns for an unset input.
      setEnableInputValidation(false);
      // The value must be one of the IVMBVAL_ constants. CallAlways here equals
      // IVMBVAL_CallAlways.
      setInputValidationMethodBehavior("CallAlways");
      setInputSubmitText("Submit");
   }


   public interface BuilderStaticValues {
      String BuilderDefId = "com.valvatia.builders.webapp.client.ClientInputFormBuilder";
      String Name="Name";
      String InputMethod="InputMethod";
      String InputSuccessAction="InputSuccessAction";
      String UseTheme="UseTheme";
      String CreateInitialClientAction="CreateInitialClientAction";
      String InputPageVariable="InputPageVariable";
      String InputPageURL="InputPageURL";
      String InputPageHTMLTemplate="InputPageHTMLTemplate";
      String InputPageStyleSheetOverride="InputPageStyleSheetOverride";
      String EnableInputValidation="EnableInputValidation";
      String InputValidationMethod="InputValidationMethod";
      String InputValidationMethodBehavior="InputValidationMethodBehavior";
      /**
       * These are the accepted values for InputValidationMethodBehavior.
       */
      String IVMBVAL_CallAlways="CallAlways";
      String IVMBVAL_CallOnlyOnValidData="CallOnlyOnValidData";
      String InputSubmitText="InputSubmitText";
      String InputInitialData="InputInitialData";
      String InputCancelText="InputCancelText";
      String InputCancelAction="InputCancelAction";
      String ResourceBundleName="ResourceBundleName";
   }
}
