/*
 * Shows the icon inputs of a tree builder that match the chosen ItemIconType, reading the type by
 * name on every pass instead of caching the input.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

public class DojoTreeCoordinator extends WebAppBaseCoordinator {

	public String initializeInputs(boolean actionChanged) {
		showHide();
		return null;
	}

	public boolean processInputChange(DynamicBuilderInputDefinition which) {
		// Every change reruns showHide and is reported as handled, whichever input changed.
		showHide();
		return true;
	}

	private void showHide() {
		String value = context.findInputDefinition("ItemIconType").getString();
		// A null, None or Default type hides all four icon inputs; an unrecognised value falls
		// through every branch and leaves their visibility as it was.
		if (value == null || value.equals("None") || value.equals("Default")) {
			safeSetVisible("ItemIcon", false);
			safeSetVisible("FolderItemIcon", false);
			safeSetVisible("LeafItemIcon", false);
			safeSetVisible("ItemIcons", false);
		}
		else if (value.equals("Single")) {
			safeSetVisible("ItemIcon", true);
			safeSetVisible("FolderItemIcon", false);
			safeSetVisible("LeafItemIcon", false);
			safeSetVisible("ItemIcons", false);
		}
		else if (value.equals("FolderLeaf")) {
			safeSetVisible("ItemIcon", false);
			safeSetVisible("FolderItemIcon", true);
			safeSetVisible("LeafItemIcon", true);
			safeSetVisible("ItemIcons", false);
		}
		else if (value.equals("Expression")) {
			safeSetVisible("ItemIcon", false);
			safeSetVisible("FolderItemIcon", false);
			safeSetVisible("LeafItemIcon", false);
			safeSetVisible("ItemIcons", true);
		}
	}
}
