package com.valvatia.builders.webapp.ui;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.builders.webapp.ServiceCallBuilder;
import com.valvatia.builders.webapp.ServiceStubBuilder;
import com.valvatia.builders.webapp.WSMultiOpBuilder;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.wsdl.WSDLUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.xml.schema.Schema;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.wsdl.WSDLException;

/**
 * Represents the coordinator object for the WSMultiOpBuilder graphical UI.
 * This object mediates between user input and the contents of the DynamicBuilder
 * that is being displayed in the graphical user interface.
 *
 */
public class WSMultiOpCoordinator extends WebAppBaseCoordinator {

  // public constants.
  public static final String SOAP_SPEC_LEVEL_MARKER = " : ";

  // internal constants
  private static final boolean DEBUG = false;

  // state constants
  private static final int       STATE_INITIAL                 = 1;
  private static final int       STATE_EXAMINE_WSDL            = 8;

  // internal member data
  private int                    _currentState                 = STATE_INITIAL;
  private WSDLUtil               _wsdlUtil                     = null;
  private Vector                 _bindingInfoVector            = null;
  private boolean                _settingWidget                = false;
  private String                 _builderName                  = null;

  /**
   * Width at which error text is broken into lines before display.
   */
  private int ERROR_WRAP_LENGTH = 100;
  private InputDefinitions defs = new InputDefinitions();

  public String initializeInputs(boolean isNewBuilderCall) {
    // auto-upgrade for old versions
    if (!isNewBuilderCall) {
      // Saved operation rows without an EnableOperation element get one set to "true", so they
      // stay enabled; the input is written back only when a row was changed.
      IXml operations = getBuilderXml("Operations");
      if (operations != null) {
        boolean upgradeNeeded = false;
        Iterator i = operations.getChildren().iterator();
        while (i.hasNext()) {
          IXml operation = (IXml)i.next();
          IXml enableOperation = operation.findElement("EnableOperation");
          if ( enableOperation == null ) {
            upgradeNeeded = true;
            operation.addChildWithText("EnableOperation", "true");
          }
        }
        if (upgradeNeeded) {
          setBuilderXml("Operations", operations);
        } // if
      } // if    
    } // if

    this.defs.name = context.findInputDefinition("Name");
    this.defs.createServiceDefinition = context.findInputDefinition("CreateServiceDefinition");
    this.defs.serviceDefinition = context.findInputDefinition("ServiceDefinition");
    this.defs.stubModel = context.findInputDefinition("StubModel");
    this.defs.generateStubButton = context.findInputDefinition("GenerateStubButton");

    // first lets set our internal members and UI members with the data as it is in DB
    _builderName = getBuilderText("Name");

    // getBuilderText returns "" when the input is absent, so the default of 15 applies only when
    // the input exists but has no value.
    if (getBuilderText("Timeout") == null) {
      this.setTextWidgetValue("Timeout", "15");
    } // if

    String url = getBuilderText("WSDL_URL");
    if (url != null) {
      setSelectWidgetValue("WSDL_URL", url);
    } // if

    String val = getBuilderText("BasicAuth_Username");
    if (val != null && val.length() > 0) {
      // unobscure value for presentation in UI
      if (val.startsWith("{obs}")) {
        val = BSConfig.unObscureValue(val.substring(BSConfig.OBSCURED_VALUE_PREFIX_LEN));
        this.setTextWidgetValue("BasicAuth_Username", val);
    } // if
    } // if

    // The UI state is kept in a hidden input so it survives reopening the builder; a value that is
    // not a number makes parseInt throw.
    String state = getBuilderText("hidden_UIState");
    if (state != null && !state.trim().equals("")) {
      _currentState = Integer.parseInt(state);
    } else {
      _currentState = STATE_EXAMINE_WSDL;
      this.setTextWidgetValue("hidden_UIState", "" + _currentState);
    } // if

    // now set visibility of all items
    this.setVisibility(_currentState);

    loadDataServices();

    this.copyServiceNameForTest();

    return null;
  } // initializeInputs

  private void copyServiceNameForTest() {
    DynamicBuilderInputDefinition testServiceName =
        context.findInputDefinition("TestServiceName");
    DynamicBuilderInputDefinition def =
        context.findInputDefinition("Name");
    if (testServiceName != null && def != null) {
      testServiceName.setString(def.getString());
    }
  } // copyServiceNameForTest

