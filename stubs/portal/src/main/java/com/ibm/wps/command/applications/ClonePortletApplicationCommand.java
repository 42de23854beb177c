/*
 * Stand-in for the portal's administration commands (not served; only the members the project calls).
 */
package com.ibm.wps.command.applications;

import com.ibm.wps.command.AbstractCommand;
import com.ibm.wps.command.CommandException;
import com.ibm.wps.datastore.ApplicationDescriptor;
import com.ibm.wps.datastore.PortletDescriptor;

import java.util.Hashtable;

/** Makes a concrete application under the given one; the portlet table names the portlets to clone with it. */
public class ClonePortletApplicationCommand extends AbstractCommand {
    private ApplicationDescriptorStub applicationStub;
    private String nameOfNewApp;
    private Hashtable portletTable = new Hashtable();
    private ApplicationDescriptorStub newApplicationStub;

    public void setApplicationStub(ApplicationDescriptorStub applicationStub) {
        this.applicationStub = applicationStub;
    }

    public void setNameOfNewApp(String nameOfNewApp) {
        this.nameOfNewApp = nameOfNewApp;
    }

    public void setPortletTable(Hashtable portletTable) {
        this.portletTable = portletTable;
    }

    public void execute() throws CommandException {
        ApplicationDescriptor source = applicationStub.getDescriptor();
        ApplicationDescriptor app = new ApplicationDescriptor(nameOfNewApp + "." + System.identityHashCode(this),
                nameOfNewApp, source.getObjectID());
        PortletDescriptor[] portlets = PortletDescriptor.findAll(source);
        for (int i = 0; i < portlets.length; i++) {
            Object name = portletTable.get(portlets[i].getName());
            if (name != null)
                new PortletDescriptor(app, name.toString(), portlets[i].getObjectID(), portlets[i].getDefaultLocale());
        }
        newApplicationStub = new ApplicationDescriptorStub(app);
    }

    public ApplicationDescriptorStub getNewApplicationStub() {
        return newApplicationStub;
    }
}
