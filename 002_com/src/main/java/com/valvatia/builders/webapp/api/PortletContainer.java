package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Typed wrapper over the Portlet Container builder inputs. Each accessor maps to one entry in
 * BuilderStaticValues.
 */
public class PortletContainer extends BaseBuilderAPI
{
    public interface BuilderStaticValues
    {
        String BuilderDefId = "com.valvatia.builders.webapp.PortletContainerBuilder";

		String Name = "Name";													//Java Rep:'string' 	
		String PageLocation = "PageLocation";									//Java Rep:'object' 	
		String TitleText = "TitleText";											//Java Rep:'string' 	
		String ModelName = "ModelName";											//Java Rep:'string' 	
		String ProfileName = "ProfileName";										//Java Rep:'string' 	
		String InitializationData = "InitializationData";						//Java Rep:'string' 	
		String MultiInstance = "MultiInstance";									//Java Rep:'boolean' 	
		/**
		 * String forms of the MultiInstance flag. The accessors themselves take and return boolean
		 * values.
		 */
		String MIVAL_true = "true";												//Java Rep:'string'  MIVAL 
		String MIVAL_false = "false";											//Java Rep:'string'  MIVAL 
		String ErrorModelName = "ErrorModelName";								//Java Rep:'string' 	
		String UniqueID = "UniqueID";											//Java Rep:'string' 	
		String Theme = "Theme";													//Java Rep:'string' 	
		String ImportedPageName = "ImportedPageName";							//Java Rep:'string' 	
		String SelectedButtonList = "SelectedButtonList";						//Java Rep:'string' 	
		String InheritProfile = "InheritProfile";								//Java Rep:'boolean' 	
	
	}

	/**
	 * Logical name of this container
	 * 
	 */	
	public String getName()
	{
		return builderInputs.getString (BuilderStaticValues.Name, null);
	}
	
	/**
	 * Logical name of this container
	 * 
	 */	
	public void setName (String value)
	{
		setStringInput (BuilderStaticValues.Name, value);
	}
 
	/**
	 * Builder to render this container and its contents. Use a Framework Renderer, an XSL or some other code
	 * 
	 */	
	public Object getPageLocation()
	{
		return builderInputs.getObject (BuilderStaticValues.PageLocation, null);
	}
	
	/**
	 * Builder to render this container and its contents. Use a Framework Renderer, an XSL or some other code
	 * 
	 */	
	public void setPageLocation (Object value)
	{
		setObjectInput (BuilderStaticValues.PageLocation, value);
	}

	/**
	 * Text to display inside decorations of this container
	 * 
	 */	
	public String getTitleText()
	{
		return builderInputs.getString (BuilderStaticValues.TitleText, null);
	}
	
	/**
	 * Text to display inside decorations of this container
	 * 
	 */	
	public void setTitleText (String value)
	{
		setStringInput (BuilderStaticValues.TitleText, value);
	}

	/**
	 * Named systemwide variable that will be used to render portlets. Defaults to standard model if not supplied
	 * 
	 */	
	public String getModelName()
	{
		return builderInputs.getString (BuilderStaticValues.ModelName, null);
	}
	
	/**
	 * Named systemwide variable that will be used to render portlets. Defaults to standard model if not supplied
	 * 
	 */	
	public void setModelName (String value)
	{
		setStringInput (BuilderStaticValues.ModelName, value);
	}

	/**
	 * Named systemwide variable that will be used to store edit settings
	 * 
	 */	
	public String getProfileName()
	{
		return builderInputs.getString (BuilderStaticValues.ProfileName, null);
	}
	
	/**
	 * Named systemwide variable that will be used to store edit settings
	 * 
	 */	
	public void setProfileName (String value)
	{
		setStringInput (BuilderStaticValues.ProfileName, value);
	}

	/**
	 * Optional Description of this instance of the container
	 * 
	 */	
	public String getInitializationData()
	{
		return builderInputs.getString (BuilderStaticValues.InitializationData, null);
	}
	
