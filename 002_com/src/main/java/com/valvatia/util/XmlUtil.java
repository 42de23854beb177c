package com.valvatia.util;

import com.valvatia.BSConfig;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.parser.FastHTMLParser;
import com.valvatia.util.parser.ParserException;
import com.valvatia.util.pooling.UnconstrainedResourcePool;
import com.valvatia.xml.XMLException;
import com.valvatia.xml.core.ObjectBuilder;
import com.valvatia.xml.core.ObjectRepresentationRegistry;
import com.valvatia.xml.core.ObjectWalker;
import com.valvatia.xml.core.SAXParserUtil;
import com.valvatia.xml.core.SAXTunnel;
import com.valvatia.xml.core.XMLWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.xerces.util.XMLChar;
import org.jdom.input.SAXBuilder;
import org.w3c.dom.Document;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads or writes an Xml Document in/from a string
 *
 */
public class XmlUtil
{
  public final static String HTMLCONTENT = "HTMLContent";
  public final static String HTMLWRAPPER = "HTMLWRAPPER";
  private static boolean displaySaxEvents = false;
  public static final String ALT_NAME_ATTRIBUTE = "_name_";   // for use in HTML output
  public static final String ID_ATTRIBUTE = "id";   // for use in HTML output

  /**
   * Null means the property has not been read yet.
   */
  private static Boolean noEmptySchemaAttributes = null;

  /**
   * Factory method to create an IXml object
   *
   *
   * @param tagName  String
   * @return IXml
   */
  public static IXml create(String tagName)
  {
    return new TaggedData(tagName);
  }

  /**
   * Factory method to create an IXml object for the given qualified name and URI.
   *
   * @param localname  The local name of this tag (without the prefix).
   * @param prefix  The prefix of this tag
   * @param namespaceURI  The namespace URI of this tag.
   * @return The IXml object
   */
  public static IXml create(String localname, String prefix, String namespaceURI)
  {
    // A null or empty prefix leaves the name unqualified. Prefix "p" with "item" becomes "p:item".
    if (prefix != null && prefix.length() > 0) {
      localname = StringUtil.strcat(prefix, ":", localname);
    }
    return new TaggedData(localname, namespaceURI);
  }

  /**
   * Factory method to parse a IXml object
   *
   *
   * @param in  Reader
   * @return IXml
   * @exception IOException
   */
  public static IXml parseXml(Reader in) throws IOException
  {
    TaggedData tdObj = new TaggedData();
    tdObj.setFromReader(in);
    return tdObj;
  }

  /**
   * Factory method to parse a IXml object
   * 
   * @param in  Reader
   * @param validateNamespacePrefixes if true, will throw an IOException if an unbound namespace prefix is encountered.
   * @return IXml
   * @throws IOException
   */
  public static IXml parseXml(Reader in, boolean validateNamespacePrefixes) throws IOException
  {
    TaggedData tdObj = new TaggedData();
    tdObj.setFromReader(in, validateNamespacePrefixes);
    return tdObj;
  }
  
  /**
   * Factory method to parse a IXml object
   *
   *
   * @param in  String
   * @return IXml
   * @exception IOException
   */
  public static IXml parseXml(String in) throws IOException
  {
    TaggedData tdObj = new TaggedData();
    tdObj.setFromString(in);
    return tdObj;
  }

  /**
   * Factory method to return a IXml object, or null if an I/O error was
   * encountered during parsing
   *
   * @param in  String
   * @return IXml
   */
  public static IXml safeParseXml(String in)
  {
    TaggedData tdObj = new TaggedData();
    try
    {
      tdObj.setFromString(in);
    }
    catch (IOException ex)
    {
      tdObj = null;
    }
    return (tdObj);
  }

