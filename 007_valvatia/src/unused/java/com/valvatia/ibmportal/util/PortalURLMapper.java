/*
 * Maps model requests to and from portlet URLs. getURL builds a PortletURI from the portlet
 * response, adds the action, the profile and every item as "bf_"-prefixed parameters, and caches
 * the URI under its string form. addQueryParameter uses that cache, and parseURLRequest reverses
 * the encoding. setResponse and setPortletRequest must be called before getURL, which dereferences
 * both.
 */
package com.valvatia.ibmportal.util;

import com.valvatia.BSConfig;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.util.URLMapper;
import com.valvatia.webapp.util.WebAppModelURL;
import com.valvatia.webapp.util.WebAppURLMapper;

import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpUtils;

import org.apache.jetspeed.portlet.DefaultPortletAction;
import org.apache.jetspeed.portlet.Portlet;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.jetspeed.portlet.PortletURI;

public class PortalURLMapper extends WebAppURLMapper {
  /**
   * Every item parameter written by getURL carries this prefix. parseURLRequest keeps only the
   * parameters that start with it and strips it back off.
   */
  public static final String PARAMETER_PREFIX = "bf_";
  public static final String PROFILE_PARAMETER = PARAMETER_PREFIX+"profile";
  public static final String ACTION_PARAMETER = PARAMETER_PREFIX+"action";
  public static final String MODEL_ACTION="valvatia.model.action";
  public static final String MODEL_SEPARATOR_CHAR_PROPERTY="valvatia.wps.model.separator.char";
  /**
   * This is read once at class load from configuration. Only the first character of the setting is
   * used, and it defaults to '*'.
   */
  public static char MODEL_SEPARATOR_CHAR=BSConfig.getProperty(MODEL_SEPARATOR_CHAR_PROPERTY, "*").charAt(0);

  private PortletResponse portletResponse;
  private PortletRequest portletRequest;
  private String valvatiaContext;
  private int majorVersionNumber;
  /**
   * Keys are the exact strings that getURL or addQueryParameter returned, and values are the
   * PortletURI each came from. A URL that was altered elsewhere is therefore no longer found.
   */
  protected Map urlCache;
  /**
   * When true, each new URL empties the cache first. Only the most recently produced URL can then
   * take extra parameters through its cached URI.
   */
  public static boolean urlCacheLastOnly=BSConfig.getPropertyBoolean("valvatia.portlet.urlCache.lastURLOnly");
  private String modelName;
  //
  // WebAppModelURL requires a model name, so one must be supplied even though
  // it won't necessarily be used.  The model name is equivalent to a path (folder name) for the model to run.
  //
  public String getModelName()
  {
    return modelName;
  }
  public void setModelName(String name)
  {
    modelName = name;
  }
  public PortalURLMapper() {
    portletResponse=null;
    portletRequest=null;
    valvatiaContext=null;
    majorVersionNumber=0;
    urlCache = new HashMap();
    modelName = null;
  }

  public void setValvatiaContext(String valvatiaContext) {
    this.valvatiaContext = valvatiaContext;
  }
  public void setResponse(PortletResponse portletResponse) {
    this.portletResponse = portletResponse;
  }
  public void setPortletRequest(PortletRequest portletRequest) {
    this.portletRequest = portletRequest;
  }
  public void setMajorVersionNumber(int majorVersionNumber) {
    this.majorVersionNumber = majorVersionNumber;
  }

  public String getURL(String contextRoot, String modelName, String profileName, String wasAction) {
    // this is called in a portlet, so we have to use the portletResponse to create the url
    PortletURI uri = portletResponse.createURI();

    if (modelName != null)   uri.addParameter(ACTION_PARAMETER, modelName);
    if (profileName != null) uri.addParameter(PROFILE_PARAMETER, profileName);

    Map params = getItems();
    Iterator keys = params.keySet().iterator();
    String key;
    String value;
    while (keys.hasNext()) {
      key = (String) keys.next();
      value = (String)params.get(key);
      // model and action paths get their '/' characters replaced by the separator char
      if ("InnerModel".equals(key) || "InnerAction".equals(key) || "OuterModel".equals(key) || "OuterAction".equals(key)) 
          value = value.replace('/',MODEL_SEPARATOR_CHAR);
      // For example, item InnerModel with value "a/b/c" becomes bf_InnerModel=a*b*c with the
      // default separator.
      uri.addParameter(PARAMETER_PREFIX+key, value);
    }
    // EDIT and CONFIGURE modes get no model action. All other modes carry valvatia.model.action.
    if (portletRequest.getMode()==Portlet.Mode.EDIT || portletRequest.getMode()==Portlet.Mode.CONFIGURE) ;
    else
      uri.addAction(new DefaultPortletAction(MODEL_ACTION));

    String ret = uri.toString();
    if (urlCacheLastOnly) urlCache.clear();
    urlCache.put(ret, uri);
    return ret;
  }

