package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.BaseLinkProcessor;
import com.valvatia.builders.webapp.methods.HTMLImporter;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.model.VariableNotFoundException;
import com.valvatia.util.HTTPRequest;
import com.valvatia.util.HttpRequestUtil;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.parser.ParserException;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppUtil;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Imports an HTML page from a file or URL into a WebApp page, with optional localization, URL
 * rewriting, form and script changes, and file dependency tracking.
 */
public class ImportedPageBuilder implements WebAppBuilder, IExemplar {
	public static final String ABSOLUTE_CONTENT_URL_PARM="valvatia.absoluteContentURL";
	public static final String INPUT_URL="URL";
	public static final String INPUT_LOCALIZEURL = "LocalizeUrl";
	public static final String CONTEXT_PATH_PARM="valvatia.ContextPath";
	public static final String FULLY_PARSE_PARM="valvatia.FullyParseAllPages";
	public static final String FORM_METHOD_ATTRIBUTE="MethodAttribute";
	
	private static final String LOCALIZEDRESOURCE_LOCALINFO_LANGUAGE = "Language";
	private static final String LOCALIZEDRESOURCE_LOCALINFO_COUNTRY = "Country";
	private static final String LOCALIZEDURL_CODE_SEPARATOR = "_";
	
    private static boolean useTimeout=true;

	/** Dependencies from the HTMLImport (includes images and actual links) */
	private static List currentDependencies=null;

	public void doBuilderCall(GenContext genContext, WebApp webApp,
		BuilderCall builderCall, BuilderInputs builderInputs) {
			
		doWork(genContext, webApp, builderCall, builderInputs);
	}

	/* Joins base, locale path and url, avoiding doubled separators */
	public static String prepareUrl(String base, String localePath, String url) {
		StringBuffer buffer = new StringBuffer();
		boolean lastWasSeparator = false;
		
		if ((base != null) && (base.length() > 0)) {
			buffer.append(base);
			lastWasSeparator = base.endsWith("/") || base.endsWith("\\");
		}
			
		if ((localePath != null) && (localePath.length() > 0)) {
			if( lastWasSeparator && (localePath.startsWith("/") || localePath.startsWith("\\")))
				buffer.append(localePath.substring(1));
			else
				buffer.append(localePath);
			
			lastWasSeparator = localePath.endsWith("/") || localePath.endsWith("\\");
		} 
			
		if ((url != null) && (url.length() > 0)) {
			if(lastWasSeparator && (url.startsWith("/") || url.startsWith("\\")))
				buffer.append(url.substring(1));
			else
				buffer.append(url);
		}
		return buffer.toString();
	}
	
	public static void doWork(GenContext genContext, WebApp webApp,
		BuilderCall builderCall, BuilderInputs builderInputs) {
		// useTimeout is static and is set on each call from whether this call is design time.
		useTimeout = !genContext.isDesignTime();//Only use the timeout at runtime
			
		String builderName=builderInputs.getString("Name", null);//$NON-NLS-1$

		String errorMessage = builderInputs.getString("_Warning", null);
		if (errorMessage != null && errorMessage.length() > 0) {
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, errorMessage);
		}

		// Default to FULLY_PARSE_PARM set in system parameters
		boolean fullyParse=BSConfig.getPropertyBoolean(FULLY_PARSE_PARM);
			
		//if not set from system parameters default to input parameter or false
		if(!fullyParse)
			fullyParse=builderInputs.getBoolean("FullyParse", false);//$NON-NLS-1$

		boolean designTimeImport = builderInputs.getBoolean("DesignTimeImport", false); //$NON-NLS-1$
		String originalUrl = builderInputs.getString("URL", null);//$NON-NLS-1$
		String loadedUrl=null;

		IXml pageData = null;
		if(designTimeImport)
			pageData = builderInputs.getXml("PageData", null);//$NON-NLS-1$

