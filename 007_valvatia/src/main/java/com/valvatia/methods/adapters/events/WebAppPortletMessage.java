package com.valvatia.methods.adapters.events;

import org.apache.jetspeed.portlet.PortletMessage;

/**
 * A portlet message that carries a model event: the event name and its arguments. The receiving
 * portlet fires the event in its model.
 */
public interface WebAppPortletMessage extends PortletMessage
{
    public String getEventName();

    public Object[] getArguments();
}
