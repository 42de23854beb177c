/*
 * Base mapper holding the current request, configured HTTP/HTTPS ports and the keep-page flag; it
 * builds static-content URLs, appends query parameters and makes URLs absolute when configuration
 * demands it, leaving model URL building and parsing to subclasses. setRequest has to come first,
 * because these URL methods read req.
 */
package com.valvatia.webapp.util;

import com.valvatia.BSConfig;
import com.valvatia.util.FactoryURLEncoder;
import com.valvatia.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

public abstract class URLMapperBase implements URLMapper {

	protected static String DEFAULT_ACTION = "main";
	
	protected HttpServletRequest req = null;
	protected String httpPort = null;
	protected String httpsPort = null;
	
	protected boolean keepCurrentPage;
	
	/**
	 * Empty port settings become null, and a non-empty proxy port overrides the server port; for
	 * example server.http.port=8080 with server.http.proxy.port=80 gives httpPort "80".
	 */
	public URLMapperBase() {
		httpPort = BSConfig.getProperty("server.http.port");
		httpsPort = BSConfig.getProperty("server.https.port");
		if (httpPort != null && httpPort.length()==0)
			httpPort = null;
		if (httpsPort != null && httpsPort.length()==0)
			httpsPort = null;
		String tmp = BSConfig.getProperty("server.http.proxy.port");
		if (tmp!=null && tmp.length()>0)
			httpPort = tmp;
		tmp = BSConfig.getProperty("server.https.proxy.port");
		if (tmp!=null && tmp.length()>0)
			httpsPort = tmp;
	}

	public void setRequest(HttpServletRequest req) {
		this.req = req;
	}

	public abstract String getURL(String modelName, String actionName, 
												String profileName, String httpChoice);
	
	public abstract String getURL(String modelName, String actionName);

	public abstract WebAppModelURL parseURLRequest(HttpServletRequest request);
	
	
	public String getStaticContentURL(String contentPath, String httpChoice) {
		
		
        StringBuffer sBuf = new StringBuffer(256);
        if (httpChoice != null) {
            sBuf.append(httpChoice);
            sBuf.append("://");
            sBuf.append(req.getServerName());
            String port = null;
            if(StringUtil.equals(req.getScheme(), httpChoice)){
                port = String.valueOf(req.getServerPort());
            }else if(httpChoice.equals("https")){
                port = httpsPort;
            }else{
                port = httpPort;
            }
            if (port != null) {
                sBuf.append(':');
                sBuf.append(port);
            }
        }
        sBuf.append(req.getContextPath());
        if (!contentPath.startsWith("/")) {
        	sBuf.append('/');
        }        
        sBuf.append(contentPath);
        return new String(sBuf);
	}
	

    public String addQueryParameter(String url, String name, String value) {
        String retval = null;
        
        if (name != null)
            name = FactoryURLEncoder.encode(name);
        // A value already written as a script expression, " + encodeURIComponent(...) + ", quoted
        // with &quot; or ", is left unencoded so the expression still runs.
        if (value != null && (!value.startsWith("&quot; + encodeURIComponent(") || !value.endsWith(") + &quot;")) &&
        		(!value.startsWith("\" + encodeURIComponent(") || !value.endsWith(") + \"")))
            value = FactoryURLEncoder.encode(value);
        
        // The first parameter starts with '?', later ones with '&': "/a" becomes "/a?n=v" and
        // "/a?x=1" becomes "/a?x=1&n=v".
        if (url.indexOf('?') == -1){
            retval = StringUtil.strcat(url, "?", name, "=", value);
        }else{
            retval = StringUtil.strcat(url, "&", name, "=", value);
        }
        return retval;
        
    }

    public boolean getKeepCurrentPage() {
        return keepCurrentPage;
    }
    
    public void setKeepCurrentPage(boolean keepCurrentPage) {
        this.keepCurrentPage = keepCurrentPage;
    }
    
    /**
     * Controlled by the boolean property valvatia.settings.forceAbsoluteURLs.
     */
    protected String makeAbsoluteIfNecessary(String url) {
        if (BSConfig.getPropertyBoolean("valvatia.settings.forceAbsoluteURLs")) 
            return makeAbsolute(url);
        else
            return url;
    }
    
    protected String makeAbsolute(String url) {
        if (!url.startsWith("/")) 
            return url;
        
        String scheme = req.getScheme();
        String server = req.getServerName();
        int port = req.getServerPort();
        return scheme+"://"+server+":"+port+url;
    }
    
    public abstract URLMapper newInstance();
}
