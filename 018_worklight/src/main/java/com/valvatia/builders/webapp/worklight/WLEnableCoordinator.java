/*
 * Drives the editor inputs for the Worklight enable builder: initializeInputs finds the four input
 * definitions by the builder's constant names and stores them in defs, then fills the page-name
 * input's choice list from the web app's current pages. processInputChange refreshes that list
 * when the page-name input changes. initializeInputs must run first, because setChoices and
 * processInputChange read the fields it fills in defs.
 */
package com.valvatia.builders.webapp.worklight;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.webapp.Page;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * @see com.valvatia.builders.webapp.worklight.WLEnableBuilder
 *
 */
public class WLEnableCoordinator extends WebAppBaseCoordinator {
	InputDefinitions defs = new InputDefinitions();

	/**
	 * Initialize the input fields
	 */
	public String initializeInputs(boolean isNewBuilderCall) {
		defs.name = context.findInputDefinition(WLEnableBuilder.Constants.Name);
		defs.pageName = context.findInputDefinition(WLEnableBuilder.Constants.PageName);
		defs.includeWorklightJs = context.findInputDefinition(WLEnableBuilder.Constants.IncludeWorklightJS);
		defs.worklightSupportHtml = context.findInputDefinition(WLEnableBuilder.Constants.WorklightSupportHtml);
		
		setChoices();
		return null;
	}   
	
	/**
	 * Update the page list of values when the page name input changes
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition input) {
		boolean changed = false;
		
		// This is an identity comparison, so only the exact definition object stored by
		// initializeInputs triggers a refresh.
		if (input == defs.pageName) {

			setChoices();
			changed = true;
		} 
		
		return changed;
	}
	
	/**
	 * Gather list of page name choices
	 */
	private void setChoices() {
		
		// Determine the list of pages
		Iterator pages = getWebApp().getPages();
		ArrayList<String> pageNamesForChoices = new ArrayList<String>();
		while (pages.hasNext()) {
			String pageName = ((Page) pages.next()).getName();
			
			// Skip the javascript page
			if (!pageName.equals("worklight_js")) {
				pageNamesForChoices.add(pageName);
			}
		}
		defs.pageName.setArgument("listDataObject",
	                               pageNamesForChoices);
	}

	@Override
	public void terminate() {
		super.terminate();
	}

	// Input Definition Coordinator Helper class
	static class InputDefinitions {
		DynamicBuilderInputDefinition name;
		DynamicBuilderInputDefinition pageName;
		DynamicBuilderInputDefinition includeWorklightJs;
		DynamicBuilderInputDefinition worklightSupportHtml;
	}

}
