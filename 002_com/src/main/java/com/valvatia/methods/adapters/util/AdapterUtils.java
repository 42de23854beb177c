package com.valvatia.methods.adapters.util;

import com.valvatia.webapp.WebAppAccess;

import javax.servlet.http.HttpServletRequest;

/**
<code>AdapterUtils</code> provides utilities for use within adapters
*/
public class AdapterUtils {

    private static final String PORTLET_CONFIG_PARM = "valvatia.websphere.portlet.config";
    
    /**
    Answers true if the application is executing inside of a WebSphere portlet
    container, as indicated by the portlet config attribute on the current request.
    */

    public static boolean onWPS()
    {
    boolean onWPS = false;
    HttpServletRequest req = null;
        WebAppAccess waa = null;
        // Any Throwable from peek, like having no current WebAppAccess, gives false rather than an
        // error.
        try {
            waa = com.valvatia.webapp.engine.CurrentWebAppAccessStack.peek();
        } catch (Throwable thr) {
            /* ignore */
        }
        if(waa != null)
        {
            req = waa.getHttpServletRequest();
        }
    if(req != null) 
    {
        // Only the attribute's presence matters, not its value. Nothing is cached, so each call
        // reflects the current request.
        Object obj = req.getAttribute(PORTLET_CONFIG_PARM);
        if(obj  != null)
        {
        onWPS = true;
        }
    }
    return onWPS;
    }
}
