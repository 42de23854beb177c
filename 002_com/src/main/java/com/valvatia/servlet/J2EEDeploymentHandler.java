package com.valvatia.servlet;

import com.valvatia.BSBootstrapConfig;
import com.valvatia.util.StringUtil;

import java.io.File;
import java.util.Enumeration;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * The Deployment Handler servlet.
 * 
 */

public class J2EEDeploymentHandler extends HttpServlet
{
	private static final boolean CLASSDEBUG = false;


	/**
	 * Static and never reset. Once set, from the init parameter or an override, later calls keep
	 * this value.
	 */
	private static String appContext = null;
	
	/**
	 * This is the web application init parameter.  This parameter
     * should point to the web application context
	 */
	public static final String APP_CONTEXT_PARAM_NAME
	       = "valvatia.appContext";


    /**
     * Indicates whether the runtime properties have been set for 
     * Valvatia.
     */
    protected static boolean runtimePropertiesSet = false;


    /**
     * Log a message.
     *
     * @param context the servlet context associated with this servlet. 
     *    If specified, the log message will also be sent to the servlet log file
     *    associated with this servlet context.
     */
    protected static void log( ServletContext context, String message )
    {
        // if context unspecified, only print the message to the console
        if ( context == null )
        {
            System.out.println( message );
        }
        else 
        {
            System.out.println( message );
            context.log( message );
        }
    }


    /**
     * Initialize the root directory and application context for the runtime,    
     * by reading the specified initialization parameters.
     * The root directory is set from the root directory of the servlet.
     * In addition, detect what J2EE server container the app is running in.
     *
     * <p>
     * These parameters must be set as initialization parameters in the
     * web.xml file before the application using this method is loaded.
     * </p>
     */
    public void init() 
    throws ServletException
    {
        // This unsynchronized check only skips the call; setRuntimeProperties checks the flag
        // again under its class lock.
        if( !runtimePropertiesSet )
        {
            setRuntimeProperties( getServletConfig() );
            
        }
    }




