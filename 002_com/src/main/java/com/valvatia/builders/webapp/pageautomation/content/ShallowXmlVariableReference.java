/*
 * Binds a leaf to part of an XML variable. The constructor splits a slash-separated path into a
 * variable name, a top node and a remaining relative path, and addAssignmentCode writes those
 * parts into a generated runtime.setXmlVariableNode call.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.generation.BuilderCall;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.WebApp;

/**
 * Provide functionality for a variable
 */
public class ShallowXmlVariableReference extends Leaf
{
	protected String variableName;
	protected String topNodeName;
	protected String pathName; // relative path within the top node.

	public ShallowXmlVariableReference(
		WebApp webApp,
		BuilderCall builderCall,
		Container parent,
		String name,
		String fullPathName)
	{
		super(webApp, builderCall, parent, name, "string");
		// Example: "orders/Order/item/qty" gives variableName "orders", topNodeName "Order" and
		// pathName "item/qty"; "orders" alone gives variableName "orders", the element's name as
		// top node and no path.
		int pos = fullPathName.indexOf('/');
		if (pos == -1) {
			//default top node based on name.
			variableName = fullPathName;
			topNodeName = name;
			pathName = null;
		} else {
			variableName = fullPathName.substring(0, pos);
			pathName = fullPathName.substring(pos+1);
			pos = pathName.indexOf('/');
			if (pos == -1) {
				topNodeName = name;
				pathName = null;
			} else {
				topNodeName = pathName.substring(0, pos);
				pathName = pathName.substring(pos+1);
			}
		}
		// The override keeps the whole unsplit path under "Variables/", not the split parts.
		dataSourceOverride = "Variables/"+fullPathName;
	}

	protected void addAssignmentCode(
		StringBuffer buffer,
		String dataRootName,
		String valueStr)
	{
		// the dataRootName is not used at this time.
		buffer.append("runtime.setXmlVariableNode(\"");
		buffer.append(variableName);
		buffer.append("\", \"");
		buffer.append(topNodeName);
		buffer.append("\", ");
		// A missing path is written as the Java literal null, not an empty string, and valueStr is
		// appended unquoted as a code expression.
		if (pathName == null) {
			buffer.append("null");
		} else {
			buffer.append('"');
			buffer.append(pathName);
			buffer.append('"');
		}
		buffer.append(", ");
		buffer.append(valueStr);
		buffer.append(");\n");
	}

	/**
	 * dataDef must be an Element or the cast throws ClassCastException; the result is built with
	 * no builder call and no parent, then copyTo is applied from the definition.
	 */
	public static ShallowXmlVariableReference createFromDataDef(DataDefinitionElement dataDef, String fullPathName) {
		Element element = (Element)dataDef;
		ShallowXmlVariableReference result = new ShallowXmlVariableReference(element.getWebApp(), null, null, element.getName(), fullPathName);
		element.copyTo(result);
		return result;
	}

}
