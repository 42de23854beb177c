/*
 * Stand-in for the portal's property broker API (not served; only the members the project calls).
 */
package com.ibm.portal.propertybroker.service;

import javax.portlet.PortletRequest;

/** Knows which output properties have active wires: without a portal no wire is defined. */
public class PropertyBrokerService {
    public synchronized boolean areWiresActive(PortletRequest request, String propertyName) throws AccessFailedException {
        return false;
    }
}
