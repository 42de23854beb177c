/*
 * Builds the profile suffix for the model named in the status's exception message. It scans the
 * editors on the active page of the first workbench window. On the UI thread, each ModelEditor is
 * prompted to commit builder calls and is saved if dirty. An editor whose model ID matches the
 * name, ignoring case, has its profiles turned into a "/Profile!set!profile$..." string. Status
 * code 1005 uses the selected profiles, and only when there are any; any other code uses the
 * default profiles. Null is returned when no editor matches.
 */
package com.valvatia.designer.eclipse.launcher;

import com.valvatia.designer.core.launching.IModelLaunchConfigurationConstants;
import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.eclipse.editors.ModelEditor;
import com.valvatia.designer.model.ModelContext;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class GetAppliedProfilesStatusHandler implements IStatusHandler,
		IModelLaunchConfigurationConstants {

	public GetAppliedProfilesStatusHandler() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.IStatusHandler#handleStatus(org.eclipse.core.runtime.IStatus, java.lang.Object)
	 */
	public Object handleStatus(IStatus status, Object source)
			throws CoreException {
		String modelName = null;
		String appliedProfiles = null;
		Throwable t = status.getException();
		if (t != null) {
			// The model name arrives as the exception's message; without an exception there is
			// nothing to look up.
			modelName = t.getMessage();

		}
		if (modelName == null)
			return appliedProfiles;
		if (modelName.startsWith("/")) { //$NON-NLS-1$
			// A leading slash is dropped, so "/Orders" is compared as "Orders".
			modelName = modelName.substring(1);
		}

		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow workbenchWindow = null;
		if (workbench != null) {
			IWorkbenchWindow[] workbenchWindows = workbench
					.getWorkbenchWindows();
			if (workbenchWindows != null && workbenchWindows.length > 0) {
				workbenchWindow = workbenchWindows[0];
			}
		}
		IWorkbenchPage workbenchPage = null;
		if (workbenchWindow != null) {
			workbenchPage = workbenchWindow.getActivePage();
		}
		IEditorReference[] editors = null;
		if (workbenchPage != null) {
			editors = workbenchPage.getEditorReferences();
		}
		if (editors != null) {
			for (int i = 0; i < editors.length; i++) {
				// Passing true restores editors that are listed but not yet instantiated, so they
				// are checked as well.
				IEditorPart currentEditor = editors[i].getEditor(true);
				if (currentEditor instanceof ModelEditor) {
					final ModelEditor modelEditor = (ModelEditor) currentEditor;
					// syncExec blocks until the prompt and save finish on the display thread.
					// Every ModelEditor goes through this, not only the matching one.
					DesignerUIPlugin.getStandardDisplay().syncExec(new Runnable() {
						public void run() {
							modelEditor.promptToCommitBuilderCalls();
							// save model
							if(modelEditor.isDirty()) {
								modelEditor.doSave(new NullProgressMonitor());
							}
						}	
					});
					String modelInEditor = modelEditor.getModelID();
					// The loop does not stop on a match, so a later matching editor overwrites an
					// earlier result.
					if (modelInEditor != null
							&& modelInEditor.equalsIgnoreCase(modelName)) {
						ModelContext mc = modelEditor.getModelContext();
						
						// Status code 1005: use the model's selected profiles, if any
						if (status.getCode() == 1005) {
						    // Does the model being launched have any selected out profiles?
						    Map appliedProfilesMap = mc.getSelectedProfiles();
						    // With no selected profiles, code 1005 leaves the result null.
						    if (appliedProfilesMap != null && !appliedProfilesMap.isEmpty()) {
						        // Yes! Apply those
						    	appliedProfiles = applyProfiles(appliedProfilesMap);
						    }
						} else {
							// Use the model's default profiles
							Map profiles = mc.getDefaultProfiles();
							// Default profiles are passed unchecked; an empty map yields just
							// "/Profile!".
							appliedProfiles = applyProfiles(profiles);
						}
					}
				}
			}
		}
		return appliedProfiles;
	}

	/**
	 * Joins the map's entries as name!value pairs separated by '$'. For example, {Color=Red,
	 * Size=Big} gives "/Profile!Color!Red$Size!Big", and pair order follows the map's key
	 * iteration.
	 */
	private String applyProfiles(Map appliedProfiles) {
		StringBuffer sb = new StringBuffer();

		sb.append("/Profile!"); //$NON-NLS-1$
		Iterator psIter = appliedProfiles.keySet().iterator();
		while (psIter.hasNext()) {
			String psName = (String) psIter.next();
			String pName = (String) appliedProfiles.get(psName);
			sb.append(psName).append("!").append(pName); //$NON-NLS-1$
			// '$' is added only when another key follows, so there is no trailing separator.
			if (psIter.hasNext())
				sb.append("$"); //$NON-NLS-1$
		}
		return sb.toString();

	}
}
