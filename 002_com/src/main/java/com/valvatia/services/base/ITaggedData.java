package com.valvatia.services.base;

import java.util.List;

/**
 * Access to tagged data (a TaggedData tree), as services take their inputs.
 */
public interface ITaggedData
{
	public String getElementName();

	public String getText();

	public String getText(String strElementName);

	public Object getValue(String strPath);

	public String getElementTextValue(String strElementName);

	public String getExactElementText(String strElementName);

	public String getElementString(String strElementName);

	public boolean getElementBoolean(String strElementName);

	public TaggedData getElement(String strElementName);

	public TaggedData getElement(int index);

	public TaggedData getExactElement(String strElementName);

	public TaggedData getExactElement(String strElementName, int toffset);

	public ITaggedData getITaggedData(String strElementName);

	public TaggedData addElement(String elementNodeName);

	public TaggedData addElementWithText(String strElementName, String strTextValue);

	public TaggedData[] getChildrenElementNodes();

	public TaggedData[] getChildrenElementNodes(String strElementName);

	public String[] getChildrenElementTextValues(String strElementName);

	public List getElementList(String strElementName);

	public List getChildrenByName(String strElementName);

	public List findChildrenByName(String strElementName);

	public String getValueOf(String strExpression);

	public void setValueOf(String strExpression, String strValue);
}
