package com.valvatia.xml.core;

import com.valvatia.util.StringUtil;
import com.valvatia.xml.XMLException;

import java.util.Stack;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Fires SAX events for a DOM tree. A content handler must be set before walk: the field starts
 * null, so the first event would otherwise throw NullPointerException.
 */
public class DOMWalker implements ObjectWalker {
    private ContentHandler contentHandler = null;

    private static final String FEATURE_NAMESPACES = "http://xml.org/sax/features/namespaces";
    private static final String FEATURE_NAMESPACE_PREFIXES = "http://xml.org/sax/features/namespace-prefixes";

    /**
     * SAXProducer
     * Set a SAX or SAX extension feature.
     *
     * @param name The name of the feature to be set.
     * @param value The state that the feature is to be set to.
     *
     * @exception SAXNotRecognizedException This will be thrown if the
     * feature is not recognized by the underlying code before or while
     * setting the feature value.
     * @exception SAXNotSupportedException This will be thrown if the feature
     * is recognized by the underlying code but the code does not
     * support setting that value.
     */
    public void setFeature(String name, boolean value)
            throws SAXNotRecognizedException, SAXNotSupportedException {

        // Namespaces are always reported, and xmlns attributes never appear as attributes. So only
        // namespaces=true and namespace-prefixes=false are accepted, and any other feature name is
        // rejected.
        if (name.equals(FEATURE_NAMESPACES)) {
            if (value == false)
                throw new SAXNotSupportedException(StringUtil.printf(Messages.getString("DOMWalker.0"), name)); //$NON-NLS-1$
        } else if (name.equals(FEATURE_NAMESPACE_PREFIXES)) {
            if (value == true)
                throw new SAXNotSupportedException(StringUtil.printf(Messages.getString("DOMWalker.1"), name)); //$NON-NLS-1$
        } else {
            throw new SAXNotRecognizedException(StringUtil.printf(Messages.getString("DOMWalker.2"), name)); //$NON-NLS-1$
        }
    }

    /**
     * SAXProducer
     * Set a SAX or SAX extension property.
     *
     * @param name The name of the property to be set.
     * @param value The current value of the property.
     *
     * @exception SAXNotRecognizedException This will be thrown if the
     * property is not recognized by the underlying code before or while
     * setting the property value.
     * @exception SAXNotSupportedException This will be thrown if the property
     * is recognized by the underlying code but the code does not
     * support setting that value.
     */
    public void setProperty(String name, Object value)
            throws SAXNotRecognizedException, SAXNotSupportedException {
        // No properties are recognised.
        throw new SAXNotRecognizedException(StringUtil.printf(Messages.getString("DOMWalker.3"), name)); //$NON-NLS-1$
    }

    /**
     * SAXProducer
     * Set an error handling object for the underlying producer.
     * @param handler Error handler object
     */
    public void setErrorHandler(ErrorHandler handler) {
    }

    /**
     * SAXProducer
     * Register a content handler with the producer.
     *
     * @param handler Contenthandler object
     */
    public void setContentHandler(ContentHandler handler) {
        this.contentHandler = handler;
    }

    /**
     * Walk the object
     * @param source Object to walk
     * @exception XMLException Raised for processing errors
     */
    public void walk(Object source) throws XMLException {
        Node node = null;

        try {
            // A source that is not a Node ends in the ClassCastException handler. So does any
            // ClassCastException raised during the walk, and both are reported with the same
            // message.
            node = (Node)source;

            walkNode(node);
        } catch (ClassCastException e) {
            throw new XMLException(
                StringUtil.printf(Messages.getString("DOMWalker.4"), getClass().getName())); //$NON-NLS-1$
        } catch (SAXException e) {
            // Handler SAXExceptions become the unchecked XMLException. XMLExceptions from walkNode
            // pass through unchanged.
            throw new XMLException(e);
        }
    }

