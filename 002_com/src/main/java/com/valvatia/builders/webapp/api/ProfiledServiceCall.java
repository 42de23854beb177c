/*
 * Exposes the inputs of one profiled service call builder as typed getters and setters over the
 * inherited builderInputs store, each keyed by a constant from BuilderStaticValues. The
 * constructor binds the wrapper to a parent BuilderCall, a GenContext and the builder definition
 * id, and initializeBuilderInputs writes a handful of starting values. Every getter passes a fixed
 * default argument to builderInputs: null for strings and XML, false for booleans. Every setter
 * writes through the inherited set...Input method of the matching type. The class declares no
 * fields of its own, so all state lives in the base class.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;

public class ProfiledServiceCall extends BaseBuilderAPI {

  /**
   * Key strings for the inputs, plus the literal values grouped under them. Each key constant's
   * text equals its own name, and the accessors pass these constants rather than literals, so a
   * key's text is defined in this one place. No constant with a VAL part is passed to any accessor
   * in this class. Several share text with keys: ArgsVAL_Name and Name are both "Name", so they
   * must stay separate constants.
   */
  public interface BuilderStaticValues {
    /**
     * Handed only to the base constructor, never to an accessor.
     */
    String BuilderDefId = "com.valvatia.builders.webapp.ProfiledServiceCallBuilder";
    String Name = "Name";
    String ServiceCallType = "ServiceCallType";
    /**
     * Four listed values for ServiceCallType: "WSDL", "SOAP", "HTTP" and "LOCAL".
     * setServiceCallType stores whatever string it is given without comparing it to these.
     */
    String SCTVAL_WSDL = "WSDL";
    String SCTVAL_SOAP = "SOAP";
    String SCTVAL_HTTP = "HTTP";
    String SCTVAL_LOCAL = "LOCAL";
    String URL = "URL";
    /**
     * Args is an XML input read with getXml and written with setXmlInput. ArgsVAL_Name,
     * ArgsVAL_Class and ArgsVAL_Value hold the strings "Name", "Class" and "Value", and the
     * ArgsVAL_Class_* constants hold type names such as "String" or "IXml".
     */
    String Args = "Args";
    String ArgsVAL_Name = "Name";
    String ArgsVAL_Class = "Class";
    String ArgsVAL_Value = "Value";
    String ArgsVAL_Class_String = "String";
    String ArgsVAL_Class_IXml = "IXml";
    String ArgsVAL_Class_Boolean = "Boolean";
    String ArgsVAL_Class_Integer = "Integer";
    String ArgsVAL_Class_Double = "Double";
    String ArgsVAL_Class_Float = "Float";
    String ArgsVAL_Class_Long = "Long";
    String ArgsVAL_Class_Short = "Short";
    /**
     * The RTVAL_* texts repeat the ArgsVAL_Class_* texts one for one, e.g. both RTVAL_Double and
     * ArgsVAL_Class_Double are "Double".
     */
    String ReplyType = "ReplyType";
    String RTVAL_String = "String";
    String RTVAL_IXml = "IXml";
    String RTVAL_Boolean = "Boolean";
    String RTVAL_Integer = "Integer";
    String RTVAL_Double = "Double";
    String RTVAL_Float = "Float";
    String RTVAL_Long = "Long";
    String RTVAL_Short = "Short";
    String WSDL_URL = "WSDL_URL";
    String WSDL_DesiredOperation = "WSDL_DesiredOperation";
    /**
     * WSDL_BasicAuthUser and WSDL_BasicAuthPasswd are separate keys from BasicAuth_Username and
     * BasicAuth_Password further down, so setting one pair leaves the other pair's keys untouched.
     */
    String WSDL_BasicAuthUser = "WSDL_BasicAuthUser";
    String WSDL_BasicAuthPasswd = "WSDL_BasicAuthPasswd";
    String ExamineWSDL_createInputVariables = "ExamineWSDL_createInputVariables";
    String LocalServiceModelPath = "LocalServiceModelPath";
    String MethodName = "MethodName";
    String MethodNamespaceURI = "MethodNamespaceURI";
    String SchemaNamespaceURI = "SchemaNamespaceURI";
    String SOAPAction = "SOAPAction";
    String LiteralData = "LiteralData";
    /**
     * SOAP headers, HTTP headers and cookies each have three inputs: an XML form (e.g.
     * SOAPHeaders), a plain string form (e.g. SOAPHeaders_String) and an input style whose listed
     * values are "Table" and "Reference". The accessors read and write the three separately, so
     * nothing in this class keeps them in step.
     */
    String SOAPHeaders = "SOAPHeaders";
    String SOAPHVAL_Value = "Value";
    String SOAPHeaders_String = "SOAPHeaders_String";
    String SOAPHeadersInputStyle = "SOAPHeadersInputStyle";
    String SOAPHISVAL_Table = "Table";
    String SOAPHISVAL_Reference = "Reference";
    String HTTP_RequestType = "HTTP_RequestType";
    /**
     * Listed values "GET" and "POST" for HTTP_RequestType.
     */
    String HTTPRTVAL_GET = "GET";
    String HTTPRTVAL_POST = "POST";
    String HTTPHeaders = "HTTPHeaders";
    String HTTPHVAL_Name = "Name";
    String HTTPHVAL_Value = "Value";
    String HTTPHeaders_String = "HTTPHeaders_String";
    String HTTPHeadersInputStyle = "HTTPHeadersInputStyle";
    String HTTPHISVAL_Table = "Table";
    String HTTPHISVAL_Reference = "Reference";
    String Cookies = "Cookies";
    String CookiesVAL_Value = "Value";
    String Cookies_String = "Cookies_String";
    String CookiesInputStyle = "CookiesInputStyle";
    String CISVAL_Table = "Table";
    String CISVAL_Reference = "Reference";
    String ForceContentType = "ForceContentType";
    /**
     * Timeout and OverridePort are string inputs, and initializeBuilderInputs writes Timeout as
     * the text "30", so turning them into numbers is left to code outside this class.
     */
    String Timeout = "Timeout";
    String DebugCheckBox = "DebugCheckBox";
    String StubResult = "StubResult";
    String BasicAuth_Username = "BasicAuth_Username";
    String BasicAuth_Password = "BasicAuth_Password";
    /**
     * OverrideURL, OverrideHost and OverridePort are three independent keys, and setting one here
     * does not touch the others.
     */
    String OverrideURL = "OverrideURL";
    String OverrideHost = "OverrideHost";
    String OverridePort = "OverridePort";
    String ContinueOnError = "ContinueOnError";
    String DesignTimeOnly = "DesignTimeOnly";
    String FilterWSDLSchemas = "FilterWSDLSchemas";
    String hidden_ShowAllServiceCallTypes = "hidden_ShowAllServiceCallTypes";
  }

  /**
   * Reads Name through getString with null as the default argument. The other String getters in
   * this class follow the same pattern with their own key.
   */
  public String getName() {
    return (builderInputs.getString(BuilderStaticValues.Name, null));
  }

  public void setName(String value) {
    setStringInput(BuilderStaticValues.Name, value);
  }

  public String getServiceCallType() {
    return (builderInputs.getString(BuilderStaticValues.ServiceCallType, null));
  }

  /**
   * Writes the raw string under the ServiceCallType key, e.g. "SOAP". Any value outside the
   * SCTVAL_* list is stored just the same.
   */
  public void setServiceCallType(String value) {
    setStringInput(BuilderStaticValues.ServiceCallType, value);
  }

  public String getURL() {
    return (builderInputs.getString(BuilderStaticValues.URL, null));
  }

  public void setURL(String value) {
    setStringInput(BuilderStaticValues.URL, value);
  }

  /**
   * XML inputs use getXml with a null default. The IXml comes back straight from builderInputs,
   * and this method adds no copy of its own.
   */
  public com.valvatia.util.IXml getArgs() {
    return (builderInputs.getXml(BuilderStaticValues.Args, null));
  }

  public void setArgs(com.valvatia.util.IXml value) {
    setXmlInput(BuilderStaticValues.Args, value);
  }

  public String getReplyType() {
    return (builderInputs.getString(BuilderStaticValues.ReplyType, null));
  }

  public void setReplyType(String value) {
    setStringInput(BuilderStaticValues.ReplyType, value);
  }

  public String getWSDL_URL() {
    return (builderInputs.getString(BuilderStaticValues.WSDL_URL, null));
  }

  public void setWSDL_URL(String value) {
    setStringInput(BuilderStaticValues.WSDL_URL, value);
  }

  public String getWSDL_DesiredOperation() {
    return (builderInputs.getString(BuilderStaticValues.WSDL_DesiredOperation, null));
  }

  public void setWSDL_DesiredOperation(String value) {
    setStringInput(BuilderStaticValues.WSDL_DesiredOperation, value);
  }

  public String getWSDL_BasicAuthUser() {
    return (builderInputs.getString(BuilderStaticValues.WSDL_BasicAuthUser, null));
  }

  public void setWSDL_BasicAuthUser(String value) {
    setStringInput(BuilderStaticValues.WSDL_BasicAuthUser, value);
  }

  public String getWSDL_BasicAuthPasswd() {
    return (builderInputs.getString(BuilderStaticValues.WSDL_BasicAuthPasswd, null));
  }

  public void setWSDL_BasicAuthPasswd(String value) {
    setStringInput(BuilderStaticValues.WSDL_BasicAuthPasswd, value);
  }

  /**
   * Boolean inputs pass false as the default to getBoolean and are written with setBooleanInput.
   */
  public boolean getExamineWSDL_createInputVariables() {
    return (builderInputs.getBoolean(BuilderStaticValues.ExamineWSDL_createInputVariables, false));
  }

  public void setExamineWSDL_createInputVariables(boolean value) {
    setBooleanInput(BuilderStaticValues.ExamineWSDL_createInputVariables, value);
  }

  public String getLocalServiceModelPath() {
    return (builderInputs.getString(BuilderStaticValues.LocalServiceModelPath, null));
  }

  public void setLocalServiceModelPath(String value) {
    setStringInput(BuilderStaticValues.LocalServiceModelPath, value);
  }

  public String getMethodName() {
    return (builderInputs.getString(BuilderStaticValues.MethodName, null));
  }

  public void setMethodName(String value) {
    setStringInput(BuilderStaticValues.MethodName, value);
  }

  public String getMethodNamespaceURI() {
    return (builderInputs.getString(BuilderStaticValues.MethodNamespaceURI, null));
  }

  public void setMethodNamespaceURI(String value) {
    setStringInput(BuilderStaticValues.MethodNamespaceURI, value);
  }

  public String getSchemaNamespaceURI() {
    return (builderInputs.getString(BuilderStaticValues.SchemaNamespaceURI, null));
  }

  public void setSchemaNamespaceURI(String value) {
    setStringInput(BuilderStaticValues.SchemaNamespaceURI, value);
  }

  public String getSOAPAction() {
    return (builderInputs.getString(BuilderStaticValues.SOAPAction, null));
  }

  public void setSOAPAction(String value) {
    setStringInput(BuilderStaticValues.SOAPAction, value);
  }

  public boolean getLiteralData() {
    return (builderInputs.getBoolean(BuilderStaticValues.LiteralData, false));
  }

  public void setLiteralData(boolean value) {
    setBooleanInput(BuilderStaticValues.LiteralData, value);
  }

  public com.valvatia.util.IXml getSOAPHeaders() {
    return (builderInputs.getXml(BuilderStaticValues.SOAPHeaders, null));
  }

  /**
   * Passes only the SOAPHeaders key, so SOAPHeaders_String and SOAPHeadersInputStyle are not
   * written by this call.
   */
  public void setSOAPHeaders(com.valvatia.util.IXml value) {
    setXmlInput(BuilderStaticValues.SOAPHeaders, value);
  }

  public String getSOAPHeaders_String() {
    return (builderInputs.getString(BuilderStaticValues.SOAPHeaders_String, null));
  }

  public void setSOAPHeaders_String(String value) {
    setStringInput(BuilderStaticValues.SOAPHeaders_String, value);
  }

  public String getSOAPHeadersInputStyle() {
    return (builderInputs.getString(BuilderStaticValues.SOAPHeadersInputStyle, null));
  }

  public void setSOAPHeadersInputStyle(String value) {
    setStringInput(BuilderStaticValues.SOAPHeadersInputStyle, value);
  }

  public String getHTTP_RequestType() {
    return (builderInputs.getString(BuilderStaticValues.HTTP_RequestType, null));
  }

  public void setHTTP_RequestType(String value) {
    setStringInput(BuilderStaticValues.HTTP_RequestType, value);
  }

  public com.valvatia.util.IXml getHTTPHeaders() {
    return (builderInputs.getXml(BuilderStaticValues.HTTPHeaders, null));
  }

  public void setHTTPHeaders(com.valvatia.util.IXml value) {
    setXmlInput(BuilderStaticValues.HTTPHeaders, value);
  }

  public String getHTTPHeaders_String() {
    return (builderInputs.getString(BuilderStaticValues.HTTPHeaders_String, null));
  }

  public void setHTTPHeaders_String(String value) {
    setStringInput(BuilderStaticValues.HTTPHeaders_String, value);
  }

  public String getHTTPHeadersInputStyle() {
    return (builderInputs.getString(BuilderStaticValues.HTTPHeadersInputStyle, null));
  }

  public void setHTTPHeadersInputStyle(String value) {
    setStringInput(BuilderStaticValues.HTTPHeadersInputStyle, value);
  }

  public com.valvatia.util.IXml getCookies() {
    return (builderInputs.getXml(BuilderStaticValues.Cookies, null));
  }

  public void setCookies(com.valvatia.util.IXml value) {
    setXmlInput(BuilderStaticValues.Cookies, value);
  }

  public String getCookies_String() {
    return (builderInputs.getString(BuilderStaticValues.Cookies_String, null));
  }

  public void setCookies_String(String value) {
    setStringInput(BuilderStaticValues.Cookies_String, value);
  }

  public String getCookiesInputStyle() {
    return (builderInputs.getString(BuilderStaticValues.CookiesInputStyle, null));
  }

  public void setCookiesInputStyle(String value) {
    setStringInput(BuilderStaticValues.CookiesInputStyle, value);
  }

  public String getForceContentType() {
    return (builderInputs.getString(BuilderStaticValues.ForceContentType, null));
  }

  public void setForceContentType(String value) {
    setStringInput(BuilderStaticValues.ForceContentType, value);
  }

  /**
   * Returns text rather than a number, e.g. "30" after initializeBuilderInputs if no later setter
   * has changed it.
   */
  public String getTimeout() {
    return (builderInputs.getString(BuilderStaticValues.Timeout, null));
  }

  public void setTimeout(String value) {
    setStringInput(BuilderStaticValues.Timeout, value);
  }

  public boolean getDebugCheckBox() {
    return (builderInputs.getBoolean(BuilderStaticValues.DebugCheckBox, false));
  }

  public void setDebugCheckBox(boolean value) {
    setBooleanInput(BuilderStaticValues.DebugCheckBox, value);
  }

  public String getStubResult() {
    return (builderInputs.getString(BuilderStaticValues.StubResult, null));
  }

  public void setStubResult(String value) {
    setStringInput(BuilderStaticValues.StubResult, value);
  }

  public String getBasicAuth_Username() {
    return (builderInputs.getString(BuilderStaticValues.BasicAuth_Username, null));
  }

  public void setBasicAuth_Username(String value) {
    setStringInput(BuilderStaticValues.BasicAuth_Username, value);
  }

  public String getBasicAuth_Password() {
    return (builderInputs.getString(BuilderStaticValues.BasicAuth_Password, null));
  }

  public void setBasicAuth_Password(String value) {
    setStringInput(BuilderStaticValues.BasicAuth_Password, value);
  }

  public String getOverrideURL() {
    return (builderInputs.getString(BuilderStaticValues.OverrideURL, null));
  }

  public void setOverrideURL(String value) {
    setStringInput(BuilderStaticValues.OverrideURL, value);
  }

  public String getOverrideHost() {
    return (builderInputs.getString(BuilderStaticValues.OverrideHost, null));
  }

  public void setOverrideHost(String value) {
    setStringInput(BuilderStaticValues.OverrideHost, value);
  }

  public String getOverridePort() {
    return (builderInputs.getString(BuilderStaticValues.OverridePort, null));
  }

  public void setOverridePort(String value) {
    setStringInput(BuilderStaticValues.OverridePort, value);
  }

  public boolean getContinueOnError() {
    return (builderInputs.getBoolean(BuilderStaticValues.ContinueOnError, false));
  }

  public void setContinueOnError(boolean value) {
    setBooleanInput(BuilderStaticValues.ContinueOnError, value);
  }

  public boolean getDesignTimeOnly() {
    return (builderInputs.getBoolean(BuilderStaticValues.DesignTimeOnly, false));
  }

  public void setDesignTimeOnly(boolean value) {
    setBooleanInput(BuilderStaticValues.DesignTimeOnly, value);
  }

  public boolean getFilterWSDLSchemas() {
    return (builderInputs.getBoolean(BuilderStaticValues.FilterWSDLSchemas, false));
  }

  public void setFilterWSDLSchemas(boolean value) {
    setBooleanInput(BuilderStaticValues.FilterWSDLSchemas, value);
  }

  /**
   * Reads and writes this input as a string through getString and setStringInput, not as a
   * boolean.
   */
  public String gethidden_ShowAllServiceCallTypes() {
    return (builderInputs.getString(BuilderStaticValues.hidden_ShowAllServiceCallTypes, null));
  }

  public void sethidden_ShowAllServiceCallTypes(String value) {
    setStringInput(BuilderStaticValues.hidden_ShowAllServiceCallTypes, value);
  }

  // Constructor

  public ProfiledServiceCall(com.valvatia.generation.BuilderCall parent,
      com.valvatia.generation.GenContext gc) {
    // Passes the parent call, the generation context and this builder's definition id to the base
    // class. Java requires this call to come before setRequiredInputNames.
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    // An empty array, so this class marks none of the inputs above as required.
    setRequiredInputNames(new String[] {});
  }

  /**
   * Writes starting values for five inputs: the XML Schema namespace for SchemaNamespaceURI, the
   * text "30" for Timeout, and false for three flags. Setting false explicitly records a value for
   * those flags rather than relying on the false default their getters pass. Every other input is
   * left unset here.
   */
  public void initializeBuilderInputs() {
    // The standard W3C XML Schema namespace URI.
    setSchemaNamespaceURI("http://www.w3.org/2001/XMLSchema");
    // Stored as the string "30"; this class fixes no unit for it.
    setTimeout("30");
    setContinueOnError(false);
    setDesignTimeOnly(false);
    setFilterWSDLSchemas(false);
  }
}
