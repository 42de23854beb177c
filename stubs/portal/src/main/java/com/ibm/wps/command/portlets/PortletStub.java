/*
 * Stand-in for the portal's administration commands (not served; only the members the project calls).
 */
package com.ibm.wps.command.portlets;

import com.ibm.wps.command.ObjectKey;
import com.ibm.wps.datastore.PortletDescriptor;

/** The command-side view of a portlet. */
public class PortletStub {
    private final ObjectKey objectKey;

    public PortletStub(ObjectKey objectKey) {
        this.objectKey = objectKey;
    }

    public ObjectKey getObjectKey() {
        return objectKey;
    }

    public PortletDescriptor getDescriptor() {
        return PortletDescriptor.find(objectKey.getObjectID());
    }

    public ObjectKey getApplicationKey() {
        return ObjectKey.getObjectKey(getDescriptor().getApplicationObjectID());
    }
}
