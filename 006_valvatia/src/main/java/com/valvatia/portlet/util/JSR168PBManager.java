package com.valvatia.portlet.util;

import com.valvatia.methods.adapters.events.PropertyBrokerManager;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.WebAppAccess;
import com.ibm.portal.propertybroker.service.AccessFailedException;
import com.ibm.portal.propertybroker.service.PropertyBrokerService;

import javax.portlet.PortletRequest;

public class JSR168PBManager extends PropertyBrokerManager {

    private PropertyBrokerService pbService = null;
    private PortletRequest portletRequest = null;

    /**
     * The service argument is cast here, so an object that is not a PropertyBrokerService fails at
     * construction rather than on the first query.
     */
    public JSR168PBManager(PortletRequest portletRequest, Object pbService) {
        this.portletRequest = portletRequest;
        this.pbService = (PropertyBrokerService)pbService;
    }

    public boolean areWiresActive (String propertyName) {
        try {
            return pbService.areWiresActive(portletRequest, propertyName);
        }
        catch (AccessFailedException e) {
            throw new WrappedException(e);
        }
    }

    /**
     * Publishes the output property for the property broker: the value goes onto the portlet
     * request under the output name, as the portlet does for its own C2A outputs.
     */
    public void setEvent(WebAppAccess webAppAccess, String pluginID, String propertyID, Object object) {
        portletRequest.setAttribute(pluginID, object);
    }
}
