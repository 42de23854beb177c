/*
 * Exposes the inputs of one builder definition, named by BuilderDefId, as typed properties over
 * the inherited builderInputs store. Every getter reads builderInputs under a key string from
 * BuilderStaticValues. Its matching setter writes that same key through the inherited
 * setStringInput, setBooleanInput or setXmlInput, so each getter and setter pair shares one key.
 * The constructor binds the instance to its parent BuilderCall and GenContext.
 * initializeBuilderInputs then writes starting values for a subset of the keys through the same
 * setters, leaving the rest, such as URL, untouched.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Makes a RESTful HTTP call passing parameters.
 * 
 */
public class RestCall extends BaseBuilderAPI {
	
	/**
	 * Each key constant's value is spelled exactly like its identifier, BuilderDefId and the VAL_
	 * constants aside. Renaming a value therefore changes which stored input the accessors reach,
	 * while renaming only the identifier does not. Constants with a VAL_ infix are not keys but
	 * literal values or field names for the key declared just before them.
	 */
	public interface BuilderStaticValues {
		public static final String BuilderDefId = "com.valvatia.builders.webapp.RestCallBuilder";
		public static final String Name = "Name";
		/** type of HTTP request */
		public static final String HTTPRequestType = "HTTPRequestType";
		/**
		 * Values accepted for HTTPRequestType; initializeBuilderInputs stores HTTPRTVAL_GET, so a
		 * freshly initialized builder starts out as GET.
		 */
		public static final String HTTPRTVAL_GET = "GET";
		public static final String HTTPRTVAL_POST = "POST";
		public static final String HTTPRTVAL_PUT = "PUT";
		public static final String HTTPRTVAL_DELETE = "DELETE";
		/** the URL to call */
		public static final String URL = "URL";
		/** datatype XML for XML body, otherwise a XML element with a single data */
		public static final String BodyContentDataType = "BodyContentDataType";
		/** the HTTP content-type for the body */
		public static final String BodyContentType = "BodyContentType";
		/** pull arguments from parameters when set */
		public static final String ExtractInputArguments = "ExtractInputArguments";
		/** parameter pairings */
		public static final String ParamInfo = "ParamInfo";
		/**
		 * Parameters is the XML-valued input behind getParameters and setParameters;
		 * ParametersVAL_Name and ParametersVAL_Value are the two field names listed with it.
		 */
		public static final String Parameters = "Parameters";
		public static final String ParametersVAL_Name = "Name";
		public static final String ParametersVAL_Value = "Value";
		/** username for basic authentication */
		public static final String BasicAuth_Username = "BasicAuth_Username";
		/** password for basic authentication */
		public static final String BasicAuth_Password = "BasicAuth_Password";
		/** discard body of a successful response */
		public static final String IgnoreResults = "IgnoreResults";
		/** automatically create the schema for the reply */
		public static final String AutoCreateSchema = "AutoCreateSchema";
		/** strip out elements for feed data (RSS, etc) */
		public static final String RestructureFeedData = "RestructureFeedData";
		/** RSS or Atom */
		public static final String RestructureFeedType = "RestructureFeedType";
		/**
		 * Values for RestructureFeedType; RFTVAL_auto is the one initializeBuilderInputs writes,
		 * alongside RestructureFeedData set to true.
		 */
		public static final String RFTVAL_base_atom_rss = "base_atom_rss";
		public static final String RFTVAL_auto = "auto";
		/** name of the schema of the XML reply */
		public static final String ReplyTypeSchema = "ReplyTypeSchema";
		/** Include in the schema result structure the additional children for result type. */
		public static final String IncludeSchemaResultAttributes = "IncludeSchemaResultAttributes";
		/** 
		 *  control whether the schema response is in cache
		 */
		public static final String CacheSchema = "CacheSchema";
		/** used to decide for which UI element to display */
		public static final String SampleDataType = "SampleDataType";
		/**
		 * Values for SampleDataType, whose default is SDTVAL_URL. SDTVAL_URL and the URL key both
		 * hold the string "URL", so compare against the constant that belongs to the input being
		 * read, not the other one.
		 */
		public static final String SDTVAL_URL = "URL";
		public static final String SDTVAL_File = "File";
		/** sample data URL */
		public static final String SampleDataFile = "SampleDataFile";
		/** retrieve schema from URL */
		public static final String SchemaURL = "SchemaURL";
		/** parameter pairings */
		public static final String SchemaParameters = "SchemaParameters";
		/**
		 * Field names for the SchemaParameters XML input, mirroring ParametersVAL_Name and
		 * ParametersVAL_Value for the request parameters.
		 */
		public static final String SPVAL_Name = "Name";
		public static final String SPVAL_Value = "Value";
		/** username for basic authentication */
		public static final String SchemaUsername = "SchemaUsername";
		/** password for basic authentication */
		public static final String SchemaPassword = "SchemaPassword";
		/** timeout for the call in seconds */
		public static final String Timeout = "Timeout";
		/** follow any redirect returned from the URL */
		public static final String FollowRedirect = "FollowRedirect";
		/** override content type of result */
		public static final String ForceContentType = "ForceContentType";
		/**
		 * MIME type strings for ForceContentType. That input gets no default in
		 * initializeBuilderInputs, so getForceContentType passes null as its fallback until a
		 * value is set.
		 */
		public static final String FCTVAL_texthtml = "text/html";
		public static final String FCTVAL_textxml = "text/xml";
		public static final String FCTVAL_textplain = "text/plain";
		public static final String FCTVAL_applicationatomxml = "application/atom+xml";
		public static final String FCTVAL_applicationrssxml = "application/rss+xml";
		public static final String FCTVAL_applicationxml = "application/xml";
		/**
		 * HTTPHeaders, HTTPCookies and ForwardHTTPCookies are XML inputs with accessors below,
		 * each followed by the field names it uses. HTTPHeaders lists Name and Value, while each
		 * cookie input lists a single field.
		 */
		public static final String HTTPHeaders = "HTTPHeaders";
		public static final String HTTPHVAL_Name = "Name";
		public static final String HTTPHVAL_Value = "Value";
		public static final String HTTPCookies = "HTTPCookies";
		public static final String HTTPCVAL_Value = "Value";
		public static final String ForwardHTTPCookies = "ForwardHTTPCookies";
		public static final String FHTTPCVAL_Name = "Name";
		/** proxy host name */
		public static final String ProxyHost = "ProxyHost";
		/** proxy port number */
		public static final String ProxyPort = "ProxyPort";
		/** proxy username */
		public static final String ProxyUser = "ProxyUser";
		/** proxy password */
		public static final String ProxyPassword = "ProxyPassword";
		/** use the project/global properties defining the proxy at design time and generate code for the proxy. */
		public static final String UseProxyDesigntime = "UseProxyDesigntime";
		/** register for interaction details debugging. */
		public static final String DebugCheckBox = "DebugCheckBox";
	}

