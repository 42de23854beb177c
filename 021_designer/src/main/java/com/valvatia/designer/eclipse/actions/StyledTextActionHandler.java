/*
 * createInstance sets the shared handler on the action bars, and addText attaches one listener to
 * each StyledText. When a text is activated, it and its undo manager are recorded and new
 * TextActions are installed as the global edit handlers. Deactivating or disposing the recorded
 * text clears both and removes the handlers. Each TextAction works on whatever text is recorded at
 * the moment it runs.
 */
package com.valvatia.designer.eclipse.actions;

import com.valvatia.designer.builders.widgets.AbstractStyledTextWidget;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;

/**
 * The designer's shared handler of the edit actions (cut, copy, paste, delete, select all, and
 * undo and redo for builder widgets) for StyledText controls: while an added StyledText has the
 * focus, the global edit actions of the model editor's action bars work on it.
 */
public class StyledTextActionHandler {

	/**
	 * Replaced on each createInstance. Texts added earlier keep listeners that belong to the
	 * instance they were added to.
	 */
	private static StyledTextActionHandler instance;

	private IActionBars actionBars;
	private StyledText activeText;
	/**
	 * Null for texts added without an undo manager; undo and redo handlers are then not installed.
	 */
	private IUndoManager activeUndo;

	private StyledTextActionHandler(IActionBars actionBars) {
		this.actionBars = actionBars;
	}

	public static StyledTextActionHandler createInstance(IActionBars actionBars) {
		instance = new StyledTextActionHandler(actionBars);
		return instance;
	}

	/**
	 * @return the shared handler, or null before the model editor has created it
	 */
	public static StyledTextActionHandler getInstance() {
		return instance;
	}

	public void addText(StyledText text) {
		addText(text, null);
	}

	public void addStyledTextWidget(AbstractStyledTextWidget widget) {
		addText(widget.getSourceViewer().getTextWidget(), widget.getUndoManager());
	}

	private void addText(final StyledText text, final IUndoManager undo) {
		if (text == null)
			return;
		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				if (event.type == SWT.Activate) {
					activeText = text;
					activeUndo = undo;
					setHandlers(true);
				} else if (activeText == text) {
					activeText = null;
					activeUndo = null;
					setHandlers(false);
				}
			}
		};
		text.addListener(SWT.Activate, listener);
		text.addListener(SWT.Deactivate, listener);
		text.addListener(SWT.Dispose, listener);
	}

	private void setHandlers(boolean on) {
		actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), on ? new TextAction(ST.CUT) : null);
		actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), on ? new TextAction(ST.COPY) : null);
		actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), on ? new TextAction(ST.PASTE) : null);
		actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), on ? new TextAction(ST.DELETE_NEXT) : null);
		actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), on ? new TextAction(ST.SELECT_ALL) : null);
		// Undo and redo are installed only when an undo manager is recorded, so TextAction.run can
		// call activeUndo without a null check.
		actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), on && activeUndo != null ? new TextAction(ActionFactory.UNDO) : null);
		actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), on && activeUndo != null ? new TextAction(ActionFactory.REDO) : null);
		// Refreshes the bars so menus and toolbars pick up the changed handlers.
		actionBars.updateActionBars();
	}

	/**
	 * Built with either an ST command or an UNDO/REDO factory. For the command form, history stays
	 * null.
	 */
	private class TextAction extends Action {
		private int command;
		private ActionFactory history;

		TextAction(int command) {
			this.command = command;
		}

		TextAction(ActionFactory history) {
			this.history = history;
		}

		public void run() {
			if (activeText == null || activeText.isDisposed())
				return;
			// Undo and redo take priority. A delete with a selection replaces the selection with
			// an empty string; every other case runs the StyledText action.
			if (history == ActionFactory.UNDO)
				activeUndo.undo();
			else if (history == ActionFactory.REDO)
				activeUndo.redo();
			else if (command == ST.DELETE_NEXT && activeText.getSelectionCount() > 0)
				activeText.insert(""); //$NON-NLS-1$
			else
				activeText.invokeAction(command);
		}
	}
}
