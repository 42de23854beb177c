// Stand-in for the XML to JSON transformer of a JSON library that comes with the portal server (not fetched).
package com.ibm.json.xml;

import com.ibm.json.xml.internal.JSONSAXHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * Converts an XML document to JSON, in the form JSONSAXHandler writes.
 */
public class XMLToJSONTransformer
{
	private XMLToJSONTransformer()
	{
	}

	public static void transform(InputStream xml, OutputStream json, boolean verbose) throws Exception
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		JSONSAXHandler handler = new JSONSAXHandler(json, verbose);
		factory.newSAXParser().parse(xml, handler);
		handler.flushBuffer();
	}

	public static String transform(InputStream xml, boolean verbose) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		transform(xml, out, verbose);
		return out.toString("UTF-8");
	}
}
