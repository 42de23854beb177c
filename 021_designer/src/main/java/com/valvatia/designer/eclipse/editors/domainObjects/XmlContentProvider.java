/*
 * Supplies tree content for a JFace viewer over IXml nodes: top-level elements and child nodes
 * both come from the node's getChildren, and the parent comes from getParentElement. Any object
 * that is not IXml is treated as a leaf with no parent. No state is kept, so dispose and
 * inputChanged do nothing.
 */
package com.valvatia.designer.eclipse.editors.domainObjects;

import com.valvatia.util.IXml;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

class XmlContentProvider implements ITreeContentProvider {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
	 *      java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object inputElement) {
		// The input node itself is not a row; its children become the top-level rows.
		if (inputElement instanceof IXml) {
			List children = ((IXml) inputElement).getChildren();
			return children.toArray();
		} else {
			return new Object[0];
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object inputElement) {
		if (inputElement instanceof IXml) {
			List children = ((IXml) inputElement).getChildren();
			return children.toArray();
		} else {
			return new Object[0];
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object inputElement) {
		if (inputElement instanceof IXml) {
			return ((IXml) inputElement).getParentElement();
		} else {
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object inputElement) {
		if (inputElement instanceof IXml) {
			List children = ((IXml) inputElement).getChildren();
			// Builds the full child list just to test whether it is empty.
			return !children.isEmpty();
		} else {
			return false;
		}
	}

}
