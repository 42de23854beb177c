package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.builders.webapp.api.Schema;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.builders.webapp.methods.DominoUtil;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.Message;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.xml.schema.SchemaCreator;
import com.valvatia.xml.schema.SchemaCreatorComponent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * Generates a Domino view data service. It adds a readTable operation, a schema variable and
 * Schema builder for the view, and a rows variable. When MakeDocumentVariable is set, it also adds
 * document schema and variables plus readDocument, updateDocument and createDocument operations.
 */
public class DominoViewBuilder implements WebAppBuilder {

	
	private static final String PORTLET_CONFIG_PARM = "valvatia.websphere.portlet.config";
	protected DataService dataService = null;
	private static final String METHOD_PREFIX =  "{\n    Credential credential = new ";
	private static final String METHOD_SUFFIX = "    return credential;\n}";   
	private static final String METHOD_COMMENT = "    // Dummy stub JAAS creds for standalone regen (not in WPS) only\n";
	
	
	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
		
		try {
			// The NotesException class is looked up once and kept in a static field for later
			// calls. If it cannot be loaded, classForName throws NoClassDefFoundError, which is
			// caught below so the builder stops with an error.
			if (notesExceptionClass == null) {
				notesExceptionClass = classForName("lotus.domino.NotesException");
			} //if
			notesExceptionClass.getClass(); // make sure it's loaded
		} //try
		catch (NoClassDefFoundError nc) {
			String message = DominoMessages.getString("Domino_unable_to_load_NotesException_class");
			// Level 1 is used wherever the builder gives up and returns; level 2 is used for
			// warnings where generation continues.
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,message);
			return;
		} //catch
		
		// Every generated name comes from Name. For "Orders" they are Orders_schema,
		// Orders_documentSchema, Orders_results, Orders_document and Orders_inputUNID. The
		// document schema name and the document variable name are both "Orders_document".
		String dataSourceName = builderInputs.getString("Name", null);
		String documentSchemaName = dataSourceName + "_document";
		genContext.getGenerationPhase();
		String schemaName = dataSourceName + "_schema";
		String documentSchemaVariableName = dataSourceName + "_documentSchema";

		String viewTopElementName    = builderInputs.getString(DominoViewBuilder.Constants.ViewTopElementName, "ViewData");
		String viewRowElementName    = builderInputs.getString(DominoViewBuilder.Constants.ViewRowElementName, "Row");
		String documentElementName   = builderInputs.getString(DominoViewBuilder.Constants.DocumentElementName, "DocumentItems");
		boolean includeUnidInDocument = builderInputs.getBoolean(DominoViewBuilder.Constants.IncludeUnidInDocument, false);
		boolean omitUrlColumn        = builderInputs.getBoolean(DominoViewBuilder.Constants.OmitUrlColumn, false);
		
		String databaseName = builderInputs.getString("DatabaseName", null);
		String viewName = builderInputs.getString("ViewName", null);
		builderInputs.getString("RowsToInclude", null);
		builderInputs.getString("Category", null);
		boolean useDataPaging = builderInputs.getBoolean("UseDataPaging", false);
		boolean makeDocumentVariable               = builderInputs.getBoolean("MakeDocumentVariable", false);      // Update Document
		String defaultFormName                     = builderInputs.getString(DominoViewBuilder.Constants.DefaultFormName, null); // Update Document
		boolean cacheSchema = builderInputs.getBoolean(DominoViewBuilder.Constants.CacheSchema, false);
		
		String rowsVariableName=  dataSourceName + "_results"; 
		
		// default document variable and schema and document id variable names
		String documentVariableName                =  dataSourceName + "_document";    // Update Document
		String unidVariableName                    =  dataSourceName + "_inputUNID";   // Update Document
		
		// get connection file
		Properties documentProperties = getConnectionProperties(builderCall);
		
		BuilderHelperUtil schemaHelper = new BuilderHelperUtil(webApp, dataSourceName, "com.valvatia.builders.webapp.methods.DominoHelper", builderInputs);
		dataService = webApp.addDataService(dataSourceName);
		
		WebAppObject waDataService = dataService;
		waDataService.putProperty("Type", "Domino");
		
		// The results parameter of this operation is added only after the rows variable exists,
		// further down.
		ServiceOperation readOperation = dataService.addOperation("readTable", dataSourceName + ".getViewData");
		schemaHelper.setHelperProperty("DatabaseName");           // Domino Database
		// Server, user and password come from the merged connection properties (file plus
		// overriding inputs), not straight from the builder inputs.
		String serverName = documentProperties.getProperty("ServerName");
		schemaHelper.setHelperProperty("ServerName", serverName);         // Domino Server
		schemaHelper.setHelperProperty("ViewName");               // Domino View
		schemaHelper.setHelperProperty("UserName",  documentProperties.getProperty("UserName"));               // UserName
		schemaHelper.setHelperProperty("Password", documentProperties.getProperty("Password"));               // Password
		schemaHelper.setHelperProperty("UseDataPaging");          // Use Data Paging
		schemaHelper.setHelperProperty("UseExecutionCredentials");   // Use Execution Credentials
		schemaHelper.setHelperProperty("UseHTTP");                // Use HTTP
		schemaHelper.setHelperProperty("IncludeUntitledColumns"); // Include Untitled Columns
		schemaHelper.setHelperProperty("RowsToInclude");          // Rows To Include
		schemaHelper.setHelperProperty("LogData");                // Logging Options
		schemaHelper.setHelperProperty(Constants.ViewTopElementName, viewTopElementName);
		schemaHelper.setHelperProperty(Constants.ViewRowElementName, viewRowElementName);
		schemaHelper.setHelperProperty(Constants.DocumentElementName, documentElementName);
		// Boolean helper properties are stored as the strings "true" or "false".
		schemaHelper.setHelperProperty(Constants.IncludeUnidInDocument, new Boolean(includeUnidInDocument).toString());
		schemaHelper.setHelperProperty(Constants.OmitUrlColumn, new Boolean(omitUrlColumn).toString());
		schemaHelper.setHelperProperty("DefaultFormName", defaultFormName); // Default Form Name (Update Document)
		
		waDataService.putProperty("Domino Server", serverName);
		waDataService.putProperty("Database", databaseName);
		waDataService.putProperty("View", viewName);
		
		schemaHelper.setHelperProperty("ResultsVariable", rowsVariableName);      // Rows Variable
		
		if (makeDocumentVariable) {                                  // Document Variable (Update Document)
			schemaHelper.setHelperProperty("DocumentVariable", documentVariableName); // Document Variable
			schemaHelper.setHelperProperty("DocumentSchema", documentSchemaVariableName);   // Schema Variable
			schemaHelper.setHelperProperty("UnidVariable", unidVariableName);       // Unique Doc ID Variable (Update Document)
		} //if
		
		// category and full text search are resolved as indirect references
		schemaHelper.addIndirectReference("Category", "java.lang.String");
		schemaHelper.addIndirectReference("FullTextSearch", "java.lang.String");
		
		// get the credentials to use to perform operations
		String credentialsToUse = builderInputs.getString("UseExecutionCredentials", CRED_TYPE_REGEN);
		// A value of "true" is treated the same as "specified". "regen", the default, and "ltpa"
		// add no execution credential references here.
		if ((CRED_TYPE_SPECIFIED.equals(credentialsToUse)) || ("true".equals(credentialsToUse))) { 
			schemaHelper.addIndirectReference("ExecutionUserName", "java.lang.String");
			schemaHelper.addIndirectReference("ExecutionPassword", "java.lang.String");
		} //if
		else
		  if (CRED_TYPE_JAAS.equals(credentialsToUse)) {
			  //display a message that JAASCredentials are deprecated
			  String message = DominoMessages.getString("Domino_jaas_support_deprecated");
		      builderCall.addMessage(BuilderCall.SEVERITY_WARNING,message);
						
			  // admininstrator wants to use JAAS credentials
			  addJAASMethod(genContext, webApp, builderInputs, dataSourceName);
		  } //else if

		
		// construct the schema to pass to the domino builders
		IXml schemaContent = null;
		IXml documentSchemaContent = null;

		// The namespace is the generated-schema base followed by model ID, "_" and data source
		// name. The document schema uses the same namespace with "/document" appended.
		String targetNamespace = StringUtil.strcat("http://generatedschema.valvatia.com/", genContext.getSourceModel().getModelID() , "_", dataSourceName);
		try {
			// Cache keys are "database:view" and "database:view:form", for example
			// "sales.nsf:ByDate:Order".
			String base = StringUtil.strcat(databaseName, ":", viewName);
			String documentBase = StringUtil.strcat(base, ":", defaultFormName);
            if (cacheSchema) {
            	schemaContent  = builderCall.getCacheData(base);
                if(makeDocumentVariable) {
                   documentSchemaContent = builderCall.getCacheData(documentBase);
                   // If the document schema is needed but not cached, the cached view schema is
                   // dropped too, so both are regenerated together.
                   if (null == documentSchemaContent) schemaContent = null;		
                 } //if
            } //if 
			
			if (null == schemaContent) {
				builderCall.clearCacheData(null);                // Document (Update Document)
			    DominoUtil dominoUtil = new DominoUtil(documentProperties.getProperty("ServerName"), 
													   documentProperties.getProperty("UserName"), 
													   documentProperties.getProperty("Password"));
			    try {
	
			    // set database
			    dominoUtil.setDatabaseName(databaseName);
	
			    // set view name
			    dominoUtil.setViewName(viewName);
	
			    // set include untitled columns
			    dominoUtil.setIncludeUntitledColumns(builderInputs.getBoolean("IncludeUntitledColumns", false));
	
			    // set the view data source element name
			    dominoUtil.setDocumentElementName(documentElementName);
			    dominoUtil.setViewTopElementName(viewTopElementName);
			    dominoUtil.setViewRowElementName(viewRowElementName);
			    dominoUtil.setIncludeUnidInDocument(includeUnidInDocument);
			    dominoUtil.setOmitUrlColumn(omitUrlColumn);
			    		    
			    schemaContent = dominoUtil.getViewSchema(dataSourceName,
			    						    			 targetNamespace);
				// The view schema is cached even when CacheSchema is off, so turning it on later
				// can reuse it.
				builderCall.setCacheData(base, schemaContent);
	
			    if (makeDocumentVariable) {              // Document (Update Document)
	                // Generate Schema   - Document (Update Document)
	                documentSchemaContent = dominoUtil.getDocumentSchema(dataSourceName,
	                										 targetNamespace + "/document",
	                										 defaultFormName);
	    
	    			// Add InputUNID to Document Schema - Document (Update Document)
	                SchemaCreator sc = new SchemaCreator(null, null);
	                // Adds an InputUNID complex type with one string element, UNID. The unid
	                // variable's schema path below points at this type.
	                SchemaCreatorComponent scc = ((SchemaCreatorComponent) sc).addComplexType(Constants.InputUnidElement);
	                scc.addStringElement("UNID");
	                IXml temp = XmlUtil.parseXml(sc.getXML()).getFirstChildElement();
	                documentSchemaContent.addChildElement(temp);
	    			builderCall.setCacheData(documentBase, documentSchemaContent);
		       }
   
			    } finally {
			   dominoUtil.cleanup();                          // release the Domino resources
			    }
			} //if
			// Parameter index 0 is the input and 1 the result. readDocument maps UNID to document,
			// updateDocument takes only the document, and createDocument maps document to UNID.
			if (makeDocumentVariable) {                                             // Update Document
                // read document operation - Document (Update Document)
                ServiceOperation readDocumentOperation = dataService.addOperation("readDocument", dataSourceName + ".readDocument");
                readDocumentOperation.addParameter("inputs", unidVariableName, ServiceParameter.INPUT);
                readDocumentOperation.addParameter("results", documentVariableName, ServiceParameter.OUTPUT);
                
                // update document operation - Document (Update Document)
                ServiceOperation updateDocumentOperation = dataService.addOperation("updateDocument", dataSourceName + ".updateDocumentFromVariable");
                updateDocumentOperation.addParameter("inputs", documentVariableName, ServiceParameter.INPUT);
                // update document operation has no output

                // create document operation - Document (Update Document)
                ServiceOperation createDocumentOperation = dataService.addOperation("createDocument", dataSourceName + ".createDocumentFromVariable");
                createDocumentOperation.addParameter("inputs", documentVariableName, ServiceParameter.INPUT);
                createDocumentOperation.addParameter("results", unidVariableName, ServiceParameter.OUTPUT);
			}    //if                
		} //try
		catch (Throwable t) {
			// A null schema means the view could not be opened, so the message names the view and
			// server. Otherwise the schema came from cache or was built, and the exception text is
			// shown instead.
			if (schemaContent == null)  {
				String message = DominoMessages.getString("DominoView_unable_to_open_view_1") +
								 builderInputs.getString("ViewName", null) + DominoMessages.getString("DominoView_unable_to_open_view_2") + 
								 serverName + DominoMessages.getString("DominoView_unable_to_open_view_3");
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR,message);
			} //if
			else
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, t.getMessage());
			LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, t);
			// Records the error for the helper and returns before any schema or rows variables are
			// created.
			schemaHelper.setHelperProperty("RegenError", t);
			return;
		} //catch
		
		// construct the schema variable
		Variable schemaVariable = webApp.addVariable(schemaName, "XMLData");
		schemaVariable.setValue(schemaContent);
		schemaVariable.setPersistFlag(Variable.PERSIST_READONLY);

		// construct a schema builder
		Schema schemaBuilder = new Schema(builderCall, genContext);
		schemaBuilder.setName(dataSourceName);
		// The URI refers to the schema variable, so the Schema builder reads the XML stored in
		// that variable.
		schemaBuilder.setURI("${Variables/" + schemaName + "}");
		schemaBuilder.invokeBuilder();
		
		// construct the final variables for the schema and the data that will be read into the schema

		if (useDataPaging) {
            // make this a datapaging datasource
			Variable rowsVariable = webApp.addLinkedObjectVariable(rowsVariableName, "com.valvatia.builders.webapp.methods.DominoDataRetriever");
			rowsVariable.setSchemaPath(dataSourceName + "/" + viewTopElementName);
		} //if
		else {
			// create the normal rows variable with its schema
			Variable rowsVariable  = webApp.addVariable(rowsVariableName, "XMLData");
			rowsVariable.setSchemaPath(dataSourceName + "/" + viewTopElementName);
        } //else
        
		
		// construct parameter to the operation
		readOperation.addParameter("results", rowsVariableName, ServiceParameter.OUTPUT);
		
		
		//generate document schema for update, etc
		if (documentSchemaContent != null) {
			Variable documentSchemaVariable = webApp.addVariable(documentSchemaVariableName, "XMLData");
			documentSchemaVariable.setValue(documentSchemaContent);
			documentSchemaVariable.setPersistFlag(Variable.PERSIST_READONLY);	
			// Add the Document Schema Definition - Document (Update Document)
		    schemaBuilder = new Schema(builderCall, genContext);
			schemaBuilder.setName(documentSchemaName);
		    schemaBuilder.setURI("${Variables/" + documentSchemaVariableName + "}");
		    schemaBuilder.invokeBuilder();
		    
		    // Then variables that will be read into the schema
		    Variable documentVariable = webApp.addVariable(documentVariableName, "XMLData");
		    // Document (Update Document)
		    documentVariable.setSchemaPath(documentSchemaName + "/" + documentElementName);
		    Variable unidVariable = webApp.addVariable(unidVariableName, "XMLData");
		    // Document (Update Document)
		    unidVariable.setSchemaPath(documentSchemaName + "/" + "InputUNID");
		} //if	
		
	}

	/**
	 * The method name has no separator, for example "OrdersgetJAASCredentials". Under WPS the body
	 * returns a new JAASCredential. Otherwise it returns a DominoStubJAASCreds built from the
	 * execution user name and password.
	 */
	private void addJAASMethod(GenContext genContext, WebApp webapp, BuilderInputs inputs, String dataSourceName) {
		
		Method method = webapp.addMethod(dataSourceName + "getJAASCredentials"); 
		method.setReturnType("Object");
		method.addImport("com.valvatia.methods.adapters.credentials.*");
		
		//check if we're on WPS; if so generate PME JAASCredential code
		String body;		
		if (onWPS(genContext)) {
			body = METHOD_PREFIX + "JAASCredential();\n" + METHOD_SUFFIX;
		} 
		else {
			body = METHOD_PREFIX +"DominoStubJAASCreds(";
			String uid = inputs.getString("ExecutionUserName", "");
			String pwd = inputs.getString("ExecutionPassword", "");
			// Both inputs are turned into indirect references before being spliced into the
			// generated source.
			uid = webapp.generateIndirectReference(uid, "String");
			pwd = webapp.generateIndirectReference(pwd, "String");
			
			body +=  uid + "," + pwd + ");\n"
					+ METHOD_COMMENT
					+ METHOD_SUFFIX;
					//dev only -- not used in WPS (runtime); add the extra import
					method.addImport("com.valvatia.builders.webapp.methods.DominoStubJAASCreds");
		}
		
		method.setBody(body);	
	}


	/**
	 * Returns true only when the gen context holds an HttpServletRequest carrying the portlet
	 * config attribute. A null context or a missing request gives false.
	 */
	private static boolean onWPS(GenContext genContext) {
		boolean onWPS = false;
    	HttpServletRequest req = null;
		Object attrVal = null;
		
		if (genContext != null) attrVal = genContext.getAttribute("BS_HTTPRequest");

		if ((attrVal != null) && (attrVal instanceof HttpServletRequest)) {                      
			req = (HttpServletRequest)attrVal;
			Object portletConfig = req.getAttribute(PORTLET_CONFIG_PARM);
			if (portletConfig != null) {
				onWPS = true;
			}
		}
		return onWPS;
	}
	
    static public class Constants {
		static public final String ConfigLocation      = "/config/domino_config/";
        static public final String ConnectionFile      = "ConnectionFile";
        static public final String ServerName          = "ServerName";
        static public final String UserName            = "UserName";
        static public final String Password            = "Password";
        static public final String ViewTopElementName  = "ViewTopElementName";
        static public final String ViewRowElementName  = "ViewRowElementName";
        static public final String DocumentElementName = "DocumentElementName";
        static public final String IncludeUnidInDocument = "IncludeUnidInDocument";
        static public final String OmitUrlColumn		 = "OmitUrlColumn";
        static public final String UnidVariableName    = "UnidVariable";
        static public final String DocumentVariableName = "DocumentVariable";
        static public final String DocumentSchemaName = "DocumentSchema";
        static public final String InputUnidElement   = "InputUNID";
        static public final String DefaultFormName    = "DefaultFormName";
        static public final String CacheSchema			= "CacheSchema";
        
     }



	public static final String CRED_TYPE_REGEN     = "regen";
	public static final String CRED_TYPE_SPECIFIED = "specified";
	public static final String CRED_TYPE_LTPA      = "ltpa";
	public static final String CRED_TYPE_JAAS      = "jaas";

	
	/**
	 * Gets the properties to use for the current connection. The connection properties
	 * are first read from the connection file if present. Then any connection properties
	 * that are supplied as parameters to are overlayed on top of this. Thus properties
	 * supplied as parameters always take precedence over properties in the connection
	 * file. An empty properties object will be returned if the connection file does not
	 * exist.
	 *
	 * @param builderCall the active builder call.
	 * @return properties the properties to be used for the domino connection.
	 */
	public static Properties getConnectionProperties(BuilderCall builderCall) {
		
		// Blank inputs become null and are left out, so they never override values from the
		// connection file.
		Properties parameterConnectionProperties = new Properties(); 
		BuilderInputs inputs = builderCall.getBuilderInputs();
		
		String connectionFilename = getNormalizedInputString(inputs,Constants.ConnectionFile, null);
		String serverName  = getNormalizedInputString(inputs, Constants.ServerName, null);
		String userName    = getNormalizedInputString(inputs, Constants.UserName,   null);
		String password    = getNormalizedInputString(inputs, Constants.Password, null);
		
		// Stripping OBSCURED_VALUE_PREFIX_LEN characters assumes that length equals the length of
		// "{obs}".
		if ((password != null) && (password.startsWith("{obs}")))
			password = BSConfig.unObscureValue(password.substring(BSConfig.OBSCURED_VALUE_PREFIX_LEN));
		
		
		if (serverName  != null) parameterConnectionProperties.setProperty(Constants.ServerName,  serverName);
		if (userName    != null) parameterConnectionProperties.setProperty(Constants.UserName,    userName); 
		if (password    != null) parameterConnectionProperties.setProperty(Constants.Password,    password);

		return getConnectionProperties(builderCall, connectionFilename, parameterConnectionProperties);
	}
	
	/**
	 * Gets the properties to use for the current connection. The connection properties
	 * are first read from the connection file if present. Then any connection properties
	 * that are supplied as parameters to are overlayed on top of this. Thus properties
	 * supplied as parameters always take precedence over properties in the connection
	 * file. An empty properties object will be returned if the connection file does not
	 * exist.
	 * @param connectionFilename the name of the file from which to read connection properties.
	 * @param parameterConnectionProperties the connection properties that are supplied
	 * as parameters and so take precedence over any property in the connection file. 
	 * @return properties the properties to be used for the domino connection.
	 */
	public static Properties getConnectionProperties(BuilderCall builderCall, String connectionFilename, Properties parameterConnectionProperties) {
		Properties properties = new Properties();
		
		String fileName = StringUtil.strcat (BSConfig.getHomedir(), Constants.ConfigLocation, connectionFilename);
		try {
			// With no file name, only the parameter properties are returned.
			if (connectionFilename != null) {
			   File file = new File( fileName );
			   FileInputStream fis = new FileInputStream( file );
			   try {
			      properties.load( fis );
			   } finally {
			      fis.close();
			   }
			}
	    
			//Then apply any settings supplied via the parameters, overriding the values
			//specified in file.
			if (parameterConnectionProperties.size() > 0 && builderCall != null) {
				String msg = DominoMessages.getString("DominoView_using_connection_override");
				builderCall.addMessage( BuilderCall.SEVERITY_WARNING, msg);
			}
			
			Enumeration enu = parameterConnectionProperties.propertyNames();
			while (enu.hasMoreElements()) {
				String propertyName = (String)enu.nextElement(); 
				String propertyValue = (String)parameterConnectionProperties.get(propertyName);
				// Parameters are copied after the file load, so they win over file values.
				properties.setProperty(propertyName, propertyValue);
			}
		}
		catch(FileNotFoundException fnfe) {
		   //file not present
		   if (builderCall != null) {
			  String msg = DominoMessages.getString("DominoView_no_connection_file");
			  builderCall.addMessage( BuilderCall.SEVERITY_WARNING, Message.format(msg, fileName));
		   }
		   // When the file is missing or unreadable, the result is empty. The parameter overrides
		   // are lost as well, because they are applied inside the same try.
		   properties.clear();
		}
		catch (IOException ioe) {
		   if (builderCall != null) {
			  String msg = DominoMessages.getString("DominoView_connection_file_error");
			  builderCall.addMessage( BuilderCall.SEVERITY_WARNING, 
			  	                      Message.format(msg, fileName, ioe.getMessage()));
		   }
		   properties.clear();
		}
		return properties;
    }
    
    
    /**
     * Whitespace-only values, including a whitespace-only default, become null. Non-blank values
     * are returned untrimmed, so "  srv " stays "  srv ".
     */
    public static String getNormalizedInputString(BuilderInputs  inputs, String name, String defaultValue) {
       String nval = inputs.getString( name, defaultValue);
       if (nval != null) {
          String trimmed = nval.trim();
          if (trimmed.length() == 0) return null;
       }
       return nval;
   }
   
   	static Class notesExceptionClass;
  	static Class classForName(String className) {  
		try {    
			return Class.forName(className);  
		}  
		catch (ClassNotFoundException e) {	
			// Converted to NoClassDefFoundError so that doBuilderCall's catch handles a missing
			// class.
			throw new NoClassDefFoundError(e.getMessage());
		}
  	}
}
