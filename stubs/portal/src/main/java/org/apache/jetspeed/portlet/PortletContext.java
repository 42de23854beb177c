/*
 * Stand-in for the legacy portlet API of the portal (not served; only the members the project calls).
 */
package org.apache.jetspeed.portlet;

/** The portal side of a portlet application: container info, messaging and portlet services. */
public interface PortletContext {
    String getContainerInfo();

    void send(String portletName, PortletMessage message) throws AccessDeniedException;

    Object getService(Class service) throws PortletException;
}
