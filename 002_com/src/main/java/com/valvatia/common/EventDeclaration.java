/*
 * Represents a declared model event and converts it to and from tagged data, with an optional
 * Arguments element wrapping one DataDescription. Reading fills the shared base fields first and
 * then the arguments, and writing follows the same order. Arguments can also be built one at a
 * time with addInputArgument, which creates a Struct named ArgumentList on first use.
 */
package com.valvatia.common;

import com.valvatia.model.IEventDeclaration;
import com.valvatia.services.base.DataDescription;
import com.valvatia.services.base.DataDescriptionFactory;
import com.valvatia.services.base.ITaggedData;
import com.valvatia.services.base.NativeDataDescription;
import com.valvatia.services.base.TaggedData;

public class EventDeclaration extends ModelObjectBase
		implements IEventDeclaration
{
	/**
	 * Null until arguments are read, set or added; while it is null, getTaggedData leaves out the
	 * Arguments element.
	 */
	private DataDescription inputArguments;

	public EventDeclaration()
	{
	}
	
	public EventDeclaration(ITaggedData tdEventDeclaration)
	{
		makeFromTaggedData(tdEventDeclaration);
	}

	/**
	 * Creates an EventDeclaration holding only its id and name.
	 */
	public EventDeclaration(String uniqueID, String userReadableName)
	{
		this.uniqueID = uniqueID;
		this.userReadableName = userReadableName;
	}

	public void makeFromTaggedData(ITaggedData tdEventDeclaration)
	{
		makeBaseFromTaggedData(tdEventDeclaration);

		// note: the arguments are a DataDescription in the tagged data
		TaggedData tdArguments = tdEventDeclaration.getExactElement("Arguments");
		// When Arguments is absent or has no child, the existing inputArguments value is left as
		// it was, not cleared.
		if (tdArguments != null)
		{
			// Only the first child is read, which matches getTaggedData writing exactly one
			// description under Arguments.
			TaggedData tdDataDescription = tdArguments.getFirstElementChild();
			if (tdDataDescription != null)
				setInputArguments(DataDescriptionFactory
								  .createDataDescription(tdDataDescription));
		}
	}

	public TaggedData getTaggedData(TaggedData tdParent)
	{
		TaggedData td = tdParent.addElement("EventDeclaration");
		buildBaseTaggedData(td);
		if (inputArguments != null)
		{
			TaggedData args = td.addElement("Arguments");
			args.addTaggedData(inputArguments.getTaggedData());
		}
		return td;
	}

	public void setInputArguments(DataDescription inputArguments)
	{
		this.inputArguments = inputArguments;
	}

	public DataDescription getInputArguments()
	{
		return inputArguments;
	}

	public void addInputArgument(String name, String type)
	{
		if (inputArguments == null)
		{
			inputArguments = DataDescriptionFactory.createDataDescription();
			inputArguments.setDisplayName("ArgumentList");
			inputArguments.setElementName("ArgumentList");
			inputArguments.setTypeName("Struct");
		}
		NativeDataDescription dd = new NativeDataDescription();
		dd.setElementName(name);
		dd.setDataType(type);
		inputArguments.addDataDescriptionChild(dd);
	}

	/**
	 * Requires arguments to have been set or added first, since inputArguments is dereferenced
	 * without a null check.
	 */
	public TaggedData getInputArgumentList()
	{
		return inputArguments.getTaggedData();
	}

}
