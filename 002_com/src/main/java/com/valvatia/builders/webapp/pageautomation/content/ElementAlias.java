/*
 * Makes one Element stand in for another, forwarding nearly every getter, setter and generation
 * call to the wrapped element. Both objects therefore share one set of labels, display settings,
 * data source and builder call. Unlike the container alias, the constructor copies no properties;
 * instead each lookup falls back to the wrapped element's local properties and parent chain.
 * Property writes, the node, the label node and the validation error node are stored on both
 * objects, so fields read directly stay in step.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenElement;
import com.valvatia.util.IXml;

import java.util.Map;

abstract public class ElementAlias extends Element {

	/**
	 * The wrapped element that receives forwarded calls; assigned once in the constructor.
	 */
	Element alias;
	/**
	 * The wrapped element must be non-null, because its web app, name and type are read for
	 * super() before the field is assigned.
	 */
	protected ElementAlias(Element alias, BuilderCall builderCall, Container parent) {
		super(alias.getWebApp(), builderCall, parent, alias.getName(), alias.getType());
		this.alias = alias;
	}
	public boolean addDataSaveCode(
		CodeGenerationContext context,
		String dataRootName,
		String requestInputsSuffix) {
		return alias.addDataSaveCode(context, dataRootName, requestInputsSuffix);
	}
	public String getAppliedDataSourceString() {
		return alias.getAppliedDataSourceString();
	}
	public String getDataSourceString() {
		return alias.getDataSourceString();
	}
	/**
	 * Checks four places and returns the first non-null value: this object's local map, then the
	 * wrapped element's local map. For keys not marked local-only, it then checks this object's
	 * parent chain and finally the wrapped element's parent chain. A value put only on the wrapped
	 * element is thus visible here, while a key found nowhere returns null.
	 */
	public Object getProperty(String key) {
		Object result = null;
	
		if (localProperties != null) result = localProperties.get(key);
		if (result == null) {
			Map aliasProps = alias.getLocalProperties();
			if (aliasProps != null) result = aliasProps.get(key);
		}
		if (!localOnlyProperties.contains(key)) {
			if (result == null && parent != null) result = parent.getInheritedProperty(key);
			if (result == null) {
				Element aliasParent = alias.getParent();
				if (aliasParent != null) result = aliasParent.getInheritedProperty(key);
			}
		}
		return result; 
	}
	
	/**
	 * Writing to both keeps this object's own map, which is checked first on lookup, in step with
	 * the wrapped element.
	 */
	public void putLocalProperty(String key, Object value) {
		super.putLocalProperty(key, value);
		alias.putLocalProperty(key, value);
	}

	public void putProperty(String key, Object value) {
		super.putProperty(key, value);
		alias.putProperty(key, value);
	}

	public void addElementReferencing(GenElement genElement) {
		alias.addElementReferencing(genElement);
	}
	protected void addError(String message) {
		alias.addError(message);
	}
	protected void addQualifiedName(
		IXml node,
		String nameExt,
		int nameLevel) {
		alias.addQualifiedName(node, nameExt, nameLevel);
	}
	protected void addTag(IXml node, String tag) {
		alias.addTag(node, tag);
	}
	public String bestReadableName() {
		return alias.bestReadableName();
	}
	public DataSourceManager getDataSourceManager() {
		return alias.getDataSourceManager();
	}
	public String getDataSourceOverride() {
		return alias.getDataSourceOverride();
	}
	public String getDescription() {
		return alias.getDescription();
	}
	public int getDisplayMode() {
		return alias.getDisplayMode();
	}
	protected DataSourceManager getDSM_NullOK() {
		return alias.getDSM_NullOK();
	}
	public boolean getIsRequired() {
		return alias.getIsRequired();
	}
	public String getLabel() {
		return alias.getLabel();
	}
	public int getMaxOccurs() {
		return alias.getMaxOccurs();
	}
	public int getMinOccurs() {
		return alias.getMinOccurs();
	}
	protected String getQualifiedName(String nameExt) {
		return alias.getQualifiedName(nameExt);
	}
	public RuntimeAgent getRuntimeAgent() {
		return alias.getRuntimeAgent();
	}
	public String getShortLabel() {
		return alias.getShortLabel();
	}
	public String getUntranslatedLabel() {
		return alias.getUntranslatedLabel();
	}
	public boolean isRepeated() {
		return alias.isRepeated();
	}
	public void setDataSourceOverride(String dataSourceOverride) {
		alias.setDataSourceOverride(dataSourceOverride);
	}
	public void setDefaultLabel(String label) {
		alias.setDefaultLabel(label);
	}
	public void setDescription(String desc) {
		alias.setDescription(desc);
	}
	public void setDisplayMode(int mode) {
		alias.setDisplayMode(mode);
	}
	public void setIsRepeated(boolean isRepeated) {
		alias.setIsRepeated(isRepeated);
	}
	public void setLabel(String label) {
		alias.setLabel(label);
	}
	public void setMaxOccurs(int maxOccurs) {
		alias.setMaxOccurs(maxOccurs);
	}
	public void setMinOccurs(int minOccurs) {
		alias.setMinOccurs(minOccurs);
	}
	public void setShortLabel(String sl) {
		alias.setShortLabel(sl);
	}
	public void setNode(IXml node) {
		this.node = node;
		alias.setNode(node);
	}
	/**
	 * Like setNode, the value is kept on both sides so the inherited field and the wrapped element
	 * agree.
	 */
	public void setLabelNode(IXml node) {
		this.labelNode = node;
		alias.setLabelNode(node);
	}
	public void setValidateErrorNode(IXml node) {
		this.validateErrorNode = node;
		alias.setValidateErrorNode(node);
	}
	public BuilderCall getBuilderCall() {
		return alias.getBuilderCall();
	}
	public void setBuilderCall(BuilderCall bc) {
		alias.setBuilderCall(bc);
	}
	public String getType() {
		return alias.getType();
	}
	public void setType(String type) {
		alias.setType(type);
	}
}
