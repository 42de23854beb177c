package com.valvatia.webapp;

/**
 * This interface describes something that can be used to call a model Method.
 */

public interface MethodCaller {
    /**
     * Calls the model Method with the given name and returns its result.
     */
    public Object callMethod(String method);
}
