/*
 * Runs a javax.portlet Portlet inside an HttpServlet so tests can drive it over HTTP. init builds
 * a portlet config whose context hands out Dispatcher objects, then initialises the portlet. Each
 * service call stores the HTTP request and response in fields that prepare, URL.toString and
 * Dispatcher.include read, so those only work while a request is being served. The session and
 * preferences fields live as long as the servlet and are shared by every request.
 */
package com.valvatia.portlet.adapter;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.portlet.MimeResponse;
import javax.portlet.Portlet;
import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletRequest;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.PortletResponse;
import javax.portlet.PortletURL;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockPortalContext;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockPortletPreferences;
import org.springframework.mock.web.portlet.MockPortletRequest;
import org.springframework.mock.web.portlet.MockPortletSession;
import org.springframework.mock.web.portlet.MockPortletURL;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;
import org.springframework.mock.web.portlet.ServletWrappingPortletContext;

/**
 * A small portlet container for tests, mapped as a servlet of the started web application: one
 * portlet window with one user's session and preferences. A request with phase=action runs
 * processAction and then render, as a portal does; other requests render. Its parameters (query and
 * form) are the portlet's, "mode" its portlet mode. The portlet's URLs point back at this servlet,
 * in the current mode unless they name one;
 * its includes (the runtime's JSP pages) go through the web application's servlet dispatcher.
 */
public class PortletContainer extends HttpServlet {

	final Portlet portlet;
	private final Map<String, String> initParams;
	MockPortletConfig config;
	/**
	 * One session and one preferences object are attached to every action and render request, so
	 * portlet state carries over from one HTTP request to the next.
	 */
	final MockPortletSession session = new MockPortletSession();
	final MockPortletPreferences preferences = new MockPortletPreferences();
	private final String path;
	/**
	 * Overwritten at the start of each service call; service is synchronized so that concurrent
	 * requests cannot swap these under a running portlet.
	 */
	private HttpServletRequest httpRequest;
	private HttpServletResponse httpResponse;
	/**
	 * The current request's mode, which URLs that name no mode of their own fall back to.
	 */
	private PortletMode mode;
	/** The portal user of the requests (their remote user), or null. */
	String user;

	/** A container at path (e.g. "/portal") for portlet, with these init-params. */
	public PortletContainer(String path, Portlet portlet, Map<String, String> initParams) {
		this.path = path;
		this.portlet = portlet;
		this.initParams = initParams;
	}

	@Override
	public void init() throws ServletException {
		PortletContext context = new ServletWrappingPortletContext(getServletContext()) {
			@Override
			public PortletRequestDispatcher getRequestDispatcher(String page) {
				return new Dispatcher(page);
			}
		};
		// The leading character of path is dropped for the portlet name and title, e.g. "/portal"
		// gives "portal", so path must not be empty.
		config = new MockPortletConfig(context, path.substring(1));
		// Init-params are copied into the config before portlet.init can read them.
		initParams.forEach(config::addInitParameter);
		config.setResourceBundle(java.util.Locale.ENGLISH, new java.util.ListResourceBundle() {
			protected Object[][] getContents() {
				return new Object[][] { { "javax.portlet.title", path.substring(1) } };
			}
		});
		try {
			portlet.init(config);
		} catch (PortletException e) {
			throw new ServletException(e);
		}
	}

