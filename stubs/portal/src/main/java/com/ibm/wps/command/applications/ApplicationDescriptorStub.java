/*
 * Stand-in for the portal's administration commands (not served; only the members the project calls).
 */
package com.ibm.wps.command.applications;

import com.ibm.wps.command.ObjectKey;
import com.ibm.wps.datastore.ApplicationDescriptor;

/** The command-side view of a portlet application. */
public class ApplicationDescriptorStub {
    private final ApplicationDescriptor descriptor;

    public ApplicationDescriptorStub(ApplicationDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public ApplicationDescriptor getDescriptor() {
        return descriptor;
    }

    public ObjectKey getObjectKey() {
        return ObjectKey.getObjectKey(descriptor.getObjectID());
    }

    public String getName() {
        return descriptor.getName();
    }

    /** The application this one was cloned from, followed to the first one; itself if not a clone. */
    public ApplicationDescriptorStub getRootDescriptorStub() {
        ApplicationDescriptor root = descriptor;
        while (root.getParentObjectID() != null)
            root = ApplicationDescriptor.find(root.getParentObjectID());
        return new ApplicationDescriptorStub(root);
    }
}
