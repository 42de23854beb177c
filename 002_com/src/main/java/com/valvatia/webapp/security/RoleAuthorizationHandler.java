package com.valvatia.webapp.security;

import com.valvatia.util.IExemplar;

import javax.servlet.http.HttpServletRequest;

/**
 * Authorization handler that grants access when the logged-in user is in one
 * of the given roles, or when no roles are given.
 */
public class RoleAuthorizationHandler implements AuthorizationHandler, IExemplar {

  public RoleAuthorizationHandler() {
    super();
  }

  public boolean isAuthorized(HttpServletRequest req, String modelName, String[] roles) 
      throws AuthorizationFailureException,
             AuthorizationRequiresAuthenticationException
  {
    // When no roles are required access is open, even to users who are not logged in.
    if ((roles == null) || (roles.length == 0)) {
      return true;
    }
    
    // Find out whether a user is logged in. If not, then we need to
    // signal that authentication is required
    
    String user = req.getRemoteUser();
    // A missing user is signalled separately from a role mismatch, which is reported as
    // AuthorizationFailureException below.
    if ((user == null) || (user.length() == 0)) {
      throw new AuthorizationRequiresAuthenticationException("RoleAuthorizationHandler");
    }
    
    // OK, test if the user is in one of the listed roles. If not,
    // then we signal authorization failure.
    
    for (int i = 0; i < roles.length; i++) {
      // Membership in any single listed role is enough.
      if (req.isUserInRole(roles[i])) {
        return true;
      }
    }
    
    throw new AuthorizationFailureException("RoleAuthorizationHandler");
  }

  public Object newInstance() {
    return new RoleAuthorizationHandler();
  }
}
