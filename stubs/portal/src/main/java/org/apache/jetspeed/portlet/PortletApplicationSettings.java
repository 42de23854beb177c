/*
 * Stand-in for the legacy portlet API of the portal (not served; only the members the project calls).
 */
package org.apache.jetspeed.portlet;

import java.util.HashMap;
import java.util.Map;

/** The settings of a concrete portlet application, kept in memory. */
public class PortletApplicationSettings {
    private final Map attributes = new HashMap();

    public synchronized String getAttribute(String name) {
        return (String) attributes.get(name);
    }

    public synchronized void setAttribute(String name, String value) {
        attributes.put(name, value);
    }
}
