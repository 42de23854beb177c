package com.valvatia.xml.core;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;

/**
 * ObjectBuilder that builds a IXml tree from SAX events.
 * 
 */

public class IXmlBuilder implements ObjectBuilder, LexicalHandler {
	/**
	 * Root of the built tree: the first element seen while the element stack is empty.
	 */
	private IXml objectRoot = null;
	/**
	 * Open elements, innermost on top. Characters and child elements go to the top entry.
	 */
	private Stack stack = null;
	/**
	 * nsStack holds declarations written as xmlns attributes into the built tree. nsMappingStack
	 * holds what the parser reported through prefix mappings.
	 */
	private NamespaceStack nsStack = null;
	private NamespaceStack nsMappingStack = null;

	private Locator locater = null;

	private static final String objectClassName = "com.valvatia.util.IXml"; //$NON-NLS-1$

	private boolean debug = false;

	/**
	 * Set by startCDATA. While true, characters are buffered in currentCDATA instead of being
	 * added as text.
	 */
	boolean inCDATA = false;
	StringBuffer currentCDATA = null;

	/**
	 * Returns the root of the tree that has been built
	 * 
	 * @return Object Root of the tree that has been built
	 */
	public Object getObject() {
		return objectRoot;
	}

	/**
	 * Returns the class name of the object that this ObjectBuilder builds
	 * 
	 * @return String Class name of the object that this ObjectBuilder builds
	 */
	public String getObjectClassName() {
		return objectClassName;
	}

	/**
	 * Called by the parser to set the Locator
	 * 
	 * @param locator
	 *            Locator pointing to the parsing information
	 */
	public void setDocumentLocator(Locator locator) {
		locater = locator;
	}

	/**
	 * Called by the parser when a new document is started. Initializes the stack
	 * 
	 * @exception SAXException
	 *                when underlying process errors
	 */
	public void startDocument() throws SAXException {
		// All stacks are created here, so startDocument must come first; startElement before it
		// throws NullPointerException. Each new document resets the stacks.
		stack = new Stack();

		// paranoia
		//
		if (stack == null) {
			String msg = Messages.getString("IXmlBuilder.1"); //$NON-NLS-1$
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);
			throw new SAXException(msg);
		}

