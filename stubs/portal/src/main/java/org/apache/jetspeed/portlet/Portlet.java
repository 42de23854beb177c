/*
 * Stand-in for the legacy portlet API of the portal (not served; only the members the project calls).
 */
package org.apache.jetspeed.portlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/** A portlet: a servlet the portal calls with portlet requests. */
public abstract class Portlet extends HttpServlet {
    private PortletConfig portletConfig;

    public void init(PortletConfig config) throws UnavailableException {
        portletConfig = config;
        try {
            super.init(config);
        } catch (ServletException e) {
            throw new UnavailableException(e.getMessage());
        }
    }

    /** Called by the container once the portlet's concrete settings are known. */
    public void initConcrete(PortletSettings settings) throws UnavailableException {
    }

    public PortletConfig getPortletConfig() {
        return portletConfig;
    }

    public PortletConfig getConfig() {
        return portletConfig;
    }

    public abstract void service(PortletRequest request, PortletResponse response) throws PortletException, IOException;

    public static class Mode {
        public static final Mode VIEW = new Mode("view");
        public static final Mode EDIT = new Mode("edit");
        public static final Mode HELP = new Mode("help");
        public static final Mode CONFIGURE = new Mode("configure");

        private final String name;

        private Mode(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    public static class ModeModifier {
        public static final ModeModifier REQUESTED = new ModeModifier("requested");
        public static final ModeModifier CURRENT = new ModeModifier("current");
        public static final ModeModifier PREVIOUS = new ModeModifier("previous");

        private final String name;

        private ModeModifier(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }
}
