/*
 * Gives typed access to a generic store of named builder inputs inherited from BaseBuilderAPI.
 * Each getter reads one input from builderInputs by its string key, and each setter writes that
 * input back through setStringInput, setBooleanInput or setXmlInput. The key prefixes group the
 * inputs: call type and WSDL examination values, DoNiceSOAP request settings, DoHTTP request
 * settings, token and basic-auth credentials, proxy settings, and a few flags. The constructor
 * hands the base class the builder definition id and an empty required-input list, and
 * initializeBuilderInputs seeds a small set of defaults through the same setters. The nested
 * BuilderStaticValues interface repeats every key as a constant and also lists the fixed choice
 * values that some inputs accept.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Each accessor spells its key as a literal that equals a constant in BuilderStaticValues, and
 * nothing derives one from the other. If a key is renamed in one place only, the getter, the
 * setter and the constant stop referring to the same input.
 */
public class ServiceCall extends BaseBuilderAPI
{
	public String getName()
	{
		// Every String getter passes null as the fallback argument and adds no default of its own,
		// so callers should be ready for null when an input was never set.
		return builderInputs.getString("Name", null);
	}
	
	public void setName(String value)
	{
		// Setters go through the base class helpers instead of writing to builderInputs directly.
		// The key here must match the one getName reads, or a value set here would not be seen by
		// the getter.
		setStringInput("Name", value);
	}
	
	/**
	 * Keys with the hidden_ prefix are stored and read exactly like the other keys; nothing in
	 * this class handles them differently.
	 */
	public String gethidden_UIState()
	{
		return builderInputs.getString("hidden_UIState", null);
	}
	
	public void sethidden_UIState(String value)
	{
		setStringInput("hidden_UIState", value);
	}
	
	/**
	 * The accepted values are the four SCTVAL_ constants WSDL, SOAP, HTTP and LOCAL in
	 * BuilderStaticValues. The setter does not check the value against them, so any string is
	 * stored as given.
	 */
	public String getServiceCallType()
	{
		return builderInputs.getString("ServiceCallType", null);
	}
	
	public void setServiceCallType(String value)
	{
		setStringInput("ServiceCallType", value);
	}
	
	public String getWSDL_URL()
	{
		return builderInputs.getString("WSDL_URL", null);
	}
	
	public void setWSDL_URL(String value)
	{
		setStringInput("WSDL_URL", value);
	}
	
	/**
	 * Held as a plain string; no path resolution or checking happens in this class.
	 */
	public String getLocalServiceModelPath()
	{
		return builderInputs.getString("LocalServiceModelPath", null);
	}
	
	public void setLocalServiceModelPath(String value)
	{
		setStringInput("LocalServiceModelPath", value);
	}
	
	public String gethidden_LocalServiceModelRelativeFileName()
	{
		return builderInputs.getString("hidden_LocalServiceModelRelativeFileName", null);
	}
	
	public void sethidden_LocalServiceModelRelativeFileName(String value)
	{
		setStringInput("hidden_LocalServiceModelRelativeFileName", value);
	}
	
	public String gethidden_LocalServiceModelProfile()
	{
		return builderInputs.getString("hidden_LocalServiceModelProfile", null);
	}
	
	public void sethidden_LocalServiceModelProfile(String value)
	{
		setStringInput("hidden_LocalServiceModelProfile", value);
	}
	
	public String getExamineWSDL_Bindings()
	{
		return builderInputs.getString("ExamineWSDL_Bindings", null);
	}
	
	public void setExamineWSDL_Bindings(String value)
	{
		setStringInput("ExamineWSDL_Bindings", value);
	}
	
	/**
	 * This count is stored as a String, as are hidden_WSDL_argcount and hidden_WSDL_replycount, so
	 * callers must parse it themselves. A non-numeric value only fails at the point where it is
	 * parsed.
	 */
	public String gethidden_WSDL_soaphdrcount()
	{
		return builderInputs.getString("hidden_WSDL_soaphdrcount", null);
	}
	
	public void sethidden_WSDL_soaphdrcount(String value)
	{
		setStringInput("hidden_WSDL_soaphdrcount", value);
	}
	
	/**
	 * Boolean getters pass false as their fallback. Of the eight boolean inputs, only the three
	 * DoHTTP flags Redirect, ParseAllTags and WrapReplyInHtmlDocumentTag are set to true in
	 * initializeBuilderInputs.
	 */
	public boolean getExamineWSDL_createInputVariables()
	{
		return builderInputs.getBoolean("ExamineWSDL_createInputVariables", false);
	}
	
	public void setExamineWSDL_createInputVariables(boolean value)
	{
		setBooleanInput("ExamineWSDL_createInputVariables", value);
	}
	
	/**
	 * The four ExamineWSDL_reply inputs (desc, doc, name, type) are independent. Setting one does
	 * not update the others or the hidden reply class and schema inputs.
	 */
	public String getExamineWSDL_replydesc()
	{
		return builderInputs.getString("ExamineWSDL_replydesc", null);
	}
	
