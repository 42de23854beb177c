package com.valvatia.portlet.util;

import com.valvatia.BSConfig;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.valvatia.webapp.util.URLMapper;
import com.valvatia.webapp.util.URLMapperBase;
import com.valvatia.webapp.util.WebAppModelURL;
import com.valvatia.webapp.util.WebAppURLMapper;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.portlet.PortletResponse;
import javax.portlet.PortletSecurityException;
import javax.portlet.PortletURL;
import javax.portlet.RenderResponse;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpUtils;

/**
   * A URLMapper used to return portal URLs instead of servlet URLs.
   */
public class PortalURLMapper extends WebAppURLMapper {

	public static final String PARAMETER_PREFIX = "bf_"; //$NON-NLS-1$
	public static final String PROFILE_PARAMETER = PARAMETER_PREFIX + "profile"; //$NON-NLS-1$
	public static final String ACTION_PARAMETER = PARAMETER_PREFIX + "action"; //$NON-NLS-1$
	public static final String MODEL_ACTION = "valvatia.model.action";
	public static final String MODEL_SEPARATOR_CHAR_PROPERTY = "valvatia.portlet.model.separator.char"; 
	/**
	 * Read once at class load, and only the first character of the property is used (default '*').
	 * Because parseURLRequest turns this character back into '/', any such character already in a
	 * model value comes back as '/'.
	 */
	public static char MODEL_SEPARATOR_CHAR = BSConfig.getProperty(MODEL_SEPARATOR_CHAR_PROPERTY, "*").charAt(0);

	private PortletResponse portletResponse = null;
	private String valvatiaContext;
	/**
	 * Maps each URL string this instance produced to its PortletURL. This lets addQueryParameter
	 * add parameters to the object rather than editing the string.
	 */
	protected Map urlCache = new HashMap();
	public static boolean urlCacheLastOnly =
		BSConfig.getPropertyBoolean("valvatia.portlet.urlCache.lastURLOnly");
	
	private String modelName = null;
	public String getModelName() { return modelName; }
	public void setModelName(String modelName) { this.modelName = modelName; }

	public void setValvatiaContext(String bowstreeeContext) {
		this.valvatiaContext = bowstreeeContext;
	}

	public void setResponse(PortletResponse response) {
		this.portletResponse = response;
	}

	public String getURL(
			String modelName,
			String actionName,
			String profileName,
			String secure) {

		// setResponse must have been given a RenderResponse first; any other response fails this
		// cast.
		PortletURL portletURL =
			((RenderResponse) portletResponse).createActionURL();

		// Only "https", in any case, asks for a secure URL; other values keep the portal default.
		if (secure != null && "https".equalsIgnoreCase(secure)) { //$NON-NLS-1$
			try {
				portletURL.setSecure(true);
			} catch (PortletSecurityException pse) {
				throw new WebAppRuntimeException(pse);
			}
		}

		if (actionName != null) {
			portletURL.setParameter(ACTION_PARAMETER, actionName);
		}

		if (profileName != null) {
			portletURL.setParameter(PROFILE_PARAMETER, profileName);
		}

		// add in the rest of the parameters
		Map currentItems = getItems();
			for (Iterator keys = currentItems.keySet().iterator();
				keys.hasNext();
				) {
			   String name = (String)keys.next();                                               
			   String value = (String) currentItems.get(name);    
               
			// In these four items '/' is replaced by MODEL_SEPARATOR_CHAR, and parseURLRequest
			// undoes this. For example, "a/b" is sent as "a*b" with the default character.
			if ("InnerModel".equals(name) || "InnerAction".equals(name)
					|| "OuterModel".equals(name)
					|| "OuterAction".equals(name)) {
				value = value.replace('/', MODEL_SEPARATOR_CHAR);
			}

			// Every item goes out with the "bf_" prefix, because parseURLRequest reads back only
			// prefixed parameters.
			name = PARAMETER_PREFIX + name;
			portletURL.setParameter(name, value);
		}

		String url = portletURL.toString();

		// When urlCacheLastOnly is set, only the latest URL can be extended by addQueryParameter.
		// Otherwise the cache grows with every URL this instance creates.
		if (PortalURLMapper.urlCacheLastOnly) {
			// cache only the last one 
			urlCache.clear();
		}
		
		urlCache.put(url, portletURL);

		return url;
	}
	
	/**
	 * A cached URL gets the parameter on its PortletURL, and the new string is cached too. The old
	 * string then maps to the same, now changed, object. Any other URL is handled by the
	 * superclass.
	 */
	public String addQueryParameter(String url, String name, String value) {
		String retval = null;
		if(urlCache.containsKey(url)) {
			PortletURL portletURL = (PortletURL)urlCache.get(url);
			portletURL.setParameter(name, value);
			retval = portletURL.toString();
			if(PortalURLMapper.urlCacheLastOnly) {
				// cache only the last one 
				urlCache.clear();
			}
			urlCache.put(retval, portletURL);
		} else {
			retval = super.addQueryParameter(url, name, value);
		}
		return retval;
	}

