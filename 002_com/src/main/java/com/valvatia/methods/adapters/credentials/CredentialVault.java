package com.valvatia.methods.adapters.credentials;

import com.valvatia.webapp.WebAppAccess;

/** CredentialVault extends Credential with a vault slot type and resource name.
 * 
 *  The implementation of methods in this interface is left up to the
 *  implementing class since each class may want to handle "getUserID" differently. 
 *
 */
public interface CredentialVault extends Credential {
	/**
	 * Slot type values for setSlotType; in CredentialVaultBase only PORTLET_PRIVATE_SLOT leaves
	 * the credential portlet private.
	 */
	public static final int PORTLET_PRIVATE_SLOT = 1;
	public static final int SHARED_SLOT = 2;
	public static final int ADMINISTRATIVE_SLOT = 3;
	public static final int SYSTEM_SLOT = 4;
	
	
	public void setSlotType(int slotType);
	public int getSlotType();
	public void setResourceName(String resourceName);
	public String getResourceName();

	public void setUserPasswordCredential(WebAppAccess webAppAccess, String userID, String password);

}
