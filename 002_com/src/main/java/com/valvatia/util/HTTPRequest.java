package com.valvatia.util;

import com.valvatia.BSConfig;
import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.appserver.utils.FreeBase64Encoder;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.parser.FastHTMLParser;
import com.valvatia.util.parser.ParserException;
import com.valvatia.webapp.WebAppAccess;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Builds and sends one HTTP request through HttpURLConnection and parses the response into an IXml
 * document. Configure it with the setters, call invoke, then read the response code, headers,
 * cookies and MIME type.
 */
public class HTTPRequest {	

	public static final String ROOT_TAG = "htmlDocument";
	
	public static final int POST_REQUEST = 1;
	public static final int GET_REQUEST = 2;
	public static final int PUT_REQUEST = 3;
	public static final int DELETE_REQUEST = 4;

	/**
	 * Operations supported, indexed by request type.
	 */
	private static final String[] operations = new String[] { "", // index 0 is unused
			"POST", "GET", "PUT", "DELETE" };

	/**
	 * Proxy protocol for http proxy servers.  "https" if you want to tunnel https requests through the proxy, "http" otherwise.
	 */
	private final static String proxyProtocol = BSConfig.getProperty("com.valvatia.default.proxyProtocol","http"); 

	private URL _url = null;
	private String _host = null;
	private String _port = null;
	private boolean _followRedirect = true;
	private boolean _parseAll = true;
	private String _contentType = null;
	private HashMap _headers = new HashMap();
	private Vector _cookies = new Vector();
	private String _username = null;
	private String _password = null;
	private LinkedList _strParams = new LinkedList();
	private LinkedList _xmlParams = new LinkedList();
	private boolean _gotParams = false;
	private int _timeout = 0;
	private Object _bodyContent = null;
	private boolean _doStats = true;
	private String _mimeType = null;
	
	protected String _encoding = null;

	protected String _outEncoding = null;

	private String bodyContentType = null;
	
	private int  requestType = GET_REQUEST;
	
	private String responseMessage = null;
	private int responseCode = -1;
	private String responseError = null;
	
	/**
	 * A {@link com.valvatia.util.HTTPRequest} can make use of a http-proxy if it is configured to do so.
	 */
	private String proxyHost = null;
	private String proxyPort = null;
	private String proxyUser = null;
	private String proxyPassword = null;
	
	// allows http url connection creation to be overridden
	private WebAppAccess webAppAccess = null;
	private HttpURLConnectionFactory httpURLConnectionFactory = null;
	
	/**
	 * Returns every field to its starting value, including the connection factory and web app
	 * access, so the object can be reused for another request.
	 */
	public void clear(){
		
		_url = null;
		_host = null;
		_port = null;
		_followRedirect = true;
		_parseAll = true;
		_contentType = null;
		_headers.clear();
		_cookies.clear();
		_username = null;
		_password = null;
		_strParams.clear();
		_xmlParams.clear();
		_gotParams = false;
		_timeout = 0;
		_bodyContent = null;
		_doStats = true;
		_mimeType = null;
		_encoding = null;

		_outEncoding = null;

		requestType = GET_REQUEST;
		bodyContentType = null;
		
		responseMessage = null;
		responseCode = -1;
		responseError = null;
		
		// proxy settings
		proxyHost = null;
		proxyPort = null;
		proxyUser = null;
		proxyPassword = null;
		
		httpURLConnectionFactory = null;
		webAppAccess = null;
		
	}
	
	/**
	 * Returns the MIME type of the response.
	 * 
	 * @return the MIME type of the response
	 */
	public String getMimeType() {
		return _mimeType;
	}

	public int getResponseCode(){
		return responseCode;
	}
	
	public String getResponseError() {
		return responseError;
	}
	
	/**
	 * Kept for compatibility; does nothing.
	 */
	public void setLogRequest(boolean b) {
	}
	
	public void setFollowRedirect(boolean b) {
		_followRedirect = b;
	}

	public void setDoStats(boolean b) {
		_doStats = b;
	}

	public void setURL(URL url) {
		_url = url;
	}
	
	public void overrideHost(String host) {
		_host = host;
	}
	public void overridePort(String port) {
		_port = port;
	}
	
	public void setRequestType(int type){
		// Keeps the value a valid index into operations, whose slot 0 is unused.
		if (type < POST_REQUEST || type > DELETE_REQUEST){
			throw new IllegalArgumentException();
		}
		requestType = type;
	}
	/**
	 * A {@link com.valvatia.util.HTTPRequest} can make use of a http-proxy if it is configured to do so.
	 */
	
