package com.valvatia.webapp.engine.pageprocessor;

import com.valvatia.BSConfig;
import com.valvatia.appserver.ServerStats;
import com.valvatia.util.ClusterUtils;
import com.valvatia.util.IXml;
import com.valvatia.util.PageOutputManager;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.SourceWriter;
import com.valvatia.webapp.structures.WebAppImpl;
import com.valvatia.webapp.util.JSPUtils;
import com.valvatia.webapp.util.LicenseUtils;
import com.valvatia.webapp.util.ResponseCharacterEncoding;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;

public class JSPPageProcessor extends SourceWriter implements PageProcessor {
   
	public static final String NAME_ATTRIBUTE       = "name";
	private static final String HTML_COMMENT_START  = "<!--";

	public static final String DOCTYPE_PROPERTY = "valvatia.JSPPageProcessor.doctype";
	//	write out doctype for those DOs that don't have it directly in the <contents> info.
	//  EXCEPT if the page that we are appending to has its own BODY or HEAD elements
	private static final String DOCTYPE_PREAMBLE = "<% if (!JSPSupport.inTag(request,\"BODY\") && !JSPSupport.inTag(request,\"HEAD\")) { %>\r\n";
	private static final String DOCTYPE_POSTAMBLE = "\r\n<% } %>";
	
	public static final String JSP_TRIM_WHITESPACE_PROPERTY = "valvatia.JSPPageProcessor.trimWhiteSpace";
	public static boolean JSP_TRIM_WHITESPACE = BSConfig.getPropertyBoolean(JSP_TRIM_WHITESPACE_PROPERTY, true);
	//	If a JSP is being run as a spec 2.1 JSP, then we want to add page-level whitespace cleanup
	private static final String JSP_TRIM_WHITESPACE_DIRECTIVE = "<%@page trimDirectiveWhitespaces=\"true\"%>\n";
	
	public static final String SCRIPT_TAG = "SCRIPT";
	public static final String LINK_TAG = "LINK";
	public static final String WPF_PAGE_SCRIPT_REF = "wpf.page.scriptRef";
	public static final String WPF_PAGE_STYLE_SHEET_REF = "wpf.page.styleSheetRef";
	public static final String WPF_REQUEST_RESOURCE_TRACKING_MAP = "wpf.request.resource.trackingMap";

	private static Set<String> nonNestableTags = new HashSet<String>();
	static 
    {
		nonNestableTags.add("HTML");
		nonNestableTags.add("HEAD");
		nonNestableTags.add("BODY");
		nonNestableTags.add("FORM");
	}
	
	private static final int CONTENTS_START_LEN = "<contents>".length();
	
	public static final String DEFAULT_JSP_FILE_ENCODING = "UTF-8";
	public static final String DEFAULT_JSP_FILE_ENCODING_PROPERTY = "valvatia.default.JSP.file.encoding";
	public static final String DEFAULT_JSP_RESPONSE_ENCODING_PROPERTY = "valvatia.default.JSP.response.encoding";
	private static final String USE_SET_CHARACTER_ENCODING_PROPERTY = "valvatia.response.encoding.use.setCharacterEncoding";

	// A property that tells the JSP processor to remove duplicate link and script refs.
	private static final String STRIP_DUPLICATE_RESOURCE_REFS = "valvatia.page.processor.removeDuplicateReferences";
	// A property that tells the JSP processor to remove all link and script refs.
	private static final String STRIP_ALL_RESOURCE_REFS = "valvatia.page.processor.removeResourceReferences";
	
	private static boolean stripDuplicateRefs = BSConfig.getPropertyBoolean(STRIP_DUPLICATE_RESOURCE_REFS, true);
	private static boolean stripAllResourceRefs = BSConfig.getPropertyBoolean(STRIP_ALL_RESOURCE_REFS, false);
	
	private static final String JSP_BEGIN_COMMENT = "<%--";
	private static final String JSP_END_COMMENT = "--%>";

	private static final String JSP_GEN_COMMENT_1 = "<%-- This JSP was automatically generated at ";
	private static final String JSP_GEN_COMMENT_2 = " by the IBM WebSphere Portlet Factory -- do not edit manually.\n (C) Copyright IBM Corporation, 2006.\n";
	private static final String JSP_GEN_COMMENT_PROFILES = "     JSP Generated using the following Profiles - ";
	private static final String NOT_PROFILED = "Not Profiled" ;
	
