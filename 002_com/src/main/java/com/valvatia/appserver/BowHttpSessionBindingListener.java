/*
 * Counts how many times the one shared listener has been bound to, minus unbound from, sessions.
 * Binds and unbinds adjust a static counter under the class lock, and getNumSessions reads it
 * under that lock. getInstance creates the instance lazily, and readResolve returns it so a
 * deserialized copy collapses onto it.
 */
package com.valvatia.appserver;

import java.io.ObjectStreamException;
import java.io.Serializable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class BowHttpSessionBindingListener implements HttpSessionBindingListener, Serializable {

    /**
     * Static and never floored, so it goes negative if unbinds outnumber binds.
     */
    private static int sessionCount = 0;
    private static BowHttpSessionBindingListener listener = null;

    protected BowHttpSessionBindingListener() {}

    /**
     * Re-checks for null under the lock, because getInstance tests it unlocked first.
     */
    private static synchronized void createInstance() {
        if (listener == null) {
            listener = new BowHttpSessionBindingListener();
        }
    }

    public static BowHttpSessionBindingListener getInstance() {
        if (listener == null) {
            createInstance();
        }
        return listener;
    }

    public void valueBound(HttpSessionBindingEvent event) {
        synchronized (BowHttpSessionBindingListener.class) {
            sessionCount++;
        }
    }

    public void valueUnbound(HttpSessionBindingEvent event) {
        synchronized (BowHttpSessionBindingListener.class) {
            sessionCount--;
        }
    }

    public int getNumSessions() {
        synchronized (BowHttpSessionBindingListener.class) {
            return sessionCount;
        }
    }

    // keeps the singleton when deserialized
    private Object readResolve() throws ObjectStreamException {
        return getInstance();
    }
}
