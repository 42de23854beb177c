/*
 * Emits client-side code for an option's selected attribute: setSelectedValues stores a wrapped
 * variable reference, and getSelectedAttr unwraps it into a this.getSelected call with the option
 * value.
 */
package com.valvatia.builders.webapp.client.methods;

import com.valvatia.methods.SelectOptions;
import com.valvatia.webapp.util.ClientReferenceGenerator;

public class ClientSelectOptions extends SelectOptions
{
	private String selectVariable = null;

	protected String getSelectedAttr(String value)
	{
		String refCode =
				ClientReferenceGenerator.removeVariableClientReferenceWrapper(selectVariable);

		return ClientReferenceGenerator.wrapOutputReference("this.getSelected(" + refCode + ", '" + value + "')");
	}

	public void setSelectedValues(Object selectedItemList)
	{
		// Any non-String argument throws ClassCastException here.
		selectVariable = (String)selectedItemList;
	}

}
