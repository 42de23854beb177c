/*
 * Undo action for the model editor: run() asks the inherited context to undo and reports failures
 * through the shared designer context. The enabled state is kept in step by firing an "enabled"
 * property change whenever the context's can-undo answer differs from the cached lastCanUndo. Both
 * run() and update() compare against that cache, while isEnabled() asks the context directly.
 */
package com.valvatia.designer.eclipse.editors;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.actions.model.AbstractModelEditorAction;
import com.valvatia.designer.model.GenerationException;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.ui.IEditorPart;

/**
 * Action used to implement the Undo function for a BSP model editor.
 *  
 */
public class ModelUndoAction extends AbstractModelEditorAction implements Observer {
    
    /**
     * Last can-undo value announced to listeners; an event fires only when the context's answer
     * differs from it.
     */
    boolean lastCanUndo = false;

    public ModelUndoAction(IEditorPart editor) {
        super(Messages.getString("ModelUndoAction.Undo"), editor); //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.Action#run()
     */
    public void run() {
        if (context != null) {
            try {
                context.undo();
            } catch (GenerationException e) {
                DesignerContext.getInstance().handleException(Messages.getString("ModelUndoAction.Undo_error"), e); //$NON-NLS-1$
            }
            // Compared before the cache is overwritten so the event carries both old and new
            // values; this also runs after a failed undo.
            if (context.canUndo() != lastCanUndo)
                firePropertyChange("enabled", new Boolean(lastCanUndo), new Boolean(context.canUndo())); //$NON-NLS-1$
            lastCanUndo = context.canUndo();
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.IAction#isEnabled()
     */
    public boolean isEnabled() {
        if (context != null)
            return context.canUndo();
        return false;
    }
    
    /**
     * Updates the button state, called during an undo operation.
     */
    public void update(Observable observable, Object arg) {
        // Fires only on a transition, e.g. cached false with the context now answering true sends
        // enabled false to true and caches true.
        if (lastCanUndo != context.canUndo()) {
            firePropertyChange("enabled", new Boolean(lastCanUndo), new Boolean(context.canUndo())); //$NON-NLS-1$
            lastCanUndo = context.canUndo();
        }
    }
}