	public void setExamineWSDL_replydesc(String value)
	{
		setStringInput("ExamineWSDL_replydesc", value);
	}
	
	public String getExamineWSDL_replydoc()
	{
		return builderInputs.getString("ExamineWSDL_replydoc", null);
	}
	
	public void setExamineWSDL_replydoc(String value)
	{
		setStringInput("ExamineWSDL_replydoc", value);
	}
	
	public String getExamineWSDL_replyname()
	{
		return builderInputs.getString("ExamineWSDL_replyname", null);
	}
	
	public void setExamineWSDL_replyname(String value)
	{
		setStringInput("ExamineWSDL_replyname", value);
	}
	
	public String getExamineWSDL_replytype()
	{
		return builderInputs.getString("ExamineWSDL_replytype", null);
	}
	
	public void setExamineWSDL_replytype(String value)
	{
		setStringInput("ExamineWSDL_replytype", value);
	}
	
	/**
	 * The hidden reply class is a separate key from DoNiceSOAP_replyclass, so each value has to be
	 * set on its own.
	 */
	public String gethidden_ExamineWSDL_replyclass()
	{
		return builderInputs.getString("hidden_ExamineWSDL_replyclass", null);
	}
	
	public void sethidden_ExamineWSDL_replyclass(String value)
	{
		setStringInput("hidden_ExamineWSDL_replyclass", value);
	}
	
	public String gethidden_ExamineWSDL_replySchema()
	{
		return builderInputs.getString("hidden_ExamineWSDL_replySchema", null);
	}
	
	public void sethidden_ExamineWSDL_replySchema(String value)
	{
		setStringInput("hidden_ExamineWSDL_replySchema", value);
	}
	
	public String gethidden_ExamineWSDL_Schema()
	{
		return builderInputs.getString("hidden_ExamineWSDL_Schema", null);
	}
	
	public void sethidden_ExamineWSDL_Schema(String value)
	{
		setStringInput("hidden_ExamineWSDL_Schema", value);
	}
	
	public String gethidden_ExamineWSDL_OperationInfo()
	{
		return builderInputs.getString("hidden_ExamineWSDL_OperationInfo", null);
	}
	
	public void sethidden_ExamineWSDL_OperationInfo(String value)
	{
		setStringInput("hidden_ExamineWSDL_OperationInfo", value);
	}
	
	public String getExamineWSDL_ServiceDoc()
	{
		return builderInputs.getString("ExamineWSDL_ServiceDoc", null);
	}
	
	public void setExamineWSDL_ServiceDoc(String value)
	{
		setStringInput("ExamineWSDL_ServiceDoc", value);
	}
	
	public String getExamineWSDL_URL()
	{
		return builderInputs.getString("ExamineWSDL_URL", null);
	}
	
	public void setExamineWSDL_URL(String value)
	{
		setStringInput("ExamineWSDL_URL", value);
	}
	
	public String getExamineWSDL_MethodName()
	{
		return builderInputs.getString("ExamineWSDL_MethodName", null);
	}
	
	public void setExamineWSDL_MethodName(String value)
	{
		setStringInput("ExamineWSDL_MethodName", value);
	}
	
	public String getExamineWSDL_MethodDoc()
	{
		return builderInputs.getString("ExamineWSDL_MethodDoc", null);
	}
	
	public void setExamineWSDL_MethodDoc(String value)
	{
		setStringInput("ExamineWSDL_MethodDoc", value);
	}
	
	public String getExamineWSDL_MethodNamespaceURI()
	{
		return builderInputs.getString("ExamineWSDL_MethodNamespaceURI", null);
	}
	
	public void setExamineWSDL_MethodNamespaceURI(String value)
	{
		setStringInput("ExamineWSDL_MethodNamespaceURI", value);
	}
	
	public String getExamineWSDL_SOAPAction()
	{
		return builderInputs.getString("ExamineWSDL_SOAPAction", null);
	}
	
	public void setExamineWSDL_SOAPAction(String value)
	{
		setStringInput("ExamineWSDL_SOAPAction", value);
	}
	
	public String getExamineWSDL_SOAPStyle()
	{
		return builderInputs.getString("ExamineWSDL_SOAPStyle", null);
	}
	
	public void setExamineWSDL_SOAPStyle(String value)
	{
		setStringInput("ExamineWSDL_SOAPStyle", value);
	}
	
	public String getExamineWSDL_SOAPEncoding()
	{
		return builderInputs.getString("ExamineWSDL_SOAPEncoding", null);
	}
	
	public void setExamineWSDL_SOAPEncoding(String value)
	{
		setStringInput("ExamineWSDL_SOAPEncoding", value);
	}
	
	public String gethidden_ExamineWSDL_wsdldoc()
	{
		return builderInputs.getString("hidden_ExamineWSDL_wsdldoc", null);
	}
	
