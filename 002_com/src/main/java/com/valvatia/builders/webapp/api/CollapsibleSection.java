/*
 * Gives typed accessors for a collapsible section builder call. Its inputs are two Object
 * locations (trigger and section), image paths and alternate text for the expanded and collapsed
 * states, a PageRefresh mode and an ExecuteEmbeddedScripts flag. Values live in the inherited
 * builderInputs under the keys in BuilderStaticValues. initializeBuilderInputs sets both image
 * paths, the client refresh mode and the flag, and leaves the locations, name and alternate texts
 * unset.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class CollapsibleSection extends BaseBuilderAPI
{
	// Interface defining builder static values
	public interface BuilderStaticValues
	{
		public static final String BuilderDefId							= "com.valvatia.builders.webapp.CollapsibleSectionBuilder";
		public static final String Name									= "Name";
		public static final String TriggerPageLocation					= "TriggerPageLocation";
		public static final String SectionLocation						= "SectionLocation";
		public static final String ExpandedImage						= "ExpandedImage";
		public static final String ExpandedAlternateText				= "ExpandedAlternateText";
		public static final String CollapsedImage						= "CollapsedImage";
		public static final String CollapsedAlternateText				= "CollapsedAlternateText";
		public static final String PageRefresh							= "PageRefresh";
		/**
		 * The three PageRefresh choices are lowercase with underscores, unlike the key names, and
		 * must be passed exactly as written.
		 */
		public static final String     PRVAL_client                     = "client";
		public static final String     PRVAL_partial_page_refresh       = "partial_page_refresh";
		public static final String     PRVAL_full_page_refresh          = "full_page_refresh";
		public static final String ExecuteEmbeddedScripts				= "ExecuteEmbeddedScripts";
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

	// Accessors for TriggerPageLocation
	public Object getTriggerPageLocation() 
	{
		// Both the trigger and the section locations are stored as plain Object values, with no
		// type check on read or write.
		return(builderInputs.getObject(BuilderStaticValues.TriggerPageLocation,null));
	}
	public void setTriggerPageLocation(Object value) 
	{
		setObjectInput(BuilderStaticValues.TriggerPageLocation,value);
	}

	// Accessors for SectionLocation
	public Object getSectionLocation() 
	{
		return(builderInputs.getObject(BuilderStaticValues.SectionLocation,null));
	}
	public void setSectionLocation(Object value) 
	{
		setObjectInput(BuilderStaticValues.SectionLocation,value);
	}

	// Accessors for ExpandedImage
	public String getExpandedImage() 
	{
		// Image inputs are plain path strings; initializeBuilderInputs fills both with paths under
		// /factory/images/collapsible_section/.
		return(builderInputs.getString(BuilderStaticValues.ExpandedImage,null));
	}
	public void setExpandedImage(String value) 
	{
		setStringInput(BuilderStaticValues.ExpandedImage,value);
	}

	// Accessors for ExpandedAlternateText
	public String getExpandedAlternateText() 
	{
		return(builderInputs.getString(BuilderStaticValues.ExpandedAlternateText,null));
	}
	public void setExpandedAlternateText(String value) 
	{
		setStringInput(BuilderStaticValues.ExpandedAlternateText,value);
	}

	// Accessors for CollapsedImage
	public String getCollapsedImage() 
	{
		return(builderInputs.getString(BuilderStaticValues.CollapsedImage,null));
	}
	public void setCollapsedImage(String value) 
	{
		setStringInput(BuilderStaticValues.CollapsedImage,value);
	}

	// Accessors for CollapsedAlternateText
	public String getCollapsedAlternateText() 
	{
		return(builderInputs.getString(BuilderStaticValues.CollapsedAlternateText,null));
	}
	public void setCollapsedAlternateText(String value) 
	{
		setStringInput(BuilderStaticValues.CollapsedAlternateText,value);
	}

	// Accessors for PageRefresh
	public String getPageRefresh() 
	{
		return(builderInputs.getString(BuilderStaticValues.PageRefresh,null));
	}
	public void setPageRefresh(String value) 
	{
		setStringInput(BuilderStaticValues.PageRefresh,value);
	}

	// Accessors for ExecuteEmbeddedScripts
	public boolean getExecuteEmbeddedScripts() 
	{
		return(builderInputs.getBoolean(BuilderStaticValues.ExecuteEmbeddedScripts,false));
	}
	public void setExecuteEmbeddedScripts(boolean value) 
	{
		setBooleanInput(BuilderStaticValues.ExecuteEmbeddedScripts,value);
	}

	/**
	 * Hands parent, context and definition id to the base class and declares an empty list of
	 * required inputs.
	 */
	public CollapsibleSection(BuilderCall parent,GenContext gc)
	{
		super(parent,gc,BuilderStaticValues.BuilderDefId);
		setRequiredInputNames(new String[] {});
	}

	/**
	 * Sets the expanded and collapsed images as a matched pair from the same directory and picks
	 * PRVAL_client for PageRefresh. It also records ExecuteEmbeddedScripts as false, even though
	 * the getter's default is already false. The alternate texts get no default, so their getters
	 * return null until set.
	 */
	public void initializeBuilderInputs() 
	{
	    setExpandedImage("/factory/images/collapsible_section/square_expanded.gif");
	    setCollapsedImage("/factory/images/collapsible_section/square_collapsed.gif");
	    setPageRefresh(BuilderStaticValues.PRVAL_client);
	    setExecuteEmbeddedScripts(false);
	
	}
}
