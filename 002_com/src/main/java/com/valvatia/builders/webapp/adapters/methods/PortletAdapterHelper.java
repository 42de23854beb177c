package com.valvatia.builders.webapp.adapters.methods;

import com.valvatia.webapp.WebAppAccess;

/**
 *
 * This class defines methods that are used in the @PortletAdapter.  These methods access
 * functionality that is only available for portlet deployment or in the deployed portlet.
 * A portlet implementation can extend this class to replace these methods.
 * 
 * The default methods in this implementation is for non-portlet deployment targets, and these
 * methods SHOULD NOT be called.
 *
 */
public class PortletAdapterHelper {
	
    /**
     * Portlet environment: This method tests whether the current processing
     *                      is the portlet event phase.
     * 
     * Non-Portlet Implementation: This method always returns false.
     * @param   webAppAccess  
     * @return  boolean
     */
    public boolean isPortletActionRequest(WebAppAccess webAppAccess) {
        // By default no request counts as the portlet event phase, so callers take the non-portlet
        // path.
        return false;  
    }
		
    /**
     * Portlet environment: This method tests whether the current processing
	 *                      is part of the third phase of portlet processing and
	 *                      the render parameters from the event phase need to be processed.
	 * 
	 * Non-Portlet Implementation: This method always returns false.
     * @param   webAppAccess  
     * @return  boolean
     */
    public boolean isPortletRenderRequest(WebAppAccess webAppAccess) {
        // Always false here. Portlet deployments replace this method in a subclass.
        return false; 
    }
	
	/**
	 * Portlet environment: This methods sets a render parameter in the portlet context.
	 * 
	 * NonPortlet Implementation: This method does nothing.
	 * @param   webAppAccess
     * @param   key  
     * @param   value  
     * @return  void
     */
    public void setRenderParameter(WebAppAccess webAppAccess, String key, String value) {
        /* do nothing*/
    }
        
    /**
     * Portlet environment: This method defines the namespace for the portlet.  Any string 
     *                      in http:// format will do.  It is used to keep parameters from
     *                      being collided with other portlets.
     * 
     * Non-Portlet Environment: This method simply returns null.
     * @param   webAppAccess
     * @return  The namespace that the portlet defines or null
     */
    public String getNamespace(WebAppAccess webAppAccess) {
        // Null signals that there is no portlet namespace, so callers must handle a null result.
        return null;
    }        
}
