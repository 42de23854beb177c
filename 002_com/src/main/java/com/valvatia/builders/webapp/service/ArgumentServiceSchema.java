/*
 * Describes a flat data structure built from name/type pairs, such as a method's arguments or a
 * single return value. Both constructors hand the list to init, which normalizes each type string.
 * Names whose normalized type is a supported simple type become both leaf and child elements, in
 * argument order. Any other type clears the validity flag, and a lone XML-typed argument is
 * flagged separately. Field types are later resolved by name against the same list, while the
 * container and repeating queries always answer false.
 */
package com.valvatia.builders.webapp.service;

import com.valvatia.util.NameValuePair;
import com.valvatia.util.SimpleNameValuePair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ArgumentServiceSchema implements ServiceSchema {

	private List<NameValuePair> argumentList;
	private List<String> leafElements = new ArrayList<String>();
	private List<String> childElements = new ArrayList<String>();
	/**
	 * These are the normalized names accepted as leaf fields; "hexBinary", "IXml" and any "[]"
	 * array form are not listed, so arguments of those types clear argumentTypesValid.
	 */
	private static String[] validTypes = {"int", "double", "float", "long",
				"boolean", "short", "byte", "string", "decimal", "dateTime"};
	private static String XML_TYPE = "IXml";
	private static List<String> validTypeList = new ArrayList<String>(Arrays.asList(validTypes));
	
	private boolean isSingleArgXml = false;
    private boolean argumentTypesValid = true;

	private String elementName = "arguments";
	
	public ArgumentServiceSchema(List<NameValuePair> argumentList) {
		init(argumentList);
    }
	
    private void init(List<NameValuePair> argumentList) {
		this.argumentList = argumentList;

		for (Iterator<NameValuePair> iter = argumentList.iterator(); iter.hasNext(); ) {
			NameValuePair arg = iter.next();
			// The value is cast to String, so each pair must carry its type as a string; "void"
			// normalizes to null, which the list does not contain, so it counts as invalid.
			String argType = normalizeArgType((String)arg.getValue());
			// Set only when the list holds exactly one entry; because "IXml" is not a valid leaf
			// type, such a schema still reports isValid false, but isValidData accepts it through
			// this flag.
			if (XML_TYPE.equals(argType) && argumentList.size() == 1) 
				isSingleArgXml = true;
			if (validTypeList.contains(argType)) {
				leafElements.add(arg.getName());
				childElements.add(arg.getName());
			}
			else
                argumentTypesValid = false;
	    }
	}
    
    /**
     * Wraps one return type as an argument named "returnValue"; for example, "java.lang.Integer"
     * yields leaf and child "returnValue" with field type "int".
     */
    public ArgumentServiceSchema(String dataType) {
        List<NameValuePair> args = new ArrayList<NameValuePair>();
        args.add(new SimpleNameValuePair("returnValue", dataType));
        init(args);
    }
	
	public String getSchemaPath() {
		return null;
	}

	public boolean isSingleArgXml() {
		return isSingleArgXml;
	}
	
    public boolean isValid() {
        return argumentTypesValid;
    }
    
	public boolean isValidData() {
        // An empty argument list passes isValid, because nothing cleared the flag, but fails here
        // because the size check requires at least one argument.
        return isSingleArgXml || (argumentTypesValid && (argumentList.size() > 0));
	}
	
	public String getFieldType(String elementName) {
		for (Iterator<NameValuePair> iter =  argumentList.iterator(); iter.hasNext(); ) {
			NameValuePair nvp = iter.next();
			if (nvp.getName().equals(elementName)) {
				return normalizeArgType((String)nvp.getValue());
			}
		}
	
		// Names not in the argument list default to "string".
		return "string";
	}
	
	public boolean isRepeatingData(String elementName) {
		return false;
	}
	
	public boolean isContainer(String elementName) {
		return false;
	}

	
	public List<String> getContainerElements() {
		return new ArrayList<String>();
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
        
		// The internal list itself is returned, so changes made by a caller alter this schema's
		// child elements.
		return childElements;
	}
	
	public List<String> getLeafElements() {
		return leafElements;
	}

	public boolean isRepeatingData() {
		return false;
	}

	public String getElementName() {
		return elementName;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	public String getRepeatingElementName() {
		return null;
	}
	
	/**
	 * Strips "[]", drops a ten-character "java.lang." or "java.util." prefix, maps the remainder
	 * to a lowercase type name, then restores "[]". For example, "java.lang.Integer[]" becomes
	 * "Integer", then "int", then "int[]". Any type not recognized returns the original string
	 * unchanged, including its suffix.
	 */
	private String normalizeArgType(String type) {
        String originalType = type;
    	
        boolean isArray = type.endsWith("[]");
        if (isArray)
            type = type.substring(0, type.length() - 2);
        
		String argType = type;
        
        if (type.startsWith("java.lang.") || type.startsWith("java.util."))
			type = type.substring(10);

		if (type.equals("Integer"))
			argType = "int";
		else if (type.equals("Double"))
			argType = "double";
		else if (type.equals("Float"))
			argType = "float";
		else if (type.equals("Long"))
			argType = "long";
		else if (type.equals("Boolean"))
			argType = "boolean";
		else if (type.equals("Short"))
			argType = "short";
		else if (type.equals("Byte"))
			argType = "byte";
		else if (type.equals("String"))
			argType = "string";
		else if (type.equals("Object"))
			argType = "string";
		else if (type.equals("void"))
			argType = null;
		else if (type.endsWith("BigDecimal"))
			argType = "decimal";
		else if (type.endsWith("Hex"))
			argType =  "hexBinary";	
		else if (type.equals("Date"))
			argType = "dateTime";
		else if (type.endsWith("IXml"))
			argType =  "IXml";			
		else if (type.equals("string") ||
				type.equals("byte") ||
				type.equals("short") ||
				type.equals("int") ||
				type.equals("long") ||
				type.equals("float") ||
				type.equals("double") ||
				type.equals("boolean") ||
				type.equals("short") ||
				type.equals("byte"))
			;		// already a normalized primitive name, keep it
		else {
			// isArray is cleared so the suffix already present in originalType is not appended a
			// second time.
			argType = originalType;
			isArray = false;
		}

        if (isArray)
            argType += "[]";
		
		return argType;
	}
	
}
