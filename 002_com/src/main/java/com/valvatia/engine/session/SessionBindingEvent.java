package com.valvatia.engine.session;

import java.util.EventObject;

/**
 * Tells a SessionBindingListener that it was bound to or unbound from a session, and under which
 * name.
 */
public class SessionBindingEvent extends EventObject
{
    private String name;

    /**
     * @param session the session the object is bound to or unbound from
     * @param name the name of the variable the object is bound under
     */
    public SessionBindingEvent(Object session, String name)
    {
        super(session);
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
