package com.valvatia.builders.webapp.methods;

import com.valvatia.util.HTTPRequest;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.parser.ParserException;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.util.URLMapper;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * EmbeddedHTML is used to embed HTML within an HMTL page.
 */

public class EmbeddedHTML {
  public static final String USE_GET_INPUT = "valvatia.EmbeddedHTML.useGET";

  /** Redirects followed for one fetch before it gives up, so a redirect cycle ends. */
  private static final int MAX_REDIRECTS = 20;
  
  protected String name;
  protected String url;

  protected HashMap urls = new HashMap();
  protected HashMap urlKeys = new HashMap();
  protected Vector cookies = new Vector();
  protected static List badExts = Arrays.asList(new String[] {
     "doc", "eps", "gif", "jpg", "jpeg", "mpeg", "pdf", "pbm", "pgm", "png",
     "pnm", "ppm", "ra", "rtf", "tif", "tiff", "vrml", "wav", "xbm", "xpm", 
     "zip", "js"
  });

  protected static List forwardableHeaders = Arrays.asList(new String[] {
      "User-Agent", "Accept", "Accept-Language"
  });

  protected String[] stringsThatStartURLs = {
    "'http://", "\"http://", "=http://", 
    "'https://", "\"https://", "=https://"
  };
  
  protected String currentPageData;

  /**
   * represents the name of the url key parameter that makes up the input parameter
   * that is used to pass the URLs to be navigated to.
   * */
  protected String urlKeyInputName = ".bstuk";

  /**
   * Constructor takes the method name and intial URL.
   * 
   * This is simply so you can pass in the method name and the URL.
   * 
   * @param name Name of this method.
   * @param url Initial URL to retrieve.
   ***/
  public EmbeddedHTML(String name, String url) {
    this.name = name;
    this.url = url;
  }

  /** 
   * Get the URL currently being accessed.
   */
  public String getURL() {
    return url;
  }

  /**
   * Set the URL to the new value.
   */
  public void setURL(String url) {
    this.url = url;
  }

  /** 
   * Get the page currently being viewed as persisted data.
   */
  public String getCurrentPageData(WebAppAccess webAppAccess) {
    if ((currentPageData == null) || (currentPageData.length() == 0)) {
      String newPageData = fetch(webAppAccess);
      currentPageData = newPageData;
      }
    return currentPageData;
    }

  /**
   * Set the static version of the page content.
   */
  public void setCurrentPageData(String currentPageData) {
    this.currentPageData = currentPageData;
  }

  /**
   * Fetch new data on the current URL. If no URL is currently set,
   * try to fetch on the initial one.
   */
  public void navigate(WebAppAccess webAppAccess) {
    String newPageData = fetch(webAppAccess);
    if (newPageData != null) {
      currentPageData = newPageData;
    }
    webAppAccess.processAction(webAppAccess.getCurrentPage());
  }
  
  /** 
   * Fetch the data for the current URL.
   */  
  public String fetch(WebAppAccess webAppAccess) {
    try {
      String urlPattern = getBentURLPattern(webAppAccess);
      String currentURL = getCurrentURL(webAppAccess);
      
      if (currentURL == null || currentURL.length() == 0) {
        return "";
      }
      else {
        boolean isRedirect = false;
        IXml pg;
        int redirects = 0;
        do {
          currentURL = cleanURL(currentURL);
          if (isRedirect && ++redirects > MAX_REDIRECTS) {
            pg = null;
            break;
          }
    
          HashMap headers = new HashMap();
          pg = retrieveData(webAppAccess, currentURL, headers, isRedirect);
          
          String redirectURL = (String) headers.get("Location");
          if (redirectURL == null) break;
    
          try {
            URL u = new URL(currentURL);
            currentURL = new URL(u, redirectURL).toString();
          }
          catch (Exception e) {
            currentURL = redirectURL;
          }
    
          isRedirect = true;
        } while (true);
      
        if (pg == null) {
          return ""; // at this point, url has sent us an error, we know the error
        } // is not a page, so deal with the problem in calling function
        else {
          url = currentURL;
          return bendLinks(pg, urlPattern);
        }
      }
    }
    catch (Throwable t) {
      throw new WrappedException(t);
    }
  }