  /**
   * Reads the specified XML file from disk and returns it as an IXml.
   * If reading fails, returns null.
   * 
   * @param filename path and file name of the XML file to read.
   * @return an IXml version of the specified file, or null if there is an I/O error.
   */
  public static IXml safeParseXmlFromFile(String filename)
  {
    // Stays null when both attempts fail, because failures in the second attempt are swallowed.
    IXml result = null;
    
    // retrieve the XML from the file system
    Reader reader = null;
    try {
      try
      {
        FileInputStream fis = new FileInputStream(filename);
        InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
        reader = new BufferedReader(isr);
        result = parseXml(reader);
      }
      catch (IOException e)
      {
        // Any IOException from the UTF-8 attempt, whether from opening, decoding or parsing, leads
        // to a second attempt using the platform default encoding.
        try {
          if (reader != null) {
            reader.close();
          }
        }
        catch (IOException ex) {}

        // Cleared so the finally block does not close the first reader again if opening the
        // fallback reader fails.
        reader = null;
        try {
        reader = new FileReader(filename);                      // <-- fall back to the platform default encoding
          result = parseXml(reader);
        }
        catch (Exception e1) {
          // ignore
        }
      }
    }
    finally {
      try {
        if (reader != null) {
          reader.close();
        }
      }
      catch (Exception ex) {}
    }
    return result;
  }

  /**
   * Parse an HTML document.  Will only accept properly formed and invalid content will throw.
   *
   * @param in  Reader to parse
   * @return IXml
   * @exception IOException
   */
  public static IXml parseHtml(Reader in) throws java.io.IOException, com.valvatia.util.parser.ParserException
  {
    TaggedData htmlDoc = new TaggedData();
    FastHTMLParser parser = new FastHTMLParser();
    parser.parseHTML(in, htmlDoc, true); 
    return htmlDoc;
  }

  /**
   * Parse an HTML document.  Will only accept properly formed and invalid content will throw.
   *
   * @param in  String to parse
   * @return IXml
   * @exception IOException
   */
  public static IXml parseHtml(String in) throws java.io.IOException, com.valvatia.util.parser.ParserException
  {
    return parseHtml(new StringReader(in));
  }

  /**
   * Parse the given XML string and create an object of the given classname
   * with the contents of the XML.
   *
   * @param source - The source of the XML
   * @param className - The fully qualified name of the class to construct with XML
   * @exception XMLException
   */
  public static Object parseXml(String source, String className) throws XMLException {
    return parseXml(new StringReader(source), className);
  }

  /**
   * Parse the given XML Reader and create an object of the given classname
   * with the contents of the XML. DOM and JDOM documents (and JDOM root elements)
   * are built directly; any other class is built by the ObjectBuilder registered
   * for it, fed by SAX events from the parsed XML.
   *
   * @param source - The source of the XML
   * @param className - The fully qualified name of the class to construct with XML
   * @return the constructed object, or null if the source or className is missing
   * @exception XMLException
   */
  public static Object parseXml(Reader source, String className) throws XMLException
  {
    if ( source == null || className == null || className.length() == 0 )
      return null;
   
    // DOM and JDOM targets are built directly and never reach the object registry.
    if (className.equals("org.w3c.dom.Document"))
      return createDOM(source);

    if (className.equals("org.jdom.Document"))
      return createJDOM(source);

    if (className.equals("org.jdom.Element"))
      return createJDOM(source).getRootElement();

    SAXParserUtil parserUtil = new SAXParserUtil();
    ObjectBuilder builder = ObjectRepresentationRegistry.getObjectBuilder(className);
    ContentHandler handler = null;
    // SAXTunnel wraps the builder, but the result is still read from the builder itself at the
    // end.
    if (displaySaxEvents) {
      handler = new SAXTunnel(builder);
    }
    else {
      handler = builder;
    }
    parserUtil.setContentHandler(handler);
    try
    {
     parserUtil.parse(source);
    }
    catch (IOException e)
    {
       // I/O and SAX failures both surface to the caller as XMLException.
       throw new XMLException(e);
    }
    catch (SAXException e)
    {
       throw new XMLException(e);
    }

    return builder.getObject();

  }

  /**
   * Create an IXml document from the specified object.
   *
   * @param source - The source of the object.
   * @return the Xml object
   * @exception XMLException
   */
   public static IXml createXml(Object source) throws XMLException
   {
     return (IXml)createObject( source, "com.valvatia.util.IXml" );
   }

