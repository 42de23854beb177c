/*
 * Stand-in for the legacy portlet API of the portal (not served; only the members the project calls).
 */
package org.apache.jetspeed.portlet;

import javax.servlet.ServletException;

public class PortletException extends ServletException {
    public PortletException(String message) {
        super(message);
    }

    public PortletException(Throwable cause) {
        super(cause);
    }
}
