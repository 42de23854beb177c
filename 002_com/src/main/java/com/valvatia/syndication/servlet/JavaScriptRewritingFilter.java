package com.valvatia.syndication.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This filter wraps the response so that the client gets a document.write()
 * of the page that would normally be rendered.
 *
 */
public class JavaScriptRewritingFilter implements Filter
{
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) 
		throws IOException, ServletException {
		JavaScriptRewritingResponseWrapper wrappedResponse = new JavaScriptRewritingResponseWrapper(
				(HttpServletResponse) response,
				(HttpServletRequest) request);
			
		try {
			chain.doFilter(request, wrappedResponse);
		} finally {
			wrappedResponse.finishResponse();
		}
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#getFilterConfig()
	 */
	public FilterConfig getFilterConfig() {
		return null;
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#setFilterConfig(javax.servlet.FilterConfig)
	 */
	public void setFilterConfig(FilterConfig filterConfig) {
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig filterConfig) {
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {
	}

}
