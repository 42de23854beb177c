package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

public class ContextualMenuScriptHelper {

	/**
	 * Builds a JavaScript array literal from the menu's child elements, e.g. [ { isSeparator: true
	 * }, { text: "Open", attrs: { href: "x" } }]. Every item must have a Type. Non-separator items
	 * must have an Action element. Item text is escaped for the string literal; only double quotes
	 * inside attribute values are escaped.
	 */
	public static String getMenuJSON(IXml menu) {

		String code = "[";
		String rowSep = "";
		for ( IXml item = menu.getFirstChildElement(); item != null; item = item.getNextSiblingElement()) {
			code = code + rowSep + " {";
			if ( item.getText("Type").equalsIgnoreCase("Separator")) {
				code = code + " isSeparator: true";
			}
			else {
				String text = StringUtil.replace(StringUtil.replace(String.valueOf(item.getText("Text")), "\\", "\\\\"), "\"", "\\\"");
				text = StringUtil.replace(StringUtil.replace(text, "\r", "\\r"), "\n", "\\n");
				code = code + " text: \"" + text + "\", attrs: { ";
				IXml action = item.findElement("Action");
				String attrSep = " ";
				for ( IXml attr = action.getFirstChildElement(); attr != null; attr = attr.getNextSiblingElement()) {
					String name = attr.getAttribute("name");
					String value = attr.getAttribute("value");
					value = StringUtil.replace(value, "\"", "\\\"");
					code = code + attrSep + name + ": \"" + value + "\"";
					attrSep = ", ";
				}
				code = code + " }";
			}
			code = code + " }";
			rowSep = ",";
		}
		code = code + "]";
		
		return code;
	}
}
