package com.valvatia.webapp.engine.actions;

import com.valvatia.webapp.engine.WebAppRuntimeException;

/**
 * Thrown when a method of a model fails; it carries the exception the method threw.
 */
public class MethodExecutionException extends WebAppRuntimeException
{
    public MethodExecutionException(Throwable target, String msg)
    {
        super(target, msg);
    }
}
