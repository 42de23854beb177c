/*
 * Narrows ModelProfileFilter: a folder directly under a project, one path segment such as models,
 * shows only as a RootFolder; everything else follows the inherited rules.
 */
package com.valvatia.designer.eclipse.navigator;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.viewers.Viewer;

public class RootFolderFactoryFilter extends ModelProfileFilter {

	
	public boolean select(Viewer viewer, Object parentElement, Object element) {
	     if (element instanceof IFolder && ((IFolder)element).getProjectRelativePath().segmentCount()==1){
	     		if (element instanceof RootFolder) return true;
	     		else return false;
	     }
	     else return super.select(viewer, parentElement, element);
	}
}
