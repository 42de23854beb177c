package com.valvatia.webapp.security;

import javax.servlet.http.HttpServletRequest;

/**
 * Decides whether the user of a request may run a model. Named by the setting
 * valvatia.security.authorization.optionalHandler or by the session attribute of that name.
 */
public interface AuthorizationHandler
{
    /**
     * True when the user may run the model; roles are the roles the model lists.
     *
     * @throws AuthorizationFailureException when the user may not run it
     * @throws AuthorizationRequiresAuthenticationException when no user is logged in
     */
    public boolean isAuthorized(HttpServletRequest req, String modelName, String[] roles)
        throws AuthorizationFailureException, AuthorizationRequiresAuthenticationException;
}
