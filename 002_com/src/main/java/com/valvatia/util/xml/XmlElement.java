package com.valvatia.util.xml;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.util.FastWrite;
import com.valvatia.util.ObjectContainer;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.parser.ParserException;
import com.valvatia.util.parser.TagParser;
import com.valvatia.util.parser.TagParserCallback;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Reader;
import java.io.StreamCorruptedException;
import java.io.StringReader;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * This Class is used to represent 'Elements' of an XML 'document'.  i.e. an
 * XmlElement, or just 'Element' is composed ot a start-tag and end-tag unless
 * configured for a self-closing tag and may or may not contain child elements
 * and/or text. It can be thought of as an in-memory representation of a 'tag'
 * in a document.  A document node is composed of child elements and/or text
 * data. A collection of XmlElements can be thought of as in-memory
 * representation of an XML or JSP/HTML document.
 *
 * Important note regarding using XmlDocument and XmlElement to create XML or
 * HTML documents.  Most operations of these classes will not ensure that the
 * resulting document is 'well-formed'.  In other words it is possible to
 * perform operations which will create duplicate elements and attributes, or
 * allow an invalid element or attribute name to be added, or to allow elements
 * of a particular type to be added as children of an element which wouldn't
 * permit them to be added.  The onus of that type of check is left up to the
 * user of this class.
 */

public class XmlElement extends XmlNode implements TagParserCallback , Externalizable
{

  /**
   * Name of the element used to hold unprocessed content, which is written
   * out as is when rendering HTML.
   */
  public final static String HTMLCONTENT = "HTMLContent";

  /**
   *  This the case constraints of this tag must be exact.
   */
  public static final String HTMLWRAPPER = "HTMLWRAPPER";
  /**
   * Interned lowercase key, because getTagInfo lowercases and interns names before looking them
   * up.
   */
  public static final String HTMLWRAPPER_LC = HTMLWRAPPER.toLowerCase().intern();

  //prefix of attribute names which declare namespaces
  private static final String XMLNS_colon = "xmlns:";
  private static final String XMLNS = "xmlns";
  //Size to initialize the attributes container with
  private static final int attributeSize = 2;

  protected String tagName;

  /**
   * Default constructor: used when this element will be used to parse a document
   * and the tagname is unknown.  Note, if this constructor is used the element
   * takes its name from the first tag that is opened or appended to it.
   **/
  public XmlElement()
  {
    // The static table is created once and is the last fallback in bindNamespace, where it binds
    // the "xml" prefix.
    if (valvatiaNamespaces == null) 
    {
      valvatiaNamespaces = new ObjectContainer(namespaceSize);
      valvatiaNamespaces.put("xml", "http://www.w3.org/XML/1998/namespace");
    }
  }

  /**
   * Constructor: create an XmlElement that is not attached to any parent element.
   **/
  public XmlElement(String tagName)
  {
    if (valvatiaNamespaces == null) 
    {
      valvatiaNamespaces = new ObjectContainer(namespaceSize);
      valvatiaNamespaces.put("xml", "http://www.w3.org/XML/1998/namespace");
    }
    if (!isValidName(tagName))
      throw new XmlDOMException(StringUtil.printf(Messages.getString("XmlElement.2"), tagName));
    // -2 tells parseTagName to search the name for its colon.
    initElement(null, tagName, null, -2);
  }

  /**
   * Constructor: create an XmlElement that is not attached to any parent element.
   **/
  public XmlElement(String tagName, String namespaceURI)
  {
    if (valvatiaNamespaces == null) 
    {
      valvatiaNamespaces = new ObjectContainer(namespaceSize);
      valvatiaNamespaces.put("xml", "http://www.w3.org/XML/1998/namespace");
    }
    if (!isValidName(tagName))
      throw new XmlDOMException(StringUtil.printf(Messages.getString("XmlElement.2"), tagName));
    initElement(null, tagName, namespaceURI, -2);
  }

  /**
   * Constructor: create new XmlElement as a child, sub-element of a parent XmlElement.
   * This new element is appended to the parent XmlElement.
   **/
  public XmlElement(XmlElement parent, String tagName)
  {
    if (valvatiaNamespaces == null) 
    {
      valvatiaNamespaces = new ObjectContainer(namespaceSize);
      valvatiaNamespaces.put("xml", "http://www.w3.org/XML/1998/namespace");
    }
    if (!isValidName(tagName))
      throw new XmlDOMException(StringUtil.printf(Messages.getString("XmlElement.2"), tagName));
    initElement(parent, tagName, null, -2);
  }

  /**
   * Constructor: create new XmlElement as a child, sub-element of a parent XmlElement.
   * This new element is appended to the parent XmlElement.
   **/
  public XmlElement(XmlElement parent, String tagName, String namespaceURI)
  {
    if (valvatiaNamespaces == null) 
    {
      valvatiaNamespaces = new ObjectContainer(namespaceSize);
      valvatiaNamespaces.put("xml", "http://www.w3.org/XML/1998/namespace");
    }
    if (!isValidName(tagName))
      throw new XmlDOMException(StringUtil.printf(Messages.getString("XmlElement.2"), tagName));
    initElement(parent, tagName, namespaceURI, -2);
  }

  /**
   * Return the integer type of an XmlElement, which is 0 (the element node type).
   */
  public int getNodeType()
  {
    return NODE_ELEMENT;
  }

  public void setFromReader(Reader reader) throws IOException
  {
    setFromReader(reader, true);
  }

  /**
   * this method will parse the content of the reader and set up this XmlElement from it.
   */
  public void setFromReader(Reader reader, boolean validateNamespacePrefixes) throws IOException
  {
    TagParser tp = new TagParser(this, reader, false);
    tp.setValidateNamespacePrefixes(validateNamespacePrefixes);
    try
    {
      tp.parse();
    }
    catch (ParserException pe)
    {
      // A null message is replaced by "" before formatting.
      String tmp = pe.getMessage();

      if (tmp == null)
        tmp = "";

      throw new IOException(StringUtil.printf(Messages.getString("XmlElement.7"), tmp));
    }
  }

  /**
   * This method will set the current element from the contents of the specified File.
   * It will attempt to detect the character set encoding of the file based on the
   * encoding information for files output by the Visual Designer.  The
   * default character set encoding will be UTF-8.
   *
   * @param filename the file on the local file system to parse.
   */
  public void setDoc(String filename) throws IOException
  {
    BufferedReader reader = null;
    try
    {
      File file = new File(filename);
      // Falls back to UTF-8 when no encoding is detected. Closing the reader also closes the file
      // stream.
      String encoding = DetectCharacterEncoding.getInstance().getEncoding(file, "UTF-8");
      java.io.FileInputStream fis = new java.io.FileInputStream(file);
      reader = new java.io.BufferedReader(new java.io.InputStreamReader(fis, encoding));
      setFromReader(reader);
    }
    finally
    {
      if (reader != null)
        reader.close();
    }
  }

  /**
   * This method will set the current element from the specified string. The
   * character set encoding of the string is not detected.
   *
   * @param xmlString the string to set this object from.
   */
  public void setFromString(String xmlString) throws IOException
  {
    StringReader reader = new StringReader(xmlString);
    setFromReader(reader);
    reader.close();
  }

  /**
   * This method will set the current element from the specified InputStream. The
   * data in the stream is read using the platform default character set.
   *
   * @param inputStream the InputStream to read the data from.
   */
  public void setFromInputStream(InputStream inputStream) throws IOException
  {
    // The stream is not closed here, so the caller keeps ownership of it.
    InputStreamReader reader = new InputStreamReader(inputStream);
    setFromReader(reader);
  }

  /**
   * This method will set the current element based on the XML document located at the
   * specified URL. The data is read using the platform default character set.
   *
   * @param strUrl the URL String to set this object from.
   */
  public void setFromURL(String strUrl) throws IOException
  {
    URL url = new URL(strUrl);
    InputStream inputStream = url.openStream();
    try
    {
      setFromInputStream(inputStream);
    }
    finally
    {
      inputStream.close();
    }
  }

  /**
   * The element is appended to its parent before namespaces are resolved, so bindNamespace can
   * walk the parent chain. An unprefixed name takes the default namespace in scope when one is
   * bound, replacing the given URI. A prefixed name with a given URI declares that prefix on this
   * element when it is not yet bound.
   */
  private void initElement(XmlElement parent, String tagName, String namespaceURI, int tagNameColonPos)
  {
    if (parent != null)
      parent.appendChild(this);
    this.tagName = tagName;
    setNamespaceURI(namespaceURI);
    parseTagName(tagNameColonPos);
    if (getLocalNameStartPos() == 0)
    {
      String defaultNamespaceURI = bindNamespace("");
      if (defaultNamespaceURI != null)
        setNamespaceURI(defaultNamespaceURI);
    }
    else if (namespaceURI != null)
    {
      String prefix = tagName.substring(0, getLocalNameStartPos() - 1);
      String nsURI = bindNamespace(prefix);
      if (nsURI == null)
        declareNamespace(prefix, namespaceURI);
    }
  }

  /**
   * -2 means the colon position was not supplied and must be searched for. The stored start is the
   * colon index + 1, so 0 means no prefix. For "xs:element", indexOf gives 2 and the local name
   * starts at 3. An explicit position of -1 also gives 0.
   */
  private void parseTagName(int tagNameColonPos)
  {
    if (tagName != null)
    {
      //get the position of the ':' seperating the namespace prefix
      //from the local name
      if (tagNameColonPos == -2)
        setLocalNameStartPos(tagName.indexOf(":") + 1);
      else
        setLocalNameStartPos(tagNameColonPos + 1);
    }
  }

  /**
   * return the URI of the namespace associated with this XmlElement.
   */
  public String getNamespaceURI()
  {
    return namespaceURI;
  }

  /**
   * return the namespace prefix associated with this XmlElement, for instance,
   * "xs" for an XmlElement whose name is "xs:element".
   */
  public String getNamespacePrefix()
  {
    int localNameStartPos = getLocalNameStartPos();
    if (localNameStartPos <= 0)
      return "";
    return tagName.substring(0, localNameStartPos - 1);
  }

  /**
   * return the local part of the name of this XmlElement, for instance,
   * "element" for an XmlElement whose name is "xs:element".
   */
  public String getLocalName()
  {
    int localNameStartPos = getLocalNameStartPos();
    if (localNameStartPos <= 0)
      return tagName;
    return tagName.substring(localNameStartPos);
  }

