/*
 * Builds a tree under a root named Results. Each key becomes a child element and each scalar
 * becomes text added to it; the other callbacks do nothing.
 */
package com.valvatia.util;

public class JSON2XMLHandlerImpl implements JSON2XMLHandler {

	public IXml beginDocument() {
		return XmlUtil.create("Results");
	}

	public void endDocument(IXml results) {
	}

	public IXml beginElement(IXml parent, String name) {
		return parent.addChildElement(name);
	}

	public void endElement(IXml element) {
	}
	
	public void beginArray(IXml parent) {
	}

	public void endArray(IXml parent) {
	}

	public void beginData(IXml parent, String value) {
		parent.addText(value);
	}

	public void endData(IXml parent) {
	}
}
