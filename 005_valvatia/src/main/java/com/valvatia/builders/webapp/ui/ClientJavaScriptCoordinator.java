/*
 * Keeps two pairs of script inputs consistent. ScriptSourceType chooses between the inline Script
 * and ScriptExternalLocation, and PageLocationType chooses between PageLocation and PageName. Both
 * checks run on initialization and on every input change, and processInputChange always returns
 * true. Missing inputs are tolerated through null checks and the inherited safe setters.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

public class ClientJavaScriptCoordinator extends WebAppBaseCoordinator {

	public String initializeInputs(boolean isNewBuilderCall) {
		showHidePageLocation();
		showHide();
		return null;
	}

	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		showHide();
		showHidePageLocation();
		return true;
	}

	protected void showHide()
	{
		DynamicBuilderInputDefinition sourceTypeInput = context.findInputDefinition("ScriptSourceType");
		String sourceType = "";
		if (sourceTypeInput != null)
			sourceType = sourceTypeInput.getString();
		// An unset source type counts as "Explicit" only for this decision and is not written
		// back.
		if (sourceType == null || sourceType.length() == 0)
			sourceType = "Explicit";
			
		safeSetVisible("ScriptExternalLocation", ! sourceType.equals("Explicit"));
		safeSetVisible("Script", sourceType.equals("Explicit"));
	}
	
	protected void showHidePageLocation()
	{
		DynamicBuilderInputDefinition locationTypeInput = context.findInputDefinition("PageLocationType");
		String sourceType = "";
		if (locationTypeInput != null)
			sourceType = locationTypeInput.getString();
		// Unlike the script source, an empty location type is stored as "Explicit", so the input
		// shows the mode being applied.
		if (sourceType == null || sourceType.length() == 0){
			sourceType = "Explicit";
			if (locationTypeInput != null)
				locationTypeInput.setString("Explicit");
		}
			
		safeSetVisible("PageLocation", sourceType.equals("Explicit"));
		// Leaving explicit mode clears the PageLocation value, so no old location stays behind the
		// hidden input.
		if (! sourceType.equals("Explicit")) 
			safeNullify("PageLocation");
		safeSetVisible("PageName", ! sourceType.equals("Explicit"));
	}
	protected void safeNullify(String inputName)
	{
		DynamicBuilderInputDefinition def = context.findInputDefinition(inputName);
		if (def != null)
			def.setObject(null);
	}
}
