package com.valvatia.designer.eclipse.navigator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Every pair compares equal, so sorting keeps the content provider's order.
 */
public class NoSortNavigator extends ViewerSorter {
	public int compare(Viewer viewer, Object e1, Object e2) {
	   //no comparison, so items keep their original order
	   return 0;
	}
	
}
