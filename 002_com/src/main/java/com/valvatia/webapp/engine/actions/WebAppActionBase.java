/*
 * Holds what the engine's actions share: the webapp and access objects, the action name and type,
 * an optional per-action output cache, and error dispatch to webapp event listeners. Subclasses
 * call getCacheKeyName, isOutputCached, getCachedOutput and putCachedOutput around their work, and
 * callErrorHandler on failure. Each cache method does nothing when caching is off.
 */
package com.valvatia.webapp.engine.actions;

import com.valvatia.util.NameValuePair;
import com.valvatia.util.SimpleNameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppAccessImpl;
import com.valvatia.webapp.structures.WebAppImpl;
import com.valvatia.webapp.util.CacheControl;
import com.valvatia.webapp.util.TerminateProcessingException;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public abstract class WebAppActionBase implements WebAppAction {
  public final static String DISALLOW_EROR_HANDLER = "valvatia.NoErrorHandler"; //$NON-NLS-1$
  public final static String USE_DEFAULT_EROR_HANDLER = "valvatia.UseDefaultErrorHandler"; //$NON-NLS-1$
  private CacheControl cacheControl = null;
  /**
   * True only when a CacheControl exists and its time limit is non-zero. Every cache method checks
   * it first, and getCacheKeyName relies on it to know cacheControl is set.
   */
  private boolean cacheOutput = false;

  protected WebAppImpl webApp;
  protected WebAppAccessImpl webAppAccess;
  protected int actionType;
  protected String actionName;

  public WebAppActionBase(WebAppAccess webAppAccess, int actionType, String actionName) {
  	// Both casts expect the engine's own implementation classes; any other type fails here with
  	// ClassCastException.
  	this.webApp = (WebAppImpl)webAppAccess.getWebApp();
  	this.webAppAccess = (WebAppAccessImpl)webAppAccess;
  	this.actionType = actionType;
    this.actionName = actionName;
    // The property maps action names to CacheControl settings; an action with no entry passes
    // null, which turns caching off.
    Map cacheControlMap = (Map)this.webApp.getProperty("valvatia.CacheControl"); //$NON-NLS-1$
    if (cacheControlMap != null) {
      setCacheControl((CacheControl)cacheControlMap.get(actionName));
    }
  }

  /**
   * Unwraps reflection and wrapper exceptions first. A termination exception is rethrown as a new
   * TerminateProcessingException. Listeners run only when one is found and the request lacks the
   * valvatia.NoErrorHandler attribute. The exception and action name are stored as request
   * attributes for them. The result is true unless a listener sets
   * valvatia.UseDefaultErrorHandler.
   */
  public boolean callErrorHandler(Throwable ex) {
  	boolean handled = false;
    WebApp webapp = webAppAccess.getWebApp();
    ex = getCoreException(ex);
    // Termination is not treated as an error: it skips the listeners and propagates.
    if (TerminateProcessingException.isTerminationException(ex)) {
	  throw new TerminateProcessingException();
	}
    String errorName = getErrorName(ex);
    HttpServletRequest request=webAppAccess.getHttpServletRequest();
    Object disallowErrorHandler = request.getAttribute(DISALLOW_EROR_HANDLER);
	if (errorName != null && disallowErrorHandler == null) {
      request.setAttribute("valvatia.errorhandler.Exception",ex); //$NON-NLS-1$
      request.setAttribute("valvatia.errorhandler.ActionName",actionName); //$NON-NLS-1$
      webAppAccess.fireEvent(webapp, errorName);
      handled = request.getAttribute(USE_DEFAULT_EROR_HANDLER) == null;
    } 
    return handled;
  }

  private String getErrorName(Throwable ex) {
  	WebApp webapp = webAppAccess.getWebApp();

    String errorName;

    errorName= "OnError"+"."+actionName; //$NON-NLS-1$ //$NON-NLS-2$
    String globalErrorName="OnError"+".*"; //$NON-NLS-1$ //$NON-NLS-2$
    Iterator listeners;

    listeners = webapp.getEventListeners(errorName);
    if (listeners.hasNext()) {
      return(errorName);
    }  
    listeners = webapp.getEventListeners(globalErrorName);
    if (listeners.hasNext()) {
      return(globalErrorName);
    }  
    
    for(Class cls = ex.getClass(); cls != null; cls = cls.getSuperclass()) {
      String fullName=errorName+"/"+cls.getName(); //$NON-NLS-1$
      listeners = webapp.getEventListeners(fullName);
      if (listeners.hasNext()) {
        return(fullName);
      }
	  String globalFullName=globalErrorName+"/"+cls.getName(); //$NON-NLS-1$
      listeners = webapp.getEventListeners(globalFullName);
      if (listeners.hasNext()) {
        return(globalFullName);
      }
    }
    return(null);
  }

  /**
   * Unwraps nested InvocationTargetException and WrappedException layers down to the innermost
   * cause; the inner != ex test stops at a wrapper that points to itself.
   */
  private Throwable getCoreException(Throwable ex) {
    Throwable inner = null;
    if (ex instanceof InvocationTargetException) {
      inner = ((InvocationTargetException) ex).getTargetException();
    }
    else if (ex instanceof WrappedException) {
      inner = ((WrappedException) ex).getTargetException();
    }
    if (inner != null && inner != ex) {
      return(getCoreException(inner));
    }
    return(ex);
  }

  public static NameValuePair splitAction(String actionName) {
    int index = actionName.indexOf('.');
    return(splitAction(actionName, index));
  }

  /**
   * Splits at the given index: splitAction("bean.run", 4) gives name "bean" and value "run". Index
   * -1 gives the whole string as the name and a null value.
   */
  public static NameValuePair splitAction(String actionName, int index) {
    String name = actionName;
    String value = null;
    if (index != -1) {
      name = actionName.substring(0, index);
      value = actionName.substring(index + 1);
    }
    NameValuePair actionPair = new SimpleNameValuePair(name, value);  
    return(actionPair);
  }
  
  public String getCacheKeyName() {
    return getCacheKeyName(null);
  }
  
  protected String getCacheKeyName(Object inputArgs[]) {
  	if (!this.cacheOutput) return null;

    String cacheKeyMethod = cacheControl.getCacheKeyMethod();
    // A configured key method replaces the built-in key entirely and must return a non-empty
    // string.
    if (cacheKeyMethod != null && cacheKeyMethod.length() > 0) {
	  String key = (String)this.webAppAccess.callMethod(cacheKeyMethod);
	  if (key == null || key.length() == 0) {
        throw new WrappedException(StringUtil.printf(Messages.getString("WebAppActionBase.0"), cacheKeyMethod)); //$NON-NLS-1$
      }
      return key;
	}
    
    String browser = null;
    String serverURL = null;
    int blen = 0; 
    if (cacheControl != null && cacheControl.getBrowserDependent()) {
      serverURL = this.webAppAccess.getRequestData().getServerURL();
      browser = this.webAppAccess.getRequestData().getBrowserType();
      blen = browser.length() + serverURL.length();
    }
    // The capacity is only a starting size; the buffer grows as needed.
    StringBuffer strCacheName = new StringBuffer(actionName.length() + 2 + blen + 256);
    strCacheName.append(actionName);
    strCacheName.append(":");
    if (browser != null) {
	  strCacheName.append(browser);
      strCacheName.append(":");
	  strCacheName.append(serverURL);
      strCacheName.append(":");
    }

    // Example without browser data: action act with args {"x", null} starts as "act:", gains ":"
    // for the non-empty array, then ":x" and ":null", giving "act:::x:null". An empty array adds
    // nothing after "act:".
    if (inputArgs != null) {
      if (inputArgs.length > 0) {
	    strCacheName.append(":");  
      }
      for (int i = 0; i < inputArgs.length; i++) {
        String argStr = "null";  
        if (inputArgs[i] != null) {
	      argStr = inputArgs[i].toString(); 
	    }
	    strCacheName.append(":"); 
	    strCacheName.append(argStr); 
	  }
    }
    return strCacheName.toString();
  }
 
  protected void setCacheControl(CacheControl cacheControl) {
    this.cacheControl = cacheControl;
    // A time limit of 0 means no caching even when a CacheControl is configured.
    this.cacheOutput = cacheControl != null && cacheControl.getTimeLimit() != 0;
  }

  protected boolean cacheOutput() {
  	return this.cacheOutput;
  }

  protected boolean isOutputCached(String name) {
	if (cacheOutput) { 
  	  return this.webApp.isOutputCached(name);
  	}
  	return false;
  }

  public void putCachedOutput(String name, Object output) {
    if (cacheOutput) {
	  this.webApp.putCachedOutput(cacheControl.getTimeLimit(), name, output);
	}
  }

  protected Object getCachedOutput(String name) {
    if (cacheOutput) {
  	  return this.webApp.getCachedOutput(name);
  	}
  	return null;
  }
}
