/*
 * Stand-in for the collaboration (workplace) services of the portal (not served; only the members the project calls).
 */
package com.ibm.workplace.community.workspace;

import com.ibm.workplace.community.value.CommunityVo;

import java.util.HashMap;
import java.util.Map;

/** The communities, kept in memory by id. */
public class CommunityServiceDelegate {
    private static final Map communities = new HashMap();

    public static synchronized void add(CommunityVo community) {
        communities.put(community.getDomainObjectIdentifier(), community);
    }

    public CommunityVo getCommunity(String domainObjectIdentifier) {
        synchronized (CommunityServiceDelegate.class) {
            return (CommunityVo) communities.get(domainObjectIdentifier);
        }
    }
}
