/*
 * DOM Element wrapper around an XmlElement, by default a new TaggedData. Attribute calls go
 * straight to the XmlElement. Attribute nodes and NamedNodeMaps are built fresh on each request
 * and linked back here through setNodeRef. Child edits unwrap their DOM arguments to xmlNode and
 * let the XmlElement change its structure. The namespace-aware and DOM Level 3 methods return
 * null, false or 0, or do nothing.
 */
package com.valvatia.util.dom;

import com.valvatia.services.base.TaggedData;
import com.valvatia.util.xml.XmlElement;
import com.valvatia.util.xml.XmlNode;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;
import org.w3c.dom.UserDataHandler;

public class ElementNode extends ContainerNode implements Element {

    /**
     * When true, the element sits directly under the owner Document: getParentNode returns that
     * document and getNextSibling returns null. Only the two-argument constructor sets it.
     */
    private boolean rootDocNode = false;
    /**
     * ElementNode
     * Constructs a new ElementNode backed by a new TaggedData.
     * @param strName String
     */
    public ElementNode(String strName) {
        elementNode = new TaggedData(strName);
        xmlNode = elementNode;
    }

    public ElementNode() {
        elementNode = new TaggedData();
        xmlNode = elementNode;
    }

    /**
     * ElementNode
     * Constructs a new ElementNode that wraps the XmlElement.  The owner
     * Document node is not set.
     * @param  elementNode  The XmlElement represented by the new ElementNode
     */
    public ElementNode(XmlElement elementNode) {
        this.elementNode = elementNode;
        xmlNode = elementNode;
    }
    public ElementNode(XmlElement elementNode, boolean rootDocNode) {
        this.elementNode = elementNode;
        xmlNode = elementNode;
        this.rootDocNode = rootDocNode;
    }


    public Node getNextSibling() {
        if (rootDocNode)
            return null;

        return super.getNextSibling();
    }

    public String getAttributeNS(String namespaceURI, String localName) {
        return null;
    }

    public void setAttributeNS(String namespaceURI, String qualifiedName,
            String value) {
    }

    public void removeAttributeNS(String namespaceURI, String localName) {
    }

    public boolean hasAttributeNS(String namespaceURI, String localName) {
        return false;
    }

    public Attr getAttributeNodeNS(String namespaceURI, String localName) {
        return null;
    }

