/*
 * Keeps a list builder's Orientation and ImportedPageURL inputs consistent. A new call or an empty
 * value defaults them to horizontal and the horizontal factory page. An orientation change swaps
 * between the horizontal and vertical factory pages only while the URL is empty or still holds one
 * of those two defaults, so a hand-edited URL is preserved.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.api.List;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

public class ListCoordinator extends WebAppBaseCoordinator implements List.BuilderStaticValues {
	
	public ListCoordinator() {
		super();
	}

	public String initializeInputs(boolean isNewBuilderCall) {

		DynamicBuilderInputDefinition orientation = context.findInputDefinition("Orientation");
		String orientationVal = orientation.getString();

		// A new call overwrites even a non-empty value, so the orientation and page defaults
		// always start out matched.
		if (orientationVal == null || orientationVal.length() == 0 || isNewBuilderCall) {
			orientation.setString("horizontal");
		}
		
		DynamicBuilderInputDefinition basePage = context.findInputDefinition("ImportedPageURL");
		String baseVal = basePage.getString();

		// default to the horizontal column page whenever empty or new.
		if (baseVal == null || baseVal.length() == 0 || isNewBuilderCall) {
			basePage.setString("/factory/pages/list_builder_horizontal.html");
		}
		
		return null;
	}

	public boolean processInputChange(DynamicBuilderInputDefinition changed) {

		if (changed == null) {
			return false;
		}

		if (changed.getName().equals("Orientation")) {

			String orientation = changed.getString();
			DynamicBuilderInputDefinition basePage =
					context.findInputDefinition("ImportedPageURL");

			if (basePage != null && orientation != null) {

				// Only make changes to ImportedPageURL when we can confirm it is a "default" page name.
				// Preserve existing ImportedPageURL no matter what the orientation if it was manually changed.
				String currentURL = basePage.getString();

				// For example, a URL of /custom/list.html is not a default, so switching to
				// vertical leaves it alone and returns false without a refresh.
				boolean isDefault =
						currentURL == null ||
						currentURL.length() == 0 ||
						"/factory/pages/list_builder_horizontal.html".equals(currentURL) ||
						"/factory/pages/list_builder_vertical.html".equals(currentURL);

				if (!isDefault) {
					return false;
				}

				// An orientation other than horizontal or vertical leaves the URL unchanged but
				// still returns true.
				if (orientation.equals("horizontal")) {
					basePage.setString("/factory/pages/list_builder_horizontal.html");
				}

				if (orientation.equals("vertical")) {
					basePage.setString("/factory/pages/list_builder_vertical.html");
				}

				return true;
			}
		}

		return false;
	}
}
