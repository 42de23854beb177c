package com.valvatia.webapp.security;

import com.valvatia.util.WrappedException;

/**
 * Thrown when the current user may not run the requested model.
 */
public class AuthorizationFailureException extends WrappedException
{
    public AuthorizationFailureException(String msg)
    {
        super(msg);
    }

    public AuthorizationFailureException(Throwable target)
    {
        super(target);
    }
}
