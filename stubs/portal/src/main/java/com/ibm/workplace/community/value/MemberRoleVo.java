/*
 * Stand-in for the collaboration (workplace) services of the portal (not served; only the members the project calls).
 */
package com.ibm.workplace.community.value;

import com.ibm.workplace.interfaces.value.RoleVo;

/** The roles of the current member in a community. */
public class MemberRoleVo {
    private final RoleVo[] roles;

    public MemberRoleVo(RoleVo[] roles) {
        this.roles = roles;
    }

    public RoleVo[] getRoles() {
        return roles;
    }
}
