package com.valvatia.webapp.util;

import javax.servlet.http.HttpServletRequest;

/**
 * Gives the UserInfo of the user of a request. The class is named by the setting (or session
 * attribute) valvatia.webapp.UserInfoHandler.
 */
public interface UserInfoHandler
{
    public UserInfo getUserInfo(HttpServletRequest request);
}
