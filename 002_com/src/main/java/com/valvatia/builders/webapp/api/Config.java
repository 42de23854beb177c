/*
 * Gives typed accessors for a configuration builder call: a file path, whether that path is
 * relative, the file type (XML or name-value), a variable type, and whether to load at run time.
 * Values are kept in the inherited builderInputs. initializeBuilderInputs starts RelativePath and
 * LoadatRunTime at true and FileType at XML File.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class Config extends BaseBuilderAPI
{
	// Interface defining builder static values
	public interface BuilderStaticValues
	{
		public static final String BuilderDefId							= "com.valvatia.builders.webapp.ConfigBuilder";
		public static final String Name									= "Name";
		public static final String RelativePath							= "RelativePath";
		public static final String FilePath								= "FilePath";
		public static final String FileType								= "FileType";
		/**
		 * The FileType choices contain spaces ("XML File", "Name Value File"), so they must match
		 * exactly; passing these constants avoids typos.
		 */
		public static final String     FTVAL_XMLFile					= "XML File";
		public static final String     FTVAL_NameValueFile				= "Name Value File";
		public static final String VariableType							= "VariableType";
		public static final String LoadatRunTime						= "LoadatRunTime";
	}

	// Accessors for Name
	public String getName() 
	{
		return(builderInputs.getString(BuilderStaticValues.Name,null));
	}
	public void setName(String value) 
	{
		setStringInput(BuilderStaticValues.Name,value);
	}

	// Accessors for RelativePath
	public boolean getRelativePath() 
	{
		// RelativePath falls back to false when unset, while initializeBuilderInputs sets it to
		// true; an instance whose inputs were never initialized reads false here.
		return(builderInputs.getBoolean(BuilderStaticValues.RelativePath,false));
	}
	public void setRelativePath(boolean value) 
	{
		setBooleanInput(BuilderStaticValues.RelativePath,value);
	}

	// Accessors for FilePath
	public String getFilePath() 
	{
		return(builderInputs.getString(BuilderStaticValues.FilePath,null));
	}
	public void setFilePath(String value) 
	{
		setStringInput(BuilderStaticValues.FilePath,value);
	}

	// Accessors for FileType
	public String getFileType() 
	{
		return(builderInputs.getString(BuilderStaticValues.FileType,null));
	}
	public void setFileType(String value) 
	{
		setStringInput(BuilderStaticValues.FileType,value);
	}

	// Accessors for VariableType
	public String getVariableType() 
	{
		return(builderInputs.getString(BuilderStaticValues.VariableType,null));
	}
	public void setVariableType(String value) 
	{
		setStringInput(BuilderStaticValues.VariableType,value);
	}

	// Accessors for LoadatRunTime
	public boolean getLoadatRunTime() 
	{
		return(builderInputs.getBoolean(BuilderStaticValues.LoadatRunTime,false));
	}
	public void setLoadatRunTime(boolean value) 
	{
		setBooleanInput(BuilderStaticValues.LoadatRunTime,value);
	}

	public Config(BuilderCall parent,GenContext gc)
	{
		super(parent,gc,BuilderStaticValues.BuilderDefId);
		setRequiredInputNames(new String[] {});
	}

	/**
	 * Sets both booleans to true, overriding the false default their getters use, and sets
	 * FileType to FTVAL_XMLFile; Name, FilePath and VariableType stay null until set.
	 */
	public void initializeBuilderInputs() 
	{
	    setRelativePath(true);
	    setFileType(BuilderStaticValues.FTVAL_XMLFile);
	    setLoadatRunTime(true);
	}
}