	public void sethidden_ExamineWSDL_wsdldoc(String value)
	{
		setStringInput("hidden_ExamineWSDL_wsdldoc", value);
	}
	
	public String gethidden_ExamineWSDL_SchemaNamespace()
	{
		return builderInputs.getString("hidden_ExamineWSDL_SchemaNamespace", null);
	}
	
	public void sethidden_ExamineWSDL_SchemaNamespace(String value)
	{
		setStringInput("hidden_ExamineWSDL_SchemaNamespace", value);
	}
	
	/**
	 * Stored as a plain string; this class does not compare it with the method or schema namespace
	 * inputs.
	 */
	public String getExamineWSDL_replynamespace()
	{
		return builderInputs.getString("ExamineWSDL_replynamespace", null);
	}
	
	public void setExamineWSDL_replynamespace(String value)
	{
		setStringInput("ExamineWSDL_replynamespace", value);
	}
	
	/**
	 * Despite the name, this is a String input read with getString. A value such as "true" is
	 * returned as text and is never converted to a boolean here.
	 */
	public String gethidden_ExamineWSDL_isSOAP()
	{
		return builderInputs.getString("hidden_ExamineWSDL_isSOAP", null);
	}
	
	public void sethidden_ExamineWSDL_isSOAP(String value)
	{
		setStringInput("hidden_ExamineWSDL_isSOAP", value);
	}
	
	public String gethidden_WSDL_argcount()
	{
		return builderInputs.getString("hidden_WSDL_argcount", null);
	}
	
	public void sethidden_WSDL_argcount(String value)
	{
		setStringInput("hidden_WSDL_argcount", value);
	}
	
	public String gethidden_WSDL_replycount()
	{
		return builderInputs.getString("hidden_WSDL_replycount", null);
	}
	
	public void sethidden_WSDL_replycount(String value)
	{
		setStringInput("hidden_WSDL_replycount", value);
	}
	
	/**
	 * The DoNiceSOAP_ inputs from this URL through the encoding style hold the request settings.
	 * None of them falls back to the ExamineWSDL_ values in this class.
	 */
	public String getDoNiceSOAP_URL()
	{
		return builderInputs.getString("DoNiceSOAP_URL", null);
	}
	
	public void setDoNiceSOAP_URL(String value)
	{
		setStringInput("DoNiceSOAP_URL", value);
	}
	
	public String getDoNiceSOAP_Method()
	{
		return builderInputs.getString("DoNiceSOAP_Method", null);
	}
	
	public void setDoNiceSOAP_Method(String value)
	{
		setStringInput("DoNiceSOAP_Method", value);
	}
	
	public String getDoNiceSOAP_MethodNamespace()
	{
		return builderInputs.getString("DoNiceSOAP_MethodNamespace", null);
	}
	
	public void setDoNiceSOAP_MethodNamespace(String value)
	{
		setStringInput("DoNiceSOAP_MethodNamespace", value);
	}
	
	/**
	 * initializeBuilderInputs gives this input the W3C XML Schema namespace as its default. Among
	 * the DoNiceSOAP_ inputs, only this one has a default.
	 */
	public String getDoNiceSOAP_SchemaNamespace()
	{
		return builderInputs.getString("DoNiceSOAP_SchemaNamespace", null);
	}
	
	public void setDoNiceSOAP_SchemaNamespace(String value)
	{
		setStringInput("DoNiceSOAP_SchemaNamespace", value);
	}
	
	public String getDoNiceSOAP_SOAPAction()
	{
		return builderInputs.getString("DoNiceSOAP_SOAPAction", null);
	}
	
	public void setDoNiceSOAP_SOAPAction(String value)
	{
		setStringInput("DoNiceSOAP_SOAPAction", value);
	}
	
	/**
	 * Defaults to false through the fallback argument, because initializeBuilderInputs does not
	 * set it.
	 */
	public boolean getDoNiceSOAP_LiteralCheckBox()
	{
		return builderInputs.getBoolean("DoNiceSOAP_LiteralCheckBox", false);
	}
	
	public void setDoNiceSOAP_LiteralCheckBox(boolean value)
	{
		setBooleanInput("DoNiceSOAP_LiteralCheckBox", value);
	}
	
	/**
	 * XML getters pass null as their fallback. BuilderStaticValues pairs this input with the
	 * DNSOAPVAL_ constants Name, Class and Value, and with eight Class choices running from String
	 * to Short.
	 */
	public IXml getDoNiceSOAP_args()
	{
		return builderInputs.getXml("DoNiceSOAP_args", null);
	}
	
	public void setDoNiceSOAP_args(IXml value)
	{
		setXmlInput("DoNiceSOAP_args", value);
	}
	
	/**
	 * The choices are the eight DoNiceSOAP_replyclassVAL_ constants, the same type names used for
	 * the argument Class choices. The setter accepts any string.
	 */
	public String getDoNiceSOAP_replyclass()
	{
		return builderInputs.getString("DoNiceSOAP_replyclass", null);
	}
	
