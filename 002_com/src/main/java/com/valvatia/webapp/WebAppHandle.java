package com.valvatia.webapp;

import com.valvatia.webapp.engine.WebAppInstanceData;

/**
 * A handle on the instance data of a model, so that a linked model instance can be run again.
 */
public interface WebAppHandle
{
    public WebAppInstanceData getInstanceData();
}
