/*
 * Backs the editor for an SAP transaction builder, whose only dynamic behaviour is configuring the
 * function-list table. initializeInputs resolves the name and function-list inputs and then gives
 * the table an editable combo box. The combo box lists the web-app variables that hold SAP
 * function-call helpers. processInputChange handles no inputs.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Variable;

import java.util.Iterator;

public class SAPTransactionCoordinator extends WebAppBaseCoordinator
{
	
	/**
	 * Filled by initializeInputs; initFunctionList reads functionList, so the lookup must run
	 * before it.
	 */
	InputDefinitions defs = new InputDefinitions();
	
	public String initializeInputs(boolean initCall)
	{
		
		defs.name = context.findInputDefinition("Name");
		defs.functionList = context.findInputDefinition("FunctionList");
		
		initFunctionList();
		
		return null;
	}
	
	public boolean processInputChange(DynamicBuilderInputDefinition changedInput)
	{
		return false;
	}
	
	public void terminate()
	{
	
	}
	
	private void initFunctionList()
	{	
		StringBuffer functionNames = new StringBuffer();
		
		Iterator i = this.getWebApp().getVariables();
		while (i.hasNext())
		{
			Variable var = (Variable)i.next();
			if ("com.valvatia.builders.webapp.methods.SAPFunctionCallHelper".equals(var.getObjectClassName()))
			{
				// Each matching name is followed by a comma, so helpers A and B produce "A,B,".
				functionNames.append( var.getName() );
				functionNames.append( "," );
			}
		}

		// Builds a single editable combo-box editor with those names and installs it as the cell
		// editor of the function-list table.
		IXml editors = XmlUtil.create("Editors");
		IXml e = editors.addChildElement("Editor");
		e.setAttribute("JavaClass", "com.valvatia.editor.uitools.widgets.BComboBox");
		IXml e2 = e.addChildWithText("Argument", functionNames.toString() );
		e2.setAttribute("name", "ListData");
		IXml e3 = e.addChildWithText("Argument", "true" );
		e3.setAttribute("name", "isEditable");

		defs.functionList.setArgument("cellEditors", editors);
	}
	
	static class InputDefinitions
	{
	  DynamicBuilderInputDefinition name;
	  DynamicBuilderInputDefinition functionList;
	}
}
