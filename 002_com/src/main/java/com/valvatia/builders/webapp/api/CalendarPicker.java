/*
 * Wraps the calendar picker builder definition as typed properties over the inherited
 * builderInputs store. Unlike Button and CheckBoxGroup, the class also implements
 * PageElementBuilderAPI. Getters read by name and setters write through the inherited helper that
 * fits the property's type. Only SingleClick is boolean and only PageLocation is Object; all the
 * others are strings. After construction, initializeBuilderInputs fills in the button style,
 * image, date format, theme, style sheet and language.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class CalendarPicker
	extends com.valvatia.builders.BaseBuilderAPI
	implements com.valvatia.builders.PageElementBuilderAPI
{

	/**
	 * Each constant names an input. The prefixed constants below each input give the values it
	 * accepts.
	 */
	public interface BuilderStaticValues {
		
		public static final String BuilderDefId = "com.valvatia.builders.webapp.CalendarPickerBuilder";
		

		public static final String Name = "Name";
		
		public static final String PageLocation = "PageLocation";
		
		public static final String ButtonType = "ButtonType";
		/**
		 * Values for ButtonType. initializeBuilderInputs picks "Text", and it also sets a
		 * ButtonImage path, so both are filled in from the start.
		 */
		public static final String BTVAL_Text = "Text";
		public static final String BTVAL_Image = "Image";
		
		public static final String Label = "Label";
		
		public static final String ButtonImage = "ButtonImage";
		
		public static final String ButtonHoverImage = "ButtonHoverImage";
		
		public static final String ButtonPressedImage = "ButtonPressedImage";
		
		public static final String ImageAltText = "ImageAltText";
		
		public static final String ImageAlignment = "ImageAlignment";
		/**
		 * Values for ImageAlignment. The default written is "middle".
		 */
		public static final String IAVAL_middle = "middle";
		public static final String IAVAL_top = "top";
		public static final String IAVAL_bottom = "bottom";
		
		public static final String ButtonStyleClass = "ButtonStyleClass";
		
		public static final String Format = "Format";
		
		public static final String Theme = "Theme";
		/**
		 * The constant names drop the hyphens that the stored values keep. For example,
		 * ThemeVAL_win2kcold1 holds "win2k-cold-1", so compare values against the constants and
		 * not against the constant names.
		 */
		public static final String ThemeVAL_calendarsystem = "calendar-system";
		public static final String ThemeVAL_blue = "blue";
		public static final String ThemeVAL_blue2 = "blue2";
		public static final String ThemeVAL_brown = "brown";
		public static final String ThemeVAL_green = "green";
		public static final String ThemeVAL_win2k1 = "win2k-1";
		public static final String ThemeVAL_win2k2 = "win2k-2";
		public static final String ThemeVAL_win2kcold1 = "win2k-cold-1";
		public static final String ThemeVAL_win2kcold2 = "win2k-cold-2";
		
		public static final String SingleClick = "SingleClick";
		
		public static final String Size = "Size";
		
		public static final String Maxlength = "Maxlength";
		
		/**
		 * This builder keeps HtmlAttributes as a plain string, while Button keeps its
		 * HTMLAttributes as IXml.
		 */
		public static final String HtmlAttributes = "HtmlAttributes";
		
		public static final String LocalizedResource = "LocalizedResource";
		
		public static final String Value = "Value";
		
		public static final String CalendarStyleSheet = "CalendarStyleSheet";
		
		public static final String DefaultLanguage = "DefaultLanguage";
		
		public static final String HorizontalOrientation = "HorizontalOrientation";
	}
	
	public java.lang.String getName()
	{
		
		return
			builderInputs.getString("Name", null);
		
		
	}
	public void setName(java.lang.String value)
	{
		
		setStringInput("Name", value);
	}
	/**
	 * PageLocation is typed Object and goes through getObject and setObjectInput, so no type is
	 * checked at compile time.
	 */
	public java.lang.Object getPageLocation()
	{
		
		return
			builderInputs.getObject("PageLocation", null);
		
		
	}
	public void setPageLocation(java.lang.Object value)
	{
		
		setObjectInput("PageLocation", value);
	}
	public java.lang.String getButtonType()
	{
		
		return
			builderInputs.getString("ButtonType", null);
		
		
	}
	public void setButtonType(java.lang.String value)
	{
		
		setStringInput("ButtonType", value);
	}
	public java.lang.String getLabel()
	{
		
		return
			builderInputs.getString("Label", null);
		
		
	}
	public void setLabel(java.lang.String value)
	{
		
		setStringInput("Label", value);
	}
	public java.lang.String getButtonImage()
	{
		
		return
			builderInputs.getString("ButtonImage", null);
		
		
	}
	public void setButtonImage(java.lang.String value)
	{
		
		setStringInput("ButtonImage", value);
	}
	public java.lang.String getButtonHoverImage()
	{
		
		return
			builderInputs.getString("ButtonHoverImage", null);
		
		
	}
	public void setButtonHoverImage(java.lang.String value)
	{
		
		setStringInput("ButtonHoverImage", value);
	}
	public java.lang.String getButtonPressedImage()
	{
		
		return
			builderInputs.getString("ButtonPressedImage", null);
		
		
	}
	public void setButtonPressedImage(java.lang.String value)
	{
		
		setStringInput("ButtonPressedImage", value);
	}
	public java.lang.String getImageAltText()
	{
		
		return
			builderInputs.getString("ImageAltText", null);
		
		
	}
	public void setImageAltText(java.lang.String value)
	{
		
		setStringInput("ImageAltText", value);
	}
	public java.lang.String getImageAlignment()
	{
		
		return
			builderInputs.getString("ImageAlignment", null);
		
		
	}
	public void setImageAlignment(java.lang.String value)
	{
		
		setStringInput("ImageAlignment", value);
	}
	public java.lang.String getButtonStyleClass()
	{
		
		return
			builderInputs.getString("ButtonStyleClass", null);
		
		
	}
	public void setButtonStyleClass(java.lang.String value)
	{
		
		setStringInput("ButtonStyleClass", value);
	}
	public java.lang.String getFormat()
	{
		
		return
			builderInputs.getString("Format", null);
		
		
	}
	public void setFormat(java.lang.String value)
	{
		
		setStringInput("Format", value);
	}
	public java.lang.String getTheme()
	{
		
		return
			builderInputs.getString("Theme", null);
		
		
	}
	public void setTheme(java.lang.String value)
	{
		
		setStringInput("Theme", value);
	}
	/**
	 * SingleClick is the only boolean input here. Its getter falls back to false, but
	 * initializeBuilderInputs writes true.
	 */
	public boolean getSingleClick()
	{
		
		return
			builderInputs.getBoolean("SingleClick", false);
		
		
	}
	public void setSingleClick(boolean value)
	{
		
		setBooleanInput("SingleClick", value);
	}
	/**
	 * Size and Maxlength are held as strings, so a caller passes text such as "10" rather than an
	 * int.
	 */
	public java.lang.String getSize()
	{
		
		return
			builderInputs.getString("Size", null);
		
		
	}
	public void setSize(java.lang.String value)
	{
		
		setStringInput("Size", value);
	}
	public java.lang.String getMaxlength()
	{
		
		return
			builderInputs.getString("Maxlength", null);
		
		
	}
	public void setMaxlength(java.lang.String value)
	{
		
		setStringInput("Maxlength", value);
	}
	public java.lang.String getHtmlAttributes()
	{
		
		return
			builderInputs.getString("HtmlAttributes", null);
		
		
	}
	public void setHtmlAttributes(java.lang.String value)
	{
		
		setStringInput("HtmlAttributes", value);
	}
	public java.lang.String getLocalizedResource()
	{
		
		return
			builderInputs.getString("LocalizedResource", null);
		
		
	}
	public void setLocalizedResource(java.lang.String value)
	{
		
		setStringInput("LocalizedResource", value);
	}
	public java.lang.String getValue()
	{
		
		return
			builderInputs.getString("Value", null);
		
		
	}
	public void setValue(java.lang.String value)
	{
		
		setStringInput("Value", value);
	}
	public java.lang.String getCalendarStyleSheet()
	{
		
		return
			builderInputs.getString("CalendarStyleSheet", null);
		
		
	}
	public void setCalendarStyleSheet(java.lang.String value)
	{
		
		setStringInput("CalendarStyleSheet", value);
	}
	public java.lang.String getDefaultLanguage()
	{
		
		return
			builderInputs.getString("DefaultLanguage", null);
		
		
	}
	public void setDefaultLanguage(java.lang.String value)
	{
		
		setStringInput("DefaultLanguage", value);
	}
	public java.lang.String getHorizontalOrientation()
	{
		
		return
			builderInputs.getString("HorizontalOrientation", null);
		
		
	}
	public void setHorizontalOrientation(java.lang.String value)
	{
		
		setStringInput("HorizontalOrientation", value);
	}
	/**
	 * The constructor writes no input values. The defaults come only from initializeBuilderInputs.
	 */
	public CalendarPicker(BuilderCall parent, GenContext gc)
	{
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		
		// The array is empty, so no input is registered as required.
		setRequiredInputNames(new String[]{
			
		});
		
	
	}
	
	/**
	 * Writes nine defaults through the public setters. Name, PageLocation, the hover and pressed
	 * images, ImageAltText, ButtonStyleClass, Size, Maxlength, HtmlAttributes, LocalizedResource,
	 * Value and HorizontalOrientation are left unset.
	 */
	public void initializeBuilderInputs()
	{
		
		// "Text" matches BTVAL_Text.
		setButtonType("Text");
		
		// With ButtonType "Text", this label of three dots is the button text.
		setLabel("...");
		
		setButtonImage("/factory/images/calendar/calendar_picker.gif");
		
		setImageAlignment("middle");
		
		setFormat("M/d/yy");
		
		// "blue" matches ThemeVAL_blue.
		setTheme("blue");
		
		setSingleClick(true);
		
		// This is an application-relative path stored as a plain string, in the same way as the
		// ButtonImage default.
		setCalendarStyleSheet("/factory/clientjavascript/wclCalendar/css/WclBaseSkinCSS.css");
		
		setDefaultLanguage("en");
		
	}
}
