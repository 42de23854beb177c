/*
 * Stand-in for the portal's user management API (PUMA) (not served; only the members the project calls).
 */
package com.ibm.portal.um.portletservice;

import com.ibm.portal.um.PumaLocator;
import com.ibm.portal.um.PumaProfile;

import javax.portlet.PortletRequest;

/** The PUMA portlet service: profile and locator of a portlet request. */
public class PumaHome {
    public PumaProfile getProfile(PortletRequest request) {
        return new PumaProfile(request.getRemoteUser());
    }

    public PumaLocator getLocator(PortletRequest request) {
        return new PumaLocator();
    }
}