  public final int getLocalNameStartPos()
  {
    if (xmlElementAux == null)
      return 0;
    return xmlElementAux.localNameStartPos;
  }

  /**
   * Look in this element and up the parent chain, looking for a namespace
   * declaration with the specified prefix to determine the namespace URI
   * that is bound to the specified namespace prefix.
   *
   * @param nsPrefix
   *  If no declaration is found and the prefix is 'xml', the uri
   *  'http://www.w3.org/XML/1998/namespace' is returned.
   *  Otherwise, this method will return the namespace URI for the specified
   *  namespace prefix if it has been bound to one.
   *
   *  Note, an empty prefix ("") is valid as a namespace declaration. It means that the
   *  elements and/or attributes which do not have a prefix are in this namespace.
   *
   * @return The namespace URI that is bound to the specified namespace prefix.
   *   If the namespace prefix is not found, this method will return null.
   *
   * @see #getNamespacePrefix
   */
  public String bindNamespace(String nsPrefix)
  {
    // Lookup order: this element's declared namespaces, then xmlns / xmlns:prefix entries stored
    // as plain attributes, then the parent chain, and last the static table that binds "xml". An
    // empty prefix looks up the default namespace through the "xmlns" attribute.
    String nsURI = null;
    if (hasNamespaceAttributes())
      nsURI = (String)xmlElementAux.namespaceAttributes.get(nsPrefix);
    if (nsURI == null && hasAttributes())
    {
      String attrName = null;
      if (nsPrefix == null || nsPrefix.length() == 0)
        attrName = XMLNS;
      else
        attrName = StringUtil.strcat(XMLNS_colon, nsPrefix);
      nsURI = (String)xmlElementAux.attributes.get(attrName);
    }
    if (nsURI == null)
    {
      if (parent != null)
        nsURI = parent.bindNamespace(nsPrefix);
      if (nsURI == null)
        nsURI = (String)valvatiaNamespaces.get(nsPrefix);
    }
    return nsURI;
  }

  /**
   * declare a namespace prefix to URI binding.  Specify an empty string for the namespace
   * prefix to declare a default namespace.
   */
  public void declareNamespace(String prefix, String uri)
  {
    // Throws on a null prefix or URI. Also sets this element's own URI when the prefix is the one
    // in its tag name. For example, "xs" has length 2 and matches "xs:element", whose local name
    // starts at 3. An empty prefix matches an element with no prefix.
    if (prefix == null || uri == null)
    {
      String msg = StringUtil.printf(Messages.getString("XmlElement.13"), prefix, uri);
      throw new XmlDOMException(msg);
    }
    ObjectContainer namespaceAttributes = getNamespaceContainer();
    namespaceAttributes.put(prefix, uri);
    int localNameStartPos = getLocalNameStartPos();
    int prefixLength = prefix.length();
    if ((localNameStartPos == 0 && prefixLength == 0) ||
        (prefixLength == localNameStartPos - 1 && tagName.regionMatches(0, prefix, 0, prefixLength)))
        setNamespaceURI(uri);

  }

  /**
   * A false flag needs no aux object, since no aux reads as not shared.
   */
  private final void setAttributesShared(boolean attributesShared)
  {
    if (xmlElementAux == null && attributesShared == false)
      return;
    if (xmlElementAux == null)
      xmlElementAux = new XmlElementAux();
    xmlElementAux.attributesShared = attributesShared;
  }

  private XmlElement addElementChild(String tagName)
  {
    return addElementChild(tagName, (String)null, -2);
  }

  /**
   * When this element has no name yet, as after the default constructor, the first tag names this
   * element itself instead of creating a child.
   */
  private XmlElement addElementChild(String tagName, String namespaceURI, int tagNameColonPos)
  {
    if (this.tagName == null)
    {
      initElement(null, tagName, namespaceURI, tagNameColonPos);
      return this;
    }
    XmlElement newElement = newInstance();
    newElement.initElement(this, tagName, namespaceURI, tagNameColonPos);
    return newElement;
  }

  /**
   * Skips text nodes; node type 0 marks an element.
   */
  public XmlElement getFirstChild()
  {
    if (firstChild == null)
      return null;
    if (firstChild.getNodeType() == NODE_ELEMENT)
      return (XmlElement)firstChild;
    XmlNode next = firstChild.nextSibling;
    while (next != null)
    {
      if (next.getNodeType() == NODE_ELEMENT)
        return (XmlElement)next;
      next = next.nextSibling;
    }
    return null;
  }

  public XmlElement getNextSibling()
  {
    if (nextSibling == null)
      return null;
    if (nextSibling.getNodeType() == NODE_ELEMENT)
      return (XmlElement)nextSibling;
    XmlNode next = nextSibling.nextSibling;
    while (next != null)
    {
      if (next.getNodeType() == NODE_ELEMENT)
        return (XmlElement)next;
      next = next.nextSibling;
    }
    return null;
  }

  /**
   * Copy all of the values from the passed-in XmlElement to this XmlElement. This method is more of infrastructure
   * method than one intended for general use.
   */
  public void copyValues(XmlElement node)
  {
    // Copies the references to the first and last child, so both elements point at the same
    // sibling chain.
    if (node.xmlElementAux != null)
    {
      if (xmlElementAux == null)
        xmlElementAux = new XmlElementAux();
      xmlElementAux.copyValues(node.xmlElementAux);
    }
    namespaceURI = node.namespaceURI;
    firstChild = node.firstChild;
    lastChild = node.lastChild;
    tagName = node.tagName;
    super.copyValues(node);
  }

  /**
   *
   * @param node - an XmlNode to add as the next child to this node.
   */
  public void appendChild(XmlNode node)
  {
    //when passed a root node as data, copy that data as the current values
    if (tagName == null)
    {
      if (node.getNodeType() == NODE_ELEMENT)
        copyValues((XmlElement)node);
      else
        copyValues(node);
      node = this;
      return;
    }
    // The node is not detached from an earlier parent here. insertBefore does that before calling.
    // Resetting nextSibling cuts off any nodes that followed it in another list.
    if (firstChild == null)
    {
      lastChild = node;
      firstChild = node;
    }
    else
      lastChild.nextSibling = node;
    node.setParent(this);
    node.nextSibling = null;
    lastChild = node;
  }

  /**
   * Removes all first level children of this node.
   */
  public void removeChildren()
  {
    // Also clears this element's own text data.
    XmlNode child = getFirstChildNode();
    while (child != null)
    {
      child.parent = null;
      child = child.getNextSiblingNode();
    }
    lastChild = null;
    firstChild = null;
    data = null;
  }

  /**
   * This method will remove the node passed in from this nodes direct children.
   * This method will not remove descendants of this node which are not direct
   * descendants.  Therefore, specifying an XmlNode directly underneath this
   * tag which has descendants will cause this entire branch to be 'detached'
   * or 'removed' from the main document.
   *
   * This method is inefficient if called for a parent node with a great many
   * child XmlNodes.  Therefore it is advisable to only use this method judiciously.
   * A better solution may be to call removeChildren() and then reappend the ones
   * who are to remain direct children of this XmlElement.
   */
  public void removeChild(XmlNode child)
  {
    // Does nothing for null or for a node that is not a direct child of this element. Text at the
    // front of the children is kept in this element's data. So when the removed first child is
    // followed by a text node, that text is appended to data and the text node is removed in turn.
    // The recursion repeats this for consecutive text nodes.
    if (child == null)
      return;

    if (this != child.getParentNode())
      return;

    if (child == firstChild)
    {
      firstChild = child.getNextSiblingNode();
      if (firstChild == null)
        lastChild = null;

      if (firstChild instanceof XmlText)
      {
        if (data != null)
          data += ((XmlText)firstChild).data;
        else
          data = ((XmlText)firstChild).data;
        removeChild(firstChild);
      }

      child.parent = null;
    }
    else if (child != lastChild)
    {
      // previous trails c by one node. The first child was handled above, so previous is always
      // set to the node before child before the match is found.
      XmlNode previous = getFirstChildNode();
      XmlNode c = getFirstChildNode();
      while (c != null)
      {
        if (c == child)
        {
          previous.nextSibling = c.getNextSiblingNode();
          child.parent = null;
          return;
        }
        else
          previous = c;
        c = c.getNextSiblingNode();
      }
    }
    else
    {
      //find the node before the last child and make it the new last child
      XmlNode secondToLast = getFirstChildNode();
      while (secondToLast.getNextSiblingNode().getNextSiblingNode() != null)
        secondToLast = secondToLast.getNextSiblingNode();
      secondToLast.nextSibling.parent = null;
      secondToLast.nextSibling = null;
      lastChild = secondToLast;
    }
  }

  /** Create a new XmlElement with the same tag name, namespace, attributes
   * and content(clear text and any cdata values).
   * If the XmlNode for which this method was invoked
   * has any children, those children are added to the new node if the
   * boolean value deep is set to true.  Note, this method is similar to XmlElement.copyElementWithChildren(XmlElement)
   * except that it does not add the newly cloned element to a tree.
   **/
  public XmlNode cloneNode(boolean deep)
  {
    // Attributes are shared between the original and the clone rather than copied. Both are
    // flagged as shared, so whichever one changes its attributes first works on its own clone of
    // the container (see cloneAttributesIfCopied). Namespace declarations are cloned right away.
    // Children are copied only when deep is true, each through its own cloneNode.
    XmlElement element = newInstance();
    element.tagName = tagName;
    element.data = data;
    element.bCData = bCData;
    element.setNamespaceURI(getNamespaceURI());
    element.setLocalNameStartPos(getLocalNameStartPos());
    element.setUserObject(getUserObject());
    if (hasAttributes())
    {
      if (element.xmlElementAux == null)
        element.xmlElementAux = new XmlElementAux();
      element.xmlElementAux.attributes = xmlElementAux.attributes;
      xmlElementAux.attributesShared = true;
      element.xmlElementAux.attributesShared = true;
    }
    if (hasNamespaceAttributes())
    {
      if (element.xmlElementAux == null)
        element.xmlElementAux = new XmlElementAux();
      element.xmlElementAux.namespaceAttributes = (ObjectContainer)xmlElementAux.namespaceAttributes.clone();
    }
    if (deep)
      element.copyChildren(this);
    return element;
  }

