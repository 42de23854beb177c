/*
 * Exposes the inputs of one ErrorHandlerBuilder call as string properties: each setter writes
 * through the inherited setStringInput under a key from BuilderStaticValues, and each getter reads
 * that key back from builderInputs, passing null as the fallback argument.
 */
package com.valvatia.builders.webapp.api;

public class ErrorHandler
	extends com.valvatia.builders.BaseBuilderAPI
{
	/**
	 * Keys and their allowed literal values; WatchSpecificAction, AllowNestedHandlers and
	 * PostHandlerProcessing are declared with value choices here but have no accessor in this
	 * class.
	 */
	public interface BuilderStaticValues
	{
		String BuilderDefId = "com.valvatia.builders.webapp.ErrorHandlerBuilder";
		String Name = "Name";
		String WatchSpecificAction = "WatchSpecificAction";
		String WSAVAL_true = "true";
		String WSAVAL_false = "false";
		String ErrorAction = "ErrorAction";
		String ActionName = "ActionName";
		String ClassName = "ClassName";
		String AllowNestedHandlers = "AllowNestedHandlers";
		String ANHVAL_disallow = "disallow";
		String ANHVAL_allow = "allow";
		String PostHandlerProcessing = "PostHandlerProcessing";
		String PHPVAL_stop = "stop";
		String PHPVAL_continue = "continue";
	}
	
	public String getName()
	{
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}
	public void setName(String value)
	{
		setStringInput(BuilderStaticValues.Name, value);
	}
	public String getErrorAction()
	{
		return builderInputs.getString(BuilderStaticValues.ErrorAction, null);
	}
	public void setErrorAction(String value)
	{
		setStringInput(BuilderStaticValues.ErrorAction, value);
	}
	public String getActionName()
	{
		return builderInputs.getString(BuilderStaticValues.ActionName, null);
	}
	public void setActionName(String value)
	{
		setStringInput(BuilderStaticValues.ActionName, value);
	}
	public String getClassName()
	{
		return builderInputs.getString(BuilderStaticValues.ClassName, null);
	}
	public void setClassName(String value)
	{
		setStringInput(BuilderStaticValues.ClassName, value);
	}
	public ErrorHandler(com.valvatia.generation.BuilderCall parent, com.valvatia.generation.GenContext gc)
	{
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		// An empty array, so no input is named as required for this builder.
		setRequiredInputNames(new String[]{});
	}
	
	/**
	 * This method writes no inputs.
	 */
	public void initializeBuilderInputs()
	{
	}
}
