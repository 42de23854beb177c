/*
 * Stand-in for the portal's administration commands (not served; only the members the project calls).
 */
package com.ibm.wps.command.applications;

import com.ibm.wps.command.AbstractCommand;

public class EnablePortletApplicationCommand extends AbstractCommand {
    private ApplicationDescriptorStub applicationStub;

    public void setApplicationStub(ApplicationDescriptorStub applicationStub) {
        this.applicationStub = applicationStub;
    }

    public void execute() {
        applicationStub.getDescriptor().setActive(true);
    }
}
