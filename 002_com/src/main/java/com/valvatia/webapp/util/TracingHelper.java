package com.valvatia.webapp.util;

import com.valvatia.webapp.WebApp;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/*
 * This class is used to maintain the list of model actions that have debugging enabled.
 * It also hands out the names of the generated methods that produce the debugging output,
 * so the same text always maps to the same method.
 */


public class TracingHelper {

    // if attribute is set to true, then tracing is enabled on ALL Model Actions 
    // but if an action is listed in "actionsList", then it will be traced with that configuration
    private boolean isAllActionsEnabled = false;
    private boolean logRequestParameters = false;
    
    /**
     * Maps an action name to its TracingAction, for actions traced one by one.
     */
    private Hashtable actionsList = new Hashtable (10);
    
    /**
     * Messages added to every action while all-actions tracing is on.
     */
    private Vector items = new Vector ();
    
    /**
     * Maps message text to a generated method name, one name per distinct text.
     */
    Hashtable  methodNames = new Hashtable (5);
    
    // prefix for tracing method name: <PREFIX><NUMBER>
    public static final String TRACE_METHOD_PREFIX = "_getDebugOutput_";
    
 	/**
 	 * Last number handed out. It starts at 0, so the first name ends in 1.
 	 */
 	public int debugOutputCount = 0;

	
	private TracingHelper() {
	}

	/**
	 * One helper per WebApp, kept as a web app property. With create false, returns null when none
	 * exists yet.
	 */
	public static TracingHelper getInstance (WebApp webApp, boolean create) {
		TracingHelper helper = (TracingHelper)webApp.getProperty("valvatia.DebugTracing");
		if (helper == null && create) {
			helper = new TracingHelper();
			webApp.putProperty ("valvatia.DebugTracing", helper);
		}
		return helper;
	}
    
    //called when tracing is enabled for all actions
    public void enableAllActions (String debugTextMessage) {
    	// Tracing is enabled even for a blank message. The message only adds text.
    	isAllActionsEnabled = true;
    	if (debugTextMessage == null || debugTextMessage.trim().length() == 0)
    		return;
    	items.add (debugTextMessage.trim());
	}
    
    /**
     * Repeated calls for one action add messages to the same entry. A blank message still enables
     * the action.
     */
    public void enableAction (String actionName, String debugTextMessage) {
    	TracingAction tracingAction = (TracingAction)actionsList.get(actionName);
    	
    	if (tracingAction == null) {
    		tracingAction = new TracingAction (actionName);
    		actionsList.put(actionName, tracingAction);
    	}
    	tracingAction.addItem (debugTextMessage);
    }
    
    public void enableLogRequestParameters() {
        logRequestParameters = true;
    }
    
    public boolean isLogRequestParametersEnabled() {
        return logRequestParameters;
    }
    
    public boolean getIsAllActionsEnabled() {
        return isAllActionsEnabled;
    }
    
    public boolean isActionTracingEnabled (String actionName) {
        // Generated debug methods are never traced, even when all actions are enabled.
        if(actionName.startsWith(TRACE_METHOD_PREFIX)) {
        	//make sure a pre/post-processing Action doesn't re-enable tracing
        	return false;
        }
        
	    if (isAllActionsEnabled)
	            return true;

	    if (actionsList.get(actionName) != null) {
	        return true;
	    }
        return false;
	}

	
	
	/**
	 * Return the list of debug text messages for the specified action name.
	 */
	public List getDebugTextMessages (String actionName) {

        Vector vec = null;
        if (isAllActionsEnabled) {
            // Cloned so that adding the action's messages leaves the shared list unchanged.
            // All-actions messages come first. If only the action is traced, its own vector is
            // returned. If neither applies, the result is null.
            vec = (Vector)items.clone();
        }
	    TracingAction tracingAction = (TracingAction)actionsList.get(actionName);
	    if (tracingAction != null) {
	        Vector vec1 = tracingAction.getItems();
	        if (vec == null)
	            return vec1;
	        if (vec1 == null)
	            return vec;
	        vec.addAll(vec1);
	        return vec;
        }        
        return vec;
	}
  
	private static final String NEWLINE = System.getProperty("line.separator", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
	
    //creates a name for the debug output method of the given item
	public String getDebugMethodName (String item) {
		String methodName = (String)methodNames.get(item);
		if (methodName == null) {
			
			// a methodName can not start with a number, so prepend a string to the counter
			// ie. "_getDebugOutput_1"
			methodName = TRACE_METHOD_PREFIX + getMethodNameFromCounter();
			methodNames.put(item, methodName);
		} 
		return methodName;
	}

	private String getMethodNameFromCounter () {
		return new Integer(++debugOutputCount).toString();
	}
	
	public String toString() {
        StringBuffer sb = new StringBuffer (200);
        sb.append("isAllActionsEnabled: ").append(isAllActionsEnabled).append(NEWLINE); //$NON-NLS-1$
        sb.append("logRequestParameters: ").append(logRequestParameters).append(NEWLINE); //$NON-NLS-1$
        sb.append("actionsList: ").append(NEWLINE); //$NON-NLS-1$
        
        for (Enumeration en = actionsList.keys(); en.hasMoreElements ();) {
            sb.append("\t").append(actionsList.get (en.nextElement())).append(NEWLINE); //$NON-NLS-1$
        }

        sb.append("methods: ").append(NEWLINE); //$NON-NLS-1$
        // Lists the all-actions messages.
        for (Enumeration en = items.elements(); en.hasMoreElements ();) {
            sb.append("\t");  //$NON-NLS-1$
            sb.append("method: ").append(en.nextElement()); //$NON-NLS-1$
            sb.append(NEWLINE);
        }
        
        return sb.toString();
	}

  
}