  public String addQueryParameter(String url, String name, String value) {
  	String temp = url;
    // With a major version of 5 or more the value is URL-decoded first, so "a%20b" is added as "a
    // b". Below 5 it is passed on unchanged.
    if (majorVersionNumber >=5) value = URLDecoder.decode(value);
    // A hit means this mapper produced the URL, so the parameter goes onto the same PortletURI and
    // the new string is cached. The old key also stays in the cache unless only the last URL is
    // kept.
    PortletURI uri = (PortletURI) urlCache.get(url);
    if (uri != null) { // URL must have been created by us
      uri.addParameter(name, value);
      url = uri.toString();

      if (urlCacheLastOnly) urlCache.clear();
      urlCache.put(url, uri);
    } else {
    	url = super.addQueryParameter(url, name, value);
    }
    return url;

  }

  public WebAppModelURL parseURLRequest(HttpServletRequest request) {
    String profileName = request.getParameter(PortalURLMapper.PROFILE_PARAMETER);
    String modelName = request.getParameter(PortalURLMapper.ACTION_PARAMETER);
    WebAppModelURL ret = new WebAppModelURL(this.modelName);
    ret.setProfile(profileName);
    ret.setAction(modelName);
    Map ht =new Hashtable();
    String key, value;
    for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) {
      key = (String) e.nextElement();
      value = request.getParameter(key);
      // Only prefixed parameters become items, so bf_InnerModel=a*b*c is stored as
      // InnerModel=a/b/c. bf_profile and bf_action are also kept as items, named profile and
      // action.
      if (key.startsWith(PortalURLMapper.PARAMETER_PREFIX)) {
        String paramName = key.substring(PortalURLMapper.PARAMETER_PREFIX.length());
        // restore the '/' characters in model and action paths
        if ("InnerModel".equals(paramName) || "InnerAction".equals(paramName) || "OuterModel".equals(paramName) || "OuterAction".equals(paramName)) 
          value = value.replace(MODEL_SEPARATOR_CHAR,'/');
        ht.put(paramName, value);
      }
    }
    ret.setItems(ht);
    return ret;
  }

  public String getStaticContentURL(String URL,String protocol) {
    StringBuffer urlbuf = new StringBuffer(256);

    String protString=protocol;
    // A context starting with "http" is taken as a full base URL and used as is. Otherwise a
    // scheme, host and port are assembled when a protocol is given.
    if(null!=valvatiaContext && valvatiaContext.startsWith("http") ) {
      urlbuf.append(valvatiaContext);
    }
    else {
      if(null!=protString) {
        urlbuf.append(protString);
        urlbuf.append("://");
        urlbuf.append(req.getServerName());
        String port=null;
        // use the portlet request's port when its scheme matches the protocol
        if( StringUtil.equals(portletRequest.getScheme(),protString)) {
          // When the portlet request's scheme equals the requested protocol, its own port is
          // reused. Other protocols take httpsPort or httpPort, and a null port is left out.
          port=String.valueOf(portletRequest.getServerPort());
        }
        else {
          if(protString.equals("https")) {
            port=httpsPort;
          }
          else {
            port=httpPort;
          }
        }
        if(null!=port) {
          urlbuf.append(':');
          urlbuf.append(port);
        }
      }

      if(null!=valvatiaContext ) {
        urlbuf.append("/");
        urlbuf.append(valvatiaContext);
      }
    }

    if(!URL.startsWith("/")) {
      urlbuf.append('/');
    }

    urlbuf.append(URL);
    return new String(urlbuf);
  }

  public String getAbsoluteContentURL(HttpServletRequest request)
  {
    String base = null;
    if (this.valvatiaContext != null && this.valvatiaContext.startsWith("http"))
    {
      base = this.valvatiaContext;
    }
    else
    {
      // The request URL is cut back at the last occurrence of the path info, then at the last
      // occurrence of the servlet path.
      String url = HttpUtils.getRequestURL(request).toString();
      // strip out path info
      String path = req.getPathInfo();
      if (path != null && path.length() > 0)
      {
        url = url.substring(0, url.lastIndexOf(path));
      }
      // strip out servlet path
      path = req.getServletPath();
      if (path != null && path.length() > 0)
      {
        url = url.substring(0, url.lastIndexOf(path));
      }
      // strip out everything past the authority part
      int start = url.indexOf("://");
      if (start != -1)
      {
        int offset = url.indexOf("/", start + 5);
        if (offset != -1)
          url = url.substring(0, offset);
      }
      // append valvatia context
      if (this.valvatiaContext != null)
        url = StringUtil.strcat(url, "/", this.valvatiaContext);
      base = url;
    }
    return base;
  }

  public URLMapper newInstance() {
    return new PortalURLMapper();
  }

}
