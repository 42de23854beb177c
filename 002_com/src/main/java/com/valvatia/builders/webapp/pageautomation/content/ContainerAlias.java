/*
 * Makes a second Container stand in for an existing one. The constructor borrows the wrapped
 * container's web app, name, type and schema path and copies its properties onto the new object.
 * After that, nearly every getter, setter and code-generation method is forwarded to the wrapped
 * container, so most state lives there and a change made through either object is seen through
 * both. The exceptions are property lookup, which merges both objects' properties and both parent
 * chains, and node and property writes, which update both sides. Child lookup is the other
 * exception: it checks this object's own children before the wrapped container's.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenElement;
import com.valvatia.util.IXml;

import java.util.Map;

public class ContainerAlias extends Container {

	/**
	 * The wrapped container that receives every forwarded call; it is assigned once in the
	 * constructor and never replaced.
	 */
	private Container alias;
	
	/**
	 * Returns the wrapped container rather than this alias, for callers that need the object
	 * actually holding the forwarded state.
	 */
	public Container getRealContainer() {
		return alias;
	}
	
	/**
	 * The wrapped container must be non-null, because its getters are read for super() before the
	 * field is assigned. Properties are copied only once super() has set up this object.
	 */
	public ContainerAlias(Container alias, BuilderCall builderCall, Container parent) {
		super(alias.getWebApp(), builderCall, parent, alias.getName(), alias.getType(), alias.getSchemaPath());
		this.alias = alias;
		alias.copyPropertiesTo(this);
	}

	public String getRepeatingParentDataSourceString() {
		return alias.getRepeatingParentDataSourceString();
	}

	/**
	 * Save code comes entirely from the wrapped container, so the alias contributes nothing of its
	 * own to the buffer.
	 */
	public boolean addDataSaveCode(CodeGenerationContext context, String dataRootName, String requestInputsSuffix) {
		return alias.addDataSaveCode(context, dataRootName, requestInputsSuffix);
	}

	public String getAppliedDataSourceString() {
		return alias.getAppliedDataSourceString();
	}

	public String getDataSourceString() {
		return alias.getDataSourceString();
	}

	/**
	 * Returns the first non-null value from four places in order: this alias's local properties,
	 * then the wrapped container's local properties. Unless the key is local-only, it then asks
	 * this alias's parent chain and finally the wrapped container's parent chain. For example, a
	 * key missing here but set locally on the wrapped container is returned without asking either
	 * parent. A local-only key found in neither map yields null.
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
	 * Writing to both objects means a later lookup from either side, or through the forwarding
	 * getters, sees the same value.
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

	protected void addQualifiedName(IXml node, String nameExt, int nameLevel) {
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

	/**
	 * The node is kept in this alias's own field as well as on the wrapped container, so code
	 * reading the inherited field directly gets the same node.
	 */
	public void setNode(IXml node) {
		this.node = node;
		alias.setNode(node);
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
	
	/**
	 * Prefixes the superclass text for this object so an alias can be told apart from the
	 * container it wraps.
	 */
	public String toString() {
		return "Container Alias " +super.toString();
	}

	public void addCodeToCallUserDeleteByKeyMethod(StringBuffer buffer, String deleteMethodName, String keyColumnName, String nodeName) {
		alias.addCodeToCallUserDeleteByKeyMethod(buffer, deleteMethodName, keyColumnName, nodeName);
	}

	public void addCodeToRefreshPagingAsst(StringBuffer buffer) {
		alias.addCodeToRefreshPagingAsst(buffer);
	}

	protected void addMethodForAddRow() {
		alias.addMethodForAddRow();
	}

	protected void addMethodForRemoveRow() {
		alias.addMethodForRemoveRow();
	}

	protected void addMethodsForAddAndRemoveRow() {
		alias.addMethodsForAddAndRemoveRow();
	}

	/**
	 * Choosing and locking happen on the wrapped container, so the mode later read through
	 * getDisplayMode is the wrapped container's.
	 */
	protected int chooseAndLockDisplayMode() {
		return alias.chooseAndLockDisplayMode();
	}

	protected int chooseDisplayMode() {
		return alias.chooseDisplayMode();
	}

	public String getDataPagingPageSize() {
		return alias.getDataPagingPageSize();
	}

	public String getDeleteMethodName() {
		return alias.getDeleteMethodName();
	}

	protected String getExternalPagingAssistantName() {
		return alias.getExternalPagingAssistantName();
	}

	public String getPagingAssistantName() {
		return alias.getPagingAssistantName();
	}

	public String getSchemaPath() {
		return alias.getSchemaPath();
	}

	public boolean hasInputFields() {
		return alias.hasInputFields();
	}

	public boolean hasSummaryChildren() {
		return alias.hasSummaryChildren();
	}

	public boolean hasValidatedInputFields() {
		return alias.hasValidatedInputFields();
	}

	public boolean needsEmptyDataHTML() {
		return alias.needsEmptyDataHTML();
	}

	public void setCounterVarName(String name) {
		alias.setCounterVarName(name);
	}

	public String getCounterVarName() {
		return alias.getCounterVarName();
	}

	public void setDataPagingPageSize(String pagingPageSize) {
		alias.setDataPagingPageSize(pagingPageSize);
	}

	protected void setPageType(String type) {
		alias.setPageType(type);
	}

	/**
	 * Children attached directly to this alias take precedence. The wrapped container's children
	 * are searched only when none of them matches, so a name present in both resolves to this
	 * alias's child.
	 */
	public Element findChild(String name) {
		Element result = super.findChild(name);
		if (result == null) {
			result = alias.findChild(name);
		}
		return result;
	}

}