	public void setDoNiceSOAP_replyclass(String value)
	{
		setStringInput("DoNiceSOAP_replyclass", value);
	}
	
	public String getDoHTTP_URL()
	{
		return builderInputs.getString("DoHTTP_URL", null);
	}
	
	public void setDoHTTP_URL(String value)
	{
		setStringInput("DoHTTP_URL", value);
	}
	
	/**
	 * The choices are DHTTPRTVAL_GET and DHTTPRTVAL_POST. Any other string, including lowercase
	 * "get", is stored unchanged.
	 */
	public String getDoHTTP_RequestType()
	{
		return builderInputs.getString("DoHTTP_RequestType", null);
	}
	
	public void setDoHTTP_RequestType(String value)
	{
		setStringInput("DoHTTP_RequestType", value);
	}
	
	public String getDoHTTP_BodyContent()
	{
		return builderInputs.getString("DoHTTP_BodyContent", null);
	}
	
	public void setDoHTTP_BodyContent(String value)
	{
		setStringInput("DoHTTP_BodyContent", value);
	}
	
	/**
	 * BodyContentJavaType and BodyContentType are separate keys with no default. Setting one
	 * leaves the other as it was.
	 */
	public String getDoHTTP_BodyContentJavaType()
	{
		return builderInputs.getString("DoHTTP_BodyContentJavaType", null);
	}
	
	public void setDoHTTP_BodyContentJavaType(String value)
	{
		setStringInput("DoHTTP_BodyContentJavaType", value);
	}
	
	public String getDoHTTP_BodyContentType()
	{
		return builderInputs.getString("DoHTTP_BodyContentType", null);
	}
	
	public void setDoHTTP_BodyContentType(String value)
	{
		setStringInput("DoHTTP_BodyContentType", value);
	}
	
	/**
	 * Paired with DHTTPVAL_Name and DHTTPVAL_Value. Unlike the SOAP arguments, there is no Class
	 * constant for these entries.
	 */
	public IXml getDoHTTP_args()
	{
		return builderInputs.getXml("DoHTTP_args", null);
	}
	
	public void setDoHTTP_args(IXml value)
	{
		setXmlInput("DoHTTP_args", value);
	}
	
	public String getDoHTTP_ReplyType()
	{
		return builderInputs.getString("DoHTTP_ReplyType", null);
	}
	
	public void setDoHTTP_ReplyType(String value)
	{
		setStringInput("DoHTTP_ReplyType", value);
	}
	
	public boolean getDoLTPA_Tokens()
	{
		return builderInputs.getBoolean("DoLTPA_Tokens", false);
	}
	
	public void setDoLTPA_Tokens(boolean value)
	{
		setBooleanInput("DoLTPA_Tokens", value);
	}
	
	/**
	 * The WSSecurity_Username, WSSecurity_Password and UNTokenProtcol inputs follow this flag, but
	 * nothing in this class links them to it or clears them when it is false.
	 */
	public boolean getDoUserNameTokens()
	{
		return builderInputs.getBoolean("DoUserNameTokens", false);
	}
	
	public void setDoUserNameTokens(boolean value)
	{
		setBooleanInput("DoUserNameTokens", value);
	}
	
	public String getWSSecurity_Username()
	{
		return builderInputs.getString("WSSecurity_Username", null);
	}
	
	public void setWSSecurity_Username(String value)
	{
		setStringInput("WSSecurity_Username", value);
	}
	
	public String getWSSecurity_Password()
	{
		return builderInputs.getString("WSSecurity_Password", null);
	}
	
	public void setWSSecurity_Password(String value)
	{
		setStringInput("WSSecurity_Password", value);
	}
	
	/**
	 * initializeBuilderInputs sets this to the same text as the single UNTPVAL_ constant, which is
	 * the namespace of the WS-Security username token profile.
	 */
	public String getUNTokenProtcol()
	{
		return builderInputs.getString("UNTokenProtcol", null);
	}
	
	public void setUNTokenProtcol(String value)
	{
		setStringInput("UNTokenProtcol", value);
	}
	
	public String getExamineWSDL_overrideURL()
	{
		return builderInputs.getString("ExamineWSDL_overrideURL", null);
	}
	
	public void setExamineWSDL_overrideURL(String value)
	{
		setStringInput("ExamineWSDL_overrideURL", value);
	}
	
	public String getExamineWSDL_overrideHost()
	{
		return builderInputs.getString("ExamineWSDL_overrideHost", null);
	}
	
	public void setExamineWSDL_overrideHost(String value)
	{
		setStringInput("ExamineWSDL_overrideHost", value);
	}
	
	/**
	 * The port is a String, so 8080 is stored as "8080". No numeric or range check happens here,
	 * and the three override inputs are set independently.
	 */
	public String getExamineWSDL_overridePort()
	{
		return builderInputs.getString("ExamineWSDL_overridePort", null);
	}
	
