package com.valvatia.designer.eclipse.editors;

import com.valvatia.designer.model.ModelContext;
import com.valvatia.generation.BuilderCall;

import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;

/**
 * the interface for editors which show and edit parts of the model or project.
 * All Designer Editors should implement this interface.
 *  
 */
public interface IModelEditorPart extends IExecutableExtension, IEditorPart {

  /*
   * sets the page's title
   * @param String title
   */
  public void setTitle(String title);

  /**
   * provide this editor with the model context.  this should never change, and
   * can be used for models which need local access to data 
   * 
   * @param modelContext the context for this editor
   */
  public void setModelContext(ModelContext modelContext);
  
  /**
   * If the containing editor is activated, page 0 is displayed immediately after activation.
   * non-zero pages are not.
   * 
   * page 0 will only be activated if it is the first page (that is,
   * this is not a virtual or internal editor)
   * 
   * if selectedObject is not null, this page is asked to commit changes,
   * and then select the given object.
   * 
   *	@param mainPageToo whether activate page 0 if it is selected
   * @param selectedObject the object to select, if any.
   */
  public void pageActivated(boolean mainPageToo, BuilderCall selectedObject);
  
  /**
   * set the action bars for the editor.  this particularly useful
   * if you have to trigger actions in a menu which is elsewhere.
   * you can usually tune into global action handlers, but often you should
   * manage your own.
   * 
   * @param actionBars the action bars
   */
  public void setActionBars(IActionBars actionBars);

}
