package com.valvatia.builders.webapp;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

public class SAPViewAndFormBuilder  extends ImportedModelBuilder {
  /**
   * Keys that start with this prefix are resolved by getInputValue, which strips the prefix and
   * computes the value from other inputs.
   */
  public static String INPUT_PREFIX = "portletbase_sap_";			// all calculated inputs from this builder start with this prefix
  public static int    INPUT_PREFIX_LENGTH = INPUT_PREFIX.length();

  public interface Constants {
    // inputs that are copied to SAPFunctionCallBuilder
    String Name                   = "Name";
    String ConnectionFile         = "ConnectionFile";
    String ConnectionProperties   = "ConnectionProperties";
    String RuntimeCredentials     = "RuntimeCredentials";
    String ExecutionUserName      = "ExecutionUserName";
    String ExecutionPassword      = "ExecutionPassword";
    String FunctionName           = "FunctionName";
    String FunctionInputs         = "FunctionInputs";
    String ViewVariable           = "ViewVariable";     // a schema path within a function's output that represents a row-oriented output
    
    // inputs that control properties of the generated code
    String ViewPageURL            = "ViewPageURL";
    String ViewPageHTMLTemplate   = "ViewPageHTMLTemplate";
    String EnableDataPaging       = "EnableDataPaging";
    String RowsPerPage            = "RowsPerPage";
    String LinkColumn             = "LinkColumn";
    String CreateColumnLink       = "CreateColumnLink";
    String LinkActionChoice       = "LinkActionChoice";
    String SelectRowArgument      = "SelectRowArgument";
    String LinkAction             = "LinkAction";
    String LinkText               = "LinkText";
    
    String DetailPageURL          = "DetailPageURL";
    String DetailPageHTMLTemplate = "DetailPageHTMLTemplate";
    String DetailPageUIFromSchema = "DetailPageUIFromSchema";
    
    String CreateInputPage        = "CreateInputPage";			// if true, create an input page
    String InputPageURL           = "InputPageURL";
    String InputPageHTMLTemplate  = "InputPageHTMLTemplate";
    String InputPageUIFromSchema  = "InputPageUIFromSchema";
    String CreateMain             = "CreateMain";				// if true, enable main generation
    String CreateSampleInputPage  = "CreateSampleInputPage";
    String CreateSampleViewPage   = "CreateSampleViewPage";
    String CreateSampleDetailsPage= "CreateSampleDetailsPage";
    String CreateSampleMessage    = "CreateSampleMessage";
    
    // inputs that are copied to SAPFunctionCallBuilder
    String CommitTransaction      = "CommitTransaction";
    String CacheSchema            = "CacheSchema";
  }

  /*
   * this builder generates bits and pieces, delegating
   * to existing builders where they can be reused.
   * inputs starting with "portletbase_sap_" are intercepted by this builder
   * and resolved to calculated values.
   **/
  
  private boolean suppressMainGeneration = false;
  public void doBuilderCall(GenContext cx, WebApp app, BuilderCall call, BuilderInputs inputs)
  {
    BuilderInputs builderInputs;
    inputs.setString("ModelName", "factory/portletbase/sap_view_base");			// always use the sap base builders model
    inputs.setBoolean("SetProfiledInputValues", true);	// base builder must allow property values to override any model values

    String phase = cx.getGenerationPhase(); 
    if ("Construction".equals(phase)) {
      // Construction pass
      // if main already exists and CreateMain is on, suppress main generation
      // and report it so the administrator doesn't forget what's going on
      if (app.getAction("main") != null && inputs.getBoolean("CreateMain", false)) {
        call.addMessage(BuilderCall.SEVERITY_ERROR, SAPMessages.getString("SAPViewAndFormBuilder.91"));
        this.suppressMainGeneration = true;
      }
      
      // assemble the inputs for the function call builder
      builderInputs = makeFunctionInputs(cx, inputs);
      cx.invokeBuilder(call, "com.valvatia.builders.webapp.SAPFunctionCallBuilder", builderInputs);

      // if column link is desired, generate a row selection method from the function call results.
      if (inputs.getBoolean("CreateColumnLink", false)) {
        // This step writes SelectRowArgument into inputs, so it runs before the base builder call
        // below receives them.
        makeSelectRowMethod(call, app, inputs);
      }
      
      // let base builder do its stuff
      super.doBuilderCall(cx, app, call, inputs);
      
      // make another pass to finish model generation
      cx.deferBuilderCall("Validation", call);
      
    } else if ("Validation".equals(phase)) {
      // Validation pass
      if (call.getMessage(BuilderCall.SEVERITY_ERROR) != null) {
        call.clearMessage(2);		// clear this message if something else went wrong
      }

      // clear the sample page inputs
      inputs.setString("CreateSampleInputPage", null);
      inputs.setString("CreateSampleDetailsPage", null);
      inputs.setString("CreateSampleViewPage", null);
      
    }
  }
  
