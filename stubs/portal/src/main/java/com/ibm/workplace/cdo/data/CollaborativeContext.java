/*
 * Stand-in for the collaboration (workplace) services of the portal (not served; only the members the project calls).
 */
package com.ibm.workplace.cdo.data;

import com.ibm.workplace.community.value.CommunityVo;

/** The community an application belongs to. */
public class CollaborativeContext {
    private final CommunityVo community;

    public CollaborativeContext(CommunityVo community) {
        this.community = community;
    }

    public CommunityVo getCommunity() {
        return community;
    }
}
