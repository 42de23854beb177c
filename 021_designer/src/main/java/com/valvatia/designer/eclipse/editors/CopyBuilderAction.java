/*
 * Copies every XmlBuilderCall in the editor site's current structured selection to the system
 * clipboard, as one array under BuilderTransfer. Other selected elements are skipped, and if no
 * builders are selected the clipboard is left unchanged.
 */
package com.valvatia.designer.eclipse.editors;

import com.valvatia.designer.dnd.BuilderTransfer;
import com.valvatia.designer.eclipse.actions.model.AbstractModelEditorAction;
import com.valvatia.generation.implementation.XmlBuilderCall;

import java.util.Iterator;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Action to copy the selected builders to the system clipboard.
 */
public class CopyBuilderAction extends AbstractModelEditorAction {

	public CopyBuilderAction(IEditorPart editor) {
		super(
			Messages.getString("BuilderCallEditorPage.Copy"), //$NON-NLS-1$
			editor);
	}

	public void run() {
		// Does nothing unless both the model context and the editor are set.
		if (context == null || editor == null) return;
	    ISelection selection = ((IWorkbenchSite) ((IWorkbenchPart) editor).getSite()).getPage().getSelection();
	    if (selection instanceof IStructuredSelection) {
		    // A new Clipboard is created for each run and disposed at the end of this branch.
		    Clipboard cb = new Clipboard(((IWorkbenchSite) ((IWorkbenchPart) editor).getSite()).getShell().getDisplay());
    		IStructuredSelection ss = (IStructuredSelection) selection;
    		XmlBuilderCall[] bcdata = new XmlBuilderCall[0];
    		// The array grows by one slot for each builder found, keeping selection order. Three
    		// selected builders give arrays of length 1, 2 and then 3.
    		for (Iterator it = ss.iterator(); it.hasNext();) {
        		Object element = it.next();
        		if (element instanceof XmlBuilderCall) {
            		XmlBuilderCall[] newbcdata = new XmlBuilderCall[bcdata.length + 1];
            		System.arraycopy(bcdata, 0, newbcdata, 0, bcdata.length);
            		newbcdata[bcdata.length] = (XmlBuilderCall) element;
            		bcdata = newbcdata;
        		}
    		}
    		// With no builders selected, setContents is skipped and the clipboard keeps what it
    		// held before.
    		if (bcdata.length > 0)
        		cb.setContents(new Object[] { bcdata }, new Transfer[] { BuilderTransfer.getInstance() });
    		cb.dispose();
		}
	}

}
