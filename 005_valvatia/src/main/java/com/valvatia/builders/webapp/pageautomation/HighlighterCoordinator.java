/*
 * Shows only the inputs that apply to the chosen highlight Method, both at initialization and on
 * every input change.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

public class HighlighterCoordinator extends WebAppBaseCoordinator {

	public  String initializeInputs(boolean isNewBuilderCall) {
		showHide();
		return null;
	}

	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		showHide();
		return true;
	}

	
	
	/**
	 * A missing Method or Color shows Color, Style shows Style, and any other value shows
	 * OverScript and OutScript; the other inputs are hidden.
	 */
	private void showHide() {
	   String method = this.context.findInputDefinition("Method").getString();
	    if (method==null || method.equals("Color")) {
	       safeSetVisible("Color", true);
	       safeSetVisible("Style", false);
	       safeSetVisible("OverScript", false);
	       safeSetVisible("OutScript", false);
	    } else if (method.equals("Style")) {
	       safeSetVisible("Color", false);
	       safeSetVisible("Style", true);
	       safeSetVisible("OverScript", false);
	       safeSetVisible("OutScript", false);
	    } else {
	       safeSetVisible("Color", false);
		   safeSetVisible("Style", false);
	      safeSetVisible("OverScript", true);
	      safeSetVisible("OutScript", true);
	    }	
	}


}
