package com.valvatia.builders.webapp.foundation;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.builders.webapp.pagelocation.PagesWhere;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.implementation.XmlBuilderInputs;
import com.valvatia.util.IXml;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * This base class builder inserts content onto the page.
 * The content can be a link to a location, or imported
 * from a local file.
 * The content can also be explicitly specified in the PageBuilder
 **/
public class BasePageContentInserterBuilder extends BaseWebAppControlBuilder {

	/**
	 * The keyword used for inserting a link to the
	 * content. See <code>isRemoteURL</code>
	 * for more info.
	 */
	protected static final String LINK_SOURCE_TYPE = "Link";
	
	/**
	 * The keyword used for inserting document content from 
	 * a file, looked up as given or in the html root directory.
	 */
	protected static final String IMPORT_SOURCE_TYPE = "Import";
	
	/**
	 * The keyword used for explicitly inserting file content 
	 * from the PageBuilder page.
	 */
	protected static final String EXPLICIT_SOURCE_TYPE = "Explicit";

	// Input names for property values. Set by derived builders.
	protected String sourceTypeInputName;
	protected String explicitTextInputName;
	protected String externalLocationInputName;

	protected String linkAttributeName = "src";

	
	protected String sourceType = null;

	private static final int BUFFER_SIZE = 4096;
	
	// The default encoding type (Java name) to use when importing files.
	private String encoding = BSConfig.getProperty("valvatia.builder.contentInserter.file.encoding");

	// Whether URLs should be added as absolute or not
	private boolean makeAbsoluteURLs = BSConfig.getPropertyBoolean(
			"valvatia.builder.contentInserter.absolute.URLs", false);

	/**
	 * 
	 * Without a page location, in the Construction phase this invokes the builder
	 * again with a copy of the inputs and a location in the HEAD section of the
	 * named page. With a page location, the normal handling is done.
	 */
	@Override
	public void doBuilderCall(GenContext genContext, WebApp webApp,
			BuilderCall builderCall, BuilderInputs builderInputs,
			PageLocation pageLocation) {
		
		// With no page location, the call does nothing outside the Construction phase.
		if (pageLocation == null) {
			if ("Construction".equals(genContext.getGenerationPhase())) {
				BuilderInputs childInputs = genContext.makeBuilderInputs();
				if (childInputs instanceof XmlBuilderInputs)
					((XmlBuilderInputs) childInputs)
						.setPropertyResolver(builderCall.getPropertyResolver());
				// Every input is carried over so that the re-invoked call sees the same values as
				// this one.
				for (Iterator<String> inputNames = builderInputs.getIterator(); inputNames.hasNext();) {
					String inputName = inputNames.next();
					childInputs.setObject(inputName, builderInputs.getObject(inputName, null));
				}
				
				String pageName = builderInputs.getString("PageName", null);
				String readableName = builderCall.getReadableName();
				PageLocation childLoc = new InHeadPageLocation(webApp, pageName, readableName);
				// This is set after the copy loop, so it replaces any PageLocation input copied
				// from the original call.
				childInputs.setObject("PageLocation", childLoc);
				
				// The re-invoked call carries a PageLocation, so it takes the super.doBuilderCall
				// path instead of recursing again.
				genContext.invokeBuilder(builderCall, builderCall
					.getBuilderDef().getID(), childInputs);
			}
			return;
		}
		
		/* with a page location, do the normal stuff */
		super.doBuilderCall(genContext, webApp, builderCall, builderInputs,
				pageLocation);
	}

	
	/**
	 * This method is the key to building contributions with this builder.
	 * The children of the given element are removed and the content
	 * is added to that element.
	 * 
	 * @param page Page to contribute to
	 * @param element Element to contribute to; its children are removed
	 */
	protected void insertContent(Page page, IXml element) {
    // Children are removed before the source type is read, so even a link insertion leaves the
    // element empty apart from its attribute.
    element.removeChildren();

		sourceType = builderInputs.getString(sourceTypeInputName,
				EXPLICIT_SOURCE_TYPE);
		
		String location = builderInputs.getString(externalLocationInputName, "");
		
		// If we are importing and the location is specified as a remote URL,
		// we need to add a message saying you cannot import from a URL,
		// and then write the link to the page instead.
		if (IMPORT_SOURCE_TYPE.equals(sourceType)
				&& isRemoteURL(location)) {
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString(
					"BasePageContentInserterBuilder.Cannot_import_from_URL"));
			// Importing from a remote URL falls back to a link with a level 2 message. The
			// sourceType field keeps this fallback value.
			sourceType = LINK_SOURCE_TYPE;
		}
			
