/*
 * Stand-in for the portal's administration commands (not served; only the members the project calls).
 */
package com.ibm.wps.command.applications;

import com.ibm.wps.command.AbstractCommand;
import com.ibm.wps.datastore.ApplicationDescriptor;

import java.util.Hashtable;

/** Lists the concrete applications made from an application, by name. */
public class GetPortletApplicationsCommand extends AbstractCommand {
    private ApplicationDescriptorStub applicationStub;
    private Hashtable concreteApplications = new Hashtable();

    public void setApplicationStub(ApplicationDescriptorStub applicationStub) {
        this.applicationStub = applicationStub;
    }

    public void execute() {
        Hashtable result = new Hashtable();
        ApplicationDescriptor[] all = ApplicationDescriptor.findAll();
        for (int i = 0; i < all.length; i++) {
            if (applicationStub.getDescriptor().getObjectID().equals(all[i].getParentObjectID()))
                result.put(all[i].getName(), new ApplicationDescriptorStub(all[i]));
        }
        concreteApplications = result;
    }

    public Hashtable getConcreteApplicationsList() {
        return concreteApplications;
    }
}
