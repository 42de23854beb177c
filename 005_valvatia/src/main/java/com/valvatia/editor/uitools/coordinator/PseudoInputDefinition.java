/*
 * An input definition whose value lives in an XML data node instead of a plain object: reads
 * return the node's text, and writes either set that text or replace the node. The profile entry
 * is read from the data node at construction. If no node exists, one named "node" is created on
 * first access.
 */
package com.valvatia.editor.uitools.coordinator;

import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.implementation.XmlEditorUtil;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

public class PseudoInputDefinition extends ProfileableEntityProxy implements DynamicBuilderInputDefinition {
	IXml node;
	public PseudoInputDefinition(DynamicBuilderInputDefinition base, IXml editorNode, String name,
		String prompt, int profileType, String helpText, boolean isRequired, IXml dataNode) {
		super(editorNode, name, prompt, profileType, XmlEditorUtil.getProfileEntry(dataNode), helpText, isRequired);
		node = dataNode;
	}
	
	/**
	 * Returns the node's text, not the node, so getObject and getXml give different kinds of
	 * value.
	 */
	public Object getObject() {
		ensureNode();
		return node.getText();
	}
	public String getString() {
		ensureNode();
		return node.getText();
	}
	private void ensureNode() {
		if (node == null) {
			node = XmlUtil.create("node");
		}
	}
	public void setString(String text) {
		ensureNode();
		node.setText(text);
	}
	public IXml getXml() {
		ensureNode();
		return node;
	}
	/**
	 * An IXml replaces the node; any other value is stored as its string form, so 5 becomes "5"
	 * and null becomes "null".
	 */
	public void setObject(Object value) {
		if (value instanceof IXml) {
			this.node = (IXml)value;
		} else {
			setString(""+value);  // non-XML values are stored as text
		}
	}
	public void setXml(IXml value) {
		node = value;
	}
	public void setBoolean(boolean value) {
		// persist booleans as strings
		setString(value ? "true" : "false");
	}

}