		if (LINK_SOURCE_TYPE.equals(sourceType)) {
			insertLinkContent(element, location);
		} else if (IMPORT_SOURCE_TYPE.equals(sourceType)) {
			insertFileContent(element, location);
		} else {
			// Any other value, including Explicit or an unrecognized type, takes the explicit
			// path. The location is ignored there.
			insertExplicitContent(element, location);
		}
	}

	/**
	 *  Inserts the link for the static content specified as the "location"
	 *  parameter. A remote URL is used as it is. Otherwise the reference comes
	 *  from the page content inserter if there is one, or else from a JSP
	 *  expression that asks the URL mapper for the static content URL.
	 *  
	 * @param element the XML node to insert the link attribute (e.g., src) into
	 * @param location the logical or relative location of the file
	 */
	protected void insertLinkContent(IXml element, String location) {
		String ref;
		if (isRemoteURL(location)) {
	        ref = location;
		} else {
		    if (pageContentInserter == null) {
				String locationCode = webApp.generateIndirectReference(
						location, "String");
				String httpChoice = (makeAbsoluteURLs ? "request.getScheme()" : "null");
		        // The generated JSP expression resolves the URL at request time. The second
		        // argument is request.getScheme() when absolute URLs are configured and null
		        // otherwise.
		        ref = "<%= webAppAccess.getURLMapper().getStaticContentURL(" 
						+ locationCode
		                + ", " + httpChoice + ") %>";
		    }
		    else {
		        ref = pageContentInserter.getStaticContentReference(location);
		    }
		}
		element.setAttribute(linkAttributeName, ref);
	}

	protected void insertFileContent(IXml element, String location) {
		Reader fr = null;
		try {
            // Use the location as given, otherwise look in the HTML root directory
            File f = new File(location);

            // A relative location is first resolved against the working directory. The HTML root
            // directory is tried only if that file does not exist.
            if (!f.exists()){
                File dir = new File( BSConfig.getHtmlRootDir() );
                f = new File(dir, location );
            }
			// A blank encoding property falls back to FileReader and the platform default
			// encoding.
			if (encoding != null && encoding.trim().length() > 0) {
		 		FileInputStream fis = new FileInputStream(f);
			    fr = new InputStreamReader(fis, encoding);
			} else {
				fr = new FileReader(f);
			}

			BufferedReader br = new BufferedReader(fr);
			StringBuffer script = new StringBuffer(BUFFER_SIZE);

			char[] buf = new char[BUFFER_SIZE];
			int nRead;
			while ((nRead = br.read(buf)) > 0)
				script.append(buf, 0, nRead);

			// The file text is inserted as raw text and is not parsed as XML.
			element.addChildElement(XmlUtil.createRawTextElement(postProcessText(script.toString())));

		} catch (Exception e) {
			// Unlike failures in BaseJSPTagControlBuilder, a read failure here, including a
			// missing file, propagates wrapped. An error while closing the reader is ignored.
			throw new WrappedException(e);
		} finally {
			if (fr != null)
				try {
					fr.close();
				} catch (IOException ignore) {
				}
		}
	}

	protected void insertExplicitContent(IXml element, String location) {
		String inputValue = getPageIndirectInput(explicitTextInputName,
				"String");
		element.addChildElement(XmlUtil.createRawTextElement(postProcessText(inputValue)));
	}
		
	/**
	 * Derived builders may want to perform some post-processing on
	 * the text before it gets inserted into the page.
	 * 
	 * @param text the text to post process
	 * @return the post processed text, or the same text if no changes are performed.
	 */
	protected String postProcessText(String text) {
		return text;
	}
	
	/**
	 * Returns true if the text provided is a remote URL: assumes
	 * that any URL beginning with http:// or https:// is remote.
	 * 
	 * @param location URL to verify if it is remote
	 * @return true if it is a remote URL, false if text is null or is not of the correct format
	 */
	protected boolean isRemoteURL(String location) {
			if (location == null)
				return false;

			if (location.startsWith("http://"))
				return true;

			if (location.startsWith("https://"))
				return true;

			return false;
	}
	

	/**
	 * A <code>PageLocation</code> in the HEAD section of a page. When the page name is
	 * null or "AllPages", it stands for the HEAD sections of all pages from
	 * <code>PagesWhere</code>, each handled by a sub-location.
	 */
	public static class InHeadPageLocation implements PageLocation {
		WebApp webApp;
		String pageName;
		String readableName;
		
		Page page = null;
		IXml node = null;
		
		Collection<InHeadPageLocation> subLocations = null;
		
		public InHeadPageLocation(WebApp webApp, String pageName, String readableName) {
			this.webApp = webApp;
			this.pageName = pageName;
			this.readableName = readableName;
		}

		@Override
		public Collection<PageLocationEntry> getLocations() {
			
			ArrayList<PageLocationEntry> locations = new ArrayList<PageLocationEntry>();
			
			initSubLocations();
			
			// A null page name or "AllPages" returns the union of per-page entries. If no pages
			// are found, the list is empty and the code falls through to the single-page lookup.
			if (subLocations != null && subLocations.size() > 0){
				// if this is a "modify all pages" case, simply return the union of all
				// the sub locations
				for (InHeadPageLocation loc : subLocations){
					locations.addAll(loc.getLocations());
				}
				return locations;
			}
			
			
			
			IXml entryNode = getNode();
			if (entryNode != null){
				PageLocationEntry entry = new PageLocationEntry(page, entryNode);
				locations.add(entry);
			}
			
			return locations;
		}
	
		/**
		 * Returns the page of this location, or the pages of all
		 * sub-locations in the "modify all pages" case.
		 */
		@Override
		public Collection<Page> getPages() {
			ArrayList<Page> pages = new ArrayList<Page>();
			
			initSubLocations();
			
			if (subLocations != null && subLocations.size() > 0){
				// if this is a "modify all pages" case, simply return the union of all
				// the sub locations pages
				for (InHeadPageLocation loc : subLocations){
					pages.add(loc.getPage());
				}
				return pages;
			}
			
			Page page = getPage();
			if (page != null){
				pages.add(page);
			}
			
			return pages;
		}
		
		private Page getPage() {
			if (page == null){
				page = this.webApp.getPage(pageName);
			}
			return page;
		}
		
		private IXml getNode(){
			// The SPAN is created on the first call and cached afterwards. Without the cache, each
			// call would add another insertion point to the HEAD.
			if (node == null){
				Page page = getPage();
				if (page == null){
					return null;
				}
				IXml content = page.getContents();
				// A missing HTML element is created around all existing content. A missing HEAD is
				// inserted before the first child, or appended when there is none.
				IXml html = findOrCreate(content, "HTML", true);
				IXml head = findOrCreate(html, "HEAD", false);
				// a named SPAN in the HEAD is the insertion point
				node = head.addChildElement("SPAN");
				node.setAttribute("name", this.readableName);
			}
			return node;
		}

		private IXml findOrCreate(IXml parent, String name, boolean wrapContent) {
			IXml node = null;
			for (IXml child = parent.getFirstChildElement(); child != null; 
				child = child.getNextSiblingElement()){
				// Matching ignores case and takes the first matching child element.
				if (child.getName().equalsIgnoreCase(name)) {
					node = child;
					break;
				}
			}
			if (node == null){
				node = XmlUtil.create(name);
				IXml child = parent.getFirstChildElement();
				if (child != null){
					if (wrapContent) {
						node.moveContent(parent);
						parent.addChildElement(node);
					} else {
						parent.insertBefore(node, child);
					}
				}
				else {
					parent.addChildElement(node);
				}
			}
			return node;
		}
		
		private void initSubLocations(){
			// This is computed only once. For a single named page the list stays empty.
			if (subLocations != null) return;
			subLocations = new ArrayList<InHeadPageLocation>();

			if (pageName == null || pageName.equals("AllPages")){
				Collection<Page> pages = new PagesWhere(this.webApp).getPages();
				for (Iterator<Page> iter = pages.iterator(); iter.hasNext();){
					Page page = iter.next();
					this.subLocations.add(new InHeadPageLocation(webApp, page.getName(), this.readableName));
				}
			}
		}
		
		@Override
		public String toString() {
			// The output shows "(unknown)" until getPage has loaded the page.
			return "[Insert into HEAD section of " + (page == null ? "(unknown)" : page.getName()) + "]";
		}

	}
}
