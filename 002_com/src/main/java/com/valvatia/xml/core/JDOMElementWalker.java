package com.valvatia.xml.core;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.xml.XMLException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.SAXOutputter;

/**
 * Class implementing an ObjectWalker for JDOM element objects
 *
 * @see ObjectWalker
 * @see JDOMWalker
 */

public class JDOMElementWalker extends SAXProducerImpl
	implements ObjectWalker {
		
	
	/**
	 * Default constructor  (required to implement ObjectWalker)
	 */
	public JDOMElementWalker()
	{
		super();                                           
	}
	
	/**
	 * Performs the walk of a JDOM <code>Element</code>, which
	 * is accomplished by wrapping it in a new <code>Document</code>
	 * and walking that document.
	 *
	 * @param	object	the JDOM <code>Element</code> object to walk
	 * @throws	XMLException	if a SAX content handler has not been set
	 * 									by the caller of this method
	 */		       	
	public void walk(Object object)
	throws XMLException
	{
		// Checked before any output, so a walk with no handler logs, throws XMLException and emits
		// no events.
		if (contentHandler == null)
		{
			final String msg = com.valvatia.xml.core.Messages.getString("JDOMElementWalker.0"); //$NON-NLS-1$
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);
			throw new XMLException(msg);
		}	
		
		// The outputter converts the tree into SAX events and delivers them to the registered
		// handler.
		SAXOutputter jdomSaxOutputter = new SAXOutputter(contentHandler);
		try {
			// JDOM will not add an element that already has a parent to a new Document, so a
			// detached copy is walked. An argument that is not an Element fails with a runtime
			// exception that is not wrapped in XMLException.
			org.jdom.Document tempDoc = new Document((Element)((Element)object).clone());
			jdomSaxOutputter.output(tempDoc);
		}
		catch (JDOMException e) {
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, e);
			throw new XMLException(e);
		}	
	}
}
