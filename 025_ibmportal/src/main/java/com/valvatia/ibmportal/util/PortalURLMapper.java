package com.valvatia.ibmportal.util;

import com.valvatia.BSConfig;
import com.valvatia.util.StringUtil;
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

import javax.servlet.http.HttpServletRequest;

import org.apache.jetspeed.portlet.DefaultPortletAction;
import org.apache.jetspeed.portlet.Portlet;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.jetspeed.portlet.PortletURI;

/**
 * URL mapper that builds portlet URLs for models running in the portal
 * and parses the model variables back out of portlet requests.
 */

public class PortalURLMapper extends WebAppURLMapper {

    /**
     * Prefix added to all Variables in the Query String.
     */

	public static final String PARAMETER_PREFIX = "bf_";

	/**
	 * Query string variable containing the profile name.
	 */

	public static final String PROFILE_PARAMETER = PARAMETER_PREFIX + "profile";

	/**
	 * Query string variable containing the action name.
	 */

	public static final String ACTION_PARAMETER = PARAMETER_PREFIX + "action";

    public final static String MODEL_ACTION = "valvatia.model.action";


    public final static String MODEL_SEPARATOR_CHAR_PROPERTY = "valvatia.wps.model.separator.char";


    /** separator used in place of '/' in model and action item values */
    public static char MODEL_SEPARATOR_CHAR = BSConfig.getProperty(MODEL_SEPARATOR_CHAR_PROPERTY, "*").charAt(0);

	/**
	 * setResponse and setPortletRequest must be called before getURL, which dereferences both.
	 */
	private PortletResponse portletResponse = null;
	private PortletRequest portletRequest = null;

	//Default context to use in calls to getStaticContentURL
	private String valvatiaContext;
	private int majorVersionNumber = 0;    
    
	/**
	 * Maps each generated URL string to its PortletURI so that addQueryParameter can extend it.
	 * Unless urlCacheLastOnly is set, entries build up for the life of this mapper.
	 */
	protected Map urlCache = new HashMap();
    /**
     * When true, the cache holds only the most recently generated URL.
     */
    public static boolean urlCacheLastOnly = BSConfig.getPropertyBoolean("valvatia.portlet.urlCache.lastURLOnly");

    private String modelName = null;
    
    public String getModelName() {
        return modelName;
    }
    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setValvatiaContext(String ctx) {
		valvatiaContext = ctx;
	}
	/**
	 * Set the response.
	 * 
	 * @param response
	 */
	public void setResponse(PortletResponse response) {
		this.portletResponse = response;
	}
	/**
	 * Set the request.
	 * 
	 * @param request
	 */
	public void setPortletRequest(PortletRequest request){
		portletRequest = request;
	}
	
	public void setMajorVersionNumber(int number) {
		majorVersionNumber = number;
	}
    

	/**
	 * Constructs a portlet URL for the given action and profile.
	 * 
	 * @param servletName variable ignored in portlet mapper
	 * @param action
	 * @param profile
	 * @param role variable ignored in portlet mapper
	 * @return Returns the complete URL.
	 */
	public String getURL(
		String servletName,
		String action,
		String profile,
		String role) {
			
		PortletURI url = portletResponse.createURI();
	
		if (action != null) {
			url.addParameter(ACTION_PARAMETER, action);
		}
        
        if (profile != null) {
			url.addParameter(PROFILE_PARAMETER, profile);
		}
        
        Map items = getItems();
		Iterator itemsIter = items.keySet().iterator();
        
		while (itemsIter.hasNext()) {
			String name = (String) itemsIter.next();
			String value = (String) items.get(name);
            
            // Slashes in model and action values are replaced, and parseURLRequest reverses the
            // swap. With the default "*", "a/b" is sent as "a*b". A value that already contains
            // the separator therefore comes back with '/' in its place.
            if ("InnerModel".equals(name)||
                    "InnerAction".equals(name)||
                    "OuterModel".equals(name)||
                    "OuterAction".equals(name)) {
                    value = value.replace('/',MODEL_SEPARATOR_CHAR);
            }    
			// Every item gets the prefix, so item "x" is sent as "bf_x".
			url.addParameter(PARAMETER_PREFIX + name, value);
		}

        //add the model action except in edit and configure modes
		if(portletRequest.getMode() != Portlet.Mode.EDIT 
				&& portletRequest.getMode() != Portlet.Mode.CONFIGURE) {
			DefaultPortletAction action2 = new DefaultPortletAction(MODEL_ACTION);	
			url.addAction(action2);
		}
        
		// The string form of the PortletURI is the URL. The cast to Object makes the call resolve
		// to Object.toString.
		String urlStr = makeAbsoluteIfNecessary(((Object)url).toString());

        if (urlCacheLastOnly) {
            //keep only the most recently generated URL
            urlCache.clear();
        }
        //cache the PortletURI so query parameters can be added to it later
		urlCache.put(urlStr,url);

        
		return urlStr;
	}