  /**
   * These inputs are copied by key, and an absent key is copied as null. FunctionInputs and
   * ConnectionProperties are XML and are handled separately below.
   */
  static String[] copiedInputNames = { "Name", "ConnectionFile", "RuntimeCredentials", "ExecutionUserName",
                                "FunctionName", "ExecutionPassword", "CommitTransaction", "CacheSchema",
                                "SetTablesInputs" };
  
  /*
   * Create inputs for the SAP function call builder
   */
  private BuilderInputs makeFunctionInputs(GenContext cx, BuilderInputs inputs)
  {
    BuilderInputs builderInputs = cx.makeBuilderInputs();
    
    // copy the unchanged inputs
    for (int i = 0; i < copiedInputNames.length; i++) {
      String key = copiedInputNames[i];
      builderInputs.setObject(key, inputs.getObject(key, null));
    }
    
    // if function inputs are specified, copy from our inputs to functionInputs
    IXml oldInputs = inputs.getXml(Constants.FunctionInputs, null);
    if (oldInputs != null) {
      builderInputs.setXml(Constants.FunctionInputs, oldInputs.cloneElement());
    }
    
    // copy over connection properties
    IXml oldConnectionProps = inputs.getXml(Constants.ConnectionProperties, null);
    if (oldConnectionProps != null) {
      builderInputs.setXml(Constants.ConnectionProperties, oldConnectionProps.cloneElement());
    }
    
    return builderInputs;
  }
  
