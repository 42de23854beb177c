/*
 * Sends HTTP GET or POST requests built from TaggedData trees and turns the reply into TaggedData.
 * getInternetPage drives the whole request. It turns the input parameters into PARAM/NAME/VALUE
 * form. For a GET it adds them to the query string; for a POST it writes them as the body through
 * sendPostContent. It then applies headers and cookies, collects the reply headers with
 * getHeaders, and parses the body with getOutput. Cookies go round trip through one caller-owned
 * TaggedData. The static proxy fields build a Basic Proxy-Authorization value from system
 * properties once, under a lock.
 */
package com.valvatia.services;

import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.utils.FreeBase64Encoder;
import com.valvatia.services.base.ITaggedData;
import com.valvatia.services.base.MissingInputException;
import com.valvatia.services.base.OutputTaggedData;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.parser.FastHTMLParser;
import com.valvatia.util.parser.ParserException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;

public class HTTPUtil
{  
  public final static String POST = "POST";
  public final static String GET = "GET";
  public final static String CONTENT_TYPE = "Content-Type";
  public final static String XML_CONTENT = "text/xml";
  public final static String HTML_CONTENT = "text/html";
  /**
   * These names are element names that the TaggedData parameter and header trees are read and
   * written with.
   */
  public final static String POSTPARAMS = "POSTPARAMS";
  public final static String POSTPARAM = "POSTPARAM";
  public final static String PARAM_ELEM = "PARAM";
  public final static String NAME = "NAME";
  public final static String VALUE = "VALUE";
  public final static String HEADER_ELEM = "HEADER";
  public final static String HEADER_NAME = "HeaderName";
  public final static String HEADER_VALUE = "HeaderValue";
  public final static String XMLVALUE = "XMLVALUE";
  public final static String BODY_CONTENT = "BODY_CONTENT";

  public final static long LOG_ERR_FLAGS = 16778248L;

  /**
   * Request headers and the method must already be set, because getOutputStream starts the request
   * body.
   */
  public void sendPostContent(HttpURLConnection urlC, ITaggedData tdPostData)
    throws IOException
  {
    if(tdPostData != null)
    {
      // A non-null value means a BODY_CONTENT parameter exists, so the body is sent raw as UTF-8
      // text/xml and not form-encoded.
      String strContent = getContentString(tdPostData);
      if(strContent != null)
      {
        urlC.setRequestProperty(CONTENT_TYPE, XML_CONTENT);
      }

      Writer writer = null;
      if(strContent != null)
      {
        writer = new BufferedWriter(new OutputStreamWriter(urlC.getOutputStream(), "UTF-8"));
        writer.write(getContentString(tdPostData));
        writer.flush();
        writer.close();
      }
      else
      {
        // With no BODY_CONTENT, the parameters go out as an urlencoded string through a
        // PrintWriter, which uses the platform default charset.
        PrintWriter out = new PrintWriter(urlC.getOutputStream());
        sendPostParams(out, tdPostData);
        out.flush();
        out.close();
      }
    }
    else
    {
      // A null parameter tree still opens and closes the output stream, so the POST is sent with
      // an empty body.
      PrintWriter out = new PrintWriter(urlC.getOutputStream());
      out.close();
    }
  }

  public void sendPostParams(PrintWriter out, ITaggedData postParams)
  {
    String strPostParams = buildParamsString(postParams);
    out.print(strPostParams);
  }

  /**
   * Returns null unless the BODY_CONTENT lookup matches. The result is the VALUE text, unless
   * VALUE holds an XMLVALUE wrapper or any element child. In that case that first element is
   * serialized behind an XML declaration.
   */
  public String getContentString(ITaggedData tdParams)
  {
    String strContent = null;

    TaggedData tdContent = tdParams.getExactElement("*/[NAME="+BODY_CONTENT+"]/..");
    if(tdContent != null)
    {
      TaggedData tdVal = tdContent.getChild(VALUE);
      strContent = tdVal.getElementTextValue();
      TaggedData tdXMLVal = null;
      // The XMLVALUE wrapper is checked first. Only when it is absent is the first element child
      // of VALUE itself used.
      if((tdXMLVal = tdVal.getChild(XMLVALUE)) != null)
      {
          tdXMLVal = tdXMLVal.getFirstElementChild();
          if(tdXMLVal != null)
          {
            strContent = new StringBuffer("<?xml version='1.0'?>").append(tdXMLVal.toString()).toString();
          }
      }
    	else if(tdVal != null)
      {
          tdXMLVal = tdVal.getFirstElementChild();
          if(tdXMLVal != null)
            strContent = new StringBuffer("<?xml version='1.0'?>").append(tdXMLVal.toString()).toString();     
      } 
    }
    return strContent;
  }

