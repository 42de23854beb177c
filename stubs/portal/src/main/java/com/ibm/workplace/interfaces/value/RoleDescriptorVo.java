/*
 * Stand-in for the collaboration (workplace) services of the portal (not served; only the members the project calls).
 */
package com.ibm.workplace.interfaces.value;

public class RoleDescriptorVo {
    private final String title;

    public RoleDescriptorVo(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
