/*
 * Stand-in for the legacy portlet API of the portal (not served; only the members the project calls).
 */
package org.apache.jetspeed.portlet;

import javax.servlet.http.HttpServletResponse;

/** The response of a portlet; it makes URIs back to the portlet. */
public interface PortletResponse extends HttpServletResponse {
    PortletURI createURI();

    PortletURI createReturnURI();
}
