/*
 * An Axis RPC provider that hands each call to WebAppRPCInterface instead of invoking a reflected
 * method on a service object. Before the standard RPCProvider builds the service description,
 * initServiceDesc has WebAppMSGProvider fill in operation-to-method name mappings for the service
 * class. processMessage keeps the base behaviour and only adds error logging.
 */
package com.valvatia.axis.providers;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.axis.WebAppRPCInterface;

import java.lang.reflect.Method;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.providers.java.RPCProvider;
import org.apache.axis.utils.Messages;

public class WebAppRPCProvider extends RPCProvider {

    public void processMessage(MessageContext msgContext,
			       SOAPEnvelope reqEnv,
			       SOAPEnvelope resEnv,
			       Object obj) throws Exception {

	try {
	    super.processMessage(msgContext, reqEnv, resEnv, obj);
	} catch (Exception e) {
	    // The same exception is rethrown after logging, so Axis still turns it into a SOAP fault
	    // as usual.
	    LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVICE, "caught exception in WebAppRPCProvider:processMessage", e);
	    throw e;
	}
    }


    public void initServiceDesc(SOAPService service, MessageContext msgContext)
         throws AxisFault {

        // prime the operation-method mappings before the service description is set up
        primeOperationMethodNames(service, msgContext);
        super.initServiceDesc(service, msgContext);
    }

    /**
     * Sets up the operation-to-method name mappings for the service class.
     * @param service
     * @param msgContext
     * @throws AxisFault
     */
    private void primeOperationMethodNames(SOAPService service, MessageContext msgContext)
         throws AxisFault {


        // A null class name means the service has no class configured, and the standard Axis
        // "noServiceClass" fault is raised before any mapping is attempted.
        String clsName = getServiceClassName(service);
        if(clsName == null) {
            throw new AxisFault(Messages.getMessage("noServiceClass"));
        }

        // The loaded class, together with the service, is what WebAppMSGProvider uses to set the
        // operation method names.
        Class cls = getServiceClass(clsName, service, msgContext);
        WebAppMSGProvider.setOperationMethodNames(cls, service);
    }



    protected Object invokeMethod(MessageContext msgContext, Method method, Object obj, Object[] argValues)
    throws Exception {

            // every call goes through the WebApp RPC interface; method and obj are not used
            WebAppRPCInterface webAppInterface = new WebAppRPCInterface();
            // The argument values are passed through as Axis deserialized them, and whatever
            // aMethod returns becomes the RPC result written into the response.
            Object result = webAppInterface.aMethod(argValues);
        return result;

    }

}
