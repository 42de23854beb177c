/*
 * Stand-in for the portal's credential vault portlet service (not served; only the members the project calls).
 */
package com.ibm.wps.portletservice.credentialvault;

import com.ibm.wps.portletservice.credentialvault.credentials.UserPasswordPassiveCredential;
import com.ibm.wps.sso.UserIdPrincipal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import org.apache.jetspeed.portlet.PortletRequest;

/**
 * The vault, kept in memory: slots by id, and each slot's user id and password per portal user
 * (the request's remote user).
 */
public class CredentialVaultService {
    private static final String DEFAULT_SEGMENT = "DefaultUserVaultSegment";

    private final List slots = new ArrayList();
    private final Map secrets = new HashMap();

    public Object getDefaultUserVaultSegmentId() {
        return DEFAULT_SEGMENT;
    }

    public synchronized Iterator getAccessibleSlots(PortletRequest request) {
        return new ArrayList(slots).iterator();
    }

    public synchronized CredentialSlotConfig createSlot(String resourceName, Object segmentId, Map descriptions,
            Map keywords, int secretType, boolean active, boolean portletPrivate, PortletRequest request) {
        CredentialSlotConfig slot = new CredentialSlotConfig(segmentId + "/" + (slots.size() + 1), resourceName);
        slots.add(slot);
        return slot;
    }

    public synchronized void setCredentialSecretUserPassword(String slotId, String userId, char[] password,
            PortletRequest request) {
        secrets.put(slotId + "|" + request.getRemoteUser(), new UserPasswordPassiveCredential(userId, password));
    }

    /** The credential of the slot for the request's user, or null when none was set. */
    public synchronized Object getCredential(String slotId, String type, Map config, PortletRequest request) {
        return secrets.get(slotId + "|" + request.getRemoteUser());
    }

    /** The request's user as a subject, holding its UserIdPrincipal. */
    public synchronized Subject getUserSubject(PortletRequest request) {
        Subject subject = new Subject();
        String user = request.getRemoteUser();
        if (user != null) {
            subject.getPrincipals().add(new UserIdPrincipal(user));
        }
        return subject;
    }
}
