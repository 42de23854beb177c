package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Typed view over this builder call's inputs. Each accessor reads or writes one named input, so
 * the strings in BuilderStaticValues are the only link between these methods and the stored
 * values.
 */
public class PeoplePicker extends BaseBuilderAPI implements PageElementBuilderAPI
{
    /**
     * Input names and their allowed values. The strings are the keys the inputs are stored under.
     * Renaming a constant is harmless, but changing its string detaches every accessor that uses
     * it.
     */
    public interface BuilderStaticValues
    {
        String BuilderDefId = "com.valvatia.builders.webapp.PeoplePickerBuilder";

		String Name = "Name";													//Java Rep:'string' 	
		String PageLocation = "PageLocation";									//Java Rep:'object' 	
		String Image = "Image";													//Java Rep:'string' 	
		String SearchImage_AltText = "SearchImage_AltText";						//Java Rep:'string' 	
		String RemoveBtnImage = "RemoveBtnImage";								//Java Rep:'string' 	
		String RemoveImage_AltText = "RemoveImage_AltText";						//Java Rep:'string' 	
		String MultiSelection = "MultiSelection";								//Java Rep:'boolean' 	
		String ControlType = "ControlType";										//Java Rep:'string' 	
		/**
		 * Allowed values for ControlType. initializeBuilderInputs writes the list value.
		 */
		String CTVAL_textfield = "textfield";									//Java Rep:'string'  CTVAL 
		String CTVAL_list = "list";												//Java Rep:'string'  CTVAL 
		String Value = "Value";													//Java Rep:'string' 	
		String ValueKey = "ValueKey";											//Java Rep:'string' 	
		String TextKey = "TextKey";												//Java Rep:'string' 	
		String RemoveDuplicateOptions = "RemoveDuplicateOptions";				//Java Rep:'boolean' 	
		String MultiResultDelimiter = "MultiResultDelimiter";					//Java Rep:'string' 	
		String ListSize = "ListSize";											//Java Rep:'string' 	
		String LookupTable = "LookupTable";										//Java Rep:'string' 	
		String Options = "Options";												//Java Rep:'string' 	
		String RequireEmail = "RequireEmail";									//Java Rep:'boolean' 	
		String SearchScope = "SearchScope";										//Java Rep:'string' 	
		/**
		 * Allowed values for SearchScope.
		 */
		String SSVAL_all = "all";												//Java Rep:'string'  SSVAL 
		String SSVAL_peopleOnly = "peopleOnly";									//Java Rep:'string'  SSVAL 
		String SSVAL_groupsOnly = "groupsOnly";									//Java Rep:'string'  SSVAL 
		String ReturnValueType = "ReturnValueType";								//Java Rep:'string' 	
		/**
		 * Allowed values for ReturnValueType.
		 */
		String RVTVAL_name = "name";											//Java Rep:'string'  RVTVAL 
		String RVTVAL_dn = "dn";												//Java Rep:'string'  RVTVAL 
		String RVTVAL_wmmId = "wmmId";											//Java Rep:'string'  RVTVAL 
		String Directories = "Directories";										//Java Rep:'string' 	
		/**
		 * Directory identifiers for the Directories input. Several can share one comma-separated
		 * string, for example "WMM,LDAP".
		 */
		String DirectoriesVAL_WMM = "WMM";										//Java Rep:'string'  DirectoriesVAL 
		String DirectoriesVAL_PAB = "PAB";										//Java Rep:'string'  DirectoriesVAL 
		String DirectoriesVAL_IM = "IM";										//Java Rep:'string'  DirectoriesVAL 
		String DirectoriesVAL_CMTY = "CMTY";									//Java Rep:'string'  DirectoriesVAL 
		String DirectoriesVAL_LDAP = "LDAP";									//Java Rep:'string'  DirectoriesVAL 
		String DirectoriesVAL_DPAB = "DPAB";									//Java Rep:'string'  DirectoriesVAL 
		String HTMLPage = "HTMLPage";											//Java Rep:'string' 	
	
	}

