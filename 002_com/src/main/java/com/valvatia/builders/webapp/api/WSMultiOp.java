/*
 * Exposes the inputs of a web service builder that takes a WSDL_URL, as typed getters and setters
 * over builderInputs. The inputs cover service naming and definition, WS-Security token switches
 * and credentials, generated test support, interface and stub model names, WSDL examination
 * overrides and a timeout, extra SOAP and HTTP headers, basic authentication, proxy settings and
 * schema filtering. Strings, booleans and IXml tables each go through the matching typed get and
 * set method, keyed by the same literal. The constructor binds the instance to its builder
 * definition, and initializeBuilderInputs writes defaults for nine inputs.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class WSMultiOp extends BaseBuilderAPI {

   /**
    * Accessor names append the key exactly as written, hence gethidden_UIState with a lowercase h.
    */
   public String gethidden_UIState() {
      return builderInputs.getString("hidden_UIState", null);
   }

   public void sethidden_UIState(String value) {
      setStringInput("hidden_UIState", value);
   }


   public String getName() {
      return builderInputs.getString("Name", null);
   }

   public void setName(String value) {
      setStringInput("Name", value);
   }


   public String getWSDL_URL() {
      return builderInputs.getString("WSDL_URL", null);
   }

   public void setWSDL_URL(String value) {
      setStringInput("WSDL_URL", value);
   }


   /**
    * Boolean inputs go through getBoolean with false as the second argument.
    * initializeBuilderInputs sets this one to true, so those two values differ.
    */
   public boolean getCreateServiceDefinition() {
      return builderInputs.getBoolean("CreateServiceDefinition", false);
   }

   public void setCreateServiceDefinition(boolean value) {
      setBooleanInput("CreateServiceDefinition", value);
   }


   /**
    * ServiceDefinition is a separate string from the CreateServiceDefinition switch; setting one
    * does not change the other.
    */
   public String getServiceDefinition() {
      return builderInputs.getString("ServiceDefinition", null);
   }

   public void setServiceDefinition(String value) {
      setStringInput("ServiceDefinition", value);
   }


   /**
    * ContextVariables is an IXml table whose rows use the CVVAL_ID and CVVAL_Variable columns.
    */
   public IXml getContextVariables() {
      return builderInputs.getXml("ContextVariables", null);
   }

   public void setContextVariables(IXml value) {
      setXmlInput("ContextVariables", value);
   }


   /**
    * DoLTPA_Tokens and DoUserNameTokens below are independent switches, and nothing in this class
    * stops both from being true.
    */
   public boolean getDoLTPA_Tokens() {
      return builderInputs.getBoolean("DoLTPA_Tokens", false);
   }

   public void setDoLTPA_Tokens(boolean value) {
      setBooleanInput("DoLTPA_Tokens", value);
   }


   public boolean getDoUserNameTokens() {
      return builderInputs.getBoolean("DoUserNameTokens", false);
   }

   public void setDoUserNameTokens(boolean value) {
      setBooleanInput("DoUserNameTokens", value);
   }


   public String getWSSecurity_Username() {
      return builderInputs.getString("WSSecurity_Username", null);
   }

   public void setWSSecurity_Username(String value) {
      setStringInput("WSSecurity_Username", value);
   }


   /**
    * WSSecurity_Password, BasicAuth_Password and ProxyPassword are ordinary string inputs with no
    * separate handling in this class.
    */
   public String getWSSecurity_Password() {
      return builderInputs.getString("WSSecurity_Password", null);
   }

   public void setWSSecurity_Password(String value) {
      setStringInput("WSSecurity_Password", value);
   }


   /**
    * The key is spelled UNTokenProtcol in the accessor names, the literal and the constant. All
    * three must stay identical for the value to round-trip.
    */
   public String getUNTokenProtcol() {
      return builderInputs.getString("UNTokenProtcol", null);
   }

   public void setUNTokenProtcol(String value) {
      setStringInput("UNTokenProtcol", value);
   }


   /**
    * The Test inputs from AddTestingSupport to TestOperationInputs form one group.
    * TestOperationInputs rows use Operation and Inputs columns, and each Inputs entry holds a Name
    * and a Value.
    */
   public boolean getAddTestingSupport() {
      return builderInputs.getBoolean("AddTestingSupport", false);
   }

   public void setAddTestingSupport(boolean value) {
      setBooleanInput("AddTestingSupport", value);
   }


   public String getTestServiceName() {
      return builderInputs.getString("TestServiceName", null);
   }

   public void setTestServiceName(String value) {
      setStringInput("TestServiceName", value);
   }


   public boolean getTestCreateMain() {
      return builderInputs.getBoolean("TestCreateMain", false);
   }

   public void setTestCreateMain(boolean value) {
      setBooleanInput("TestCreateMain", value);
   }


   public boolean getTestIncludeDocumentation() {
      return builderInputs.getBoolean("TestIncludeDocumentation", false);
   }

   public void setTestIncludeDocumentation(boolean value) {
      setBooleanInput("TestIncludeDocumentation", value);
   }


   public boolean getTestOverrideInputs() {
      return builderInputs.getBoolean("TestOverrideInputs", false);
   }

   public void setTestOverrideInputs(boolean value) {
      setBooleanInput("TestOverrideInputs", value);
   }


   public IXml getTestOperationInputs() {
      return builderInputs.getXml("TestOperationInputs", null);
   }

   public void setTestOperationInputs(IXml value) {
      setXmlInput("TestOperationInputs", value);
   }


   public String getInterfaceModel() {
      return builderInputs.getString("InterfaceModel", null);
   }

   public void setInterfaceModel(String value) {
      setStringInput("InterfaceModel", value);
   }


   public String getStubModel() {
      return builderInputs.getString("StubModel", null);
   }

   public void setStubModel(String value) {
      setStringInput("StubModel", value);
   }


   /**
    * The three ExamineWSDL_override inputs are separate strings, so the port is text rather than
    * an int and can be set without the host.
    */
   public String getExamineWSDL_overrideURL() {
      return builderInputs.getString("ExamineWSDL_overrideURL", null);
   }

   public void setExamineWSDL_overrideURL(String value) {
      setStringInput("ExamineWSDL_overrideURL", value);
   }


   public String getExamineWSDL_overrideHost() {
      return builderInputs.getString("ExamineWSDL_overrideHost", null);
   }

   public void setExamineWSDL_overrideHost(String value) {
      setStringInput("ExamineWSDL_overrideHost", value);
   }


   public String getExamineWSDL_overridePort() {
      return builderInputs.getString("ExamineWSDL_overridePort", null);
   }

   public void setExamineWSDL_overridePort(String value) {
      setStringInput("ExamineWSDL_overridePort", value);
   }


   /**
    * Timeout is a string, not a number. The default written is 30 as text, and any parsing happens
    * wherever the value is read.
    */
   public String getTimeout() {
      return builderInputs.getString("Timeout", null);
   }

   public void setTimeout(String value) {
      setStringInput("Timeout", value);
   }


   /**
    * Each header row holds a single Value column, unlike DoHTTP_headers below, whose rows hold a
    * Name and a Value.
    */
   public IXml getExamineWSDL_AdditionalSOAP_headers() {
      return builderInputs.getXml("ExamineWSDL_AdditionalSOAP_headers", null);
   }

   public void setExamineWSDL_AdditionalSOAP_headers(IXml value) {
      setXmlInput("ExamineWSDL_AdditionalSOAP_headers", value);
   }


   public IXml getDoHTTP_headers() {
      return builderInputs.getXml("DoHTTP_headers", null);
   }

   public void setDoHTTP_headers(IXml value) {
      setXmlInput("DoHTTP_headers", value);
   }


   /**
    * DebugCheckBox is a String with four listed values, false, true, envelopes and all, so it
    * cannot be a boolean input.
    */
   public String getDebugCheckBox() {
      return builderInputs.getString("DebugCheckBox", null);
   }

   public void setDebugCheckBox(String value) {
      setStringInput("DebugCheckBox", value);
   }


   /**
    * The BasicAuth_ and Proxy inputs are all strings, ProxyPort included.
    */
   public String getBasicAuth_Username() {
      return builderInputs.getString("BasicAuth_Username", null);
   }

   public void setBasicAuth_Username(String value) {
      setStringInput("BasicAuth_Username", value);
   }


   public String getBasicAuth_Password() {
      return builderInputs.getString("BasicAuth_Password", null);
   }

   public void setBasicAuth_Password(String value) {
      setStringInput("BasicAuth_Password", value);
   }


   public String getProxyHost() {
      return builderInputs.getString("ProxyHost", null);
   }

   public void setProxyHost(String value) {
      setStringInput("ProxyHost", value);
   }


   public String getProxyPort() {
      return builderInputs.getString("ProxyPort", null);
   }

   public void setProxyPort(String value) {
      setStringInput("ProxyPort", value);
   }


   public String getProxyUser() {
      return builderInputs.getString("ProxyUser", null);
   }

   public void setProxyUser(String value) {
      setStringInput("ProxyUser", value);
   }


   public String getProxyPassword() {
      return builderInputs.getString("ProxyPassword", null);
   }

   public void setProxyPassword(String value) {
      setStringInput("ProxyPassword", value);
   }


   public boolean getFilterWSDLSchemas() {
      return builderInputs.getBoolean("FilterWSDLSchemas", false);
   }

   public void setFilterWSDLSchemas(boolean value) {
      setBooleanInput("FilterWSDLSchemas", value);
   }


   /**
    * Passes this class's BuilderDefId to the base constructor and declares no required inputs.
    */
   public WSMultiOp(BuilderCall parent, GenContext gc) {
      super(parent, gc, com.valvatia.builders.webapp.api.WSMultiOp.BuilderStaticValues.BuilderDefId);
      setRequiredInputNames(new String[] {});
   }

   public void initializeBuilderInputs() {
      // Of the six booleans written here, only CreateServiceDefinition and TestCreateMain are
      // true. DoLTPA_Tokens and DoUserNameTokens get no default.
      setCreateServiceDefinition(true);
      // Uses the same string as the single UNTPVAL_ constant, which is the only UNTokenProtcol
      // choice listed.
      setUNTokenProtcol("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0");
      setAddTestingSupport(false);
      setTestCreateMain(true);
      setTestIncludeDocumentation(false);
      setTestOverrideInputs(false);
      setTimeout("30");
      // Must be one of the DCBVAL_ strings; the text false is passed, not a boolean.
      setDebugCheckBox("false");
      setFilterWSDLSchemas(false);
   }

   /**
    * Input keys and listed values for this builder. Entries containing VAL_ name table columns or
    * choice strings rather than inputs.
    */
   public static interface BuilderStaticValues {
      public static final String BuilderDefId = "com.valvatia.builders.webapp.WSMultiOpBuilder";
      public static final String hidden_UIState = "hidden_UIState";
      public static final String Name = "Name";
      public static final String WSDL_URL = "WSDL_URL";
      public static final String CreateServiceDefinition = "CreateServiceDefinition";
      public static final String ServiceDefinition = "ServiceDefinition";
      public static final String WSDL_Refresh = "WSDL_Refresh";
      public static final String EnableAll = "EnableAll";
      public static final String DisableAll = "DisableAll";
      public static final String Operations = "Operations";
      /**
       * Column names for rows of the Operations table. Inputs and Results each nest rows with
       * Variable, Name and Schema columns.
       */
      public static final String OperationsVAL_Operation = "Operation";
      public static final String OperationsVAL_EnableOperation = "EnableOperation";
      public static final String OperationsVAL_EnableCache = "EnableCache";
      public static final String OperationsVAL_RefreshCache = "RefreshCache";
      public static final String OperationsVAL_Description = "Description";
      public static final String OperationsVAL_SoapAction = "SoapAction";
      public static final String OperationsVAL_Inputs = "Inputs";
      public static final String OperationsVAL_Inputs_Variable = "Variable";
      public static final String OperationsVAL_Inputs_Name = "Name";
      public static final String OperationsVAL_Inputs_Schema = "Schema";
      public static final String OperationsVAL_Results = "Results";
      public static final String OperationsVAL_Results_Variable = "Variable";
      public static final String OperationsVAL_Results_Name = "Name";
      public static final String OperationsVAL_Results_Schema = "Schema";
      public static final String ContextVariables = "ContextVariables";
      public static final String CVVAL_ID = "ID";
      public static final String CVVAL_Variable = "Variable";
      public static final String ExamineWSDL_URL = "ExamineWSDL_URL";
      public static final String ServiceDescription = "ServiceDescription";
      public static final String DoLTPA_Tokens = "DoLTPA_Tokens";
      public static final String DoUserNameTokens = "DoUserNameTokens";
      public static final String WSSecurity_Username = "WSSecurity_Username";
      public static final String WSSecurity_Password = "WSSecurity_Password";
      public static final String UNTokenProtcol = "UNTokenProtcol";
      public static final String UNTPVAL_httpdocsoasisopenorgwss200401oasis200401wssusernametokenprofile10 = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0";
      public static final String AddTestingSupport = "AddTestingSupport";
      public static final String TestServiceName = "TestServiceName";
      public static final String TestCreateMain = "TestCreateMain";
      public static final String TestIncludeDocumentation = "TestIncludeDocumentation";
      public static final String TestOverrideInputs = "TestOverrideInputs";
      public static final String TestOperationInputs = "TestOperationInputs";
      public static final String TestOperationInputsVAL_Operation = "Operation";
      public static final String TestOperationInputsVAL_Inputs = "Inputs";
      public static final String TestOperationInputsVAL_Inputs_Name = "Name";
      public static final String TestOperationInputsVAL_Inputs_Value = "Value";
      public static final String InterfaceModel = "InterfaceModel";
      public static final String StubModel = "StubModel";
      public static final String GenerateStubButton = "GenerateStubButton";
      public static final String ExamineWSDL_overrideURL = "ExamineWSDL_overrideURL";
      public static final String ExamineWSDL_overrideHost = "ExamineWSDL_overrideHost";
      public static final String ExamineWSDL_overridePort = "ExamineWSDL_overridePort";
      public static final String Timeout = "Timeout";
      public static final String ExamineWSDL_AdditionalSOAP_headers = "ExamineWSDL_AdditionalSOAP_headers";
      public static final String EWSDLASOAPVAL_Value = "Value";
      public static final String DoHTTP_headers = "DoHTTP_headers";
      public static final String DHTTPVAL_Name = "Name";
      public static final String DHTTPVAL_Value = "Value";
      public static final String DebugCheckBox = "DebugCheckBox";
      public static final String DCBVAL_false = "false";
      public static final String DCBVAL_true = "true";
      public static final String DCBVAL_envelopes = "envelopes";
      public static final String DCBVAL_all = "all";
      public static final String BasicAuth_Username = "BasicAuth_Username";
      public static final String BasicAuth_Password = "BasicAuth_Password";
      public static final String ProxyHost = "ProxyHost";
      public static final String ProxyPort = "ProxyPort";
      public static final String ProxyUser = "ProxyUser";
      public static final String ProxyPassword = "ProxyPassword";
      public static final String FilterWSDLSchemas = "FilterWSDLSchemas";
   }

}
