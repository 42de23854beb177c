/*
 * Stand-in for the portal's datastore of portlet applications and portlets (not served; only the members the project calls).
 */
package com.ibm.wps.datastore;

import com.ibm.wps.util.ObjectID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** A portlet of an application, kept in memory with its parameters and titles. */
public class PortletDescriptor {
    private static final List all = new ArrayList();
    private static int nextId = 1;

    private final ObjectID objectID;
    private final ObjectID applicationID;
    private final String name;
    private final ObjectID referenceID;
    private final Locale defaultLocale;
    private final Map parameters = new HashMap();
    private final Map titles = new HashMap();

    public PortletDescriptor(ApplicationDescriptor application, String name, ObjectID referenceID, Locale defaultLocale) {
        synchronized (all) {
            this.objectID = new ObjectID(nextId++);
            all.add(this);
        }
        this.applicationID = application.getObjectID();
        this.name = name;
        this.referenceID = referenceID;
        this.defaultLocale = defaultLocale;
    }

    public static PortletDescriptor find(ObjectID id) {
        synchronized (all) {
            for (Object o : all)
                if (((PortletDescriptor) o).objectID.equals(id))
                    return (PortletDescriptor) o;
        }
        return null;
    }

    public static PortletDescriptor[] findAll(ApplicationDescriptor application) {
        List result = new ArrayList();
        synchronized (all) {
            for (Object o : all)
                if (((PortletDescriptor) o).applicationID.equals(application.getObjectID()))
                    result.add(o);
        }
        return (PortletDescriptor[]) result.toArray(new PortletDescriptor[result.size()]);
    }

    public ObjectID getObjectID() {
        return objectID;
    }

    public ObjectID getApplicationObjectID() {
        return applicationID;
    }

    public ObjectID getReferenceID() {
        return referenceID;
    }

    public String getName() {
        return name;
    }

    public Locale getDefaultLocale() {
        return defaultLocale;
    }

    public synchronized void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    public synchronized Object getParameterValue(String name) {
        return parameters.get(name);
    }

    public synchronized Map getParameters() {
        return new HashMap(parameters);
    }

    public synchronized void setTitle(Locale locale, String title) {
        titles.put(locale, title);
    }

    public synchronized String getTitle(Locale locale) {
        return (String) titles.get(locale);
    }

    /** Nothing in the project reads the activation back. */
    public void setActive(boolean active) {
    }

    /** The descriptor is kept in memory, findable, from its creation on: storing has nothing more to do. */
    public void store() {
    }
}
