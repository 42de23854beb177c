/*
 * Exposes the inputs of one EventHandlerBuilder call: the event name, an inline-handler flag, an
 * action name, a return type and an IXml Actions list. Setters write through the inherited typed
 * input methods, getters read the same keys back from builderInputs, and initializeBuilderInputs
 * seeds the inline flag and return type.
 */
package com.valvatia.builders.webapp.api;

public class EventHandler
	extends com.valvatia.builders.BaseBuilderAPI
{
	public interface BuilderStaticValues
	{
		String BuilderDefId = "com.valvatia.builders.webapp.EventHandlerBuilder";
		String Name = "Name";
		String EventName = "EventName";
		String UseInlineHandler = "UseInlineHandler";
		/**
		 * Textual forms of the UseInlineHandler flag, although the accessors below read and write
		 * it as a boolean.
		 */
		String UIHVAL_true = "true";
		String UIHVAL_false = "false";
		String ActionName = "ActionName";
		String Arguments = "Arguments";
		String ArgumentsVAL_Name = "Name";
		String ArgumentsVAL_Type = "Type";
		/**
		 * The RTVAL_ constants list the literal return-type names ReturnType holds as a string;
		 * the default set below is "Object".
		 */
		String ReturnType = "ReturnType";
		String RTVAL_Object = "Object";
		String RTVAL_void = "void";
		String RTVAL_String = "String";
		String RTVAL_IXml = "IXml";
		String RTVAL_Boolean = "Boolean";
		String RTVAL_Byte = "Byte";
		String RTVAL_Char = "Char";
		String RTVAL_Double = "Double";
		String RTVAL_Float = "Float";
		String RTVAL_Integer = "Integer";
		String RTVAL_Long = "Long";
		String RTVAL_Short = "Short";
		/**
		 * Arguments and _Warnings are keys with no accessor in this class.
		 */
		String _Warnings = "_Warnings";
		String Actions = "Actions";
	}
	
	public String getName()
	{
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}
	public void setName(String value)
	{
		setStringInput(BuilderStaticValues.Name, value);
	}
	public String getEventName()
	{
		return builderInputs.getString(BuilderStaticValues.EventName, null);
	}
	public void setEventName(String value)
	{
		setStringInput(BuilderStaticValues.EventName, value);
	}
	public boolean getUseInlineHandler()
	{
		return builderInputs.getBoolean(BuilderStaticValues.UseInlineHandler, false);
	}
	public void setUseInlineHandler(boolean value)
	{
		setBooleanInput(BuilderStaticValues.UseInlineHandler, value);
	}
	public String getActionName()
	{
		return builderInputs.getString(BuilderStaticValues.ActionName, null);
	}
	public void setActionName(String value)
	{
		setStringInput(BuilderStaticValues.ActionName, value);
	}
	public String getReturnType()
	{
		return builderInputs.getString(BuilderStaticValues.ReturnType, null);
	}
	public void setReturnType(String value)
	{
		setStringInput(BuilderStaticValues.ReturnType, value);
	}
	public com.valvatia.util.IXml getActions()
	{
		return builderInputs.getXml(BuilderStaticValues.Actions, null);
	}
	public void setActions(com.valvatia.util.IXml value)
	{
		setXmlInput(BuilderStaticValues.Actions, value);
	}
	public EventHandler(com.valvatia.generation.BuilderCall parent, com.valvatia.generation.GenContext gc)
	{
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		setRequiredInputNames(new String[]{});
	}
	
	/**
	 * Sets UseInlineHandler to true and ReturnType to the same literal as RTVAL_Object; EventName,
	 * ActionName and Actions stay unset.
	 */
	public void initializeBuilderInputs()
	{
		setUseInlineHandler(true);
		setReturnType("Object");
	}
}
