/*
 * Builds and parses portlet action URLs for one model, and builds URLs for static content. getURL
 * turns the action, the profile and the current items into request parameters prefixed with "bf_".
 * In the values of model and action items it writes each '/' as a configurable separator
 * character, and parseURLRequest strips the prefix and puts the '/' back. Each URL string it
 * returns is cached against the PortletURL that made it, so addQueryParameter can add to that same
 * object instead of editing text. setResponse must be called before URLs are built, and
 * setModelName before requests are parsed.
 */
package com.valvatia.portlet.util;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.valvatia.webapp.util.URLMapper;
import com.valvatia.webapp.util.WebAppModelURL;
import com.valvatia.webapp.util.WebAppURLMapper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.portlet.PortletResponse;
import javax.portlet.PortletSecurityException;
import javax.portlet.PortletURL;
import javax.portlet.RenderResponse;
import javax.servlet.http.HttpServletRequest;

public class PortalURLMapper extends WebAppURLMapper {

    /**
     * Every item parameter name gets this prefix, and parseURLRequest keeps only the parameters
     * that carry it.
     */
    public final static String PARAMETER_PREFIX = "bf_";
    public final static String PROFILE_PARAMETER = PARAMETER_PREFIX + "profile";
    public final static String ACTION_PARAMETER = PARAMETER_PREFIX + "action";
    /**
     * getStaticContentURL uses a context that starts with "http" as a full base URL and appends
     * any other value after a '/'. getAbsoluteContentURL uses only the "http" form.
     */
    public void setValvatiaContext(String valvatiaContext) {
        this.valvatiaContext = valvatiaContext;
    }
	
	public final static String MODEL_ACTION = "valvatia.model.action";
	public final static String MODEL_SEPARATOR_CHAR_PROPERTY="valvatia.portlet.model.separator.char";
	/**
	 * This is the first character of the configured property, default '*'. It is read once when
	 * the class loads and is shared by every instance.
	 */
	public static char MODEL_SEPARATOR_CHAR = BSConfig.getProperty(MODEL_SEPARATOR_CHAR_PROPERTY, "*").charAt(0);

    /**
     * Needed before getURL, which also casts it to a RenderResponse, and before
     * getStaticContentURL.
     */
    public void setResponse(PortletResponse portletResponse) {
        this.portletResponse = portletResponse;
    }


