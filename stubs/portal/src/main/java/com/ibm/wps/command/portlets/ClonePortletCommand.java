/*
 * Stand-in for the portal's administration commands (not served; only the members the project calls).
 */
package com.ibm.wps.command.portlets;

import com.ibm.wps.command.AbstractCommand;
import com.ibm.wps.command.applications.ApplicationDescriptorStub;
import com.ibm.wps.datastore.PortletDescriptor;

/** Copies a portlet, with its parameters, into an application under a new name. */
public class ClonePortletCommand extends AbstractCommand {
    private ApplicationDescriptorStub applicationStub;
    private PortletStub portletStub;
    private String cloneName;

    public void setApplicationStub(ApplicationDescriptorStub applicationStub) {
        this.applicationStub = applicationStub;
    }

    public void setPortletStub(PortletStub portletStub) {
        this.portletStub = portletStub;
    }

    public void setCloneName(String cloneName) {
        this.cloneName = cloneName;
    }

    public void execute() {
        PortletDescriptor source = portletStub.getDescriptor();
        PortletDescriptor clone = new PortletDescriptor(applicationStub.getDescriptor(), cloneName,
                source.getObjectID(), source.getDefaultLocale());
        java.util.Map parameters = source.getParameters();
        for (Object name : parameters.keySet())
            clone.setParameter((String) name, (String) parameters.get(name));
    }
}