	// Constants for details put in request object
	public static final String JSP_PATH = "valvatia.JspPath";
	public static final String WEBAPPACCESS_ID = "valvatia.WebAppAccess";
	// Trial license message string
	public static final String TRIAL_LICENSE_MESSAGE = "IBM " + Messages.getString("JSPPageProcessor.0");
    private static final String TRIAL_LICENSE_REMINDER = "valvatia.TrialLicenseReminder";
    private static final String NO_PROFILE_LICENSE_REMINDER = "valvatia.NoProfileLicenseReminder";
	// JSP markup for trial license reminder
	private static final String TRIAL_LICENSE_CHECK = "\n<% boolean addWEFTrialLicenseReminder=false;\n" +
			" if (request.getAttribute(\"" + TRIAL_LICENSE_REMINDER  + "\") == null) {\n" + 
			"       request.setAttribute(\"" + TRIAL_LICENSE_REMINDER  + "\", \"true\");\n" +  
			"       addWEFTrialLicenseReminder=true;\n}\n%>\n";
	private static final String TRIAL_LICENSE_CODE = "\n<% if (addWEFTrialLicenseReminder) {\n%>\n";
	// JSP markup and text for profiling license reminder
	private static final String NO_PROFILE_LICENSE_CODE =  "\n<% if (request.getAttribute(\"" + NO_PROFILE_LICENSE_REMINDER  + "\") == null) {\n" + 
			"       request.setAttribute(\"" + NO_PROFILE_LICENSE_REMINDER  + "\", \"true\");\n" +  
			"%>\n";	
    public static final String NO_PROFILE_COMMENT1 = "-- Warning, you are not licensed for this use of profiling. --";
    private static final String NO_PROFILE_LICENSE_COMMENT = "<!--\nLicensed Materials - Property of IBM\n" +
            "5724-O03\n(C) Copyright 2006. " +
            "IBM Corp. All rights reserved.\n" + 
            "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA " +
            "ADP Schedule Contract with IBM Corp.-- Warning, you are not licensed for this use of profiling." + 
            " --\n  -- This version not licensed for use in actual deployed web applications.  --\n    -->\n";

	// Strings and flags for smart refresh 
    public static final String SMART_REFRESH_ID_ATTRIBUTE = "valvatia.smartRefreshID"; // also used on the page
    public static final String WROTE_SMART_REFRESH_WRAPPER_ATTRIBUTE = "valvatia.wroteSmartRefreshWrapper";
    
    // String for surrounding the entire content of a JSP (or HTML file) so we can support ajax refreshes of
    // pages and partial update tools
	protected final static String SMART_REFRESH_WRAPPER_START = "<% String _wpf_refreshID = (String)request.getAttribute(\"" + SMART_REFRESH_ID_ATTRIBUTE + "\");"
       + "boolean _wpf_wrapPageWithRefreshSpan = _wpf_refreshID != null"
       + " && request.getAttribute(\"" + WROTE_SMART_REFRESH_WRAPPER_ATTRIBUTE + "\") == null;"  
       + "if (_wpf_wrapPageWithRefreshSpan) { out.write(\"<div id=\\\"\" + _wpf_refreshID + \"\\\">\"); request.setAttribute(\"" + WROTE_SMART_REFRESH_WRAPPER_ATTRIBUTE + "\", Boolean.TRUE); }%>";	
	protected final static String SMART_REFRESH_WRAPPER_END = "<% if (_wpf_wrapPageWithRefreshSpan) out.write(\"</div>\"); %>";			
	
	// A flag that can be set on pages to turn off the nested tag suppression code in the JSP output
	public static final String SKIP_NESTED_TAG_SUPPRESSION = "valvatia.SkipNestedTagSuppression";
			
	private static Map<String,String> startCode = Collections.synchronizedMap(new HashMap<String, String>());
	private static Map<String,String> endCode = Collections.synchronizedMap(new HashMap<String, String>());

	private static final String FILE_WRITTEN_PROPERTY = "FileWrittenToServer";

	// map from file name to last time we used it.
	private static Map<String,Long> jspTimeStamps = new Hashtable<String, Long>();
    
	protected String baseFilePath;
	protected String subDirectory;
	protected String extension;

