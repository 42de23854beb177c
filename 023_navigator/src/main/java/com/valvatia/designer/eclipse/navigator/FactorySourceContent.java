/*
 * Reuses the parent provider's cache, listener and handling of files and tree nodes, and replaces
 * only the answer for project nodes. A project gets the models and profiles roots, plus a third
 * root for the folder of its first source classpath entry when that resolves to a folder. If
 * either the models or profiles folder is missing, the project gets no children at all. Every
 * other element is passed to the parent's getChildren.
 */
package com.valvatia.designer.eclipse.navigator;

import com.valvatia.designer.eclipse.EclipseDesignerContext;
import com.valvatia.designer.model.ConfigurationProperties;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * Content provider that also shows the project's first source folder
 * next to the model and profile folders.
 */
public class FactorySourceContent extends FactoryContentProvider {


    public FactorySourceContent() {
        super();
        }

    public Object[] getChildren(Object parentElement) {

        Object[] children = null;

        if (parentElement instanceof IJavaProject || parentElement instanceof IProject) {
            IProject project;
            if (parentElement instanceof IJavaProject) {
                project = ((IJavaProject) parentElement).getProject();
            } else {
                project = (IProject) parentElement;
            }

            if (!project.isAccessible()) {
                children = NO_CHILDREN;
            } else {
                // Called directly rather than through the parent's exception handling, so a
                // failure here leaves getChildren with the exception.
                ConfigurationProperties.getInstance().realizePropertiesForProject(project, true
                , false);
                IPath profileSetRootDirectory = EclipseDesignerContext.getValvatiaProfilesContainer().getProjectRelativePath();
                
                IFolder profileFolder = (IFolder)project.findMember(profileSetRootDirectory.toString());
                
   
                IContainer modelContainer = EclipseDesignerContext.getValvatiaModelsContainer();
                IFolder modelFolder = null;
                if (modelContainer != null) {
                    IPath modelDirectory = modelContainer.getProjectRelativePath();
                    modelFolder = (IFolder)project.findMember(modelDirectory.toString());
                }


                // Null when the project has no source classpath entry, the entry's folder is not
                // found, or the entry is the project root.
                IFolder sourceContainer = getSourceFolder(project);

                // Both branches still require the models and profiles folders; the source folder
                // only adds a third root.
                if (sourceContainer==null) {
                    if(modelFolder!=null && profileFolder!=null) {
                        RootFolder[] fChildren = new RootFolder[] {new RootFolder(modelFolder, work), new RootFolder(profileFolder, work)};
                        children = fChildren;
                    } else {
                        children = NO_CHILDREN;
                    }
                } else if(modelFolder!=null && profileFolder!=null){
                    RootFolder[] fChildren = new RootFolder[] 
                                                            {
                                                            new RootFolder(modelFolder, work), 
                                                            new RootFolder(profileFolder, work),
                                                            new RootFolder(sourceContainer, work)
                                                            };
                    children = fChildren;
                    } else {
                        children = NO_CHILDREN;
                    }
            }

        }

        // The project branch always assigns children, so only non-project elements reach the
        // parent implementation.
        if (children == null) {
            children = super.getChildren(parentElement);
        }
        
        return children != null ? children : NO_CHILDREN;
    }

    private IFolder getSourceFolder(IProject project) {
        IJavaProject jp = JavaCore.create(project);
        // Starts empty, so a failed classpath read skips the loop and null is returned.
        IClasspathEntry[] cp = new IClasspathEntry[] {};

        try {
            cp = jp.getRawClasspath();
        } catch (CoreException ce) {
        }
        IResource sourceFolder = null;
        for (int i = 0; i < cp.length; i++) {
            IClasspathEntry p = cp[i];

            if (p.getEntryKind() == IClasspathEntry.CPE_SOURCE) {
                // Raw source entry paths are workspace-absolute and start with the project name;
                // dropping that first segment gives a project-relative path, so /demo/src becomes
                // src. Only the first source entry is used.
                sourceFolder = project.findMember(p.getPath().removeFirstSegments(1));
                break;
            }
        }
        return sourceFolder instanceof IFolder ? (IFolder) sourceFolder : null;
    }

}
