package com.valvatia.util.parser;

import com.valvatia.BSConfig;
import com.valvatia.services.base.ITaggedData;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;
import com.valvatia.util.PTimer;
import com.valvatia.util.xml.XmlWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * This class is used to parse a HTML stream and produce a tree structure of
 * HTML containing nodes. A tag of interest can be specified. This provides a
 * way to save time by just storing the information in a particular tree
 * structure. This tree structure is only built for the specified tag, all other
 * tags are just subsequently added to the current node. If the tag of interest
 * is not specified, then all the tags will be in the created tree.
 */

public class FastHTMLParser implements TagParserCallback {
	
	public static final String HTMLDATA = "HTMLData";

	/**
	 * Root node for the current parse. Callbacks that receive a null parent object fall back to
	 * it.
	 */
	TaggedData taggedDataParent = null;

	MarkedTagTree mTagTree = null;

	/**
	 * Keys are tag paths in the marked-tag notation; values are newline-separated action commands.
	 */
	Map mapMarkTagInfo = null; // contains all marked tag info

	String strActionStatement = null; // script for current tag

	boolean bMarkThisTag = false; // true if current tag is to be marked

	/**
	 * Set by START(name,after). isMarkedTag consumes it, so the next tag opened is also marked.
	 */
	boolean bMarkNextTag = false;

	boolean bMarkTagInfo = false; // true if there is marked tag info

	/**
	 * Maps mark names to the node where a span starts. A key ending in "*" holds the node whose
	 * first child starts the span.
	 */
	Map mapSpanTags = null;

	/**
	 * Only ever incremented, so generated names keep growing across parses on the same instance.
	 */
	int iTagIncrement = 0;

	/**
	 * Must match the "\n" that getMapFromScriptReader and getMapFromTaggedData put before each
	 * command.
	 */
	static final String COMMAND_SEPARATOR = "\n";

	private static String[] defaultTagsOfInterest = { "HTML", "BODY", "FORM", "SELECT",
			"OPTION", "BASE", "HEAD", "HTMLWRAPPER" };

	/**
	 * Copied from the static default when the instance is created. A later
	 * setDefaultTagsOfInterest call does not change existing instances.
	 */
	private String[] tagsOfInterest = defaultTagsOfInterest;

	/**
	 * Parse basically to get only tags of interest and there attributes and
	 * text
	 * 
	 * @param r -
	 *            Reader containing stream to parse
	 * @param parent -
	 *            where to start adding the parsed info (structure)
	 */
	public void parseHTML(Reader r, TaggedData parent) throws ParserException {
		parseHTML(r, parent, false);
	}

	/**
	 * Parse specifying whether to parse all tags or just the tag of interest
	 * 
	 * @param r -
	 *            Reader containing stream to parse
	 * @param parent -
	 *            where to start adding the parsed info (structure)
	 * @param bParseAll -
	 *            true means parse all tags not just tag of interest
	 */
	public void parseHTML(Reader r, TaggedData parent, boolean bParseAll)
			throws ParserException {
		parseHTML(r, parent, bParseAll, null);
	}

