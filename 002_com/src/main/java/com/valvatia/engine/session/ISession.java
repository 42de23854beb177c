/*
 * Declares what a session offers: its id, creation and last-access times, validity, two sets of
 * keyed values, a request count, and busy and recovery flags.
 */
package com.valvatia.engine.session;

import java.util.Enumeration;

public interface ISession  {
  public String getId();
  public long getCreationTime();
  public long getLastAccessedTime();
  public void invalidate();
  public boolean isValid();
  
  public Object getValue (String key);  
  public void putValue (String key, Object value);
  public void removeValue (String key);
  public String[] getValueNames ();
  public boolean isNew();
  public int getRequestCount();
  public void requestComplete();
  
  public String recoverState();

public void setBusy(boolean b);
public boolean isBusy();

       public void clearRecoverySession();
       public boolean isRecoverySession();

    public void beginRequest();
    /**
     * The attribute methods are declared apart from the value methods, and the interface states no
     * link between the two sets.
     */
    void setAttribute (String key, Object value);
    Object getAttribute(String key);
    void removeAttribute(String key);
    Enumeration getAttributeNames();

    void setRecoverySession(boolean recoveryvalue);

}
