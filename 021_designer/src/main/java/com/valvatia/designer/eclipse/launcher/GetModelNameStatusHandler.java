package com.valvatia.designer.eclipse.launcher;

import com.valvatia.designer.core.launching.IModelLaunchConfigurationConstants;
import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.eclipse.EclipseDesignerContext;
import com.valvatia.designer.eclipse.editors.ModelEditor;
import com.valvatia.designer.model.ModelContext;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Gets the Name of the Model with the current editor focus.
 *  
 */
public class GetModelNameStatusHandler implements IStatusHandler,
		IModelLaunchConfigurationConstants {

	public GetModelNameStatusHandler() {
		super();
	}

	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.debug.core.IStatusHandler#handleStatus(org.eclipse.core.runtime.IStatus,
	 *      java.lang.Object)
	 */
	public Object handleStatus(IStatus status, Object source) throws CoreException {

		String modelName = null;

		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow workbenchWindow = null;
		if (workbench != null) {
			IWorkbenchWindow[] workbenchWindows = workbench.getWorkbenchWindows();
			if (workbenchWindows != null && workbenchWindows.length > 0) {
				workbenchWindow = workbenchWindows[0];
			}
		}
		IWorkbenchPage workbenchPage = null;
		if (workbenchWindow != null) {
			workbenchPage = workbenchWindow.getActivePage();
		}
		IEditorPart currentEditor = null;
		if (workbenchPage != null) {
			currentEditor = workbenchPage.getActiveEditor();
		}
		// Only an active ModelEditor in the first window contributes; otherwise the result is an
		// empty string.
		if(currentEditor != null && currentEditor instanceof ModelEditor) {
		    final ModelEditor modelEditor = (ModelEditor)currentEditor;
			// syncExec waits until pending builder calls are committed on the UI thread, before
			// the model id and profiles are read.
			DesignerUIPlugin.getStandardDisplay().syncExec(new Runnable() {
				public void run() {
					modelEditor.promptToCommitBuilderCalls();
				}	
			});
		    modelName = modelEditor.getModelID();
			ModelContext mc = modelEditor.getModelContext();
			Map appliedProfiles = mc.getSelectedProfiles();
			// For example, model "folder/m" with {ps=p} becomes "folder/m/Profile!ps!p".
			if (appliedProfiles != null && !appliedProfiles.isEmpty()) {
			// Append the selected profiles to the model name
			    modelName = modelName + applyProfiles(appliedProfiles);
			}
			// Checks whether the app server has been initialized (if necessary) before the model is run
        	EclipseDesignerContext.checkPortalServerInitialized();
		}
		// Never returns null: a missing or empty id becomes "".
		if (modelName == null || modelName.length() < 1)
			modelName = ""; //$NON-NLS-1$
		return modelName; 
	}
	//This method formats the selected Profiles into a URL extension to be sent to the server to then be 
	// loaded at runtime.
	private String applyProfiles(Map appliedProfiles) {
	    StringBuffer sb = new StringBuffer();
	    sb.append("/Profile!"); //$NON-NLS-1$
	    // Pairs are joined by '$', with no trailing separator.
	    Iterator psIter = appliedProfiles.keySet().iterator();
	    while (psIter.hasNext()) {
	        String psName = (String)psIter.next();
	        String pName = (String)appliedProfiles.get(psName);
	        sb.append(psName).append ("!").append(pName); //$NON-NLS-1$
	        if (psIter.hasNext())
	            sb.append("$"); //$NON-NLS-1$
	    }
	    return sb.toString();
	}
}
