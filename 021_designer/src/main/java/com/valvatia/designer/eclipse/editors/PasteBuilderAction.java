/*
 * Paste action that reads builder calls from the clipboard in the designer's builder transfer
 * format and adds them to the model context, placed relative to the first element selected in the
 * workbench page. It does nothing when there is no editor or context, or when the clipboard does
 * not hold a builder call array. Errors from adding the calls go to the shared designer exception
 * handler, and the clipboard is disposed at the end of the run.
 */
package com.valvatia.designer.eclipse.editors;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.dnd.BuilderTransfer;
import com.valvatia.designer.eclipse.actions.model.AbstractModelEditorAction;
import com.valvatia.designer.model.GenerationException;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.implementation.XmlBuilderCall;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.ui.IEditorPart;

/**
 * Action used to implement the Paste function for a BSP model editor.
 *  
 */
public class PasteBuilderAction extends AbstractModelEditorAction {
    
    
    public PasteBuilderAction(IEditorPart editor) {
        super(Messages.getString("PasteBuilderAction.Paste"), editor); //$NON-NLS-1$
    }
    
    

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.Action#run()
     */
    public void run() {
        if (editor == null)
            return;
        if (context == null)
            return;
        
        // A new clipboard is opened on the editor's display for each run and disposed after use,
        // whether or not anything was pasted.
        Clipboard cb = new Clipboard(editor.getSite().getShell().getDisplay());
        Object o = cb.getContents(BuilderTransfer.getInstance());
        if (o instanceof XmlBuilderCall[]) {
            // paste!
            BuilderCall bcBefore = null;
            ISelection selection = editor.getSite().getPage().getSelection();
            if (selection instanceof IStructuredSelection) {
                List selected = ((IStructuredSelection)selection).toList();
                if (selected.size() > 0) {
                    // The first selected element becomes the anchor passed to addNewBuilderCalls;
                    // with an empty or non-structured selection it stays null.
                    bcBefore = (BuilderCall)selected.get(0);
                }
            }
            XmlBuilderCall[] builderCalls = (XmlBuilderCall[])o;
            try {
                context.addNewBuilderCalls(builderCalls, bcBefore);
            } catch (GenerationException e) {
                DesignerContext.getInstance().handleException(Messages.getString("PasteBuilderAction.Paste_error"), e); //$NON-NLS-1$
            }
        }
        cb.dispose();
    }
}
