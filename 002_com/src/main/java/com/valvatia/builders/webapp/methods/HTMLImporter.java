package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.services.HTMLParsingService;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.HTTPRequest;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.parser.FastHTMLParser;
import com.valvatia.util.parser.ParserException;
import com.valvatia.util.xml.DetectCharacterEncoding;
import com.valvatia.webapp.WebAppAccess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Reads HTML resources over http or from local files, processes them, and makes them available as an IXml object.
 * Implemented as a subclass of HTTPRequest.
 */

public class HTMLImporter extends HTTPRequest 
  {
	/**
	 * Element name under which file imports are parsed; http imports keep the root produced by the
	 * superclass.
	 */
	public static final String HTML_DOCUMENT = "htmlDocument";
	
	/**
	 * The FETCH_* strings are Java expressions placed inside the generated JSP scriptlet, so they
	 * must compile in page scope where request and webAppAccess exist.
	 */
	public static final String FETCH_CONTEXT_URL_CODE = "request.getContextPath()";
    public static final String FETCH_ABSOLUTE_CONTEXT_URL_CODE = "com.valvatia.util.HttpRequestUtil.getAbsoluteContextURL(request)";
    public static final String FETCH_ABSOLUTE_SERVER_URL_CODE = "com.valvatia.util.HttpRequestUtil.getAbsoluteServerURL(request)";
    public static final String FETCH_CONTEXT_URL_USING_URLMAPPER_CODE = "com.valvatia.builders.webapp.methods.HTMLImporter.getServerURL(webAppAccess)";

    public static final String CALCULATE_SERVER_PREFIX = "<% String _bowStServerURL = ";
    public static final String CALCULATE_SERVER_SUFFIX = "; %>";
    public static final String GET_SERVER_URL_CODE = "<%= _bowStServerURL %>";
    
    private String serverURL = "";
    private String appContext = null;
	private boolean useServerURLCode = false;
	private boolean omitAppContext = false;
	private boolean convertURLs = false;
	private boolean absoluteURLs = false;
	private boolean addBaseTag = false;
    private IXml currentData = null;
    private String currentURL;
    private boolean isFileURL = false;
    //note, isFromData is needed because if the data contained in a setDocument call is null, we want this to override fetching it from the url.
    private boolean isFromData = false;
    private boolean parseFully = true;
    private BaseLinkProcessor processor = null;
    private Parser parser = new Parser();
	private IXml _htmlDoc = null;
	//whether to useURLMapper or appcontext path
	private boolean useURLMapperForContextURL = false;

    /**
     * Returns the document read from the HTML resource
     */
    public IXml getDocument()
    {
        // A setDocument call wins even when its document is null; otherwise the http result is
        // preferred and currentData, filled by file imports, is the fallback.
        IXml doc = null;
		if (!isFromData) {
			doc = _htmlDoc;
		}
		if (doc == null) {
			doc = currentData;
		}

        // A failing processor is ignored and the document continues untransformed.
        if (processor != null)
        {
			try {
				processor.transformNode(doc);
			} catch (Exception e) {
				//if the processor blows up, then don't use it at all.
			}
        }
        
        if (convertURLs) {
        	convertURLs(doc);
        }
        // Finds or creates HTML, then HEAD, then BASE. A missing HTML wraps all existing content,
        // and a missing HEAD becomes its first child.
        if (addBaseTag) {
        	String url = null;
        	IXml html = getTopTag(doc, "HTML", true); 
            IXml head = getTopTag(html, "HEAD", false); 
            IXml base = getTopTag(head, "BASE", false);
            // For local imports with server code, the BASE href is a JSP expression resolved per
            // request instead of a fixed URL.
            if (isLocalImport() && useServerURLCode) {
            	String pfx = "<%= com.valvatia.util.HttpRequestUtil.getAbsoluteContextURL(request) + webAppAccess.getURLMapper().getStaticContentURL(\"";
            	url = StringUtil.strcat(pfx, getStrippedURL(), "\", null) %>" );
            } else {
        		url = getRuntimeURL();
            }
            base.setAttribute("href", url );
        }
        return doc;
    }

    
    /**
     * Set the document to be processed - used when document is already available.
     */
    public void setDocument(IXml doc)
    {
        // Makes invoke a no-op and makes getDocument ignore any fetched document.
        isFromData = true;
        currentData = doc;
    }
    
    @Override
    public IXml invoke() throws java.net.UnknownHostException, java.io.IOException, com.valvatia.util.parser.ParserException
    {
        if (isFromData)
        {
            //nothing much to do - should have already processed if need be.
            return null;
        }
        
        // The http result is kept in _htmlDoc for getDocument; invoke itself always returns null.
        if (!isFileURL) {
        	_htmlDoc = super.invoke();
            return null;
        } else {
           
            // getURL is the original file URL, not the server URL handed to the superclass.
            URL u = new URL(getURL());
            URLConnection conn = u.openConnection();
            InputStream in = conn.getInputStream();
            try {

            Reader isr;
            // An explicit nonblank encoding overrides the configured default and detection.
            if (_encoding != null && _encoding.trim().length() > 0) {
            	isr = new InputStreamReader(in, _encoding);
            } else {
            	
            	isr = getReaderWithDefaultEncoding(in);
            }

            TaggedData htmlDoc = new TaggedData(HTML_DOCUMENT);

            FastHTMLParser parser = new FastHTMLParser();

            parser.parseHTML(isr, htmlDoc, parseFully);

            currentData = htmlDoc;
            // The stream is closed even when parsing fails; parser and IO exceptions propagate.
            isr.close();
            } finally {
            	in.close();
            }
            return null;
        }

    }

    /**
     * Sets the URL of the HTML resource to read.  Intercepts to see if it is a local file reference.
     */
    public void setURL(String url) throws MalformedURLException
    {
        if (url == null || url.length() == 0)
        {
            throw new MalformedURLException(Messages.getString("HTMLImporter.null_URL")); //$NON-NLS-1$
        }

        currentURL = url;
        try
        {
        	//first see if this is a valid URL.
            URL validate = new URL(url);
            // For file URLs the superclass gets the server URL, while currentURL keeps the file
            // location for parsing and path stripping.
            isFileURL = "file".equals(validate.getProtocol());
            if (isFileURL) {
            	//for file URLs, the request itself goes to the configured server URL
            	setServerURLForFile();
            } else {
            	super.setURL(new URL(url));
            }
        }
        catch (MalformedURLException e)
        {
            // Not a URL, so it is treated as a path: first as given, then under the HTML root dir.
            // For example, "pages/a.html" becomes root + separator + "pages/a.html". A leading
            // slash or backslash adds no separator.
            String fileName = url;
            File file = new File(fileName);
            if (!file.exists())
            {
                String rootDir = BSConfig.getHtmlRootDir();
                if( !(fileName.startsWith("/") || fileName.startsWith("\\")) )
                    rootDir+=File.separator;
                fileName = rootDir + fileName;

                file = new File(fileName);
                if (!file.exists())
                {
                    throw new MalformedURLException(StringUtil.printf(Messages.getString("HTMLImporter.File_not_found"), url)); //$NON-NLS-1$
                }
            }

            //file exists. use it.
            URL u = file.toURL();
            // Stored in file: URL form so getStrippedURL can compare it with the root dir URL.
            currentURL = u.toString();
            isFileURL = true;
            setServerURLForFile();
            
        }
    }

    private void setServerURLForFile()
    {
        URL serverURL;
        try {
        	// An unparsable server URL, such as the empty default, leaves the superclass with
        	// a null URL.
        	serverURL = new URL(getServerURL());
        } catch (MalformedURLException ee) {
        	serverURL = null;
        }
        super.setURL(serverURL);
    }
    
    /**
     * returns the url that was set before any mapping for local files.
     */
    public String getURL() {
    	return currentURL;
    }
    
    
    /**
     * Setting this true will have full HTML parsing done during doc ingestion.  default is true
     * @see com.valvatia.util.parser.FastHTMLParser#parseHTML(java.io.Reader, IXml, boolean)
     */
    @Override
    public void setParseAll(boolean b) {
    	super.setParseAll(b);
    	// Kept locally for file imports; the superclass uses its copy for http imports.
    	parseFully = b;
    }
    public boolean getParseAll() {
    	return parseFully;
    }

    
    /**
     * Get rid of the App context for fetching URLs when Convert URLs is true.
     */
    public void setOmitAppContext(boolean b) {
    	omitAppContext = b;
    }
    public boolean getOmitAppContext() {
    	return omitAppContext;
    }
    
    public void setAddBaseTag(boolean f) {
    	addBaseTag = f;
    }
    public boolean getAddBaseTag() {
    	return addBaseTag;
    }

    

    public void setConvertURLs(boolean b) {
    	convertURLs = b;
    }
    public boolean getConvertURLs() {
    	return convertURLs;
    }
    public void setAbsoluteURLs(boolean b) {
    	absoluteURLs = b;
    }
    public boolean getAbsoluteURLs() {
    	return absoluteURLs;
    }
    public void setServerURL(String newServerURL) {
    	serverURL = newServerURL;
    }
    public String getServerURL() {
    	return serverURL;
    }
    public void setUseServerURLCode(boolean b) {
    	useServerURLCode = b;
    }
    public boolean getUseServerURLCode() {
    	return useServerURLCode;
    }
    public void setAppContext(String ctx) {
    	appContext = ctx;
    }
    public String getAppContext() {
    	return appContext;
    }
    
    public boolean getUseURLMapperForContextURL() {
    	return useURLMapperForContextURL;
    }
    public void setUseURLMapperForContextURL(boolean flag) {
    	useURLMapperForContextURL = flag;
    }
    public String getCodeToCalculateContextURL() {
    	if (useURLMapperForContextURL)
    		return FETCH_CONTEXT_URL_USING_URLMAPPER_CODE;
    	return FETCH_CONTEXT_URL_CODE;
    }
    /**
	 * convert URLs.
	 */
	public void convertURLs(IXml pageData) {
    	parser.doURLConversion(pageData);
	}

	public void generateDependencies(IXml pageData, List dependencies) {
    	parser.generateDependencies(pageData, dependencies);
	}
    
    /**
     * Set an instance of a processor that will be applied to the document after parsing.
     */
    public void setLinkProcessor(BaseLinkProcessor processor)
    {
        this.processor = processor;
    }

    public BaseLinkProcessor getLinkProcessor()
    {
        return processor;
    }
    
    /**
     * Helper for URL Converter to figure out whether to generate server code in the links.
     */
	public boolean isLocalImport() {
		//the import is local if the url starts with the servername.
		if (isFileURL)
			return true;
		// This is a plain prefix test, so an empty serverURL counts every non-null URL as local.
		if ( serverURL == null || getURL() == null || !getURL().startsWith(serverURL))
			return false;
		return true;
	}

	
	public static String getServerURL(WebAppAccess webAppAccess) {
		if (webAppAccess == null)
			return "";
		// Trailing slash removed, for example "/ctx/" becomes "/ctx", so callers can append
		// "/path".
		String url = webAppAccess.getURLMapper().getStaticContentURL("", null);
		if (url == null)
			return "";
		//strip trailing /
		if (url.charAt(url.length() - 1) == '/')
			url = url.substring(0, url.length() - 1);
		return url;
	}
	
	/**
	 * If the request was from a file, then whatever it was is replaced with the server url.  This returns what it should be according to the 
	 * serverURL.  This value is also given to BASE element if add base is true.
	 */
	public String getRuntimeURL() {
		String u = getStrippedURL();
		if (!isFileURL)
			return u;
		String srvr = serverURL;
		String sep = "";
		if (srvr.length() > 0 && srvr.charAt(srvr.length() - 1) != '/')
			sep = "/";
		return StringUtil.strcat(srvr, sep, u);
	}

	/**
	 * get the URL without a query string; for local files, the path relative to the HTML root directory.
	 */
	public String getStrippedURL() {
		String url = getURL();
		if (isFileURL)
		{
			try
			{
				File rootDir = new File(BSConfig.getHtmlRootDir());
				String rootURL = rootDir.toURL().toString();
				// The root prefix is compared case-insensitively. A file under the HTML root
				// yields its root-relative path.
				if (url.toLowerCase().startsWith(rootURL.toLowerCase())) {
					return url.substring(rootURL.length());
				}
				
				//strip to last piece
				int iSlash = url.lastIndexOf('/');
				int iBackslash = url.lastIndexOf('\\');
				// Outside the root only the last segment is kept, with its leading slash, for
				// example "/a.html". Any exception leaves the full URL.
				if (iSlash > 0 || iBackslash > 0) {
					if (iBackslash > iSlash)
						url = url.substring(iBackslash);
					else
						url = url.substring(iSlash);
				}
			} catch(Exception e) {
				//not this.
			}
			return url;
		} else {
			//strip off query string
			int iquery = url.indexOf('?');
			if (iquery < 0)
				return url;
			return url.substring(0, iquery);
			
		}
	}
	/**
	 * Returns the tag.  Creates it if needed.
	 * @param tag - name of tag to look for.
	 * @param wrapContent - if we need to insert it, then if true, wrap the existing element, if false, insert as the first element within the top level element.
	 * @return the tag.
	 */
	private static IXml getTopTag(IXml element, String tag, boolean wrapContent) {
		// Names are matched case-insensitively on the element itself but exactly in the descendant
		// search.
		if (element.getName().equalsIgnoreCase(tag))
			return element;
		IXml han = element.findElement(StringUtil.strcat("//", tag));
		if (han != null)
			return han;
		//missing!
		han = XmlUtil.create(tag);
		IXml child1 = element.getFirstChildElement();
		if (child1 == null)
			element.addChildElement(han);
		else if (wrapContent )
		{
			han.moveContent(element);
			element.addChildElement(han);
		} else
			element.insertBefore(han, child1);
		return han;
	}
	
	/**
	 * This function will create a reader given an input stream.
	 * If "valvatia.imported.html.detectEncoding" is not true, we will just use the encoding from
	 * "valvatia.imported.html.defaultEncoding", or the OS default encoding if that is empty.
	 * 
	 * Otherwise we ask the detector API to procedurally figure it out based on the bytes of the file.
	 * If not determined, then we just use the default encoding. 
	 * 
	 * Returns the reader.
	 */
	private Reader getReaderWithDefaultEncoding(InputStream in) {
		// Any failure, including an unusable encoding name, is rethrown as WrappedException.
		try {
			boolean detectEncoding = BSConfig.getPropertyBoolean("valvatia.imported.html.detectEncoding");

			String defaultEncoding = BSConfig.getProperty("valvatia.imported.html.defaultEncoding", null);
			if (!detectEncoding) {
				if (StringUtil.isEmpty(defaultEncoding)) {
					return new InputStreamReader(in);
				} else {
					return new InputStreamReader(in, defaultEncoding);
				}			
			}
			
			// Detection needs all bytes, so the whole stream is buffered in memory and closed
			// here. The returned reader reads from that copy.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];

			int n; 
			while ( (n = in.read(buf)) > 0) {
				baos.write(buf,0,n);
			}
			in.close();
			
			byte[] bytes = baos.toByteArray();
			// The configured default is passed as a hint and is also the fallback when detection
			// returns nothing.
			String encoding = DetectCharacterEncoding.getInstance().getEncodingForHTML(bytes, defaultEncoding);
			if (StringUtil.isEmpty(encoding)) {
				encoding = defaultEncoding;
			}
			String str = StringUtil.isEmpty(encoding) ? new String(bytes) : new String(bytes, encoding);
			
			return new java.io.StringReader(str);
		} catch (Exception e) {
			throw new WrappedException(e);
		}
	}
	
    /**
     * HTML URL Converter/dependency finder implemented as a Delegate on HTML Parser
     */
	class Parser extends HTMLParsingService 
	{
	  

		private boolean makeDeps = false;
		private List depsList = null;
			
	    
	    public void doURLConversion(IXml pageData) {
	    	// Prepends a scriptlet that sets _bowStServerURL once per page. Converted links then
	    	// start with that variable, through getServerURL below.
	    	boolean omit = omitAppContext;
	    	if (useServerURLCode) {
	    		String url = null;
	    		if (omitAppContext) {
	    			// "\"\"" is a Java empty-string literal, so links become server-relative.
	    			url = absoluteURLs ? FETCH_ABSOLUTE_SERVER_URL_CODE : "\"\"";
	    		} else {
	    			url = absoluteURLs ? FETCH_ABSOLUTE_CONTEXT_URL_CODE : getCodeToCalculateContextURL();
	    		}
	    		url = StringUtil.strcat(CALCULATE_SERVER_PREFIX, url, CALCULATE_SERVER_SUFFIX);
	    		IXml calcCode = XmlUtil.createRawTextElement(url);
	    		pageData.insertBefore(calcCode, pageData.getFirstChildElement());
	    		// The scriptlet value already covers the context choice, so this conversion
	    		// omits the context.
	    		omit = true;
	    	}
	    	
	    		// pageData must be a TaggedData; any other IXml fails with ClassCastException.
	    		TaggedData tdIn = (TaggedData) pageData; 
	    		String url = getStrippedURL();
	    		convertRelativeURLs( tdIn, url, omit);
	    }
	    
	    @Override
	    protected String getApplicationContextPath() {
	    	if (appContext != null)
	    		return appContext;
	    	return super.getApplicationContextPath();
	    }
	    
	    @Override
	    protected String getServerURL() {
	    	if (useServerURLCode) {
	    		return GET_SERVER_URL_CODE;
	    	}
	    	return serverURL;
	    }
	    
		@Override
		protected String ConvertRelativeToAbsoluteURL(String sServerURLIn, String sBaseURLIn, String sRelativeURLIn, boolean omitAppContext) {
			// Dependencies are recorded only inside generateDependencies, as the relative URL
			// before conversion.
			if (makeDeps)
			{
				depsList.add(sRelativeURLIn);
			} 
			return super.ConvertRelativeToAbsoluteURL(sServerURLIn, sBaseURLIn, sRelativeURLIn, omitAppContext);
		}
	   
	    /**
	     * This also runs the full conversion, so pageData is modified and may gain the scriptlet.
	     */
	    public void generateDependencies(IXml pageData, List dependencies) {
	    	makeDeps = true;
	    	depsList = dependencies;
	    	doURLConversion(pageData);;
	    	makeDeps = false;
	    	depsList = null;
	    }
	    



	    @Override
	    protected String ReplaceRelativeURLsInAttribValue(String sServerURLIn, String sBaseURLIn, String stringIn, boolean omitAppContext) {		
		     // do regular conversion
			if (!stringIn.startsWith(sServerURLIn)) {
				stringIn = super.ReplaceRelativeURLsInAttribValue(sServerURLIn, sBaseURLIn, stringIn, omitAppContext); 
			}
				
			if (stringIn != null && stringIn.startsWith(sServerURLIn)) {
				String tail = stringIn.substring(sServerURLIn.length());
				// For example, "<%= _bowStServerURL %>//img/a.gif" collapses to a single slash
				// after the prefix.
				if (tail.startsWith("//")) {
					//in some cases, the relative url starts with a "/", and then we end up with two slashes. Instead, just blow it away and use one.
					tail = tail.substring(1);
					stringIn = StringUtil.strcat(sServerURLIn, tail ); 
				}
				
			} 
			return stringIn;
	    }
	}
}
