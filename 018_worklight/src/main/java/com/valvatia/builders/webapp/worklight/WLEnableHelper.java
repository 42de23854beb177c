package com.valvatia.builders.webapp.worklight;

import com.valvatia.builders.webapp.methods.BuilderHelper;
import com.valvatia.webapp.WebAppAccess;

import javax.servlet.http.HttpServletRequest;

/**
 * Helper class for the WLEnableBuilder encapsulating helper
 * methods.
 * 
 */
public class WLEnableHelper extends BuilderHelper {
	/**
	 * Determines if the application is running in a
	 * stand-alone mode or portlet mode.
	 * 
	 * Running standalone is currently defined as not
	 * running in a portlet window.
	 * 
	 * @return "true" when running standalone, "false" otherwise
	 */
	public String isRunningStandalone(WebAppAccess webAppAccess) {
		String retVal = null;
		
		// "true" when no portlet request is present, "false" otherwise
		HttpServletRequest httpServletRequest = webAppAccess.getHttpServletRequest();
		// Standalone is defined as this request attribute being absent.
		Object portletRequest = httpServletRequest.getAttribute("valvatia.portlet.portletRequest");
		// Strings are returned because the value is read through a page expression by the
		// visibility setter.
		retVal = (portletRequest == null)? "true" : "false";
		
		return retVal;
	}
 
}
