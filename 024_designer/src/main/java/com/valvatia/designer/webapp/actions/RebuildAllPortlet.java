/*
 * Rebuilds only the portlet targets. The action is enabled when any of the three portlet
 * properties is true, and run always passes false for the factory target.
 */
package com.valvatia.designer.webapp.actions;

import com.valvatia.designer.model.ConfigurationProperties;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;

/**
 * Rebuild the portlet targets.
 */
public class RebuildAllPortlet extends AbstractRebuildAction {

	protected boolean isEnabled(IProject project) {
	    boolean jsr168 = ConfigurationProperties.getProjectPropertyBoolean(project, "jsr.portlet");
	    boolean wps = ConfigurationProperties.getProjectPropertyBoolean(project, "wps.portlet");
	    boolean oracle = ConfigurationProperties.getProjectPropertyBoolean(project, "oracle.portlet");

	    // The Oracle flag can enable the action, but run does not pass it to runAction.
	    if (!jsr168 && !wps && !oracle) {
	        return false;
	    }
	    return true;
	}

	/**
	 * Action calls this method when it should run.
	 */
	public void run(IAction pAction) {
		IProject project = getCurrentProject();

		// A property value of "true" in any letter case selects the target; any other string
		// leaves it off.
		boolean publishJsr168 = getProjProp(project, "jsr.portlet").equalsIgnoreCase(String.valueOf(true));
		boolean publishWps = getProjProp(project, "wps.portlet").equalsIgnoreCase(String.valueOf(true));
		runAction(false, publishWps, publishJsr168);
	}

}
