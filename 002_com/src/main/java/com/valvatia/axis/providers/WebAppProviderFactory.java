package com.valvatia.axis.providers;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;

import org.apache.axis.EngineConfiguration;
import org.apache.axis.Handler;
import org.apache.axis.constants.Style;
import org.apache.axis.deployment.wsdd.WSDDProvider;
import org.apache.axis.deployment.wsdd.WSDDService;

/**
 * This class creates the providers that handle incoming webservices requests
 * for Valvatia source models that have the 'Web Service Enable' builder added
 * to them.  There are two provider types, RPC and MSG(MESSAGE).
 */

public class WebAppProviderFactory extends WSDDProvider {

   public static final String BWST_PROVIDER = "BWST";

    public WebAppProviderFactory() {}

    public Handler newProviderInstance(WSDDService service, EngineConfiguration registry)
          throws Exception
    {
	try {
	    // Only MESSAGE-style services get the MSG provider; every other style gets the RPC
	    // provider.
	    if (service.getStyle() == Style.MESSAGE)
			return new WebAppMSGProvider();
	    else
			return new WebAppRPCProvider();
	} catch(Exception e) {
	    // The exception is logged and then rethrown unchanged.
	    LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVICE, "caught exception in WebAppProviderFactory:newProviderInstance", e);
	    throw e;
	}
    }

    /**
     * The provider type name this factory is registered under.
     */
    public String getName() { return BWST_PROVIDER; }
}
