/*
 * Declares what a service schema view must answer: whether it is valid, lists of child, leaf and
 * container element names, checks for repeating data and containers, field types, the schema path,
 * and a settable element name.
 */
package com.valvatia.builders.webapp.service;

import java.util.List;

public interface ServiceSchema {

	public abstract boolean isValid();

	public abstract List<String>getChildElements(boolean recursive);
	
	public abstract List<String>getLeafElements();
	
	public abstract List<String>getContainerElements();

	public abstract boolean isRepeatingData();

	public abstract boolean isRepeatingData(String elementName);
	
	public abstract String getSchemaPath();

	public abstract String getElementName();

	public abstract void setElementName(String elementName);

	public abstract boolean isContainer(String elementName);
	
	public abstract String getFieldType(String elementName);
	
	/**
	 * @return Returns the repeatingElementName.
	 */
	public String getRepeatingElementName();
}
