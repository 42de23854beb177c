/*
 * Maps HTML form inputs into an XML data variable and formats stored values for display, driven by
 * an XML list of field mappings held in a page variable. processSubmit reads each mapped request
 * input, checks required values and runs a class loaded by name to validate and translate it. It
 * then writes the result into the data variable and appends per-field errors, grouped under one
 * element named after the builder, to the page error variable. processNextAction then runs the
 * success or the failure action depending on whether page errors exist. getData uses the same kind
 * of loaded class in the other direction to format stored values, remembering which data object it
 * has already formatted.
 */
package com.valvatia.methods;

import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppAccess;

import java.util.List;

public class FieldMapperMethods {
  private String builderName;
  private String pageName;
  private String dataVariableName;
  /**
   * When true and the data variable already holds XML, processSubmit writes into that XML instead
   * of replacing it with a new element.
   */
  private boolean mergeData;
  private String fieldMappingsVariableName;
  private String validationErrorVariableName;

  /**
   * Outcome of the latest translateInputValue call, read by processSubmit right after it; every
   * path through translateInputValue sets fieldValidationResult, and a message is stored whenever
   * it becomes false.
   */
  private ValidationMessage individualValidationMessage;
  private boolean fieldValidationResult = true;
  /**
   * Either DataVariableWithSchema or DataVariableNoSchema, set at the start of each processSubmit;
   * it decides whether output elements are named after the HTML field or after the mapping's data
   * source.
   */
  private String dataVariableStatus;
  /**
   * getData formats a given data object only once; this flag is cleared when a different object
   * arrives or when resetFormatAlreadyFlag is called.
   */
  private boolean formatAlreadyFlag = false;
  private IXml tempDataForRepeatedRegion = null;

  public FieldMapperMethods() {}

  public void init(WebAppAccess webAppAccess, IXml iInitData) {
    builderName = iInitData.getText("builderName");
    pageName = iInitData.getText("pageName");
    dataVariableName = iInitData.getText("dataVariableName");
    fieldMappingsVariableName = iInitData.getText("fieldMappingsName");
    validationErrorVariableName = iInitData.getText("pageErrorName");
    String mergeDataStr = iInitData.getText("mergeData");
    if (mergeDataStr == null) {
      mergeDataStr = "false";
    }
    // A missing mergeData entry counts as false, and Boolean parses case-insensitively, so any
    // text other than "true" also gives false.
    mergeData = new Boolean(mergeDataStr);
  }

  /**
   * Sets the same names as init from arguments instead of init XML; mergeData keeps its current
   * value.
   */
  public void initialize(
      String builderName,
      String pageName,
      String dataVariableName,
      List fieldMapperInfos,
      String fieldMappingsVariableName,
      String validationErrorVariableName,
      String formType) {
    this.builderName = builderName;
    this.pageName = pageName;
    this.dataVariableName = dataVariableName;
    this.fieldMappingsVariableName = fieldMappingsVariableName;
    this.validationErrorVariableName = validationErrorVariableName;
  }