  public boolean processInputChange(DynamicBuilderInputDefinition inputDefinition) {

    // The stub button is handled before the state logic and the UI state is not touched for it.
    if (handleStubGeneration(inputDefinition)) return true;

    // otherwise...

    int newstate = -1;
    try {
      // let's sort out what the change was about.
      newstate = handleAction(inputDefinition, _currentState);

      // now reset the visibility of our items based on the new state
      setVisibility(newstate);

      // save our new state
      _currentState = newstate;
      this.setTextWidgetValue("hidden_UIState", "" + _currentState);

    } catch (Throwable t2) {
      LogEvent.writeLogEntry(Severity.ERROR, Component.ALL,
                             t2);

      if (t2 instanceof NoSuchMethodError) {
        com.valvatia.editor.Error err = context.setError(
          StringUtil.strBreak(UIRes.res("WSMultiOpCoordinator.Received_NoSuchMethodError_-_ensure_wsdl4j.jar_is_included_in_your_Valvatia_Designer_plugin_configuration_file_21"), ERROR_WRAP_LENGTH));
        err.addThrowable(t2);
      } else {
        context.setError(StringUtil.strBreak(t2.toString(), ERROR_WRAP_LENGTH));
      }
    }

    return true;
  } // processInputChange

  /** Check for the generate stub event and take appropriate action.
   */
  private boolean handleStubGeneration(DynamicBuilderInputDefinition changed) {
    boolean wasHandled = false;
    if (changed == this.defs.generateStubButton) {
      wasHandled = true;
      try {
        String stubModel = this.defs.stubModel.getString();
        // A service definition created by this builder is named "sd_" plus the builder name, so
        // Name "quotes" gives "sd_quotes"; line 256 relies on the same rule.
        String serviceName = this.defs.createServiceDefinition.getBoolean() ?
          "sd_" + this.defs.name.getString() : this.defs.serviceDefinition.getString();
        if (stubModel != null && stubModel.length() > 0) {
          // Generating a stub into the model being edited is refused.
          if (stubModel.equals(this.getWebApp().getModelName()))
            this.context.messageBox(Messages.getString("ServiceDefinitionCoordinator.recursive_stub"));
          else {
            boolean hasTest = ServiceStubBuilder.hasTestBuilderCallForService(this.getWebApp(), serviceName);
            // A missing test builder call only warns; the stub is still generated.
            if (!hasTest)
              this.context.messageBox(Messages.getString("ServiceDefinitionCoordinator.no_test"));
            ServiceStubBuilder.generateStub(this.getWebApp(), serviceName, stubModel);
          }
        } else
          this.context.messageBox(Messages.getString("ServiceDefinitionCoordinator.no_stub_specified"));
      } catch (Exception e) {
        String msg = StringUtil.printf(Messages.getString("ServiceDefinitionCoordinator.stub_error"), e.toString());
        // Failures are added to the builder call messages rather than shown in a dialog.
        this.context.getBuilderCall().addMessage(BuilderCall.SEVERITY_ERROR, msg);
      }
    }
    return wasHandled;
  } // handleStubGeneration

  /** Do appropriate actions based on the change. A change of the name is remembered;
   *  any other change is handled as a WSDL related action.
   */
  private int handleAction(DynamicBuilderInputDefinition changed, int currentstate) {
    int newstate = 0;

    // A name change yields state 0, which is then stored; shouldBeVisible never reads the state
    // value, so visibility is unaffected by it.
    if (changed.getName().equals("Name")) {
      _builderName = changed.getString();

    } else { // if changed == name
      // otherwise...
      newstate = currentstate; // default for newstate

      // action for WSDL changes
      newstate = handleActionForWSDL(changed, currentstate);
    } // end of else changed == name

    // return the newstate - affects visibility of UI
    return newstate;
  }

