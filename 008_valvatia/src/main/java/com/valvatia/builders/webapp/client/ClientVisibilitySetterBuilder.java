package com.valvatia.builders.webapp.client;

import com.valvatia.builders.webapp.VisibilitySetterBuilder;
import com.valvatia.builders.webapp.foundation.WebAppControlGenHandler;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.util.ClientReferenceGenerator;

/**
 * In client mode, handles visibility or disabling of a control.
 *
 */
public class ClientVisibilitySetterBuilder extends VisibilitySetterBuilder {

	@Override
	public void handleControl(Page page, IXml element) {
		// Types that are handled neither on the server nor by a specific client method leave the
		// control unchanged on the client side.
		boolean handleOnServer = false;
		
		// if the type doesn't require any values, handle it on the server
		String type = builderInputs.getString("ComparisonType", "");
		// These types need no client values, so the server-side visibility handling of the
		// superclass is always used.
		if (StringUtil.equals(type, "HideAlways")) {
			handleOnServer = true;
		} else if (StringUtil.equals(type, "HideNever")) {
			handleOnServer = true;
		} else if (StringUtil.equals(type, "InlineMethod")) {
			handleOnServer = true;
		
		} else if (StringUtil.equals(type, "HideWhenFalse")) {
			String firstValue = builderInputs.getString("FirstValue", "");
			if (handleValueOnClient(firstValue)) {
				handleHideWhenFalse(element, firstValue);
			} else {
				handleOnServer = true;
			}
			
		// otherwise there are two values
		} else {
			String firstValue = builderInputs.getString("FirstValue", "");
			String secondValue = builderInputs.getString("SecondValue", "");
			
			// if neither value is a client value, handle it on the server
			if (handleValuesOnClient(firstValue, secondValue)) {
				if (StringUtil.equals(type, "HideWhenEqual")) {
					handleHideWhenEqual(element, firstValue, secondValue);
				} else if (StringUtil.equals(type, "HideWhenNotEqual")) {
					handleHideWhenNotEqual(element, firstValue, secondValue);
				}
			} else {
				handleOnServer = true;
			}
			
		}
		

		if (handleOnServer) {
			super.handleControl(page, element);
		} else {
			// The control was rewritten for the client, so the overwrite warning recorded for this
			// builder call is dropped.
			WebAppControlGenHandler.removeOverwriteWarning(genContext, builderCall);
		}
	}
	
	
	/**
	 * Handles the server/client decision for a single value.
	 * 
	 * @param value The value attribute expression
	 * @return true if client side handling
	 */
	private boolean handleValueOnClient(String value) {	
		// A value counts as client side if it references either a client variable or a client
		// method.
		return ClientVariableUtils.isClientVariableReference(webApp, value) 
			|| ClientActionUtils.isClientMethodReference(webApp, value);
	}
	
	
	/**
	 * Handles the server/client decision for two values.
	 * 
	 * @param firstValue The first value attribute expression
	 * @param secondValue The second value attribute expression
	 * @return true if client side handling
	 */
	private boolean handleValuesOnClient(String firstValue, String secondValue) {	
		boolean retVal = false;
		
		int clientReferenceCount = 0;
		if (handleValueOnClient(firstValue)) {
			clientReferenceCount++;
		}
		if (handleValueOnClient(secondValue)) {
			clientReferenceCount++;
		}
		
		// if both values are client side, perform comparison on client
		if (clientReferenceCount == 2) {
			retVal = true;
			
		// if one value is client side, the other can be client side as long as it's not a server side runtime variable
		} else if (clientReferenceCount == 1 
				&& (!firstValue.startsWith("${")
						|| !secondValue.startsWith("${"))) {
				retVal = true;
		}
		
		return retVal;
	}
	
	
	private void handleHideWhenFalse(IXml element, String value) {
		String valueReference = generateIndirectReference(value, "String");
	
		// The client reference wrapper is removed so the bare reference can be passed as a
		// javascript argument. The whole call is then wrapped again as one output reference.
		String refCode = ClientReferenceGenerator.removeClientReferenceWrapper(valueReference);
		String jsCode = "this.hideWhenFalse(" + refCode + ")";
		String clientMarkup = ClientReferenceGenerator.wrapOutputReference(jsCode);
		
		addVisibilityWrapper(element, clientMarkup);
	}
	
	
	private void handleHideWhenEqual(IXml element, String firstValue, String secondValue) {
		String valueReference1 = generateIndirectReference(firstValue, "String");
		String valueReference2 = generateIndirectReference(secondValue, "String");
	
		String refCode1 = ClientReferenceGenerator.removeClientReferenceWrapper(valueReference1);
		String refCode2 = ClientReferenceGenerator.removeClientReferenceWrapper(valueReference2);
		String jsCode = "this.hideWhenEqual(" + refCode1 + ", " + refCode2 + ")";
		String clientMarkup = ClientReferenceGenerator.wrapOutputReference(jsCode);
		
		addVisibilityWrapper(element, clientMarkup);
	}
	
	
	private void handleHideWhenNotEqual(IXml element, String firstValue, String secondValue) {
		String valueReference1 = generateIndirectReference(firstValue, "String");
		String valueReference2 = generateIndirectReference(secondValue, "String");
	
		String refCode1 = ClientReferenceGenerator.removeClientReferenceWrapper(valueReference1);
		String refCode2 = ClientReferenceGenerator.removeClientReferenceWrapper(valueReference2);
		String jsCode = "this.hideWhenNotEqual(" + refCode1 + ", " + refCode2 + ")";
		String clientMarkup = ClientReferenceGenerator.wrapOutputReference(jsCode);
		
		addVisibilityWrapper(element, clientMarkup);
	}
	
	
	/**
	 * Adds a div wrapper around the given element and sets the style on the wrapping element.  The style must be
	 * processed on the client because it's dynamic (dependent on either a variable or invoking a javascript method).
	 * 
	 * @param element The element to wrap
	 * @param markup The actual style value
	 */
	private void addVisibilityWrapper(IXml element, String markup) {
		// The wrapper is inserted before the element moves, while the element still marks the
		// position in its parent.
		IXml wrapper = XmlUtil.create("div");
		IXml parent = element.getParentElement();
		parent.insertBefore(wrapper, element);
		wrapper.addChildElement(element);
		
		// convert double quotes to single quotes
		markup = markup.replace("\"",  "'");
		markup = markup.replace("&quot;",  "'");
		
		// set the style value
		wrapper.setAttribute("style",  markup);
	}
	
	
	
	public Object newInstance() {
		return new ClientVisibilitySetterBuilder();
	}

}
