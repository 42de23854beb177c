/*
 * Builds a tree of display nodes from a ModelContext's generation container and serves it to a
 * JFace tree viewer. inputChanged only stores the context. getElements rebuilds the whole tree
 * under an invisible root when no root exists yet or when it is handed the ModelContext itself. In
 * that rebuild, addGenContainer picks the root data element and buildTree recursively groups each
 * element's children under one branch per child type. TreeObject pairs a name with an optional
 * user object and a back-link to its TreeParent, and TreeParent keeps its children in insertion
 * order. Hidden elements are left out unless the plugin preference to show them is set.
 */
package com.valvatia.designer.eclipse.editors;

import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.model.ModelContext;
import com.valvatia.generation.GenElement;
import com.valvatia.generation.ViewableDomainObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The viewer calls getElements for the top level, then getChildren, hasChildren and getParent as
 * nodes are expanded.
 */
public class WebAppTreeContentProvider
	implements ITreeContentProvider {
	/**
		 * An object that controls the nodes in the tree viewer.
		 */
	public static class TreeObject extends Object implements IAdaptable {   
		private String name;
		private TreeParent parent;
		/**
		 * The wrapped data, normally a GenElement; null for label-only nodes such as type
		 * branches, the invisible root and the no-data placeholder.
		 */
		private Object userObject;
   

		public TreeObject(String name) {
			this.name = name;
		}

		/**
		 * Keeps the element as the user object, so that getAdapter, equals and hashCode all work
		 * through it.
		 */
		public TreeObject(GenElement genElement) {
			name = genElement.getName();
			userObject = genElement;
		}

		public String getName() {
			return name;
		}
		/**
		 * TreeParent sets this link on addChild and clears it on removeChild; the content
		 * provider's getParent returns it.
		 */
		public void setParent(TreeParent parent) {
			this.parent = parent;
		}
		public TreeObject getParent() {
			return parent;
		}
		public String toString() {
			return getName();
		}
    
    
		/**
		 * The GenElement class, loaded by name on first use in getAdapter or equals and reused
		 * afterwards.
		 */
		static Class genElementClass;
		/**
		 * Returns the user object when GenElement is requested and the user object is one, or when
		 * the requested class is exactly the user object's runtime class. Otherwise it returns
		 * null, and nodes without a user object always answer null.
		 */
		public Object getAdapter(Class adapter) {
      
			if (userObject != null) {
          
				if (adapter.equals(
                  genElementClass == null ?
						(genElementClass = classForName("com.valvatia.generation.GenElement"))
						: genElementClass)) {
					if (userObject instanceof GenElement)
						return userObject;
				}
				else if (adapter.equals(userObject.getClass()))
					return userObject;
			}
			return null;
      
		}

		public void setUserObject(Object o) {
			userObject = o;
		}
    
		public Object getUserObject () {
			return userObject;
		}
    
    
		/**
		 * Nodes compare by their wrapped objects. A match is equal objects, equal hash codes, or
		 * two GenElements with the same name and type. When neither side has a user object,
		 * TreeObjects are compared by name and parent; otherwise a TreeObject is equal only to itself.
		 */
		public boolean equals(Object o) {
			// The other side's wrapped object is taken first from its GenElement adapter, then
			// from its field if it is a TreeObject.
			Object otherUserObject = null;
			//Handle wrapper objects
			if (o instanceof IAdaptable) {
				GenElement ge = (GenElement)((IAdaptable) o).getAdapter(
                      genElementClass == null ?
						(genElementClass = classForName("com.valvatia.generation.GenElement"))
						: genElementClass);
            
				if (ge != null)
					otherUserObject = ge;
			}
			// A non-TreeObject makes the cast throw; the exception is swallowed, so
			// otherUserObject stays null.
			if (otherUserObject == null) {
				try {
					TreeObject to = (TreeObject)o;
					otherUserObject = to.userObject;
				}
				catch(Exception e) {}
			}
          
          
			if (userObject != null && otherUserObject != null) {
             
				boolean eq =  userObject.equals(otherUserObject) || userObject.hashCode() == otherUserObject.hashCode();
				if (!eq && userObject instanceof GenElement && otherUserObject instanceof GenElement) {
					try {
						GenElement g1 = (GenElement)userObject;
						GenElement g2 = (GenElement)otherUserObject;
						eq = g1.getName().equals(g2.getName()) && g1.getType().equals(g2.getType());
					}
					catch(Throwable t) {}
				}
             
				return eq;
			}
			else if (o instanceof TreeObject) {
				TreeObject to = (TreeObject) o;
				// For example, two "Page" type branches, each with no user object, match only if
				// they have the same name and the same or equal parents.
				return this == o || userObject == null && otherUserObject == null && name != null && name.equals(to.name)
					&& (parent == to.parent || parent != null && to.parent != null && parent.equals(to.parent));
			} else {
				return getClass().equals(o.getClass()) && userObject == otherUserObject;
			}
		}
    
		/**
		 * Nodes wrapping the same object hash alike. Nodes without one hash by name, or by identity
		 * when they have no name.
		 */
		public int hashCode() {
			return userObject != null ? userObject.hashCode() : name != null ? name.hashCode() : super.hashCode();
		}
    
		/**
		 * Converts the checked ClassNotFoundException into NoClassDefFoundError, so callers need
		 * no try block.
		 */
		static Class classForName(String className){
			try {
				return Class.forName(className);
			} catch(ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
	}
  
	/**
		 * An object that controls the tree nodes in the tree viewer.
		 */
	public static class TreeParent extends TreeObject {
		private ArrayList children = new ArrayList();
		public TreeParent(String name) {
			super(name);
		}
    
		public TreeParent(GenElement genElement) {
			super(genElement);
		}
    
		public void addChild(TreeObject child) {
			children.add(child);
			child.setParent(this);
		}
		public void removeChild(TreeObject child) {
			// ArrayList.remove relies on TreeObject.equals, so it drops the first child equal to
			// the argument, which may be a different instance wrapping an equal element.
			children.remove(child);
			child.setParent(null);
		}
		public TreeObject[] getChildren() {
			return (TreeObject[]) children.toArray(new TreeObject[children.size()]);
		}
		public boolean hasChildren() {
			return children.size()>0;
		}
	}
  
	/**
	 * Has an empty name and holds the display root as its one child; it is replaced on every
	 * rebuild, and getTreeRoot exposes it for searches.
	 */
	private TreeParent invisibleRoot;
	private ModelContext modelContext;
    
	/**
	 * Nothing is built here; the tree is rebuilt lazily on the next getElements call.
	 */
	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		if (newInput instanceof ModelContext)
			setModelContext((ModelContext) newInput);
	}
	/**
	 * Clearing the root forces a rebuild the next time getElements is called.
	 */
	public void dispose() {
		invisibleRoot = null;
	}
	/**
	 * When the viewer passes its ModelContext input, the tree is rebuilt from the current model,
	 * so a refresh reflects model changes. A null input with an existing root yields
	 * getChildren(null), which is an empty array.
	 */
	public Object[] getElements(Object parent) {
		if (invisibleRoot == null || parent instanceof ModelContext){
			initialize();
			return getChildren(invisibleRoot);				
		} else
			return getChildren(parent);
	}
	public Object getParent(Object child) {
		if (child instanceof TreeObject) {
			return ((TreeObject)child).getParent();
		}
		return null;
	}
	public Object [] getChildren(Object parent) {
		if (parent instanceof TreeParent) {
			return ((TreeParent)parent).getChildren();
		}
		// Leaves and non-tree objects report no children as an empty array, never as null.
		return new Object[0];
	}
	public boolean hasChildren(Object parent) {
		if (parent instanceof TreeParent)
			return ((TreeParent)parent).hasChildren();
		return false;
	}
/*
 * Rebuilds the tree below an invisible root node from the current model context.
 */
	private void initialize() {
		invisibleRoot = new TreeParent("");
		invisibleRoot.addChild(addGenContainer());
	}
  
	public TreeObject getTreeRoot() {
		return invisibleRoot;
	}
    
	private void setModelContext(ModelContext modelContext) {
		this.modelContext = modelContext;
	}
    
	public ModelContext getModelContext() {
		return modelContext;
	}
    
	/**
	 * Prefers the single "WebApp" element. Otherwise it takes the first element of the container
	 * root's first child type. With no context, or when neither lookup finds anything, it returns
	 * a plain placeholder node with no user object.
	 */
	private TreeObject addGenContainer() {
      
		/*
       * Take the Web App element as the root data node
       */
      
		GenElement rootDataNode = null;
      
		if (modelContext != null) {
			rootDataNode =  modelContext.getGenContainer().findSingleElement("WebApp");
          
			if (rootDataNode == null) {
				GenElement rootParentNode = modelContext.getGenContainer().getRoot();
               
				if (rootParentNode != null) {
                  
					// Get the first child element of the Root Parent and find match
					Collection types = rootParentNode.getChildTypes();
					if (types != null && types.size() > 0) {
						// The child type is passed as its toString form, which is what
						// getChildElements is queried by here.
						Collection children = rootParentNode.getChildElements(types.iterator().next().toString());
						if (children != null && children.size() > 0)
                     
							rootDataNode = (GenElement) children.iterator().next();
					}
				}
			}
		}
      
		if (rootDataNode != null) {
			String name = rootDataNode.getName();
			if (name == null)
				name = Messages.getString("WebAppViewPage.no_name"); //$NON-NLS-1$
          
			/*
             * Create the root display node, assign it to the rootdata, 
             * and proceed to build a tree below it
             */
            
			TreeParent rootDisplayNode = new TreeParent(name);
			rootDisplayNode.setUserObject(rootDataNode);
          
			// sortChildren is false here, and buildTree only passes it on to its recursive calls.
			return buildTree(rootDisplayNode, false);
      
		}
       
		return new TreeObject(Messages.getString("WebAppViewPage.No_Data_Available")); //$NON-NLS-1$
	}
  
	/**
	 * Fills and returns the same node, which must be a TreeParent wrapping a GenElement because
	 * both are cast. For example, a WebApp with child types "Page" and "Variable" becomes WebApp →
	 * Page → each page and WebApp → Variable → each variable.
	 */
	private TreeObject buildTree(TreeObject parentDisplayNode, boolean sortChildren) {
      
		// Read at the start of every call, including each recursive one.
		boolean showHidden = showHiddenObjects();
		GenElement parentDataElement = (GenElement)parentDisplayNode.getUserObject();
		String elementType;
		Iterator iter = parentDataElement.getChildTypes().iterator();
      
		/*
        * For each type of child element, we create a branch node in the display tree
        * and assign all instances of that type to the new branch
        */
		while (iter.hasNext()) {
			elementType = (String) iter.next ();
          
			TreeParent typeNode = null;
			// A null type name gets no branch, so its elements attach directly to the parent node.
			if (elementType != null){
				// The branch is added before its elements are filtered, so a type whose elements
				// are all hidden still shows as an empty branch.
				typeNode = new TreeParent (elementType);
				((TreeParent)parentDisplayNode).addChild(typeNode);
			}
          
			Iterator childIter;
			childIter = parentDataElement.getChildElements(elementType).iterator();
          
			while (childIter.hasNext()){
             
				GenElement childElement = (GenElement) childIter.next();
				// A hidden element is skipped together with its whole subtree.
				if (!objectIsHidden(childElement, showHidden)) {
                  
					// Any element that has child types becomes an expandable TreeParent; elements
					// without child types become leaves.
					if (childElement.getChildTypes().size() > 0) {
						// recursively build the tree
						TreeParent child = new TreeParent(childElement);
						if (typeNode != null)
							typeNode.addChild(buildTree(child, sortChildren));
						else
							((TreeParent)parentDisplayNode).addChild(buildTree(child, sortChildren));
                      
					} else {
						TreeObject child = new TreeObject(childElement);
						if (typeNode != null)
							typeNode.addChild(child);
						else
							((TreeParent)parentDisplayNode).addChild(child);
					}
				}
			}
		}
      
		return parentDisplayNode;
   
   
	}

	/**
	 * An element counts as hidden only when its domain object is a ViewableDomainObject marked
	 * hidden and showHidden is false. Non-GenElements, elements with no domain object, and calls
	 * made before a root exists all count as visible.
	 */
	private boolean objectIsHidden(Object obj, boolean showHidden) {
      
		if (! (obj instanceof GenElement) )
			return false;
		GenElement genElement = (GenElement) obj;
		Object domainObject = genElement.getDomainObject();
      
		if (domainObject == null || invisibleRoot == null)
			return false;
		else {
			if (! (domainObject instanceof ViewableDomainObject))
				return false;
          
			return ((ViewableDomainObject) domainObject).isHidden() && ! showHidden;
		}
	}
	
	/**
	 * An unset preference key reads as false, so hidden objects stay out by default.
	 */
	private boolean showHiddenObjects() {
		return DesignerUIPlugin.getDefault().getPluginPreferences().getBoolean(
				"valvatia.designer.showHiddenObjects");			 //$NON-NLS-1$
	}
   
}
