package com.valvatia.designer.core.util;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * ResourceUpdater refreshes the single workspace file found at a given
 * file system location, if there is one.
 *
 */
public class ResourceUpdater {

	public ResourceUpdater() {
		super();
	}

	/**
	 * Treats name as a file system location. Any failure during lookup or refresh is silently
	 * ignored.
	 */
	public static void updateResource(String name) {
		try {
			// get the file
			Path path = new Path(name);
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			// Null when the location maps to no workspace file, and then nothing is refreshed.
			IResource resource = root.getFileForLocation(path);
			if (resource != null)
				resource.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
		} catch (Exception e) { }
	}
}
