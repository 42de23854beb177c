package com.valvatia.methods.adapters.credentials;

import com.valvatia.webapp.WebAppAccess;

/**
<code>CredentialStorage</code> specifies the methods for storing 
and retrieving credential information from a Credential Vault.

@see          com.valvatia.methods.adapters.credentials.Credential
@see          com.valvatia.methods.adapters.credentials.CredentialStorage
@see          com.valvatia.methods.adapters.credentials.CredentialStorageClassFactory
@see          com.valvatia.methods.adapters.credentials.CredentialStorageBase
@see          com.valvatia.methods.adapters.credentials.WPSCredentialVault
*/
public interface CredentialStorage extends Credential, com.valvatia.util.IExemplar {

    /**
    Gets the credential resource name.
    */

    public String getResourceName();

    /**
    Sets the credential resource name.
    */

    public void setResourceName(String resourceName);

    /**
    Sets the username and password for the specific credential in this credential vault slot.
    */

    public void setUserPasswordCredential(WebAppAccess webAppAccess, String userID, String password);

    /**
    Answers true if the credential was already added to the <code>CredentialStorage</code>.
    */

    public boolean doesCredentialExist(WebAppAccess webAppAccess);

    /**
    Remove the existing user/password credential.
    */

    public void removeCredential(WebAppAccess webAppAccess);

}
