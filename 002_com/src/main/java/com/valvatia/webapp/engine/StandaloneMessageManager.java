package com.valvatia.webapp.engine;

import com.valvatia.methods.adapters.events.MessageManager;
import com.valvatia.webapp.WebAppAccess;

import javax.servlet.http.HttpServletRequest;

/**
 * Outside a portal, portlet messages become events fired on the current WebApp, and the portlet
 * name is ignored.
 */
public class StandaloneMessageManager implements MessageManager {

  public void sendDefaultPortletMessage(String portletName, String eventName, String eventArg){
    Object[] args = new Object [] { eventArg };
    fireEvent(eventName, args);
  }

  public void sendDefaultPortletMessage(String portletName, String eventArg){
    Object[] args = new Object [] { eventArg };
    // The two-argument form always uses this fixed event name.
    String eventName = "DefaultPortletMessage_Event";
    fireEvent(eventName, args);
  }

  public void sendWebAppPortletMessage(String portletName, String eventName, Object[] args){
    fireEvent(eventName, args);
  }


  public static void attach(HttpServletRequest request){
    // One manager per request; an existing one is kept.
    if(request.getAttribute("valvatia.MessageManager") != null){
      return;
    }
    request.setAttribute("valvatia.MessageManager", new StandaloneMessageManager());
  }

  /**
   * Fires the event on the WebApp currently on top of the WebAppAccess stack.
   */
  protected void fireEvent(String eventName, Object[] args){

    WebAppAccess webAppAccess = CurrentWebAppAccessStack.peek();
    //A null webApp means that the current webapp should respond to the event
    webAppAccess.fireEvent(null, eventName, args);
  }
}
