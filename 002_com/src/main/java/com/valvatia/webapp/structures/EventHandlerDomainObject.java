/*
 * Holds an event name and a listener name as a WebApp domain object whose wrapped object is null;
 * toString renders them as "event: listener".
 */
package com.valvatia.webapp.structures;

import com.valvatia.webapp.WebApp;

public class EventHandlerDomainObject extends WebAppDomainObject
{

   protected String eventName;
   protected String listenerName;


	public EventHandlerDomainObject(WebApp webApp, String eventName, String listenerName)
    {
        super(webApp, null);

        this.listenerName = listenerName;
        this.eventName = eventName;
    }

	public Object getListenerName()
	{
		return this.listenerName;
	}

	public String getEventName()
	{
		return this.eventName;
	}

    public String toString()
   {
      return eventName + ": " + listenerName;
   }
}
