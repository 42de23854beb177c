/*
 * Stand-in for the legacy portlet API of the portal (not served; only the members the project calls).
 */
package org.apache.jetspeed.portlet.event;

import org.apache.jetspeed.portlet.PortletException;

public interface WindowListener {
    void windowMaximized(WindowEvent event) throws PortletException;

    void windowMinimized(WindowEvent event) throws PortletException;

    void windowRestored(WindowEvent event) throws PortletException;

    void windowClosing(WindowEvent event) throws PortletException;

    void windowClosed(WindowEvent event) throws PortletException;

    void windowDetached(WindowEvent event) throws PortletException;
}