  /**
   * Each child's NAME and VALUE become an encoded pair joined by "&". For example, NAME "q" and
   * VALUE "a b" give "q=a+b". A child whose name and value are both empty, or which has no VALUE
   * element, is left out.
   */
  public String buildParamsString(ITaggedData tdParams)
  {
    StringBuffer out = new StringBuffer();

    TaggedData[] params = tdParams.getChildrenElementNodes();
    // build "NAME=VALUE" pairs joined by "&"; XML values are serialized with an XML header
    for(int i=0; i < params.length; i++)
    {
      String key = params[i].getElementTextValue(NAME);
      String val = params[i].getElementTextValue(VALUE);
      TaggedData tdVal = params[i].getExactElement(VALUE);
      TaggedData tdXmlVal = null;
      if((key.length() > 0 || val.length() > 0) && tdVal != null)
      {
        // An XML value, wrapped in XMLVALUE or given directly as a child element, is serialized
        // and prefixed with an XML declaration before encoding.
        if((tdXmlVal = tdVal.getExactElement(XMLVALUE)) != null)
        {
          tdVal = tdXmlVal.getFirstElementChild();
          if(tdVal != null)
            val = new StringBuffer("<?xml version='1.0'?>").append(tdVal.toString()).toString();
        }
        else if(tdVal.hasChildren())
        { 
          tdVal = tdVal.getFirstElementChild();
          if(tdVal != null)
            val = new StringBuffer("<?xml version='1.0'?>").append(tdVal.toString()) .toString();
        }
        // URLEncoder.encode(String) uses the platform default encoding and turns spaces into "+".
        out.append(new StringBuffer(URLEncoder.encode(key)).append("=").append(URLEncoder.encode(val)).toString());
        if(i < params.length -1)
          out.append("&");
      }
    }
    return out.toString();
  }

  /**
   * Copies each HEADER child's HeaderName/HeaderValue pair onto the connection as a request
   * property. Names starting with "Set-Cookie" (case-sensitive) are merged into one Cookie
   * property instead.
   */
  public void setHeaders(HttpURLConnection urlC, TaggedData tdHeaders)
  {
    String strKey;
    String strVal;
    TaggedData[] tdHeaderParms = tdHeaders.getChildrenElementNodes();

    String cookies = "";

    for(int i=0; i < tdHeaderParms.length; i++)
    {
      strKey = tdHeaderParms[i].getElementTextValue(HEADER_NAME);
      strVal = tdHeaderParms[i].getElementTextValue(HEADER_VALUE);

      if(strKey.startsWith("Set-Cookie"))
      {
        // Deal with cookies separately.  All cookies
        // are combined into one Cookie request property.
        if(cookies.length() > 0 && !cookies.endsWith(";"))
          cookies += "; ";
                    
        // Only the text before the first ";" is kept, dropping attributes such as Path. For
        // example, "a=1; Path=/" and then "b=2" build "a=1; b=2".
        int n = strVal.indexOf(";");
        if(n < 0)    
        {   
          cookies += strVal.trim();    
        }
        else
        {
          cookies += strVal.substring(0, n).trim();
        }
      }
      else
        urlC.setRequestProperty(strKey, strVal);
    }
    // The Cookie property is set only once, after the loop, so earlier cookie headers are not
    // overwritten one by one.
    if(cookies.length() > 0)    
      urlC.setRequestProperty("Cookie", cookies); 
  }

