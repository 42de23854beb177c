package com.valvatia.webapp.structures;

import com.valvatia.BSConfig;
import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.ExemplarManager;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.VariableProcessor;
import com.valvatia.webapp.WebAppAccess;

import javax.servlet.http.HttpServletRequest;

/**
 * Factory to return a VariableProcessor. The default is return no processor,
 * but a delegate may be plugged in at runtime by setting a BSConfig property
 * "valvatia.variable.processor".
 */
public class VariableProcessorFactory {
	/**
	 * A processor is loaded only when running on a server and this property is non-empty. Without
	 * one, every notification is skipped.
	 */
	private final static String VARIABLE_PROCESSOR = "valvatia.variable.processor";
	private static volatile VariableProcessorFactory instance = null;
	private VariableProcessor variableProcessor = null;	
	private int stats = ServerStats.addServerStatsEvent("VariableProcessor");
	private String vpname = null;

	protected VariableProcessorFactory() {
		if (BSConfig.isRunningOnServer()) {
			// if a delegate is defined, use it
			String vpClass = BSConfig.getProperty(VARIABLE_PROCESSOR, null);
			if (!StringUtil.isEmpty(vpClass)) {
				try {
					// If the class cannot be created or cast, the error is logged and the factory
					// runs with no processor. vpname is set only after a successful load.
					variableProcessor = (VariableProcessor)ExemplarManager.getClassInstance(vpClass);
					vpname = variableProcessor.getClass().getName();					
				} catch (Throwable cex) {
					LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, cex);
				}
			}
		}
	}	

	/**
	 * getInstance reads the volatile field without a lock. This method checks again under the
	 * lock, so only one factory is created.
	 */
	public static synchronized void initialize() {
		if (instance == null)
			instance = new VariableProcessorFactory();
	}

	public static VariableProcessorFactory getInstance() {
		if (instance == null)
			initialize();
		return instance;
	}

	/**
	 * Notify the variableProcessor that an request has begun.
	 */
	public static void processRequestBegin(WebAppAccess webAppAccess) {
		if (isVariableProcessorConfigured()) {
			// Elapsed milliseconds are logged against the "VariableProcessor" stats event, with
			// the processor class name and the call name. The instance field can be read directly
			// because getInstance has already created it.
			long tm1 = System.currentTimeMillis();	
			getInstance().variableProcessor.processRequestBegin(new VariableProcessorContextImpl(webAppAccess));
			long tm2 = System.currentTimeMillis();				
			ServerStats.logTimedEvent(instance.stats, (tm2 - tm1), instance.vpname, "processRequestBegin");	
		}
	}

	/**
	* Notify the variableProcessor that a request has been completed.
	 */
	public static void processRequestComplete(WebAppAccess webAppAccess, HttpServletRequest request) {
	  if (isVariableProcessorConfigured()) {
		long tm1 = System.currentTimeMillis();	
	    getInstance().variableProcessor.processRequestComplete(new VariableProcessorContextImpl(webAppAccess, request));
		long tm2 = System.currentTimeMillis();				
		ServerStats.logTimedEvent(instance.stats, (tm2 - tm1), instance.vpname, "processRequestComplete");	
	  }
	}
	
	/**
	 * Notify the variableProcessor that a value has been referenced.
	 */
	public static void processVariableValue(Variable variable) {
		if (isVariableProcessorConfigured()) {
			long tm1 = System.currentTimeMillis();	
			getInstance().variableProcessor.processVariableValue(new VariableProcessorContextImpl(variable));
			long tm2 = System.currentTimeMillis();				
			ServerStats.logTimedEvent(instance.stats, (tm2 - tm1), instance.vpname, "processVariableValue");	
		}
	}

	/**
	 * @return true if the VariableProcessor is configured
	 */
	public final static boolean isVariableProcessorConfigured() {
		return getInstance().variableProcessor != null;
	}

}
