/*
 * Reads HTML from an http or https URL, a file path, a path under the configured HTML root, or an
 * inline HTMLString input, and parses it with FastHTMLParser into a TaggedData tree under an
 * "HTMLData" output element. execute checks whether file: URLs are allowed and calls getPage,
 * which gets a Reader from getReader and builds a placeholder map. getPage then parses, inserts a
 * BASE tag when one is missing, and, when requested, rewrites relative URLs to absolute ones. The
 * URL rewriting helpers read static sets of attribute names and file extensions.
 * InitAbsoluteUrlStatics fills those sets once, under a class lock, and convertRelativeURLs calls
 * it before any scan uses them.
 */
package com.valvatia.services;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.security.UserProfile;
import com.valvatia.services.base.BaseService;
import com.valvatia.services.base.ITaggedData;
import com.valvatia.services.base.MissingInputException;
import com.valvatia.services.base.OutputTaggedData;
import com.valvatia.services.base.Service;
import com.valvatia.services.base.ServiceException;
import com.valvatia.services.base.TaggedData;
import com.valvatia.services.base.TreeWalker;
import com.valvatia.util.StringUtil;
import com.valvatia.util.parser.FastHTMLParser;
import com.valvatia.util.parser.ParserException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class HTMLParsingService extends BaseService {

	//For debugging static methods in this class
	private static final boolean DEBUG_CLASS = false;

	/**
	 * Separator for Placeholders strings. StringTokenizer treats it as a delimiter character and
	 * skips empty tokens, so "a==b" yields two tokens, not three.
	 */
	static final String PLACEHOLDERSTRINGDELIM = "=";	

	/**
	 * Returns false when either argument is null or on a ServiceException, which is also reported
	 * and logged. Throws MissingInputException when neither URL nor HTMLString gives a reader.
	 */
	public boolean execute( ITaggedData inputs,
							OutputTaggedData outputs )
		  throws MissingInputException
	{

		//Check for NULL input data
		if ( inputs == null || outputs == null )
		{
			return false;
		}


		try
		{
			// Added to outputs before anything is read, so the element stays in outputs even when
			// getPage fails.
			TaggedData td     = outputs.addElement("HTMLData");
			// file: URLs are honoured only for a session user holding the configured role. For all
			// other users, getReader resolves them under the HTML root.
			boolean allowFileURLs = checkAllowFileURLs();
			// getPage returns null only when getReader returned null, that is when URL is empty
			// and HTMLString is absent.
			TaggedData result = getPage( inputs, td, allowFileURLs );

			if (result == null)
			{
				throw new MissingInputException("URL or HTMLString");
			}

			//See if there is an alternate encoding set
			String encoding = inputs.getElementTextValue("Encoding");
			// Recorded only after a successful parse. It goes into the request context as a named
			// value, which other code reads.
			if ( encoding != null && encoding.length() > 0 )
			{
				//Set the forced encoding parameter
				serviceContext.getRequestContext().setNamedValue("Bow_ForcedEncoding", encoding );
			}

			//We completed successfully
			return true;
		}
		catch ( MissingInputException x )
		{
			// Caught before ServiceException so that it propagates to the caller instead of being
			// logged and turned into a false result.
			throw x;
		}
		catch ( ServiceException x )
		{
			//Handle any unusual error conditions
			handleServiceError( "Fatal Error", x, outputs);

			//Log any other messages as failures
			LogEvent.writeLogEntry(LOG_ERR_FLAGS , x);

			//Indicate execution failure
			return false;
		}
	}

	/** Returns a Reader that should be used as the source of HTML text for processing **/
	public Reader getReader( ITaggedData inputs, boolean allowFileURLs) throws ServiceException
    {
        // Stays null when URL is empty and HTMLString is absent. getPage treats null as missing
        // input.
        Reader reader = null;

        // A non-empty URL takes precedence, and HTMLString is consulted only when URL is null or
        // empty.
        String urlStr = inputs.getElementTextValue("URL");
        if (urlStr!= null && urlStr.length() != 0)
        {
	        // pick up encoding if any
	        String encoding = inputs.getElementTextValue("Encoding");

	        //normalize slashes and trim
	        urlStr = urlStr.replace('\\','/').trim();

            // Anything without an http: or https: prefix is read as a local file, either as an
            // allowed file: URL or relative to server.htmlRoot.
            if ( ! urlStr.startsWith("http:") && !urlStr.startsWith("https:") )
            {
               	String fileURL = urlStr;

               	// a file url
                if ( urlStr.startsWith("file:") && allowFileURLs )
                {
                    int slashslash = urlStr.indexOf("//");
                    if (slashslash >0)
                    {
                    	fileURL = urlStr.substring(slashslash +2);
                    }

                }
                else
                {
                	// this is a server relative url, so get HTML root..
                    String baseHTMLPath = BSConfig.getProperty("server.htmlRoot");
	                // deal with the relative path starting with a "/"
	                fileURL = baseHTMLPath;
	                // Avoids a doubled separator. With root "/www", both "docs/a.htm" and
	                // "/docs/a.htm" resolve to "/www/docs/a.htm" where the separator is "/".
	                if(!urlStr.startsWith("/"))
                    {
    	                fileURL += File.separator;
	                }
					fileURL += urlStr;

	                // the resolved file must stay within the HTML root
	                if ( !isInsideFolder( baseHTMLPath + File.separator, fileURL ) )
	                {
	                	String sMsg = "HTMLParsingService can't find specified file: " + fileURL;
	                	throw new ServiceException(sMsg);
	                }
                }


                try
                {
                	//open a stream to the file
                	if( encoding == null || encoding.length() == 0 )
                	{
	                    // With no Encoding input, FileReader decodes with the platform default
	                    // charset.
	                    reader = new FileReader(fileURL);
                	}
                	else
                	{
                		// The stream is opened before the charset name is checked. The catch below
                		// therefore has to close it when the name is rejected.
                		FileInputStream fis = new FileInputStream(fileURL);
                		InputStreamReader isr;
                		try
                		{
                			isr = new InputStreamReader(fis, encoding);
                		}
                		catch ( UnsupportedEncodingException e )
                		{
                			try
                			{
                				fis.close();
                			}
                			catch ( IOException ioe )
                			{
                			}
                			// Rethrown so that the outer catch turns it into a ServiceException
                			// naming the encoding.
                			throw e;
                		}

                		reader = isr;
                	}
                }
                catch (FileNotFoundException fnfe)
                {
                	String sMsg = "HTMLParsingService can't find specified file: " + fileURL;
                  	throw new ServiceException(sMsg);
                }
                catch ( UnsupportedEncodingException unsupE)
                {
                    String strMessage = "Unsupported Encoding in HTMLParsingService: " + encoding;
                    throw new ServiceException( strMessage );
                }
            }
            else  // HttpUrlConnection case..
            {
                try
                {
                    URL url = new URL(urlStr);
                    URLConnection urlC = url.openConnection();

                    // Only HTTP connections get credentials, proxy authentication and the status
                    // check. Other connection types are read directly.
                    if( urlC instanceof HttpURLConnection )
                    {
                        HttpURLConnection hurlC = (HttpURLConnection)urlC;

                        // check if we have user and password
                        String user = inputs.getElementTextValue("Username");
                        String password = inputs.getElementTextValue("Password");
                        // An Authorization header is sent only when both the user name and the
                        // password are non-empty. Its value is built by HTTPUtil.createAuthString.
                        if( user != null && user.length() > 0 &&
                            password != null && password.length() > 0 )
                        {
                            String auth = HTTPUtil.createAuthString(user,password);
                            urlC.setRequestProperty("Authorization",auth);
                        }

                        if( HTTPUtil.isUsingProxyAuth() )
                        {
                            HTTPUtil.setProxyAuth(hurlC);
                        }

                        //check if the return status is OK
                        int responseCode = hurlC.getResponseCode();
                        // Any status other than exactly 200 fails, including other 2xx codes. The
                        // message uses the server's reason phrase and the URL.
                        if( responseCode != 200 )
                        {
                            throw new ServiceException(
                              "HTMLParsingService got a http status of '" + hurlC.getResponseMessage()
                                + "' while trying to connect to '" + url.toExternalForm());
                        }
                    }

					//open a stream to the server
                    InputStreamReader isr;
                    // Without an Encoding input, the response is decoded with the platform default
                    // charset, whatever the server declares.
                    if ( encoding == null || encoding.length() ==0)
                    	isr = new InputStreamReader( urlC.getInputStream() );
                    else
                    {
                    	isr = new InputStreamReader( urlC.getInputStream() ,encoding );
                    }

                    reader = new BufferedReader( isr );


                }
                catch ( MalformedURLException malFormedURLExcep)
                {
                    String strMessage = "Malformed URL in HTMLParsingService: " + urlStr;
                    throw new ServiceException( strMessage );
                }
                catch ( UnsupportedEncodingException unsupE)
                {
                    String strMessage = "Unsupported Encoding in HTMLParsingService: " + encoding;
                    throw new ServiceException( strMessage );
                }
                catch ( IOException ioExcep)
                {
                    // This covers connection failures as well as errors from getResponseCode and
                    // getInputStream.
                    throw new ServiceException(
                      "Unhandlable IOException in HTMLParsingService: "
                        + urlStr + " - " + ioExcep.getMessage());
                }
            }
        }
        else
        {
	        // Reached only when URL is null or empty. An empty HTMLString still produces a reader
	        // over empty text, so getPage does not return null.
	        String htmlStr = inputs.getElementString("HTMLString");
	        if( htmlStr != null )
	        	reader = new StringReader(htmlStr);
        }
        return reader;
    }

	//Get the entire page
	public TaggedData getPage( ITaggedData inputs ) throws ServiceException
	{

		// A fresh parent is used and file: URLs are refused. The result is that parent filled with
		// the page, or null when there is no input.
		TaggedData td = new TaggedData();

		return getPage( inputs, td, false );
	}

	/**
	 * Returns tdParent, or null when getReader finds no input. With ParseAll set, the page is
	 * parsed into a separate tree that is added as a child of tdParent. Otherwise it is parsed
	 * straight into tdParent.
	 */
	public TaggedData getPage( ITaggedData inputs, TaggedData tdParent, boolean allowFileURLs ) throws ServiceException
	{

		Reader reader = getReader( inputs, allowFileURLs );
		TaggedData tdLocal = new TaggedData();

		if ( reader != null )
		{
			//If this parameter is set the HTML is parsed into a separate tree that is
			//attached to the parent afterwards
			boolean bParseAll = inputs.getElementBoolean("ParseAll");
			//Otherwise we parse straight into the parent tree
			if ( !bParseAll )
			{
				tdLocal = tdParent;
			}

			try {

				// An explicit Placeholders list is rebuilt by getPlaceholderInfo, wrapped in a new
				// "extra" element, and that element feeds the map. Without the list, the map is
				// built from the inputs themselves.
				TaggedData placeholderInfo = getPlaceholderInfo(inputs);
				Map placeholderMap = null;
				if (placeholderInfo != null)
				{
					TaggedData extra = new TaggedData("extra", false);
					extra.addElement(placeholderInfo);
					placeholderMap = FastHTMLParser.getMapFromTaggedData(extra);
				}
				else
				{
					placeholderMap = FastHTMLParser.getMapFromTaggedData(inputs);
				}

				FastHTMLParser parser = new FastHTMLParser();

				parser.parseHTML(reader, tdLocal, bParseAll, placeholderMap);

				// Insert <BASE> tag if specified
				addBaseTag( inputs, tdLocal );

				// Either flag turns on conversion. It is skipped when the tree has no children.
				boolean convertToAbsolute = inputs.getElementBoolean("AbsoluteURLs") ||
											inputs.getElementBoolean("ConvertURLs");

				if ( convertToAbsolute && tdLocal != null && tdLocal.hasChildren() )
				 {
				 	boolean omitAppContext = inputs.getElementBoolean("OmitAppContext");
				 	// The raw URL input is passed through, and convertRelativeURLs drops any query
				 	// string itself.
				 	String userDefinedURL = inputs.getElementTextValue("URL");
				 	convertRelativeURLs( tdLocal, userDefinedURL, omitAppContext );
				}

			} catch (IOException e) {

				throw new ServiceException("Unhandlable IOException:" + e.getMessage());

			} catch (ParserException e) {

				throw new ServiceException("Error parsing HTML: " + e.getMessage());

			} catch (Exception e) {

				// Also wraps the RuntimeException that getPlaceholderInfo throws for a malformed
				// placeholder string.
				throw new ServiceException("General exception caught while parsing/converting HTML: " + e.getMessage());

			} finally {
				try {
					// The reader is closed whether parsing succeeded or failed. A failure to close
					// is only logged as a warning.
					reader.close();
				} catch (IOException io) {
					LogEvent.writeLogEntry(LOG_WARN_FLAGS, io);
				}
			}

		    // Attach the parsed data to the passed in TaggedData
			if( bParseAll ) {
				// Only in ParseAll mode is the separate tree attached. Otherwise tdLocal already
				// is tdParent.
				tdParent.addElement(tdLocal);
		    }

			return tdParent;
		}
		else return null;

	}

	/**
	 * Both paths are made canonical, which resolves ".." and symbolic links. The check then walks
	 * up the parents of the file until one equals the base. For example, with base "/www", the
	 * path "/www/../etc/x" becomes "/etc/x", whose parents "/etc" and "/" never match, so the
	 * result is false. The result is also false when canonicalisation throws.
	 */
	private static boolean isInsideFolder( String basePath, String filePath )
	{
		try
		{
			File base = new File(basePath).getCanonicalFile();
			for ( File f = new File(filePath).getCanonicalFile(); f != null; f = f.getParentFile() )
			{
				if ( f.equals(base) )
					return true;
			}
		}
		catch ( IOException e )
		{
			return false;
		}
		return false;
	}

	/**
	 * All of the following are required: the configured role property, a profile in the session, a
	 * Roles element with child values, and one value equal to the role, compared case-sensitively.
	 */
	private boolean checkAllowFileURLs()
	{
		// If they have no special role, disallow file URLs
		String role = BSConfig.getProperty("valvatia.settings.allowParsingFileURLRole");
		if (role == null)
			return false;

		// If no user profile, disallow file URLs
		UserProfile up = new UserProfile();
		TaggedData td = up.getProfileFromSession(session);
		if ( td == null)
			return false;

		// If no roles in user profile, disallow file URLs
		TaggedData tdRoles = td.getElement("Roles");
		if ( tdRoles == null)
			return false;

		String [] roles = tdRoles.getChildrenElementTextValues();
		if (roles == null)
			return false;

		// Loop through roles and allow file URLs if logged in user has the specified role
		for (int i = 0; i < roles.length; i++)
		{
			if ( role.equals( roles[i]))
				return true;
		}

		return false;
	}


	/**
	 * Insert a <BASE> tag into parsed HTML tree if specified.
	 * Defaults to within the HEAD tag, if present.
	 *
	 * If the URL is not absolute, a local base tag is added instead when the
	 * input 'ApplyLocalBase' is 'true'.
	 *
	 * @param inputs is the set of PropertyValues in our TaggedData
	 * @param page is the tree present after HTML is parsed
	 *
	 */
	private void addBaseTag(ITaggedData inputs, TaggedData page) throws MalformedURLException
	{
		// Does nothing when the page already has a BASE element or there is no URL. Any exception
		// is logged rather than thrown, so a failure here never aborts the parse.
		String baseStr = "BASE";

		try {
			String urlStr = inputs.getElementTextValue("URL");

			String baseAttrKey = null;
			String baseAttrVal = null;

			if (page.getElement(baseStr) == null && urlStr != null)
			{
				// This helps ensure the urlStr is really a URL
				int i = urlStr.indexOf("://");
				// Without "://" the URL is treated as local. A local base is added only when
				// ApplyLocalBase is "true" in any letter case.
				if (i == -1)
				{
					String tmp;
					if ((tmp = inputs.getElementTextValue("ApplyLocalBase")) == null || !tmp.equalsIgnoreCase("true"))
						return;

					// If "true", apply a local base
					baseStr = "LDT:LocalBase";
					baseAttrKey = "lBaseRelPath";

					// "docs/a.htm" gives lBaseRelPath "docs/". A URL with no slash adds the tag
					// without the attribute.
					if (urlStr.lastIndexOf("/") != -1)
						baseAttrVal = urlStr.substring(0, urlStr.lastIndexOf("/") + 1);
				}
				else
				{
					baseAttrKey = "href";

					String s = urlStr.substring(i + 3);
					if (s.lastIndexOf("/") == -1)
						baseAttrVal = urlStr + "/";
					else
						baseAttrVal = urlStr.substring(0, urlStr.lastIndexOf("/") + 1);
				}

				// Optimize finding place to add BASE tag.  If HEAD tag exists (assume only one) we'll
				// make that the parent.  Else we'll add a HEAD tag and make that the parent.
				TaggedData tdHead = page.getElement("HEAD");
				// The first HEAD element found is used. When there is none, a HEAD is placed under
				// HTML, ahead of BODY when BODY exists.
				if (tdHead == null)  // If no HEAD tag
				{
					tdHead = new TaggedData("HEAD");							// create a HEAD tag
					TaggedData tdHtml = page.getElement("HTML");
					TaggedData tdBody = page.getElement("BODY");
					if( tdBody != null  )
						tdHead = tdHtml.insertBefore(tdHead, tdBody);			// Add it before BODY
					else
						tdHead = tdHtml.addElement("HEAD");		// Add head to parents children
				}

				//Insert the BASE tag as the first child of the HEAD tag
				TaggedData tdFirst = (TaggedData)tdHead.getFirstChild();  // If first child exists
				TaggedData tdBase;
				if( tdFirst == null )
					tdBase = tdHead.addElement(baseStr);			// Add BASE to HEAD
				else
				{
					tdBase = new TaggedData( baseStr );
					tdBase = tdHead.insertBefore( tdBase, tdFirst );	// Insert this before first child
				}

				// The attribute is left unset only in the local case where the URL has no slash.
				if( baseAttrKey != null && baseAttrVal != null )
					tdBase.setAttribute(baseAttrKey, baseAttrVal); // Add URL as attribute
			}
		} catch (Exception x) {
			LogEvent.writeLogEntry(LOG_ERR_FLAGS , x);
		}
	}

	/**
	 * Each child's text must split on "=" into 3 tokens (definition, name, location) or 6 tokens
	 * (definition, name, start position, start location, end position, end location). For example,
	 * "def=Title=HEAD" adds a named placeholder at location "HEAD". Any other count throws, which
	 * aborts the whole list. Returns null when there is no Placeholders element.
	 */
	private TaggedData getPlaceholderInfo(ITaggedData result)
	{
		TaggedData placeholderList = result.getExactElement("Placeholders");
		if (placeholderList != null)
		{
			TaggedData placeholderInfo = new TaggedData("PlaceholderInfo", true);
			for (TaggedData placeholder = placeholderList.getFirstElementChild();
				 placeholder != null;
				 placeholder = placeholder.getNextElementSibling())
			{
				String placeholderString = placeholder.getElementTextValue();
				StringTokenizer st = new StringTokenizer(placeholderString, PLACEHOLDERSTRINGDELIM);
				int numTokens = st.countTokens();
				String name;
				String location;
				if (numTokens == 3)
				{
					st.nextToken(); //Consume definition
					name = st.nextToken();
					location = st.nextToken();
					addName(placeholderInfo, name, location);
				}
				else if (numTokens == 6)
				{
					String startPosition;
					String startLocation;
					String endPosition;
					String endLocation;
					st.nextToken(); //Consume definition,
					name = st.nextToken();
					startPosition = st.nextToken();
					startLocation = st.nextToken();
					endPosition = st.nextToken();
					endLocation = st.nextToken();
					addSpan(placeholderInfo, name, startLocation, startPosition, endLocation, endPosition);
				}
				else
				{
					RuntimeException e = new RuntimeException("ImportHTMLFeatureCreator:: Unexpected number of tokens in PlaceholderString:" + numTokens + ",'" + placeholderString + "'");
					LogEvent.writeLogEntry( 1 << 10 | 1 << 1, e);
					throw e;
				}
			}
			return placeholderInfo;
		}
		else
            return null;
	}


	private void addName(ITaggedData placeholderInfo, String name, String location)
	{
		TaggedData placeholder = placeholderInfo.addElement("Placeholder");
		placeholder.addElementWithText("NAME", name);
		placeholder.addElementWithText("Location", location);
	}

	/**
	 * When both ends share a location, one Placeholder holds both START and END. Otherwise each
	 * end gets its own Placeholder with its own Location. Positions are stored in lower case in
	 * either form.
	 */
	private void addSpan(ITaggedData placeholderInfo, String name,
						 String startLocation, String startPosition,
						 String endLocation, String endPosition)
	{
		if (startLocation.equals(endLocation))
		{
			TaggedData placeholder = placeholderInfo.addElement("Placeholder");
			TaggedData start = placeholder.addElementWithText("START", name);
			placeholder.addElementWithText("Location", startLocation);
			start.addElementWithText("POS", startPosition.toLowerCase());
			TaggedData end = placeholder.addElementWithText("END", name);
			end.addElementWithText("POS", endPosition.toLowerCase());
		}
		else
		{
			TaggedData placeholderStart = placeholderInfo.addElement("Placeholder");
			TaggedData start = placeholderStart.addElementWithText("START",name);
			placeholderStart.addElementWithText("Location", startLocation);
			start.addElementWithText("POS", startPosition.toLowerCase());

			TaggedData placeholderEnd = placeholderInfo.addElement("Placeholder");
			TaggedData end = placeholderEnd.addElementWithText("END",name);
			placeholderEnd.addElementWithText("Location", endLocation);
			end.addElementWithText("POS", endPosition.toLowerCase());
		}
	}

	/**
	 * Each call returns a new, separate instance.
	 */
	public Service newInstance() throws InstantiationException, IllegalAccessException
	{
		return new HTMLParsingService();
	}

	public final long LOG_ERR_FLAGS = 1 << 24 | 1 << 10 | 1 << 3;
	public final long LOG_DBG_FLAGS = 1 << 24 | 1 << 10 | 1 << 1;
	public final long LOG_WARN_FLAGS = 1 << 24 | 1 << 10 | 1 << 2;


	// ABSOLUTE REFERENCE FIXUP CODE

	protected static boolean bStaticsInitialized = false;
	/**
	 * These sets are shared by all instances and are empty until InitAbsoluteUrlStatics fills
	 * them. Extensions are stored in upper case and attribute names in lower case, and lookups
	 * rely on that.
	 */
	protected static HashSet FiletypesForUrlReplacement = new HashSet(25);
	protected static HashSet AttributesForUrlReplacement = new HashSet(12);
	protected static HashSet TagsForUrlReplacement = new HashSet(12);

	// Attributes whose values may hold URLs
	protected final String[] sAttributesForUrlReplacement = { "action", "background", "classid", "codebase", "data",
			"src", "dynsrc", "href", "lowsrc", "pluginspace", "url", "usemap" };

	// File extensions that mark a URL inside free text
	protected final String[] sKnownFileTypes = { ".HTM", ".HTML", ".HTC", ".HTA", ".GIF", ".JPG", ".JAR", ".EXE", ".PSP",
			".JS", ".ASP", ".XML", ".XSL", ".XSD", ".XDR", ".DTD", ".CSS", ".PDF", ".VBS", ".DLL" };

	/**
	 * The flag is read and set only inside the class lock, so the sets are filled exactly once
	 * even when instances run concurrently. The source arrays are instance fields, but they hold
	 * the same values in every instance.
	 */
	public void InitAbsoluteUrlStatics()
	{
		synchronized ( HTMLParsingService.class )
		{
		if ( !bStaticsInitialized )
		{
			int i;
			for ( i = 0; i < sAttributesForUrlReplacement.length; i++ )
			{
				AttributesForUrlReplacement.add( sAttributesForUrlReplacement[i] );
			}
			for ( i = 0; i < sKnownFileTypes.length; i++ )
			{
				FiletypesForUrlReplacement.add( sKnownFileTypes[i] );
			}
			bStaticsInitialized = true;
		}
		}
	}

	/**
	 * Finds a base URL and server URL and then visits every node. HTMLCONTENT nodes have their
	 * text rewritten. On all other nodes, attributes named in the URL attribute set are rewritten.
	 * The attribute match is case-sensitive against lower-case names.
	 */
	protected void convertRelativeURLs( TaggedData tdIn, String urlIn, boolean omitAppContext )
	{
		// Drop any query string from the page URL
		if ( urlIn != null )
		{
			int iq = urlIn.indexOf('?');
			// A '?' at index 0 is kept, because only a query after some path is cut.
			if ( iq > 0 )
				urlIn = urlIn.substring(0, iq);
		}

		InitAbsoluteUrlStatics();

		// Use the href of an existing BASE tag, if any
		String baseURL = "";
		// The BASE element is looked up under three paths in turn. An empty href falls through to
		// deriving the base from the page URL.
		TaggedData tdBase = tdIn.getExactElement("HTML/HEAD/BASE");
		if ( tdBase == null )
			tdBase = tdIn.getExactElement("HTMLData/HTML/HEAD/BASE");
		if ( tdBase == null )
			tdBase = tdIn.getElement("HEAD/BASE");
		if ( tdBase != null )
			baseURL = tdBase.getAttribute("href");

		// Otherwise derive the base from the page URL
		String userEnteredBaseURL = "/";
		if ( baseURL.length() == 0 )
		{
			if ( urlIn != null && urlIn.length() > 0 )
			{
				urlIn = urlIn.replace('\\', '/');
				int index = urlIn.lastIndexOf('/');
				if ( index >= 0 )
				{
					// The last slash belongs to "://", so the URL has no path
					int q = urlIn.indexOf("://");
					if ( index == q + 2 )
						userEnteredBaseURL = urlIn;
					else
						userEnteredBaseURL = urlIn.substring(0, index + 1);
				}
			}

			// The case-insensitive "http" test also covers https. Other values are made
			// server-absolute, so "docs/" becomes the session server URL plus "/docs/".
			if ( userEnteredBaseURL.length() > 4 && userEnteredBaseURL.substring(0, 4).equalsIgnoreCase("http") )
			{
				baseURL = userEnteredBaseURL;
			}
			else
			{
				if ( !userEnteredBaseURL.startsWith("/") )
					userEnteredBaseURL = "/" + userEnteredBaseURL;
				baseURL = getServerURL() + userEnteredBaseURL;
			}
		}

		// The server part is everything before the first slash after the protocol
		String serverURL = "";
		if ( baseURL.length() > 8 )
		{
			int i = baseURL.indexOf("/", 8);
			if ( i < 0 )
				serverURL = baseURL;
			else
				serverURL = baseURL.substring(0, i);
		}

		TreeWalker tw = new TreeWalker(tdIn);
		for ( TaggedData tdNext = tw.getNext(); tdNext != null; tdNext = tw.getNext() )
		{
			String sTagName = tdNext.getElementName();
			if ( !sTagName.equalsIgnoreCase("HTMLCONTENT") )
			{
				// Fix up URL attributes of the tag
				Iterator iter = tdNext.getAttributeNamesIterator();
				while ( iter.hasNext() )
				{
					String strAttribName = iter.next().toString();
					if ( AttributesForUrlReplacement.contains(strAttribName) )
					{
						String strAttribValue = tdNext.getAttribute(strAttribName);
						// Values starting with "javascript:" (any case, longer than 11 characters)
						// are left untouched.
						if ( strAttribName.equals("href") && strAttribValue.length() > 11
								&& strAttribValue.regionMatches(true, 0, "javascript:", 0, 11) )
							continue;
						tdNext.setAttribute( strAttribName,
								ReplaceRelativeURLsInAttribValue(serverURL, baseURL, strAttribValue, omitAppContext) );
					}
				}
			}
			else
			{
				// Fix up URLs found in raw content
				tdNext.setText( ReplaceRelativeURLsInString(serverURL, baseURL, tdNext.getText(), omitAppContext) );
			}
		}
	}

	/**
	 * Characters besides letters and digits that the scans accept as part of a URL. '=', quotes,
	 * spaces and '<' all end a URL.
	 */
	protected final String sGoodURLChars = "/\\_.$-@^#&?:%~+";

	/**
	 * Works in two passes. The first pass rewrites bare URLs that end in a known file extension.
	 * The second pass rewrites the values of URL attributes written in the text, such as
	 * src="...". A URL already made absolute in the first pass is left alone in the second,
	 * because ConvertRelativeToAbsoluteURL sees its protocol.
	 */
	protected String ReplaceRelativeURLsInString( String sServerURLIn, String sBaseURLIn, String stringIn,
			boolean omitAppContext )
	{
		// Leave JSP and script code untouched
		InclusionRange JSPCode = new InclusionRange(stringIn, "<%", "%>");
		// This match is case-sensitive, so only upper-case SCRIPT tags mark code to skip.
		InclusionRange JavaScriptCode = new InclusionRange(stringIn, "<SCRIPT", "</SCRIPT>");
		InclusionRangeSet literalCode = new InclusionRangeSet();
		literalCode.add(JSPCode);
		literalCode.add(JavaScriptCode);

		StringBuffer strReturn = new StringBuffer(8096);
		String absURL = null;
		int i = 0;
		int iOld = 0;
		int Len = stringIn.length();

		// First pass: find URLs ending in a known file extension
		i = stringIn.indexOf(".", iOld);
		// A dot at index 0, or as the last character, ends the first pass.
		while ( i > 0 && i + 1 < Len )
		{
			// Scan the extension
			int j = i + 1;
			char ch = stringIn.charAt(j);
			// Stops at the first character that is not a letter, digit or '_'. When the end is
			// reached, ch still holds the last character.
			while ( (Character.isLetterOrDigit(ch) || ch == '_') && ++j != Len )
				ch = stringIn.charAt(j);

			if ( ch != '/' && ch != '.' )
			{
				String fileExt;
				if ( j == Len )
					fileExt = stringIn.substring(i).toUpperCase();
				else
					fileExt = stringIn.substring(i, j).toUpperCase();

				if ( !FiletypesForUrlReplacement.contains(fileExt) )
				{
					if ( j == Len )
						break;
					i = stringIn.indexOf(".", j + 1);
					if ( i < 0 )
						break;
					continue;
				}

				// Scan back to the start of the URL
				int k = i - 1;
				ch = stringIn.charAt(k);
				while ( (Character.isLetterOrDigit(ch) || sGoodURLChars.indexOf(ch) >= 0) && ch != '=' )
				{
					// Stop after an encoded '=' ("%3D")
					if ( ch == '%' && k < i - 2 && stringIn.charAt(k + 1) == '3' && stringIn.charAt(k + 2) == 'D' )
					{
						k += 2;
						break;
					}
					// k becomes -1 when the URL starts the string. The substring then starts at 0,
					// and both skip checks return false for -1.
					if ( --k < 0 )
						break;
					ch = stringIn.charAt(k);
				}

				boolean doReplacement = true;
				// URLs inside <% %> or SCRIPT ranges, and URLs that are the value of a "?name=" or
				// "&name=" query argument, are copied unchanged.
				if ( literalCode.includes(k) || isArgToOuterURL(stringIn, k) )
					doReplacement = false;

				if ( doReplacement )
					absURL = ConvertRelativeToAbsoluteURL(sServerURLIn, sBaseURLIn, stringIn.substring(k + 1, j),
							omitAppContext);
				else
					absURL = stringIn.substring(k + 1, j);

				// When the back-scan reaches into text already emitted, the buffer is cut at the
				// first occurrence of the URL text so the URL is not written twice. When that text
				// is not found, nothing is cut.
				if ( k > iOld )
				{
					strReturn.append(stringIn.substring(iOld, k + 1));
				}
				else if ( iOld > 0 )
				{
					// The URL overlaps text already copied; cut it back
					String sTmp = strReturn.toString();
					int n1 = sTmp.indexOf(stringIn.substring(k + 1, j));
					if ( n1 >= 0 )
					{
						String sTmp2 = sTmp.substring(0, n1);
						strReturn.replace(0, strReturn.length(), sTmp2);
					}
				}
				strReturn.append(absURL);
				iOld = j;
				i = stringIn.indexOf(".", iOld);
			}
			else
			{
				// Skips past a dot that does not end a file name.
				i = stringIn.indexOf(".", j + 1);
				if ( i < 0 )
					break;
			}
		}
		strReturn.append(stringIn.substring(iOld, Len));

		// Second pass: fix up URL attributes written inside the text
		Len = strReturn.length();
		String stringIn2 = strReturn.toString();
		strReturn.replace(0, Len, "");
		iOld = 0;
		i = 0;
		Len = stringIn2.length();
		// Second pass: each '=' is checked to see whether the name before it (letters, digits,
		// '_', '-') is a URL attribute, compared in lower case. An '=' at index 0 ends the pass.
		i = stringIn2.indexOf("=", i);
		while ( i > 0 && i < Len )
		{
			// Scan back over the attribute name
			int j = i - 1;
			char ch = stringIn2.charAt(j);
			while ( (Character.isLetterOrDigit(ch) || ch == '_' || ch == '-') && --j >= 0 )
				ch = stringIn2.charAt(j);

			String attribName;
			if ( j < 0 )
				attribName = stringIn2.substring(0, i).toLowerCase();
			else
				attribName = stringIn2.substring(j + 1, i).toLowerCase();

			if ( !AttributesForUrlReplacement.contains(attribName) )
			{
				i = stringIn2.indexOf("=", i + 1);
			}
			else
			{
				boolean bHaveDelimitor = false;
				int k = i + 1;
				// Past the end, a space acts as a sentinel that stops the unquoted scan.
				char chDelim = k < Len ? stringIn2.charAt(k) : ' ';
				if ( chDelim != '\'' && chDelim != '"' )
				{
					ch = chDelim;
					while ( Character.isLetterOrDigit(ch) || sGoodURLChars.indexOf(ch) >= 0 )
					{
						k++;
						ch = k < Len ? stringIn2.charAt(k) : ' ';
					}
				}
				else
				{
					bHaveDelimitor = true;
					// i moves onto the opening quote, so the quote is copied with the text before
					// it. k stops on the closing quote, which stays in the text copied after the
					// value.
					i++;
					k++;
					ch = k < Len ? stringIn2.charAt(k) : chDelim;
					// An unterminated quote runs to the end of the text, where the sentinel equals
					// the delimiter.
					while ( ch != chDelim && ch != '\0' )
					{
						k++;
						ch = k < Len ? stringIn2.charAt(k) : chDelim;
					}
				}

				String sAbsURL = ReplaceRelativeURLsInAttribValue(sServerURLIn, sBaseURLIn,
						stringIn2.substring(i + 1, k), omitAppContext);
				if ( i > iOld )
					strReturn.append(stringIn2.substring(iOld, i + 1));
				strReturn.append(sAbsURL);
				iOld = k;
				i = stringIn2.indexOf("=", iOld);
			}
		}
		strReturn.append(stringIn2.substring(iOld, Len));
		return strReturn.toString();
	}

	/**
	 * Finds each URL-like run that contains a slash and converts it. When the value has no slash,
	 * a dot not at index 0 marks the run instead. For example, "images/a.gif" becomes the base
	 * plus "images/a.gif", and "a.gif" is found through its dot. Each search resumes after the
	 * previous run.
	 */
	protected String ReplaceRelativeURLsInAttribValue( String sServerURLIn, String sBaseURLIn, String stringIn,
			boolean omitAppContext )
	{
		// Leave JSP and script code untouched
		InclusionRange JSPCode = new InclusionRange(stringIn, "<%", "%>");
		InclusionRange JavaScriptCode = new InclusionRange(stringIn, "<SCRIPT", "</SCRIPT>");
		InclusionRangeSet literalCode = new InclusionRangeSet();
		literalCode.add(JSPCode);
		literalCode.add(JavaScriptCode);

		StringBuffer strReturn = new StringBuffer(1024);
		int iOld = 0;
		int i = 0;
		int Len = stringIn.length();

		// Look for a slash, or failing that a dot
		i = stringIn.indexOf("/", 0);
		int i2 = stringIn.indexOf(".");
		if ( i < 0 && i2 > 0 )
			i = i2;

		while ( i >= 0 && i < Len )
		{
			// Scan back to the start of the URL
			int j = i - 1;
			if ( j >= 0 )
			{
				char ch = stringIn.charAt(j);
				while ( (Character.isLetterOrDigit(ch) || sGoodURLChars.indexOf(ch) >= 0) && --j >= 0 )
					ch = stringIn.charAt(j);
			}
			// j moves to the first character of the URL, which is 0 when the back-scan ran off the
			// start.
			j++;

			// Scan forward to the end of the URL
			int k = i + 1;
			String sURL;
			if ( k < Len )
			{
				char ch = stringIn.charAt(k);
				while ( (Character.isLetterOrDigit(ch) || sGoodURLChars.indexOf(ch) >= 0) && ++k < Len )
					ch = stringIn.charAt(k);
				sURL = stringIn.substring(j, k);
			}
			else
			{
				sURL = stringIn.substring(j);
			}

			boolean doReplacement = true;
			// Position of the character before the URL, used for the literal-code and
			// query-argument checks.
			int iURL = j > 0 ? j - 1 : 0;
			// A whole value starting with "javascript:" disables every replacement in it, not only
			// that of the current run.
			if ( literalCode.includes(iURL) || isArgToOuterURL(stringIn, iURL) || isJavaScriptURL(stringIn)
					|| isJavaScriptURL(sURL) )
				doReplacement = false;

			String sAbsURL;
			if ( doReplacement )
				sAbsURL = ConvertRelativeToAbsoluteURL(sServerURLIn, sBaseURLIn, sURL, omitAppContext);
			else
				sAbsURL = sURL;

			if ( j > iOld )
				strReturn.append(stringIn.substring(iOld, j));
			strReturn.append(sAbsURL);
			iOld = k;
			// Stops once a run reaches the end of the value, so the tail is not appended again.
			if ( iOld >= Len )
				break;

			// Later runs also fall back to a dot, but only when no further slash exists.
			i = stringIn.indexOf("/", iOld);
			if ( i < 0 )
				i = stringIn.indexOf(".", iOld);
		}
		if ( iOld < Len )
			strReturn.append(stringIn.substring(iOld, Len));
		return strReturn.toString();
	}

	/**
	 * Returns the input unchanged when it has a protocol, or when it is a javascript: or mailto:
	 * link longer than 11 characters. Otherwise it prefixes the directory base, the server URL, or
	 * the server URL plus the application context.
	 */
	protected String ConvertRelativeToAbsoluteURL( String sServerURLIn, String sBaseURLIn, String sRelativeURLIn,
			boolean omitAppContext )
	{
		String sAbsURLOut = sRelativeURLIn;
		if ( sRelativeURLIn.length() > 11 && (sRelativeURLIn.regionMatches(true, 0, "javascript:", 0, 11)
				|| sRelativeURLIn.regionMatches(true, 0, "mailto:", 0, 7)) )
			return sAbsURLOut;

		// Find the protocol separator, also in its URL-encoded form
		int nLoc = sRelativeURLIn.indexOf(":/");
		if ( nLoc < 0 )
			nLoc = sRelativeURLIn.indexOf("%3A/");
		if ( nLoc < 0 )
			nLoc = sRelativeURLIn.indexOf("%3a/");

		// Only URLs without a protocol are relative
		if ( nLoc < 0 || sRelativeURLIn.indexOf("/") < nLoc )
		{
			String strFirstPartOfURL;
			if ( sRelativeURLIn.startsWith("//") )
			{
				// Protocol-relative: keep only the base URL's protocol
				int protocolStop = sBaseURLIn.indexOf(':');
				strFirstPartOfURL = sBaseURLIn.substring(0, protocolStop + 3);
			}
			else if ( sRelativeURLIn.charAt(0) != '/' )
			{
				strFirstPartOfURL = sBaseURLIn;
			}
			else if ( omitAppContext )
			{
				strFirstPartOfURL = sServerURLIn;
			}
			else
			{
				String appContext = getApplicationContextPath();
				if ( appContext.startsWith("/") )
					appContext = appContext.substring(1);
				if ( appContext.length() == 0 )
					strFirstPartOfURL = sServerURLIn;
				else
					strFirstPartOfURL = StringUtil.strcat(sServerURLIn, "/", appContext, "/");
			}

			// Join the parts with exactly one slash
			if ( strFirstPartOfURL.charAt(strFirstPartOfURL.length() - 1) == '/' && sRelativeURLIn.charAt(0) == '/' )
				sAbsURLOut = StringUtil.strcat(strFirstPartOfURL, sRelativeURLIn.substring(1));
			else if ( strFirstPartOfURL.charAt(strFirstPartOfURL.length() - 1) != '/'
					&& sRelativeURLIn.charAt(0) != '/' )
				sAbsURLOut = StringUtil.strcat(strFirstPartOfURL, "/", sRelativeURLIn);
			else
				sAbsURLOut = StringUtil.strcat(strFirstPartOfURL, sRelativeURLIn);
		}
		return sAbsURLOut;
	}

	protected String getServerURL()
	{
		// Supplies the scheme and host prefix when the base derived from the page URL does not
		// start with "http".
		return session.getServerURL();
	}

	protected String getApplicationContextPath()
	{
		return BSConfig.getProperty("runtime.appContext", "");
	}

	// True if the URL is the value of a query argument of another URL ("?name=" or "&name=")
	private boolean isArgToOuterURL( String fullStr, int iURL )
	{
		// Returns true only when iURL holds '=' and the run of letters and digits before it is
		// preceded by '?' or '&'. In "x.asp?next=page.htm", "page.htm" is therefore left
		// unchanged.
		if ( iURL < 0 || fullStr.charAt(iURL) != '=' )
			return false;

		int iAttr = iURL - 1;
		while ( iAttr > 0 && Character.isLetterOrDigit(fullStr.charAt(iAttr)) )
			iAttr--;

		char chPreAttr = fullStr.charAt(iAttr);
		if ( chPreAttr != '?' && chPreAttr != '&' )
			return false;
		return true;
	}

	private boolean isJavaScriptURL( String url )
	{
		final String JS_PFX = "javascript:";
		return url.regionMatches(true, 0, JS_PFX, 0, JS_PFX.length());
	}

	// Ranges of a string that lie between a start and an end sequence
	static class InclusionRange
	{
		private Vector ranges = null;

		/**
		 * Records each stretch from a start sequence up to the first following end sequence,
		 * matched case-sensitively. The stretch runs to the string's end when no end sequence
		 * follows. Each end is the index where the end sequence begins, so "<%x%>" gives the range
		 * 0 to 3. With no start sequence, no list is built and includes returns false.
		 */
		public InclusionRange( String str, String startSeq, String endSeq )
		{
			if ( str != null && str.indexOf(startSeq) >= 0 )
			{
				ranges = new Vector();
				int end = 0;
				while ( end < str.length() )
				{
					int start = str.indexOf(startSeq, end);
					if ( start < 0 )
						break;
					// The next start search resumes from this end index, so a start sequence
					// inside the end sequence would be found again.
					end = str.indexOf(endSeq, start);
					if ( end < 0 )
						end = str.length();
					ranges.add(new Range(start, end));
				}
			}
		}

		public boolean includes( int pos )
		{
			if ( ranges == null )
				return false;
			Iterator i = ranges.iterator();
			while ( i.hasNext() )
			{
				Range range = (Range) i.next();
				if ( range.includes(pos) )
					return true;
			}
			return false;
		}
	}

	/**
	 * Reports a position as included when any member range includes it.
	 */
	static class InclusionRangeSet
	{
		private Vector ranges = new Vector();

		public void add( InclusionRange r )
		{
			ranges.add(r);
		}

		public boolean includes( int pos )
		{
			if ( ranges == null )
				return false;
			Iterator i = ranges.iterator();
			while ( i.hasNext() )
			{
				InclusionRange range = (InclusionRange) i.next();
				if ( range.includes(pos) )
					return true;
			}
			return false;
		}
	}

	static class Range
	{
		private int start;
		private int end;

		public Range( int start, int end )
		{
			this.start = start;
			this.end = end;
		}

		/**
		 * Both ends are inclusive.
		 */
		public boolean includes( int pos )
		{
			if ( pos >= start && pos <= end )
				return true;
			return false;
		}
	}

}
