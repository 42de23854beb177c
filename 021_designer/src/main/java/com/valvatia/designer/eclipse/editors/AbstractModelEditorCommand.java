package com.valvatia.designer.eclipse.editors;

import com.valvatia.designer.model.ModelContext;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;

/**
 * Base action for model editor commands, holding the model context, the active editor and the shell.
 * 
 */
public class AbstractModelEditorCommand extends Action {
	
	/**
	 * No setter is given for context, so subclasses must assign it before using it.
	 */
	protected ModelContext context;
	protected IEditorPart activeEditor;
	protected Shell shell;
	
	public AbstractModelEditorCommand(String label) {
		super(label);
	}
	
	public void setShell(Shell shell) {
	    this.shell = shell;
	}
	
	public void setActiveEditor(IEditorPart part) {
	    activeEditor = part;
	}

}
