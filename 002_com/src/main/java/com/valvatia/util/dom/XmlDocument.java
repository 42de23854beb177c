package com.valvatia.util.dom;

import com.valvatia.services.base.TaggedData;
import com.valvatia.util.xml.XmlDOMException;
import com.valvatia.util.xml.XmlElement;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.w3c.dom.UserDataHandler;

/**
 * XmlDocument represents the root of a DOM tree.  It is created through the
 * static createXmlDocument factories, from a stream, a reader, a String or a
 * TaggedData object.  It directly implements the DOM Document interface.
 */
public class XmlDocument extends BaseNode implements Document, DOMImplementation {
  /**
   * The single root element. It stays null until a factory, setDocumentElement or appendChild sets
   * it, and the methods here treat null as an empty document: getLength 0, toString "", equals
   * false.
   */
  protected ElementNode rootElementNode;
  /** The DOM level 3 document URI, null until setDocumentURI. */
  private String documentURI;

  /**
   * Gets the TaggedData object representing the XML document.
   *
   *@return the TaggedData object
   */
  public TaggedData getTaggedData() {
    // Returns null when no root element has been set.
    return (rootElementNode != null) ? rootElementNode.getTaggedData() : null;
  }

  /**
   * Constructor given an Inputstream containing an XML document.
   *
   *@param inputStream InputStream containing the XML document
   * @exception IOException on I/O error
   */
  public static XmlDocument createXmlDocument(InputStream inputStream)
      throws IOException {
    // Each factory builds the root element first, then points its owner document back at this
    // document. Nodes reached from the root depend on that link.
    XmlDocument doc = new XmlDocument();
    XmlElement node = new XmlElement();
    node.setFromInputStream(inputStream);
    doc.rootElementNode = new ElementNode(node);
    doc.rootElementNode.setOwnerDocument(doc);
    return doc;
  }

  /**
   * Constructor given a TaggedData.
   *
   *@param tdObj TaggedData object
   * @exception IOException on I/O error
   */
  public static XmlDocument createXmlDocument(TaggedData tdObj)
      throws IOException {
    String strName = tdObj.getElementName();

    // A root needs a name, so an empty element name is rejected before any document exists. A null
    // tdObj fails one line earlier with NullPointerException.
    if (strName.length() == 0) {
      throw new XmlDOMException(Messages.getString("XmlDocument.0")); //$NON-NLS-1$
    }

    XmlDocument doc = new XmlDocument();

    doc.rootElementNode = new ElementNode(tdObj, true);
    doc.rootElementNode.setOwnerDocument(doc);

    return doc;
  }

  /**
   * Constructor given a Reader containing an XML document.
   *
   *@param reader Reader containing the XML document
   * @exception IOException on I/O error
   */
  public static XmlDocument createXmlDocument(Reader reader)
      throws IOException {
    XmlDocument doc = new XmlDocument();
    XmlElement node = new XmlElement();
    node.setFromReader(reader);
    doc.rootElementNode = new ElementNode(node);
    doc.rootElementNode.setOwnerDocument(doc);
    return doc;
  }

  /**
   * Constructor given a String containing an XML document.
   *
   *@param strFileName Filename or String containing the XML document
   * @exception IOException on I/O error
   */
  public static XmlDocument createXmlDocument(String strFileName)
      throws IOException {
    XmlDocument doc = new XmlDocument();
    XmlElement node = new XmlElement();
    node.setDoc(strFileName);
    doc.rootElementNode = new ElementNode(node);
    doc.rootElementNode.setOwnerDocument(doc);
    return doc;
  }

  /**
   * Generate a String from this DOM Document  - formatted like inputString
   * Overrides the toString method of java.lang.Object
   *
   * @return XML String representing this object
   */
  public String toString() {
    if (rootElementNode != null) {
      return rootElementNode.toString();
    } else {
      return ""; //$NON-NLS-1$
    }
  }

