/*
 * Viewer filter that shows Java projects, plain projects, tree nodes of this plug-in, files with
 * the model extension, and folders leading to or lying inside the project's models container; all
 * other elements are hidden. For a folder it first realizes the project's configuration
 * properties, then builds the models directory's absolute path from the project location and the
 * container's project-relative path, and compares that with the folder's location.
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
public class ModelFilter extends ViewerFilter {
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
		          // getFileExtension returns null for a file without an extension, and the
		          // comparison is case-sensitive, so a.MODEL is hidden.
		          if ( "model".equals(ext) ){
		     			return true;
		          }
		     }
		     else if (element instanceof IFolder){
		          IFolder res = (IFolder)element;
		          IProject project = res.getProject();
		          ConfigurationProperties.getInstance().realizePropertiesForProject(project,true,false);
	   		  IPath modelDirectory = new Path( project.getLocation().toOSString() + '/' + EclipseDesignerContext.getValvatiaModelsContainer().getProjectRelativePath().toOSString());
		          // isPrefixOf is also true for equal paths. With the project at /ws/p and a
		          // container path of models, /ws/p and /ws/p/models pass as ancestors,
		          // /ws/p/models/sub passes as a descendant, and /ws/p/src fails both tests.
		          if ( res.getLocation().isPrefixOf(modelDirectory) ||
		          	   modelDirectory.isPrefixOf(res.getLocation()) ){
	                return true;
		          }
		     }
		     return false;
	}
}
