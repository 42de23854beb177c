/*
 * A sort action whose sorter orders builder-call rows by the name of each call's builder
 * definition. The actual string comparison and direction are left to the inherited compare, and
 * each createSorter call returns a new sorter.
 */
package com.valvatia.designer.eclipse.views;

import com.valvatia.designer.eclipse.util.AbstractColumnSortAction;
import com.valvatia.designer.eclipse.util.AbstractColumnSorter;
import com.valvatia.generation.BuilderDef;

import org.eclipse.jface.viewers.Viewer;

public class SortBCLByTypeAction extends AbstractColumnSortAction {
	private static class BuilderCallTypeSorter extends AbstractColumnSorter {
		private final SortBCLByTypeAction owner;

		private BuilderCallTypeSorter(SortBCLByTypeAction owner) {
			this.owner = owner;
		}

		public int compare(Viewer viewer, Object e1, Object e2) {
			BuilderDef def1 = ((AdaptableBuilderCall) e1).getBuilderCall()
					.getBuilderDef();
			BuilderDef def2 = ((AdaptableBuilderCall) e2).getBuilderCall()
					.getBuilderDef();
			// A call without a definition is passed on as a null name, so the base compare decides
			// where such rows land.
			return super.compare(viewer, def1 == null ? null : def1.getName(), def2 == null ? null : def2.getName());
		}
	}

	public SortBCLByTypeAction(BuilderListOutlinePage bcl, String text,
			String ascending, String descending) {
		super(bcl, text, ascending, descending);
	}

	public AbstractColumnSorter createSorter() {
		return new BuilderCallTypeSorter(this);
	}
}