  /**
   * Copy the tag, values, attributes and children of the passed-in XmlElement to
   * a new XmlElement appended as a child of this XmlElement.  This method makes use
   * of XmlElement.cloneNode(true) to make the deep copy of all the passed-in Elements' children.
   **/
  public XmlElement copyElementWithChildren(XmlElement source)
  {
    XmlElement element = (XmlElement) source.cloneNode(true);
    this.appendChild(element);
    return element;
  }

  /**
   * Copy all children of source to internal children
   **/
  public void copyChildren(XmlElement source)
  {
    XmlNode c = source.getFirstChildNode();
    while (c != null)
    {
      XmlNode node = c.cloneNode(true);
      appendChild(node);
      c = c.getNextSiblingNode();
    }
  }

  /**
   * Get the text from the passed in source and append it to this element as is
   * @param source - source for the added text data
   */
  public void copyTextData(XmlElement source)
  {
    if (source.data != null)
      addTextInternal(source.data, source.bCData);
  }

  /**
   * Insert a new text node with the specified data before the specified reference child node.
   */
  public void insertTextBefore(String strText, XmlNode refChild)
  {
    // When refChild is the first child, the text goes into this element's data, which is always
    // written before every child.
    if(refChild == null || refChild.parent != this)
      throw new XmlDOMException(Messages.getString("XmlElement.14"));

    if(firstChild == refChild)
    {
      if (data != null)
        data = data + strText;
      else
        data = strText;
    }
    else
    {
      XmlText newTChild = new XmlText(strText);
      insertBeforeChild(newTChild, refChild);
    }
  }

  /**
   * Inserts the node newChild before the existing child node refChild.
   *
   * If refChild is null, insert newChild at the end of the list of children.
   *
   * @param newChild - the node to insert.
   * @param refChild - the reference node, newChild is placed before this node
   * @return node being inserted.
   * @exception XmlDOMException Raised if refChild is not a child of this node.
   **/
  final public XmlNode insertBeforeChild(XmlNode newChild, XmlNode refChild)
  {
    insertBefore(newChild, refChild, false);
    return newChild;
  }
  
  /**
   * Inserts the node newChild before the existing child node refChild.
   * If removeRefChild is true, newChild takes the place of refChild in the
   * children list.
   *
   * @param newChild - the node to insert.
   * @param refChild - the reference node, newChild is placed before this node
   * @param removeRefChild Whether or not to remove refChild.
   * @exception XmlDOMException Raised if refChild is not a child of this node.
   **/
  final public void insertBefore(XmlNode newChild, XmlNode refChild, boolean removeRefChild)
  {

    // newChild is first detached from any other parent. When it is already a child of this
    // element, it is unlinked in place. A null refChild moves newChild to the end, even when it is
    // already a child here.
    if (refChild != null && refChild.parent != this)
      throw new XmlDOMException(Messages.getString("XmlElement.15"));

    if (refChild == null)
    {
      if (newChild.parent != null)
        newChild.parent.removeChild(newChild);
      appendChild(newChild);
    }
    // nothing to do when refChild and newChild are the same object
    else if (newChild != refChild)
    {
      //remove or relocate the child being inserted
      if (newChild.parent != null && newChild.parent != this)
        newChild.parent.removeChild(newChild);

      // One pass finds the nodes directly before refChild and before newChild. Either stays null
      // when its node is the first child or is not in this list.
      XmlNode refChildPrevious = null;
      XmlNode newChildPrevious = null;
      XmlNode child = firstChild;
      while (child != null)
      {
        if (child.nextSibling == refChild)
          refChildPrevious = child;
        if (child.nextSibling == newChild)
          newChildPrevious = child;
        child = child.nextSibling;
      }

      // Nothing is relinked when newChild is already a child here and sits directly before
      // refChild.
      if (newChild.parent != this || refChildPrevious != newChild)
      {
        if (newChildPrevious != null)
        {
          newChildPrevious.nextSibling = newChild.nextSibling;
          if (lastChild == newChild)
            lastChild = newChildPrevious;
        }
        else
        {
          if (firstChild == newChild)
            firstChild = newChild.nextSibling;
          if (lastChild == newChild)
            lastChild = null;   
        }

        if (refChildPrevious != null)
          refChildPrevious.nextSibling = newChild;
        else if (firstChild == refChild)
          firstChild = newChild;

        // With removeRefChild, newChild takes refChild's place. It links to refChild's successor
        // and becomes lastChild when refChild was last.
        if (removeRefChild)
        {
          if (lastChild == refChild)
            lastChild = newChild;
          newChild.nextSibling = refChild.nextSibling;
        }
        else
          newChild.nextSibling = refChild;

        newChild.parent = this;
      }
    }
  }

  /**
   * Move all children of source to internal children
   **/
  public void moveChildren(XmlElement source)
  {
    XmlNode next = null;
    if (source.data != null)
      addTextInternal(source.data, source.bCData);
    XmlNode c = source.getFirstChildNode();
    while (c != null)
    {
      // The successor is read before appendChild, because appendChild clears nextSibling.
      next = c.getNextSiblingNode();
      appendChild(c);
      c = next;
    }
    source.lastChild = null;
    source.firstChild = null;
  }

  /**
   * Change the value of the text data of this element to passed-in string.  If
   * this element contained sub-elements, these will still be present in the resultant
   * XmlElement.
   **/
  public void replaceTextValue(String strTextValue)
  {
    data = strTextValue;
  }

  /** this method sets the text data of this element to an empty string.
   */
  public void removeTextNode()
  {
    data = "";
  }

  /**
   * Get the tagname for this tag, including any namespace prefix.
   * @return java.lang.String strTagName or null if none.
   */
  public String getElementName()
  {
    return tagName;
  }

  /**
   * Rename this element to the passed in qualified element name and
   * rebind its namespace URI from the prefix of the new name.
   */
  public void renameElement(String newName)
  {
    tagName = newName;
    parseTagName(-2);
    String prefix = "";
    if (getLocalNameStartPos() > 0)
      prefix = tagName.substring(0, getLocalNameStartPos()-1);
    String nsURI = bindNamespace(prefix);
    setNamespaceURI(nsURI);
  }

  /**
   * Rename this element to the passed
   * in new namespace-qualified element name, and the passed in namespaceURI.
   */
  public void renameElement(String newQualifiedName, String newNamespaceURI)
  {
    tagName = newQualifiedName;
    parseTagName(-2);
    setNamespaceURI(newNamespaceURI);
  }

  /**
   * Alias for renameElement
   */
  public void setName(String name)
  {
    renameElement(name);
  }

  /**
   * Alias for getElementName
   */
  public String getName()
  {
    return tagName;
  }

  /**
   * Get the text value for this tag: the text data of this element followed
   * by the data of the text nodes at the start of its children list.
   *
   * @return java.lang.String strTextValue.
   **/
  public String getElementTextValue()
  {
    // Only text nodes at the front of the children are added, and the first element child stops
    // the scan. Example: data "a" with children [text "b", element, text "c"] gives "ab". Returns
    // null when there is no data and the first child is not text.
    if (firstChild == null)
      return data;
    String retval = data;
    XmlNode child = firstChild;
    while (child != null && (child instanceof XmlText))
    {
      if (retval == null)
        retval = "";
      if (child.data != null)
        retval += child.data;
      child = child.nextSibling;
    }
    return retval;
  }

  /**
   * Method which accepts a string and adds it to the document represented
   * by this XmlElement.  Note: character encoding will be done on the data before
   * it is written. If large blocks of text are to be added to the document, are
   * already encoded, or are known not to need character encoding, consider using
   * the addCDATASection method instead.
   */
  public void addText(String data)
  {
    addTextInternal(data, false);
  }

  protected XmlElement addElementChildWithText(String strElementName, String strTextValue)
  {
    XmlElement element = addElementChild(strElementName);
    element.addText(strTextValue);
    return element;
  }

  /** Method to add a CDATA section to this XmlElement.
   **/
  public void addCDATASection(String data)
  {
    addTextInternal(data, true);
  }

  /**
   * Set an attribute on this XmlElement.  Names starting with xmlns declare
   * namespaces.  A null value removes the attribute.  If an attribute with the
   * same name is already present, its value is overwritten.
   */
  public void setAttribute(String name, String value)
  {
    cloneAttributesIfCopied();
    // "xmlns" and "xmlns:p" are kept as namespace declarations, not as attributes. A bare "xmlns:"
    // falls through to a plain attribute. A null value for a declaration reaches declareNamespace,
    // which throws.
    if (name.startsWith(XMLNS_colon) && name.length() > XMLNS_colon.length())
      declareNamespace(name.substring(XMLNS_colon.length()), value);
    else if (name.equals(XMLNS))
      declareNamespace("", value);
    else
      setInternalAttribute(name, value);
  }

  /**
   * Add an attribute with an explicit namespace URI.
   */
  public void setAttribute(String qualifiedName, String namespaceURI, String value)
  {
    cloneAttributesIfCopied();
    setInternalAttribute(qualifiedName, namespaceURI, value, qualifiedName.indexOf(":"));
  }

  private void setAttribute(String qualifiedName, String namespaceURI, String value, int attrNameColonPos)
  {
    cloneAttributesIfCopied();
    setInternalAttribute(qualifiedName, namespaceURI, value, attrNameColonPos);
  }

  /**
   * Set an attribute with a namespace prefix and namespace URI on this XmlElement.
   * If an attribute with the same qualified name is already present, its value is
   * overwritten.
   */
  public void setAttribute(String localName, String prefix, String namespaceURI, String value)
  {
    if (prefix == null || prefix.length() == 0 || namespaceURI == null)
    {
      String msg = StringUtil.printf(Messages.getString("XmlElement.22"), localName, prefix, namespaceURI);
      throw new XmlDOMException(msg);
    }
    localName = StringUtil.strcat(prefix, ":", localName);
    // The colon sits right after the prefix. For prefix "xs" and local name "id", the name is
    // "xs:id" with its colon at 2.
    setAttribute(localName, namespaceURI, value, prefix.length());
  }

