/*
 * Hands out a new WebAppUserInfo bound to the given request on each call, so no user object is
 * shared across calls.
 */
package com.valvatia.webapp.util;

import javax.servlet.http.HttpServletRequest;

public class WebAppUserInfoHandler implements UserInfoHandler {
    public WebAppUserInfoHandler() {
    }

    @Override
	public UserInfo getUserInfo(HttpServletRequest request) {
        WebAppUserInfo userInfo = new WebAppUserInfo();
        userInfo.setRequest(request);
        return userInfo;
    }
}
