/*
 * Shows ExecuteEmbeddedScripts only when PageRefresh is "partial_page_refresh". The check runs on
 * initialization and again whenever PageRefresh itself changes, and processInputChange returns
 * true only then.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

public class CollapsibleSectionCoordinator extends WebAppBaseCoordinator {
	public String initializeInputs(boolean isNewBuilderCall) {

		showHide();
		
		return null;
	}
	
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		if (changed != null && changed.getName().equals("PageRefresh"))
		{
			showHide();
			return true;
		}
		
		return false;
	}
	protected void showHide()
	{
		DynamicBuilderInputDefinition pageRefresh = context.findInputDefinition("PageRefresh");

		boolean showExecuteInput = false;
		// A missing PageRefresh input or a null value leaves the input hidden.
		if (pageRefresh != null)
		{
			String type = pageRefresh.getString();
			
			if (type != null && type.equals("partial_page_refresh"))
				showExecuteInput = true;
		}
			
		safeSetVisible("ExecuteEmbeddedScripts", showExecuteInput);
	}
}
