/*
 * Always-enabled action that asks the builder list outline page to update itself, passing null for
 * both arguments of updatePage.
 */
package com.valvatia.designer.eclipse.views;

import com.valvatia.designer.model.ModelContext;

public class RefreshBuilderAction extends AbstractBuilderAction {

	public RefreshBuilderAction (ModelContext modelContext, BuilderListOutlinePage bcl) {
		super (modelContext, bcl, Messages.getString ("RefreshBuilderAction.Refresh_1"));  //$NON-NLS-1$
	}
	
	public boolean isEnabled () {
		return true;
	}

	public void run () {
		super.bcl.updatePage (null, null);
	}
}