  /*
   * This method does the following:
   * 1. Reads each mapped input field from the request.
   * 2. Checks required fields.
   * 3. Validates the data if necessary.
   * 4. Translates the data if necessary.
   * 5. Collects error messages if any.
   * 6. Creates a new output data element if there is none or data is not merged.
   * 7. Sets the data field value.
   * 8. Appends the collected error messages to the page error variable.
   */
  public void processSubmit(WebAppAccess webAppAccess) {
    // Must run first, because the per-field branches below read dataVariableStatus.
    setDataVariableStatus(dataVariableName, webAppAccess);
    IXml mappings = null;
    if (fieldMappingsVariableName != null && fieldMappingsVariableName.length() > 0) {
      mappings = webAppAccess.getVariables().getXml(fieldMappingsVariableName);
    }
    // An empty placeholder root means no field-item lookup below can match, so no required or
    // validation checks run.
    if (mappings == null) {
      mappings = XmlUtil.create("empty");
    }
    IXml pageErrorMessages = webAppAccess.getVariables().getXml(validationErrorVariableName);
    Variable vPageErrorMessages =
        webAppAccess.getVariables().getVariable(validationErrorVariableName);
    // The error variable carries two Integer properties that coordinate several field mappers on
    // one page: how many have run in this cycle and how many exist; both casts need the properties
    // to be set beforehand.
    int pageMappersCounter = ((Integer) vPageErrorMessages.getProperty("PageFieldMappersCounter")).intValue();
    int pageMappersLength = ((Integer) vPageErrorMessages.getProperty("PageFieldMappersLength")).intValue();

    // The first mapper of a cycle clears errors left by an earlier submit. Example with length 3:
    // counter 0 clears and becomes 1, 1 becomes 2, 2 becomes 3; on the next submit counter 3
    // equals the length, so errors are cleared again and the counter restarts at 1.
    if (pageMappersCounter == 0) {
      pageErrorMessages.removeChildren();
      vPageErrorMessages.putProperty("PageFieldMappersCounter", new Integer(1));
    } else {
      Integer iCounter = new Integer(pageMappersCounter + 1);
      vPageErrorMessages.putProperty("PageFieldMappersCounter", iCounter);
    }

    if (pageMappersCounter == pageMappersLength) {
      pageErrorMessages.removeChildren();
      vPageErrorMessages.putProperty("PageFieldMappersCounter", new Integer(1));
    }

    Variable dataVariable = webAppAccess.getVariables().getVariable(dataVariableName);
    // A new element keeps the existing root name so the data keeps its shape; outputData is used
    // only when the variable has no value.
    String rootName = "";
    if (dataVariable != null && dataVariable.getValue() != null) {
      IXml iData = (IXml) dataVariable.getValue();
      rootName = iData.getName();
    } else {
      rootName = "outputData";
    }
    boolean isNew = false;
    IXml outputData = (dataVariable == null ? null : (IXml) dataVariable.getValue());
    // Without mergeData, earlier values are discarded on every submit; isNew later chooses between
    // adding children and setting existing ones, and decides whether the variable is written back.
    if (outputData == null || !mergeData) {
      outputData = XmlUtil.create(rootName);
      isNew = true;
    }
    // Localized default for required-field errors, replaced by the RequiredDataValidationMessage
    // variable when reading it succeeds; any exception keeps the default.
    String requiredDataValidationMessage = Messages.getString("FieldMapperMethods.0"); //$NON-NLS-1$
    try {
      requiredDataValidationMessage =
          webAppAccess.getVariables().getString("RequiredDataValidationMessage");
    } catch (Exception e1) {}

    // Created by addErrorMessage on the first error, so a submit without errors adds nothing to
    // the page errors.
    IXml builderErrorMessages = null;

    Variable fieldMappingVariable =
        webAppAccess.getVariables().getVariable(fieldMappingsVariableName);
    IXml iFieldMappings =
        (fieldMappingVariable == null ? null : (IXml) fieldMappingVariable.getValue());
    // Falls back to the empty element from above when the mappings variable has no value.
    if (iFieldMappings == null) {
      iFieldMappings = mappings;
    }
    for (IXml el = iFieldMappings.getFirstChildElement(); el != null; el = el.getNextSiblingElement()) {
      FieldMapperInfo fmInfo = new FieldMapperInfo(el);
      // Only mappings flagged as HTML inputs are read from the request; other mappings leave the
      // output untouched.
      if (fmInfo.isHtmlInputType()) {
        String fieldName = fmInfo.getHtmlTagName();
        String fieldDataSourceName = fmInfo.getDataSourceName();
        String data = webAppAccess.getRequestInputs().getInputValue(fieldName);
        boolean validated = true;
        // Begin validation section
        String searchCriterea = "field-mappings/field-item[item-name='" + fieldName + "']";
        IXml iMappings = mappings.findElement(searchCriterea);
        // A field with no matching field-item skips all checks, and its raw request value is
        // stored as it is.
        if (iMappings != null) {
          fmInfo.setFieldMappings(iMappings);
          String validatorClassName = fmInfo.getFormatterClassName();
          if (fmInfo.isValueRequired()) {
            if (data == null || (data.length() == 0)) {
              validated = false;
              ValidationMessage vm =
                  new ValidationMessage(requiredDataValidationMessage, "Required"); //$NON-NLS-1$
              builderErrorMessages = addErrorMessage(builderErrorMessages, fieldName, vm);
            }
          }
          // Validation and translation run only when the required check passed and a formatter
          // class is named, so an empty required field gets a single Required error.
          if (validated && (validatorClassName != null) && (validatorClassName.length() > 0)) {
            String translateExpression = fmInfo.getTranslateExpression();
            String validateExpression = fmInfo.getValidateExpression();
            String translateErrorMessage = fmInfo.getTranslateErrorMessage();
            String validateErrorMessage = fmInfo.getValidateErrorMessage();
            // On success data becomes the translated value; when validation or class loading fails
            // it stays the raw input, and when translation fails it is whatever the translator
            // returned.
            data =
                translateInputValue(
                    data,
                    validatorClassName,
                    translateExpression,
                    validateExpression,
                    validateErrorMessage,
                    translateErrorMessage,
                    webAppAccess);
            // Reads the result that translateInputValue has just stored in instance fields.
            if (!getFieldActionResult()) {
              ValidationMessage vm = getIndividualActionMessage();
              builderErrorMessages = addErrorMessage(builderErrorMessages, fieldName, vm);
            }
          }
        }
        // End of validation section
        if (isNew) {
          // With a schema the element is named after the data source, so the XML follows the
          // schema; without one the HTML field name is used.
          if (!dataVariableStatus.equals("DataVariableWithSchema")) {
            outputData.addChildWithText(fieldName, data);
          } else {
            outputData.addChildWithText(fieldDataSourceName, data);
          }
        } else {
          if (!dataVariableStatus.equals("DataVariableWithSchema")) {
            outputData.setText(fieldName, data);
          } else {
            outputData.setText(fieldDataSourceName, data);
          }
        }
      }
    }

    if (isNew) // put dataVariable back
    {
      // Only a newly built element has to be stored; when merging, setText was applied to the
      // object the variable returned.
      webAppAccess.getVariables().setXml(dataVariableName, outputData);
    }
    if (builderErrorMessages != null) {
      // All of this mapper's errors go in as one child, so each mapper on a page adds its own
      // group.
      pageErrorMessages.addChildElement(builderErrorMessages);
    }
  }