	@Override
	protected synchronized void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		httpRequest = req;
		httpResponse = resp;
		// With no "mode" parameter the portlet runs in VIEW; "mode=edit" gives new
		// PortletMode("edit").
		mode = req.getParameter("mode") == null ? PortletMode.VIEW : new PortletMode(req.getParameter("mode"));
		// The servlet parameter map is unmodifiable, so it is copied before "phase" and "mode" are
		// stripped, leaving only the portlet's own parameters.
		Map<String, String[]> params = new HashMap<>(req.getParameterMap());
		params.remove("phase");
		params.remove("mode");
		try {
			if ("action".equals(req.getParameter("phase"))) {
				MockActionRequest action = new MockActionRequest(mode);
				prepare(action, params);
				MockActionResponse actionResponse = new MockActionResponse();
				portlet.processAction(action, actionResponse);
				// The render parameters the portlet set during the action replace the incoming
				// ones, and a mode it chose overrides the requested one for the render.
				params = actionResponse.getRenderParameterMap();
				if (actionResponse.getPortletMode() != null)
					mode = actionResponse.getPortletMode();
			}
			MockRenderRequest render = new MockRenderRequest(mode);
			prepare(render, params);
			// URLs created while rendering are this container's URL class, so links in the output
			// lead back to this servlet.
			MockRenderResponse renderResponse = new MockRenderResponse() {
				public PortletURL createActionURL() {
					return new URL(MockPortletURL.URL_TYPE_ACTION);
				}

				public PortletURL createRenderURL() {
					return new URL(MockPortletURL.URL_TYPE_RENDER);
				}
			};
			portlet.render(render, renderResponse);
			resp.setContentType("text/html;charset=UTF-8");
			resp.getWriter().write("<div class=\"portlet\">" + renderResponse.getContentAsString() + "</div>");
		} catch (PortletException e) {
			throw new ServletException(e);
		}
	}

	/**
	 * Must run inside service, because the context path comes from the current HTTP request.
	 */
	private void prepare(MockPortletRequest request, Map<String, String[]> params) {
		request.setSession(session);
		request.setPreferences(preferences);
		request.setParameters(params);
		request.setContextPath(httpRequest.getContextPath());
		request.setRemoteUser(user);
	}

	/** A portlet URL that names this container's servlet. */
	private class URL extends MockPortletURL {
		private final String type;

		URL(String type) {
			super(new MockPortalContext(), type);
			this.type = type;
		}

		@Override
		public String toString() {
			// The phase is the URL type, so an action URL matches the phase=action check in
			// service and any other type only renders.
			StringBuilder url = new StringBuilder(httpRequest.getContextPath() + path + "?phase=" + type);
			// For example, a URL with no mode of its own, created during an "edit" request,
			// carries mode=edit.
			url.append("&mode=").append(getPortletMode() != null ? getPortletMode() : mode);
			try {
				// Each value of a multi-valued parameter becomes its own pair, and keys and values
				// are form-encoded, so "q" = "a b" is appended as "&q=a+b".
				for (Map.Entry<String, String[]> p : getParameterMap().entrySet())
					for (String v : p.getValue())
						url.append('&').append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(v, "UTF-8"));
			} catch (IOException e) {
				// URLEncoder.encode declares UnsupportedEncodingException, an IOException, though
				// UTF-8 is always available.
				throw new IllegalStateException(e);
			}
			return url.toString();
		}
	}

	/** Includes a page of the web application, with the portlet request's attributes and the portlet response's writer. */
	private class Dispatcher implements PortletRequestDispatcher {
		private final String page;

		Dispatcher(String page) {
			this.page = page;
		}

		public void include(RenderRequest request, RenderResponse response) throws PortletException, IOException {
			include((PortletRequest) request, (PortletResponse) response);
		}

		public void include(PortletRequest request, PortletResponse response) throws PortletException, IOException {
			// Attribute reads try the portlet request first and fall back to the HTTP request,
			// while names, writes and removals go only to the portlet request.
			HttpServletRequest req = new HttpServletRequestWrapper(httpRequest) {
				public Object getAttribute(String name) {
					Object value = request.getAttribute(name);
					return value != null ? value : super.getAttribute(name);
				}

				public Enumeration<String> getAttributeNames() {
					return request.getAttributeNames();
				}

				public void setAttribute(String name, Object value) {
					request.setAttribute(name, value);
				}

				public void removeAttribute(String name) {
					request.removeAttribute(name);
				}
			};
			// The names the portlet specification defines for the config, request and response
			// seen by included pages.
			request.setAttribute("javax.portlet.config", config);
			request.setAttribute("javax.portlet.request", request);
			request.setAttribute("javax.portlet.response", response);
			// The page's output goes to the portlet response's writer, so it ends up inside the
			// rendered div; the cast requires a MimeResponse such as the render response.
			HttpServletResponse resp = new HttpServletResponseWrapper(httpResponse) {
				public java.io.PrintWriter getWriter() throws IOException {
					return ((MimeResponse) response).getWriter();
				}

				// Ignored so that a content type set by the included page cannot change the type
				// of the HTTP response.
				public void setContentType(String type) {
				}
			};
			try {
				// The web application's own servlet dispatcher runs the page; its ServletException
				// is rethrown as a PortletException.
				getServletContext().getRequestDispatcher(page).include(req, resp);
			} catch (ServletException e) {
				throw new PortletException(e);
			}
		}

		/**
		 * Forward is treated as an include, so output already written stays in the response.
		 */
		public void forward(PortletRequest request, PortletResponse response) throws PortletException, IOException {
			include(request, response);
		}
	}
}
