package com.valvatia.webapp;

import java.util.Iterator;

/**
 * Holds event listeners: for each event name, the names of the actions to run when it fires.
 */
public interface WebAppEventContainer
{
    /** Adds the named action as a listener of the event. */
    public void addEventListener(String eventName, String listenerName);

    /** The action names listening to the event, in the order they were added. */
    public Iterator getEventListeners(String eventName);

    /** The names of the events that have listeners. */
    public Iterator getEventListeners();
}
