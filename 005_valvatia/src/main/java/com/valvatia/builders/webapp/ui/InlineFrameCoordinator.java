/*
 * Shows the content inputs of an inline frame builder that match the ContentSource value.
 * initializeInputs looks up the inputs once into an InputDefinitions holder, defaults an empty
 * ContentSource to Page and applies showHide. Every later input change reruns showHide and reports
 * the change as handled.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;

public class InlineFrameCoordinator extends WebAppBaseCoordinator {

	private InputDefinitions defs = new InputDefinitions();

	public String initializeInputs(boolean isNewBuilderCall) {
		defs.name = context.findInputDefinition("Name");
		defs.pageLocation = context.findInputDefinition("PageLocation");
		defs.contentSource = context.findInputDefinition("ContentSource");
		defs.page = context.findInputDefinition("Page");
		defs.model = context.findInputDefinition("Model");
		defs.profile = context.findInputDefinition("Profile");
		defs.URL = context.findInputDefinition("URL");
		if (StringUtil.isEmpty(defs.contentSource.getString()))
			defs.contentSource.setString("Page");
		showHide();
		return null;
	}

	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		showHide();
		return true;
	}

	/**
	 * Page shows only Page, Model shows Model and Profile, and any other value shows only URL; an
	 * empty value is treated as Page.
	 */
	private void showHide() {
		String contentSource = defs.contentSource.getString();
		if (StringUtil.isEmpty(contentSource))
			contentSource = "Page";
		if (contentSource.equals("Page")) {
			defs.page.setVisible(true);
			defs.model.setVisible(false);
			defs.profile.setVisible(false);
			defs.URL.setVisible(false);
		}
		else if (contentSource.equals("Model")) {
			defs.page.setVisible(false);
			defs.model.setVisible(true);
			defs.profile.setVisible(true);
			defs.URL.setVisible(false);
		}
		else {
			defs.page.setVisible(false);
			defs.model.setVisible(false);
			defs.profile.setVisible(false);
			defs.URL.setVisible(true);
		}
	}

	/**
	 * Holds the definitions looked up by name in initializeInputs, so showHide reuses them without
	 * searching again.
	 */
	static class InputDefinitions {
		DynamicBuilderInputDefinition name;
		DynamicBuilderInputDefinition pageLocation;
		DynamicBuilderInputDefinition contentSource;
		DynamicBuilderInputDefinition page;
		DynamicBuilderInputDefinition model;
		DynamicBuilderInputDefinition profile;
		DynamicBuilderInputDefinition URL;
	}
}
