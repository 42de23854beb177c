/*
 * Turns one builder call into the web-app members that supply a JNDI DataSource helper at run
 * time, after checking the inputs and, if asked, whether the DataSource can be reached.
 * doBuilderCall reads each input through suppressBlankString and reports incoherent input pairs
 * and bad timeouts. When VerifyConnectivity is true it calls verifyRemoteDataSourceConnectivity at
 * design time or verifyDataSourceConnectivity otherwise, and copies their Message elements onto
 * the builder call. It then adds a hidden create method, a non-persisted linked object variable
 * that uses that method to instantiate itself, and a hidden refresh method that passes the
 * connection, timeout and event inputs to the helper. Last, it may declare a shared event and then
 * exports the builder's inputs.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.EventDeclaration;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.SqlBuilderComm;
import com.valvatia.builders.webapp.methods.SqlDbMetaDataService;
import com.valvatia.builders.webapp.methods.SqlUtilities;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Iterator;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.ConfigurationException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.NoInitialContextException;
import javax.naming.ServiceUnavailableException;
import javax.sql.DataSource;

/**
 * Stateless apart from constants, so one instance can serve any number of builder calls; all
 * per-call data arrives through the doBuilderCall arguments.
 */
public class SqlDataSourceBuilder implements WebAppBuilder
{
	/**
	 * Class that the generated create method instantiates and the generated refresh method takes
	 * as its argument; the linked variable itself is typed by helperInterfaceClass.
	 */
	public static final String helperClass = "com.valvatia.builders.webapp.methods.SqlDataSourceHelper";
	public static final String helperInterfaceClass = "com.valvatia.builders.webapp.methods.SqlDataSource";
	
	/**
	 * Used as both the declaration name and the event name when the event is declared; the
	 * presence of a web-app method named eventFireMethod decides whether that declaration happens.
	 */
	public static final String eventName = "SqlDataSourceBuilderEvent";
	public static final String eventFireMethod = "fireTargetedSqlDataSourceBuilderEvent";
	/**
	 * Public names for the two event subtypes; the declared event carries a String argument called
	 * eventSubtype.
	 */
	public static final String acquireEventSubtypeName = "Acquire";
	public static final String releaseEventSubtypeName = "Release";
	/**
	 * Attached only to the combined error message in showMessages, not to warnings or to the
	 * messages added by doBuilderCall.
	 */
	private final String CHEAT_SHEET_ID = "designercheatsheets.SqlBldrConnHelp";
	
	/**
	 * Silently ignores a null call or a null message; anything it reports is always logged at
	 * error severity.
	 */
	protected void showMessage( BuilderCall builderCall, String message )
	{
		if ( builderCall != null && message != null ) {
			builderCall.addMessage( BuilderCall.SEVERITY_ERROR, message );
		}
	}
	
	/**
	 * Combines each iterator's items into a single message per severity, each item followed by a
	 * space, so the warnings "A" and "B" become one warning "A B ". Both iterators are drained,
	 * and builderCall must not be null when either has items.
	 */
	protected void showMessages( BuilderCall builderCall, Iterator warningMessages, Iterator errorMessages )
	{
		if ( warningMessages != null && warningMessages.hasNext() ) {
			StringBuffer warnings = new StringBuffer( 50 );
			while ( warningMessages.hasNext() ) {
				warnings.append( warningMessages.next() ).append( " " );
			}
			builderCall.addMessage( BuilderCall.SEVERITY_WARNING, warnings.toString() );
		}
		if ( errorMessages != null && errorMessages.hasNext() ) {
			StringBuffer errors = new StringBuffer( 50 );
			while ( errorMessages.hasNext() ) {
				errors.append( errorMessages.next() ).append( " " );
			}
			builderCall.addMessage( BuilderCall.SEVERITY_ERROR, errors.toString(), CHEAT_SHEET_ID );
		}
	}
	
	/**
	 * Builds a child such as <Message Severity="Error">text</Message>; doBuilderCall later reads
	 * the Severity attribute case-insensitively, so callers pass "Warning" or "Error".
	 */
	protected void addVerificationMessage( IXml messageList, String severity, String message )
	{
		IXml xmlMessage = XmlUtil.create( "Message" );
		xmlMessage.setAttribute( "Severity", severity );
		xmlMessage.setText( message );
		messageList.addChildElement( xmlMessage );
	}
	
