/*
 * Serves WebApp requests on the standalone platform: init obtains the shared runner and an
 * optional URL mapper class name from the servlet config, and each GET or POST installs that
 * mapper on the request, tags the request with the standalone platform type, then hands it to the
 * runner.
 */
package com.valvatia.webapp.engine;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.RuntimePlatformType;
import com.valvatia.webapp.util.URLMappingUtils;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet runs WebApp requests on the standalone platform.
 */
public class WebAppServlet extends HttpServlet {
	
	private WebAppRunner webAppRunner;
	
	/**
	 * Stays null when the valvatia.URLMapper init parameter is absent, in which case doPost
	 * installs no mapper.
	 */
	private String urlMapperClassName = null;

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		
		try {
			webAppRunner = WebAppRunner.getInstance(config);
			
			String tmp = config.getInitParameter("valvatia.URLMapper");
			if (tmp != null) {
				urlMapperClassName = tmp;
			}
		} catch (Exception e) {
			System.err.println(StringUtil.printf(Messages.getString("WebAppServlet.0"), "WebAppServlet"));//$NON-NLS-1$ //$NON-NLS-2$
			e.printStackTrace();
			throw new ServletException(e);
		}
	}
	
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException,IOException {
	
		doPost(req, res);
	}
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

		//Initialize the UrlMapper
		try {
			if (urlMapperClassName != null) {
				URLMappingUtils.setURLMapper(req, urlMapperClassName);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServletException(e.toString());
		}		

		// Set before the runner is called, so the attribute is already on the request while it
		// runs.
		req.setAttribute("valvatia.RuntimePlatformType", RuntimePlatformType.STANDALONE_PLATFORM_TYPE);//$NON-NLS-1$

		this.webAppRunner.doRequest(req, res);
	}

}
