/*
 * Shows or hides the XML-to-JavaScript builder's editor inputs according to ConversionType and
 * WriteDirectly. initializeInputs caches three input definitions, defaults an empty ConversionType
 * to "manual", then applies visibility before delegating to the base class; processInputChange
 * reapplies it when either controlling input changes.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;

public class XmlJavaScriptConverterCoordinator extends WebAppBaseCoordinator {

	/**
	 * Null until initializeInputs runs, and showHide dereferences all three, so input changes must
	 * follow initialization.
	 */
	DynamicBuilderInputDefinition conversionType = null;
	DynamicBuilderInputDefinition markAttributes = null;
	DynamicBuilderInputDefinition textNodeProperty = null;

	public String initializeInputs(boolean isNewBuilderCall) {

		conversionType = context.findInputDefinition("ConversionType");
		String type = conversionType.getString();
		if (StringUtil.isEmpty(type)) {
			// Defaulting to "manual" keeps the Mark/TextNode inputs visible for a new builder.
			conversionType.setString("manual");
		}
		markAttributes = context.findInputDefinition("MarkAttributes");
		textNodeProperty = context.findInputDefinition("TextNodeProperty");

		showHide();
		return super.initializeInputs(isNewBuilderCall);
	}

	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		// Returns true only after re-applying visibility for these two inputs; any other change
		// returns false.
		if (changed != null && (changed.getName().equals("WriteDirectly") || changed.getName().equals("ConversionType"))) {
			showHide();
			return true;
		}
		return false;
	}

	private void showHide() {

		DynamicBuilderInputDefinition writeDirectlyInput = context.findInputDefinition("WriteDirectly");
		// A missing WriteDirectly input counts as false, so ContentType is hidden.
		boolean writeDirectly = writeDirectlyInput != null && writeDirectlyInput.getBoolean();
		safeSetVisible("ContentType", writeDirectly);
		
		// Mark/TextNode properties are hidden when ConversionType=auto
		String type = conversionType.getString();
		boolean isVisible = true;
		if ("auto".equals(type)) isVisible=false;
		markAttributes.setVisible(isVisible);
		textNodeProperty.setVisible(isVisible);

	}

}