	/**
	 * Parse specifying whether to parse all tags or just the tag of interest;
	 * also pass a Map of info on htmltags which will be marked
	 * 
	 * @param r -
	 *            Reader containing stream to parse
	 * @param parent -
	 *            where to start adding the parsed info (structure)
	 * @param bParseAll -
	 *            true means parse all tags not just tag of interest
	 * @param mapHTMLTagInfo -
	 *            Map holding the info on htmltags which will be marked; key =
	 *            the tag set to be marked (Set notation) put backslash in
	 *            front of '/' and '.' value = the script info to mark the tag
	 */
	public void parseHTML(Reader r, TaggedData parent, boolean bParseAll,
			Map mapHTMLTagInfo) throws ParserException {
		if (PTimer.enabled) {
			PTimer.log("start parseHTML");
		}
		taggedDataParent = parent;
		TagParser parser = new TagParser(this, r, true);
		// When parseAll is set, text is parsed for every tag. Otherwise the parser is limited to
		// the tags of interest.
		if (bParseAll) {
			parser.setParseText(true);
		}
		else {
			parser.setTagsOfInterest(tagsOfInterest);
		}
		// handle marked tags info if any exists
		if (mapHTMLTagInfo != null) {
			mapMarkTagInfo = mapHTMLTagInfo;
			mTagTree = new MarkedTagTree();
			bMarkTagInfo = true;
			mapSpanTags = new HashMap();
		}
		else {
			mapMarkTagInfo = null;
			mTagTree = null;
			bMarkTagInfo = false;
			mapSpanTags = null;
		}
		// The parser calls back into openTag, addAttribute, addText, closeTag and the other
		// callbacks during this call.
		parser.parse();
		// cleanup
		if (mTagTree != null)
			mTagTree.delete();

		if (PTimer.enabled) {
			PTimer.log("done parseHTML");
		}
	}

	/**
	 * Add the unprocessed content to tagged data. These represent places where
	 * the parser skipped tags.
	 * 
	 * @param parentObject
	 *            - where the info is added to tree in TaggedData structure.
	 * @param content
	 *            - where the info to add to tree in TaggedData structure.
	 */
	public void addUnprocessedContent(Object parentObject, String content) {
		// A null parent object means top level. If the root has no element name, top-level content
		// is dropped.
		TaggedData tdParent = (TaggedData) parentObject;
		// check for a root with no element name.
		if (tdParent == null) {
			if (taggedDataParent.getElementName() == null)
				return;
			tdParent = taggedDataParent;
		}
		// Each skipped run becomes its own "HTMLContent" child holding the raw text as a CDATA
		// section.
		TaggedData element = tdParent.addElement("HTMLContent");
		element.addCDATASection(content);
	}

	/**
	 * Add text to the current node.
	 * 
	 * @param tagObject -
	 *            which TaggedData object (node).
	 * @param text -
	 *            text to add.
	 */
	public void addText(Object tagObject, String text) {
		if (tagObject != null) {
			TaggedData td = (TaggedData) tagObject;
			td.addText(text);
		}
		else if (taggedDataParent.getElementName() != null) {
			taggedDataParent.addText(text);
		}
	}

	/**
	 * CDATA is ignored by this parser.
	 * 
	 * @param tagObject -
	 *            which TaggedData object (node).
	 * @param text -
	 *            CDATA text
	 */
	public void addCData(Object tagObject, String text) {
	}

	/**
	 * Open a new tag
	 * 
	 * @param parentTag -
	 *            where to add the new tag info.
	 * @param tagName -
	 *            name of tag to open.
	 */
	public Object openTag(Object parentTag, String tagName) {
		if (parentTag == null) {
			parentTag = taggedDataParent;
		}
		TaggedData tdParent = (TaggedData) parentTag;
		TaggedData newNode = (TaggedData) tdParent.openTag(tdParent, tagName);

		// need to handle actions if they exist
		if (bMarkThisTag) {
			handleActions(tdParent,newNode);
		}
		return newNode;
	}

	public Object openTag(Object parentTag, String tagName, String namespaceURI,
			int tagNameColonPos) {
		// The namespace-aware variant creates no node.
		return null;
	}