	/**
	 * String getters in this class pass null as the fallback to builderInputs.getString, boolean
	 * getters pass false to getBoolean, and XML getters pass null to getXml.
	 */
	public String getName() {
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}
	
	public void setName(String argValue) {
		setStringInput(BuilderStaticValues.Name, argValue);
	}
	
	public String getHTTPRequestType() {
		return builderInputs.getString(BuilderStaticValues.HTTPRequestType, null);
	}
	
	public void setHTTPRequestType(String argValue) {
		setStringInput(BuilderStaticValues.HTTPRequestType, argValue);
	}
	
	public String getURL() {
		return builderInputs.getString(BuilderStaticValues.URL, null);
	}
	
	public void setURL(String argValue) {
		setStringInput(BuilderStaticValues.URL, argValue);
	}
	
	public String getBodyContentDataType() {
		return builderInputs.getString(BuilderStaticValues.BodyContentDataType, null);
	}
	
	public void setBodyContentDataType(String argValue) {
		setStringInput(BuilderStaticValues.BodyContentDataType, argValue);
	}
	
	public String getBodyContentType() {
		return builderInputs.getString(BuilderStaticValues.BodyContentType, null);
	}
	
	public void setBodyContentType(String argValue) {
		setStringInput(BuilderStaticValues.BodyContentType, argValue);
	}
	
	public IXml getParameters() {
		return builderInputs.getXml(BuilderStaticValues.Parameters, null);
	}
	
	public void setParameters(IXml argValue) {
		setXmlInput(BuilderStaticValues.Parameters, argValue);
	}
	
	public String getBasicAuth_Username() {
		return builderInputs.getString(BuilderStaticValues.BasicAuth_Username, null);
	}
	
	public void setBasicAuth_Username(String argValue) {
		setStringInput(BuilderStaticValues.BasicAuth_Username, argValue);
	}
	
	public String getBasicAuth_Password() {
		return builderInputs.getString(BuilderStaticValues.BasicAuth_Password, null);
	}
	
	public void setBasicAuth_Password(String argValue) {
		setStringInput(BuilderStaticValues.BasicAuth_Password, argValue);
	}
	
