/*
 * Editor action that opens a BuilderPalette on the active workbench window's shell and, when the
 * user confirms a builder definition, asks the current ModelEditor to create a builder call for
 * it. setActiveEditor keeps the editor that this result is sent to.
 */
package com.valvatia.designer.eclipse.actions.model;

import com.valvatia.designer.eclipse.editors.ModelEditor;
import com.valvatia.designer.palette.BuilderPalette;
import com.valvatia.generation.BuilderDef;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionDelegate;

  public class AddBuilderCall extends ActionDelegate
  implements IEditorActionDelegate {
    
    private IEditorPart targetEditor = null;
    
    public void run(org.eclipse.jface.action.IAction action) {
      Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
      BuilderPalette bp = new BuilderPalette(shell, new BuilderPalette.ActionHandler() {
        public void ok(BuilderDef builderDef) {
          // Nothing happens if no editor is active or the palette gave no definition; the cast
          // assumes the active editor is a ModelEditor.
          if (targetEditor != null && builderDef != null) {
            ModelEditor modelEditor = (ModelEditor)targetEditor;
            modelEditor.createBuilderCall(builderDef);
          }
        }
        // Cancelling leaves the model unchanged.
        public void cancel() {
        }
      });
      bp.open();
    }
    public void setActiveEditor(org.eclipse.jface.action.IAction action, IEditorPart targetEditor) {
      this.targetEditor = targetEditor;
    }
  }
