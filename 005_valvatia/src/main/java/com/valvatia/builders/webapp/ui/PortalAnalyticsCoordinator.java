/*
 * On a new builder call, seeds the AnalyticsTags input with XML under a top element holding two
 * Argument entries, each with a Name and an empty Value; an existing call keeps its stored XML.
 * Input changes are never reported as handled.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

public class PortalAnalyticsCoordinator extends WebAppBaseCoordinator 
{
	/**
	 * Holds the definitions looked up in initializeInputs, which fills them on every call, new or
	 * existing.
	 */
	InputDefinitions defs = new InputDefinitions();

	public String initializeInputs( boolean isNewBuilderCall ) 
	{
		defs.name = context.findInputDefinition("Name");
		defs.pageLocation = context.findInputDefinition("PageLocation");
		defs.analyticsTags = context.findInputDefinition("AnalyticsTags");
		
		if (isNewBuilderCall)
		{
			IXml input = XmlUtil.create("top");
			IXml arg = input.addChildElement("Argument");
			arg.addChildWithText("Name", "asa.portlet.screen.title");
			arg.addChildWithText("Value","");
			arg = input.addChildElement("Argument");
			arg.addChildWithText("Name", "asa.portlet.screen.id");
			arg.addChildWithText("Value","");

			defs.analyticsTags.setXml(input);
		}
		return null;
	}

	public boolean processInputChange( DynamicBuilderInputDefinition changed ) 
	{
		return false;
	}

	public void terminate() 
	{
	}

	static class InputDefinitions 
	{
		DynamicBuilderInputDefinition name;
		DynamicBuilderInputDefinition pageLocation;
		DynamicBuilderInputDefinition analyticsTags;
	}
}
