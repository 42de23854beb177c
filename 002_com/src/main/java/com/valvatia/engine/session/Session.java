/*
 * Implements ISession with methods that keep no state: each returns null, zero or false, or does
 * nothing, and both constructors ignore their arguments. It adds getSessionContext,
 * setLastAccessedTime, removeValueInternal and removeAllValues, which behave the same way.
 */
package com.valvatia.engine.session;

import java.util.Enumeration;

public  class Session implements ISession {
  
public String getId() { return null; }

public SessionContext getSessionContext() { return null; }

public long getCreationTime() { return 0;}

public long getLastAccessedTime() { return 0;}

public void setLastAccessedTime() { return ;}

public void invalidate() { }

public boolean isValid() { return false; }

public Object getValue (String key) { return null; }

public void putValue (String key, Object value) {}

public void removeValue (String key) {}

public Object removeValueInternal(String key) { return null;}
  
protected void removeAllValues () {}

public String[] getValueNames () { return null;  }

public boolean isNew() { return false; }

/**
 * Both request-count methods lock the session instance, so on one session they never run at the
 * same time.
 */
public synchronized int getRequestCount() { return 0;}
public synchronized void requestComplete() {  }

public String recoverState() {
	return null;
}

 public Session(SessionContext sc, Object pWriter){
	}

 /**
  * The ID passed here is not kept, so getId still returns null for a session built this way.
  */
 public Session(SessionContext sc, Object pWriter, String ID){
	}
 public void setBusy(boolean val) { }
  public boolean isBusy() { return false; }
  /**
   * An inner class, so each instance needs an enclosing Session; its busy flag starts false and is
   * separate from the outer setBusy and isBusy.
   */
  class SessionStatus {
    boolean m_bBusy = false;
    protected void setBusy(boolean val) { m_bBusy = val; }
    protected boolean isBusy() { return m_bBusy; } 
  }

    public void  clearRecoverySession(){}
  public boolean isRecoverySession(){ return false;}


    //=========Servlet ONLY methods========================================

    public void beginRequest(){}

    public void setAttribute (String key, Object value ){}

    public  Object getAttribute(String key){return null;}

    public void removeAttribute(String key){}

    public Enumeration getAttributeNames() {return null;}

    public void setRecoverySession(boolean recoveryvalue){}

}
