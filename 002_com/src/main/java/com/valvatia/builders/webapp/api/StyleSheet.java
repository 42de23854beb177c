/*
 * Each getter reads its input from builderInputs under the name held in BuilderStaticValues and
 * returns null when that input is unset. Each setter stores its input through the base class's
 * setStringInput or setObjectInput. The constructor binds the API to the parent builder call, the
 * generation context and the builder definition id, and declares no input required.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Typed accessors for the inputs of the style sheet builder.
 */
public class StyleSheet extends BaseBuilderAPI
{
	/**
	 * Each input's getter and setter share one input name from here, so they read and write the
	 * same entry.
	 */
	public interface BuilderStaticValues
	{
		/**
		 * Passed to the base constructor to name the builder definition these inputs belong to.
		 */
		public static final String BuilderDefId = "com.valvatia.builders.webapp.StyleSheetBuilder";
		public static final String Name = "Name";
		public static final String PageLocationType = "PageLocationType";
		public static final String PageName = "PageName";
		public static final String PageLocation = "PageLocation";
		public static final String SourceType = "SourceType";
		public static final String StyleData = "StyleData";
		public static final String ExternalLocation = "ExternalLocation";
	}

	public String getName()
	{
		return(builderInputs.getString(BuilderStaticValues.Name,null));
	}
	public void setName(String value)
	{
		setStringInput(BuilderStaticValues.Name,value);
	}

	public String getPageLocationType()
	{
		return(builderInputs.getString(BuilderStaticValues.PageLocationType,null));
	}
	public void setPageLocationType(String value)
	{
		setStringInput(BuilderStaticValues.PageLocationType,value);
	}

	public String getPageName()
	{
		return(builderInputs.getString(BuilderStaticValues.PageName,null));
	}
	public void setPageName(String value)
	{
		setStringInput(BuilderStaticValues.PageName,value);
	}

	/**
	 * PageLocation is the only input held as an Object. It is read with getObject and stored with
	 * setObjectInput rather than as a string.
	 */
	public Object getPageLocation()
	{
		return(builderInputs.getObject(BuilderStaticValues.PageLocation,null));
	}
	public void setPageLocation(Object value)
	{
		setObjectInput(BuilderStaticValues.PageLocation,value);
	}

	public String getSourceType()
	{
		return(builderInputs.getString(BuilderStaticValues.SourceType,null));
	}
	public void setSourceType(String value)
	{
		setStringInput(BuilderStaticValues.SourceType,value);
	}

	public String getStyleData()
	{
		return(builderInputs.getString(BuilderStaticValues.StyleData,null));
	}
	public void setStyleData(String value)
	{
		setStringInput(BuilderStaticValues.StyleData,value);
	}

	public String getExternalLocation()
	{
		return(builderInputs.getString(BuilderStaticValues.ExternalLocation,null));
	}
	public void setExternalLocation(String value)
	{
		setStringInput(BuilderStaticValues.ExternalLocation,value);
	}

	public StyleSheet(BuilderCall parent,GenContext gc)
	{
		super(parent,gc,BuilderStaticValues.BuilderDefId);
		// The list is empty, so a call may leave every input unset, and the getters then return
		// null.
		setRequiredInputNames(new String[] {});
	}
}