	/**
	 * Only URLs still held in the cache are extended through their PortletURI. Any other URL falls
	 * back to the string-based superclass version. The old key stays in the cache and maps to the
	 * now-modified PortletURI.
	 */
	public String addQueryParameter(String url, String param, String value) {
        String key = url;
        PortletURI uri = (PortletURI)urlCache.get(url);
        String queryUrl = null;
        if (uri != null) {
            uri.addParameter(param, value);
            queryUrl = ((Object)uri).toString();
            //update the cache with the new value
            if (urlCacheLastOnly) {
                urlCache.clear();
            }
            urlCache.put(queryUrl,uri);
        } else { 
            queryUrl = super.addQueryParameter(url, param, value);
        }
        return queryUrl;  
	}
    

    public WebAppModelURL parseURLRequest(HttpServletRequest request) {
		String profileName = request.getParameter(PROFILE_PARAMETER);
		String actionName = request.getParameter(ACTION_PARAMETER);
		
		// modelName must be set beforehand. The parsed URL carries whatever model this mapper was
		// given.
		WebAppModelURL url = new WebAppModelURL(modelName);
		url.setProfile(profileName);
		url.setAction(actionName);
		
		Map items = new Hashtable();
		
		Enumeration parameterNames = request.getParameterNames();
		
		while (parameterNames.hasMoreElements()) {
			String name = (String) parameterNames.nextElement();
			String value = request.getParameter(name);

			// Only "bf_" parameters become items. bf_profile and bf_action also start with the
			// prefix, so they appear as items "profile" and "action" as well.
			if (name.startsWith(PARAMETER_PREFIX)) {
                String itemName = name.substring(PARAMETER_PREFIX.length());
                
                if ("InnerModel".equals(itemName) || 
                        "InnerAction".equals(itemName)||
                        "OuterModel".equals(itemName)||
                        "OuterAction".equals(itemName)) {
                    value = value.replace(MODEL_SEPARATOR_CHAR,'/');
                }
				items.put(
					itemName,
					value);
			}
		}

		url.setItems(items);
		return url;
	}

	public String getStaticContentURL(String path, String scheme) {

        StringBuffer url = new StringBuffer(256);
        
        if ((valvatiaContext != null) && (valvatiaContext.startsWith("http"))) {
        	url.append(valvatiaContext);//if we are an absolute context, then it doesn't need to be at the server's root
        } else {
        	if (scheme != null) {
                url.append(scheme);
                url.append("://");
                url.append(req.getServerName());
        	  String port = null;
        	  
              // When the scheme matches the request's, the request port is used. Otherwise the
              // port configured for that scheme is used.
              if (StringUtil.equals(portletRequest.getScheme(), scheme)) {
                 port = String.valueOf(portletRequest.getServerPort());
              } else
              if (scheme.equals("https")) {
                 port = httpsPort;
              } else {
                 port = httpPort;
              }

                if (port != null) {
                   url.append(':');
                   url.append(port);
                }
            }
            if (valvatiaContext != null) {
            	url.append("/"); //add a slash before the context
            	url.append(valvatiaContext);
            } 
        }

		// path must not be null. A slash is added only when the path lacks one.
		if (!path.startsWith("/")) {
			url.append('/');
		}
		url.append(path);
		return new String(url);
	}

	public String getAbsoluteContentURL(HttpServletRequest req) {
		String retVal = null;
		if (valvatiaContext != null && valvatiaContext.startsWith("http")) {
			retVal = valvatiaContext;
		}
		else {
			try {
				URL ABSurl = new URL(req.getScheme(), req.getServerName(), req.getServerPort(), req.getContextPath());
				 retVal = ABSurl.toString();
			}
			catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return retVal;
	}

    /**
     * The new mapper carries none of this instance's request, response, context or cache.
     */
    public URLMapper newInstance() {
        return new PortalURLMapper();
    }        
}
