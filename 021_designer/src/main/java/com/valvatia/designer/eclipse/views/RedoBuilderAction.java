/*
 * Action that runs a redo on the model context and reports whether it is enabled from canRedo. It
 * is always disabled when there is no context.
 */
package com.valvatia.designer.eclipse.views;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.model.GenerationException;
import com.valvatia.designer.model.ModelContext;

import org.eclipse.jface.action.Action;

public class RedoBuilderAction extends AbstractBuilderAction {

	/**
	 * The canRedo value seen after the last run; it starts false.
	 */
	boolean lastCanRedo = false;

	public RedoBuilderAction (ModelContext modelContext, BuilderListOutlinePage bcl) {
		super (modelContext, bcl, Messages.getString ("RedoBuilderAction.Redo_1"));  //$NON-NLS-1$
	}

	public void run () {
	    if (modelContext != null) {
			try {
				modelContext.redo();
			} catch (GenerationException e) {
				DesignerContext.getInstance ().handleException (Messages.getString ("RedoBuilderAction.Redo_failed_2"), e); //$NON-NLS-1$
			}
	    	// A property change is fired only when canRedo differs from the last value seen, so
	    	// listeners can update the enabled state.
	    	if (modelContext.canRedo () != lastCanRedo)
	    		firePropertyChange (ENABLED, new Boolean (lastCanRedo), new Boolean (modelContext.canRedo ()));
	    	lastCanRedo = modelContext.canRedo ();
	    }
	}
	
	public boolean isEnabled () {
		if (modelContext != null)
			return modelContext.canRedo ();
		else
			return false;
	}
}
