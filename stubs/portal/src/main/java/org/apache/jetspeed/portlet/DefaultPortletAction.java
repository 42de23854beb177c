/*
 * Stand-in for the legacy portlet API of the portal (not served; only the members the project calls).
 */
package org.apache.jetspeed.portlet;

public class DefaultPortletAction implements PortletAction {
    private final String name;

    public DefaultPortletAction(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
