/*
 * Text is written as events arrive, with the '>' of each start tag held back so that endElement
 * can still choose '/>' when nothing followed. Namespace declarations from startPrefixMapping wait
 * in a list until the next startElement writes them as xmlns attributes. Writer failures surface
 * as SAXException, and endDocument closes any open tag and flushes the writer but does not close
 * it.
 */
package com.valvatia.xml.core;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

/**
 * Writes the SAX events it receives as XML text to a Writer (no XML declaration, no added
 * whitespace). An element with no content is written as an empty tag.
 */
public class XMLWriter extends DefaultHandler2
{
	private final Writer out;
	private boolean trimCharacterData = false;
	/**
	 * True while the last start tag still lacks its '>'. Each event that writes content calls
	 * closeStartTag first, so no text lands inside the tag.
	 */
	private boolean startTagOpen = false;
	private boolean inCDATA = false;
	/**
	 * Each entry is {prefix, uri} and stays pending until the next startElement.
	 */
	private final List<String[]> pendingNamespaces = new ArrayList<String[]>();

	public XMLWriter(Writer out)
	{
		this.out = out;
	}

	/**
	 * @param trim true to trim character data, dropping text that is only whitespace
	 */
	public void setTrimCharacterData(boolean trim)
	{
		trimCharacterData = trim;
	}

	private void write(String s) throws SAXException
	{
		try
		{
			out.write(s);
		}
		catch (IOException e)
		{
			throw new SAXException(e);
		}
	}

	private void closeStartTag() throws SAXException
	{
		if (startTagOpen)
		{
			write(">");
			startTagOpen = false;
		}
	}

	/**
	 * A double quote is escaped only in attribute values, which are always written between double
	 * quotes: a"b stays a"b in text but becomes a&quot;b in an attribute. Apostrophes pass
	 * unchanged.
	 */
	private static String escape(String s, boolean attribute)
	{
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"':
					if (attribute)
						sb.append("&quot;");
					else
						sb.append(c);
					break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}


	public void endDocument() throws SAXException
	{
		closeStartTag();
		try
		{
			out.flush();
		}
		catch (IOException e)
		{
			throw new SAXException(e);
		}
	}

	public void startPrefixMapping(String prefix, String uri)
	{
		pendingNamespaces.add(new String[] { prefix, uri });
	}

	public void startElement(String uri, String localName, String qName, Attributes atts)
		throws SAXException
	{
		closeStartTag();
		write("<" + (qName != null && qName.length() > 0 ? qName : localName));
		for (int i = 0; i < pendingNamespaces.size(); i++)
		{
			String[] ns = pendingNamespaces.get(i);
			// A null or empty prefix declares the default namespace, xmlns="uri", while prefix p
			// gives xmlns:p="uri".
			String prefix = ns[0] == null || ns[0].length() == 0 ? "xmlns" : "xmlns:" + ns[0];
			write(" " + prefix + "=\"" + escape(ns[1], true) + "\"");
		}
		// Cleared so the declarations attach only to this element.
		pendingNamespaces.clear();
		for (int i = 0; atts != null && i < atts.getLength(); i++)
		{
			String name = atts.getQName(i);
			if (name == null || name.length() == 0)
				name = atts.getLocalName(i);
			write(" " + name + "=\"" + escape(atts.getValue(i), true) + "\"");
		}
		startTagOpen = true;
	}

	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		// Nothing has been written since startElement, so '<a' becomes '<a/>' instead of
		// '<a></a>'.
		if (startTagOpen)
		{
			write("/>");
			startTagOpen = false;
		}
		else
		{
			write("</" + (qName != null && qName.length() > 0 ? qName : localName) + ">");
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException
	{
		String text = new String(ch, start, length);
		// CDATA content is never trimmed. Outside it, "  x " becomes "x", and whitespace-only text
		// returns before closeStartTag runs, so it does not stop the element from being written as
		// an empty tag.
		if (trimCharacterData && !inCDATA)
		{
			text = text.trim();
			if (text.length() == 0)
				return;
		}
		closeStartTag();
		write(inCDATA ? text : escape(text, false));
	}

	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
	{
		// When trimming, ignorable whitespace is dropped entirely.
		if (!trimCharacterData)
		{
			closeStartTag();
			write(new String(ch, start, length));
		}
	}

	public void processingInstruction(String target, String data) throws SAXException
	{
		closeStartTag();
		write("<?" + target + (data != null && data.length() > 0 ? " " + data : "") + "?>");
	}

	public void skippedEntity(String name) throws SAXException
	{
		closeStartTag();
		write("&" + name + ";");
	}



	public void startCDATA() throws SAXException
	{
		closeStartTag();
		write("<![CDATA[");
		inCDATA = true;
	}

	public void endCDATA() throws SAXException
	{
		// No closeStartTag here, because startCDATA already closed the tag.
		write("]]>");
		inCDATA = false;
	}

	public void comment(char[] ch, int start, int length) throws SAXException
	{
		closeStartTag();
		write("<!--" + new String(ch, start, length) + "-->");
	}
}
