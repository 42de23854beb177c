package com.valvatia.webapp;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Static helpers for preparing error page responses. Each step catches every Throwable on its own,
 * so one failing step never stops the next or escapes to the caller.
 */
public class ErrorPageUtil {

    private static final String WEF_SESSION_EXPIRED_HEADER = "X-WEF-Session-Expired";
    
    /**
     * Sets response status and headers as required for error pages.
     * @param request the http request.
     * @param response the http response.
     */
    public static void setResponseStatusAndHeaders(HttpServletRequest request,
                                                   HttpServletResponse response) {

        // Set the response status to 500 if the client expects a JSON result.
        try {
            // The status is set before the headers. A JSON client then sees 500 rather than a
            // success status with an error body.
            if (ClientAppSupport.isJSONResponseExpected(request)) {
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        } catch (Throwable ignore) {
        } 
        
        // Headers are set even when the status step above threw.
        setResponseHeaders(request, response);
    }
    
    /**
     * Sets response headers
     * @param request the http request.
     * @param response the http response.
     */
    public static void setResponseHeaders(HttpServletRequest request,
                                          HttpServletResponse response) {
        
        // Set the response content type to JSON if the client expects a JSON result and the request is not multipart.
        try {
            // A null content type counts as not multipart. Multipart requests never get the JSON
            // content type, even when JSON is expected.
            if (ClientAppSupport.isJSONResponseExpected(request) &&  
                (request.getContentType() == null || !request.getContentType().startsWith("multipart/"))) {
                response.setContentType("application/json");
            }
        }
        catch (Throwable ignore) {
        }
        
        try {
            // Set a WEF runtime custom header to indicate whether session expired
            if (isSessionExpired(request)) {
                // The header value is the string "true". The header is never set to "false".
                response.setHeader(WEF_SESSION_EXPIRED_HEADER, String.valueOf(Boolean.TRUE));
            } 
        } catch (Throwable ignore) {
        }
    }

    /**
     * Determines whether or not session expired by comparing client expected session id against 
     * current session id.
     *  
     * @param request the http request.
     * @return true if session has expired; or false if session is not expired, or there is no session
     * to begin with. 
     */
    public static boolean isSessionExpired(HttpServletRequest request) {

        // With no session id sent by the client, there was no session to expire.
        String requestedSessionId = request.getRequestedSessionId();
        if (requestedSessionId != null) {
            
            // get current session
            HttpSession session = request.getSession(false);

            // if session has expired, then session will be null, or will have a different session id.
            return session == null || !requestedSessionId.equals(session.getId());
        }
        
        // no requested id, session is not expired, as there was no session to begin with.
        return false;
    }   

}