  /**
   * Unprefixed attributes are stored as plain Strings. Prefixed ones become XmlAttribute objects
   * whose URI is bound when they are set. Later declarations do not rebind them; only
   * bindToNewNamespaces does.
   */
  private void setInternalAttribute(String name, String value)
  {
    if (value == null)
      removeAttribute(name);
    else
    {
      ObjectContainer attributes = getAttributeContainer();
      int colonPos = name.indexOf(":");
      if (colonPos == -1)
        attributes.put(name, value);
      else
      {
        String attrPrefix = name.substring(0, colonPos);
        String attrLocalName = name.substring(colonPos + 1);
        String attrNamespaceURI = bindNamespace(attrPrefix);
        XmlAttribute attr = new XmlAttribute(attrPrefix, attrLocalName, attrNamespaceURI, value);
        attributes.put(name, attr);
      }
    }
  }

  private void setInternalAttribute(String qualifiedName, String namespaceURI, String value, int attrNameColonPos)
  {
    if (value == null)
      removeAttribute(qualifiedName);
    else
    {
      ObjectContainer attributes = getAttributeContainer();
      XmlAttribute attr = new XmlAttribute(qualifiedName, value, namespaceURI, attrNameColonPos);
      attributes.put(qualifiedName, attr);
    }
  }

  /**
   * Get the string value for an attribute associated with this XmlElement
   * given the attribute key tagname. The method returns an non-null string for the
   * attribute value given the name.
   *
   * @return java.lang.String attrValue.
   */
  public String getAttribute(String name)
  {
    // Never returns null. A name with no colon, or with a colon at 0, is looked up directly, and
    // "xmlns" falls back to the default namespace declaration. A prefixed name is matched by
    // prefix and local part, and "xmlns:p" falls back to the declaration of p.
    String attrValue = "";
    if (!hasAttributes())
      return attrValue;
    int colonPos = name.indexOf(":");
    if (colonPos <= 0)
    {
      Object attr = null;
      if ((attr = xmlElementAux.attributes.get(name)) != null)
      {
        attrValue = attr.toString();
        if (attrValue == null)
          attrValue = "";
      }
      else
      {
        if (hasAttributes() && xmlElementAux.namespaceAttributes != null && XMLNS.equals(name))
          attrValue = (String)xmlElementAux.namespaceAttributes.get("");
        if (attrValue == null)
          attrValue = "";
      }

      return attrValue;
    }
    String searchPrefix = name.substring(0, colonPos);
    String searchLocalName = name.substring(colonPos + 1);
    attrValue = null;
    for (int index = xmlElementAux.attributes.getFirstIndex(); index != -1; index = xmlElementAux.attributes.getNextIndex(index))
    {
      Object value = xmlElementAux.attributes.getValue(index);
      if (value instanceof XmlAttribute)
      {
        XmlAttribute attr = (XmlAttribute)value;
        if (searchPrefix.equals(attr.prefix) && searchLocalName.equals(attr.localName))
        {
          attrValue = attr.value;
          break;
        }
      }
    }
    if (attrValue == null)
    {
      if (hasNamespaceAttributes() && searchPrefix.equals(XMLNS))
      {
        attrValue = (String)xmlElementAux.namespaceAttributes.get(searchLocalName);
      }
      if (attrValue == null)
        attrValue = "";
    }
    return attrValue;
  }

  protected boolean findAttrWithValue(String name, String value)
  {
    if (!hasAttributes())
      return false;
    String searchPrefix = null;
    String searchLocalName = name;
    int colonPos = name.indexOf(":");
    if (colonPos > 0)
    {
      searchPrefix = name.substring(0, colonPos);
      searchLocalName = name.substring(colonPos + 1);
      for (int index = xmlElementAux.attributes.getFirstIndex(); index != -1; index = xmlElementAux.attributes.getNextIndex(index))
      {
        Object attrValue = xmlElementAux.attributes.getValue(index);
        if (attrValue instanceof XmlAttribute)
        {
          XmlAttribute attr = (XmlAttribute)attrValue;
          if (searchLocalName.equals(attr.localName) && (searchPrefix == null || searchPrefix.equals(attr.prefix)))
          {
            if (attr.value.equals(value))
                return true;
          }
        }
      }
    }
    else
    {
      Object objectValue = xmlElementAux.attributes.get(name);
      if (objectValue != null)
      {
        if (objectValue.toString().equals(value))
            return true;
      }
    }
    return false;
  }

  /**
   * Get the string value for an attribute associated with this XmlElement
   * given the attribute local name and namespace URI.
   * If there is no such attribute, null is returned.
   */
  public String getAttribute(String localName, String namespaceURI)
  {
    // Returns null when there is no match. An empty or null URI delegates to the one-argument
    // form, which returns "" instead.
    if (!hasAttributes())
      return null;
    if (namespaceURI == null || namespaceURI.length() == 0)
      return getAttribute(localName);
    for (int index = xmlElementAux.attributes.getFirstIndex(); index != -1; index = xmlElementAux.attributes.getNextIndex(index))
    {
      Object attrValue = xmlElementAux.attributes.getValue(index);
      if (attrValue instanceof XmlAttribute)
      {
        XmlAttribute attr = (XmlAttribute)attrValue;
        if (attr.localName != null && attr.namespaceURI != null &&
            attr.localName.equals(localName) && attr.namespaceURI.equals(namespaceURI))
          return attr.value;
      }
    }
    return null;
  }

  /**
   * Remove the value for an attribute associated with this XmlElement
   * given the attribute name.  If no such attribute exists,
   * this method will not affect the document at all.
   */
  public void removeAttribute(String name)
  {
    if (!hasAttributes())
      return;
    // The container is cloned only when something is actually removed.
    if (xmlElementAux.attributes.containsKey(name))
    {
      cloneAttributesIfCopied();
      xmlElementAux.attributes.remove(name);
    }
  }

  /**
   * return an iterator of Strings, each String being the name
   * of an attribute of this XmlElement.
   */
  public Iterator getAttributeNamesIterator()
  {
    if (!hasAttributes())
      return emptyIterator;
    return xmlElementAux.attributes.getKeyIterator();
  }

  /**
   * return a List of Strings, each String in the
   * List being the name of an attribute of this
   * XmlElement. If there are no attributes, the List will be
   * empty.
   */
  public List getAttributeNames()
  {
    if (!hasAttributes())
      return Collections.EMPTY_LIST;
    List vRet = new ArrayList();
    ObjectContainer attributes = xmlElementAux.attributes;
    for (int index = attributes.getFirstIndex(); index != -1; index = attributes.getNextIndex(index))
    {
      String name = (String)attributes.getKey(index);
      vRet.add(name);
    }
    return vRet;
  }

  /**
   * return a Map containing the String name(keys) and String values
   * of all attributes associated with this XmlElement.
   * If there are no attributes, null is returned.
   */
  public Map getAttributes()
  {
    // Namespace declarations come first, written back as "xmlns" / "xmlns:p" keys, then the
    // attributes with values converted by toString. Returns null when there are neither.
    int numAttrs = 0;
    ObjectContainer attributes = null;
    ObjectContainer namespaceAttributes = null;
    if (hasAttributes())
    {
      attributes = xmlElementAux.attributes;
      numAttrs += attributes.size();
    }
    if (hasNamespaceAttributes())
    {
      namespaceAttributes = xmlElementAux.namespaceAttributes;
      numAttrs += xmlElementAux.namespaceAttributes.size();
    }
    if (numAttrs == 0)
      return null;
    ObjectContainer attrMap = new ObjectContainer(numAttrs);
    if (namespaceAttributes != null)
    {
      for (int index = namespaceAttributes.getFirstIndex(); index != -1; index = namespaceAttributes.getNextIndex(index))
      {
        String key = (String)namespaceAttributes.getKey(index);
        String value = (String)namespaceAttributes.get(key);
        if (key == null || key.length() == 0)
          key = XMLNS;
        else
          key = StringUtil.strcat(XMLNS_colon, key);
        attrMap.put(key, value);
      }
    }
    if (attributes != null)
    {
      for (int index = attributes.getFirstIndex(); index != -1; index = attributes.getNextIndex(index))
      {
        String key = (String)attributes.getKey(index);
        Object attr = attributes.getValue(index);
        attrMap.put(key, attr.toString());
      }
    }
    return attrMap;
  }

  /**
   * Copies all attributes in the passed-in XmlElement to the target XmlElement.
   * When the target has no attributes yet, the attributes of the source are shared with
   * the target and its namespace declarations are added to the target's.  Otherwise, when the name for an
   * attribute is the same in the source and target, old value is overwritten by the
   * value from the source.  If the source XmlElement has no attributes, the target is not modified.
   **/
  public void copyAttributes(XmlElement source)
  {
    // When the target has no attributes yet, the source's attribute container is shared and both
    // elements are flagged for copy on write. The source's namespace declarations are copied into
    // the target, whose own declarations win on a shared prefix. Otherwise each entry goes through
    // setAttributes, so prefixed names are bound in the target's scope.
    if (!source.hasAttributes())
      return;
    if (!hasAttributes() || xmlElementAux.attributes.size() == 0)
    {
      if (xmlElementAux == null)
        xmlElementAux = new XmlElementAux();
      xmlElementAux.attributes = source.xmlElementAux.attributes;
      if (source.hasNamespaceAttributes())
      {
        ObjectContainer namespaceAttributes = (ObjectContainer)source.xmlElementAux.namespaceAttributes.clone();
        if (hasNamespaceAttributes())
          namespaceAttributes.putAll(xmlElementAux.namespaceAttributes);
        xmlElementAux.namespaceAttributes = namespaceAttributes;
      }
      xmlElementAux.attributesShared = true;
      source.xmlElementAux.attributesShared = true;
    }
    else
      setAttributes(source.xmlElementAux.attributes);
  }

  /**
   * This method will take a Map of key,value pairs
   * and set these as attributes of the current XmlElement.  If any attributes
   * are already present, this method will overwrite the existing value to
   * that specified in the Map.
   */
  public void setAttributes(Map attributesIn)
  {
    if (attributesIn == null || attributesIn.size() == 0)
      return;
    Set entries = attributesIn.entrySet();
    Iterator it = entries.iterator();
    while (it.hasNext())
    {
      Map.Entry mapEntry = (Map.Entry)it.next();
      Object value = mapEntry.getValue();
      // A null map value throws NullPointerException here instead of removing the attribute.
      setAttribute(mapEntry.getKey().toString(), value.toString());
    }
  }

