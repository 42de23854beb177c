package com.valvatia.xml.core;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.util.StringUtil;
import com.valvatia.xml.XMLException;

import java.io.IOException;
import java.io.Reader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;

/**
 * Class providing an SAX parser capable of parsing either the contents
 * of an input Reader (character stream) or the contents of a file
 * specified by a file name string.
 * 
 * The <code>SAXParserUtil</code> class extends
 * <code>SAXProducerImpl</code>, so it is used with
 * an object that implements the <code>ContentHandler</code>
 * interface to construct an object whose structure is based
 * on the XML content being parsed.
 * The parse methods of this class directly invoke the
 * <code>parse</code> methods of a concrete
 * <code>org.xml.sax.XMLReader</code> object; therefore, a
 * <code>ContentHandler</code> must be registered with this utility
 * class prior to a document being passed to this class for parsing.
 * 
 * The parser is obtained from the JAXP <code>SAXParserFactory</code>
 * each time a document is parsed.
 * On failure, this class throws a <code>XMLException</code>.
 * 
 * When the parsing operation starts, the model object being
 * constructed implements the <code>SAXProducer</code> interface by
 * extending the <code>SAXProducerImpl</code> abstract class.  The benefits
 * of this design are that this parser utility does not need to know
 * anything about the object[s] being built, and input[s] to the
 * model object come[s] from the SAX parser.
 * 
 * @see SAXProducerImpl
 */

public class SAXParserUtil extends SAXProducerImpl
{
	/**
	 * Used only in error messages. The parser itself always comes from SAXParserFactory.
	 */
	private String parserClassName = null;
	/**
	 * Filled from configuration on the first createParser call and kept for this instance. If the
	 * property is unset it stays null and is read again on the next parse.
	 */
	private String entityResolverClassName = null;
	
	/** The property representing the name of the SAX2 entity resolver.
	 * The entity resolver is used to resolve external
	 * entity refs during parsing.
	 */
	private static final String DEFAULT_SAX_ENTITY_RESOLVER_PROPERTY
    = "valvatia.xml.sax.defaultEntityResolver"; //$NON-NLS-1$
	
	
	/**
	 * Records the name of a parser class, which is reported in error
	 * messages.
	 * 
	 * If the classname parameter is null or is an empty string,
	 * this method returns without changing the recorded name.
	 * 
	 * @param	className	the name of the concrete SAX parser class
	 *
	 * @throws	SAXException	never thrown by this implementation
	 */
	 
	public void setParser(String className)
		throws org.xml.sax.SAXException
	{
		// A null or empty name leaves the previously recorded one unchanged.
		if (className == null || className.length() == 0)
			return;
		else
			parserClassName = className;
	}

	/**
	 * SAX-like convenience method for parsing an XML input resource
	 * specified by its system ID.
	 * <p>This method simply constructs a new <code>InputSource</code>
	 * instance from the specified system ID URL and invokes the
	 * <code>parse(InputSource)</code> method.
	 * 
	 * @param      systemId the system ID of the XML input
	 *                      source to be parsed.
	 * 
	 * @throws	SAXException	if no content handler has been registered
	 *							or the input could not be parsed
	 * @throws	IOException		if there is a failure to locate, or read
	 *							the system ID resource identified by the
	 *							URL string passed as an input parameter
	 *
	 */
	public void parse(
		String systemId)
		throws IOException, SAXException
	{
		InputSource inputSource = new InputSource(systemId);
		parse(inputSource);
	}
	
	/**
	 * SAX-like convenience method for parsing an XML input source
	 * represented as a character stream.
	 * <p>This method simply constructs a new <code>InputSource</code>
	 * instance from the <code>source</code> <code>Reader</code> object
	 * and invokes the <code>parse(InputSource)</code> method.
	 * 
	 * @param	source	the source character stream to parse
	 * 
	 * @throws	SAXException	if no content handler has been registered
	 *							or the input could not be parsed
	 * @throws	IOException		if there is a failure to read
	 *							the character stream
	 * 
	 */
	public void parse(
		Reader source)
		throws IOException, SAXException
	{
		InputSource inputSource = new InputSource(source);
		parse(inputSource);
	}
	
	// creates an XMLReader from the JAXP SAX parser factory
	
