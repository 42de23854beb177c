package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Typed wrapper over the Print Page Contents builder inputs. Each accessor maps to one entry in
 * BuilderStaticValues.
 */
public class PrintPageContents extends BaseBuilderAPI
{
    public interface BuilderStaticValues
    {
        String BuilderDefId = "com.valvatia.builders.webapp.PrintPageContents";

		String Name = "Name";													//Java Rep:'string' 	
		String SourcePage = "SourcePage";										//Java Rep:'string' 	
		String SourceElement = "SourceElement";									//Java Rep:'string' 	
		String AddPrintControl = "AddPrintControl";								//Java Rep:'string' 	
		/**
		 * Allowed values for AddPrintControl. With None, the page author must add the print
		 * control by hand.
		 */
		String APCVAL_ImageButton = "ImageButton";								//Java Rep:'string'  APCVAL 
		String APCVAL_Button = "Button";										//Java Rep:'string'  APCVAL 
		String APCVAL_Link = "Link";											//Java Rep:'string'  APCVAL 
		String APCVAL_None = "None";											//Java Rep:'string'  APCVAL 
		String CoordinatorMessage = "CoordinatorMessage";						//Java Rep:'string' 	
		String PrintButtonLocation = "PrintButtonLocation";						//Java Rep:'object' 	
		String PrintButtonLabel = "PrintButtonLabel";							//Java Rep:'string' 	
		String Image = "Image";													//Java Rep:'string' 	
		String ImageAltText = "ImageAltText";									//Java Rep:'string' 	
		String CloseWindow = "CloseWindow";										//Java Rep:'boolean' 	
		String DisableLinksButtons = "DisableLinksButtons";						//Java Rep:'boolean' 	
		String PopupWidth = "PopupWidth";										//Java Rep:'string' 	
		String PopupHeight = "PopupHeight";										//Java Rep:'string' 	
		String GeneratedJSFunction = "GeneratedJSFunction";						//Java Rep:'string' 	
	
	}

	/**
	 * The name you choose for this Print Page Contents builder.  It will be used to uniquely identify the functions that are created from this builder when multiple Print Page Contents builders exist on a page.
	 * 
	 */	
	public String getName()
	{
		return builderInputs.getString (BuilderStaticValues.Name, null);
	}
	
	/**
	 * The name you choose for this Print Page Contents builder.  It will be used to uniquely identify the functions that are created from this builder when multiple Print Page Contents builders exist on a page.
	 * 
	 */	
	public void setName (String value)
	{
		setStringInput (BuilderStaticValues.Name, value);
	}

	/**
	 * (LEAVE EMPTY if using a div tag) The name of the page that contains the HTML element you wish to be printed.  NOTE: This field serves no purpose unless you are printing the HTML contents of a page that is NOT being emitted by the Print Page Contents builder on the page.
	 * 
	 */	
	public String getSourcePage()
	{
		return builderInputs.getString (BuilderStaticValues.SourcePage, null);
	}
	
	/**
	 * (LEAVE EMPTY if using a div tag) The name of the page that contains the HTML element you wish to be printed.  NOTE: This field serves no purpose unless you are printing the HTML contents of a page that is NOT being emitted by the Print Page Contents builder on the page.
	 * 
	 */	
	public void setSourcePage (String value)
	{
		setStringInput (BuilderStaticValues.SourcePage, value);
	}

	/**
	 * id of HTML element whose content is to be printed.  Generally this can be the ID of any element on the page, except for when the element is a LINK HTML element which can only be specified via the DIV element ID.  In this case you should specify the ID of the enclosing DIV element!  A recommended technique is to ENABLE the AddPrintControl option -- this will allow the system to assign the IDs at runtime.
	 * 
	 */	
	public String getSourceElement()
	{
		return builderInputs.getString (BuilderStaticValues.SourceElement, null);
	}
	
	/**
	 * id of HTML element whose content is to be printed.  Generally this can be the ID of any element on the page, except for when the element is a LINK HTML element which can only be specified via the DIV element ID.  In this case you should specify the ID of the enclosing DIV element!  A recommended technique is to ENABLE the AddPrintControl option -- this will allow the system to assign the IDs at runtime.
	 * 
	 */	
	public void setSourceElement (String value)
	{
		setStringInput (BuilderStaticValues.SourceElement, value);
	}

	/**
	 * If ENABLED Causes the Builder to add a print-control element to the contents of the source Page element. Types can be Button, Link or ImageButton. When using the Source Page, make sure that you use the DIV element ID, and that you ENABLE this parameter in order to automatically render a print control on the source page. If the value is "None" then you must manually add the button, link, or whatever to the source page. If there is a problem with this Builder failing to produce a print control button or link on the source page, then try first switching this parameter and see if it works.
	 * 
	 */	
	public String getAddPrintControl()
	{
		return builderInputs.getString (BuilderStaticValues.AddPrintControl, null);
	}
	
