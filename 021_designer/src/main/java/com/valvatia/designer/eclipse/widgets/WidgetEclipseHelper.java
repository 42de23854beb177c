/*
 * Helpers that link file-system paths and workspace resources with a tree viewer. They set a
 * viewer's input from a directory, turn the resource behind a tree item into a project-relative or
 * directory-relative path string, and select a resource by walking a slash-separated path through
 * the top-level items and then container members. They also refresh a file's folder after it
 * changes on disk.
 */
package com.valvatia.designer.eclipse.widgets;

import com.valvatia.BSConfig;
import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.util.StringUtil;

import java.io.File;
import java.util.Vector;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

public class WidgetEclipseHelper {
    public void initializeFileDisplay(String rootDir, String initPath, TreeViewer viewer) {	
	    // A null rootDir makes the File constructor throw; canonicalizePath catches that and
	    // returns null, so the null check below still applies.
	    rootDir = canonicalizePath(rootDir); 
		initPath = canonicalizePath(initPath);
	      IContainer container=null;
	     IWorkspace workspace=ResourcesPlugin.getWorkspace();
	    if(rootDir != null) {
	     IPath path=new Path(rootDir);
		 container=workspace.getRoot().getContainerForLocation(path);
	    } 
		// When there is no root, or the root lies outside the workspace, the viewer shows the
		// whole workspace.
		if(container==null)
			container=workspace.getRoot();
		((StructuredViewer) viewer).setInput(container);
	}

	public static File getValvatiaPluginStateArea() {
		// This is the plugin's own metadata directory within the workspace.
		IPath pluginStateLocation=((Plugin)DesignerUIPlugin.getDefault()).getStateLocation();
		return pluginStateLocation.toFile();
	}

private String canonicalizePath(String path) {
	try {
		File f = new File(path);  
		path = f.getCanonicalPath();
	}
	catch (Exception ignored) {
		// if this fails assume that something is wrong and that it will be
		// handled
	}
	return path;
}
	
	public static boolean isFile(Object object)
	{
		return object instanceof IFile;
	}
	
	public static String getPath(TreeItem item)
	{
		Object data = ((Widget) item).getData();
		if (data instanceof IResource)
		{
			IResource resource = (IResource) data;
			
			// The full path starts with the project name, and dropping that segment gives the
			// project-relative form. For example, "/proj/models/a.model" becomes "models/a.model".
			// Items without a resource return null.
			IPath path = resource.getFullPath();
			String projectName = resource.getProject().getName();
			if (projectName.equals(path.segment(0)))
			{
				path = path.removeFirstSegments(1);
			}
			
			return path.toString();
		}
		
		return null;
	}
	
	/**
	 * relativeTo is a file-system location mapped to a workspace container. If it is not in the
	 * workspace, the full path is returned. Otherwise the shared leading segments are removed:
	 * /proj/models/shop/cart.model against /proj/models gives "shop/cart.model". When no segment
	 * is shared, or relativeTo is null, the result is null.
	 */
	public static String getRelativePath(TreeItem item, String relativeTo)
	{
		Object data = ((Widget) item).getData();
		IPath retPath = null;
		if (data instanceof IResource)
		{
			IResource resource = (IResource) data;
			IPath path = resource.getFullPath();
			IResource rootResource = null;
			if(relativeTo != null) {
			  IPath rootPath = new Path(relativeTo);
			  IWorkspace workspace = ResourcesPlugin.getWorkspace();
			  rootResource=workspace.getRoot().getContainerForLocation(rootPath);
			  if(rootResource==null) {
				retPath=path;	
			  } else {
				int index = path.matchingFirstSegments(rootResource.getFullPath());
				if(index >0 ) {
				  retPath = path.removeFirstSegments(index);
				} 
			  }
			}
			
		}
         if(retPath==null)
			 return null;
		return retPath.toString();
	}
	
	public static void markModelSelection(TreeViewer tree, String ref)
	{
		String modelsDir="/models";
		// A ref such as "shop/cart" becomes <home>/models/shop/cart.model. A file outside the
		// workspace selects nothing.
		ref = BSConfig.getHomedir()+modelsDir+"/"+ref+".model";
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IResource resource = root.getFileForLocation(new Path(ref));
		if (resource == null)
		{
			return;
		}
		IPath path = resource.getProjectRelativePath();
		markSelection(tree,path.toString());
	}
	
	public static void markSelection(TreeViewer tree, String ref)
	{
		if ((tree == null) || (ref == null) || (ref.length() == 0))
		{
			return;
		}
		
		// Only top-level items that carry resources start the walk, so the first segment must
		// match one of their project-relative paths.
		String[] refPath = StringUtil.tokenize(ref, "/", false);
		
		Tree tr = tree.getTree();
		TreeItem[] items = tr.getItems();
		
		Vector itemsAsResources = new Vector();
		for (int i = 0; i < items.length; i++)
		{
			if (((Widget) items[i]).getData() instanceof IResource)
			{
				itemsAsResources.add(((Widget) items[i]).getData());
			}
		}
		
		IResource[] resources = (IResource[]) itemsAsResources.toArray(new IResource[itemsAsResources.size()]);
		setSelection(refPath, resources, tree);
	}
	
	private static void setSelection(String[] refPath, IResource[] items, TreeViewer viewer)
	{
		StringBuffer currentSegment = new StringBuffer();
		
		IResource[] currentItems = items;
		
		// The prefix grows one segment per pass, "models", then "models/shop", and so on. A match
		// on the last segment selects the item and reveals it, while a match on an earlier segment
		// descends into that container's workspace members.
		for (int i = 0; i < refPath.length; i++)
		{
			// separate the segments with a slash, but not before the first one
			if (i != 0 && i != refPath.length)
			{
				currentSegment.append("/");
			}
			
			currentSegment.append(refPath[i]);
			IResource lastFoundItem = null;
			for (int j = 0; j < currentItems.length; j++)
			{
				if (currentSegment.toString().equals(currentItems[j].getProjectRelativePath().toString()))
				{
					lastFoundItem = currentItems[j];
					if (i == (refPath.length - 1))
					{
						((StructuredViewer) viewer).setSelection(new StructuredSelection(new Object[] {currentItems[j]}), true);
						
						return;
					}
					else
					{
						// A file matched before the last segment ends the walk without selecting
						// anything further.
						if (currentItems[j] instanceof IContainer == false)
						{
							return;
						}
						
						try
						{
							currentItems = ((IContainer) currentItems[j]).members();
						}
						catch (CoreException e)
						{
							return;
						}
					}
				}
			}
			
			// In case the last segment is not found, just select the closest one;
			if (lastFoundItem != null) 
			{
				try {
					((StructuredViewer) viewer).setSelection(new StructuredSelection(new Object[] {lastFoundItem}), true);
				} catch (Exception e) {
				}
				
			}
		}
	}
	
	public static void refreshResourceNode(String path)
	{
		try 
		{	
			// The file-system path is mapped to a workspace file, and its folder is refreshed one
			// level deep so that new or changed siblings appear. A path outside the workspace does
			// nothing, and errors are ignored.
			Path p = new Path(path);
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(p);
			if (file != null)
			{
				file.getParent().refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
			}
		}
		catch (Exception ex)
		{
		}
	}

}
