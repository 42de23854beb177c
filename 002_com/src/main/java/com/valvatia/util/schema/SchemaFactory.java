/*
 * Turns schema sources into Schema objects. An empty path gives the shared builtin schema;
 * otherwise the path is resolved through an XPath context to tagged data. Tagged data whose root
 * is "DataDescription" becomes a NativeSchema. A root named "schema", in any case, is converted to
 * a DOM document and replayed as SAX events into a TreeBuilder. Anything else, or a failed build,
 * falls back to the builtin schema. The factory singleton and the builtin schema are both created
 * on first use.
 */
package com.valvatia.util.schema;

import com.valvatia.common.BuiltinSchema;
import com.valvatia.common.NativeSchema;
import com.valvatia.common.XPathContext;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.dom.XmlDocument;

import java.io.IOException;

import org.xml.sax.helpers.AttributeListImpl;

public class SchemaFactory {

  private static boolean DEBUG = false;
  private static SchemaFactory schemaFactory;

  /**
   * Prints the stack trace only when DEBUG is set, and returns that flag.
   */
  protected static boolean debugInfo(Exception e) {
    if (DEBUG) {
      System.out.println("---Schema Debug Info Begin---");
      e.printStackTrace();
      System.out.println("---Schema Debug Info End---");
    }

    return DEBUG;
  }

  private SchemaFactory() {}

  public static SchemaFactory getSchemaFactory() {
    if (schemaFactory==null)
      schemaFactory = new SchemaFactory();
    return schemaFactory;
  }

  public static Schema createSchema(XPathContext xpathContext, String schemaPath)
    throws IOException {
    if (schemaPath==null || schemaPath.equals("")) {
      return getBuiltinSchema();
    }
    else {
      // The resolved object is cast to TaggedData, so the path has to point at tagged data.
      TaggedData schemaData = (TaggedData) xpathContext.resolve(schemaPath);
      return createSchema(schemaData);
    }
  }

  private static BuiltinSchema builtinSchema;

  public static BuiltinSchema getBuiltinSchema() {
    if (builtinSchema == null) {
      builtinSchema = new BuiltinSchema();
    }
    return builtinSchema;
  }

  public static Schema createSchema(TaggedData td) {
    return getSchemaFactory().getSchemaFromTaggedData(td);
  }

  private Schema getSchemaFromTaggedData(TaggedData td) {
    String root;

    if (td != null) {
      root = td.getElementName();
    }
    else {
      // Null data maps to an empty root name, which matches neither branch and so yields the
      // builtin schema.
      root = "";
    }

    Schema schema;

    if (root.equals("DataDescription")) {
      schema = new NativeSchema(td);
    }
    else if (root.equalsIgnoreCase("schema")) {
      // this is an xsd schema
        try {
        TreeBuilder tb = buildTree(XmlDocument.createXmlDocument(td));
        schema = tb.getSchema();
      }
      catch(Exception e) {
        // Any failure in converting the document or building the tree is absorbed here into the
        // builtin fallback.
        debugInfo(e);
        schema = getBuiltinSchema();
      }
    }

    // if we got here we don't know what to do
    else {
      schema = getBuiltinSchema();
    }

    return schema;
  }



  /**
   * Walks the DOM depth-first without recursion. On entering a node it sends startDocument,
   * startElement, characters or processingInstruction; on leaving it sends endElement. For
   * example, <a><b/></a> gives start a, start b, end b, end a.
   */
  private TreeBuilder buildTree(org.w3c.dom.Document document)
    throws org.xml.sax.SAXException
  {
    TreeBuilder treeBuilder = new TreeBuilder();
    treeBuilder.setMapping(UberMapping.getMapping());

    // The buffer is reused across text nodes and replaced only when a longer text arrives.
    char array[] = null;
    AttributeListImpl currentAtts = new AttributeListImpl();

    org.w3c.dom.Node currentNode = document;
    int rcount = 0;


    while (currentNode != null)
    {
      switch(currentNode.getNodeType())
      {
        case org.w3c.dom.Node.ELEMENT_NODE:

          org.w3c.dom.NamedNodeMap map = currentNode.getAttributes();

				  // The same attribute list object is reused for every element, so it is cleared
				  // first; attributes are added in reverse index order.
				  currentAtts.clear();
          for (int i = map.getLength()-1; i >= 0; i--)
          {
            org.w3c.dom.Attr att = (org.w3c.dom.Attr)map.item(i);
				    currentAtts.addAttribute( att.getName(), "CDATA", att.getValue() );
          }

          treeBuilder.startElement( currentNode.getNodeName(), currentAtts );
          // rcount counts open elements; when the outermost element closes it drops to 0 and the
          // walk stops.
          rcount++;
          break;

        case org.w3c.dom.Node.TEXT_NODE:

        case org.w3c.dom.Node.CDATA_SECTION_NODE:

          String data = currentNode.getNodeValue();
          int datalen = data.length();
          if (array == null || array.length < datalen)
          {
            array = new char[datalen];
          }

          data.getChars(0, datalen, array, 0);
          treeBuilder.characters( array, 0, datalen );
          break;

        case org.w3c.dom.Node.PROCESSING_INSTRUCTION_NODE:

          treeBuilder.processingInstruction( currentNode.getNodeName(),
                                     currentNode.getNodeValue() );
          break;

        case org.w3c.dom.Node.DOCUMENT_NODE:

          treeBuilder.startDocument();
          break;

        default:
          break;
      }

      // Descend when possible; otherwise fall into the loop that closes nodes and climbs until it
      // finds a sibling.
      org.w3c.dom.Node nextNode = currentNode.getFirstChild();

      if ( nextNode != null )
      {
        currentNode = nextNode;
        continue;
      }

      while (currentNode != null)
      {
        switch(currentNode.getNodeType())
        {
          case org.w3c.dom.Node.ELEMENT_NODE:
            treeBuilder.endElement( currentNode.getNodeName() );
            rcount--;
            // Setting currentNode to null ends both loops at once, so nodes after the root element
            // are not visited.
            if (rcount == 0)
              currentNode = null;
            break;

          case org.w3c.dom.Node.DOCUMENT_NODE:

            treeBuilder.endDocument();
            break;

          default:
            break;
        }

        if (currentNode != null)
        {
          nextNode = currentNode.getNextSibling();

          if ( nextNode != null )
          {
            currentNode = nextNode;
            break;
          }
          // Climb to the parent, which gets its end event on the next pass of this loop.
          currentNode = currentNode.getParentNode();
        }
      }
    }
    return treeBuilder;
  }

}
