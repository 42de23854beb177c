package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
This class is used to programatically add WebServiceProperties Builder calls to a WebApp.
 */
public class WebServiceProperties extends BaseBuilderAPI
{
   /**
    * This class defines the built-in input names and values for this WebServiceProperties builder.
    * 
    */
   public interface BuilderStaticValues
   {
	   /*
		* This is the BuilderDefinition id for the (our-instance) of this builder.
		*/
		String BuilderDefId = "com.valvatia.builders.webapp.WebServicePropertiesBuilder";

		/**
		 * The Name of the web app web service
		 * 
		 */
		String Name = "Name";

		/**
		 * Description of the web service
		 * 
		 */
		String Description = "Description";

		/**
		 * Namespace of the WebApp web service
		 * 
		 */
		String Namespace = "Namespace";

   }

   /**
    * The builder id passed to the base class must equal BuilderStaticValues.BuilderDefId. No input
    * is required, so Name, Description and Namespace may all stay unset.
    */
   public WebServiceProperties(BuilderCall parent, GenContext gc)
   {
    super(parent, gc, "com.valvatia.builders.webapp.WebServicePropertiesBuilder");
    setRequiredInputNames(new String[]{});
   }


    /**
     * The Name of the web app web service
     * 
     * @return String the Name input argument value for this builder
     */
	public String getName()
	{
		// Returns null when Name was never set, because initializeBuilderInputs sets no defaults
		// for this builder.
		return (builderInputs.getString("Name", null));
	}

    /**
     * The Name of the web app web service
     * 
     * @param value the value with which to set the Name input argument value for this builder call
     */
	public void setName(String value)
	{
		setStringInput( "Name", value);
	}

    /**
     * Description of the web service
     * 
     * @return String the Description input argument value for this builder
     */
	public String getDescription()
	{
		return (builderInputs.getString("Description", null));
	}

    /**
     * Description of the web service
     * 
     * @param value the value with which to set the Description input argument value for this builder call
     */
	public void setDescription(String value)
	{
		setStringInput( "Description", value);
	}

    /**
     * Namespace of the WebApp web service
     * 
     * @return String the Namespace input argument value for this builder
     */
	public String getNamespace()
	{
		// Returns null when Namespace was never set.
		return (builderInputs.getString("Namespace", null));
	}

    /**
     * Namespace of the WebApp web service
     * 
     * @param value the value with which to set the Namespace input argument value for this builder call
     */
	public void setNamespace(String value)
	{
		setStringInput( "Namespace", value);
	}


    /**
     * Sets up any built-in input values that must be set for this builder (none for this builder).
     */
    @Override
    public void initializeBuilderInputs() 
    {
    }
}
