/*
 * Stand-in for a container of the legacy portlet API (none is served): a servlet that does the
 * container's part for one window of one portlet, so that a legacy portlet runs in a plain servlet
 * container.
 */
package standin.portal;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.jetspeed.portlet.DefaultPortletAction;
import org.apache.jetspeed.portlet.Portlet;
import org.apache.jetspeed.portlet.PortletAction;
import org.apache.jetspeed.portlet.PortletApplicationSettings;
import org.apache.jetspeed.portlet.PortletConfig;
import org.apache.jetspeed.portlet.PortletContext;
import org.apache.jetspeed.portlet.PortletException;
import org.apache.jetspeed.portlet.PortletMessage;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletSettings;
import org.apache.jetspeed.portlet.event.ActionEvent;
import org.apache.jetspeed.portlet.event.ActionListener;
import org.apache.jetspeed.portlet.event.MessageEvent;
import org.apache.jetspeed.portlet.event.MessageListener;
import org.apache.jetspeed.portletcontainer.PortletRequestImpl;
import org.apache.jetspeed.portletcontainer.PortletResponseImpl;
import org.apache.jetspeed.portletcontainer.om.portletinstanceregistry.PortletInstanceEntry;

/**
 * Runs the portlet class named by the init-param "portlet-class" (in the web application that maps
 * this servlet). Init-params named "application.NAME" are the portlet application's setting NAME,
 * the others the portlet's settings (e.g. "model"). A request's "portlet.mode" is the portlet's mode
 * (view, edit, help, configure); with "portlet.action" the action is performed first, in the mode
 * "portlet.action.mode" where a return URI names the mode it returns from. Messages the
 * portlet sends are delivered to it before it renders. The portlet context is also the servlet
 * context, and its services are made once per class.
 */
public class LegacyPortletContainer extends HttpServlet {
    private Portlet portlet;
    private PortletInstanceEntry entry;
    private final Map services = new HashMap();
    private final List messages = new ArrayList();

    public void init() throws ServletException {
        PortletApplicationSettings application = new PortletApplicationSettings();
        PortletSettings settings = new PortletSettings(application);
        for (Enumeration names = getInitParameterNames(); names.hasMoreElements();) {
            String name = (String) names.nextElement();
            if (name.startsWith("application."))
                application.setAttribute(name.substring("application.".length()), getInitParameter(name));
            else if (!name.equals("portlet-class"))
                settings.setAttribute(name, getInitParameter(name));
        }
        settings.setTitle(Locale.ENGLISH, getServletName());
        entry = new PortletInstanceEntry(settings);
        final ServletContext servletContext = getServletContext();
        final Object context = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { PortletContext.class, ServletContext.class },
                (proxy, method, args) -> {
                    // A fixed string here, where the portal's context reports the portal's own
                    // container.
                    if (method.getName().equals("getContainerInfo"))
                        return "LegacyPortletContainer/4.0";
                    if (method.getName().equals("getService"))
                        return service((Class) args[0]);
                    // The portlet name in args[0] is ignored. Every sent message is queued for
                    // this container's one portlet, and service delivers it before that portlet
                    // next renders. The portal's send delivers instead to the portlets of that
                    // name on the page.
                    if (method.getName().equals("send")) {
                        messages.add(args[1]);
                        return null;
                    }
                    return method.invoke(servletContext, args);
                });
        try {
            portlet = (Portlet) Class.forName(getInitParameter("portlet-class")).getDeclaredConstructor().newInstance();
            portlet.init(new PortletConfig() {
                public PortletContext getContext() {
                    return (PortletContext) context;
                }

                public ServletContext getServletContext() {
                    return (ServletContext) context;
                }

                public String getServletName() {
                    return LegacyPortletContainer.this.getServletName();
                }

                public String getInitParameter(String name) {
                    return LegacyPortletContainer.this.getInitParameter(name);
                }

                public Enumeration getInitParameterNames() {
                    return LegacyPortletContainer.this.getInitParameterNames();
                }
            });
            portlet.initConcrete(settings);
        } catch (ReflectiveOperationException | PortletException e) {
            throw new ServletException(e);
        }
    }

    private synchronized Object service(Class type) throws ReflectiveOperationException {
        Object service = services.get(type);
        if (service == null)
            services.put(type, service = type.getDeclaredConstructor().newInstance());
        return service;
    }

    private static Portlet.Mode mode(String name) {
        for (Portlet.Mode mode : new Portlet.Mode[] { Portlet.Mode.EDIT, Portlet.Mode.HELP, Portlet.Mode.CONFIGURE })
            if (mode.toString().equals(name))
                return mode;
        return Portlet.Mode.VIEW;
    }

    protected synchronized void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        Portlet.Mode mode = mode(req.getParameter("portlet.mode"));
        final PortletRequestImpl request = new PortletRequestImpl(req, entry, mode);
        String actionMode = req.getParameter("portlet.action.mode");
        final PortletRequestImpl actionRequest = actionMode == null ? request : new PortletRequestImpl(req, entry, mode(actionMode));
        final String action = req.getParameter("portlet.action");
        try {
            if (action != null && portlet instanceof ActionListener)
                ((ActionListener) portlet).actionPerformed(new ActionEvent() {
                    public PortletRequest getRequest() {
                        return actionRequest;
                    }

                    public PortletAction getAction() {
                        return new DefaultPortletAction(action);
                    }
                });
            while (!messages.isEmpty() && portlet instanceof MessageListener) {
                final PortletMessage message = (PortletMessage) messages.remove(0);
                ((MessageListener) portlet).messageReceived(new MessageEvent() {
                    public PortletRequest getRequest() {
                        return request;
                    }

                    public PortletMessage getMessage() {
                        return message;
                    }
                });
            }
            resp.setContentType("text/html;charset=UTF-8");
            portlet.service(request, new PortletResponseImpl(entry, request, resp, false));
        } catch (PortletException e) {
            throw new ServletException(e);
        }
    }
}
