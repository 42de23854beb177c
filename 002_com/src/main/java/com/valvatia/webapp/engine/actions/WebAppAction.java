package com.valvatia.webapp.engine.actions;

/**
 * An action of a model run by the engine: a page or a method.
 */
public interface WebAppAction
{
    /** Runs the action with no arguments and returns its result. */
    public Object callAction();
}
