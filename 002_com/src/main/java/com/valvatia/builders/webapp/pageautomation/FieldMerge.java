/*
 * Merges several fields of a content container into one added text-output column. gatherInputs
 * reads the MergeInfo XML, the new column's name and its label. processElement hides each listed
 * field it finds in a container and inserts a new leaf just after the last one found. It also
 * stores the merge definition on that leaf as a local property. Nothing is located or processed
 * when MergeInfo is absent.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;

import java.util.List;

public class FieldMerge extends PageAutomationBuilderBase implements PageAutomationBuilder, IExemplar
{

	protected IXml mergeInfo;	
	protected String name;
	protected String label;
	
	public void doBuilderCall(GenContext genContext, AutomationHelper helper, BuilderCall builderCall, BuilderInputs builderInputs)
	{
		super.doBuilderCall(genContext, helper, builderCall, builderInputs);
		if (mergeInfo != null)
		{
			locateAndProcessElements();
		}
    }

	protected void gatherInputs()
	{
		super.gatherInputs();
		mergeInfo = builderInputs.getXml("MergeInfo", null);
		name	  = builderInputs.getString("Name", null);
		label	  = builderInputs.getString("NewFieldLabel", null);		
	}

	/**
	 * Only containers are handled, since the fields to merge are looked up among a container's
	 * children.
	 */
	protected void processElement(Element element)
	{	
		if (!(element instanceof Container))
		{
			return;
		}
		
		Container container = (Container) element;
		Element lastFound = null;
				
		// Hide the merged fields and remember the last one found
		for (IXml node = mergeInfo.getFirstChildElement(); node != null; node = node.getNextSiblingElement()) 
		{	
			String field = node.getText("Field");
			Element child = container.findChild(field);
			if (child != null)
			{
				lastFound = child;
				child.setDisplayMode(0);
			}
		}
	
		// "Last" follows MergeInfo order, not child order: with entries A, C and children ordered
		// C, A, the new column goes after C.
		if (lastFound != null)
		{
			Leaf leaf = DataPageTableBuilder.createAddedColumn(container, name, builderCall);
			List children = container.getChildren();
			// One past lastFound, so the new leaf directly follows the last merged field; an index
			// equal to the size appends at the end.
			int index = children.indexOf(lastFound);
			++index;
			if (index > children.size())
			{
				children.add(leaf);
			}
			else
			{
				children.add(index, leaf);
			}
			leaf.setLabel(label);
			leaf.setDisplayControl("com.valvatia.builders.webapp.TextBuilder", null);
			leaf.setControl("com.valvatia.builders.webapp.TextBuilder", null);
			leaf.setControlType(Element.CT_TEXTOUTPUT);
			// The full MergeInfo XML stays attached to the new leaf under "FieldMergeDefinition".
			leaf.putLocalProperty("FieldMergeDefinition", mergeInfo);
		}
		
	}

	/**
	 * Returns a new instance with none of this instance's gathered inputs.
	 */
	public Object newInstance()
	{
		return new FieldMerge();
	}
	
	public interface Constants extends com.valvatia.builders.webapp.pageautomation.api.FieldMerge.BuilderStaticValues
	{

	}	
}