	/**
	 * Optional Description of this instance of the container
	 * 
	 */	
	public void setInitializationData (String value)
	{
		setStringInput (BuilderStaticValues.InitializationData, value);
	}

	/**
	 * Whether or not this container can have multiple portlets of the same type
	 * 
	 */	
	public boolean getMultiInstance()
	{
		// Reads false when unset. initializeBuilderInputs writes true, so a freshly initialized
		// container allows multiple instances.
		return builderInputs.getBoolean (BuilderStaticValues.MultiInstance, false);
	}
	
	/**
	 * Whether or not this container can have multiple portlets of the same type
	 * 
	 */	
	public void setMultiInstance (boolean value)
	{
		setBooleanInput (BuilderStaticValues.MultiInstance, value);
	}

	/**
	 * Name of the model to use to generate the part of the page showing an error (if different from the Portlet Container model)
	 * 
	 */	
	public String getErrorModelName()
	{
		return builderInputs.getString (BuilderStaticValues.ErrorModelName, null);
	}
	
	/**
	 * Name of the model to use to generate the part of the page showing an error (if different from the Portlet Container model)
	 * 
	 */	
	public void setErrorModelName (String value)
	{
		setStringInput (BuilderStaticValues.ErrorModelName, value);
	}

	/**
	 * A unique identifier for this container that is used to reference the container
	 * 
	 */	
	public String getUniqueID()
	{
		return builderInputs.getString (BuilderStaticValues.UniqueID, null);
	}
	
	/**
	 * A unique identifier for this container that is used to reference the container
	 * 
	 */	
	public void setUniqueID (String value)
	{
		setStringInput (BuilderStaticValues.UniqueID, value);
	}

	/**
	 * A theme that will be loaded to the default theme when this container is loaded.
	 * 
	 */	
	public String getTheme()
	{
		return builderInputs.getString (BuilderStaticValues.Theme, null);
	}
	
	/**
	 * A theme that will be loaded to the default theme when this container is loaded.
	 * 
	 */	
	public void setTheme (String value)
	{
		setStringInput (BuilderStaticValues.Theme, value);
	}

	/**
	 * If we are importing a remote page or a web application server page, this is the name of that page.
	 * 
	 */	
	public String getImportedPageName()
	{
		return builderInputs.getString (BuilderStaticValues.ImportedPageName, null);
	}
	
	/**
	 * If we are importing a remote page or a web application server page, this is the name of that page.
	 * 
	 */	
	public void setImportedPageName (String value)
	{
		setStringInput (BuilderStaticValues.ImportedPageName, value);
	}

	/**
	 * A comma separated list of other Portlet Container names that are controlled by this container.
	 * 
	 */	
	public String getSelectedButtonList()
	{
		// The list is one comma-separated string, for example "left,right", and is not split or
		// validated here.
		return builderInputs.getString (BuilderStaticValues.SelectedButtonList, null);
	}
	
	/**
	 * A comma separated list of other Portlet Container names that are controlled by this container.
	 * 
	 */	
	public void setSelectedButtonList (String value)
	{
		setStringInput (BuilderStaticValues.SelectedButtonList, value);
	}

	/**
	 * Inherit the profile name from the incoming GUI Call
	 * 
	 */	
	public boolean getInheritProfile()
	{
		// Same pattern as MultiInstance: false when unset, true after initializeBuilderInputs.
		return builderInputs.getBoolean (BuilderStaticValues.InheritProfile, false);
	}
	
	/**
	 * Inherit the profile name from the incoming GUI Call
	 * 
	 */	
	public void setInheritProfile (boolean value)
	{
		setBooleanInput (BuilderStaticValues.InheritProfile, value);
	}


    // Constructor
	public PortletContainer(BuilderCall parent, GenContext gc)
	{
		super(parent, gc, BuilderStaticValues.BuilderDefId);

		// Empty array, so no input is marked required.
		setRequiredInputNames(new String[] {});
	}

	/**
	 * Turns on both boolean flags. Every other input stays unset, and its getter returns null.
	 */
	@Override
	public void initializeBuilderInputs()
	{
		setMultiInstance(true);
		setInheritProfile(true);
	}

}
