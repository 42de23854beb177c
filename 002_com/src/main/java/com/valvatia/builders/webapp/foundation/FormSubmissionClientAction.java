package com.valvatia.builders.webapp.foundation;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * FormSubmissionClientAction represents a form-submission. Typically, it is installed
 * as part of a control's action and is activated after some user operation causes the
 * control-client to take its action (e.g. when a button is clicked in some formatting HTML).
 */

public class FormSubmissionClientAction extends TargetableClientAction {
	
	private String form;
	private String action;
	private String target;
	
	public FormSubmissionClientAction(String form, String action, String target) {
		this.form = form;
		this.action = action;
		this.target = target;
	}
	
	public void setForm(String f) {
		form = f;
	}
	public String getForm() {
		return form;
	}

	public void setAction(String a) {
		action = a;
	}
	public String getAction() {
		return action;
	}

	@Override
	public void setTarget(String t) {
		target = t;
	}
	@Override
	public String getTarget() {
		return target;
	}

	/* addAdditionalElements:
	 * 	 Walks up from the given element to the enclosing form (or the topmost ancestor
	 * 	 if there is no form), and inserts a hidden input for each mapped input name
	 * 	 that has no input element there yet.
	 */
	
	@Override
	public void addAdditionalElements(IXml element) {
		if (inputMappings == null)
			return;
		
		IXml parent;
		// Nothing is added for a null element or for one without a parent.
		if (element == null || (parent = element.getParentElement()) == null)
			return;
		
		IXml container = parent;
		// Climbs to the nearest enclosing form. With no form, it stops at the topmost ancestor,
		// and a node that is its own parent also ends the climb.
		while (!container.getName().equalsIgnoreCase("form")) {
			IXml up = container.getParentElement();
			if (up == null || up == container) 
				break;
			container = up;	
		}
		
		//for each input on the map, get it, and if it is no where to be found in the form, insert new Hidden INPUT item.
		Set entries = inputMappings.entrySet();
		Iterator it = entries.iterator();
		
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();

			String name = (String)entry.getKey();
			
			// Both spellings of the tag name are checked, so an existing input or INPUT with this
			// name suppresses the hidden one. The name goes into the path unquoted.
			IXml hiddenInput = container.findElement("//input[@name=" + name + "]");
			if (hiddenInput != null) 
				continue;
			hiddenInput = container.findElement("//INPUT[@name=" + name + "]");
			if (hiddenInput != null) 
				continue;
			
			// Each new hidden input has an empty value and is inserted as the container's first
			// child, so several added inputs end up in reverse map order.
			hiddenInput = XmlUtil.create("input");
			hiddenInput.setAttribute("type", "hidden");
			hiddenInput.setAttribute("name", name);
			hiddenInput.setAttribute("value", "");
			container.insertBefore(hiddenInput, container.getFirstChildElement());
		}
		
	}

}
