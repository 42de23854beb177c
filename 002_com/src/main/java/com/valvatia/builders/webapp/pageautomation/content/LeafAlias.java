/*
 * Makes one Leaf stand in for another: nearly every getter, setter and generation call is
 * forwarded to the Leaf held in alias, so whatever is set through this object lands on the
 * underlying leaf and is seen by every other alias of it. The constructor builds the superclass
 * from the aliased leaf's web app, name and type, but under its own builder call and parent, then
 * has the leaf copy its properties in. chooseInputOutputType, getProperty, the property puts, the
 * node setters and toString also use this object's own inherited state.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.util.IXml;
import com.valvatia.webapp.FormatData;
import com.valvatia.webapp.ValidationData;

import java.util.List;
import java.util.Map;

/**
 * Alias of the Leaf class
 * Looks unfortunately complicated because every call to LeafAlias forwards
 *   the call onto the underlying Leaf (alias)
 */

public class LeafAlias
    extends Leaf
{
    /**
     * The choice is cached in this object's own inputOutputType field, not the alias's: once it
     * differs from -1 the alias is not asked again, but read-only still forces 1 on each call.
     */
    protected int chooseInputOutputType() {
	// read-only leaves are always output (1); otherwise take the alias's choice if still undefined (-1)
	if (isReadOnly)
	    inputOutputType = 1;

	else if (inputOutputType == -1)
	    inputOutputType = alias.chooseInputOutputType();

	return inputOutputType;
    }

    /**
     * Save code comes entirely from the aliased leaf with the same context, root name and suffix;
     * this object adds none of its own.
     */
    public boolean addDataSaveCode(CodeGenerationContext context,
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
     * Lookup order is this object's local map, then the alias's local map, then, unless the key is
     * in localOnlyProperties, properties inherited from this object's parent and then from the
     * alias's parent. For example, a key set only on the alias's parent container is found in the
     * last step.
     */
    public Object getProperty(String key) {
        Object result = null;
        if (localProperties != null) 
            result = localProperties.get(key);

        // see if this has been overridden on the direct alias (not the parent)

        if (result == null) {
	    // Only the alias's local map is read here, not alias.getProperty, so the alias's parent
	    // chain is walked below and only for inheritable keys.
	    Map local = alias.getLocalProperties();
	    if (local != null)
		result = local.get(key);
	}

        // see if the alias has an inherited property
            
	if (! localOnlyProperties.contains(key)) {
	    // This object's own parent is asked before the original leaf's parent, so a value
	    // inherited where the alias is placed wins over one inherited where the leaf lives.
	    if (result == null && parent != null)
		result = parent.getInheritedProperty(key);

	    if (result == null) {
		// This local variable shadows the parent field; it holds the original leaf's parent, not
		// this object's.
		Element parent = alias.getParent();
		if (parent != null)
		    result = parent.getInheritedProperty(key);
	    }
	}
            
        // Null when none of the four sources holds the key.
        return result;
    }

    /**
     * Writing to both maps means the first lookup step in getProperty finds the value here, and
     * other aliases of the same leaf find it through their second step.
     */
    public void putLocalProperty(String key, Object value) {
	super.putLocalProperty(key, value);
	alias.putLocalProperty(key, value);
    }

    /**
     * Stored both here and on the aliased leaf, so a later getProperty on either object sees the
     * value.
     */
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

    public  void setDisplayMode(int mode) {
	alias.setDisplayMode(mode);
    }

    public void setIsRepeated(boolean repeated) {
	alias.setIsRepeated(repeated);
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
     * The node setters keep the same node both in this object's own fields and on the alias, so
     * code that reads either object's field directly sees the same node.
     */
    public void setNode(IXml m) {
	node = m;
	alias.setNode(m);
    }
	    
    public void setLabelNode(IXml m) {
	labelNode = m;
	alias.setLabelNode(m);
    }

    public void setValidateErrorNode(IXml m) {
	validateErrorNode = m;
	alias.setValidateErrorNode(m);
    }

    public void setWrappingNode(IXml m) {
	wrappingNode = m;
	alias.setWrappingNode(m);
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

    public boolean generateJSP(GenContext genContext, String nameMorphSuffix) {
	return alias.generateJSP(genContext, nameMorphSuffix);
    }

    /**
     * Prefixes the superclass text, which is built from this object's own state, not the alias's.
     */
    public String toString() {
	return "Leaf Alias " + super.toString();
    }

    protected void addAssignmentCode(StringBuffer buffer, String dataRootName, String valueStr) {
	alias.addAssignmentCode(buffer, dataRootName, valueStr);
    }

    /**
     * Assigned once in the constructor and never changed in this class; a null leaf passed to the
     * constructor fails at l.getWebApp() before this field is set.
     */
    private Leaf alias;

    public Leaf getAlias(){
        return alias;
    }

    /**
     * alias is assigned before copyPropertiesTo runs, because if that call reaches putProperty or
     * putLocalProperty on this object, those overrides dereference alias.
     */
    public LeafAlias(Leaf l, BuilderCall call, Container parent) {
	super(l.getWebApp(), call, parent, l.getName(), l.getType());
	alias = l;
	l.copyPropertiesTo(this);
    }

    /**
     * The final forwarders from here on cannot be overridden, so subclasses always reach the
     * aliased leaf for these values.
     */
    public final PageElementBuilderAPI getPageElementBuilderAPI() {
	return alias.getPageElementBuilderAPI();
    }

    public final BuilderInputs getPageElementBuilderInputs() {
	return alias.getPageElementBuilderInputs();
    }

    public final List getEnumerationValues() {
	return alias.getEnumerationValues();
    }

    public final void setEnumerationValues(List vals) {
	alias.setEnumerationValues(vals);
    }

    /**
     * Reads the aliased leaf's value, not the field that chooseInputOutputType fills in on this
     * object, so the two may differ.
     */
    public final int getInputOutputType() {
	return alias.getInputOutputType();
    }

    public final boolean getIsReadOnly() {
	return alias.getIsReadOnly();
    }

    public final void setIsReadOnly(boolean val) {
	alias.setIsReadOnly(val);
    }

    public final int getInternalControlType() {
	return alias.getInternalControlType();
    }

    public final void setControlType(int val) {
	alias.setControlType(val);
    }

    public final int getEnumOptions() {
	return alias.getEnumOptions();
    }

    public final void setEnumOptions(int val) {
	alias.setEnumOptions(val);
    }

    public final String getInitialValue() {
	return alias.getInitialValue();
    }

    public final void setInitialValue(String val) {
	alias.setInitialValue(val);
    }

    public final boolean getIsSpecialCounter() {
	return alias.getIsSpecialCounter();
    }

    public boolean getIsKeyField() {
	return alias.getIsKeyField();
    }

    public void setIsKeyField(boolean val) {
	alias.setIsKeyField(val);
    }

    public void tagNodes(GenElement genElement, String attrName) {
	alias.tagNodes(genElement, attrName);
    }

    public void addModifierBuilder(IXml node,
				   boolean forDataEntry, boolean forDisplay) {
	alias.addModifierBuilder(node, forDataEntry, forDisplay);
    }

    public void addModifierBuilder(IXml node) {
	alias.addModifierBuilder(node);
    }

    /**
     * Choosing and locking the control type happen on the aliased leaf, so the locked choice is
     * shared by every alias of it.
     */
    public int chooseAndLockControlType() {
	return alias.chooseAndLockControlType();
    }

    protected int chooseControlType() {
	return alias.chooseControlType();
    }

    public String chooseControlTypeText() {
	return alias.chooseControlTypeText();
    }

    public int chooseEnumerationOptions() {
	return alias.chooseEnumerationOptions();
    }

    public BuilderInputs getControlBuilderInputs() {
	return alias.getControlBuilderInputs();
    }

    public String getControlType() {
	return alias.getControlType();
    }

    public BuilderInputs getDataEntryBuilderInputs() {
	return alias.getDataEntryBuilderInputs();
    }

    public String getDataEntryControlType() {
	return alias.getDataEntryControlType();
    }

    public BuilderInputs getDisplayBuilderInputs() {
	return alias.getDisplayBuilderInputs();
    }

    public String getDisplayControlType() {
	return alias.getDisplayControlType();
    }

    public FormatData getFormatData() {
	return alias.getFormatData();
    }

    public ValidationData getValidationData() {
	return alias.getValidationData();
    }

    public boolean hasInputFields() {
	return alias.hasInputFields();
    }

    public boolean hasValidatedInputFields() {
	return alias.hasValidatedInputFields();
    }

    public boolean hasValidation() {
	return alias.hasValidation();
    }

    public void setControl(String controlID, BuilderInputs inputs) {
	alias.setControl(controlID, inputs);
    }

    public void setControlType(String builderDefID) {
	alias.setControlType(builderDefID);
    }

    public void setDataEntryControl(String controlID, BuilderInputs inputs) {
	alias.setDataEntryControl(controlID, inputs);
    }

    public void setDataEntryControlType(String builderDefID) {
	alias.setDataEntryControlType(builderDefID);
    }

    public void setDisplayControl(String controlID, BuilderInputs inputs) {
	alias.setDisplayControl(controlID, inputs);
    }

    public void setDisplayControlType(String builderDefID) {
	alias.setDisplayControlType(builderDefID);
    }

    public void setFormatterInfo(String formatName, String formatterAPIID, String formatterInputsStr, String translatorAPIID, String translatorInputsStr, String validatorAPIID, String validatorInputsStr) {
	alias.setFormatterInfo(formatName, formatterAPIID, formatterInputsStr, translatorAPIID, translatorInputsStr, validatorAPIID, validatorInputsStr);
    }

    public void setFormatterInfo(String formatName, String formatterInputsStr, String translatorInputsStr, String validatorInputsStr) {
	alias.setFormatterInfo(formatName, formatterInputsStr, translatorInputsStr, validatorInputsStr);
    }

    public void setIsRequired(boolean required) {
	alias.setIsRequired(required);
    }

    public void setIsSpecialCounter(boolean val) {
	alias.setIsSpecialCounter(val);
    }

    public void setPageElementBuilder(String builderDefID, BuilderInputs inputs) {
	alias.setPageElementBuilder(builderDefID, inputs);
    }

    public void setPageElementBuilderAPI(PageElementBuilderAPI api) {
	alias.setPageElementBuilderAPI(api);
    }

    /**
     * Type information is refreshed on the aliased leaf, whose type getType also returns.
     */
    protected void updateTypeInfo() {
	alias.updateTypeInfo();
    }

    public void setInputOutputType(int type) {
	alias.setInputOutputType(type);
    }

    public String getAlternatePageMatch() {
	return alias.getAlternatePageMatch();
    }

    /**
     * Like the other setters, this changes the aliased leaf, so every alias of it sees the new
     * value.
     */
    public void setAlternatePageMatch(String alt) {
	alias.setAlternatePageMatch(alt);
    }


}