  /**
   * Returns a "safe" generated name so it doesn't conflict with requirements of valid XML names.  Valid characters
   * include 0-9,a-z,A-Z,_.
   *
   *
   * @param value  String to normalize
   * @return String safe normalized name
   */
  public static String getSafeXMLName(String value)
  {
    String safeName = null;
    // Null or blank input returns null. Otherwise the trimmed value has at least one character, so
    // charAt(0) is safe.
    if ((value = normalize(value)) != null)
    {
      StringBuffer buffer = new StringBuffer();
      int i = 0;
      char c = value.charAt(i);
      boolean isSafeCharacter = (Character.isLetter(c) || (c == '_'));
      isSafeCharacter = isSafeCharacter && XMLChar.isNCNameStart( c );
      if (isSafeCharacter)
      {
        buffer.append(c);
        i = 1;
      }
      else
      {
        // An unsafe first character is not dropped. Instead '_' is prepended and the loop restarts
        // at index 0, so a leading digit survives after the underscore. Example: " 1a-b " trims to
        // "1a-b" and becomes "_1a_b".
        buffer.append('_');
        i = 0;
      }
      for (; i < value.length(); i++)
      {
        c = value.charAt(i);
        // A character is kept only if it passes both the letter/digit/underscore test and the XML
        // NCName test. Anything else, such as '-', '.' or ':', becomes '_'.
        isSafeCharacter = Character.isLetterOrDigit(c) || (c == '_');
        isSafeCharacter = isSafeCharacter && XMLChar.isNCName( c );
        buffer.append((isSafeCharacter)? c : '_');
      }
      safeName = buffer.toString();
    }
    return safeName;
  }

  private static String normalize(String value)
  {
    return (value == null || value.trim().length() == 0)? null : value.trim();
  }

  public static Document createDOM(String source) throws XMLException
  {
    return createDOM(new StringReader(source));
  }

  /**
   * Parses the reader into a DOM document using a pooled DocumentBuilder.
   * @param source the XML to parse
   * @return the DOM document
   * @throws XMLException if the XML cannot be parsed
   */
  public static Document createDOM(Reader source) throws XMLException {
    DocumentBuilder documentBuilder = null;
    try {
      // Each borrowed builder serves this call alone. It goes back to the pool in the finally
      // block on every path, including parse failures, which surface as XMLException.
      documentBuilder = (DocumentBuilder) documentBuilderPool.borrowResource();
      InputSource is = new InputSource(new BufferedReader(source));
      Document d = documentBuilder.parse(is);

      return d;
    }
    catch (Exception e) {
      throw new XMLException(e);
    }
    finally {
      documentBuilderPool.returnResource(documentBuilder);
    }
  }

  public static Document createDOM(IXml source) throws XMLException
  {
    // The IXml is serialized to text and parsed again, so the returned DOM is a separate tree.
    StringWriter s = new StringWriter();
    XmlUtil.writeXml(source,s);
    return XmlUtil.createDOM(s.getBuffer().toString());
  }

  public static org.jdom.Document createJDOM(String source) throws XMLException
  {
    return createJDOM(new StringReader(source));
  }

  /**
   * Parses the reader into a JDOM document.
   * @param source the XML to parse
   * @return the JDOM document
   * @throws XMLException if the XML cannot be parsed
   */
  public static org.jdom.Document createJDOM(Reader source) throws XMLException
  {
    // A new SAXBuilder is made on every call, unlike the pooled DOM builders.
    try {
      // use SAX parser provided by the org.jdom.input.SAXBuilder parser.
      SAXBuilder b = new SAXBuilder();
      // do not resolve external entities
      b.setFeature("http://xml.org/sax/features/external-general-entities", false);
      b.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      InputSource is = new InputSource(new BufferedReader(source));
      org.jdom.Document d = b.build(is);

      return d;
    }
    catch (Exception e) {
      throw new XMLException(e);
    }
  }

  public static org.jdom.Document createJDOM(IXml source) throws XMLException
  {
    return (org.jdom.Document)XmlUtil.createObject(source, "org.jdom.Document");
  }


  public static Object createObject( Object source, String className ) throws XMLException {
    // A null source or an empty class name returns null rather than throwing.
    if ( source == null || className == null || className.length() == 0 )
      return null;
      
    // If a DOM or JDOM target gets a source type not listed here, it falls through to the registry
    // walker. createJDOM(IXml) relies on this, since "org.jdom.Document" has no IXml case.
    if (className.equals("org.w3c.dom.Document")) {
      if (source instanceof Reader) {
        return createDOM((Reader)source);
      }
      if (source instanceof String) {
        return createDOM((String)source);
      }
      if (source instanceof IXml) {
        return createDOM((IXml)source);
      }
    }
    
    if (className.equals("org.jdom.Document")) {
      if (source instanceof Reader) {
        return createJDOM((Reader)source);
      }
      if (source instanceof String) {
        return createJDOM((String)source);
      }
    }
    
    if (className.equals("org.jdom.Element")) {
      if (source instanceof Reader) {
        return createJDOM((Reader)source).getRootElement();
      }
      if (source instanceof String) {
        return createJDOM((String)source).getRootElement();
      }
    }
    
    ObjectWalker walker = ObjectRepresentationRegistry.getObjectWalker(source);
    ObjectBuilder builder = ObjectRepresentationRegistry.getObjectBuilder( className );
    ContentHandler handler = null;
    if (displaySaxEvents) {
      handler = new SAXTunnel(builder);
    }
    else {
      handler = builder;
    }
    walker.setContentHandler(handler);
    walker.walk(source);

    return builder.getObject();
  }

