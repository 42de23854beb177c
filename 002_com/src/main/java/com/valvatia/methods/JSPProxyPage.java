package com.valvatia.methods;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.valvatia.webapp.engine.WebAppRunner;

/**
 * Called from the first line that JSP Proxy Page writes into its JSP file: the request for the JSP
 * runs the model's action in its place.
 */
public class JSPProxyPage {

	private static final String RUNNING = JSPProxyPage.class.getName();

	/**
	 * Runs action of model (with profile, none when empty) for this request and returns true, so the
	 * JSP's own body is left out; returns false when the JSP is reached from inside that action, so
	 * its body shows.
	 */
	public static boolean include(ServletConfig config, HttpServletRequest request, HttpServletResponse response, String model, String action,
			String profile) {
		if (request.getAttribute(RUNNING) != null)
			return false;
		request.setAttribute(RUNNING, model);
		try {
			WebAppRunner.getInstance(config).doRequest(request, response, model, action, profile.length() == 0 ? null : profile);
		} finally {
			request.removeAttribute(RUNNING);
		}
		return true;
	}
}