	public void setExamineWSDL_overridePort(String value)
	{
		setStringInput("ExamineWSDL_overridePort", value);
	}
	
	/**
	 * Stored as text. initializeBuilderInputs sets "30", and this class defines no unit for the
	 * value.
	 */
	public String getTimeout()
	{
		return builderInputs.getString("Timeout", null);
	}
	
	public void setTimeout(String value)
	{
		setStringInput("Timeout", value);
	}
	
	/**
	 * Paired only with DoNiceSOAP_headersVAL_Value. It has no Name constant, unlike
	 * DoHTTP_headers.
	 */
	public IXml getDoNiceSOAP_headers()
	{
		return builderInputs.getXml("DoNiceSOAP_headers", null);
	}
	
	public void setDoNiceSOAP_headers(IXml value)
	{
		setXmlInput("DoNiceSOAP_headers", value);
	}
	
	/**
	 * Paired with EWSDLASOAPVAL_Value. This key is separate from DoNiceSOAP_headers, and the two
	 * are never merged here.
	 */
	public IXml getExamineWSDL_AdditionalSOAP_headers()
	{
		return builderInputs.getXml("ExamineWSDL_AdditionalSOAP_headers", null);
	}
	
	public void setExamineWSDL_AdditionalSOAP_headers(IXml value)
	{
		setXmlInput("ExamineWSDL_AdditionalSOAP_headers", value);
	}
	
	/**
	 * initializeBuilderInputs sets this flag to true, so it differs from the false fallback once
	 * defaults are seeded.
	 */
	public boolean getDoHTTP_Redirect()
	{
		return builderInputs.getBoolean("DoHTTP_Redirect", false);
	}
	
	public void setDoHTTP_Redirect(boolean value)
	{
		setBooleanInput("DoHTTP_Redirect", value);
	}
	
	/**
	 * A free-text string with no default; this class does not validate it as a content type.
	 */
	public String getDoHTTP_ForceContentType()
	{
		return builderInputs.getString("DoHTTP_ForceContentType", null);
	}
	
	public void setDoHTTP_ForceContentType(String value)
	{
		setStringInput("DoHTTP_ForceContentType", value);
	}
	
	public boolean getDoHTTP_ParseAllTags()
	{
		return builderInputs.getBoolean("DoHTTP_ParseAllTags", false);
	}
	
	public void setDoHTTP_ParseAllTags(boolean value)
	{
		setBooleanInput("DoHTTP_ParseAllTags", value);
	}
	
	public boolean getDoHTTP_WrapReplyInHtmlDocumentTag()
	{
		return builderInputs.getBoolean("DoHTTP_WrapReplyInHtmlDocumentTag", false);
	}
	
	public void setDoHTTP_WrapReplyInHtmlDocumentTag(boolean value)
	{
		setBooleanInput("DoHTTP_WrapReplyInHtmlDocumentTag", value);
	}
	
	/**
	 * Paired with DoHTTP_headersVAL_Name and DoHTTP_headersVAL_Value.
	 */
	public IXml getDoHTTP_headers()
	{
		return builderInputs.getXml("DoHTTP_headers", null);
	}
	
	public void setDoHTTP_headers(IXml value)
	{
		setXmlInput("DoHTTP_headers", value);
	}
	
	/**
	 * Paired only with DoHTTP_cookiesVAL_Value; there is no Name constant for cookies.
	 */
	public IXml getDoHTTP_cookies()
	{
		return builderInputs.getXml("DoHTTP_cookies", null);
	}
	
	public void setDoHTTP_cookies(IXml value)
	{
		setXmlInput("DoHTTP_cookies", value);
	}
	
	/**
	 * Although the name says check box, this is a String input. Its DCBVAL_ choices are false,
	 * true, envelopes and all, and initializeBuilderInputs sets the text "false".
	 */
	public String getDebugCheckBox()
	{
		return builderInputs.getString("DebugCheckBox", null);
	}
	
	public void setDebugCheckBox(String value)
	{
		setStringInput("DebugCheckBox", value);
	}
	
	/**
	 * A plain string with no default; it is stored as given.
	 */
	public String getStubResult()
	{
		return builderInputs.getString("StubResult", null);
	}
	
	public void setStubResult(String value)
	{
		setStringInput("StubResult", value);
	}
	
	public String getBasicAuth_Username()
	{
		return builderInputs.getString("BasicAuth_Username", null);
	}
	
	public void setBasicAuth_Username(String value)
	{
		setStringInput("BasicAuth_Username", value);
	}
	
	public String getBasicAuth_Password()
	{
		return builderInputs.getString("BasicAuth_Password", null);
	}
	
	public void setBasicAuth_Password(String value)
	{
		setStringInput("BasicAuth_Password", value);
	}
	
