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

/** The settings of a concrete portlet, kept in memory: attributes, titles per locale, application settings. */
public class PortletSettings {
    private final Map titles = new HashMap();
    private final PortletApplicationSettings applicationSettings;

    public PortletSettings(PortletApplicationSettings applicationSettings) {
        this.applicationSettings = applicationSettings;
    }

    public PortletApplicationSettings getApplicationSettings() {
        return applicationSettings;
    }

    public synchronized void setTitle(Locale locale, String title) {
        titles.put(locale, title);
    }

    /** The title for the locale, else for its language, else null. */
    public synchronized String getTitle(Locale locale, Client client) {
        String title = (String) titles.get(locale);
        return title != null ? title : (String) titles.get(new Locale(locale.getLanguage()));
    }

    private final Map attributes = new HashMap();

    public synchronized Enumeration getAttributeNames() {
        return Collections.enumeration(new ArrayList(attributes.keySet()));
    }

    public synchronized String getAttribute(String name) {
        return (String) attributes.get(name);
    }

    public synchronized void setAttribute(String name, String value) throws AccessDeniedException {
        attributes.put(name, value);
    }

    public synchronized void removeAttribute(String name) throws AccessDeniedException {
        attributes.remove(name);
    }

    /** The attributes are kept in memory as they are set: storing has nothing more to do. */
    public synchronized void store() throws AccessDeniedException, IOException {
    }
}
