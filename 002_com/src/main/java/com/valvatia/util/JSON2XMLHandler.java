/*
 * Callbacks that JSONUtil fires while walking parsed JSON. The IXml returned by beginElement
 * becomes the parent for nested calls.
 */
package com.valvatia.util;

public interface JSON2XMLHandler {
	IXml beginDocument();
	
	IXml beginElement(IXml parent, String name);
	
	void endElement(IXml Element);
	
	void beginArray(IXml parent);
	
	void endArray(IXml parent);
	
	void endDocument(IXml parent);

	void beginData(IXml parent, String token);

	void endData(IXml parent);
}
