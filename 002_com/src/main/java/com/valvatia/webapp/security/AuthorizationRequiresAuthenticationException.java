package com.valvatia.webapp.security;

import com.valvatia.util.WrappedException;

/**
 * Thrown when a model can only be authorized for a logged-in user and no user is logged in.
 */
public class AuthorizationRequiresAuthenticationException extends WrappedException
{
    public AuthorizationRequiresAuthenticationException(String msg)
    {
        super(msg);
    }
}
