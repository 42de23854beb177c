package com.valvatia.designer.webapp.actions;

import com.valvatia.designer.model.ConfigurationProperties;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;

public class UpdateAllProject extends AbstractUpdateProject {

	/**
	 * Enabled when the factory is not linked, when the WP portlet is tracked but not yet linked,
	 * or when a JSR or Oracle portlet is both tracked and linked. WP and JSR/Oracle test the link
	 * flag the opposite way.
	 */
	protected boolean isEnabled(IProject project) {
    	// if no linking has happened, is null, still enable
    	// as it may be the first action on a project without linking info
		if(ConfigurationProperties.getProjectPropertyBoolean(
				project, "link.factory") == false)
			return true;		
		// first check to make sure that wp tracker is set and we have not
		// already linked for them
		if(ConfigurationProperties.getProjectPropertyBoolean(
				project, "wps.portlet") == true &&
			ConfigurationProperties.getProjectPropertyBoolean(
				project, "link.wp") == false)
			return true;
		// next check to see if jsr tracker is set and linked
		if(ConfigurationProperties.getProjectPropertyBoolean(
				project, "jsr.portlet") == true &&
			ConfigurationProperties.getProjectPropertyBoolean(
				project, "link.jsr168") == true)
			return true;
		// next check to see if Oracle is set and linked
		if(ConfigurationProperties.getProjectPropertyBoolean(
				project, "oracle.portlet") == true &&
			ConfigurationProperties.getProjectPropertyBoolean(
				project, "link.oracle") == true)
			return true;
	return false;
    }
	
    /**
     * Factory linking is taken from a non-empty output location, not from "link.factory". The WP
     * and JSR flags come from the tracker settings, and Oracle is not passed to runAction.
     */
    public void run(IAction action) {
		IProject project = getCurrentProject();
    	String output = ConfigurationProperties.getProjectProperty(
    			project, "valvatia.designer.project.outputLocation");
    	boolean factoryLinked = false;
    	if(output != null && output.length() > 0)
    		factoryLinked = true;
    	boolean wpLinked = ConfigurationProperties.getProjectPropertyBoolean(
    			project, "wps.portlet");
    	boolean jsrLinked = ConfigurationProperties.getProjectPropertyBoolean(
    			project, "jsr.portlet");
        runAction(factoryLinked, wpLinked, jsrLinked);
        
    }
}
