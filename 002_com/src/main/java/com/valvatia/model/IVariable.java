/*
 * Describes a named, typed model variable whose value is set directly or parsed from a string,
 * with an optional schema path and object class name.
 */
package com.valvatia.model;

/**
 * Interface for a variable
 */
public interface IVariable extends IModelObject {
		
	// Types of variables
	public static final String TYPE_STRING = "String";
	/**
	 * Each type is a plain string, passed to setType and returned by getType.
	 */
	public static final String TYPE_BOOLEAN = "Boolean";
	public static final String TYPE_INTEGER = "Integer";
	public static final String TYPE_DOUBLE = "Double";
	public static final String TYPE_FLOAT = "Float";
	public static final String TYPE_LONG = "Long";
	public static final String TYPE_XML_DATA = "XMLData";
	public static final String TYPE_OBJECT = "Object";
	
	public Object getValue();
	public void setValue(Object value);
	/**
	 * This is declared to throw any Exception, so callers must catch or propagate it when a string
	 * cannot be converted.
	 */
	public void setValueFromString(String value) throws Exception;
	public void setSchemaPath(String schemaPath);
	public String getSchemaPath();
	public void setType(String type);
	public String getType();
	public void setObjectClassName(String className);
	public String getObjectClassName();

}
