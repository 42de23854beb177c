package com.valvatia.builders.webapp.foundation;

import com.valvatia.generation.BuilderInputs;
import com.valvatia.webapp.WebApp;

/**
 * ButtonActionCreator creates the action attributes and the type
 * for a button.
 */

public class ButtonActionCreator extends EventHandlerActionCreator {
	
	
	public ButtonActionCreator(BuilderInputs inputs, WebApp webApp) {
		super(inputs, webApp);
	}
	
	/** 
	 * Returns the type attribute for this BUTTON.  This type is determined by
	 * the type of action.  If the action is simply to submit the parent form,
	 * then the type should be "submit"  If the action is to submit a named
	 * form, then the type should be "button".
	 * 
	 * @return The type of this button
	 */
	public String getType() {
		// Only a form submission to the enclosing form (no form name) without partial page refresh
		// gives "submit". Every other case, including no action, gives "button".
		ClientAction act = getClientAction();
		if (act != null && act instanceof FormSubmissionClientAction) {
			if (!usePartialPageRefresh()) {  // we generate non-submits for partial page refresh
				String form = ((FormSubmissionClientAction)action).getForm();
				if (form != null && form.length() > 0) {
					return "button";
				} else {
					return "submit";
				}
			} else {
				return "button";
			}
		}
		return "button";
	}
	
	@Override
	protected boolean isSubmitDefault() {
		// A button counts as the default submit exactly when its type is "submit".
		if (getType().equalsIgnoreCase("submit")) {
			return true;
		} else {
			return false;
		}
	}
	@Override
	protected boolean isInputControl() {
	  return true;
	}
}
