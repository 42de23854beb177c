/*
 * Declares how the current page of a web app instance is stored and read, plus a fixed request
 * attribute key.
 */
package com.valvatia.webapp.engine;

public interface NavigationStateHandler {

    public final static String REQUEST_ATTRIBUTE_KEY = "valvatia.NavigationStateHandler";
    
    public void setCurrentPage(WebAppInstanceData webAppInstanceData, String currentPage);
    
    public String getCurrentPage(WebAppInstanceData webAppInstanceData);
}