	public WebAppModelURL parseURLRequest(HttpServletRequest request) {

		String profile = request.getParameter(PROFILE_PARAMETER);
		String action = request.getParameter(ACTION_PARAMETER);

		// The model name comes from setModelName, not from the request.
		WebAppModelURL webAppModelURL = new WebAppModelURL(modelName);
		webAppModelURL.setProfile(profile);
		webAppModelURL.setAction(action);

		Map items = new Hashtable();

		for (Enumeration names = request.getParameterNames();
			names.hasMoreElements();
			) {

			String name = (String) names.nextElement();
			String value = request.getParameter(name);
			// "bf_profile" and "bf_action" also carry the prefix, so "profile" and "action" end up
			// in items as well as on the URL object.
			if (name.startsWith(PARAMETER_PREFIX)) {				
				name = name.substring(PARAMETER_PREFIX.length());


				if ("InnerModel".equals(name) || "InnerAction".equals(name)
					|| "OuterModel".equals(name)
					|| "OuterAction".equals(name)) {
					value = value.replace(MODEL_SEPARATOR_CHAR, '/');
				}

				items.put(name, value);
			}
		}

		webAppModelURL.setItems(items);

		return webAppModelURL;
	}

    /**
     * Produces a URL that will generate a content resources related to the
     * current context, with an optional specified context.  If the
     * <i>valvatiaContext</i> context is an absolute URL, it is used as is.
     * Otherwise the server of the originating request is used, followed by
     * the <i>valvatiaContext</i> if it is set.
     * @param httpChoice - specifies the protocol (http or https) to be used. Null
     * is valid in which case no protocol is put in the URL.
     * @param contentPath - the name of the resource (including path if necessary).
     * @return a query string format request starting with the httpchoice + machinename
     * and optional port.
     */
    public String getStaticContentURL(String contentPath, String httpChoice) {
        StringBuffer sBuf = new StringBuffer(256);

        // A context starting with "http" counts as absolute and replaces scheme, host and port
        // entirely.
        if(valvatiaContext!=null && valvatiaContext.startsWith("http")) //$NON-NLS-1$
        {
            sBuf.append(valvatiaContext);
        }
        else
        {
            // With a null httpChoice the result starts at "/" and is relative to the current host.
            if (httpChoice != null) {
                sBuf.append(httpChoice);
                sBuf.append("://");             //$NON-NLS-1$
                sBuf.append(req.getServerName());
                String port = null;
                if (StringUtil.equals(req.getScheme(), httpChoice)) {
                    // the requested choice is the same as our incoming protocol,
                    // so use the incoming port
                    port = String.valueOf(req.getServerPort());
                }
                else if (httpChoice.equals("https")) { //$NON-NLS-1$
                    port = httpsPort;
                }
                else {
                    port = httpPort;
                }
                if (port != null) {
                    sBuf.append(':');
                    sBuf.append(port);
                }
            }

            if (valvatiaContext != null) {
                sBuf.append("/");           //$NON-NLS-1$
                sBuf.append(valvatiaContext);
            }
        }
        
        // Exactly one '/' is ensured before the path, so "img/a.gif" and "/img/a.gif" give the
        // same URL.
        if (!contentPath.startsWith("/")) { //$NON-NLS-1$
            sBuf.append('/');
        }
        sBuf.append(contentPath);

        return new String(sBuf);
    }

   /**
    * just returns the contextRoot with port and protocol
    * used when getting absolute URLs for contained applets
    */
   public String getAbsoluteContentURL(HttpServletRequest request) {
       String contentURL = null;
       
       if(valvatiaContext != null && valvatiaContext.startsWith("http")) //$NON-NLS-1$
       {
           contentURL = valvatiaContext;
       }
       else
       {    
           // Path info and then servlet path are cut from the end of the request URL. The result
           // is then cut at the first '/' after the host.
           StringBuffer webappContextURL = HttpUtils.getRequestURL(request);
           contentURL = webappContextURL.toString();           
           String path = req.getPathInfo();
           if (path != null && path.length() > 0) {
               contentURL = contentURL.substring(0, contentURL.lastIndexOf(path));
           }
           path = req.getServletPath();
           if (path != null && path.length() > 0) {
               contentURL = contentURL.substring(0, contentURL.lastIndexOf(path));
           }
           // just in case there's an extra element in the middle   
           int index = contentURL.indexOf("://"); //$NON-NLS-1$
           if (index != -1) {
               int wpsIndex = contentURL.indexOf("/", index + 5); //$NON-NLS-1$
               if (wpsIndex != -1)
                   contentURL = contentURL.substring(0, wpsIndex);
           }
           if (valvatiaContext != null) {
               contentURL = StringUtil.strcat(contentURL, "/", valvatiaContext); //$NON-NLS-1$
           }
       }

       return contentURL;
   }
   
   /**
    * The new instance starts with an empty cache and no response, model name or context.
    */
   public URLMapper newInstance() {
       return new PortalURLMapper();
   }
         

}
