/*
 * Stand-in for the collaboration (workplace) services of the portal (not served; only the members the project calls).
 */
package com.ibm.workplace.interfaces.value;

/** A community role, with its descriptors (one a locale). */
public class RoleVo {
    private final String roleId;
    private final RoleDescriptorVo[] roleDescriptors;

    public RoleVo(String roleId, RoleDescriptorVo[] roleDescriptors) {
        this.roleId = roleId;
        this.roleDescriptors = roleDescriptors;
    }

    public String getRoleId() {
        return roleId;
    }

    public RoleDescriptorVo[] getRoleDescriptors() {
        return roleDescriptors;
    }
}
