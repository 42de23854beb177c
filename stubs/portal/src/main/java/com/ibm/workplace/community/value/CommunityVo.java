/*
 * Stand-in for the collaboration (workplace) services of the portal (not served; only the members the project calls).
 */
package com.ibm.workplace.community.value;

/** A community, known by its id, with the current member's roles. */
public class CommunityVo {
    private final String domainObjectIdentifier;
    private final MemberRoleVo currentMemberRole;

    public CommunityVo(String domainObjectIdentifier, MemberRoleVo currentMemberRole) {
        this.domainObjectIdentifier = domainObjectIdentifier;
        this.currentMemberRole = currentMemberRole;
    }

    public String getDomainObjectIdentifier() {
        return domainObjectIdentifier;
    }

    public MemberRoleVo getCurrentMemberRole() {
        return currentMemberRole;
    }
}
