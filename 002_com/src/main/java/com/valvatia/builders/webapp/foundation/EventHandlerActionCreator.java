/*
 * Turns a control's client action into a map from one event attribute name (onclick unless
 * setTriggerEvent changes it) to a script. Form submissions use the inherited action string and
 * yield an empty map when that string is empty. URL actions are fitted into a window.open or
 * location.href pattern, and script actions use their script text as it is, so each map holds at
 * most one entry.
 */
package com.valvatia.builders.webapp.foundation;

import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebApp;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * EventHandlerActionCreator creates event handler attributes for a control's
 * client action.
 */

public class EventHandlerActionCreator extends BaseActionCreator {

	protected String triggerEvent = "onclick";

	public EventHandlerActionCreator(BuilderInputs inputs, WebApp webApp) {
		super(inputs, webApp);
	}
	
	public String getTriggerEvent() {
		return triggerEvent;
	}
	
	public void setTriggerEvent(String triggerEvent) {
		this.triggerEvent = triggerEvent;
	}

	@Override
	protected Map getActionAttributes(FormSubmissionClientAction act) {
		
		Map attrs = new HashMap();

		String scpt = super.getActionString(act);
		if (scpt.length() > 0) {
			attrs.put(getTriggerEvent(), scpt);
		}
		
		return attrs;	
	}

	@Override
	protected Map getActionAttributes(URLClientAction act) {
		
		Map attrs = new HashMap();
		
		String url = super.getActionString(act);
		String target = act.getTarget();
		
		// A non-empty pattern from getEventScriptPattern wins; otherwise a non-empty target
		// selects window.open and anything else selects location.href.
		String pattern = getEventScriptPattern();
		if(pattern == null || pattern.length() == 0) {
			if(target != null && target.length() != 0)
				pattern = "window.open({0}, {1})";
			else
				pattern = "location.href={0}";
		}
		
		if(url == null)
			url = "";
		if(target == null)
			target = "";
		
		// {0} receives the code from getCodeToFetchURL and {1} the target in JS_QUOTE;
		// MessageFormat treats apostrophes in a pattern as quoting, so a custom pattern must
		// double them to emit one.
		Object[] args = { getCodeToFetchURL(), StringUtil.strcat(JS_QUOTE,target,JS_QUOTE)} ;
		MessageFormat fmt = new MessageFormat(pattern);
		String actionScript = fmt.format(args);
		
		//here the URL is code, not text, so the script is normalized as JSP
		// rather than wrapping it in quotes.
		actionScript = normalizeJSP(actionScript);
		
		attrs.put(getTriggerEvent(), actionScript);
		return attrs;
	}

	@Override
	protected Map getActionAttributes(ScriptClientAction act) {
		Map attrs = new HashMap();
		
		String script = act.getScript();
		attrs.put(getTriggerEvent(), script);
		
		return attrs;
	}
	
	@Override
	protected boolean isInputControl() {
	  return false;
	}
	

}
