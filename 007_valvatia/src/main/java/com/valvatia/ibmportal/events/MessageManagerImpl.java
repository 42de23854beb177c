/*
 * Sends events to other portlets through the portlet context given at construction. An event goes
 * either as a message carrying an event name and argument array, or as a default portlet message
 * whose text is the event name, optionally joined with a method name. Any exception while building
 * or sending is rethrown wrapped in WrappedException.
 */
package com.valvatia.ibmportal.events;

import com.valvatia.methods.adapters.events.MessageManager;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;

import org.apache.jetspeed.portlet.DefaultPortletMessage;
import org.apache.jetspeed.portlet.PortletContext;

public class MessageManagerImpl implements MessageManager {

    protected PortletContext portletContext = null;

    public MessageManagerImpl(PortletContext portletContext) {
        this.portletContext = portletContext;
    }

    public void sendWebAppPortletMessage(String portletReference, String eventName, Object[] args) {

        WebAppPortletMessageImpl message = new WebAppPortletMessageImpl();
        message.setEventName(eventName);
        message.setArguments(args);

        try {
            // Delivers the message to the portlet named by the reference, and any exception from
            // the send is rethrown as a WrappedException.
            this.portletContext.send(portletReference, message);
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    public void sendDefaultPortletMessage(String portletReference, String eventName) {
        try {
            DefaultPortletMessage message = new DefaultPortletMessage(eventName);
            portletContext.send(portletReference, message);
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }
    
    public void sendDefaultPortletMessage(String portletReference, String eventName, String methodName) {
        try {
            String gluedName = null;
            // A null method name leaves out the " Message:" part, so the text carries only the
            // labelled event name.
            if(methodName != null) {
                gluedName = StringUtil.strcat("EventName:", eventName, " Message:", methodName);
            } else {
                gluedName = StringUtil.strcat("EventName:", eventName);
            }
            DefaultPortletMessage message = new DefaultPortletMessage(gluedName);
            portletContext.send(portletReference, message);
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

}
