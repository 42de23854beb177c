/*
 * Drives a wizard that turns a REST call into a service definition and a service operation,
 * deriving their inputs from the user's Name. initializeInputs caches every input definition in
 * defs. processInputChange then uses that cache to derive the service name, the REST call name and
 * the enablement from Name, and recomputes input structure handling from the parameter table.
 * Preparing the RESTError page first runs generation with the index 0 formats so errors can be
 * shown. It then switches staticRefIndex to 1 for the rest of this instance's life, rewrites the
 * derived names with the index 1 formats and renames the chosen entry in the logical operations
 * table.
 */
package com.valvatia.wizards.webapp;

import com.valvatia.builders.webapp.ui.ServiceDefinitionCoordinator;
import com.valvatia.editor.Coordinator;
import com.valvatia.editor.Generator;
import com.valvatia.editor.PageActivationListener;
import com.valvatia.editor.PrepareForPageListener;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class RestProviderWizardCoordinator extends DefaultedNameWizardCoordinator
implements PageActivationListener, PrepareForPageListener
{
  /**
   * Lookup path filled by StringUtil.printf with the chosen logical operation, used in
   * prepareForPage to find the entry whose parent gets the new OperationName.
   */
  private final static String LOGICAL_NAME = "Functions/FunctionDef/[LogicalName={0}]";
  /**
   * Each format array holds two variants chosen by staticRefIndex; here both are equal, so Name
   * orders gives the service name orders_service at either index.
   */
  private static String[]
    SD_SERVICE_NAME_FORMAT =
      new String[] { "{0}_service", "{0}_service" };
  /**
   * Operation name format, the same at both indexes: Name orders gives orders_op.
   */
  private static String[]
    SO_OPERATION_NAME_FORMAT =
      new String[] { "{0}_op", "{0}_op" };
  /**
   * Index 0 targets the {0}_rest data service and index 1 the plain {0} one. For Name orders that
   * is DataServices/orders_rest/execute before the RESTError switch and
   * DataServices/orders/execute after it.
   */
  private static String[]
    SO_TARGETOPERATION_FORMAT =
      new String[] { "DataServices/{0}_rest/execute",
          "DataServices/{0}/execute" };

  /**
   * Value for ServiceDefinition_BuilderCallEnabled at each index: the service definition stays
   * disabled until the RESTError page switches the index to 1.
   */
  private static boolean[] ENABLEMENT =
    new boolean[] { false, true, };

  /**
   * index into the format arrays and ENABLEMENT; switched to 1 when the
   * error page is prepared.
   */
  private int
    staticRefIndex = 0;

  /**
   * These are compile-time constants, so they are interned and can be compared with == against an
   * interned input name.
   */
  public interface Constants {
    String Name = "Name";

    String RestCall_URL = "RestCall_URL";
    String RestCall_BodyContentType = "RestCall_BodyContentType";
    String RestCall_BodyContentDataType = "RestCall_BodyContentDataType";
    String RestCall_ExtractInputArguments = "RestCall_ExtractInputArguments";
    String RestCall_Parameters = "RestCall_Parameters";
    String RestCall_HTTPRequestType = "RestCall_HTTPRequestType";
    String RestCall_BasicAuthUsername = "RestCall_BasicAuthUsername";
    String RestCall_BasicAuthPassword = "RestCall_BasicAuthPassword";
    String RestCall_Name = "RestCall_Name";
    String RestCall_SchemaParameters = "RestCall_SchemaParameters";
    String RestCall_SchemaPassword = "RestCall_SchemaPassword";
    String RestCall_SchemaURL = "RestCall_SchemaURL";
    String RestCall_SchemaUsername = "RestCall_SchemaUsername";
    String RestCall_LogicalOperation = "LogicalOperation";
    String LogicalOperations = "LogicalOperations";

    String ServiceDefinition_BuilderCallEnabled = "ServiceDefinition_BuilderCallEnabled";
    String ServiceDefinition_ServiceName = "ServiceDefinition_ServiceName";

    String ServiceOperation_InputStructureHandling = "ServiceOperation_InputStructureHandling";
    String ServiceOperation_ResultStructureHandling= "ServiceOperation_ResultStructureHandling";
    String ish_FromOp = "FromOperation";
    String ish_None = "None";
    String ServiceOperation_OperationDescription = "ServiceOperation_OperationDescription";
    String ServiceOperation_OperationName = "ServiceOperation_OperationName";
    String ServiceOperation_ResultElement = "ServiceOperation_ResultElement";
    String ServiceOperation_TargetOperation = "ServiceOperation_TargetOperation";
  }

  /**
   * Filled by initializeInputs; every field is null until then, and the handlers below dereference
   * them.
   */
  static class InputDefinitions
  {
    DynamicBuilderInputDefinition name;

    DynamicBuilderInputDefinition restCall_URL;
    DynamicBuilderInputDefinition restCall_ExtractInputArguments;
    DynamicBuilderInputDefinition restCall_Parameters;
    DynamicBuilderInputDefinition restCall_HTTPRequestType;
    DynamicBuilderInputDefinition restCall_BasicAuthUsername;
    DynamicBuilderInputDefinition restCall_BasicAuthPassword;
    DynamicBuilderInputDefinition restCall_Name;

    DynamicBuilderInputDefinition restCall_BodyContentDataType;
    DynamicBuilderInputDefinition restCall_BodyContentType;

    DynamicBuilderInputDefinition restCall_SchemaParameters;
    DynamicBuilderInputDefinition restCall_SchemaPassword;
    DynamicBuilderInputDefinition restCall_SchemaURL;
    DynamicBuilderInputDefinition restCall_SchemaUsername;

    DynamicBuilderInputDefinition restCall_LogicalOperation;
    DynamicBuilderInputDefinition logicalOperations;

    DynamicBuilderInputDefinition serviceDefinition_BuilderCallEnabled;
    DynamicBuilderInputDefinition serviceDefinition_ServiceName;

    DynamicBuilderInputDefinition serviceOperation_InputStructureHandling;
    DynamicBuilderInputDefinition serviceOperation_ResultStructureHandling;
    DynamicBuilderInputDefinition serviceOperation_OperationDescription;
    DynamicBuilderInputDefinition serviceOperation_OperationName;
    DynamicBuilderInputDefinition serviceOperation_ResultElement;
    DynamicBuilderInputDefinition serviceOperation_TargetOperation;
  }

  InputDefinitions defs = new InputDefinitions();

  /**
   * Refers to the same object as ServiceDefinitionCoordinator.defaultLogicalOpsTable, so the
   * OperationName written in prepareForPage changes that shared table.
   */
  private IXml
    operations;

  public RestProviderWizardCoordinator()
  {
    operations = ServiceDefinitionCoordinator.defaultLogicalOpsTable;

  }


  // @see com.valvatia.editor.Coordinator#initializeInputs(boolean)
  public String initializeInputs(boolean isNewBuilderCall)
  {
    // Each input is resolved once so later handlers can test the changed input by identity, as
    // processInputChange does with defs.name.
    defs.name = context.findInputDefinition(Constants.Name);

    defs.restCall_URL = context.findInputDefinition(
      Constants.RestCall_URL);
    defs.restCall_BodyContentDataType = context.findInputDefinition(
      Constants.RestCall_BodyContentDataType);
    defs.restCall_BodyContentType = context.findInputDefinition(
      Constants.RestCall_BodyContentType);
    defs.restCall_Parameters = context.findInputDefinition(
      Constants.RestCall_Parameters);
    defs.restCall_ExtractInputArguments = context.findInputDefinition(
      Constants.RestCall_ExtractInputArguments);
    defs.restCall_HTTPRequestType = context.findInputDefinition(
      Constants.RestCall_HTTPRequestType);
    defs.restCall_BasicAuthUsername = context.findInputDefinition(
      Constants.RestCall_BasicAuthUsername);
    defs.restCall_BasicAuthPassword = context.findInputDefinition(
      Constants.RestCall_BasicAuthPassword);
    defs.restCall_Name = context.findInputDefinition(
      Constants.RestCall_Name);
    defs.restCall_SchemaParameters = context.findInputDefinition(
      Constants.RestCall_SchemaParameters);
    defs.restCall_SchemaPassword = context.findInputDefinition(
      Constants.RestCall_SchemaPassword);
    defs.restCall_SchemaURL = context.findInputDefinition(
      Constants.RestCall_SchemaURL);
    defs.restCall_SchemaUsername = context.findInputDefinition(
      Constants.RestCall_SchemaUsername);
    defs.restCall_LogicalOperation = context.findInputDefinition(
      Constants.RestCall_LogicalOperation);
    defs.logicalOperations = context.findInputDefinition(
      Constants.LogicalOperations);

    defs.serviceDefinition_BuilderCallEnabled = context.findInputDefinition(
      Constants.ServiceDefinition_BuilderCallEnabled);
    defs.serviceDefinition_ServiceName= context.findInputDefinition(
      Constants.ServiceDefinition_ServiceName);

    defs.serviceOperation_InputStructureHandling = context.findInputDefinition(
      Constants.ServiceOperation_InputStructureHandling);
    defs.serviceOperation_ResultStructureHandling = context.findInputDefinition(
      Constants.ServiceOperation_ResultStructureHandling);
    defs.serviceOperation_OperationDescription = context.findInputDefinition(
      Constants.ServiceOperation_OperationDescription);
    defs.serviceOperation_OperationName = context.findInputDefinition(
      Constants.ServiceOperation_OperationName);
    defs.serviceOperation_ResultElement = context.findInputDefinition(
      Constants.ServiceOperation_ResultElement);
    defs.serviceOperation_TargetOperation = context.findInputDefinition(
      Constants.ServiceOperation_TargetOperation);

    super.initializeInputs(isNewBuilderCall);
    return null;
  }

  public boolean processInputChange(DynamicBuilderInputDefinition changed)
  {
    // A null change is ignored and reports no update.
    if(changed == null)
      return false;

    // Interned so the == test against the ResultElement constant below compares content rather
    // than object identity of separate strings.
    String changedName = changed.getName().intern();

    // Only a Name change rederives the dependent inputs, and it does so before the base class
    // handles the change.
    if(changed == defs.name)
      setCalculatedFields();

    super.processInputChange(changed);
    // Runs for every change, so editing any parameter row re-evaluates input structure handling.
    checkParams();

    if(changedName == Constants.ServiceOperation_ResultElement)
      defs.serviceOperation_ResultElement.setVisible(true);

    // Reports false whatever was changed.
    return false;
  }

  protected DynamicBuilderInputDefinition[] getNameSurragates()
  {
    return new DynamicBuilderInputDefinition[]{};
  }

  /**
   * Uses the current staticRefIndex: with Name orders at index 0 the service name becomes
   * orders_service, the REST call name orders and the service definition call disabled; at index 1
   * the call is enabled.
   */
  private void setCalculatedFields()
  {
    setFromFormat(defs.serviceDefinition_ServiceName,
      SD_SERVICE_NAME_FORMAT[staticRefIndex]);

    defs.restCall_Name.setString(defs.name.getString());
    defs.serviceDefinition_BuilderCallEnabled.setBoolean(ENABLEMENT[staticRefIndex]);
  }
  /**
   * Reads Name at call time, so each derived value follows the latest Name.
   */
  private void setFromFormat(DynamicBuilderInputDefinition bi, String format)
  {
    String name = defs.name.getString();
    String ref = StringUtil.printf(format, name);
    bi.setString(ref);
  }


  public void terminate()
  {
  }

  // @see com.valvatia.editor.PrepareForPageListener#prepareForPage(java.lang.String)
  public void prepareForPage(String pageName)
  {
    // Interned so the page can be matched with == against the literal.
    pageName = pageName.intern();

    if(pageName == "RESTError")
    {
      // On the first visit staticRefIndex is 0, so for Name orders the generation below sees
      // orders_op and DataServices/orders_rest/execute.
      setFromFormat(defs.serviceOperation_OperationName,
        SO_OPERATION_NAME_FORMAT[staticRefIndex]);

      setFromFormat(defs.serviceOperation_TargetOperation,
        SO_TARGETOPERATION_FORMAT[staticRefIndex]);

      // Only the error count is read: at least one error shows the message input.
      Map errors = new HashMap();
      Map warnings= new HashMap();
      DynamicBuilderInputDefinition errorInput = context.findInputDefinition("RestCallErrorMessage");
      // The error message stays hidden unless generation reports at least one error entry; zero
      // entries keep it hidden.
      errorInput.setVisible(false);
      ((Generator) context).generate(errors, warnings);
      if(errors.size() > 0)
      {
        errorInput.setVisible(true);
      }
      checkParams();
      // The same string as Constants.ish_FromOp.
      defs.serviceOperation_ResultStructureHandling.setString("FromOperation");
      ((Coordinator) context).processInputChange(defs.serviceOperation_TargetOperation);
      // Nothing resets this, so later Name changes in this instance also use index 1, for example
      // an enabled service definition.
      staticRefIndex = 1;
      setCalculatedFields();
      // opName holds the format itself, not a formatted name; it is reused below as the pattern
      // for the table entry.
      String opName = SO_OPERATION_NAME_FORMAT[staticRefIndex];
      setFromFormat(defs.serviceOperation_OperationName,
        opName);

      setFromFormat(defs.serviceOperation_TargetOperation,
        SO_TARGETOPERATION_FORMAT[staticRefIndex]);

      // With Name orders, the parent of the element matched for the chosen logical operation gets
      // OperationName orders_op; a null table or no match leaves the table unchanged.
      if(operations != null)
      {
        String op = defs.restCall_LogicalOperation.getString();

        IXml
          opData = operations.findElement(StringUtil.printf(LOGICAL_NAME, op));
        if(opData != null)
        {
          IXml
            func = opData.getParentElement();
          func.setText("OperationName", StringUtil.printf(opName, defs.name.getString()));
        }
      }
    }
  }

  // @see com.valvatia.editor.PageActivationListener#pageActivated(java.lang.String)
  public void pageActivated(String pageName)
  {
    pageName = pageName.intern();
  }

  /**
   * sets the input structure handling from whether any named parameter lacks a value
   */
  private void checkParams()
  {
    IXml
      params = defs.restCall_Parameters.getXml();

    // Without a parameter table no input structure is needed.
    if(params == null)
      defs.serviceOperation_InputStructureHandling.setString(Constants.ish_None);
    else
    {
      // A row with Name id and an empty Value gives FromOperation. Rows with a blank Name are
      // ignored, so a table holding only such rows gives None.
      boolean
        needsInput = hasEmptyValues(params);

      String
        ish = needsInput? Constants.ish_FromOp : Constants.ish_None;

      defs.serviceOperation_InputStructureHandling.setString(ish);
    }
  }

  /** returns true if any parameter with a non blank name has a blank value */
  private boolean hasEmptyValues(IXml params)
  {
    if(params == null)
      return false;

    // Returns at the first named row whose value is blank; whitespace-only counts as blank because
    // of trim.
    for(IXml node = params.getFirstChildElement(); node != null; node = node.getNextSiblingElement())
    {
      String
        name = node.getText("Name");

      if(name == null || name.trim().length() == 0)
        continue;

      String
        value = node.getText("Value");

      if(value == null || value.trim().length() == 0)
        return true;

    }
    return false;
  }

  @Override
  protected String getDefaultNameValue()
  {
    return null;
  }

}
