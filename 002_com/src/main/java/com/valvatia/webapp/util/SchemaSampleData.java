package com.valvatia.webapp.util;

import com.valvatia.BSConfig;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppUtil;
import com.valvatia.xml.schema.ElementPathData;
import com.valvatia.xml.schema.Schema;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Static utility class responsible for creating sample xml data based on the schema of a particular xml elements.
 */
public class SchemaSampleData
{
    static boolean compatFallback = BSConfig.getPropertyBoolean("valvatia.schema.generation.CompatibilityFallback");
    // uri to generated prefix mapping.
    static HashMap<String, String> uriMap = new HashMap<String, String>();
    static int generatedPrefixIndex = 0;
    static final String COMPLEX_TYPE = "xsd:complexType";
    static final String SEQUENCE = "xsd:sequence";
    static final String ELEMENT = "xsd:element";
    static final String ATTRIBUTE = "xsd:attribute";
    static final String SIMPLE_CONTENT = "xsd:simpleContent";
    static final String EXTENSION = "xsd:extension";

    /**
     * Create a sample xml tree rooted at schemaPath
     */
    public static IXml create(WebApp webApp, String schemaPath)
    {
        // No namespace is passed, so the sample tree is built without namespaces.
        return createInternal(webApp, schemaPath, null, null, true, true);
    }
    private static IXml createInternal(WebApp webApp, String schemaPath, String nsURI, String nsPrefix, boolean addChildren, boolean createSampleText)
    {
        if (webApp == null || schemaPath == null)
            return null;
        int idx;
        // Everything from "(" onward is ignored. The rest must be "schemaName/elementPath". For
        // example, "Orders/Order/Item" gives the schema name "Orders", the element path
        // "Order/Item" and the element name "Item".
        idx = schemaPath.indexOf("(");
        if (idx != -1)
        {
            schemaPath = schemaPath.substring(0, idx).trim();
        }
        idx = schemaPath.indexOf("/");
        // A path with no slash, or starting with a slash, has no schema name.
        if (idx <= 0)
            return null;

        String  name = schemaPath.substring(0, idx);
        String elementPath = schemaPath.substring(idx+1);

        String elementName = schemaPath.substring(idx+1);
        com.valvatia.webapp.Schema waSchema = webApp.getSchema(name);
        if (waSchema == null)
            return null;
        idx = elementName.lastIndexOf("/");
        if (idx > 0)
            elementName = elementName.substring(idx+1);
        IXml data = null;
        // In compatibility mode elements are built without a namespace. The namespace is applied
        // afterwards by performPreV6CompatFixup.
        if( compatFallback || nsURI == null || nsURI.length() == 0 )
        {
            data = XmlUtil.create( elementName );
        }
        else
        {
            data = XmlUtil.create( elementName, nsPrefix, nsURI );
            // if the default NS prefix is specified then make sure
            // we create the element with the targetNS bound to it
            if( nsPrefix == null || nsPrefix.length() == 0 )
            {
                ((TaggedData) data).declareNamespace( "", nsURI );
            }
        }
        if (!addChildren)
            return data;
        // The trailing slash makes the prefix test match only descendants. "Order/" does not match
        // "OrderLine/x".
        String elementPlusSlash = elementPath + "/";
        try {
            Schema schema = webApp.getSchema(name).getSchema();
            List list = schema.getElements();
            list.addAll(schema.getTypes(true, true, null));
            List attribs = schema.getAttributes();
            addChildren(list, attribs, elementPlusSlash, data, schema, nsPrefix, nsURI, createSampleText);
        }
        catch (Exception e)
        {
            // Any failure while reading the schema reaches the caller as an unchecked
            // WrappedException.
            throw new WrappedException(e);
        }
        return data;
    }

    public static Schema getSchema(WebApp webApp, String schemaPath)
    {
        com.valvatia.webapp.Schema waSchema = WebAppUtil.getSchema(webApp, schemaPath);
        return waSchema == null ? null : waSchema.getSchema();
    }

    public static IXml create(WebApp webApp, String schemaPath, String ns, String nsprefix)
    {
        return create(webApp, schemaPath, ns, nsprefix, true);
    }
    public static IXml create(WebApp webApp, String schemaPath, String ns, String nsprefix, boolean createSampleText)
    {
        IXml data = createInternal(webApp, schemaPath, ns, nsprefix, true, createSampleText);
        if( compatFallback && data != null && ns != null )
            performPreV6CompatFixup( webApp, data, schemaPath, ns, nsprefix );
        return data;
    }

