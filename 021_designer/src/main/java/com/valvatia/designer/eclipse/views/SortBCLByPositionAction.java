/*
 * A sort action whose sorter orders builder-call rows by where each call sits in the array that
 * the viewer's content provider returns, in ascending or descending order according to the
 * inherited isAscending flag. The constructor builds a single sorter, and createSorter hands back
 * that same instance on every call.
 */
package com.valvatia.designer.eclipse.views;

import com.valvatia.designer.eclipse.util.AbstractColumnSortAction;
import com.valvatia.designer.eclipse.util.AbstractColumnSorter;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;

public class SortBCLByPositionAction extends AbstractColumnSortAction {

	private static class BuilderCallPositionSorter extends AbstractColumnSorter {
		private final SortBCLByPositionAction owner;
		public BuilderCallPositionSorter(SortBCLByPositionAction owner, BuilderListOutlinePage bcl) {
			this.owner = owner;
			this.bcl = bcl;
		}
		BuilderListOutlinePage bcl;

		/**
		 * Each call looks up both positions again by a linear scan over the provider's elements,
		 * matching on builder-call ID. With a viewer or provider absent it returns 0, so the
		 * current order is kept.
		 */
		public int compare(Viewer viewer, Object e1, Object e2) {
			BuilderListContentProvider provider = null;
			if (viewer != null) {
				 provider = (BuilderListContentProvider) ((StructuredViewer) viewer)
					.getContentProvider();
			}
			if (provider == null) {
				return 0;
			}
			String id1 = ((AdaptableBuilderCall) e1).getBuilderCall()
					.getBuilderCallID();
			String id2 = ((AdaptableBuilderCall) e2).getBuilderCall()
					.getBuilderCallID();
			AdaptableBuilderCall aabc[] = (AdaptableBuilderCall[]) provider
					.getElements(null);
			int index1 = -1;
			int index2 = -1;
			AdaptableBuilderCall abc;
			// The scan stops as soon as both indexes are known; an ID that is never found keeps
			// index -1.
			for (int i = 0; i < aabc.length && (index1 < 0 || index2 < 0); i++) {
				abc = aabc[i];
				if (abc.getBuilderCall().getBuilderCallID().equals(id1)) {
					index1 = i;
				} else if (abc.getBuilderCall().getBuilderCallID().equals(id2)) {
					index2 = i;
				}
			}
			// For example, e1 at index 3 and e2 at index 1 gives isGreater, so ascending returns 1
			// and e1 goes after e2, while descending returns -1. A missing call (-1) sorts ahead
			// of every found one when ascending.
			boolean areEqual = index1 == index2;
			boolean isGreater = index1 > index2;
			if (areEqual) {
				return 0;
			}
			return isAscending() ? (isGreater ? 1 : -1) : (isGreater ? -1 : 1);
		}
	}

	public SortBCLByPositionAction(BuilderListOutlinePage bcl, String text, String ascending, String descending) {
		super(bcl, text, ascending, descending);
		positionSorter = new BuilderCallPositionSorter(this, bcl);
	}

	BuilderCallPositionSorter positionSorter;

	public void run() {
		super.run();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.valvatia.designer.eclipse.util.AbstractColumnSortAction#createSorter
	 */
	public AbstractColumnSorter createSorter() {
		return positionSorter;
	}
}
