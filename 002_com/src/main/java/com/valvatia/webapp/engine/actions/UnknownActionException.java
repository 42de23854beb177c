package com.valvatia.webapp.engine.actions;

import com.valvatia.webapp.engine.WebAppRuntimeException;

/**
 * Thrown when a request names an action that is neither in the model nor in a linked model.
 */
public class UnknownActionException extends WebAppRuntimeException
{
    public UnknownActionException(String msg)
    {
        super(msg);
    }
}