	/**
	 * Used at design time: returns null and adds a warning straight to builderCall when any input
	 * is indirect; otherwise it returns whatever the service invocation returns, which
	 * doBuilderCall reads as a list of Message children.
	 */
	protected IXml verifyRemoteDataSourceConnectivity( WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs )
	{
		IXml metaData = null;

		// Gather the inputs that are to be verified remotely
		String dataSourceName = suppressBlankString( builderInputs.getString( "DataSourceName", null ) );
		String dataSourceUser = suppressBlankString( builderInputs.getString( "DataSourceUser", null ) );
		String dataSourcePassword = suppressBlankString( builderInputs.getString( "DataSourcePassword", null ) );
		String jndiContextFactory = suppressBlankString( builderInputs.getString( "JndiContextFactory", null ) );
		String jndiUrl = suppressBlankString( builderInputs.getString( "JndiUrl", null ) );
		String jndiSecurityPrincipal = suppressBlankString( builderInputs.getString( "JndiSecurityPrincipal", null ) );
		String jndiSecurityCredentials = suppressBlankString( builderInputs.getString( "JndiSecurityCredentials", null ) );
		// An input counts as indirect only when it is non-null and begins with "${", for example
		// "${x}"; blank inputs have already been turned into null and so never count.
		boolean indirectValuesAreUsed = 
			( ( dataSourceName != null && dataSourceName.startsWith( "${" ) ) || ( dataSourceUser != null && dataSourceUser.startsWith( "${" ) ) || ( dataSourcePassword != null && dataSourcePassword.startsWith( "${" ) ) || ( jndiContextFactory != null && jndiContextFactory.startsWith( "${" ) ) || ( jndiUrl != null && jndiUrl.startsWith( "${" ) ) || ( jndiSecurityPrincipal != null && jndiSecurityPrincipal.startsWith( "${" ) ) || ( jndiSecurityCredentials != null && jndiSecurityCredentials.startsWith( "${" ) ) );
		if ( indirectValuesAreUsed ) {
			builderCall.addMessage( BuilderCall.SEVERITY_WARNING, Messages.getString("SqlDataSourceBuilder.One_or_more_builder_inputs_are_based_upon_indirect_references;_connectivity_to_the_DataSource_cannot_be_verified_16") ); //$NON-NLS-1$
		} else {
			// Add the builder inputs to the SqlDbMetaDataService
			SqlDbMetaDataService serviceInstance = SqlDbMetaDataService.getVerifyDataSourceServiceInstance();
			serviceInstance.addParameter( "ds_DataSourceName",          dataSourceName );
			serviceInstance.addParameter( "ds_JndiContextFactory",      jndiContextFactory );
			serviceInstance.addParameter( "ds_JndiUrl",                 jndiUrl );
			serviceInstance.addParameter( "ds_JndiSecurityPrincipal",   jndiSecurityPrincipal );
			serviceInstance.addParameter( "ds_JndiSecurityCredentials", jndiSecurityCredentials );
			serviceInstance.addParameter( "ds_DataSourceUser",          dataSourceUser );
			serviceInstance.addParameter( "ds_DataSourcePassword",      dataSourcePassword );

			// Execute the service and collect the results
			metaData = serviceInstance.invoke();
			
			// Copy the warning and error messages onto the local build
			showMessages( builderCall, serviceInstance.getWarningMessages(), serviceInstance.getErrorMessages() );
		}

		return metaData;
	}
	
