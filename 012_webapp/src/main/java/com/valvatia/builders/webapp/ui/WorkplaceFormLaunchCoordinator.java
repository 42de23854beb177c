/*
 * Delegates initialization, input changes and termination straight to the parent launch
 * coordinator, discarding its results: initialization always returns null and every change returns
 * true.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.generation.DynamicBuilderInputDefinition;

public class WorkplaceFormLaunchCoordinator extends ContentLaunchActionCoordinator {

	  public String initializeInputs(boolean isNewBuilderCall) {
		  super.initializeInputs(isNewBuilderCall);
		  return null;
	  }
	  public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		  super.processInputChange(changed);
		  return true;
	  }
	  public void terminate() {
		  super.terminate();
	  }

}