	// static variables set only once
	private static boolean licenseRestrictsProfiling = LicenseUtils.isProfilingRestricted();
	private static boolean isTrialLicense = LicenseUtils.isTrialFactoryLicense();
	
	public JSPPageProcessor()
	{
		super();
		beginCode = JSP_END_COMMENT;
	}

	public void init(Map properties) {

		baseFilePath = (String) properties.get("BaseFilePath");

		if (baseFilePath == null || baseFilePath.length() == 0) {
			baseFilePath = BSConfig.getHtmlRootDir();
		}

		baseFilePath = baseFilePath + File.separator;

		subDirectory = (String) properties.get("SubDirectory");

		if (subDirectory == null || subDirectory.length() == 0) {
			subDirectory = "genjsp"; // default subdirectory used for the
										// saving/reading of jsp files
		}
		subDirectory = com.valvatia.util.ClusterUtils.getClusterUniquePath(subDirectory);
		baseFilePath = baseFilePath + subDirectory + File.separator;
		extension = (String) properties.get("extension");

		if (extension == null || extension.length() == 0) {
			extension = ".jsp";
		}

		File baseDir = new File(baseFilePath);

		if (!baseDir.isDirectory())
			baseDir.mkdirs();

	}

	/*
	 * process a page and return
	 */
	public Object processPage(Page page, WebAppAccess webAppAccess, boolean returnOutput) {
		HttpServletRequest request = webAppAccess.getHttpServletRequest();
        request.setAttribute(WEBAPPACCESS_ID, webAppAccess);
		Writer outputCacheWriter = null;
        WebAppImpl webApp = (WebAppImpl) webAppAccess.getWebApp();
		
		if (returnOutput) {
			outputCacheWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(outputCacheWriter);
			request.setAttribute("valvatia.OutputCache", printWriter);			
		}
		
		String filename = getFileName(page, webApp, false);
		
		try {
			filename = updatePageSource(request, webApp, page, filename);
			String encoding = getResponseEncodingForPage(page);
			HttpServletResponse response = webAppAccess.getHttpServletResponse();
			
			if (encoding != null && encoding.length() > 0) {
				fixupEncoding(request, response, encoding);
			}
			
			requestJSPPage(request, response, filename);
		} catch (Exception ex) {
			webAppAccess.logError(null, ex);
			throw new PageProcessorException(ex);
		}
		if (outputCacheWriter == null) {
			return null;
		}
		return outputCacheWriter.toString();
	}

	private void fixupEncoding(
		HttpServletRequest request,
		HttpServletResponse response, 
		String encoding) 
	{
		boolean isPortal = request.getAttribute("valvatia.portlet.container.type") != null;
		
		//	Inside a portal, we have to rely on the portal to give us the correct encoding
		//  so only do this for non-portal servlets
		
		String currentEncoding = response.getCharacterEncoding();
		
		if (!encoding.equals(currentEncoding) && !isPortal) {
			try {
				if (BSConfig.getPropertyBoolean(USE_SET_CHARACTER_ENCODING_PROPERTY)) {
					ResponseCharacterEncoding.setCharacterEncoding(response, encoding, "text/html");
				} else {
					String contentType = "text/html; charset=" + encoding;
					response.setHeader("Content-Type", contentType);
					response.setContentType(contentType);					
				}			
			} catch (Throwable thr) {
			}
		} 

	}

	public String getFileName(Page page, WebApp webApp, boolean useCommonPage)
	{
		String uniqueID = null;
        
		if (useCommonPage)
			uniqueID = webApp.getModelName().replace('.', '_');
		else
			uniqueID = webApp.getUniqueKey().replace('.', '_');

		return StringUtil.strcat(uniqueID, "_", page.getName(), extension);
	}

	protected File getJSPFile(HttpServletRequest request, String filename) {
		String fullPath = baseFilePath;
		String path = null;
		if (request != null)
			path = (String)request.getAttribute(JSP_PATH);
		if (path != null && path.length() > 0)
			fullPath = ClusterUtils.getClusterUniquePath(path);
		String fullName = fullPath + filename;		
		return new File(fullName);
	}

	protected void requestJSPPage(HttpServletRequest req, HttpServletResponse resp, String filename)
		throws IOException, ServletException
	{

		String jspURL = StringUtil.strcat("/", 
										  subDirectory, 
										  "/", 
										  filename.replace('\\', '/'));		
		
		RequestDispatcher disp = req.getRequestDispatcher(jspURL);
		disp.include(req, getWrappedResponse(req, resp));
	}

