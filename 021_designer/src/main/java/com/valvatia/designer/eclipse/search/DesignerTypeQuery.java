/*
 * Finds references to one model or profile-set file across the workspace. The constructor turns
 * the target file into the search string. computePathsKeyingIndexFiles picks the containers to
 * scan, and getMemberFiles walks them recursively. It passes each .model or .pset file to
 * locateMatches, which runs one shared DesignerMatchLocatorParser over it, and matches go straight
 * to the caller's ISearchResultCollector.
 */
package com.valvatia.designer.eclipse.search;

import com.valvatia.designer.eclipse.EclipseDesignerContext;
import com.valvatia.designer.eclipse.packager.PackageUtil;
import com.valvatia.designer.model.ConfigurationProperties;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

public class DesignerTypeQuery {

	private IFile fType;
	private DesignerMatchLocatorParser fParser;
	private String typeName;
	private boolean fullName;
	private boolean bPset;

	public DesignerTypeQuery(IFile type, boolean fullName) {
		this.fullName = fullName;
		fType = type;

		typeName = null;
		bPset = false;

		// For a .pset target the search string is the bare file name, so "Retail.pset" gives
		// "Retail". Other targets use a '/'-prefixed project-relative path.
		if ("pset".equalsIgnoreCase(fType.getFileExtension())) {
			String name = fType.getName();
			typeName = name.substring(0, name.lastIndexOf("."));
			bPset = true;
		} else {

			IFolder fold = fType.getProject().getFolder(fType.getProjectRelativePath().segment(0));

			if (fold != null) {
				// When the first path segment is a folder holding WEB-INF, that segment is
				// dropped. "web/models/a.model" then becomes "/models/a.model" rather than
				// "/web/models/a.model".
				if (fold.findMember("WEB-INF") != null) {
					typeName = '/' + fType.getProjectRelativePath().removeFirstSegments(1).toString();
				} else {
					typeName = '/' + fType.getProjectRelativePath().toString();
				}
			} else {

				typeName = '/' + fType.getProjectRelativePath().toString();
			}

		}

	}

	public void computePathsKeyingIndexFiles(ISearchResultCollector resultCollector, IProgressMonitor pm)
			throws InterruptedException {
		try {
			IProject project = fType.getProject();
			// Only accessible Java projects are searched. Any CoreException later in this method
			// ends the search silently.
			if (!project.isAccessible() || !project.hasNature("org.eclipse.jdt.core.javanature"))
				return;
			ConfigurationProperties config = ConfigurationProperties.getInstance();
			config.realizePropertiesForProject(project);
			IResource[] resources = null;
			IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
			// The whole workspace is refreshed before scanning so that files changed on disk are
			// seen.
			workspaceRoot.refreshLocal(IResource.DEPTH_INFINITE, null);
			if (bPset) {
				resources = new IResource[1];

				// TODO: should modify container to abstract class like Block
				resources[0] = EclipseDesignerContext.getValvatiaModelsContainer();
				IContainer profile;

				if (resources[0] == null) // fall back to the project's model root
					resources[0] = workspaceRoot.getFolder(PackageUtil.getContentDirectory(project).append(
							PackageUtil.getModelRootDir()));

				// look at pset.. include..
				profile = EclipseDesignerContext.getValvatiaProfilesContainer();
				if (profile == null) // fall back to the project's profile set root
					profile = workspaceRoot.getFolder(PackageUtil.getContentDirectory(project).append(
							PackageUtil.getProfileSetRootDir()));

				IFile newRes;
				newRes = profile.getFile(new Path(typeName + ".pset"));

				// A profile-set search reports the target .pset file under the profile root
				// directly, at fixed offset 18 with the type name's length. It then scans only the
				// models container for references.
				resultCollector.accept(newRes, 18, typeName.length());

			} else {
				// try the models
				resources = new IResource[2];
				resources[0] = EclipseDesignerContext.getValvatiaModelsContainer();
				if (resources[0] == null) // fall back to the project's model root
					resources[0] = workspaceRoot.getFolder(PackageUtil.getContentDirectory(project).append(
							PackageUtil.getModelRootDir()));

				resources[1] = EclipseDesignerContext.getValvatiaProfilesContainer();
				if (resources[1] == null) // fall back to the project's profile set root
					resources[1] = workspaceRoot.getFolder(PackageUtil.getContentDirectory(project).append(
							PackageUtil.getProfileSetRootDir()));
			}

			getMemberFiles(resources, resultCollector, pm);
		} catch (CoreException ex) {
			return;
		}
	}

	private void getMemberFiles(IResource[] resources, ISearchResultCollector resultCollector, IProgressMonitor pm)
			throws CoreException, InterruptedException {
		for (int i = 0; i < resources.length; i++) {
			// Progress advances one unit per entry, folder or file, at every level of recursion.
			// Cancellation is checked after each entry, including after a folder's whole subtree,
			// and surfaces as InterruptedException.
			pm.worked(1);
			IResource resource = resources[i];
			if (resource.getType() == IResource.FOLDER) {
				getMemberFiles(((IFolder) resource).members(org.eclipse.core.resources.IContainer.INCLUDE_TEAM_PRIVATE_MEMBERS), resultCollector, pm);
			} else {
				IPath path = resource.getFullPath();
				if (isDesignerType(path)) {
					locateMatches((IFile) resource, resultCollector);
				}
			}
			if (pm.isCanceled())
				throw new InterruptedException();
		}
	}

	private boolean isDesignerType(IPath path) {
		String ext = path.getFileExtension();
		if (ext != null) {
			// Extension checks ignore case, and files with no extension are skipped.
			if (ext.equalsIgnoreCase("model"))
				return true;
			if (ext.equalsIgnoreCase("pset"))
				return true;
		}

		return false;
	}

	public void locateMatches(IFile candidate, ISearchResultCollector resultCollector) {

		// The parser is created once and reused for every candidate, since match reassigns its
		// resource, string and collector on each call.
		if (fParser == null)
			fParser = new DesignerMatchLocatorParser(fullName);

		fParser.match(candidate, typeName, resultCollector);

		return;
	}
}
