package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.util.FundamentalURLMapper;
import com.valvatia.webapp.util.StandaloneURLMapper;
import com.valvatia.webapp.util.URLExtendedItems;
import com.valvatia.webapp.util.URLMapper;
import com.valvatia.webapp.util.URLMapperChain;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 Implements functionality that modifies the behavior of a render
 and enables AJAX functionality when a JavaScript-enabled, AJAX-style
 browser is used.

 <p>It works by loading the region in an invisible IFrame, then injecting
 the HTML into an existing DIV element on the client's page.  The
 URLMapper is modified so that all URLs rendered on the page are directed
 to JavaScript functions, which cause the whole region to be reloaded
 within the IFRAME, and then reinjected into the containing DIV on the
 client's page.

 <p>The usual sequence of method calls during region rendering is:<br/>
 <ol>
 <li>{@link #isBrowserFullySupported}</li>
 <li>{@link #initialize}</li>
 <li>{@link #getScriptURL}</li>
 <li>{@link #setURLMapper}</li>
 <li>getAndPopulateRegion</li>
 <li>{@link #restoreURLMapper}</li>
 <li>{@link #getPostScript}</li>
 </ol>
 (getAndPopulateRegion is called directly by the region method, so that
 its body is rendered inside the buffered JspWriter and can be retrieved
 and inspected for post-processing, while the other functions are invoked
 indirectly through a context-tool-like mechanism.)
*/
public class AJAXRegionHelper
{
	public static final String URL_CHAR_ENCODING = "UTF-8";

	/**
	 * Prefix for the JavaScript variable names and the region object this helper writes. It is set
	 * by initialize, so initialize must run before any other method.
	 */
	private String uniqifier;
	/**
	 * Each distinct action URL is stored once, and its index becomes the suffix of a JavaScript
	 * variable name. This list is never cleared in this class.
	 */
	private List actionURLs = new ArrayList();
	private String isEnabledMethod;

	public void initialize(WebAppAccess webAppAccess, String name, String idBase, String isEnabledMethod)
	{
		// For example, idBase "region1" and instance ID "7" give the prefix "region1" followed by
		// "7".
		uniqifier = StringUtil.strcat(idBase, webAppAccess.getInstanceID());
		this.isEnabledMethod = isEnabledMethod;
	}

	/*
	 * Get a custom pseudo-URL for the region.jsp page, which will be used to
	 * load the content into the IFRAME.
	 */
	public String getScriptURL(WebAppAccess webAppAccess)
	{
		String scriptFile = "/factory/clientjavascript/ajax/region.jsp";

		// When disabled, the IFrame loads an empty page instead of the region script.
		if ( !isEnabled(webAppAccess) )
		{
			scriptFile = "/factory/pages/empty.html";
		}

		String url = webAppAccess.getURLMapper().getStaticContentURL(scriptFile, null);
		url = webAppAccess.getURLMapper().addQueryParameter(url, "id", uniqifier);

		return url;
	}

	/*
	 * Get the script to be added after the injected region HTML.
	 * This is to define JavaScript URL variables in the parent
	 * window, for use by injected onclick scripts.  (When replacing
	 * only the content of an element in IE, scripts within that
	 * content are not downloaded or run.)
	 */
	public String getPostScript(WebAppAccess webAppAccess)
	{
		// When disabled, nothing is injected after the region HTML.
		if ( !isEnabled(webAppAccess) )
		{
			return "";
		}

		String scpt = "if (parent) {";
		for ( int i = 0; i < actionURLs.size(); i ++ )
		{
			// The index i must match the index that JavaScriptURLMapper.getURL gave out. For
			// example, prefix "r1" with two URLs defines parent.r1URLs0 and parent.r1URLs1.
			scpt += "parent." + getUniquifier() + "URLs" + i + " = '" + actionURLs.get(i) + "';\n";
		}
		scpt += "}";

		return scpt;
	}

	/*
	 * Hook in a URLMapper that generates JavaScript substitute URLs for all of the
	 * actions in the region.
	 */
	public void setURLMapper(WebAppAccess webAppAccess)
	{
		// isEnabled must give the same answer here and in restoreURLMapper. restoreURLMapper casts
		// the request attribute to JavaScriptURLMapper.
		if ( !isEnabled(webAppAccess) )
		{
			return;
		}

		HttpServletRequest request = webAppAccess.getHttpServletRequest();
		JavaScriptURLMapper mapper = new JavaScriptURLMapper();
		mapper.setRequest(request);
		URLMapper prevMapper = (URLMapper)request.getAttribute("valvatia.URLMapper");
		// The previous mapper is kept in the new one so that restoreURLMapper can put it back.
		request.setAttribute("valvatia.URLMapper", mapper);
		if ( prevMapper != null )
		{
			mapper.setPreviousURLMapper(prevMapper);
		}
	}

	/*
	 * Restore the URL mapper that was in place before the region
	 * method was called.
	 */
	public void restoreURLMapper(WebAppAccess webAppAccess)
	{
		if ( !isEnabled(webAppAccess) )
		{
			return;
		}

		HttpServletRequest request = webAppAccess.getHttpServletRequest();
		JavaScriptURLMapper current = (JavaScriptURLMapper)request.getAttribute("valvatia.URLMapper");
		URLMapper prevMapper = current.getPreviousURLMapper();
		// If there was no previous mapper, the JavaScript mapper is removed from the request.
		if ( prevMapper != null )
		{
			request.setAttribute("valvatia.URLMapper", prevMapper);
		}
		else
		{
			request.removeAttribute("valvatia.URLMapper");
		}
	}

	protected String getUniquifier()
	{
		return uniqifier;
	}

	/*
	 * Only a very small number of browser are supported by the AJAX
	 * code, and only when the header and script files are included on
	 * the page, but we need to use it like a browser-independent
	 * component.
	 */

	public boolean isBrowserFullySupported(WebAppAccess webAppAccess)
	{
		String userAgent = webAppAccess.getHttpServletRequest().getHeader("User-Agent");
		// A request without a User-Agent header is treated as supported.
		if ( userAgent == null ) return true;

		// WebKit-based browsers are not fully supported
		if ( userAgent.indexOf("AppleWebKit") >= 0 )
		{
			return false;
		}
		return true;
	}

	public boolean isEnabled(WebAppAccess webAppAccess)
	{
		if ( StringUtil.isEmpty(isEnabledMethod) )
		{
			return true;
		}

		// The named method is called on every check. A Boolean result is used as is, a null result
		// counts as enabled, and any other non-String result raises ClassCastException.
		Object rv = webAppAccess.callMethod(isEnabledMethod);
		if ( rv instanceof Boolean )
		{
			return ((Boolean)rv).booleanValue();
		}
		return ! "false".equals((String)rv);
	}

	private class JavaScriptURLMapper
		extends StandaloneURLMapper
		implements URLMapperChain, FundamentalURLMapper
	{
		public String getURL(String modelName, String actionName, String profileName, String httpChoice)
		{
			URLMapper partialPageMapper = null;
			// The partial page refresh mapper is used only when the useServlet property is false,
			// which is its default.
			if ( !BSConfig.getPropertyBoolean("valvatia.PartialPageRefresh.useServlet", false) )
			{
				partialPageMapper = (URLMapper)req.getAttribute("valvatia.PartialPageRefreshURLMapper");
			}

			String url;
			if ( partialPageMapper != null )
			{
				// If we are in partial page refresh mode, we need to go through
				// the "normal" URLMapping chain to get past the PartialPageRefreshURLMappper
				// (e.g. if the next mapper is AnchorURLMapper).
				if ( partialPageMapper instanceof URLExtendedItems) ((URLExtendedItems)partialPageMapper).setItems(getItems());
				url = partialPageMapper.getURL(modelName, actionName, profileName, httpChoice);
			}
			else if ( previousMapper != null
					&& previousMapper.getClass().equals(StandaloneURLMapper.class) )
			{
				// In the case in which we are already running inside the IFRAME,
				// we do not want to reroute through the JavaScript location changer.
				// So, we recognize this case and skip the Javascript replacement.
				if ( previousMapper instanceof URLExtendedItems) ((URLExtendedItems)previousMapper).setItems(getItems());
				url = previousMapper.getURL(modelName, actionName, profileName, httpChoice);
			}
			else
			{
				url = super.getURL(modelName, actionName, profileName, httpChoice);
			}


			// A repeated URL reuses its first index, so getPostScript defines each URL only once.
			int iURL = actionURLs.indexOf(url);
			if ( iURL < 0 )
			{
				iURL = actionURLs.size();
				actionURLs.add(url);
			}
			String urlVar = getUniquifier() + "URLs" + iURL;

			// The link names a variable rather than the URL itself. The variable is defined in the
			// parent window by getPostScript.
			return "javascript:wpf_ajax_region_" + getUniquifier() + ".navigate(" + urlVar + ")";
		}

		public String getURL(String modelName, String actionName)
		{
			return getURL(modelName, actionName, null, null);
		}


		/*
		 * JavaScript URLs are rewritten so that the parameter is appended on the
		 * client side; other URLs are passed to the partial page refresh mapper,
		 * if there is one, or on up the previous mapper chain.
		 */
		public String addQueryParameter(String url, String name, String value)
		{
			URLMapper partialPageMapper = null;
			if ( !BSConfig.getPropertyBoolean("valvatia.PartialPageRefresh.useServlet", false) )
			{
				partialPageMapper = (URLMapper)req.getAttribute("valvatia.PartialPageRefreshURLMapper");
			}

			// This wraps the argument of a JavaScript link. For example,
			// "javascript:wpf_ajax_region_r1.navigate(r1URLs0)" with a=b becomes
			// "javascript:wpf_ajax_region_r1.navigate(wpf_ajax_region_r1.appendQueryParameter(r1URLs0,&quot;a&quot;,&quot;b&quot;))".
			if ( url.startsWith("javascript:") )
			{
				int iOpen = url.indexOf('(');
				int iClose = url.lastIndexOf(')');
				// A javascript: URL without a parenthesised argument skips the partial page mapper
				// and goes straight to the previous mapper.
				if ( (iOpen > 0) && (iClose > 0) && (iClose > iOpen) )
				{
					String head = url.substring(0, iOpen + 1);
					String innerURL = url.substring(iOpen + 1, iClose);
					String tail = url.substring(iClose);

					String newURL = "wpf_ajax_region_" + getUniquifier() + ".appendQueryParameter" +
					                "(" + innerURL + "," + "&quot;" + name + "&quot;" + "," + "&quot;" + value + "&quot;" + ")";

					url = head + newURL + tail;
					return url;
				}
			}
			else if ( partialPageMapper != null )
			{
				return partialPageMapper.addQueryParameter(url, name, value);
			}
			else if (previousMapper == null)
			{
				return super.addQueryParameter(url, name, value);
			}

			// pass the baton
			return previousMapper.addQueryParameter(url, name, value);
		}

		public URLMapper newInstance()
		{
			// The new instance has no request and no previous mapper set.
			return new JavaScriptURLMapper();
		}
	}
}