  /**
   * Writes "userKey=userValue&passwordKey=passwordValue" as form data, and writes nothing if the
   * user key or user value is missing.
   */
  public void doLogin(PrintWriter out, TaggedData tdLoginParms)
  {
    String strKey = tdLoginParms.getElementTextValue("LOGIN_USER_KEY");
    if(strKey == null)
      return;
    String strVal = tdLoginParms.getElementTextValue("LOGIN_USER_VALUE");
    if(strVal == null)
      return;

    out.print(new StringBuffer(URLEncoder.encode(strKey)).append("=").append(URLEncoder.encode(strVal)).toString());
    out.print("&");
    strKey = tdLoginParms.getElementTextValue("LOGIN_PASSWORD_KEY");
    strVal =  tdLoginParms.getElementTextValue("LOGIN_PASSWORD_VALUE");
    out.print(new StringBuffer(URLEncoder.encode(strKey)).append("=").append(URLEncoder.encode(strVal)).toString());
  }

  /**
   * Reading header fields makes the connection fetch the response, so this must run after the
   * request is fully written. Output goes to two elements. "Headers" holds HEADER entries for each
   * Set-Cookie plus a final Response entry. "Headers2" holds every header as an element named
   * after the header.
   */
  public void getHeaders(HttpURLConnection urlC, OutputTaggedData tdOutputs)
  {
    TaggedData td = null;
    tdOutputs.addElement("Headers");
    tdOutputs.addElement("Headers2");

    String sKey, sVal;
    // Only header indices 0 through 11 are read; headers beyond that are not recorded.
    int iNumHeaders = 12; // if too low header info is missed.
    for(int i=0; i < iNumHeaders; i++)
    {
      sKey = urlC.getHeaderFieldKey(i);
      sVal = urlC.getHeaderField(i);
      if(sVal == null)
        sVal = "";
      // A null key, as HttpURLConnection gives for the status line, is skipped.
      if(sKey != null)
      {
        // Keep the Set-Cookie headers so the cookies can be
        // passed on to a following call.
        if(sKey.equalsIgnoreCase("Set-Cookie"))
        {
          td = tdOutputs.getElement("Headers");
          td = td.addElement(HEADER_ELEM);
          td.addElementWithText(HEADER_NAME, sKey);
          td.addElementWithText(HEADER_VALUE, sVal);
        }
        if(sKey.equalsIgnoreCase("Location"))
        {
          URL oURL = urlC.getURL();
          if(sVal.indexOf("://") == -1)
          {
            if(sVal.startsWith("/"))
            {
              sVal = new StringBuffer(oURL.getProtocol()).append("://").append(oURL.getHost()).append(oURL.getPort() == -1 ? "" : ":" + oURL.getPort()).append(sVal).toString();
            }
            else
            {
              // The directory part is everything up to and including the last "/" of the request
              // file; with no "/" it falls back to "/".
              String sFile = oURL.getFile();
              int m = sFile.lastIndexOf("/");
              if(m == -1)
                sFile = "/";
              else
                sFile = sFile.substring(0, m+1);
              sVal = new StringBuffer(oURL.getProtocol()).append("://").append(oURL.getHost()).append(oURL.getPort() == -1 ? "" : ":" + oURL.getPort()).append(sFile).append(sVal).toString();
            }
          }
        }

        // Every header, including the absolutized Location, is stored under Headers2 with the
        // header name as the element name.
        td = tdOutputs.getElement("Headers2");
        td = td.addElementWithText(sKey, sVal);
      }
    }

    
    // The Response entry is always added last, after any Set-Cookie entries.
    td = tdOutputs.getElement("Headers");
    td = td.addElement(HEADER_ELEM);
    td.addElementWithText(HEADER_NAME, "Response");
    try
    {
      // If the response message cannot be read, the stack trace is printed and the Response HEADER
      // is left without a HeaderValue.
      td.addElementWithText(HEADER_VALUE, urlC.getResponseMessage());
    }
    catch(Exception ignore)
    {
      ignore.printStackTrace();
      
    }
    
  }

  /**
   * Same as the five-argument form, but the content type is taken from the connection.
   */
  public void getOutput(HttpURLConnection urlC, OutputTaggedData tdOutput, String strOutputElementName, boolean bParseAll)
						throws IOException, com.valvatia.util.parser.ParserException
  {
	getOutput(urlC, tdOutput, strOutputElementName, bParseAll, null);
  }
  
