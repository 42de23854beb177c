/*
 * Base for actions that track the selection in the profile set editor or any content outline,
 * sorting selected items into definition entries and profiles. The constructor registers the
 * action as a selection listener on the editor's page, and dispose() must remove it. On each
 * selection change the subclass hook selectionChanged() runs, then an "enabled" property change
 * fires if the enabled state differs from before.
 */
package com.valvatia.designer.eclipse.editors.profiles;

import com.valvatia.designer.profiles.ProfileSetContext;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDefEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.contentoutline.ContentOutline;

public abstract class ProfileSetAction extends Action implements ISelectionListener {
	protected final ProfileSetEditor editor;
	protected final ProfileSetContext context;
	private ISelection selection;
	private IStructuredSelection entries;
	private IStructuredSelection profiles;
	
	protected ProfileSetAction(ProfileSetEditor editor, ProfileSetContext context) {
		this.editor = editor;
		this.context = context;
		editor.getSite().getPage().addSelectionListener(this);
		// Both start as empty selections, so the getters never return null before the first
		// selection event.
		entries = profiles = new StructuredSelection();
	}
	
	protected IStructuredSelection getSelection() {
		ISelection selection = editor.getSite().getPage().getSelection();
		// Reads the page's live selection rather than the filtered cache, and returns null when
		// that selection is not structured.
		return selection instanceof IStructuredSelection ? (IStructuredSelection)selection : null;
	}

	protected IStructuredSelection getSelectedEntries() {
		return entries;
	}

	protected IStructuredSelection getSelectedProfiles() {
		return profiles;
	}

	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		boolean oldenabled = isEnabled();
		// Selections from other parts leave the cached entries and profiles unchanged, though the
		// hook and enablement check below still run.
		if (part == editor || part instanceof ContentOutline) {
			this.selection = selection;
			List entrylist = new ArrayList();
			List profilelist = new ArrayList();
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection structured = (IStructuredSelection)selection;
				for (Iterator it = structured.iterator(); it.hasNext();) {
					Object o = it.next();
					if (o instanceof ProfileDefEntry) {
						entrylist.add(o);
					} else if (o instanceof Profile) {
						profilelist.add(o);
					} else if (o instanceof ProfileContentProvider.Node) {
						ProfileContentProvider.Node node = (ProfileContentProvider.Node)o;
						profilelist.add(node.getProfile());
					}
				}
			}
			entries = new StructuredSelection(entrylist);
			profiles = new StructuredSelection(profilelist);
		}
		selectionChanged();
		isEnabled();
		// Compares against the value taken before the hook, so listeners hear only of a real
		// change.
		if (isEnabled() != oldenabled)
			firePropertyChange("enabled", new Boolean(oldenabled), new Boolean(isEnabled()));
	}
	
	/**
	 * Update internal fields based on a selection change.
	 * Do not call (others) - called from within selectionChanged.
	 * Call isEnabled() to read the new enabled value.
	 */
	public abstract void selectionChanged();
	
	/**
	 * The caller must call this method on an Action when the Action is
	 * no longer needed.  Otherwise the Action will continue to be a
	 * selection listener on the editor's workbench page.
	 */
	public void dispose() {
		editor.getSite().getPage().removeSelectionListener(this);
	}
	
	public void showInfo(String title, String message) {
		// Opens a modal dialog parented to the editor's shell.
		MessageDialog.openInformation(editor.getShell(), title, message);
	}
}