  /**
   * Declare namespaces which will be written out as attributes of this element.
   */
  public void declareNamespaces(Map namespacesIn)
  {
    if (namespacesIn == null || namespacesIn.size() == 0)
      return;
    ObjectContainer namespaceAttributes = getNamespaceContainer();
    namespaceAttributes.putAll(namespacesIn);
  }

  /**
   * Get all namespaces declared in any parent of this element.  This is useful
   * if you want to bring the namespaces in when you add this element into a new
   * tree.  If there are no namespaces declared in any parent element, null will
   * be returned.
   *
   * Note that a namespace declared in a nearer parent is not overwritten by a
   * namespace with the same prefix declared further up the heirarchy.  For example,
   * if you have this heirarchy:
   *
   * &lt;top xmlns:p1='top_ns'&gt;
   *   &lt;web xmlns:p2='1' xmlns:p1='web_ns'&gt;
   *     &lt;p1:element1 ...
   *     ...
   *
   * getParentNamespaces will return:
   *
   *  'p2' -> '1'
   *  'p1' -> 'web_ns' (from web, not top)
   *
   */
  public Map getParentNamespaces()
  {
    // This element's own declarations are not included. The nearest declaration of a prefix wins
    // because a key is added only once.
    Map namespaces = null;
    XmlElement parentNode = getParentNode();
    while (parentNode != null)
    {
      if (parentNode.hasNamespaceAttributes())
      {
        ObjectContainer parentNamespaces = parentNode.getNamespaceContainer();
        if (namespaces == null)
          namespaces = new ObjectContainer();
        Iterator keys = parentNamespaces.getKeyIterator();
        while (keys.hasNext())
        {
          Object key = keys.next();
          if (!namespaces.containsKey(key))
            namespaces.put(key, parentNamespaces.get(key));
        }
      }
      parentNode = parentNode.getParentNode();
    }
    return namespaces;
  }

  /**
   * Return a List of XmlElements which are children of the
   * element for which this method was invoked.
   */
  public List getChildrenElementList()
  {
    if (firstChild == null)
      return Collections.EMPTY_LIST;
    List list = new ArrayList();
    XmlElement el = getFirstChild();
    while (el != null)
    {
      list.add(el);
      el = el.getNextSibling();
    }
    return list;
  }

  /**
   * Return a List of XmlElements with have the given
   * tag name and are children of the
   * element for which this method was invoked.
   */
  public List getChildren(String name)
  {
    if (firstChild == null)
      return Collections.EMPTY_LIST;
    List list = new ArrayList();
    if (name != null)
    {
      XmlElement el = getFirstChild();
      while (el != null)
      {
        int pos;
        int len;
        // Matches either the full tag name or just the local part of a prefixed child. "element"
        // matches "xs:element", but "xs:element" matches only an exact tag name.
        if (el.tagName.equals(name) || //quick check for non-namespace matches (most common)
            ((pos = el.getLocalNameStartPos()) > 0 &&
            (len = el.tagName.length() - pos) == name.length() && //check to see it's the right length
            name.regionMatches(0, el.tagName, pos, len))) //see if it matches
          list.add(el);
        el = el.getNextSibling();
      }
    }
    return list;
  }

  /**
   * Return a List of XmlElements with have the given
   * tag name and namespace and are children of the
   * element for which this method was invoked.
   */
  public List getChildren(String localName, String namespaceURI)
  {
    if (firstChild == null)
      return Collections.EMPTY_LIST;
    List list = new ArrayList();
    if (localName != null && namespaceURI != null)
    {
      XmlElement el = getFirstChild();
      while (el != null)
      {
        if (el.getNamespaceURI() != null)
        {
          // For an unprefixed child the start is 0, so the whole tag name is compared.
          int len = el.tagName.length() - el.getLocalNameStartPos();
          if ((len == localName.length()) &&  //see if it matches
              localName.regionMatches(0, el.tagName, el.getLocalNameStartPos(), len) &&
              namespaceURI.equals(el.getNamespaceURI()))
            list.add(el);
        }
        el = el.getNextSibling();
      }
    }
    return list;
  }
  /**
   * Return an array of XmlElements which are children of the
   * element for which this method was invoked.
   */
  public XmlElement[] getChildrenElements()
  {
    // Counts first so the array is allocated once at its exact size.
    int count = 0;
    XmlElement el = getFirstChild();
    while (el != null)
    {
      count++;
      el = el.getNextSibling();
    }
    XmlElement[] elementArray = new XmlElement[count];
    count = 0;
    el = getFirstChild();
    while (el != null && count < elementArray.length)
    {
      elementArray[count] = el;
      count++;
      el = el.getNextSibling();
    }
    return elementArray;
  }
  /**
   * Return an array of String where each String is the text value
   * of a tag element which is a child of this element... the
   * array could be empty in the case where no child elements
   * exist directly under the element for which this method was invoked.
   */
  public String[] getChildrenElementTextValues()
  {
    XmlElement[] elementArray = getChildrenElements();
    String[] textArray = new String[elementArray.length];
    for (int i=0; i<elementArray.length; i++)
      textArray[i] = elementArray[i].getElementTextValue();
    return textArray;
  }

  /**
   * Return an array of String where each String is the name
   * of a tag element which is a child of this element... the
   * array could be empty in the case where no children with an name
   * exists directly under the element for which this method was invoked.
   */
  public String[] getChildrenElementNames()
  {
    XmlElement[] elementArray = getChildrenElements();
    String[] nameArray = new String[elementArray.length];
    for (int i=0; i<elementArray.length; i++)
      nameArray[i] = elementArray[i].getElementName();
    return nameArray;
  }

  /**
   * Method which takes a Writer permits the conversion of the XmlElement
   * and all its children to an XML representation.  This method will be the
   * main method through which data will be regurgitated from the tag structure.
   * The charset used will be determined by the Writer passed in by the caller.
   */
  public void writeXml(Writer out) throws IOException
  {
    XmlWriter xmlWriter = new XmlWriter(out);
    writeXml(xmlWriter);
    out.flush();
  }

  /**
   * Namespace declarations are written before the attributes. An element with neither data nor
   * children is written as a self-closing tag. Data is written before the children.
   */
  protected void writeXml(XmlWriter out) throws IOException
  {
    boolean emptyTag = false;
    String tName = tagName;
    if (tName == null)
      tName = "";
    out.write(begElement);
    out.write(tName);
    if (hasNamespaceAttributes())
    {
      for (int index = xmlElementAux.namespaceAttributes.getFirstIndex(); index != -1; index = xmlElementAux.namespaceAttributes.getNextIndex(index))
      {
        String key = (String)xmlElementAux.namespaceAttributes.getKey(index);
        String value = (String)xmlElementAux.namespaceAttributes.get(key);
        out.write(space);
        if (key == null || key.length() == 0)
          out.write(XMLNS);
        else
        {
          out.write(XMLNS_colon);
        }
        out.write(key);
        if (value != null)
        {
          out.write(equalQuote);
          writeTextEncoded(out, value, true, false);
          out.write(quote);
        }
      }
    }
    if (hasAttributes())
    {
      ObjectContainer attributes = xmlElementAux.attributes;
      for (int index = attributes.getFirstIndex(); index != -1; index = attributes.getNextIndex(index))
      {
        out.write(space);
        Object attrValue = attributes.getValue(index);
        if (attrValue instanceof String)
        {
          String key = (String)attributes.getKey(index);
          out.write(key);
          out.write(equalQuote);
          writeTextEncoded(out, attrValue.toString(), true, false);
          out.write(quote);
        }
        else if (attrValue instanceof XmlAttribute)
        {
          XmlAttribute attr = (XmlAttribute)attrValue;
          if (attr.prefix == null || attr.prefix.length() == 0)
            out.write(attr.localName);
          else
          {
            out.write(attr.prefix);
            out.write(":");
            out.write(attr.localName);
          }
          if (attr.value != null)
          {
            out.write(equalQuote);
            writeTextEncoded(out, attr.value, true, false);
            out.write(quote);
          }
        }
      }
    }
    if (data == null && firstChild == null)
    {
      emptyTag = true;
      out.write(endEmptyElement);
    }
    else
    {
      out.write(endElement);
    }
    if (data != null)
      writeXmlData(out);
    XmlNode xmlNode = getFirstChildNode();

    while (xmlNode != null)
    {
      xmlNode.writeXml(out);
      xmlNode = xmlNode.getNextSiblingNode();
    }
    if (!emptyTag)
    {

      out.write(begEndElement);
      out.write(tName);
      out.write(endEndElement);
    }
  }

  /**
   * Write this element and its children as HTML to the passed in Writer.
   */
  public void writeHtml(Writer out) throws IOException
  {
    XmlWriter xmlWriter = new XmlWriter(out);
    writeHtml(xmlWriter);
  }

  /**
   * Add Object to the XmlNode
   * @param sourceObject
   */
  public final Object setObjectOnNode(Object sourceObject)
  {
    setUserObject(sourceObject);
    return sourceObject;
  }

  /**
   * Get Object from the XmlNode
   */
  public final Object getObjectOnNode()
  {
    return getUserObject();
  }

  /**
   * Store a user object on this node.  Setting a null user object on a node
   * without one does nothing.
   */
  public final void setUserObject(Object userObject)
  {
    if (xmlElementAux == null && userObject == null)
      return;
    if (xmlElementAux == null)
      xmlElementAux = new XmlElementAux();
    xmlElementAux.objectValue = userObject;
  }

  /**
   * Checks if there is a user object on this node and returns it if there is one.
   * User objects are stored using setObjectOnNode and can be accessed using getObjectOnNode.
   * This method will no cause a user object to be created.
   *
   * @return The user ojbect on this node if there is one,
   *         null if there is not.
   */
  public final Object getUserObject()
  {
    if (xmlElementAux == null)
      return null;
    return xmlElementAux.objectValue;
  }

  /**
   * Check to see if the specified string is a valid tag name.
   * @param strName - a string to be validated as a tagname.
   * @return returns true if name passed in is valid as a tagname otherwise false.
   **/
  public static boolean isValidName(String strName)
  {
    if (strName == null)
      return false;
    int length = strName.length();
    if (length == 0)
      return false;
    for (int index = 0; index < length; index++)
    {
      char ch = strName.charAt(index);
      // Rejects characters up to ',' (space, controls, quotes and most punctuation), '/', ';'
      // through '@', and '[' through ']'. Accepts '-', '.', digits, ':', letters and everything
      // from '^' up, including non-ASCII characters.
      if (ch <= ',' || ch == '/' || (ch > ':' &&
                                     ch < 'A') || (ch >= '[' && ch <= ']'))
        return false;
    }
    return true;
  }