	/**
	 * If ENABLED Causes the Builder to add a print-control element to the contents of the source Page element. Types can be Button, Link or ImageButton. When using the Source Page, make sure that you use the DIV element ID, and that you ENABLE this parameter in order to automatically render a print control on the source page. If the value is "None" then you must manually add the button, link, or whatever to the source page. If there is a problem with this Builder failing to produce a print control button or link on the source page, then try first switching this parameter and see if it works.
	 * 
	 */	
	public void setAddPrintControl (String value)
	{
		setStringInput (BuilderStaticValues.AddPrintControl, value);
	}

	/**
	 * Builder to jump to.
	 * 
	 */	
	public Object getPrintButtonLocation()
	{
		return builderInputs.getObject (BuilderStaticValues.PrintButtonLocation, null);
	}
	
	/**
	 * Builder to jump to.
	 * 
	 */	
	public void setPrintButtonLocation (Object value)
	{
		setObjectInput (BuilderStaticValues.PrintButtonLocation, value);
	}

	/**
	 * Label of hyperlink or button to print selected HTML content.  Defaults to "Print" if nothing is passed.
	 * 
	 */	
	public String getPrintButtonLabel()
	{
		// Null when unset. This getter does not apply the "Print" fallback, so callers still see
		// null.
		return builderInputs.getString (BuilderStaticValues.PrintButtonLabel, null);
	}
	
	/**
	 * Label of hyperlink or button to print selected HTML content.  Defaults to "Print" if nothing is passed.
	 * 
	 */	
	public void setPrintButtonLabel (String value)
	{
		setStringInput (BuilderStaticValues.PrintButtonLabel, value);
	}

	/**
	 * Image to display on the print button.  This only applies to the Image Button mode for the AddPrintControl field.
	 * 
	 */	
	public String getImage()
	{
		// Only meaningful with APCVAL_ImageButton, which is also the default AddPrintControl.
		return builderInputs.getString (BuilderStaticValues.Image, null);
	}
	
	/**
	 * Image to display on the print button.  This only applies to the Image Button mode for the AddPrintControl field.
	 * 
	 */	
	public void setImage (String value)
	{
		setStringInput (BuilderStaticValues.Image, value);
	}

	/**
	 * Optional alternate text for the image.
	 * 
	 */	
	public String getImageAltText()
	{
		return builderInputs.getString (BuilderStaticValues.ImageAltText, null);
	}
	
	/**
	 * Optional alternate text for the image.
	 * 
	 */	
	public void setImageAltText (String value)
	{
		setStringInput (BuilderStaticValues.ImageAltText, value);
	}

	/**
	 * When checked, the print window automatically closes after the user has interacted with the print dialog.
	 * 
	 */	
	public boolean getCloseWindow()
	{
		// False when unset, but initializeBuilderInputs writes true.
		return builderInputs.getBoolean (BuilderStaticValues.CloseWindow, false);
	}
	
	/**
	 * When checked, the print window automatically closes after the user has interacted with the print dialog.
	 * 
	 */	
	public void setCloseWindow (boolean value)
	{
		setBooleanInput (BuilderStaticValues.CloseWindow, value);
	}

	/**
	 * Disabling links and buttons will prevent form input elements and anchor tags from retaining their behavior when the source HTML is added to the print page.  
	 * 
	 */	
	public boolean getDisableLinksButtons()
	{
		return builderInputs.getBoolean (BuilderStaticValues.DisableLinksButtons, false);
	}
	
	/**
	 * Disabling links and buttons will prevent form input elements and anchor tags from retaining their behavior when the source HTML is added to the print page.  
	 * 
	 */	
	public void setDisableLinksButtons (boolean value)
	{
		setBooleanInput (BuilderStaticValues.DisableLinksButtons, value);
	}

	/**
	 * The popup window width.
	 * 
	 */	
	public String getPopupWidth()
	{
		// Width and height are strings, for example "600", with no unit or range check here.
		return builderInputs.getString (BuilderStaticValues.PopupWidth, null);
	}
	
	/**
	 * The popup window width.
	 * 
	 */	
	public void setPopupWidth (String value)
	{
		setStringInput (BuilderStaticValues.PopupWidth, value);
	}

	/**
	 * The popup window height.
	 * 
	 */	
	public String getPopupHeight()
	{
		return builderInputs.getString (BuilderStaticValues.PopupHeight, null);
	}
	
	/**
	 * The popup window height.
	 * 
	 */	
	public void setPopupHeight (String value)
	{
		setStringInput (BuilderStaticValues.PopupHeight, value);
	}


    // Constructor
	public PrintPageContents(BuilderCall parent, GenContext gc)
	{
		super(parent, gc, BuilderStaticValues.BuilderDefId);

		// Empty array, so even SourceElement is not marked required here.
		setRequiredInputNames(new String[] {});
	}

	/**
	 * Defaults: an image-button print control, a window that closes after printing, and disabled
	 * links and buttons in the copied HTML. Both booleans differ from the false their getters
	 * return when unset.
	 */
	@Override
	public void initializeBuilderInputs()
	{
		// Same string as APCVAL_ImageButton, so the Image input applies from the start.
		setAddPrintControl("ImageButton");
		setCloseWindow(true);
		setDisableLinksButtons(true);
	}

}