  /*
   * override getInputValue behavior to intercept inputs that are prefixed with portletbase_sap_
   */
  protected Object getInputValue(BuilderInputs inputs, String key)
  {
    // A null or empty key returns null without reaching the base lookup.
    if ((key == null) || (key.length() == 0)) return null;
    String name = inputs.getString(Constants.Name, null);
    if (key.startsWith(INPUT_PREFIX)) {
      // trim off the prefix and switch on the rest
      key = key.substring(INPUT_PREFIX_LENGTH);

      Object value = null;
      
      boolean createInputPage = inputs.getBoolean(Constants.CreateInputPage, false);
      // suppressMainGeneration overrides CreateMain once the Construction pass has found an
      // existing main action.
      boolean createMain = inputs.getBoolean(Constants.CreateMain, false) && !this.suppressMainGeneration;
      boolean pagingEnabled = inputs.getBoolean(Constants.EnableDataPaging, false);
      boolean createColumnLink = inputs.getBoolean(Constants.CreateColumnLink, false);

      if ("SAPFunctionCallEnabled".equals(key)) {
        // ensures that the SAPFunctionCallBuilder is inhibited from generating anything
        // We're using that builder to do some of the work, but don't want all of its main stuff
        value = "false";
      } else if ("InputPageMainEnabled".equals(key)) {
        // At most one of InputPageMainEnabled and ViewMainEnabled is "true": the input page main
        // when an input page is built, otherwise the view main. Both are "false" when createMain
        // is false.
        value = (createInputPage && createMain) ? "true" : "false";
      } else if ("ViewMainEnabled".equals(key)) {
        value = (!createInputPage && createMain) ? "true" : "false";
      } else if ("DataPageViewVariable".equals(key)) {
        // return appropriate view (or paging data) variable
        if (pagingEnabled) {
          // Example: Name "Orders" gives "Variables/Orders_PagingData" with paging on. With paging
          // off and ViewVariable "Tables/ITEMS", it gives "Variables/Orders_Tables/ITEMS".
          value = "Variables/" + name + "_PagingData";
        } else {
          String viewVariable = inputs.getString(Constants.ViewVariable, null);
          value = "Variables/" + name + "_" + viewVariable;
        }
      } else if ("PagingAssistantViewVariable".equals(key)) {
        // name of the variable in the form <name>_<view>/<path> where <view> is an entry from the view variable selector
        String viewVariable = inputs.getString(Constants.ViewVariable, "Tables");
        // Example: Name "Orders" and ViewVariable "Tables/ITEMS" give
        // "${Variables/Orders_Tables/Tables/ITEMS}".
        String firstStep = getParameterType(viewVariable);				// get first portion of path
        value = "${Variables/" + name + "_" + firstStep + "/" + viewVariable + "}";
      } else if ("PagingAssistantSchema".equals(key)) {
        // name of the paging assistant view's schema
        String viewVariable = inputs.getString(Constants.ViewVariable, "Tables");
        // Example: "Tables/ITEMS" gives "Orders_Schema/ITEMS". A path without a slash is used
        // whole.
        int lastslash = viewVariable.lastIndexOf("/");
        if (lastslash >= 0) viewVariable = viewVariable.substring(lastslash + 1);		// just use final element of path
        value = name + "_Schema/" + viewVariable;
      } else if ("InputPageName".equals(key)) {
        // page names follow the convention <name>_<purpose>
        value = name + "_InputPage";
      } else if ("ViewPageName".equals(key)) {
        value = name + "_ViewPage";
      } else if ("DetailPageName".equals(key)) {
        value = name + "_DetailsPage";

      } else if ("SelectedRowVariable".equals(key)) {
        // generate a selected row variable
        value = name + "_SelectedRowData";

      } else if ("CreateDetailPage".equals(key)) {
        // create details page if the link action is the row data details page
        value = "false";
        // This is "true" only when the column link is on and LinkActionChoice is "rowdata". An
        // unset choice counts as "action".
        if (createColumnLink && "rowdata".equals(inputs.getString(Constants.LinkActionChoice, "action")))
          value = "true";
      } else if ("PagingAssistantName".equals(key)) {
        value = name + "_Paging";
      } else if ("ShowResultsAction".equals(key)) {
        value = name + "_ShowResults";
      } else if ("FunctionExecuteAction".equals(key)) {
        value = name + ".execute";
      } else if ("InputPageVariable".equals(key)) {
        // name of the variable containing values for the input page
        value =  "Variables/" + name + "_Imports";
      } else if ("SelectRowMethod".equals(key)) {
        // method that selects a row and invokes the next action
        value = name + "_SelectRow";
      } else if ("LinkAction".equals(key)) {
        String defaultAction = name + "_DetailsPage";
        // The details page is the target unless LinkActionChoice is "action" or unset. In that case
        // LinkAction is used, and it may be null.
        if ("action".equals(inputs.getString(Constants.LinkActionChoice, "action")))
          defaultAction = inputs.getString(Constants.LinkAction, null);
        value = defaultAction;
      } else if ("LinkText".equals(key)) {
        String linkText = inputs.getString(Constants.LinkText, "");
        value = (linkText.length() == 0) ? null : linkText;		// empty link text becomes null
      } else {
        // An unrecognized prefixed key goes to the base lookup with the prefix already stripped.
        value = super.getInputValue(inputs, key);
      }
      return value;
      
    } else {
      return super.getInputValue(inputs, key);
    }
  }

  /**
   * Returns the text before the first slash, or the whole path when there is no slash. For
   * example, "Tables/ITEMS" gives "Tables".
   */
  private String getParameterType(String path)
  {
    String firstStep = path;
    int slash = path.indexOf("/");
    if (slash >= 0) firstStep = path.substring(0, slash);
    return firstStep;
  }
  
