package com.valvatia.axis.configuration;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.axis.Logger;
import com.valvatia.axis.WebAppWSDD;
import com.valvatia.axis.WebAppWSDDMonitor;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.ServletConfig;

import org.apache.axis.ConfigurationException;
import org.apache.axis.constants.Style;
import org.apache.axis.deployment.wsdd.WSDDService;
import org.apache.axis.description.JavaServiceDesc;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.handlers.soap.SOAPService;

/**
    This class extends the standard Axis FileProvider class and provides
      direct support for source models that have been configured for "Web Service Enable".

    Depending on "valvatia.axis.inbound.checkConfigBeforeModels", the standard
      configuration is checked either before or after the source models with this property.
*/

public class FileProvider extends org.apache.axis.configuration.FileProvider {

        private ServletConfig config = null;
        private Logger logger = new Logger();
        private final static String CLASSNAME = "com.valvatia.axis.configuration.FileProvider";

	public FileProvider(String filename) {
		super(filename);
	}

	public FileProvider(InputStream is) {
		super(is);
	}

	public FileProvider(String path, String file) throws ConfigurationException {
		super(path, file);
	}

	public SOAPService getServiceByNamespaceURI(String namespace) throws ConfigurationException {

		// When true, the standard configuration wins and models are consulted only if it has no
		// service. When false, models win and the standard configuration is the fallback.
		boolean configFirst = BSConfig.getPropertyBoolean("valvatia.axis.inbound.checkConfigBeforeModels");
		boolean deploy = BSConfig.getPropertyBoolean("valvatia.axis.inbound.deployModelInfo");

		SOAPService s = null;

		logger.log(CLASSNAME, "getServiceByNamespaceURI: namespace=" + namespace + " configFirst=" + configFirst + " deploy=" + deploy );

		if (configFirst) {
		   s = super.getServiceByNamespaceURI(namespace);
		   if (s != null) return s;

		}

		WebAppWSDDMonitor mon =  WebAppWSDDMonitor.getInstance();

		// get the WSDD element for this
		WebAppWSDD waWSDD = null;
		// Exceptions here are only logged. In that case waWSDD stays null and the lookup continues
		// as if no model matched.
		try {   
		    waWSDD = mon.getWebAppWSDDForNamespace(namespace);

		logger.log(CLASSNAME, "getServiceByNamespaceURI: WSDD for namespace:" + namespace + "=" + waWSDD.getAsIXml());
	        }
	        catch (Exception e) {
	           logger.log(CLASSNAME, "getServiceByNamespaceURI: WARNING! exception thrown from getWebAppWSDDForNamespace: namespace=" + namespace + " ex=" + e.toString());		 	
                } 
		
		if (waWSDD != null) {
			// Two or more models sharing one namespace is an error. It is thrown, not resolved by
			// falling back to the standard configuration.
			if (waWSDD.getWebAppCount() > 1) {
					// multiple models for one namespace can't be processed here
					StringBuffer sb = new StringBuffer("Multiple models/methods found matching namespace=" + namespace + "\nModels found:\n");
					sb.append(waWSDD.getModelNames());
					logger.log(CLASSNAME, "getServiceByNamespaceURI:" + sb.toString());
					RuntimeException t = new WebAppRuntimeException(sb.toString());
					LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, t);
					throw t;
			}

			WSDDService ws = new WSDDService( waWSDD.getWSDD() );
			// This is the WSDD we are going to use
			if (deploy) {
			      getDeployment().deployService(ws);
			      s = super.getServiceByNamespaceURI(namespace);
			} else {
				   s = (SOAPService)ws.getInstance(getDeployment());

			}
			addJavaTypesToSOAPService( waWSDD, s);
		}

		// This fallback applies only when models take precedence; with configFirst the standard
		// configuration was already tried above.
		if (!configFirst) {
               if (s == null) {
			       s = super.getServiceByNamespaceURI(namespace);
               }
		}

		if (s == null) {
		   logger.log(CLASSNAME, "getServiceByNamespaceURI: unable to find a service for namespace:" + namespace);

		}

		// This may be null when neither the models nor the standard configuration provide a
		// service.
		return s;
	}

	/*
	   Copies the Java input parameter types known from the models onto the
	     RPC and wrapped operations of the service.
	*/
	private void addJavaTypesToSOAPService(WebAppWSDD waWSDD, SOAPService service) {

		// The cast assumes the service description is a JavaServiceDesc.
		JavaServiceDesc serviceDescription = (JavaServiceDesc)service.getServiceDescription();

		// set the java types here
		ArrayList allInParams;
		for (Iterator operIter = serviceDescription.getOperations().iterator(); operIter.hasNext();) {
			OperationDesc operation = (OperationDesc) operIter.next();
			if ((operation.getStyle() != Style.RPC) && (operation.getStyle() != Style.WRAPPED)) {
				// only RPC and wrapped operations get java types
				continue;
			}

			allInParams = operation.getAllInParams();
			Object[] inParams = allInParams.toArray();
			// Types are matched by position: the i-th model type goes to the i-th input parameter.
			// A null entry leaves that parameter's existing type unchanged.
			Object[] javaInParams = waWSDD.getJavaInParams(operation.getName());
			for (int i = 0; i < javaInParams.length; i++) {
				Class javaType = (Class)javaInParams[i];
				if (javaType != null) ((ParameterDesc)inParams[i]).setJavaType(javaType);
			}


		}


	}



}
