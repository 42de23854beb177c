/*
 * An undo action for the model context that reports a failed undo through the designer's exception
 * handler. After running, it fires an ENABLED property change whenever undoability differs from
 * the value seen after the previous run.
 */
package com.valvatia.designer.eclipse.views;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.model.GenerationException;
import com.valvatia.designer.model.ModelContext;

import org.eclipse.jface.action.Action;

public class UndoBuilderAction extends AbstractBuilderAction {

	/**
	 * This holds undoability as recorded after the last run, starting false. It is used only to
	 * decide whether listeners need an ENABLED event.
	 */
	boolean lastCanUndo = false;

	public UndoBuilderAction(
		ModelContext modelContext,
		BuilderListOutlinePage bcl) {
		super(modelContext, bcl, Messages.getString("UndoBuilderAction.Undo_1")); //$NON-NLS-1$
	}

	public void run() {
		if (modelContext != null) {
			try {
				modelContext.undo();
			} catch (GenerationException e) {
				DesignerContext.getInstance().handleException(Messages.getString("UndoBuilderAction.Undo_failed_2"), e); //$NON-NLS-1$
				
			}
			// This check also runs after a failed undo. When the last step is undone, listeners
			// get old true and new false, so bound controls can disable themselves.
			if (modelContext.canUndo() != lastCanUndo) {
				firePropertyChange(
					Action.ENABLED,
					new Boolean(lastCanUndo),
					new Boolean(modelContext.canUndo()));
			}
			lastCanUndo = modelContext.canUndo();
		}
	}

	/**
	 * This is read live from the context rather than from lastCanUndo, and it is false when there
	 * is no context.
	 */
	public boolean isEnabled() {
		if (modelContext != null) {
			return modelContext.canUndo();
		}
		return false;
	}
}
