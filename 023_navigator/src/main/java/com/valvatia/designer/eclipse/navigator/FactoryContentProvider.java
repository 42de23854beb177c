/*
 * Supplies the navigator tree for designer projects and keeps it current with workspace changes. A
 * project gets two RootFolder roots, for the models folder and the profiles folder, but only when
 * both exist. A .model file under the models folder or a .pset file under the profiles folder gets
 * parsed tree data, which is loaded on first request and kept in cachedFactoryMap, and
 * FactoryTreeData nodes answer for their own children. As a post-change workspace listener it also
 * visits each delta, reloads or drops the cache entry of a changed model or profile set file in
 * those folders, and schedules a UI job that refreshes that file in the viewer recorded by
 * inputChanged.
 */
package com.valvatia.designer.eclipse.navigator;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.EclipseDesignerContext;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.factory.model.SourceModelManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.progress.UIJob;

public class FactoryContentProvider
    implements
        ITreeContentProvider,
        IResourceChangeListener,
        IResourceDeltaVisitor {

    /**
     * Shared empty result, returned wherever a node has no children so callers never get null.
     */
    protected static final Object[] NO_CHILDREN = new Object[0];

    public static final String MODEL_EXT = "model";
    public static final String PSET_EXT = "pset";
     
        
    /* The model or profile set file is the key. Data is its loaded tree data */
        
    final protected Map cachedFactoryMap = Collections.synchronizedMap(new HashMap());
    /**
     * Workspace the listener is registered on; it is passed to every RootFolder this provider
     * creates.
     */
    protected Workspace work;
    /**
     * Set by inputChanged and read by the refresh job, which skips the refresh while it is null or
     * its control is disposed.
     */
    StructuredViewer viewer;
    public FactoryContentProvider() {
        work = (Workspace)ResourcesPlugin.getWorkspace();
        // Only POST_CHANGE events reach resourceChanged, so each delta describes changes already
        // applied to the workspace.
        work.addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
        
        // Called only for its effect; the returned manager is not kept.
        SourceModelManager.getManager();
    }

    public Object[] getChildren(Object parentElement) {

        Object[] children = null;

        // Java project elements are reduced to their IProject so that both kinds of project node
        // take the same path.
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
                // Project properties are realized before the profile and model containers are read
                // from EclipseDesignerContext; the same order holds in the file branch below and
                // in visit.
                configProject(project);
                
                IPath profileSetRootDirectory = EclipseDesignerContext.getValvatiaProfilesContainer().getProjectRelativePath();
                
                // Each container's project-relative path is looked up in this project, so a
                // project that lacks the folder gets null here.
                IFolder profileFolder = (IFolder)project.findMember(profileSetRootDirectory.toString());
                
                IContainer container = EclipseDesignerContext.getValvatiaModelsContainer();
                
               if(container!=null) {
                   IPath modelDirectory = container.getProjectRelativePath();
                   IFolder modelFolder = (IFolder)project.findMember(modelDirectory.toString());
    
                   // Both roots are required; a project with only one of the two folders shows
                   // nothing.
                   if(modelFolder!=null && profileFolder!=null) {
                       RootFolder[] fChildren = new RootFolder[] {new RootFolder(modelFolder, work), new RootFolder(profileFolder, work)};
                       children = fChildren;
                   } else {
                       children = NO_CHILDREN;
                   }
                   }
               else {
                       children = NO_CHILDREN;
                    }
                }
    
            }
        
        	else if (parentElement instanceof FactoryTreeData) {
    
                FactoryTreeData factoryTreeData = ((FactoryTreeData) parentElement);
                
                if (!factoryTreeData.hasChildren()) {
                    children = NO_CHILDREN;
                } else {
                    // A folder-backed node lists the folder's current members, and any other node
                    // lists its loaded data.
                    children = factoryTreeData.getChildData();
                }
        
        	} else if (parentElement instanceof IFile) {
        
                IFile factoryFile = (IFile)parentElement;
        
                // First go look for models
                IProject project = factoryFile.getProject();
        
                if (!project.isAccessible()) {
                    children = NO_CHILDREN;
                } else {
                    configProject(project);
                    IPath profileSetRootDirectory = EclipseDesignerContext.getValvatiaProfilesContainer().getProjectRelativePath();
                    
                    IFolder profileFolder = (IFolder)project.findMember(profileSetRootDirectory.toString());
                    
       
                    IContainer modelContainer = EclipseDesignerContext.getValvatiaModelsContainer();
                    IFolder modelFolder = null;
                    if (modelContainer != null) {
                        IPath modelDirectory = modelContainer.getProjectRelativePath();
                        modelFolder = (IFolder)project.findMember(modelDirectory.toString());
                    }

                   // A file counts as a model only when its extension is exactly "model" and its
                   // location lies under the models folder. For example, orders.model inside the
                   // models folder is parsed, while the same name elsewhere falls through and gets
                   // NO_CHILDREN, even though hasChildren reports true for it.
                   if(modelFolder!=null && 
                           MODEL_EXT.equals(factoryFile.getFileExtension()) && 
                           modelFolder.getLocation().isPrefixOf(factoryFile.getLocation())) {
                        // A cache hit returns the stored array; on a miss the file is loaded once,
                        // and a file that no longer exists leaves children null.
                        children = (ModelTreeData[])cachedFactoryMap.get(factoryFile);
                        if(children==null) {
                            if(updateModel(factoryFile)) {
                                children = (ModelTreeData[])cachedFactoryMap.get(factoryFile);
                            }
                        }
                
                    } else
                        if(profileFolder!=null && 
                           PSET_EXT.equals(factoryFile.getFileExtension()) && 
                           profileFolder.getLocation().isPrefixOf(factoryFile.getLocation())) {

                            children = (ProfileTreeData[])cachedFactoryMap.get(factoryFile);
                            if(children==null) {
                                if(updatePset(factoryFile)) {
                                    children = (ProfileTreeData[])cachedFactoryMap.get(factoryFile);
                                }
                            }
                        } 
        
                }
        	}

        // Files of other types, and any element not handled above, end here with NO_CHILDREN.
        return children != null ? children : NO_CHILDREN;
    }
    
    /**
     * Reloads the cached tree data of a model file, or drops it if the file no longer exists.
     * @param modelFile the model file
     * @return true if the file exists and was loaded
     */
    protected synchronized boolean updateModel(IFile modelFile) {
        // Synchronized on this provider, a lock shared with updatePset, so a load started from
        // getChildren and one started from a resource change cannot interleave their existence
        // check and cache store.
        if (modelFile.exists()) {
            ModelTreeData[] modelTreeData = ModelTreeData.loadModel(modelFile);
            cachedFactoryMap.put(modelFile,modelTreeData);
            return true;
        } else {
            cachedFactoryMap.remove(modelFile);
            return false;
        }
    }
    
    /**
     * Reloads the cached tree data of a profile set file, or drops it if the file no longer exists.
     * @param psetFile the profile set file
     * @return true if the file exists and was loaded
     */
    protected synchronized boolean updatePset(IFile psetFile) {
        if (psetFile.exists()) {
            ProfileTreeData[] profileTreeData = ProfileTreeData.loadPset(psetFile);
            cachedFactoryMap.put(psetFile,profileTreeData);
            return true;
        } else {
            cachedFactoryMap.remove(psetFile);
            return false;
        }
    }

    /**
     * Only leaf nodes report a parent, the file they belong to; nodes with children and every
     * other element return null.
     */
    public Object getParent(Object element) {

    	if (element instanceof FactoryTreeData) {
    
            FactoryTreeData itemData = (FactoryTreeData) element;
            if (!itemData.hasChildren()) {
                return itemData.getFile();
            }
    		
    	}
        return null;
    }

    public boolean hasChildren(Object element) {
    
    	if (element instanceof FactoryTreeData) {
    
            FactoryTreeData itemData = (FactoryTreeData) element;
            return itemData.hasChildren();
    
    	}		
        else if (element instanceof IFile) {
            // Decided by extension alone, without reading the file or checking its folder.
            return (MODEL_EXT.equals(((IFile) element).getFileExtension()) ||
                    PSET_EXT.equals(((IFile) element).getFileExtension()));
        }

    	return false;
    }

    public Object[] getElements(Object inputElement) {

        // The viewer's input is expanded exactly like any parent node.
        return getChildren(inputElement);
    }

    public void dispose() {
        // Clearing the cache and unregistering the listener stops further delta visits and refresh
        // jobs for this provider.
        cachedFactoryMap.clear();

        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
    }

    public void inputChanged(Viewer aViewer, Object oldInput, Object newInput) {
        // The cache is kept on the first input (old input null) and when the same input is set
        // again; switching to a different input clears it.
        if (oldInput != null && !oldInput.equals(newInput)) {
            cachedFactoryMap.clear();
        }

        // The cast requires a StructuredViewer; this stored reference is what the refresh jobs
        // use.
        viewer = (StructuredViewer)aViewer;
    }
    /**
     * The resource has changed
     */
    public void resourceChanged(IResourceChangeEvent event) {
        IResourceDelta delta = event.getDelta();
        try {
            // This provider is its own delta visitor; a CoreException from the walk is printed,
            // and the event is otherwise ignored.
            delta.accept(this);
        } catch (CoreException e) {
            e.printStackTrace();
        }
    }

    public boolean visit(IResourceDelta delta) {

        int cKind = delta.getKind();

        // Added resources and their whole subtree are skipped here; a new model or profile set
        // file is loaded by getChildren when it is first expanded.
        if (cKind == IResourceDelta.ADDED) {
            return false;
        }

            IResource source = delta.getResource();

            switch (source.getType()) {
                // The root and folders return true so the walk descends to files; projects are
                // reconfigured on the way down when accessible.
                case IResource.ROOT :
                    return true;
                case IResource.PROJECT :
                    IProject project = (IProject) source;
                    if (project.isAccessible()) {
                        configProject(project);
                    }
                    return true;
                case IResource.FILE :
                    // While DesignerContext reports an upgrade, file changes neither update the
                    // cache nor refresh the viewer.
                    if(DesignerContext.inUpgrade()) {
                        return false;
                    }
                    final IFile file = (IFile) source;
                    boolean doJob = false;
                    // First go look for models
                    IProject p = file.getProject();

                    if (p.isAccessible()) {
                        configProject(p);
                        IPath profileSetRootDirectory = EclipseDesignerContext.getValvatiaProfilesContainer().getProjectRelativePath();
                        
                        IFolder profileFolder = (IFolder)p.findMember(profileSetRootDirectory.toString());
                        
           
                        IContainer container = EclipseDesignerContext.getValvatiaModelsContainer();
                        
                        // Without a models container no file is handled, including profile set
                        // files.
                        if(container==null) 
                            return false;

                        IPath modelDirectory = EclipseDesignerContext.getValvatiaModelsContainer().getProjectRelativePath();
                        IFolder modelFolder = (IFolder)p.findMember(modelDirectory.toString());

 				       if(modelFolder!=null && 
                               MODEL_EXT.equals(file.getFileExtension()) && 
                               modelFolder.getLocation().isPrefixOf(file.getLocation())) {
 				           
 				           
                            // A changed file is reloaded, and a removed one is dropped from the
                            // cache because updateModel checks existence first.
                            updateModel(file);
                            doJob = true;
                        } else
                            if(profileFolder!=null && 
                                PSET_EXT.equals(file.getFileExtension()) && 
                                profileFolder.getLocation().isPrefixOf(file.getLocation())) {
 				           
                                updatePset(file);
                                doJob = true;
                            } 
                        
                            if(doJob) {
                                // Resource events can arrive on any thread, and SWT controls may
                                // only be used on the UI thread, so the refresh runs in a UIJob
                                // that checks the viewer again when it actually runs.
                                new UIJob(Messages.getString("DesignerNavPlugin.Update")) {
                                    public IStatus runInUIThread(IProgressMonitor monitor) {
                                        if(viewer!=null && !viewer.getControl().isDisposed())
                                            viewer.refresh(file);
                                        return Status.OK_STATUS;
                                    }
                                }.schedule();
                            }
                            // Files have no children in a delta, so false ends this branch whether
                            // or not anything was updated.
                            return false;
                    }

                    return false;
            		
                case IResource.FOLDER :
                    return true;
                default :
                    return false;
            }
    }

    /**
     * Called from getChildren and visit for every accessible project they touch, often many times
     * for the same project within one delta walk.
     */
    private void configProject(IProject project) {

        try {
                ConfigurationProperties
                .getInstance().realizePropertiesForProject(project, true
                , false);
        } catch (Exception e) {
           // configuration failures are ignored
        }
    }

}
