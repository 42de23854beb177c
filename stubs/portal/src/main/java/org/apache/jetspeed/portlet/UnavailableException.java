/*
 * Stand-in for the legacy portlet API of the portal (not served; only the members the project calls).
 */
package org.apache.jetspeed.portlet;

public class UnavailableException extends PortletException {
    public UnavailableException(String message) {
        super(message);
    }
}
