package com.valvatia.ibmportal.util;

import com.valvatia.webapp.util.UserInfo;
import com.valvatia.webapp.util.UserInfoHandler;

import javax.servlet.http.HttpServletRequest;

import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.User;

public class PortalUserInfoHandler implements UserInfoHandler {

  /**   * Returns the user information associated with the current request.
   *
   * @param request the current request object.
   * @return the user information wrapping the portlet request's user.
   */
  public UserInfo getUserInfo(HttpServletRequest request) {
    // The request must be a PortletRequest, otherwise a ClassCastException is thrown. A null user
    // gives info whose lookups all return null.
    User tm=((PortletRequest)request).getUser();
    return new PortalUserInfo(tm);
  }

}