	/**
	 * The choices are the three DNSOAPSVAL_ namespace constants, the first of which is the SOAP
	 * encoding namespace. No default is set.
	 */
	public String getDoNiceSOAP_encodingStyle()
	{
		return builderInputs.getString("DoNiceSOAP_encodingStyle", null);
	}
	
	public void setDoNiceSOAP_encodingStyle(String value)
	{
		setStringInput("DoNiceSOAP_encodingStyle", value);
	}
	
	public String getProxyHost()
	{
		return builderInputs.getString("ProxyHost", null);
	}
	
	public void setProxyHost(String value)
	{
		setStringInput("ProxyHost", value);
	}
	
	/**
	 * ProxyPort is a String, like the override port. None of the four proxy inputs is given a
	 * default.
	 */
	public String getProxyPort()
	{
		return builderInputs.getString("ProxyPort", null);
	}
	
	public void setProxyPort(String value)
	{
		setStringInput("ProxyPort", value);
	}
	
	public String getProxyUser()
	{
		return builderInputs.getString("ProxyUser", null);
	}
	
	public void setProxyUser(String value)
	{
		setStringInput("ProxyUser", value);
	}
	
	public String getProxyPassword()
	{
		return builderInputs.getString("ProxyPassword", null);
	}
	
	public void setProxyPassword(String value)
	{
		setStringInput("ProxyPassword", value);
	}
	
	/**
	 * initializeBuilderInputs sets this to false explicitly, the same value as the false fallback
	 * this getter passes.
	 */
	public boolean getFilterWSDLSchemas()
	{
		return builderInputs.getBoolean("FilterWSDLSchemas", false);
	}
	
	public void setFilterWSDLSchemas(boolean value)
	{
		setBooleanInput("FilterWSDLSchemas", value);
	}
	
	public String gethidden_ShowAllServiceCallTypes()
	{
		return builderInputs.getString("hidden_ShowAllServiceCallTypes", null);
	}
	
	public void sethidden_ShowAllServiceCallTypes(String value)
	{
		setStringInput("hidden_ShowAllServiceCallTypes", value);
	}
	
	/**
	 * Hands the base constructor the BuilderDefId constant rather than a literal, so the id is
	 * kept in one place inside BuilderStaticValues.
	 */
	public ServiceCall(BuilderCall parent, GenContext gc)
	{
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		// An empty array, not null, so no input is listed as required.
		setRequiredInputNames(new String[] {});
	}
	
	/**
	 * Seeds defaults through the ordinary setters, so the values go into builderInputs exactly as
	 * if a caller had set them. The steps do not depend on each other, so their order does not
	 * matter. Inputs not named here stay unset, and their getters are left to their fallback
	 * arguments.
	 */
	@Override
	public void initializeBuilderInputs()
	{
		// The W3C XML Schema namespace, used as the default schema namespace for the SOAP request.
		setDoNiceSOAP_SchemaNamespace("http://www.w3.org/2001/XMLSchema");
		// The same text as the UNTPVAL_ constant, but written out again as a literal. If one
		// changes without the other, the default no longer matches the listed choice.
		setUNTokenProtcol("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0");
		// The text "30", not an int, to match the String type of the Timeout input.
		setTimeout("30");
		// All three DoHTTP flags start as true, which overrides the false fallback their getters
		// pass.
		setDoHTTP_Redirect(true);
		setDoHTTP_ParseAllTags(true);
		setDoHTTP_WrapReplyInHtmlDocumentTag(true);
		// The String "false", one of the four DCBVAL_ choices, not a boolean.
		setDebugCheckBox("false");
		setFilterWSDLSchemas(false);
	}
	
