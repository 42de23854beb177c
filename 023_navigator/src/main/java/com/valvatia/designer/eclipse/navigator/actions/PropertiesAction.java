package com.valvatia.designer.eclipse.navigator.actions;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.dialogs.PropertyDialogAction;

/**
 * Opens the properties dialog of the resource selected in the navigator.
 */
public class PropertiesAction extends PropertyDialogAction {

	public PropertiesAction(IWorkbenchPage page, ISelectionProvider selectionProvider) {
		super(page.getWorkbenchWindow(), selectionProvider);
	}
}
