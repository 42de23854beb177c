/*
 * Servlet filter that writes a fixed set of response headers, taken from its init parameters, onto
 * every HTTP response before passing the request down the chain. The parameters DefaultInstance
 * and debug are control flags and are not sent as headers. When DefaultInstance is true, init also
 * reads WEB-INF/config/override.properties under the web-app root. That file can switch the header
 * writing off or replace the Cache-Control value.
 */
package com.valvatia.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * Filter to set arbitrary response headers
 *
 * E.g.:
 * <PRE>
 * <filter id="Filter_1149442463667">
 *   <display-name>ResponseHeaderFilter</display-name>
 *   <filter-name>ResponseHeaderFilter</filter-name>
 *   <filter-class>com.valvatia.servlet.ResponseHeaderFilter</filter-class>
 *   <init-param>
 *     <param-name>Server</param-name>
 *     <param-value>DONT BE EVIL</param-value>
 *   </init-param>
 *   <init-param>
 *     <param-name>X-Content-Type-Options</param-name>
 *     <param-value>nosniff</param-value>
 *   </init-param>
 *   <init-param>
 *     <param-name>X-Frame-Options</param-name>
 *     <param-value>SAMEORIGIN</param-value>
 *   </init-param>
 * </filter>
 *
 * <filter-mapping id="Filter_Mapping_1149442539887">
 *   <filter-name>ResponseHeaderFilter</filter-name>
 *   <url-pattern>/BSPortalServlet</url-pattern>
 *   <dispatcher>REQUEST</dispatcher>
 * </filter-mapping>
 * </PRE>
 */
public class ResponseHeaderFilter
implements Filter
{

	// Property for override file
	private static final String VALVATIA_RESPONSE_HEADER_FILTER_ENABLE_DEFAULT_INSTANCE = "valvatia.ResponseHeaderFilter.EnableDefaultInstance";
	private static final String VALVATIA_RESPONSE_HEADER_FILTER_OVERRIDE_CACHE_CONTROL_VALUE = "valvatia.ResponseHeaderFilter.Override.CacheControl";
	private static final String CACHE_CONTROL = "Cache-Control";
	/**
	 * Only the override file can set this to false. When false, requests still pass through
	 * untouched.
	 */
	private boolean enabled = true;
	boolean debug = false;
	/**
	 * Filled once during init and read on every request.
	 */
	Map<String,String> headers = new HashMap<String,String>();

	 public void destroy()
	 {
	}

	 public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
	 throws IOException, ServletException
	{
		// Non-HTTP responses skip header writing but still reach the chain.
		if(enabled && res instanceof HttpServletResponse)
		{
			HttpServletResponse hres = (HttpServletResponse) res;

			for(Iterator<Map.Entry<String,String>> i=headers.entrySet().iterator();i.hasNext();)
			{
				Map.Entry<String,String> e=i.next();
				String name=e.getKey();
				String value=e.getValue();
				if(debug)
					System.out.println("com.valvatia.servlet.ResponseHeaderFilter.doFilter():"+name+"="+value);
				// setHeader replaces any earlier value of the same header name on this response.
				hres.setHeader(name,value);
			}
		}
		chain.doFilter(req, res);
	}

	 public void init(FilterConfig config)
	 throws ServletException
	{
		boolean defaultInstance = false;
		for(Enumeration<String> configNames = config.getInitParameterNames();configNames.hasMoreElements();)
		{
			String name = configNames.nextElement();
			String value = config.getInitParameter(name);
			// "DefaultInstance" must match case exactly, while "debug" is matched ignoring case,
			// so a parameter named "Debug" still acts as the flag and is not sent as a header.
			if("DefaultInstance".equals(name))
				defaultInstance = "true".equalsIgnoreCase(value);
			else
			if("debug".equalsIgnoreCase(name))
				debug = "true".equalsIgnoreCase(value);
			else
				headers.put(name, value);
		}
		// This runs after all parameters are stored, so a Cache-Control value from the file
		// replaces an init parameter with the exact key "Cache-Control".
		if(defaultInstance)
			checkOverrideProperties(config);

		if(debug)
			System.out.println("com.valvatia.servlet.ResponseHeaderFilter.init();"+config.getServletContext().getRealPath("/")+"\n"+headers);
	}

	private void checkOverrideProperties(FilterConfig config)
	{
		String overrideCC=null;

		try
		{
			String path = config.getServletContext().getRealPath("/");

			// When the container reports no real path, the override file is never looked for.
			if(path != null && path.length()>0)
			{
				File fpath = new File(path).getCanonicalFile();
				fpath = new File(fpath, "WEB-INF/config/override.properties");

				if(fpath.exists())
				{
					// A missing enable property counts as "true", and any other value disables the
					// filter.
					Properties props = new Properties();
					FileInputStream fis = new FileInputStream(fpath);
					props.load(fis);
					fis.close();

					// check for "not enabled"
					enabled = "true".equalsIgnoreCase(props.getProperty(VALVATIA_RESPONSE_HEADER_FILTER_ENABLE_DEFAULT_INSTANCE,"true"));

					// check for override of Cache-Control
					overrideCC = props.getProperty(VALVATIA_RESPONSE_HEADER_FILTER_OVERRIDE_CACHE_CONTROL_VALUE,null);

					// An absent or empty override leaves any configured Cache-Control header as it
					// was.
					if(overrideCC!=null && overrideCC.length()>0)
						headers.put(CACHE_CONTROL,overrideCC);

					if(debug)
						System.out.println("ResponseHeaderFilter.checkOverrideProperties(){enabled=="+enabled+";overrideCacheControl=="+overrideCC+"}");
				}
				else
				if(debug)
					System.out.println("ResponseHeaderFilter.checkOverrideProperties.exists==false");
			}
		}
		catch(IOException ioe)
		{
			// A read failure is silent unless debug is on, and the filter keeps whatever headers
			// and enabled state it had reached.
			if(debug)
				ioe.printStackTrace();
		}
	}
}
