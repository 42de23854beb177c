package com.valvatia.xml.core;

import org.xml.sax.ContentHandler;

/**
 * Builds an object of one representation (DOM, JDOM, IXml, ...) from the SAX events it
 * receives. ObjectRepresentationRegistry finds the builder for a class name.
 */
public interface ObjectBuilder extends ContentHandler
{
	/**
	 * @return the object built from the events received so far
	 */
	public Object getObject();

	/**
	 * @return the class name of the objects this builder builds
	 */
	public String getObjectClassName();
}
