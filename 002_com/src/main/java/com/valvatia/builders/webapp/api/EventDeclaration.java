/*
 * Exposes the inputs of one EventDeclarationBuilder call as typed properties: strings and booleans
 * go through setStringInput and setBooleanInput, while the Arguments list is an IXml value stored
 * with setXmlInput. Getters read the same keys from builderInputs with null or false as the
 * fallback argument, and initializeBuilderInputs seeds the two delivery flags.
 */
package com.valvatia.builders.webapp.api;

public class EventDeclaration
	extends com.valvatia.builders.BaseBuilderAPI
{
	public interface BuilderStaticValues
	{
		String BuilderDefId = "com.valvatia.builders.webapp.EventDeclarationBuilder";
		String Name = "Name";
		String EventName = "EventName";
		String Arguments = "Arguments";
		/**
		 * Name and Type are the sub-value names used for Arguments entries, and the
		 * ArgumentsVAL_Type_ constants below list the literal type names given for Type.
		 */
		String ArgumentsVAL_Name = "Name";
		String ArgumentsVAL_Type = "Type";
		String ArgumentsVAL_Type_String = "String";
		String ArgumentsVAL_Type_IXml = "IXml";
		String ArgumentsVAL_Type_Object = "Object";
		String ArgumentsVAL_Type_Boolean = "Boolean";
		String ArgumentsVAL_Type_Byte = "Byte";
		String ArgumentsVAL_Type_Character = "Character";
		String ArgumentsVAL_Type_Double = "Double";
		String ArgumentsVAL_Type_Float = "Float";
		String ArgumentsVAL_Type_Integer = "Integer";
		String ArgumentsVAL_Type_Long = "Long";
		String ArgumentsVAL_Type_Short = "Short";
		String CreateFireMethods = "CreateFireMethods";
		String ClientSideDelivery = "ClientSideDelivery";
		String ServerDelivery = "ServerDelivery";
		String ClientSideEventPrefix = "ClientSideEventPrefix";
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
	/**
	 * Returns the argument list as an IXml value rather than a string, with null passed as the
	 * fallback.
	 */
	public com.valvatia.util.IXml getArguments()
	{
		return builderInputs.getXml(BuilderStaticValues.Arguments, null);
	}
	public void setArguments(com.valvatia.util.IXml value)
	{
		setXmlInput(BuilderStaticValues.Arguments, value);
	}
	public boolean getCreateFireMethods()
	{
		return builderInputs.getBoolean(BuilderStaticValues.CreateFireMethods, false);
	}
	public void setCreateFireMethods(boolean value)
	{
		setBooleanInput(BuilderStaticValues.CreateFireMethods, value);
	}
	public boolean getClientSideDelivery()
	{
		return builderInputs.getBoolean(BuilderStaticValues.ClientSideDelivery, false);
	}
	public void setClientSideDelivery(boolean value)
	{
		setBooleanInput(BuilderStaticValues.ClientSideDelivery, value);
	}
	/**
	 * The false fallback here differs from the true that initializeBuilderInputs assigns, so the
	 * result can depend on whether that method has run.
	 */
	public boolean getServerDelivery()
	{
		return builderInputs.getBoolean(BuilderStaticValues.ServerDelivery, false);
	}
	public void setServerDelivery(boolean value)
	{
		setBooleanInput(BuilderStaticValues.ServerDelivery, value);
	}
	public String getClientSideEventPrefix()
	{
		return builderInputs.getString(BuilderStaticValues.ClientSideEventPrefix, null);
	}
	public void setClientSideEventPrefix(String value)
	{
		setStringInput(BuilderStaticValues.ClientSideEventPrefix, value);
	}
	public EventDeclaration(com.valvatia.generation.BuilderCall parent, com.valvatia.generation.GenContext gc)
	{
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		setRequiredInputNames(new String[]{});
	}
	
	/**
	 * Turns server delivery on and client-side delivery off; CreateFireMethods and
	 * ClientSideEventPrefix are left unset.
	 */
	public void initializeBuilderInputs()
	{
		setClientSideDelivery(false);
		setServerDelivery(true);
	}
}
