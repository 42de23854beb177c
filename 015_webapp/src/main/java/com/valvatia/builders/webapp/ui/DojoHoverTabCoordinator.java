package com.valvatia.builders.webapp.ui;

public class DojoHoverTabCoordinator extends DojoContainerCoordinator {

	public String initializeInputs(boolean actionChanged) {
		// The superclass rules run first, then CustomDojoType is forced visible whatever they
		// decided.
		String ret = super.initializeInputs(actionChanged);
		safeSetVisible("CustomDojoType", true); // Just safe never set this invisible
		return ret;
	}
}
