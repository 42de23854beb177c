/*
 * Stand-in for the legacy portlet API of the portal (not served; only the members the project calls).
 */
package org.apache.jetspeed.portlet;

import javax.servlet.ServletConfig;

/** The configuration the portal hands to a portlet. */
public interface PortletConfig extends ServletConfig {
    PortletContext getContext();
}
