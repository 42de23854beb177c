package com.valvatia.methods.adapters.credentials;

/**
<code>CredentialVaultBase</code> is the base implementation for credential retrieval and storage.
This class will, by default, leverage the WPS Credential Vault service if executing in a WPS container.  
In a normal JSP/Servlet container, it stores the information in instance fields.

@see          com.valvatia.methods.adapters.credentials.Credential
@see          com.valvatia.methods.adapters.credentials.CredentialStorage
@see          com.valvatia.methods.adapters.credentials.CredentialStorageClassFactory
@see          com.valvatia.methods.adapters.credentials.CredentialStorageBase
@see          com.valvatia.methods.adapters.credentials.WPSCredentialVault
*/
public class CredentialVaultBase extends com.valvatia.methods.adapters.credentials.CredentialStorageBase implements com.valvatia.methods.adapters.credentials.CredentialVault, java.io.Serializable {

    private static final String WPS_CRED_VAULT_HANDLER = "com.valvatia.methods.adapters.credentials.WPSCredentialVault";
        
    /**
     * The defaults pair slotType 0 with portletPrivate true. A call to setSlotType(0) would set
     * the flag false.
     */
    protected boolean portletPrivate = true;
    protected int slotType = 0;
        
    public CredentialVaultBase()
    {
    super();
    }

    /**
    @see com.valvatia.methods.adapters.credentials.CredentialVault#setSlotType(int)
    */

    public void setSlotType(int slotType)
    {
    this.slotType = slotType;
    // Only slot type 1 is portlet-private. Every other value, including the 2 used by newInstance,
    // clears the flag.
    if (slotType == 1)
    {
        portletPrivate = true;
    }
    else
    {
            portletPrivate = false;
    }
    }
    
    /**
    @see com.valvatia.methods.adapters.credentials.CredentialVault#getSlotType()
    */

    public int getSlotType()
    {
    return slotType;
    }

    public Object newInstance()
    {
    CredentialVault vault = null;
        // This is decided per call from the current request, so the same exemplar can yield
        // different classes.
        if (com.valvatia.methods.adapters.util.AdapterUtils.onWPS())
        {
            // The class is loaded by name only when on WPS. It must implement CredentialVault, or
            // the cast fails.
            vault = (CredentialVault)com.valvatia.util.GenericClassFactory.loadDynamicClass(WPS_CRED_VAULT_HANDLER);
        }
        else
        {
            vault = new CredentialVaultBase();
        }
    // Every instance handed out gets slot type 2, so portletPrivate is false.
    vault.setSlotType(2);
    return vault;
    }
}
