package com.valvatia.methods.adapters.credentials;

import com.valvatia.webapp.WebAppAccess;

/**
<code>CredentialBase</code> is the base implementation for storing credentials
in instance fields.  

<p>  The setter methods are <code>protected</code>.
Subclasses can be used with 
a <code>CredentialStorageClassFactory</code> as new <code>CredentialStorage</code> 
implementations that leverage this class without exposing the <code>protected</code> methods.

@see          com.valvatia.methods.adapters.credentials.Credential
@see          com.valvatia.methods.adapters.credentials.CredentialStorage
@see          com.valvatia.methods.adapters.credentials.CredentialStorageClassFactory
*/
public class CredentialBase implements Credential, java.io.Serializable {

    /**
     * Both fields start null and change only through the protected setters or subclasses. The
     * getters return them unchanged.
     */
    protected String userID = null;
    protected String password = null;

    public CredentialBase()
    {
    super();
    }

    /*
    (non-Javadoc)
    @see com.valvatia.methods.adapters.credentials.Credential#getUserID(com.valvatia.webapp.WebAppAccess)
    */

    public String getUserID(WebAppAccess webAppAccess)
    {
    // The WebAppAccess argument is ignored, so every caller of this instance sees the same value.
    return userID;
    }

    /*
    (non-Javadoc)
    @see com.valvatia.methods.adapters.credentials.Credential#getPassword(com.valvatia.webapp.WebAppAccess)
    */

    public String getPassword(WebAppAccess webAppAccess)
    {
    return password;
    }

    /**
    sets the password
    */

    protected void setPassword(WebAppAccess webAppAccess, String password)
    {
    // The setters are protected so that only subclasses can change the stored values.
    this.password = password;
    }

    /**
    sets the userID
    */

    protected void setUserID(WebAppAccess webAppAccess, String userID)
    {
    this.userID = userID;
    }

    /*
    (non-Javadoc)
    @see com.valvatia.methods.adapters.credentials.Credential#doesCredentialExist(com.valvatia.webapp.WebAppAccess)
    */
    
    public boolean doesCredentialExist(WebAppAccess webAppAccess)
    {
    // This goes through getUserID, so a subclass override decides. Only the user ID counts: null
    // or "" means no credential, and the password is never checked.
    String userID = getUserID(webAppAccess);
    if ((userID != null) && (userID.length() > 0))
    {
        return true;
    }
    return false;
    }
}
