package com.valvatia.xml.core;

import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * A source of SAX events, set up the way an XMLReader is: features, properties, and the handlers
 * that receive the events.
 */
public interface SAXProducer
{
	public void setFeature(String name, boolean value)
		throws SAXNotRecognizedException, SAXNotSupportedException;

	public void setProperty(String name, Object value)
		throws SAXNotRecognizedException, SAXNotSupportedException;

	public void setContentHandler(ContentHandler handler);

	public void setErrorHandler(ErrorHandler handler);
}
