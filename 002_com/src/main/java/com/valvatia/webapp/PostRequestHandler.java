package com.valvatia.webapp;

/**
 * Defines an interface used to implement Post Handlers. A Post Handler is responsible for executing 
 * certain logic after a request to the WebAppComponent has been made and processed. 
 * 
 * NOTE: Once a post handler has taken execution of a WAAI, it is responsible for making sure that 
 * the http servlet request and response are properly taken care of before it returns. 
 * 
 * To get or set these parameters, use the getter and setters on WAAI.
 *  
 */
public interface PostRequestHandler {
	/**
	 * The KEY that should be used to retrieve the registered post handler adapter.
	 */
	public static final String POST_REQUEST_HANDLER_PROPERTY = "valvatia.PostRequestHandler";
	
	/**
	 * Execute certain operations after a request was made.
	 * 
	 * Return the value to put into the outputRecord. If <b>null</b> is returned, the value 
	 * that was passed in is returned, otherwise the object that is returned out of this method
	 * replaces the existing outputRecord.
	 */
	public Object postProcessRequest(WebAppAccess model, Object outputRecord);	
}
