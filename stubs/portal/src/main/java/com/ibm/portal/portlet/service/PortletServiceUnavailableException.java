/*
 * Stand-in for the portal's portlet service API (not served; only the members the project calls).
 */
package com.ibm.portal.portlet.service;

public class PortletServiceUnavailableException extends Exception {
    public PortletServiceUnavailableException(String message) {
        super(message);
    }
}
