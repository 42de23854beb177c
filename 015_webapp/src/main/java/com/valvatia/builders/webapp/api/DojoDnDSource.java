package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Helper class for Dnd Source builder
 *  Places a dojo.dnd.Source object on the page.
 */
public class DojoDnDSource extends BaseBuilderAPI {

	
	// accessor functions
	
			 
	/**
	 * Returns the Name input
	 * @return Name
	 */
	public java.lang.String getName() { return builderInputs.getString(BuilderStaticValues.Name, null); }
	
	
	/**
	 * Sets the Name input
	 * @param aNewVal
	 */
	public void setName(java.lang.String aNewVal)
	{
		setStringInput(BuilderStaticValues.Name, aNewVal);
	}
		
		
		 
	/**
	 * Returns the PageLocation input
	 * @return PageLocation
	 */
	public java.lang.Object getPageLocation() { return builderInputs.getObject(BuilderStaticValues.PageLocation, null); }
	
	
	/**
	 * Sets the PageLocation input
	 * @param aNewVal
	 */
	public void setPageLocation(java.lang.Object aNewVal)
	{
		setObjectInput(BuilderStaticValues.PageLocation, aNewVal);
	}
	
	
	/**
	 * Sets the PageLocation input
	 * @param aNewVal
	 */
	public void setPageLocation(java.lang.String aNewVal)
	{
		setStringInput(BuilderStaticValues.PageLocation, aNewVal);
	}
		
		
		 
	/**
	 * Returns the DragSourceData input
	 * @return DragSourceData
	 */
	public java.lang.String getDragSourceData() { return builderInputs.getString(BuilderStaticValues.DragSourceData, null); }
	
	
	/**
	 * Sets the DragSourceData input
	 * @param aNewVal
	 */
	public void setDragSourceData(java.lang.String aNewVal)
	{
		// The data is stored as plain text, with no default.
		setStringInput(BuilderStaticValues.DragSourceData, aNewVal);
	}
		
		
		 
	/**
	 * Returns the DragType input
	 * @return DragType
	 */
	public java.lang.String getDragType() { return builderInputs.getString(BuilderStaticValues.DragType, null); }
	
	
	/**
	 * Sets the DragType input
	 * @param aNewVal
	 */
	public void setDragType(java.lang.String aNewVal)
	{
		// Any text is stored here and replaces the "*" default.
		setStringInput(BuilderStaticValues.DragType, aNewVal);
	}
		
		
		
	// builder specific constant definitions
	public interface BuilderStaticValues
	{
		/** builder definition id */
		public static final String BuilderDefId = "com.valvatia.builders.webapp.DojoDnDSourceBuilder";
		
		/** name: */
		public static final String Name = "Name";
		/** page location: */
		public static final String PageLocation = "PageLocation";
		/** data: */
		public static final String DragSourceData = "DragSourceData";
		/** drag type: */
		public static final String DragType = "DragType";
	
	}
	
	
	
	/**
	 * Constructs a new DojoDnDSource
	 * with no required inputs.
	 *
	 * @see com.valvatia.builders.BaseBuilderAPI#BaseBuilderAPI
	 */
	public DojoDnDSource(BuilderCall call, GenContext genContext)
	{
		// Unlike the other helpers here, this class does not implement PageElementBuilderAPI, but
		// it still passes its own definition id.
		super(call, genContext, BuilderStaticValues.BuilderDefId);
		// No input is required, so getDragSourceData returns null until a value is set.
		setRequiredInputNames(new String[] {  });
		
	}
	
	
	
	/**
	 * sets the inputs which have default values specified
	 * for DojoDnDSource
	 */
	public void initializeBuilderInputs()
	{
		// DragType is the only input given a default, the literal string "*".
		setDragType("*");
	}
	

	
}
