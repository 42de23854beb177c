/*
 * Stand-in for the legacy portlet API of the portal (not served; only the members the project calls).
 */
package org.apache.jetspeed.portlet;

/** A message sent between portlets. */
public interface PortletMessage {
}
