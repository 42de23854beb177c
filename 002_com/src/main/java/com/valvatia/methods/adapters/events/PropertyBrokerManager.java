package com.valvatia.methods.adapters.events;

import com.valvatia.webapp.WebAppAccess;

import javax.servlet.http.HttpServletRequest;

/**
<code>PropertyBrokerManager</code> is the abstract superclass for the 
container-specific implementations of the property broker and event firing.
*/
public abstract class PropertyBrokerManager {

    /**
    Obtains the propertyBrokerManager based on the given http request.
    If there is no propertyBrokerManager in the request, an instance is returned
    that ignores the events by default. Any adapters that create a propertyBrokerManager
    instance also need to add it to the request.  This method is intended to be used
    to avoid calling (creating) the propertyBrokerManager if there are no listening
    adapters.
    
    @param request HttpServletRequest
    @return PropertyBrokerManager
    */

    public static PropertyBrokerManager getPropertyBrokerManager(HttpServletRequest request)
    {
        // The manager is looked up per request under this attribute name. Adapters that create a
        // manager must store it here.
        PropertyBrokerManager propertyBrokerManager = (PropertyBrokerManager ) 
            request.getAttribute("wpf.property.broker.manager");

        // The fallback is new on every call and is not stored in the request. It answers false for
        // all wires and discards events.
        if(propertyBrokerManager == null)
        {
            propertyBrokerManager = new DefaultPropertyBrokerManager();
        }

        return propertyBrokerManager;
    }

    /**
    Return TRUE if there are wires to the given property.
    
    @param request
    @param propertyID The unique space-delimited namespace and name of the property.
    */

    public static boolean areWiresActive(HttpServletRequest request, String propertyID)
    {
        PropertyBrokerManager propertyBrokerManager = getPropertyBrokerManager(
                request);
        
        return propertyBrokerManager.areWiresActive(propertyID);
    }

    /**
    Return TRUE if there are wires to any of the given properties.
    
    @param request
    @param property An array of namespace and unique names.
    */

    public static boolean areWiresActive(HttpServletRequest request, String []property)
    {
        PropertyBrokerManager propertyBrokerManager = getPropertyBrokerManager(request);
        
        // Stops at the first property with active wires. An empty array gives false, and a null
        // array throws NullPointerException.
        for(int i = 0; i < property.length; i++)
        {
            String propertyID = property[i];
            
            if (propertyBrokerManager.areWiresActive(propertyID))
                return true;
        }
        return false;

    }

    /**
    Fires an event object that is sent to the appropriate wires.
    
    @param webAppAccess
    @param pluginID
    @param parameterID
    @param object 
    */

    public static void fireEvent(WebAppAccess webAppAccess, String pluginID, String parameterID, Object object)
    {
    // With no manager in the request, the event is dropped without error. parameterID is passed on
    // as the propertyID.
    PropertyBrokerManager propertyBrokerManager = getPropertyBrokerManager(webAppAccess.getHttpServletRequest());
    propertyBrokerManager.setEvent(webAppAccess, pluginID, parameterID, object);
    }

    /**
    Return true if there are wires to this property.
    
    @param propertyID The unique space-delimited namespace and name of the property.
    */
    
    public abstract boolean areWiresActive(String propertyID);

    /**
    Fire an object as an propertyID from the given pluginID in the given webAppAccess's context.
    
    @param webAppAccess
    @param pluginID
    @param propertyID
    @param object 
    */

    public abstract void setEvent(WebAppAccess webAppAccess, String pluginID, String propertyID, Object object);
    
    /**
     * Used when no manager is in the request, so adapters can check wires and fire events without
     * a container broker.
     */
    private static class DefaultPropertyBrokerManager extends PropertyBrokerManager {

        /* 
        (non-Javadoc)
        @see com.valvatia.methods.adapters.events.PropertyBrokerManager#areWiresActive(java.lang.String)
        */ 

        public boolean areWiresActive(String propertyID)
        {
            // It never reports wires, so callers of the static checks always get false.
            return false;
        }

        /* 
        (non-Javadoc)
        @see com.valvatia.methods.adapters.events.PropertyBrokerManager#setEvent(com.valvatia.webapp.WebAppAccess, java.lang.String, java.lang.String, java.lang.Object)
        */ 

        public void setEvent(WebAppAccess webAppAccess, String pluginID, String propertyID, Object object)
        {
        // no-op
        }
    }
}
