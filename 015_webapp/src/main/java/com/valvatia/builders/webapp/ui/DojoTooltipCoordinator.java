/*
 * Switches a tooltip builder between fixed text and an action-driven tooltip. initializeInputs
 * looks up the inputs and applies visibility from TooltipType. processInputChange reapplies it
 * when TooltipType changes and passes TooltipAction changes to the inherited handleActionChange,
 * returning its result.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.generation.DynamicBuilderInputDefinition;

public class DojoTooltipCoordinator extends ActionBuilderCoordinator {
	InputDefinitions defs = new InputDefinitions();

	public String initializeInputs(boolean actionChanged) {
		defs.name = context.findInputDefinition("Name");
		defs.tooltipType = context.findInputDefinition("TooltipType");
		defs.tooltipText = context.findInputDefinition("TooltipText");
		defs.tooltipAction = context.findInputDefinition("TooltipAction");
		defs.inputMappings = context.findInputDefinition("InputMappings");
		defs.pageLocation = context.findInputDefinition("PageLocation");
		defs.width = context.findInputDefinition("Width");
		defs.height = context.findInputDefinition("Height");

		updateVisibility();
		
		return null;
	}

	public boolean processInputChange(DynamicBuilderInputDefinition which) {
		if (which == defs.tooltipType) {
			updateVisibility();
			return true;
		}
		else if (which == defs.tooltipAction) {
			return handleActionChange();
		}
		// Any other input returns false with no visibility change.
		return false;
	}
	
	/**
	 * Supplies the TooltipAction input, found by name on each call rather than taken from defs.
	 */
	protected DynamicBuilderInputDefinition getActionInput() {
		return context.findInputDefinition("TooltipAction");
	}

	private void updateVisibility() {
		// Only the exact value Text shows TooltipText; any other value, null included, shows
		// TooltipAction and InputMappings instead.
		boolean doText = "Text".equals(defs.tooltipType.getString());
		defs.tooltipText.setVisible(doText);
		defs.tooltipAction.setVisible(!doText);
		defs.inputMappings.setVisible(!doText);
	}

	public void terminate() {
	}
	
	static class InputDefinitions {
		com.valvatia.generation.DynamicBuilderInputDefinition name;
		com.valvatia.generation.DynamicBuilderInputDefinition tooltipType;
		com.valvatia.generation.DynamicBuilderInputDefinition tooltipText;
		com.valvatia.generation.DynamicBuilderInputDefinition tooltipAction;
		com.valvatia.generation.DynamicBuilderInputDefinition inputMappings;
		com.valvatia.generation.DynamicBuilderInputDefinition pageLocation;
		com.valvatia.generation.DynamicBuilderInputDefinition width;
		com.valvatia.generation.DynamicBuilderInputDefinition height;
	}
}
