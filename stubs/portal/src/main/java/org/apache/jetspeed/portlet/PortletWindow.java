/*
 * Stand-in for the legacy portlet API of the portal (not served; only the members the project calls).
 */
package org.apache.jetspeed.portlet;

/** The window a portlet shows in. */
public interface PortletWindow {
    State getWindowState();

    void setWindowState(State state) throws AccessDeniedException;

    public static class State {
        public static final State NORMAL = new State("normal");
        public static final State MAXIMIZED = new State("maximized");
        public static final State MINIMIZED = new State("minimized");
        public static final State CLOSED = new State("closed");
        public static final State DETACHED = new State("detached");

        private final String name;

        private State(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }
}