    /**
     * Initialize the root directory and application context
     * for the runtime, by reading the specified initialization parameters.
     * The root directory is set from the root directory of the servlet.
     * In addition, detect what J2EE server container the app is running in.
     *
     * <p>
     * These parameters must be set as initialization parameters in the
     * web.xml file before the application using this method is loaded.
     * </p>
     * @param config The servlet config object
     */
    public static synchronized
    void setRuntimeProperties ( ServletConfig config )
    throws ServletException
    {

        // Check if this has been done before; if yes, just return.
        if ( runtimePropertiesSet )
        {
            return;
        }

        // If we're doing this for the first time, do the following ...

        // Check the servlet config object for being null
        ServletContext context =
            ( config == null ) ? null : config.getServletContext();
        // context is computed before this test, so when config is null the message goes to the
        // console only.
        if ( config == null )
        {
            String message = Messages.getString( "J2EEDeploymentHandler.0" );
            message += " " + Messages.getString( "J2EEDeploymentHandler.1" );
            log( context, message );
            throw new ServletException( message );
        }

        // Check the servlet context object for being null
        if ( context == null )
        {
            String message = Messages.getString( "J2EEDeploymentHandler.2" );
            message += " " + Messages.getString( "J2EEDeploymentHandler.1" );
            log( context, message );
            throw new ServletException( message );
        }

        // Look up the application context;
        // It has to be set as a parameter value
		if(appContext == null)
	        appContext =
	            config.getInitParameter( APP_CONTEXT_PARAM_NAME );
        // An empty string is accepted here; it selects a separate log message further down.
        if ( appContext == null )
        {
            String message = Messages.getString( "J2EEDeploymentHandler.4" );
            message = StringUtil.printf( message, APP_CONTEXT_PARAM_NAME );
            log( context, message );
            throw new ServletException( message );
        }


        // The root directory must always be same as the root directory
        // of the servlet.  The context.getRealPath( "/" ) method gives
        // us the root of this servlet.
        String htmlPath = context.getRealPath( "/" );
        // Per the servlet API, getRealPath returns null when the container cannot map the
        // application to a filesystem path; the runtime needs a real WEB-INF directory.
        if ( htmlPath == null )
        {
            String message = Messages.getString( "J2EEDeploymentHandler.6" );
            message += " " + Messages.getString( "J2EEDeploymentHandler.1" );
            log( context, message );
            throw new ServletException( message );
        }
        if ( htmlPath.length() <= 0 )
        {
            String message = Messages.getString( "J2EEDeploymentHandler.8" );
            message += " " + Messages.getString( "J2EEDeploymentHandler.1" );
            log( context, message );
            throw new ServletException( message );
        }
        String rootDirectory;
        // Avoids a doubled separator, so "/opt/app/" becomes "/opt/app/WEB-INF", as does
        // "/opt/app".
        if ( htmlPath.endsWith( File.separator ) )
            rootDirectory = htmlPath + "WEB-INF";
        else
            rootDirectory = htmlPath +  File.separator + "WEB-INF";

	// fail if the builder UI library is present in the web application
	File builderui = new File(rootDirectory + File.separator + "clientLibs/builderui.jar");
 	if(builderui.exists())
	{
            String message = Messages.getString( "J2EEDeploymentHandler.23" );
            message += " " + Messages.getString( "J2EEDeploymentHandler.1" );
            log( context, message );
            throw new ServletException( message );
        }

        // Check the servlet context info
        String originalServerInfo = context.getServerInfo();
        if ( originalServerInfo == null )
        {
            String message = Messages.getString( "J2EEDeploymentHandler.10" );
            message += " " + Messages.getString( "J2EEDeploymentHandler.1" );
            log( context, message );
            throw new ServletException( message );
        }
        if ( originalServerInfo.length() == 0 )
        {
            String message = Messages.getString( "J2EEDeploymentHandler.12" );
            message += " " + Messages.getString( "J2EEDeploymentHandler.1" );
            log( context, message );
            throw new ServletException( message );
        }
        // Lowercased, so the patterns in the init parameters must match lowercase text.
        String serverInfo = originalServerInfo.toLowerCase();
        
        // We're definitely hosted
        String hostedContainer = "true";
        
        // Set the defaults, if nothing can be determined here
		String containerProvider = "Unknown";
		String containerImplementation = "Unknown";
		String containerVersion = "Unknown";

		// try the match supplied in config file
		String key = null;
		boolean found = false;

		// Any init parameter ending in ".string" holds a regular expression for the server info.
		// The first match wins, and the enumeration order is whatever the container supplies.
		for(Enumeration e=config.getInitParameterNames();e.hasMoreElements();)
		{
			key = (String)e.nextElement();

			// skip ahead if we don't care about this one
			if(!key.endsWith(".string"))
				continue;

			// get the value and try for a match
			String versStr = config.getInitParameter(key);

			// skip if there was no value
			if(versStr == null || versStr.equals(""))
				continue;

			try
			{
				// Pattern.matches must match the whole string. For example, ".*server/1.*" matches
				// "server/1.0", but "server" alone does not.
				if(Pattern.matches(versStr, serverInfo))
				{
					found = true;

					break;
				}
			}
			catch(Exception ex)
			{
				// An invalid pattern, which raises PatternSyntaxException, is logged and skipped;
				// deployment continues.
				String message = StringUtil.printf(Messages.getString("J2EEDeploymentHandler.14"), key, versStr);
				log(context, message);
			}
		}

		if(found)
		{
			// check the container and get the details
			String appserver = null;

			// key still holds the matching name because the loop broke on it. "srv.string" yields
			// "srv", whose ".implementation" and ".provider" parameters are then read.
			if(key != null)
				appserver = key.substring(0, key.indexOf(".string"));

			if(appserver != null && !appserver.equals(""))
			{
				String impl = config.getInitParameter(appserver + ".implementation");

				if(impl != null)
					containerImplementation = impl;

				String prov = config.getInitParameter(appserver + ".provider");

				if(prov != null)
					containerProvider = prov;
			}
		}

        // Import relevant properties into the bootstrap config object
        BSBootstrapConfig bootstrapConfig = BSBootstrapConfig.getInstance();
        // Nothing is published until every check above has passed, so a failed call leaves these
        // bootstrap properties unset.
        bootstrapConfig.setProperty(
            "valvatia.rootDirectory", rootDirectory );
        bootstrapConfig.setProperty(
            "runtime.appContext", appContext );
        bootstrapConfig.setProperty(
            "runtime.container.hosted", hostedContainer );
        bootstrapConfig.setProperty(
            "runtime.container.provider", containerProvider );
        bootstrapConfig.setProperty(
            "runtime.container.implementation", containerImplementation );
        bootstrapConfig.setProperty(
            "runtime.container.version", containerVersion );
        bootstrapConfig.setProperty(
            "runtime.serverInfo", serverInfo );
            
        // mark the runtime as running on a server
		bootstrapConfig.setProperty(
			"runtime.runningOnServer", "true" );
			
        // log it so it stands out
        String message;
        if(appContext.length() == 0)
        {
	        message = StringUtil.printf(Messages.getString( "J2EEDeploymentHandler.17" ), rootDirectory);
        }
        else
        {
	        message = StringUtil.printf(Messages.getString( "J2EEDeploymentHandler.18" ), rootDirectory, appContext);
		}
        // The done-flag below is set only after everything succeeds, so any exception above leaves
        // it false and a later call retries the whole sequence.
        log( context, message );
        
        // done
        runtimePropertiesSet = true;
    }