  /**
   * Appends one child named after the field, holding the message text and a validationType
   * attribute (Required, Validation or Translation). It creates the container, named after
   * builderName, on first use and returns it, so callers must keep the returned reference.
   */
  private IXml addErrorMessage(
      IXml builderErrorMessages, String fieldName, ValidationMessage vm) {
    if (builderErrorMessages == null) {
      builderErrorMessages = XmlUtil.create(builderName);
    }
    IXml c = builderErrorMessages.addChildWithText(fieldName, vm.getValidationMessage());
    c.setAttribute("validationType", vm.getValidationType());
    return builderErrorMessages;
  }

  /**
   * Reads successAction and failureAction from the builder's InitValues variable. No page errors,
   * or an error element without children, runs successAction and clears the page message;
   * otherwise the page's ErrorMessage property is copied into the message variable before
   * failureAction runs. For page "p1" it reads p1_ErrorMessages and writes p1_ErrorMessage.
   */
  public void processNextAction(WebAppAccess webAppAccess) {

    String pageErrorVariableName = pageName + "_" + "ErrorMessages";
    IXml pageErrors = webAppAccess.getVariables().getXml(pageErrorVariableName);
    IXml initData = webAppAccess.getVariables().getXml(builderName + "InitValues");
    String successAction = initData.getText("successAction");
    String failureAction = initData.getText("failureAction");

    if (pageErrors == null || pageErrors.getFirstChildElement() == null) {
      // successfully input data fields validation.
      webAppAccess.getVariables().setString(pageName + "_" + "ErrorMessage", "");
      webAppAccess.processAction(successAction);

    } else {
      // process failure
      Page page = webAppAccess.getWebApp().getPage(pageName);
      String pageErrorMessage = (String) page.getProperty(pageName + "_" + "ErrorMessage");
      webAppAccess.getVariables().setString(pageName + "_" + "ErrorMessage", pageErrorMessage);
      webAppAccess.processAction(failureAction);
    }
  }

