/*
 * Stand-in for the portal's administration commands (not served; only the members the project calls).
 */
package com.ibm.wps.command.applications;

import com.ibm.wps.command.AbstractCommand;
import com.ibm.wps.command.CommandException;
import com.ibm.wps.command.ObjectKey;
import com.ibm.wps.datastore.ApplicationDescriptor;

public class QueryPortletApplicationCommand extends AbstractCommand {
    private ObjectKey objectKey;
    private ApplicationDescriptorStub applicationStub;

    public void setObjectKey(ObjectKey objectKey) {
        this.objectKey = objectKey;
    }

    public void execute() throws CommandException {
        ApplicationDescriptor descriptor = ApplicationDescriptor.find(objectKey.getObjectID());
        if (descriptor == null)
            throw new CommandException("No portlet application " + objectKey.getObjectID().intValue());
        applicationStub = new ApplicationDescriptorStub(descriptor);
    }

    public ApplicationDescriptorStub getApplicationStub() {
        return applicationStub;
    }
}
