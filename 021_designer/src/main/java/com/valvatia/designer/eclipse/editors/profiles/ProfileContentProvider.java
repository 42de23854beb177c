/*
 * Feeds a JFace tree viewer with a hierarchy of profiles that follows each profile's parent name,
 * with every level held in a name-sorted set. buildTree creates the hierarchy from scratch under a
 * Default root when the viewer input changes. update, called by the observed context, patches the
 * existing tree in place, removing nodes whose profile vanished or changed parent and adding
 * missing children, and rebuilds fully if that throws. Nodes store only a name and fetch their
 * profile from the context's current set on demand, so text and names follow the live data.
 */
package com.valvatia.designer.eclipse.editors.profiles;

import com.valvatia.designer.profiles.ProfileSetContext;
import com.valvatia.profiles.NamedObject;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class ProfileContentProvider implements ITreeContentProvider, Observer {

	private ProfileSetContext context;

	/**
	 * Top-level nodes, ordered by name through Node.compareTo; filled by buildTree and updateTree
	 * and returned by getElements.
	 */
	private Set roots = new TreeSet();

	public ProfileContentProvider(ProfileSetContext c) {
		context = c;
		context.addObserver(this);
	}
	/**
	 * @see java.util.Observer#update(Observable, Object)
	 */
	public void update(Observable o, Object arg) {
		// A failure while updating is reported and the tree is rebuilt from the profile set.
		ProfileSet profileset = context.getEditableProfileSet().getProfileSet();
		try{
			//update tree when something changes
			updateTree(profileset,null,roots);
		}catch(Exception exception){
			exception.printStackTrace();
			buildTree();
		}
	}

	/**
	 * With no context this returns null; otherwise parentElement must be a Node or the cast
	 * throws.
	 */
	public Object[] getChildren(Object parentElement) {
		if (context == null) {
			return null;
		} else {
			return ((Node) parentElement).getChildren().toArray();			
		}
	}

	public Object getParent(Object element) {
		if (context == null) {
			return null;
		} else {
			if (element instanceof Node) {
				return ((Node) element).getParent();
			} else {
				return null;
			}
		}
	}


	public boolean hasChildren(Object element) {
		if(context == null){
			return false;
		}else{
			return ((Node) element).hasChildren();			
		}
	}
	
	public Object[] getElements(Object inputElement) {
		if(context == null){
			return new Object[0];
		}else{
			return roots.toArray();
		}
	}
	public void dispose() {
	}
	interface Iter{
		boolean visit(Node x);
	}
	/**
	 * Visits every node depth first, parent before children, in name order; the result of visit is
	 * ignored, so the walk always covers the whole tree.
	 */
	private void iterateTree(Iter iter){
		for (Iterator iterator = roots.iterator(); iterator.hasNext();) {
			Node element = (Node) iterator.next();
			iterateChildren(element,iter);
		}
	}
	private void iterateChildren(Node node,Iter iter){
		iter.visit( node);
		for (Iterator iterator = node.children.iterator(); iterator.hasNext();) {
			Node element = (Node) iterator.next();			
			iterateChildren( element,iter);
		}
	}
	/**
	 * allnodesmap indexes every created node by name, so a profile reached first as an ancestor
	 * and later in its own turn gets just one node.
	 */
	void buildTree(){ 
		roots.clear();
		if(context ==null) return;
		Map allnodesmap=new TreeMap();
		try {
			ProfileSet set = context.getEditableProfileSet().getProfileSet();

			Node defaultnode = new Node(context, null, "Default"); //$NON-NLS-1$
			roots.add(defaultnode);
			allnodesmap.put(defaultnode.getName(),defaultnode);
			for (Iterator it = set.getProfiles(); it.hasNext();) {
				Profile profile = (Profile) it.next();
				// The Default profile is already the root node, so the loop skips it.
				if(defaultnode.name.equals(((NamedObject)profile).getName())) {
					continue;
				};
				String parentname = profile.getParent();
				Node pn = (Node)allnodesmap.get(parentname);
				// Ancestor names are pushed up to Default and then popped so nodes are made
				// top-down. Example: C with parent B, B with parent A, A with parent Default
				// pushes B then A; popping makes A, then B, and pn ends as B. Nodes made here
				// record their parent but join its children only when the loop reaches their own
				// profile.
				if(pn==null){
					//make sure parent is there
					Stack stack = new Stack();
					// scroll back to a node that already exists...
					while(!parentname.equals("Default")){ //$NON-NLS-1$
						stack.push(parentname);
						Profile parent = set.getProfile(parentname);					
						parentname = parent.getParent();
					}
					
					while(!stack.empty()){
						String name = stack.pop().toString();
						Profile pp = set.getProfile(name);
						parentname = pp.getParent();
						Node parentnode = (Node)allnodesmap.get(parentname);
						Node newnode = (Node)allnodesmap.get(name);
						if(newnode==null){
							newnode = new Node(context, parentnode, ((NamedObject)pp).getName());
							allnodesmap.put(newnode.getName(),newnode);
						}
						pn=newnode;		
					}
				}
				//add the new child
				Node n = (Node)allnodesmap.get(((NamedObject)profile).getName());				
				if(n==null){
					n = new Node(context, pn, ((NamedObject)profile).getName());
					allnodesmap.put(n.getName(),n);
				}
				// A profile whose parent resolves to no node becomes an extra root.
				if (pn == null) {
					roots.add(n);
				} else {
					pn.addChild(n);
				}
			}

		} catch (Exception e) {
			// Errors are only printed, leaving whatever part of the tree was built so far.
			e.printStackTrace();
		}
		
	}	
	/**
	 * Reconciles one level with the profile set and recurses: stale nodes are dropped first, then
	 * missing roots are added (root level only), then the missing children of each node here, and
	 * then each child set in turn.
	 */
	void updateTree(ProfileSet profileset,Node parent,Set nodeset){
		removeOld(profileset,parent,nodeset);
		if(nodeset==roots){
			addAndUpdate(profileset,null,roots);
		}
		for (Iterator iterator = nodeset.iterator(); iterator.hasNext();) {
			Node node = (Node) iterator.next();
			addAndUpdate(profileset,node,node.getChildren());
		}
		for (Iterator iterator = nodeset.iterator(); iterator.hasNext();) {
			Node node = (Node) iterator.next();
			updateTree(profileset,node,node.getChildren());
		}
	}	 
	
	/**removes any profiles in this set that should not be here*/
	void removeOld(ProfileSet profileset,Node parent,Set nodeset){
		// Removals are collected first and applied after the loop, since removing from the TreeSet
		// while iterating over it would throw ConcurrentModificationException.
		List remove = new ArrayList();
		for (Iterator iterator = nodeset.iterator(); iterator.hasNext();) {
			Node node = (Node) iterator.next();
			Profile profile =node.getProfile();
			// A node whose profile no longer exists is removed together with its whole subtree.
			if(profile==null){
				remove.add(node);
				continue;
			}
			// Below the root level, a node whose profile now names a different parent is dropped
			// from this set.
			if(parent!=null && !parent.getName().equals(node.getProfile().getParent())){
				remove.add(node);
			}
		}
		for (Iterator iterator = remove.iterator(); iterator.hasNext();) {
			Node n = (Node) iterator.next();
			nodeset.remove(n);
		}
	}
	class FindIter implements Iter{
		Node node;
		final String profilename;
		FindIter(String p){
			profilename =p;
		}
		/**
		 * @see com.valvatia.designer.eclipse.editors.profiles.ProfileContentProvider.Iter#visit(ProfileContentProvider.Node)
		 */
		public boolean visit(Node n) {
			// Matches on the stored name, not the profile lookup, so nodes whose profile is gone
			// can still be found.
			boolean found = n.name.equals(profilename);
			if(found){
				this.node=n;
			}
			return !found;
		}
	}
	/**
	 * Since the walk never stops early, the last match in depth-first order is returned, or null
	 * when nothing matches.
	 */
	public Node find(String profilename){
		FindIter fi = new FindIter(profilename);
		iterateTree(fi);
		return fi.node;
	}
	/**
	 * Adds a node for each profile whose parent name equals parent's name, or the empty string at
	 * root level, when nodeset has no node of that name yet.
	 */
	void addAndUpdate(ProfileSet profileset,Node parent,Set nodeset){
		List toAdd = new ArrayList();
		for (Iterator it = profileset.getProfiles(); it.hasNext();) {
			Profile profile = (Profile) it.next();
			// key is only a probe for contains, which on a TreeSet goes through compareTo and
			// compares names only.
			Node key = new Node(context, null, ((NamedObject)profile).getName());
			String parentname = parent==null?"":parent.getName(); //$NON-NLS-1$
			if(profile.getParent().equals(parentname)){
				if(! nodeset.contains(key)){
					toAdd.add(new Node(context,parent, ((NamedObject)profile).getName()));
				}
			}
		}
		for (Iterator iterator = toAdd.iterator(); iterator.hasNext();) {
			Node n = (Node) iterator.next();
			nodeset.add(n);
		}
	}
	/**
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(Viewer, Object, Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Observer registration moves from the old context to the new one so only the current
		// input notifies this provider; with a null input buildTree leaves roots empty.
		if (context != null) {
			context.deleteObserver(this);
		}
		this.context = (ProfileSetContext) newInput;
		if (context != null) {
			context.addObserver(this);
		}
		
		//now we must rebuild the tree
		this.buildTree();

	}
	/**
	 * Nodes compare, hash and test equal by stored name only, so each TreeSet holds at most one
	 * node per name whatever its parent or children.
	 */
	public static class Node implements Comparable{
		
		private Node parent;
		private Set children = new TreeSet();
		private String name;
		private ProfileSetContext context;
	
		Node(ProfileSetContext context, Node parent, String name) {
			this.parent = parent;
			this.context = context;
			this.name = name;
	
		}
		
		private ProfileSet getSet(){
			return context.getEditableProfileSet().getProfileSet();
		}
		public Profile getProfile(){
			return getSet().getProfile(name);
		}
	
		void addChild(Node c) {
			children.add(c);
		}
	
		public Node getParent() {
			return parent;
		}
	
		Set getChildren() {
			return children;
		}
		
		/**
		 * Shows the profile's short name, or empty text once the profile is gone from the set.
		 */
		public String toString() {
			Profile profile=this.getProfile();
			return profile==null? "":profile.getShortName(); //$NON-NLS-1$
	
		}
	
		public String getName() {
			Profile profile=this.getProfile();
			return profile==null? null:((NamedObject)profile).getName();
	
		}
	
		public boolean hasChildren() {
			return this.children.size() > 0;
		}
		public int hashCode() {
			return name.hashCode();
		}

		public boolean equals(Object o) {
	    	return this.compareTo(o) == 0;
		}

		/**
		 * Two null names are equal and a null name sorts first; a String argument is compared with
		 * the name directly. Any exception, such as a failed cast, falls back to Object identity,
		 * giving 0 only for this same object.
		 */
		public int compareTo(Object o) {
			try{		
				if(name ==null && ((Node)o).name ==null){
					return 0;
				}
				if(o instanceof String){
					return name.compareTo(o.toString());
				} else if (name == null || ((Node)o).name == null){
					return name == null?-1:1;
				}
				return name.compareTo(((Node)o).name);
			}catch(Exception e){
				//handle nulls
				return super.equals(o)?0:1;
			}
		}

	}

	/**
	 * Orders elements case-insensitively by their text, which for a Node is its profile's short
	 * name; a null element compares equal to anything.
	 */
	public static class Sorter extends ViewerSorter{

		/**
		 * @see org.eclipse.jface.viewers.ViewerSorter#compare(Viewer, Object, Object)
		 */
		public int compare(Viewer viewer, Object e1, Object e2) {
			return ((e1==null) || (e2==null))?0:e1.toString().compareToIgnoreCase(e2.toString());
		}
	}

}
