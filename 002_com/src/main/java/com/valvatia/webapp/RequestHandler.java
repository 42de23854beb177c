package com.valvatia.webapp;

/**
 * Any request handler used by a webapp engine must implement this interface. The property
 * that should map to an implementation of this interface is
 * <code>RequestHandler.REQUEST_HANDLER_PROPERTY</code>.
 * 
 */
public interface RequestHandler {
    /**
     * Property key whose configured value selects the RequestHandler implementation. The key is a
     * fixed string and must match the configuration exactly.
     */
    String REQUEST_HANDLER_PROPERTY = "valvatia.RequestHandler"; //$NON-NLS-1$

    /**
     * This method is called by the web application engine for the purpose of any pre-processing that must be performed
     * prior to any request being processed.
     * 
     * <p>Implementations should not throw any exceptions from here. If the RequestHandler needs to return
     * a response, it must do it.</p>
     * 
     * @param webAppAccess Reference to the webAppAccess instance.
     * @return true if further model processing is required, false if the currentPage is valid and your request
     * handler processesed the doGet or doPost request.
     */
    boolean handleRequest(WebAppAccess webAppAccess);

}
