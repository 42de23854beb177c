package com.valvatia.xml.core;

import java.io.IOException;

import org.jdom.input.SAXHandler;
import org.xml.sax.SAXException;

/**
 * Class implementing an <code>ObjectBuilder</code> for JDOM
 * Document objects (org.jdom.Document).
 *
 * @see  DOMBuilder
 */

public class JDOMBuilder extends SAXHandler
	implements ObjectBuilder {
	/**
	 * Class name reported by getObjectClassName; it names the type that getObject returns after a
	 * parse.
	 */
	private final static String objectClassName = "org.jdom.Document";
	
	/**
	 * Default constructor (required to implement <code>ObjectBuilder</code>).
	 *
	 */
	public JDOMBuilder() throws IOException
	{
		super();
	}
	
	/**
	 * Returns the <code>Document</code> object produced as a result
	 * of the parsing performed by this builder.
	 *
	 * @return  the constructed <code>Document</code> object.
	 */
	public Object getObject() {
		// Meaningful only after a parser has delivered a complete event stream to this handler.
		return getDocument();
	}
	
	/**
	 * Returns the name of the class build by this builder
	 * 
	 * @return  the name of the object class.
	 */
	public String getObjectClassName() {
		// Subclasses hide the constant rather than override this value, so each class returns its
		// own name.
		return objectClassName;
	}	
	
	/**
	 * Method implementing an SAX <code>ContentHandler</code> method,
	 * notifying the parser of the start of the document.  This method
	 * does nothing.
	 *
	 */
	public void startDocument() {
	}
	
	/**
	 * Method implementing an SAX <code>ContentHandler</code> method,
	 * notifying the parser of the end of the document.  This method
	 * does nothing.
	 *
	 */
	public void endDocument()
		throws SAXException
	{

		
	}
}
