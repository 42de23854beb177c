package com.valvatia.webapp.security;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.security.SecurityHandlerException;
import com.valvatia.util.StringUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Utility class to process authorization.
 * 
 * This class has methods to determine whether or not the "contained" property
 * was set for the model in question, or to call an optionally plugged-in 
 * authorization handler which could perform dynamic authorization of the
 * request. Using such a handler must be explicitly enabled in the configuration.
 */
public class AuthorizationUtils {

  /**
   * When calling a dynamic authorization handler, the results of the authorization check
   * are cached in the session for a limited period of time. The lifetime is configured in
   * minutes; a value of 0 essentially disables the cache. While an entry is cached, the
   * check returns true even if authorization has been revoked in the meantime.
   */

  // Default authorization cache lifetime in milliseconds; 15min
  private static long authorizationCacheLifetime = 15 * 60 * 1000;

  private static final String authzCachePrefix = "valvatia.AZ_";

  private static final String OPTIONAL_AUTHZ_HANDLER = "valvatia.security.authorization.optionalHandler";
  
  private static boolean initialized = false;
  
  private static String configuredAuthorizationHandler = null;
  
  /**
   * Runs once per JVM. initialized is set only after every step succeeds, so a bad lifetime value
   * or a refused handler makes each later call retry and throw again.
   */
  private static synchronized void initAuthorizationHelper() {
    if (initialized) {
      return;
    }

    // See if the system has a non-default caching capability set
    String tmp = BSConfig.getProperty("valvatia.security.authorization.cachelifetime");
    if (tmp != null) {
      // The configured value is in minutes; "5" gives 5 * 60 * 1000 = 300000 ms. A non-numeric
      // value throws NumberFormatException.
      authorizationCacheLifetime = Long.parseLong(tmp) * 60 * 1000;
    }
    
    tmp = BSConfig.getProperty(OPTIONAL_AUTHZ_HANDLER);
    if (tmp != null) {
    	configuredAuthorizationHandler = tmp.trim();
        // A configured optional handler is refused unless the UseObsoleteUnsupportedHandler flag
        // is true. The trimmed name is stored before this check.
        if (!BSConfig.getPropertyBoolean("valvatia.security.authorization.UseObsoleteUnsupportedHandler")) {
        	throw new AuthorizationFailureException(new UnsupportedOperationException(OPTIONAL_AUTHZ_HANDLER + "=" + tmp));
    	}
    }
    
    
    initialized = true;
  }
  
  public static void checkContainedAuthorization(HttpServletRequest req, String modelName, 
  		String containedProp, boolean callIsContained) 
      throws AuthorizationFailureException, AuthorizationRequiresAuthenticationException 
  {
  
    if (initialized == false) {
      initAuthorizationHelper();
    }

    // First test - is the model marked as "contained"? If so, the model cannot be accessed
    // unless the call is contained.
    if (!callIsContained) {
      // Only the exact lowercase string "true" marks a model contained; "TRUE" or null leave it
      // reachable.
      if (containedProp != null && containedProp.equals("true")) {
        throw new AuthorizationFailureException(StringUtil.printf(Messages.getString("AuthorizationUtils.0"), modelName));
      }
    }
  }

  public static void checkAuthorization(HttpServletRequest req, String modelName, String containedProp,
  		String[] roles, boolean callIsContained) 
      throws AuthorizationFailureException, AuthorizationRequiresAuthenticationException 
  {
  
    if (initialized == false) {
      initAuthorizationHelper();
    }

    // First test - is the model marked as "contained"? If so, the model cannot be accessed
    // unless the call is contained.
    if (!callIsContained) {
    	
      if (containedProp != null && containedProp.equals("true")) {
        throw new AuthorizationFailureException(StringUtil.printf(Messages.getString("AuthorizationUtils.0"), modelName));
      }
    }
    
    // Second case - if an authorization handler is configured, call the interface
    
    // See if there's an authorization handler named in this user's session,
    // otherwise fall back to the configured one.

    // By default, there's no optional handler. If this is the case, skip authorization checks...
    
    HttpSession session = req.getSession(false);
    String authzHandlerClass = null;
    if (session != null) {
      authzHandlerClass = (String) session.getAttribute(OPTIONAL_AUTHZ_HANDLER);
    }
    // An empty string in the session counts as absent and falls back to the configured handler.
    if ((authzHandlerClass == null) || (authzHandlerClass.length() == 0)) {
      authzHandlerClass = configuredAuthorizationHandler;
    }
    
    // When neither the session nor the configuration names a handler, every request passes this
    // check.
    if (authzHandlerClass == null) {
      return;
    }
    
    // The cache key is the model name only, not the roles. A success for one role list therefore
    // also covers later checks with other roles until the lifetime ends.
    if (!alreadyAuthorized(session, modelName)) {
      AuthorizationHandler handler;
      try {
        handler = AuthorizationHandlerFactory.getInstance().getHandler(authzHandlerClass);
      } catch (SecurityHandlerException she) {
        LogEvent.writeLogEntry(Severity.ERROR, Component.SECURITY, she);
        throw new AuthorizationFailureException(she.toString());
      }
    	
      // The handler may throw AuthorizationRequiresAuthenticationException itself. That exception
      // propagates and nothing is cached.
      boolean authorized = handler.isAuthorized(req, modelName, roles);
      if (authorized) {
        // Without a session nothing is stored, so the handler runs on every request.
        cacheAuthorization(session, modelName);
      } else {
        AuthorizationFailureException e = new AuthorizationFailureException(modelName);
        LogEvent.writeLogEntry(Severity.ERROR, Component.SECURITY, e);
        throw e;
      }
    }
  }
  
  private static boolean alreadyAuthorized(HttpSession session, String id) {
  	
    // See if there's a cached timestamp for the authorization value. If the timestamp
    // exists, then the item has been cached. Check to see whether or not "now" is later
    // than the timestamp plus the cache lifetime. If so, the authorization has to be
    // looked up again and false is returned.
  
  	if (session == null) {
  	  // Without a session nothing can have been cached
  	  return false;
  	}
  
  	// For model "Orders" the key is "valvatia.AZ_Orders".
  	id = StringUtil.strcat(authzCachePrefix, id);
  	
  	Long tmpTS = (Long) session.getAttribute(id);
  	if (tmpTS == null) {
  	  // We've never saved this authorization before...
  	  return false;
  	}
  	
  	// The comparison is strict, so an entry exactly one lifetime old is still valid. With the
  	// 15-minute default (900000 ms), an entry 900001 ms old is rechecked.
  	if ((System.currentTimeMillis() - tmpTS) > authorizationCacheLifetime) {
  	  // We've cached the item, but it's not valid anymore. Cause the authorization
  	  // to be recomputed; another call to "cacheAuthorization" will update the
  	  // cached time
  	  return false;
  	}
  	
  	// The call was recently authorized, so we can proceed.
  	return true;
  }
  
  private static void cacheAuthorization(HttpSession session, String id) {
  
  	if (session == null) {
  	  return;
  	}
  	id = StringUtil.strcat(authzCachePrefix, id);
  	// This overwrites any earlier timestamp and restarts the lifetime.
  	session.setAttribute(id, new Long(System.currentTimeMillis()));
  }
}
