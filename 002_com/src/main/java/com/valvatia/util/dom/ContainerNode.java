/*
 * Abstract base for nodes backed by an XmlElement, serving children both for DOM navigation and as
 * a NodeList. Children are produced on demand: getFirstChild starts the chain and each child's
 * getNextSibling advances it, so getLength and item walk from the start on every call. Text data
 * held by the element itself is surfaced as an extra text child.
 */
package com.valvatia.util.dom;

import com.valvatia.util.xml.XmlElement;
import com.valvatia.util.xml.XmlNode;
import com.valvatia.util.xml.XmlText;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class ContainerNode extends BaseNode implements Node,NodeList {
    protected XmlElement elementNode = null;
    public ContainerNode() {
    }

    public int getNumChildren() {
        Node child;
        int count = 0;
        for (child = getFirstChild(); child != null; child = child.getNextSibling()) {
            count += 1;
        }
        return count;
    }
    /**
     * equals
     *
     * We consider two element nodes equal if their objects refer to the
     * same internal node
     * @param obj Object
     * @return boolean
     */
    public boolean equals(Object obj) {
        // Two separate wrappers of one XmlElement, such as the ones buildNode creates on each
        // navigation, compare equal here.
        if (elementNode != null && obj instanceof ContainerNode) {
            if (((ContainerNode) obj).elementNode == elementNode) {
                return true;
            }
            else if (((ContainerNode) obj).elementNode.equals(elementNode)) {
                return true;
            }
        }
        return false;
    }
    /**
     *
     * @return String
     */
    public String toString() {
        if (elementNode != null) {
            return elementNode.toString();
        }
        else {
            return ""; //$NON-NLS-1$
        }
    }
    // Implementation of the NodeList interface.
    public NodeList getChildNodes () {
            return this;
        }

    public boolean hasChildNodes () {
        Node child = getFirstChild();
        if (child != null) {
            return true;
        }
        else {
            return false;
        }
    }

    public Node getFirstChild() {
        XmlNode first = null;
        String strText = null;
        // When the element has data, a new XmlText holding it is built on each call with the real
        // first child passed in so the chain can continue from it; otherwise the real first child
        // is used directly.
        strText = elementNode.getData();

        if (strText != null) {
            XmlNode nextSibling = elementNode.getFirstChildNode();
            first = new XmlText(elementNode, nextSibling, strText);
        } else {
            first = elementNode.getFirstChildNode();
        }
        return buildNode(first);
    }

    /**
     * Walks real child nodes; element data surfaced by getFirstChild is returned only when there
     * is no real child.
     */
    public Node getLastChild () {
        XmlNode last = null;
        for(XmlNode child = elementNode.getFirstChildNode(); child != null;
            child = child.getNextSiblingNode()) {
            last = child;
        }
        if (last == null && elementNode.getData() != null) {
            last = new XmlText(elementNode, null, elementNode.getData());
        }
        return buildNode(last);
    }

    public int getLength() {
        return getNumChildren();
    }

    public Node item(int index) {
        return getChild(index);
    }



    public Node getChild(int index) {
        Node child = getFirstChild();
        // Takes index steps from the first child. A negative index returns the first child, and an
        // index at or past the end returns null.
        for (int count = 0; (child != null) && (count < index); count += 1) {
            child = child.getNextSibling();
        }
        return child;
    }

    public boolean isSupported (String feature,
                String version) {
        return false;
    }


    public String getNamespaceURI () {
        return null;
    }


    public String getPrefix () {
        return null;
    }


    public void setPrefix (String prefix) {
    }


    public String getLocalName () {
        return null;
    }


    public boolean hasAttributes () {
        return false;
    }


}
