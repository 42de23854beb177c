/*
 * Stand-in for the portal's credential vault portlet service (not served; only the members the project calls).
 */
package com.ibm.wps.portletservice.credentialvault;

/** A slot of the vault: its id and the resource name it was made for. */
public class CredentialSlotConfig {
    private final String slotId;
    private final String resourceName;

    public CredentialSlotConfig(String slotId, String resourceName) {
        this.slotId = slotId;
        this.resourceName = resourceName;
    }

    public String getSlotId() {
        return slotId;
    }

    public String getResourceName() {
        return resourceName;
    }
}
