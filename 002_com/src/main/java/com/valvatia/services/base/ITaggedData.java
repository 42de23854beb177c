/*
 * Declares access to a tree of tagged elements. Text, strings, booleans and objects are read by
 * element name or path, child elements are listed or found by name, and values are read or written
 * through expressions. Lookups hand back concrete TaggedData nodes, while getITaggedData returns
 * another view through this interface.
 */
package com.valvatia.services.base;

import java.util.List;

/**
 * Access to tagged data (a TaggedData tree, or a TaggedDataRefsHolder over several), as
 * services take their inputs.
 */
public interface ITaggedData
{
	public String getElementName();

	public String getText(String strElementName);

	public Object getValue(String strPath);

	public String getElementTextValue(String strElementName);

	public String getExactElementText(String strElementName);

	public String getElementString(String strElementName);

	public boolean getElementBoolean(String strElementName);

	public TaggedData getElement(String strElementName);

	public TaggedData getExactElement(String strElementName);

	public TaggedData getExactElement(String strElementName, int toffset);

	public ITaggedData getITaggedData(String strElementName);

	public TaggedData addElement(String elementNodeName);

	public TaggedData[] getChildrenElementNodes();

	public String[] getChildrenElementTextValues(String strElementName);

	/**
	 * These List results are raw, so callers must cast their elements.
	 */
	public List getElementList(String strElementName);

	public List getChildrenByName(String strElementName);

	public List findChildrenByName(String strElementName);

	public String getValueOf(String strExpression);

	public String getValueOf(String strExpression, int offset);

	/**
	 * Together with addElement, the only member that changes the data.
	 */
	public void setValueOf(String strExpression, String strValue);
}
