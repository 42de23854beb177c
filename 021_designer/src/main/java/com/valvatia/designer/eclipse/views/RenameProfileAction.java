/*
 * Provides the rename command for the profile set outline. It takes the selected profile
 * definition entry from the page's table viewer and opens the rename wizard in profile-name mode
 * with the page's context. It refreshes the viewer after the dialog closes. Unsaved editors are
 * saved first, and the action stops if that step returns false.
 */
package com.valvatia.designer.eclipse.views;

import com.valvatia.designer.eclipse.dialogs.SaveAllEditors;
import com.valvatia.designer.eclipse.editors.profiles.ProfileSetOutlinePage;
import com.valvatia.designer.eclipse.wizards.RenameWizard;
import com.valvatia.profiles.ProfileDefEntry;

import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/**
 * Action for renaming profile attributes. Gives a GUI to allow you
 * to see what builders you might want to change in sync.
 */
public class RenameProfileAction extends Action 
{
    /**
     * Outline page that supplies both the table viewer whose selection is renamed and the context
     * passed to the wizard. If it is null, run shows the error dialog and isEnabled returns true.
     */
    protected ProfileSetOutlinePage pList;
    
    public RenameProfileAction (ProfileSetOutlinePage pList)
    {
        super(Messages.getString ("RenameAction.Rename"));
        this.pList = pList;
    }

    public void run ()
    {
        IEditorPart[] dirtyEditors = SaveAllEditors.getDirtyEditors();
        Shell shell = PlatformUI.getWorkbench ()
                                .getActiveWorkbenchWindow ()
                                .getShell ();
        
        if (dirtyEditors.length != 0) {
            if (!new SaveAllEditors().saveEditors(shell))
                return;
        }
        
        ISelection selection = null;
        Viewer tableViewer = null;
        if (pList != null) {
            tableViewer = pList.getTableViewer();
        }

        if (tableViewer != null)
                selection = tableViewer.getSelection();

        // The null check covers a missing page or viewer. Otherwise only the first selected
        // element counts, and it must be a ProfileDefEntry.
        ProfileDefEntry profileEntry = selection == null ? null : getProfileEntry((IStructuredSelection)selection);
        if (profileEntry == null) {
            MessageDialog.openError (shell, 
                                        Messages.getString ("RenameProfileAction.Error"),
                                        Messages.getString ("RenameProfileAction.nothing_to_rename"));
            return;
        }
        
        RenameWizard wizard = new RenameWizard ();
        wizard.init (PlatformUI.getWorkbench(), profileEntry, pList.getContext());
        // Marks this as a profile-name change; the builder rename action opens the same wizard
        // without this call.
        wizard.setProfileNameChange(true);
        WizardDialog dialog =  new WizardDialog (JavaPlugin.getActiveWorkbenchShell (), wizard);
        dialog.create();
        dialog.open();
        // Runs after the modal dialog returns, finished or cancelled, so the table reflects any
        // new name.
        tableViewer.refresh();
    }
    
    protected ProfileDefEntry getProfileEntry (IStructuredSelection selection)
    {
        Object element = selection.getFirstElement();
        if (element instanceof ProfileDefEntry) {
            return (ProfileDefEntry)element;
        }
        return null;
    }
    
    /**
     * Only a structured selection with other than one element disables the action. Two selected
     * rows give false, while a missing page or viewer, or a non-structured selection, falls
     * through to true.
     */
    public boolean isEnabled ()
    {
        Viewer tableViewer = null;
        if (pList != null) {
            tableViewer = pList.getTableViewer();
        }

        if (tableViewer != null) {
            ISelection selection = tableViewer.getSelection();
            if (selection instanceof IStructuredSelection) {
                IStructuredSelection ss = (IStructuredSelection) selection;
                // Only enable for exactly one selected entry.
                if (ss.size() != 1) {
                    return false;
                }
            }
        }

        return true;
    }
}
