package com.valvatia.portlet.util;

import com.valvatia.webapp.util.UserInfo;
import com.valvatia.webapp.util.UserInfoHandler;

import javax.servlet.http.HttpServletRequest;

/**
 * Constructs new PortalUserInfo objects when given
 * an HttpServletRequest.
 */
public class PortalUserInfoHandler implements UserInfoHandler
{
    /**
     * Returns a new PortalUserInfo object based on the specified
     * HttpServletRequest, using its remote user as the User ID.
     */
    public UserInfo getUserInfo(HttpServletRequest request)
    {
        // The User ID is the container's remote user, which is null for an unauthenticated
        // request. A new object is built on every call.
        return new PortalUserInfo(request.getRemoteUser(), request);
    }
}
