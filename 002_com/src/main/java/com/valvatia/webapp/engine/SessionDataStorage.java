package com.valvatia.webapp.engine;

import com.valvatia.webapp.WebAppData;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The default storage of the model instance data: the HTTP session of the request (the setting
 * valvatia.webapp.webAppDataStorageHandler names another class). The session is created when the
 * storage is initialized.
 */
public class SessionDataStorage implements WebAppData
{
    private HttpSession session;

    public void init(HttpServletRequest sreq)
    {
        session = sreq.getSession(true);
    }

    public Object get(String key)
    {
        return session.getAttribute(key);
    }

    public void put(String key, Object value)
    {
        session.setAttribute(key, value);
    }

    public void remove(String key)
    {
        session.removeAttribute(key);
    }

    /** The keys at the time of the call, so entries can be removed while iterating. */
    public Iterator keys()
    {
        List<String> keys = new ArrayList<String>();
        for (Enumeration e = session.getAttributeNames(); e.hasMoreElements();)
            keys.add((String) e.nextElement());
        return keys.iterator();
    }

    public Object newInstance()
    {
        return new SessionDataStorage();
    }
}
