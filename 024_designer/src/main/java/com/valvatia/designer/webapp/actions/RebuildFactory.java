/*
 * Rebuilds only the factory target. The action is enabled for every server type except the three
 * embedded test servers, which are matched by exact string.
 */
package com.valvatia.designer.webapp.actions;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;

/**
 * Rebuild the factory target.
 */
public class RebuildFactory extends AbstractRebuildAction {

	protected boolean isEnabled(IProject project) {
	    String serverType =  getProjProp(project, "wpf.servertype"); 
	    // A missing server type leaves the action enabled.
	    if(serverType != null) {
	    	if (serverType.equals("Embedded Test Application Server")) {
			    return false;
		    }
	    	if (serverType.equals("Embedded Test Portal Server")) {
			    return false;
		    }
	    	if (serverType.equals("Embedded Test Portal Server PTK 5.0.2.2")) {
                    return false;
	    	}
	    }
	    return true;
	}

	/**
	 * Action calls this method when it should run.
	 */
	public void run(IAction pAction) {
		// Only the factory target is selected; the portal and JSR 168 flags are off.
		runAction(true, false, false);
	}

}