	/**
	 * Never returns null. Each failure path adds one message and returns at once, so the result
	 * holds at most one Message; an empty VerificationMessages element means every check passed.
	 * The checks run in order: indirect inputs, factory class load, context creation, lookup, type
	 * check, default connection, then the user connection.
	 */
	protected IXml verifyDataSourceConnectivity( BuilderInputs builderInputs )
	{
		IXml verificationMessages = XmlUtil.create( "VerificationMessages" );

		// Gather the inputs locally from the current WebApp being processed
		String dataSourceName = suppressBlankString( builderInputs.getString( "DataSourceName", null ) );
		String dataSourceUser = suppressBlankString( builderInputs.getString( "DataSourceUser", null ) );
		String dataSourcePassword = suppressBlankString( builderInputs.getString( "DataSourcePassword", null ) );
		String contextFactory = suppressBlankString( builderInputs.getString( "JndiContextFactory", null ) );
		String jndiUrl = suppressBlankString( builderInputs.getString( "JndiUrl", null ) );
		String jndiPrincipal = suppressBlankString( builderInputs.getString( "JndiSecurityPrincipal", null ) );
		String jndiCredentials = suppressBlankString( builderInputs.getString( "JndiSecurityCredentials", null ) );
		
		// First up, if any of the inputs are indirections, then log a warning message and exit
		boolean indirectValuesAreUsed = 
			( ( dataSourceName != null && dataSourceName.startsWith( "${" ) ) || ( dataSourceUser != null && dataSourceUser.startsWith( "${" ) ) || ( dataSourcePassword != null && dataSourcePassword.startsWith( "${" ) ) || ( contextFactory != null && contextFactory.startsWith( "${" ) ) || ( jndiUrl != null && jndiUrl.startsWith( "${" ) ) || ( jndiPrincipal != null && jndiPrincipal.startsWith( "${" ) ) || ( jndiCredentials != null && jndiCredentials.startsWith( "${" ) ) );
		if ( indirectValuesAreUsed ) {
			addVerificationMessage( verificationMessages, "Warning", Messages.getString("SqlDataSourceBuilder.One_or_more_builder_inputs_are_based_upon_indirect_references;_connectivity_to_the_DataSource_cannot_be_verified_26") ); //$NON-NLS-1$
			return verificationMessages;
		}
		
		// Now, if the contextFactory is not given, then the default must be used (specified by the java.naming.factory.initial
		// system property); if the contextFactory input is given, that class must be in the classpath.
		// In any case, Class.forName must be used.... but not before confirming that the system property will give a non-null
		// class name
		if ( contextFactory == null ) {
			// When the system property is also unset, no class is checked here and the
			// InitialContext constructor decides what happens.
			String globalContextFactory = System.getProperty( "java.naming.factory.initial" );
			try {
				if (globalContextFactory != null) {
                    // Class.forName also initializes the class, so a failing static initializer
                    // shows up here as ExceptionInInitializerError rather than later inside
                    // InitialContext.
                    Class.forName( globalContextFactory );
                }
			} catch (ExceptionInInitializerError eie) {
				// A null detail message falls back to the exception's class name, so the formatted
				// message never shows "null".
				String exceptionMessage = eie.getMessage() == null ? eie.getClass().getName() : eie.getMessage();
				addVerificationMessage( verificationMessages, "Error", StringUtil.printf( Messages.getString("SqlDataSourceBuilder.The_JNDI_context_factory_failed_to_initialize;_the_given_reason_was___32"), exceptionMessage ) ); //$NON-NLS-1$
				return verificationMessages;
			} catch (LinkageError le) {
				String exceptionMessage = le.getMessage() == null ? le.getClass().getName() : le.getMessage();
				addVerificationMessage( verificationMessages, "Error", StringUtil.printf( Messages.getString("SqlDataSourceBuilder.The_JNDI_context_factory_failed_to_link_with_one_or_more_classes;_the_given_reason_was___35"), exceptionMessage ) ); //$NON-NLS-1$
				return verificationMessages;
			} catch (ClassNotFoundException cnfe) {
				addVerificationMessage( verificationMessages, "Error", Messages.getString("SqlDataSourceBuilder.The_JNDI_context_factory_was_not_found_in_the_classpath;_either_the_class_name_is_incorrect_or_the_class_is_missing_from_the_classpath_38") ); //$NON-NLS-1$
				return verificationMessages;
			}
		} else {
			try {
                // Same load check as above, but for the named factory, whose name is included in
                // the message.
                Class.forName( contextFactory );
            } catch (ExceptionInInitializerError eie) {
				String exceptionMessage = eie.getMessage() == null ? eie.getClass().getName() : eie.getMessage();
				addVerificationMessage( verificationMessages, "Error", StringUtil.printf( Messages.getString("SqlDataSourceBuilder.The___JNDI_Context_Factory___named___40"), contextFactory, exceptionMessage ) ); //$NON-NLS-1$
				return verificationMessages;
			} catch (LinkageError le) {
				String exceptionMessage = le.getMessage() == null ? le.getClass().getName() : le.getMessage();
				addVerificationMessage( verificationMessages, "Error", StringUtil.printf( Messages.getString("SqlDataSourceBuilder.The___JNDI_Context_Factory___named___44"), contextFactory, exceptionMessage ) ); //$NON-NLS-1$
				return verificationMessages;
			} catch (ClassNotFoundException cnfe) {
				addVerificationMessage( verificationMessages, "Error", StringUtil.printf( Messages.getString("SqlDataSourceBuilder.The___JNDI_Context_Factory___named___48"), contextFactory ) ); //$NON-NLS-1$
				return verificationMessages;
			}
		}

		// Now gather up all of the inputs that are not null into the JNDI environment
		Context context = null;
		Object jndiObject;
		// Only non-null inputs are put in the map, because Hashtable rejects null values; an input
		// that is left out lets JNDI use its own defaults.
		Hashtable environment = new Hashtable();
		if ( contextFactory != null ) {
            environment.put( Context.INITIAL_CONTEXT_FACTORY, contextFactory );
        }
		if ( jndiUrl != null ) {
            // This literal is the same key as Context.PROVIDER_URL.
            environment.put( "java.naming.provider.url", jndiUrl );
        }
		if ( jndiPrincipal != null ) {
            environment.put( Context.SECURITY_PRINCIPAL, jndiPrincipal );
        }
		if ( jndiCredentials != null ) {
            environment.put( Context.SECURITY_CREDENTIALS, jndiCredentials );
        }
		
		// All set, now create the context and catch the exceptions that can come just from doing that... the context factory
		// might be missing or not in the classpath, the password might be invalid, or some other connectivity error might have
		// occurred
		try {
			context = new InitialContext( environment );
			jndiObject = null;
		} catch (AuthenticationException ae) {
			String exceptionMessage = ae.getExplanation() == null ? ae.getClass().getName() : ae.getExplanation();
			addVerificationMessage( verificationMessages, "Error", StringUtil.printf( Messages.getString("SqlDataSourceBuilder.Authentication_to_the_JNDI_server_failed_(the_inputs_for___Principal___and___Credentails___may_be_invalid);_the_given_reason_was___51"), exceptionMessage ) ); //$NON-NLS-1$
			return verificationMessages;
		} catch (ConfigurationException ce) {
			String exceptionMessage = ce.getExplanation() == null ? ce.getClass().getName() : ce.getExplanation();
			addVerificationMessage( verificationMessages, "Error", StringUtil.printf( Messages.getString("SqlDataSourceBuilder.Configuration_of_the_JNDI_server_is_incorrect_(there_may_be_a_problem_with_one_of_more_of_the_builder_inputs);_the_given_reason_was___54"), exceptionMessage ) ); //$NON-NLS-1$
			return verificationMessages;
		} catch (CommunicationException ce) {
			String exceptionMessage = ce.getExplanation() == null ? ce.getClass().getName() : ce.getExplanation();
			addVerificationMessage( verificationMessages, "Error", StringUtil.printf( Messages.getString("SqlDataSourceBuilder.Communication_with_the_JNDI_server_failed_(there_may_be_a_networking_problem_or_the___JNDI_URL___input_is_invalid);_the_given_reason_was___57"), exceptionMessage ) ); //$NON-NLS-1$
			return verificationMessages;
		} catch (NoInitialContextException nice) {
			String exceptionMessage = nice.getExplanation() == null ? nice.getClass().getName() : nice.getExplanation();
			addVerificationMessage( verificationMessages, "Error", StringUtil.printf( Messages.getString("SqlDataSourceBuilder.The_JNDI_server_cannot_provide_an_initial_context_for_a_lookup_of_the_DataSource;_the_given_reason_was___60"), exceptionMessage ) ); //$NON-NLS-1$
			return verificationMessages;
		} catch (ServiceUnavailableException sue) {
			String exceptionMessage = sue.getExplanation() == null ? sue.getClass().getName() : sue.getExplanation();
			addVerificationMessage( verificationMessages, "Error", StringUtil.printf( Messages.getString("SqlDataSourceBuilder.The_JNDI_server_is_unable_or_unwilling_to_service_any_requests;_the_given_reason_was___63"), exceptionMessage ) ); //$NON-NLS-1$
			return verificationMessages;
		} catch (NamingException ne) {
			String exceptionMessage = ne.getExplanation() == null ? ne.getClass().getName() : ne.getExplanation();
			addVerificationMessage( verificationMessages, "Error", StringUtil.printf( Messages.getString("SqlDataSourceBuilder.Creation_of_the_initial_JNDI_context_failed;_the_given_reason_was___66"), exceptionMessage ) ); //$NON-NLS-1$
			return verificationMessages;
		} catch (Exception e) {
			String exceptionMessage = e.getMessage() == null ? e.getClass().getName() : e.getMessage();
			addVerificationMessage( verificationMessages, "Error", StringUtil.printf( Messages.getString("SqlDataSourceBuilder.Creation_of_the_initial_JNDI_context_failed;_the_given_reason_was___69"), exceptionMessage ) ); //$NON-NLS-1$
			return verificationMessages;
		}

		// The context was created, so the JNDI server was reached with the properties passed in.
		
		// Next up, can the DataSource be found by performing a lookup on the server
		try {
			// A null lookup result is treated as a failure. Each failure path below closes the
			// context on a best-effort basis and ignores close errors, so the verification message
			// is still returned.
			jndiObject = context.lookup( dataSourceName );
			if ( jndiObject == null ) {
				addVerificationMessage( verificationMessages, "Error", StringUtil.printf( Messages.getString("SqlDataSourceBuilder.The_JNDI_lookup_of_DataSource___72"), dataSourceName ) ); //$NON-NLS-1$
				try { context.close(); } catch (Exception ignore) {}
				return verificationMessages;
			}
		} catch (NamingException ne) {
			String exceptionMessage = ne.getExplanation() == null ? ne.getClass().getName() : ne.getExplanation();
			addVerificationMessage( verificationMessages, "Error", StringUtil.printf( Messages.getString("SqlDataSourceBuilder.The_JNDI_lookup_of_DataSource___75"), dataSourceName, exceptionMessage ) ); //$NON-NLS-1$
			try { context.close(); } catch (Exception ignore) {}
			return verificationMessages;
		} catch (Exception e) {
			String exceptionMessage = e.getMessage() == null ? e.getClass().getName() : e.getMessage();
			addVerificationMessage( verificationMessages, "Error", StringUtil.printf( Messages.getString("SqlDataSourceBuilder.The_JNDI_lookup_of_DataSource___79"), dataSourceName, exceptionMessage ) ); //$NON-NLS-1$
			try { context.close(); } catch (Exception ignore) {}
			return verificationMessages;
		}

		// The JNDI lookup of the DataSource name worked; make sure the object that gets returned is a DataSource
		if ( !( jndiObject instanceof DataSource ) ) {
			addVerificationMessage( verificationMessages, "Error", StringUtil.printf( Messages.getString("SqlDataSourceBuilder.The_JNDI_lookup_of_DataSource___83"), dataSourceName, jndiObject.getClass().getName() ) ); //$NON-NLS-1$
			try { context.close(); } catch (Exception ignore) {}
			return verificationMessages;
		}
		
		// It is a DataSource; now get a connection using the DataSource's default user name and password, if it has any
		DataSource dataSource = (DataSource) jndiObject;
		Connection connection = null;
		try {
			// The no-argument connection is tried first, with the DataSource's default
			// credentials; the finally block closes any connection it opened, whether the checks
			// go on or return.
			connection = dataSource.getConnection( );
		} catch (Exception e) {
			String exceptionMessage = e.getMessage() == null ? e.getClass().getName() : e.getMessage();
			addVerificationMessage( verificationMessages, "Error", StringUtil.printf( Messages.getString("SqlDataSourceBuilder.DataSource___87"), dataSourceName, exceptionMessage ) ); //$NON-NLS-1$
			try { context.close(); } catch (Exception ignore) {}
			return verificationMessages;
		} finally {
			if ( connection != null ) {
				try { connection.close(); } catch (Exception ignore) {}
			}
		}
		
		// The default connection was valid; if a DataSource user and password are given, see if they are valid too.
		try {
			// Runs only when both user and password are present; doBuilderCall reports a
			// half-given pair as its own error.
			if ( dataSourceUser != null && dataSourcePassword != null ) {
				connection = dataSource.getConnection( dataSourceUser, dataSourcePassword );
			}
		} catch (Exception e) {
			String exceptionMessage = e.getMessage() == null ? e.getClass().getName() : e.getMessage();
			// The password itself is masked so that it does not end up in the messages
			addVerificationMessage( verificationMessages, "Error", StringUtil.printf( Messages.getString("SqlDataSourceBuilder.DataSource___91"), dataSourceName, dataSourceUser, "********", exceptionMessage ) ); //$NON-NLS-1$
			try { context.close(); } catch (Exception ignore) {}
			return verificationMessages;
		} finally {
			if ( connection != null ) {
				try { connection.close(); } catch (Exception ignore) {}
			}
		}
		
		// Close the context; any Error messages collected above mean the DataSource is not available with the inputs given.
		try { context.close(); } catch (Exception ignore) {}
		return verificationMessages;
	}

