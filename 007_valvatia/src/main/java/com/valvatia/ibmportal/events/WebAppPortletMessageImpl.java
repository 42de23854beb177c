/*
 * Mutable holder of an event name and its argument array, both null until set; the array is kept
 * and handed back as the same reference, not copied.
 */
package com.valvatia.ibmportal.events;

import com.valvatia.methods.adapters.events.WebAppPortletMessage;

/**
 * The model event message that MessageManagerImpl sends to other portlets.
 */
public class WebAppPortletMessageImpl implements WebAppPortletMessage
{
    private String eventName = null;
    private Object[] arguments = null;

    public String getEventName()
    {
        return eventName;
    }

    public void setEventName(String eventName)
    {
        this.eventName = eventName;
    }

    public Object[] getArguments()
    {
        return arguments;
    }

    public void setArguments(Object[] arguments)
    {
        this.arguments = arguments;
    }
}
