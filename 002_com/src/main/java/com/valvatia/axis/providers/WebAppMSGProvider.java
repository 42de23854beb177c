package com.valvatia.axis.providers;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;

import java.lang.reflect.Method;
import java.util.Iterator;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.constants.Style;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.providers.java.MsgProvider;
import org.apache.axis.utils.Messages;

/**
 * The provider of the MESSAGE style services of the models (document style methods): the body
 * elements go to the service class, WebAppRPCInterface, which runs the model method.
 */
public class WebAppMSGProvider extends MsgProvider {

    public void processMessage(MessageContext msgContext,
			       SOAPEnvelope reqEnv,
			       SOAPEnvelope resEnv,
			       Object obj) throws Exception {
	try {
	    super.processMessage(msgContext, reqEnv, resEnv, obj);
	} catch (Exception e) {
	    LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVICE, "caught exception in WebAppMSGProvider:processMessage", e);
	    throw e;
	}
    }

    public void initServiceDesc(SOAPService service, MessageContext msgContext)
         throws AxisFault {
        String clsName = getServiceClassName(service);
        if (clsName == null) {
            throw new AxisFault(Messages.getMessage("noServiceClass"));
        }
        setOperationMethodNames(getServiceClass(clsName, service, msgContext), service);
        super.initServiceDesc(service, msgContext);
    }

    /**
     * Maps each operation of the service that has no method yet to the service class's
     * aMethod(Object[]), through which every operation reaches its model method; so no method of
     * the operation's own name is looked for. Message style operations get the body elements.
     */
    public static void setOperationMethodNames(Class cls, SOAPService service) throws AxisFault {
        Method method;
        try {
            method = cls.getMethod("aMethod", new Class[] { Object[].class });
        } catch (NoSuchMethodException e) {
            throw AxisFault.makeFault(e);
        }
        for (Iterator iter = service.getServiceDescription().getOperations().iterator(); iter.hasNext();) {
            OperationDesc operation = (OperationDesc) iter.next();
            if (operation.getMethod() != null)
                continue;
            operation.setMethod(method);
            if (service.getStyle() == Style.MESSAGE)
                operation.setMessageOperationStyle(OperationDesc.MSG_METHOD_ELEMENTARRAY);
        }
    }
}
