package com.valvatia.syndication.servlet;

import com.valvatia.BSConfig;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.util.URLMapper;
import com.valvatia.webapp.util.WebAppURLMapper;

import java.net.URLEncoder;

/**
 * Handles any url mapping work we want to do before
 * returning URLs.  This is used for syndication to
 * replace URLs with dummy URLs that will all map
 * to a single servlet.
 *
 */
public class SyndicationURLMapper extends WebAppURLMapper {

    public static final String REDIRECT_TO_PARAM = ".redirect";
    public static final String RENDER_PARAM = ".render";
    public static final String SID_PARAM = ".bstsid";
    
	/**
	 * the redirect parameter of the page request and the session id
	 * will be included in the URL that is returned
	 */
	public String getURL(String modelName, String actionName, String profileName, String httpChoice) {
		String url = getFullURL(super.getURL(modelName, actionName, profileName, httpChoice));

        String redirectURL = req.getParameter(REDIRECT_TO_PARAM);
        
        if (redirectURL != null)
            url = addQueryParameter(url, REDIRECT_TO_PARAM, URLEncoder.encode(redirectURL));
 
        return addSessionID(url);
	}
	
	
	/**
	 * the returned URL is prefixed with the server URL when it is relative
	 */
	public String getStaticContentURL(String contentPath, String httpChoice) {
		return getFullURL(super.getStaticContentURL(contentPath, httpChoice));
	}
	
	private String getFullURL(String url) {
        // make sure a session exists
        req.getSession(true).getId();
        String serverURL =
            (String) req.getAttribute("valvatia.ServerURL");
        if (serverURL == null) {
            return url;
        }
        if (serverURL.length() == 0) {
            return url;
        }
        if (url == null) {
            return url;
        }
        if (url.length() == 0) {
            return url;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
        	return url;
        }
        url = serverURL + url;
        return url;
	}
	

	
	
	public URLMapper newInstance() {
		return new SyndicationURLMapper();
	}
	
	private String addSessionID(String url) {
		if (BSConfig.getPropertyBoolean("valvatia.syndication.omitSessionID") || req.isRequestedSessionIdFromCookie()) {
    		return url;
    	}

		String start = url;
		String remainder = "";
        int pos1 = url.indexOf('?');
        int pos2 = url.indexOf('#');
        int pos = -1;
        
        if (pos1 > 0) {
        	pos = pos1;
        } else {
        	pos = pos2;
        }
        
        if (pos > 0) {
            start = url.substring(0, pos);
            remainder = url.substring(pos);
        }

        String id = req.getSession(true).getId();
        String newURL = StringUtil.strcat(start, ID_TOK, id, remainder);

		return newURL;
    }
    
    public static final String ID_TOK = ";jsessionid=";

}
