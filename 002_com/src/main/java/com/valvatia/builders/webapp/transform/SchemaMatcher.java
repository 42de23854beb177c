package com.valvatia.builders.webapp.transform;

import com.valvatia.util.IXml;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.xml.schema.AttributePathData;
import com.valvatia.xml.schema.ElementPathData;
import com.valvatia.xml.schema.Schema;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <code>SchemaMatcher</code> is used to modify an XML tree so that its element and
 * attribute prefixes match the local names of the corresponding elements and
 * attributes in a given schema.
 */
public class SchemaMatcher {

    private SchemaMatcher() {
        // prevent the instantiation of this class
    }

    /**
     * <code>NamespaceInfo</code> is a node used by {@link SchemaMatcher} to
     * generate new prefixes when schema namespaces do not have a companion
     * prefix defined within the location tree. When the <code>getPrefix</code>
     * method is called, a prefix is returned. If the namespace has no prefix,
     * one is generated. If the namespace already has a prefix, that prefix is
     * returned.
     */
    private static class NamespaceInfo {

        /**
         * Generated prefixes run ns0, ns1, and so on, one per distinct namespace, so the same
         * namespace gets the same prefix throughout the tree.
         */
        private static final String BASE_NAMESPACE_PREFIX = "ns"; //$NON-NLS-1$

        /**
         * Map where the key is the <code>String</code> namespace, and the
         * value is the <code>String</code> prefix.
         */
        protected Map <String, String> namespaceMap = new HashMap <String, String> ();

        protected int namespaceCount = 0;

        protected String getPrefix(String namespace) {
            String prefix = namespaceMap.get(namespace);
            if (prefix == null) {
                prefix = BASE_NAMESPACE_PREFIX + namespaceCount++;
                namespaceMap.put(namespace, prefix);
            }
            return prefix;
        }
    }

    /**
     * Given an XML (IXml) tree and the path of the schema, modifies all element
     * and attribute prefixes to match the local names in the schema or replaces
     * the prefix with a generated prefix.
     * 
     * @param webAppAccess
     *            the <code>WebAppAccess</code> instance which provides access
     *            to the runtime
     * @param schemaPath
     *            the schema path
     * @param xml
     *            the XML tree to be match to the schema
     * @return the modified XML tree
     */
    public static IXml fitToSchema(WebAppAccess webAppAccess, String schemaPath, IXml xml) {
        Schema schema = SchemaModifyingTransformBuilder.getSchema(webAppAccess.getWebApp(), schemaPath);
        // strip off the schema name
        String path = TransformBaseBuilder.getSchemaPathSuffix(schemaPath);
        return fitToSchema(schema, path, xml);
    }

    /**
     * Given an XML (IXml) tree, node path, and the Schema, modifies all element
     * and attribute prefixes to match the definitions in the schema or replaces
     * the prefix with a generated prefix.
     * 
     * @param schema
     *            used to specify the expected names to match.
     * @param path
     *            the location of the IXml node in the tree.
     * @param xml
     *            the XML tree to be match to the schema.
     * @return the modified XML tree.
     */
    public static IXml fitToSchema(Schema schema, String path, IXml xml) {
        if (schema != null && path != null && xml != null) {
            // A fresh NamespaceInfo per call restarts numbering at ns0 for each tree. The tree is
            // changed in place and the same reference is returned.
            NamespaceInfo namespaceInfo = new NamespaceInfo();
            // perform the transform - input is modified
            fitToSchema(schema, namespaceInfo, path, xml);
        }
        return xml;
    }

    /**
     * Internal recursive method for fitToSchema. However, it is only called if
     * the schema and path parameters are already non-null.
     * 
     * @param schema
     *            used to specify the expected names to match.
     * @param namespaceInfo
     *            data structure used to generate prefixes for namespaces that
     *            do not have one already.
     * @param path
     *            the location of the IXml node in the tree.
     * @param node
     *            the XML tree to be match to the schema.
     */
    private static void fitToSchema(Schema schema, NamespaceInfo namespaceInfo, String path, IXml node) {

        // get the element path data
        ElementPathData epd = SchemaModifyingTransformBuilder.getElementPathData(schema, path);
        // check that the path data exists and falls at the given path (if the
        // path is not found, only the last element of the path is returned).
        // Note: Namespace is not checked here.
        String name = node.getLocalName();

        // A node is rewritten only if its path resolves exactly in the schema and its local name
        // matches. Otherwise the node and its whole subtree are left as they are.
        if (epd != null && epd.getName().equals(name)) {
            String namespace = epd.getNamespace();
            if (namespace != null) {
                // retrieve the prefix from the namespace info.
                String prefix = namespaceInfo.getPrefix(namespace);
                // declare and map the new prefix to the namespace
                node.declareNamespace(prefix, namespace);
                // set the node name to the new prefix and the local name.
                node.setName(prefix + ":" + name);
            } else {
                // assume no namespace is defined anywhere in this tree
                node.declareNamespace("", "");//$NON-NLS-1$ //$NON-NLS-2$
                node.setName(name);
            }

            // Go through all the attributes of the parent IXml -- If an
            // attribute's
            // prefix does not match its schema definition, change the prefix.
            Map <String, String> attributes = node.getAttributes();
            if (attributes != null) {
                Iterator <String> attributeIterator = attributes.keySet().iterator();
                while (attributeIterator.hasNext()) {
                    String attributeName = attributeIterator.next();
                    // Namespace declarations are not schema attributes and must keep their names.
                    if (!attributeName.equals("xmlns") && !attributeName.startsWith("xmlns:")) {//$NON-NLS-1$//$NON-NLS-2$
                        // When there is no colon, indexOf gives -1 and the whole name is kept:
                        // "a:id" becomes "id", and "id" stays "id".
                        String localName = attributeName.substring(attributeName.indexOf(':') + 1);
                        // get the attribute path data from the element path
                        // data
                        AttributePathData apd = epd.getAttributePathData(path + "/@" + localName);//$NON-NLS-1$
                        // check that the path data exists
                        // Note: Namespace is not checked here.
                        if (apd != null) {
                            // change the attribute name prefix to match the
                            // schema
                            String value = node.getAttribute(attributeName);
                            // The attribute is renamed to its unprefixed local name; the value is
                            // kept.
                            node.removeAttribute(attributeName);
                            node.setAttribute(localName, value);
                        }
                    }
                }
            }

            // recursively call fitToSchema on all children
            Iterator < IXml > iterator = node.getChildren().iterator();
            while (iterator.hasNext()) {
                IXml child = iterator.next();
                // Child paths are built from local names, e.g. "Order" plus child "Item" gives
                // "Order/Item", so prefixes in the input do not affect the lookup.
                fitToSchema(schema, namespaceInfo, path + '/' + child.getLocalName(), child);
            }
        }
    }

}
