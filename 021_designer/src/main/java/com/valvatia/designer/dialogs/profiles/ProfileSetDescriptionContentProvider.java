/*
 * Turns a list of profile set descriptions into a tree by splitting each name at dots. Every
 * segment but the last becomes a folder node, and the last becomes a leaf that holds the
 * description. The tree is built on the first getElements call and cached until inputChanged drops
 * it. Each node keeps its children in a sorted set, compared case-insensitively, with folders
 * sorted ahead of leaves.
 */
package com.valvatia.designer.dialogs.profiles;

import com.valvatia.designer.DesignerContext;
import com.valvatia.profiles.ProfileSetDescription;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ProfileSetDescriptionContentProvider implements IStructuredContentProvider, ITreeContentProvider {
	/**
	 * Cached tree for the current input. It is null until getElements builds it and again after
	 * inputChanged.
	 */
	Node rootnode = null;
	
	public ProfileSetDescriptionContentProvider() {
	}

	//Called to get the elements of the tree
	public Object[] getElements(Object inputElement) {
		// Expects the input to be a List of ProfileSetDescription. Any failure, such as a bad
		// cast, is logged and null is returned.
		try {
			if(rootnode == null)
				rootnode = buildNodeTree((List) inputElement);
			return rootnode.getChildren();
		} catch (Exception e) {
			DesignerContext.getInstance().logError(Messages.getString("ProfileSeDescriptionContentProviderError_in_ProfileSetDescriptionContentProvider"),e);
			return null;
		}
	}
	
	/**
	 * For "a.b.c", the walk goes from the root to folder a, then folder b, then leaf c holding the
	 * description. A second name "a.d" reuses folder a and adds leaf d.
	 */
	private Node buildNodeTree(List list) {
		Node rootnode = new Node();
		
		for(Iterator it = list.iterator(); it.hasNext();) {
			Node current = rootnode;
			ProfileSetDescription desc = (ProfileSetDescription) it.next();
			StringTokenizer tok = new StringTokenizer(desc.getName(),".");
			String s;
			while(tok.hasMoreTokens()) {
				s = tok.nextToken();
				// Only the last segment gets the description, which makes it a leaf.
				ProfileSetDescription d = tok.hasMoreTokens()? null : desc;
				current = current.findOrCreateChild(current, s, d);
			}
		}
		
		return rootnode;
	}
	
	public void dispose() {
	}
	
	//Called when the input changes
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		rootnode = null;
	}

	public Object[] getChildren(Object parentElement) {
		return ((Node) parentElement).getChildren();
	}

	public Object getParent(Object element) {
		return ((Node) element).getParent();
	}

	public boolean hasChildren(Object element) {
		return ((Node) element).hasChildren();
	}
	
	/**
	 * The root node has no name, parent or description, and its children are the tree's top-level
	 * elements.
	 */
	public static class Node implements Comparable {
		Set children;
		String name = null;
		ProfileSetDescription desc = null;
		Node parent;
		boolean hasChildren = false;
		
		Node(Node parent, String name, ProfileSetDescription desc) {
			this();
			this.parent = parent;
			this.desc = desc;
			this.name = name;
		}
		Node() {
			children = new TreeSet();
		}
		public boolean isLeaf() {
			return desc != null ? true : false;
		}
		/**
		 * Folders get a leading space, so they sort before leaves and never equal a leaf with the
		 * same name. For example, "a.b" and "a.b.c" give folder a two children both named b: the
		 * folder, listed first, and the leaf.
		 */
		String key() {
			return desc != null ? name : " " + name; //$NON-NLS-1$
		}
		Object[] getChildren() {
			return children.toArray();
		}
		Node getParent() {
			return parent;
		}
		public String toString() {
			return name;
		}
		public String toID() {
			return desc != null ? desc.getName() : "";  //$NON-NLS-1$
		}
		public boolean hasChildren() {
			return hasChildren;
		}
		
		/**
		 * Marks this node as having children. Matching uses compareTo, so names that differ only
		 * in case merge into the first node created, which keeps its name. A repeated full name
		 * returns the existing leaf and drops the new description.
		 */
		Node findOrCreateChild(Node parent, String name, ProfileSetDescription desc) {
			hasChildren = true;
			Node newchild = new Node(parent, name, desc);
			if(children.contains(newchild)) {
				
				Node c;
				for(Iterator it = children.iterator(); it.hasNext();) {
					c = (Node) it.next();
					if(c.compareTo(newchild) == 0) return c;
				}
				
			} else { 
				children.add(newchild);
			}
			return newchild;
		}
		public int compareTo(Object o) {
			return key().compareToIgnoreCase(((Node)o).key());
		}
	}
}
