/*
 * Base class for workbench popup actions that turn the current selection into an open project and
 * enable themselves through a subclass check. selectionChanged stores the selection, resolves it
 * with getCurrentProject, reloads features when the resolved project differs from the last one
 * seen by any instance, then sets enablement from isEnabled. setActivePart re-runs that check
 * against the stored selection. Subclasses supply run and isEnabled, and isEnabled must accept a
 * null project.
 */
package com.valvatia.designer.eclipse.actions;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.extensions.FeatureManager;

import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public abstract class AbstractAdaptableProjectAction implements
		IObjectActionDelegate {

	protected ISelection currentSelection;
	protected IWorkbenchPart activePart;
	
	public static final String DEBUG_PROPERTIES = "actions/enabled/trace" ;
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		activePart = targetPart;
		action.setEnabled(isEnabled(getCurrentProject()));
	}

	public abstract void run(IAction action);
	
	protected abstract boolean isEnabled(IProject project);
	


	protected IProject getCurrentProject() {
		IProject project = null;
		if (currentSelection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) currentSelection;
			//in case of multiple selection, we pick the first element.
			for (Iterator iter = structuredSelection.iterator(); iter.hasNext();) {
				Object res = iter.next();
				if (res instanceof IProject) {
					project = (IProject) res;
				} else if (res instanceof IJavaProject) {
					project = ((IJavaProject) res).getProject();
				} else if (res instanceof IAdaptable) {
					// The IProject Class object is looked up once and cached in the static
					// projectClass; an adapter result of null leaves project null.
					project = (IProject) ((IAdaptable) res)
							.getAdapter(projectClass==null?(projectClass=classForName("org.eclipse.core.resources.IProject")):projectClass);
				}
				// Only the first element is examined, even when it does not resolve to a project.
				break;
			}
		}
		// Closed or inaccessible projects are treated as no selection, so isEnabled and run
		// receive null for them.
		if (project == null || !project.isAccessible() || !project.isOpen()) {
			project = null;
		}
		trace("AbstractAdaptableProjectAction.getCurrentProject project="+ (project==null?"null":project.getName()));
		
		return project;
	}

	/**
	 * Static, so it is shared by every action instance and subclass; features reload only when the
	 * resolved project reference changes, including changes to or from null.
	 */
	private static IProject lastProject = null;

	
	public void selectionChanged(IAction action, ISelection selection) {
			currentSelection = selection;
	    	IProject project = getCurrentProject();
			if (lastProject != project) {
				lastProject = project;
		        FeatureManager.getInstance().loadFeatures();
		}
	    	boolean enabled = isEnabled(project);
	    	trace("AbstractAdaptableProjectAction action " + action.getText() + "  enabled " + enabled);
	    	action.setEnabled(enabled);
	}
	protected void trace(String message) {
		// The instance hash code lets trace lines from different action instances be told apart.
		DesignerContext.getInstance().debugOut(DEBUG_PROPERTIES,message + " (" + this.hashCode() + ")");
	}

	static Class projectClass;
	/**
	 * Turns a missing class into NoClassDefFoundError, an unchecked Error, so the caller needs no
	 * checked-exception handling.
	 */
	static Class classForName(String className) {
		try {
 			return Class.forName(className);
		} catch (java.lang.ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
