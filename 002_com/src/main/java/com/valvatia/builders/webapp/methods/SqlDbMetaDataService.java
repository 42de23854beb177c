/*
 * Builds HTTP POST requests to database-metadata actions on the server that DesignerContext points
 * at, and parses each XML reply into an IXml. A static factory creates each instance, fixing the
 * target URL and sometimes adding a flag parameter. The caller then adds form fields with
 * addParameter and calls invoke. Each invoke first clears, then refills, the instance's warning
 * list, error list and throwable, so hasErrors and the getters describe only the most recent call.
 * The URL and the parameter body stay on the instance and are not reset, so calling invoke again
 * re-sends the same body.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.builders.webapp.ui.DesignerContext;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

public class SqlDbMetaDataService {

	/**
	 * Shared prefix of every action path below; each service constant appends its action name
	 * after the '!'.
	 */
	private static final String 	MODEL_ACTION_PATH  				= "/factory/core/db_utils/Action!";
	private static final String 	GET_DATASOURCE_NAMES_SERVICE	= MODEL_ACTION_PATH + "SqlMetaDataUtil.getDataSourceNames";
	private static final String 	GET_TABLE_NAMES_SERVICE			= MODEL_ACTION_PATH + "SqlMetaDataUtil.getTables";
	private static final String 	GET_PROCEDURE_NAMES_SERVICE		= MODEL_ACTION_PATH + "SqlMetaDataUtil.getProcedures";
	private static final String 	GET_TABLE_COLUMNS_SERVICE		= MODEL_ACTION_PATH + "SqlMetaDataUtil.getColumns";
	private static final String 	GET_PROCEDURE_COLUMNS_SERVICE	= MODEL_ACTION_PATH + "SqlMetaDataUtil.getProcedureColumns";
	private static final String 	GET_PRIMARY_KEYS_SERVICE		= MODEL_ACTION_PATH + "SqlMetaDataUtil.getPrimaryKeys";
	private static final String 	GET_IMPORTED_KEYS_SERVICE		= MODEL_ACTION_PATH + "SqlMetaDataUtil.getImportedKeys";
	private static final String 	GET_EXPORTED_KEYS_SERVICE		= MODEL_ACTION_PATH + "SqlMetaDataUtil.getExportedKeys";
	private static final String 	VERIFY_DATASOURCE_SERVICE		= MODEL_ACTION_PATH + "SqlMetaDataUtil.verifyDataSource";
	private static final String 	GET_SCHEMA_FOR_SQL_SERVICE		= MODEL_ACTION_PATH + "SqlMetaDataUtil.getSchema";
    private static final String     TABLE_EXISTS_SERVICE            = MODEL_ACTION_PATH + "SqlMetaDataUtil.tableExists";
    private static final String     CREATE_TABLE_SERVICE            = MODEL_ACTION_PATH + "SqlMetaDataUtil.createTable";
    private static final String     DELETE_TABLE_SERVICE            = MODEL_ACTION_PATH + "SqlMetaDataUtil.deleteTable";
    private static final String     CREATE_DATASOURCE_SERVICE       = MODEL_ACTION_PATH + "SqlMetaDataUtil.createDatasource";


	/**
	 * Flag fields that the factories add before any caller parameter. The metadata flag goes to
	 * the eight lookup factories, and the verify and schema flags go to their own factories. The
	 * table-exists, create-table, delete-table and create-datasource instances get no flag.
	 */
	private static final String  GET_DB_METADATA_FLAG		= "fn_GetDbMetaData";
	private static final String  VERIFY_DATASOURCE_FLAG		= "fn_VerifyDataSource";
	private static final String  GET_SCHEMA_FLAG			= "fn_GetSchema";
	
	/**
	 * Public field names for callers to pass to addParameter. They are sent exactly as given, only
	 * URL-encoded.
	 */
	public static final String  DATASOURCE_NAME                = "ds_DataSourceName";
	public static final String  JNDI_CONTEXT_FACTORY           = "ds_JndiContextFactory";
	public static final String  JNDI_URL                       = "ds_JndiUrl";
	public static final String  JNDI_SECURITY_PRINCIPAL        = "ds_JndiSecurityPrincipal";
	public static final String  JNDI_SECURITY_CREDENTIALS      = "ds_JndiSecurityCredentials";
	public static final String  DATASOURCE_USER                = "ds_DataSourceUser";
	public static final String  DATASOURCE_PASSWORD            = "ds_DataSourcePassword";
	public static final String  METADATA_CATALOG_NAME          = "var_MetaDataCatalogName";
	public static final String  METADATA_SCHEMA_PATTERN        = "var_MetaDataSchemaPattern";
	public static final String  METADATA_TABLE_PATTERN         = "var_MetaDataTablePattern";
	public static final String  SQL_STATEMENT                  = "stmt_SqlStatement";
	public static final String  AUTO_CREATE_INPUTS             = "stmt_AutoCreateInputs";
	public static final String  EXECUTION_TIMEOUT              = "stmt_ExecutionTimeout";
	public static final String  CONCURRENCY                    = "stmt_Concurrency";
	public static final String  SCROLL_TYPE                    = "stmt_ScrollType";
	public static final String  CREATE_VERBOSE_XML             = "xform_CreateVerboseXml";
	public static final String  TOP_ELEMENT_NAME               = "xform_TopElementName";
	public static final String  ROW_ELEMENT_NAME               = "xform_RowElementName";
	public static final String  USE_COLUMN_LABELS              = "xform_UseColumnLabels";
	public static final String  SCHEMA_TARGET_NAMESPACE        = "xform_SchemaTargetNameSpace";
    public static final String  TABLE_NAME                     = "xxx_table_name";
    public static final String  CREATE_PRIMARY_KEY_COLUMN      = "xxx_create_primary_key_column";
    public static final String  PRIMARY_KEY                    = "xxx_primary_key";
    public static final String  SAMPLE_DATA                    = "xxx_sample_data";
    public static final String  COLUMN_DEFS                    = "xxx_column_defs";
    public static final String  DEFAULT_DATE_FORMAT            = "xxx_default_date_format";
    public static final String  MAX_STRING_SIZE                = "xxx_max_string_size";
    public static final String  JNDI_NAME                      = "xxx_jndi_name";
    public static final String  ADMIN_PORT                     = "xxx_admin_port";
    public static final String  USER_NAME                      = "xxx_user_name";
    public static final String  PASSWORD                       = "xxx_password";
    public static final String  SERVER_NAME                    = "xxx_server_name";
    
    
	
	/**
	 * Raw lists holding String messages; fetchMetaDataFromServer empties and refills them on each
	 * call.
	 */
	private final ArrayList warningMessages = new ArrayList();
	private final ArrayList errorMessages   = new ArrayList();
	private Throwable       throwable       = null; 

	/**
	 * metaDataUrl is fixed by the constructor. postParameters only grows, with each accepted
	 * addParameter call.
	 */
	private StringBuffer metaDataUrl = null;
	private StringBuffer postParameters = null;
	
	/**
	 * Leaves both buffers null, so nothing in this class uses it; the factories all go through the
	 * String constructor.
	 */
	private SqlDbMetaDataService() {
		// prevent instantiation
	}

	private SqlDbMetaDataService(String serviceUrl) {
		super();
		this.metaDataUrl = new StringBuffer("http://");
		metaDataUrl.append(DesignerContext.getServerHostName());
		metaDataUrl.append(":").append(DesignerContext.getServerPort());
		metaDataUrl.append("/").append(DesignerContext.getServerAppContext());
		metaDataUrl.append("/").append(DesignerContext.getServerServletPath());
		metaDataUrl.append(serviceUrl);
		this.postParameters = new StringBuffer();
	}
	
	/**
	 * Because the flag is added first, every body from this factory starts with
	 * "fn_GetDbMetaData=Enabled", and caller parameters follow after '&'.
	 */
	private static SqlDbMetaDataService getMetadataServiceInstance(String service) {
		SqlDbMetaDataService serviceInstance = new SqlDbMetaDataService(service);
		serviceInstance.addParameter(GET_DB_METADATA_FLAG, "Enabled");
		return serviceInstance;
	}
	
	public static SqlDbMetaDataService getDataSourceNamesServiceInstance() {
		return SqlDbMetaDataService.getMetadataServiceInstance(SqlDbMetaDataService.GET_DATASOURCE_NAMES_SERVICE);
	}

	public static SqlDbMetaDataService getTableNamesServiceInstance() {
		return SqlDbMetaDataService.getMetadataServiceInstance(SqlDbMetaDataService.GET_TABLE_NAMES_SERVICE);
	}
	
	public static SqlDbMetaDataService getProcedureNamesServiceInstance() {
		return SqlDbMetaDataService.getMetadataServiceInstance(SqlDbMetaDataService.GET_PROCEDURE_NAMES_SERVICE);
	}
	
	public static SqlDbMetaDataService getTableColumnsServiceInstance() {
		return SqlDbMetaDataService.getMetadataServiceInstance(SqlDbMetaDataService.GET_TABLE_COLUMNS_SERVICE);
	}
	
	public static SqlDbMetaDataService getProcedureColumnsServiceInstance() {
		return SqlDbMetaDataService.getMetadataServiceInstance(SqlDbMetaDataService.GET_PROCEDURE_COLUMNS_SERVICE);
	}
	
	public static SqlDbMetaDataService getPrimaryKeysServiceInstance() {
		return SqlDbMetaDataService.getMetadataServiceInstance(SqlDbMetaDataService.GET_PRIMARY_KEYS_SERVICE);
	}
	
	public static SqlDbMetaDataService getImportedKeysServiceInstance() {
		return SqlDbMetaDataService.getMetadataServiceInstance(SqlDbMetaDataService.GET_IMPORTED_KEYS_SERVICE);
	}
	
	public static SqlDbMetaDataService getExportedKeysServiceInstance() {
		return SqlDbMetaDataService.getMetadataServiceInstance(SqlDbMetaDataService.GET_EXPORTED_KEYS_SERVICE);
	}
	
	/**
	 * Uses its own flag in place of the metadata flag, so the body starts with
	 * "fn_VerifyDataSource=Enabled".
	 */
	public static SqlDbMetaDataService getVerifyDataSourceServiceInstance() {
		SqlDbMetaDataService serviceInstance = new SqlDbMetaDataService(SqlDbMetaDataService.VERIFY_DATASOURCE_SERVICE);
		serviceInstance.addParameter(VERIFY_DATASOURCE_FLAG, "Enabled");
		return serviceInstance;
	}
	
	public static SqlDbMetaDataService getSchemaForSqlServiceInstance() {
		SqlDbMetaDataService serviceInstance = new SqlDbMetaDataService(SqlDbMetaDataService.GET_SCHEMA_FOR_SQL_SERVICE);
		serviceInstance.addParameter(GET_SCHEMA_FLAG, "Enabled");
		return serviceInstance;
	}
	
	/**
	 * These four factories start with an empty body, so the first caller parameter gets no leading
	 * '&'.
	 */
	public static SqlDbMetaDataService getTableExistsServiceInstance() {
		return new SqlDbMetaDataService(SqlDbMetaDataService.TABLE_EXISTS_SERVICE);
	}

	public static SqlDbMetaDataService getCreateTableServiceInstance() {
		return new SqlDbMetaDataService(SqlDbMetaDataService.CREATE_TABLE_SERVICE);
	}

	public static SqlDbMetaDataService getDeleteTableServiceInstance() {
		return new SqlDbMetaDataService(SqlDbMetaDataService.DELETE_TABLE_SERVICE);
	}

	public static SqlDbMetaDataService getCreateDatasourceServiceInstance() {
		return new SqlDbMetaDataService(SqlDbMetaDataService.CREATE_DATASOURCE_SERVICE);
	}

	public Iterator getWarningMessages() {
		return warningMessages.iterator();
	}

	public Iterator getErrorMessages() {
		return errorMessages.iterator();
	}

	public Throwable getThrowable() {
		return throwable;
	}

	/**
	 * Warnings count too, so a call that only produced warnings still reports true here.
	 */
	public boolean hasErrors() {
		return warningMessages.size() > 0 || errorMessages.size() > 0 || throwable != null;
	}
	
	public String getUrl() {
		return metaDataUrl.toString();
	}
	
	public String getParameters() {
		return postParameters.toString();
	}
	
	/**
	 * Silently ignores a null name, a null value, or a name that is empty or whitespace only; the
	 * name is encoded untrimmed. Repeated names are appended again rather than replaced. Example:
	 * on body "fn=E", addParameter("a b", "x&y") appends "&a+b=x%26y".
	 */
	public void addParameter( String name, String value ) {
		if ( name != null && value != null && name.trim().length() > 0 ) {
			if ( postParameters.length() > 0 ) {
				postParameters.append( '&' );
			}
			try {
				name = URLEncoder.encode( name, "UTF-8" );
				value = URLEncoder.encode( value, "UTF-8" );
				postParameters.append( name ).append( '=' ).append( value );
			}
			catch ( UnsupportedEncodingException uee ) {
				throw new WebAppRuntimeException( uee );
			}
				
		}
	}

	/**
	 * Sends the value as the literal text "true" or "false".
	 */
	public void addParameter( String name, boolean value ) {
		addParameter( name, value ? "true" : "false" );
	}
	
	/**
	 * Returns null when the configuration is invalid, the connection fails, the status is not 200,
	 * or the reply does not parse; check hasErrors or getErrorMessages to tell which.
	 */
	public IXml invoke() {
		return fetchMetaDataFromServer(metaDataUrl.toString(), postParameters.toString());
	}

	/**
	 * As invoke(), and the warnings and errors of the call are added to the builder call's
	 * messages (errors at severity 1, warnings at 2).
	 */
	public IXml invoke(WebApp webApp, BuilderCall builderCall) {
		// The message lists were just cleared and refilled by invoke(), so only this call's
		// messages are copied to the builder call.
		IXml result = invoke();
		for (Iterator i = getErrorMessages(); i.hasNext();)
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, (String) i.next());
		for (Iterator i = getWarningMessages(); i.hasNext();)
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, (String) i.next());
		return result;
	}

	/**
	 * Returns null for a whitespace-only string and returns every other value unchanged,
	 * untrimmed. Example: "  " gives null, while " a " stays " a ".
	 */
	protected static String suppressBlankString(String value) {
		return (value != null && value.trim().length() == 0) ? null : value;
	}

	/**
	 * Runs at the start of every fetch, so messages from an earlier call never carry over.
	 */
	protected void clearMessages() {
		warningMessages.clear();
		errorMessages.clear();
		throwable = null;
	}

	/**
	 * Null messages are dropped, so the lists never hold null.
	 */
	protected void addWarningMessage(final String message) {
		if (message != null) {
			warningMessages.add(message);
		}
	}

	protected void addErrorMessage(final String message) {
		if (message != null) {
			errorMessages.add(message);
		}
	}

	/**
	 * Keeps only the latest throwable; a later call overwrites an earlier one.
	 */
	protected void addThrowable(Throwable t) {
		throwable = t;
	}

	/**
	 * Checks only host and port; a blank app context or servlet path passes and just produces a
	 * malformed URL.
	 */
	protected boolean designerConfigurationIsValid() {
		boolean configurationIsValid = true;
		if (SqlDbMetaDataService.suppressBlankString(DesignerContext.getServerHostName()) == null) {
			configurationIsValid = false;
		}
		if (SqlDbMetaDataService.suppressBlankString(DesignerContext.getServerPort()) == null) {
			configurationIsValid = false;
		}
		return configurationIsValid;
	}
	
	/**
	 * Order matters: clear messages, validate configuration, open the connection, set headers,
	 * write the body, then read the status and reply. Any exception from these steps lands in the
	 * catch below.
	 */
	protected IXml fetchMetaDataFromServer(String metaDataUrl, String postParameters) {
		
		IXml metaData = null;
		this.clearMessages();
		if ( !this.designerConfigurationIsValid() ) {
			// With invalid configuration, no connection is attempted and the method returns null
			// with exactly one error message.
			this.addErrorMessage(Messages.getString("SqlDbMetaDataService.10"));
		}
		else {
			URL url = null;
			HttpURLConnection connection = null;
			try {
				// Called before the URL is built; anything it throws is handled by the catch below
				// like a network failure.
				DesignerContext.checkWsadPortalServer();
				url = new URL(metaDataUrl);
				connection = (HttpURLConnection)url.openConnection();
				connection.setRequestMethod("POST");
				connection.setInstanceFollowRedirects( true );
				connection.setDoInput(true); // response
				connection.setDoOutput(true); // we need to format & send request
				connection.setUseCaches(false);
				// set headers first
				connection.setRequestProperty("Accept", "application/xml"); 
				connection.setRequestProperty("Accept-Charset", "utf-8");
				connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded; charset=utf-8");

				// now write form
				byte[] requestBody = postParameters.getBytes("UTF-8");
				OutputStream os= connection.getOutputStream();
				os.write( requestBody );
				os.flush();
				os.close();

				// check resp code
				int responseCode = connection.getResponseCode();
				String responseMessage = connection.getResponseMessage();
				// Only status 200 is read; any other code, including other 2xx codes, is treated
				// as a failure.
				if ( responseCode == HttpURLConnection.HTTP_OK ) {
					InputStream is = connection.getInputStream();
					InputStreamReader isr = new InputStreamReader( is, "UTF-8" );
					// Reads in chunks of 1024 chars until read returns -1, so the whole reply is
					// held in memory before parsing.
					int chunkSize = 0;
					char[] responseChunk = new char[1024];
					StringBuffer responseBody = new StringBuffer();
					while ( (chunkSize = isr.read( responseChunk )) != -1) {
						responseBody.append( responseChunk, 0, chunkSize );
					}
					try {
						metaData = XmlUtil.parseXml(responseBody.toString());
					}
					catch ( IOException ioe ) {
						// On a parse failure, the trimmed raw reply is appended after a newline so
						// the user can see what the server sent.
						this.addErrorMessage( Messages.getString("SqlDbMetaDataService.5") + "\n" + responseBody.toString().trim() );
					}
					// Closed only on the normal path; if reading throws, the catch records the
					// error and the finally block still disconnects.
					isr.close();
					is.close();
				}
				else {
					// A non-200 status gives the user a single generic message; the HTTP reason
					// phrase and the status code go only to the log.
					this.addErrorMessage( Messages.getString("SqlDbMetaDataService.7") );
					if ( responseMessage != null ) {
						LogEvent.writeLogEntry( Severity.ERROR, Component.SERVICE, responseMessage );
					}
					LogEvent.writeLogEntry( Severity.ERROR, Component.SERVICE, StringUtil.printf( Messages.getString("SqlDbMetaDataService.6"), Integer.toString(responseCode) ) );
				}

			}
			catch (Throwable t) {
				// Catches Throwable, so JVM errors are also reported this way. The message is the
				// same one used for invalid configuration, and the cause is kept for getThrowable.
				this.addErrorMessage(Messages.getString("SqlDbMetaDataService.10") + "\n");
				this.addThrowable(t);
			}
			finally {
				// Runs on success and on failure whenever a connection was opened.
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		// Still null unless a 200 reply parsed successfully.
		return metaData;
	}

}
