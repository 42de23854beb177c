package com.valvatia.util;

import javax.servlet.http.HttpServletRequest;

/**
 * Absolute URLs of the server and the web application a request came to.
 */
public class HttpRequestUtil
{
	private HttpRequestUtil()
	{
	}

	/**
	 * @return scheme, host and port of the request, such as "http://host:8080"; the port is left
	 *         out when it is the scheme's default
	 */
	public static String getAbsoluteServerURL(HttpServletRequest request)
	{
		String scheme = request.getScheme();
		int port = request.getServerPort();
		StringBuffer url = new StringBuffer(scheme).append("://").append(request.getServerName());
		if (port > 0 && !("http".equalsIgnoreCase(scheme) && port == 80)
			&& !("https".equalsIgnoreCase(scheme) && port == 443))
			url.append(':').append(port);
		return url.toString();
	}

	/**
	 * @return the server URL followed by the context path of the web application
	 */
	public static String getAbsoluteContextURL(HttpServletRequest request)
	{
		return getAbsoluteServerURL(request) + request.getContextPath();
	}
}
