/*
 * Hides projects without the designer UI nature, whether they arrive as Java project wrappers or
 * as plain projects; every other element passes.
 */
package com.valvatia.designer.eclipse.navigator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.internal.core.JavaProject;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/** 
 * Shows only projects that carry the designer UI nature; other elements pass through.
 */
public class PortletFactoryProjectFilter extends ViewerFilter {

	public boolean select(Viewer viewer, Object parentElement, Object element) {
		     if (element instanceof JavaProject){
		     		return isValidProject(((JavaProject)element).getProject());
		     		}
		     else if (element instanceof IProject){
		     		return isValidProject((IProject)element);
		      }
		     else {
		          return true;
		     	}
	}
	
   private boolean isValidProject(IProject project){
        boolean bRet = false;
        try{
        		// An inaccessible project starts as visible: getNature throws CoreException for a
        		// project that is not open, so the assignment below is skipped and true is kept.
        		if (!project.isAccessible()) bRet = true;
        		bRet = project.getNature("com.valvatia.designer.ui.nature")!=null;
        }
        catch (CoreException e){
        }
        return bRet;
    }
}
