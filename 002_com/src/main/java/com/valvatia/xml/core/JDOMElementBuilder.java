package com.valvatia.xml.core;

import java.io.IOException;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Class implementing an <code>ObjectBuilder</code> for JDOM
 * Element objects (org.jdom.Element).
 *
 * @see  JDOMBuilder
 */

public class JDOMElementBuilder extends JDOMBuilder {
	/**
	 * Hides the parent's constant, so the override below reports Element rather than Document.
	 */
	private final static String objectClassName = "org.jdom.Element";
	
	/**
	 * Default constructor (required to implement <code>ObjectBuilder</code>).
	 *
	 */
	public JDOMElementBuilder() throws IOException
	{
		super();
	}
	
	/**
	 * Returns the root <code>Element</code> of the document produced
	 * as a result of the parsing performed by this builder.
	 *
	 * @return  the constructed <code>Element</code> object.
	 */
	public Object getObject() {
		// Depends on the parent returning a JDOM Document. The root is returned without being
		// detached from that document.
		Document doc = (Document)super.getObject();
		return doc.getRootElement();
	}
	
	/**
	 * Returns the name of the class build by this builder.
	 * 
	 * @return  the name of the object class.
	 */
	public String getObjectClassName() {
		return objectClassName;
	}	
	
}
