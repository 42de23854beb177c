/*
 * Keeps the attribute list editor and the custom type inputs of a Dojo form element builder in
 * line with the chosen DojoType. initializeInputs looks up the inputs, loads the attribute names
 * for the current type into the Attributes list cell editors and then applies visibility.
 * processInputChange repeats the relevant steps when DojoType or CustomDojoType changes. The
 * attribute names come from the builder's WidgetTypeInfo data.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builderutilities.CoordinatorUtils;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

public class DojoFormElementsCoordinator extends WebAppBaseCoordinator {
	/**
	 * Protected so that subclasses can reach the inputs that initializeInputs fills.
	 */
	protected InputDefinitions defs = new InputDefinitions();

	public String initializeInputs(boolean actionChanged) {
		defs.name = context.findInputDefinition("Name");
		defs.pageLocation = context.findInputDefinition("PageLocation");
		defs.dojoType = context.findInputDefinition("DojoType");
		defs.customDojoType = context.findInputDefinition("CustomDojoType");
		defs.elementName = context.findInputDefinition("ElementName");
		defs.attributes = context.findInputDefinition("Attributes");

		updateAttributeNames(); // ensure the ListInTable cell editors are up to date
		
		showHide();
        return null;
	}

	private void updateAttributeNames() {
		String dojoType = defs.dojoType.getString();
		// For Custom and CustomExtension, the type key is taken from CustomDojoType instead.
		if ("Custom".equals(dojoType) || "CustomExtension".equals(dojoType)) {
			dojoType = defs.customDojoType.getString();
		}
		String attributeNames = getAttributeNames(dojoType);
		CoordinatorUtils.updateListCellEditors(defs.attributes, "listData", attributeNames);
	}

	/**
	 * Returns the AttributeNames text of the WidgetType entry matched by dojoType, or of the entry
	 * marked Default=true when dojoType is empty. It returns an empty string when there is no
	 * WidgetTypeInfo data or no match. The type is inserted into the lookup path as it stands.
	 */
	private String getAttributeNames(String dojoType) {
		String ret = "";
		IXml info = null;
		IXml builderData = context.getBuilderDef().getBuilderDataXml("WidgetTypeInfo");
		if (builderData != null && !StringUtil.isEmpty(dojoType)) {
			info = builderData.findElement("WidgetTypeInfo/WidgetType/[DojoType = " + dojoType + "]/..");
		}
		else if (builderData != null) {
			info = builderData.findElement("WidgetTypeInfo/WidgetType/[Default=true]/..");
		}
		if (info != null) {
			ret = info.getText("AttributeNames");
		}
		return ret;
	}

	public boolean processInputChange(DynamicBuilderInputDefinition which) {
		if (defs.dojoType == which) {
			updateAttributeNames();
			showHide();
		}
		else if (defs.customDojoType == which) {
		    updateAttributeNames();
		}
		else {
		    return false;
		}
		return true;
	}
	
	private void showHide() {
		String dojoType = defs.dojoType.getString();
		boolean custom = false;
		// Only the exact value Custom shows the custom inputs, so CustomExtension keeps them
		// hidden even though its attribute names still come from CustomDojoType.
		if (StringUtil.equals(dojoType, "Custom")) {
			custom = true;
		}
		safeSetVisible("CustomDojoType", custom);
		safeSetVisible("ElementName", custom);
		safeSetVisible("AddRequires", custom);
	}
    
	static class InputDefinitions {
		com.valvatia.generation.DynamicBuilderInputDefinition name;
		com.valvatia.generation.DynamicBuilderInputDefinition pageLocation;
		com.valvatia.generation.DynamicBuilderInputDefinition dojoType;
		com.valvatia.generation.DynamicBuilderInputDefinition customDojoType;
		com.valvatia.generation.DynamicBuilderInputDefinition elementName;
		com.valvatia.generation.DynamicBuilderInputDefinition attributes;
	}

}
