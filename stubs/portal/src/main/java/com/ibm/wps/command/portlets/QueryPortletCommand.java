/*
 * Stand-in for the portal's administration commands (not served; only the members the project calls).
 */
package com.ibm.wps.command.portlets;

import com.ibm.wps.command.AbstractCommand;
import com.ibm.wps.command.CommandException;
import com.ibm.wps.command.ObjectKey;

public class QueryPortletCommand extends AbstractCommand {
    private ObjectKey portletKey;
    private PortletStub portletStub;

    public void setPortletKey(ObjectKey portletKey) {
        this.portletKey = portletKey;
    }

    public void execute() throws CommandException {
        PortletStub stub = new PortletStub(portletKey);
        if (stub.getDescriptor() == null)
            throw new CommandException("No portlet " + portletKey.getObjectID().intValue());
        portletStub = stub;
    }

    public PortletStub getPortletStub() {
        return portletStub;
    }
}