	public String getProxyHost() {
		return proxyHost;
	}
	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}
	public int getProxyPort() {
		
		// Start with the default value; keep it if the configured port can't be parsed.
		// 3128 is the default port for the Squid proxy.
		int port = 3128; 
		
		try{
			if (!StringUtil.isEmpty(proxyPort))
				port = Integer.parseInt(proxyPort);
		}catch(NumberFormatException ex){
			// ignore
		}
			
		return port;
	}
	public void setProxyPort(String proxyPort) {
		this.proxyPort = proxyPort;
	}
	public String getProxyUser() {
		return proxyUser;
	}
	public void setProxyUser(String proxyUser) {
		this.proxyUser = proxyUser;
	}
	public String getProxyPassword() {
		return proxyPassword;
	}
	public void setProxyPassword(String proxyPassword) {
		this.proxyPassword = proxyPassword;
	}
	
	// allows http connection override
	public void setHttpURLConnectionFactory(HttpURLConnectionFactory 
			httpURLConnectionFactory) {
		this.httpURLConnectionFactory = httpURLConnectionFactory;
	}
	
	// allows the http connection factory to get
	// user specific data from webapp
	public void setWebAppAccess(WebAppAccess webAppAccess) {
		this.webAppAccess = webAppAccess;
	}
	
	/**
	 * Tells the {@link com.valvatia.util.HTTPRequest} to look for content-type info in the response in order
	 * to parse the content into a Document Object Model format.  
	 * 
	 * @param b true if the parse the response content into a Document Object Model format (default), false otherwise
	 */
	public void setParseAll(boolean b) {
		_parseAll = b;
	}
	
	/**
	 * Tells the {@link com.valvatia.util.HTTPRequest} to place the response content into the Document Object Model using the given
	 * content type.
	 * 
	 * @param s the content type to use
	 */
	public void setContentType(String s) {
		_contentType = s;
	}

	/**
	 * Sets the number of seconds to wait before timing out.  Default is no timeout.
	 * 
	 * @param nSecs the maximum number of seconds to wait
	 */
	public void setTimeout(int nSecs) {
		_timeout = nSecs;
	}
	public void setTimeout(String nSecs) {
		// Throws NumberFormatException for non-numeric text.
		int n = Integer.parseInt(nSecs);
		setTimeout(n);
	}
	public void setUsername(String username) {
		_username = username;
	}
	
	public void setPassword(String password) {
		_password = password;
	}

	/**
	 * Add a cookie
	 * 
	 * @param cookie adds cookie to the request.  Cookies will be sent to site.
	 */
	public void addCookie(String cookie) {
		_cookies.add(cookie);
	}

	/**
	 * 
	 * @return cookies received with the response
	 */
	public Vector getCookies() {
		return _cookies;
	}
	
	/**
	 * The headers that are returned from this command.  Headers are defined in
	 * RFC 2616 Section 6.
	 * @return A HashMap that contains the headers.
	 */
	public HashMap getHeaders() {
		return _headers;
	}
	
	/**
	 * Sets a request header.  Non-standard headers should be prefixed by "x-".
	 * This method is mostly useful for giving special instructions to the server or
	 * a proxy.  The recognized headers are defined in RFC 1945 & 2616.  Headers are
	 * always sent regardless of the value of the "parseAll" flag.
	 * @param name header name
	 * @param value header value
	 */
	public void setHeader(String name, String value) {
		_headers.put(name, value);
	}
	
	/**
	 * Adds a parameter to be sent to the target site as part of the request.
	 * Parameters are sent in the query string or in the request body,
	 * depending on the request type.
	 * @param name name of the parameter.
	 * @param value value of the parameter.
	 */
	public void addParam(String name, IXml value) {
		// The reserved name BODY_CONTENT sets the request body instead of adding a parameter.
		if (name.equals("BODY_CONTENT")) {
			_bodyContent = value;
		} else {
			_gotParams = true;	
			_xmlParams.add(new SimpleNameValuePair(name, value));
		}
	}

	/**
	 * Adds a parameter to be sent to the target site as part of the request.
	 * Parameters are sent in the query string or in the request body,
	 * depending on the request type.
	 * @param name name of the parameter.
	 * @param value value of the parameter.
	 */
	public void addParam(String name, String value) {
		if (name.equals("BODY_CONTENT")) {
			_bodyContent = value;
		} else if (name.equals("BODY_CONTENT_TYPE")){
			bodyContentType = value;
		} else{
			_gotParams = true;	
			_strParams.add(new SimpleNameValuePair(name, value));			
		}
	}

	/**
	 * Actually invokes the configured service.
	 * 
	 * @return the parsed response document, or null if it could not be found
	 */
	public IXml invoke() throws UnknownHostException, IOException, ParserException{

		long startTime = 0;
		if( _doStats )
			startTime = System.currentTimeMillis();

		// Reset first so a failed call leaves no MIME type from an earlier response.
		_mimeType = null;

		IXml document = null;
		if( _url == null )
			throw new RuntimeException(Messages.getString("HTTPRequest.3"));
		
		URL url = null;
		if (_host == null && _port == null) {
			url = _url;
		} else {
			String h = _host == null 
				? _url.getHost()
				: _host;
			int p = _port == null
				? _url.getPort()
				: Integer.parseInt(_port);
			
			// Rebuilding from parts keeps the path and query; any fragment of the configured URL
			// is dropped. getPort() gives -1 when the URL names no port, which the constructor
			// reads as the protocol default.
			url = new URL(_url.getProtocol(), h, p, _url.getFile());
		}

		String urlstr = url.toString();
		// Parameters go in the query string for GET and DELETE. For POST or PUT they go there only
		// when body content occupies the request body; otherwise sendPostContent writes them as
		// the body.
		if( _gotParams && (requestType == GET_REQUEST || requestType == DELETE_REQUEST || _bodyContent != null))	{
			String strParams = buildParamsString();
			if( strParams != null && strParams.length() > 0 ) {
				urlstr += "?" + strParams;
			}
		}

		// With a proxy, the whole target URL, query included, becomes the file part of a URL on
		// the proxy host, so the request line names the absolute target.
		if(!StringUtil.isEmpty(proxyHost))
			url = new URL(proxyProtocol, proxyHost, getProxyPort(), urlstr);
		else
			url = new URL(urlstr);
		
		HttpURLConnection urlC = null;
		try{
			// connection creation may be overridden by a factory
			if (httpURLConnectionFactory != null) {
				urlC = httpURLConnectionFactory.createConnection(webAppAccess, url);
			}
			// A factory may return null, in which case the connection opens the usual way.
			if (urlC == null) {
				urlC = (HttpURLConnection) url.openConnection();
			}

			// Timeouts are kept in seconds and set in milliseconds, e.g. 30 becomes 30000, so the
			// value must stay at or below 2147483 for the product to fit an int. They are applied
			// only when the reflective lookup found the setter; otherwise no timeout is set.
			if( setConnectTimeout != null && _timeout > 0 ) {
				callMethod(setConnectTimeout, urlC, _timeout*1000);
				callMethod(setReadTimeout, urlC, _timeout*1000);
			}
			urlC.setDoOutput(true);
			urlC.setDoInput(true);
			urlC.setAllowUserInteraction(true);
			urlC.setInstanceFollowRedirects(_followRedirect);

			if( _username != null && _password != null && 
					_username.length() > 0 ) {
				String auth = createAuthString(_username, _password);
				urlC.setRequestProperty("Authorization", auth);
			}
			setProxyAuth(urlC);

			String methodType = operations[requestType];
			urlC.setRequestMethod(methodType);
			setHeaders(urlC);
			// setCookies runs after setHeaders so that the Cookie value it builds replaces the one
			// setHeaders leaves on the connection.
			setCookies(urlC);

			if (requestType == POST_REQUEST || requestType == PUT_REQUEST){
				sendPostContent(urlC);
			}

			//this is the way to ensure that the timeout we set earlier is used
			if (_timeout > 0){
				// HttpURLConnection throws here for a status of 400 or above. The status and error
				// body are then still read in the finally block.
				urlC.getInputStream();
			}

			// These maps carry request data in and response data out. They are emptied only after
			// the request has been sent, so after invoke they hold the response headers and
			// Set-Cookie values, and a later invoke on this object sends those back.
			_headers.clear();
			_cookies.clear();
			getHeadersAndCookies(urlC);
			IXml ixml = getOutput(urlC, ROOT_TAG, _parseAll, _contentType);
			_mimeType = ixml.getText("MimeType");
			document = ixml.findElement(ROOT_TAG);
			if (document != null){
				document.setName(ROOT_TAG);
			}

			if (httpURLConnectionFactory != null) {
				httpURLConnectionFactory.postProcessConnection(webAppAccess,
						urlC);
			}
			if( _doStats )
				logURLStats(url.getHost(), (System.currentTimeMillis() - startTime));

		}finally{
			// This runs on success and failure alike, so responseCode, responseMessage and
			// responseError describe the last attempt. A failure here is only logged, so it never
			// replaces an exception already in flight.
			if (urlC != null){
				try{
					responseCode = urlC.getResponseCode();
					responseMessage = urlC.getResponseMessage();
					responseError = getErrorStream(urlC);
				}catch (Throwable ex){
					//when an error is encountered, tasks will get an
					// exception here.
					//as this code isn't in the main codepath, attempt to mask any exception
					//that just happens to hang around from an earlier exception.
					try {
						LogEvent.writeLogEntry(Severity.ERROR, Component.SERVICE, ex);
					} catch (Throwable eggsception) {	
					}
				}
				urlC.disconnect();
			}
		}
		return document;
	}

	/**
	 * Reads the error body in the platform default charset; returns null when the server sent
	 * none.
	 */
	private String getErrorStream(HttpURLConnection urlC) throws IOException {
		InputStream errorStream = urlC.getErrorStream();
		String errorString = null;
		if (errorStream != null){
			try{
				InputStreamReader isr = new InputStreamReader(errorStream);
				StringWriter sw = new StringWriter();
				char[] buf = new char[1024];
				int len;
				while ((len = isr.read(buf, 0, 1024)) != -1) {
					sw.write(buf, 0, len);
				}
				errorString = sw.toString();
			}finally{
				errorStream.close();
			}
		}
		return errorString;
	}


	/** 
	 * Method to extract headers and cookies from the HttpURLConnection
	 * @param urlC HttpURLConnection returned from openConnection
	 */
	private void getHeadersAndCookies(HttpURLConnection urlC) {


		//for each key (i.e. is a header field name)
		//each key may have multiple values
		Map<String, List<String>> fields = urlC.getHeaderFields();
		Set<String> keys = fields.keySet();
		for (String key : keys){

			//for each value within each key
			// (i.e. Each key is a different header
			// (i.e. set-cookie) and is associated
			// with multiple cookies)
			List<String> values = fields.get(key);
			for(String value : values) {
				
				//the 'null' key is the http status line,
				//not a header; it is skipped.
				if (key != null){
					// separate out cookies; they are
					// kept apart from the headers
					if (key.equalsIgnoreCase("Set-Cookie")){
						addCookie(value);
						continue;
					}

					//make a relative redirect location absolute
					if (key.equalsIgnoreCase("Location")){
						URL oURL = urlC.getURL();
						if (value.indexOf("://") == -1){
							if (value.startsWith("/")){
								value =	oURL.getProtocol() 
								+ "://" 
								+ oURL.getHost() 
								+ (oURL.getPort() == -1 ? "" : ":" + oURL.getPort())
								+ value;
							}else{
								String sFile = oURL.getFile();
								int m = sFile.lastIndexOf("/");
								if (m == -1){
									sFile = "/";
								}else{
									sFile = sFile.substring(0, 
											m+1);
								}
								value =	oURL.getProtocol() 
								+ "://" 
								+ oURL.getHost() 
								+ (oURL.getPort() == -1 ? "" : ":" + oURL.getPort())
								+ sFile
								+ value;
							}
						}
					}
					// setHeader replaces by key, so for a header sent several times only the last
					// value is kept.
					setHeader(key, value);					
				}
			}
		}
	}

	private static int serverStatsIndex = -1;
	
	private void logURLStats(String hostName, long time) {
		// The stats event is registered once per class, with -1 meaning not yet registered. The
		// second check under the lock keeps two threads from registering it twice.
		if (serverStatsIndex == -1) {
			synchronized(HTTPRequest.class) {
				if (serverStatsIndex == -1) {
					serverStatsIndex = ServerStats.addServerStatsEvent("HttpServiceRequest");
				}
			}
		}
		ServerStats.logTimedEvent(serverStatsIndex, time, hostName, null);
	}

	/**
	 * Sets the body content object.
	 * 
	 * @param o the body content object, must be an IXml object or instance of String or InputStream
	 */
	public void setBodyContent(Object o) {
		// null is rejected, as is any type other than IXml, String or InputStream.
		if (!(o instanceof IXml) && !(o instanceof String) && !(o instanceof InputStream)){
			if (o != null){
				throw new IllegalArgumentException(StringUtil.printf(Messages.getString("HTTPRequest.22"),o.getClass().getName()));
			}
			throw new IllegalArgumentException(Messages.getString("HTTPRequest.23"));
		}
		_bodyContent = o;
	}
	
	/**
	 * @return String that represents the content type of the request body content
	 */
	public String getBodyContentType() {
		return bodyContentType;
	}
	/**
	 * @param bodyContentType String that represents the content type of 
	 * 					the request body content
	 */
	public void setBodyContentType(String bodyContentType) {
		this.bodyContentType = bodyContentType;
	}
	/**
	 * @return Message returned by server in response to {@code invoke()}.  Can only 
	 * 	be called after {@code invoke()} is called.  Returns null otherwise. 
	 */
	public String getResponseMessage() {
		return responseMessage;
	}
	/**
	 * 
	 * @param urlC connection to send the post content to.
	 * @throws IOException
	 */
	private void sendPostContent(HttpURLConnection urlC) throws IOException{

		String strContent = null;		
		String contentType = bodyContentType;
		// String bodies are sent as they are. IXml bodies get an XML declaration and default to
		// text/xml. An InputStream is streamed raw.
		if( _bodyContent != null ) {
			if (_bodyContent instanceof String){
				strContent = (String) _bodyContent;
			}else if (_bodyContent instanceof IXml){
				strContent = "<?xml version='1.0'?>"
					+ _bodyContent.toString();
				if (StringUtil.isEmpty(contentType)){
					contentType = "text/xml";
				}
			}else if (_bodyContent instanceof InputStream){
				sendBinaryContent(urlC, (InputStream) _bodyContent);
				return;
			}
		}
		if (strContent != null){

			if (!StringUtil.isEmpty(contentType)) {
				urlC.setRequestProperty("Content-Type",contentType);
			}

			urlC.setRequestProperty("Content-Length", 
						Integer.toString(strContent.getBytes().length));

			//send post request
			String style = "UTF-8";
			// Body text is written in UTF-8 unless a non-blank output encoding is set.
			if( this._outEncoding != null && this._outEncoding.trim().length() > 0 )
				style = this._outEncoding;

			Writer writer = null;
			try{

				writer = 
					new BufferedWriter(
							new OutputStreamWriter(urlC.getOutputStream(), style));
				writer.write(strContent);
			}finally{
				if (writer != null){
					writer.flush();
					writer.close();
				}
			}
		}else{
			// Without body content the parameters form the body; with no parameters an empty body
			// is still written.
			String content = "";
			if( _gotParams ) {				
				content = buildParamsString();
				urlC.setRequestProperty("Content-Length",
						Integer.toString(content.getBytes().length));	
			}
			
			Writer writer = null;
			try{

				if( _outEncoding != null && _outEncoding.trim().length() > 0 )
					writer = 
						new BufferedWriter(
								new OutputStreamWriter(urlC.getOutputStream(), _outEncoding));
				else
					writer = 
						new BufferedWriter(
								new OutputStreamWriter(urlC.getOutputStream()));

				if( _gotParams ) {				
					writer.write(content);
				}
			}finally{
				if (writer != null){
					writer.flush();
					writer.close();
				}
			}
		}
	}

	private void sendBinaryContent(HttpURLConnection urlC,
			InputStream inputStream) throws IOException {

		if (!StringUtil.isEmpty(bodyContentType)){
			urlC.setRequestProperty("Content-Type", bodyContentType);
		}else{
			urlC.setRequestProperty("Content-Type", "application/octet-stream");
		}

		OutputStream outputStream = urlC.getOutputStream();

		byte[] buf = new byte[1024];
		try{
			int length;
			while ((length = inputStream.read(buf)) > 0) {
				outputStream.write(buf, 0, length);
			}
		}finally{
			// Both the caller's stream and the connection stream are closed here, so a body stream
			// serves one invoke only.
			if (inputStream != null){
				inputStream.close();
			}
			if (outputStream != null){
				outputStream.close();
			}
		}
	}

	/**
	 * Sets headers to be sent out over open HTTP connection.  Non-standard headers should be prefixed by "x-".
	 * This method is mostly useful for giving special instructions to the server or
	 * a proxy.  The recognized headers are defined in RFC 1945 & 2616.  
	 * 
	 * @param urlC connection to send the headers to.
	 */
	private void setHeaders(URLConnection urlC) {

		if (_headers.isEmpty()){
			return;
		}
		String cookies = "";
		Iterator iter = _headers.keySet().iterator();
		while (iter.hasNext()){
			String strKey = (String) iter.next();
			String strVal = (String) _headers.get(strKey);
			urlC.setRequestProperty(strKey, strVal);

		}
		if (cookies.length() > 0)
			urlC.setRequestProperty("Cookie", cookies);
	}

	private void setCookies(URLConnection urlC) {
		if (_cookies.isEmpty()){
			return;
		}
		String cookies = "";
		Iterator iter = _cookies.iterator();
		while (iter.hasNext()){
			String strVal = (String) iter.next();

			if( cookies.length() > 0 && !cookies.endsWith(";") ) 
				cookies += "; ";

			// Only the name=value part before the first ';' is sent, and attributes are dropped.
			// For example, "a=1; Path=/" and "b=2" give "a=1; b=2".
			int n = strVal.indexOf(";");	
			if (n < 0){
				cookies += strVal.trim();
			}else{
				cookies += strVal.substring(0, n).trim();
			}
		}
		urlC.setRequestProperty("Cookie", cookies);
	}

	/**
	 * A {@link com.valvatia.util.HTTPRequest} can make use of a http-proxy if it is configured to do so.
	 */
	private void setProxyAuth(URLConnection urlC) {
		// Proxy credentials are sent only when the proxy host, user and password are all
		// non-empty.
		if( StringUtil.isEmpty(proxyHost) || StringUtil.isEmpty(proxyUser) || 
				StringUtil.isEmpty(proxyPassword) ) {
			return;
		}
		
		String proxyAuth = createAuthString(proxyUser, proxyPassword);
	
		if( proxyAuth != null )
			urlC.setRequestProperty("Proxy-Authorization", proxyAuth);
	}

	/**
	 * Builds a Basic authorization value for the given credentials.
	 */
	private String createAuthString(String username, String password) {
		String auth = null;
		
		try {
			
			// Basic scheme: "user:password" is Base64-encoded, e.g. "u:p" gives "Basic dTpw". The
			// method returns null if encoding fails.
			String authString = username + ":" + password;
			
			FreeBase64Encoder enc = new FreeBase64Encoder();
			auth = "Basic " + enc.base64EncodeToString(
					 authString.getBytes());
		} catch (java.io.IOException ex) {
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVICE, ex);
		}
		
		return auth;
	}
		
	private String buildParamsString() {
			
		if (!_gotParams) {
			return null;
		}
		
		StringBuffer out = new StringBuffer();
		Iterator iter = null;
		if( !_strParams.isEmpty() ) {
			iter = _strParams.iterator();
			while( iter.hasNext() ) {
				SimpleNameValuePair pair = (SimpleNameValuePair) iter.next();
				String key = pair.getName();
				String value = (String) pair.getValue();
				// A null value is skipped, and the '&' left after the previous pair is removed.
				// For example, a=1, b=null, c=2 gives "a=1&c=2".
				if (value == null) {
					if (out.length() > 0 && out.charAt(out.length() - 1) == ('&')) {
						out.deleteCharAt(out.length() - 1);
					}
				}
				else {
					out.append(urlEncode(key) + "=" + urlEncode(value));
				}
			
				if( out.length() > 0 && iter.hasNext()) {
					out.append("&");
				}
			}
		}

		if( !_xmlParams.isEmpty() ) {
			if( out.length() > 0 )
				out.append("&");
			iter = _xmlParams.iterator();
			while( iter.hasNext() ) {
				SimpleNameValuePair pair = (SimpleNameValuePair) iter.next();
				String key = pair.getName();
				IXml value = (IXml) pair.getValue();
				// XML values get an XML declaration prepended and are then URL-encoded as text.
				String val = "<?xml version='1.0'?>" + value.toString();
				out.append(urlEncode(key) + "=" + urlEncode(val));
				
				if( iter.hasNext() )
					out.append("&");
			}
		}
		
		return out.toString();
	}
	
	/**
	 * URL-encodes the value using UTF-8.  If encoding fails, the value is
	 * returned unchanged.
	 */
	private static String urlEncode(String value) {
		
		try {
			// Always UTF-8, whatever the output encoding; on failure the value is returned
			// unencoded.
			value = URLEncoder.encode(value, "UTF-8");
		} catch (Throwable e) {
			e.printStackTrace();
			
		}
		return value;
	}
	
	/**
	 * This method parses the contents of the response.
	 * 
	 * @param  urlC the connection to read the response from
	 * @param  strOutputElementName the name of the output parameter to provide
	 *                              the parsed data as
	 * @param  bParseAll parse all / parse all data as contents
	 * @param  strContentType the MIME type of the stream which provides some
	 *                        clues as the data type
	 * @return Object with the parsed data
	 */
	@SuppressWarnings("deprecation")
    private IXml getOutput(HttpURLConnection urlC, String strOutputElementName, boolean bParseAll, 
	        String strContentType) throws ParserException, IOException {
		
		// ---Local Variables---
		String retval = "URL problem.";
		
		// Create an output TaggedData for passing back the data we collect.
		IXml tdOutput = XmlUtil.create("Outputs");
		// A content type set with setContentType overrides the server's, both for the charset and
		// for the choice of parser below.
		String ctype = null;
		if( strContentType != null )
			ctype = strContentType;
		else
			ctype = urlC.getContentType();
		urlC.getContentLength();
		
		InputStreamReader isr;
		// The charset is chosen in this order: an explicit encoding, then the charset parameter of
		// the content type, then UTF-8 for XML types, else ISO-8859-1.
		if(_encoding != null && _encoding.trim().length() > 0)
			isr = new InputStreamReader(urlC.getInputStream(), _encoding);
		else {
			String charset = "iso-8859-1";
			int pos = -1;
			if (ctype != null){
				pos = ctype.indexOf("charset=");
				if( pos > -1 ) {
					// Takes the text after "charset=" up to the next ';' and strips matching
					// quotes, e.g. 'text/html; charset="utf-8"; x' yields utf-8.
					String s = ctype.substring(pos + "charset=".length());
					pos = s.indexOf(";");
					charset = pos == -1 ? s : s.substring(0, pos);
					if (charset.length() > 1){
						char first = charset.charAt(0);
						char last = charset.charAt(charset.length() - 1);

						if ((first == '"' || first == '\'') && 
								(last == '"' || last == '\'')){
							charset = charset.substring(1, charset.length() - 1);
						}
					}
				}else if (ctype.startsWith("text/xml") || ctype.startsWith("application/xml")){
					charset = "UTF-8";
				}
			}

			isr = new InputStreamReader(urlC.getInputStream(), charset);
		}
		
		TaggedData htmlDoc = new TaggedData(strOutputElementName, false);
		TaggedData tdHTML = new TaggedData();  // Associated HTML child of htmlDoc
		
		try {
			if (ctype != null && ctype.startsWith("text/html")){
				// Use the FastHTMLParser for the parsing work
				FastHTMLParser parser = new FastHTMLParser();				
				parser.parseHTML(isr, htmlDoc, bParseAll);
				tdHTML = htmlDoc;
				
			} else if( ctype != null && (ctype.startsWith("text/xml") ||
			        ctype.startsWith("application/xml") || 
			        ctype.startsWith("application/rss+xml") ||
					ctype.startsWith("application/atom+xml"))) {
				
				tdHTML.setFromReader(isr);
				// An XML reply whose root has no name adds nothing, and invoke then returns null.
				if( !StringUtil.isEmpty(tdHTML.getName()) ) {
					htmlDoc.addElement(tdHTML);
				}
				
			} else {

				// Other content type: read the whole text and guess its
				// type from the content.
				
				StringWriter sw = new StringWriter();
				char[] buf = new char[1024];
				int len;
				while ((len = isr.read(buf, 0, 1024)) != -1) {
					sw.write(buf, 0, len);
				}
				retval = sw.toString();
				ctype = getMimeTypeFromText(retval);
				
				if (ctype.startsWith("text/html")){
					// Use the FastHTMLParser for the parsing work
					FastHTMLParser parser = new FastHTMLParser();				
					parser.parseHTML(new StringReader(retval), htmlDoc, bParseAll);
				}else if (ctype.startsWith("text/xml") || 
						ctype.startsWith("application/xml")) {
					
					tdHTML.setFromString(retval);
					htmlDoc.addElement(tdHTML);
				} else {
					htmlDoc.addText(retval);
				}				
			}
		} finally{
			isr.close();
		}

		// Add the TaggedData object with the parsed results to the output.
		tdOutput.addChildElement(htmlDoc);
		tdOutput.addChildWithText("MimeType", ctype);
		return tdOutput;
		
	}

	/**
	 * Try to get something useful out of the text mime type.
	 * @param retval the response text
	 * @return mime type
	 */
	private String getMimeTypeFromText(String retval) {
		String ctype = null;
		// Checks are case-sensitive prefix matches on the raw text, so leading whitespace or an
		// uppercase DOCTYPE falls through to text/plain.
		if (retval.startsWith("<?xml")){
			ctype = "text/xml";
		}else if (retval.startsWith("<HTML") || retval.startsWith("<html")){
			return "text/html";
		}else if (retval.startsWith("<!doctype")){
			// The type is the word of letters and digits after "<!doctype ".
			int begin = ("<!doctype ").length();
			int end = begin;
			while (end < retval.length() && Character.isLetterOrDigit(retval.charAt(end))){
				end++;
			}
			String type = retval.substring(begin, end);
			if (type != null && type.length() > 0){
				if (type.equalsIgnoreCase("html")){
					ctype = "text/html";
				}else if (type.equalsIgnoreCase("xml")){
					ctype = "text/xml";
				}else{
					ctype = "text/plain";
				}
			}
		}else{
			ctype = "text/plain";
		}
		return ctype;
	}

	/**
	 * Sets the character encoding to be used when reading the response.  
	 * If not set, defaults to charset in response headers or ISO-8859-1
	 * if no charset information is given.
	 * 
	 * @param encoding String that represents the character encoding to use
	 */
	public void setEncoding(String encoding) {
		_encoding = encoding;
	}
	
	/**
	 * Gets the character encoding to be used to apply to reading the response.
	 * 
	 * @return String Representing the character encoding to use
	 */
	public String getEncoding() {
		return _encoding;
	}

	/**
	 * Sets the character encoding to be used when sending the output stream  
	 * If not set, defaults to UTF-8.
	 * 
	 * @param encoding String that represents the character encoding to use
	 */
	public void setOutputStreamEncoding(String encoding) {
		_outEncoding = encoding;
	}

	public static final int getHTTPOperationType(String operationType){
		// Matching is case-sensitive; any other name, including "post" in lower case, maps to
		// POST.
		if (operationType.equals("GET")){
			return GET_REQUEST;
		}else if (operationType.equals("PUT")){
			return PUT_REQUEST;
		}else if (operationType.equals("DELETE")){
			return DELETE_REQUEST;
		}
		return POST_REQUEST;
	}
	
	public static final String getHTTPOperationString(int requestType){
		// Out-of-range types map to POST instead of failing, unlike setRequestType.
		if (requestType < POST_REQUEST || requestType > DELETE_REQUEST){
			requestType = POST_REQUEST;
		}

		return operations[requestType];
	}
	
	/**
	 * Looked up once at class load. Either is null if HttpURLConnection has no public method by
	 * that name, and invoke then sets no timeouts.
	 */
	private static final Method setConnectTimeout = getConnectTimeoutMethod();
	private static final Method setReadTimeout = getReadTimeoutMethod();
	
    /**
	 * Invokes the given int setter method reflectively.
	 * @param method the method to call
	 * @param instance the object to call it on
	 * @param value the int argument
	 */
	public static void callMethod(Method method, Object instance, int value) {
		Integer[] args=new Integer[1];
		args[0] = new Integer(value);
		try {
			method.invoke(instance, (Object[]) args);
		} catch (Throwable ex){
			ex.printStackTrace();
			// Any reflective failure is rethrown wrapped, so a failure to set a timeout aborts
			// invoke.
			throw new WrappedException(ex);
		}
	}

	/**
	 * @return Method
	 */
	public static synchronized Method getConnectTimeoutMethod() {
		// During class initialization the field is still null, so the lookup always runs then.
		if (setConnectTimeout != null){
			return setConnectTimeout;
		}
		return getMethod(HttpURLConnection.class, 
				"setConnectTimeout");
	}
	/**
	 * @return Method
	 */
	public static synchronized Method getReadTimeoutMethod() {
		if (setReadTimeout != null){
			return setReadTimeout;
		}
		return getMethod(HttpURLConnection.class, 
				"setReadTimeout");
	}
	
	public static Method getMethod(Class sourceClass, String name) {

		Method method = null;

		Method[] methods = sourceClass.getMethods();

		// When several public methods share the name, the last one in getMethods order is
		// returned, and null when none match.
		for (int x=0; x < methods.length; x++) {
			if( name.equals(methods[x].getName()) ) {
				method = methods[x];
			}
		}

		return method;
	}

}
