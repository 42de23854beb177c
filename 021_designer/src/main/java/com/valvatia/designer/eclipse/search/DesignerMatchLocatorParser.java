/*
 * Searches one file's tag-structured content for a string and reports each hit to a collector.
 * match stores its arguments and then drives a TagParser that calls back into openTag and
 * closeTag. openTag records an offset for each tag, and closeTag tests each leaf element's text
 * against the search string.
 */
package com.valvatia.designer.eclipse.search;

import com.valvatia.util.parser.ParserException;
import com.valvatia.util.parser.TagParser;
import com.valvatia.util.xml.XmlElement;

import java.io.InputStreamReader;
import java.io.Reader;

import org.eclipse.core.internal.resources.ResourceException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class DesignerMatchLocatorParser extends XmlElement {

	private static final long serialVersionUID = 1L;

	IFile fResource;
	String fMatchString;
	ISearchResultCollector fCollector;
	TagParser parser;
	boolean fullNameSearch;
	boolean pSetSearch = false;

	public DesignerMatchLocatorParser() {
		super();
		fullNameSearch = false;
	}

	public DesignerMatchLocatorParser(boolean fullName) {
		super();
		fullNameSearch = fullName;
	}

	public void match(IFile resource, String matchString, ISearchResultCollector collector) {
		fResource = resource;
		fMatchString = matchString;
		fCollector = collector;

		Reader reader = null;
		// A search that is not full-name and has no '/' in its string counts as a profile-set name
		// search, which turns off the last-slash adjustment in closeTag.
		if (!fullNameSearch && matchString.indexOf('/') == -1) {
			pSetSearch = true;
		}
		try {
			reader = new InputStreamReader(fResource.getContents());

		} catch (ResourceException ee) {
			try {
				// On a ResourceException the file is refreshed from disk once and reopened. If
				// that also fails, nothing is searched.
				fResource.refreshLocal(IResource.DEPTH_ZERO, null);
				reader = new InputStreamReader(fResource.getContents());
			} catch (CoreException e) {
				return;
			}
		} catch (CoreException e1) {
			e1.printStackTrace();
		}

		parser = new TagParser(this, reader, /* processXmlTag= */false);
		parser.setValidateNamespacePrefixes(true);

		try {
			parser.parse();
		} catch (ParserException e) {

		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (Exception e) {

			}
		}
	}

	private int foundAt;

	public Object openTag(Object parentTag, String tagNameStr, String namespaceURI, int tagNameColonPos) {
		// closeTag reads this shared offset. A leaf has no child tags, so the last openTag before
		// its closeTag is its own. Example: position 20 and tag name "model" give 20 - 5 - 1 = 14.
		foundAt = parser.getCurPos() - tagNameStr.length() - 1;
		return super.openTag(parentTag, tagNameStr, namespaceURI, tagNameColonPos);
	}

	public void closeTag(Object match, String tag) {
		super.closeTag(match, tag);
		if (match instanceof DesignerMatchLocatorParser) {

			DesignerMatchLocatorParser curMatch = (DesignerMatchLocatorParser) match;
			// Not a leaf match node
			if (curMatch.firstChild != null)
				return;

			// do the match
			String curVal = curMatch.toString();
			if (curVal.indexOf(fMatchString) != -1) {
				int start = foundAt + curVal.indexOf(fMatchString);
				// For path searches the offset moves past the last '/' in the element data. With
				// data "/a/b/C", lastIndexOf gives 4, so 5 is added.
				if (!fullNameSearch && !pSetSearch) {
					int lastSlash = curMatch.getData().lastIndexOf("/") + 1;
					start += lastSlash;
				}

				try {
					fCollector.accept(fResource, start, 0);
				} catch (CoreException e) {

				}
			}
		}
	}

}