  public static void writeXml(Object source, Writer out) throws XMLException
  {
    writeXml(source, out, false);
  }

  public static void writeXml(Object source, Writer out, boolean trimWhitespace) throws XMLException
  {
    // A null source or writer is a silent no-op.
    if ( source == null || out == null )
      return;
   
    ObjectWalker walker = ObjectRepresentationRegistry.getObjectWalker(source);
    XMLWriter xmlWriter = new XMLWriter( out );
    xmlWriter.setTrimCharacterData(trimWhitespace);

    walker.setContentHandler(xmlWriter);
    walker.walk(source);
  }
  
  /**
   * Generate an XML String representation for the given object.
   *
   * @param source - The object to convert to an XML representation.
   * @return A String containing the XML representation for the object.
   * @exception XMLException
   */
  public static String toString(Object source) throws XMLException {
  
    // A null source returns null.
    if ( source == null )
      return null;

    ObjectWalker walker = ObjectRepresentationRegistry.getObjectWalker(source);
    Writer writer = new StringWriter();
    XMLWriter xmlWriter = new XMLWriter( writer );
    walker.setContentHandler(xmlWriter);
    walker.walk(source);
    
    return writer.toString();
  }


  /**
   * Create an element with raw text (no pretties)
   *
   * @param rawText  String of text
   * @return IXml
   */
  public static IXml createRawTextElement(String rawText)
  {
    IXml element = XmlUtil.create(HTMLCONTENT);
    // The text goes into a CDATA section, so markup characters in it are not escaped.
    element.addCDATASection(rawText);
    return element;
  }

  /**
   * Determine if one Xml is contained within another
   *
   *
   * @param inner  IXml
   * @param outer  IXml
   * @return boolean
   */
  public static boolean isContainedWithin(IXml inner, IXml outer)
  {
    // A node counts as contained within itself. The parent chain is walked to the top, so the cost
    // grows with depth.
    while (inner != null)
    {
      if (inner == outer)
      {
        return true;
      }
      inner = inner.getParentElement();
    }
    return false;
  }
  
  /**
   * Returns true if the passed 'xmlStr' parameter contains another top-level
   * element after the closing tag of a 'rootName' element. The check tokenizes
   * the string on angle brackets instead of parsing it.
   * <br>
   * @param xmlStr the XML text to check
   * @param rootName the name of the root element
   * @return true if more content follows a closed top-level root element
   */
  public static boolean hasMultipleRoots(String xmlStr, String rootName) {
    boolean res = false;   
    // angle brackets are returned as tokens of their own
    StringTokenizer st = new StringTokenizer(xmlStr,  "<>",  true);
    boolean isStartOfTag = false;
    int openRootTagCount = 0;
    
    while ( st.hasMoreTokens() && !res ) {
      isStartOfTag = st.nextToken().equals("<");
      //
      // traverse detecting starting open tag
      //
      if (isStartOfTag && st.hasMoreTokens()) {
        String s = st.nextToken();
        //
        // an opening root tag (increment count)
        //
        if (s.equals(rootName) || (s.startsWith(rootName) && Character.isWhitespace(s.charAt(rootName.length())) && !s.endsWith("/"))) {
          openRootTagCount++;
        } else 
          //
          // a closing root tag (decrement count)
          //
          if ((s.equals("/" + rootName))) {
            openRootTagCount--;
            //
            // skip the closing '>' and check whether anything follows
            // the last closed root tag
            //
            st.nextToken(); 
            // Example: "<r></r><x/>" with rootName "r" gives the tokens "<", "r", ">", "<", "/r",
            // ">", "<", ... After "/r" the count is 0 and tokens remain, so the result is true. A
            // nested root of the same name must close back to 0 before this can become true.
            res = ((openRootTagCount==0) && st.hasMoreTokens());            
            
          } 
      }  
    }           
    return res;  
  }

