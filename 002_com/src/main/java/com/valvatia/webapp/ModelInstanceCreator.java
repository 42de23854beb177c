package com.valvatia.webapp;

/**
 * Creates (or finds) the running instance of a model, e.g. for profile selection handlers that
 * call another model.
 */
public interface ModelInstanceCreator
{
    /**
     * Returns the WebAppAccess of the named model, run with the given profile; a singleton
     * instance is shared.
     */
    public WebAppAccess getModelInstance(String modelName, String profile, boolean singleton);
}
