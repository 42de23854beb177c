package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Typed wrapper over the Portal Analytics builder inputs. The only structured input is the
 * AnalyticsTags XML.
 */
public class PortalAnalytics extends BaseBuilderAPI
{
    public interface BuilderStaticValues
    {
        String BuilderDefId = "com.valvatia.builders.webapp.PortalAnalyticsBuilder";

		String Name = "Name";													//Java Rep:'string' 	
		String PageLocation = "PageLocation";									//Java Rep:'object' 	
		String AnalyticsTags = "AnalyticsTags";									//Java Rep:'xml' 	
		/**
		 * These are names used inside the AnalyticsTags XML, not builder input names. They cover a
		 * tag's name and value plus two predefined tag names.
		 */
		String ATVAL_Name = "Name";												//Java Rep:'string'  ATVAL 
		String ATVAL_Value = "Value";											//Java Rep:'string'  ATVAL 
		String ATVAL_Name_asaportletscreenid = "asa.portlet.screen.id";			//Java Rep:'string'  ATVAL 
		String ATVAL_Name_asaportletscreentitle = "asa.portlet.screen.title";	//Java Rep:'string'  ATVAL 
	
	}

	/**
	 * Logical name of this instance of the Portal Analytics builder.
	 * 
	 */	
	public String getName()
	{
		return builderInputs.getString (BuilderStaticValues.Name, null);
	}
	
	/**
	 * Logical name of this instance of the Portal Analytics builder.
	 * 
	 */	
	public void setName (String value)
	{
		setStringInput (BuilderStaticValues.Name, value);
	}
 
	/**
	 * Optional builder to transition to when the portal chooses to use this piece of code
	 * 
	 */	
	public Object getPageLocation()
	{
		return builderInputs.getObject (BuilderStaticValues.PageLocation, null);
	}
	
	/**
	 * Optional builder to transition to when the portal chooses to use this piece of code
	 * 
	 */	
	public void setPageLocation (Object value)
	{
		setObjectInput (BuilderStaticValues.PageLocation, value);
	}

	/**
	 * A collection of independent name-value or name-list tags to be added to the base analytics code. Use name-value tags to easily manipulate the values in the PreStart JSP page whilst the list-based values are more appropriate when generating thru the XSLT.
	 * 
	 */	
	public IXml getAnalyticsTags()
	{
		// Returns null when no tag XML has been set, so callers must handle the absent case.
		return builderInputs.getXml (BuilderStaticValues.AnalyticsTags, null);
	}
	
	/**
	 * A collection of independent name-value or name-list tags to be added to the base analytics code. Use name-value tags to easily manipulate the values in the PreStart JSP page whilst the list-based values are more appropriate when generating thru the XSLT.
	 * 
	 */	
	public void setAnalyticsTags (IXml value)
	{
		setXmlInput (BuilderStaticValues.AnalyticsTags, value);
	}


    // Constructor
	public PortalAnalytics(BuilderCall parent, GenContext gc)
	{
		super(parent, gc, BuilderStaticValues.BuilderDefId);

		setRequiredInputNames(new String[] {});
	}

	/**
	 * No defaults, so AnalyticsTags starts unset.
	 */
	@Override
	public void initializeBuilderInputs()
	{
	}

}
