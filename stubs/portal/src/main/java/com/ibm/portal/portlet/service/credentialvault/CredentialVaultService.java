/*
 * Stand-in for the portal's credential vault portlet service of JSR-168 portlets (not served; only
 * the members the project calls).
 */
package com.ibm.portal.portlet.service.credentialvault;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.portlet.PortletRequest;

import com.ibm.wps.portletservice.credentialvault.CredentialSlotConfig;
import com.ibm.wps.portletservice.credentialvault.credentials.UserPasswordPassiveCredential;

/**
 * The vault, kept in memory: slots by id, and each slot's user id and password per portal user
 * (the request's remote user).
 */
public class CredentialVaultService {
    private final List slots = new ArrayList();
    private final Map secrets = new HashMap();

    public synchronized Iterator getAccessibleSlots(PortletRequest request) {
        return new ArrayList(slots).iterator();
    }

    public synchronized CredentialSlotConfig createSlot(String resourceName, boolean portletPrivate, PortletRequest request) {
        CredentialSlotConfig slot = new CredentialSlotConfig(String.valueOf(slots.size() + 1), resourceName);
        slots.add(slot);
        return slot;
    }

    public synchronized void setCredentialSecretUserPassword(String slotId, String userId, char[] password, PortletRequest request) {
        secrets.put(slotId + "|" + request.getRemoteUser(), new UserPasswordPassiveCredential(userId, password));
    }

    /** The credential of the slot for the request's user, or null when none was set. */
    public synchronized UserPasswordPassiveCredential getCredential(String slotId, PortletRequest request) {
        return (UserPasswordPassiveCredential) secrets.get(slotId + "|" + request.getRemoteUser());
    }
}