	public String updatePageSource(HttpServletRequest request, WebAppImpl webApp, Page page, String filename) throws IOException
    {	
		String fileWritten =  (String)page.getProperty(FILE_WRITTEN_PROPERTY);
		
		if (fileWritten != null) {
			return fileWritten;
		}
		synchronized(page) {
			// do checked double locking again
			// has this page been written to the server yet?
			fileWritten =  (String)page.getProperty(FILE_WRITTEN_PROPERTY);
			
			if (fileWritten != null) {
				return fileWritten;
			} else {
				String content = getContent(page, webApp, request);
				
				filename = writeSource(request, page, webApp, filename, content);
				
				filename = fixFileNameCase(request, filename);
				
				// the JSP has been written, so the page contents are no longer needed
				clearContents(page);
				page.putProperty(FILE_WRITTEN_PROPERTY, filename);
			}
		}
		return filename;
	}

	protected void clearContents(Page page) {
		page.clearContents();
	}

	/*
	 * Returns the file name with the case it has on disk, keeping any
	 * leading path of the given name.
	 */
	private String fixFileNameCase(HttpServletRequest request, String filename) throws IOException
	{
		String parent = null;
		File file = getJSPFile(request, filename);
		int index = filename.lastIndexOf('/');
		
		if (index != -1) {	
			parent = filename.substring(0,index);
		}				
		
		// call getCanonicalFile to fix the file name case (just in case)
		filename = file.getCanonicalFile().getName();
		
		if (parent != null) {
			filename = StringUtil.strcat(parent, "/", filename);
		}
		
		return filename;
	}

	public String writeSource(HttpServletRequest request, Page page, WebAppImpl webApp, 
			String filename, String content) throws IOException
	{

		// if WebApp is not profiled, write the page's own jsp file
		// if WebApp is profiled,
		//		if a common_page.jsp exists with the same content, use it
		// 		if a common_page.jsp exists and WebApp is later, replace common_page.jsp
		//   	if a common_page.jsp exists and WebApp is earlier, write the page's own jsp file
		//	  	if a common_page.jsp does not exist, create common_page.jsp 

		String encoding = getFileEncodingForPage(page);
		
		if (!webApp.isProfiled()) {
			// write jpage.jsp file
			File file = getJSPFile(request, filename);
			
			if (!doesSourceMatch(file, content, encoding)) {
				writeSource(file, content, true, encoding);
			}			
			return filename;			
			
		} else {
			// check for common_page.jsp
			String commonFileName = getFileName(page, webApp, true);
			File commonFile = getJSPFile(request, commonFileName);
			
			if (commonFile.exists()) {
				
				if (doesSourceMatch(commonFile, content, encoding)) {
					setJspTimeStamps(commonFileName);	
					return commonFileName;
				}			
				
				long commonLastUsed = getJspTimeStamps(commonFileName);
				long webAppLastModified = webApp.getLastModified();
				
				if (webAppLastModified > commonLastUsed) {
					//	willing to re-write common_page.jsp
					writeSource(commonFile, content, true, encoding);
					setJspTimeStamps(commonFileName);
					return commonFileName;	
				} 
				
				// write or re-write the normal file
				File file = getJSPFile(request, filename);
				
				if (!doesSourceMatch(file, content, encoding)) {
					writeSource(file, content, true, encoding);
				}					
				return filename;

			} else {

				// write new common_page.jsp
				writeSource(commonFile, content, true, encoding);
				setJspTimeStamps(commonFileName);
				return commonFileName;
			}
		}
	}
	
	private String getEncodingForPage(Page page, String property, String defaultEncoding) {
		String encoding = (String) page.getProperty("Encoding");
		if (StringUtil.isEmpty(encoding)) {
			if (!StringUtil.isEmpty(property)) {
				encoding = BSConfig.getProperty(property, defaultEncoding);
			} else {
				encoding = defaultEncoding;
			}
		}
		return encoding;
	}
	
	private String getFileEncodingForPage(Page page) {		
		return getEncodingForPage(page, 
				DEFAULT_JSP_FILE_ENCODING_PROPERTY, DEFAULT_JSP_FILE_ENCODING);
	}
	
