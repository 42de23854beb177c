/*
 * Viewer filter for a combined model and profile view. Every child of the workspace root passes,
 * so all top-level projects appear. Below that it keeps tree nodes of this plug-in, model and pset
 * files, folders on the path to or inside the models container, and folders on the path to the
 * profiles container. Both containers are resolved to absolute paths after the project's
 * configuration properties are realized.
 */
package com.valvatia.designer.eclipse.navigator;

import com.valvatia.designer.eclipse.EclipseDesignerContext;
import com.valvatia.designer.model.ConfigurationProperties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/** 
 * Filters the contents of the project contents to display both internal projects setup through 
 * Portlet Designer a well as external eclipse projects
 */
public class ModelProfileFilter extends ViewerFilter {
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		     // Tested on the parent, not the element: anything directly under the workspace root
		     // is shown regardless of its type.
		     if (parentElement instanceof IWorkspaceRoot){
		     		return true;
		     }
		     else if (element instanceof FactoryTreeData){
					return true;
		     }
		     else if (element instanceof IFile){
		          IFile file = (IFile)element;
		          String ext = file.getFileExtension();
		          if ( "model".equals(ext) ||
		               "pset".equals(ext)){
		     			return true;
		          }
		     }
		     else if (element instanceof IFolder){
		          IFolder res = (IFolder)element;
		          IProject project = res.getProject();
		          ConfigurationProperties.getInstance().realizePropertiesForProject(project,true,false);
	   		  IPath modelDirectory = new Path( project.getLocation().toOSString() + '/' + EclipseDesignerContext.getValvatiaModelsContainer().getProjectRelativePath().toOSString());
		          if ( res.getLocation().isPrefixOf(modelDirectory) ||
		          	   modelDirectory.isPrefixOf(res.getLocation()) ){
	                return true;
		          }

	   		  // Only one prefix test here: /ws/p and /ws/p/profiles pass, but a folder below the
	   		  // profiles directory passes only if the models test above already accepted it.
	   		  IPath profileDirectory = new Path( project.getLocation().toOSString() + '/' + EclipseDesignerContext.getValvatiaProfilesContainer().getProjectRelativePath().toOSString());
		          if ( res.getLocation().isPrefixOf(profileDirectory) ){
	                return true;
		          }
		     }
		     return false;
	}
}
