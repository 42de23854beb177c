/*
 * Builds the JSON text that a Dojo tree store loads, taken from an IXml value held in the
 * builder's Data input. serializeDataToJSON picks the label and identifier names and wraps the
 * item array. convertToJSON decides whether the root is one item or a list, and
 * convertElementsToJSON and convertSingleElementToJSON call each other to walk nested elements.
 * quoteJSON escapes every text value. In named mode, items are elements that carry label text;
 * with no label or value name set, every element becomes an item keyed by "value".
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebAppAccess;

public class DojoTree extends BuilderHelper {

    public String serializeDataToJSON(WebAppAccess access) {
        String labelElement = (String) getProperty(access, "LabelElement");
        String valueElement = (String) getProperty(access, "ValueElement");        

        boolean useNamedElements = true;
        
        // ValueElement falls back to LabelElement. When both are empty the tree switches to
        // unnamed mode and uses "value" as both label and identifier.
        if (valueElement == null || valueElement.length() == 0) valueElement = labelElement;
        
        if (StringUtil.isEmpty(valueElement)) {
        	labelElement = "value";
        	valueElement = "value";
        	useNamedElements = false;
        }
        
        // The result has the shape { "label": ..., "identifier": ..., items: [...] }. When Data is
        // not an IXml or yields nothing, the item list becomes [].
        String ret = "{ \"label\": \"" + labelElement + "\", \"identifier\": \"" + valueElement + "\",  items: ";
        
        Object arg = getIndirectValue(access, "Data");
        String items = "";
        if (arg instanceof IXml) {
            items = convertToJSON((IXml)arg, labelElement, valueElement, useNamedElements);
        }
        ret += StringUtil.isEmpty(items) ? "[]" : items;
        
        ret += "}";
        
        access.getHttpServletResponse().setContentType("application/json");
        
        // The returned text puts {}&& ahead of the JSON, so the client must strip those four
        // characters before parsing; the content type is set to application/json either way.
        return "{}&&" + ret;
    }
    
    /**
     * A root with non-empty text under the label element becomes the single item; otherwise its
     * child elements become the items. A root with neither gives "", which the caller replaces
     * with [].
     */
    private String convertToJSON(IXml xml, String labelElement, String valueElement, boolean useNamedElements) {
        String ret = "";
        String label = xml.getText(labelElement);
        
        IXml firstChild = xml.getFirstChildElement();
        
        if (!StringUtil.isEmpty(label)) {
            ret += "[ " + convertSingleElementToJSON(xml, labelElement, valueElement, useNamedElements) + " ]";
        } else if (firstChild != null) {
            ret += "[ " + convertElementsToJSON(xml, labelElement, valueElement, useNamedElements) + " ]";
        }
        
        return ret;
    }
    
    private String convertSingleElementToJSON(IXml element, String labelElement, String valueElement, boolean useNamedElements) {
        String comma = "";
        
        
        // In named mode an element without label text is dropped by returning "", and both callers
        // skip empty results.
        if (useNamedElements && StringUtil.isEmpty(element.getText(labelElement))) {
        	return ""; //no valid values, so label missing, return empty
        	
        }

        String children = "";
        String childComma = "";
        String elementString = "{ ";
        
        // In unnamed mode the element's own text is written under the value key, so <a>x</a>
        // becomes { "value": "x"}.
        if (!useNamedElements) {
        	elementString += comma + "\"" + valueElement + "\": \"" + quoteJSON(element.getText()) + "\"";
        	comma = ",";
        }
        
        IXml child = element.getFirstChildElement();
        while (child != null) {
            String name = child.getName();            
            String value = quoteJSON(child.getText());

            if (useNamedElements) {
                elementString += comma + "\"" + name + "\": \"" + value + "\"";
                comma = ",";
            }
            
            //recurse into nested elements other than the label and value elements
            boolean processAsElement = !useNamedElements
                    || (!name.equals(labelElement) && !name.equals(valueElement) && child.getChildren().size() > 0);
            
            // Named mode recurses only into children that have children of their own and are
            // neither the label nor the value element; those children were also written as plain
            // fields above. Unnamed mode recurses into every child.
            if (processAsElement) {
                String childJSON = convertElementsToJSON(child, labelElement, valueElement, useNamedElements);
    
                if (!StringUtil.isEmpty(childJSON)) {
                    children += childComma + childJSON;
                    childComma = ", ";
                }                
            }
            child = child.getNextSiblingElement();            
        }
        
        // The children key is added only when some recursion produced output, so leaf items have
        // no children array.
        if (!StringUtil.isEmpty(children)) {
            elementString += ", children: [ " + children + " ]";
        }
        
        elementString += "}";
        
        return elementString;
    }
    
    private String convertElementsToJSON(IXml xml, String labelElement, String valueElement, boolean useNamedElements) {
        String comma = "";
        String ret = "";

        IXml child = xml.getFirstChildElement();

        
        // In unnamed mode a leaf passed in here becomes an item by itself. This is how leaf
        // children reached through recursion turn into {"value": ...} items.
        if (!useNamedElements && child == null) {
        	String elementString = convertSingleElementToJSON(xml, labelElement, valueElement, useNamedElements);
        	ret += comma + elementString;
        }
        while (child != null) {
        	
        	// In named mode the label and value elements are fields of the parent, not items, so
        	// they are skipped here.
        	if (!useNamedElements || (!child.getName().equals(labelElement) && !child.getName().equals(valueElement))) {
	
	            String elementString = convertSingleElementToJSON(child, labelElement, valueElement, useNamedElements);
	            if (!StringUtil.isEmpty(elementString)) {
	            	ret += comma + elementString;
	            	comma = ",";
	            }
        	}
            child = child.getNextSiblingElement();
        }
        
        return ret;
    }
    
    /**
     * Escape characters meaningful in double quoted JSON string.
     *
     * @param s The string to quote.
     * @return The quoted version of the string.
     */
    private String quoteJSON(String s) {

        // Null becomes an empty string. Besides the quote and the backslash, only the five listed
        // control characters are escaped, so a"b comes out as a\"b.
        if (s == null)
            return "";

        StringBuffer out = new StringBuffer(s.length() + 8);
        int len = s.length();
        for (int i = 0; i < len; ++i) {
            char ch = s.charAt(i);
            switch (ch) {
            case '"':
                out.append('\\');
                out.append(ch);
                break;
            case '\\':
                out.append('\\');
                out.append(ch);
                break;
            case '\b':
                out.append("\\b");
                break;
            case '\f':
                out.append("\\f");
                break;
            case '\n':
                out.append("\\n");
                break;
            case '\r':
                out.append("\\r");
                break;
            case '\t':
                out.append("\\t");
                break;
            default:
                out.append(ch);
            }
        }
        return out.toString();
    }
 }