	/**
	 * The false fallback here matches the default initializeBuilderInputs writes. For
	 * AutoCreateSchema, RestructureFeedData, CacheSchema and FollowRedirect, however, the fallback
	 * is false while initialization writes true.
	 */
	public boolean getIgnoreResults() {
		return builderInputs.getBoolean(BuilderStaticValues.IgnoreResults, false);
	}
	
	public void setIgnoreResults(boolean argValue) {
		setBooleanInput(BuilderStaticValues.IgnoreResults, argValue);
	}
	
	public boolean getAutoCreateSchema() {
		return builderInputs.getBoolean(BuilderStaticValues.AutoCreateSchema, false);
	}
	
	public void setAutoCreateSchema(boolean argValue) {
		setBooleanInput(BuilderStaticValues.AutoCreateSchema, argValue);
	}
	
	public boolean getRestructureFeedData() {
		return builderInputs.getBoolean(BuilderStaticValues.RestructureFeedData, false);
	}
	
	public void setRestructureFeedData(boolean argValue) {
		setBooleanInput(BuilderStaticValues.RestructureFeedData, argValue);
	}
	
	public String getRestructureFeedType() {
		return builderInputs.getString(BuilderStaticValues.RestructureFeedType, null);
	}
	
	public void setRestructureFeedType(String argValue) {
		setStringInput(BuilderStaticValues.RestructureFeedType, argValue);
	}
	
	public String getReplyTypeSchema() {
		return builderInputs.getString(BuilderStaticValues.ReplyTypeSchema, null);
	}
	
	public void setReplyTypeSchema(String argValue) {
		setStringInput(BuilderStaticValues.ReplyTypeSchema, argValue);
	}
	
	public boolean getIncludeSchemaResultAttributes() {
		return builderInputs.getBoolean(BuilderStaticValues.IncludeSchemaResultAttributes, false);
	}
	
	public void setIncludeSchemaResultAttributes(boolean argValue) {
		setBooleanInput(BuilderStaticValues.IncludeSchemaResultAttributes, argValue);
	}
	
	public boolean getCacheSchema() {
		return builderInputs.getBoolean(BuilderStaticValues.CacheSchema, false);
	}
	
	public void setCacheSchema(boolean argValue) {
		setBooleanInput(BuilderStaticValues.CacheSchema, argValue);
	}
	
	public String getSampleDataType() {
		return builderInputs.getString(BuilderStaticValues.SampleDataType, null);
	}
	
	public void setSampleDataType(String argValue) {
		setStringInput(BuilderStaticValues.SampleDataType, argValue);
	}
	
	public String getSampleDataFile() {
		return builderInputs.getString(BuilderStaticValues.SampleDataFile, null);
	}
	
	public void setSampleDataFile(String argValue) {
		setStringInput(BuilderStaticValues.SampleDataFile, argValue);
	}
	
	public String getSchemaURL() {
		return builderInputs.getString(BuilderStaticValues.SchemaURL, null);
	}
	
	public void setSchemaURL(String argValue) {
		setStringInput(BuilderStaticValues.SchemaURL, argValue);
	}
	
	public IXml getSchemaParameters() {
		return builderInputs.getXml(BuilderStaticValues.SchemaParameters, null);
	}
	
	public void setSchemaParameters(IXml argValue) {
		setXmlInput(BuilderStaticValues.SchemaParameters, argValue);
	}
	
	public String getSchemaUsername() {
		return builderInputs.getString(BuilderStaticValues.SchemaUsername, null);
	}
	
	public void setSchemaUsername(String argValue) {
		setStringInput(BuilderStaticValues.SchemaUsername, argValue);
	}
	
	public String getSchemaPassword() {
		return builderInputs.getString(BuilderStaticValues.SchemaPassword, null);
	}
	
	public void setSchemaPassword(String argValue) {
		setStringInput(BuilderStaticValues.SchemaPassword, argValue);
	}
	
	/**
	 * Timeout is stored and returned as a String, e.g. the default "30", so nothing in this class
	 * checks that it is a number.
	 */
	public String getTimeout() {
		return builderInputs.getString(BuilderStaticValues.Timeout, null);
	}
	
	public void setTimeout(String argValue) {
		setStringInput(BuilderStaticValues.Timeout, argValue);
	}
	
	public boolean getFollowRedirect() {
		return builderInputs.getBoolean(BuilderStaticValues.FollowRedirect, false);
	}
	
	public void setFollowRedirect(boolean argValue) {
		setBooleanInput(BuilderStaticValues.FollowRedirect, argValue);
	}
	