		nsStack = new NamespaceStack();
		nsMappingStack = new NamespaceStack();
	}

	/**
	 * Called by the parser at the end of a document
	 * 
	 * @exception SAXException
	 *                when underlying process errors
	 */
	public void endDocument() throws SAXException {
	}

	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {
		if (debug)
			debug("startPrefixMapping, Prefix: [" + prefix + "], URI: [" + uri //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ "]");

		// Only recorded here; no attribute is written.
		nsMappingStack.declareNamespace(prefix, uri);
	}

	public void endPrefixMapping(String prefix) throws SAXException {
		if (debug)
			debug("endPrefixMapping, Prefix: [" + prefix + "]"); //$NON-NLS-1$ //$NON-NLS-2$

		nsMappingStack.removeNamespace(prefix);
	}

	/**
	 * Called by the parser at the start of an element.
	 * 
	 * @param namespaceURI
	 *            Namespace URI
	 * @param localName
	 *            Local name (used when no qualified name is supplied)
	 * @param qualifiedName
	 *            Qualified name
	 * @param attributes
	 *            Attributes for the element
	 * @exception SAXException
	 *                when underlying process errors
	 */
	public void startElement(String namespaceURI, String localName,
			String qualifiedName, Attributes attributes) throws SAXException {
		if (debug)
			debug("startElement, Qualified Name: [" + qualifiedName + "], LocalName: [" + localName + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// Use the qualified name, if supplied, else use the local name...
		//
		String elementName = null;
		// SAX allows an empty qualified name, and then the local name is used.
		if (qualifiedName == null || qualifiedName.length() == 0)
			elementName = localName;
		else
			elementName = qualifiedName;

		IXml newElement = newElement(elementName);
		
		// The first element becomes the root. Later ones attach to the open element on top of the
		// stack.
		if (!stack.empty()) {
			IXml parent = (IXml) stack.peek();
			if (parent != null)
				parent.addChildElement(newElement);
		} else
			objectRoot = newElement;

		// Runs before nsStack.addLevel, so attribute prefixes are looked up against the enclosing
		// elements' levels.
		addAttributes(newElement, attributes);

		// Increment the namespace stack level...
		//
		nsStack.addLevel();

		// If the qualified name is supplied and the namespaceURI,
		// and the name space is not declared for this element,
		// declare it...
		//
		if (qualifiedName != null && namespaceURI != null) {
			String prefix = ""; //$NON-NLS-1$
			int colonPos = qualifiedName.indexOf(":"); //$NON-NLS-1$

			if (colonPos != -1) {
				prefix = qualifiedName.substring(0, colonPos);
			}

			if (!namespaceIsDeclared(prefix, namespaceURI)) {
				declareNamespace(prefix, namespaceURI, newElement);
			} else {
				((TaggedData) newElement).setNamespaceURI(namespaceURI);
			}
		}

		// Pushed last. endElement pops it together with the namespace level added above.
		stack.push(newElement);
	}

	/**
     * Create a TaggedData{@link TaggedData} object.
     * @param elementName the name of the element to create. 
     * @return instance of TaggedData{@link TaggedData}
     */
	protected IXml newElement(String elementName) {
		// Overrides must still return a TaggedData, since startElement casts to it.
		IXml newElement = new TaggedData(elementName);
		return newElement;
	}

	/*
	 * Add supplied attributes to the supplied element
	 */
	private void addAttributes(IXml newElement, Attributes attributes) {
		// The qualified name is used when present, and a prefixed one may also add its xmlns
		// declaration to the element.
		int attributeCount = attributes.getLength();

		for (int index = 0; index < attributeCount; index++) {
			String qualifiedName = attributes.getQName(index);
			String localName = attributes.getLocalName(index);
			String attrName = null;
			if (qualifiedName == null || qualifiedName.length() == 0) {
				attrName = localName;
			} else {
				addNamespaceAttributeIfNeeded(qualifiedName, newElement);
				attrName = qualifiedName;
			}
			if (debug)
				debug("addAttributes, Name: [" + attrName + "], Value: [" //$NON-NLS-1$ //$NON-NLS-2$
						+ attributes.getValue(index) + "]"); //$NON-NLS-1$
			newElement.setAttribute(attrName, attributes
					.getValue(index));
		}
	}

	/*
	 * Add namespace declaration when the following are true;
	 * 
	 * - The attribute name is qualified
	 * 
	 * - The namespace prefix is not declared in the current namespace stack
	 * level
	 * 
	 * - The namespace prefix has a currently valid mapping
	 */
	private void addNamespaceAttributeIfNeeded(String attrName, IXml element) {
		int colonPos = attrName.indexOf(":"); //$NON-NLS-1$
		if (colonPos != -1) {
			String prefix = attrName.substring(0, colonPos);

			// For example, "xl:href" whose prefix the parser mapped but nsStack lacks gets
			// xmlns:xl added to the element.
			if (!nsStack.contains(prefix)) {
				String mappingURI = nsMappingStack.findURI(prefix);

				if (mappingURI != null) {
					if (debug)
						debug("Adding namespace declaration attribute for Prefix: [" //$NON-NLS-1$
								+ prefix + "], URI: [" + mappingURI + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					element
							.setAttribute("xmlns:" + prefix, //$NON-NLS-1$
									mappingURI);
				}
			}
		}
	}

	/**
	 * Called by the parser when an element comes to an end. Decrement namespace
	 * stack
	 * 
	 * @param namespaceURI
	 *            Namespace URI (ignored)
	 * @param localName
	 *            Local name (ignored)
	 * @param qName
	 *            Quailified name
	 * @exception SAXException
	 *                when underlying process errors
	 */
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (debug)
			debug("endElement, Qualified Name: [" + qName + "], LocalName: [" + localName + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		stack.pop();
		nsStack.removeLevel();
	}

	/**
	 * Called by the parser when character data is found
	 * 
	 * @param ch
	 *            Character array
	 * @param start
	 *            Offset in array
	 * @param length
	 *            Size
	 * @exception SAXException
	 *                when underlying process errors
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		// SAX may split one text run over several calls, and each chunk is added as separate text.
		String newData = new String(ch, start, length);

		if (debug)
			debug("characters, Value: [" + newData + "]"); //$NON-NLS-1$ //$NON-NLS-2$

		// paranoia
		//
		if (stack == null) {
			String msg = StringUtil.printf(Messages
					.getString("IXmlBuilder.15"), "characters", newData); //$NON-NLS-1$ //$NON-NLS-2$
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);
			throw new SAXException(msg + getLocation());
		}

		// Checking whether this is inside CDATA or not
		if (inCDATA) {
			if (currentCDATA == null)
				currentCDATA = new StringBuffer(newData);
			else
				currentCDATA.append(newData);
		} else {
			IXml element = (IXml) stack.peek();
			if (element != null)
				element.addText(newData);
			else {
				String msg = StringUtil.printf(Messages
						.getString("IXmlBuilder.17"), "characters", //$NON-NLS-1$ //$NON-NLS-2$
						newData);
				LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);
				throw new SAXException(msg + getLocation());
			}
		}
	}

	/**
	 * Called for whitespace. Treat as ordinary data
	 * 
	 * @param ch
	 *            Character array
	 * @param start
	 *            Offset in array
	 * @param length
	 *            Size
	 * @exception SAXException
	 *                when underlying process errors
	 */
	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {
		// Whitespace is kept as ordinary text.
		characters(ch, start, length);
	}

	/**
	 * Called by the parser when a processing instruction is found
	 * 
	 * @param target
	 *            Target
	 * @param data
	 *            Data
	 * @exception SAXException
	 *                when underlying process errors
	 */
	public void processingInstruction(String target, String data)
			throws SAXException {
		// not used...
	}

	/**
	 * Called by the parser when an entity resolution error occurs
	 * 
	 * @param name
	 *            Entity name
	 * @exception SAXException
	 *                when underlying process errors
	 */
	public void skippedEntity(String name) throws SAXException {
		// not used...
	}

	/*
	 * Returns true if the supplied namespace prefix is declared in the current
	 * namespace stack level
	 */
	private boolean namespaceIsDeclared(String prefix, String uri) {
		// A prefix bound to a different URI counts as undeclared, so it is declared again on the
		// new element.
		if (uri.equals(nsStack.findURI(prefix))) {
			return true;
		}
		return false;
	}

	/*
	 * Declare namespace for the supplied element
	 */
	private void declareNamespace(String prefix, String uri, IXml element) {
		String attrName = null;
		// An empty or null prefix declares the default namespace with plain xmlns.
		if (prefix == null || prefix.length() == 0) {
			attrName = "xmlns"; //$NON-NLS-1$
		} else {
			attrName = "xmlns:" + prefix; //$NON-NLS-1$
		}
		element.setAttribute(attrName, uri);
		// Recorded at the level opened in startElement, so descendants using the same prefix and
		// URI get no repeated declaration.
		nsStack.declareNamespace(prefix, uri);
	}

	private String getLocation() {
		String info = ""; //$NON-NLS-1$

		if (locater != null) {
			// The Locator reports -1 for a line or column it does not know.
			Integer columnNumber = new Integer(locater.getColumnNumber());
			Integer lineNumber = new Integer(locater.getLineNumber());
			String publicID = locater.getPublicId();
			String systemID = locater.getSystemId();

			info = StringUtil.printf(Messages.getString("IXmlBuilder.22"), //$NON-NLS-1$
					lineNumber, columnNumber, publicID, systemID);
		}
		return info;
	}

	private void debug(String msg) {
		System.out.println("[IXmlBuilder] " + msg); //$NON-NLS-1$
		System.out.flush();
	}

	/**
	 * DTD and entity boundaries are ignored.
	 */
	public void startDTD(String name, String publicId, String systemId)
			throws SAXException {
		// not handled
	}

	public void endDTD() throws SAXException {
		// not handled
	}

	public void startEntity(String name) throws SAXException {
		// not handled
	}

	public void endEntity(String name) throws SAXException {
		// not handled
	}

	public void startCDATA() throws SAXException {
		inCDATA = true;
	}

	public void endCDATA() throws SAXException {
		// Stack.peek throws EmptyStackException when a CDATA section ends with no open element.
		IXml element = (IXml) stack.peek();
		if (element != null) {
			// An empty CDATA section produces no characters() call
			element.addCDATASection(currentCDATA != null ? currentCDATA.toString() : ""); //$NON-NLS-1$
			// Reset so the next section starts with an empty buffer.
			currentCDATA = null;
			inCDATA = false;
		} else {
			String msg = StringUtil.printf(Messages
					.getString("IXmlBuilder.24"), //$NON-NLS-1$
					"CDATA characters", currentCDATA.toString()); //$NON-NLS-1$
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);
			throw new SAXException(msg + getLocation());
		}
	}

	/**
	 * Comments are dropped, so the built tree holds none.
	 */
	public void comment(char[] ch, int start, int length) throws SAXException {
		// not handled
	}
}
