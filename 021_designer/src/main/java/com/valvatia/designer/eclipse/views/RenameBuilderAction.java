/*
 * Provides the rename command for the builder list outline. It reads the selected builder from the
 * page's table viewer, opens a rename wizard on it with the model context, and refreshes the
 * viewer once the dialog closes. Unsaved editors must be saved before the wizard opens, and the
 * user can stop there. Enablement requires exactly one selected row, and is withheld when that
 * builder is profiled with a profile entry for its Name input.
 */
package com.valvatia.designer.eclipse.views;

import com.valvatia.designer.eclipse.dialogs.SaveAllEditors;
import com.valvatia.designer.eclipse.wizards.RenameWizard;
import com.valvatia.designer.model.ModelContext;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.implementation.BuilderCallInternal;
import com.valvatia.generation.implementation.XmlBuilderInputs;

import java.util.Iterator;

import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/**
 * Action used to rename builder Name attributes. Gives a GUI to allow renaming
 * in all model files that use this Name.
 */
public class RenameBuilderAction extends AbstractBuilderAction
{
	public RenameBuilderAction (ModelContext modelContext, BuilderListOutlinePage bcl)
    {
        super (modelContext, bcl, Messages.getString ("RenameAction.Rename"));
    }
	
	public void run ()
	{
		IEditorPart[] dirtyEditors = SaveAllEditors.getDirtyEditors();
        Shell shell = PlatformUI.getWorkbench ()
                                .getActiveWorkbenchWindow ()
                                .getShell ();
        
        // A false result from saveEditors ends the action before any selection is read or any
        // wizard is shown.
        if (dirtyEditors.length != 0) {
            if (!new SaveAllEditors().saveEditors(shell))
                return;
        }
        
        ISelection selection = null;
        Viewer tableViewer = null;
        if (bcl != null) {
            tableViewer = bcl.getBuilderListTableViewer();
        }

        if (tableViewer != null)
                selection = tableViewer.getSelection();

        // Only the first selected element is used. A selection holding no builder call, such as an
        // empty one, gives null and leads to the error dialog below.
        BuilderCall builder = getBuilder((IStructuredSelection)selection);
        if (builder == null) {
            MessageDialog.openError (shell, 
                                        Messages.getString ("RenameBuilderAction.Error"),
                                        Messages.getString ("RenameBuilderAction.nothing_to_rename"));
            return;
        }
        
        RenameWizard wizard = new RenameWizard ();
        wizard.init (PlatformUI.getWorkbench(), builder, modelContext);
        WizardDialog dialog =  new WizardDialog (JavaPlugin.getActiveWorkbenchShell (), wizard);
        dialog.create();
        dialog.open();
        // Runs once the modal dialog returns, whether the wizard finished or was cancelled, so the
        // table shows any renamed Name values.
        tableViewer.refresh();
    }
    
    public boolean isEnabled ()
    {
        boolean retVal = false;
       
        Viewer tableViewer = null;
        if (bcl != null) {
            tableViewer = bcl.getBuilderListTableViewer();
        }

        if (modelContext != null && tableViewer != null) {
            ISelection selection = tableViewer.getSelection();
            if (selection instanceof IStructuredSelection) {
                IStructuredSelection ss = (IStructuredSelection) selection;
                // Only enable for exactly one selected builder.
                if (ss.size() == 1) {
                    retVal = true;
                }
    
                // One fails, all fail
                for (Iterator it = ss.iterator(); it.hasNext();) {
                    Object element = it.next();
                    if (element instanceof AdaptableBuilderCall) {
                        AdaptableBuilderCall abc = (AdaptableBuilderCall)element;
                        BuilderCallInternal bc = (BuilderCallInternal) abc.getBuilderCall();
						// A profiled builder whose inputs hold a profile entry for Name turns
						// retVal back to false. For example, one selected builder with such an
						// entry ends false even though the size check set true, while an
						// unprofiled one leaves it true.
						if (bc.isProfiled()) {
							 XmlBuilderInputs bInputs = (XmlBuilderInputs) bc.getBuilderInputs();
						    if (bInputs.getProfileEntry("Name") != null) {
						        retVal = false;
						    }
						}
                    }
                }
            }
        }

        return retVal;
    }

    /**
     * True only for a one-element array; an empty or multi-element array gives false.
     */
    protected boolean getEnablementStatus (AdaptableBuilderCall[] bcArray)
    {
        return bcArray.length == 1;
    }
    
    protected BuilderCall getBuilder (IStructuredSelection selection)
    {
        // For an empty selection getFirstElement returns null, which fails the instanceof test, so
        // the method returns null.
        Object element = selection.getFirstElement();
        if (element instanceof AdaptableBuilderCall) {
            return ((AdaptableBuilderCall)element).getBuilderCall();
        }
        return null;
    }
}