	private XMLReader createParser()
	throws XMLException
	{
		XMLReader result = null;
		
		//
		// Retrieve the property for the entity resolver class name
		// unless it has been provided by a method call
		//
		if (entityResolverClassName == null)
		{
			entityResolverClassName = BSConfig.getProperty(DEFAULT_SAX_ENTITY_RESOLVER_PROPERTY);
		}
		try
		{
			// A new factory and parser are created for every call. Factory defaults apply, so
			// namespace awareness and validation are off.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			
			result = parser.getXMLReader();

			// 
			// Instantiate then register an entity resolver
			//
			if (entityResolverClassName != null)
			{
				ClassLoader classLoader = ServiceClassLoader.getInstance();
				// The configured class must have a no-argument constructor and implement
				// EntityResolver. A ClassCastException from the cast is logged and wrapped below.
				Class entityClazz = classLoader.loadClass(entityResolverClassName);
				EntityResolver resolver = (EntityResolver)entityClazz.newInstance();
				// a NullEntityResolved is allowed (it prevents resolving)
			
				result.setEntityResolver(resolver);
			}
			else
			{
				// without a configured resolver, external entities are not fetched
				result.setEntityResolver(new NullEntityResolver());
			}


		}
		catch (ClassNotFoundException cnfe)
		{
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, cnfe);
			throw new XMLException(cnfe);
		}
	   	catch (IllegalAccessException iae)
		{ 	
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, iae);
			throw new XMLException(iae);
		}
		catch (InstantiationException ie)
		{
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, ie);
			throw new XMLException(ie);
		}
		catch (ParserConfigurationException pce) {
			System.out.println(pce.toString());
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, pce);
			throw new XMLException(pce);
		}
		catch (ClassCastException cce)
		{		
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, cce);
			throw new XMLException(cce);
		}
		catch (SAXException se) {
			// The message names parserClassName, which is null unless setParser was called.
			final String msgString = StringUtil.printf(Messages.getString("SAXParserUtil.1"), parserClassName);//$NON-NLS-1$
				
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, msgString, se);
			throw new XMLException(se);

		}

	return result;
	}

	
	/**
	 * SAX-like method for parsing an XML input source described by the
	 * InputSource parameter.
	 * 
	 * A new parser is created for each call; the registered content
	 * handler receives the SAX events and, if it also implements
	 * <code>LexicalHandler</code>, the lexical events as well.
	 * <P>
	 * Note: It is the caller's responsibility to close the reader or stream
	 * associated with the specified input source.
	 * 
	 * @param	source	the input source to parse
	 * 
	 * @throws	SAXException	if no content handler has been registered
	 *							or the input could not be parsed
	 * @throws	IOException		if there is a problem locating or reading
	 *							the input source passed to this method
	 */
	public void parse(InputSource source)
		throws IOException, SAXException, XMLException
	{
		//
		// Instantiate a SAX parser.

		XMLReader parser = createParser();		
		
		if (parser == null)
		{
			XMLException xe = new XMLException(
				Messages.getString("SAXParserUtil.2")); //$NON-NLS-1$
			final String msgString = StringUtil.printf(Messages.getString("SAXParserUtil.3"), parserClassName);//$NON-NLS-1$
				
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, msgString, xe);
			throw xe;
		}

		// Checked after the parser is created, so configuration errors are reported before a
		// missing handler.
		if (contentHandler == null)
		{
			//
			// The contentHandler must be explicitly set by the caller of the parse method.

			final String msg = com.valvatia.xml.core.Messages.getString("SAXParserUtil.4"); //$NON-NLS-1$
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);



			throw new SAXException(msg);
		}
		
		//
		// Pass the ContentHandler instance to the parser
		parser.setContentHandler(contentHandler);	

		//
		// Supply a LexicalHandler to the parser, if supported by the parser
		
		if (contentHandler instanceof LexicalHandler) {
			// The standard SAX2 lexical-handler property. A parser that rejects it throws a
			// SAXException here, outside the logging block below.
			parser.setProperty("http://xml.org/sax/properties/lexical-handler", contentHandler);//$NON-NLS-1$
		}		


		try
		{
			//
			// Invoke the underlying SAX parser.
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, Messages.getString("SAXParserUtil.6")); //$NON-NLS-1$
			parser.parse(source);	
		}
		catch (IOException ioe)
		{
			final String msg = Messages.getString("SAXParserUtil.7"); //$NON-NLS-1$
			
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, msg, ioe);
			// Rethrown unchanged, so callers see the original IOException type.
			throw ioe;
		}
		catch (SAXException se)
		{
			String msg = null;
			if (se instanceof SAXParseException)
			{
				final SAXParseException spe = (SAXParseException)se;
				// getLineNumber returns -1 when the parser cannot tell the line.
				msg = StringUtil.printf(Messages.getString("SAXParserUtil.8"), new Integer(spe.getLineNumber()), spe.getMessage()); //$NON-NLS-1$
			}
			else
				msg = Messages.getString("SAXParserUtil.9"); //$NON-NLS-1$
				
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, msg, se);
			// The original SAXException is rethrown unchanged, not wrapped in XMLException.
			throw se;
		}
	}
}
