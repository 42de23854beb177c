/*
 * A tree content provider that shows only the model files named in a collection, together with the
 * folders that lead down to them. The constructor resolves the models directory under the
 * configured home into a workspace container and turns each collection entry into a file handle
 * relative to it. It records each file and every enclosing folder in two sets. getChildren filters
 * a container's members against those sets, and both hasChildren and getElements reuse it, so an
 * input is treated like any other node.
 */
package com.valvatia.designer.eclipse.widgets;

import com.valvatia.BSConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ModelContentProvider implements ITreeContentProvider {
	
	private Viewer viewer;
	private IContainer rootNode;
	private IContainer rootNodeParent;
	private boolean showFiles = false;
	private HashSet models = new HashSet();
	private HashSet folderSet = new HashSet();

	public ModelContentProvider(Collection collection) {
		
        // The path is canonicalized before the workspace lookup so that it compares equal to the
        // workspace's own locations.
        String modelsDir = BSConfig.getHomedir()+File.separatorChar+"models"; //$NON-NLS-1$
		modelsDir = canonicalizePath(modelsDir);
	     Path path=new Path(modelsDir);
	     // This is null when the directory lies outside the workspace. Both sets then stay empty,
	     // and every container shows no children.
	     IContainer container=ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(path);
		if (collection != null && container != null) {
			Iterator iter = collection.iterator();
			folderSet = new HashSet();
			while (iter.hasNext()) {
				// Each entry must be a String path relative to the models folder. For example,
				// "shop/cart.model" becomes models/shop/cart.model, and the folders shop and
				// models are added, up to the project.
				IFile path2 = container.getFile(new Path((String) iter.next()));
				models.add(path2);
				// remember every enclosing folder so the tree can reach the model
				IResource parent = path2;
				// The climb stops at the first parent that is not a folder, meaning the project or
				// the root. The tree starts at the project, so every folder below it is needed to
				// reach the file.
				while ( (parent = parent.getParent()) instanceof IFolder) {
					folderSet.add(parent);
				}
			}
		} 
	}

	public Object[] getChildren(Object element) {
		if (element instanceof IContainer) {
			IContainer container=(IContainer)element;
				// A closed or missing container yields an empty array, and so does a CoreException
				// from members().
				if(((IResource)container).isAccessible()) {
					try {
						List children=new ArrayList();
						if(((IResource)container).equals(rootNodeParent)) {
							children.add(rootNode);
							return children.toArray();
						}
					IResource[] members = container.members();

					for (int i=0; i<members.length; i++) {
							// Only folders and files found in the sets are kept; set lookup works
							// because handles for the same path compare equal. Members of any
							// other type are dropped.
							if (members[i].getType()==IResource.FOLDER) {
								if (folderSet.contains(members[i])) {
									children.add(members[i]);	
								}
							} else if (members[i].getType()==IResource.FILE) {
								if (models.contains(members[i])){
									children.add(members[i]);
								}
							}
						}
						return children.toArray();
					} catch (CoreException e1) {
					}
				}
		}
		return new Object[0];
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object element) {
		// The root node reports no parent, so the viewer treats it as the top. Any other resource
		// reports its workspace parent.
		if (element instanceof IResource) {
			if(element instanceof IContainer) {
				if(((IContainer)element).equals(rootNode)) {
					return null; 
				}
			}
			return ((IResource) element).getParent();
		} else {
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object element) {
		// This builds the full filtered child list just to test emptiness, which costs one
		// members() call per node.
		return getChildren(element).length > 0;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object element) {
		
		return getChildren(element);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {

	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.viewer = viewer;
	}
	
	/**
	 * This resolves ".." and links so that locations compare correctly. On any failure it returns
	 * the input unchanged.
	 */
	private String canonicalizePath(String path) {
		try {
			// Need to canonicalize the path in order to do comparisons.
			File f = new File(path);
			path = f.getCanonicalPath();
		}
		catch (Exception ignored) {
			// if this fails assume that there's something wrong and that it
			// will be handled
		}
		return path;
	}
}