	/**
	 * Each command has the form ACTION(name[,pos]) and commands are separated by newlines.
	 * Parentheses, commas, spaces and tabs all split tokens, so "START(nav,after)" yields START,
	 * nav, after. A command without a name gets UnNamedTag0, UnNamedTag1, and so on.
	 */
	private void handleActions(TaggedData tdParent, TaggedData tdNewNode) {
		if (strActionStatement == null)
			return;
		
		StringTokenizer strTokActions = new StringTokenizer(strActionStatement,COMMAND_SEPARATOR);
		 
		while(strTokActions.hasMoreTokens()){
		 	
			String strActionCall = strTokActions.nextToken();
			StringTokenizer strTok = new StringTokenizer(strActionCall,"(), \t");
		 	
		 	String strAction = strTok.nextToken();
		 	String strMarkName = null;
		 	
		 	// assume the next token is a name if there are more tokens
		 	if (strTok.hasMoreTokens())
		 		strMarkName = strTok.nextToken();
		 	
		 	if (strMarkName == null) 
		 		strMarkName = "UnNamedTag" + iTagIncrement++;

			 // addAttribute drops the source "name" attribute on marked tags, so this value is
			 // kept.
			 if ("NAME".equals(strAction)) {				 
				 tdNewNode.setAttribute("name", strMarkName);
			 }
			 else if ("START".equals(strAction)) {
				 // "after" starts the span at this node's first child, which is looked up later
				 // through the "*" key. It also marks the next tag.
				 if (strTok.hasMoreTokens() && strTok.nextToken().equals("after")) {
					 // mark this tag so next tag is put in map
					 mapSpanTags.put(strMarkName + "*", tdNewNode);
					 bMarkNextTag = true;
				 }
				 else {
					 mapSpanTags.put(strMarkName,tdNewNode);
				 }
			 }
			 else if ("END".equals(strAction)) {			
				 handleEndAction(tdNewNode,strMarkName,strTok);
			 }
		 } // while
	}

	/**
	 * Finds the recorded span start and may step the end back one node for "before". It then
	 * climbs until start and end are siblings and wraps the range in a named SPAN.
	 */
	private void handleEndAction(TaggedData tdNewNode, String strMarkName, StringTokenizer strTok) {
		TaggedData tdSpanEnd = tdNewNode;
		
		TaggedData tdSpanStart = (TaggedData)mapSpanTags.get(strMarkName);
		
		if (tdSpanStart == null) {
			// see if is a solo marked tag
			 tdSpanStart = (TaggedData) mapSpanTags.get(strMarkName + "*");
			 if (tdSpanStart != null) {
				 tdSpanStart = (TaggedData)tdSpanStart.getFirstChildNode();
			 }
		}
		if (tdSpanStart == null) {
			return;
		}
			
		// "before" ends the span at the previous sibling, or at the parent when there is none.
		if (strTok.hasMoreTokens() && strTok.nextToken().equals("before")) {
			TaggedData prevSib = (TaggedData) tdSpanEnd.getPreviousSibling();
			tdSpanEnd = (prevSib == null) ? tdSpanEnd.getParent() : prevSib;
		}
		
		// move span range if needed to ensure common parent
		TaggedData tdEndBase = tdSpanEnd;
		while (tdSpanStart.getParent() != tdSpanEnd.getParent()) {
			tdSpanEnd = tdSpanEnd.getParent();
			if (tdSpanEnd == null) {
			 	tdSpanEnd = tdEndBase;	
				tdSpanStart = tdSpanStart.getParent();
				if (tdSpanStart == null)
					return;
			}
		}
		
		// now need to wrap up span tag with right tagged data
		TaggedData tdParent = tdSpanStart.getParent();
		// The SPAN is inserted in front of the start node, then the nodes from start to end are
		// moved under it.
		TaggedData tdSpanTag = tdParent.insertBefore(new TaggedData("SPAN", false), tdSpanStart);
		tdSpanTag.addChildrenBetween(tdSpanStart, tdSpanEnd);
		tdSpanTag.setAttribute("name", strMarkName);
	}

	/**
	 * Attribute to current tag
	 * 
	 * @param tagObject -
	 *            which TaggedData object (node).
	 * @param name -
	 *            name of attribute.
	 * @param value -
	 *            attribute value.
	 */
	public void addAttribute(Object tagObject, String name, String value) {
		// Marked tags keep only the name set by a NAME action.
		if (bMarkThisTag && name.equals("name"))
			return;
		TaggedData td = (TaggedData) tagObject;
		td.setAttribute(name, value);
	}

