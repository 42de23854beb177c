/*
 * Stand-in for the legacy portlet API of the portal (not served; only the members the project calls).
 */
package org.apache.jetspeed.portlet;

/** A URI pointing back to the portlet; toString gives the URL. */
public interface PortletURI {
    void addParameter(String name, String value);

    void addAction(PortletAction action);
}
