package com.valvatia.engine.session;

import java.util.EventListener;

/**
 * For objects that need notice when they are bound to or unbound from a session.
 */
public interface SessionBindingListener extends EventListener {

/**
 * valueBound notifies a SessionBoundObject that it has been bound to a
 * session.
 *
 * @param event a SessionBindingEvent object that contains the name of the variable
 */
   void valueBound (SessionBindingEvent event);


/**
 * valueUnbound notifies a SessionBoundObject that it has been unbound from a
 * session.
 *
 * @param event a SessionBindingEvent object that contains the name of the variable
 */
   void valueUnbound (SessionBindingEvent event);

}
