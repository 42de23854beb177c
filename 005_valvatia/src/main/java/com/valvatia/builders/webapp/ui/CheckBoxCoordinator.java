/*
 * Shows the copy options and the exclusion list only while the copy-parent-tag-attributes checkbox
 * is on. initializeInputs just caches the three inputs. processInputChange reacts only to that
 * checkbox, returning true for it and false for any other input.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

public class CheckBoxCoordinator extends WebAppBaseCoordinator {
	
	static class InputDefinitions
	{
		DynamicBuilderInputDefinition copyParentTagAttributes;
		DynamicBuilderInputDefinition copyOptions;
		DynamicBuilderInputDefinition parentTagAttributesToExclude;
	}

	private InputDefinitions defs = new InputDefinitions();
	
	public String initializeInputs(boolean isNewBuilderCall) {
		
		defs.copyParentTagAttributes = context.findInputDefinition("CopyParentTagAttributes");
		defs.copyOptions = context.findInputDefinition("CopyOptions");
		defs.parentTagAttributesToExclude = context.findInputDefinition("ParentTagAttributesToExclude");
		return null;
	}

	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		if (changed == defs.copyParentTagAttributes) {
			// Both dependent inputs take the checkbox's value, so they appear and disappear
			// together.
			boolean showAttrCopyOptions = defs.copyParentTagAttributes.getBoolean();
			defs.copyOptions.setVisible(showAttrCopyOptions);
			defs.parentTagAttributesToExclude.setVisible(showAttrCopyOptions);
			return true;
		}
		return false;
	}
	

}