  /**
   * The content type chooses how the body is read. text/html goes through FastHTMLParser into the
   * named element, and text/xml is parsed as a TaggedData child. Anything else is read fully and
   * sniffed with getMimeTypeFromText.
   */
  public void getOutput(HttpURLConnection urlC, OutputTaggedData tdOutput, String strOutputElementName, boolean bParseAll, String strContentType)
    throws IOException, com.valvatia.util.parser.ParserException
  {
    String retval = "URL problem."; 
    // InputStreamReader without a charset decodes using the platform default.
    InputStreamReader isr = new InputStreamReader(urlC.getInputStream());
    String ctype = null;
    // A caller-given content type overrides the server's Content-Type header.
    if (strContentType != null) ctype = strContentType;
    else ctype = urlC.getContentType();
	urlC.getContentLength();
    TaggedData htmlDoc = new TaggedData(strOutputElementName, false);
    TaggedData tdHTML = new TaggedData();
		
	try {
      if((ctype != null) && (ctype.startsWith("text/html")))
      {
        FastHTMLParser parser = new FastHTMLParser();
	
		  parser.parseHTML(isr, htmlDoc, bParseAll);
          tdHTML = htmlDoc;
      }
      else if((ctype != null) && (ctype.startsWith("text/xml")))
      {
        tdHTML.setFromReader(isr);
        htmlDoc.addElement(tdHTML);
      }
      else
      {
        // The body is copied in 1024-char chunks until read returns -1, so the whole reply is held
        // in memory before sniffing.
        StringWriter sw = new StringWriter();
        int len;
        char[] buf = new char[1024];
        while((len = isr.read(buf, 0, 1024)) != -1)
        {
          sw.write(buf, 0, len);
        }
        retval = sw.toString();
		ctype = getMimeTypeFromText(retval);
		if (ctype.startsWith("text/html")) {
			FastHTMLParser parser = new FastHTMLParser();
			parser.parseHTML(new StringReader(retval), htmlDoc, bParseAll);
		}		 
		else if (ctype.startsWith("text/xml")) {
			tdHTML.setFromString(retval);	// just create a tagged data object from the XML text
			htmlDoc.addElement(tdHTML);		// and add it to holding place
		}
		else { // text/plain or non-html or xml...even if improperly sent by server
			// Bodies that are neither HTML nor XML are stored as plain text under the output
			// element.
			htmlDoc.addText(retval);
		}
      }
    }
    finally
	{
      isr.close();
    }
    // The caller receives the parsed document plus a MimeType element holding the type that was
    // chosen or sniffed.
    tdOutput.addElement(htmlDoc);
    tdOutput.addElementWithText("MimeType", ctype);
  }

/**
 * Guesses a type from the first characters only. "<?xml" gives text/xml, and "<HTML" or "<html"
 * gives text/html. "<!doctype" is read further; any other start, including "<Html" or "<!DOCTYPE",
 * gives text/plain.
 */
public String getMimeTypeFromText(String retval) {
	int begin, end;
	String ctype = "text/plain", type = null;
	if (retval.startsWith("<?xml")) ctype = "text/xml";
	else {
		if ((retval.startsWith("<HTML"))||(retval.startsWith("<html"))) ctype = "text/html";
		else {
			if (retval.startsWith("<!doctype")) {
				begin = "<!doctype ".length();
				end = begin;
				while (end < retval.length() && Character.isLetterOrDigit(retval.charAt(end))) end++;
				type = (end > begin) ? retval.substring(begin, end) : "";
				if ((type != null) && (type.length() > 0)) {
					if (type.equalsIgnoreCase("html")) ctype = "text/html"; // match !doctype declaration as far as mime type
					else if (type.equalsIgnoreCase("xml")) ctype = "text/xml";
					else ctype = "text/plain"; // make something up - we can't parse it
				}
			}
			else ctype = "text/plain";
		}
	}
	return ctype;
}