	public void addAttribute(Object tagObject, String name,
			String namespaceURI, String value, int attrNameColonPos) {
	}

	/**
	 * Find out if this tag is to be marked
	 * 
	 * @param name -
	 *            tag name of interest
	 */
	public boolean isMarkedTag(String name) {
		
		// Without a marking map, no tag is marked and the tag tree is not touched.
		if (!bMarkTagInfo)
		 	return false;
		
		// The name must be added before reading the current marked value, because that value is
		// the lookup key for this tag.
		mTagTree.add(name);
		
		// check for marked tag
		String tagMarker = mTagTree.getCurrentMarkedValue();
		strActionStatement = (String)mapMarkTagInfo.get(tagMarker);
		
		if (strActionStatement != null) {
			bMarkThisTag = true;
		}
		else {
			bMarkThisTag = false;
		}
		
		// A pending "after" marks this tag even when it has no map entry. In that case
		// strActionStatement is null and handleActions returns at once.
		if (bMarkNextTag) {
			bMarkThisTag = true;
			bMarkNextTag = false;
		}
		return bMarkThisTag;
	}

	public void undoLastMarker() {
	 	if (mTagTree != null) {
	 		// Removes the entry that isMarkedTag added for the last tag.
	 		mTagTree.removeCurrent();
	 	}
	}
	
	public void closeTag(Object tagObject, String tagName) {
		// pop closed tag off stack
		if (bMarkTagInfo) {
			// Keeps the tag tree in step with the open tags, so paths stay correct for later tags.
			mTagTree.close(tagName);
		}
	}

	public void bindToNewNamespaces(Object elementTag, Map newNamespaces) {
	}