  private static HashMap tagHash = new HashMap();
  static private boolean bInit = false;
  static private boolean excludeHtmlWrapper = false;
  static private boolean isInDesigner = false;
  /**
   * Changes case folding only for later lookups. Tags already cached keep their keys.
   */
  public static void setIsInDesigner(boolean b)
  {
  	isInDesigner = b;
  }
  private static final Iterator emptyIterator = Collections.EMPTY_LIST.iterator();
  private static final byte NODE_INVALID = (byte)128;
  private XmlElementAux xmlElementAux = null;
  //sentinel tag name colon position meaning the position has not been computed yet
  private static final int NOT_SET = -2;
  protected String namespaceURI = null;
  private static ObjectContainer valvatiaNamespaces = null;
  private static final int namespaceSize = 1;

  /**
   * The static initializers run in textual order. The field declared after this block has no
   * initializer, so the value assigned here stays. Giving that declaration an initializer would
   * overwrite this value.
   */
  static
  {
    //special HTMLWRAPPER
    TagInfo ti = new TagInfo();
    ti.canHaveCloseTag = true;
    ti.selfClose = false;
    ti.isScriptTag = false;
    ti.ignoreAttributes = false;
    ti.specialDisplayHandling = false;
    ti.startOpenTag = "<HTMLWRAPPER".toCharArray();
    ti.openTagNoAttrs = "<HTMLWRAPPER>".toCharArray();
    ti.closeTag = "</HTMLWRAPPER>".toCharArray();
    ti.selfCloseTag = "<HTMLWRAPPER/>".toCharArray();
    HTMLWRAPPER_NORMAL_HANDLING_TAGINFO = ti;
  }
  private static TagInfo HTMLWRAPPER_NORMAL_HANDLING_TAGINFO;
  /**
   * Tag metadata is cached per interned name. Outside the designer, names without a colon are
   * lowercased first, so "BR" and "br" share one entry. Prefixed names keep their case and are the
   * only ones that self-close. For "br", startOpenTag is "<br", openTagNoAttrs is "<br>" and
   * closeTag is "</br>" (length + 1, + 2 and + 3 chars). For "c:out", selfCloseTag is "<c:out />"
   * (length + 4).
   */
  private static TagInfo getTagInfo(String tagName)
  {
    if(!isInDesigner && tagName.indexOf(':') == -1)
    	tagName = tagName.toLowerCase(Locale.ENGLISH);
    tagName = tagName.intern();

    TagInfo tagInfo;
    synchronized(tagHash)
    {
      tagInfo = (TagInfo)tagHash.get(tagName);
    }
    if (tagInfo != null)
      return tagInfo;
    tagInfo = new TagInfo();
    tagInfo.canHaveCloseTag = canHaveCloseTag(tagName);
    tagInfo.isScriptTag = tagName.equalsIgnoreCase("SCRIPT");
    int length = tagName.length();
    tagInfo.startOpenTag = new char[tagName.length() + 1];
    tagName.getChars(0, length, tagInfo.startOpenTag, 1);
    tagInfo.startOpenTag[0] = '<';

    tagInfo.closeTag = new char[tagName.length() + 3];
    tagName.getChars(0, length, tagInfo.closeTag, 2);
    tagInfo.closeTag[0] = '<';
    tagInfo.closeTag[1] = '/';
    tagInfo.closeTag[length + 2] = '>';

    tagInfo.openTagNoAttrs = new char[tagName.length() + 2];
    tagName.getChars(0, length, tagInfo.openTagNoAttrs, 1);
    tagInfo.openTagNoAttrs[0] = '<';
    tagInfo.openTagNoAttrs[length + 1] = '>';

    if (tagName.indexOf(':') != -1)
    {
      tagInfo.selfClose = true;
      tagInfo.selfCloseTag = new char[tagName.length() + 4];
      tagName.getChars(0, length, tagInfo.selfCloseTag, 1);
      tagInfo.selfCloseTag[0] = '<';
      tagInfo.selfCloseTag[length + 1] = ' ';
      tagInfo.selfCloseTag[length + 2] = '/';
      tagInfo.selfCloseTag[length + 3] = '>';
    }
    else
      tagInfo.selfClose = false;

    synchronized(tagHash)
    {
      tagHash.put(tagName, tagInfo);
    }
    return tagInfo;
  }
  private static class TagInfo
  {
    public TagInfo()
    {
    }

    public boolean selfClose;
    public boolean isScriptTag;
    boolean ignoreAttributes;
    boolean specialDisplayHandling;
    public char[] startOpenTag;
    public char[] selfCloseTag;
    public char[] closeTag;
    public char[] openTagNoAttrs;

    public boolean canHaveCloseTag;
  }
  private static final String[] noCloseTags =
      {
      "BR", "INPUT", "AREA", "BASE", "BASEFONT","HR", "IMG",
      "ISINDEX", "LINK", "META", "PARAM"
  };

  public static boolean initTagMap()
  {
    if (bInit)
      return bInit;
    return initTagMap(false);
  }
  /**
   * Sets the designer flag before any tag is registered, so the flag decides how the names are
   * case-folded. Returns the previous bInit, false before a first successful load, when the file
   * cannot be opened or read, and leaves the old map in place in that case. On success the map is
   * replaced, which drops entries cached earlier.
   */
  public static boolean initTagMap(boolean designerSpecial)
  {
  	isInDesigner = designerSpecial;
    File f = null;
    FileInputStream fis = null;
    String str = null;
    Vector vTags = new Vector();
    int ch = -1;
    String strBaseDir = BSConfig.getHomedir();
    try
    {
      f = new File(strBaseDir + File.separator + "config" + File.separator +
                   "htmltags.txt");
    }
    catch( Exception e )
    {
      LogEvent.writeLogEntry( e.getMessage() );
      return bInit;
    }

    try
    {
      fis = new FileInputStream(f);
    }
    catch( IOException io )
    {
      LogEvent.writeLogEntry( io.getMessage() );
      return bInit;
    }

    try
    {
      StringBuffer sbuf;
      // Lines end at CR or LF, so CRLF yields an empty piece that is skipped. A line longer than
      // 128 characters is split into several tag names. Lines starting with '#' are comments.
      for (;;)
      {
        //build a buffer of characters which will represent a line
        sbuf = new StringBuffer();
        for (int i = 0; i < 128; i++)
        {
          ch = fis.read();
          if (ch == -1 || ch == 10 || ch == 13)
            break;
          sbuf.append( (char) ch);
        }
        if (sbuf.length() > 0)
        {
          str = sbuf.toString();
          if (!str.startsWith("#"))
            vTags.addElement(str);
        }
        if (fis.available() <= 0)
          break;
      }
    }
    catch( IOException eio )
    {
      LogEvent.writeLogEntry( eio.getMessage() );
      return bInit;
    }
    finally
    {
      try
      {
        fis.close();
      }
      catch( IOException ioe )
      {
        LogEvent.writeLogEntry( ioe.getMessage() );
      }
    }

    tagHash = new HashMap();
    String strTag;
    for (Enumeration e = vTags.elements(); e.hasMoreElements(); )
    {
      strTag = (String)e.nextElement();
      // Each tag is registered as written and in lowercase, so lookups find it in either designer
      // mode.
      getTagInfo(strTag);
      getTagInfo(strTag.toLowerCase(Locale.ENGLISH));
    }

    // Outside the designer, HTMLWRAPPER gets empty markup and ignores its attributes, so writeHtml
    // emits only its content. It is stored under both the upper and the lower case key, because
    // getTagInfo folds the case only outside the designer.
    if (!designerSpecial)
    {
      TagInfo ti = new TagInfo();
      ti.canHaveCloseTag = true;
      ti.selfClose = false;
      ti.isScriptTag = false;
      ti.ignoreAttributes = true;
      ti.specialDisplayHandling = true;
      char[] cs = new char[0];
      ti.selfCloseTag = cs;
      ti.closeTag = cs;
      ti.openTagNoAttrs = cs;
      ti.startOpenTag = cs;
      synchronized( tagHash )
      {
        tagHash.put(HTMLWRAPPER_LC, ti);
        tagHash.put(HTMLWRAPPER, ti);
      }
    }
    bInit = true;
    return bInit;
  }

  /**
   * @param bExcludeHtmlWrapper The bExcludeHtmlWrapper to set.
   */
  public static void setExcludeHtmlWrapper( boolean bExcludeHtmlWrapper )
  {
    excludeHtmlWrapper = bExcludeHtmlWrapper;
  }