  private int handleActionForWSDL(DynamicBuilderInputDefinition changed, int currentstate) {

    // default for newstate
    int newstate = currentstate;

    // Refresh always ends in STATE_EXAMINE_WSDL whatever examineWSDLurl returns, then rebuilds the
    // test inputs from the Operations it has just filled in.
    if (changed.getName().equals("WSDL_Refresh")) {
      // get inputs
      String url = getBuilderText("WSDL_URL");

      // re-examine the WSDL
      newstate = examineWSDLurl(-1, url);
      newstate = STATE_EXAMINE_WSDL;
      
      // update default inputs
      IXml operations = getBuilderXml("Operations");
      IXml defaultInputs = getBuilderXml("TestOperationInputs");
      defaultInputs = generateDefaultInputs(_wsdlUtil, operations, defaultInputs);
      setBuilderXml("TestOperationInputs", defaultInputs);
    }

    String name = changed.getName();
    boolean enableAll = name.equals("EnableAll");
    boolean disableAll = name.equals("DisableAll");
    if (enableAll || disableAll) {
      IXml operations = getBuilderXml("Operations");
      if (operations != null) {
        Iterator i = operations.getChildren().iterator();
        while (i.hasNext()) {
          IXml operation = (IXml)i.next();
          operation.setText("EnableOperation", enableAll ? "true" : "false");
        }
      }
      setBuilderXml("Operations", operations);
    }

    // if we uncheck "Create Service Definition" then hide the generated service definition
    if (changed.getName().equals("CreateServiceDefinition")) {
      boolean createService = getBuilderBoolean("CreateServiceDefinition");
      if (!createService) {
        // Hiding the generated service removes it from the list loadDataServices builds, since
        // hidden services are skipped there.
        DataService ds = this.getWebApp().getDataService("sd_" + this._builderName);
        if (ds != null) {
          ds.setHidden(true);
        } // if
        loadDataServices();
      } // if
    } // if
    return newstate;
  } // handleActionForWSDL

