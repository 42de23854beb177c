/*
 * Base JFace action holding the editor, and optionally the shell, that model editor actions work
 * on. The two-argument constructor leaves shell null, and neither constructor sets context.
 */
package com.valvatia.designer.eclipse.actions.model;

import com.valvatia.designer.model.ModelContext;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;

public class AbstractModelEditorAction extends Action {

    protected IEditorPart editor;

    protected ModelContext context;

    protected Shell shell;
    
    public AbstractModelEditorAction(String parm, IEditorPart editor, Shell shell) {
        super(parm);
        this.editor = editor;
        this.shell = shell;
    }
    
    public AbstractModelEditorAction(String parm, IEditorPart editor) {
        super(parm);
        this.editor = editor;
    }

}
