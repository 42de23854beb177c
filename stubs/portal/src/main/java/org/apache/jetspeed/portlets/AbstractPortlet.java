/*
 * Stand-in for the legacy portlet API of the portal (not served; only the members the project calls).
 */
package org.apache.jetspeed.portlets;

import java.io.IOException;

import org.apache.jetspeed.portlet.Portlet;
import org.apache.jetspeed.portlet.PortletException;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;

/** A portlet whose service call goes to doView, doEdit or doHelp by the request's mode. */
public abstract class AbstractPortlet extends Portlet {
    public void service(PortletRequest request, PortletResponse response) throws PortletException, IOException {
        if (request.getMode() == Mode.EDIT || request.getMode() == Mode.CONFIGURE)
            doEdit(request, response);
        else if (request.getMode() == Mode.HELP)
            doHelp(request, response);
        else
            doView(request, response);
    }

    public abstract void doView(PortletRequest request, PortletResponse response) throws PortletException, IOException;

    public abstract void doEdit(PortletRequest request, PortletResponse response) throws PortletException, IOException;

    public abstract void doHelp(PortletRequest request, PortletResponse response) throws PortletException, IOException;
}
