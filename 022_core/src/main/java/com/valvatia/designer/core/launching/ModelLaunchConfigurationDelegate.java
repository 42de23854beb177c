/*
 * Runs a model preview by opening a generated URL in an external browser process. launch first
 * builds the URL in getRunURL, then resolves the browser command. getRunURL takes host, port,
 * context and servlet either from a status handler or from configuration attributes, then appends
 * the redirect JSP, an optional tracing flag and a redirectTo target ending in the model name.
 * Values the configuration lacks are requested from DebugPlugin status handlers looked up by this
 * plug-in's id and codes 1002 to 1008. The last browser process is held statically and destroyed
 * before a new one starts, so every instance of the delegate shares one running preview.
 */
package com.valvatia.designer.core.launching;

import com.valvatia.designer.core.DesignerCorePlugin;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;

public class ModelLaunchConfigurationDelegate implements ILaunchConfigurationDelegate, IModelLaunchConfigurationConstants {

    /**
     * Static, so it is shared by all delegate instances and survives between launches.
     */
    private static Process process;
    /**
     * Set only after both exec and newProcess succeed.
     */
    private static String lastUrl;
    
    
    /**
     * @see ILaunchConfigurationDelegate#launch(ILaunchConfiguration, String, ILaunch, IProgressMonitor)
     */
    public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
        // The finally block calls monitor.done even when a CoreException or the cancel check ends
        // the launch early.
        try {
        	if (monitor == null) {
        		monitor = new NullProgressMonitor();
        	}
        	monitor.beginTask(Messages.getString("ModelLaunchConfigurationDelegate.Running_model..._1"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
        	String runURL = getRunURL(configuration, monitor);
        	
        	String browserCommand = getBrowserCommand(configuration);
     
        	// Checked only after the URL and command are resolved, so a cancel leaves the previous
        	// process untouched.
        	if (monitor.isCanceled())
        		return;
        	
        	// Kill the running process
        	boolean running = isStillRunning();
        	if (running) {
        		process.destroy();
        	}
        	
        	// Create the new process
        	try {
        		// The array form of exec passes the URL as a single argument without a shell, so
        		// characters such as & in the query stay intact.
        		process = Runtime.getRuntime().exec(new String[] {browserCommand, runURL});
        		DebugPlugin.newProcess(launch, process, Messages.getString("ModelLaunchConfigurationDelegate.0")); //$NON-NLS-1$
        		lastUrl = runURL;
        	} catch (IOException e) {
        		// Logged, not rethrown; process still refers to the process destroyed above and
        		// lastUrl keeps its old value.
        		DesignerCorePlugin.getDefault().log(IStatus.ERROR, Messages.getString("ModelLaunchConfigurationDelegate.Exception_attempting_to_run_model._2"), e); //$NON-NLS-1$
        	}
        } finally {
		    monitor.done();
        }
    }
    
    private String getRunURL(ILaunchConfiguration configuration, 
            IProgressMonitor monitor) throws CoreException {
        
        StringBuffer runURL = new StringBuffer();
        String serverHost = null, serverPort = null, appContext = null, servletName = null;
        // This status carries code 1008 only to find the handler that supplies the ProjectInfo;
        // its message is empty.
        IStatus status = new Status(IStatus.ERROR, DesignerCorePlugin.getUniqueIdentifier(), 1008, "", null);
        IStatusHandler handler = DebugPlugin.getDefault().getStatusHandler(status);
        // The attribute is stored as a string; a missing value defaults to "" and so counts as
        // false.
        boolean useDefault = configuration.getAttribute(ATTR_USE_DEFAULT, "").equalsIgnoreCase(String.valueOf(true)); //$NON-NLS-1$
        
        // If the current active selection is a project, then use the
        // default project launch configuration attributes.
        
        if (useDefault) {
            ProjectInfo info = null;
            if (handler != null) {
                info = (ProjectInfo)handler.handleStatus(status, "");                 //$NON-NLS-1$
            }
            
            // abort always throws, so info is non-null past this check; a missing handler also
            // lands here.
            if (info == null) {
                abort(Messages.getString("ModelLaunchConfigurationDelegate.ProjectError"), new Exception(), 1003); //$NON-NLS-1$
            }
            
            serverHost = info.getHostName();
            serverPort = info.getPort();
            // As in getAppContext, "/" is added only for a non-empty context.
            appContext = info.getAppContext();
            appContext = (appContext == null || appContext.length() == 0) ? "" : appContext + "/"; //$NON-NLS-1$ //$NON-NLS-2$
            servletName = info.getServletName();
        } else {
            serverHost = configuration.getAttribute(ATTR_SERVER_HOST, ""); //$NON-NLS-1$
            serverPort = configuration.getAttribute(ATTR_SERVER_PORT, ""); //$NON-NLS-1$
            appContext = getAppContext(configuration);
            servletName = configuration.getAttribute(ATTR_SERVLET_PATH, ""); //$NON-NLS-1$
        }
        
        // Get the run URL JSP, and append the correct parameters to it
        String redirectJSP = getRedirectJSP(configuration);
        runURL.append("http://"); //$NON-NLS-1$
        runURL.append(serverHost);
        runURL.append(":"); //$NON-NLS-1$
        runURL.append(serverPort);
        runURL.append("/"); //$NON-NLS-1$
        runURL.append(appContext);
        runURL.append(redirectJSP);
        // The default JSP ends in "?", and the trailing "&" separates this flag from redirectTo,
        // so the query relies on the JSP value ending with "?" or "&".
        if (enableTracing(configuration))
            runURL.append("RunWithTracing=true&"); //$NON-NLS-1$
        runURL.append("redirectTo="); //$NON-NLS-1$
        runURL.append("http://"); //$NON-NLS-1$
        runURL.append(serverHost);
        runURL.append(":"); //$NON-NLS-1$
        runURL.append(serverPort);
        runURL.append("/"); //$NON-NLS-1$
        runURL.append(appContext);
        runURL.append(servletName);
        String modelName = getModelName(configuration, monitor);
        if (!modelName.startsWith("/")) //$NON-NLS-1$
            runURL.append("/"); //$NON-NLS-1$
        runURL.append(modelName);
        
        return runURL.toString();
    }

    
    private String getRedirectJSP(ILaunchConfiguration configuration) throws CoreException {
        // The default applies only when the attribute is absent; an attribute set to a blank value
        // aborts with code 1001 below.
        String redirectJSP = configuration.getAttribute(ATTR_REDIRECT_JSP,
                            "factory/designer/preview_webapp.jsp?"); //$NON-NLS-1$
        
        if (redirectJSP == null || redirectJSP.trim().length() == 0)
            abort(Messages.getString("ModelLaunchConfigurationDelegate.Missing_Redirect_JSP_URL"), new Throwable(Messages.getString("ModelLaunchConfigurationDelegate.No_redirect_JSP_URL_found")), 1001); //$NON-NLS-1$
        
        return redirectJSP;
        
    }

    private boolean enableTracing(ILaunchConfiguration configuration) throws CoreException {
        // Any value other than a case-insensitive "true", including a missing attribute, leaves
        // tracing off.
        String enable = configuration.getAttribute(ATTR_ENABLE_TRACING, ""); //$NON-NLS-1$
        if (enable.equalsIgnoreCase("true")) //$NON-NLS-1$
            return true;
        return false;
    }


    private String getAppContext(ILaunchConfiguration configuration) throws CoreException {
        String appContext = ""; //$NON-NLS-1$
        String context = configuration.getAttribute(ATTR_APP_CONTEXT, ""); //$NON-NLS-1$
        // Example: "app" becomes "app/", while an empty context stays "" so the URL gets no double
        // slash.
        if (context != null && context.length() > 0) {
            appContext = context + "/"; //$NON-NLS-1$
        }
        return appContext;
    }


    private String getBrowserCommand(ILaunchConfiguration configuration) throws CoreException {
        String command = configuration.getAttribute(ATTR_BROWSER_COMMAND, ""); //$NON-NLS-1$
        
        // An invalid command goes to the handler for code 1002, and the handler's answer is
        // validated again. If no handler is registered, the invalid command is returned as is.
        if (!validateBrowserCommand(command)) {
           IStatus  status = new Status(IStatus.ERROR, DesignerCorePlugin.getUniqueIdentifier(), 1002, Messages.getString("ModelLaunchConfigurationDelegate.Missing_or_invalid_browser_command"), null);  //$NON-NLS-1$
            IStatusHandler handler = DebugPlugin.getDefault().getStatusHandler(status);
            if (handler != null) {
                command = (String)handler.handleStatus(status, command);
		        if (!validateBrowserCommand(command))
		            throw new CoreException(status); 
		        
            }
      }
        
        return command;
    }


    /**
     * Validates that the browser command is not null or 0 length and 
     * that it is a valid path to an executable.
     * 
     * @param browserCommand
     * @return true if the command names an existing file
     */
    private boolean validateBrowserCommand(String browserCommand) {
        // Only exists() is checked, so a directory path also passes, while a string of spaces
        // fails the trim test.
        boolean isValid = true;
        
        // browserCommand is null or 0 length...
        if (browserCommand == null) 
            isValid = false;
        else if (browserCommand.trim().length() == 0)
            isValid = false;
        else {
        // browserCommand does not exist...
            File f = new File(browserCommand);
            if (!f.exists())
                isValid = false;
        }
        
        return isValid;
    }


    private String getModelName(ILaunchConfiguration configuration, IProgressMonitor monitor) throws CoreException {
        String modelName = null;
        
        boolean useNamedModel = configuration.getAttribute(ATTR_USE_NAMED_MODEL, false);
        if (useNamedModel) {
            modelName = configuration.getAttribute(ATTR_MODEL_NAME, ""); //$NON-NLS-1$
            // Cuts at the last dot of the file name, e.g. "orders.model" gives "orders". A leading
            // dot (index 0) is left in place.
            int dotIndex = modelName.lastIndexOf('.');
            // The dot must come after the last slash, so "dir.v1/orders" keeps its name and
            // "dir.v1/orders.model" becomes "dir.v1/orders".
            if (dotIndex > 0 && dotIndex > modelName.lastIndexOf('/'))
                modelName = modelName.substring(0, dotIndex);
    
            // Code 1005 asks the handler with profiles applied and 1006 without; the model name
            // travels to the handler as the message of the Throwable.
            int statusCode = 1006;
            boolean applyProfiles = configuration.getAttribute(ATTR_RUN_WITH_PROFILES, true);
            if (applyProfiles) 
                statusCode = 1005;
            
            // See if there are any profiles that apply to the model
            IStatus status = new Status(IStatus.ERROR, DesignerCorePlugin.getUniqueIdentifier(), statusCode, "", new Throwable(modelName)); //$NON-NLS-1$
            IStatusHandler handler = DebugPlugin.getDefault().getStatusHandler(status);
            if (handler != null) {
                String appliedProfiles = (String)handler.handleStatus(status, null);
                // The handler's string is appended with no separator, so it must carry its own
                // delimiter.
                if (appliedProfiles != null && appliedProfiles.length() > 0) {
                    modelName = modelName + appliedProfiles;
                }
            }
        } else {
            // Otherwise ask a status handler for the model to run.
            IStatus status =  new Status(IStatus.ERROR, DesignerCorePlugin.getUniqueIdentifier(), 1004, Messages.getString("ModelLaunchConfigurationDelegate.Cannot_run_model_from_current_active_model_editor"), null);  //$NON-NLS-1$
            // Without a named model the handler for code 1004 must name the model. A null or blank
            // answer throws with code 1003, and a missing handler throws the 1004 status.
            IStatusHandler handler = DebugPlugin.getDefault().getStatusHandler(status);
            
            if (handler != null) {
                modelName = (String)handler.handleStatus(status, null);
                if (modelName == null || modelName.trim().length() == 0) {
                    status =  new Status(IStatus.ERROR, DesignerCorePlugin.getUniqueIdentifier(), 1003, Messages.getString("ModelLaunchConfigurationDelegate.Cannot_run_model_from_current_active_model_editor"), null);  //$NON-NLS-1$
                    throw new CoreException(status);
                }
            } else {
                throw new CoreException(status);
            }
        }
        return modelName;
    }

    /**
     * Always throws a CoreException with the given code, so nothing after a call to it runs.
     */
    protected void abort(String message, Throwable exception, int code) throws CoreException {
        throw new CoreException(new Status(IStatus.ERROR, DesignerCorePlugin.getUniqueIdentifier(), code, message, exception));
    }
    
    /**
     * exitValue throws IllegalThreadStateException while the process is still running; a null
     * process counts as not running.
     */
    private static boolean isStillRunning() {
    	if (process != null) {
	    	try {
	    		process.exitValue();
	    	} catch (IllegalThreadStateException e) {
	    		return true;
	    	}
   	
    	}
    	return false;
    }}