    //Same as create only this method does not take the schema children
    //it only creates the top node with the right namespace and prefix
    public static IXml createTopNode(WebApp webApp, String schemaPath, String ns, String nsprefix)
    {
        // Only the top element is created, without children or sample text.
        IXml data = createInternal(webApp, schemaPath, ns, nsprefix, false, false); //The false is where the diff is
        if( compatFallback && data != null && ns != null )
            performPreV6CompatFixup( webApp, data, schemaPath, ns, nsprefix );
        return data;
    }

    
    /**
     * With an empty prefix only the root gets a default xmlns. With a prefix, the prefix is
     * declared on the root and then written onto every element and attribute name.
     */
    private static void performPreV6CompatFixup(WebApp webApp, IXml data, String schemaPath, String ns, String nsprefix)
    {
        if( nsprefix == null || nsprefix.equals("") )
            data.setAttribute( "xmlns", ns );
        else
        {
            data.setAttribute( "xmlns:" + nsprefix, ns );
            addNsPrefixes( webApp, schemaPath, data, nsprefix );
        }
    }

    private static void addNsPrefixes(WebApp webApp, String schemaPath, IXml data, String nsp)
    {
        XmlTreeWalker walker = new XmlTreeWalker(data);
        IXml node = walker.getCurrent();
        Map<String, Map> elementNameToAttrsMap = getSchemaElementNameToAttrsMap( webApp, schemaPath ); 
        while (node != null)
        {
            // lets take care of atributes first
            Map m = node.getAttributes();
            if(m != null)
            {
                Set s = m.keySet();
                Vector attribs = new Vector();
                Iterator iter = s.iterator();
                // The keys are copied first because the loop removes and re-adds attributes on the
                // same node.
                while(iter.hasNext())    // walk through the attribute list, then modify them, to avoid concurrent modifications
                {
                    attribs.add(iter.next());
                }
                for(int i=0;i<attribs.size();i++)
                {
                    String attrib = (String)attribs.get(i);
                    // Namespace declarations keep their names. Every other attribute gets the
                    // prefix.
                    if( attrib.startsWith("xmlns:") || attrib.equals( "xmlns") ) continue; // this is a namespace
                    String aval = node.getAttribute(attrib);
                    node.removeAttribute(attrib);       // remove the original attribute
                    String newattr = nsp + ":" + attrib;    // now set the new one with the ns prefix
                    node.setAttribute(newattr, aval);
                }
            }
            // lets check the node itself now
            String elementName = node.getLocalName();
            // Elements declared with form="unqualified" in the schema keep a bare local name.
            if( isElementUnqualified( elementNameToAttrsMap, elementName) )
            {
                node.setName(elementName );
            }
            else
            {
                node.setName(nsp + ":" + elementName );
            }
            node = walker.getNext();
        }
    }

    /*
     * Method returns map in which key is element name from schema and value is its attributes map 
     */
    private static Map<String, Map> getSchemaElementNameToAttrsMap(WebApp webApp, String schemaPath)
    {
        Map<String, Map> res = new HashMap<String, Map>();
        Schema schema = SchemaSampleData.getSchema(webApp, schemaPath);
        
        IXml schemaAsXml = null;
        try
        {
            schemaAsXml = XmlUtil.parseXml(schema.getSchemaSource());
        }
        catch (IOException e)
        {
            // If the schema source cannot be parsed, the map stays empty and every element is
            // treated as qualified.
            e.printStackTrace();
        }
        if (schemaAsXml != null)
        {
            XmlTreeWalker schecmaWalker = new XmlTreeWalker(schemaAsXml);
            IXml schemaNode = schecmaWalker.getCurrent();
            while(schemaNode != null)
            {
                //Iterate through all nodes in schema file business and fill in the map
                Map attrs = schemaNode.getAttributes();
                if(attrs != null)
                {
                    // Any schema node with a name attribute is recorded, not only elements. When a
                    // name appears more than once, the later node replaces the earlier entry.
                    String attr = (String)attrs.get("name");
                    if(!StringUtil.isEmpty(attr))
                        res.put(attr, schemaNode.getAttributes());
                }
                schemaNode = schecmaWalker.getNext();
            }
        }
        return res;
    }

