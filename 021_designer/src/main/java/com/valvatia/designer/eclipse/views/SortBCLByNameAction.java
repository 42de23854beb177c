/*
 * Sort action for the builder list that orders rows by the readable name of each row's builder
 * call. The direction and the comparison of the two names are left to AbstractColumnSorter.
 */
package com.valvatia.designer.eclipse.views;

import com.valvatia.designer.eclipse.util.AbstractColumnSortAction;
import com.valvatia.designer.eclipse.util.AbstractColumnSorter;

import org.eclipse.jface.viewers.Viewer;

public class SortBCLByNameAction extends AbstractColumnSortAction {

	private static class BuilderCallNameSorter extends AbstractColumnSorter {
	    private final SortBCLByNameAction action;
	        
	    private BuilderCallNameSorter (SortBCLByNameAction action) {
	      	this.action = action;
	    }

	    /**
	     * Each element must be an AdaptableBuilderCall. The two names, not the rows themselves,
	     * are passed to the inherited compare.
	     */
	    public int compare (Viewer viewer, Object e1, Object e2) {
			String value1 = ((AdaptableBuilderCall)e1).getBuilderCall().getReadableName();
			String value2 = ((AdaptableBuilderCall)e2).getBuilderCall().getReadableName();
			return super.compare (viewer, value1, value2);
		}
	}

	public SortBCLByNameAction (BuilderListOutlinePage bcl, String actionText, String ascendingText, String descendingText) {
		super (bcl, actionText, ascendingText, descendingText);
	}

	public void run () {
		super.run();
	}

	/**
	 * Each call makes a new sorter that holds this action.
	 */
	public AbstractColumnSorter createSorter () {
		return new BuilderCallNameSorter (this);
	}
}
