/*
 * Creates the session wrappers that the keyed pool hands out. Each wrapper pairs a
 * sequence-numbered Double with its URL key. Activate, passivate and destroy only write debug log
 * entries.
 */
package com.valvatia.builders.webapp.sapbw;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;

import org.apache.commons.pool.KeyedPoolableObjectFactory;

public class SAPBWSessionFactory implements KeyedPoolableObjectFactory {
    
    /**
     * Next sequence number, shared by every makeObject call, so it is read and advanced under a
     * lock on the factory.
     */
    private int counter = 1;

    public SAPBWSessionFactory() {
    }

    public void activateObject( Object key, Object siebelWrapperObj ) {
        LogEvent.writeLogEntry(Severity.DEBUG,Component.SERVER,"SAPBWSessionFactory.activateObject..");
    }

    public void passivateObject( Object key, Object siebelWrapperObj ) {
    	LogEvent.writeLogEntry(Severity.DEBUG,Component.SERVER,"SAPBWSessionFactory.passivateObject..");
    }

    /**
     * Every wrapper passes validation, so testOnBorrow and testOnReturn never reject one.
     */
    public boolean validateObject(Object key, Object siebelWrapperObj) {
        return true;
    }

    /**
     * The key must be a SAPBWSessionKey, or the cast throws ClassCastException.
     */
    public Object makeObject(Object key) {
    	
        SAPBWSessionKey siebelKey = (SAPBWSessionKey) key;
        
        LogEvent.writeLogEntry(Severity.DEBUG,Component.SERVER,"SAPBWSessionFactory.makeObject: new wrapper obj..");
        
        Double obj;
        synchronized ( this ) {
            obj = new Double( counter );
		    counter = counter == Double.MAX_VALUE ? 0 : counter + 1;
        }
        
        Object siebelWrapper = new SAPBWSessionWrapper( obj, siebelKey );

        return( siebelWrapper );
    }

    public void destroyObject(Object key, Object object) {
        LogEvent.writeLogEntry(Severity.DEBUG,Component.SERVER,"SiebelSessionFactory.destroyObject: (no-op)..");
    }

}
