/*
 * A single shared monitor, created lazily by getInstance, that turns a namespace into a
 * WebAppWSDD. getWebAppWSDDForNamespace asks WebServiceEnabledModelProcessor for the model ids
 * registered under the namespace. It runs each model through a WebAppRunner to get its WebApp and
 * appends that WebApp's method info to one WebAppWSDD. Running a model reads the servlet and
 * request from the current Axis MessageContext, so the lookup relies on an Axis request being
 * handled on the calling thread. A failure while running a model is logged and rethrown as an
 * unchecked WebAppRuntimeException.
 */
package com.valvatia.axis;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.factory.model.ExternalModelProperties;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.factory.model.implementation.WebServiceEnabledModelProcessor;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppRunner;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.apache.axis.MessageContext;
import org.apache.axis.transport.http.HTTPConstants;

/**
 * This class returns a WSDD object for a given namespace
 *     it does this by finding the source model(s) that have a matching namespace.
 */
public class WebAppWSDDMonitor {

	private static final String WEB_SERVICE_ENABLE_BUILDER_NAME = "Web Service Enable";

	private static final String PROPERTY_WEB_SERVICE_ENABLED = "WebServiceEnabled";
	private static final String PROPERTY_WSE_NAMESPACE = "WSE_Namespace";

    private ExternalModelProperties store = null;
    private SourceModelManager mgr = null;

    private HashMap wsddList = new HashMap();



    /**
     * Private, so the only instance comes from getInstance; the model manager and its external
     * properties are fetched once here.
     */
    private WebAppWSDDMonitor() {
		mgr = SourceModelManager.getManager();
		store = SourceModelManager.getExternalModelProperties();
    }

    private static WebAppWSDDMonitor monitor=null;
    private Logger logger = new Logger();
    private static final String CLASSNAME="com.valvatia.axis.WebAppWSDDMonitor";

    /**
     * Synchronized so that two threads making the first call cannot create two monitors; every
     * later call returns the stored instance.
     */
    public synchronized static WebAppWSDDMonitor getInstance() {
                if (monitor!=null) return monitor;

		monitor = new WebAppWSDDMonitor();
		return monitor;

    }


	/**
	   Collects the method info of every model using the namespace;
	   returns null if no model uses it.
	*/
	public WebAppWSDD getWebAppWSDDForNamespace(String namespace) {
		Iterator iter = WebServiceEnabledModelProcessor.getModelsForNamespace( namespace );
		WebAppWSDD waw = null;
		while (iter.hasNext()) {
			if (waw == null) waw = new WebAppWSDD( namespace );
			String model = (String)iter.next();
			logger.log(CLASSNAME, "getWebAppWSDDForNamespace: adding info for namespace:" + namespace + " from model " + model);
			// Every model found for the namespace is added into the same WebAppWSDD, so one
			// namespace served by two models yields a single WSDD holding both.
			waw.addWebAppMethodInfo(getWebAppForSourceModel(model));
		}
		return waw;
	}


	/**
	 * Runs the given source model within the current Axis request and returns the resulting
	 * WebApp.
	 */
	private WebApp getWebAppForSourceModel(String modelId) {
	    WebApp webApp=null;
		try {
			MessageContext msgContext = MessageContext.getCurrentContext();
		    // The servlet and request are properties of the Axis message context; if there is no
		    // current context, or a property is missing or of another type, the resulting
		    // exception is caught below.
		    ServletConfig servletConfig = ((HttpServlet) msgContext.getProperty(HTTPConstants.MC_HTTP_SERVLET)).getServletConfig();
		    HttpServletRequest req = (HttpServletRequest) msgContext.getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);
		    // first, run the target model and get a WebApp object

			WebAppRunner runner = WebAppRunner.getInstance(servletConfig);
		    webApp = runner.getWebApp(modelId, "", req);
		} catch (Exception e)  {
		        LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVICE,  "WebAppWSDDMonitor: Caught exception in getWebAppForSourceModel:"+modelId,e);
		    // Wrapped as unchecked so callers need not declare it; the model id in the log entry
		    // identifies which model failed.
		    throw new WebAppRuntimeException(e);
		}
		return webApp;

	}



}
