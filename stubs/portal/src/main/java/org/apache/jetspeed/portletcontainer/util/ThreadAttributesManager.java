/*
 * Stand-in for the portlet container of the portal (not served; only the members the project calls).
 */
package org.apache.jetspeed.portletcontainer.util;

import java.util.HashMap;
import java.util.Map;

/** Attributes of the current thread, for the portlet container. */
public class ThreadAttributesManager {
    private static final ThreadLocal attributes = new ThreadLocal() {
        protected Object initialValue() {
            return new HashMap();
        }
    };

    public static void setAttribute(String name, Object value) {
        ((Map) attributes.get()).put(name, value);
    }

    public static Object getAttribute(String name) {
        return ((Map) attributes.get()).get(name);
    }
}