    private static boolean isElementUnqualified(Map<String, Map> elementNameToAttrsMap, String elementName)
    {
        boolean res = false;
        Map attrs = elementNameToAttrsMap.get(elementName);
        if(attrs != null)
        {
            String formAttr = (String)attrs.get("form");
            res = !StringUtil.isEmpty(formAttr) && formAttr.equalsIgnoreCase("unqualified"); 
        }
        return res;
    }

    private static void addChildren(List list, List attribs, String parent, IXml data, Schema schema, String nsPrefix, String nsURI, boolean createSampleText)
    {
        for(int i=0; i < list.size(); i++)
        {
            String el = (String)list.get(i);
            if (!el.startsWith(parent))
                continue;
            String xpath = el.substring(parent.length());
            addChildren(data, xpath, parent, schema, nsPrefix, nsURI, createSampleText);
        }
        Iterator iter = attribs.iterator();
        // attribute paths have the form <element path>/@<attribute name>
        while(iter.hasNext())
        {
            String path = (String)iter.next();
            // Attribute paths look like "Order/Item/@id". idx - 1 also drops the slash before "@",
            // giving "Order/Item". A path starting with "@" has no element and is skipped.
            int idx = path.indexOf("@");
            if (idx < 1)
                continue;
            String elPath = path.substring(0, idx - 1);
            IXml n = data.findElement(elPath);
            if (n != null)
            {
                // Sample attributes always get an empty value.
                n.setAttribute(path.substring(idx+1), "");
            }
        }
    }
    
    private static void addChildren(IXml node, String xpath, String parent, Schema schema, String nsPrefix, String nsURI, boolean createSampleText)
    {
        // currentPath follows the schema path, while sampleRoot follows the path inside the sample
        // tree. With parent "Order/" and xpath "Item/Qty", the schema lookups are "Order/Item" and
        // then "Order/Item/Qty".
        StringTokenizer st = new StringTokenizer(xpath, "/");
        String currentPath = parent;
        String sampleRoot = parent;
        //We want it the way it is without trimming the slash to do the compare
        String localPath = node.getLocalName();
        if (parent.endsWith("/"))
            localPath += "/";
        // When the node's own name is not the parent path, lookups in the sample tree start from
        // the node's local name.
        if( !localPath.startsWith( parent ) )
        {
            //For recursion we need to keep the old root
            sampleRoot = node.getLocalName();
        }
        while (st.hasMoreTokens())
        {
            String el = st.nextToken();            
            String childPath = currentPath + (currentPath.endsWith("/") ? el : "/" + el);
            // path of the child within the sample data being built
            String sampleChildPath = sampleRoot + (sampleRoot.endsWith("/") ? el : "/" + el);
            ElementPathData epd = schema.getElementPathData(childPath);
            //The sample path is how the sample data is growing, always check first
            IXml child = node.findElement(sampleChildPath);
            if( child == null )
            {
                // get the parent path and if the data has that element that should be used
                // for adding this one
                IXml tmpNode = node.findElement( sampleRoot );
                // If the expected parent is not in the sample tree, the child is added directly
                // under the node.
                if( tmpNode == null )
                    tmpNode = node;

                String uri;
                if( epd != null )
                    uri = epd.getNamespace();
                else
                    uri = null;
                // if we are not using the compat mode then use all the ns prefix handling
                if( compatFallback || uri == null || uri.length() == 0 )
                {
                    child = tmpNode.addChildElement( el );
                    if (!compatFallback)
                    {
                        // if the parent has a non-empty default namespace then set an empty xmlns
                        // attribute so this node is not placed in the default namespace
                        String defaultNS = ((TaggedData)tmpNode).bindNamespace("");
                        // An empty xmlns undeclares the inherited default namespace, so an element
                        // with no namespace does not pick up its parent's.
                        if( defaultNS != null && defaultNS.length() > 0 )
                            child.setAttribute( "xmlns", "" );
                    }
                }
                else
                {
                    // only if a nsPrefix is specified
                    String childPrefix = nsPrefix;
                    if (nsPrefix != null && nsPrefix.length() > 0)
                    {
                        childPrefix = getPrefix(nsPrefix, nsURI, uri);
                    }
                    child = tmpNode.addChildElement( el, childPrefix, uri );
                    // if the default NS prefix is specified then make sure
                    // we create the element with the targetNS bound to it
                    if( nsPrefix == null || nsPrefix.length() == 0 )
                    {
                        String defaultNS = ((TaggedData)tmpNode).bindNamespace("");
                        // uri is non-empty here, so the comparison cannot fail on null. A default
                        // namespace is declared only when it differs from the one in effect on the
                        // parent.
                        if( !uri.equals(defaultNS) )
                        {
                            ((TaggedData)child).declareNamespace("", uri );
                        }
                    }
                }
            }
            currentPath = childPath;
            sampleRoot = sampleChildPath;
            // Text is set on every segment that has a value type, not only the last one. A schema
            // default is used before the generic sample for the type.
            if( createSampleText )
            {
                String type;
                if (epd != null && (type = epd.getValueType()) != null)
                {
                    String sampleData = null;
                    if (epd.hasDefault())
                        sampleData = epd.getDefault();
                    else
                        sampleData = getSampleData(type);
                    if (sampleData != null && sampleData.length() > 0) {
                        child.setText(sampleData);
                    }
                }
            }
        }
    }
    