	public String getForceContentType() {
		return builderInputs.getString(BuilderStaticValues.ForceContentType, null);
	}
	
	public void setForceContentType(String argValue) {
		setStringInput(BuilderStaticValues.ForceContentType, argValue);
	}
	
	public IXml getHTTPHeaders() {
		return builderInputs.getXml(BuilderStaticValues.HTTPHeaders, null);
	}
	
	public void setHTTPHeaders(IXml argValue) {
		setXmlInput(BuilderStaticValues.HTTPHeaders, argValue);
	}
	
	public IXml getHTTPCookies() {
		return builderInputs.getXml(BuilderStaticValues.HTTPCookies, null);
	}
	
	public void setHTTPCookies(IXml argValue) {
		setXmlInput(BuilderStaticValues.HTTPCookies, argValue);
	}
	
	public IXml getForwardHTTPCookies() {
		return builderInputs.getXml(BuilderStaticValues.ForwardHTTPCookies, null);
	}
	
	public void setForwardHTTPCookies(IXml argValue) {
		setXmlInput(BuilderStaticValues.ForwardHTTPCookies, argValue);
	}
	
	public String getProxyHost() {
		return builderInputs.getString(BuilderStaticValues.ProxyHost, null);
	}
	
	public void setProxyHost(String argValue) {
		setStringInput(BuilderStaticValues.ProxyHost, argValue);
	}
	
	/**
	 * ProxyPort is likewise a String input with no default and no numeric check here; ProxyHost,
	 * ProxyUser and ProxyPassword are also left unset by initializeBuilderInputs.
	 */
	public String getProxyPort() {
		return builderInputs.getString(BuilderStaticValues.ProxyPort, null);
	}
	
	public void setProxyPort(String argValue) {
		setStringInput(BuilderStaticValues.ProxyPort, argValue);
	}
	
	public String getProxyUser() {
		return builderInputs.getString(BuilderStaticValues.ProxyUser, null);
	}
	
	public void setProxyUser(String argValue) {
		setStringInput(BuilderStaticValues.ProxyUser, argValue);
	}
	
	public String getProxyPassword() {
		return builderInputs.getString(BuilderStaticValues.ProxyPassword, null);
	}
	
	public void setProxyPassword(String argValue) {
		setStringInput(BuilderStaticValues.ProxyPassword, argValue);
	}
	
	public boolean getUseProxyDesigntime() {
		return builderInputs.getBoolean(BuilderStaticValues.UseProxyDesigntime, false);
	}
	
	public void setUseProxyDesigntime(boolean argValue) {
		setBooleanInput(BuilderStaticValues.UseProxyDesigntime, argValue);
	}
	
	public boolean getDebugCheckBox() {
		return builderInputs.getBoolean(BuilderStaticValues.DebugCheckBox, false);
	}
	
	public void setDebugCheckBox(boolean argValue) {
		setBooleanInput(BuilderStaticValues.DebugCheckBox, argValue);
	}
	
	/**
	 * Constructor(s)
	 */
	public RestCall(BuilderCall parent, GenContext context) {
		// Passes BuilderDefId to the base constructor together with parent and context, tying this
		// instance to the builder definition whose inputs the keys name.
		super(parent, context, BuilderStaticValues.BuilderDefId);
		// An empty array, so this class marks none of its inputs as required, URL included.
		setRequiredInputNames(new String[] {
		});
	}
	
	/**
	 * Writes defaults through the public setters, so each default lands under the same key its
	 * getter reads. Name, URL, credentials, proxy settings, sample and schema locations and every
	 * XML list stay unset.
	 */
	@Override
	public void initializeBuilderInputs() {
		setHTTPRequestType(BuilderStaticValues.HTTPRTVAL_GET);
		// Written as a literal. BuilderStaticValues has no constants for BodyContentType, and
		// FCTVAL_textxml, which holds the same string, belongs to ForceContentType.
		setBodyContentType("text/xml");
		setIgnoreResults(false);
		setAutoCreateSchema(true);
		setRestructureFeedData(true);
		setRestructureFeedType(BuilderStaticValues.RFTVAL_auto);
		setIncludeSchemaResultAttributes(false);
		setCacheSchema(true);
		setSampleDataType(BuilderStaticValues.SDTVAL_URL);
		// The string "30" matches the String type of the Timeout accessors.
		setTimeout("30");
		setFollowRedirect(true);
		setUseProxyDesigntime(false);
		setDebugCheckBox(false);
	}

}
