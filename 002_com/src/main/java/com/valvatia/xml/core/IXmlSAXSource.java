/*
 * Feeds an IXml tree to code that takes a SAXSource, such as a JAXP transformer. The source pairs
 * an empty InputSource with a private XMLReader bound to the tree. When the consumer calls parse,
 * the reader ignores its input, walks the tree with a new IXmlWalker and sends the events to the
 * content handler it was given, so that handler must be set before parse. Features and properties
 * live in plain maps on the reader.
 */
package com.valvatia.xml.core;

import com.valvatia.util.IXml;
import com.valvatia.xml.XMLException;

import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.sax.SAXSource;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.XMLReader;

/**
 * A SAXSource over an IXml tree, so that a transformer reads the tree as SAX events (through
 * IXmlWalker) without it being written out and parsed again.
 */
public class IXmlSAXSource extends SAXSource
{
	public IXmlSAXSource(IXml xml)
	{
		// The InputSource stays empty because parse never reads it; the data comes from the tree
		// the reader holds.
		super(new IXmlReader(xml), new InputSource());
	}

	/**
	 * An XMLReader whose parse walks the IXml tree.
	 */
	private static class IXmlReader implements XMLReader
	{
		private static final String FEATURE_NAMESPACES = "http://xml.org/sax/features/namespaces";
		private static final String FEATURE_NAMESPACE_PREFIXES = "http://xml.org/sax/features/namespace-prefixes";

		private final IXml xml;
		/**
		 * Features start with the two namespace entries only; a property that was never set reads
		 * as null.
		 */
		private final Map<String, Boolean> features = new HashMap<String, Boolean>();
		private final Map<String, Object> properties = new HashMap<String, Object>();
		private ContentHandler contentHandler;
		private ErrorHandler errorHandler;
		private DTDHandler dtdHandler;
		private EntityResolver entityResolver;

		IXmlReader(IXml xml)
		{
			this.xml = xml;
			// the walker reports namespaces, and no xmlns attributes
			features.put(FEATURE_NAMESPACES, Boolean.TRUE);
			features.put(FEATURE_NAMESPACE_PREFIXES, Boolean.FALSE);
		}

		public boolean getFeature(String name) throws SAXNotRecognizedException
		{
			Boolean value = features.get(name);
			// A feature name that was never set is reported as not recognized, which is how SAX
			// consumers expect unknown features to show up.
			if (value == null)
				throw new SAXNotRecognizedException(name);
			return value.booleanValue();
		}

		public void setFeature(String name, boolean value)
		{
			features.put(name, Boolean.valueOf(value));
		}

		public Object getProperty(String name)
		{
			return properties.get(name);
		}

		public void setProperty(String name, Object value)
		{
			properties.put(name, value);
		}

		public void setEntityResolver(EntityResolver resolver)
		{
			entityResolver = resolver;
		}

		public EntityResolver getEntityResolver()
		{
			return entityResolver;
		}

		public void setDTDHandler(DTDHandler handler)
		{
			dtdHandler = handler;
		}

		public DTDHandler getDTDHandler()
		{
			return dtdHandler;
		}

		public void setContentHandler(ContentHandler handler)
		{
			contentHandler = handler;
		}

		public ContentHandler getContentHandler()
		{
			return contentHandler;
		}

		public void setErrorHandler(ErrorHandler handler)
		{
			errorHandler = handler;
		}

		public ErrorHandler getErrorHandler()
		{
			return errorHandler;
		}

		public void parse(InputSource input) throws SAXException
		{
			// A new walker for each parse lets the same reader be parsed again.
			IXmlWalker walker = new IXmlWalker();
			walker.setContentHandler(contentHandler);
			try
			{
				walker.walk(xml);
			}
			catch (XMLException e)
			{
				// The walker's XMLException is wrapped in the SAXException that XMLReader.parse
				// declares.
				throw new SAXException(e);
			}
		}

		public void parse(String systemId) throws SAXException
		{
			// The system id is wrapped only so this call can reuse parse(InputSource), which
			// ignores it.
			parse(new InputSource(systemId));
		}
	}
}
