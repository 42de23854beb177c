package com.valvatia.designer.eclipse.navigator.actions;

import com.valvatia.designer.eclipse.navigator.FactoryTreeData;
import com.valvatia.designer.eclipse.navigator.Messages;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

/**
 * @see Action
 */
public class OpenAction
    extends Action
{

    /**
     * The navigator's workbench page
     */
    private IWorkbenchPage page;

    /**
     * The selection data
     */
    private FactoryTreeData data;

    /**
     * The selection provider
     */
    private ISelectionProvider provider;

    /**
     * Creates a new open action
     * 
     * @param workbenchPage The workbench page
     * @param selectionProvider The selection provider
     */
    public OpenAction(IWorkbenchPage workbenchPage, ISelectionProvider selectionProvider)
    {

        setText(Messages.getString("DesignerNavPlugin.Open"));

        page = workbenchPage;
        provider = selectionProvider;

    }

    /**
     * This action will be enabled if the user has selected exactly one
     * factory tree item and that item has a file
     * 
     * @see org.eclipse.jface.action.IAction
     */
    public boolean isEnabled()
    {
        ISelection selection = provider.getSelection();

        // An empty selection always disables the action.
        if (!selection.isEmpty())
        {
            IStructuredSelection sSelection = (IStructuredSelection) selection;
            // Multiple selections and items that are not factory tree data disable the action.
            if (sSelection.size() == 1 &&
                sSelection.getFirstElement() instanceof FactoryTreeData)
            {
                // Kept as a side effect so that run can open the item that made the action
                // enabled.
                data = (FactoryTreeData) sSelection.getFirstElement();
                if (data.getFile() != null)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @see org.eclipse.jface.action.IAction
     */
    public void run()
    {
        try
        {
            // Re-checking here refreshes data from the current selection, so run uses that
            // selection rather than one from an earlier check.
            if (isEnabled())
            {
                IFile file = data.getFile();
                IDE.openEditor(page, file);
            }
        }
        catch (PartInitException e)
        {
            // An editor that fails to open is reported in an error dialog instead of being passed
            // up to the caller.
            MessageDialog.openError(Display.getDefault().getActiveShell(),
                                    Messages.getString("DesignerNavPlugin.ErrorOpen"),
                                    Messages.getString("DesignerNavPlugin.ErrorOpenMessage"));
        }
    }
}