    /**
     * Initialize the root directory and application context
     * for the runtime, by reading the specified initialization parameters.
     * In addition, detect what J2EE server container the app is running in.
     *
     * <p>
     * This method takes the root directory as a parameter, and assumes that
     * the application context is set as an initialization parameter.
     * </p>
     * @param config The servlet config object
     * @param rootDirectory The full path to the web application context's
     *     WEB-INF directory.  This must NOT be null.
     */
    public static synchronized
    void setRuntimeProperties(
        ServletConfig config, String rootDirectory )
    throws ServletException
    {
        setRuntimeProperties( config, rootDirectory, null );
    }


    /**
     * Initialize the root directory and application context
     * for the runtime, by reading the specified initialization parameters.
     * In addition, detect what J2EE server container the app is running in.
     *
     * <p>
     * This method takes the root directory as a parameter, and uses the
     * application context from the initialization parameters unless one
     * is supplied.
     * </p>
     * @param config The servlet config object
     * @param rootDirectory The full path to the web application context's
     *     WEB-INF directory.  This must NOT be null.
     * @param appCtxt overrides context, if supplied
     */
    public static synchronized
    void setRuntimeProperties(
        ServletConfig config,  String rootDirectory, String appCtxt )
    throws ServletException
    {
		// Stored before delegating, because the delegate reads the init parameter only while
		// appContext is still null.
		if(appCtxt != null)
			appContext = appCtxt;

        // to keep things simple, the first thing we do is go ahead
        // and do everything the above method would do first.
        setRuntimeProperties( config );

        // Check the servlet context object for being null
        ServletContext context =
            ( config == null ) ? null : config.getServletContext();

        // Now, do the special thing in this method, which is set the
        // root directory.
        if ( rootDirectory == null )
        {
            // Checked after the delegate has run, so the delegate has already published its own
            // derived root directory at this point.
            String message = Messages.getString( "J2EEDeploymentHandler.20" );
            message += " " + Messages.getString( "J2EEDeploymentHandler.1" );
            log( context, message );
            throw new ServletException( message );
        }
        File file = new File( rootDirectory );
        if ( ! file.isDirectory() )
        {
            String message = StringUtil.printf(
                Messages.getString( "J2EEDeploymentHandler.22" ),
                rootDirectory );
            message += " " + Messages.getString( "J2EEDeploymentHandler.1" );
            log( context, message );
            throw new ServletException( message );
        }

        // Import relevant properties into the bootstrap config object
        BSBootstrapConfig bootstrapConfig = BSBootstrapConfig.getInstance();
        // Overwrites the root directory derived from getRealPath. This runs on every call, even
        // after the runtime properties were first set.
        bootstrapConfig.setProperty(
            "valvatia.rootDirectory", rootDirectory );


    }
}