	/**
	 * Logical name of the People Picker instance.
	 * 
	 */	
	@Override
	public String getName()
	{
		// Returns null when the input has not been set, as every string getter in this class does.
		return builderInputs.getString (BuilderStaticValues.Name, null);
	}
	
	/**
	 * Logical name of the People Picker instance.
	 * 
	 */	
	@Override
	public void setName (String value)
	{
		setStringInput (BuilderStaticValues.Name, value);
	}
 
	/**
	 * Builder which will be triggered when a selection has been made.
	 * 
	 */	
	@Override
	public Object getPageLocation()
	{
		return builderInputs.getObject (BuilderStaticValues.PageLocation, null);
	}
	
	/**
	 * Builder which will be triggered when a selection has been made.
	 * 
	 */	
	@Override
	public void setPageLocation (Object value)
	{
		setObjectInput (BuilderStaticValues.PageLocation, value);
	}

	/**
	 * Search button image.  Upon clicking, a directory search window will pop up.
	 * 
	 */	
	public String getImage()
	{
		return builderInputs.getString (BuilderStaticValues.Image, null);
	}
	
	/**
	 * Search button image.  Upon clicking, a directory search window will pop up.
	 * 
	 */	
	public void setImage (String value)
	{
		setStringInput (BuilderStaticValues.Image, value);
	}

	/**
	 * Alternate text for the search button image.
	 * 
	 */	
	public String getSearchImage_AltText()
	{
		return builderInputs.getString (BuilderStaticValues.SearchImage_AltText, null);
	}
	
	/**
	 * Alternate text for the search button image.
	 * 
	 */	
	public void setSearchImage_AltText (String value)
	{
		setStringInput (BuilderStaticValues.SearchImage_AltText, value);
	}

	/**
	 * Delete button image.  Upon clicking, it then clears the user-selected options in the control.
	 * 
	 */	
	public String getRemoveBtnImage()
	{
		return builderInputs.getString (BuilderStaticValues.RemoveBtnImage, null);
	}
	
	/**
	 * Delete button image.  Upon clicking, it then clears the user-selected options in the control.
	 * 
	 */	
	public void setRemoveBtnImage (String value)
	{
		setStringInput (BuilderStaticValues.RemoveBtnImage, value);
	}

	/**
	 * Alternate text for the delete button.
	 * 
	 */	
	public String getRemoveImage_AltText()
	{
		return builderInputs.getString (BuilderStaticValues.RemoveImage_AltText, null);
	}
	
	/**
	 * Alternate text for the delete button.
	 * 
	 */	
	public void setRemoveImage_AltText (String value)
	{
		setStringInput (BuilderStaticValues.RemoveImage_AltText, value);
	}

	/**
	 * Choose whether the user can select only a single username or group name from the resulting list or multiple usernames and group names from the resulting list.
	 * 
	 */	
	public boolean getMultiSelection()
	{
		// An unset boolean input reads as false, whatever default initializeBuilderInputs would
		// have written.
		return builderInputs.getBoolean (BuilderStaticValues.MultiSelection, false);
	}
	
	/**
	 * Choose whether the user can select only a single username or group name from the resulting list or multiple usernames and group names from the resulting list.
	 * 
	 */	
	public void setMultiSelection (boolean value)
	{
		setBooleanInput (BuilderStaticValues.MultiSelection, value);
	}

	/**
	 * Choose between TextField or List.  Selecting "TextField" causes the user to only type in a username or group to be added.  Choosing "List" returns a list of usernames or groups upon clicking the Search button.
	 * 
	 */	
	public String getControlType()
	{
		return builderInputs.getString (BuilderStaticValues.ControlType, null);
	}
	
	/**
	 * Choose between TextField or List.  Selecting "TextField" causes the user to only type in a username or group to be added.  Choosing "List" returns a list of usernames or groups upon clicking the Search button.
	 * 
	 */	
	public void setControlType (String value)
	{
		setStringInput (BuilderStaticValues.ControlType, value);
	}

	/**
	 * Default username or group to be used in the TextField mode.
	 * 
	 */	
	@Override
	public String getValue()
	{
		return builderInputs.getString (BuilderStaticValues.Value, null);
	}
	
