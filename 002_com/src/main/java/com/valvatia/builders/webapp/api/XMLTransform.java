package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Builder API Class for the "com.valvatia.builders.webapp.XMLTransformBuilder" builder definition.
 */

public class XMLTransform extends BaseBuilderAPI
{
	// ----------------------------------------------------------------------------------------------------
	// Constants interface declaration
	// ----------------------------------------------------------------------------------------------------

	public interface BuilderStaticValues
	{
		/**
		 * Builder Definition Id for the builder that this class can represent an instantiation of.
		 */
		public final static String BuilderDefId = "com.valvatia.builders.webapp.XMLTransformBuilder";

		
		// ---- Builder Call Properties (not builder inputs) ---- //

		/** Builder Call Property "BuilderCallEnabled" */
		public final static String BuilderCallEnabled = "BuilderCallEnabled";
		
		/**
		 * Builder Call Enabled property value that indicates an enabled state (Yes).
		 */
		public final static String BCEVAL_Enabled = "Enabled";

		/**
		 * Builder Call Enabled property value that indicates a disabled state (No).
		 */
		public final static String BCEVAL_Disabled = "Disabled";

		/** Builder Call Property "BuilderCallCategory" */
		public final static String BuilderCallCategory = "BuilderCallCategory";

		/** Builder Call Property "BuilderCallComment" */
		public final static String BuilderCallComment = "BuilderCallComment";
	
	
		// ----------------------------------------------------------------------------------------------------
		// ---- Builder Inputs for builder "com.valvatia.builders.webapp.XMLTransformBuilder" ---- //
		// ----------------------------------------------------------------------------------------------------
	
		////////////////////////////////////////////////////////////
		// String: "Name"
		////////////////////////////////////////////////////////////
		
		/** String: "Name" */
		public final static String Name = "Name";
	
		////////////////////////////////////////////////////////////////////////
		// String: "TargetVariable"
		////////////////////////////////////////////////////////////////////////
		
		/** String: "TargetVariable" */
		public final static String TargetVariable = "TargetVariable";
	
	}
	

	/** method: String getName()
	 *  input: Name (builder input variable name).
	 **/

	public String getName()
	{
		// The key must stay equal to BuilderStaticValues.Name. Null is the fallback passed in for
		// an unset name.
		return builderInputs.getString("Name", null);
	}

	/** method: void setName(String)
	 *  input: Name (builder input variable name).
	 **/

	public void setName(String value)
	{
		setStringInput("Name", value);
	}

	/** method: String getTargetVariable()
	 *  input: TargetVariable (builder input variable name).
	 **/

	public String getTargetVariable()
	{
		// TargetVariable is a plain string, and nothing in this class checks that a variable by
		// that name exists.
		return builderInputs.getString("TargetVariable", null);
	}

	/** method: void setTargetVariable(String)
	 *  input: TargetVariable (builder input variable name).
	 **/

	public void setTargetVariable(String value)
	{
		// The value is stored as given, so a null or misspelled variable name is not caught here.
		setStringInput("TargetVariable", value);
	}



	/**
	 * Instantiate an object to represent a new builder call of type: "com.valvatia.builders.webapp.XMLTransformBuilder"
	 */
	public XMLTransform(BuilderCall parent, GenContext gc)
	{
		// This id must stay equal to BuilderStaticValues.BuilderDefId, because it ties this object
		// to its builder definition.
		super(parent, gc, "com.valvatia.builders.webapp.XMLTransformBuilder");
		// An empty array means TargetVariable is not marked required, so a call without it is not
		// rejected at this point.
		setRequiredInputNames(new String[] {});
	}

}