  /**
   * Compares this XmlDocument with another.
   *
   * @param obj Object to be compared for equality
   * @return true if the other object is an XmlDocument whose root element equals this one's
   */
  public boolean equals(Object obj) {
    // A document without a root equals nothing, not even itself.
    if (rootElementNode == null || !(obj instanceof XmlDocument)) {
      return false;
    } else {
      // If both documents share the same root instance, the result is true without the deeper
      // element comparison.
      if (((XmlDocument) obj).rootElementNode == rootElementNode) {
        return true;
      } else {
        return rootElementNode.equals(((XmlDocument) obj).rootElementNode);
      }
    }
  }

  /**
   * A document has at most one child, its root element, so the length is only ever 0 or 1.
   */
  public int getLength() {
    return (rootElementNode != null) ? 1 : 0;
  }

  public Node item(int i) {
    // Only index 0 maps to the root, and it gives null when there is no root. Every other index,
    // negative ones included, gives null.
    return (i == 0) ? rootElementNode : null;
  }

  /** @see BaseNode */
  public boolean hasChildNodes() {
    return rootElementNode != null;
  }

  public Node getParentNode() {
    return null;
  }

  public Node getFirstChild() {
    return rootElementNode;
  }

  public Node getNextSibling() {
    return null;
  }

  public DocumentType getDoctype() {
    return null;
  }

  /**
   * This is a convenience attribute that allows direct access to the child
   * node that is the root element of the document. For HTML documents, this
   * is the element with the tagName "HTML".
   *
   *@return The document element
   */
  public Element getDocumentElement() {
    return rootElementNode;
  }

  /**
   * Method setDocumentElement
   *
   *@param node Pointer to the ElementNode for this document
   */
  void setDocumentElement(Element node) {
    // The argument must be an ElementNode or the cast throws ClassCastException. A null argument
    // throws NullPointerException on the next line.
    rootElementNode = (ElementNode) node;
    rootElementNode.setOwnerDocument(this);
  }

  /** @see BaseNode */
  public final short getNodeType() {
    return DOCUMENT_NODE;
  }

  /** @see BaseNode */
  public DOMImplementation getImplementation() {
    // The document serves as its own DOMImplementation.
    return this;
  }

  /** @see BaseNode */
  public String getNodeName() {
    return "#document"; //$NON-NLS-1$
  }

  /** @see BaseNode */
  public Element createElement(String tagName)
      throws DOMException {
    // Nodes made by these factories belong to this document but are not attached to it. The caller
    // must append them.
    ElementNode node = new ElementNode(tagName);
    node.setOwnerDocument(this);
    return node;
  }

  /** @see BaseNode */
  public DocumentFragment createDocumentFragment() {
    DocFragNode retval = new DocFragNode();
    retval.setOwnerDocument(this);
    return retval;
  }

  /**
   * A fragment is an ElementNode named "DocFragNode" that reports the fragment node type and name
   * and can never have a parent.
   */
  static final class DocFragNode extends ElementNode
      implements DocumentFragment {

    public DocFragNode() {
      super("DocFragNode"); //$NON-NLS-1$
    }

    void checkChildType(int type) throws DOMException {
      switch (type) {
      case ELEMENT_NODE:
      case TEXT_NODE:
      case CDATA_SECTION_NODE:
      case ENTITY_REFERENCE_NODE:
      case PROCESSING_INSTRUCTION_NODE:
      case COMMENT_NODE:
        return;
      default:
      }
    }

    public Node getParentNode() {
      return null;
    }

    /**
     * Only null is accepted, so a fragment can never be placed under a parent.
     */
    public void setParentNode(Node p) {
      if (p != null) {
        throw new IllegalArgumentException();
      }
    }

    public short getNodeType() {
      return DOCUMENT_FRAGMENT_NODE;
    }

    public String getNodeName() {
      return "#document-fragment"; //$NON-NLS-1$
    }

    public Node cloneNode(boolean deep) {
      // The clone keeps the original's owner document. A shallow clone has no children.
      DocFragNode retval = new DocFragNode();
      retval.setOwnerDocument(this.getOwnerDocument());

      if (deep) {
        Node node;

        // The loop walks children by index until item returns null, so it relies on item giving
        // null past the last child.
        for (int i = 0; (node = item(i)) != null; i++) {
          node = node.cloneNode(true);

          retval.appendChild(node);
        }
      }

      return retval;
    }
  }

