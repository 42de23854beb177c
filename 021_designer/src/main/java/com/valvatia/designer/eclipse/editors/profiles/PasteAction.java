/*
 * Pastes profile entries or whole profiles from the system clipboard into the edited profile set.
 * The clipboard is read again each time enablement is checked and when the action runs, and the
 * type of the first item decides which paste path handles the whole array. Entries are added one
 * at a time with an empty value. Profiles are cloned under a unique name and added only when their
 * parent exists, after which the context is marked as needing a save.
 */
package com.valvatia.designer.eclipse.editors.profiles;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.dnd.EntryTransfer;
import com.valvatia.designer.dnd.ProfileTransfer;
import com.valvatia.designer.profiles.EditableProfileSet;
import com.valvatia.designer.profiles.ProfileSetContext;
import com.valvatia.designer.profiles.WrappedRuntimeException;
import com.valvatia.profiles.NamedObject;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDefEntry;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.ui.IWorkbenchSite;

public class PasteAction extends ProfileSetAction {
	public PasteAction(ProfileSetEditor editor, ProfileSetContext context) {
		super(editor,context);
		this.setText(Messages.getString("PasteAction.text")); //$NON-NLS-1$
	}

	/**
	 * Rechecks the clipboard on each selection change so the action is disabled when nothing
	 * pasteable is there.
	 */
	public void selectionChanged() {
		this.setEnabled(this.isEnabled());
	}

	/* (non-Javadoc)
	 * @see Action#isEnabled()
	 */
	public boolean isEnabled() {
		boolean enabled = this.getClipboardContents() != null;
		return enabled;
	}

	public void run() {
		Object[] data = this.getClipboardContents();
		if (data != null && data.length > 0) {
			if (data[0] instanceof ProfileDefEntry) {
				this.pasteEntries(data);
			} else if (data[0] instanceof Profile) {
				this.pasteProfiles(data);
			}
		}
	}
		
	private Object[] getClipboardContents() {
		// A new Clipboard is opened on the editor shell's display for each read and disposed
		// before returning, so no handle lives between calls.
		Clipboard cb = new Clipboard(((IWorkbenchSite)editor.getSite()).getShell().getDisplay());
		if (cb == null) {
			return null;
		}
		Object[] data = null;
		// Entry data wins; profile data is only read when there is no entry data.
		Object o = cb.getContents(EntryTransfer.getInstance());
		if (o == null) { 
			o = cb.getContents(ProfileTransfer.getInstance());
		}
		if (o != null) {
			data = (Object[])o;
		}
		cb.dispose();
		return data;
	}

	private void pasteEntries(Object[] entries) {
		EditableProfileSet epset = context.getEditableProfileSet();
		for (int i = 0; i < entries.length; i++) {
			ProfileDefEntry e = (ProfileDefEntry)entries[i];
			try {
				// Each entry is added separately, with this action and an empty last argument; if
				// one entry fails, its name is reported and the loop goes on.
				epset.addEntry(
					this,
					((NamedObject)e).getName(),
					e.getUIType(),
					e.getUIPrompt(),
					e.getUIExtraData(),
					e.isRuntime(),
					""); //$NON-NLS-1$
			} catch (WrappedRuntimeException wre) {
				DesignerContext.getInstance().handleException(Messages.getString("PasteAction.entry_error")+((NamedObject)e).getName(), wre.getRuntimeException()); //$NON-NLS-1$
			}
		}		
	}
	
	private void pasteProfiles(Object[] profiles) {
		EditableProfileSet epset = context.getEditableProfileSet();
		for (int i = 0; i < profiles.length; i++) {
			Profile p = (Profile)profiles[i];
			// A profile named Default is never pasted; the user gets an info message and the other
			// profiles still go through.
			if (((NamedObject)p).getName().equals("Default")) { //$NON-NLS-1$
				this.showInfo(Messages.getString("PasteAction.text"), //$NON-NLS-1$
					Messages.getString("PasteAction.default_error")); //$NON-NLS-1$
			} else {
				try {
					// The clone gets a name the set reports as unique, so pasting into the set it
					// came from does not clash with the source profile.
					Profile newp = (Profile)p.clone();
					newp.setName(epset.findUniqueProfileName(((NamedObject)p).getName()));
					String newparent = newp.getParent();
					// If the target set lacks the parent, the profile is not added and an error
					// dialog names the renamed copy.
					if (epset.getProfileSet().getProfile(newparent) == null) {
						MessageDialog.openError(((IWorkbenchSite)editor.getSite()).getShell(),
							Messages.getString("PasteAction.title_profile"), //$NON-NLS-1$
							Messages.getString("PasteAction.bad_parent_error") //$NON-NLS-1$
								+ " " + ((NamedObject)newp).getName()); //$NON-NLS-1$					
					} else {
						epset.addProfile(newp);
					}
				} catch (Exception e) {
					DesignerContext.getInstance().handleException(
						Messages.getString("PasteAction.profile_add_error") //$NON-NLS-1$
							+ ((NamedObject)p).getName(), e); 
				}
			}
		}
		// The save flag is set after the loop even when every profile was skipped or failed.
		context.setNeedsSave(true);
	}
}
