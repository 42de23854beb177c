/*
 * Shows only the inputs that belong to the selected directive group, both when the dialog opens
 * and whenever DirectiveName changes. Each input's group ID is matched against the DirectiveName
 * value to decide its visibility. On close, values of hidden inputs whose names start with attr_
 * are discarded. The dump methods print each input's name, value and group to standard output.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.api.JSPDirective;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

import java.util.Iterator;

public class JSPDirectiveCoordinator extends WebAppBaseCoordinator
{
	@Override
	public String initializeInputs(boolean isNewBuilderCall)
	{
		DynamicBuilderInputDefinition directiveNameDef = context
				.findInputDefinition("DirectiveName");
		String directiveName = directiveNameDef.getString();
		updateGroups(directiveName);

		return null;

	}

	@Override
	public boolean processInputChange(DynamicBuilderInputDefinition changed)
	{
		// Only a DirectiveName change reshuffles visibility, and returning true then asks for a
		// dialog refresh.
		if (!changed.getName().equals("DirectiveName"))
			return false;

		String directiveName = changed.getString();
		updateGroups(directiveName);
		return true;
	}

	private void updateGroups(String selectedGroup)
	{
		Iterator i = builderInputDefs.iterator();
		while (i.hasNext())
		{
			DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition) i
					.next();
			// PageName is forced visible for taglib, whatever its own group is.
			if ("taglib".equals(selectedGroup)
					&& "PageName".equals(def.getName()))
			{
				def.setVisible(true);
				continue;
			}
			String groupName = def.getGroupID();
			// Inputs with no group ID are always shown. For example, with page selected, an input
			// in group include is hidden.
			if (groupName != null && !groupName.equals(selectedGroup))
			{
				def.setVisible(false);
			} else
			{
				def.setVisible(true);
			}
		}
	}

	@Override
	public void terminate()
	{
		Iterator i = builderInputDefs.iterator();
		while (i.hasNext())
		{
			DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition) i
					.next();
			// Clearing hidden attr_ values keeps settings of another directive out of the saved
			// call. Inputs without that prefix keep their values even when hidden.
			if (!def.isVisible() && def.getName().startsWith("attr_"))
			{
				def.removeValue();
			}
		}
	}

	public void dumpInput(String debugMessage, DynamicBuilderInputDefinition def)
	{
		Object value = "null";
		// Type 2 is read as a boolean, 0 as a string, 1 as XML and 3 as an object. Any other type
		// prints the literal text null.
		if (def.getType() == 2)
			value = Boolean.valueOf(def.getBoolean());
		else if (def.getType() == 0)
			value = def.getString();
		else if (def.getType() == 1)
			value = def.getXml();
		else if (def.getType() == 3)
			value = def.getObject();

		System.out.println(debugMessage + " name: " + def.getName() + " value: " + value
				+ " group: " + def.getGroupID());
	}

	public void dumpInputs(String debugMessage)
	{
		System.out.println(debugMessage);
		Iterator i = builderInputDefs.iterator();
		while (i.hasNext())
		{
			DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition) i
					.next();
			dumpInput("  ", def);
		}
	}

	private interface consts extends JSPDirective.BuilderStaticValues
	{
	};

}