	/**
	 * The constants come in two kinds: input keys whose value equals their own name, used by the
	 * accessors above, and choice values with VAL in their names that list what a particular input
	 * accepts.
	 */
	public interface BuilderStaticValues
	{
		/**
		 * This is the only constant that is neither an input key nor a choice value. The
		 * constructor passes it to the base class.
		 */
		public static final String BuilderDefId = "com.valvatia.builders.webapp.ServiceCallBuilder";
		public static final String Name = "Name";
		public static final String hidden_UIState = "hidden_UIState";
		public static final String ServiceCallType = "ServiceCallType";
		/**
		 * The four values accepted by ServiceCallType; SOAP is spelled in uppercase like the
		 * others.
		 */
		public static final String SCTVAL_WSDL = "WSDL";
		public static final String SCTVAL_SOAP = "SOAP";
		public static final String SCTVAL_HTTP = "HTTP";
		public static final String SCTVAL_LOCAL = "LOCAL";
		public static final String WSDL_URL = "WSDL_URL";
		public static final String LocalServiceModelPath = "LocalServiceModelPath";
		public static final String WSDL_Refresh = "WSDL_Refresh";
		public static final String hidden_LocalServiceModelRelativeFileName = "hidden_LocalServiceModelRelativeFileName";
		public static final String hidden_LocalServiceModelProfile = "hidden_LocalServiceModelProfile";
		public static final String ExamineWSDL_Bindings = "ExamineWSDL_Bindings";
		public static final String hidden_WSDL_soaphdrcount = "hidden_WSDL_soaphdrcount";
		public static final String ExamineWSDL_createInputVariables = "ExamineWSDL_createInputVariables";
		public static final String ExamineWSDL_replydesc = "ExamineWSDL_replydesc";
		public static final String ExamineWSDL_replydoc = "ExamineWSDL_replydoc";
		public static final String ExamineWSDL_replyname = "ExamineWSDL_replyname";
		public static final String ExamineWSDL_replytype = "ExamineWSDL_replytype";
		public static final String hidden_ExamineWSDL_replyclass = "hidden_ExamineWSDL_replyclass";
		public static final String hidden_ExamineWSDL_replySchema = "hidden_ExamineWSDL_replySchema";
		public static final String hidden_ExamineWSDL_Schema = "hidden_ExamineWSDL_Schema";
		public static final String hidden_ExamineWSDL_OperationInfo = "hidden_ExamineWSDL_OperationInfo";
		public static final String ExamineWSDL_ServiceDoc = "ExamineWSDL_ServiceDoc";
		public static final String ExamineWSDL_URL = "ExamineWSDL_URL";
		public static final String ExamineWSDL_MethodName = "ExamineWSDL_MethodName";
		public static final String ExamineWSDL_MethodDoc = "ExamineWSDL_MethodDoc";
		public static final String ExamineWSDL_MethodNamespaceURI = "ExamineWSDL_MethodNamespaceURI";
		public static final String ExamineWSDL_SOAPAction = "ExamineWSDL_SOAPAction";
		public static final String ExamineWSDL_SOAPStyle = "ExamineWSDL_SOAPStyle";
		public static final String ExamineWSDL_SOAPEncoding = "ExamineWSDL_SOAPEncoding";
		public static final String hidden_ExamineWSDL_wsdldoc = "hidden_ExamineWSDL_wsdldoc";
		public static final String hidden_ExamineWSDL_SchemaNamespace = "hidden_ExamineWSDL_SchemaNamespace";
		public static final String ExamineWSDL_replynamespace = "ExamineWSDL_replynamespace";
		public static final String hidden_ExamineWSDL_isSOAP = "hidden_ExamineWSDL_isSOAP";
		public static final String hidden_WSDL_argcount = "hidden_WSDL_argcount";
		public static final String hidden_WSDL_replycount = "hidden_WSDL_replycount";
		public static final String DoNiceSOAP_URL = "DoNiceSOAP_URL";
		public static final String DoNiceSOAP_Method = "DoNiceSOAP_Method";
		public static final String DoNiceSOAP_MethodNamespace = "DoNiceSOAP_MethodNamespace";
		public static final String DoNiceSOAP_SchemaNamespace = "DoNiceSOAP_SchemaNamespace";
		public static final String DoNiceSOAP_SOAPAction = "DoNiceSOAP_SOAPAction";
		public static final String DoNiceSOAP_LiteralCheckBox = "DoNiceSOAP_LiteralCheckBox";
		public static final String DoNiceSOAP_args = "DoNiceSOAP_args";
		/**
		 * DNSOAPVAL_Name has the same string as the Name input key and DHTTPVAL_Name. Only the
		 * input a value belongs to tells them apart; the string alone cannot.
		 */
		public static final String DNSOAPVAL_Name = "Name";
		public static final String DNSOAPVAL_Class = "Class";
		public static final String DNSOAPVAL_Value = "Value";
		public static final String DNSOAPVAL_Class_String = "String";
		public static final String DNSOAPVAL_Class_IXml = "IXml";
		public static final String DNSOAPVAL_Class_Boolean = "Boolean";
		public static final String DNSOAPVAL_Class_Integer = "Integer";
		public static final String DNSOAPVAL_Class_Double = "Double";
		public static final String DNSOAPVAL_Class_Float = "Float";
		public static final String DNSOAPVAL_Class_Long = "Long";
		public static final String DNSOAPVAL_Class_Short = "Short";
		public static final String DoNiceSOAP_replyclass = "DoNiceSOAP_replyclass";
		/**
		 * The same eight type names as the DNSOAPVAL_Class_ choices, declared a second time under
		 * this input's prefix.
		 */
		public static final String DoNiceSOAP_replyclassVAL_String = "String";
		public static final String DoNiceSOAP_replyclassVAL_IXml = "IXml";
		public static final String DoNiceSOAP_replyclassVAL_Boolean = "Boolean";
		public static final String DoNiceSOAP_replyclassVAL_Integer = "Integer";
		public static final String DoNiceSOAP_replyclassVAL_Double = "Double";
		public static final String DoNiceSOAP_replyclassVAL_Float = "Float";
		public static final String DoNiceSOAP_replyclassVAL_Long = "Long";
		public static final String DoNiceSOAP_replyclassVAL_Short = "Short";
		public static final String DoHTTP_URL = "DoHTTP_URL";
		public static final String DoHTTP_RequestType = "DoHTTP_RequestType";
		/**
		 * The two choices for DoHTTP_RequestType, in uppercase.
		 */
		public static final String DHTTPRTVAL_GET = "GET";
		public static final String DHTTPRTVAL_POST = "POST";
		public static final String DoHTTP_BodyContent = "DoHTTP_BodyContent";
		public static final String DoHTTP_BodyContentJavaType = "DoHTTP_BodyContentJavaType";
		public static final String DoHTTP_BodyContentType = "DoHTTP_BodyContentType";
		public static final String DoHTTP_args = "DoHTTP_args";
		public static final String DHTTPVAL_Name = "Name";
		public static final String DHTTPVAL_Value = "Value";
		public static final String DoHTTP_ReplyType = "DoHTTP_ReplyType";
		public static final String DoLTPA_Tokens = "DoLTPA_Tokens";
		public static final String DoUserNameTokens = "DoUserNameTokens";
		public static final String WSSecurity_Username = "WSSecurity_Username";
		public static final String WSSecurity_Password = "WSSecurity_Password";
		public static final String UNTokenProtcol = "UNTokenProtcol";
		/**
		 * The constant's name is its value with the punctuation removed. Its value also appears as
		 * a literal in initializeBuilderInputs.
		 */
		public static final String UNTPVAL_httpdocsoasisopenorgwss200401oasis200401wssusernametokenprofile10 = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0";
		public static final String ExamineWSDL_overrideURL = "ExamineWSDL_overrideURL";
		public static final String ExamineWSDL_overrideHost = "ExamineWSDL_overrideHost";
		public static final String ExamineWSDL_overridePort = "ExamineWSDL_overridePort";
		public static final String Timeout = "Timeout";
		public static final String DoNiceSOAP_headers = "DoNiceSOAP_headers";
		/**
		 * The header and cookie choice constants share the value "Value" with DNSOAPVAL_Value and
		 * DHTTPVAL_Value.
		 */
		public static final String DoNiceSOAP_headersVAL_Value = "Value";
		public static final String ExamineWSDL_AdditionalSOAP_headers = "ExamineWSDL_AdditionalSOAP_headers";
		public static final String EWSDLASOAPVAL_Value = "Value";
		public static final String DoHTTP_Redirect = "DoHTTP_Redirect";
		public static final String DoHTTP_ForceContentType = "DoHTTP_ForceContentType";
		public static final String DoHTTP_ParseAllTags = "DoHTTP_ParseAllTags";
		public static final String DoHTTP_WrapReplyInHtmlDocumentTag = "DoHTTP_WrapReplyInHtmlDocumentTag";
		public static final String DoHTTP_headers = "DoHTTP_headers";
		public static final String DoHTTP_headersVAL_Name = "Name";
		public static final String DoHTTP_headersVAL_Value = "Value";
		public static final String DoHTTP_cookies = "DoHTTP_cookies";
		public static final String DoHTTP_cookiesVAL_Value = "Value";
		public static final String DebugCheckBox = "DebugCheckBox";
		/**
		 * The four DebugCheckBox choices. Because there are more than two of them, the input is a
		 * String rather than a boolean.
		 */
		public static final String DCBVAL_false = "false";
		public static final String DCBVAL_true = "true";
		public static final String DCBVAL_envelopes = "envelopes";
		public static final String DCBVAL_all = "all";
		public static final String StubResult = "StubResult";
		public static final String BasicAuth_Username = "BasicAuth_Username";
		public static final String BasicAuth_Password = "BasicAuth_Password";
		public static final String DoNiceSOAP_encodingStyle = "DoNiceSOAP_encodingStyle";
		/**
		 * The three encoding style choices, each named by removing punctuation from its value.
		 */
		public static final String DNSOAPSVAL_httpschemasxmlsoaporgsoapencoding = "http://schemas.xmlsoap.org/soap/encoding/";
		public static final String DNSOAPSVAL_httpxmlapacheorgxmlsoapliteralxml = "http://xml.apache.org/xml-soap/literalxml";
		public static final String DNSOAPSVAL_httpwwwibmcomnamespacesxmi = "http://www.ibm.com/namespaces/xmi";
		public static final String ProxyHost = "ProxyHost";
		public static final String ProxyPort = "ProxyPort";
		public static final String ProxyUser = "ProxyUser";
		public static final String ProxyPassword = "ProxyPassword";
		/**
		 * The key for the boolean FilterWSDLSchemas input, which initializeBuilderInputs sets to
		 * false.
		 */
		public static final String FilterWSDLSchemas = "FilterWSDLSchemas";
		public static final String hidden_ShowAllServiceCallTypes = "hidden_ShowAllServiceCallTypes";
	}
}
