package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.SharedVariableBuilder;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.webapp.Page;

import java.util.ArrayList;
import java.util.Iterator;

public class SharedVariableCoordinator extends WebAppBaseCoordinator {
	
	/**
	 * getWebApp() is used without a null check here.
	 */
	public String initializeInputs(boolean isNewBuilderCall) {
		// get references to the builder's input definitions
		defs.name = context.findInputDefinition("Name");
		defs.variable = context.findInputDefinition("Variable");
		defs.scope = context.findInputDefinition("Scope");
		defs.customClass = context.findInputDefinition("CustomClass");
		defs.customContext = context.findInputDefinition("CustomContext");
		defs.useOuterSession = context.findInputDefinition("UseOuterSession");
		defs.page = context.findInputDefinition("Page");
		
		
		// set up the "page" input
		ArrayList pages = new ArrayList();
		ArrayList readable = new ArrayList();
		// listDataObject holds values and listLabelsObject holds labels, paired by index. The two
		// fixed entries map "(None)" and "All Pages" to the readable constants, and page names are
		// both value and label.
		pages.add("(None)");
		pages.add("All Pages");
		readable.add( SharedVariableBuilder.Constants.NONE_READABLE);
		readable.add( SharedVariableBuilder.Constants.ALL_READABLE);
		Iterator i = getWebApp().getPages();
		while ( i.hasNext() ) {
		    Page page = (Page) i.next();
		    String pageName = page.getName();
		    pages.add(pageName);
		    readable.add(pageName);
		}
		defs.page.setArgument("listDataObject",pages);
		defs.page.setArgument("listLabelsObject",readable);
		
		showHide();
		
		return null;	// no error
	}

	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		// This is called by the framework whenever the value of the input has changed.
		// The value will have been validated (using any validators which may have been
		// set up when context.addInputDefinition was called), and the new value set by
		// the framework before this method is called.
		//
		// The logic of this method cannot assume that other inputs have values yet - they
		// may not.
		
		if (changed == defs.scope) {
			// Only a Scope change alters visibility; other changes return false.
			showHide();
			return true;
		}
		return false;
	}
	
	static class InputDefinitions {
		DynamicBuilderInputDefinition name;
		DynamicBuilderInputDefinition variable;
		DynamicBuilderInputDefinition scope;
		DynamicBuilderInputDefinition useOuterSession;
		DynamicBuilderInputDefinition customClass;
		DynamicBuilderInputDefinition customContext;
		DynamicBuilderInputDefinition page;
	}


	private void showHide() {
		// Calling equals on the constant handles a null Scope: with no scope set, all four inputs
		// are hidden.
		defs.useOuterSession.setVisible("Session".equals(defs.scope.getString()));
		defs.customClass.setVisible("Custom".equals(defs.scope.getString()));
		defs.customContext.setVisible("Custom".equals(defs.scope.getString()));
		defs.page.setVisible("Request".equals(defs.scope.getString()));
	}
	
	InputDefinitions defs = new InputDefinitions();
}
