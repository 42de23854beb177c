package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Typed wrapper over the inputs of a Person Menu Extension builder call. It does not implement
 * PageElementBuilderAPI, so getName and the other accessors here are not overrides.
 */
public class PersonMenuExtension extends BaseBuilderAPI
{
    public interface BuilderStaticValues
    {
        String BuilderDefId = "com.valvatia.builders.webapp.PersonMenuExtensionBuilder";

		/**
		 * Input names used as storage keys. Changing a string value detaches the matching getter
		 * and setter.
		 */
		String Name = "Name";													//Java Rep:'string' 	
		String PageLocation = "PageLocation";									//Java Rep:'object' 	
		String ActionId = "ActionId";											//Java Rep:'string' 	
		String Label = "Label";													//Java Rep:'string' 	
		String Description = "Description";										//Java Rep:'string' 	
		String ActionOrder = "ActionOrder";										//Java Rep:'string' 	
		String ClientSideEventPrefix = "ClientSideEventPrefix";					//Java Rep:'string' 	
		String ShowIfScript = "ShowIfScript";									//Java Rep:'string' 	
	
	}

	/**
	 * Name of this Person Menu Extension instance.
	 * 
	 */	
	public String getName()
	{
		return builderInputs.getString (BuilderStaticValues.Name, null);
	}
	
	/**
	 * Name of this Person Menu Extension instance.
	 * 
	 */	
	public void setName (String value)
	{
		setStringInput (BuilderStaticValues.Name, value);
	}
 
	/**
	 * Builder which will be triggered when menu item is selected.
	 * 
	 */	
	public Object getPageLocation()
	{
		return builderInputs.getObject (BuilderStaticValues.PageLocation, null);
	}
	
	/**
	 * Builder which will be triggered when menu item is selected.
	 * 
	 */	
	public void setPageLocation (Object value)
	{
		setObjectInput (BuilderStaticValues.PageLocation, value);
	}

	/**
	 * Unique name for the menu item.
	 * 
	 */	
	public String getActionId()
	{
		return builderInputs.getString (BuilderStaticValues.ActionId, null);
	}
	
	/**
	 * Unique name for the menu item.
	 * 
	 */	
	public void setActionId (String value)
	{
		setStringInput (BuilderStaticValues.ActionId, value);
	}

	/**
	 * Text label for the menu item.
	 * 
	 */	
	public String getLabel()
	{
		return builderInputs.getString (BuilderStaticValues.Label, null);
	}
	
	/**
	 * Text label for the menu item.
	 * 
	 */	
	public void setLabel (String value)
	{
		setStringInput (BuilderStaticValues.Label, value);
	}

	/**
	 * Tool tip for the menu item.
	 * 
	 */	
	public String getDescription()
	{
		return builderInputs.getString (BuilderStaticValues.Description, null);
	}
	
	/**
	 * Tool tip for the menu item.
	 * 
	 */	
	public void setDescription (String value)
	{
		setStringInput (BuilderStaticValues.Description, value);
	}

	/**
	 * Ordinal position in the menu of this menu item. (item order)
	 * 
	 */	
	public String getActionOrder()
	{
		// The order is kept as a string, for example "3", and is passed through without parsing or
		// range checks.
		return builderInputs.getString (BuilderStaticValues.ActionOrder, null);
	}
	
	/**
	 * Ordinal position in the menu of this menu item. (item order)
	 * 
	 */	
	public void setActionOrder (String value)
	{
		setStringInput (BuilderStaticValues.ActionOrder, value);
	}

	/**
	 * Optional prefix to a client side event that will be triggered instead of a page location.
	 * 
	 */	
	public String getClientSideEventPrefix()
	{
		// Null when unset.
		return builderInputs.getString (BuilderStaticValues.ClientSideEventPrefix, null);
	}
	
	/**
	 * Optional prefix to a client side event that will be triggered instead of a page location.
	 * 
	 */	
	public void setClientSideEventPrefix (String value)
	{
		setStringInput (BuilderStaticValues.ClientSideEventPrefix, value);
	}

	/**
	 * Client side script that can be used to dynamically hide or show this custom menu option.
	 * 
	 */	
	public String getShowIfScript()
	{
		return builderInputs.getString (BuilderStaticValues.ShowIfScript, null);
	}
	
	/**
	 * Client side script that can be used to dynamically hide or show this custom menu option.
	 * 
	 */	
	public void setShowIfScript (String value)
	{
		setStringInput (BuilderStaticValues.ShowIfScript, value);
	}


    // Constructor
	public PersonMenuExtension(BuilderCall parent, GenContext gc)
	{
		super(parent, gc, BuilderStaticValues.BuilderDefId);

		// Empty array, so no input is marked required.
		setRequiredInputNames(new String[] {});
	}

	/**
	 * Writes no defaults, so every getter returns null on a fresh call until its input is set.
	 */
	@Override
	public void initializeBuilderInputs()
	{
	}

}
