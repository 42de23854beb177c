/*
 * Collects extra workspace files to add to a package next to the user's checked resources: entries
 * of an existing zip, files a model depends on, and resources an HTML page references. Each
 * candidate is built as an IFile under the project's content directory and passed to addSelection.
 * addSelection keeps a file only if it exists and is neither checked nor already collected.
 * getDependencySelections switches ConfigurationProperties to each file's own project and switches
 * back to the given project when it finishes. The directory helpers turn configured locations into
 * forward-slash paths relative to the HTML root.
 */
package com.valvatia.designer.eclipse.packager;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.ImportedPageBuilder;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.factory.model.Dependency;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

public class PackageUtil {


	/**
	 * Returns a collection of IFile objects which correspond to the files in
	 * the specified zip file that are not already part of checkedResources.
	 */
	public static List getSelectionsFromFile(IProject project, List checkedResources, String fileName) throws IOException {
		ZipFile zipFile = null;
		List newSelections = new ArrayList();
		try {
			// A missing zip file is not an error; the method then returns an empty list.
			if (new File(fileName).exists()) {
				IPath contentPath = getContentDirectory(project);
				// The content directory starts with the project name, and project.getFile needs a
				// project-relative path, so "MyProj/web" becomes "web".
				contentPath = contentPath.removeFirstSegments(1);
				zipFile = new ZipFile(fileName);
				Enumeration entries = zipFile.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = (ZipEntry) entries.nextElement();
					// treat all entries as files and get the name of each
					IPath name = contentPath.append(entry.getName());
					// Entry names are appended unchanged, directory entries included, so
					// "xpl/Layout.htm" maps to web/xpl/Layout.htm and is kept only if it exists.
					IFile newFile = project.getFile(name);
					addSelection(project, newSelections, checkedResources, newFile);
				}
			}
		} finally {
			// A failure to close is only printed, so it never replaces an exception from reading
			// or discards the result.
			try {
				if (zipFile != null)
					zipFile.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return newSelections;
	}

	/**
	 * Elements that are not IFiles are skipped; model files add their model dependencies and HTML
	 * files add the pages they reference.
	 */
	public static List getDependencySelections(IProject project, List checkedResources) throws Exception {
		Iterator resourcesToExport = checkedResources.iterator();
		List newSelections = new ArrayList();
		while (resourcesToExport.hasNext()) {

			Object element = resourcesToExport.next();
			if (element instanceof IFile) {
				IFile file = (IFile) element;	
				IProject currentProject = file.getProject();
				// Properties are realized for this file's own project before its dependencies are
				// resolved, because checked files may come from several projects.
				ConfigurationProperties.getInstance().realizePropertiesForProject(currentProject);
				IPath contentPath = getContentDirectory(currentProject);
				// The depth counts the project-name segment, so removing it from the full path
				// leaves the page path: /MyProj/web/a/page.htm with "MyProj/web" (depth 2) gives
				// a/page.htm.
				int contentDepth = contentPath.segmentCount();
				contentPath = contentPath.removeFirstSegments(1);
				/*
				 * add global dependencies if the file is a model
				 */
				if ("model".equals(file.getFileExtension())) {
					selectModelDependencies(currentProject, contentPath, newSelections, checkedResources, file);
				}

				/*
				 * for html files, find the resources referenced by the html page
				 */
				if (isHTML(file.getFileExtension())) {
					List pageDependencies = new ArrayList();
					IPath path = file.getFullPath().removeFirstSegments(contentDepth);
					// Only the last list argument is read back; importPage fills it with
					// referenced names, each treated as relative to the content directory.
					ImportedPageBuilder.importPage(path.toOSString(), "http://this.is-not-used.com", false, false, false, false, false, null, null, null, null, pageDependencies);
					for (int i = 0; i < pageDependencies.size(); i++) {
						String fileName = pageDependencies.get(i).toString();
						IPath name = contentPath.append(fileName);
						IFile newFile = currentProject.getFile(name);
						addSelection(currentProject, newSelections, checkedResources, newFile);
					}
				}
			}
		}
		// The loop leaves the properties set for the last processed file's project, so they are
		// set again for the caller's project.
		ConfigurationProperties.getInstance().realizePropertiesForProject(project);
		return newSelections;
	}

	private static void selectModelDependencies(IProject project, IPath contentPath, List newSelections, List checkedResources, IFile modelFile) {
		// With content "web" (one segment), "web/WEB-INF/models/com/x/m.model" loses three
		// segments and gives "com/x/m.model"; the two extra segments match the two-segment default
		// model root.
		IPath path = modelFile.getProjectRelativePath().removeFirstSegments(contentPath.segmentCount() + 2);
		String modelID = path.toString();
		// strip the ".model" extension from the cleaned-up model id
		modelID= SourceModelManager.cleanUpModelID(path.toString()).substring(0, modelID.length()- ".model".length());
		SourceModelManager manager = SourceModelManager.getManager();
		IPath modelDirectory = contentPath.append(getModelRootDir());
		IPath dynamicClassDirectory  = contentPath.append(getDynamicClassDirectory());
		IPath profileSetRootDirectory = contentPath.append(getProfileSetRootDir());		

		// An id with no existing model adds nothing.
		if (manager.modelExists(modelID)) {
			String type, id;
			SourceModel model = manager.load(modelID);
			Iterator Dependencies = model.getDependencies().iterator();
			while (Dependencies.hasNext()) {
				Dependency dependency = (Dependency) Dependencies.next();
				type = dependency.getType();
				id = dependency.getID();
				// A "File" id is a content-relative path, a "Model" id gets ".model" under the
				// model root, and a "Class" id such as com.x.Foo becomes com/x/Foo.class under the
				// dynamic class directory when the separator is '/'.
				if (type.equals("File")) {
					IPath name = contentPath.append(dependency.getID()); // prepend
																			// head
																			// directory
					IFile newFile = project.getFile(name);
					addSelection(project, newSelections, checkedResources, newFile);
				} else if (type.equals("Model") && id != null) {
					try {
						IPath modelPath = modelDirectory.append(id + ".model");
						IFile newFile = project.getFile(modelPath);
						addSelection(project, newSelections, checkedResources, newFile);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else if (type.equals("Class") && id != null) {
					IPath name = dynamicClassDirectory.append(id.replace('.', File.separatorChar)+ ".class");
					IFile newFile = project.getFile(name);
					addSelection(project, newSelections, checkedResources, newFile);
				}
			}
			// Each profile set name becomes name.pset under the profile set root.
			Iterator profileSets = model.getProfileSetNames().iterator();
			while (profileSets.hasNext()) {
				String profileSet = (String) profileSets.next();
				IPath name = profileSetRootDirectory.append(profileSet + ".pset");
				IFile newFile = project.getFile(name);
				addSelection(project, newSelections, checkedResources, newFile);
			}
		}

	}

	/**
	 * Checking both lists keeps out duplicates; contains depends on IFile equality.
	 */
	private static void addSelection(IProject project, List newSelections, List checkedResources, IFile newFile) {
		if (newFile != null) {
			// add the file to possible selections unless it doesnt exist,
			// is selected or is already added.
			if ((project.exists(newFile.getProjectRelativePath()))
							&& (!checkedResources.contains(newFile))
							&& (!newSelections.contains(newFile))) {
				newSelections.add(newFile);
			}
		}
	}

	/**
	 * The match ignores case, and a null extension gives false.
	 */
	public static boolean isHTML(String ext) {
		if (ext==null)
			return false;		
		ext = ext.toLowerCase();
		return (ext.equals("htm") || ext.equals("html"));

	}

	/**
	 * Matches the path's first segment against workspace project names; a null or empty path, or
	 * no match, gives null.
	 */
	public static IProject getProject(IPath path) {
		if (path != null && path.segmentCount() > 0) {
			IWorkspace workSpace = ResourcesPlugin.getWorkspace();
			IWorkspaceRoot rootWorkspace = workSpace.getRoot();
			IProject[] projects = rootWorkspace.getProjects();
			for (int i = 0; i < projects.length; i++) {
				IProject project = projects[i];
				if (project.getName().equals(path.segment(0))) {
					return project;
				}
			}
		}
		return null;
	}

	/**
	 * A null project gives null; otherwise MyProj with target folder "web" gives "MyProj/web", and
	 * without the folder gives "MyProj".
	 */
	public static IPath getContentDirectory(IProject project) {
		
		IPath path = null;
		if (project!=null) {
			// this will include the project name in the returned path.
			path = project.getProjectRelativePath();
			path=path.append(project.getName());
			String contentDir = ConfigurationProperties.getProjectProperty(project, "valvatia.designer.project.targetfolder");
			if (contentDir!=null && contentDir.length()>0) {
				path=path.append(contentDir);			
			}				
		}
		return path;
	}

	/**
	 *  constructs the path to the root of the source model location, relative to the html root
	 */
	public static String getModelRootDir() {
		// When the location starts with the HTML root, the root and one following separator are
		// cut, so root "www" with "www/WEB-INF/models" gives "WEB-INF/models"; backslashes then
		// become '/'.
		String path = BSConfig.getProperty("valvatia.location.models.path", "WEB-INF/models");
		if (path.startsWith(BSConfig.getHtmlRootDir())) {
			path = path.substring(BSConfig.getHtmlRootDir().length()+1);
		}
		path = path.replace('\\','/');
		return path;
	}
	/**
	 *  constructs the path to the root of the profile set location, relative to the html root
	 */
	public static String getProfileSetRootDir() {
		// Uses the same prefix cutting and slash rules as getModelRootDir.
		String path = BSConfig.getProperty("valvatia.profiles.storage.file.dir", "WEB-INF/profiles");
		if (path.startsWith(BSConfig.getHtmlRootDir())) {
			path =path.substring(BSConfig.getHtmlRootDir().length()+1);
		}
		path = path.replace('\\','/');
		return path;
	}
	/**
	 *  constructs the path to the dynamic class directory, relative to the html root
	 */
	public static String getDynamicClassDirectory() {
		// Uses the same prefix cutting and slash rules, with default WEB-INF/work/classes.
		String path = BSConfig.getProperty("valvatia.methods.targetDirectory", "WEB-INF/work/classes");

		if (path.startsWith(BSConfig.getHtmlRootDir())) {
			path = path.substring(BSConfig.getHtmlRootDir().length() + 1);
		}
		path = path.replace('\\','/');
		return path;
	}

}