	/**
	 * Default username or group to be used in the TextField mode.
	 * 
	 */	
	@Override
	public void setValue (String value)
	{
		setStringInput (BuilderStaticValues.Value, value);
	}

	/**
	 * Fully-qualified name of the standard page variable to use as the value key for the options list when a list control is returned to the page.
	 * 
	 */	
	public String getValueKey()
	{
		return builderInputs.getString (BuilderStaticValues.ValueKey, null);
	}
	
	/**
	 * Fully-qualified name of the standard page variable to use as the value key for the options list when a list control is returned to the page.
	 * 
	 */	
	public void setValueKey (String value)
	{
		setStringInput (BuilderStaticValues.ValueKey, value);
	}

	/**
	 * Fully-qualified name of the standard page variable to use as the text key for the options list when a list control is returned to the page.
	 * 
	 */	
	public String getTextKey()
	{
		return builderInputs.getString (BuilderStaticValues.TextKey, null);
	}
	
	/**
	 * Fully-qualified name of the standard page variable to use as the text key for the options list when a list control is returned to the page.
	 * 
	 */	
	public void setTextKey (String value)
	{
		setStringInput (BuilderStaticValues.TextKey, value);
	}

	/**
	 * Remove duplicate values within the list control.
	 * 
	 */	
	public boolean getRemoveDuplicateOptions()
	{
		return builderInputs.getBoolean (BuilderStaticValues.RemoveDuplicateOptions, false);
	}
	
	/**
	 * Remove duplicate values within the list control.
	 * 
	 */	
	public void setRemoveDuplicateOptions (boolean value)
	{
		setBooleanInput (BuilderStaticValues.RemoveDuplicateOptions, value);
	}

	/**
	 * A character to append to the end of each username or group that is selected when in MULTI SELECTION mode.  Most commonly, this may be a comma  ",".
	 * 
	 */	
	public String getMultiResultDelimiter()
	{
		// Null when unset. initializeBuilderInputs sets ",", so a freshly initialized call
		// separates selections with a comma.
		return builderInputs.getString (BuilderStaticValues.MultiResultDelimiter, null);
	}
	
	/**
	 * A character to append to the end of each username or group that is selected when in MULTI SELECTION mode.  Most commonly, this may be a comma  ",".
	 * 
	 */	
	public void setMultiResultDelimiter (String value)
	{
		setStringInput (BuilderStaticValues.MultiResultDelimiter, value);
	}

	/**
	 * Number of rows in the list box.
	 * 
	 */	
	public String getListSize()
	{
		// The row count is kept as a string, for example "10", and is not parsed here. A
		// non-numeric value is stored exactly as given.
		return builderInputs.getString (BuilderStaticValues.ListSize, null);
	}
	
	/**
	 * Number of rows in the list box.
	 * 
	 */	
	public void setListSize (String value)
	{
		setStringInput (BuilderStaticValues.ListSize, value);
	}

	/**
	 * Name of the Lookup Table builder instance which will be used to programmatically retrieve SETs of directory system items such as Groups.
	 * 
	 */	
	public String getLookupTable()
	{
		return builderInputs.getString (BuilderStaticValues.LookupTable, null);
	}
	
	/**
	 * Name of the Lookup Table builder instance which will be used to programmatically retrieve SETs of directory system items such as Groups.
	 * 
	 */	
	public void setLookupTable (String value)
	{
		setStringInput (BuilderStaticValues.LookupTable, value);
	}

	/**
	 * Fully-qualified name of a page variable (i.e. the name of a REPEATING GROUP) that can be used to specify options.
	 * 
	 */	
	public String getOptions()
	{
		return builderInputs.getString (BuilderStaticValues.Options, null);
	}
	
	/**
	 * Fully-qualified name of a page variable (i.e. the name of a REPEATING GROUP) that can be used to specify options.
	 * 
	 */	
	public void setOptions (String value)
	{
		setStringInput (BuilderStaticValues.Options, value);
	}