  public static int countChildren(IXml parent)
  {
    int result = 0;
    IXml child = parent.getFirstChildElement();
    while (child != null)
    {
      result++;
      child = child.getNextSiblingElement();
    }
    return result;
  }


  public static int countChildren(IXml parent, String filter)
  {
    int result = 0;
    IXml child = parent.getFirstChildElement();
    while (child != null)
    {
      String localName = child.getLocalName();
      // Local names are compared, so "a:item" and "item" both match the filter "item".
      if (localName.equals(filter))
      {
        result++;
      }
      child = child.getNextSiblingElement();
    }
    return result;
  }

  /**
   * Find the common ancestor of the two named xml elements
   *
   *
   * @param node1  IXml
   * @param node2  IXml
   * @return IXml
   */
  public static IXml findCommonAncestor(IXml node1, IXml node2)
  {
    if (node1 == null || node2 == null)
    {
      return null;
    }
    if (isContainedWithin(node1, node2))
    {
      return node2;
    }
    // Climbs node1's ancestors until one contains node2, returning null when they share no tree.
    // Siblings under p give p, and if node2 lies inside node1, node1 itself is returned.
    IXml result = node1;
    while (result != null)
    {
      if (isContainedWithin(node2, result))
      {
        break;
      }
      result = result.getParentElement();
    }
    return result;
  }
  /**
   * Removes all attributes from an Xml document, that are not Namespace-related
   *
   * @param node  Xml node to strip attributes from
   */
  public static void removeAttributes(IXml node) {
    Map attrs = node.getAttributes();
    if (attrs == null)
      return;
    Iterator iter = attrs.keySet().iterator();
    String key;
    while (iter.hasNext()) {
      key = (String)iter.next();
      if (key == null)
        continue;
      // Every name starting with "xmlns" is kept, which covers both "xmlns" and "xmlns:p"
      // declarations.
      if (key.startsWith("xmlns"))
        continue;
      node.removeAttribute(key);
    }
  }

  /**
   * Retrieve a list of nodes given the root node and an xPath.<br>
   *
   * Rudimentary xPath processing is performed. The following xpaths, within a
   * few variations, are supported in the current implementation:<br>
   * /element1/element2/element3<br>
   * element1/element2/element3<br>
   * /element<br>
   * element<br>
   * <br>
   * Must make sure the route through the descendents doesn't apply to other paths or
   * you'll generate extra nodes.
   * @param root is the root node to start digging into.
   * @param xPath is the XML equivalent of a file system path or URL.
   */
  public static List<IXml> findElements(IXml root, String xPath) {
    Vector<IXml> foundElements = new Vector<IXml>();
    String[] elements = StringUtil.tokenize(xPath, "/", false);
  
    /**
     * tokenize() ignores the leading "/", so strip it from the path as well.
     * Remove top level root nodes if necessary.
     */
    if (xPath.startsWith("/")) {
      // walk up to the document root
      while (root.getParentElement() != null) {
        root = root.getParentElement();
      }
      if (elements[0].equals(root.getLocalName()) || elements[0].equals(root.getName())) {
        xPath = xPath.substring(1);
      } else {
        // The top level doesn't match, which means no hits,
        // so return the empty list.
        return foundElements;
      }
    }
  
    // Check that we are down to the last level. If so, just do a lookup ourselves.
    if (xPath.indexOf('/') == -1) {
      if (xPath.equals(root.getLocalName()) || xPath.equals(root.getName())) {
        foundElements.addElement(root);
        return foundElements;
      } else {
        // use Xml methods to do the direct look up
        return root.getChildren(xPath);
      }
    }
  
    String workingPath = xPath.substring(xPath.indexOf('/') + 1);
    int i = 0;
    // A first step that names the current root is consumed. Otherwise the whole path is matched
    // starting from the root's children.
    if (elements[0].equals(root.getLocalName()) || elements[0].equals(root.getName())) {
      i = 1;
    } else {
      workingPath = xPath;
    }
  
    for ( ; i < elements.length; i++) {
      String eachElement = elements[i];
      List<IXml> elementList = root.getChildren(eachElement);
  
      if (workingPath.indexOf('/') == -1) {
        // the remaining path is a single level
        foundElements.addAll(elementList);
      } else {
        for (int j = 0; j < elementList.size(); j++) {
          List<IXml> l = findElements(elementList.get(j), workingPath);
          foundElements.addAll(l);
        }
      }
    }
    return foundElements;
  }
  
