/*
 * Stand-in for the portal's property broker API (not served; only the members the project calls).
 */
package com.ibm.portal.propertybroker.service;

import java.util.HashSet;
import java.util.Set;

import javax.portlet.PortletRequest;

/** Knows which output properties have active wires, kept in memory by property name. */
public class PropertyBrokerService {
    private final Set wiredProperties = new HashSet();

    public synchronized void addWire(String propertyName) {
        wiredProperties.add(propertyName);
    }

    public synchronized boolean areWiresActive(PortletRequest request, String propertyName) throws AccessFailedException {
        return wiredProperties.contains(propertyName);
    }
}
