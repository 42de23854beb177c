package com.valvatia.methods.adapters.events;

/**
 * Sends the events a model fires to other portlets, as portlet messages. The runner puts one
 * on the request under MESSAGE_MANAGER_PARM (a portal's, or a standalone one).
 */
public interface MessageManager
{
	/** the request attribute that holds the message manager */
	public static final String MESSAGE_MANAGER_PARM = "valvatia.MessageManager";

	/**
	 * Sends a model event with its arguments to the portlet referenced.
	 */
	public void sendWebAppPortletMessage(String portletReference, String eventName, Object[] args);

	/**
	 * Sends a default portlet message holding the event name.
	 */
	public void sendDefaultPortletMessage(String portletReference, String eventName);

	/**
	 * Sends a default portlet message holding the event name and its argument.
	 */
	public void sendDefaultPortletMessage(String portletReference, String eventName, String eventArg);
}
