/*
 * Imports one file, or the top-level .jsp/.htm/.html files of a directory, into a WebApp as pages,
 * and can follow their links to import linked local pages too. doBuilderCall resolves the start
 * path against the HTML root directory, queues the start files, then drains the pendingURLs queue
 * through handleURL and createPage. Each page is fetched and parsed by
 * ImportedPageBuilder.importPage, its title is recorded in an XMLData variable, and a Processor
 * rewrites its links through enqueueURL, which may queue further pages. pageFromURL ties each URL,
 * without query or fragment, to one page name, and pageCount caps how many pages get queued.
 */
package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.BaseLinkProcessor;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.SimpleNameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* Builder that imports a file or a directory of HTML/JSP files as pages, optionally following links.
*/
public class ImportedDirectoryBuilder implements WebAppBuilder, IExemplar {
	private static final boolean USE_FULL_PARSE = true;

	protected GenContext genContext;
	protected WebApp 	 webApp;
	protected BuilderCall builderCall;
	protected BuilderInputs builderInputs;

	/**
	 * Keys are URLs with query and fragment removed; values are page names. It prevents importing
	 * a URL twice, and makePageName searches its values to keep names unique.
	 */
	private Map	 pageFromURL = new HashMap();
	/**
	 * FIFO of SimpleNameValuePair(pageName, url), taken from the front, so pages are handled in
	 * the order they were found.
	 */
	private List pendingURLs = new ArrayList();

	private String name;
	private String varName;
	private String rootURLPath;

	/**
	 * Counts pages queued, not pages created; okToImport compares it with maxPageCount, and a
	 * maxPageCount of zero or less means no limit.
	 */
	private int pageCount = 0;
	private int maxPageCount = 1000;
	private boolean followLinks = true;

	/**
	 * Used once, by the first makePageName call that passes its filters, then cleared, so only the
	 * first queued page gets this name.
	 */
	private String initialPageName = null;

	/**
	 * Read by fetchPage to name the failing page in a warning; cleared there after the first use.
	 */
	private String currentPage = null;

	public static boolean doDebug = false;

	/**
	 * Fields are set first because the helper methods and the Processor read them instead of
	 * taking parameters.
	 */
	public void doBuilderCall(GenContext genContext, WebApp webapp, BuilderCall buildercall, BuilderInputs inputs) {
		if (doDebug)
			debug("*** ImportedDirectoryBuilder - inputs = " + inputs);

		try {
			this.genContext		= genContext;
			this.webApp			= webapp;
			this.builderCall 	= buildercall;
			this.builderInputs 	= inputs;

			name				 = inputs.getString("Name", "ImportedDirectoryBuilder");
			followLinks			 = inputs.getBoolean("FollowLinks", true);
			maxPageCount		 = getIntInput(inputs, "MaxPages", 1000);

			// With Name "Imp" the variable is "ImpPageInformation"; addPageInfo appends one Page
			// element to it per imported page.
			varName				 = name + "PageInformation";
			Variable infoVar	 = webapp.addVariable(varName, "XMLData");
			IXml info 			 = XmlUtil.create("PageInformation");
			infoVar.setValue(info);
																							/* get the name to use for the "top" page */
			initialPageName		 = inputs.getString("RootPageName", null);

			String rootDir = BSConfig.getHtmlRootDir();
			// File URL of the HTML root, used by makeAbsoluteURL to resolve links that start with
			// a slash.
			rootURLPath = new File(rootDir).toURL().toString();

			String fileName = inputs.getString("FileName", rootDir);

			File fullPath = new File(fileName);

			// A relative or missing path is retried under the root directory. With rootDir "/web/"
			// and FileName "docs", the trailing slash is dropped and a separator added, giving
			// "/web/docs"; a FileName of "/docs" gives "/web/docs" with no doubled slash.
			if (!fullPath.isAbsolute() || !fullPath.exists()) {

				char lastChar = rootDir.charAt(rootDir.length() - 1);
				if (lastChar == '/' || lastChar == '\\')
					rootDir = rootDir.substring(0, rootDir.length() - 1);

				if (!fileName.startsWith("/") && !fileName.startsWith("\\"))
					rootDir += File.separator;

				fileName = rootDir + fileName;
				fullPath = new File(fileName);
			}

			if (!fullPath.exists()) {
				buildercall.addMessage(BuilderCall.SEVERITY_ERROR, "Path " + fileName + " not found");
				return;
			}

			// Only the directory's own files are listed; subdirectories are not searched, and the
			// null check covers a listing that fails.
			if (fullPath.isDirectory()) {
				FilenameFilter filter = new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return isExtensionOK(name);
					}
				};

				File[] files	 = fullPath.listFiles(filter);

				for (int i = 0; files != null && i < files.length; ++i)
					enqueueURL(fullPath.toURL(), files[i].getName(), true);

			} else {

				File dir = fullPath.getParentFile();
				enqueueURL(dir.toURL(), fullPath.getName(), true);
			}

