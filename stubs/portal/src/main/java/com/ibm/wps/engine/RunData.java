/*
 * Stand-in for the portal engine (not served; only the members the project calls).
 */
package com.ibm.wps.engine;

import org.apache.jetspeed.portlet.PortletRequest;

/** The portal engine's data of a request; its user is the request's portal user. */
public class RunData {
    private final PortletRequest request;

    private RunData(PortletRequest request) {
        this.request = request;
    }

    public static RunData from(PortletRequest request) {
        return new RunData(request);
    }

    public Object getUser() {
        return request.getUser();
    }
}
