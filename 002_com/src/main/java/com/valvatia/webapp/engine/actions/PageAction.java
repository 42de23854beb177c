/*
 * Renders a webapp page through a page processor chosen by a page property, following page
 * redirects. It serves or stores output through the per-action cache from WebAppActionBase. The
 * processors are static and shared by all instances, and the first constructor call sets them up
 * once under a class lock.
 */
package com.valvatia.webapp.engine.actions;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.services.pageprocessor.PageProcessorManager;
import com.valvatia.util.StringUtil;
import com.valvatia.util.SystemTrace;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.valvatia.webapp.engine.pageprocessor.JSPPageProcessor;
import com.valvatia.webapp.engine.pageprocessor.PageProcessor;
import com.valvatia.webapp.engine.pageprocessor.StaticPageProcessor;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

public class PageAction extends WebAppActionBase {
  private static PageProcessor defaultPageProcessor = null;
  private static PageProcessor jspProcessor = null;
  private static PageProcessor staticProcessor = null;
  /**
   * Written last by initDefaultPageProcessors, so a constructor that reads true through this
   * volatile field also sees the processor fields assigned before it.
   */
  private static volatile boolean initialized = false;

  public PageAction(WebAppAccess webAppAccess, String actionName) {
    super(webAppAccess, 1, actionName);
    if (!initialized) {
      initDefaultPageProcessors();
    }
  }
  public Object callAction() {
    String actionName = this.actionName;
	Object retValue = null;
    Page page = webApp.getPage(actionName);
    if (page == null) {
	  throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("PageAction.0"), actionName)); //$NON-NLS-1$
    }

    // OnPageLoad fires before the redirect check, so its listeners also run for a page that then
    // redirects. The target page gets its own action, trace and cache key.
    webAppAccess.fireEvent(page, "OnPageLoad"); //$NON-NLS-1$
    String redirect = (String)page.getProperty("RedirectToPage"); //$NON-NLS-1$
    if (redirect != null && redirect.length() != 0) {
	  PageAction toAction = new PageAction(webAppAccess, redirect);
	  return toAction.callAction();
	}
	
	SystemTrace systemTrace = 
	  webAppAccess.addSystemTrace(4, actionName);
    systemTrace.setModelName(webAppAccess.getModelName());
	SystemTrace oldSystemTrace = webAppAccess.setSystemTrace(systemTrace);
	webAppAccess.checkTracing(actionName);

	// No arguments are passed, so the key has no argument segment.
	String cacheKeyName = getCacheKeyName();

	try {
	  if (isOutputCached(cacheKeyName)) {
	    Object output = getCachedOutput(cacheKeyName);
	    // A cache hit writes the stored text straight to the response writer instead of running
	    // the processor.
	    PrintWriter out = this.webAppAccess.getHttpServletResponse().getWriter();
	    out.print(output.toString());
	    out.flush();
	    return output;
	  }   
	  PageProcessor pageProcessor = getPageProcessor(page);
	  retValue = pageProcessor.processPage(page, webAppAccess, cacheOutput());
    }  
    catch (Exception ex) {
      // Logged before the error handler runs, so the failure is recorded even when a listener
      // handles it.
      webAppAccess.logError(null, ex);
      boolean handled = callErrorHandler(ex);
      if (!handled) {
		throw new WebAppRuntimeException(ex);
      }
	}
	finally {  
	    // Set even when processing fails, so later code in the request can see which page was
	    // attempted.
	    webAppAccess.getHttpServletRequest().setAttribute("valvatia.ProcessedPage", actionName); //$NON-NLS-1$
	    systemTrace.endTrace();
        webAppAccess.setSystemTrace(oldSystemTrace);
	    
    }
	if (cacheOutput()) {
	  putCachedOutput(cacheKeyName, retValue);
	}
	// Page output goes to the response, so callers always get null here; retValue is kept only for
	// the cache.
	return null;
  }
	
  /**
   * The names JspPageProcessor and StaticPageProcessor map to the shared built-ins, and any other
   * non-empty name is looked up in the PageProcessorManager. An empty or absent property selects
   * the default, which is the JSP processor.
   */
  protected  PageProcessor getPageProcessor(Page page) {
	PageProcessor processor = null;
	String processorName = 
           (String)page.getProperty("com.valvatia.PageProcessor"); //$NON-NLS-1$
	if (processorName != null && processorName.length() > 0) {
	  // Built-in processors
      if (processorName.equals("JspPageProcessor")) { //$NON-NLS-1$
  	    return jspProcessor;
      }
  	  else if (processorName.equals("StaticPageProcessor")) { //$NON-NLS-1$
    	 return staticProcessor;
      }
  	  // Otherwise look up a custom processor by name
      processor = 
	    (PageProcessor)PageProcessorManager.getPageProcessorManager().getPageProcessor(processorName);
      return processor;
	}
    return defaultPageProcessor;
  }

  private static synchronized void initDefaultPageProcessors() {
    // Checked again under the lock, so a second thread that waited here does not build the
    // processors twice.
    if (initialized) return;
    Map map = new HashMap();
    
	staticProcessor = new StaticPageProcessor();
    staticProcessor.init(map);

    String jspPageProcessorName = 
	  BSConfig.getProperty("valvatia.JSPPageProcessor", null); //$NON-NLS-1$
    if (jspPageProcessorName != null && jspPageProcessorName.length() > 0) {
      try {
        ClassLoader cl = ServiceClassLoader.getInstance();
	    // The class named by valvatia.JSPPageProcessor is loaded through ServiceClassLoader. Any
	    // failure is logged and rethrown.
	    Class c = cl.loadClass(jspPageProcessorName);
	    jspProcessor = (PageProcessor)c.newInstance();
      }
      catch (Throwable ex) {
    	String msg = StringUtil.printf(Messages.getString("PageAction.1") //$NON-NLS-1$
	      , jspPageProcessorName);
    	LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);
        throw new WrappedException(ex, msg);
      }
    }
    else {
      jspProcessor = new JSPPageProcessor();
    }
    jspProcessor.init(map);
    defaultPageProcessor = jspProcessor;
    // A load failure throws before this line, leaving the flag false, so the next PageAction
    // constructor tries again.
    initialized = true;
  }
}
