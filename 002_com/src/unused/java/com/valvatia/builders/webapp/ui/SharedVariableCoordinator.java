/*
 * Shows or hides a shared-variable builder's inputs by the Scope input. "Session" shows
 * UseOuterSession, "Custom" shows CustomClass and CustomContext, and "Request" shows Page.
 * initializeInputs looks up the inputs, fills the Page drop-down and applies visibility, and
 * processInputChange reapplies it only when Scope changes.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.webapp.Page;

import java.util.ArrayList;
import java.util.Iterator;

public class SharedVariableCoordinator extends WebAppBaseCoordinator {

    InputDefinitions defs = new InputDefinitions();

    public String initializeInputs(boolean isNewBuilderCall) {
        defs.name = context.findInputDefinition("Name");
        defs.variable = context.findInputDefinition("Variable");
        defs.scope = context.findInputDefinition("Scope");
        defs.customClass = context.findInputDefinition("CustomClass");
        defs.customContext = context.findInputDefinition("CustomContext");
        defs.useOuterSession = context.findInputDefinition("UseOuterSession");
        defs.page = context.findInputDefinition("Page");
        
        // initialize the list of pages
        ArrayList pages = new ArrayList();
        // The page list starts with the fixed entries "(None)" and "All Pages", followed by each
        // page name in the order the web app returns them.
        pages.add("(None)");
        pages.add("All Pages");        
        Iterator i=getWebApp().getPages();
        while(i.hasNext()) {
        	Page page = (Page)i.next();
        	pages.add(page.getName());
        }
        defs.page.setArgument("listDataObject", pages);
        
        showHide();
    	return null;
    }

    /**
     * If this coordinator changes data elsewhere within the builder's definition,
     * but wants the builder tool to recognize the change has occurred,
     * then return true in this method.
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changed) {
        // Only a Scope edit affects other inputs, so only it returns true to make the tool
        // refresh.
        if (changed == defs.scope) {
			showHide();
			return true;
        }
        return false;
    }

	/**
	 * Compares against the literal first, so a null Scope hides all four inputs instead of
	 * throwing.
	 */
	private void showHide() {
		defs.useOuterSession.setVisible("Session".equals(defs.scope.getString()));
		defs.customClass.setVisible("Custom".equals(defs.scope.getString()));
		defs.customContext.setVisible("Custom".equals(defs.scope.getString()));
		defs.page.setVisible("Request".equals(defs.scope.getString()));
	}

    static class InputDefinitions
    {
        DynamicBuilderInputDefinition    name;
        DynamicBuilderInputDefinition    variable;
        DynamicBuilderInputDefinition    scope;
        DynamicBuilderInputDefinition    useOuterSession;
        DynamicBuilderInputDefinition    customClass;
        DynamicBuilderInputDefinition    customContext;
        DynamicBuilderInputDefinition    page;
    }
}
