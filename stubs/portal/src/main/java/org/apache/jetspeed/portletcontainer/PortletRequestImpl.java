/*
 * Stand-in for the legacy portlet container's request (not served; the members the project calls):
 * the servlet request seen as a portlet request of one portlet instance.
 */
package org.apache.jetspeed.portletcontainer;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

import org.apache.jetspeed.portlet.Client;
import org.apache.jetspeed.portlet.Portlet;
import org.apache.jetspeed.portlet.PortletData;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletSettings;
import org.apache.jetspeed.portlet.PortletWindow;
import org.apache.jetspeed.portlet.User;
import org.apache.jetspeed.portletcontainer.om.portletinstanceregistry.PortletInstanceEntry;

/** A request to a portlet in a mode; its session also hands out the servlet session (getServletSession). */
public class PortletRequestImpl extends HttpServletRequestWrapper implements PortletRequest {
    private final PortletInstanceEntry entry;
    private final Portlet.Mode mode;

    public PortletRequestImpl(HttpServletRequest request, PortletInstanceEntry entry, Portlet.Mode mode) {
        super(request);
        this.entry = entry;
        this.mode = mode;
    }

    /** The portlet's session: the servlet session, which getServletSession() also returns. */
    public interface PortletSession extends HttpSession {
        HttpSession getServletSession();
    }

    public HttpSession getSession() {
        return getSession(true);
    }

    public HttpSession getSession(boolean create) {
        final HttpSession session = super.getSession(create);
        if (session == null)
            return null;
        return (HttpSession) Proxy.newProxyInstance(PortletSession.class.getClassLoader(), new Class[] { PortletSession.class },
                (proxy, method, args) -> method.getName().equals("getServletSession") ? session : method.invoke(session, args));
    }

    public HttpServletRequest getProxiedHttpServletRequest() {
        return (HttpServletRequest) getRequest();
    }

    public PortletInstanceEntry getPortletInstanceEntry() {
        return entry;
    }

    public Portlet.Mode getMode() {
        return mode;
    }

    /** The example container always renders in the requested mode. */
    public void setModeModifier(Portlet.ModeModifier modifier) {
    }

    public PortletWindow getWindow() {
        return entry;
    }

    public PortletData getData() {
        return entry.getData();
    }

    public PortletSettings getPortletSettings() {
        return entry.getSettings();
    }

    public Client getClient() {
        return null;
    }

    /** The example container has no portal login: no user. */
    public User getUser() {
        return null;
    }
}
