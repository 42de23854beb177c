/*
 * Finds the current user's UserInfo for a request by choosing a handler class name, loading an
 * instance of that class dynamically and delegating to it. The class name comes from a session
 * attribute if one is set, else from a BSConfig property, else the built-in default.
 */
package com.valvatia.webapp.util;

import com.valvatia.BSConfig;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import javax.servlet.http.HttpServletRequest;

public class UserInfoHandlerFactory {

    public static String DEFAULT_USER_INFO_HANDLER = "com.valvatia.webapp.util.WebAppUserInfoHandler";

    /**
     * Serves as both the session attribute name and the BSConfig property name for the handler
     * class.
     */
    public static String USER_INFO_HANDLER_KEY = "valvatia.webapp.UserInfoHandler";
    
    public static UserInfo getUserInfo(HttpServletRequest request)
    {

        UserInfoHandler userInfoHandler = getUserInfoHandler(request);
    
        UserInfo userInfo = null;

        if (userInfoHandler != null)
            userInfo = userInfoHandler.getUserInfo(request);

        return userInfo;

    }
    
    /**
     * Get the current user info handler. First look in session
     * attribute.  If no session or attribute, get default from BSConfig
     * Throws if the handler class can't be loaded.
     */
    private static UserInfoHandler getUserInfoHandler(HttpServletRequest request)
    {
        Class c = null;
        
        // The no-argument getSession() creates a session when the request has none, so this lookup
        // can start one.
        String userInfoHandlerClass = (request != null && request.getSession() != null) ? 
            (String) request.getSession().getAttribute(USER_INFO_HANDLER_KEY) : null;
    
        // An empty attribute counts as unset and falls through to configuration.
        if (userInfoHandlerClass == null || userInfoHandlerClass.length() == 0) {
            userInfoHandlerClass = BSConfig.getProperty(USER_INFO_HANDLER_KEY, DEFAULT_USER_INFO_HANDLER);
        }
        
        UserInfoHandler userInfoHandler = 
            (UserInfoHandler)DynamicClassLoader.getClassInstance(userInfoHandlerClass);
        
        // A null instance from DynamicClassLoader becomes an exception naming the class.
        if (userInfoHandler == null) {
            throw new WebAppRuntimeException("Error loading UserInfoHandler class :" + 
                                             userInfoHandlerClass);
        }

        return userInfoHandler;
    }
}
