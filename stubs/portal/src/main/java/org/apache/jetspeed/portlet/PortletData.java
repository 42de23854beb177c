/*
 * Stand-in for the legacy portlet API of the portal (not served; only the members the project calls).
 */
package org.apache.jetspeed.portlet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The per-user data of a concrete portlet, kept in memory. */
public class PortletData {
    private final Map attributes = new HashMap();

    public synchronized Enumeration getAttributeNames() {
        return Collections.enumeration(new ArrayList(attributes.keySet()));
    }

    public synchronized Object getAttribute(String name) {
        return attributes.get(name);
    }

    public synchronized void setAttribute(String name, Object value) throws AccessDeniedException {
        attributes.put(name, value);
    }

    public synchronized void removeAttribute(String name) throws AccessDeniedException {
        attributes.remove(name);
    }

    /** The attributes are kept in memory as they are set: storing has nothing more to do. */
    public synchronized void store() throws AccessDeniedException, IOException {
    }
}
