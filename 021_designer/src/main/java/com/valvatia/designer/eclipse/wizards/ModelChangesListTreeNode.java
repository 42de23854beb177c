package com.valvatia.designer.eclipse.wizards;

import com.valvatia.designer.model.ModelContext;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Tree node for the model-changes list; each node keeps a back-reference to its parent, which
 * addChild sets.
 */
public class ModelChangesListTreeNode {

	ModelChangesListTreeNode parent;

	List children;
	/** Object shown by this node. */
	public Object object;
	boolean enabled = true;

	/**
	 * Constructor for the ModelChangesListTreeNode object
	 *
	 * @param object  Object shown by this node
	 */
	ModelChangesListTreeNode(Object object) {
		this.object = object;
		children = new ArrayList();
	}


	/**
	 * Gets the parent attribute of the ModelChangesListTreeNode object
	 *
	 * @return   The parent value
	 */
	public ModelChangesListTreeNode getParent() {
		return parent;
	}


	/**
	 * Gets the hasChildren attribute of the ModelChangesListTreeNode object
	 *
	 * @return   The hasChildren value
	 */
	public boolean hasChildren() {
		return !children.isEmpty();
	}


	/**
	 * Gets the object attribute of the ModelChangesListTreeNode object
	 *
	 * @return   The object value
	 */
	Object getObject() {
		return object;
	}


	/**
	 * Gets the children attribute of the ModelChangesListTreeNode object
	 *
	 * @return   The children value
	 */
	public ModelChangesListTreeNode[] getChildren() {
		// Returns a new array on each call, so callers can't add or remove children through it.
		ModelChangesListTreeNode[] array = new ModelChangesListTreeNode[children.size()];
		children.toArray(array);
		return array;
	}


	/**
	 * Adds a child node and makes this node its parent
	 *
	 * @param n  The node to be added
	 * @return   The added node
	 */
	ModelChangesListTreeNode addChild(ModelChangesListTreeNode n) {
		n.parent = this;
		children.add(n);
		return n;
	}


	/**
	 * Compares the node's text, ignoring case
	 *
	 * @param s  The text to compare with
	 * @return   true if the node's object is a String equal to s
	 */
	public boolean equalsText(String s) {
		if (object instanceof String) {
			return ((String) object).compareToIgnoreCase(s) == 0;
		} else {
			return false;
		}
	}


	/**
	 * Compares objects by reference only
	 */
	public boolean equals(Object o) {
		boolean same = this == o;
		if (!same)
			same = super.equals(o);
		return same;
	}


	/**
	 * Gets the enabled attribute of the ModelChangesListTreeNode object
	 *
	 * @return   The enabled value
	 */
	public boolean isEnabled() {
		// An explicit setEnabled(false) wins over the children's state.
		if (!enabled) {
			return false;
		}

		// A node with children is enabled only while at least one child is enabled. The result is
		// stored in enabled, so once false it stays false until setEnabled(true).
		if (!children.isEmpty()) {
			enabled = false;
			Iterator it = children.iterator();
			while (it.hasNext() && !enabled) {
				ModelChangesListTreeNode child = (ModelChangesListTreeNode) it.next();
				enabled = enabled || child.isEnabled();
			}
		}
		return enabled;
	}


	/**
	 * Sets the enabled attribute of the ModelChangesListTreeNode object
	 *
	 * @param aflag  The new enabled value
	 */
	public void setEnabled(boolean aflag) {
		enabled = aflag;
	}

	public String toString() {
		if (object instanceof ModelContext) {
			return ((ModelContext)object).getModelName();
		}
		if (object instanceof RenameWizard.BuilderCallChange) {
			Object obj = ((RenameWizard.BuilderCallChange)object).getProfileEntry();
			// Expects the profile entry to be a DynamicBuilderInputDefinition; any other type
			// fails with ClassCastException.
			return ((DynamicBuilderInputDefinition)obj).getName();
		}
		if (object instanceof RenameChangesBuilderPreviewPage.RenamedBuilderData) {
			RenameChangesBuilderPreviewPage.RenamedBuilderData bldData = (RenameChangesBuilderPreviewPage.RenamedBuilderData)object;
			return StringUtil.printf(Messages.getString("RenamePage.RenameTo"), bldData.getOriginalName(), bldData.getNewName()); //$NON-NLS-1$
		}
		
		if (object != null)  {
			return object.toString();
		} else {
			return super.toString();
		}
	}
}