	private String getResponseEncodingForPage(Page page) {		
		return getEncodingForPage(page, 
				DEFAULT_JSP_RESPONSE_ENCODING_PROPERTY, DEFAULT_JSP_FILE_ENCODING);
	}	

	protected void updateServerStats() {
		ServerStats.logEvent(ServerStats.STAT_WebAppJSPSourceWritten);
	}
	
	protected String getContent(Page page, WebAppImpl webApp, HttpServletRequest request) throws IOException {
		Writer writer = new StringWriter(5000);
		IXml contents = getProcessedContent(page, request);
		
        String name = NOT_PROFILED;
		if (webApp.isProfiled()) {
			name = webApp.getRegenSettings().getProfileData().getName();
            // add license annotation if profiling is restricted - 
            // check to see if its just the default profile, for those cases
            // we will not do any annotation
            checkProfilingRestrictions(contents, name, webApp, request);
		}
        // if we are running a trial license, add a message to the page
        if (isTrialLicense) {
        	addTrialLicenseNagMessage(contents);
        }
		if (contents != null)
		{			
			contents.writeHtml(writer);
		}		
		
		String content = writer.toString();
		
		StringBuffer htmlBuffer = new StringBuffer(content.length() + 500);

		// preserve the content buffer into which a page is written, to allow post-processing of the content
		htmlBuffer.append("<% out = com.valvatia.util.PageOutputManager.getJspWriter(request, out);%>\n");
		if (JSP_TRIM_WHITESPACE) {
			try {
				String vs = JspFactory.getDefaultFactory().getEngineInfo().getSpecificationVersion();
				if (Double.valueOf(vs).doubleValue() >= 2.1) {
					htmlBuffer.append(JSP_TRIM_WHITESPACE_DIRECTIVE);
				}			
			} catch (RuntimeException re) {					
			}
		}
		
		// Added a comment so that it's clear to developers that the JSP is autogenerated.
		htmlBuffer.append(JSP_GEN_COMMENT_1); 
		htmlBuffer.append(dateFormat.format(new Date()));
		htmlBuffer.append("\n     by the IBM WebSphere Portlet Factory -- do not edit manually.\n (C) Copyright IBM Corporation, 2006.\n");
		htmlBuffer.append(JSP_GEN_COMMENT_PROFILES + name + "\n");
		htmlBuffer.append(JSP_END_COMMENT + "\n");

		// generate webapp reference
		htmlBuffer.append(getWebAppReferenceCode(page));
		htmlBuffer.append(SMART_REFRESH_WRAPPER_START);
		
		if (content.startsWith("<contents>")) 
		{
			content = content.substring(CONTENTS_START_LEN, content.length() - CONTENTS_START_LEN - 1);
		}
		
		// generate html remainder of page
		htmlBuffer.append(content);
		htmlBuffer.append(SMART_REFRESH_WRAPPER_END);
		htmlBuffer.append("\n");
		
		content = htmlBuffer.toString();
		content = content.replace('\r', ' ');

		return content;

	}

    private void checkProfilingRestrictions(IXml contents, String name, WebApp webApp, HttpServletRequest request)
    {
        if (licenseRestrictsProfiling && contents != null)
        {
            boolean isNonDefaultProfiled = false;
           
            if ((name != null) && (!name.endsWith("Default")))
            {
                isNonDefaultProfiled = true;
            }
            else 
            {
                String profiles = webApp.getRegenSettings().getProfileData().getExplicitProfiles();
                if (profiles != null && profiles.length() > 0) {
        			StringTokenizer st = new StringTokenizer(profiles, "$");
        			while (st.hasMoreTokens()) {
        				String profile = st.nextToken();
        				if ((profile!= null) && (!profile.endsWith("Default")))
        				{
        					isNonDefaultProfiled = true;
        				}
        			}
        		}
            }
            
            if (isNonDefaultProfiled)
            {
             
                JSPUtils.insertCodeAsFirstChild(contents, NO_PROFILE_LICENSE_COMMENT);
                JSPUtils.insertCodeAsLastChild(contents, NO_PROFILE_LICENSE_CODE);
                
                // add a br
                contents.addChildElement("br");
                
                // build the nag message
                String centerName = "center";
                IXml center = contents.addChildElement(centerName);
                center.addChildWithText("span", NO_PROFILE_COMMENT1);
                center.addChildElement("br");
           
                // Add code markers to "contents" text
                JSPUtils.insertCodeAsLastChild(contents, "\n<% } %>\n");
                
            }
        }
    }
    
