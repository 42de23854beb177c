/*
 * Logs each SAX content and lexical event to a print stream, then passes the same event unchanged
 * to a wrapped ContentHandler, so it can sit between a parser and any consumer to trace the event
 * stream. The wrapped handler and the output stream are plain mutable fields, set through setters
 * and read on every callback, so either can be swapped between events. Every callback except
 * setDocumentLocator prints one line before forwarding, and startElement adds one line per
 * attribute.
 */
package com.valvatia.xml.core;

import java.io.PrintStream;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;

/**
 *  Wraps around any SAX ContentHandler and provides useful debug information
 */
public class SAXTunnel implements ContentHandler, LexicalHandler 
{
    /**
     * Receives every event after it is printed; a null here makes the first callback throw
     * NullPointerException.
     */
    private ContentHandler handler; // who we are wrapping
    private PrintStream out; // who should we write to

    /**
     *  Constructor that defaults to system.out
     */
    public SAXTunnel(ContentHandler handler) {
        setContentHandler(handler);
        setPrintStream(System.out);
    }

    /**
     *  Set the stream to write debug information to
     */
    public void setPrintStream(PrintStream out) {
        this.out = out;
    }

    /**
     *  Set the content handler
     */
    public void setContentHandler(ContentHandler handler) {
        this.handler = handler;
    }

    /**
     * Forwarded without printing anything.
     */
    public void setDocumentLocator (Locator locator) {
        handler.setDocumentLocator(locator); }

    public void startDocument ()
    throws SAXException
    {
        // Printing happens before forwarding, so the line still appears when the wrapped handler
        // throws.
        out.println("startDocument"); 
        handler.startDocument(); 
    }

    public void endDocument ()
    throws SAXException
    {
        out.println("endDocument");
        handler.endDocument();
    }

    public void startElement (String namespaceURI, String localName, String qName,
        Attributes atts)
    throws SAXException
    {
        out.println("startElement: " + namespaceURI + ", " + localName + ", " + qName);
    		// Each attribute is printed on its own indented line as uri:localName="value" (type);
    		// an attribute id with value 7, no namespace and type CDATA prints as :id="7" (CDATA).
    		int attrLength = atts.getLength();
    		for(int i=0; i< attrLength; i++) {
    		    out.println(" " + atts.getURI(i) + ":" + atts.getLocalName(i) + "=\"" + atts.getValue(i) + "\" (" + atts.getType(i) + ")");
    		}
        handler.startElement(namespaceURI,localName,qName,atts); 
    }

    public void endElement (String namespaceURI, String localName,
        String qName)
    throws SAXException
    {
        out.println("endElement: " + namespaceURI + ", " + localName + ", " + qName);
        handler.endElement(namespaceURI,localName,qName);
    }

    public void startPrefixMapping (String prefix, String uri)
		throws SAXException
	{
        out.println("startPrefixMapping: " + prefix + ", " + uri); 
        handler.startPrefixMapping(prefix,uri);
    }

    public void endPrefixMapping (String prefix)
		throws SAXException
    {
        out.println("endPrefixMapping: " + prefix); 
        handler.endPrefixMapping(prefix); 
    }

    public void characters (char[] ch, int start, int length)
		throws SAXException
    {
        // Only the start..start+length slice is copied; a parser may deliver one run of text over
        // several calls, so it can appear as several characters lines.
        out.println("characters: " + new String(ch,start,length));
        handler.characters(ch,start,length); 
    }

    public void ignorableWhitespace (char ch[], int start, int length)
		throws SAXException
	{
        out.println("ignorableWhitespace: " + new String(ch,start,length)); 
        handler.ignorableWhitespace(ch,start,length); 
    }

    public void processingInstruction (String target, String data)
		throws SAXException
	{
        out.println("processingInstruction: " + target + ", " + data); 
        handler.processingInstruction(target,data); 
    }

    public void skippedEntity (String name)
		throws SAXException
	{
        out.println("skippedEntity: " + name); 
        handler.skippedEntity(name); 
    }

    /**
     * This and the other LexicalHandler callbacks cast the wrapped handler to LexicalHandler, so
     * the handler must also implement it or these calls throw ClassCastException after the line is
     * printed.
     */
    public void startDTD(String name, String publicId, String systemId)
    throws SAXException
    {
        out.println("startDTD: " + name + ", " + publicId + ", " + systemId);
        ((LexicalHandler)handler).startDTD(name,publicId,systemId);
    }

    public void endDTD()
    throws SAXException
    {
        out.println("endDTD");
        ((LexicalHandler)handler).endDTD();
    }
    
    public void startEntity(String name)
    throws SAXException
    {
        out.println("startEntity: " + name);
        ((LexicalHandler)handler).startEntity(name);
    }

    public void endEntity(String name)
		throws SAXException
    {
        out.println("endEntity: " + name);
        ((LexicalHandler)handler).endEntity(name);
    }
    
    public void startCDATA()
    throws SAXException
    {
        out.println("startCDATA");
        ((LexicalHandler)handler).startCDATA();
    }
    
    public void endCDATA()
		throws SAXException
    {
        out.println("endCDATA");
        ((LexicalHandler)handler).endCDATA();
    }
    
    public void comment(char ch[], int start, int length)
    throws SAXException
    {
        out.println("comment: " + new String(ch,start,length));
        ((LexicalHandler)handler).comment(ch,start,length);
    }
}
