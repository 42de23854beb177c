/*
 * Decides whether an HTTP request should get a JSON reply and stores that decision as a request
 * attribute, so later calls for the same request reuse it instead of inspecting the request again.
 */
package com.valvatia.webapp;

import javax.servlet.http.HttpServletRequest;

public class ClientAppSupport {

	    /* 
	    * Content-type output for AJAX
	    */
	    public static final String JSON_CONTENT_TYPE = "application/json";
	    
	    private static final String HTTP_ACCEPT_HEADER = "Accept";
	    private static final String CLIENT_APP_REQUEST = "valvatia.client.app.request";
	    
	    private static final String _WEF_ACTION_PARAM = "_wef_action";
	    private static final String _WEF_CURRPG_PARAM = "_wef_currpg";
	    
	    
	    /** Marks the request as expecting a JSON response.
		 */
		 public static void setJSONResponseExpected (HttpServletRequest request)
		 {
			// Once this is set, any later isJSONResponseExpected call returns true without reading
			// headers or parameters.
			request.setAttribute(CLIENT_APP_REQUEST, Boolean.TRUE);
	 	 }

		 /** Determines once per request whether a JSON response is expected and caches the result
		  * as a request attribute.
		  */
		 public static boolean isJSONResponseExpected(HttpServletRequest request ) 
		 {
			 Boolean isClientAppRequest = (Boolean) request.getAttribute(CLIENT_APP_REQUEST);
			 
			 // A null attribute means nothing has been decided yet for this request.
			 if(isClientAppRequest == null)
			 {
			
				String accept = request.getHeader(HTTP_ACCEPT_HEADER);
				// The Accept header must equal application/json exactly; a value such as
				// "application/json, text/plain", or no header at all, falls through to the
				// parameter check.
				if(JSON_CONTENT_TYPE.equals(accept))
				{
					isClientAppRequest = Boolean.TRUE;
				}
				else
				{
					String _wef_action = request.getParameter(_WEF_ACTION_PARAM);
					String _wef_currpg = request.getParameter(_WEF_CURRPG_PARAM);
					
					// Non-blank text in either parameter makes it a client app request; both
					// absent or whitespace-only gives false.
					if((_wef_action == null || _wef_action.trim().length()<=0) && 
					  (_wef_currpg == null || _wef_currpg.trim().length()<=0)) 
					{
						isClientAppRequest = Boolean.FALSE;
					}
					else
					{
						isClientAppRequest = Boolean.TRUE;
					}
				}
				 
				// The result is cached even when false, so the header and parameters are read at
				// most once per request.
				request.setAttribute(CLIENT_APP_REQUEST, isClientAppRequest);
				
			 }
			 
			 return isClientAppRequest.booleanValue();
		 }


	
}
