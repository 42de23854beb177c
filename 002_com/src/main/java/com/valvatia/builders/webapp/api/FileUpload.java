/*
 * Exposes the inputs of one FileUploadBuilder call: a name, an Object-typed page location, a
 * sub-folder string and two boolean flags for error processing and overwriting existing files,
 * each written through the inherited typed input methods and read back from builderInputs.
 */
package com.valvatia.builders.webapp.api;

public class FileUpload
	extends com.valvatia.builders.BaseBuilderAPI
{
	public interface BuilderStaticValues
	{
		String BuilderDefId = "com.valvatia.builders.webapp.FileUploadBuilder";
		String Name = "Name";
		String PageLocation = "PageLocation";
		String SubFolder = "SubFolder";
		String ProcessErrors = "ProcessErrors";
		String OverwriteExisting = "OverwriteExisting";
	}
	
	public String getName()
	{
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}
	public void setName(String value)
	{
		setStringInput(BuilderStaticValues.Name, value);
	}
	/**
	 * Object-typed, so it uses getObject and setObjectInput instead of the string methods.
	 */
	public Object getPageLocation()
	{
		return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
	}
	public void setPageLocation(Object value)
	{
		setObjectInput(BuilderStaticValues.PageLocation, value);
	}
	public String getSubFolder()
	{
		return builderInputs.getString(BuilderStaticValues.SubFolder, null);
	}
	public void setSubFolder(String value)
	{
		setStringInput(BuilderStaticValues.SubFolder, value);
	}
	public boolean getProcessErrors()
	{
		return builderInputs.getBoolean(BuilderStaticValues.ProcessErrors, false);
	}
	public void setProcessErrors(boolean value)
	{
		setBooleanInput(BuilderStaticValues.ProcessErrors, value);
	}
	public boolean getOverwriteExisting()
	{
		return builderInputs.getBoolean(BuilderStaticValues.OverwriteExisting, false);
	}
	public void setOverwriteExisting(boolean value)
	{
		setBooleanInput(BuilderStaticValues.OverwriteExisting, value);
	}
	public FileUpload(com.valvatia.generation.BuilderCall parent, com.valvatia.generation.GenContext gc)
	{
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		setRequiredInputNames(new String[]{});
	}
	
	/**
	 * Writes no inputs, so both boolean flags and SubFolder are left unset by this method.
	 */
	public void initializeBuilderInputs()
	{
	}
}
