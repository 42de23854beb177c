package com.valvatia.webapp;

/**
 * A named configuration object held by a WebApp.
 */
public interface ConfigInfo extends WebAppObject
{
    public Object getConfigObject();

    public void setConfigObject(Object obj);
}