  /** @see BaseNode */
  public Text createTextNode(String data) {
    TextNode node = new TextNode(data);
    node.setOwnerDocument(this);
    return node;
  }

  /** @see BaseNode */
  public Comment createComment(String data) {
    CommentNode node = new CommentNode(data);
    node.setOwnerDocument(this);
    return node;
  }

  /** @see BaseNode */
  public CDATASection createCDATASection(String data)
      throws DOMException {
    CDataNode node = new CDataNode(data);
    node.setOwnerDocument(this);
    return node;
  }

  /** @see BaseNode */
  public ProcessingInstruction createProcessingInstruction(
      String target, String data)
      throws DOMException {
    // This factory, createEntityReference and getElementsByTagName always throw RuntimeException
    // rather than DOMException.
    throw new RuntimeException(Messages.getString("XmlDocument.3")); //$NON-NLS-1$
  }

  /** @see BaseNode */
  public Attr createAttribute(String name)
      throws DOMException {
    AttributeNode node = new AttributeNode(name);
    node.setOwnerDocument(this);
    // The new attribute is tied to the current root element before it is set on any element. With
    // no root the reference is null.
    node.setNodeRef(rootElementNode);
    return node;
  }

  /** @see BaseNode */
  public EntityReference createEntityReference(String name)
      throws DOMException {
    throw new RuntimeException(Messages.getString("XmlDocument.4")); //$NON-NLS-1$
  }

  /** @see BaseNode */
  public NodeList getElementsByTagName(String tagname) {
    throw new RuntimeException(Messages.getString("XmlDocument.5")); //$NON-NLS-1$
  }

  /** @see BaseNode */
  public boolean hasFeature(String feature, String version) {
    // No feature is reported for any name or version.
    return false;
  }
  
  /** @see BaseNode */
  public Node appendChild(Node newChild)
  throws DOMException {
  	// The first node appended becomes the root and must be an ElementNode. Later nodes go beneath
  	// that root rather than beside it. A null first child throws NullPointerException at the owner
  	// update.
  	if (rootElementNode == null) rootElementNode = (ElementNode)newChild;
  	else rootElementNode.appendChild(newChild);
  	rootElementNode.setOwnerDocument(this);
    return newChild;
  }

  /**
   * From here on the DOM Level 3 members keep no state but the document URI. Getters return null, false or 0, and
   * setters ignore their arguments.
   */
  public DOMConfiguration getDomConfig() {
		return null;
	}

	public String getInputEncoding() {
		return null;
	}

	public boolean getStrictErrorChecking() {
		return false;
	}

	public String getXmlEncoding() {
		return null;
	}

	public boolean getXmlStandalone() {
		return false;
	}

	public String getXmlVersion() {
		return null;
	}

	public Node importNode(Node importedNode, boolean deep) throws DOMException {
		return null;
	}

	public void normalizeDocument() {
	}

	public Node renameNode(Node n, String namespaceURI, String qualifiedName) throws DOMException {
		return null;
	}

	public String getDocumentURI() {
		return documentURI;
	}

	public void setDocumentURI(String documentURI) {
		this.documentURI = documentURI;
	}

	public void setStrictErrorChecking(boolean strictErrorChecking) {
	}

	public void setXmlStandalone(boolean xmlStandalone) throws DOMException {
	}

	public void setXmlVersion(String xmlVersion) throws DOMException {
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

	public boolean isEqualNode(Node arg) {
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

	public Node adoptNode(Node source) throws DOMException {
		return null;
	}

	public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException {
		return null;
	}

	public Attr createAttributeNS(String namespaceURI, String qualifiedName) throws DOMException {
		return null;
	}

	public NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
		return null;
	}

	public Element getElementById(String elementId) {
		return null;
	}

	public DocumentType createDocumentType(String qualifiedName, String publicId, String systemId) throws DOMException {
		return null;
	}

	public Document createDocument(String namespaceURI, String qualifiedName, DocumentType doctype) throws DOMException {
		return null;
	}  
}