    private static String getPrefix( String nsPrefix, String nsURI, String uri )
    {
        // A child in the same namespace as the top node reuses the caller's prefix instead of a
        // generated one.
        if( uri.equals( nsURI ) )
            return nsPrefix;
        String prefix = null;
        // uriMap and generatedPrefixIndex are static and shared across all callers, so both are
        // read and changed only under this lock. A URI keeps the same generated prefix for the
        // life of the class.
        synchronized( uriMap )
        {
            prefix = uriMap.get( uri );
            if( prefix == null )
            {
                // Generated prefixes run WPFGSP0, WPFGSP1 and so on, one per distinct URI.
                prefix = "WPFGSP" + generatedPrefixIndex;
                generatedPrefixIndex++;
                uriMap.put( uri, prefix );
            }
        }
        return prefix;
    }

    public static IXml createSchemaFromSampleData(IXml sampleData)
    {
        return createSchemaFromSampleData(sampleData, null, null);
    }

    public static IXml createSchemaFromSampleData(IXml sampleData, String tnsPfx, String tnsURI)
    {
        return createSchemaFromSampleData(sampleData, tnsPfx, tnsURI, false);
    }

    public static IXml createSchemaFromSampleData(IXml sampleData, String tnsPfx, String tnsURI, boolean includeAttributes)
    {
        IXml schema = XmlUtil.create("xsd:schema");
        schema.setAttribute( "xmlns:xsd", "http://www.w3.org/2001/XMLSchema" );
        if (tnsPfx != null && tnsURI != null)
        {
            schema.setAttribute( "xmlns:" + tnsPfx, tnsURI );
            schema.setAttribute( "targetNamespace", tnsURI );
            // The stored prefix includes the colon, so refs are built as tnsPfx plus the local
            // name.
            tnsPfx = tnsPfx + ":";
        }
        else
        {
            tnsPfx = "";
        }
        addSchemaElement(schema, sampleData, tnsPfx, includeAttributes);
        return schema;
    }

