/*
 * Builds and writes a small XML tree in which each node holds optional text data, a CDATA flag, a
 * parent, and a singly linked chain of children through nextSibling. Subclasses supply the node
 * type and the XML, HTML and binary writers. writeXmlData and writeHtmlData send plain text
 * through writeTextEncoded. That method copies runs of unchanged characters straight from the
 * XmlWriter's scratch buffer and emits an entity only where a character needs one. HTML mode also
 * encodes configured high character ranges, whose bounds are read once from BSConfig and shared by
 * all nodes.
 */
package com.valvatia.util.xml;

import com.valvatia.BSConfig;
import com.valvatia.util.StringUtil;

import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectOutput;

public abstract class XmlNode {
    /**
     * Next node under the same parent; children form a singly linked list from firstChild, so
     * finding a previous sibling means walking from the start.
     */
    protected XmlNode nextSibling;

    protected String data; // can be null.
    protected boolean bCData; // (If !bCData && data == null then node is
                              // empty.)
    protected XmlElement parent;
    
    // first child.
    protected XmlNode firstChild = null;
    /**
     * Tail of the child chain alongside firstChild; both start null.
     */
    protected XmlNode lastChild = null;


    /**
     * Values returned by getNodeType; XmlText returns NODE_TEXT and also writes it as the leading
     * byte of its binary form.
     */
    public static final int NODE_ELEMENT = 0;
    public static final int NODE_TEXT = 1;

    /**
     * Bits combined into the single flags byte of the binary form; XmlText sets CDATA_FLAG for a
     * CDATA node and DATA_FLAG when data is non-null.
     */
    protected static final int TAG_NAME_FLAG = 0x01;
    protected static final int CDATA_FLAG = 0x02;
    protected static final int DATA_FLAG = 0x04;
    protected static final int ATTRIBUTE_FLAG = 0x08;
    protected static final int IGNORE_CASE_FLAG = 0x10;
    protected static final int ATTRIBUTE_NAMESPACE_FLAG = 0x20;
    protected static final int NS_URI_FLAG = 0x40;
    protected static final int LOCALNAME_POS_FLAG = 0x80;

    /**
     * Sequences written verbatim by the encoders, kept as arrays so they pass to
     * XmlWriter.write(char[]) without building a String.
     */
    public static final char[] apos = { '&', 'a', 'p', 'o', 's', ';' };
    public static final char[] amp = { '&', 'a', 'm', 'p', ';' };
    public static final char[] lt = { '&', 'l', 't', ';' };
    public static final char[] gt = { '&', 'g', 't', ';' };
    public static final char[] quot = { '&', 'q', 'u', 'o', 't', ';' };
    public static final char[] nbsp = { '&', 'n', 'b', 's', 'p', ';' };
    public static final char[] bCdata = { '<', '!', '[', 'C', 'D', 'A', 'T', 'A', '[' };
    public static final char[] eCdata = { ']', ']', '>' };
    public static final char[] begElement = { '<' };
    public static final char[] endElement = { '>' };
    public static final char[] begEndElement = { '<', '/' };
    public static final char[] endEndElement = { '>', '\n' };

    public static final char[] endEmptyElement = { ' ', '/', '>', '\n' };

    public static final char[] space = { ' ' };
    public static final char[] quote = { '"' };
    public static final char[] singleQuote = { '\'' };
    public static final char[] equalQuote = { '=', '"' };
    public static final char[] equalSingleQuote = { '=', '\'' };

    public static final char[] ampPound = { '&', '#' }; // for HTML encoding large chars
    public static final char[] semicol = { ';' };

