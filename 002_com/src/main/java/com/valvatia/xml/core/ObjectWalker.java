package com.valvatia.xml.core;

import com.valvatia.xml.XMLException;

/**
 * Walks an object of one representation (DOM, JDOM, IXml, ...) and reports it as SAX events to
 * its content handler. ObjectRepresentationRegistry finds the walker for an object's class.
 */
public interface ObjectWalker extends SAXProducer
{
	public void walk(Object source) throws XMLException;
}
