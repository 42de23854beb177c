/*
 * Declares a helper that creates a project from a name, wizard data, location and runnable
 * context, and then exposes that project, a target resource and a J2EE level.
 */
package com.valvatia.designer.webapp.wizards.project;

import com.valvatia.designer.eclipse.wizards.WizardData;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.operation.IRunnableContext;

public interface IJ2EEProjectHelper {
	/**
	 * Each level is a separate bit, so a mask such as 1|4 = 5 can mark two levels.
	 */
	public static final int SUPPORT_J2EE_12 = 1;
	public static final int SUPPORT_J2EE_13 = 2;
	public static final int SUPPORT_J2EE_14 = 4;
	
    IProject getProject();
    IResource getTargetResource();
    boolean createProject(String projectname, WizardData wizardData, IPath locationPath, IRunnableContext context); 
	int getSupportedJ2EELevel();
}
