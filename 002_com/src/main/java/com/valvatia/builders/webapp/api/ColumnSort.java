/*
 * Gives typed accessors for a column sort builder call. Its inputs cover where on the page it
 * goes, which data and column to sort, how values compare (DataType and DateFormat), and how the
 * sort controls look (theme, UI style and four image names). Each getter reads a
 * BuilderStaticValues key from the inherited builderInputs, and each setter writes the same key
 * through the base class. initializeBuilderInputs fills the comparison and style inputs, so a new
 * call starts case-insensitive and themed before anything else is set.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class ColumnSort extends BaseBuilderAPI
{
	// Interface defining builder static values
	public interface BuilderStaticValues
	{
		public static final String BuilderDefId							= "com.valvatia.builders.webapp.ColumnSortBuilder";
		public static final String Name									= "Name";
		public static final String PageLocation							= "PageLocation";
		public static final String DataToSort							= "DataToSort";
		public static final String CollectionBeanClassName				= "CollectionBeanClassName";
		public static final String CollectionBeanGetter					= "CollectionBeanGetter";
		public static final String Column								= "Column";
		public static final String ColumnText							= "ColumnText";
		public static final String DataType								= "DataType";
		/**
		 * The four DataType choices; initializeBuilderInputs picks DTVAL_CaseInsensitive.
		 */
		public static final String     DTVAL_CaseInsensitive            = "CaseInsensitive";
		public static final String     DTVAL_CaseSensitive              = "CaseSensitive";
		public static final String     DTVAL_Date                       = "Date";
		public static final String     DTVAL_Numbers					= "Numbers";
		public static final String DateFormat							= "DateFormat";
		public static final String DateSample							= "DateSample";
		public static final String UseTheme								= "UseTheme";
		public static final String UIStyle								= "UIStyle";
		/**
		 * UIStyle choices are the strings "1" to "5", not numbers, so setUIStyle needs the string
		 * constant; the default is UISVAL_2.
		 */
		public static final String     UISVAL_1							= "1";
		public static final String     UISVAL_2							= "2";
		public static final String     UISVAL_3							= "3";
		public static final String     UISVAL_4							= "4";
		public static final String     UISVAL_5							= "5";
		public static final String ImageNameAscSelect					= "ImageNameAscSelect";
		public static final String ImageNameAsc							= "ImageNameAsc";
		public static final String ImageNameDescSelect					= "ImageNameDescSelect";
		public static final String ImageNameDesc						= "ImageNameDesc";
		public static final String CSSClass								= "CSSClass";
		public static final String PartialPageRefresh					= "PartialPageRefresh";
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

	// Accessors for PageLocation
	public Object getPageLocation() 
	{
		// PageLocation is an untyped Object input; the getter returns whatever was stored, and the
		// caller must cast it.
		return(builderInputs.getObject(BuilderStaticValues.PageLocation,null));
	}
	public void setPageLocation(Object value) 
	{
		setObjectInput(BuilderStaticValues.PageLocation,value);
	}

	// Accessors for DataToSort
	public String getDataToSort() 
	{
		return(builderInputs.getString(BuilderStaticValues.DataToSort,null));
	}
	public void setDataToSort(String value) 
	{
		setStringInput(BuilderStaticValues.DataToSort,value);
	}

	// Accessors for CollectionBeanClassName
	public String getCollectionBeanClassName() 
	{
		return(builderInputs.getString(BuilderStaticValues.CollectionBeanClassName,null));
	}
	public void setCollectionBeanClassName(String value) 
	{
		setStringInput(BuilderStaticValues.CollectionBeanClassName,value);
	}

	// Accessors for CollectionBeanGetter
	public String getCollectionBeanGetter() 
	{
		return(builderInputs.getString(BuilderStaticValues.CollectionBeanGetter,null));
	}
	public void setCollectionBeanGetter(String value) 
	{
		setStringInput(BuilderStaticValues.CollectionBeanGetter,value);
	}

	// Accessors for Column
	public String getColumn() 
	{
		return(builderInputs.getString(BuilderStaticValues.Column,null));
	}
	public void setColumn(String value) 
	{
		setStringInput(BuilderStaticValues.Column,value);
	}

	// Accessors for ColumnText
	public String getColumnText() 
	{
		return(builderInputs.getString(BuilderStaticValues.ColumnText,null));
	}
	public void setColumnText(String value) 
	{
		setStringInput(BuilderStaticValues.ColumnText,value);
	}

	// Accessors for DataType
	public String getDataType() 
	{
		// Returns the stored DataType string; setDataType accepts any string, so only the DTVAL_
		// constants are known choices.
		return(builderInputs.getString(BuilderStaticValues.DataType,null));
	}
	public void setDataType(String value) 
	{
		setStringInput(BuilderStaticValues.DataType,value);
	}

	// Accessors for DateFormat
	public String getDateFormat() 
	{
		// DateFormat is a free string; the default written by initializeBuilderInputs is the
		// literal text [The Server's Default], stored as given.
		return(builderInputs.getString(BuilderStaticValues.DateFormat,null));
	}
	public void setDateFormat(String value) 
	{
		setStringInput(BuilderStaticValues.DateFormat,value);
	}

	// Accessors for UseTheme
	public boolean getUseTheme() 
	{
		// UseTheme falls back to false when unset, but initializeBuilderInputs sets it to true, so
		// a freshly initialized call reads true.
		return(builderInputs.getBoolean(BuilderStaticValues.UseTheme,false));
	}
	public void setUseTheme(boolean value) 
	{
		setBooleanInput(BuilderStaticValues.UseTheme,value);
	}

	// Accessors for UIStyle
	public String getUIStyle() 
	{
		return(builderInputs.getString(BuilderStaticValues.UIStyle,null));
	}
	public void setUIStyle(String value) 
	{
		setStringInput(BuilderStaticValues.UIStyle,value);
	}

	// Accessors for ImageNameAscSelect
	public String getImageNameAscSelect() 
	{
		// The four image names cover ascending and descending, each in a selected and a plain
		// form; none gets a default, so all read null until set.
		return(builderInputs.getString(BuilderStaticValues.ImageNameAscSelect,null));
	}
	public void setImageNameAscSelect(String value) 
	{
		setStringInput(BuilderStaticValues.ImageNameAscSelect,value);
	}

	// Accessors for ImageNameAsc
	public String getImageNameAsc() 
	{
		return(builderInputs.getString(BuilderStaticValues.ImageNameAsc,null));
	}
	public void setImageNameAsc(String value) 
	{
		setStringInput(BuilderStaticValues.ImageNameAsc,value);
	}

	// Accessors for ImageNameDescSelect
	public String getImageNameDescSelect() 
	{
		return(builderInputs.getString(BuilderStaticValues.ImageNameDescSelect,null));
	}
	public void setImageNameDescSelect(String value) 
	{
		setStringInput(BuilderStaticValues.ImageNameDescSelect,value);
	}

	// Accessors for ImageNameDesc
	public String getImageNameDesc() 
	{
		return(builderInputs.getString(BuilderStaticValues.ImageNameDesc,null));
	}
	public void setImageNameDesc(String value) 
	{
		setStringInput(BuilderStaticValues.ImageNameDesc,value);
	}

	/**
	 * Passes parent, context and the definition id to the base class; the empty required array
	 * marks no input as mandatory.
	 */
	public ColumnSort(BuilderCall parent,GenContext gc)
	{
		super(parent,gc,BuilderStaticValues.BuilderDefId);
		setRequiredInputNames(new String[] {});
	}

	/**
	 * Writes four starting values: DataType CaseInsensitive, DateFormat as the literal bracketed
	 * label, UseTheme true and UIStyle "2". Each call sets a different key, so the order is free.
	 * Name, PageLocation, DataToSort, Column and the image names stay unset.
	 */
	public void initializeBuilderInputs() 
	{
	    setDataType(BuilderStaticValues.DTVAL_CaseInsensitive);
	    setDateFormat("[The Server's Default]");
	    setUseTheme(true);
	    setUIStyle(BuilderStaticValues.UISVAL_2);
	}
}
