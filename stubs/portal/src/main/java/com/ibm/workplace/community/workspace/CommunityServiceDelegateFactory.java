/*
 * Stand-in for the collaboration (workplace) services of the portal (not served; only the members the project calls).
 */
package com.ibm.workplace.community.workspace;

public class CommunityServiceDelegateFactory {
    public static CommunityServiceDelegate createCommunityServiceDelegate() {
        return new CommunityServiceDelegate();
    }
}
