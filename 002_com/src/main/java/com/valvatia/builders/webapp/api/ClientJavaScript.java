/*
 * Gives typed get/set access to the inputs of the client JavaScript builder call, keyed by the
 * strings in BuilderStaticValues and kept in the inherited builderInputs. Two inputs choose a
 * mode: PageLocationType (Explicit or Implicit) and ScriptSourceType (Explicit, Link or Import).
 * initializeBuilderInputs starts both modes at Explicit.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class ClientJavaScript extends BaseBuilderAPI
{
	// Interface defining builder static values
	public interface BuilderStaticValues
	{
		public static final String BuilderDefId							= "com.valvatia.builders.webapp.ClientJavaScriptBuilder";
		public static final String Name									= "Name";
		public static final String PageLocationType						= "PageLocationType";
		/**
		 * PLTVAL_Explicit and SSTVAL_Explicit hold the same text but belong to different keys, so
		 * use the constant that matches the input being set.
		 */
		public static final String     PLTVAL_Explicit					= "Explicit";
		public static final String     PLTVAL_Implicit					= "Implicit";
		public static final String PageName								= "PageName";
		public static final String PageLocation							= "PageLocation";
		public static final String ScriptSourceType						= "ScriptSourceType";
		public static final String     SSTVAL_Explicit					= "Explicit";
		public static final String     SSTVAL_Link						= "Link";
		public static final String     SSTVAL_Import					= "Import";
		public static final String Script								= "Script";
		public static final String ScriptExternalLocation				= "ScriptExternalLocation";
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

	// Accessors for PageLocationType
	public String getPageLocationType() 
	{
		return(builderInputs.getString(BuilderStaticValues.PageLocationType,null));
	}
	public void setPageLocationType(String value) 
	{
		setStringInput(BuilderStaticValues.PageLocationType,value);
	}

	// Accessors for PageName
	public String getPageName() 
	{
		return(builderInputs.getString(BuilderStaticValues.PageName,null));
	}
	public void setPageName(String value) 
	{
		setStringInput(BuilderStaticValues.PageName,value);
	}

	// Accessors for PageLocation
	public Object getPageLocation() 
	{
		// PageLocation is an untyped Object input, stored next to the string PageName; the getter
		// returns whatever was stored without checking its type.
		return(builderInputs.getObject(BuilderStaticValues.PageLocation,null));
	}
	public void setPageLocation(Object value) 
	{
		setObjectInput(BuilderStaticValues.PageLocation,value);
	}

	// Accessors for ScriptSourceType
	public String getScriptSourceType() 
	{
		return(builderInputs.getString(BuilderStaticValues.ScriptSourceType,null));
	}
	public void setScriptSourceType(String value) 
	{
		setStringInput(BuilderStaticValues.ScriptSourceType,value);
	}

	// Accessors for Script
	public String getScript() 
	{
		return(builderInputs.getString(BuilderStaticValues.Script,null));
	}
	public void setScript(String value) 
	{
		setStringInput(BuilderStaticValues.Script,value);
	}

	// Accessors for ScriptExternalLocation
	public String getScriptExternalLocation() 
	{
		return(builderInputs.getString(BuilderStaticValues.ScriptExternalLocation,null));
	}
	public void setScriptExternalLocation(String value) 
	{
		setStringInput(BuilderStaticValues.ScriptExternalLocation,value);
	}

	/**
	 * Binds to the parent call and context under this builder's definition id; the empty required
	 * array marks no input as mandatory.
	 */
	public ClientJavaScript(BuilderCall parent,GenContext gc)
	{
		super(parent,gc,BuilderStaticValues.BuilderDefId);
		setRequiredInputNames(new String[] {});
	}

	/**
	 * Only the two mode inputs get starting values. Name, PageName, PageLocation, Script and
	 * ScriptExternalLocation stay unset, so their getters return the null default until set.
	 */
	public void initializeBuilderInputs() 
	{
	    setPageLocationType(BuilderStaticValues.PLTVAL_Explicit);
	    setScriptSourceType(BuilderStaticValues.SSTVAL_Explicit);
	}
	
}