			// The queue grows while it is drained, because each page's Processor queues its links;
			// it stops once nothing new is queued.
			while (pendingURLs.size() > 0) {
				SimpleNameValuePair pair = (SimpleNameValuePair) pendingURLs.remove(0);

				currentPage 		 = pair.getName();
				String url 			 = (String) pair.getValue();
				handleURL(url);
			}

		} catch (Exception e) {
			// Any exception stops the whole import; pages created before it remain in the WebApp.
			String msg = StringUtil.printf(Messages.getString("ImportedDirectoryBuilder.Imported_Directory_-_exception__14"), e.getMessage()); //$NON-NLS-1$
			buildercall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
			if (doDebug)
				e.printStackTrace();
		}
	}

	/**
	 * Returns the known name for an imported URL, a new name when force is true and makePageName
	 * accepts the URL, or null otherwise. Without force, new URLs are never queued.
	 */
	protected String enqueueURL(URL base, String name, boolean force) {
		if (doDebug)
			debug("*** enqueueURL(" + base + ", " + name + ")");

		// Checked before the lookup, so once the limit is reached even known URLs return null.
		if (!okToImport())
			return null;

		String pgName 		 = null;

		try {
			String url 			 = makeAbsoluteURL(base, name);
			pgName 				 = getPageName(url);

			if (pgName == null && !force)
				return null;

			if (pgName == null) {
				pgName 				 = makePageName(url);
				if (pgName == null)
					return null;

				rememberPageName(url, pgName);

				if (doDebug)
					debug("--> enqueuing " + url + " as " + pgName);

				pendingURLs.add(new SimpleNameValuePair(pgName, url));
				pageCount++;
			}

		} catch (Exception e) {
			if (doDebug)
				e.printStackTrace();
		}

		return pgName;
	}

	protected void handleURL(String url) throws Exception {
		if (doDebug)
			debug("*** handleURL(" + url + ")");

		String pgName		= getPageName(url);

		if (pgName == null)
			throw new RuntimeException(StringUtil.printf(Messages.getString("ImportedDirectoryBuilder.No_page_for_URL__22"), url)); //$NON-NLS-1$

		// A page that already exists in the WebApp is kept, and its URL is not fetched again.
		if (webApp.getPage(pgName) != null) {
			debug("??? page " + pgName + " already exists");
			return;
		}

		createPage(url, pgName);
	}

	protected void createPage(String url, String pgName) throws Exception {
		// The page is added before the fetch, so if fetchPage returns null an empty page stays
		// under this name.
		Page pg 	 	 = webApp.addPage(pgName);
		URL base 		 = new URL(url);

		IXml doc 		 = fetchPage(url, null);
		IXml contents 	 = pg.getContents();

		if (doc != null) {
			addPageInfo(url, pgName, doc);

			Processor processor = new Processor(base);
			// Links are rewritten, and new pages queued, before the parsed content replaces the
			// page's contents.
			processor.transformNode(doc);
			contents.removeChildren();
			contents.moveContent(doc);
		}
	}

	private void addPageInfo(String url, String pgName, IXml doc) {
		Variable infoVar = webApp.getVariable(varName);

		IXml infoParent = (IXml) infoVar.getValue();
		IXml info 		= infoParent.addChildElement("Page");

		info.setText("URL", url);
		info.setText("PageName", pgName);

		// Uppercase TITLE is looked up first, then lowercase; a missing or empty title falls back
		// to the page name.
		IXml titleNode = doc.findElement("//TITLE");
		if (titleNode == null)
			titleNode = doc.findElement("//title");

		String titleText;
		if (titleNode == null || (titleText = titleNode.getText()) == null || titleText.length() == 0)
			titleText = pgName;

		info.setText("Title", titleText);

		infoVar.setValue(infoParent);
	}

	protected String getPageName(String url) {
		url 		 = removeTrailingModifiers(url);
		return (String) pageFromURL.get(url);
	}

	protected void rememberPageName(String url, String pageName) {
		url 		 = removeTrailingModifiers(url);
		pageFromURL.put(url, pageName);
	}

	/**
	 * http and https URLs and unsupported extensions get null, so remote pages are never imported.
	 * With name "Imp", "file:/web/docs/my-page.html" becomes "Imp_my_page_html"; if that is taken,
	 * "Imp_my_page_html1", then "…2" and so on.
	 */
	protected String makePageName(String url) throws Exception {
		if (url == null || url.startsWith("http:") || url.startsWith("https:")) //$NON-NLS-1$ //$NON-NLS-2$
			return null;

		if (!isExtensionOK(url))
			return null;

		url 				 = removeTrailingModifiers(url);

		if (initialPageName != null) {
			String pg 		 = initialPageName;

			debug(">>> naming " + url + " initial name of " + pg); //$NON-NLS-1$ //$NON-NLS-2$
			initialPageName  = null;
			return pg;
		}

		int lastSlash	= url.lastIndexOf('/');

		// Compares the first backslash with the last slash, so Windows-style paths also lose their
		// directory part.
		if (url.indexOf('\\') > lastSlash)
			lastSlash = url.indexOf('\\');

		if (lastSlash > 0 && lastSlash + 1 < url.length())
			url = url.substring(lastSlash + 1);

		StringBuffer pgName 	= new StringBuffer(name.length() + url.length() + 4);

		pgName.append(name);
		pgName.append('_');

		for (int i = 0; i < url.length(); ++i) {
			char c	= url.charAt(i);

			if (!Character.isJavaIdentifierPart(c))
				c = '_';

			// Skips an underscore in the first position unless the tail is a single character, so
			// "_a.htm" gives "Imp_a_htm".
			if (c != '_' || i != 0 || url.length() <= 1)
				pgName.append(c);
		}

		if (pageFromURL.containsValue(pgName.toString())) {
			int origLen 					= pgName.length();

			for (int i = 1; ; ++i) {
				pgName.setLength(origLen);
				pgName.append(i);

				if (!pageFromURL.containsValue(pgName.toString()))
					break;
			}
		}

		return pgName.toString() ;
	}

	protected String makeAbsoluteURL(URL base, String url) throws Exception {
		int iHash 			 = url.lastIndexOf('#');

		if (iHash > 0)
			url 			 = url.substring(0, iHash);

		String serverURL 	 = ImportedPageBuilder.getServerURL(genContext);

		if (url.startsWith(serverURL))
			url 			 = url.substring(serverURL.length());

		// Root-relative links on a file base are mapped under the HTML root, with the app context
		// removed. With root "file:/web/" and appContext "myapp", "/myapp/docs/a.html" becomes
		// "file:/web/docs/a.html". All other links are resolved against the base URL.
		if ("file".equals(base.getProtocol()) && (url.startsWith("/") || url.startsWith(File.separator))) { //$NON-NLS-1$ //$NON-NLS-2$
			String fullURL	 = rootURLPath;

			if (fullURL.charAt(fullURL.length() - 1) != '/')
				fullURL	+= '/';

			String appContext	= BSConfig.getProperty("runtime.appContext", ""); //$NON-NLS-1$ //$NON-NLS-2$
			String urlTail 		= url.substring(1);

			if (appContext.length() > 0 && urlTail.startsWith(appContext))
				urlTail = urlTail.substring(appContext.length() + 1);

			url 		= fullURL + urlTail;

		} else {
			url 				 = new URL(base, url).toString();
		}

		url 				 = canonicalizeURL(url);

		return url;
	}

	private String removeTrailingModifiers(String url) {
		int iQuery 		 = url.indexOf('?');

		// The checks are for index greater than zero, so a '?' or '#' in the first position is
		// kept.
		if (iQuery > 0)
			url 		 = url.substring(0, iQuery);

		int iHash 		 = url.lastIndexOf('#');

		if (iHash > 0)
			url 		 = url.substring(0, iHash);

		return url;
	}

	/**
	 * Returns everything from the first '?', fragment included, else the fragment, else an empty
	 * string; processLink appends this to the action URL.
	 */
	private String getTrailingModifiers(String url) {
		int iQuery 		 = url.indexOf('?');

		if (iQuery >= 0)
			return url.substring(iQuery);

		int iHash 		 = url.lastIndexOf('#');

		if (iHash >= 0)
			return url.substring(iHash);

		return ""; //$NON-NLS-1$
	}

	/**
	 * "file:/a/b/../c/./d.htm" first drops "b/..", giving "file:/a/c/./d.htm", then drops "/.",
	 * giving "file:/a/c/d.htm".
	 */
	static String canonicalizeURL(String url) {
		int ix;

		while ((ix = url.indexOf("/../")) > 0) { //$NON-NLS-1$
			int prevSlash	= url.lastIndexOf('/', ix - 1);

			if (prevSlash == -1)
				prevSlash	= ix;

			String head		= url.substring(0, prevSlash);
			String tail		= url.substring(ix + 3);

			url 			 = StringUtil.strcat(head, tail);
		}

		while ((ix = url.indexOf("/./")) > 0) { //$NON-NLS-1$
			String head 	= url.substring(0, ix);
			String tail		= url.substring(ix + 2);

			url 			 = StringUtil.strcat(head, tail);
		}

		return url;
	}

	/**
	 * Import options are read from the builder inputs on every call. On failure it adds a warning
	 * and returns null instead of throwing, so the import carries on with the next queued page.
	 */
	private IXml fetchPage(String url, BaseLinkProcessor linkProcessor) {
		String serverURL			 = ImportedPageBuilder.getServerURL(genContext);
		boolean absoluteURLs		 = builderInputs.getBoolean("AbsoluteURLs", false); //$NON-NLS-1$
		boolean omitAppContext		 = !builderInputs.getBoolean("PreserveAppContext", true); //$NON-NLS-1$
		boolean useCode				 = false;
		boolean addBase				 = builderInputs.getBoolean("AddBaseTag", false); //$NON-NLS-1$
		String userName 			 = builderInputs.getString("UserName", null);
		String password 			 = builderInputs.getString("Password", null);
		String encoding				 = builderInputs.getString("Encoding", null);
		try {
			return ImportedPageBuilder.importPage(url, serverURL, absoluteURLs, omitAppContext,
					useCode, addBase, USE_FULL_PARSE, userName, password, linkProcessor, encoding, null);

		} catch (Exception importException) {
			if (doDebug)
				importException.printStackTrace();

			String msg = ""; //$NON-NLS-1$
			if (currentPage != null) {
				msg = StringUtil.printf(Messages.getString("ImportedDirectoryBuilder.Problem_processing__48"), currentPage); //$NON-NLS-1$
				currentPage = null;
			}

			msg += StringUtil.printf(Messages.getString("ImportedDirectoryBuilder.Error_importing_HTML___50"), importException.getMessage()); //$NON-NLS-1$
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
			return null;
		}
	}

	/**
	 * Rewrites each link in a page relative to that page's URL; links to imported or newly queued
	 * pages become JSP action URLs.
	 */
	public class Processor extends BaseLinkProcessor {
		private URL base;

		public Processor(URL base) {
			this.base		= base;
		}

		public String processLink(String url) throws Exception {
			url 			= canonicalizeURL(url);
			String pageName = enqueueURL(base, url, followLinks);

			if (pageName != null && pageName.length() > 0) {
				// "b.html?x=1" becomes "<%= webAppAccess.getActionURL(\"Imp_b_html\") %>?x=1",
				// keeping the original query and fragment.
				String actionURL = StringUtil.strcat("<%= webAppAccess.getActionURL(\"", pageName, "\") %>", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						getTrailingModifiers(url));
				return actionURL;
			}
			// Links that cannot be imported, such as remote ones, or unknown ones when link
			// following is off, are left unchanged.
			return url;
		}
	}

	private boolean okToImport() {
		if (pageCount == maxPageCount)
			debug("!!!! too many pages"); //$NON-NLS-1$

		// Once pageCount reaches a positive maxPageCount nothing more is queued.
		if (pageCount >= maxPageCount && maxPageCount > 0)
			return false;

		return true;
	}

	private void debug(String s) {
		if (doDebug)
			System.out.println(s);
	}

	private int getIntInput(BuilderInputs inputs, String name, int defVal) {
		String val = inputs.getString(name, null);
		return StringUtil.safeParseInt(val, defVal);
	}

	private static boolean isExtensionOK(String name) {
		if (name == null)
			return false;

		int iDot = name.lastIndexOf('.');
		// The extension is compared case-insensitively, so "Page.HTML" is accepted, while "readme"
		// and "page." are rejected.
		if (iDot < 0 || iDot == name.length())
			return false;

		String ext = name.substring((iDot + 1)).toLowerCase();
		if (!"jsp".equals(ext) //$NON-NLS-1$
		 && !"htm".equals(ext) //$NON-NLS-1$
		 && !"html".equals(ext)) //$NON-NLS-1$
			return false;

		return true;
	}

	/**
	 * Gives each use a fresh builder, because the queue, map, counter and the other fields keep
	 * per-run state.
	 */
	public Object newInstance() {
		return new ImportedDirectoryBuilder();
	}
}
