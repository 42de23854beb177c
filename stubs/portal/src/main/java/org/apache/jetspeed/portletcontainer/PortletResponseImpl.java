/*
 * Stand-in for the legacy portlet container's response (not served; the members the project calls):
 * the servlet response, with URIs back to the portlet through the example container.
 */
package org.apache.jetspeed.portletcontainer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.jetspeed.portlet.DefaultPortletAction;
import org.apache.jetspeed.portlet.PortletAction;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.jetspeed.portlet.PortletURI;
import org.apache.jetspeed.portletcontainer.om.portletinstanceregistry.PortletInstanceEntry;

/**
 * A portlet's response. Its URIs point at the request's servlet path with the parameters added, the
 * action as "portlet.action" and the mode as "portlet.mode" (the current one; view for a return URI,
 * whose action is performed in the current mode, "portlet.action.mode").
 */
public class PortletResponseImpl extends HttpServletResponseWrapper implements PortletResponse {
    private final PortletRequestImpl request;

    public PortletResponseImpl(PortletInstanceEntry entry, PortletRequestImpl request, HttpServletResponse response, boolean included) {
        super(response);
        this.request = request;
    }

    public PortletURI createURI() {
        return new URI(request.getMode().toString());
    }

    public PortletURI createReturnURI() {
        PortletURI uri = new URI("view");
        uri.addParameter("portlet.action.mode", request.getMode().toString());
        return uri;
    }

    private class URI implements PortletURI {
        private final StringBuffer url;

        URI(String mode) {
            url = new StringBuffer(request.getContextPath() + request.getServletPath() + "?portlet.mode=" + mode);
        }

        public void addParameter(String name, String value) {
            try {
                url.append('&').append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        public void addAction(PortletAction action) {
            addParameter("portlet.action", ((DefaultPortletAction) action).getName());
        }

        public String toString() {
            return url.toString();
        }
    }
}