    private static void addSchemaElement(IXml schema, IXml sampleNode, String tnsPfx, boolean includeAttributes)
    {
        if (sampleNode == null || schema == null)
        {
            return;
        }
        String elementName = sampleNode.getLocalName();
        // Each local name gets one global element definition, and nested uses point to it by ref.
        // Same-named elements at different depths therefore merge their children and attributes
        // into that single definition.
        IXml elem = schema.findElement(ELEMENT + "[@name=" + elementName + "]");
        boolean alreadyDefined = true;
        if (elem == null)
        {
            alreadyDefined = false;
            elem = schema.addChildElement(ELEMENT);
            elem.setAttribute( "name", elementName );
        }

        // Create/Fixup the element definition to have the best complex/simple type.
        // Segregate subelements by local name for complex types.
        List<IXml> subElements = sampleNode.getChildren();
        if (subElements == null)
            subElements = Collections.emptyList();
        // An element whose definition already has a sequence stays complex even when this
        // occurrence is empty. Going through the else branch then marks all of its existing child
        // refs with minOccurs 0.
        if (subElements.isEmpty() && elem.findElement(COMPLEX_TYPE + "/" + SEQUENCE) == null) {
            if (includeAttributes && hasAttributes(sampleNode)) {
                IXml ct = elem.createPath(COMPLEX_TYPE);
                elem.removeAttribute("type");
                IXml ext = ct.createPath(SIMPLE_CONTENT + "/" + EXTENSION);
                ext.setAttribute( "base", "xsd:string" );
                addAttributes(sampleNode, ext);
            } else {
                // A repeated leaf keeps its earlier definition, which may already be a complex
                // type with simple content from a previous occurrence.
                if (!alreadyDefined)
                    elem.setAttribute( "type", "xsd:string" );
            }
        }
        else
        {
            IXml ct = elem.createPath(COMPLEX_TYPE);
            elem.removeAttribute("type");
            IXml seq = ct.createPath(SEQUENCE);
            // See if we previously made this complex type have simple content.
            IXml ext = ct.findElement(SIMPLE_CONTENT + "/" + EXTENSION);
            if (ext != null) {
                Iterator<IXml> attributeIterator = ext.getChildren().iterator();
                while (attributeIterator.hasNext()) {
                    IXml attribute = attributeIterator.next();
                    ct.addChildElement(attribute);
                }
                ct.removeChildElement(ext.getParentElement());
            }

            // Segregate subelements by local name as longs as they are elements.
            Iterator<IXml> childIterator = subElements.iterator();
            // LinkedHashMap keeps the children in first-appearance order, which becomes the order
            // of the generated sequence.
            Map<String, List<IXml>> childMap = new LinkedHashMap<String, List<IXml>>();
            while (childIterator.hasNext())
            {
                IXml child = childIterator.next();
                String childName = child.getLocalName();
                List<IXml> nodes = childMap.get(childName);
                if (nodes == null)
                { 
                    nodes = new ArrayList<IXml>();
                    childMap.put(childName, nodes);
                }
                nodes.add(child);
            }
            // Go through the existing references and set all entries not found in the map to minOccurs of 0
            Iterator<IXml> existingIterator = seq.getChildren().iterator();
            // Children seen in an earlier occurrence of this element but absent from this one
            // become optional.
            while (existingIterator.hasNext())
            {
                IXml existingNode = existingIterator.next();
                String ref = existingNode.getAttribute("ref");                
                // Every sequence child is created below with a ref of tnsPfx plus the local name,
                // so cutting tnsPfx.length() characters gives back the local name used as the
                // childMap key. For example, "tns:Item" becomes "Item".
                String name = ref.substring(tnsPfx.length());
                if (!childMap.containsKey(name))
                {
                    existingNode.setAttribute("minOccurs", "0");
                }
            }
            // Generate the child entries in the sequence and recursively add the children.
            Iterator<String> childNameIterator = childMap.keySet().iterator();
            while (childNameIterator.hasNext())
            {
                String childName = childNameIterator.next();
                List<IXml> nodes = childMap.get(childName);
                String name = tnsPfx + childName;
                IXml childElement = seq.findElement(ELEMENT + "[@ref=" + name + "]");
                if (childElement != null)
                {
                    // allready in there, check if it needs to be unbounded
                    if (nodes.size() > 1)
                    {
                        childElement.setAttribute("maxOccurs", "unbounded");
                    }
                }
                else
                {
                    childElement = seq.addChildElement(ELEMENT);
                    childElement.setAttribute( "ref", name );
                    // A child first seen on a repeat occurrence of its parent was absent from the
                    // earlier ones, so it gets minOccurs 0.
                    childElement.setAttribute( "minOccurs", alreadyDefined ? "0" : "1" );
                    childElement.setAttribute( "maxOccurs", nodes.size() == 1 ? "1" : "unbounded" );
                }
                Iterator<IXml> childNodeIterator = nodes.iterator();
                while (childNodeIterator.hasNext())
                {
                    IXml child = childNodeIterator.next();
                    addSchemaElement(schema, child, tnsPfx, includeAttributes);
                }
            }
            if (includeAttributes) {
                addAttributes(sampleNode, ct);
            }
        }
    }

    private static boolean hasAttributes(IXml el) {
        if (el == null)
            return false;
        Map attributes = el.getAttributes();
        if (attributes == null)
            return false;
        if (attributes.size() == 0)
            return false;
        return true;
    }