    public static final int aposLength = apos.length;
    public static final int ampLength = amp.length;
    public static final int ltLength = lt.length;
    public static final int gtLength = gt.length;
    public static final int quotLength = quot.length;
    public static final int nbspLength = nbsp.length;
    public static final int bCdataLength = bCdata.length;
    public static final int eCdataLength = eCdata.length;
    public static final int begElementLength = begElement.length;
    public static final int endElementLength = endElement.length;
    public static final int begEndElementLength = begEndElement.length;
    public static final int endEndElementLength = endEndElement.length;
    public static final int endEmptyElementLength = endEmptyElement.length;
    public static final int spaceLength = space.length;
    public static final int quoteLength = quote.length;
    public static final int equalQuoteLength = equalQuote.length;

    /**
     * Defaults that stay in force when configuration gives no value; needHtmlLargeCharEncoding may
     * overwrite them once.
     */
    private static boolean htmlEncodeLargeChars = true;
    private static int htmlEncodeLowerBound = 130;
    private static int htmlEncodeLowCenter = 159;
    private static int htmlEncodeHichCenter = 161;
    private static int htmlEncodeUpperBound = 255;
    /**
     * Volatile, so a thread that reads true also sees the values stored before it in
     * needHtmlLargeCharEncoding.
     */
    private static volatile boolean htmlEncodeParamsInitialized = false;

    /**
     * In STATE_JSPEXPR a "<%" has been seen, and characters are copied unencoded until "%>".
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_JSPEXPR = 1;

	/**
	 * Loads the settings on first call with double-checked locking: the outer read skips the lock
	 * once loading is done, and the inner check stops two threads from loading twice. Only the
	 * value "false", in any case, turns encoding off; a missing bound keeps its default.
	 */
	private boolean needHtmlLargeCharEncoding()
	{
		if (!htmlEncodeParamsInitialized)
		{
			synchronized (XmlNode.class)
			{	
				if (!htmlEncodeParamsInitialized)
				{
					String pfx = "valvatia.settings.htmlEncode";
					String val = BSConfig.getProperty(pfx + "LargeChars");
					if (val != null && "false".equalsIgnoreCase(val))
						htmlEncodeLargeChars = false;
					
					Integer ival = BSConfig.getPropertyInt(pfx + "LowerBound");
					if (ival != null)
						htmlEncodeLowerBound = ival.intValue();

					ival = BSConfig.getPropertyInt(pfx + "LowCenter");
					if (ival != null)
						htmlEncodeLowCenter = ival.intValue();
						
					ival = BSConfig.getPropertyInt(pfx + "HighCenter");
					if (ival != null)
						htmlEncodeHichCenter = ival.intValue();
						
					ival = BSConfig.getPropertyInt(pfx + "UpperBound");
					if (ival != null)
						htmlEncodeUpperBound = ival.intValue();
					
					// Set last, after all values are stored, so no thread skips the lock before
					// the bounds are in place.
					htmlEncodeParamsInitialized = true;
				}
			}
		}
		
		return htmlEncodeLargeChars;
	}
	
    protected XmlNode() {
    }

    /**
     * A non-null parent takes this node as a child through appendChild; with null the node stays
     * detached.
     */
    protected XmlNode(XmlElement parent) {
    	if (parent != null)
        	parent.appendChild(this);
    }

   
    public abstract int getNodeType();

	public final XmlNode getFirstChildNode()
	{
		return firstChild;
	}

    public String getData() {
        return this.data;
    }
    
    protected void setParent(XmlElement parent) {
    	this.parent = parent;
    }

    public XmlElement getParentNode() {
    	return parent;
    }

    public boolean getIsCdata() {
    	return bCData;
    }

	public final XmlNode getNextSiblingNode()
	{
		return nextSibling;
	}

    public abstract XmlNode cloneNode(boolean deep);

    /**
     * Copies only links and content: firstChild and lastChild are not copied, and because
     * nextSibling is shared, both nodes point into the same chain.
     */
    public void copyValues(XmlNode node) {
        this.nextSibling = node.nextSibling;
        this.parent = node.parent;
        this.data = node.data;
        this.bCData = node.bCData;
    }

    abstract void writeXml(XmlWriter out) throws IOException;

