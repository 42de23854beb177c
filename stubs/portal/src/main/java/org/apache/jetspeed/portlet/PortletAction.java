/*
 * Stand-in for the legacy portlet API of the portal (not served; only the members the project calls).
 */
package org.apache.jetspeed.portlet;

/** An action that a PortletURI carries back to the portlet. */
public interface PortletAction {
}
