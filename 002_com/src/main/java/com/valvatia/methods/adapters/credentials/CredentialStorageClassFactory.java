/*
 * Hands out CredentialStorage objects through a lazily created singleton built on
 * GenericClassFactory, with CREDENTIAL_STORAGE as the property key and CredentialStorageBase as
 * the default class name. The handler held by the superclass is treated as an exemplar. Each
 * getCredentialStorage call returns that exemplar's newInstance() result, not the handler itself.
 */
package com.valvatia.methods.adapters.credentials;

/**
<code>CredentialStorageClassFactory</code> will load the credential storage implementations
based on the configured property, or provide
a default.

@see          com.valvatia.methods.adapters.credentials.Credential
@see          com.valvatia.methods.adapters.credentials.CredentialStorage
@see          com.valvatia.methods.adapters.credentials.CredentialStorageBase
@see          com.valvatia.methods.adapters.credentials.CredentialBase
*/
public class CredentialStorageClassFactory extends com.valvatia.util.GenericClassFactory {

    public static final String CREDENTIAL_STORAGE = "valvatia.security.handlers.credentialStorage";
    
    protected CredentialStorageClassFactory()
    {
        super(CREDENTIAL_STORAGE, "com.valvatia.methods.adapters.credentials.CredentialStorageBase");
        initHandler();
    }
    
    protected Object getHandler()
    {
        com.valvatia.util.IExemplar handler =  (com.valvatia.util.IExemplar)super.getHandler();
        // A new object is returned on every call, so callers never share one storage instance
        // through this factory.
        return handler.newInstance();
    }

	private static CredentialStorageClassFactory instance = null;
    /**
     * Synchronized so that concurrent first calls cannot build two factories.
     */
    public static synchronized CredentialStorageClassFactory getInstance()
    {
        if (instance == null)
        {
        instance = new CredentialStorageClassFactory();
        }
        return instance;
    }

    public static CredentialStorage getCredentialStorage()
    {
        // The cast requires the exemplar's newInstance to yield a CredentialStorage; any other
        // type fails here with a ClassCastException.
        return (CredentialStorage)getInstance().getHandler();
    }
}
