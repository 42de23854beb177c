package com.valvatia.designer.eclipse.editors.profiles;

import com.valvatia.designer.profiles.ProfileSetContext;

/**
 * Cut action for profile sets.  This action will copy any selected
 * entries to the clipboard and then delete them.
 */

public class CutAction extends CopyAction {
	
	DeleteAction deleteAction;

	public CutAction(ProfileSetEditor editor, ProfileSetContext context) {
		super(editor,context);
		setText(Messages.getString("CutAction.text")); //$NON-NLS-1$
		deleteAction = new DeleteAction(editor, context);
	}

	public void run() {
		// Delete runs only when something was placed on the clipboard, so a cut never removes data
		// that was not copied.
		boolean copied = runWithStatus();
		if (copied) {
			deleteAction.run();
		}
	}
	
}