  /**
   * HTMLContent elements are written raw with no tag. A tag that cannot have a close tag, per
   * noCloseTags, ends after its open tag, and its data and children are not written. Script text
   * and CDATA data are written without encoding.
   */
  public void writeHtml(XmlWriter out) throws IOException
    {
      boolean emptyTag = false;
      String tName = tagName;
      if (tName == null)
        tName = "";

      if (tName.equals(HTMLCONTENT))
      {
        out.write(data);
        return;
      }

      if (data == null && firstChild == null)
        emptyTag = true;

      TagInfo tagInfo = getTagInfo(tName);
      // The writer can ask for the wrapper to be written as a normal <HTMLWRAPPER> tag instead of
      // as bare content.
      if(tagInfo.specialDisplayHandling && out.useSpecialHTMLWRAPPERprocessing())
        tagInfo = HTMLWRAPPER_NORMAL_HANDLING_TAGINFO;
      if (tagInfo.ignoreAttributes || !hasAttributes())
      {
        if (emptyTag && tagInfo.selfClose)
        {
          out.write(tagInfo.selfCloseTag);
          return;
        }
        out.write(tagInfo.openTagNoAttrs);
      }
      else
      {
        String name = null;
        Object attr;
        String attrValue = null;
        ObjectContainer attributes = xmlElementAux.attributes;
        
        // Reached only when the wrapper's attributes are not ignored. With exclusion on and a name
        // attribute not containing "Repeat", only the children are written, without this element's
        // own data. Otherwise the wrapper is written as a normal tag.
        if(excludeHtmlWrapper && HTMLWRAPPER.equalsIgnoreCase(tName))
        {
          name = (String)attributes.get("name");
          if (name != null && name.indexOf("Repeat") == -1)
          {
            XmlNode xmlNode = getFirstChildNode();
  
            while (xmlNode != null)
            {      
              xmlNode.writeHtml(out);
              xmlNode = xmlNode.getNextSiblingNode();
            }
            return;
          }
          tagInfo = HTMLWRAPPER_NORMAL_HANDLING_TAGINFO;
        }
        out.write(tagInfo.startOpenTag);
        for (int index = attributes.getFirstIndex(); index != -1; index =
             attributes.getNextIndex(index))
        {
          name = (String)attributes.getKey(index);
          attr = attributes.getValue(index);
          attrValue = null;
          if (attr != null)
            attrValue = attr.toString();
          //a JSP expression used as attribute name with an empty value is written without a value
          if (name.regionMatches(0, "<%", 0, 2) && attrValue != null && attrValue.length() == 0)
            attrValue = null;
          if (attrValue != null)
          {
            //values holding JSP expressions are written unencoded in single quotes
            if (attrValue.regionMatches(0, "<%", 0, 2))
            {
              out.write(space);
              out.write(name);
              out.write(equalSingleQuote);
              out.write(attrValue);
              out.write(singleQuote);
            }
            else
            {
              out.write(space);
              out.write(name);
              out.write(equalQuote);
              writeTextEncoded(out, attrValue, true, true);
              out.write(quote);
            }
          }
          else
          {
            out.write(space);
            out.write(name);
          }
        }
        if (emptyTag && tagInfo.selfClose)
        {
          out.write(endEmptyElement);
          return;
        }

        out.write(endElement);
      }

      if (!tagInfo.canHaveCloseTag)
        return;

      if (data != null)
      {
        //if this is a script tag, just dump the script
        //'as is'.  i.e. don't encode the string
        if (tagInfo.isScriptTag)
        {
          out.write(data);
        }
        else if (bCData)
        {
          out.write(data);
        }
        else
          writeTextEncoded(out, data, false, true);
      }
      XmlNode xmlNode = getFirstChildNode();

      while (xmlNode != null)
      {
        xmlNode.writeHtml(out);
        xmlNode = xmlNode.getNextSiblingNode();
      }
      out.write(tagInfo.closeTag);
    }

    /**
     * Generate an XML document using the XML representation of the document along with its
     * children.  Return it in the form of a string.
     **/
    public String toString()
    {
      try
      {
        // The first pass only counts characters, so the buffer is sized exactly for the second
        // pass.
        XmlCounter counter = new XmlCounter(null);

        writeXml(counter);

        CharArrayWriter out = new CharArrayWriter(counter.getLength());
        writeXml(out);

        return out.toString();
      }
      catch (Exception e)
      {
        throw new WrappedException(e);
      }
    }

    public String toHTML()
    {
      try
      {
        CharArrayWriter out = new CharArrayWriter();
        writeHtml(out);

        return out.toString();
      }
      catch (Exception e)
      {
        // Falls back to the superclass's string form instead of throwing.
        return super.toString();
      }
    }

    /** This method is used to dump a block of un-processed text
     *  to the document represented by this tree.
     * @param parentObject Parent to which this unprocessed content is to be added to.
     * @param content Text to be added to the document.
     */
    public void addUnprocessedContent(Object parentObject, String content)
    {
      XmlElement tdParent = (XmlElement)parentObject;
      if (tdParent == null)
        return;

      // Stored as CDATA in an HTMLContent child, which writeHtml emits unchanged.
      XmlElement element = tdParent.addElementChild(HTMLCONTENT);
      element.addCDATASection(content);
    } //end of the addUnprocessedContent method

    /** This method is used to add text to the tag object.
     * @param tagObject Tag object to which the text is to be added.
     * @param text Text to be encoded/escaped in the document.
     */
    public void addText(Object tagObject, String text)
    {
      if (tagObject == null)
        return;

      XmlElement td = (XmlElement)tagObject;
      td.addText(text);
    }

    /** This method is used to add a CDATA section to the tag object.
     * It is assumed that the text inside the CDATA section
     * is valid and will not cause problems for any subsequent XML parser.
     * @param tagObject Tag object to which the text is to be added.
     * @param text Text of the CDATA section.
     */
    public void addCData(Object tagObject, String text)
    {
      if (tagObject == null)
        return;

      XmlElement td = (XmlElement)tagObject;
      td.addCDATASection(text);
    }

    /** This method is used to open a new tag as a child of the parent tag object.
     * @param parentObject Tag object under which the new tag is opened.
     * @param tagName Name of the tag to open.
     */
    public Object openTag(Object parentObject, String tagName)
    {
      return openTag(parentObject, tagName, null, -2);
    }

    /**
     * Open a tag with an explicit namespace URI.  tagNameColonPos is the position
     * of the colon( ':' ) in the tag name.  If there is no namespace prefix, choose -1.
     */
    public Object openTag(Object parentObject, String tagName, String namespaceURI, int tagNameColonPos)
    {
      // A null parent names this element on the first tag. Later tags with a null parent become
      // children of this element.
      if (parentObject == null)
      {
        if (this.tagName == null)
        {
          initElement(null, tagName, namespaceURI, tagNameColonPos);
          return this;
        }
        parentObject = this;
      }

      XmlElement tdParent = (XmlElement)parentObject;
      XmlElement newNode = null;
      if (namespaceURI == null)
        newNode = tdParent.addElementChild(tagName);
      else
        newNode = tdParent.addElementChild(tagName, namespaceURI, tagNameColonPos);
      return newNode;
    }

    /**
     * Rebind the namespace URIs of the specified element and its attributes which
     * have the specified prefixes to the new URIs.
     */
    public void bindToNewNamespaces(Object elementTag, Map newNamespaces)
    {
      if (elementTag == null)
        return;
      XmlElement element = (XmlElement)elementTag;
      element.bindToNewNamespaces(newNamespaces);
    }
    /**
     * Only this element and its prefixed attributes are rebound, and children are not visited.
     * Keys must be non-null when prefixed attributes exist.
     */
    private void bindToNewNamespaces(Map newNamespaces)
    {
      Set nsEntries = newNamespaces.entrySet();
      Iterator nsIter = nsEntries.iterator();

      while (nsIter.hasNext())
      {
        Map.Entry nsMapEntry = (Map.Entry)nsIter.next();

        String nsPrefix = (String)nsMapEntry.getKey();
        String nsURI = (String)nsMapEntry.getValue();

        if (getNamespacePrefix().equals(nsPrefix))
        {
          setNamespaceURI(nsURI);
        }

        if (hasAttributes())
        {
          Object value;
          XmlAttribute attr;
          ObjectContainer attributes = xmlElementAux.attributes;
          for (int index = attributes.getFirstIndex(); index !=-1; index = attributes.getNextIndex(index))
          {
            value = attributes.getValue(index);
            if (value instanceof XmlAttribute)
            {
              attr = (XmlAttribute)value;
              if (attr.prefix != null && nsPrefix.equals(attr.prefix))
                attr.namespaceURI = nsURI;
            }
          }
        }
      }

    } //end of the bindToNewNamespaces method

    /** This method is used to add an attribute to the current open tag.
     * @param tagObject Tag Object representing the tag to which the
     *   attribute is added.
     * @param name Name of the attribute to add.
     * @param value value of the attribute to add.
     */
    public void addAttribute(Object tagObject, String name, String value)
    {
      if (tagObject == null)
        return;
      XmlElement td = (XmlElement)tagObject;
      td.setAttribute(name, value);
    }

    /** This method is used to add an attribute to the current open tag.
     * @param tagObject Tag Object representing the tag to which the
     *   attribute is added.
     * @param name Name of the attribute to add.
     * @param value value of the attribute to add.
     */
    public void addAttribute(Object tagObject, String name, String namespaceURI, String value, int attrNameColonPos)
    {
      if (tagObject == null)
        return;
      XmlElement td = (XmlElement)tagObject;
      td.setAttribute(name, namespaceURI, value, attrNameColonPos);
    }

    /** This method is used to indicate that the tag which was last
     * opened with a call to a prior opentag, it should be closed.
     * This implementation does nothing.
     * @param tagObject Tag Object representing the tag which is to be
     *   closed.
     * @param name Name of the tag to be closed.
     */
    public void closeTag(Object tagObject, String name)
    {
    }

    /**
     * Moves startChild through endChild inclusive from their shared parent to the end of this
     * element. Does nothing when the parents differ. The move also stops at the end of the list
     * when endChild comes before startChild.
     */
    public void addChildrenBetween(XmlElement startChild, XmlElement endChild)
    {
      XmlElement tdParent = startChild.getParentNode();
      if (!(tdParent != null && tdParent == endChild.getParentNode()))
        return;
      XmlNode currentChild;
      XmlNode nextChild = startChild;
      do{
      currentChild = nextChild;
      nextChild = currentChild.getNextSiblingNode();
      tdParent.removeChild(currentChild);
      appendChild(currentChild);
      }
      while (currentChild != endChild && nextChild != null);
    }

    /**
     * Tests for equality.  The passed-in object must be an XmlElement and
     * the two elements must be equal in tag, namespace, attributes and children.
     */
    public boolean equals(Object obj)
    {
      if (obj == null || !(obj instanceof XmlElement))
        return false;
      XmlElement other = (XmlElement)obj;
      if (other == this)
        return true;
      if (!super.equals(other))
        return false;
      if ((tagName == null) != (other.tagName == null))
        return false;
      if ((getNamespaceURI() == null) != (other.getNamespaceURI() == null))
        return false;
      if (hasAttributes() != other.hasAttributes())
        return false;
      if (hasNamespaceAttributes() != other.hasNamespaceAttributes())
        return false;
      if (tagName != null && !tagName.equals(other.tagName))
        return false;
      if (getNamespaceURI() != null && !getNamespaceURI().equals(other.getNamespaceURI()))
        return false;
      if (hasAttributes())
      {
        if (!xmlElementAux.attributes.equals(other.xmlElementAux.attributes))
          return false;
      }
      if (hasNamespaceAttributes())
      {
        if (!xmlElementAux.namespaceAttributes.equals(other.xmlElementAux.namespaceAttributes))
          return false;
      }
      XmlNode xmlNode = getFirstChildNode();
      XmlNode xmlNodeOther = other.getFirstChildNode();
      while (xmlNode != null)
      {
        if (xmlNodeOther == null)
          return false;
        if (!xmlNode.equals(xmlNodeOther))
          return false;
        xmlNode = xmlNode.getNextSiblingNode();
        xmlNodeOther = xmlNodeOther.getNextSiblingNode();
      }
      if (xmlNodeOther != null)
        return false;
      return true;
    }

