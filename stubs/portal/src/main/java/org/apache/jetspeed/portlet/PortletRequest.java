/*
 * Stand-in for the legacy portlet API of the portal (not served; only the members the project calls).
 */
package org.apache.jetspeed.portlet;

import javax.servlet.http.HttpServletRequest;

/** A request to a portlet, in a mode and window, with its data and settings. */
public interface PortletRequest extends HttpServletRequest {
    Portlet.Mode getMode();

    void setModeModifier(Portlet.ModeModifier modifier) throws AccessDeniedException;

    PortletWindow getWindow();

    PortletData getData();

    PortletSettings getPortletSettings();

    Client getClient();

    User getUser();
}
