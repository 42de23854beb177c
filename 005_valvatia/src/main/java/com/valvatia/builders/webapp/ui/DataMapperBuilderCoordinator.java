/*
 * Drives the DataVariable picker of a data mapper builder. It lists every variable of the web app
 * plus a final create-new entry, and shows the NewDataVariable input only while that entry is
 * selected.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataMapperBuilderCoordinator extends WebAppBaseCoordinator
{

	private String NEWVARIABLE = UIRes.res("DataMapperBuilderCoordinator.Create_New_Variable_1"); //$NON-NLS-1$
	
	@Override
	public String initializeInputs(boolean isNewBuilderCall)
	{
		WebApp webApp = getWebApp();
		DynamicBuilderInputDefinition dataVariableSelectionDef = context.findInputDefinition("DataVariable"); //$NON-NLS-1$
		 
		List vList = null; 

		vList = getVariables(webApp);
		dataVariableSelectionDef.setArgument("ListDataObject", vList); //$NON-NLS-1$
		
		String vValue = dataVariableSelectionDef.getString();
		// On initialization NewDataVariable is made visible only when the create-new entry is
		// already selected.
		if (vValue != null && vValue.equals(NEWVARIABLE))
		{
			updateDynamicItems(dataVariableSelectionDef);
		}
		
		return null;
	}
	
	private List getVariables(WebApp webApp)
	{
		ArrayList list = new ArrayList();
		
		Iterator variables = webApp.getVariables();
		while (variables.hasNext())
		{
			Variable v = (Variable) variables.next();
			String vName = v.getName();
			list.add(vName);
		}
		
		// The create-new label is added last, after the existing variable names.
		list.add(NEWVARIABLE);
		
		return list;
	}

	/**
	 * Returns true when the visibility of NewDataVariable may have changed. Showing it always
	 * returns true; hiding it returns true only if it was visible before. A null selection changes
	 * nothing and returns false.
	 */
	private boolean updateDynamicItems(DynamicBuilderInputDefinition vDefinition)
	{
		boolean returnValue = false;
		String vName = vDefinition.getString();
		DynamicBuilderInputDefinition nvDefinition = context.findInputDefinition("NewDataVariable"); //$NON-NLS-1$
		
		if (vName != null)
		{
			if (vName.equalsIgnoreCase(NEWVARIABLE))
			{
				nvDefinition.setVisible(true);
				returnValue = true; // return true because we have just displayed a new item
			}
			else
			{
				returnValue = nvDefinition.isVisible();
				nvDefinition.setVisible(false);
			}
		}
		
		return returnValue;
	}
	
	@Override
	public boolean processInputChange(DynamicBuilderInputDefinition changed)
	{
		if (changed.getName().equals("DataVariable")) //$NON-NLS-1$
		{
			return updateDynamicItems(changed);
		}
		else
		{
			return false;
		}
		
	}
}