  /*
   * This method does the following:
   * 1. Reads each field mapping.
   * 2. Looks up the mapped field value in the data.
   * 3. Formats it if necessary.
   * 4. Writes the formatted value back to the data.
   */
  public IXml getData(WebAppAccess webAppAccess, IXml data) {
    // A null input gives a new empty element named data rather than null.
    if (data == null) {
      return XmlUtil.create("data");
    }
    if (fieldMappingsVariableName == null || (fieldMappingsVariableName.length() == 0)) {
      return data;
    }

    // Compared by identity, so an equal but distinct object is formatted again.
    if (tempDataForRepeatedRegion == null) {
      tempDataForRepeatedRegion = data;
    } else if (tempDataForRepeatedRegion != data) {
      formatAlreadyFlag = false;
      tempDataForRepeatedRegion = data;
    }

    if (!formatAlreadyFlag) {
      IXml mappings = webAppAccess.getVariables().getXml(fieldMappingsVariableName);
      if (mappings == null) {
        // formatAlreadyFlag stays false here, so the next call looks for the mappings again.
        return data; // nothing to format ...
      }
      for (IXml el = mappings.getFirstChildElement(); el != null; el = el.getNextSiblingElement()) {
        String htmlTagName = el.getText("item-name");
        // Each mapping element is used directly, without the HTML-input check that submit applies.
        FieldMapperInfo fmInfo = new FieldMapperInfo(htmlTagName);
        fmInfo.setFieldMappings(el);
        // Set the infomation to FieldMapperInfo object
        String formatterClassName = fmInfo.getFormatterClassName();
        String formatExpression = fmInfo.getFormatExpression();
        String dataSourceName = fmInfo.getDataSourceName();

        String valueBefore = data.getText(dataSourceName);
        // Only non-empty values with a named formatter class are formatted; empty or missing
        // values stay as they are.
        if (valueBefore != null
            && valueBefore.length() > 0
            && formatterClassName != null
            && formatterClassName.length() > 0) {
          String valueAfter =
              formattingValue(valueBefore, formatterClassName, formatExpression, webAppAccess);
          // The value is replaced in the caller's own data object, which is also the object
          // returned.
          data.setText(dataSourceName, valueAfter);
        }
      }

      // Set even when no mapping matched, so later calls with this same object return it
      // unchanged.
      formatAlreadyFlag = true;
    }
    return data;
  }

  public IXml getOutputData(WebAppAccess webAppAccess) {
    return webAppAccess.getVariables().getXml(dataVariableName);
  }

  /**
   * Loads the formatter by class name through ServiceClassLoader, which needs a public no-argument
   * constructor. If loading, construction or the cast fails, the localized error text with the
   * class name filled in is returned in place of the formatted value, so the error appears where
   * the value would.
   */
  public String formattingValue(
      String aValue,
      String formatterClassName,
      String aFormatExpression,
      WebAppAccess webAppAccess) {
    IInputFieldFormatter formatter;
    try {
      ClassLoader cl = ServiceClassLoader.getInstance();
      Class cls = cl.loadClass(formatterClassName);
      formatter = (IInputFieldFormatter) cls.newInstance();
      formatter.setWebAppAccess(webAppAccess);
    } catch (Throwable e) {
      String extStrPattern = Messages.getString("FieldMapperMethods.1"); //$NON-NLS-1$
      return StringUtil.printf(extStrPattern, formatterClassName);
    }
    return formatter.format(aValue, aFormatExpression);
  }

