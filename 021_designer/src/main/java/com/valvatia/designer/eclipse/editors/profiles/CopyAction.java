/*
 * Puts the editor's current selection on the clipboard: the selected entries if there are any,
 * otherwise the selected profiles, never both. run delegates to runWithStatus, which records in
 * the copied field whether anything reached the clipboard, so a subclass can act only after a
 * successful copy; the cut action does this before deleting. The enabled state follows
 * selectionChanged, which has to be called whenever the selection changes.
 */
package com.valvatia.designer.eclipse.editors.profiles;

import com.valvatia.designer.dnd.EntryTransfer;
import com.valvatia.designer.dnd.ProfileTransfer;
import com.valvatia.designer.profiles.ProfileSetContext;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDefEntry;

import java.util.Iterator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;

/**
 * Copy action for profile sets.  This action will copy any selected
 * entries or profiles to the clipboard.
 */

public class CopyAction extends ProfileSetAction {
	
	/**
	 * Reset at the start of every runWithStatus call and set only after setContents, so it
	 * describes the latest run alone.
	 */
	boolean copied = false;
	
	public CopyAction(ProfileSetEditor editor, ProfileSetContext context) {
		super(editor,context);
		setText(Messages.getString("CopyAction.text")); //$NON-NLS-1$
		setEnabled(false);
	}

	public void selectionChanged() {
		IStructuredSelection e = getSelectedEntries();
		IStructuredSelection p = getSelectedProfiles();
		// Enabled when either selection holds something, matching the two branches runWithStatus
		// can take.
		setEnabled(!e.isEmpty() || !p.isEmpty());
	}

	public void run() {
		runWithStatus();
	}
	
	/**
	 * Does the copy operation, and returns a value indicating if
	 * anything actually got copied.
	 */
	boolean runWithStatus() {
		copied = false;
		if (context != null && editor != null) {
			// Entries take priority: with both entries and profiles selected, only the entries are
			// copied.
			if (!getSelectedEntries().isEmpty()) {
				copyEntries();
			} else if (!getSelectedProfiles().isEmpty()) {
				copyProfiles();
			}
		}
		return copied;
		
	}
	
	private void copyEntries() {
		IStructuredSelection ss = getSelectedEntries();
		// A new clipboard is opened for each copy and disposed at the end of the method, so no
		// clipboard handle outlives the call.
		Clipboard cb = new Clipboard(editor.getSite().getShell().getDisplay());
		ProfileDefEntry[] data = new ProfileDefEntry[0];
		// The array grows by one slot per matching element, so three selected entries give arrays
		// of length 1, 2 and then 3; elements of other types are skipped.
		for (Iterator it = ss.iterator(); it.hasNext();) {
			Object element = it.next();
			if (element instanceof ProfileDefEntry) {
				ProfileDefEntry[] newdata = new ProfileDefEntry[data.length + 1];
				System.arraycopy(data,0,newdata,0,data.length);
				newdata[data.length] = (ProfileDefEntry) element;
				data = newdata;
			}
		}
		// An empty array is never placed on the clipboard, which leaves the clipboard's previous
		// contents in place and copied false.
		if (data.length > 0) {
			cb.setContents(new Object[] {data}, new Transfer[] {EntryTransfer.getInstance()});
			copied = true;
		}
		cb.dispose();
	}
	
	private void copyProfiles() {
		IStructuredSelection ss = getSelectedProfiles();
		Clipboard cb = new Clipboard(editor.getSite().getShell().getDisplay());
		Profile[] data = new Profile[0];
		for (Iterator it = ss.iterator(); it.hasNext();) {
			Object element = it.next();
			Profile profile = null;
			// Tree nodes from the profile content provider are unwrapped to their profile, so a
			// profile selected in either form is copied.
			if (element instanceof Profile) {
				profile = (Profile) element;
			} else if (element instanceof ProfileContentProvider.Node) {
				profile = ((ProfileContentProvider.Node)element).getProfile();
			}
			if (profile != null) {
				Profile[] newdata = new Profile[data.length + 1];
				System.arraycopy(data,0,newdata,0, data.length);
				newdata[data.length] = profile;
				data = newdata;
			}
		}
		if (data.length > 0) {
			cb.setContents(new Object[] {data}, new Transfer[] {ProfileTransfer.getInstance()});
			copied = true;
		}
		cb.dispose();
	}

}
