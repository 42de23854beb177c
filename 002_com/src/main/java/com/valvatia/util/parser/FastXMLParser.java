/*
 * Builds a TaggedData tree from markup read by a TagParser. parseXML stores the root parent and
 * runs the parser, which then calls back into openTag, addText, addCData and addAttribute. Each
 * openTag returns the new child element, and that object is what arrives as tagObject or parentTag
 * for the tag's attributes, text and children. The namespace-aware variants drop the namespace
 * data and delegate. Unprocessed content, namespace binding, tag closing and markers are ignored,
 * and isMarkedTag always answers false.
 */
package com.valvatia.util.parser;

import com.valvatia.services.base.TaggedData;
import com.valvatia.util.PTimer;

import java.io.Reader;
import java.util.Map;

public class FastXMLParser implements TagParserCallback {

	TaggedData taggedDataParent=null;

    public void parseXML(Reader r, TaggedData parent)
        throws ParserException
    {
        if (PTimer.enabled)
            PTimer.log("start parseXML");

        // Must be set before parse(), because openTag falls back to it for top-level tags whose
        // parentTag is null.
        this.taggedDataParent = parent;
        TagParser parser = new TagParser(this, r, false);
        parser.parse();

        if (PTimer.enabled)
            PTimer.log("done parseXML");
    }

    //TagParserCallback methods
    public void addUnprocessedContent( Object parentObject, String content )
    {
    }
    public void addText( Object tagObject, String text )
    {
    	// Text outside any element arrives with a null tag object and is dropped.
    	if (tagObject == null)
    		return;
    	

        TaggedData td = (TaggedData)tagObject;
        td.addText(text);
    	
    }
    public void addCData(Object tagObject, String text)
    {
    	if (tagObject == null)
    		return;
    	
        TaggedData td = (TaggedData)tagObject;
        td.addCDATASection(text);
    	
    }
    public Object openTag( Object parentTag, String tagName )
    {
    	// A null parent means a top-level tag, which is attached under the element passed to
    	// parseXML.
    	if (parentTag==null)
    		parentTag = taggedDataParent;
        
        TaggedData tdParent = (TaggedData)parentTag;
        // The returned element becomes the callback object for this tag's attributes, text and
        // nested tags.
        return tdParent.addElement(tagName);
    }

    public Object openTag( Object parentTag, String tagName, String namespaceURI, int tagNameColonPos )
    {
        // The URI and colon position are discarded, so a prefixed name such as "x:item" is stored
        // with its prefix as read.
        return openTag(parentTag, tagName);
    }
    public void addAttribute( Object tagObject, String name, String value )
    {
    	if (tagObject == null)
    		return;
    	

        TaggedData td = (TaggedData)tagObject;
        td.setAttribute(name, value);
    	
    	
    }
    public void addAttribute( Object tagObject, String name, String namespaceURI, String value, int attrNameColonPos )
    {
        addAttribute(tagObject, name, value);
    }
    public void bindToNewNamespaces( Object elementTag, Map newNamespaces )
    {
    }

    public void closeTag( Object tagObject, String tagName )
    {
    }

    public boolean isMarkedTag( String name )
    {
        // No tag is ever marked here, so the parser never needs marker bookkeeping for this
        // callback.
        return false;
    }

    public void undoLastMarker()
    {
    }
}
