/*
 * Fills the Event input's choice list with declared event names, then hands over to
 * ActionBuilderCoordinator's own initialization. The names come from the web app's
 * "_EventDeclarations" variable, keeping only declarations marked for client delivery.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.List;

public class ClientEventHandlerCoordinator extends ActionBuilderCoordinator {

public String initializeInputs(boolean isNewCall) {
	DynamicBuilderInputDefinition def = context.findInputDefinition("Event");
	List events = new ArrayList();
	addUserDefinedEvents(getWebApp(), events);
	def.setArgument("ListDataObject", events);
	return super.initializeInputs(isNewCall);
}
protected void addUserDefinedEvents(WebApp webApp, List list)
{
	if (webApp == null)
		return;
	String var = "_EventDeclarations";
	// Only declarations whose ClientDelivery text is exactly "true" are listed, and the empty
	// prefix adds nothing to the event name.
	addDeclaredEvents(webApp, var, "", list, "ClientDelivery", "true");
}
private void addDeclaredEvents(WebApp webApp, String varName, String pfx, List list, String filterElement, String filterValue)
{
	if (webApp == null)
		return;
	// Any exception while reading the variable or its XML is dropped, so the list keeps whatever
	// names were added before it.
	try{
		Variable declVar = webApp.getVariable(varName);
		IXml decls = (IXml)declVar.getValue();
		List declList = decls.getChildren();
		for (int i = 0; i < declList.size(); i++) {
			IXml decl = (IXml)declList.get(i);
			String value = decl.getText(filterElement);
			if (value != null && value.equals(filterValue)) {
				list.add(pfx + decl.getText("Event"));
			}
		}
	}catch (Exception e){}
}
}
