/*
 * Tree content provider for workspace resources, used for container selection trees. getChildren
 * lists a workspace's projects or a container's members, and getElements and hasChildren both
 * delegate to it. When a root container is given, its parent yields only that root and getParent
 * stops at the root, so a tree whose input is the root's parent shows just the root's subtree.
 * Files are left out unless showFiles is set.
 */
package com.valvatia.designer.eclipse.composites;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ContainerContentProvider implements ITreeContentProvider {

  private IContainer rootNode;
  /**
   * Kept so getChildren can recognise the root's parent; it stays null without a root, and then no
   * container matches it.
   */
  private IContainer rootNodeParent;
  private boolean showFiles = false;
  private Viewer viewer;

  public ContainerContentProvider() {
    super();
  }

  public ContainerContentProvider(boolean showFiles) {
    super();
    this.showFiles = showFiles;
  }

  public ContainerContentProvider(IContainer parmRootNode) {
    this();
    this.rootNode = parmRootNode;

    if (parmRootNode != null) {
      this.rootNodeParent = parmRootNode.getParent();
    }
  }

  public ContainerContentProvider(IContainer parmRootNode, boolean showFiles) {
    this();
    this.rootNode = parmRootNode;
    this.showFiles = showFiles;

    if (parmRootNode != null) {
      this.rootNodeParent = parmRootNode.getParent();
    }
  }

  public Object[] getChildren(Object element) {
    if (element instanceof IContainer) {
      IContainer container = (IContainer) element;

      if (container.isAccessible()) {
        try {
          List children = new ArrayList();

          // If the element is the parent of the root node, return the root node
          if (container.equals(this.rootNodeParent)) {
            // For root /proj/src, getChildren(/proj) returns just [src], hiding its siblings.
            children.add(this.rootNode);
            return children.toArray();
          }

          // members() can throw CoreException; the catch below then falls through to an empty
          // array.
          IResource[] members = container.members();

          for (int i = 0; i < members.length; i++) {
            // Keeps every member when showFiles is set, otherwise every member that is not a file.
            if (this.showFiles
                || (!this.showFiles && members[i].getType() != IResource.FILE))
              children.add(members[i]);
          }

          return children.toArray();
        } catch (CoreException e) {
          // just return an empty array
        }
      }
    } else if (element instanceof IWorkspace) {
      IWorkspace workspace = (IWorkspace) element;
      // A workspace lists its projects regardless of showFiles.
      return workspace.getRoot().getProjects();
    }

    // Inaccessible containers, failed listings and any other element type all give no children.
    return new Object[0];
  }

  public Object getParent(Object element) {
    if (element instanceof IResource) {

      // If the element is the root node, return null
      if (element instanceof IContainer && ((IContainer) element).equals(this.rootNode))
        return null;

      return ((IResource) element).getParent();
    }
    return null;
  }

  public boolean hasChildren(Object element) {
    // Builds the full child list to answer, so each call reads the container's members just as
    // getChildren does.
    return getChildren(element).length > 0;
  }

  public void dispose() {
  }

  public Object[] getElements(Object parent) {
    return getChildren(parent);
  }

  public void inputChanged(Viewer viewerParm, Object oldInput, Object newInput) {
    this.viewer = viewerParm;
  }
}