  private int examineWSDLurl(int currentstate, String url) {

    int newstate = currentstate;
    try {
      // With no URL nothing is fetched and the caller's state comes back unchanged.
      if (url == null || url.equals("")) {
        return currentstate;
      } // if

      // Cached WSDL documents are dropped first so a refresh reads the WSDL again rather than
      // reusing the earlier copy.
      WSMultiOpBuilder.removeCachedWsdlDocuments(context.getBuilderCall());
      _wsdlUtil = WSMultiOpBuilder.getWSDLUtil(getWebApp(), context);

      newstate = examine2WSDL(currentstate);

      // A null list means the known WSDL list was not changed, so the select widget is left alone.
      String newlist = ServiceCallBuilder.addWsdlToKnownWsdls(url, getWebApp());
      if (newlist != null) {
        this.setWidgetSelectionList("WSDL_URL", newlist);
        this.setSelectWidgetValue("WSDL_URL", url);
      }

      this.setTextWidgetValue("ExamineWSDL_URL", _wsdlUtil.getURL());

    } catch (WSDLException we) {
      // WSDL and URL failures are shown to the user and leave the state as passed in; other
      // failures propagate to processInputChange.
      LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, we);
      context.messageBox(UIRes.res("WSMultiOpCoordinator.0"), we);
    } catch (MalformedURLException e) {
      LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, e);
      context.messageBox(UIRes.res("WSMultiOpCoordinator.0"), e);
    }

    return newstate;
  } // examineWSDLurl

  private int examine2WSDL(int currentstate) throws WSDLException {

    int newstate = currentstate; // default return value

    IXml svcs = _wsdlUtil.getServices();

    Iterator iter = svcs.getChildren().iterator();
    String svc, doc, serviceDoc = "";
    IXml child;
    while (iter.hasNext()) {
      child = (IXml)iter.next();

      svc = child.getText("service/name");
      doc = child.getText("service/doc");

      if (doc != null) {
        // Each documented service is appended after the text built so far: services A (doc "x")
        // then B (doc "y") give "A:\nx\nB:\ny\n". Services without a doc are skipped.
        serviceDoc = serviceDoc + svc + ":" + "\n" +
                     doc + "\n";
      }
    }

    // append another "\n" so we see a blank line following in the UI
    serviceDoc += "\n";

    // examining the business portion of the WSDL
    IXml xml = _wsdlUtil.getBindings(WSDLUtil.HttpTransportFilter.getInstance());

    // If there are any bindings remaining, we have at least one SOAP operation.
    iter = xml.getChildren().iterator();
    // hasNext does not advance the iterator, so the first binding is still collected by the loop
    // below.
    if (iter.hasNext()) newstate = STATE_EXAMINE_WSDL;

    // Collect bindings that have SOAP style into a vector.
    _bindingInfoVector = new Vector();
    while (iter.hasNext()) {
      child = (IXml)iter.next();
      String style = child.getText("operation/style");
      // Only bindings whose style starts with "SOAP", ignoring leading whitespace, are offered as
      // operations.
      if (!style.trim().startsWith("SOAP")) continue;
      _bindingInfoVector.add(child);
    } // end of while - collecting SOAP bindings

    // update the UI display to show the service description.
    this.setTextWidgetValue("ServiceDescription", serviceDoc);

    // update the UI to display the service operations
    this.getOperationInfo();

    return newstate;
  } // end of examine2WSDL

  /**
   * getOperationInfo uses the info vector built up in examine call
   * and adds it to dynamic builder input definitions
   */
  private void getOperationInfo() {

    DynamicBuilderInputDefinition operations =
      context.
       findInputDefinition("Operations");

    // populate the operations
    populateSelectedOperations(_bindingInfoVector,
                               operations);

  } // getOperationInfo

  /**
   * this method is called to handle any cleanup that the user
   * may wish to do when the UI is being closed.
   */
  public void terminate() {
  } // terminate()

  //---------------------------------------------------------------
  // UI manipulation
  //---------------------------------------------------------------

  //---------------------------------------------------------------
  // getBuilderText
  //---------------------------------------------------------------
  /**
   * gets the value contained in a builder input.
   * Returns an empty string if it is not found
   */
  private String getBuilderText(String builderName)
  {
    String val = null;

    DynamicBuilderInputDefinition def =
      context.findInputDefinition(builderName);

    // Returns "" for a missing input, but the input's own getString may still return null.
    if(def == null) return "";

    val = def.getString();

    return val;
  } // getBuilderText

  private void setTextWidgetValue(String builderName, String value) {
    setTextWidgetValue(builderName, value, false);
  } // setTextWidgetValue

  private void setTextWidgetValue(String builderName, String value, boolean forceNull) {

    // Calls made while another widget is being set are ignored, because setString can fire
    // onInputChanged and re-enter here.
    if (_settingWidget) return;

    DynamicBuilderInputDefinition def =
      context.findInputDefinition(builderName);

    if (def == null) return;

    // A null value is skipped unless forceNull asks for it to be written.
    if (value == null && !forceNull) return;

    // setString will trigger onInputChanged, so
    // we have to avoid setting a widget while
    // we're in the middle of setting a widget.

    _settingWidget = true;
    def.setString(value);
    _settingWidget = false;
  } // setTextWidgetValue

  /**
   * this method is used to set the value of the WSDL select box by *builder name*
   *
   * @param name - the name of the widget we're setting values for
   * @param value -  the value of the widget
   */
  private void setSelectWidgetValue(String name, String value) {
    // The named input must exist here, since def is used without a check.
    DynamicBuilderInputDefinition def =
      context.findInputDefinition(name);

    // setString will trigger onInputChanged, so
    // we have to avoid setting a widget while
    // we're in the middle of setting a widget.

    _settingWidget = true;

    def.setString(value);

    _settingWidget = false;
  } // setSelectWidgetValue

  //---------------------------------------------------------------
  // setVisibility
  //---------------------------------------------------------------
  /**
   * sets the visibility fo all user interface items
   *
   * @param newstate - the state it's now in
   */
  private void setVisibility(int newstate)
  {
    Iterator iter = builderInputDefs.iterator();
    while(iter.hasNext()) {
      DynamicBuilderInputDefinition bi =
        (DynamicBuilderInputDefinition)iter.next();

      // start true and set to false if it's portions of the
      // UI that are not yet activated by business logic
      boolean vis = true;
      String groupid = bi.getGroupID();
      // Inputs in the "Properties" group are always shown; every other input goes through
      // shouldBeVisible.
      if (groupid == null || !groupid.equals("Properties")) {
        // only need to process whatever is not in the "Properties" group
        vis = shouldBeVisible(bi.getName(), newstate);
      }

      bi.setVisible(vis);
    }
  }

  //  ---------------------------------------------------------------
  //   shouldBeVisible
  //  ---------------------------------------------------------------
  /**
   *  sets the visibility for a single field in the UI
   *
   *  @param builderName - the name of the builder graphical element
   *  @param newstate - the state it's in
   */
  private boolean shouldBeVisible(String builderName, int newstate) {
     // The stub button needs a stub model plus either a builder name with service creation on, or
     // an existing service definition chosen. It is decided here, so the later rule naming it is
     // never reached.
     if ( "GenerateStubButton".equals(builderName) ) {
       boolean nameGiven = StringUtil.normalize(this.defs.name.getString()) != null;
       boolean createServiceDefinition = this.defs.createServiceDefinition.getBoolean();
       boolean serviceDefinitionGiven = StringUtil.normalize(this.defs.serviceDefinition.getString()) != null;
       boolean stubModelGiven = StringUtil.normalize(this.defs.stubModel.getString()) != null;
       return (createServiceDefinition && nameGiven && stubModelGiven) ||
              (serviceDefinitionGiven && stubModelGiven);
     } // if
     else if(builderName.equals("BuilderName") || 
             builderName.equals("Name")) { 

      return true;

    } else if (builderName.startsWith("hidden_")) {
      // clear out hidden variables
      return false;

    } else if (builderName.equals("WSDL_URL") ||
               builderName.equals("CreateServiceDefinition") ||
               builderName.equals("WSDL_Refresh") ||
               builderName.equals("EnableAll") ||
               builderName.equals("DisableAll") ||
               builderName.equals("WSDL_Refresh") ||
               builderName.equals("DebugCheckBox") ||
               builderName.equals("LocalServiceModelPath") ||
               builderName.equals("Operations") ||
               builderName.equals("ExamineWSDL_URL") ||
               builderName.equals("ServiceDescription") ) {
      return true;

    } else if (builderName.equals("ServiceDefinition")) {
      // Choosing an existing service definition only makes sense when no new one is being created.
      if (!getBuilderBoolean("CreateServiceDefinition")) {
        return true;
      } else {
        return false;
      }

    } else if (getBuilderBoolean("CreateServiceDefinition")) {
       /**
        * no use adding these these inputs if the "Create Service Definition" checkbox is not checked...
        */
       if( "AddTestingSupport".equals(builderName) ||
           "InterfaceModel".equals(builderName) ||
           "StubModel".equals(builderName) ||
           "GenerateStubButton".equals(builderName) ||
           "ContextVariables".equals(builderName) ) {
         return true;
       } // if

       if ( getBuilderBoolean("AddTestingSupport") ) {
         if( "TestCreateMain".equals(builderName) ||
             "TestIncludeDocumentation".equals(builderName) ||
             "TestOverrideInputs".equals(builderName) ) {
           return true;
         } // if
         
         if ( getBuilderBoolean("TestOverrideInputs") && "TestOperationInputs".equals(builderName) ) {
           return true;
         } // if
       } // if
     } // if
 
     if ( builderName.equals("Timeout" )||
          builderName.equals("ExamineWSDL_AdditionalSOAP_headers") ||
          builderName.equals("DoHTTP_headers") ||
          builderName.equals("ProxyHost" ) ||
          builderName.equals("ProxyPort") ||
          builderName.equals("ProxyUser") ||
          builderName.equals("ProxyPassword" ) ||
          builderName.equals( "StubResult" ) || 
          builderName.equals( "ExamineWSDL_overrideURL" ) ||
          builderName.equals( "ExamineWSDL_overrideHost" ) ||
          builderName.equals( "ExamineWSDL_overridePort" ) ||
          builderName.equals( "FilterWSDLSchemas" ) ) {
       return true;
     } // if

     if ( builderName.equals("BasicAuth_Username") ||
          builderName.equals("BasicAuth_Password") ||
          builderName.equals( "DoLTPA_Tokens" ) ||
          builderName.equals( "DoUserNameTokens") ) {
       return true;
     }     

     if ( ( builderName.equals( "WSSecurity_Username") ||
            builderName.equals( "WSSecurity_Password") ||
            builderName.equals( "UNTokenProtcol" ) ) &&
          getBuilderBoolean("DoUserNameTokens" ) ) {
       return true;
     }
     return false;
  }


  /*
   * for each operation in the selected operations, create an entry in the DynamicBuilderInputDefinition
   *
   * @param _bindings - a vector of the SOAP bindings (IXml)
   * @param operations - the DIO of the operations
   */
  protected void populateSelectedOperations(Vector _bindings,
                                            DynamicBuilderInputDefinition operations) {

    // Without an examined WSDL the operations input is left untouched.
    if (operations == null || this._wsdlUtil == null) return;

    IXml opRow;
    IXml opRowResults;
    IXml opRowInputs;

    // data structure that we will pass to DIO
    IXml operationsSelected = null;
    String description;
    String methodName;

    // store the operations that the user has selected in the dynamic builder input definition
    DynamicBuilderInputDefinition operationsSelectedDef;
      operationsSelectedDef = operations;
      operationsSelected = XmlUtil.create("Operations");

    for (int i = 0; i < _bindings.size(); i++) {
      IXml xmlx = (IXml)_bindings.elementAt(i);
      String bindingName = xmlx.getText("operation/binding");
      String bindingNS = xmlx.getText("operation/bindingNS");
      String bopName = xmlx.getText("operation/opname");
      methodName = _wsdlUtil.getOperationName(bindingName, bindingNS, bopName);
      description = _wsdlUtil.getOperationDoc(bindingName, bindingNS, bopName);

      String _soapAction = _wsdlUtil.getSOAPAction(bindingName, bindingNS, bopName);

      String specLevel = StringUtil.normalize(xmlx.getText("operation/specLevel"));
      // A binding with no spec level is labelled as SOAP 1.1.
      specLevel = (specLevel == null) ? "1.1" : specLevel;

      opRow = operationsSelected.addChildElement("OperationSelected");
      // The operation label carries the SOAP spec level after the marker, for example "getQuote :
      // 1.1"; generateDefaultInputs matches rows on this full text.
      opRow.setText("Operation", methodName + SOAP_SPEC_LEVEL_MARKER + specLevel);
      opRow.setText("Description", description);
      opRow.setText("SoapAction", _soapAction);

      IXml operationInfo = _wsdlUtil.getOperationInfo(bindingName, bindingNS, bopName);

      // add inputs for the selected operation
      // skipping "arg0" and calling it "arg1" for 1 based counting.
      opRowInputs = null;
      // Arguments are read as arg1, arg2, ... and reading stops at the first missing index, so
      // with arg1, arg2 and arg4 present only two inputs are listed.
      for (int j = 1; ; j++) {
        IXml arg = operationInfo.findElement("inputs/arg" + j);
        if (arg == null) break;

        String argname = arg.getText("name");
        String argtype = arg.getText("type");
        if (opRowInputs == null) opRowInputs = opRow.createPath("Inputs/top");

        IXml inputs = opRowInputs.addChildElement("Input");
        inputs.addChildWithText("Name", argname);
        inputs.setText("Schema", argtype);

        // Variable names are the auto input prefix for this operation and argument index, then "_"
        // and the argument name.
        String varName = StringUtil.strcat(
            ServiceCallBuilder.getAutoInputPrefix(bopName, j), "_", argname);
        inputs.setText("Variable", varName);
      }

      // add outputs for the selected operation
      String replyname = operationInfo.getText("outputs/body/name");
      if (replyname != null) {
        String replytype = operationInfo.getText("outputs/body/type");

        opRowResults = opRow.addChildElement("Results");
        IXml result = opRowResults.addChildElement("result");
        IXml resultRow = result.addChildWithText("Name", replyname);
        resultRow.setText("Schema", replytype);
        resultRow.setText("Variable", bopName + "_reply");
      }

      // add attribute - selected (true or false)
      opRow.addChildWithText("EnableOperation", "false");
    } // end of for loop

    // This replaces the whole Operations input, so enable flags from an earlier examination are
    // not carried over.
    operationsSelectedDef.setXml(operationsSelected);
  } // end of populateSelectedOperations

  private boolean getBuilderBoolean(String builderName)
  {
    boolean val = false;

    DynamicBuilderInputDefinition def =
      context.findInputDefinition(builderName);

    if (def == null) return val;

    val = def.getBoolean();

    return val;
  } // getBuilderBoolean

  private IXml getBuilderXml(String inputName) {
    DynamicBuilderInputDefinition def = context.findInputDefinition(inputName);
    if (def == null) return null;
    return def.getXml();
  } // getBuilderXml

  private void setBuilderXml(String inputName, IXml value) {
    DynamicBuilderInputDefinition def = context.findInputDefinition(inputName);
    if (def != null) def.setXml(value);
  } // setBuilderXml

  private void loadDataServices() {
    List lst = new ArrayList();
    for (Iterator i = getWebApp().getDataServices(); i.hasNext(); ) {
      DataService ds = (DataService)i.next();
      String serviceTypeProp = (String)ds.getProperty("Type");
      // Only visible inputs of type "Service Definition" are offered.
      if ("Service Definition".equals(serviceTypeProp) && !ds.isHidden()) {
        lst.add(ds.getName());
      } // if
    } // for

    DynamicBuilderInputDefinition def = context.findInputDefinition("ServiceDefinition");
    def.setArgument("listDataObject", lst);

    String prevDataServiceName = def.getString();
    // The first service is preselected only when nothing was chosen before; an earlier choice is
    // kept.
    if (StringUtil.isEmpty(prevDataServiceName) && lst.size() > 0) {
      def.setString((String)lst.get(0));
    } // if

  } // loadDataServices

  private void setWidgetSelectionList(String name, String value)
  {
    DynamicBuilderInputDefinition def =
    context.findInputDefinition(name);

    if(def == null) return;

    if(value == null) return;

    // setting the argument may trigger onInputChanged, so
    // we have to avoid setting a widget while
    // we're in the middle of setting a widget.

    _settingWidget = true;
    def.setArgument("ListData", value);
    _settingWidget = false;

  } // setWidgetSelectionList

  /**
   * Updates the inputs for the testOperationInputs input.  
   * @param wsdlUtil
   * @param operations
   * @param defaultInputs
   */
  protected static IXml generateDefaultInputs(WSDLUtil wsdlUtil, IXml operations, IXml defaultInputs) {
    // ensure that the container node actually exists    
    if (defaultInputs == null || defaultInputs.findElement("OverridenInputs/InputsForOperation/Operation") == null) {
      // When no row has an Operation yet, the container is started afresh as an empty
      // OverridenInputs element.
      defaultInputs = XmlUtil.create("OverridenInputs");
    }
    
    //first pass: iterate over the operations to ensure they are represented in the OverridenInputs and they have exposed the right number of inputs.
    String firstOperation = null;
    List operationNames = new ArrayList();
    Iterator i = operations != null ? operations.getChildren().iterator() : null;
    while (i != null && i.hasNext()) {
      IXml op = (IXml)i.next();
      String opName = op.getText("Operation");
      IXml opInputs = op.findElement("Inputs");
      operationNames.add(opName);
      
      //save off the first operation
      if (firstOperation == null) {
        firstOperation = opName;
      }
      
      // Rows are matched on the full operation label, spec level included.
      IXml opRow = findElementWithValue(defaultInputs, "Operation", opName);    
      if (opRow == null) {
        opRow = defaultInputs.addChildElement("InputsForOperation");
        opRow.setText("Operation", opName);
      }
      
      IXml values = opRow.findElement("Inputs");
      if (values == null) {
        values = opRow.addChildElement("Inputs");
      }
      
      // Without a WSDLUtil or Inputs, the row is kept as it is and is not pruned.
      List inputChoices = wsdlUtil != null && opInputs != null ? getOperationInputs(wsdlUtil, opInputs) : null;
      if (inputChoices == null) {
        continue;
      }
      
      //add any entry that doesn't exist already.
      Iterator nameIterator = inputChoices.iterator();
      while (nameIterator.hasNext()) {
        String inputName = (String)nameIterator.next();
        IXml value = findElementWithValue(values, "Name", inputName);
        if (value == null) {
          
          //add a new value
          IXml top = values.getFirstChildElement();
          if (top == null) {
            top = values.addChildElement("top");
          }
          IXml row = top.addChildElement("Input");
          row.setText("Name", inputName);
        }
      }  
      
      //remove any entry that is no longer valid
      pruneElements(values.getFirstChildElement(), inputChoices, "Name");
           
    }
    
    //remove those entries that no longer exist    
    pruneElements(defaultInputs, operationNames, "Operation");  
    return defaultInputs;    
  }

  protected static IXml findElementWithValue(IXml node, String name, String value) {
    if (node == null) {
      return null;
    }
    
    // Name "Operation" and value "getQuote : 1.1" give "//[Operation=getQuote : 1.1]"; the value
    // is inserted without quotes. The parent of the match is returned, which is the row holding
    // that field.
    String xpath = StringUtil.strcat("//[", name, "=", value, "]");
    IXml rv = node.findElement(xpath);
    if (rv != null) {
      rv = rv.getParentElement();
    }
    return rv;
  }
  
  protected static List getOperationInputs(WSDLUtil wsdlUtil, IXml opInputs) {
    List inputs = new ArrayList();
    try {
      IXml allSchemas = wsdlUtil.getSchemas();
      List schemaList = new ArrayList();

      Iterator i = allSchemas.getChildren().iterator();
      while (i.hasNext()) {
        IXml schema = (IXml)i.next();
        // Every schema is parsed once per call, before any input is looked up.
        schemaList.add(new Schema(schema.toString()));
      }
      
      Iterator i1 = opInputs.getChildren("Input").iterator();
      while (i1.hasNext()) {
        IXml input = (IXml)i1.next();
        String schemaElementName = input.getText("Name/Schema");
        Schema schema = null;
        for (int s = 0; s < schemaList.size(); s++) {
          Schema candidate = (Schema)schemaList.get(s);
          // The first schema that defines the element wins.
          if (candidate.findName(schemaElementName) != null) {
            schema = (Schema)schemaList.get(s);
            break;
          }
        }
        if (schema != null) {
          // Schema paths use "/" while input names use ".", so "a/b" becomes "a.b".
          inputs.add(schemaElementName.replace('/', '.'));
          List allElements = schema.getSubElements(schemaElementName, false);
          Iterator j = allElements.iterator();
          while (j.hasNext()) {
            String path = (String)j.next();
            inputs.add(path.replace('/', '.'));
          }
        }
      }
      
      return inputs;
    }
    catch (Throwable t) {
      // Any failure, errors included, is rethrown unchecked, so callers see no checked exception.
      throw new RuntimeException(t);
    }
  }
  
  /**
   * Removes all the child elements of the data which, when a function is invoked on them
   * using the selectorElementName, do not return a value in the allowed set.
   * @param data
   * @param allowed
   * @param selectorElementName
   */
  protected static void pruneElements(IXml data, Collection allowed, String selectorElementName) {
    if (data == null) {
      return;
    }
    
    // Elements are collected first and removed afterwards, because removing one while walking
    // siblings would break the getNextSiblingElement chain.
    Set toBeRemoved = new HashSet();
    String selectorXpath = StringUtil.strcat("//", selectorElementName);
    for (IXml el = data.getFirstChildElement(); el != null; el = el.getNextSiblingElement()) {
      IXml selectorNode = el.findElement(selectorXpath);
      if (selectorNode != null) {
        String selectorValue = selectorNode.getText();
        // Children without the selector, or with an empty value, are always kept.
        if (!StringUtil.isEmpty(selectorValue) && !allowed.contains(selectorValue)) {
          toBeRemoved.add(el);
        }
      }
    }
    
    // remove the collected elements.
    Iterator i = toBeRemoved.iterator();
    while (i.hasNext()) {
      IXml el = (IXml)i.next();
      data.removeChildElement(el);
    }
  }

  /** A structure to hold a bunch of input definitions we use more than once. */
  static class InputDefinitions {
    DynamicBuilderInputDefinition name;
    DynamicBuilderInputDefinition createServiceDefinition;
    DynamicBuilderInputDefinition serviceDefinition;
    DynamicBuilderInputDefinition stubModel;
    DynamicBuilderInputDefinition generateStubButton;
  }
}
