/*
 * Shows and hides the AJAX region builder's inputs according to the chosen refresh location type.
 * Inputs are looked up once at initialization, after which showHide decides visibility.
 * processInputChange also rewrites RefreshRegion when a page or the AllPages type is chosen.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.BSConfig;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;

public class AJAXRegionCoordinator extends WebAppBaseCoordinator {
	static class InputDefinitions {
	    DynamicBuilderInputDefinition name;
	    DynamicBuilderInputDefinition refreshRegion;
	    DynamicBuilderInputDefinition triggerRegion;
	    DynamicBuilderInputDefinition useTriggerLocation;
	    DynamicBuilderInputDefinition refreshTriggerLocation;
	    DynamicBuilderInputDefinition refreshLocationType;
	    DynamicBuilderInputDefinition refreshPage;
	}
	InputDefinitions defs = new InputDefinitions();

	public String initializeInputs(boolean isNewBuilderCall) {
		defs.name = context.findInputDefinition("Name");
        defs.refreshRegion = context.findInputDefinition("RefreshRegion");
        defs.triggerRegion = context.findInputDefinition("TriggerRegion");
        defs.useTriggerLocation = context.findInputDefinition("UseTriggerLocation");
        defs.refreshTriggerLocation = context.findInputDefinition("RefreshTriggerLocation");
        defs.refreshLocationType = context.findInputDefinition("RefreshLocationType");
        defs.refreshPage = context.findInputDefinition("RefreshPage");
		// Runs once here so the initial visibility matches the current inputs before any change
		// arrives.
		showHide();
        return null;
	}
	
	public boolean processInputChange(DynamicBuilderInputDefinition i) {
		if (i == null) {
			return false;
		}
		else if (i == defs.refreshPage) {
            // For page main, RefreshRegion becomes "Page main"; this branch returns without
            // calling showHide.
            defs.refreshRegion.setString("Page " + defs.refreshPage.getString());
            return true;
		}
		else if (i == defs.refreshLocationType) {
			String type = defs.refreshLocationType.getString();
            // AllPages also sets RefreshRegion, then falls through to showHide like any other
            // change.
            if (type.equals("AllPages")) {
                defs.refreshRegion.setString("AllPages");
            }
        }
        showHide();
        return true;
	}
	
	protected void showHide() {
		// RuntimeEnable is shown only when the legacy AJAX region property is set; it defaults to
		// hidden.
		safeSetVisible("RuntimeEnable", BSConfig.getPropertyBoolean("valvatia.AjaxRegion.useLegacyImplementation", false));
		String refreshLocationType = defs.refreshLocationType != null ? defs.refreshLocationType.getString() : null;
        if (StringUtil.isEmpty(refreshLocationType)) {
            // An empty or missing type is treated as PageLocation, so RefreshRegion and
            // UseTriggerLocation are shown.
            refreshLocationType = "PageLocation";
        }
        boolean showRefreshLocation = refreshLocationType.equals("PageLocation");
        boolean showRefreshPage = refreshLocationType.equals("Page");
        
    	defs.refreshRegion.setVisible(showRefreshLocation);
    	defs.useTriggerLocation.setVisible(showRefreshLocation);
    	// Trigger inputs appear only under PageLocation with UseTriggerLocation checked; with
    	// AllPages every input set here is hidden.
    	boolean useTrigger = (showRefreshLocation && defs.useTriggerLocation.getBoolean());
    	defs.triggerRegion.setVisible(useTrigger);
    	defs.refreshTriggerLocation.setVisible(useTrigger);
    	defs.refreshPage.setVisible(showRefreshPage); 		
	}
}