	/**
	 * Reads input from the "html" directory under the home dir and writes output with the same
	 * file name into the "test" directory.
	 */
	private static void testFile(String filename, String scriptfile,
			boolean bUseTaggedData) {
	
		String strFileDir = BSConfig.getHomedir()
				+ File.separator + "html" + File.separator;
	
		String strTestDir = BSConfig.getHomedir()
				+ File.separator + "test" + File.separator;
	
		boolean bRunScriptTest = (scriptfile != null);
	
		FileReader fileReader = null;
	
		try {
	
			fileReader = new FileReader(strFileDir + filename);
	
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	
		FastHTMLParser parser = new FastHTMLParser();
	
		boolean bParseAll = false;

		try {
			// test parse and write
			if (!bRunScriptTest) {
				TaggedData td = new TaggedData("MyData");
				long start = System.currentTimeMillis();
				parser.parseHTML(fileReader, td, bParseAll);
				long elapsed = System.currentTimeMillis() - start;
				System.out.println("The TaggedData:");
				System.out.println(td.toString());
				System.out.println("The TaggedData:");
				System.out.println(td.toString());
				System.out.println("Parse time: " + elapsed);
				System.out.println("writing...");
				String writename = strTestDir + filename;
				BufferedWriter writer = new BufferedWriter(new FileWriter(
						writename));
				start = System.currentTimeMillis();
				td.writeHtml(writer);
				elapsed = System.currentTimeMillis() - start;
				writer.close();
				System.out.println("Write time: " + elapsed);
			}
			// test parse using script
			else {
	
				// using script file with marked tags
				fileReader = new FileReader(strFileDir + scriptfile);
	
				Map mapHTMLTagInfo = null;
	
				if (bUseTaggedData) {
					// this implementation will use the TaggedData object
					TaggedData tdata = new TaggedData();
					tdata.setFromReader(fileReader);
					mapHTMLTagInfo = FastHTMLParser.getMapFromTaggedData(tdata);
	
				}
				else {
	
					// this implementation just gets info directly from the
					// marked text
					mapHTMLTagInfo = FastHTMLParser
							.getMapFromScriptReader(fileReader);
	
				}
	
				// continue testing parse with script
				fileReader = new FileReader(strFileDir + filename);
	
				TaggedData td = new TaggedData("MyData", true);
				long start = System.currentTimeMillis();
	
				parser.parseHTML(fileReader, td, bParseAll, mapHTMLTagInfo);
	
				long elapsed = System.currentTimeMillis() - start;
				System.out.println("The TaggedData:");
				System.out.println(td.toString());
				System.out.println("Parse time: " + elapsed);
			} // else using script
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get map info to mark HTML tags from Reader
	 * 
	 * @param r -
	 *            Reader containing input info
	 * @return a Map holding the info on htmltags which will be marked; key =
	 *         the tag set to be marked (Set notation) put backslash in front of
	 *         '/' and '.' ; value = the script info to mark the tag
	 */
	public static Map getMapFromScriptReader(Reader r) throws IOException {

		// get info from reader and put into local list

		if (r == null)
			return null;

		// Format: a tag-path line followed by its NAME, START or END lines. Lines starting with
		// '#' and empty lines are skipped. Example: "BODY", "START(a)", "END(a)" gives {"BODY":
		// "\nSTART(a)\nEND(a)"}.
		BufferedReader bufReader = new BufferedReader(r);

		String line;
		String key = null;
		String value = null;
		HashMap theMap = new HashMap();

		while ((line = bufReader.readLine()) != null) {

			if (line.startsWith("#") || line.length() == 0)
				continue;

			// Command lines attach to the most recent tag-path line, and each one is prefixed with
			// "\n".
			if (line.startsWith("NAME") || line.startsWith("START")
					|| line.startsWith("END")) {
				value += "\n" + line;
				continue;
			}

			// else is a marked tagname
			if (key != null) { // check for duplicate
				// For a repeated tag path, the new commands come first and are followed by the
				// commands already stored.
				String existingVal = (String) theMap.get(key);
				if (existingVal != null)
					value += existingVal;

				theMap.put(key, value);

			}
			key = line;
			value = ""; // initial value for next command

		} // while

		// The last tag path has no following tag line to trigger storing it, so it is stored here.
		if (key != null) { // check for duplicate
			String existingVal = (String) theMap.get(key);
			if (existingVal != null)
				value += existingVal;

			theMap.put(key, value);
		}

		return theMap;

	}

	/**
	 * Creates a Map of info to mark HTML tags from the TaggedData info
	 * 
	 * @param input -
	 *            object that is an ITaggedData
	 * @return a Map holding the info on htmltags which will be marked; key =
	 *         the tag set to be marked (Set notation) put backslash in front of
	 *         '/' and '.' ; value = the script info to mark the tag
	 */
	public static Map getMapFromTaggedData(ITaggedData input)
			throws IOException {
	
		// Expects PlaceholderInfo children, each holding one Location plus command elements. A
		// command named START with text "nav" and a POS of "after" becomes "\nSTART(nav,after)".
		TaggedData tdPlaceholderInfo = input.getExactElement("PlaceholderInfo");
		if (tdPlaceholderInfo == null)
			return null;

		// collect the placeholder commands into a map
		Map theMap = new HashMap();

		String key = null;
		String value = "";
	
		TaggedData[] tdPlaceholders = tdPlaceholderInfo.getChildrenElementNodes();
		
		for (int i=0;i < tdPlaceholders.length; i++){
			
			TaggedData[] tdCommands = tdPlaceholders[i].getChildrenElementNodes();
			
			if (tdCommands == null)
				continue;
			for (int j=0;j<tdCommands.length; j++){
				
				if (tdCommands[j].getElementName().equals("Location")){
					key = tdCommands[j].getElementTextValue();
				}
				else {
					String pos;
					value += "\n" + tdCommands[j].getElementName();
					value += '(' + tdCommands[j].getElementTextValue();
				
					if ( (pos=tdCommands[j].getExactElementText("POS")) != null){
						value += ',' + pos;
					}
					value += ')'; // closing the ( for the command syntax
				}
			} // for each command
			
			// The commands of a placeholder with no Location stay in value and are carried into
			// the next placeholder that has one.
			if (key != null) {
				// check for duplicate
				String existingVal = (String) theMap.get(key);
				if (existingVal != null)
					value += existingVal;

				theMap.put(key, value);

				key = null;
				value = ""; // ready for new command
			}

		}

		// An empty map is returned as null, the same as a missing PlaceholderInfo, so parseHTML
		// does no marking.
		if (theMap.isEmpty())
			theMap = null;
		return theMap;
	}

	/**
	 * Get the default list of tags of interest.
	 * 
	 * @return String array of names
	 */
	public static String[] getDefaultTagsOfInterest() {
		return defaultTagsOfInterest;
	}

	/**
	 * Set the default list of tags of interest.
	 * 
	 * @param tags
	 *            String array of names
	 */
	public static void setDefaultTagsOfInterest(String[] tags) {
		// Affects only instances created afterwards; existing ones keep their own array.
		defaultTagsOfInterest = tags;
	}

	/**
	 * Get the list of tags of interest. If the list has not been set, the
	 * default list is returned.
	 * 
	 * @return String array of names
	 */
	public String[] getTagsOfInterest() {
		return tagsOfInterest;
	}

	/**
	 * Set the list of tags of interest.
	 * 
	 * @param tags
	 *            String array of names
	 */
	public void setTagsOfInterest(String[] tags) {
		tagsOfInterest = tags;
	}

	/**
	 * Reparse this node and all its children as HTML.
	 * 
	 * @param node -
	 *            the node to be reparsed.
	 * @throws ParserException
	 */
	public static void reparseNodeFully(IXml node) throws ParserException {
		// Writes the node out as HTML, parses it again with all tags, and moves the result into
		// the node. If parsing produces no child element, the node is left unchanged.
		TaggedData tdNode = (TaggedData) node;
		String contents = toHTMLForReparse(tdNode);
		IXml dup = parseHtmlString(contents, true);
		// parseHtmlString always returns a root named HTMLDATA, so the real content is its first
		// child element.
		if (dup.getName().equals(HTMLDATA)) {
			dup = dup.getFirstChildElement();
		}
		if (dup != null) {
			node.removeChildren();
			node.moveContent(dup);
		}
	}

	/**
	 * Get the xml node to reparse as an html string.
	 * 
	 * @param tdNode
	 * @return the node written as html, or its plain string form if writing fails
	 */
	private static String toHTMLForReparse(TaggedData tdNode) {
		try {
			CharArrayWriter out = new CharArrayWriter();
			XmlWriter xmlWriter = new XmlWriter(out);
			xmlWriter.setUseSpecialHTMLWRAPPERprocessing(true);
			tdNode.writeHtml(xmlWriter);
			return out.toString();
		}
		catch (Exception e) {
			// If writing fails, the plain string form is parsed instead.
			return tdNode.toString();
		}
	}

	/**
	 * Parse the given html contents string
	 * 
	 * @param contents -
	 *            the string to be parsed
	 * @param parseAll -
	 *            if all tags should be processed or just tags of interest need
	 *            to be processed
	 * @return the contents after it is parsed as a root tagged data element
	 */
	public static TaggedData parseHtmlString(String contents, boolean parseAll) {
		StringReader reader = new StringReader(contents);
		// The root is named, so top-level text and unprocessed content are kept rather than
		// dropped.
		TaggedData htmlDoc = new TaggedData(HTMLDATA);
		FastHTMLParser parser = new FastHTMLParser();
		parser.parseHTML(reader, htmlDoc, parseAll);
		reader.close();

		return htmlDoc;
	}

}