  /**
   * Returns the last child element of the given node.
   * @param context the parent node
   * @return the last child element, or null if there is none
   */
  public static IXml lastChildOf(IXml context) {
    IXml lastChild = null;
    if (context != null) {
      IXml child = context.getFirstChildElement();
      while (child != null) {
        lastChild = child;
        child = child.getNextSiblingElement();
      }
    }
    return lastChild;
  }

  /**
   * Copy the attributes from the schema node to the data node.
   * The behaviour for empty schema attributes is controlled by the property
   * <tt>com.valvatia.util.noemptyschemaattributes</tt>.
   *  
   * @param schema  The XML schema containing data attributes
   * @param data    The corresponding XML data (likely only schemaless data)
   */
  public static void copyAttributes(IXml schema, IXml data)
  {
    copyAttributes(schema, data, true);
  }

  /**
   * @see #copyAttributes(IXml, IXml)
   * @param allowRename if true, the data node will be renamed to the schema node's name.
   */
  public static void copyAttributes(IXml schema, IXml data, boolean allowRename)
  {
    // The property is read once, on first use, and then cached for the life of the class.
    if (noEmptySchemaAttributes == null) {
      initEmptySchemaAttributesFlag();
    }
    if (schema != null && data != null) {
      String attrName, attrValue;
      Map attributes = schema.getAttributes();
      // The namespace is declared, and the node renamed, only when the schema node has both a URI
      // and a prefix.
      if((schema.getNamespaceURI() != null) && (schema.getNamespacePrefix() != null)) {
        data.declareNamespace(schema.getNamespacePrefix(), schema.getNamespaceURI());
        if (allowRename) {
          data.setName(schema.getName());
        }
      }
      if (attributes != null && !attributes.isEmpty()) {
        Iterator attrIter = attributes.keySet().iterator();
        while (attrIter.hasNext()) {
          attrName = (String) attrIter.next();
          attrValue = (String) attributes.get(attrName);
          // skip when the flag is set and the attribute is not a namespace declaration,
          // or when the data node already has a non-empty value
          if ((noEmptySchemaAttributes && !attrName.startsWith("xmlns"))
              || (data.getAttribute(attrName) != null && !data.getAttribute(attrName).equals(""))) {
            continue;
          }
          data.setAttribute(attrName, attrValue);
        }
      }
    }
  }
  

  /**
   * Copy the attributes from the schema node to the data node, and
   * recursively from the schema's children to the matching data children.
   * 
   * @param data    The corresponding XML data (likely only schemaless data)
   * @param schema  The XML schema containing data attributes
   */
   public static void copyElementContents(IXml data, IXml schema)
   {
     if(schema == null || data == null)
       return;
     
     copyAttributes(schema, data);
     copySchemaOfChildren(schema, data);
   }

/**
 * Recursively set the data node's children's attributes from the matching schema node's children. 
 * Does *not* copy the text node in the schema.
 * 
 * @param schema
 * @param data
 */
  private static void copySchemaOfChildren(IXml schema, IXml data)
  {
    List dataElementsAt = data.getChildren();
    Iterator data_iter = dataElementsAt.iterator();
    // A leaf data node ends the recursion here.
    if (dataElementsAt.isEmpty())
        return;

    while (data_iter.hasNext()) {
        IXml dataNode = (IXml)data_iter.next();
        // Each data child is matched by local name under the schema node. For example, schema
        // "order" and child "item" look up "order/item".
        String relativePath = schema.getLocalName() + "/" + dataNode.getLocalName();
        IXml schemaNode = schema.findElement(relativePath);
        // A data child with no schema counterpart is skipped together with its whole subtree.
        if (schemaNode != null) {
            copyAttributes(schemaNode, dataNode);
            copySchemaOfChildren(schemaNode, dataNode);
        }
    }
  }
  