  /**
   * Runs the HTTP request for the given URL and parses the response into an XML document.
   * Subclasses can adjust the cookies, parameters, headers and the request itself through
   * the override methods.
   * */
  protected IXml retrieveData(WebAppAccess webAppAccess, String currentURL, HashMap headers,
      boolean isRedirect) throws Exception {
    HttpServletRequest request = webAppAccess.getHttpServletRequest();
    HttpServletResponse response = webAppAccess.getHttpServletResponse();
    IXml pg = null;
    HTMLImporter h = new HTMLImporter();
    Iterator ci = cookies.iterator();
    while (ci.hasNext()) {
      String cookieStr = overrideCookie((String) ci.next());
      if (cookieStr != null && cookieStr.length() > 0) {
        h.addCookie(cookieStr);
      }
    }
    
    if (!isRedirect) {
      // add parameters
      Enumeration pn = request.getParameterNames();
      while (pn.hasMoreElements()) {
        String name = (String) pn.nextElement();
        if (!USE_GET_INPUT.equals(name) && !urlKeyInputName.equals(name)) {
          String[] values = request.getParameterValues(name);
          for (int iv = 0; values != null && iv < values.length; iv++) {
            String value = values[iv];
            value = overrideParameter(name, value);
            if (value != null && value.length() > 0) {
              h.addParam(name, value);
            }
          }
        }
      }
    }

    // header settings
    setForwardableHeaders(h, request);

    h.setServerURL(webAppAccess.getRequestData().getContextURL());
    h.setURL(currentURL);
    h.setConvertURLs(true);
    h.setParseAll(false);
    h.setFollowRedirect(false);

    // request type 1 is POST, 2 is GET
    if (!isRedirect && "POST".equalsIgnoreCase(request.getMethod()) && 
        request.getParameter(USE_GET_INPUT) == null) {
      h.setRequestType(HTTPRequest.POST_REQUEST);
    }
    else {
      h.setRequestType(HTTPRequest.GET_REQUEST);
    }

    // give subclasses a chance to do other stuff
    overrideHTTPRequest(h);
    
    // run the request
    boolean notHTML = false;
    String redirectURL = null;
    try {
      h.invoke();
      headers.putAll(h.getHeaders());

      // check for a redirect
      redirectURL = (String) headers.get("Location");

      if (redirectURL == null) {
        pg = h.getDocument();
        if (pg == null || pg.getChildren().size() == 0) {
          notHTML = true;
        }
      }
    }
    catch (ParserException pe) {
      // this text is not parseable as HTML, just return
      // it as a file download
      notHTML = true;
    }

    if (notHTML) {
      response.sendRedirect(currentURL);
      return null;
    }

    // keep cookies for later, each in place of a kept one of the same name
    for (Iterator ni = h.getCookies().iterator(); ni.hasNext();) {
      String cookie = (String) ni.next();
      String cookieName = cookie.split("=", 2)[0].trim();
      for (Iterator oi = cookies.iterator(); oi.hasNext();) {
        if (((String) oi.next()).split("=", 2)[0].trim().equals(cookieName)) oi.remove();
      }
      cookies.add(cookie);
    }
    return pg;
  }

  /**
   * Effect the modified URLs into the HTML received back from the server.
   */  
  protected String bendLinks(IXml pg, String urlPattern) throws IOException {
    // go through the document and fix up the forms
    XmlTreeWalker tw = new XmlTreeWalker(pg);
    IXml node = tw.getNext();
    while (node != null) {
      processDocumentNode(node);
      node = tw.getNext();
    }
    
    // for now just handle them as string substitutions
    StringWriter sw = new StringWriter();
    pg.writeHtml(sw);
    String doc = sw.toString();
    StringBuffer buf = new StringBuffer(doc.length());
    while (true) {
      int i = nextOccurrenceOf(doc, stringsThatStartURLs);
      if (i < 0)
        break;
      char q = doc.charAt(i);
      buf.append(doc.substring(0, i));
      buf.append(q);
      if (q == '=') {
        // this is unquoted, search for first space or >
        String[] attrEnd = { " ", ">" };
        String rest = doc.substring(i);
        int endPos = nextOccurrenceOf(rest, attrEnd);
        if (endPos < 0) {
          endPos = rest.length() - 1;
        }
        q = rest.charAt(endPos);
      }
      int end = doc.indexOf(q, i + 1);
      if (end < 0) {
        buf.append(doc.substring(i + 1));
        doc = "";
        break;
      }
      String innerURL = doc.substring(i + 1, end);
      if (looksLikeHTML(innerURL))
        buf.append(bendOneLink(urlPattern, innerURL));
      else
        buf.append(innerURL);
      buf.append(q);
      doc = doc.substring(end + 1);
    }
    buf.append(doc);
    return buf.toString();
  }
  
  protected void processDocumentNode(IXml node) {
    if ("form".equalsIgnoreCase(node.getName())) {
      processFormNode(node);
    }
  }
  
  protected void processFormNode(IXml node) {
    String action = node.getAttribute("action");
    if (action == null || action.length() == 0) {
      action = node.getAttribute("ACTION");
    }
    if (action != null && action.length() > 0) {
      try {
        URL actionURL = new URL(new URL(url), action);
        node.setAttribute("action", actionURL.toString());
      } 
      catch (Exception ignored) {
      }
    }

    String method = node.getAttribute("method");
    if (method == null || method.length() == 0) {
      method = node.getAttribute("METHOD");
    }
    if (method == null || !"post".equalsIgnoreCase(method)) {
      node.setAttribute("method", "post");

      IXml hiddenInput = node.addChildElement("input");
      hiddenInput.setAttribute("type", "hidden");
      hiddenInput.setAttribute("name", USE_GET_INPUT);
      hiddenInput.setAttribute("value", "true");
    }
  }
  
