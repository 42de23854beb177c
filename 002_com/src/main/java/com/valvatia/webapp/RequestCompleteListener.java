package com.valvatia.webapp;

/**
 * Simple interface to call back to a given object after a request is complete.
 * 
 */
public interface RequestCompleteListener {
    /**
     * Takes no arguments, so a listener must hold any state it needs itself.
     */
    public void notifyRequestComplete();
}
