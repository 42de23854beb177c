/*
 * Stand-in for the collaboration (workplace) services of the portal (not served; only the members the project calls).
 */
package com.ibm.workplace.cdo.data;

/** A collaborative application, known by its guid. */
public class Cdo {
    private final String guid;
    private final CollaborativeContext collaborativeContext;

    public Cdo(String guid, CollaborativeContext collaborativeContext) {
        this.guid = guid;
        this.collaborativeContext = collaborativeContext;
    }

    public String getGuid() {
        return guid;
    }

    public CollaborativeContext getCollaborativeContext() {
        return collaborativeContext;
    }
}
