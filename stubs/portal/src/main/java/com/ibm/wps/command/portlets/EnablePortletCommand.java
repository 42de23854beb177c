/*
 * Stand-in for the portal's administration commands (not served; only the members the project calls).
 */
package com.ibm.wps.command.portlets;

import com.ibm.wps.command.AbstractCommand;

public class EnablePortletCommand extends AbstractCommand {
    private PortletStub portletStub;

    public void setPortletStub(PortletStub portletStub) {
        this.portletStub = portletStub;
    }

    public void execute() {
        portletStub.getDescriptor().setActive(true);
    }
}