    private static void addAttributes(IXml sampleNode, IXml typeDef) {
        if (!hasAttributes(sampleNode))
            return;
        Map attributes = sampleNode.getAttributes();
        Set attributeNamesSet = attributes.keySet();
        Iterator<String> attrNames = attributeNamesSet.iterator();
        while (attrNames.hasNext()) {
            String attrName = attrNames.next();
            // Namespace declarations in either case are dropped, and prefixed attribute names keep
            // only their local part.
            if (attrName.startsWith("xmlns") || attrName.startsWith("XMLNS"))
                continue;  // Strip namespace info.
            int colon;
            if ((colon = attrName.indexOf(':')) >= 0)
                attrName = attrName.substring(colon + 1);
            IXml attrDef = typeDef.findElement(ATTRIBUTE + "[@name=" + attrName + "]");
            // An attribute already defined by an earlier occurrence is not added again. All
            // attributes are typed xsd:string.
            if (attrDef == null) {
                attrDef = typeDef.addChildElement(ATTRIBUTE);
                attrDef.setAttribute("name", attrName);
                attrDef.setAttribute("type", "xsd:string");
            }
        }
    }

    private static String getSampleData(String type)
    {
        // Type names not listed here, and "complex", yield null, so no text is set.
        if( type == null || type.equals("complex"))
            return null;
        if(type.equals("string"))
            return "string";
        if(type.equals("integer"))
            return "123";
        if(type.equals("float"))
            return "0.0";
        if(type.equals("double"))
            return "1.1";
        if(type.equals("decimal"))
            return "3.14159";
        if(type.equals("boolean"))
            return "true";
        if( type.equals("datetime") || type.equals("datetimetz"))
            return "2000-07-04T12:34:00.000";
        return null;
    }

    /**
     * This utility method create's a new instance of the element returned by path, starting at the top node. It will create all the elements necessary to
     * return the instance. The code uses the schema to add any necessary namespace information.
     */
    public static IXml createPath(IXml topNode, String path, String schemaPath, Schema schema)
    {
        IXml currentNode = topNode;
        // The first segment names the top node and is dropped. For example, "Order/Item/Qty" walks
        // "Item" and then "Qty". A path with no slash is kept whole and treated as a child.
        int idx = path.indexOf('/');
        path = path.substring(idx+1);
        if (path.length() == 0)
            return currentNode;
        String currentSchemaPath = schemaPath;
        StringTokenizer st = new StringTokenizer(path, "/");
        while (st.hasMoreTokens())
        {
            String el = st.nextToken();
            currentSchemaPath = currentSchemaPath + "/"+ el;
            String childPath = StringUtil.strcat("./", el);
            // Only missing segments are created. Existing children are reused.
            IXml elem = currentNode.findElement(childPath);
            if (elem == null)
            {
                ElementPathData epd = schema.getElementPathData(currentSchemaPath);
                String uri = (epd == null ? null : epd.getNamespace());
                
                String parentPrefix = currentNode.getNamespacePrefix();
                String parentNS = currentNode.getNamespaceURI();
                
                if (uri != null && uri.length() > 0)
                {
                    // A namespaced child reuses the parent's prefix when it is in the parent's
                    // namespace, and otherwise gets a generated one.
                    String prefix = getPrefix(parentPrefix, parentNS, uri);
                    currentNode = currentNode.addChildElement( el, prefix, uri );
                }
                else
                {
                    // The default namespace is read from the parent before the child is added, to
                    // decide whether the child needs an empty xmlns.
                    String defaultNS = ((TaggedData)currentNode).bindNamespace("");
                    currentNode = currentNode.addChildElement( el );
                    // if the default NS prefix is empty, but bound to a namespace then reset the default NS to NULL on this element.
                    if (defaultNS != null && defaultNS.length() > 0)
                        currentNode.setAttribute( "xmlns", "" );
                }
            }
            else
            {
                currentNode = elem;
            }
        }
        return currentNode;
    }
    
    /**
     * This utility method generates a new top node element.  The code uses the schema to add any necessary namespace information.
     */    
    public static IXml createTopNode(String topNodeName, String schemaPath, Schema schema)
    {
        ElementPathData epd = schema.getElementPathData(schemaPath);
        String uri = epd != null ? epd.getNamespace() : null;
        IXml retval = XmlUtil.create(topNodeName, null, uri);
        // A non-null URI is bound as the default namespace of the new top node.
        if(uri!=null)
            ((TaggedData)retval).declareNamespace("", uri);
        return retval;
    }
}
