package com.valvatia.designer.eclipse.editors;

import com.valvatia.designer.eclipse.actions.StyledTextActionHandler;
import com.valvatia.designer.eclipse.actions.TextActionHandler;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;

public class ModelEditorContributor extends
    	org.eclipse.ui.part.MultiPageEditorActionBarContributor {
	private ModelEditor modelEditor = null;
	private boolean actionHandlersInitialized = false;
	
	/**
	 * Constructor for ModelEditorContributor
	 */
	public ModelEditorContributor() {
		super();
	}
	
	/**
	* called when the editor becomes active.  needed to activate the
	* model editor part.
	* 
	* @param activeEditor the active editor.
	*/
	public void setActiveEditor(IEditorPart activeEditor) {
		// Reactivating the same editor changes nothing.
		if (modelEditor == activeEditor)
			return;
		
		// Activating a non-ModelEditor keeps the previous modelEditor, and that editor's actions
		// are registered again.
		if (activeEditor instanceof ModelEditor) {
			modelEditor = (ModelEditor)activeEditor;
			modelEditor.activate();
		}

		IActionBars actionBars = getActionBars();
		
		// The shared text action handlers are created once per contributor, on the first call that
		// has action bars.
		if (!actionHandlersInitialized && actionBars != null) {
			StyledTextActionHandler.createInstance(actionBars);
			TextActionHandler.createInstance(actionBars);
			
			actionHandlersInitialized = true;
		}

		resetActionBars();
	}

	/**
	 * this is called when the active page is set.  we need to
	 * set the action bars for the new page (so the model editor
	 * can do the stuff is wants)
	 */
	public void setActivePage(IEditorPart activeEditor) {
		// Reset before the page gets the bars, so handlers the page sets replace the editor's.
		resetActionBars();

		if (activeEditor instanceof IModelEditorPart) {
			((IModelEditorPart)activeEditor).setActionBars(getActionBars());
		}
	}
	/**
	 * Method resetActionBars.
	 */
	private void resetActionBars() {
		IActionBars actionBars = getActionBars();
		
		if ((modelEditor != null) && (actionBars != null)) {
			// Clears all global handlers, then installs the editor's map; entries without a String
			// key and an IAction value are skipped.
			actionBars.clearGlobalActionHandlers();
			
			Map modelEditorActions = modelEditor.getActions();
			Iterator i = modelEditorActions.keySet().iterator();
			
			while(i.hasNext()) {
				Object curKey = i.next();
				Object curValue = modelEditorActions.get(curKey);
				
				if ((curKey instanceof String) && (curValue instanceof IAction)) {
					actionBars.setGlobalActionHandler((String)curKey, (IAction)curValue);
				}
			}
		}
	}

}
