/*
 * Stand-in for the portal's datastore of portlet applications and portlets (not served; only the members the project calls).
 */
package com.ibm.wps.datastore;

import com.ibm.wps.util.ObjectID;

import java.util.ArrayList;
import java.util.List;

/** A portlet application, kept in memory; a concrete (cloned) one has a parent. */
public class ApplicationDescriptor {
    private static final List all = new ArrayList();
    private static int nextId = 1;

    private final ObjectID objectID;
    private final String guid;
    private final String name;
    private final ObjectID parentObjectID;

    public ApplicationDescriptor(String guid, String name, ObjectID parentObjectID) {
        synchronized (all) {
            this.objectID = new ObjectID(nextId++);
            all.add(this);
        }
        this.guid = guid;
        this.name = name;
        this.parentObjectID = parentObjectID;
    }

    public static ApplicationDescriptor findByGUID(String guid) {
        synchronized (all) {
            for (Object o : all)
                if (((ApplicationDescriptor) o).guid.equals(guid))
                    return (ApplicationDescriptor) o;
        }
        return null;
    }

    public static ApplicationDescriptor find(ObjectID id) {
        synchronized (all) {
            for (Object o : all)
                if (((ApplicationDescriptor) o).objectID.equals(id))
                    return (ApplicationDescriptor) o;
        }
        return null;
    }

    public static ApplicationDescriptor[] findAll() {
        synchronized (all) {
            return (ApplicationDescriptor[]) all.toArray(new ApplicationDescriptor[all.size()]);
        }
    }

    public ObjectID getObjectID() {
        return objectID;
    }

    public ObjectID getParentObjectID() {
        return parentObjectID;
    }

    public String getName() {
        return name;
    }

    /** Nothing in the project reads the activation back. */
    public void setActive(boolean active) {
    }
}
