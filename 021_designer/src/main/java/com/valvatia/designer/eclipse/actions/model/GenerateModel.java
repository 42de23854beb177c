/*
 * Editor action that regenerates the model of the active ModelEditor and reports a
 * GenerationException through the designer context's exception handler.
 */
package com.valvatia.designer.eclipse.actions.model;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.editors.ModelEditor;
import com.valvatia.designer.model.GenerationException;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionDelegate;

public class GenerateModel extends ActionDelegate implements IEditorActionDelegate {

  private ModelEditor targetEditor = null;
  
  public void run(IAction action) {
       
    try {
      targetEditor.getModelContext().generateModel();
      
    } catch (GenerationException ge) {
      DesignerContext.getInstance().handleException(Messages.getString("GenerateModel.Error_generating_this_model"), ge); //$NON-NLS-1$
    } 
  }
  public void setActiveEditor(IAction action, IEditorPart targetEditor) {
    // The cast requires the editor to be a ModelEditor; run works on whichever editor was stored
    // last.
    this.targetEditor = (ModelEditor)targetEditor;
  }
}
