/*
 * Stand-in for the portal's administration commands (not served; only the members the project calls).
 */
package com.ibm.wps.command;

import com.ibm.wps.util.ObjectID;

/** The key of a datastore object, as the commands take it. */
public class ObjectKey {
    private final ObjectID objectID;

    private ObjectKey(ObjectID objectID) {
        this.objectID = objectID;
    }

    public static ObjectKey getObjectKey(int id) {
        return new ObjectKey(new ObjectID(id));
    }

    public static ObjectKey getObjectKey(ObjectID id) {
        return new ObjectKey(id);
    }

    public ObjectID getObjectID() {
        return objectID;
    }
}