    public NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
        return null;
    }

    public boolean hasAttribute(String name) {
        return false;
    }

    public Attr setAttributeNodeNS(Attr newAttr) {
        return null;
    }

    /**
     * The cast holds for the no-argument and String constructors; a wrapped XmlElement of another
     * type makes it throw ClassCastException.
     */
    public TaggedData getTaggedData() {
        return (TaggedData)elementNode;
    }

    public String toString() {
        return elementNode.toString();
    }

    // Implementation of the Element interface
    public String getTagName () {
        return elementNode.getElementName();
    }

    public String getAttribute(String name) {
        return elementNode.getAttribute(name);
    }

    public void setAttribute(String name, String value)
                       throws DOMException {
        elementNode.setAttribute(name, value);
    }

    public void removeAttribute(String name)
                       throws DOMException {
        elementNode.removeAttribute(name);
    }

    /**
     * A null or empty value counts as absent and yields null. Otherwise every call returns a new
     * AttributeNode linked to this element and its owner document.
     */
    public Attr getAttributeNode (String name) {
        String strValue = getAttribute(name);
        if ((strValue != null) && (strValue.length() > 0)) {
            AttributeNode attr = new AttributeNode(name, strValue);
            attr.setNodeRef(this);
            attr.setOwnerDocument(getOwnerDocument());
            return attr;
        } else
            return null;
    }

    /**
     * Name and value are written to the element before the cast, so a non-AttributeNode argument
     * still sets the value and then throws ClassCastException.
     */
    public Attr setAttributeNode (Attr newAttr)
                       throws DOMException {
        setAttribute(newAttr.getName(), newAttr.getValue());
        ((AttributeNode)newAttr).setNodeRef(this);
        ((AttributeNode)newAttr).setOwnerDocument(getOwnerDocument());
        return newAttr;
    }

    public Attr removeAttributeNode (Attr oldAttr)
                       throws DOMException {
       // Removal goes by name, so this element's attribute of that name is dropped even if oldAttr
       // came from elsewhere; the node is then unlinked.
       removeAttribute(oldAttr.getName());
       ((AttributeNode)oldAttr).setNodeRef(null);
       return oldAttr;
    }

    public NodeList getElementsByTagName (String name) {
        throw new  RuntimeException(Messages.getString("ElementNode.0")); //$NON-NLS-1$
    }


    public void normalize() {
    }

    public String getNodeName() {
        return getTagName();
    }

    public String getNodeValue()
        throws DOMException
    {
        // Reports the tag name as the value, the same as getNodeName.
        return getTagName();
    }

    public short getNodeType() {
        return Node.ELEMENT_NODE;
    }

    /**
     * Builds a new ElementNode for the parent on each call. A root-document element returns its
     * owner instead, which is null if none was set.
     */
    public Node getParentNode () {
        if (rootDocNode) {
            return getOwnerDocument();
        }
        XmlElement parentElement = this.elementNode.getParentNode();
        if (parentElement == null) {
            return null;
        } else {

            ElementNode elementNode = new ElementNode(parentElement);
            elementNode.setOwnerDocument(getOwnerDocument());

            return elementNode;
        }
    }

    public NamedNodeMap getAttributes () {
        // The map is filled once through addItemToMap, which does not write back, so later
        // attribute changes are not seen by its item and getLength, though its getNamedItem reads
        // the element live.
        AttributeMap attrMap = new AttributeMap(this);
        Map map = elementNode.getAttributes();
        if (map != null) {
            Set set = map.keySet();
            Iterator iterator = set.iterator();
            String strName;
            String strValue;
            while (iterator.hasNext()) {
                strName = (String)iterator.next();
                strValue = (String)map.get(strName);
                AttributeNode attrNode = new AttributeNode(strName, strValue);
                attrNode.setNodeRef(this);
                attrNode.setOwnerDocument(getOwnerDocument());
                attrMap.addItemToMap(attrNode);
            }
        }
        return attrMap;
    }

    public Node insertBefore (Node newChild,
                  Node refChild)
                       throws DOMException {
        // Both arguments have to be BaseNode instances. The returned XmlNode is wrapped again, so
        // the result is a new object, not newChild itself.
        XmlNode insetedChild = elementNode.insertBeforeChild(((BaseNode)newChild).xmlNode,
            ((BaseNode)refChild).xmlNode);
        return buildNode(insetedChild);
    }

    public Node replaceChild (Node newChild,
                  Node oldChild)
        throws DOMException {
        // Inserting before removing keeps oldChild in place as the reference point, so newChild
        // lands at oldChild's position.
        Node newNode = insertBefore(newChild, oldChild);
        removeChild(oldChild);
        return newNode;
    }

    public Node removeChild (Node oldChild)
        throws DOMException {
        elementNode.removeChild(((BaseNode)oldChild).xmlNode);
        return oldChild;
    }

    public Node appendChild (Node newChild)
                       throws DOMException {

        // Returns the argument itself, unlike insertBefore, which returns a new wrapper.
        elementNode.appendChild(((BaseNode)newChild).xmlNode);
        return newChild;
    }


    public TypeInfo getSchemaTypeInfo() {
        return null;
    }


    public void setIdAttribute(String name, boolean isId) throws DOMException {
    }


    public void setIdAttributeNode(Attr idAttr, boolean isId)
            throws DOMException {
    }


    public void setIdAttributeNS(String namespaceURI, String localName,
            boolean isId) throws DOMException {
    }


    public short compareDocumentPosition(Node other) throws DOMException {
        return 0;
    }


    public String getBaseURI() {
        return null;
    }


    public Object getFeature(String feature, String version) {
        return null;
    }


    public String getTextContent() throws DOMException {
        return null;
    }


    public Object getUserData(String key) {
        return null;
    }


    public boolean isDefaultNamespace(String namespaceURI) {
        return false;
    }


    public boolean isEqualNode(Node other) {
        return false;
    }


    public boolean isSameNode(Node other) {
        return false;
    }


    public String lookupNamespaceURI(String prefix) {
        return null;
    }


    public String lookupPrefix(String namespaceURI) {
        return null;
    }


    public void setTextContent(String textContent) throws DOMException {
    }


    public Object setUserData(String key, Object data, UserDataHandler handler) {
        return null;
    }



}// ElementNode
