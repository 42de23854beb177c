/*
 * Stand-in for the legacy portlet API of the portal (not served; only the members the project calls).
 */
package org.apache.jetspeed.portlet;

import java.io.IOException;

public interface PortletTitleListener {
    void doTitle(PortletRequest request, PortletResponse response) throws PortletException, IOException;
}
