/*
 * Viewer filter for the profile view. It keeps Java projects, plain projects, tree nodes of this
 * plug-in, pset files, and folders on the path to the profiles container. The profiles directory's
 * absolute path is built from the project location after the project's configuration properties
 * are realized.
 */
package com.valvatia.designer.eclipse.navigator;

import com.valvatia.designer.eclipse.EclipseDesignerContext;
import com.valvatia.designer.model.ConfigurationProperties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.internal.core.JavaProject;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/** 
 * Filters the contents of the project contents to display both internal projects setup through 
 * Portlet Designer a well as external eclipse projects
 */
public class ProfileFilter extends ViewerFilter {
	public boolean select(Viewer viewer, Object parentElement, Object element) {
			 if (element instanceof JavaProject){
						  return true;
			 }
			 else if (element instanceof IProject) {
					  return true;
			 }
			 else if (element instanceof FactoryTreeData){
			 return true;
			 }
			 else if (element instanceof IFile){
			  IFile file = (IFile)element;
			  String ext = file.getFileExtension();
			  // The comparison is case-sensitive, and a file without an extension gives null,
			  // which fails.
			  if ( "pset".equals(ext) ){
				   return true;
			  }
			 }
			 else if (element instanceof IFolder){
			  IFolder res = (IFolder)element;
			  IProject project = res.getProject();
			  ConfigurationProperties.getInstance().realizePropertiesForProject(project,true,false);
			  IPath profileDirectory = new Path( project.getLocation().toOSString() + '/' + EclipseDesignerContext.getValvatiaProfilesContainer().getProjectRelativePath().toOSString());
			  // Only ancestors of the profiles directory, or the directory itself, pass. With the
			  // project at /ws/p and a container path of profiles, /ws/p/profiles passes but
			  // /ws/p/profiles/sub is hidden.
			  if ( res.getLocation().isPrefixOf(profileDirectory) ) {
			  return true;
			  }
			 }
			 return false;
	}
}
