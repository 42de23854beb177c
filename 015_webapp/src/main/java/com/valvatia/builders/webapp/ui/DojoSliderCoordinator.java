/*
 * Adds top and bottom rule and label settings to the Dojo form element coordinator it extends.
 * initializeInputs looks up the slider inputs, applies their visibility, runs the parent's
 * initialization and finally forces CustomDojoType visible. processInputChange handles the two
 * label type inputs here and passes every other input to the parent. Each side is driven by its
 * own label type: none hides everything on that side, custom shows the custom label list, and
 * other values show the label count.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.generation.DynamicBuilderInputDefinition;

public class DojoSliderCoordinator extends DojoFormElementsCoordinator {
	/**
	 * Private and of this class's own InputDefinitions type, so it hides the parent's defs field;
	 * the parent's methods still use the parent's inputs.
	 */
	private InputDefinitions defs = new InputDefinitions();

	public String initializeInputs(boolean actionChanged) {
		defs.topLabelType = context.findInputDefinition("TopLabelType");
		defs.topLabelCount = context.findInputDefinition("TopLabelCount");
		defs.topLabelFormat = context.findInputDefinition("TopLabelFormat");
		defs.topCustomLabels = context.findInputDefinition("TopCustomLabels");
		defs.topRuleSize = context.findInputDefinition("TopRuleSize");
		defs.topRuleStyle = context.findInputDefinition("TopRuleStyle");
		defs.topLabelSize = context.findInputDefinition("TopLabelSize");
		defs.topLabelStyle = context.findInputDefinition("TopLabelStyle");
		defs.bottomLabelType = context.findInputDefinition("BottomLabelType");
		defs.bottomLabelCount = context.findInputDefinition("BottomLabelCount");
		defs.bottomLabelFormat = context.findInputDefinition("BottomLabelFormat");
		defs.bottomCustomLabels = context.findInputDefinition("BottomCustomLabels");
		defs.bottomRuleSize = context.findInputDefinition("BottomRuleSize");
		defs.bottomRuleStyle = context.findInputDefinition("BottomRuleStyle");
		defs.bottomLabelSize = context.findInputDefinition("BottomLabelSize");
		defs.bottomLabelStyle = context.findInputDefinition("BottomLabelStyle");
		// The slider showHide sets only the label and rule inputs, and the parent's pass touches
		// only CustomDojoType, ElementName and AddRequires, so the two do not undo each other.
		showHide();
		// Must run before the line below, because the parent's showHide hides CustomDojoType
		// unless DojoType is exactly Custom.
		String ret = super.initializeInputs(actionChanged);
		safeSetVisible("CustomDojoType", true); // Just safe never set this invisible
		return ret;
	}

	public boolean processInputChange(DynamicBuilderInputDefinition which) {
		if (which == defs.topLabelType
			|| which == defs.bottomLabelType) {
			showHide();
		}
		else {
			// DojoType and CustomDojoType reach the parent here, which refreshes the attribute
			// names and its own visibility.
			return super.processInputChange(which);
		}
		return true;
	}

	/**
	 * Applies the same rules to the top side and then to the bottom side. Example: numeric shows
	 * count, format, rule size and style, and label size and style, and hides custom labels; a
	 * null or unknown type shows the count but hides the format, since only numeric shows it.
	 */
	private void showHide() {
		String value = defs.topLabelType.getString();
		if ("none".equals(value)) {
			safeSetVisible("TopLabelCount", false);
			safeSetVisible("TopLabelFormat", false);
			safeSetVisible("TopCustomLabels", false);
			safeSetVisible("TopRuleSize", false);
			safeSetVisible("TopRuleStyle", false);
			safeSetVisible("TopLabelSize", false);
			safeSetVisible("TopLabelStyle", false);
		}
		else {
			safeSetVisible("TopRuleSize", true);
			safeSetVisible("TopRuleStyle", true);
			safeSetVisible("TopLabelSize", true);
			safeSetVisible("TopLabelStyle", true);
			// custom swaps the count and format inputs for the custom label list.
			if ("custom".equals(value)) {
				safeSetVisible("TopLabelCount", false);
				safeSetVisible("TopLabelFormat", false);
				safeSetVisible("TopCustomLabels", true);
			}
			else {
				safeSetVisible("TopLabelCount", true);
				safeSetVisible("TopLabelFormat", "numeric".equals(value));
				safeSetVisible("TopCustomLabels", false);
			}
		}
		value = defs.bottomLabelType.getString();
		if ("none".equals(value)) {
			safeSetVisible("BottomLabelCount", false);
			safeSetVisible("BottomLabelFormat", false);
			safeSetVisible("BottomCustomLabels", false);
			safeSetVisible("BottomRuleSize", false);
			safeSetVisible("BottomRuleStyle", false);
			safeSetVisible("BottomLabelSize", false);
			safeSetVisible("BottomLabelStyle", false);
		}
		else {
			safeSetVisible("BottomRuleSize", true);
			safeSetVisible("BottomRuleStyle", true);
			safeSetVisible("BottomLabelSize", true);
			safeSetVisible("BottomLabelStyle", true);
			if ("custom".equals(value)) {
				safeSetVisible("BottomLabelCount", false);
				safeSetVisible("BottomLabelFormat", false);
				safeSetVisible("BottomCustomLabels", true);
			}
			else {
				safeSetVisible("BottomLabelCount", true);
				safeSetVisible("BottomLabelFormat", "numeric".equals(value));
				safeSetVisible("BottomCustomLabels", false);
			}
		}
	}

	static class InputDefinitions {
		com.valvatia.generation.DynamicBuilderInputDefinition topLabelType;
		com.valvatia.generation.DynamicBuilderInputDefinition topLabelCount;
		com.valvatia.generation.DynamicBuilderInputDefinition topLabelFormat;
		com.valvatia.generation.DynamicBuilderInputDefinition topCustomLabels;
		com.valvatia.generation.DynamicBuilderInputDefinition topRuleSize;
		com.valvatia.generation.DynamicBuilderInputDefinition topRuleStyle;
		com.valvatia.generation.DynamicBuilderInputDefinition topLabelSize;
		com.valvatia.generation.DynamicBuilderInputDefinition topLabelStyle;
		com.valvatia.generation.DynamicBuilderInputDefinition bottomLabelType;
		com.valvatia.generation.DynamicBuilderInputDefinition bottomLabelCount;
		com.valvatia.generation.DynamicBuilderInputDefinition bottomLabelFormat;
		com.valvatia.generation.DynamicBuilderInputDefinition bottomCustomLabels;
		com.valvatia.generation.DynamicBuilderInputDefinition bottomRuleSize;
		com.valvatia.generation.DynamicBuilderInputDefinition bottomRuleStyle;
		com.valvatia.generation.DynamicBuilderInputDefinition bottomLabelSize;
		com.valvatia.generation.DynamicBuilderInputDefinition bottomLabelStyle;
	}

}