  /**
   * Each child of tdIn becomes one sElementName entry holding its element name and text. For
   * example, <a>1</a> becomes PARAM/NAME "a", VALUE "1". Null input returns null, and a childless
   * input returns an empty ROOT.
   */
  public TaggedData convertToNameValueFormat(TaggedData tdIn, String sElementName, String sNameName, String sValueName)
  {
    // convert WebPOSTParms to Formvariables
    TaggedData tdOut = new TaggedData("ROOT");
    if(tdIn == null)
      return null;
    if(tdIn.hasChildren() == false)
      return tdOut;
    TaggedData[] tdChildren = tdIn.getChildrenElementNodes();
    for(int i=0; i < tdChildren.length; i++)
    {
      TaggedData tdElem = tdOut.addElement(sElementName);
      TaggedData tdName = tdElem.addElement(sNameName);
      tdName.addText(tdChildren[i].getElementName());
      TaggedData tdValue = tdElem.addElement(sValueName);
      tdValue.addText(tdChildren[i].getText());
    }
    return tdOut;
  }

  /**
   * Fetches a page without following redirects or parsing everything, forcing text/html and
   * sending no extra headers. It still passes cookies in and out.
   */
  public TaggedData getServerPage(String url, boolean bIsPostMethod, TaggedData postParameters, TaggedData cookies)
      throws MissingInputException, IOException
  {
    return getInternetPage(url, bIsPostMethod, false, false, "text/html", 
                                postParameters, null, null, cookies);
  }