  protected String bendOneLink(String urlPattern, String innerURL) {
    String key = getURLKey(innerURL);
    return MessageFormat.format(urlPattern, key);
  }

  protected String getURLKey(String url) {
    String key = (String)urlKeys.get(url);
    if (key == null) {
      do {
        int num = (int) (Math.random() * 102400.0);
        key = Integer.toHexString(num);
      } while (urls.get(key) != null);

      urlKeys.put(url, key);
      urls.put(key, url);
    }
    
    return key;
  }

  protected String getFullURL(String key) {
    return (String)urls.get(key);
  }

  protected int nextOccurrenceOf(String str, String[] pats) {
    int minpos = -1;
    for (int i = 0; i < pats.length; i++) {
      int pos = str.indexOf(pats[i]);
      if (pos >= 0 && (minpos < 0 || pos < minpos))
        minpos = pos;
    }
    return minpos;
  }

  protected boolean looksLikeHTML(String url) {
    int idot = url.lastIndexOf('.');
    if (idot < 0 || idot >= url.length() - 1)
      return true;

    String ext = url.substring(idot + 1);
    if (badExts.contains(ext))
      return false;

    return true;
  }

  protected String cleanURL(String url) {
    // strip linefeeds
    StringBuffer clean = new StringBuffer(url.length());
    for (int i = 0; i < url.length(); i++) {
      char c = url.charAt(i);

      if (c == '\n')
        continue;

      clean.append(c);
    }
    return clean.toString();
  }

  /**
   * Get a URL formatted to do EH-style link-munging. It will be formatted for input to MessageFormat.
   */
  protected String getBentURLPattern(WebAppAccess webAppAccess) {
    try {
      URL serverURL = new URL(webAppAccess.getRequestData().getServerURL());

      String action = StringUtil.strcat(name, ".navigate");
      URLMapper mapper = webAppAccess.getURLMapper();
      String bowStURL = mapper.getURL(webAppAccess.getModelName(), action, null, serverURL.getProtocol());

      int qsStart = bowStURL.indexOf('?');
      String pattern;
      if (qsStart > 0) {
        pattern = StringUtil.strcat(
            bowStURL.substring(0, qsStart + 1),
            urlKeyInputName, "={0}&",
            bowStURL.substring(qsStart + 1));
      }
      else {
        pattern = StringUtil.strcat(bowStURL, "?", urlKeyInputName, "={0}");
      }

      return pattern;
    } 
    catch (Exception e) {
      throw new WrappedException(e);
    }
  }

  /**
   * Get the URL from one of the inputs, if set, or the one specified on the constructor.
   */  
  protected String getCurrentURL(WebAppAccess webAppAccess) {
    String u = webAppAccess.getRequestInputs().getInputValue(urlKeyInputName);
    if ((u != null) && (u.length() > 0)) {
      return getFullURL(u);
    }
    else {
      return url;
    }
  }

  /**
   * Copies the forwardable headers from the incoming request.
   * */
  protected void setForwardableHeaders(HTTPRequest h, HttpServletRequest request) {
    // header settings
    Enumeration hns = request.getHeaderNames();
    while (hns.hasMoreElements()) {
      String hn = (String) hns.nextElement();
      if (!isForwardableHeader(hn)) {
        continue;
      }

      String sep = "", val = "";
      Enumeration vs = request.getHeaders(hn);
      while (vs.hasMoreElements()) {
        String v = (String) vs.nextElement();
        v = overrideHeader(v);
        
        if (v == null || v.length() == 0) continue;
        
        val += sep + v;
        sep = ",";
      }

      h.setHeader(hn, val);
    }
    
  }

  private static boolean isForwardableHeader(String hn) {
    Iterator it = forwardableHeaders.iterator();
    while (it.hasNext()) {
      if (((String) it.next()).equalsIgnoreCase(hn)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Give the subclass a chance to modify the cookie information.
   * */
  protected String overrideCookie(String cookieStr) {
    return cookieStr;
  }

  /**
   * Give the subclass a chance to modify the individual headers.
   * */
  protected String overrideHeader(String value) {
    return value;
  }
  
  /**
   * Give the subclass a chance to modify the individual parameters.
   * */
  protected String overrideParameter(String name, String value) {
    return value;
  }
  
  /**
   * Give the subclass a chance to modify the HTTP request in any way.
   * */
  protected void overrideHTTPRequest(HTTPRequest h) {
  }

}