		// Without a URL or stored page data no page is added and generation stops with a message.
		if(originalUrl==null && pageData==null) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,Messages.getString("ImportedPageBuilder.No_filename_or_URL_specified_10"));//$NON-NLS-1$
			return;
		}

		// Check to see if we need to rename the existing page
		if (builderInputs.getBoolean("RenameExisting", false)){//$NON-NLS-1$
			WebAppObjectModifierBuilder.renameIfNecessary(webApp, builderName);
		}

		// Make sure the replaced page exists
		Page page=null;
		// Replacing needs the named page to exist; otherwise the builder stops before adding a new
		// page.
		if (builderInputs.getBoolean("ReplaceExisting", false)){//$NON-NLS-1$
			page=webApp.getPage(builderName);
			if(page==null) {
				builderCall.addMessage(BuilderCall.SEVERITY_WARNING,
					StringUtil.printf(Messages.getString("ImportedPageBuilder.Replaced_Page_doesnt_exisit"),//$NON-NLS-1$
						builderName));
				return;
			}
		}

		/* If the page is still null point it to a new page */
		if(page==null)
			page=webApp.addPage(builderName);

		boolean modifyURLs;
		boolean absoluteURLs;
		boolean omitAppContext;
		String urlModSelection = builderInputs.getString("URLModification", null);//$NON-NLS-1$
		// Backwards compatible processing, new values are set from the URLModification
		if (urlModSelection == null) {
			modifyURLs = builderInputs.getBoolean("AbsoluteURLs", false);//$NON-NLS-1$
			absoluteURLs = !designTimeImport;
		} else {
			if (urlModSelection.equalsIgnoreCase("None")) {
				modifyURLs = false;
				absoluteURLs = false;
			} else if (urlModSelection.equalsIgnoreCase("Absolute")) {
				modifyURLs = true;
				absoluteURLs = true;
			} else {
				modifyURLs = true;
				absoluteURLs = false;
			}
		}

		// PreserveAppContext defaults to true, so the app context is kept unless turned off.
		omitAppContext = !builderInputs.getBoolean("PreserveAppContext", true);

		String serverURL = getServerURL(genContext, omitAppContext, absoluteURLs);

		// JSP code for the server URL defaults to on exactly for design-time imports.
		boolean useCode = builderInputs.getBoolean("UseJSPCode", designTimeImport);//$NON-NLS-1$
		boolean addBase = builderInputs.getBoolean("AddBaseTag", false);//$NON-NLS-1$

		//Fetch the localization information
		boolean useLocalization = builderInputs.getBoolean(INPUT_LOCALIZEURL, false);
		boolean useVersion2Localization = false;
		String version2LocalizationLanguageCode = null;
		String version2LocalizationCountryCode = null;

		//Try the new Localized Resource builder
		IXml localizedResourcelocaleInfoValue = LocalizedResourceBuilder.getDefaultLocalizedResourceInfo(webApp);
		if(localizedResourcelocaleInfoValue != null) {
			//Set the language & country
			version2LocalizationLanguageCode = localizedResourcelocaleInfoValue.getValueOf(LOCALIZEDRESOURCE_LOCALINFO_LANGUAGE);
			version2LocalizationCountryCode = localizedResourcelocaleInfoValue.getValueOf(LOCALIZEDRESOURCE_LOCALINFO_COUNTRY);
			// The newer localization needs only a language; a missing country is handled when the
			// attempts run.
			if(version2LocalizationLanguageCode != null) {
				useVersion2Localization = true;
			}
		}

		String userName = builderInputs.getString("UserName", null); //$NON-NLS-1$
		String password = builderInputs.getString("Password", null); //$NON-NLS-1$
		Object linkProcessor = builderInputs.getObject("LinkProcessor",null); //$NON-NLS-1$
		String encoding = builderInputs.getString("Encoding",null); //$NON-NLS-1$
		String outputEncoding = builderInputs.getString("OutputEncoding",encoding); //$NON-NLS-1$

		List depFiles = getDependencies();
		
		// filter out URLs that are localized and are absolute
		if( (useLocalization || useVersion2Localization)
			&& (originalUrl != null)
			&& (originalUrl.startsWith("http://") || originalUrl.startsWith("https://"))) { 
			
			useLocalization = false;
			useVersion2Localization = false;
			String message = Messages.getString("ImportedPageBuilder.Cannot_use_localization_with_HTTP_URL");
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING,message);
		}
		
		// warn about localized pages with design time import
		if( (useLocalization || useVersion2Localization) && designTimeImport ) {
			String message = Messages.getString("ImportedPageBuilder.Localization_does_not_work_with_design_time_import");	
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, StringUtil.printf(message, builderInputs.getString("URL", null)));
		}
		
		boolean setPageData=false;
		
		// Design-time import data already in the inputs skips fetching, localization and
		// dependency collection.
		if(pageData==null) {
			if(genContext.isDesignTime()) {
				// At design time a fresh list collects this call's dependencies in place of the
				// shared static list.
				depFiles = new Vector();
			}

			String applicationContextPath = getApplicationContextPath(genContext);
			if(useLocalization) { /* Use old Localization code */
				String base = builderInputs.getString("URLBase", ""); //$NON-NLS-1$ //$NON-NLS-2$
				String localizationVariable=builderInputs.getString("LocalizationVariable","LocaleInfo"); //$NON-NLS-1$ //$NON-NLS-2$
				//Add the given base path and the locale key to the URL
				//and see if we can import that one. Otherwise, ignoring the locale,
				//try to import the one with the base path only.
				//if both fail, consider it a runtime error.
				try {
					String localizedUrl = prepareUrl(base,
											getLocaleKey(webApp, localizationVariable),
											originalUrl);
					try {
						pageData = importPage(localizedUrl , serverURL, applicationContextPath, modifyURLs, absoluteURLs, omitAppContext, useCode, addBase, fullyParse, userName, password, linkProcessor,encoding, depFiles);
						loadedUrl=localizedUrl;
					} catch(Exception importException) { //default to default page
						//Default to the page with the given base path if the above page does not exist
						String defaultLocalizedUrl = prepareUrl(base, null, originalUrl);
						try {
							pageData = importPage(defaultLocalizedUrl , serverURL, applicationContextPath, modifyURLs, absoluteURLs, omitAppContext, useCode, addBase, fullyParse, userName, password, linkProcessor, encoding, depFiles);
							loadedUrl=defaultLocalizedUrl;
							String message = MessageFormat.format(Messages.getString("ImportedPageBuilder.Default_localized_page_found"), //$NON-NLS-1$
								localizedUrl, defaultLocalizedUrl);
							builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
						} catch(Exception innerImportException) { //failed to get default
							String message = MessageFormat.format(Messages.getString("ImportedPageBuilder.Default_localized_page_not_found"), //$NON-NLS-1$
								localizedUrl, defaultLocalizedUrl);
							// Both the localized and the base-only page are missing: an error
							// message at design time, an exception at runtime.
							if(genContext.isDesignTime()) {
								builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
							} else {
								throw new WebAppRuntimeException(message);
							}
						}
					}
				} catch(VariableNotFoundException vnfe) { //locale variable is missing
					// A missing locale variable gives only a warning; no import is tried, so
					// pageData stays null.
					builderCall.addMessage(BuilderCall.SEVERITY_WARNING, vnfe.getMessage());
				}
			} else if(originalUrl!=null) {
				if(useVersion2Localization) { /* Use new Localization code */
				/* create the list of known localized URL to attempt to load until we successfully find a page */
					
					String filename = null;
					String pathSeparator = null;
						
					int lastPathSeparatorIndex = originalUrl.lastIndexOf(File.separatorChar);
						int lastFrontSlashIndex = originalUrl.lastIndexOf("/");
					if(lastFrontSlashIndex > lastPathSeparatorIndex)
						lastPathSeparatorIndex = lastFrontSlashIndex;
							
					String localizedURLFirstAttempt = null;
					String localizedURLSecondAttempt = null;
					String localizedURLThirdAttempt = null;
							
					if( lastPathSeparatorIndex == -1 ) {
							
						String base = null;
						filename = originalUrl;
						pathSeparator="/";
								
						// No separator in the URL: "page.html" with language "en" and country "US"
						// gives "en_US/page.html", then "en/page.html".
						localizedURLFirstAttempt = prepareUrl(base,
										version2LocalizationLanguageCode
										+ LOCALIZEDURL_CODE_SEPARATOR
										+ version2LocalizationCountryCode,
										pathSeparator + filename);
						localizedURLSecondAttempt = prepareUrl(base, version2LocalizationLanguageCode, pathSeparator + filename );
					} else {
							
						// "/pages/page.html" splits into base "/pages" and filename "/page.html",
						// and the filename's own first char is reused as separator. Attempts are
						// "/pages/en_US/page.html", "/pages/en/page.html", then the original URL.
						String base = originalUrl.substring(0, lastPathSeparatorIndex);
						filename = originalUrl.substring(lastPathSeparatorIndex);
						pathSeparator = filename.substring(0,1);
													
						localizedURLFirstAttempt = prepareUrl(base,
										pathSeparator
											+ version2LocalizationLanguageCode
											+ LOCALIZEDURL_CODE_SEPARATOR
											+ version2LocalizationCountryCode,
										filename);
						localizedURLSecondAttempt = prepareUrl(base, pathSeparator	+ version2LocalizationLanguageCode, filename );
					}
					localizedURLThirdAttempt = originalUrl;
													
					boolean pageLoadSucceeded=false;
					// With a null country code the first attempt's path would hold the text
					// "null", so it is skipped and the language-only path is tried first.
					if(version2LocalizationCountryCode!=null) {
						pageLoadSucceeded=true;
						// loadedUrl is set before each try and cleared on failure, so it ends
						// non-null only for the URL that actually imported.
						loadedUrl=localizedURLFirstAttempt;
						try {
							pageData = importPage(localizedURLFirstAttempt , serverURL, applicationContextPath, modifyURLs, absoluteURLs, omitAppContext, useCode, addBase, fullyParse, userName, password, linkProcessor, encoding, depFiles);
						} catch(Exception importException) {
							pageLoadSucceeded=false; // try next localized resource
							loadedUrl=null;
						}
					}

					if (!pageLoadSucceeded) {
						//next try without country code
						pageLoadSucceeded=true; // assume we succeed
						loadedUrl=localizedURLSecondAttempt;
						try {
							pageData = importPage(localizedURLSecondAttempt, serverURL, applicationContextPath, modifyURLs, absoluteURLs, omitAppContext, useCode, addBase, fullyParse, userName, password, linkProcessor,encoding, depFiles);								
						} catch(Exception importException) {
							pageLoadSucceeded =false;
							loadedUrl=null;
						}
					}
													
					//last try the default resource
					if(!pageLoadSucceeded) {
						pageLoadSucceeded=true;
						loadedUrl=localizedURLThirdAttempt;
						try {
							pageData = importPage(localizedURLThirdAttempt, serverURL, applicationContextPath, modifyURLs, absoluteURLs, omitAppContext, useCode, addBase, fullyParse, userName, password, linkProcessor,encoding, depFiles);
						} catch(Exception importException) { //failed to get default
							// Unlike the other branches, this failure only adds a message even at
							// runtime; pageData stays null and the page keeps its current
							// contents.
							pageLoadSucceeded=false; // if we fail here, we want to continue processing.
							loadedUrl=null;
							String message = MessageFormat.format(Messages.getString("ImportedPageBuilder.Default_page_not_found"), //$NON-NLS-1$
								localizedURLThirdAttempt);
							builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
						}
					}						
				} else {	
				try {
					pageData = importPage(originalUrl , serverURL, applicationContextPath, modifyURLs, absoluteURLs, omitAppContext, useCode, addBase, fullyParse, userName, password, linkProcessor, encoding, depFiles);
					loadedUrl=originalUrl;
				} catch(Exception importException) {
					// At runtime a failed plain import aborts generation; at design time it
					// becomes a builder message and generation goes on.
					if(!genContext.isDesignTime())
						throw new WrappedException(importException);
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("ImportedPageBuilder.Error_importing_HTML__22")+importException.getMessage());//$NON-NLS-1$
				}
				}
			}

			// The fetched page is written back into the PageData input so later generations read
			// it instead of fetching again.
			if(designTimeImport && genContext.isDesignTime()) {
				setPageData=true; //Page should keep the pageData
			}
		}

		outputEncoding = getValidEncodingForJSP(outputEncoding);
		if (outputEncoding != null) {
			page.putProperty("Encoding", outputEncoding); //$NON-NLS-1$
		}

		IXml contents = page.getContents();
		// Contents are replaced only when an import produced data; a replaced page otherwise keeps
		// its old contents.
		if (pageData != null) {
			PageBuilder.addEncodingMetaTag(pageData);

			contents.removeChildren();
			contents.copyContent(pageData);
		}
		
		/* Add it as a Page input */
		if(setPageData) {
			builderInputs.setXml("PageData", pageData); //$NON-NLS-1$
		}
				
		/* Force all forms to use the post method */
		boolean methodAttribute = builderInputs.getBoolean(FORM_METHOD_ATTRIBUTE,true);
		if (methodAttribute) {
			setMethodAttribute(contents);
		}

		/* Add the loaded file and all its dependencies */
		if(loadedUrl != null && !loadedUrl.startsWith("http")) {//$NON-NLS-1$
			genContext.addDependency("File", loadedUrl);//$NON-NLS-1$
			if(depFiles!=null) {
				Iterator iter= depFiles.iterator();
				while (iter.hasNext()) {
					String path= (String)iter.next();
					genContext.addDependency("File", path);//$NON-NLS-1$
				}
			}
		}

		boolean removeJS = builderInputs.getBoolean("RemoveJavaScript", false); //$NON-NLS-1$
		if (removeJS) {
			removeJavaScript(page.getContents());
		}

		if(genContext.isDesignTime())
			WebAppUtil.makeExternalServableAssociation(webApp, builderCall, page, originalUrl);
	}

	// We seek out all script elements within the DOM and discard them
	// to disable all client side scripting
	private static void removeJavaScript(IXml contents) {

		// The walker is advanced before the current node is removed, so the next node is taken
		// while the script element is still attached.
		XmlTreeWalker walker = new XmlTreeWalker(contents);
		IXml next = walker.getNext();
		IXml node = null;
		while (next != null) {
			node = next;
			next = walker.getNext();
			if (node.getName().equalsIgnoreCase("script")) { //$NON-NLS-1$
				IXml parent = node.getParentElement();
				if(parent != null) {
					parent.removeChildElement(node);
				}
			}
		}
	}

	private static void setMethodAttribute(IXml contents) {

		if (contents != null) {
			XmlTreeWalker treeWalker = new XmlTreeWalker(contents);
			IXml importedXml = treeWalker.getCurrent();
			String importedXmlElemName = null;

			while(importedXml != null) {
				importedXmlElemName = importedXml.getName();
				if (importedXmlElemName.equalsIgnoreCase("form")) { //$NON-NLS-1$
					importedXml.setAttribute("method", "post"); //$NON-NLS-1$  //$NON-NLS-2$
				}
				importedXml = treeWalker.getNext();
			}

		}
	}

	private static String getLocaleKey(WebApp webApp, String varName){
		Variable localeInfo=webApp.getVariable(varName);//$NON-NLS-1$
		if(localeInfo!=null) {
			IXml info = (IXml) localeInfo.getValue();
			String localeKey = info.getValueOf("LocaleKey"); //$NON-NLS-1$
			// A missing LocaleKey becomes "", which prepareUrl skips, so the localized URL equals
			// the base-only URL.
			if(localeKey == null)
				localeKey = ""; //$NON-NLS-1$
			return localeKey;
		} else {
			String message = MessageFormat.format(
				Messages.getString("ImportedPageBuilder.Cannot_find___LocaleInfo___variable_-_make_sure_the_Localized_Resource_builder_comes_before_all_Imported_Pages_which_reference_it_31"),  //$NON-NLS-1$
				varName);
			throw new VariableNotFoundException(message);
		}
	}

	/**
	 * Fetch a web server page and optionally set the base and modify URL references so that they are
	 * either relative or absolute.
	 * This returns the page as an XML document.
	 
	 * @param url the require url used to create the HTTP request
	 * @param serverURL The protocol, host & port. The context path is handled separately
	 * @param absoluteURLs If true convert the URLs to absolute URLs
	 * @param useCode - modifies URLs using JSP code for the Server URL
	 * @param parseFully - Fully parse the page into DOM nodes instead of matching tags
	 */
	public static IXml importPage(String url, String serverURL,
		boolean absoluteURLs, boolean omitAppContext, boolean useCode, boolean addBase, boolean parseFully,
		String userName, String password, Object linkProcessor,String encoding, List dependencies) throws Exception {
		// No app context here, and absoluteURLs drives both URL conversion and absolute output.
		return importPage(url, serverURL, null, absoluteURLs, absoluteURLs, omitAppContext, useCode, addBase, parseFully, userName, password, linkProcessor,encoding, dependencies);
	}

	/** Using the default absoluteURLs flag for both converting URLs and generating
	 * absolute URLs.
	 */
	public static IXml importPage(String url, String serverURL, String appContext,
		boolean absoluteURLs, boolean omitAppContext, boolean useCode, boolean addBase, boolean parseFully,
		String userName, String password, Object linkProcessor, String encoding, List dependencies) throws Exception {

		return importPage(url, serverURL, appContext, absoluteURLs, absoluteURLs, omitAppContext, useCode, addBase, parseFully, userName, password, linkProcessor,encoding, dependencies);
	}

	/** Method that does all the work */
	public static IXml importPage(String url, String serverURL, String appContext,
		boolean convertURLs, boolean absoluteURLs, boolean omitAppContext, boolean useCode, boolean addBase, boolean parseFully,
		String userName, String password, Object linkProcessor,String encoding, List dependencies) throws Exception {

		boolean doDependencies = dependencies != null;
		// Dependencies are collected only for local paths or URLs under serverURL. With an empty
		// serverURL every URL passes this check.
		if((url.startsWith("http://") || url.startsWith("https://")) && !url.startsWith(serverURL))
			doDependencies=false;
			
		HTMLImporter importer = new HTMLImporter();
		importer.setUseURLMapperForContextURL(getUseURLMapperForContextURL());
		importer.setServerURL(serverURL);
		importer.setAppContext(appContext);
		if(linkProcessor != null && linkProcessor instanceof BaseLinkProcessor) {
			importer.setLinkProcessor((BaseLinkProcessor)linkProcessor);
		}
		importer.setURL(url);
		importer.setConvertURLs(convertURLs);
		importer.setAbsoluteURLs(absoluteURLs);
		importer.setUseServerURLCode(useCode);
		importer.setOmitAppContext(omitAppContext);
		importer.setAddBaseTag(addBase);
		importer.setUsername(userName);
		importer.setPassword(password);
		importer.setRequestType(HTTPRequest.GET_REQUEST);
		importer.setEncoding(encoding);
		importer.setContentType("text/html"); //$NON-NLS-1$
		
		importer.setParseAll(parseFully);
		if(!useTimeout)
			importer.setTimeout("0");//$NON-NLS-1$
		
		importer.invoke();
	
		IXml doc=importer.getDocument();
		if(doDependencies) {
			//First get the right document version to inspect for dependencies
			IXml altDoc=doc;
			// The returned document may hold relative URLs or JSP code, so the page is fetched a
			// second time with all URLs made absolute and no JSP code, only for dependency
			// detection; doc is still what gets returned.
			if(!absoluteURLs || useCode) {
				//Reset the input parameters, then reinvoke with all URLs converted
				//to absolute for dependency detection
				importer.clear();
				importer.setServerURL(serverURL);
				if(linkProcessor != null && linkProcessor instanceof BaseLinkProcessor) {
					importer.setLinkProcessor((BaseLinkProcessor)linkProcessor);
				}
				importer.setURL(url);
				importer.setOmitAppContext(omitAppContext);
				importer.setAddBaseTag(addBase);
				importer.setUsername(userName);
				importer.setPassword(password);
				importer.setRequestType(HTTPRequest.GET_REQUEST);
				importer.setEncoding(encoding);
				importer.setParseAll(parseFully);
				if(!useTimeout)
					importer.setTimeout("0");//$NON-NLS-1$
				importer.setUseServerURLCode(false);
				importer.setConvertURLs(true);//Always convert URLs
				importer.invoke();
				
				altDoc=importer.getDocument();
			}
				
			// The caller's list is filled and then normalized in place.
			importer.generateDependencies(altDoc, dependencies);
			normalizeDependencies(dependencies, serverURL);
		}

		return doc;
	}
	
	public static String getServerURL(GenContext genContext) {
		return getServerURL(genContext, false, true);
	}
	
	public static String getServerURL(GenContext genContext, boolean omitAppContext, boolean absoluteURLs) {
		String serverURL = null;
		
		// Relative URLs without the app context need no server part at all, so "" is returned
		// without looking at the request.
		if(omitAppContext && !absoluteURLs) {
			serverURL = "";
		} else {
			HttpServletRequest req = getHttpServletRequest(genContext);
			if (req != null) {
				if (absoluteURLs) {
					if (omitAppContext) {
						serverURL = HttpRequestUtil.getAbsoluteServerURL(req);
					} else {
						serverURL = HttpRequestUtil.getAbsoluteContextURL(req);
					}
				} else if (omitAppContext) {
					serverURL = ""; //$NON-NLS-1$
				} else {
					serverURL = req.getContextPath();
				}
			} else if (genContext != null && !genContext.isDesignTime()) {
				serverURL = BSConfig.getProperty("valvatia.defaultServerURL",//$NON-NLS-1$
					"http://127.0.0.1:7001/valvatia"); //$NON-NLS-1$
				if (omitAppContext) {
					int slash = serverURL.lastIndexOf('/');
					if (slash > 8) { //strip off appContext
						serverURL = serverURL.substring(0, slash);
					}
				}
			} else { // Design Time
	
				StringBuffer url = new StringBuffer();
	
				if(absoluteURLs) {
					url.append("http://"); //$NON-NLS-1$
					url.append(
						BSConfig.getProperty(
							"valvatia.designer.serverHostName", //$NON-NLS-1$
							"localhost")); //$NON-NLS-1$
					url.append(":"); //$NON-NLS-1$
					url.append(
						BSConfig.getProperty(
							"valvatia.designer.serverPort", //$NON-NLS-1$
							"8080")); //$NON-NLS-1$
				}			

				if (!omitAppContext) {
					url.append("/"); //$NON-NLS-1$
					url.append(
						BSConfig.getProperty(
							"valvatia.designer.serverAppContext", //$NON-NLS-1$
							"factory")); //$NON-NLS-1$
				}
	
				serverURL = url.toString();
			}
		}
			
		return serverURL;
	}
	
	public static String getApplicationContextPath(GenContext genContext){
		String appContext = null;

		HttpServletRequest req=getHttpServletRequest(genContext);
		if(req!=null) {
			// A context path stored on the request attribute wins over the servlet's own; an empty
			// one falls back to it.
			appContext = (String)req.getAttribute(CONTEXT_PATH_PARM);

			if (appContext == null || appContext.length() == 0) {

			    appContext = req.getContextPath();

			}
		} else { //Running Design time
			appContext = BSConfig.getProperty("valvatia.defaultApplicationContext",null); //$NON-NLS-1$
			if( appContext == null)
				appContext = BSConfig.getProperty("valvatia.designer.serverAppContext","factory");//$NON-NLS-1$ //$NON-NLS-2$
			// Design-time values from config may lack the leading slash, so one is added:
			// "factory" becomes "/factory".
			if( !appContext.startsWith("/") )
					appContext = "/" + appContext;
		}
		return appContext;
	}
	
	private static HttpServletRequest getHttpServletRequest(GenContext genContext){
		HttpServletRequest req=null;

		Object reqObj=null;
		if(genContext!=null)
			reqObj=genContext.getAttribute("BS_HTTPRequest");

		if (reqObj != null && reqObj instanceof HttpServletRequest)
			req=(HttpServletRequest)reqObj;

		return req;
	}

	public static boolean getUseURLMapperForContextURL() {
		String useURLMapperForContextURL =
					BSConfig.getProperty("valvatia.useURLMapperForContextURL","true");
		// Only the exact text "true", after trimming, turns this on; "TRUE" or "yes" turn it off.
		boolean getUseURLMapperForContextURL = "true".equals(useURLMapperForContextURL.trim());
				
		return getUseURLMapperForContextURL;
	}

	private static HashMap validEncodings = new HashMap();

	private static byte[] ASCII_bytes = new byte[128];
	private static char[] ASCII_chars = new char[128];
	static
	{
		for(int i=0; i<ASCII_bytes.length; i++)
		{
			ASCII_bytes[i] =(byte) i;
			ASCII_chars[i] =(char) i;
		}
		ASCII_string = new String(ASCII_chars);
	}
	/**
	 * No initializer here on purpose: static initializers run in textual order, so one on this
	 * line would overwrite the string the block above has just built.
	 */
	private static String ASCII_string;

	/**
	 * An encoding is kept only if it writes chars 0 to 127 as exactly the same 128 single bytes;
	 * otherwise the answer is UTF-8. Each verdict is cached per encoding name, and synchronized
	 * guards the shared HashMap.
	 */
	public static synchronized String getValidEncodingForJSP(String encoding)
	{
		if (encoding == null || encoding.length() == 0)
			return null;

		Boolean ok = (Boolean) validEncodings.get(encoding);
		if (ok == null)
		{
			boolean preservesASCII = true;
			byte[] bytes;
			try
			{
				bytes = ASCII_string.getBytes(encoding);
			}
			catch(UnsupportedEncodingException ex)
			{
				// An unsupported encoding name gets an empty array, which fails the length check
				// below, so it also falls back to UTF-8.
				bytes = new byte[0];
			}
			// UTF-16, for example, writes a two-byte mark plus two bytes per char, so 258 bytes,
			// and is rejected; ISO-8859-1 gives the same 128 bytes and is kept.
			if (bytes.length == ASCII_bytes.length)
			{
				for(int i=0; i<ASCII_bytes.length; i++)
					if (ASCII_bytes[i] != bytes[i]){
						preservesASCII = false;
						break;
					}
			}
			else
				preservesASCII = false;

			ok = new Boolean(preservesASCII);
			validEncodings.put(encoding, ok);
		}

		if (ok.booleanValue())
			return encoding;

		/* Fall back to a Unicode encoding for encodings that do not preserve ASCII */
		return "UTF-8";
	}


	private static void normalizeDependencies(List deps, String serverURL) {
		List newDeps = new Vector();
		String url;
		// The whole list is drained and refilled, so entries that were in it before this call are
		// normalized too. Order is kept.
		while(deps.size() > 0) {
			url = (String)deps.remove(0);
			url = ImportedDirectoryBuilder.canonicalizeURL(url);

			// URLs under serverURL become server-relative paths; other http(s) URLs are dropped.
			// With an empty serverURL nothing is stripped and external URLs stay.
			if (url.startsWith(serverURL)) {
				url = url.substring(serverURL.length());
			} else if ( url.startsWith("http:") || url.startsWith("https:") ) {
				continue;
			}
			newDeps.add(url);
		}
		deps.addAll(newDeps); //add back at end of List
	}

	/**
	 * This list is static, so all builders and threads share whatever setDependencies last stored.
	 */
	public static List getDependencies() {
		return currentDependencies;
	}

	public static void setDependencies(List dependencies) {
		currentDependencies = dependencies;
	}

	/* Calls the implementation in PageBuilder */
	public static void reparseNodeFully(IXml node) throws ParserException {
		PageBuilder.reparseNodeFully(node);
	}

	public interface STATICS extends ImportedPage.BuilderStaticValues {
	}

	public Object newInstance() {
		return new ImportedPageBuilder();
	}
}
