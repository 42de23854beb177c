package com.valvatia.xml.core;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.xml.XMLException;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.output.SAXOutputter;

/**
 * Class implementing an ObjectWalker for JDOM document objects
 *
 * @see ObjectWalker
 * @see DOMWalker
 */

public class JDOMWalker extends SAXProducerImpl
	implements ObjectWalker {
		
	
	/**
	 * Default constructor  (required to implement ObjectWalker)
	 */
	public JDOMWalker()
	{
		super();                                           
	}
	
	/**
	 * Performs the walk of a JDOM <code>Document</code>.
	 *
	 * @param	object	the JDOM <code>Document</code> object to walk
	 * @throws	XMLException	if a SAX content handler has not been set
	 * 									by the caller of this method
	 */		       	
	public void walk(Object object)
	throws XMLException
	{
		// Checked before the outputter is built, so a walk with no handler logs, throws and emits
		// no events.
		if (contentHandler == null)
		{
			final String msg = com.valvatia.xml.core.Messages.getString("JDOMWalker.0"); //$NON-NLS-1$
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);
			throw new XMLException(msg);
		}
		
		SAXOutputter jdomSaxOutputter = new SAXOutputter(contentHandler);
		try {
			// An argument that is not a Document fails here with ClassCastException, which is not
			// wrapped.
			jdomSaxOutputter.output((Document)object);
		}
		catch (JDOMException e) {
			// JDOM output errors are logged and wrapped, so callers handle only XMLException.
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, e);
			throw new XMLException(e);
		}			
				
	}
}