  /**
   * tdCookiesInOut works in both directions. If it has children, they are sent as cookies. If it
   * is empty, it is filled from the reply's Set-Cookie header. Returns the htmlDocument element
   * built by getOutput.
   */
  public TaggedData getInternetPage(             String url,
                                boolean         bIsPostMethod,
                                boolean         bFollowRedirect,
                                boolean         bParseAll,
                                String          forcedContentType,
                                TaggedData       tdParamsIn, 
                                TaggedData       tdHeaders,
                                TaggedData       tdHeadersOut,
                                TaggedData       tdCookiesInOut)
      throws MissingInputException, IOException
  {
    if(url == null || url.equals(""))
      throw new MissingInputException("URL");
        
    String method;

    TaggedData tdPostParams = 
      this.convertToNameValueFormat(tdParamsIn, HTTPUtil.PARAM_ELEM, HTTPUtil.NAME, HTTPUtil.VALUE);

    if(bIsPostMethod)
      method = HTTPUtil.POST;
    else
    {
      method = HTTPUtil.GET;
      // for non-post requests put the params on the url string as
      // in "URL ? NAME1 = VALUE1 & NAME2 = VALUE2"
      if(tdPostParams != null)
      {
        String strParams = buildParamsString(tdPostParams);
        if(strParams != null && strParams.length() > 0)
        {
          if(url.indexOf('?') == -1)
            url = new StringBuffer(url).append("?").toString();
          else if(!url.endsWith("?") && !url.endsWith("&"))
            url = new StringBuffer(url).append("&").toString();
          url = new StringBuffer(url).append(strParams).toString();
        }
      }
    }

    HttpURLConnection urlC = null;
    try
    {

      URL urlObj = new URL(url);
      urlC = (HttpURLConnection)urlObj.openConnection();

      // Output is enabled even for GET; sendPostContent is only called on the POST path.
      urlC.setDoOutput(true);
      urlC.setDoInput(true);
      urlC.setAllowUserInteraction(false);

      // The follow-redirect flag applies to this connection only.
      urlC.setInstanceFollowRedirects(bFollowRedirect);

      // pass the incoming cookies on as a Set-Cookie header
      if(tdCookiesInOut != null && tdCookiesInOut.hasChildren())
      {
        // The outgoing cookie is added as a Set-Cookie HEADER entry, which setHeaders turns into a
        // Cookie request property. This adds to the caller's tdHeaders tree when one is given.
        if(tdHeaders == null)
          tdHeaders = new TaggedData("Headers");

        TaggedData tdHeaderElem = tdHeaders.addElement("HEADER");
        TaggedData tdHeaderName = tdHeaderElem.addElement(HEADER_NAME);
        tdHeaderName.setText("Set-Cookie");
        TaggedData tdHeaderValue = tdHeaderElem.addElement(HEADER_VALUE);
        tdHeaderValue.setText(getCookieStringFromXML(tdCookiesInOut));
      }

      // The method and headers are set before sendPostContent, since opening the output stream
      // starts sending the request.
      if(method.equalsIgnoreCase(HTTPUtil.POST))
      {
        urlC.setRequestMethod("POST");
        if(tdHeaders != null)
          setHeaders(urlC, tdHeaders);     
        sendPostContent(urlC, tdPostParams);
      }
      else
      {
        urlC.setRequestMethod("GET");
        if(tdHeaders != null)
          setHeaders(urlC, tdHeaders);
      }

      OutputTaggedData tdOutputs = new OutputTaggedData("Outputs");

      // Headers are read before the body; this call is where the response is first fetched.
      getHeaders(urlC, tdOutputs);

      if(forcedContentType == null || forcedContentType.equals(""))
        forcedContentType = com.valvatia.services.HTTPUtil.HTML_CONTENT;
            
      // forcedContentType defaults to text/html here, so getOutput parses as HTML unless the
      // caller forced another type.
      getOutput(urlC, tdOutputs, "htmlDocument", bParseAll, forcedContentType);

      // copy the headers to the output in case caller be interested.
      if(tdHeadersOut != null)
      {
        TaggedData headers = tdOutputs.getExactElement("Headers");
        if(headers != null)
          tdHeadersOut.copyTaggedDataChildren(headers);
      }
     
      // copy the set-cookie headers back on the cookie param to be used in next call
      if(tdCookiesInOut != null && tdCookiesInOut.hasChildren() == false)
      {
        // The cookie is taken from the HEADER found at this path under Headers, and only if its
        // name is exactly "Set-Cookie".
        TaggedData tdCookie = tdOutputs.getExactElement("Headers/HEADER/HeaderName");
        if(tdCookie != null)
        {
          if(tdCookie.getText().equals("Set-Cookie"))
          {
            TaggedData tdCookieValue = tdOutputs.getExactElement("Headers/HEADER/HeaderValue");
            if(tdCookieValue != null)
              setCookieXMLFromString(tdCookieValue.getText(), tdCookiesInOut);
          }
        }
      }
      return tdOutputs.getExactElement("htmlDocument");
      
    }
    catch(UnknownHostException exBadURL)
    {
      // UnknownHostException is a subclass of IOException, so it must be caught first to get its
      // own message. Each failure is rethrown as an IOException naming the URL.
      String strErr = new StringBuffer("The service encountered a problem trying to establish a connection to URL ").append(url).toString();
      if((exBadURL.getMessage() != null) && (!exBadURL.getMessage().equals("")))
      {
         strErr = new StringBuffer(strErr).append("\n     ").append(exBadURL.getMessage()).append("\n").toString();
      }
      strErr = new StringBuffer(strErr).append("Please check that the url is valid.").toString();
      throw new IOException(strErr);

    }
    catch (IOException e)
    {
      String strMessage = new StringBuffer("Exception calling out to url: ").append(url).append("\n").toString();
      if((e.getMessage() != null) && (!e.getMessage().equals("")))
      {
        strMessage = new StringBuffer(strMessage).append("\n     ").append(e.getMessage()).append("\n").toString();
      }
      throw new IOException(strMessage);
    }
    catch (ParserException e)
    {
       String strMessage = new StringBuffer("Error parsing url: ").append((urlC != null ? urlC.toString(): "")).append("\n").toString();
       if((e.getMessage() != null) && (!e.getMessage().equals("")))
       {
          strMessage = new StringBuffer(strMessage).append("\n     ").append(e.getMessage()).append("\n").toString();
       }
       throw new IOException(strMessage);
    }

     
        
  }

