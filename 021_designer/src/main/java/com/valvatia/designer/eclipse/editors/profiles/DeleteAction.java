/*
 * Deletes the selected entries, or if there are none, the selected profiles through the context's
 * confirming delete. Its enabled state is kept in its own field, which isEnabled reports and which
 * only selectionChanged updates from the current selection.
 */
package com.valvatia.designer.eclipse.editors.profiles;

import com.valvatia.designer.profiles.ProfileSetContext;

import org.eclipse.jface.viewers.IStructuredSelection;

public class DeleteAction extends ProfileSetAction {
	
	boolean enabled = false;

	public DeleteAction(ProfileSetEditor editor, ProfileSetContext context) {
		super(editor,context);
		setText(Messages.getString("DeleteAction.text")); //$NON-NLS-1$
		setEnabled(enabled);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void run() {
		// Entries win over profiles, as in the copy action.
		if (!getSelectedEntries().isEmpty()) {
			context.deleteEntries(editor.getShell(), getSelectedEntries());
		} else if (!getSelectedProfiles().isEmpty()) {
			context.deleteProfilesWithConfirm(editor.getShell(), getSelectedProfiles());
		}
	}

	public void selectionChanged() {
		IStructuredSelection e = getSelectedEntries();
		IStructuredSelection p = getSelectedProfiles();
		enabled = !e.isEmpty() || !p.isEmpty();
		setEnabled(enabled);
	}

}