  /**
   * Validates and then translates one input with a loaded formatter, reporting the outcome through
   * the result and message fields rather than the return value. processSubmit passes the translate
   * expression as aFormatExpression. A non-empty configured error message takes precedence over
   * the translator's own message.
   */
  private String translateInputValue(
      String aValue,
      String validatorClassName,
      String aFormatExpression,
      String aValidateExpression,
      String valiateErrorMessage,
      String translateErrorMessage,
      WebAppAccess webAppAccess) {
    String valueTranslated = aValue;
    IInputFieldFormatter translator;
    try {
      ClassLoader cl = ServiceClassLoader.getInstance();
      Class cls = cl.loadClass(validatorClassName);
      translator = (IInputFieldFormatter) cls.newInstance();
      translator.setWebAppAccess(webAppAccess);
    } catch (Throwable e) {
      String extStrPattern = Messages.getString("FieldMapperMethods.2"); //$NON-NLS-1$
      String extStrMessage = StringUtil.printf(extStrPattern, validatorClassName);
      // A class that cannot be loaded counts as a Validation failure, and the raw value is
      // returned.
      setFieldActionResult(false);
      setIndividualActionMessage(new ValidationMessage(extStrMessage, "Validation"));
      return aValue;
    }
    // validate the input value
    if (!translator.validate(aValue, aValidateExpression)) {
      setFieldActionResult(false);
      String msg =
          (valiateErrorMessage.length() == 0 ? translator.getErrorMessage() : valiateErrorMessage);
      ValidationMessage vm = new ValidationMessage(msg, "Validation");
      setIndividualActionMessage(vm);
    } else {
      setFieldActionResult(true); // reset this variable ...
      // translate the validated value
      valueTranslated = translator.translate(aValue, aFormatExpression);
      // Translation failure is reported through a flag on the translator, not an exception, and
      // the translated value is still returned.
      if (!translator.getTranslateSuccessFlag()) {
        setFieldActionResult(false);
        String msg =
            (translateErrorMessage.length() == 0
                ? translator.getErrorMessage()
                : translateErrorMessage);
        ValidationMessage vm = new ValidationMessage(msg, "Translation");
        setIndividualActionMessage(vm);
      }
    }
    return valueTranslated;
  }

  public void resetFormatAlreadyFlag() {
    formatAlreadyFlag = false;
  }

  public void setFormType(String aType) {}

  public void setIndividualActionMessage(ValidationMessage aMessage) {
    individualValidationMessage = aMessage;
  }

  public ValidationMessage getIndividualActionMessage() {
    return individualValidationMessage;
  }

  private void setFieldActionResult(boolean aValue) {
    fieldValidationResult = aValue;
  }

  private boolean getFieldActionResult() {
    return fieldValidationResult;
  }

  /**
   * Classifies the data variable by whether it has a schema path.
   */
  private void setDataVariableStatus(String vName, WebAppAccess webAppAccess) {
    Variable v = webAppAccess.getVariables().getVariable(vName);
    if (v.getSchemaPath() != null) {
      dataVariableStatus = "DataVariableWithSchema";
    } else {
      dataVariableStatus = "DataVariableNoSchema";
    }
  }

  /**
   * Pair of message text and type; the type becomes the validationType attribute of an error
   * element.
   */
  private class ValidationMessage {
    private String validationType;
    private String validationMessage;

    public ValidationMessage(String validationMessage, String validationType) {
      this.validationMessage = validationMessage;
      this.validationType = validationType;
    }

    public String getValidationType() {
      return validationType;
    }

    public String getValidationMessage() {
      return validationMessage;
    }
  }
}
