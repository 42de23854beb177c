/*
 * Holds a credential vault slot entirely in memory. The resource name lives in this class, while
 * the user ID and password sit in the fields inherited from CredentialBase.
 * setUserPasswordCredential writes both of those fields at once, and removeCredential sets both to
 * null. After removal, the inherited doesCredentialExist, which checks only for a non-empty user
 * ID, answers false. newInstance is the exemplar hook that the storage factory calls each time
 * storage is requested.
 */
package com.valvatia.methods.adapters.credentials;

import com.valvatia.webapp.WebAppAccess;

/**
<code>CredentialStorageBase</code> is the base implementation for storing credentials
in instance fields.

@see          com.valvatia.methods.adapters.credentials.Credential
@see          com.valvatia.methods.adapters.credentials.CredentialStorage
@see          com.valvatia.methods.adapters.credentials.CredentialStorageClassFactory
@see          com.valvatia.methods.adapters.credentials.CredentialBase
*/
public class CredentialStorageBase extends CredentialBase implements CredentialStorage, java.io.Serializable {

    protected String resourceName = null;
    
    public CredentialStorageBase()
    {
    super();
    }
    
    /*
    (non-Javadoc)
    @see com.valvatia.methods.adapters.credentials.CredentialStorage#getResourceName()
    */

    public String getResourceName()
    {
        return resourceName;
    }

    /*
    (non-Javadoc)
    @see com.valvatia.methods.adapters.credentials.CredentialStorage#setResourceName(java.lang.String)
    */

    public void setResourceName(String resourceName)
    {
	    this.resourceName = resourceName;
    }


    /*
    (non-Javadoc)
    @see com.valvatia.methods.adapters.credentials.CredentialStorage#setUserPasswordCredential(com.valvatia.webapp.WebAppAccess, java.lang.String, java.lang.String)
    */

    public void setUserPasswordCredential(WebAppAccess webAppAccess, String userID, String password)
    {
    this.userID = userID;
    this.password = password;
    }

    /*
    (non-Javadoc)
    @see com.valvatia.methods.adapters.credentials.CredentialStorage#removeCredential(com.valvatia.webapp.WebAppAccess)
    */
    
    public void removeCredential(WebAppAccess webAppAccess)
    {
    userID = null;
    password = null;
    }
    
    /**
     * Returns a new, empty instance; neither the resource name nor any credential held by this
     * object is carried over.
     */
    public Object newInstance()
    {
        return new CredentialStorageBase();
    }
}
