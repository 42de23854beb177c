package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.api.ServiceCall;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.FeedAnalyzer;
import com.valvatia.builders.webapp.methods.RestructureFeedBase;
import com.valvatia.builders.webapp.methods.RestructureFeedData;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.HTTPRequest;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.DataServiceUtils;
import com.valvatia.webapp.util.SchemaSampleData;
import com.valvatia.xml.schema.SchemaCreator;
import com.valvatia.xml.schema.SchemaCreatorComponent;
import com.valvatia.xml.schema.SchemaIXmlCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Iterator;

import javax.net.ssl.SSLException;

/**
 * The RestCallBuilder class processes a REST service call, building on the underlying
 * service call (doHTTP) functionality.
 */
public class RestCallBuilder implements WebAppBuilder
{
	/**
	 * This port is used when a proxy host is given without a port.
	 */
	private static final String DEFAULT_PROXY_PORT = "3128";
	private static final String AUTO_TYPE = "auto";
	private static final String BASE_ATOM_RSS_TYPE = "base_atom_rss";
	private static final String RESTRUCTURE_FEED_DATA_HANDLER = "RestructureFeedDataHandler";
	private final static String IMPORT_SCHEMA_PREFIX = "imp";
	private final static String PARAMETERS_ELEMENT = "Parameters";
	private final static String BODY_CONTENT_ELEMENT = "BodyContent";
	private final static String SERVICE_RESULTS = "serviceResults";
	public final static String HTTP_GET = "GET";
	public final static String HTTP_DELETE = "DELETE";
	public final static String HTTP_POST = "POST";
	public final static String HTTP_PUT = "PUT";
	private final static String REST_INPUTS = "RestInputs";
	private final static String HTTP = "HTTP";
	/**
	 * This holds the location used by the most recent fetchSchema call on this instance, and is
	 * empty if none ran. The catch blocks in doBuilderCall report it.
	 */
	private String fetchSchemaURL = "";

	/**
	 * This interface lists identifiers for input arguments to this builder
	 */
	public interface Constants
	{
		// builder input arguments
		String Name = "Name";

		String URL = "URL";

		String Parameters = "Parameters";

		String BasicAuth_Username = "BasicAuth_Username";

		String BasicAuth_Password = "BasicAuth_Password";

		String IncludeSchemaResultAttributes = "IncludeSchemaResultAttributes";

		String CacheSchema = "CacheSchema";

		String ReplyTypeSchema = "ReplyTypeSchema";

		String SchemaURL = "SchemaURL";

		String SchemaParameters = "SchemaParameters";
		
		String AutoCreateSchema = "AutoCreateSchema";
		
		String RestructureFeedData = "RestructureFeedData";

		String SchemaUsername = "SchemaUsername";

		String SchemaPassword = "SchemaPassword";

		String SampleDataType = "SampleDataType";

		String SampleDataFile = "SampleDataFile";

		String Timeout = "Timeout";

		String FollowRedirect = "FollowRedirect";

		String ForceContentType = "ForceContentType";

		String DebugCheckBox = "DebugCheckBox";

		String HTTPHeaders = "HTTPHeaders";

		String HTTPCookies = "HTTPCookies";

		String ForwardHTTPCookies = "ForwardHTTPCookies";

		String HTTPRequestType = "HTTPRequestType";

		String BodyContentDataType = "BodyContentDataType";

		String BodyContentType = "BodyContentType";

		String IgnoreResults ="IgnoreResults";

		String RestructureFeedType = "RestructureFeedType";

		String ProxyHost = "ProxyHost";

		String ProxyPort = "ProxyPort";

		String ProxyUser = "ProxyUser";

		String ProxyPassword = "ProxyPassword";

		String UseProxyDesigntime = "UseProxyDesigntime";

	}

    // Read the whole content of the reader into a string.
    private static String getContent(BufferedReader br) throws IOException
    {
        StringBuilder buffer = new StringBuilder();

        int charsRead           = 0;
        char[] chars            = new char[4096];

        // The loop ends when read returns -1 at end of stream.
        while((charsRead = br.read(chars)) > -1)
        {
            buffer.append(chars, 0, charsRead);
        }

        return buffer.toString();
    }

	public RestCallBuilder()
	{
	}

