package com.valvatia.designer.eclipse.packager;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * The selection that the package export page starts from, which its Select From File and Select
 * Dependencies buttons replace.
 */
public class ItemSelections implements IStructuredSelection {

	private IStructuredSelection selection;

	public ItemSelections(IStructuredSelection selection) {
		this.selection = selection;
	}

	public void setStructuredSelection(IStructuredSelection selection) {
		this.selection = selection;
	}

	public Object getFirstElement() {
		return selection.getFirstElement();
	}

	public Iterator iterator() {
		return selection.iterator();
	}

	public int size() {
		return selection.size();
	}

	public Object[] toArray() {
		return selection.toArray();
	}

	public List toList() {
		return selection.toList();
	}

	public boolean isEmpty() {
		return selection.isEmpty();
	}
}
