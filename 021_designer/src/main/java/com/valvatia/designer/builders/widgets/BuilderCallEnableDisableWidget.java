/*
 * Shows whether the builder call being edited is enabled as a "true" or "false" combo value, and
 * keeps it in step with enablement changes from the model context. The widget registers as an
 * observer of the model context when initialized and removes itself when the editor closes. Each
 * update is matched to the edited call by ID, then the new state is written to both the widget
 * data and the profileable entity.
 */
package com.valvatia.designer.builders.widgets;

import com.valvatia.designer.builders.BuilderCallEditorActionEvent;
import com.valvatia.designer.model.ModelContext;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.implementation.XmlBuilderCall;

import java.util.Observable;
import java.util.Observer;

public class BuilderCallEnableDisableWidget extends ComboWidget implements Observer {
	private boolean isInUpdate = false;
	
	public void initializeWidget(BuilderWidgetContext context) {
		super.initializeWidget(context);
		context.getModelContext().addObserver(this);
		// A null builder call, or one that is not an XmlBuilderCall, shows "true"; only a disabled
		// XmlBuilderCall shows "false".
		setData(getEnablementStatus(context.getBuilderCall()));		
	}
	public void editorClosed(BuilderCallEditorActionEvent event) {
		super.editorClosed(event);
		((AbstractBuilderWidget)this).getContext().getModelContext().deleteObserver( this );
	}

	public void update(Observable o, Object arg) {

		if (!(arg instanceof ModelContext.BuilderCallEnablementEvent)) {
			return;
		}
		
		ModelContext.BuilderCallEnablementEvent ev = (ModelContext.BuilderCallEnablementEvent)arg;
		BuilderCall changedBuilderCall = ev.getBuilderCall();
		if (changedBuilderCall == null) {
			return;
		}
		BuilderCall ourEditableCallCopy = ((AbstractBuilderWidget)this).getContext().getBuilderCall();
		if (ourEditableCallCopy == null) {
			return;
		}
		// Calls are matched by ID rather than by object identity, so events for any other builder
		// call are ignored.
		if ( ! ourEditableCallCopy.getBuilderCallID().equals(changedBuilderCall.getBuilderCallID()) ) {
			return;
		}
		try {
			// While this flag is set, notifyAllListeners does nothing, so pushing a state that
			// came from the model is not reported as a user edit; the finally block clears the
			// flag even if setObject throws.
			isInUpdate = true;
			String newState = getEnablementStatus( changedBuilderCall );
			setData( newState ); 
			((AbstractBuilderWidget)this).getContext().getProfileableEntity().setObject( newState );		
		} finally {
			isInUpdate = false;
		}
	}
	private static String getEnablementStatus( BuilderCall builderCall ) {
		if ( builderCall != null ) {
			if ( builderCall instanceof XmlBuilderCall ) {
				if ( ! ((XmlBuilderCall)builderCall).isEnabled() ) {
					return "false";
				}
			}
		}
		return "true";
	}
	public void notifyAllListeners(BuilderWidgetChangedEvent event) {
		if (!isInUpdate) {
		super.notifyAllListeners( event );
		}
	}
}
