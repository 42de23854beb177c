/*
 * Caches the split pager builder's input definitions in defs during initializeInputs, then shows
 * or hides the inputs named in SplitPagerBuilder.themeEnabledInputs according to UseTheme.
 * processInputChange reruns that visibility pass only when UseTheme changes, so initializeInputs
 * must run first to fill defs.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.SplitPagerBuilder;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

public class SplitPagerCoordinator extends WebAppBaseCoordinator {
	
	public String initializeInputs(boolean isNewBuilderCall) {
		// get references to the builder's input definitions
		defs.name = context.findInputDefinition("Name");
		defs.pageLocation = context.findInputDefinition("PageLocation");
		defs.assistantName = context.findInputDefinition("AssistantName");
		defs.usePartialPageRefresh = context.findInputDefinition("UsePartialPageRefresh");
		defs.styleSheet = context.findInputDefinition("StyleSheet");
		defs.topBasePage = context.findInputDefinition("TopBasePage");
		defs.bottomBasePage = context.findInputDefinition("BottomBasePage");
		defs.useTheme = context.findInputDefinition("UseTheme");
	
		// set visibilities
		showHide();
		
		return null;	// no error
	}

	/**
	 * Returns true only for a UseTheme change; any other input returns false without touching
	 * visibility.
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		if (changed == defs.useTheme) {
			showHide();
			return true;
		} else return false;
	}
	
	private void showHide() {
		// Relies on initializeInputs having set defs.useTheme before this runs.
		boolean useTheme = defs.useTheme.getBoolean();

		for (int i = 0; i < SplitPagerBuilder.themeEnabledInputs.length; i++) {
			// Visibility is the inverse of UseTheme, e.g. UseTheme true passes false, hiding every
			// listed input.
			safeSetVisible(SplitPagerBuilder.themeEnabledInputs[i],!useTheme);
		}
	}
	
	
	static class InputDefinitions {
		DynamicBuilderInputDefinition name;
		DynamicBuilderInputDefinition pageLocation;
		DynamicBuilderInputDefinition assistantName;
		DynamicBuilderInputDefinition usePartialPageRefresh;
		DynamicBuilderInputDefinition styleSheet;
		DynamicBuilderInputDefinition topBasePage;
		DynamicBuilderInputDefinition bottomBasePage;
		DynamicBuilderInputDefinition useTheme;
	}
	
	/**
	 * Every field stays null until initializeInputs looks it up by name.
	 */
	InputDefinitions defs = new InputDefinitions();
	

}
