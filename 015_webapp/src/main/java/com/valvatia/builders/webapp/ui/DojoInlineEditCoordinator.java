/*
 * Controls which form submission and post-action inputs an inline edit builder shows.
 * initializeInputs looks up the inputs by name and applies visibility; processInputChange
 * reapplies it when DoFormSubmission or ShowAdvancedPostActionBehaviors changes. DoFormSubmission
 * gates the action inputs, and the two advanced inputs need both flags.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

public class DojoInlineEditCoordinator extends WebAppBaseCoordinator {
	/**
	 * showHide dereferences these fields, so it needs initializeInputs to have filled them first.
	 */
	InputDefinitions defs = new InputDefinitions();

	public String initializeInputs(boolean actionChanged) {
		defs.name = context.findInputDefinition("Name");
		defs.pageLocation = context.findInputDefinition("PageLocation");
		defs.doFormSubmission = context.findInputDefinition("DoFormSubmission");
		defs.action = context.findInputDefinition("Action");
		defs.inputMappings = context.findInputDefinition("InputMappings");
		defs.earlyArgumentEvaluation = context.findInputDefinition("EarlyArgumentEvaluation");
		defs.showAdvancedBehaviors = context.findInputDefinition("ShowAdvancedPostActionBehaviors");
		defs.postActionBehavior = context.findInputDefinition("PostActionBehavior");
		defs.refreshPageLocation = context.findInputDefinition("RefreshPageLocation");
		defs.defaultRefreshPageLocation = context.findInputDefinition("DefaultRefreshPageLocation");
		defs.executeEmbeddedScripts = context.findInputDefinition("ExecuteEmbeddedScripts");
		defs.ajaxLoadEventPrefix = context.findInputDefinition("AjaxLoadEventPrefix");
		showHide();
		return null;
	}

	/**
	 * DoFormSubmission and ShowAdvancedPostActionBehaviors are handled here; a change to either
	 * reruns showHide.
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition which) {
		if (which == defs.doFormSubmission || which == defs.showAdvancedBehaviors) {
			showHide();
		}
		else {
			// Any other input returns false with no visibility change.
			return false;
		}
		return true;
	}

	public void terminate() {
	}

	private void showHide() {
		boolean doFormSubmission = defs.doFormSubmission.getBoolean();
		// Example: DoFormSubmission false with ShowAdvancedPostActionBehaviors true gives false,
		// so ExecuteEmbeddedScripts and AjaxLoadEventPrefix stay hidden.
		boolean showAdvanced = defs.showAdvancedBehaviors.getBoolean() && doFormSubmission;
		defs.action.setVisible(doFormSubmission);
		defs.inputMappings.setVisible(doFormSubmission);
		defs.earlyArgumentEvaluation.setVisible(doFormSubmission);
		// The advanced checkbox is itself hidden without form submission, matching the rule above
		// that its value alone cannot show the advanced inputs.
		defs.showAdvancedBehaviors.setVisible(doFormSubmission);
		defs.postActionBehavior.setVisible(doFormSubmission);
		// These two follow DoFormSubmission like the other action inputs.
		defs.refreshPageLocation.setVisible(doFormSubmission);
		defs.defaultRefreshPageLocation.setVisible(doFormSubmission);
		defs.executeEmbeddedScripts.setVisible(showAdvanced);
		defs.ajaxLoadEventPrefix.setVisible(showAdvanced);
	}

	/**
	 * Plain holder for the inputs that initializeInputs looks up by name.
	 */
	static class InputDefinitions {
		com.valvatia.generation.DynamicBuilderInputDefinition name;
		com.valvatia.generation.DynamicBuilderInputDefinition pageLocation;
		com.valvatia.generation.DynamicBuilderInputDefinition doFormSubmission;
		com.valvatia.generation.DynamicBuilderInputDefinition action;
		com.valvatia.generation.DynamicBuilderInputDefinition inputMappings;
		com.valvatia.generation.DynamicBuilderInputDefinition earlyArgumentEvaluation;
		com.valvatia.generation.DynamicBuilderInputDefinition showAdvancedBehaviors;
		com.valvatia.generation.DynamicBuilderInputDefinition postActionBehavior;
		com.valvatia.generation.DynamicBuilderInputDefinition refreshPageLocation;
		com.valvatia.generation.DynamicBuilderInputDefinition defaultRefreshPageLocation;
		com.valvatia.generation.DynamicBuilderInputDefinition executeEmbeddedScripts;
		com.valvatia.generation.DynamicBuilderInputDefinition ajaxLoadEventPrefix;
	}
}
