/*
 * Stores and reads one user ID and password in the portal credential vault, in the slot whose
 * resource name equals the inherited resourceName. Each public call first takes the PortletRequest
 * from a servlet request attribute. It then finds the slot by scanning the slots that request can
 * reach, and reads or writes the credential through the vault service. That service is looked up
 * in JNDI on first use and then cached in a field.
 */
package com.valvatia.methods.adapters.credentials;

import java.util.Iterator;

import javax.naming.InitialContext;
import javax.portlet.PortletRequest;

import com.ibm.portal.portlet.service.PortletServiceHome;
import com.ibm.portal.portlet.service.credentialvault.CredentialVaultService;
import com.ibm.wps.portletservice.credentialvault.CredentialSlotConfig;
import com.ibm.wps.portletservice.credentialvault.credentials.UserPasswordPassiveCredential;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.WebAppAccess;

/**
 * Stores and reads user ID and password credentials in the portal's credential vault for JSR-168
 * portlets (the credential vault handler WebAppRunnerPortlet names when the service is there). The
 * slot is the first one whose resource name is resourceName; storing makes it when there is none
 * (except for administrative and system slots). The service is the portal's, found in JNDI.
 */
public class WPStdCredentialVault extends CredentialVaultBase {

    /**
     * Filled lazily by getService and reused afterwards; being transient, it is null again after
     * deserialization, and getService then looks it up anew.
     */
    private transient CredentialVaultService vaultService = null;

    public void setUserPasswordCredential(WebAppAccess webAppAccess, String userid, String pwd) {
        // invalid parms: nothing to store
        if (userid == null || pwd == null || userid.trim().length() == 0 || pwd.trim().length() == 0)
            return;
        PortletRequest request = getPortletRequest(webAppAccess);
        CredentialSlotConfig slot = getSlot(request);
        if (slot == null) {
            // Administrative and system slots are not created here, so their absence is an error;
            // other slot types get a new slot under resourceName with the inherited portletPrivate
            // flag.
            if (slotType == ADMINISTRATIVE_SLOT || slotType == SYSTEM_SLOT)
                throw new WrappedException(Messages.getString("WPSCredentialVault.The_Specified_Credential_Vault_Slot_does_not_exist_for_the_specified_resource_name") + resourceName);
            slot = getService().createSlot(resourceName, portletPrivate, request);
        }
        // The password string is turned into a new char array for the service on each call.
        getService().setCredentialSecretUserPassword(slot.getSlotId(), userid, pwd.toCharArray(), request);
    }

    public String getUserID(WebAppAccess webAppAccess) {
        UserPasswordPassiveCredential credential = getCredential(webAppAccess);
        return credential == null ? null : credential.getUserId();
    }

    public String getPassword(WebAppAccess webAppAccess) {
        UserPasswordPassiveCredential credential = getCredential(webAppAccess);
        return credential == null ? null : String.valueOf(credential.getPassword());
    }

    private UserPasswordPassiveCredential getCredential(WebAppAccess webAppAccess) {
        PortletRequest request = getPortletRequest(webAppAccess);
        CredentialSlotConfig slot = getSlot(request);
        // A missing slot yields null instead of an exception, so getUserID and getPassword then
        // return null.
        return slot == null ? null : getService().getCredential(slot.getSlotId(), request);
    }

    private CredentialSlotConfig getSlot(PortletRequest request) {
        // Linear scan in the service's order; the first slot whose resource name equals
        // resourceName wins, and any later slot with the same name is never reached.
        for (Iterator i = getService().getAccessibleSlots(request); i.hasNext();) {
            CredentialSlotConfig slot = (CredentialSlotConfig) i.next();
            if (slot.getResourceName().equals(resourceName))
                return slot;
        }
        return null;
    }

    private static PortletRequest getPortletRequest(WebAppAccess webAppAccess) {
        // The portlet request must already be stored on the servlet request under this attribute;
        // if it is not, null is returned and passed on to the service calls.
        return (PortletRequest) webAppAccess.getHttpServletRequest().getAttribute("valvatia.portlet.portletRequest");
    }

    private CredentialVaultService getService() {
        if (vaultService == null) {
            try {
                // Any failure of the lookup or of fetching the service is rethrown as
                // WrappedException; vaultService then stays null, so the next call tries again.
                PortletServiceHome home = (PortletServiceHome) new InitialContext().lookup("portletservice/com.ibm.portal.portlet.service.credentialvault.CredentialVaultService");
                vaultService = (CredentialVaultService) home.getPortletService(CredentialVaultService.class);
            } catch (Exception e) {
                throw new WrappedException(e);
            }
        }
        return vaultService;
    }
}