	/**
	 * Require email addresses when users or groups are added to the TextField control.
	 * 
	 */	
	public boolean getRequireEmail()
	{
		return builderInputs.getBoolean (BuilderStaticValues.RequireEmail, false);
	}
	
	/**
	 * Require email addresses when users or groups are added to the TextField control.
	 * 
	 */	
	public void setRequireEmail (boolean value)
	{
		setBooleanInput (BuilderStaticValues.RequireEmail, value);
	}

	/**
	 * Which entries the directory search covers: all, people only or groups only.
	 * 
	 */	
	public String getSearchScope()
	{
		return builderInputs.getString (BuilderStaticValues.SearchScope, null);
	}
	
	/**
	 * Which entries the directory search covers: all, people only or groups only.
	 * 
	 */	
	public void setSearchScope (String value)
	{
		setStringInput (BuilderStaticValues.SearchScope, value);
	}

	/**
	 * Return name, distinguished name (DN), or WMM ID for the display value of the selected tree items.
	 * 
	 */	
	public String getReturnValueType()
	{
		return builderInputs.getString (BuilderStaticValues.ReturnValueType, null);
	}
	
	/**
	 * Return name, distinguished name (DN), or WMM ID for the display value of the selected tree items.
	 * 
	 */	
	public void setReturnValueType (String value)
	{
		setStringInput (BuilderStaticValues.ReturnValueType, value);
	}

	/**
	 * You can register multiple directories by separating directory search identifiers with commas.
	 * 
	 */	
	public String getDirectories()
	{
		return builderInputs.getString (BuilderStaticValues.Directories, null);
	}
	
	/**
	 * You can register multiple directories by separating directory search identifiers with commas.
	 * 
	 */	
	public void setDirectories (String value)
	{
		setStringInput (BuilderStaticValues.Directories, value);
	}

	/**
	 * The HTML page that the builder links to when a search is requested.  Note, this page MUST have the same name as an HTML file in the "html" folder.  If you intend to tie in other directories apart from WMM, such as PersonalAddressBook or InstantMessaging, you'll need to modify the HTML page you use here accordingly.
	 * 
	 */	
	public String getHTMLPage()
	{
		return builderInputs.getString (BuilderStaticValues.HTMLPage, null);
	}
	
	/**
	 * The HTML page that the builder links to when a search is requested.  Note, this page MUST have the same name as an HTML file in the "html" folder.  If you intend to tie in other directories apart from WMM, such as PersonalAddressBook or InstantMessaging, you'll need to modify the HTML page you use here accordingly.
	 * 
	 */	
	public void setHTMLPage (String value)
	{
		setStringInput (BuilderStaticValues.HTMLPage, value);
	}


    // Constructor
	public PeoplePicker(BuilderCall parent, GenContext gc)
	{
		// Binds this wrapper to the PeoplePickerBuilder definition id. Every input read or written
		// below belongs to that builder call.
		super(parent, gc, BuilderStaticValues.BuilderDefId);

		// Empty array, so none of the inputs is marked required.
		setRequiredInputNames(new String[] {});
	}

	/**
	 * Seeds defaults through the normal setters, so they are stored under the same names the
	 * getters read.
	 */
	@Override
	public void initializeBuilderInputs()
	{
		setImage("/factory/images/peoplepicker/Search.gif");
		setSearchImage_AltText("Search users and groups");
		setRemoveBtnImage("/factory/images/peoplepicker/Delete.gif");
		setRemoveImage_AltText("Clear selected users and groups");
		setMultiSelection(false);
		// Same string as CTVAL_list. The TextField mode needs CTVAL_textfield instead.
		setControlType("list");
		setRemoveDuplicateOptions(false);
		setMultiResultDelimiter(",");
		setListSize("10");
		// Email is required by default, although getRequireEmail returns false for an unset input.
		setRequireEmail(true);
		setSearchScope("all");
		setReturnValueType("name");
		// One directory by default. More DirectoriesVAL identifiers can be appended with commas.
		setDirectories("WMM");
		setHTMLPage("/factory/pages/directory_search.html");
	}

}
