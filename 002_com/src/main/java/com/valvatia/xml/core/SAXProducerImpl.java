package com.valvatia.xml.core;

import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Class providing default implementation of the <code>SAXProducer</code>
 * interface.
 * <p>
 * Users can extend this class to automatically implement the
 * <code>SAXProducer</code> interface.
 * <p>
 * Users may wish to implement logic to use of the methods of the base class. For example, a user:
 * <UL>
 *	<LI>	may desire to implement this interface by overriding
 *			one or more methods of this class. If a particular
 *			method is inapplicable, it need not be overridden,
 *			leaving this implementation's default behaviour in place.
 * </UL>
 */

public abstract class SAXProducerImpl
	implements SAXProducer
{
	/**
	 * Package-private so walkers and SAXParserUtil in this package read it directly. It stays null
	 * until setContentHandler is called.
	 */
	ContentHandler contentHandler;
	ErrorHandler errorHandler;
	
	/** 
	 * Creates a new <code>SAXProducerImpl</code> instance.
	 */ 
	public SAXProducerImpl()
	{
		contentHandler = null;
		errorHandler = null;
	}
	
	
	/** Unsupported by default implementation.
	 */ 
	public void setFeature(String name, boolean value)
	throws SAXNotRecognizedException, SAXNotSupportedException {
		// Every feature name is rejected, including standard ones. A subclass must override this
		// to accept any feature.
		throw new SAXNotRecognizedException(name);
	}

	/** Unsupported by default implementation.
	 * 
	 */ 
	public void setProperty(String name, Object value)
	throws SAXNotRecognizedException, SAXNotSupportedException	{
		// Every property name is rejected, so a subclass must override this to accept any.
		throw new SAXNotRecognizedException(name);
	}
	
	/**
	 * Sets the internal content handler to <code>handler</code>. This
	 * causes an instance of <code>ContentHandler</code> probably
	 * implemented in an <code>ObjectBuilder</code> to receive SAX
	 * events.
	 * 
	 * @param	handler	the handler to be registered with this producer
	 * @throws	NullPointerException	if <code>handler</code> is null
	 */ 
	public void setContentHandler(ContentHandler handler) {
		// Null is rejected, so once a handler is set it can be replaced but never cleared.
		if (handler != null) {
			contentHandler = handler;
		}
		else {
			throw new NullPointerException();
		}
	}
	
	/**
	 * Sets the internal error handler to <code>handler</code>.
	 * The handler is stored but not otherwise used by this implementation.
	 *
	 * @param	handler	the error handler to be registered with this producer
	 * @throws	NullPointerException	if <code>handler</code> is null
	 */ 
	public void setErrorHandler(ErrorHandler handler) {
		if (handler != null) {
			errorHandler = handler;
		}
		else {
			throw new NullPointerException();
		}
	}
	
}