	/**
	 * Turns whitespace-only input into null and returns any other value untrimmed: "  " becomes
	 * null, " a " stays " a ", and null stays null.
	 */
	protected String suppressBlankString( String input )
	{
		return ( ( input == null || input.trim().length() != 0 ) ? input : null );
	}
	
	/**
	 * Reports every input problem on the builder call; only an invalid name stops generation,
	 * while the other errors are logged and the methods are still generated.
	 */
	@Override
	public void doBuilderCall( GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs )
	{
		Method method;
		Variable variable;

		String builderName = suppressBlankString( builderInputs.getString( "Name", null ) );
		// The name forms the method and variable names generated below, so nothing is generated
		// unless it is a valid Java identifier.
		if ( !StringUtil.isJavaIdentifier( builderName ) ) {
			builderCall.addMessage( BuilderCall.SEVERITY_ERROR, StringUtil.printf( Messages.getString("SqlDataSourceBuilder.The_builder_name___96"), builderName ) ); //$NON-NLS-1$
			return;
		}
		String dataSourceName = suppressBlankString( builderInputs.getString( "DataSourceName", null ) );
		String verifyConnectivity = suppressBlankString( builderInputs.getString( "VerifyConnectivity", null ) );
		String dataSourceUser = suppressBlankString( builderInputs.getString( "DataSourceUser", null ) );
		String dataSourcePassword = suppressBlankString( builderInputs.getString( "DataSourcePassword", null ) );
		String loginTimeout = suppressBlankString( builderInputs.getString( "LoginTimeout", null ) );
		String acquireTimeout = suppressBlankString( builderInputs.getString( "AcquireTimeout", null ) );
		String contextFactory = suppressBlankString( builderInputs.getString( "JndiContextFactory", null ) );
		String jndiUrl = suppressBlankString( builderInputs.getString( "JndiUrl", null ) );
		String jndiPrincipal = suppressBlankString( builderInputs.getString( "JndiSecurityPrincipal", null ) );
		String jndiCredentials = suppressBlankString( builderInputs.getString( "JndiSecurityCredentials", null ) );
		String logServerStats = SqlUtilities.enableGlobalServerStatistics ? "true" : suppressBlankString( builderInputs.getString( "LogServerStats", null ) ); // if global enable, then force this true
		String fireAcquireEvents = suppressBlankString( builderInputs.getString( "FireAcquireEvents", null ) );
		String fireReleaseEvents = suppressBlankString( builderInputs.getString( "FireReleaseEvents", null ) );

		// Validate the inputs to ensure that they are coherently provided
		if ( jndiPrincipal == null && jndiCredentials != null ) {
			builderCall.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString("SqlDataSourceBuilder.The___Principal___input_must_be_given_when___Credentials___is_given_98") ); //$NON-NLS-1$
		} else if ( jndiPrincipal != null && jndiCredentials == null ) {
			builderCall.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString("SqlDataSourceBuilder.The___Credentials___input_must_be_given_when___Principal___is_given_99") ); //$NON-NLS-1$
		}
		if ( dataSourceUser == null && dataSourcePassword != null ) {
			builderCall.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString("SqlDataSourceBuilder.The___DataSource_User___input_must_be_given_when___DataSource_Password___is_given_100") ); //$NON-NLS-1$
		} else if ( dataSourceUser != null && dataSourcePassword == null ) {
			builderCall.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString("SqlDataSourceBuilder.The___DataSource_Password___input_must_be_given_when___DataSource_User___is_given_101") ); //$NON-NLS-1$
		}
		// The validated values replace the raw strings and are later emitted as Integer references
		// in the refresh method.
		loginTimeout = SqlUtilities.validateZeroOrGreater( builderCall, loginTimeout, Messages.getString("SqlDataSourceBuilder.If_given,_the___Login_Timeout___input_must_be_a_number_greater_than_or_equal_to_zero_102"), null ); //$NON-NLS-1$
		acquireTimeout = SqlUtilities.validateZeroOrGreater( builderCall, acquireTimeout, Messages.getString("SqlDataSourceBuilder.If_given,_the___Acquire_Timeout___input_must_be_a_number_greater_than_or_equal_to_zero_103"), null ); //$NON-NLS-1$
		
		// If the user has specified to verify connectivity then do so remotely when at design time, or locally when at run time.
		if ( Boolean.valueOf( verifyConnectivity ).booleanValue() ) {
			// At design time the result may be null (indirect inputs), which the null check below
			// handles; the local check always returns a list.
			IXml verificationMessages = genContext.isDesignTime() ? verifyRemoteDataSourceConnectivity( webApp, builderCall, builderInputs ) : verifyDataSourceConnectivity( builderInputs );
			if ( verificationMessages != null ) {
				Iterator i = verificationMessages.getChildren().iterator();
				while ( i.hasNext() ) {
					IXml xmlMessage = (IXml) i.next();
					// Severity 2 is a warning, 1 an error
					int severity = ( "Warning".equalsIgnoreCase( xmlMessage.getAttribute( "Severity" ) ) ? 2 : 1 );
					builderCall.addMessage( severity, xmlMessage.getText() );
				}
			}
			
			// At run time, store the verificationMessages in a variable called <BuilderName>_status
			if ( !genContext.isDesignTime() ) {
				// For a builder named "myDs" this adds an XMLData variable "myDs_status" holding
				// the list, which is empty when every check passed.
				String variableName = builderName + "_status";
				Variable statusVariable = webApp.addVariable( variableName, "XMLData" );
				statusVariable.setValue( verificationMessages );
			}
		}

		// Create the method to create the helper to interact with the service
		String createHelperMethodName = builderName + "_createHelper";
		String refreshHelperMethodName = builderName + "_refreshHelper";

		method = webApp.addMethod( createHelperMethodName );
		method.addImport( helperClass );
		method.setReturnType( "Object" );
		
		// The generated body creates the helper, gives it the builder name and the refresh method
		// name, calls initialize with webAppAccess, and returns it.
		StringBuffer methodBody = new StringBuffer( "{\n" );
		methodBody.append( "  " ).append( helperClass ).append( " helper = new " ).append( helperClass ).append( "();\n" );
		methodBody.append( "  helper.setName( \"" ).append( builderName ).append( "\" );\n" );
		methodBody.append( "  helper.setRefreshMethodName( \"" ).append( refreshHelperMethodName ).append( "\" );\n" );
		methodBody.append( "  helper.initialize( webAppAccess );\n" );
		methodBody.append( "  return helper;\n}" );
		method.setBody( methodBody.toString() );
		method.setHidden( true );
		
		// Create a linked object variable that will be used to hold the instance of the SqlDataSourceHelper
		variable = webApp.addLinkedObjectVariable( builderName, helperInterfaceClass );
		variable.setInstantiateMethod( createHelperMethodName );
		variable.setPersistFlag( Variable.PERSIST_NOTPERSISTED );

		// Create the method to refresh the helper
		method = webApp.addMethod( refreshHelperMethodName );
		method.addImport( helperClass );
		method.setReturnType( "void" );
		// The generated method takes the helper as its argument instead of reading the linked
		// variable.
		method.addArgument( "helper", helperClass );
		
		// The refresh method simply assigns the builder inputs to the helper
		methodBody = new StringBuffer( "{\n" );
		// Each input is emitted through generateIndirectReference with a target type (String,
		// Integer or Boolean), so the generated code deals with both plain and "${"-style values.
		methodBody.append( "  " ).append( "helper.setDataSourceName( " ).append( webApp.generateIndirectReference( dataSourceName, "String" ) ).append( " );\n" );
		methodBody.append( "  " ).append( "helper.setContextFactory( " ).append( webApp.generateIndirectReference( contextFactory, "String" ) ).append( " );\n" );
		methodBody.append( "  " ).append( "helper.setJndiUrl( " ).append( webApp.generateIndirectReference( jndiUrl, "String" ) ).append( " );\n" );
		methodBody.append( "  " ).append( "helper.setPrincipal( " ).append( webApp.generateIndirectReference( jndiPrincipal, "String" ) ).append( " );\n" );
		methodBody.append( "  " ).append( "helper.setCredentials( " ).append( webApp.generateIndirectReference( jndiCredentials, "String" ) ).append( " );\n" );
		methodBody.append( "  " ).append( "helper.setDataSourceUser( " ).append( webApp.generateIndirectReference( dataSourceUser, "String" ) ).append( " );\n" );
		methodBody.append( "  " ).append( "helper.setDataSourcePassword( " ).append( webApp.generateIndirectReference( dataSourcePassword, "String" ) ).append( " );\n" );
		methodBody.append( "  " ).append( "helper.setLoginTimeout( " ).append( webApp.generateIndirectReference( loginTimeout, "Integer" ) ).append( " );\n" );
		methodBody.append( "  " ).append( "helper.setAcquireTimeout( " ).append( webApp.generateIndirectReference( acquireTimeout, "Integer" ) ).append( " );\n" );
		methodBody.append( "  " ).append( "helper.setLogServerStats( " ).append( webApp.generateIndirectReference( logServerStats, "Boolean" ) ).append( " );\n" );
		methodBody.append( "  " ).append( "helper.setFireAcquireEvents( " ).append( webApp.generateIndirectReference( fireAcquireEvents, "Boolean" ) ).append( " );\n" );
		methodBody.append( "  " ).append( "helper.setFireReleaseEvents( " ).append( webApp.generateIndirectReference( fireReleaseEvents, "Boolean" ) ).append( " );\n" );
		methodBody.append( "}" );
		method.setBody( methodBody.toString() );
		method.setHidden( true );
		
		// This builder can optionally fire an event when a connection is acquired or released; declare it once
		boolean eventUndefined = ( webApp.getMethod( eventFireMethod ) == null );
		// Reads the event flags with getBoolean and a default of false, rather than from the
		// string inputs used in the refresh method.
		if ( eventUndefined && ( builderInputs.getBoolean( "FireAcquireEvents", false ) || builderInputs.getBoolean( "FireReleaseEvents", false ) ) ) {
			// The event signature has three arguments: builderName (String), eventSubtype (String)
			// and connection (Object).
			IXml arguments = XmlUtil.create( "Arguments" );

			IXml directionArgument = arguments.addChildElement( "Argument" );
			directionArgument.addChildWithText( "Name", "builderName" );
			directionArgument.addChildWithText( "Type", "String" );

			IXml eventSubtypeArgument = arguments.addChildElement( "Argument" );
			eventSubtypeArgument.addChildWithText( "Name", "eventSubtype" );
			eventSubtypeArgument.addChildWithText( "Type", "String" );

			IXml connectionArgument = arguments.addChildElement( "Argument" );
			connectionArgument.addChildWithText( "Name", "connection" );
			connectionArgument.addChildWithText( "Type", "Object" );
			
			// The event is declared by running EventDeclaration as a nested builder with this
			// call's builderCall and genContext, so any messages it adds go to this call.
			EventDeclaration event = new EventDeclaration( builderCall, genContext );
			event.setName( eventName );
			event.setEventName( eventName );
			event.setArguments( arguments );
			event.invokeBuilder();
		}

		// Export this builder and its inputs
		SqlBuilderComm.export( webApp, builderName, builderInputs );
	}
}
