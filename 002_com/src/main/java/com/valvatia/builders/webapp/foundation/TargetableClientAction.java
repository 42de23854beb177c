package com.valvatia.builders.webapp.foundation;

/**
 * Client action to model actions which support a target frame or window.
 */
public abstract class TargetableClientAction extends ClientAction
{

    /**
     * LinkActionCreator writes no target attribute when this is null or empty.
     */
    public abstract void setTarget(String target);

    public abstract String getTarget();
}
