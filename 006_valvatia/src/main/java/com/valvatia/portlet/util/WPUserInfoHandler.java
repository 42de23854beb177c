/*
 * Builds a new WPUserInfo on every call from the request's remote user name and the request
 * itself.
 */
package com.valvatia.portlet.util;

import com.valvatia.webapp.util.UserInfo;
import com.valvatia.webapp.util.UserInfoHandler;

import javax.servlet.http.HttpServletRequest;

public class WPUserInfoHandler implements UserInfoHandler {

    public UserInfo getUserInfo(HttpServletRequest request) {
        return (new WPUserInfo(request.getRemoteUser(), request));
    }
}
