/*
 * Stand-in for the legacy portlet API of the portal (not served; only the members the project calls).
 */
package org.apache.jetspeed.portlet.event;

import org.apache.jetspeed.portlet.Portlet;
import org.apache.jetspeed.portlet.PortletRequest;

public interface WindowEvent {
    PortletRequest getRequest();

    int getEventId();

    Portlet getPortlet();
}
