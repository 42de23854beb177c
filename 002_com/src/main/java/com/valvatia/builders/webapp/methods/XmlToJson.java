package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Converts an XML document to JSON format.
 * <p>
 * In the default configuration attributes are written as properties prefixed
 * with an '@' sign, and the text of an element that also has attributes or
 * children is written as a "#text" property, for example:
 * <pre>
 *      { "tag1" : { "@attribute1" : "value1", "#text" : "text", "tag1.1" : null } }
 * </pre>
 * Child elements sharing a tag name are written as a list.
 */
public class XmlToJson {

    /**
     * Expects a non-null root; the result is always an object with the root's tag name as its only
     * key.
     */
    public String convert(IXml xml) {

        StringBuffer jsonBuffer = new StringBuffer();

        jsonBuffer.append("{ ");
        appendQuoted(jsonBuffer, escape(xml.getName()));
        jsonBuffer.append(" : ");
        appendNodeValue(jsonBuffer, xml);
        jsonBuffer.append(" }");
        return jsonBuffer.toString();
    }

    /**
     * Boolean indicator of whether to prepend attributes with an '@' sign
     */
    private boolean markAttributes = true;

    public boolean getMarkAttributes() {
        return markAttributes;
    }

    public void setMarkAttributes(boolean markAttributes) {
        this.markAttributes = markAttributes;
    }

    /**
     * Attribute name to use for the text node value
     */
    private String textNodeProperty = "#text";

    public String getTextNodeProperty() {
        return textNodeProperty;
    }

    public void setTextNodeProperty(String textNodeProperty) {
        this.textNodeProperty = textNodeProperty;
    }

    /**
     * Main recursive method to convert the node and its contents
     *
     * @param buffer the buffer the JSON is appended to
     * @param xml the node to convert
     */
    private void appendNodeValue(StringBuffer buffer, IXml xml) {
        if (xml == null) return;

        String text = xml.getText();
        // getChildren() must not return null, since its size is read without a check.
        List children = xml.getChildren();
        Map attributes = xml.getAttributes();

        // escape quotes, slashes and control characters
        text = escape(text);

        // An element with no text, attributes or children becomes JSON null rather than an empty
        // string or object.
        if (StringUtil.isEmpty(text) && children.size() == 0 && !hasAttributes(attributes)) {
            buffer.append("null");
            return;
        }

        // no children
        if (children.size() == 0 && !hasAttributes(attributes)) {
            // no attributes, and no child nodes
            appendQuoted(buffer, text);
            return;
        } else if (children.size() == 0) {

            // no children, but has attributes
            buffer.append("{ ");
            if (!StringUtil.isEmpty(text)) {
                appendTextNode(buffer, text);
                // This branch always has attributes, so the comma is always followed by one.
                buffer.append(',');
            }

            appendAttributes(buffer, attributes);
            buffer.append('}');
            return;
        }

        buffer.append("{ ");

        // has children
        if (hasAttributes(attributes)) {
            appendAttributes(buffer, attributes);
            // Children follow in this branch, so a trailing comma can't be left before the closing
            // brace.
            buffer.append(',');
        }

        if (!StringUtil.isEmpty(text)) {
            appendTextNode(buffer, text);
            buffer.append(',');
        }

        // create a map of children organized by tag-name
        Map childrenByName = organizeChildrenByTagName(children);

        String sep = "";
        Iterator entries = childrenByName.entrySet().iterator();
        while (entries.hasNext()) {
            buffer.append(sep);
            sep = ", ";

            Map.Entry entry = (Map.Entry) entries.next();
            String tagName = (String) entry.getKey();
            List childNodeList = (List) entry.getValue();

            appendQuoted(buffer, escape(tagName));
            buffer.append(" : ");

            // if there's only a single child with this tag-name, don't output as a list
            if (childNodeList.size() == 1) {
                appendNodeValue(buffer, (IXml) childNodeList.get(0));
            } else {
                // generate a list of children
                buffer.append("[ ");
                String csep = "";
                Iterator childNodes = childNodeList.iterator();
                while (childNodes.hasNext()) {
                    buffer.append(csep);
                    csep = ", ";

                    IXml child = (IXml) childNodes.next();
                    appendNodeValue(buffer, child);
                }

                buffer.append(" ]");
            }
        }

        buffer.append(" }");
    }

    private boolean hasAttributes(Map attributes) {
        return attributes != null && attributes.size() > 0;
    }

    // text is already escaped by appendNodeValue
    private void appendTextNode(StringBuffer buffer, String text) {
        // The property name is written without escaping, so it must not contain quotes or
        // backslashes.
        appendQuoted(buffer, textNodeProperty);
        buffer.append(" : ");
        appendQuoted(buffer, text);
    }

    private void appendQuoted(StringBuffer buffer, String s) {
        buffer.append('"');
        buffer.append(s);
        buffer.append('"');
    }

    private static String escape(String s) {
        if (s == null) return null;
        StringBuffer out = new StringBuffer(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': out.append("\\\\"); break;
                case '\'': out.append('\''); break;
                case '"': out.append("\\\""); break;
                case '/': out.append("\\/"); break;
                case '\b': out.append("\\b"); break;
                case '\f': out.append("\\f"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        String hex = Integer.toHexString(c);
                        out.append("\\u");
                        // Pads to four digits, since toHexString drops leading zeros.
                        for (int k = hex.length(); k < 4; k++) out.append('0');
                        out.append(hex);
                    } else {
                        out.append(c);
                    }
            }
        }
        return out.toString();
    }

    private void appendAttributes(StringBuffer buffer, Map attributes) {
        String sep = "";

        Iterator i = attributes.entrySet().iterator();
        while (i.hasNext()) {
            buffer.append(sep);
            Map.Entry entry = (Map.Entry) i.next();
            String attrName = (String) entry.getKey();

            // Without the '@' prefix, attribute names share the key space with child tag names and
            // the text property.
            if (markAttributes)
                attrName = StringUtil.strcat("@", attrName);

            appendQuoted(buffer, escape(attrName));
            buffer.append(" : ");
            // Attribute values are cast to String, so any other value type fails here.
            appendQuoted(buffer, escape((String) entry.getValue()));
            sep = ",";
        }
    }

    /**
     * Groups a list of child nodes into a Map of lists keyed by tag name
     *
     * @param children the child nodes
     * @return the child nodes organized by tag name
     */
    private Map organizeChildrenByTagName(List children) {
        Map map = new HashMap();
        // Grouping a null child list yields an empty map instead of failing.
        if (children == null || children.size() == 0) return map;

        // create a map of all children by tag name
        Iterator i = children.iterator();
        while (i.hasNext()) {
            IXml child = (IXml) i.next();

            List nodes = (List) map.get(child.getName());

            if (nodes == null) {
                nodes = new ArrayList();
                map.put(child.getName(), nodes);
            }

            nodes.add(child);
        }
        return map;
    }

}