    private void addTrialLicenseNagMessage(IXml contents)
    {
    	if (contents != null)
    	{    

           // Add code markers to "contents" text
           JSPUtils.insertCodeAsFirstChild(contents, TRIAL_LICENSE_CHECK);
           JSPUtils.insertCodeAsLastChild(contents, TRIAL_LICENSE_CODE);
           
           // add a br
           contents.addChildElement("br");
           
           // build the nag message
           String centerName = "center";
           IXml center = contents.addChildElement(centerName);
           center.addChildWithText("span", TRIAL_LICENSE_MESSAGE);
           contents.addChildElement("br");
      
           // Add code markers to "contents" text
           JSPUtils.insertCodeAsLastChild(contents, "\n<% } %>\n");
        }
    }

	protected IXml getProcessedContent(Page page, HttpServletRequest request) 
	{
		
		Collection styleSheets = page.getStyleSheets();
		Iterator iter = styleSheets.iterator();
		while (iter.hasNext()) {
			String url = (String)iter.next();
			JSPUtils.addStylesheet(page, url);
		}
        
		JSPUtils.addScriptReferences(page);
		IXml contents = page.getContents();

        if (contents == null)
            return null;

        /* 
         * Nested tags are wrapped unless the page property
         * asks to skip nested tag suppression
         */ 
        processPageContents(contents, page.getProperty(SKIP_NESTED_TAG_SUPPRESSION) == null, request);
        
        return contents;
	}

	protected String getWebAppReferenceCode(Page page) {
		String encoding = getFileEncodingForPage(page);
		String contentPart = "";
		
		if (encoding!=null && encoding.length() > 0)
		{
			contentPart = StringUtil.strcat("pageEncoding=\"", encoding, "\"");
		}
		
		String data = StringUtil.strcat("<%@ page import=\"" + "com.valvatia.webapp.*\" ",
				contentPart, "%>\n",
				"<% " + "WebAppAccess webAppAccess = (WebAppAccess)request.getAttribute(\"" + "", WEBAPPACCESS_ID, "\");\n",
				" Variables ", JSPUtils.WPF_VARIABLES, " = webAppAccess.getVariables();%>\n"
			);

		return data;		
	}	
	
