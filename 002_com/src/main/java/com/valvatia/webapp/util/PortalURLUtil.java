/*
 * Static front for building portal URLs through a single IPortalURLGenerator registered with
 * setPortalURLGenerator. The convenience overloads fill in defaults and pass everything to one
 * overload. That overload packs page, window, mode, state and three boolean flags into a string
 * map of target parameters. The final overload hands that map and the caller's URL parameters to
 * the generator. It does so only when the current request runs on a portlet platform and a
 * generator is registered; otherwise it throws PortalURLException.
 */
package com.valvatia.webapp.util;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.RuntimePlatformType;
import com.valvatia.webapp.WebAppAccess;

import java.util.HashMap;
import java.util.Map;

public abstract class PortalURLUtil {
    
    public static final String PORTAL_URL_GENERATOR_ATTRIBUTE = "valvatia.portal.url.generator";
    
    public static final String PAGE_ID = "pageID";
    public static final String PORTLET_WINDOW_ID = "portletWindowID";
    public static final String PORTLET_MODE = "portletMode";
    public static final String WINDOW_STATE = "windowState";
    public static final String NEW_WINDOW = "newWindow";  // boolean flag, default "false"
    public static final String IS_SOLO = "isSolo";  // boolean flag, default "false"
    public static final String IS_ACTION = "isAction";  // boolean flag, default "false"

    /**
     * 
     * It is always safe to call this method we will just throw a new PortalURLException
     * if the IPortalURLGenerator can't be found 
     *
     * @param webAppAccess  the originating WebAppAccess instance
     * @param pageID  a non-null page ID
     * @throws PortalURLException
     */
    public static String generatePortalURL(WebAppAccess webAppAccess, String pageID) 
        throws PortalURLException {
        
        // For page "p1" this yields pageID=p1, portletWindowID=null, and newWindow, isSolo and
        // isAction all "false", with null URL parameters.
        return generatePortalURL(webAppAccess,
            pageID,
            null,
            null,
            null,
            false, 
            false,
            false,
            null);
    }

    public static String generatePortalURL(WebAppAccess webAppAccess,
                                    String pageID,
                                    String portletWindowID,
                                    Map<String,Object> urlParameters) throws PortalURLException {

        return generatePortalURL(webAppAccess,
            pageID,
            portletWindowID,
            null,
            null,
            false, 
            false,
            false,
            urlParameters);
        
    }

    public static String generatePortalURL(WebAppAccess webAppAccess,
                                    String pageID,
                                    String portletWindowID,
                                    String portletMode,
                                    String windowState,
                                    boolean newWindow,
                                    boolean isSolo,
                                    boolean isAction,
                                    Map<String,Object> urlParameters)  throws PortalURLException {
        
        // pageID and portletWindowID are stored even when null, while mode and state are added
        // only when given.
        Map<String, String> targetParameters = new HashMap<String, String>();
        targetParameters.put(PAGE_ID, pageID);
        targetParameters.put(PORTLET_WINDOW_ID, portletWindowID);
        if(portletMode != null) {
        	targetParameters.put(PORTLET_MODE, portletMode);
        }
        
        if(windowState != null) {
        	targetParameters.put(WINDOW_STATE, windowState);
        }
        
        // The flags become the strings "true" or "false".
        targetParameters.put(NEW_WINDOW, String.valueOf(newWindow));
        targetParameters.put(IS_SOLO, String.valueOf(isSolo));
        targetParameters.put(IS_ACTION, String.valueOf(isAction));
        
        return generatePortalURL(webAppAccess, targetParameters, urlParameters);
    }
    
    public static String generatePortalURL(WebAppAccess webAppAccess,
            Map<String, String> targetParameters,
            Map<String, Object> urlParameters) throws PortalURLException {

        // The Throwable built for the debug entry captures the current call stack.
        if (LogEvent.okToWrite(5, 3))
            LogEvent.writeLogEntry(Severity.DEBUG, Component.SERVICE, new Throwable("PortalURLUtil.generatePortalURL( "+targetParameters+", "+urlParameters+" )"));

        boolean isAvailable = isURLGenerationAvailable(webAppAccess);

        if(LogEvent.okToWrite(5, 3))
            LogEvent.writeLogEntry(Severity.DEBUG, Component.SERVICE, "PortalURLUtil.generatePortalURL isURLGenerationAvailable = "+isAvailable+"; IPortalURLGenerator = "+instance);

        if (isAvailable)
            return instance.generatePortalURL(webAppAccess,
                targetParameters,
                urlParameters);

        // The message includes the generator, which is null when none has been registered.
        throw new PortalURLException(StringUtil.printf(Messages.getString("PortalURLUtil.0"), instance));  //$NON-NLS-1$        
    }
    
    /**
     * Both conditions must hold: a registered generator still reports unavailable for a request
     * that is not on a portlet platform.
     */
    public static boolean isURLGenerationAvailable(WebAppAccess webAppAccess) {
        return
            RuntimePlatformType.getPlatformType(webAppAccess.getHttpServletRequest()).isPortlet() &&
            instance != null;
    }
    
    public static void setPortalURLGenerator(IPortalURLGenerator generator) {
        instance = generator;
    }
    
    /**
     * One generator shared by all callers; setting it again replaces the previous one.
     */
    private static IPortalURLGenerator instance;
}