    public String getURL(String methodName, String actionName, String profileName, String protocol) {
        PortletURL portletURL = ((RenderResponse)portletResponse).createActionURL();

        if (protocol != null && "https".equalsIgnoreCase(protocol)) {       // set secure per spec
            try {
                portletURL.setSecure(true);       // may throw exceptions if https not available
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

        // Item values are cast to String, so every item must hold a String. Example: the item
        // InnerModel = "folder/model" with the default separator becomes the parameter
        // bf_InnerModel=folder*model.
        Map currentItems = getItems();
        Iterator keys = currentItems.keySet().iterator();
        while(keys.hasNext()) {

			String name = (String)keys.next();
			String value = (String)currentItems.get(name);
			
			if ("InnerModel".equals(name) || "InnerAction".equals(name) || "OuterModel".equals(name) || "OuterAction".equals(name)) {
				value = value.replace('/', MODEL_SEPARATOR_CHAR);
			}

			name = PARAMETER_PREFIX + name;

			portletURL.setParameter(name, value);                
        }

        String url = portletURL.toString();
        url = makeAbsoluteIfNecessary(url);
        // With the default setting the cache is emptied first, so addQueryParameter recognises
        // only the latest URL. Older strings fall through to the superclass's handling.
        if (urlCacheLastOnly) {
            urlCache.clear();      /* only remember the last url */
        }
        
        // The key is the final string after makeAbsoluteIfNecessary, so a caller must pass back
        // exactly the string that was returned.
        urlCache.put(url, portletURL);
        return url;
    }

    public String addQueryParameter(String url, String name, String value) {
        String retval = null;
        // A hit means the URL came from getURL or from an earlier call here. The parameter is set
        // on the cached PortletURL and the new string is cached in turn, so calls can be chained.
        PortletURL portletURL = (PortletURL)urlCache.get(url);
        if (portletURL != null) {
            portletURL.setParameter(name, value);
            retval = portletURL.toString();
            if (urlCacheLastOnly) {
                urlCache.clear();      /* only remember the last url */
            }
            urlCache.put(retval, portletURL);
        }
        else {
            retval = super.addQueryParameter(url, name, value);
        }
        return (retval);
    }
    
    /**
     * The model name comes from setModelName, not from the request. The loop below takes every
     * prefixed parameter, so bf_profile and bf_action also show up among the items as "profile"
     * and "action".
     */
    public WebAppModelURL parseURLRequest(HttpServletRequest request) {
        String profile = request.getParameter(PROFILE_PARAMETER);
        String action = request.getParameter(ACTION_PARAMETER);

        WebAppModelURL webAppModelURL = new WebAppModelURL(modelName);
        webAppModelURL.setProfile(profile);
        webAppModelURL.setAction(action);

        Map items = new Hashtable();
        Enumeration names = request.getParameterNames();
        while(names.hasMoreElements()) {
            String name = (String)names.nextElement();
            String value = request.getParameter(name);
            if (name.startsWith(PARAMETER_PREFIX)) {
                name = name.substring(PARAMETER_PREFIX.length());
                if ("InnerModel".equals(name) || "InnerAction".equals(name) || "OuterModel".equals(name) || "OuterAction".equals(name)) {
                    // Reverses the substitution made in getURL: bf_InnerModel=folder*model yields
                    // the item InnerModel = "folder/model".
                    value = value.replace(MODEL_SEPARATOR_CHAR, '/');
                }
                items.put(name, value);
            }
        }
        webAppModelURL.setItems(items);
        return (webAppModelURL);
    }

    /**
	* return a URL for retrieving static content. Content name is a partial URL,
	* typically just a file name.
	*
	* @param contentPath a partial URL pointing to the desired resource
	* @param protocol the protocol to use, or null for a relative URL
	* @return the new getURL String
	*/
	public String getStaticContentURL(String contentPath, String protocol) {
		StringBuffer sBuf = new StringBuffer(256);
		// A context that begins with "http" is a full base URL and replaces all of the protocol,
		// host and port logic.
		if ((valvatiaContext != null) && (valvatiaContext.startsWith("http"))) {
			sBuf.append(valvatiaContext);
		} else {
			if (protocol != null) {
				sBuf.append(protocol);
				sBuf.append("://");
				sBuf.append(req.getServerName());

				String port = null;

				/* if a protocol was specified, try to use the same port
				as the current request; if we're not doing http/https issues
				then try to use the default ports */
				if (StringUtil.equals(req.getScheme(), protocol)) {
					port = String.valueOf(req.getServerPort());
				} else {
					if (protocol.equals("https")) {
						port = httpsPort;
					} else {
						port = httpPort;
					}
				}
				// A null port leaves the host without a ":port" suffix.
				if (port != null) {
					sBuf.append(':');
					sBuf.append(port);
				}
			}

			if (valvatiaContext != null) {
				sBuf.append("/");
				sBuf.append(valvatiaContext);
			}
		}
		// contentPath must not be null. Example: with protocol null, context "app" and contentPath
		// "img/a.gif", the string is "/app/img/a.gif" before encoding.
		if (!contentPath.startsWith("/")) {
			sBuf.append('/');
		}
		sBuf.append(contentPath);
		String url = new String(sBuf);
		try {
			// If encoding fails, the error is logged and the unencoded URL is returned.
			url = portletResponse.encodeURL(url);
		} catch (Exception e) {
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, e);
		}
		return url;
	}
	
	public String getAbsoluteContentURL(HttpServletRequest request){
		
		String contentURL = null;
		// Unlike getStaticContentURL, this method ignores a relative context and uses the
		// request's own context path.
		if ((valvatiaContext != null) && (valvatiaContext.startsWith("http"))) {
			contentURL = valvatiaContext;
		}
		else{
			URL url;
			try {
				url = new URL(request.getScheme(),request.getServerName(),request.getServerPort(),request.getContextPath());
				contentURL = url.toString();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return contentURL;
		
	}

    /**
     * The new mapper starts from field defaults. This instance's context, response, cache and
     * model name do not carry over.
     */
    public URLMapper newInstance() {
        return new PortalURLMapper();
    }
    
    private String valvatiaContext;
    private PortletResponse portletResponse = null;
    protected Map urlCache = new HashMap();       // mapping of portlet URLs
    /**
     * This field is public and static, so changing it affects every mapper. It is read from
     * configuration when the class loads and defaults to true.
     */
    public static boolean urlCacheLastOnly    // when true, keeps only the last URL
        = BSConfig.getPropertyBoolean("valvatia.portlet.urlCache.lastURLOnly", true);

    private String modelName = null;
    public String getModelName() {return this.modelName;}
    public void setModelName(String modelName) {this.modelName = modelName;}
}
