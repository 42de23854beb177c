/*
 * Connects the package manager's create and install callbacks to workspace refreshes. After a
 * create, only the folder holding the new file is refreshed. After an install, the whole workspace
 * is refreshed, then the profile set navigator view is refreshed if it is open. All failures are
 * ignored.
 */
package com.valvatia.designer.eclipse.actions;

import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.eclipse.views.ProfileSetNavigator;
import com.valvatia.packaging.ui.AppFrame;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class PackageManagerHandler {

	public PackageManagerHandler(AppFrame appframe) {
		appframe.setCreateCallback(new AppFrame.CallbackCreate() {
			public void run(String filepath) {
				created(filepath);
			}
		});
		appframe.setInstallCallback(new AppFrame.CallbackInstall() {
			public void run() {
				installed();
			}
		});
	}
	
	void created(String filepath) {
		try {
			Path path = new Path(filepath);
			// getFileForLocation returns null for a path outside the workspace, and then nothing
			// is refreshed.
			IFile res = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path);
			if (res != null)
				res.getParent().refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
		} catch (Exception e) {
		}
	}
	
	void installed() {
		try {
			ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
			// syncExec runs the view lookup on the SWT display thread and waits for it to finish.
			DesignerUIPlugin.getStandardDisplay().syncExec(new Runnable() {
				public void run() {
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					if (page != null) {
						ProfileSetNavigator nav = (ProfileSetNavigator)page.findView("com.valvatia.designer.views.profileset.navigator");
						if (nav != null)
							nav.refresh();
					}
				}
			});
		} catch (Exception e) {
		}
	}

}
