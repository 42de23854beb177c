package com.valvatia.xml.core;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.xml.XmlNode;
import com.valvatia.util.xml.XmlText;
import com.valvatia.xml.XMLException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.AttributesImpl;

/**
 * IXmlWalker traverses an IXml tree model {@link com.valvatia.util.IXml}
 * firing SAX events to listeners.
 */
public class IXmlWalker extends SAXProducerImpl implements ObjectWalker {

	/**
	 * nsStack resolves prefixes from xmlns attributes of the current element and its ancestors.
	 * nsMappingStack remembers which prefixes each level announced, so they end with the element.
	 */
	private NamespaceStack nsStack = null;
	private NamespaceStack nsMappingStack = null;

	private boolean debug = false;

	/**
	 * Walk the object. The supplied object is walked, firing SAX events to
	 * the registered listeners.
	 * 
	 * @param input
	 *            Object to walk
	 * @exception XMLException
	 *                when processing errors occur
	 */
	public void walk(Object input) throws XMLException {
		// SAXExceptions are logged and wrapped. A ClassCastException for an input that is not an
		// IXml is not caught.
		try {
			startDocument();
			processElement((IXml) input);
			endDocument();
		} catch (SAXException e) {
            LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, e);
			throw new XMLException(e);
		}
	}

	/**
	 * Start of document. Make registered listeners aware that we are starting a
	 * new document.
	 * 
	 * @exception SAXException
	 *                when processing errors occur
	 */
	private void startDocument() throws SAXException {
		if (debug)
			debug("Firing 'startDocument' event"); //$NON-NLS-1$

		contentHandler.startDocument();

		// Fresh stacks for every walk, so an instance can walk again.
		nsStack = new NamespaceStack();
		nsMappingStack = new NamespaceStack();
	}

	/**
	 * End of document. Make registered listeners aware that we are ending a
	 * document.
	 * 
	 * @exception SAXException
	 *                when processing errors occur
	 */
	private void endDocument() throws SAXException {
		if (debug)
			debug("Firing 'endDocument' event"); //$NON-NLS-1$

		contentHandler.endDocument();
	}

	/*
	 * Process the supplied element: start it, fire its character data if it is
	 * an XmlNode, process all child elements and end it
	 * (startElement(), characters(), CDATA(), endElement() )
	 */
	private void processElement(IXml element) throws SAXException, XMLException {
		String namespaceURI = startElement(element);
		// Only XmlNode elements carry text: their own data, then the run of XmlText children up to
		// the first non-text child. All of it is emitted before any child element.
		if (element instanceof XmlNode) {
			XmlNode xmlNode = (XmlNode) element;
			String data = xmlNode.getData();
			if (data != null)
				characters(xmlNode.getData(), xmlNode.getIsCdata());
			XmlNode child = xmlNode.getFirstChildNode();
			while (child != null && child instanceof XmlText) {
				if (child.getData() != null)
					characters(child.getData(), child.getIsCdata());
				child = child.getNextSiblingNode();
			}
		}
		IXml childElement = element.getFirstChildElement();
		while (childElement != null) {
			processElement(childElement);
			childElement = childElement.getNextSiblingElement();
		}
		// Ends with the URI resolved at start, so endElement matches its startElement.
		endElement(element.getName(), namespaceURI);
	}

	/*
	 * Start then supplied element (startPrefixMapping(), startElement() )
	 * 
	 * @param element the element to start. @return the namespace of the supplied
	 * element.
	 */
	private String startElement(IXml element) throws SAXException,
			XMLException {

		// Both levels open before attributes are read, so this element's declarations belong to it
		// and are dropped at its end.
		nsStack.addLevel();
		nsMappingStack.addLevel();

		String qualifiedName = element.getName();
		String localName = element.getLocalName();
		String namespaceURI = element.getNamespaceURI();

		// If the namespace is empty then get it from the xmlns attribute
		//
		if ("".equals(namespaceURI)) { //$NON-NLS-1$
			String xmlnsValue = element.getAttribute("xmlns"); //$NON-NLS-1$
			if (xmlnsValue != null) {
				namespaceURI = xmlnsValue;
			}
		}

		if (debug)
			debug("startElement, Element: [" + element + "]"); //$NON-NLS-1$ //$NON-NLS-2$

		// Declarations on the element are registered here, before its name is resolved, so <p:a
		// xmlns:p="urn:x"> binds p to urn:x.
		Attributes attributes = createAttributes(element.getAttributes());

		int colonPos = qualifiedName.indexOf(":"); //$NON-NLS-1$

		// Unprefixed names take the default namespace in scope, or "" if none.
		if (namespaceURI == null) {
			// If no colon, and not namespace aware, the qualified name is the
			// local name, and the URI is ""
			//
			if (colonPos == -1) {
				namespaceURI = bindNamespace(""); //$NON-NLS-1$
			} else {
				// If namespace aware, and if qualified name has namespace prefix,
				// the local name is local name, and the URI is bound to prefix
				// if no binding, log and error
				//
				namespaceURI = bindNamespace(qualifiedName.substring(0,
						colonPos));

				// A prefix with no binding stops the walk.
				if (namespaceURI == null || namespaceURI.length() == 0) {
					String msg = StringUtil.printf(Messages
							.getString("IXmlWalker.8"), qualifiedName); //$NON-NLS-1$
                    LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);
					throw new XMLException(msg);
				}
			}
		}

		if (debug)
			debug("Firing 'startElement' event [" + namespaceURI + "," + localName + "," + qualifiedName + ",[" + attributes + "]]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

		contentHandler.startElement(namespaceURI, localName, qualifiedName,
				attributes);
		return namespaceURI;
	}

	/*
	 * Takes the IXmlElement attributes and returns and Attributes
	 */
	private Attributes createAttributes(Map ixmlAttributes)
			throws SAXException, XMLException {
		AttributesImpl saxAttributes = new AttributesImpl();

		if (ixmlAttributes != null && ixmlAttributes.size() > 0) {
			if (debug) {
				Iterator nameIterator = ixmlAttributes.entrySet().iterator();
				while (nameIterator.hasNext()) {
					Map.Entry e = (Map.Entry) nameIterator.next();
					String qualifiedName = (String) e.getKey();
					debug("createAttributes, Name: [" + qualifiedName + "]"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}

			// Build existing namespaces
			//
			Iterator declIterator = ixmlAttributes.entrySet().iterator();
			// Declarations are read in a first pass, so a prefixed attribute resolves wherever its
			// declaration falls in the map's iteration order.
			while (declIterator.hasNext()) {
				Map.Entry e = (Map.Entry) declIterator.next();
				String qualifiedName = (String) e.getKey();
				String value = (String) e.getValue();

				if (qualifiedName.startsWith("xmlns")) { //$NON-NLS-1$
					String prefix = null;

					if (qualifiedName.equals("xmlns")) //$NON-NLS-1$
						prefix = ""; //$NON-NLS-1$
					else if (qualifiedName.startsWith("xmlns:")) //$NON-NLS-1$
						prefix = qualifiedName.substring(6);

					// Declare it in our stack and fire the prefix mapping...
					//
					nsStack.declareNamespace(prefix, value);
					startPrefixMapping(prefix, value);
				}
			}

			// Now put the attributes and their resolved namespaces into the
			// SAX attribute structure...
			//
			Iterator attrIterator = ixmlAttributes.entrySet().iterator();
			while (attrIterator.hasNext()) {
				boolean canAdd = true;
				Map.Entry e = (Map.Entry) attrIterator.next();

				String qualifiedName = (String) e.getKey();
				String localName = ""; //$NON-NLS-1$
				String namespaceURI = ""; //$NON-NLS-1$
				String type = "CDATA"; //$NON-NLS-1$
				String value = (String) e.getValue();

				// Declarations are sent only as prefix mappings, never as attributes.
				if (qualifiedName.startsWith("xmlns")) { //$NON-NLS-1$
					continue;
				}

				// If no colon, and not namespace aware, the qualified name is
				// the local name, and the URI is ""
				//
				int colonPos = qualifiedName.indexOf(":"); //$NON-NLS-1$
				// An unprefixed attribute has no namespace, because the default namespace does not
				// apply to attributes.
				if (colonPos == -1) {
					localName = qualifiedName;
					canAdd = canAddAttribute(namespaceURI, localName, qualifiedName,
							type, value);
				}

				// If namespace aware, and if qualified name has namespace
				// prefix,
				// the local name is local name, and the URI is bound to prefix
				// if no binding, log and error
				//
				else {
					localName = qualifiedName.substring(colonPos + 1);
					namespaceURI = bindNamespace(qualifiedName.substring(0,
							colonPos));
					canAdd = canAddAttribute(namespaceURI, localName, qualifiedName,
							type, value);

					if (debug)
						debug("Attribute [" + qualifiedName + "] bound to Namespace[" + namespaceURI + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

					// Only attributes that will be sent must have a bound prefix. A filtered one
					// may be unbound.
					if (canAdd && StringUtil.isEmpty(namespaceURI)) {
						String msg = StringUtil.printf(Messages
								.getString("IXmlWalker.28"), qualifiedName); //$NON-NLS-1$
                        LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);
						throw new XMLException(msg);
					}
				}

				if (canAdd) {
					// Place the attribute on the list. The attribute value is
					// of type CDATA by default.
					//
					saxAttributes.addAttribute(namespaceURI, localName,
							qualifiedName, type, value);
				}
			}
		}
		return saxAttributes;
	}

	/*
	 * Derived classes can restrict which attributes will get added to the list
	 * 
	 * @param namespaceURI the namespace of the attribute @param localName the
	 * local name of the attribute @param qualifiedName the qualified name of the
	 * attribute @param type the type of the attribute @param value the value of
	 * the attribute
	 * 
	 * @return false if the derived class does not want the attribute added
	 */
	protected boolean canAddAttribute(String namespaceURI, String localName,
			String qualifiedName, String type, String value) {
		// The default keeps everything. Overrides are asked about each non-xmlns attribute after
		// its prefix is resolved.
		return true;
	}

	/*
	 * Start-up prefix mapping
	 */
	private void startPrefixMapping(String prefix, String uri)
			throws SAXException {
		if (debug)
			debug("Firing 'startPrefixMapping' event [" + prefix + "," + uri + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// Recorded per level so endElement ends exactly the prefixes this element started.
		contentHandler.startPrefixMapping(prefix, uri);
		nsMappingStack.declareNamespace(prefix, uri);
	}

	/*
	 * End the supplied element (endElement(), endPrefixMapping() )
	 */
	private void endElement(String qualifiedName, String namespaceURI)
			throws SAXException {
		String localName = ""; //$NON-NLS-1$
		int colonPos = qualifiedName.indexOf(":"); //$NON-NLS-1$
		if (colonPos == -1)
			localName = qualifiedName;
		else
			localName = qualifiedName.substring(colonPos + 1);

		if (debug)
			debug("Firing 'endElement' event [" + namespaceURI + "," + localName + "," + qualifiedName + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		// endElement precedes endPrefixMapping, as SAX requires.
		contentHandler.endElement(namespaceURI, localName, qualifiedName);

		nsStack.removeLevel();
		// Returns the prefixes mapped at this level, or null when there were none.
		List prefixList = nsMappingStack.removeLevel();
		if (prefixList != null)
			endPrefixMapping(prefixList);
	}

	/*
	 * End prefix mapping
	 */
	private void endPrefixMapping(List prefixList) throws SAXException {
		Iterator iter = prefixList.iterator();
		while (iter.hasNext()) {
			String prefix = (String) iter.next();
			if (debug)
				debug("Firing 'endPrefixMapping' event [" + prefix + "]"); //$NON-NLS-1$ //$NON-NLS-2$
			contentHandler.endPrefixMapping(prefix);
		}
	}

	/**
	 * Walk character data
	 * 
	 * @param strData
	 *            Character data
	 * @param isCDATASection
	 *            If true, the data is surrounded by CDATA tags
	 */
	private void characters(String strData, boolean isCDATASection)
			throws SAXException {
		if (debug)
			debug("Firing 'characters' event [" + strData + "]"); //$NON-NLS-1$ //$NON-NLS-2$

		// CDATA markers go only to a LexicalHandler. Other handlers get the text as plain
		// characters.
		if (isCDATASection && contentHandler instanceof LexicalHandler) {
			LexicalHandler lh = (LexicalHandler) contentHandler;
			lh.startCDATA();
		}

		contentHandler.characters(strData.toCharArray(), 0, strData.length());

		if (isCDATASection && contentHandler instanceof LexicalHandler) {
			LexicalHandler lh = (LexicalHandler) contentHandler;
			lh.endCDATA();
		}
	}

	/*
	 * Get the namespace given the prefix
	 */
	private String bindNamespace(String prefix) {
		// An unbound prefix yields "", which callers treat as unbound.
		String uri = nsStack.findURI(prefix);

		if (uri == null)
			uri = ""; //$NON-NLS-1$

		return uri;
	}

	private static void debug(String msg) {
		System.out.println("[IXmlWalker] " + msg); //$NON-NLS-1$
		System.out.flush();
	}
}