  /**
   * Returns "break"-delimited output from a hierarchy of Xml elements -OR-
   * a single node.  This is for pretty-printing purposes and does not
   * reflect actual elements in input document.
   *
   * @param xml The XML
   * @return String the "break" delimited hierarchy data
   */
  public static String prettyPrint(IXml xml) {
    // Lines are separated by CRLF regardless of platform.
    FormattedXml formattedXml = new FormattedXml(xml, "\r\n");
    return formattedXml.toString();
  }

  /**
   * Write a file with formatted XML data
   *
   * @param xml The XML document to write.
   * @param file The file to output for.
   * @param writeHeader if true, the standard XML header will be written at the top of the file.
   * @param comment if not null, then this string with be written into an XML comment block at the top
   *   of the file (following the header, if there is one).
   * @exception IOException if there is a problem writing the file.
   */
  public static void write(IXml xml, File file, boolean writeHeader, String comment) throws IOException {
    Writer writer = null;
    try {
      // FileOutputStream replaces any existing file contents. The header declares UTF-8 to match
      // the writer's encoding.
      FileOutputStream fos = new FileOutputStream(file);
      writer = new OutputStreamWriter(fos, "UTF-8");
      if (writeHeader) {
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
      }
      if (comment != null) {
        writer.write("<!-- " + comment + " -->\n");
      }
      FormattedXml formattedXml = new FormattedXml(xml);
      writer.write(formattedXml.toString());
    }
    finally {
      // Closing flushes the writer, and it runs even when writing fails.
      if (writer != null) {
        writer.close();
      }
    }
  }
  
  /**
   * Synchronized with a second null check so that concurrent first callers read the property only
   * once.
   */
  private static synchronized void initEmptySchemaAttributesFlag() {
    if (XmlUtil.noEmptySchemaAttributes == null) {
      XmlUtil.noEmptySchemaAttributes = new Boolean(BSConfig.getPropertyBoolean("com.valvatia.util.noemptyschemaattributes", false));
    }
  }


  // Pooled DocumentBuilder

  private static final boolean enablePooling = BSConfig.isRunningOnServer() &&
      BSConfig.getPropertyBoolean("valvatia.xml.enableDocumentBuilderPooling", true);

  /**
   * This must stay below enablePooling, because constructing the nested factory reads that flag to
   * decide whether to build its shared domFactory, and static fields are initialized in textual
   * order.
   */
  private final static UnconstrainedResourcePool documentBuilderPool = new UnconstrainedResourcePool(enablePooling, new PooledDocumentBuilderFactory());

  private static final class PooledDocumentBuilderFactory implements PoolableObjectFactory {

    /**
     * Built only when pooling is on. Otherwise it stays null and makeObject never touches it.
     */
    private final static DocumentBuilderFactory domFactory = enablePooling ? createDocumentBuilderFactory() : null;

    private final static DocumentBuilderFactory createDocumentBuilderFactory() {
      DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
      documentBuilderFactory.setNamespaceAware(true);
      documentBuilderFactory.setValidating(false);
      // do not resolve external entities
      try {
        // External general and parameter entities are both switched off, so parsing cannot pull in
        // outside content. A parser that does not know a feature throws
        // ParserConfigurationException, and the factory is then used without that setting.
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      }
      catch (ParserConfigurationException e) {
        // feature not supported by this parser
      }
      return documentBuilderFactory;
    }
    public Object makeObject() throws Exception {
      if (enablePooling) {
        // DocumentBuilderFactory is not guaranteed to be thread-safe, so the shared factory is
        // locked while each builder is created. The enablePooling test has to come first: with
        // pooling off domFactory is null, and synchronizing on null would throw a
        // NullPointerException.
        synchronized(domFactory) {
          return domFactory.newDocumentBuilder();
        }
      }
      // With pooling off, each builder gets its own freshly configured factory, so no lock is
      // needed.
      return createDocumentBuilderFactory().newDocumentBuilder();
    }

    public boolean validateObject(Object documentBuilder) {
      return true;
    }

    public void activateObject(Object documentBuilder) throws Exception {
    }

    public void destroyObject(Object documentBuilder) throws Exception {
    }

    public void passivateObject(Object documentBuilder) throws Exception {
    }
  }


	public static boolean hasAttribute(IXml node, String attr) {
		if (node == null)
				return false;
		
		Map<String, String> attributes = node.getAttributes();
		
		if (attributes == null)
			return false;
		
		// An attribute that is present with an empty value still counts.
		return attributes.containsKey(attr);
	}
  
  
}
