package com.valvatia.designer.eclipse.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Asks to save the modified editors before an operation (a rename) that works on the saved files.
 */
public class SaveAllEditors {

	/**
	 * @return the editors with unsaved changes, in all workbench windows
	 */
	public static IEditorPart[] getDirtyEditors() {
		List dirty = new ArrayList();
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		for (int i = 0; i < windows.length; i++) {
			IWorkbenchPage[] pages = windows[i].getPages();
			for (int j = 0; j < pages.length; j++) {
				IEditorPart[] editors = pages[j].getDirtyEditors();
				for (int k = 0; k < editors.length; k++)
					dirty.add(editors[k]);
			}
		}
		return (IEditorPart[]) dirty.toArray(new IEditorPart[dirty.size()]);
	}

	/**
	 * Asks the user to save the modified editors and saves them.
	 * @return false when the user declines, or an editor is still unsaved afterwards
	 */
	public boolean saveEditors(Shell shell) {
		IEditorPart[] editors = getDirtyEditors();
		if (editors.length == 0)
			return true;
		if (!MessageDialog.openConfirm(shell, Messages.getString("SaveAllEditors.Save_all_modified_editors"), //$NON-NLS-1$
				Messages.getString("SaveAllEditors.Modified_editors_must_be_saved_first._Save_them_now?"))) //$NON-NLS-1$
			return false;
		for (int i = 0; i < editors.length; i++) {
			editors[i].doSave(new NullProgressMonitor());
			if (editors[i].isDirty())
				return false;
		}
		return true;
	}
}
