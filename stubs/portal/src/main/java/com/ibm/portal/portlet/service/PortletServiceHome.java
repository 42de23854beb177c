/*
 * Stand-in for the portal's portlet service API (not served; only the members the project calls).
 */
package com.ibm.portal.portlet.service;

/** A portal service home, bound in JNDI under "portletservice/<service interface name>". */
public interface PortletServiceHome {
    Object getPortletService(Class serviceInterface) throws PortletServiceUnavailableException;
}
