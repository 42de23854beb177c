/*
 * Describes a data structure taken from a named XML schema in the web app. It is selected by a
 * path "schemaName/element/path", optionally followed by a parenthesised suffix that is dropped.
 * The constructor parses the path, looks up the schema and checks whether the element's first
 * child repeats. It then precomputes child and leaf paths relative to the element, and to that
 * repeating child when there is one. The query methods rebuild full paths from relative names in
 * the same way and look them up in the schema. isValid reports whether the schema was found, and
 * getFieldType and isRepeatingData require it.
 */
package com.valvatia.builders.webapp.service;

import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.WebApp;
import com.valvatia.xml.schema.ElementPathData;
import com.valvatia.xml.schema.Schema;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class PathServiceSchema implements ServiceSchema {
    private Schema schema;
    private String schemaName;
    private String elementName;
    private String elementPath;
    private String schemaPath;
    private boolean isRepeatingData;
    private String repeatingElementName;
    private List<String> leafElements = new ArrayList<String>();
    private List<String> childElements = new ArrayList<String>();
    private List<String> attribs = new ArrayList<String>();
    private WebApp webApp;    

    public PathServiceSchema(WebApp webApp, String schemaPath) {
    	this.webApp = webApp;
    	this.schemaPath = schemaPath;
    	initialize(schemaPath);
    }

    public boolean isValid() {
        return schema != null;
    }
    
    public String getSchemaPath() {
    	return schemaPath;
    }
    
    private void initialize(String schemaPath) {
        // With a null path, or one without "/", nothing is set, so isValid is false and
        // elementPath stays null.
        if (schemaPath == null) return;

        // For example, "s/Root/List (note)" is cut to "s/Root/List".
        int idx = schemaPath.indexOf("(");
        if (idx != -1) {
            schemaPath = schemaPath.substring(0, idx).trim();
        }

        idx = schemaPath.indexOf("/");
        if (idx < 0) return;

        // For "s/Root/List", schemaName is "s", elementPath is "Root/List", and elementName
        // becomes "List" at the last-slash step below.
        schemaName = schemaPath.substring(0, idx);
        elementPath = schemaPath.substring(idx + 1);
        elementName = schemaPath.substring(idx + 1);

        // An unknown schema name leaves schema null, but the name and path fields stay set.
        if (webApp.getSchema(schemaName) != null)
			schema = webApp.getSchema(schemaName).getSchema();
        
        idx = elementName.lastIndexOf("/");
        if (idx > 0)
            elementName = elementName.substring(idx + 1);
        
        isRepeatingData = false;
        
        if (schema == null) return;
        
        ElementPathData epd = schema.getElementPathData(elementPath);     
        if (epd != null) {
            List<ElementPathData> children = epd.getChildElementPathDataList();
            // Only the first child is examined; if it may occur more than once, its name becomes
            // the prefix that is stripped from relative paths.
            if (children.size() > 0) {
                epd = children.get(0);
                isRepeatingData = epd.getMaxOccurs() > 1;
                if (isRepeatingData)
                    repeatingElementName = epd.getName();
            }
        }
        
        try {
        	List<String> elementList = schema.getElements();
        	List<String> attribList = schema.getAttributes();
        	List<String> nonLeafElements = schema.getNonLeafElements();
        	
            String elementPlusSlash = elementPath + "/";
            // This stays null when there is no repeating child; it is used only when
            // isRepeatingData is true, so startsWith never receives null.
            String repeatingElementNamePlusSlash = repeatingElementName == null ? null : StringUtil.strcat(repeatingElementName, "/");
            for (int i = 0; i < elementList.size(); i++) {
                String el = elementList.get(i);
                if (el.startsWith(elementPlusSlash)) {
                    String xpath = el.substring(elementPlusSlash.length());
                    // With repeating child "Row", the path "Root/List/Row" is skipped as its own
                    // entry, while "Root/List/Row/Id" is recorded as "Id".
                    if (xpath.equals(repeatingElementName)) continue;

                    if (isRepeatingData && xpath.startsWith(repeatingElementNamePlusSlash))
                        xpath = xpath.substring(repeatingElementNamePlusSlash.length());
                    childElements.add(xpath);
                }
            }

        	// Non-leaf paths are removed after the child pass, so the second pass over the same
        	// list sees only leaf paths.
        	elementList.removeAll(new HashSet<String>(nonLeafElements));

            leafElements = new ArrayList<String>();
            attribs = new ArrayList<String>();

            for (int i = 0; i < elementList.size(); i++) {
                String el = elementList.get(i);

                if (el.startsWith(elementPlusSlash)) {
                    String xpath = el.substring(elementPlusSlash.length());
                    if (isRepeatingData && xpath.startsWith(repeatingElementNamePlusSlash))
                        xpath = xpath.substring(repeatingElementNamePlusSlash.length());

                    leafElements.add(xpath);
                }
            }

            // Attributes are not filtered by elementPath; any schema attribute path with "@" after
            // its first character is kept whole.
            for (Iterator<String> iter = attribList.iterator(); iter.hasNext(); ) {
                String path = iter.next();
                idx = path.indexOf("@");
                if (idx < 1) continue;

                attribs.add(path);
            }
        }
        catch (Exception e) {
            // Any failure from the schema queries is rethrown wrapped.
            throw new WrappedException(e);
        }
    }

	/**
	 * Rebuilds the full path from a relative name: with elementPath "Root/List" and repeating
	 * "Row", "Id" becomes "Root/List/Row/Id". A path the schema does not know returns "string".
	 */
	public String getFieldType(String elementName) {
		if (repeatingElementName != null) 
			elementName = StringUtil.strcat(repeatingElementName, "/", elementName);
	
		String fullPath = StringUtil.strcat(elementPath, "/", elementName);
		ElementPathData epd = schema.getElementPathData(fullPath);
		if (epd == null)
			return "string";
		
		return epd.getTypeName();
	
	}

	public boolean isRepeatingData(String elementName) {
		if (repeatingElementName != null) 
			elementName = StringUtil.strcat(repeatingElementName, "/", elementName);

		String fullPath = StringUtil.strcat(elementPath, "/", elementName);
		ElementPathData epd = schema.getElementPathData(fullPath);
		return (epd != null && epd.getMaxOccurs() > 1);
	}

	public boolean isContainer(String elementName) {
		// Unlike getFieldType and isRepeatingData, this method checks for a missing schema and
		// answers false.
		if (!isValid()) return false;
		
		if (repeatingElementName != null) 
			elementName = StringUtil.strcat(repeatingElementName, "/", elementName);
	
		String fullPath = StringUtil.strcat(elementPath, "/", elementName);
		ElementPathData epd = schema.getElementPathData(fullPath);
		if (epd == null)
			return false;
			
		return epd.hasChildElements();
	}

	
	/**
	 * Collects, in child-element order, the child elements whose schema entries have children of
	 * their own; an invalid schema gives an empty list.
	 */
	public List<String> getContainerElements() {
		List<String> containers = new ArrayList<String>();
	
		if (!isValid()) return containers;
		
		for (Iterator<String> iter = getChildElements(false).iterator(); iter.hasNext(); ) {
			String elementName = iter.next();
			if (isContainer(elementName))
				containers.add(elementName);
		}
		
		return containers;
	}

	/**
	 * Returns the child elements; with topLevelOnly, only those without a "/" in their path.
	 */
	public List<String> getChildElements(boolean topLevelOnly){
        if (topLevelOnly) {
            List<String> results = new ArrayList<String>();
            for (Iterator<String> iter = childElements.iterator(); iter.hasNext(); ) {
                String elementName = iter.next();
                if (elementName.indexOf("/") == -1)
                    results.add(elementName);               
            }
            return results;
        }
        
    	// The internal list itself is returned, so changes made by a caller alter this schema.
    	return childElements;
    }

    public List<String> getLeafElements() {
    	return leafElements;
    }

    public List<String> getAttributes() {
    	return attribs;
    }

    public boolean isRepeatingData() {
        return isRepeatingData;
    }

    public String getElementName() {
        return elementName;
    }
    public void setElementName(String elementName) {
        this.elementName = elementName;
    }

    public String getRepeatingElementName() {
        return repeatingElementName;
    }
}
