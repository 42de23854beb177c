/*
 * Base for DOM node wrappers around XmlNode objects. Subclasses set xmlNode and owner. Navigation
 * and cloning pass each XmlNode they reach through buildNode, which creates a new ElementNode,
 * TextNode or CDataNode carrying this node's owner document on every call. Here the structural
 * edits, parent and child access, and item throw RuntimeException unless a subclass overrides
 * them, and the namespace queries return null or false.
 */
package com.valvatia.util.dom;

import com.valvatia.util.xml.XmlElement;
import com.valvatia.util.xml.XmlNode;
import com.valvatia.util.xml.XmlText;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class BaseNode implements Node, NodeList {

    /*
     * This class represents an XML/DOM node.
     */
    protected Document owner;
    /**
     * Set by subclass constructors; sibling calls give null when it is unset, clone calls
     * dereference it directly.
     */
    protected XmlNode xmlNode = null;
    public BaseNode() {
        owner = null;
    }

    public String getNodeValue() throws DOMException {
        return null;
    }

    public void setNodeValue(String str)
    {
        throw new RuntimeException(Messages.getString("BaseNode.0")); //$NON-NLS-1$
    }

    public Node getParentNode()  {
        throw new RuntimeException(Messages.getString("BaseNode.1")); //$NON-NLS-1$
    }

    public Node item(int index) {
        throw new RuntimeException(Messages.getString("BaseNode.2")); //$NON-NLS-1$
    }

    /**
     * Counts by walking getFirstChild then getNextSibling, so it throws unless a subclass
     * overrides getFirstChild, and its cost grows with the number of children.
     */
    public int getNumChildren() {
        Node child;
        int count = 0;
        for (child = getFirstChild(); child != null; child = child.getNextSibling()) {
            count += 1;
        }
        return count;
    }

    // Implementation of the NodeList interface.
    public NodeList getChildNodes () {
            // The node serves as its own NodeList, but at this level getLength returns 0 and item
            // throws, so a subclass has to override both before the list is usable.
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
        throw new RuntimeException(Messages.getString("BaseNode.3")); //$NON-NLS-1$
    }

    public Node getLastChild () {
        throw new RuntimeException(Messages.getString("BaseNode.4")); //$NON-NLS-1$
    }

    public int getLength() {
            return 0;
        }



    /**
     * Each call wraps the neighbour in a new object, so repeated calls return distinct instances.
     */
    public Node getPreviousSibling() {
        if (xmlNode == null) {
            return null;
        }
        XmlNode previousNode = xmlNode.getPreviousSibling();
        return buildNode(previousNode);
    }

    public Node getNextSibling() {
        if (xmlNode == null) {
            return null;
        }
        XmlNode nextNode = xmlNode.getNextSiblingNode();
        return buildNode(nextNode);
    }

    public NamedNodeMap getAttributes () {
        throw new RuntimeException(Messages.getString("BaseNode.5")); //$NON-NLS-1$
    }

    public Document getOwnerDocument() {
        return owner;
    }

    public void setOwnerDocument(Document owner) {
        this.owner = owner;
    }

    public Node insertBefore (Node newChild,
                  Node refChild)
                       throws DOMException {
        throw new RuntimeException(Messages.getString("BaseNode.6")); //$NON-NLS-1$
    }

    public Node replaceChild (Node newChild,
                  Node oldChild)
                       throws DOMException {
        throw new RuntimeException(Messages.getString("BaseNode.7")); //$NON-NLS-1$
    }

    public Node removeChild (Node oldChild)
                       throws DOMException {
        throw new RuntimeException(Messages.getString("BaseNode.8")); //$NON-NLS-1$
    }

    public Node appendChild (Node newChild)
                       throws DOMException {
        throw new RuntimeException(Messages.getString("BaseNode.9")); //$NON-NLS-1$
    }

    /**
     * The clone's wrapper takes this node's owner document, so it is reported as belonging to the
     * same document.
     */
    public Node cloneNode (boolean deep) {
        XmlNode clonedNode = xmlNode.cloneNode(deep);
        return buildNode(clonedNode);
    }

    /**
     * Picks the wrapper by runtime type. An XmlElement gives an ElementNode. An XmlText gives a
     * CDataNode when getIsCdata is true and a TextNode otherwise. Null or any other XmlNode gives
     * null. ElementNodes built here never have the root-document flag set, so they report their
     * XmlElement parent rather than the document.
     */
    public Node buildNode(XmlNode node)
    {
        if (node == null) {
            return null;
        }
        if (node instanceof XmlElement)
        {
            ElementNode treeNode = new ElementNode((XmlElement)node);
            treeNode.setOwnerDocument(getOwnerDocument());
            return treeNode;
        }
        else if (node instanceof XmlText)
        {
            TextNode treeNode = null;
            if (node.getIsCdata())
            {
                treeNode = new CDataNode((XmlText)node);
            }
            else
            {
                treeNode = new TextNode((XmlText)node);
            }
            treeNode.setOwnerDocument(getOwnerDocument());
            return treeNode;
        }
        else
        {
            return null;
        }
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

    public void normalize () {
    }

}// BaseNode
