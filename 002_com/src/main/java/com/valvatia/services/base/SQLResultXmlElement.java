/*
 * Tagged-data XML element whose child-creation methods and newInstance build SQLResultXmlElement
 * nodes, so every child added through them, and every copy made through newInstance, keeps this
 * type. Each addChildElement overload creates the child, appends it through appendChild and
 * returns it. addChildWithText builds on the single-name overload.
 */
package com.valvatia.services.base;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.xml.XmlElement;

public class SQLResultXmlElement extends TaggedData {
	public SQLResultXmlElement() {
		super();
	}
	
	public SQLResultXmlElement(TaggedData parent, String name) {
		super(parent,name);
	}
	
	public SQLResultXmlElement(TaggedData parent, String name, String namespaceURI) {
		super(parent,name,namespaceURI);
	}
		
	public SQLResultXmlElement(String name) {
		super(name);
	}
	
	public SQLResultXmlElement(String name, String namespaceURI) {
		super(name,namespaceURI);
	}
	
	public IXml addChildElement(String name) {
		SQLResultXmlElement child = new SQLResultXmlElement(name);
		appendChild(child);
		return child;
	}
	
	public IXml addChildElement(String name, String namespaceURI) {
		SQLResultXmlElement child = new SQLResultXmlElement(name, namespaceURI);
		appendChild(child);
		return child;
	}

        public IXml addChildElement(String name, String prefix, String namespaceURI) {
		// A non-empty prefix is joined as "prefix:name"; a null or empty prefix leaves the name
		// unchanged.
		if ((prefix != null) && (prefix.length() > 0)) {
			name = StringUtil.strcat(prefix,":",name);
		}
		SQLResultXmlElement child = new SQLResultXmlElement(name,namespaceURI);
		appendChild(child);
		return child;
	}

	public IXml addChildWithText(String name , String text)
	{
		IXml child = addChildElement(name);
		child.setText(text);		
		return child;
	}

	protected XmlElement newInstance() {
		return new SQLResultXmlElement();
	}
}