    /**
     * Create a new instance of the same concrete class as this.
     * Overide this method in a subclass of XmlElement to ensure
     * that instances of the subclass are created when, for example,
     * the copyElementWithChildren method is called.
     */
    protected XmlElement newInstance()
    {
      // Needs a public no-argument constructor in the concrete class. Any reflection failure is
      // reported as OutOfMemoryError.
      try
      {
        return getClass().newInstance();
      }
      catch (Exception e)
      {
        throw new OutOfMemoryError();
      }
    }
    /**
     * This method is used by several of the other methods in this class to add
     * text to the document represented by this XmlElement.  This method contains
     * all of the processing for the functionality of addText, addCDATASection,
     * and addCData.
     */
    private void addTextInternal(String data, boolean bCData)
    {
      //If there are no children for the XmlElement, then put the text in the actual XmlElement,
      //appending it when the CDATA flags match, otherwise add it as a new XmlText child.
      //If there are children, always add the text as a new XmlText child.
      if (firstChild == null)
      {
        if (this.data == null)
        {
          this.bCData = bCData;
          this.data = data;
        }
        else
        {
          if (this.bCData != bCData)
            new XmlText(this, data, bCData);
          else
            this.data += data;
        }

      }
      else
      {
        new XmlText(this, data, bCData);
      }
    }
    /**
     * Case-insensitive, so "br" and "BR" both end without a close tag.
     */
    private static boolean canHaveCloseTag(String tagName)
    {
      for (int i = 0; i < noCloseTags.length; i++)
      {
        if (tagName.equalsIgnoreCase(noCloseTags[i]))
          return false;
      }
      return true;
    }

    /**
     * Copy on write for attribute containers shared by cloneNode or copyAttributes. Every
     * attribute change must call this first, or the change would also show on the other element.
     * Only this element's flag is cleared. The other sharer stays flagged and clones its own
     * container on its next change.
     */
    private void cloneAttributesIfCopied()
    {
      if (hasAttributes() && xmlElementAux.attributesShared)
        xmlElementAux.attributes = (ObjectContainer)xmlElementAux.attributes.clone();
      setAttributesShared(false);
    }

    public boolean isMarkedTag(String name)
    {
      return false;
    }

    public void undoLastMarker()
    {
    }
    public final void writeExternal(ObjectOutput out) throws IOException
    {
      writeExternalData(out);
    }
    /**
     * Serialized form: a type byte 0, a flags byte, then only the fields whose flag is set, in
     * this fixed order: tag name (1), namespace URI (64), local name start position (128),
     * attributes (8), namespace declarations (32) and text data (4). After those come the child
     * nodes, each written by its own writeExternalData, and then the NODE_INVALID terminator.
     * CDATA (2) has no field of its own. readNodeData reads in exactly this order, so the two
     * methods must change together. Each string goes through writeUTF, which throws
     * UTFDataFormatException when its modified UTF-8 form is longer than 65535 bytes.
     */
    public void writeExternalData(DataOutput out) throws IOException
    {
      int flags = 0;
      if (tagName != null)
        flags |= TAG_NAME_FLAG;
      if (namespaceURI != null)
        flags |= NS_URI_FLAG;
      if (xmlElementAux != null && xmlElementAux.localNameStartPos > 0)
        flags |= LOCALNAME_POS_FLAG;
      if (bCData)
        flags |= CDATA_FLAG;
      if (data != null)
        flags |= DATA_FLAG;
      boolean haveAttributes = hasAttributes() && xmlElementAux.attributes.size() != 0;
      if (haveAttributes)
        flags |= ATTRIBUTE_FLAG;
      boolean haveNamespaceAttributes = hasNamespaceAttributes() && xmlElementAux.namespaceAttributes.size() != 0;
      if (haveNamespaceAttributes)
        flags |= ATTRIBUTE_NAMESPACE_FLAG;
      //element node type
      out.write(NODE_ELEMENT);
      out.write(flags);
      if (tagName != null)
        out.writeUTF(tagName);
      if (namespaceURI != null)
        out.writeUTF(namespaceURI);
      if (xmlElementAux != null && xmlElementAux.localNameStartPos > 0)
        out.writeInt(xmlElementAux.localNameStartPos);
      if (haveAttributes)
        writeAttributes(out);
      if (haveNamespaceAttributes)
        xmlElementAux.namespaceAttributes.writeDataStrings(out);
      if (data != null)
        out.writeUTF(data);
      XmlNode xmlNode = firstChild;
      while (xmlNode != null)
      {
        xmlNode.writeExternalData(out);
        xmlNode = xmlNode.nextSibling;
      }
      out.write(NODE_INVALID);
    }
    /**
     * Values are written as their toString form, so an XmlAttribute is stored only as its string.
     * Its prefix and URI are rebuilt when it is read back. A null value is written as a
     * zero-length string.
     */
    private void writeAttributes(DataOutput out) throws IOException
    {
      ObjectContainer attributes = xmlElementAux.attributes;
      int size = attributes.size();
      out.writeInt(size);
      for (int x = 0; x < size; x++)
      {
        String key = (String)attributes.getKey(x);
        if (key == null)
          continue;
        FastWrite.writeUTF(out, key);
        Object value = attributes.getValue(x);
        if (value != null)
          FastWrite.writeUTF(out, value.toString());
        else
          out.writeShort(0);
      }
    }
    public final void readExternal(ObjectInput in) throws IOException
    {
      readExternalData(in);
    }
    public final void readExternalData(DataInput in) throws IOException
    {
      int ourType = in.readByte();
      if (ourType != NODE_ELEMENT)
        throw new StreamCorruptedException(Messages.getString("XmlElement.60"));
      readNodeData(in);
    }
    /**
     * Expects the type byte to have been consumed already, by readExternalData or by the parent's
     * child loop. Flag 128 written as a byte comes back from readByte as -128. Because the int is
     * sign-extended, (flags & 128) is still 128 and the test holds. Children are read until the
     * terminator byte and appended in stream order. Type 0 builds an element through newInstance
     * and type 1 a text node. Any other byte is treated as a corrupt stream.
     */
    public void readNodeData(DataInput in) throws IOException
    {
      int flags = in.readByte();
      tagName = ( flags & TAG_NAME_FLAG ) != 0 ? in.readUTF() : null;
      namespaceURI = ( flags & NS_URI_FLAG ) != 0 ? in.readUTF() : null;
      if ((flags & LOCALNAME_POS_FLAG) != 0)
      {
        xmlElementAux = new XmlElementAux();
        xmlElementAux.localNameStartPos = in.readInt();
      }
      String[] attributeKeys = null;
      String[] attributeValues = null;
      if ((flags & ATTRIBUTE_FLAG) != 0)
      {
        int attributeCount = in.readInt();
        attributeKeys = new String[attributeCount];
        attributeValues = new String[attributeCount];
        for (int i = 0; i < attributeCount; i++)
        {
          attributeKeys[i] = in.readUTF();
          attributeValues[i] = in.readUTF();
        }
      }
      if ((flags & ATTRIBUTE_NAMESPACE_FLAG) != 0)
      {
        ObjectContainer namespaceAttributes = getNamespaceContainer();
        int namespaceCount = in.readInt();
        for (int i = 0; i < namespaceCount; i++)
        {
          String key = in.readUTF();
          String value = in.readUTF();
          namespaceAttributes.put(key, value);
        }
      }
      if (attributeKeys != null)
      {
        for (int i = 0; i < attributeKeys.length; i++)
        {
          String key = attributeKeys[i];
          String value = attributeValues[i];
          // Attributes are restored through setAttribute, so prefixed names are parsed again and
          // bound in this element's scope. A value written as writeShort(0) is a zero-length UTF
          // string and reads back as "".
          setAttribute(key, value);
        }
      }
      data = ( flags & DATA_FLAG ) != 0 ? in.readUTF() : null;
      bCData = ( flags & CDATA_FLAG ) != 0;
      //read the child nodes
      int typeByte = in.readByte();
      // NODE_INVALID is (byte)128, which is -128. That equals the value readByte returns for the
      // 0x80 byte that out.write(NODE_INVALID) produced.
      while (typeByte != NODE_INVALID)
      {
        switch (typeByte)
        {
          case NODE_ELEMENT: {
            //element node
            XmlElement e = newInstance();
            e.setParent(this);
            e.readNodeData(in);
            appendChild(e);
            break;
          }
          case NODE_TEXT: {
            //text node
            XmlText t = new XmlText();
            t.readNodeData(in);
            appendChild(t);
            break;
          }
          default: {
            throw new StreamCorruptedException(Messages.getString("XmlElement.61"));
          }
        }
        typeByte = in.readByte();
      }
    }
    public final void setNamespaceURI(String namespaceURI)
    {
      this.namespaceURI = namespaceURI;
    }

    private final void setLocalNameStartPos(int localNameStartPos)
    {
      // 0 means no prefix, and getLocalNameStartPos already reports 0 when there is no aux, so
      // none is allocated just to store it.
      if (xmlElementAux == null && localNameStartPos <= 0)
        return;
      if (xmlElementAux == null)
        xmlElementAux = new XmlElementAux();
      xmlElementAux.localNameStartPos = localNameStartPos;
    }

    private final boolean hasNamespaceAttributes()
    {
      return xmlElementAux != null && xmlElementAux.namespaceAttributes != null;
    }

    private final ObjectContainer getNamespaceContainer()
    {
      if (xmlElementAux == null)
        xmlElementAux = new XmlElementAux();
      if (xmlElementAux.namespaceAttributes == null)
        xmlElementAux.namespaceAttributes = new ObjectContainer(namespaceSize);
      return xmlElementAux.namespaceAttributes;
    }

    private final boolean hasAttributes()
    {
      return xmlElementAux != null && xmlElementAux.attributes != null;
    }

    private final ObjectContainer getAttributeContainer()
    {
      if (xmlElementAux == null)
        xmlElementAux = new XmlElementAux();
      if (xmlElementAux.attributes == null)
        xmlElementAux.attributes = new ObjectContainer(attributeSize);
      return xmlElementAux.attributes;
    }

}