    /**
     * Walk the node tree
     * @param node Node to walk
     * @exception SAXException Raised for SAX errors
     * @exception XMLException Raised for processing errors
     */
    private void walkNode(Node node) throws SAXException, XMLException {
        short nodeType = node.getNodeType();

        switch (nodeType) {

            case Node.ELEMENT_NODE:
                Element el = (Element)node;
                // Holds the prefixes this element declares, so they are ended after its
                // endElement, last declared first.
                Stack prefixStack = new Stack();

                // Create local SAX attributes list
                //
                AttributesImpl saxAttrs = new AttributesImpl();
                NamedNodeMap attrMap = el.getAttributes();
                int attrNum = attrMap.getLength();
                for (int i = 0; i < attrNum; i++) {
                    Attr attr = (Attr)attrMap.item(i);

                    String localName = attr.getLocalName();
                    String ns = attr.getNamespaceURI();
                    String qname = localName;
                    // SAX wants "" rather than null for no namespace. A prefix stays in the
                    // qualified name only when the attribute has a namespace.
                    if (ns == null) {
                        ns = "";
                    } else {
                        String prefix = attr.getPrefix();
                        if (prefix != null)
                            qname = prefix + ":" + localName; //$NON-NLS-1$
                    }

                    // Declarations become startPrefixMapping calls ahead of startElement and are
                    // left out of the attribute list. A bare xmlns has no prefix and maps the
                    // default namespace "".
                    if (ns.equals("http://www.w3.org/2000/xmlns/")) {
                        // Declare the namespace...
                        //
                        if (attr.getPrefix() == null) {
                            contentHandler.startPrefixMapping("", attr.getValue()); //$NON-NLS-1$
                            prefixStack.push("");
                        }
                        else {
                            // For xmlns:p the local name is the declared prefix p.
                            contentHandler.startPrefixMapping(localName, attr.getValue());
                            prefixStack.push(localName);
                        }
                    }
                    else {
                        // Add to the SAX attribute list...
                        //
                        saxAttrs.addAttribute(ns, localName, qname, "CDATA", //$NON-NLS-1$
                            attr.getValue());
                    }
                }

                String ns = el.getNamespaceURI();
                if (ns == null) ns = ""; //$NON-NLS-1$
                String localName = el.getLocalName();
                String prefix = el.getPrefix();
                String qname = localName;
                if (prefix != null)
                    qname = prefix + ":" + localName; //$NON-NLS-1$
                // Fired only after all of this element's prefix mappings, as SAX requires.
                contentHandler.startElement(ns, localName, qname, saxAttrs);

                // Walk each child node...
                //
                NodeList children = el.getChildNodes();
                int childNum = children.getLength();
                for (int i = 0; i < childNum; i++) {
                    walkNode(children.item(i));
                }

                // endElement comes before the matching endPrefixMapping calls.
                contentHandler.endElement(ns, localName, qname);

                // Close namespace declarations...
                //
                while (!prefixStack.empty())
                    contentHandler.endPrefixMapping((String)prefixStack.pop());
                break;

            case Node.TEXT_NODE:
                String text = node.getNodeValue();
                int size = text.length();
                char[] buff = new char[size];
                text.getChars(0, size, buff, 0);
                contentHandler.characters(buff, 0, size);
                break;

            case Node.CDATA_SECTION_NODE:
                // CDATA boundaries need a LexicalHandler. Without one the walk fails instead of
                // sending the text as plain characters.
                if (contentHandler instanceof LexicalHandler) {
                    LexicalHandler lh = (LexicalHandler)contentHandler;
                    lh.startCDATA();
                    char[] chars = node.getNodeValue().toCharArray();
                    contentHandler.characters(chars, 0, chars.length);
                    lh.endCDATA();
                }
                else {
                    throw new XMLException(Messages.getString("DOMWalker.7")); //$NON-NLS-1$
                }
                break;

            case Node.COMMENT_NODE:
                // Comments likewise make the walk fail when the handler is not a LexicalHandler.
                if (contentHandler instanceof LexicalHandler) {
                    LexicalHandler lh = (LexicalHandler)contentHandler;
                    String value = node.getNodeValue();
                    // Falls back to the Comment data when the node value is null. Null data gives
                    // an empty comment.
                    if (value == null && node instanceof Comment)
                        value = ((Comment)node).getData();
                    char[] chars =
                        value != null ? value.toCharArray() : new char[0];
                    lh.comment(chars, 0, chars.length);
                }
                else {
                    throw new XMLException(Messages.getString("DOMWalker.8")); //$NON-NLS-1$
                }
                break;

            // Attributes are emitted only through their element, so walking an Attr directly
            // fails.
            case Node.ATTRIBUTE_NODE:
                throw new XMLException(
                    StringUtil.printf(Messages.getString("DOMWalker.10"), node.getNodeName())); //$NON-NLS-1$

            // Document events surround only a Document walk; walking an Element gives none. Only
            // the document element is walked, so a doctype or top-level comments are skipped.
            case Node.DOCUMENT_NODE:
                // Walk the doc root element...
                //
                Document doc = (Document)node;
                contentHandler.startDocument();
                walkNode(doc.getDocumentElement());
                contentHandler.endDocument();
                break;

            case Node.DOCUMENT_TYPE_NODE:
                throw new XMLException(Messages.getString("DOMWalker.12")); //$NON-NLS-1$

            case Node.DOCUMENT_FRAGMENT_NODE:
                throw new XMLException(Messages.getString("DOMWalker.11")); //$NON-NLS-1$

            case Node.ENTITY_NODE:
                throw new XMLException(Messages.getString("DOMWalker.13")); //$NON-NLS-1$

            case Node.ENTITY_REFERENCE_NODE:
                // Entity references must be expanded in the DOM before walking, or the walk fails
                // here.
                throw new XMLException(Messages.getString("DOMWalker.9")); //$NON-NLS-1$

            case Node.NOTATION_NODE:
                throw new XMLException(Messages.getString("DOMWalker.14")); //$NON-NLS-1$

            case Node.PROCESSING_INSTRUCTION_NODE:
                throw new XMLException(Messages.getString("DOMWalker.15")); //$NON-NLS-1$

            default:
                // Any unlisted node type fails with its numeric type in the message.
                throw new XMLException(StringUtil.printf(Messages.getString("DOMWalker.16"), String.valueOf(nodeType))); //$NON-NLS-1$
        }
    }
}
