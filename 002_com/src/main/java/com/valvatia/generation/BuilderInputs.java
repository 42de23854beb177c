package com.valvatia.generation;

import com.valvatia.util.IXml;

import java.util.Iterator;

/**
* Repository of BuilderCall inputs (settings). Provides input data to a builder
* inputName/propertyType pairs as defined in the Builder's BuilderDef.
* Inputs are implemented as properties, an instance of class IObject.
* @see com.valvatia.generation.BuilderCall
* @see com.valvatia.generation.GenHandler
* @see com.valvatia.generation.GenElement
* @see IObject
* @see IXml
* @see IProperty
* @see com.valvatia.formdata.XMLBinding
*/
public interface BuilderInputs
{
	/**
	 * Each getter takes the value to use when the named input has none.
	 */
	public boolean getBoolean(String inputName, boolean defaultValue);
	public void setBoolean(String inputName, boolean value);

	public String getString(String inputName, String defaultValue);
	public void setString(String inputName, String value);

	public IXml getXml(String inputName, IXml defaultValue);
	public void setXml(String inputName, IXml value);

	/**   returns either IProperty, or Xml, depending on the Frameworks evolved state */
	public Object getObject(String inputName, Object def);
	/**  May be string, or IProperty */
	public void setObject(String inputName, Object value);

	/**
	 * Walks the input names held here.
	 */
	public Iterator<String> getIterator();

	public void removeValue(String inputName);
}
