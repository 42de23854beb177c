package com.valvatia.designer.eclipse.util;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * A sorter for one column of a table that can sort either way. Subclasses pick the column's value
 * of each element and hand the two values to this compare, which compares their text.
 */
public abstract class AbstractColumnSorter extends ViewerSorter {

	private boolean ascending = true;

	public boolean isAscending() {
		return ascending;
	}

	public void setAscending(boolean ascending) {
		this.ascending = ascending;
	}

	public int compare(Viewer viewer, Object e1, Object e2) {
		int result = getComparator().compare(String.valueOf(e1), String.valueOf(e2));
		return ascending ? result : -result;
	}
}