  /**** BELOW IS THE CODE FOR HANDLING PROXY AUTHENTICATION  ****/

private static String proxyAuth = null;
/**
 * Starts true so the first isUsingProxyAuth call runs initialization. It becomes false when either
 * proxy system property is missing.
 */
private static boolean usingProxyAuth = true;
/**
 * Guards initialization so the credentials are read and encoded at most once, even with concurrent
 * callers.
 */
private static Object lock = new Object();
/**
 * Tells whether proxy authorization info is available. If it has not been
 * retrieved yet, this calls initializeProxyAuthString and then returns its
 * status as to whether auth info has been found. The proxy auth info should
 * not be put in the header if this method returns false.
 */
public static boolean isUsingProxyAuth()
{
    // Once initialization has found no credentials, false is returned without checking again.
    if(!usingProxyAuth)
        return false;
    
    if(proxyAuth == null)
        initializeProxyAuthString();
    return usingProxyAuth;
}

public static void setProxyAuth(URLConnection urlC)
{
    if(proxyAuth == null)
        initializeProxyAuthString();
    if(proxyAuth != null)
        urlC.setRequestProperty("Proxy-Authorization", proxyAuth);
}

public static void initializeProxyAuthString()
{
    synchronized(lock)
    {
        // proxyAuth is checked again under the lock, so a thread that waited does not initialize a
        // second time.
        if(proxyAuth == null)
        {
            String strProxyUsername = System.getProperty("proxyUsername");
            String strProxyPassword = System.getProperty("proxyPassword");
            if((strProxyUsername == null) || (strProxyPassword == null))
            {
                usingProxyAuth = false;
                return;
            }
            // proxyAuth stays null if createAuthString fails, so a later call tries again.
            proxyAuth = createAuthString(strProxyUsername, strProxyPassword);
            usingProxyAuth = true;
            return;
        }
    }
}
/**
 * Builds "Basic " followed by "username:password" encoded with FreeBase64Encoder, using the
 * platform default byte encoding. If encoding fails, it logs the error and returns null.
 */
public static String createAuthString(String username, String password)
{
    String authString = null;
   
    try
    {
       authString = username + ":" + password;
       FreeBase64Encoder enc = new FreeBase64Encoder();
       return (new StringBuffer("Basic ")).append(enc.base64EncodeToString(authString.getBytes())).toString();
    }
    catch(IOException e)
    {
      LogEvent.writeLogEntry(HTTPUtil.LOG_ERR_FLAGS, e);
      return null;
    }
}
  /**** ABOVE IS THE CODE FOR HANDLING PROXY AUTHENTICATION  ****/
  
  private void setCookieXMLFromString(String sCookieIn, TaggedData tdCookiesInOut)
  {
    String sName = "";
    String sValue = "";

   
    // Splits a cookie string on ";" into elements named after each cookie, with their values as
    // text. For example, "a=1; b=2" gives a="1" and b="2". A part with no "=" before the next ";",
    // or starting with "=", is added as an empty element.
    if(sCookieIn != null && sCookieIn.length() > 0)
    {
      int k = 0;
      int len = sCookieIn.length();
      int m = 0;
      int n = sCookieIn.indexOf(";");
      for(;;)
      {
        k = sCookieIn.indexOf("=", m);
        // k > 0 rejects an "=" at index 0. k < n makes sure the "=" belongs to the current
        // segment, not a later one.
        if(k > 0 && (n < 0 || k < n))
        {
          sName = sCookieIn.substring(m, k).trim();
          if (n < 0)
          {
            sValue = sCookieIn.substring(k+1);
          }
          else
          {
            sValue = sCookieIn.substring(k+1, n);
          }
          TaggedData tdCookieElem = tdCookiesInOut.addElement(sName);
          tdCookieElem.setText(sValue);
        }
        else
        {
          sName = (n < 0 ? sCookieIn.substring(m) : sCookieIn.substring(m, n)).trim();
          sValue = "";
          tdCookiesInOut.addElement(sName);
        }

        // Stops when no ";" remains or the ";" is the last character, so a trailing ";" adds no
        // empty cookie.
        if(n >= 0 && (n < len - 1))
        {
          m = n+1;
          n = sCookieIn.indexOf(";", m);
          continue;
        }
        else
          break;
      }
     
    }
  }

  /**
   * Joins the cookie children as "name=value" separated by ";" with no space. For example, a="1"
   * and a childless secure element give "a=1;secure". Null input gives "".
   */
  private String getCookieStringFromXML(TaggedData tdCookieIn)
  {
    StringBuffer sCookieBuf = new StringBuffer(512);
    if(tdCookieIn == null)
      return sCookieBuf.toString();
    
    TaggedData[] tdChildren = tdCookieIn.getChildrenElementNodes();
    for(int i = 0; i < tdChildren.length; i++)
    {
      if(i > 0)
        sCookieBuf.append(";");
      sCookieBuf.append(tdChildren[i].getElementName());
      String sCookieElem = tdChildren[i].getText();
      if(sCookieElem != null && sCookieElem.length() > 0)
        sCookieBuf.append(new StringBuffer("=").append(sCookieElem).toString());  
    }
    return sCookieBuf.toString();
  }

}