	/**
	 * Process a REST Service element
	 * 
	 * @param genContext The current generation context.
	 * @param webApp The webApp being processed.
	 * @param builderCall The currently executing builder call
	 */
	@Override
	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
	{
		// The name is the base of every generated item: "<name>RestInputs", "<name>InputStream",
		// "<name>Restructured", "<name>RestructureHandler" and the "DataServices/<name>/execute"
		// operation.
		String name = builderInputs.getString(Constants.Name, null);
		String url = builderInputs.getString(Constants.URL, null);
		IXml parameters = builderInputs.getXml(Constants.Parameters, 
								XmlUtil.create( "parameters" ));

		String basicAuth_Username = builderInputs.getString(Constants.BasicAuth_Username, null);
		String basicAuth_Password = builderInputs.getString(Constants.BasicAuth_Password, null);
		boolean cacheSchema = builderInputs.getBoolean(Constants.CacheSchema, false);
		boolean autoCreateSchema = builderInputs.getBoolean(Constants.AutoCreateSchema, true);
		boolean includeSchemaResultAttributes = builderInputs.getBoolean(
							Constants.IncludeSchemaResultAttributes, false);
		String timeout = builderInputs.getString(Constants.Timeout, "30");
		boolean followRedirect = builderInputs.getBoolean(Constants.FollowRedirect, true);
		String forceContentType = builderInputs.getString(Constants.ForceContentType, null);
		IXml httpHeaders = builderInputs.getXml(Constants.HTTPHeaders, null);
		IXml httpCookies = builderInputs.getXml(Constants.HTTPCookies, null);
		IXml forwardCookies = builderInputs.getXml(Constants.ForwardHTTPCookies, null);
		boolean debugCheckBox = builderInputs.getBoolean(Constants.DebugCheckBox, false);
		boolean ignoreResults = builderInputs.getBoolean(Constants.IgnoreResults, false);
		boolean restructureFeedData = builderInputs.getBoolean(Constants.RestructureFeedData, false);
		String httpRequestType = builderInputs.getString(Constants.HTTPRequestType, HTTP_GET);
		String proxyHost = builderInputs.getString(Constants.ProxyHost, null);

		// Determine which sample type will be retrieving sample data
		String sampleDataType = StringUtil.normalize(
				builderInputs.getString(Constants.SampleDataType, null));
		String sampleDataFile = StringUtil.normalize(
				builderInputs.getString(Constants.SampleDataFile, null));
		String sampleDataUrl = StringUtil.normalize(
				builderInputs.getString(Constants.SchemaURL, null));
		boolean isSampleDataFromURL = sampleDataType == null || "URL".equals(sampleDataType);
		// With no SampleDataType, or with "URL", sample data comes from SchemaURL, falling back to
		// the service URL. Otherwise it comes from SampleDataFile.
		String sampleDataLocation = (isSampleDataFromURL ? (sampleDataUrl == null ? url : sampleDataUrl) : sampleDataFile);

		// If provided, the body content data type
		String bodyContentDataType = null;
		// Body content is only used for PUT and POST. For other request types the body content
		// data type is ignored.
		if (httpRequestType.equals(HTTP_PUT) || httpRequestType.equals(HTTP_POST))
			bodyContentDataType = builderInputs.getString(Constants.BodyContentDataType, null);
		
		String bodyContentType = builderInputs.getString(Constants.BodyContentType, null);

		// Restructure data when we are doing automated schema generation and working with results
		restructureFeedData = restructureFeedData && !ignoreResults && autoCreateSchema;
		
		try
		{
			// The parameters are cloned because createInputs rewrites the Value of every named,
			// blank-valued entry to a ${Variables/...} reference. The builder input keeps its
			// blanks, and the rewritten copy becomes the doHTTP arguments.
			IXml indirectParameters = parameters.cloneElement();

			IXml schema = null;

			// Create and set the input variable. Adds variable to webApp and
			// creates the schema for the variable.
			ServiceCall serviceCall = new ServiceCall(builderCall, genContext);
			serviceCall.setName(name);

			InputData inputData = createInputs(serviceCall, genContext, builderCall, webApp, name,
					url, indirectParameters, bodyContentDataType, bodyContentType);

			if (cacheSchema && !ignoreResults)
			{
				// Every input that changes the generated schema is part of the key, so changing
				// the location, request type, attribute flag or restructure settings misses the
				// cache.
				String schemaKey = getSchemaKey(sampleDataLocation, httpRequestType,
						includeSchemaResultAttributes, restructureFeedData, builderInputs.getString(
								Constants.RestructureFeedType, null));

				schema = builderCall.getCacheData(schemaKey);
			}

			if (schema == null)
			{
				// This only runs on a cache miss. fetchSchema may store the restructure handler
				// name again, and getRestructureHandler looks for that name.
				builderCall.clearCacheData(null);

				if (autoCreateSchema)
					schema = fetchSchema(genContext, builderCall, builderInputs, isSampleDataFromURL, sampleDataLocation);

				// A schema is stored whenever one was fetched, even when CacheSchema is off, so a
				// later run with caching on can hit it. Null results (ignored results, non-result
				// request types) are never cached.
				if (schema != null)
				{
					// Cache the fetched schema under its key
					String schemaKey = getSchemaKey(sampleDataLocation, httpRequestType, includeSchemaResultAttributes, 
									restructureFeedData, builderInputs.getString(Constants.RestructureFeedType, null));
					builderCall.setCacheData(schemaKey, schema);
				}
			}

			boolean isSimpleType = false;
			if (schema != null)
			{
                // Create the web app schema if we have schema data to do so.
				webApp.addSchema(name, schema.toString(), null);
				// The root element is serviceResults only when the sample had no XML root of its
				// own (plain text or JSON), or when an htmlDocument reply was renamed in
				// fetchSchema. In those cases the runtime reply is wrapped in an html document
				// tag.
				isSimpleType = schema.findElement("xsd:schema/xsd:element[@name=serviceResults]") != null;
			}

			// Use underlying doHTTP functionality
			serviceCall.setServiceCallType(HTTP);
			serviceCall.setDoHTTP_RequestType(httpRequestType);
			serviceCall.setDoHTTP_URL(inputData.restURL);
			serviceCall.setDoHTTP_WrapReplyInHtmlDocumentTag(isSimpleType);
			// We re-use this because indirectParameters may have had the "Value" filled in if
			// we auto detected an input parameter to fill in by the underlying variable
			serviceCall.setDoHTTP_args(indirectParameters);

			// If provided set any HTTP headers. We make a copy so we don't disturb
			// the builder input.
			if (httpHeaders != null)
				serviceCall.setDoHTTP_headers(httpHeaders.cloneElement());

			// Modify the HTTP cookies configuration to inject a filter for any cookies
			// we are configured to forward.
			httpCookies = processCookies(name, httpCookies, forwardCookies);
			
			// If cookies to set, set them 
			if (httpCookies != null)
				serviceCall.setDoHTTP_cookies(httpCookies);
			
			// Set the reply type - if known (we may not have generated the schema)
			String replyTypeSchema = builderInputs.getString(Constants.ReplyTypeSchema, null);
			// The reply type may have just been written by fetchSchema. On a cache hit it must
			// already be in the input.
			if (!StringUtil.isEmpty(replyTypeSchema))
				serviceCall.setDoHTTP_ReplyType(replyTypeSchema);
			else if (!ignoreResults)
			{
				String message = Messages.getString("RestCallBuilder.0");
				builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
			}

			// If we have authentication credentials, set them.
			if (!StringUtil.isEmpty(basicAuth_Username))
				serviceCall.setBasicAuth_Username(basicAuth_Username);
			if (!StringUtil.isEmpty(basicAuth_Password))
				serviceCall.setBasicAuth_Password(basicAuth_Password);

			// Set optional configuration properties
			serviceCall.setTimeout(timeout);
			serviceCall.setDoHTTP_Redirect(followRedirect);
			serviceCall.setDoHTTP_ForceContentType(forceContentType);

			if (debugCheckBox)
				serviceCall.setDebugCheckBox("all");

			// Look for proxy information
			if (!StringUtil.isEmpty(proxyHost))
			{
				serviceCall.setProxyHost(proxyHost);
				serviceCall.setProxyPort(builderInputs.getString(Constants.ProxyPort,
						DEFAULT_PROXY_PORT));
				String proxyUser = builderInputs.getString(Constants.ProxyUser, null);
				String proxyPassword = builderInputs.getString(Constants.ProxyPassword, null);

				// Proxy credentials are set only when both user and password are present.
				if (!StringUtil.isEmpty(proxyUser) && !StringUtil.isEmpty(proxyPassword))
				{
					serviceCall.setProxyUser(proxyUser);
					serviceCall.setProxyPassword(proxyPassword);
				}
			}

			// Invoke the underlying functionality.
			serviceCall.invokeBuilder();

			// If we are ignoring the results - remove the result parameter 
			// from the operation so it doesn't depend on the schema - if 
			// it exists - we do this after invoking the service builder else 
			// it will interpret our call and re-create this parameter
			if (ignoreResults)
				DataServiceUtils.removeServiceParameter(webApp, "DataServices/" + name + "/execute", "results");
			
			// Set the input paramter for the dataService being created
			if (inputData.inputVariable != null && inputData.inputVariable.getType().equals("XMLData"))
			{
				// This runs only for an XMLData input variable, binding it as the execute
				// operation's "parameters" argument. An InputStream body alone creates no such
				// binding.
				DataService dataService = 
					webApp.getDataService(name);
				ServiceOperation operation = dataService.getOperation("execute");
				operation.addParameter("parameters", inputData.inputVariable.getName(), ServiceParameter.INPUT);
			}
			
			if (restructureFeedData)
			{
				// The handler comes from this run's cache entry or, failing that, from the schema.
				// With neither, a message is added and no restructure method is generated.
				String handlerClass = getRestructureHandler(builderCall, schema);
				if (handlerClass != null)
				{
					// The generated method looks this variable up by name and calls its
					// processRuntimeFeed.
					String ljoName = name + "RestructureHandler";
					webApp.addLinkedObjectVariable(ljoName, handlerClass);
					generateRestructureMethod(webApp, name, ljoName);
				}
				else 
				{
					String message = Messages.getString("RestCallBuilder.8");
					builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);					
				}
			}
		}
		catch (SSLException ex)
		{
            // The message names the last fetched location. The exception is still rethrown so the
            // builder call fails.
            String message = StringUtil.printf(
					Messages.getString("RestCallBuilder.9"), fetchSchemaURL);
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
			throw new WrappedException(ex);
		}
		catch (FileNotFoundException ex)
		{
            String message = StringUtil.printf(
					Messages.getString("RestCallBuilder.10"), fetchSchemaURL);
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
			throw new WrappedException(ex);
		}
		catch (IOException ex)
		{
            String message = StringUtil.printf(
					Messages.getString("RestCallBuilder.11"), fetchSchemaURL);
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
			throw new WrappedException(ex);
		}
		catch (Throwable ex)
		{
			// This catches errors as well as exceptions, so any failure is reported before being
			// rethrown.
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, ex.getClass().getName() + " - " + ex.getMessage());
			throw new WrappedException(ex);
		}

	}

	/**
	 * Process any cookies based upon their configuration.
	 * 
	 * @param name The REST service name.
	 * @param httpCookies Any cookies configured for the REST service
	 * @param forwardCookies Any cookies retrieved from the actual users http session
	 * 
	 * @return IXml The processed configuration of cookie information.
	 */
	private IXml processCookies(String name, IXml httpCookies, IXml forwardCookies)
	{
		// The configured cookies are cloned so the builder input is not modified.
		if (httpCookies != null)
			httpCookies = httpCookies.cloneElement();
		
		if (forwardCookies != null)
		{
			// With no configured cookies, a new "top" element holds only the forwarded ones.
			if (httpCookies == null)
				httpCookies = XmlUtil.create("top");
			Iterator iter = forwardCookies.getChildren().iterator();
			while (iter.hasNext())
			{
				IXml arg = (IXml) iter.next();
				String cookieName = arg.getText("Name");
				
				IXml httpCookie = httpCookies.addChildElement("Cookies");
				// For service "Orders" and cookie "sid", the Value is
				// "sid=${MethodCall/Orders.getCookieValue(sid)}". Each forwarded entry adds one,
				// duplicates included.
				httpCookie.addChildWithText("Value", StringUtil.strcat(cookieName, "=${MethodCall/", name,
																	".getCookieValue(", cookieName, ")}"));
			}
						
		}
		
		return httpCookies;
	}
	/**
	 * Get the name of the data handler used to restructure feed data. If this is the handler we've used to
	 * generate the schema from sample data use this, else use the one declared by the schema itself. 
	 * 
	 * @param builderCall The current build operation
	 * @param schema The schema being used for the Service so we can detect the handler if this
	 * 				is not the Service that created the schema.
	 *
	 * @return String The name of the data hander class to use,
	 */
	private String getRestructureHandler(BuilderCall builderCall, IXml schema)
	{
		// Check to see if the one we are currently using is the same, if so retrieve
		// the builder.
		String handlerClass = getCacheData(builderCall, RESTRUCTURE_FEED_DATA_HANDLER);
		// No handler name was cached in this run (e.g. the schema came from the cache), so it is
		// derived from the schema.
		if (handlerClass == null)
		{
			// Didn't run after the one that created the Service, retrieve handler
			RestructureFeedData handler = FeedAnalyzer.getBaseHandlerFromSchema(schema);
			if (handler != null)
				handlerClass	= handler.getClass().getName();
		}
		
		return handlerClass;
	}

	
	/**
	 * Create any inputs needed based upon the execution context.
	 * 
	 * @param serviceCall The underlying call to processing this Service.
	 * @param genContext The current generation context.
	 * @param builderCall The currently executing builder call
	 * @param webApp The webApp being processed.
	 * @param name The name of the Service
	 * @param url The URL for the service (this will be updated if we have url as a parameter)
	 * @param parameters Any parameters for the REST service (to be modified)
	 * @param bodyContentDataType The type of data, if any, used as the body content 
	 * @param bodyContentType The mime type provided by the user.
	 * @return InputData holding the input variable to use (if we created one) and the
	 * 		URL to use.
	 * 
	 */
	private InputData createInputs(ServiceCall serviceCall, GenContext genContext, 
			BuilderCall builderCall, WebApp webApp, String name, String url, IXml parameters,
			String bodyContentDataType, String bodyContentType)
	{
		Variable inputVariable = null;
		SchemaCreatorComponent schemaCreator = null;
		SchemaCreatorComponent restInputSchema = null;
		boolean hasInputs = hasInputParameters(parameters);
		
		// If we have inputs (at least one input parameter exists without a fixed
		// value) we want to create an input variable and set up that that this 
		// variable be the input parameter to our data service 
		if (hasInputs || StringUtil.isEmpty(url))
		{
			inputVariable = webApp.addVariable(name + REST_INPUTS, "XMLData");
			
			// A data type containing '/' is a schema path ("schemaName/element"). The input schema
			// is then built on that schema rather than a fresh one.
			if (!StringUtil.isEmpty(bodyContentDataType) && bodyContentDataType.indexOf('/') != -1)
				schemaCreator = getSchemaCreator(webApp, bodyContentDataType, builderCall.getReadableName());
			else
			{
				String namespace = webApp.getModelName() + "/" + builderCall.getReadableName() + "/inputs";
				schemaCreator = new SchemaCreator(builderCall.getReadableName(), namespace);
			}
			
			restInputSchema = schemaCreator.addComplexType(inputVariable.getName());
			SchemaCreatorComponent complexType = restInputSchema.addComplexType(PARAMETERS_ELEMENT);
		
			// Our REST service URL/parameters variable is an XML data structure. Note
			// that WebApp requires the schema path to include the name of the variable to follow
			// the syntax of how paths are represented in the XML document for the variable. 
			inputVariable.setType("XMLData");
			// The schema path repeats the variable name. For service "Orders" it is
			// "OrdersRestInputs/OrdersRestInputs", and parameters live under ".../Parameters".
			String path = inputVariable.getName() + "/" + inputVariable.getName();
			inputVariable.setSchemaPath(path);
			path += "/" + PARAMETERS_ELEMENT;
			
			// If we are to provide the URL as a parameter, add it
			if (StringUtil.isEmpty(url))
			{
				complexType.addStringElement("REST_URL");
				// The service URL becomes a runtime reference, e.g.
				// "${Variables/OrdersRestInputs/OrdersRestInputs/Parameters/REST_URL}".
				url = "${Variables/" + path + "/REST_URL}";
			}
			
			// Any blank parameter values needs a corresponding parameter variable to 
			// a value can be supplied at rerun time.
			Iterator iter = parameters.getChildren().iterator();
			while (iter.hasNext())
			{
				IXml arg = (IXml) iter.next();
				String argName = arg.getText("Name");
				String argValue = arg.getText("Value");
				
				if (!StringUtil.isEmpty( argName ) && StringUtil.isEmpty(argValue))
				{
					//  Make sure that we include the full path, XMLName/XMLName/parameter - so this
					// is the name of the variable, models, and parameter, in the case of a REST 
					// service it is the name of the variable/Parameters/parameter-name
					arg.setText("Value", "${Variables/" + path + "/" + argName + "}");
					complexType.addStringElement(argName);
				}
			}
			
		}
		
		// Set any required content body information.
		if (!StringUtil.isEmpty(bodyContentDataType))
		{
			// Most types are associated with a Java class which can be used to accept the
			// content. The exception is an InputStream in which case we directly set it's input
			// data stream and default it to use any content type provided.
			String bodyContentJavaType = "java.lang.Object";
			// This will either be the variable name, or the path to where
			// the body content is (if it's a complex type)
			String bodyContentPath = null;
			// An InputStream body gets its own "<name>InputStream" Object variable and keeps the
			// java.lang.Object type. Any input variable is left untouched.
			if (bodyContentDataType.equals("InputStream"))
			{
				Variable inputStreamVariable = webApp.addVariable(name + "InputStream", "Object");
				setContentBodyInputs(serviceCall, inputStreamVariable.getName(), bodyContentType, bodyContentJavaType);
			}
			else
			{
				// With no parameter inputs, the variable is created by the Variable builder with
				// the body content type itself. A String type is converted to XMLData just below.
				if (inputVariable == null)
				{
					String variableName =  name + REST_INPUTS;
					com.valvatia.builders.webapp.api.Variable newVariable =
						new com.valvatia.builders.webapp.api.Variable(builderCall, genContext);
					newVariable.setName(variableName);
					newVariable.setType(bodyContentDataType);
					newVariable.invokeBuilder();
					inputVariable = webApp.getVariable(variableName);
				}
				else
				{
					// The name of the variable is not the same as the path
					inputVariable.setSchemaPath(inputVariable.getName() + "/" + inputVariable.getName());
					
					// If a complex type extract out the element name and add a reference to it
					// from the REST input
					int index = bodyContentDataType.lastIndexOf('/');
					if (index != -1 && restInputSchema != null)
					{
						// This is the element after the last '/'. For example, "orders/Order"
						// gives "Order" and the path ".../BodyContent/Order".
						String elementName = bodyContentDataType.substring(index + 1);
						bodyContentPath = inputVariable.getSchemaPath() + "/" + 
										BODY_CONTENT_ELEMENT + "/" + elementName;
						SchemaCreatorComponent bodyContent = restInputSchema.addComplexType( BODY_CONTENT_ELEMENT );

						// Add the element
						if (schemaCreator instanceof SchemaModifier)
							bodyContent.addReferenceToElement(elementName, "0", "1");
						else
							bodyContent.addReferenceToElement(IMPORT_SCHEMA_PREFIX, elementName, "0", "1");
					}
				}
				
				// If we have a String as the input convert it to an XMLData with a body content.
				// Note we set it as a String if we pass in a complex type to pass the content
				// as the element's value, and not as a child element
				if (inputVariable != null && inputVariable.getType().equals("String"))
				{
					// A String body is carried as the text of a BodyContent element. The path
					// becomes "<variable>/BodyContent" and the content is passed as
					// java.lang.String.
					inputVariable.setType("XMLData");
					
					if (restInputSchema == null)
					{
						String namespace = webApp.getModelName() + "/" + builderCall.getReadableName() + "/" + inputVariable.getName();
						schemaCreator = new SchemaCreator(builderCall.getReadableName(), namespace);
						restInputSchema = schemaCreator.addComplexType(inputVariable.getName());
					}
					
					restInputSchema.addStringElement(BODY_CONTENT_ELEMENT);
					inputVariable.setSchemaPath(inputVariable.getName() + "/" + inputVariable.getName());
					bodyContentJavaType = "java.lang.String";
					bodyContentPath = StringUtil.strcat(inputVariable.getName(), "/", BODY_CONTENT_ELEMENT);
				}
				
				// If a string or variable we set the body content to pull the data from the variable,
				// and if complex, the element under the variable.
				if (inputVariable != null && bodyContentPath == null)
					bodyContentPath = inputVariable.getName();

				// Set the body content path for the REST Service
				setContentBodyInputs(serviceCall, bodyContentPath, bodyContentType, bodyContentJavaType);
				
			}
		}


		// A variable made by the Variable builder with a non-String type has no schemaCreator
		// here, so no schema is added for it.
		if (inputVariable != null && schemaCreator != null)
		{
			// Complete the schema
			webApp.addSchema(inputVariable.getName(), schemaCreator.toString(), null);
		}

		
		return new InputData(inputVariable, url);
	}
	
	/**
	 * Get a schema creator component for a schema. This can get modifiable XML version
	 * of the schema or the imported version, per the description of getSchema in Schema.
	 * 
	 * @param webApp The current webApp being processed.
	 * @param schemaPath The schema path for the schema type being requested.
	 * @param builderName The name of the builder using this type, used for the target namespace
	 * 			if the schema doesn't provide us with one.
	 * 
	 * @return SchemaCreatorComponent for the specified component
	 */
	private SchemaCreatorComponent getSchemaCreator(WebApp webApp, String schemaPath,
			String builderName)
	{
		SchemaCreatorComponent schemaCreator = null;
		// Grab the name of the schema from the path
		String schemaName = schemaPath;
		// The schema name is the text before the first '/', or the whole path when there is none.
		int index = schemaPath.indexOf('/');
		if (index != -1)
			schemaName = schemaPath.substring(0, index);
		
		Schema schema = webApp.getSchema( schemaName );
		// An unknown schema name ends the builder call with an error message.
		if (schema == null)
		{
			String message = StringUtil.printf(Messages.getString("RestCallBuilder.1"), schemaName);
			throw new RuntimeException(message);
		}
		String schemaSources = schema.getSchema().getSchemaSource();
		String targetNamespace = schema.getSchema().getTargetNamespace();
		// A schema with a target namespace is not edited. A new inputs schema imports that
		// namespace under the "imp" prefix, after the source is handed to SchemaIXmlCache under
		// the same namespace.
		if (!StringUtil.isEmpty(targetNamespace))
		{
			// Use the existing schema instead
			SchemaIXmlCache schemaCache = SchemaIXmlCache.getInstance();
			schemaCache.setCache(schemaSources, targetNamespace);
			String namespace = webApp.getModelName() + "/" + builderName + "/inputs";
			SchemaCreator schemaCreatorRoot = new SchemaCreator(builderName, namespace);
			// Import the existing namespace and use this for our namespace as well
			schemaCreatorRoot.addImport(targetNamespace, null);
			schemaCreatorRoot.addNamespace(IMPORT_SCHEMA_PREFIX, targetNamespace);
			schemaCreator = schemaCreatorRoot;		
		}
		else
		{
			// Without a target namespace, the existing source is parsed and extended in place.
			try
			{
				IXml schemaXml = XmlUtil.parseXml(schemaSources);
				schemaCreator = new SchemaModifier(schemaXml, null);
			}
			catch (IOException ex)
			{
				throw new WrappedException(ex);
			}
		}
		
		return schemaCreator;
	}

	/**
	 * Set the inputs for the body content, if any.
	 * 
	 * @param serviceCall The underlying call to processing this Service.
	 * @param bodyContentPath The path for the data being set as the body content, either
	 * 		as a variable or an element under the variable if it's a complex type.
	 * @param bodyContentType The MIME type, if any, to use for the content
	 * @param bodyContentJavaType The java type to use to accept the content.
	 */
	private void setContentBodyInputs(ServiceCall serviceCall, String bodyContentPath, 
			String bodyContentType, String bodyContentJavaType)
	{
		// The path becomes a runtime reference, e.g. "${Variables/OrdersRestInputs/BodyContent}".
		String bodyContentVar = "${Variables/" + bodyContentPath + "}";
		serviceCall.setDoHTTP_BodyContent(bodyContentVar);
		if (!StringUtil.isEmpty( bodyContentJavaType ))
			serviceCall.setDoHTTP_BodyContentJavaType(bodyContentJavaType);
		// An empty content type is still passed on. Only null is skipped.
		if (bodyContentType != null)
			serviceCall.setDoHTTP_BodyContentType(bodyContentType);

	}

	/**
	 * Generate the restructure method. This will call the orginal method with the option to change
	 * the name of the new method being generated so it need not lose the name of the original service.
	 * 
	 * @param webApp The current webApp being processed.
	 * @param name The name of the Service
	 * @param ljoName The variable name created for the LinkedObject being called.
	 */
	private void generateRestructureMethod(WebApp webApp, String name, String ljoName)
	{
		// Regenerate the method to include the restructure method call
		Method method = webApp.addMethod(name + "Restructured");

		// Point the operation at the new method, keeping the original executor to be called from it.
		DataService dataService = webApp.getDataService(name);
		ServiceOperation operation = dataService.getOperation("execute");
		String originalExecutionMethod = operation.getExecutionMethodName();
		// The operation now runs "<name>Restructured". The original executor name is kept so the
		// generated body can call it first and then restructure its results.
		operation.setExecutionMethodName(method.getName());

		// We need to know the variable we are storing the results in
		com.valvatia.webapp.ServiceParameter serviceParameter = 
			operation.getParameter( "results" );
		// The execute operation must have a "results" parameter here. restructureFeedData is
		// forced false when results are ignored, which is the case where that parameter is
		// removed.
		String resultVariableName = serviceParameter.getVariableName();

		String handlerMethod = ljoName + ".processRuntimeFeed";

		// Create the code to call the handler passing it the feed retrieved using runtime code
		CodeFormatter cf = new CodeFormatter();
		cf.addLine("{");
		cf.addLine("// Call the original REST service");
		operation = dataService.getOperation("execute");
		cf.addLine("webAppAccess.processAction(\"" + originalExecutionMethod + "\");");
		cf.addLine("// Get the service results");
		cf.addLine("IXml feed = webAppAccess.getDataServiceParameterXml(\"" + name + "\" , \"execute\", \"results\", null);");
		cf.addLine("if(feed == null)");
		cf.addLine("    return;");
		cf.addLine("// Call the restructure method, providing the webAppAccess as appropriate.");
		cf.addLine("Object handler = webAppAccess.getVariables().getObject(\"" + ljoName + "\");");
		cf.addLine("if (handler instanceof com.valvatia.builders.webapp.methods.WebAppAccessConsumer)");
		cf.addLine("    ((com.valvatia.builders.webapp.methods.WebAppAccessConsumer) handler).setWebAppAccess(webAppAccess);");
		cf.addLine("IXml results = (IXml)webAppAccess.callMethod(\"" + handlerMethod + "\" , feed);");
		cf.addLine("if (handler instanceof com.valvatia.builders.webapp.methods.WebAppAccessConsumer)");
		cf.addLine("    ((com.valvatia.builders.webapp.methods.WebAppAccessConsumer) handler).setWebAppAccess(null);");
		cf.addLine("// Update the output variablewith the restructured data");
		cf.addLine("webAppAccess.getVariables().setXml(\"" + resultVariableName + "\", results);");
		cf.addLine("}");

		method.setBody( cf.toString() );
	}


	
	
	/**
	 * Fetch schema from the designated schema URL or file.
	 * 
	 * @param genContext The generation context
	 * @param builderCall The builder calling we are doing.
	 * @param builderInputs The builder inputs for the builder call.
	 * @param isSampleDataFromURL true if we are getting sample data from URL.
	 * @param sampleDataLocation The URL or file location (local to this server) to use to fetch the schema
	 * 
	 * @return IXml The schema or null if no schema (such as when we have a script that needs to run
	 * 				before the REST service is invoked).
	 * 
	 * @throws MalformedURLException The URL provided is malformed (it should be a fully-qualified URL)
	 * @throws UnknownHostException The host in the URL wasn't found.
	 * @throws IOException We got an error when retrieving the document
	 */
	private IXml fetchSchema(GenContext genContext, BuilderCall builderCall, BuilderInputs builderInputs, 
			boolean isSampleDataFromURL, String sampleDataLocation) 
				throws MalformedURLException, UnknownHostException, IOException
	{
		IXml schemaData = null;

		// No schema processing needed if ignoring result
		if (builderInputs.getBoolean(Constants.IgnoreResults, false))
			return null;
		
		// Whether the sample data is to be restructured
		boolean restructureFeedData = builderInputs.getBoolean(Constants.RestructureFeedData, false);

		// Service name, used for the reply type schema
		String name = builderInputs.getString(Constants.Name, null);
		
		// Get the URL to fetch
		fetchSchemaURL = sampleDataLocation;

		// The location must be non-empty and not a ${...} reference, because neither can be
		// fetched at generation time. Otherwise the call ends with an error. With no SchemaURL
		// this is the service URL, so an empty URL plus automatic schema creation fails here.
		if (!StringUtil.isEmpty(fetchSchemaURL) && !fetchSchemaURL.startsWith("${"))
		{
			IXml doc = null;
			
			if (isSampleDataFromURL)
			{
				IXml parameters = builderInputs.getXml(Constants.SchemaParameters, null);
				// SchemaParameters are used only when they have at least one child element.
				// Otherwise the service Parameters are sent.
				if (parameters == null || parameters.getFirstChildElement() == null)
					parameters = builderInputs.getXml(Constants.Parameters, XmlUtil.create( "parameters" ));

				// Use designtime user and password if provided
				String userName = builderInputs.getString(Constants.SchemaUsername, 
						builderInputs.getString(Constants.BasicAuth_Username, null));
				String password = builderInputs.getString(Constants.SchemaPassword, 
						builderInputs.getString(Constants.BasicAuth_Password, null));

				// Detect and handle variables for username/password
				if ((!StringUtil.isEmpty(userName) && userName.startsWith("${")) ||
					(!StringUtil.isEmpty(password) && password.startsWith("${")))
				{
					userName = null;
					password = null;
					String message = Messages.getString("RestCallBuilder.6");
					builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);					
				}
				String timeout = builderInputs.getString(Constants.Timeout, "30");
				boolean followRedirect = builderInputs.getBoolean(Constants.FollowRedirect, true);
				String forceContentType = builderInputs.getString(Constants.ForceContentType, null);
				IXml httpHeaders = builderInputs.getXml(Constants.HTTPHeaders, null);
				IXml httpCookies = builderInputs.getXml(Constants.HTTPCookies, null);
				String proxyHost = builderInputs.getString(Constants.ProxyHost, null);
				// At runtime generation the proxy is always used. At design time it is used only
				// when UseProxyDesigntime is set.
				boolean useProxy = builderInputs.getBoolean(Constants.UseProxyDesigntime, false) || !genContext.isDesignTime();
				String requestOperation = builderInputs.getString(Constants.HTTPRequestType, HTTP_GET);
				int operationType = HTTPRequest.getHTTPOperationType(requestOperation);

				// Returning null leaves the schema null, so nothing is cached and no reply type is
				// set.
				if (operationType == 4 || operationType == 1)
				{
					// These request types don't produce results, so we don't attempt to fetch them
					return null;
				}

				HTTPRequest httpRequest = new HTTPRequest();
				httpRequest.setURL(new URL(fetchSchemaURL));
				httpRequest.setRequestType(operationType);
				httpRequest.setContentType(forceContentType);
				httpRequest.setFollowRedirect(followRedirect);
				httpRequest.setTimeout(timeout);
				// Make sure the schema fetching parses all of the document
				httpRequest.setParseAll(true);

				// If we want a proxy setup, set it up. Only at runtime or if instructed to do so
				if (useProxy && !StringUtil.isEmpty(proxyHost) )
				{
					httpRequest.setProxyHost(proxyHost);
					httpRequest.setProxyPort(builderInputs.getString(Constants.ProxyPort,
							DEFAULT_PROXY_PORT));
					String proxyUser = builderInputs.getString(Constants.ProxyUser, null);
					String proxyPassword = builderInputs.getString(Constants.ProxyPassword, null);

					// As in doBuilderCall, proxy credentials are set only when both are present.
					if (!StringUtil.isEmpty(proxyUser) && !StringUtil.isEmpty(proxyPassword))
					{
						httpRequest.setProxyUser(proxyUser);
						httpRequest.setProxyPassword(proxyPassword);
					}
				}
				
				if (httpHeaders != null)
				{
					Iterator iter = httpHeaders.getChildren().iterator();
					while (iter.hasNext())
					{
						IXml arg = (IXml) iter.next();
						String argName = arg.getText("Name");
						String argValue = arg.getText("Value");
		
						if (!StringUtil.isEmpty(argName)
										&& !StringUtil.isEmpty(argValue)
										&& !argValue.startsWith("${"))
							httpRequest.setHeader(argName, argValue);
						else if (argValue != null && argValue.startsWith("${"))
						{
							String message = StringUtil.printf(Messages.getString("RestCallBuilder.3"), argName);
							builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
						}
					}
				}
				
				if (httpCookies != null)
				{
					Iterator iter = httpCookies.getChildren().iterator();
					while (iter.hasNext())
					{
						IXml arg = (IXml) iter.next();
						String argValue = arg.getText("Value");

						if (!StringUtil.isEmpty(argValue)
										&& !argValue.startsWith("${"))
							httpRequest.addCookie(argValue);
						else if (argValue != null && argValue.startsWith("${"))
						{
							String message = StringUtil.printf(Messages.getString("RestCallBuilder.4"), argValue);
							builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
						}
					}
				}

				Iterator iter = parameters.getChildren().iterator();
				while (iter.hasNext())
				{
					IXml arg = (IXml) iter.next();
					String argName = arg.getText("Name");
					String argValue = arg.getText("Value");
	
					// Skip any variables - runtime only items
					if (!StringUtil.isEmpty( argName )
									&& !StringUtil.isEmpty(argValue)
									&& !argValue.startsWith("${"))
						httpRequest.addParam(argName, argValue);
					else
					{
						String message = StringUtil.printf(Messages.getString("RestCallBuilder.5"), argName);
						builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
					}
				}
				
				if (!StringUtil.isEmpty(userName))
					httpRequest.setUsername(userName);
				if (!StringUtil.isEmpty(password))
					httpRequest.setPassword(password);
	
				doc = httpRequest.invoke();				
			}
			else
			{
				doc = XmlUtil.create(SERVICE_RESULTS);
				BufferedReader br = null;
				try
				{
					// The file name is resolved relative to the HTML root directory.
					File sampleDataFile = new File(BSConfig.getHtmlRootDir(), sampleDataLocation);
					String fileExtension = sampleDataFile.getName().toLowerCase();

					// Note the the encoding isn't set in code to something different than the 
					// default local encoding for the JVM.
					br = new BufferedReader( new FileReader(sampleDataFile));
					// .xml files are parsed even when restructuring. .json files, and any other
					// file when restructuring, are kept as raw text for the handler.
					if (fileExtension.endsWith(".xml"))
						doc.addChildElement(XmlUtil.parseXml(br));
					else if (fileExtension.endsWith(".json") || restructureFeedData)
						doc.setText(getContent(br));
					else
					{
                        // We could have XML or JSON which is not returned as XML so just read in the entire
                        // content and first try it as a XML and if it fails keep it as text
                        String content = getContent(br);
						try
						{
							doc.addChildElement(XmlUtil.parseXml(content));
						}
						catch (IOException e)
						{
							doc.setText(content);
						}
					}
				}
				finally
				{
					if (br != null)
						br.close();
				}
			}

			// This unwraps to the first element, e.g. the parsed file root. A text-only
			// serviceResults stays as it is.
			if (doc != null && doc.getFirstChildElement() != null)
				doc = doc.getFirstChildElement();
			
			if (doc != null)
			{
				// As a generic facility, all received results are named here
				if (doc.getName().equals("htmlDocument"))
					doc.setName(SERVICE_RESULTS);
				
				// Empty sample data only adds a message, and a schema is still built from the
				// empty element.
				if (doc.getFirstChildElement()  == null && StringUtil.isEmpty(doc.getText()))
				{
					String message = Messages.getString("RestCallBuilder.7");
					builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
				}
				
				if (restructureFeedData)
				{
					// Create the handler, and store it for later processing
					String restructureType = builderInputs.getString(Constants.RestructureFeedType, BASE_ATOM_RSS_TYPE);
					RestructureFeedData handler = null;
					// Any type other than the two built-in ones is a class name loaded
					// dynamically. A class that is not a RestructureFeedData fails the cast, and
					// doBuilderCall reports that failure.
					if (restructureType.equals(BASE_ATOM_RSS_TYPE))
						handler = FeedAnalyzer.getBaseHandler(doc);
					else if (restructureType.equals(AUTO_TYPE))
						handler = FeedAnalyzer.getAutoHandler(doc);
					else
						handler = (RestructureFeedData) DynamicClassLoader.getClassInstance(restructureType);
					if (handler != null)
					{
						doc = handler.processDesigntimeFeed(doc);
						// The handler class name is cached so getRestructureHandler can reuse it
						// in this run.
						setCacheData(builderCall, RESTRUCTURE_FEED_DATA_HANDLER, handler.getClass().getName());
					}
				}
				else
				{
					// We always want to remove complex type content as the user can't make adequate decisions without
					// knowing the underlying attributes, and we don't know them adequately for them to make the decision.
					RestructureFeedBase.removeComplexContent(doc);
				}
				boolean includeSchemaResultAttributes = builderInputs.getBoolean(
						Constants.IncludeSchemaResultAttributes, false);

				schemaData = SchemaSampleData.createSchemaFromSampleData(doc, null, null, includeSchemaResultAttributes);
				// This is the service name and the sample root's local name, e.g. "Orders/feed".
				// The schema is added under the service name in doBuilderCall, so this path points
				// into it. It is written back into builderInputs, which is where doBuilderCall
				// reads the reply type after this method returns.
				String replyTypeSchema = name + "/" + doc.getLocalName();
				builderInputs.setString(Constants.ReplyTypeSchema, replyTypeSchema);
			}
		}
		else
		{
			String message = Messages.getString("RestCallBuilder.2");
			throw new WrappedException(message);
		}
		
		return schemaData;
	}
	
	/**
	 * Set cache data for the builder.
	 * 
	 * @param builderCall The currently executing builder call
	 * @param key The key to use the store this information
	 * @param value The string to store in the builders cache.
	 */
	private void setCacheData(BuilderCall builderCall, String key, String value)
	{
		// The builder cache holds IXml, so strings are stored as the text of a "name" element.
		IXml data = XmlUtil.create("name");
		data.setText(value);
		builderCall.setCacheData(key, data);
	}

	/**
	 * Get string data stored in the builder's cache.
	 * 
	 * @param builderCall The currently executing builder call
	 * @param key The key of the string being requested.
	 * 
	 * @return String The value of the string or null if we have no result.
	 */
	private String getCacheData(BuilderCall builderCall, String key)
	{
		String value = null;
		IXml data = builderCall.getCacheData(key);
		if (data != null)
			value = data.getText();
		
		return value;
	}

	/**
	 * Does the variable contain at least one input parameter. If it does we will create a separate
	 * input variable passing this data into into our REST service.
	 * 
	 * @param parameters The parameters provided by the user.
	 * 
	 * @return boolean true if there is at least one input parameter so we know we are creating an input
	 * 			variable.
	 */
	private boolean hasInputParameters(IXml parameters)
	{
		boolean hasInputParameters = false;
		// Null or childless parameters mean there are no inputs.
		if ( parameters != null && 
							parameters.getFirstChildElement() != null)
		{
			Iterator iter = parameters.getChildren().iterator();
			while (iter.hasNext())
			{
				IXml arg = (IXml) iter.next();
				String argName = arg.getText("Name");
				String argValue = arg.getText("Value");
	
				if (!StringUtil.isEmpty( argName ) && StringUtil.isEmpty(argValue))
					return true;
			}
		}
		
		return hasInputParameters;
	}


	/**
	 * Get a unique schema key for our cache properties.
	 * 
	 * @param url The URL for the schema being created.
	 * @param httpRequestType Describe this Service type
	 * @param includeSchemaResultAttributes true if attribute data is included in schema
	 * @param restructureFeedData True if restructuring the feed.
	 * @param restructureType What type of restructure is desired.
	 * 
	 * @return String "schema:" followed by the request type, the two flags and the URL
	 * (plus any restructure type) so caching can search and retrieve it.
	 */
	private String getSchemaKey(String url, String httpRequestType, 
								boolean includeSchemaResultAttributes,
								boolean restructureFeedData, String restructureType)
	{
		// There is no separator before the restructure type. For example, ("feeds/a.xml", "GET",
		// false, true, "auto") gives "schema:GET:false:true:feeds/a.xmlauto".
		String schemaKey =  StringUtil.strcat("schema:", httpRequestType, ":", 
										includeSchemaResultAttributes + "", ":",
										restructureFeedData + "", ":",
										url);
		
		if (!StringUtil.isEmpty(restructureType))
			schemaKey= StringUtil.strcat(schemaKey, restructureType);
		return schemaKey;
	}
	
	// Just a tiny class to hold what we need for our current input processing.
	private class InputData
	{
		/**
		 * This pairs the input variable (null when none was needed) with the URL to call, which
		 * may be a runtime reference.
		 */
		public Variable inputVariable = null;
		public String restURL = null;
		
		public InputData(Variable inputVariable, String restURL)
		{
			this.inputVariable = inputVariable;
			this.restURL = restURL;
		}
	}
	
	/**
	 * Schema component that works directly on an existing schema document, so
	 * items can be added to it.
	 */
	public class SchemaModifier extends SchemaCreatorComponent
	{	
		/**
		 * A null prefix leaves names unprefixed. Otherwise a colon is appended, e.g. "imp" becomes
		 * "imp:".
		 */
		public SchemaModifier(IXml schema, String namespacePrefix)
		{
			this.schema =  schema;
			if (namespacePrefix != null)
				this.namespacePrefix = namespacePrefix + ":";
			else
				this.namespacePrefix = "";
		}
	}
	
}
