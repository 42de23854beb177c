package com.valvatia.builders.webapp.worklight;

import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.api.InsertedPage;
import com.valvatia.builders.webapp.api.VisibilitySetter;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

/**
 * Enables Worklight components in a WebApp page.
 * Executing this builder will add a new page to the WebApp,
 * named "worklight_js". This page will contain the processed
 * HTML output from the page specified by the WorklightSupportHtml
 * input.
 * 
 */
public class WLEnableBuilder implements WebAppBuilder {

    private static final String WORKLIGHT_JS_ENABLED = "worklight.js_enabled";
    private static final String JS_PAGE_NAME = "worklight_js";
    private static final String JS_PAGE_WRAPPER = "wl_javascript";
    private static final String JS_PAGE_LOCATION = "wl_location";
   
   /**
    * The builder runs in two phases. Construction checks inputs, marks the page, defers itself and
    * adds the helper. PostConstruction edits the page markup.
    */
   public void doBuilderCall(GenContext context, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
	   
	   // The helper name is read in both phases because PostConstruction builds the visibility
	   // expression from it.
	   String helperMethodName = builderInputs.getString(Constants.Name, null);
	   
       if (context.getGenerationPhase().equals("Construction")) {
    	   
    	   String worklightSupportHtml = builderInputs.getString(Constants.WorklightSupportHtml, null);
    	   
    	   // Returning here stops before the deferral, so no PostConstruction work happens for
    	   // this call.
    	   if (StringUtil.isEmpty(worklightSupportHtml)) {
    		   String msg = Messages.getString("WorklightEnableBuilder.JavascriptPageNotFound");
    		   builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
    		   return;
    	   }
    	   
    	   String pageName = getContainerPageName(webApp, builderInputs);
    	   
    	   // Update the webapp page if there is one, else log error.
    	   Page page = webApp.getPage(pageName);
    	   if (page == null) {
    		   String msg = Messages.getString("WorklightEnableBuilder.JavascriptLocationNotFound");
    		   msg = StringUtil.printf(msg, pageName);
    		   builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
    		   return;
    	   }
    	   
    	   // Check if this particular builderCall has already been executed.
    	   // If so, there is nothing to do within this phase.
    	   if (page.getProperty(WORKLIGHT_JS_ENABLED) != null) {
    		   return;
    	   }

    	   // Defer execution to the post-construction phase after a check
    	   //   to see if the "containing" page exists in the application.
    	   context.deferBuilderCall("PostConstruction", builderCall);
    	   
    	   // Mark our page as processed.
    	   page.putProperty(WORKLIGHT_JS_ENABLED, "true");
    	   	    	   
    	   // Add the helper method
    	   String helperClassName = "com.valvatia.builders.webapp.worklight.WLEnableHelper";
    	   BuilderHelperUtil helperUtil =
    	      new BuilderHelperUtil(webApp, helperMethodName, helperClassName, builderInputs);
    	   helperUtil.setHelperProperty(Constants.PageName);
	       
       } else if (context.getGenerationPhase().equals("PostConstruction")) {
    	   
    	   // See if this is the first page processed for this webapp
    	   Page wlPage = webApp.getPage(JS_PAGE_NAME);
    	   // The worklight_js page is shared by every call in the WebApp. Only the first call
    	   // imports it with its own WorklightSupportHtml, and later calls reuse it.
    	   if (wlPage == null) {
    		   
    		   // Add a new page for the script
    		   String worklightSupportHtml = builderInputs.getString(Constants.WorklightSupportHtml, null);
        	   ImportedPage builder = new ImportedPage(builderCall, context);
        	   builder.setName(JS_PAGE_NAME);
        	   builder.setURL(worklightSupportHtml);
        	   builder.setAbsoluteURLs(true);
        	   builder.setUseJSPCode(true);
        	   builder.setURLModification("Relative");
        	   
        	   builder.invokeBuilder();
        	   wlPage = webApp.getPage(JS_PAGE_NAME);
        	   wlPage.setHidden(true);
        	   
        	   // Suppress dojo script loading on this page.
        	   wlPage.putProperty("dojo.scripts.added", "true");
    	   }
    	   
    	   String pageName = getContainerPageName(webApp, builderInputs);
    	   Page page = webApp.getPage(pageName);
    	   IXml htmlElement = page.getContents().findElement("HTML");
    	   
    	   if (htmlElement != null) {

    		   // See if a HEAD element exists, if not add one
    		   IXml headElement = htmlElement.findElement("HEAD");
    		   if (headElement == null) {
    			   headElement = XmlUtil.create("HEAD");
    			   htmlElement.insertBefore(headElement, htmlElement.getFirstChildElement());
    		   }
    		   
    		   // Add an HTML_WRAPPER for the worklight startup javascript
    		   IXml htmlWrapper = headElement.addChildElement("HTMLWRAPPER");
    		   htmlWrapper.setAttribute("name", JS_PAGE_WRAPPER);
    		   htmlWrapper = htmlWrapper.addChildElement("HTMLWRAPPER");
    		   htmlWrapper.setAttribute("name", JS_PAGE_LOCATION);
    		   
    		   // Insert the worklight script page in the wrapper
    		   String plString = "Page " + pageName + " NameSearch " + JS_PAGE_LOCATION;
    		   PageLocation plInsert = PageLocationConstructor.parsePageLocation(webApp, plString);
    		   InsertedPage inserter = new InsertedPage(builderCall, context);
    		   inserter.setPageLocation(plInsert);
    		   inserter.setPage(JS_PAGE_NAME);
    		   inserter.invokeBuilder();
    		   
    		   // When included only standalone, hide the scripts unless running standalone
    		   String includeWorklightJS = builderInputs.getString(Constants.IncludeWorklightJS, null);
    		   // Any other value leaves the scripts always included.
    		   if ("IncludeWhenStandalone".equals(includeWorklightJS)) {
    			   // Determine if running in portlet
        		   plString = "Page " + pageName + " NameSearch " + JS_PAGE_WRAPPER;
        		   PageLocation plVis = PageLocationConstructor.parsePageLocation(webApp, plString);
    			   VisibilitySetter visSetter = new VisibilitySetter(builderCall, context);
    			   visSetter.setPageLocation(plVis);
    			   visSetter.setComparisonType("HideWhenFalse");
    			   // For Name "wlHelper" this is "${MethodCall/wlHelper.isRunningStandalone}".
    			   // HideWhenFalse hides the wrapper when the helper returns "false".
    			   String firstValue = "${MethodCall/" + helperMethodName + ".isRunningStandalone}"; 
    			   visSetter.setFirstValue(firstValue);
    			   visSetter.invokeBuilder();
    			   
    		   }   		   
    		   
    	   } else {
    		   String msg = Messages.getString("WorklightEnableBuilder.JavascriptPageNoHtmlElement");
    		   msg = StringUtil.printf(msg, pageName);
    		   builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
    	   }
	   }
	  
   }

   /**
    * Both phases resolve the container page through this method, so an override changes both
    * consistently.
    */
   protected String getContainerPageName(WebApp webApp, BuilderInputs builderInputs) {
	   return builderInputs.getString(Constants.PageName, null);
   }

   // Builder input interface
   public interface Constants {
	   String Name = "Name";
	   String PageName = "PageName";
	   String WorklightSupportHtml = "WorklightSupportHtml";
	   String IncludeWorklightJS = "IncludeWorklightJS";
   }
   
}
