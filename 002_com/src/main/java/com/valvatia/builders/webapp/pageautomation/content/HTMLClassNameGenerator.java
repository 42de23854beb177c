/*
 * Maps role keys such as label or table row to HTML class names, falling back to a parent
 * generator for keys it does not define. It also writes the chosen name into an XML node's class
 * attribute. A name set on a child overrides the parent's without changing it.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class HTMLClassNameGenerator 
{
	
	public static final String KEY_LABEL = "label";	
	public static final String KEY_SECTIONLABEL = "sectionLabel";
	public static final String KEY_OUTPUTDATA = "outputData";
	public static final String KEY_TABLE = "entireTable";
	public static final String KEY_TABLEHEAD = "tableHead";
	public static final String KEY_TABLEROW = "tableRow";
	public static final String KEY_TABLEROWEVEN = "tableRowEven";
	public static final String KEY_TABLEROWODD = "tableRowOdd";
	public static final String KEY_TEXTINPUT = "textInput";
	public static final String KEY_SELECT = "select";
	public static final String KEY_REQUIRED = "required";
	public static final String KEY_ERRORMESSAGE = "errorMessage";
	
	protected HTMLClassNameGenerator parent = null;
	public HTMLClassNameGenerator getParent() {
		return parent;
	}

	public void setParent(HTMLClassNameGenerator parent) {
		this.parent = parent;
	}

	private HashMap map = new HashMap();
	
	/**
	 * With true, each listed key maps to its own text, for example "label" to "label". With false,
	 * the map starts empty and every lookup goes to the parent.
	 */
	public HTMLClassNameGenerator(boolean startWithValues) {
		if (startWithValues) {
			map.put(KEY_LABEL, KEY_LABEL);
			map.put(KEY_SECTIONLABEL, KEY_SECTIONLABEL);
			map.put(KEY_OUTPUTDATA, KEY_OUTPUTDATA);
			map.put(KEY_TABLE, KEY_TABLE);
			map.put(KEY_TABLEHEAD, KEY_TABLEHEAD);
			map.put(KEY_TABLEROWEVEN, KEY_TABLEROWEVEN);
			map.put(KEY_TABLEROWODD, KEY_TABLEROWODD);
			map.put(KEY_TEXTINPUT, KEY_TEXTINPUT);
			map.put(KEY_SELECT, KEY_SELECT);
			map.put(KEY_REQUIRED, KEY_REQUIRED);
			map.put(KEY_ERRORMESSAGE, KEY_ERRORMESSAGE);
		}
	}
	public HTMLClassNameGenerator() {
		this(true);
	}
	private HTMLClassNameGenerator(Map map) {
		this.map.putAll(map);
	}
	
	/**
	 * A non-empty class attribute already on the node is left as it is. Nothing is written when no
	 * generator in the chain knows the key.
	 */
	public void addClassName(IXml node, String key) {
		String name = node.getAttribute("class");
		if (name == null || name.length() == 0) {
			name = getClassName(key);
			if (name != null) node.setAttribute("class", name);
		}
	}
	public String getClassName(String key) {
		String result = (String) map.get(key);
		if (result == null && parent != null) result = parent.getClassName(key);
		return result;
	}
	
	/**
	 * Joins the odd and even row classes with a comma, giving "tableRowOdd,tableRowEven" with the
	 * default values. Returns null if either one is missing or empty.
	 */
	public String getOddEvenText() {
		String result = null;
		String odd = getClassName(KEY_TABLEROWODD);
		String even = getClassName(KEY_TABLEROWEVEN);
		if (odd != null && odd.length() != 0 && even != null && even.length() != 0)
			result = StringUtil.strcat(odd, ",", even);
		return result;
	}
	
	/**
	 * Putting null does not hide a parent value: lookup treats null as absent and asks the parent.
	 */
	public void setClassName(String key, String value) {
		map.put(key, value);
	}
	
	/**
	 * The copy gets this map's entries but no parent, so keys defined only higher up are not found
	 * through it.
	 */
	public Object clone() {
		return new HTMLClassNameGenerator(map);
	}
	
}