  /*
   * Create an action to select a row from a function call output
   */
  private void makeSelectRowMethod(BuilderCall call, WebApp app, BuilderInputs inputs)
  {
    String name = inputs.getString(Constants.Name, null);
    String schemaPath = inputs.getString(Constants.ViewVariable, null);
    String variableName = name + "_" + schemaPath;   // looks like <name>_<viewVariable>/a/b/c
    Variable schemaVariable = null;
      
    // determine the schema path of the row; which is the last element of viewVariable's path
    String displayPath = schemaPath;
    String rowElementName = null;
    int lastslash = schemaPath.lastIndexOf("/");
    // A view variable without a slash has no row element, so only a message is added and no method
    // or variable is created.
    if (lastslash == -1) {
      call.addMessage(BuilderCall.SEVERITY_ERROR, SAPMessages.getString("SAPViewAndFormBuilder.92"));
      return;
    }
    rowElementName = schemaPath.substring(lastslash + 1);
      
    // calculate the location in the web application variables where the instance will be stored for value calculation
    variableName = name + "_" + schemaPath.substring(0, lastslash);
      
    // determine the row type for rowElementName
    String rowTypeLocalElementName = getRowElementName(app, name, rowElementName);
    // Null means the schema is absent or the element does not repeat. Message 94 then reports the
    // view variable path.
    if (rowTypeLocalElementName != null) {
      // determine the paging options to use
      boolean pagingEnabled = inputs.getBoolean(Constants.EnableDataPaging, false);
      String pagingName = null;
      if (pagingEnabled) {
        pagingName = name + "_Paging";
      }
         
      // make select row method
      String selectRowCode = generateSelectRowCode(name, variableName, rowElementName, pagingName);
      Method method = app.addMethod(name + "_SelectRow");
      method.setBody(selectRowCode);
      method.setReturnType("void");
      // The argument names must match rowIndex and nextAction as used in the code from
      // generateSelectRowCode.
      method.addArgument("rowIndex", "Integer");
      method.addArgument("nextAction", "String");

      //  make a selected row variable
      schemaVariable = app.addVariable(name + "_SelectedRowData", "XMLData");
      schemaVariable.setSchemaPath(name + "_Schema/" + rowTypeLocalElementName);   // schema looks like <name>_Schema/<rowTypeLocalElementName>

      // set the select row method argument to the row counter variable
      inputs.setString(Constants.SelectRowArgument, "${Variables/" + rowTypeLocalElementName + "CounterVar}");
      
    } else {
      call.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(SAPMessages.getString("SAPViewAndFormBuilder.94"), schemaPath));
    }
  }

  /*
   * Get the name, if any, of the row element type.
   * This is the local name taken from the @ref attribute of the repeating element.
   */
  private String getRowElementName(WebApp app, String functionName, String rowElement)
  {
    // The method returns null at the first missing step: schema variable, its value, the named
    // element, the nested element, or an unbounded maxOccurs.
    String schemaName = functionName + "_Schema";
    Variable schemaVariable = app.getVariable(schemaName);
    if (schemaVariable == null) return null;
    
    IXml schema = (IXml)schemaVariable.getValue();
    if (schema == null) return null;
    
    // determine the row element within the schema
    IXml targetElement = schema.findElement("xsd:element[@name=" + rowElement + "]");
    if (targetElement == null) return null;
      
    // the targetElement is of the form:
    // <xsd:complexType><xsd:sequence><xsd:element ref="aaa" maxOccurs="unbounded"/>
    // find the row element, then check that maxOccurs is "unbounded".
    IXml rowTypeElement = targetElement.findElement("xsd:complexType/xsd:sequence/xsd:element");
    if (rowTypeElement == null) return null;
      
    String maxOccurs = rowTypeElement.getAttribute("maxOccurs");
    if (!"unbounded".equals(maxOccurs)) return null;
      
    // name is obtained from the @ref attribute by discarding the namespace prefix
    String ref = rowTypeElement.getAttribute("ref");
    // Example: ref "tns:ITEM" gives "ITEM". A ref with no colon is returned whole, because indexOf
    // gives -1.
    return ref.substring(ref.indexOf(":") + 1);
  }

  /**
   * Builds a method body that stores the child element picked by a 1-based rowIndex into
   * <name>_SelectedRowData, then processes nextAction.
   */
  public String generateSelectRowCode(String name, String viewVariableName,
                                      String viewVariableElement, String pagingAssistantName)
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append("  {");
    buffer.append("\n    int index = rowIndex.intValue();");
    buffer.append("\n    int baseRow = 0;");
    buffer.append("\n    Variables vars = webAppAccess.getVariables();");       // get access to all variables
    // rowIndex is 1-based, so rowIndex 1 selects the first child element.
    buffer.append("\n    int selectedRow = index - 1;");
    buffer.append("\n    IXml data = vars.getXml(\"" + viewVariableName + "\");");
    // When the variable or the element is missing, the generated code returns before processing
    // nextAction.
    buffer.append("\n    if (data == null) return;");
        
    if (viewVariableElement != null) {
      buffer.append("\n    data = data.findElement(\"" + viewVariableElement + "\");");
      buffer.append("\n    if (data == null) return;");
    }
    buffer.append("\n    int row = 0;");
    buffer.append("\n    IXml child = data.getFirstChildElement();");
    buffer.append("\n    while (child != null) {");
    buffer.append("\n      if (row == selectedRow) {");
    buffer.append("\n        vars.setXml(\"" + name + "_SelectedRowData\", child);");
    buffer.append("\n        break;");
    buffer.append("\n      }");
    buffer.append("\n      row++;");
    buffer.append("\n      child = child.getNextSiblingElement();");
    buffer.append("\n    }");
    // This runs whether or not a row matched. When the index is out of range, the previous
    // selected row stays in place.
    buffer.append("\n  webAppAccess.processAction(nextAction);");
    buffer.append("\n  }");
    return buffer.toString();
  }
}