    abstract void writeHtml(XmlWriter out) throws IOException;

    abstract void writeExternalData(DataOutput out) throws IOException;

	/**
	 * Wraps CDATA in "<![CDATA[" and "]]>"; plain text is escaped as element content in XML mode.
	 */
	void writeXmlData(XmlWriter out) throws IOException
	{
		if (bCData)
			out.write(bCdata);		
		
		if (bCData)
		{
			// Every "]]>" is dropped so the data cannot close the section early; for example,
			// "a]]>b" is written as "<![CDATA[ab]]>".
			String cleanedData = StringUtil.replace(data, "]]>", "");
			out.write(cleanedData);
		}
		else
			writeTextEncoded(out, data, false, false);

		if (bCData)
			out.write(eCdata);		  		
	}
			
	void writeHtmlData(XmlWriter out) throws IOException
	{
		// In HTML mode CDATA data goes out raw, with no section markers.
		if (bCData)
			out.write(data);
		else
			writeTextEncoded(out, data, false, true);
	}
	
	// Replace special characters with entity references.
	// This also deals with JSP expression constructs, whose contents are
	// passed through unencoded.
	//
	void writeTextEncoded(XmlWriter out, String text, boolean bAttribute, boolean bHtmlMode)
		throws IOException
	{	
		// lastEncoded marks the first character not yet written. Each branch that replaces a
		// character first flushes buff[lastEncoded..i) and then moves lastEncoded past i. For
		// "a<b" in XML mode the output is "a", then "&lt;", then "b".
		int state = STATE_NORMAL;
		boolean lastCharWasPercent = false;
		int i;		
		int length = text.length();
		// The scratch array can be longer than text, so length, not buff.length, bounds the loop.
		char[] buff = out.getCharArray(text);
		char ch;
		int lastEncoded = 0;
		
		for (i = 0; i < length; i++) {		    
			ch = buff[i];

			// An HTML attribute value that starts with "&{" keeps its leading '&'; the character
			// is skipped before any other check and written by a later flush.
			if (i == 0 && bAttribute && bHtmlMode && ch == '&' && length > 1 && buff[1] == '{')
				continue;
							
			// This runs before the JSP check, so large characters are encoded even inside "<% %>".
			// With the default bounds 130-159 and 161-255, 233 becomes "&#233;". 160 lies between
			// the two ranges and is turned into &nbsp; below (&#160; outside HTML mode).
			if (bHtmlMode && needHtmlLargeCharEncoding() &&
				((ch >= htmlEncodeLowerBound && ch <= htmlEncodeLowCenter) ||
				 (ch >= htmlEncodeHichCenter && ch <= htmlEncodeUpperBound)))
			{
				out.write(buff, lastEncoded, i - lastEncoded);
				out.write(ampPound);
				out.write(Integer.toString(ch));
				out.write(semicol);
				lastEncoded = i + 1;
				continue;
			}
		
			// lastEncoded does not move here, so the raw expression is flushed with the next run.
			// The state returns to normal at the first '>' that directly follows a '%'.
			if (state == STATE_JSPEXPR)
			{
				if (lastCharWasPercent && ch == '>')
					state = STATE_NORMAL;
				else
					lastCharWasPercent = (ch == '%');
					
				continue;
			}
			
			switch (ch) {
				// 160 is the non-breaking space.
				case 160:
					out.write(buff, lastEncoded, i - lastEncoded);
					if (bHtmlMode)
						out.write(nbsp);
					else
					{
						out.write(ampPound);
						out.write(Integer.toString(ch));
						out.write(semicol);
					}
					lastEncoded = i + 1;
					break;

				case '<':
    				// Never escape the characters inside of a JSP
					if (bHtmlMode && i+1 < length && buff[i+1] == '%') 
    				{
						// The '<' is not flushed here; it and the expression body stay in the
						// pending run.
						state = STATE_JSPEXPR;
						continue;
					}
					
					// In HTML attributes '<' and '>' are left as they are.
					if (bHtmlMode && bAttribute)
						break;
						
					out.write(buff, lastEncoded, i - lastEncoded);
					out.write(lt);
					lastEncoded = i + 1;
					break;

				case '>':
					if (bHtmlMode && bAttribute)
						break;
			
					out.write(buff, lastEncoded, i - lastEncoded);
					out.write(gt);
					lastEncoded = i + 1;
					break;
        
				// Double quotes become &quot; only inside attributes, in both XML and HTML mode.
				case '"':
            		out.write(buff, lastEncoded, i - lastEncoded);
					if (!bAttribute)
						out.write(buff, i, 1);
				    else 
				        out.write(quot);
					lastEncoded = i + 1;
					break;

				// The apostrophe becomes "&apos;" only in XML attributes; everywhere else the
				// character is copied.
				case '\'':
            		out.write(buff, lastEncoded, i - lastEncoded);
            		
				    // handle apostrophes in non-HTML mode according to the XML spec
				    if (bAttribute && !bHtmlMode)
				        out.write(apos);
				    else
				        out.write(buff, i, 1);
					lastEncoded = i + 1;
					break;
					
				case '&':
				    // handle ampersands in HTML mode attributes according to the HTML spec.
				    if (bHtmlMode && bAttribute)
				        break;
				    
					out.write(buff, lastEncoded, i - lastEncoded);

			    	// Handle the case of embedded numeric entities in the text
					char nextCh = (i + 3 >= length) ? 0 : buff[i+1];
					// An '&' followed by '#' with at least three more characters is kept as a
					// plain '&', so an existing numeric entity is not escaped twice: "&#65;" stays
					// as it is, while "&#1" becomes "&amp;#1".
					if (nextCh == '#')
						out.write("&");
					else
						out.write(amp);
					lastEncoded = i + 1;
					break;
			}
		}

		// Writes the tail after the last replaced character, or the whole text when nothing was
		// replaced.
		out.write(buff, lastEncoded, length - lastEncoded);
	}

