/*
 * Stand-in for the legacy portlet container's portlet instance (not served): what the example
 * container standin.portal.LegacyPortletContainer keeps for its one portlet window.
 */
package org.apache.jetspeed.portletcontainer.om.portletinstanceregistry;

import org.apache.jetspeed.portlet.PortletData;
import org.apache.jetspeed.portlet.PortletSettings;
import org.apache.jetspeed.portlet.PortletWindow;

/** A portlet instance: its settings, its user's data and its window. */
public class PortletInstanceEntry implements PortletWindow {
    private final PortletSettings settings;
    private final PortletData data = new PortletData();
    private State state = State.NORMAL;

    public PortletInstanceEntry(PortletSettings settings) {
        this.settings = settings;
    }

    public PortletSettings getSettings() {
        return settings;
    }

    public PortletData getData() {
        return data;
    }

    public State getWindowState() {
        return state;
    }

    public void setWindowState(State state) {
        this.state = state;
    }
}