	/**
	 * Prepares the page contents for JSP output: inserts the configured doctype,
	 * removes HTML comments, wraps nested tags with suppression code and handles
	 * script and stylesheet references.
	 * @param pageData
	 * @param wrapNestedTags
	 * @param request
	 */
	public static void processPageContents( IXml pageData, boolean wrapNestedTags, HttpServletRequest request)
	{
		//  Add a DOCTYPE to the page unless there is already leading HTMLContent
		//  that contains a doctype
		String doctype = BSConfig.getProperty(DOCTYPE_PROPERTY, null);
		if (doctype != null && doctype.length() != 0) 
		{
			boolean doctypeFound = false;
			IXml node = pageData.getFirstChildElement();
			while (node != null) 
			{
				if (! "HTMLContent".equals(node.getName())) 
						break;
				String text = node.getText();				
				if (text.indexOf("<!DOCTYPE") >= 0 || text.indexOf("<!doctype") >= 0) 
				{
					doctypeFound = true;
					break;
				}
				node = node.getNextSiblingElement();
				
			}
			if (! doctypeFound)
			{
				//  only write the doctype when not inside BODY or HEAD
				doctype = StringUtil.strcat(DOCTYPE_PREAMBLE, doctype, DOCTYPE_POSTAMBLE);
				IXml doctypeChild = XmlUtil.createRawTextElement(doctype);

				pageData.insertBefore(doctypeChild, pageData.getFirstChildElement());
			}
		}

		XmlTreeWalker tw = new XmlTreeWalker(pageData);
		List<IXml> stripRefs = Collections.EMPTY_LIST;
		
		stripRefs = new ArrayList<IXml>();
			
		IXml el;
		while ((el = tw.getNext()) != null)
		{

			String name = el.getName();
			
			if ("HTMLContent".equals(name)) {
				String text = el.getText();
				if (text.indexOf(HTML_COMMENT_START) != -1) {
					
					// remove text within html comments
					String out = text.replaceAll("<!--[\\s\\S]*?-->", "");
					el.setText(out);
				}
				
			} else if (wrapNestedTags && nonNestableTags.contains(name)) {

                // Insert JSP code to tell the ELE to suppress the start tag if it
                // exists several times
                String script = getStartWrapperCode(name);
                JSPUtils.insertCodeBefore(el, script);

                // Insert JSP code to tell the ELE to suppress the rest of the
                // start tag if it exists several times
                script = "\n<% } %>";
                JSPUtils.insertCodeAsFirstChild(el, script);

                // Insert JSP code to tell the ELE to suppress the end tag if it
                // exists several times
                script = getEndWrapperCode(name);
                JSPUtils.insertCodeAsLastChild(el, script);

                // Insert JSP code to tell the ELE to suppress the rest of the
                // end tag if it exists several times
                script = "\n<% } %>";
                JSPUtils.insertCodeAfterEndTag(el, script);
				
			} else if (stripAllResourceRefs || stripDuplicateRefs) {
				// script ref
				if (SCRIPT_TAG.equalsIgnoreCase(name)) {
					String url = el.getAttribute("src");
					if (!StringUtil.isEmpty(url)) {
						if (stripAllResourceRefs) {
							stripRefs.add(el);
						} else {
							JSPUtils.wrapResourceReference(el,WPF_PAGE_SCRIPT_REF,url);
						}
					}
					
				// link scripts
				} else if (LINK_TAG.equalsIgnoreCase(name)) {
					el.removeAttribute("name");

					// only stylesheet links are tracked
					String rel = el.getAttribute("rel");		
					if ("stylesheet".equalsIgnoreCase(rel)) {
						String url = el.getAttribute("href");
						if (!StringUtil.isEmpty(url)) {
							if (stripAllResourceRefs) {
								stripRefs.add(el);
							} else {	
								JSPUtils.wrapResourceReference(el,WPF_PAGE_STYLE_SHEET_REF,url);
							}
						}
					}
				}
			} else if ("LINK".equalsIgnoreCase(name)) {
				el.removeAttribute("name");
			}	
		}
		
		Iterator i = stripRefs.iterator();
		while (i.hasNext()) {
			IXml dup = (IXml)i.next();
			try
			{
				dup.getParentElement().removeChildElement(dup); 
			}
			catch (Throwable thr)
			{
				// the element may already have been removed from its parent
			}
		}				

	}
	
	private static String getStartWrapperCode(String name)
	{
		String code = startCode.get(name);
		if (code != null) {
			return code;
		}
		code = StringUtil.strcat("<% if (JSPSupport.startTagCheck(request, \"", name, "\")) { %>\n");
		startCode.put(name, code);
		return code;
	}

    private static String getEndWrapperCode(String name)
	{
		String code = endCode.get(name);
		if (code != null) {
			return code;
		}
		code = StringUtil.strcat("<% if (JSPSupport.endTagCheck(request, \"", 
				name, "\")) { %>\n");
		endCode.put(name, code);
		return code;
	}	

	public long getJspTimeStamps(String fileName) {
		long time = 0;
		Long timeStamp = jspTimeStamps.get(fileName);
		if (timeStamp != null) {
			time = timeStamp.longValue();
		}
		return time;
	}
	
	public void setJspTimeStamps(String fileName) {
		jspTimeStamps.put(fileName, new Long(System.currentTimeMillis()));
	}
	
	
	protected HttpServletResponse getWrappedResponse(HttpServletRequest request, HttpServletResponse response)
	{
		HttpServletResponse target = response;
		JspWriter out = PageOutputManager.getCurrentOutput(request);
		if (out != null && BSConfig.getPropertyBoolean("UseWrappedResponse")) {
			target = new TargetedResponseWrapper(target, out);
		}
		return target;
	}
	
	static class TargetedResponseWrapper extends HttpServletResponseWrapper
	{
		private PrintWriter outerOut;
		
		TargetedResponseWrapper(HttpServletResponse response, JspWriter out)
		{
			super(response);
			outerOut = new PrintWriter(out);
		}
		
		public PrintWriter getWriter() throws IOException
		{
			return outerOut;
		}			
		
		public ServletOutputStream getOutputStream() throws IOException {
			throw new IllegalStateException();
		}		
	}
}