	public XmlNode getPreviousSibling() {
		return findPrevious(this);
	}

	/**
	 * Walks the parent's children from the first one, remembering the node before the current one.
	 * Returns null when there is no parent, when child is first, or when child is not found in the
	 * chain.
	 */
	private XmlNode findPrevious(XmlNode child) {
		XmlElement parent = getParentNode();
		if (parent == null) {
			return null;
		}
		XmlNode firstChild = parent.getFirstChild();
		if (firstChild == null || child == firstChild) {
			return null;
		}
		XmlNode previous = firstChild;
		for (XmlNode c = firstChild.nextSibling; c != null; c = c.nextSibling) {
			if (c == child) {
				return previous;
			} else {
				previous = c;
			}
		}
		return null;
	}

	/**
	 * Compares content only: nodes are equal when both have null data or equal data, and the same
	 * CDATA flag. Node type, parent, siblings and children are not compared.
	 */
	public boolean equals(Object obj) {
		boolean retVal = false;
		if (obj != null && (obj instanceof XmlNode)) {
			XmlNode node = (XmlNode) obj;
			if (node == this) {
			    retVal = true;
			}
			else if ((this.data == null) != (node.data == null)) {
			    retVal = false;
			}
			else if (this.bCData != node.bCData) {
			    retVal = false;
			}
			else if (this.data != null && !this.data.equals(node.data)) {
			    retVal = false;
			}
			else {
			    retVal = true;
			}
		} 
		return retVal;
	}
	
	/**
	 * Writes the CDATA flag, then a flag for non-null data, then the data with writeUTF only when
	 * it is present.
	 */
	final void writeMachineXmlData(ObjectOutput out) throws IOException {
		
		out.writeBoolean(bCData);
		out.writeBoolean(data != null);
		
		if (data != null) {
			out.writeUTF(data);
		}
	}
}
