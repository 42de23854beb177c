/*
 * Adapts an ElementNode's attributes to NamedNodeMap. A Hashtable keyed by node name backs item
 * and getLength, while lookups by name go to the element. setNamedItem and removeNamedItem update
 * both the table and the element, and the namespace variants change nothing and return null.
 */
package com.valvatia.util.dom;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 *
 * AttributeMap is the class that is used to represent NamedNodeMaps that are
 * used in the DOM API.
 *
 */

class AttributeMap implements NamedNodeMap {

    private Hashtable map;
    private ElementNode elementRef;

    AttributeMap(ElementNode elementRef) {
            this.elementRef = elementRef;
            this.map = new Hashtable();
    }


    //============================================================
    // Implementation of the NamedNodeMap interface
    //============================================================

    public Node getNamedItem(String name) {
            return elementRef.getAttributeNode(name);
        }

    /**
     * arg is cast to Attr here, and ElementNode then casts it to AttributeNode, so any other node
     * type throws ClassCastException.
     */
    public Node setNamedItem(Node arg) throws DOMException {
            map.put(arg.getNodeName(), arg);
            elementRef.setAttributeNode((Attr)arg);
            return arg;
        }

    protected void addItemToMap(Node arg) throws DOMException {
            map.put(arg.getNodeName(), arg);
        }

    /**
     * The node is fetched before removal because afterwards the element no longer reports it.
     */
    public Node removeNamedItem(String name) throws DOMException {
            Node node = getNamedItem(name);
            map.remove(name);
            elementRef.removeAttribute(name);
            return node;
        }

    /**
     * Positions follow the Hashtable's enumeration order, not insertion order, and a negative or
     * too-large index returns null.
     */
    public Node item(int index) {
        if (index >= map.size()) return null;
        Node node = null;
        Enumeration elements = map.elements();
        for(int count = -1; elements.hasMoreElements() && count < index;) {
            count++;
            node = (Node) elements.nextElement();
        }
        return node;
    }

    public int getLength() {
            return map.size();
        }

    public Node getNamedItemNS(String namespaceURI, String localName) {
        return null;
    }

    public Node setNamedItemNS(Node arg) {
        return null;
    }

    public Node removeNamedItemNS(String namespaceURI, String localName) {
        return null;
    }

}// AttributeMap
