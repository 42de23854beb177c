package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Typed wrapper over the inputs of one StatusIndicator builder call. The literal keys in the
 * accessors must match the BuilderStaticValues constants exactly.
 */
public class StatusIndicator
	extends BaseBuilderAPI
{
	/**
	 * Keys, plus the allowed values nested under them. Table inputs such as Status_Options_Style
	 * list their column names as VAL_ constants, and the column's own choices are indented one
	 * level further.
	 */
	public interface BuilderStaticValues
	{
		public static final String BuilderDefId = "com.valvatia.builders.webapp.StatusIndicator";

		public static final String	Name = "Name";

		public static final String	Field = "Field";

		public static final String	Type_Of_Indicator = "Type_Of_Indicator";
			public static final String	TOIVAL_StyleFormatting = "StyleFormatting";
			public static final String	TOIVAL_ImageIndicator = "ImageIndicator";
			public static final String	TOIVAL_TextIndicator = "TextIndicator";
		public static final String	Style_Application = "Style_Application";
			public static final String	SAVAL_text = "text";
			public static final String	SAVAL_background = "background";
			public static final String	SAVAL_tablerow = "tablerow";
		public static final String	Image_Location = "Image_Location";
			/**
			 * ILVAL_ and TLVAL_ share the strings "existing" and "new". They are equal by value
			 * but belong to Image_Location and Text_Location respectively.
			 */
			public static final String	ILVAL_existing = "existing";
			public static final String	ILVAL_new = "new";
		public static final String	Text_Location = "Text_Location";
			public static final String	TLVAL_existing = "existing";
			public static final String	TLVAL_new = "new";
		public static final String	Image_Column = "Image_Column";

		public static final String	Image_Placement = "Image_Placement";
			public static final String	IPVAL_Rename = "Rename";
			public static final String	IPVAL_Before = "Before";
			public static final String	IPVAL_After = "After";
		public static final String	New_Column_Name = "New_Column_Name";

		public static final String	Column_Placement = "Column_Placement";
			public static final String	CPVAL_First = "First";
			public static final String	CPVAL_Last = "Last";
		public static final String	Status_Options_Style = "Status_Options_Style";
			public static final String	SOSVAL_Status = "Status";
			public static final String	SOSVAL_Description = "Description";
			public static final String	SOSVAL_Stylesheet = "Stylesheet";
			public static final String	SOSVAL_Color = "Color";
				/**
				 * These are values for the Color column of a Status_Options_Style row, not input
				 * keys. The same nine colours repeat as SOTVAL_Color_* for the text table.
				 */
				public static final String	SOSVAL_Color_Red = "Red";
				public static final String	SOSVAL_Color_Blue = "Blue";
				public static final String	SOSVAL_Color_Green = "Green";
				public static final String	SOSVAL_Color_Yellow = "Yellow";
				public static final String	SOSVAL_Color_White = "White";
				public static final String	SOSVAL_Color_Black = "Black";
				public static final String	SOSVAL_Color_Pink = "Pink";
				public static final String	SOSVAL_Color_Turquoise = "Turquoise";
				public static final String	SOSVAL_Color_Orange = "Orange";
		public static final String	Status_Options_Image = "Status_Options_Image";
			public static final String	SOIVAL_Status = "Status";
			public static final String	SOIVAL_Description = "Description";
			public static final String	SOIVAL_Image = "Image";
			public static final String	SOIVAL_Width = "Width";
			public static final String	SOIVAL_Height = "Height";
		public static final String	Status_Options_Text = "Status_Options_Text";
			public static final String	SOTVAL_Status = "Status";
			public static final String	SOTVAL_Description = "Description";
			public static final String	SOTVAL_Text = "Text";
			public static final String	SOTVAL_Stylesheet = "Stylesheet";
			public static final String	SOTVAL_Color = "Color";
				public static final String	SOTVAL_Color_Red = "Red";
				public static final String	SOTVAL_Color_Blue = "Blue";
				public static final String	SOTVAL_Color_Green = "Green";
				public static final String	SOTVAL_Color_Yellow = "Yellow";
				public static final String	SOTVAL_Color_White = "White";
				public static final String	SOTVAL_Color_Black = "Black";
				public static final String	SOTVAL_Color_Pink = "Pink";
				public static final String	SOTVAL_Color_Turquoise = "Turquoise";
				public static final String	SOTVAL_Color_Orange = "Orange";
		public static final String	Indicator_Logic = "Indicator_Logic";
			public static final String	Indicator_LogicVAL_matchAValue = "matchAValue";
			public static final String	Indicator_LogicVAL_thresholds = "thresholds";
			public static final String	Indicator_LogicVAL_custom = "custom";
			public static final String	Indicator_LogicVAL_otherIndicator = "otherIndicator";
		/**
		 * The key is spelled "Comparision_Value". Stored inputs are found by this exact string, so
		 * correcting the spelling in one place only would break lookups.
		 */
		public static final String	Comparision_Value = "Comparision_Value";
			public static final String	CVVAL_selectedField = "selectedField";
			public static final String	CVVAL_other = "other";
		public static final String	Reference = "Reference";

		public static final String	Thresholds = "Thresholds";
			public static final String	ThresholdsVAL_Status = "Status";
			public static final String	ThresholdsVAL_Comparison = "Comparison";
			public static final String	ThresholdsVAL_Value = "Value";
			/**
			 * A value of the Thresholds Comparison column, here the operator "<", rather than a
			 * column name.
			 */
			public static final String	ThresholdsVAL_Comparison_ = "<";
		public static final String	Evaluation_Action = "Evaluation_Action";

		public static final String	InputMappings = "InputMappings";
			public static final String	IMVAL_Name = "Name";
			public static final String	IMVAL_Value = "Value";
		public static final String	Indicator_To_Use = "Indicator_To_Use";

		public static final String	Default_Status = "Default_Status";

		public static final String	Custom_Tag_Name = "Custom_Tag_Name";

	}
	/**
	 * Name  : The name of your indicator.
	 */
	public String getName()
	{
		return builderInputs.getString("Name", null);
	}
	public void setName(String value)
	{
		setStringInput("Name", value);
	}

	/**
	 * Matching Column Value  : The name of the database field that will be used to determine the status.
	 */
	public String getField()
	{
		return builderInputs.getString("Field", null);
	}
	public void setField(String value)
	{
		setStringInput("Field", value);
	}

	/**
	 * Indicator Type  : Whether the indication will be represented by changing the style of the containing (row) column, displaying an image, or adding text.
	 */
	public String getType_Of_Indicator()
	{
		return builderInputs.getString("Type_Of_Indicator", null);
	}
	public void setType_Of_Indicator(String value)
	{
		setStringInput("Type_Of_Indicator", value);
	}

	/**
	 * Style Application  : The style application is the rows and columns that will be altered if the indication is triggered.
	 */
	public String getStyle_Application()
	{
		return builderInputs.getString("Style_Application", null);
	}
	public void setStyle_Application(String value)
	{
		setStringInput("Style_Application", value);
	}

	/**
	 * Image Location  : Is the specified image one of the page variables or will a static path be used.
	 */
	public String getImage_Location()
	{
		return builderInputs.getString("Image_Location", null);
	}
	public void setImage_Location(String value)
	{
		setStringInput("Image_Location", value);
	}

	/**
	 * Text Location  : Is the specified text one of the page variables or will a value be used.
	 */
	public String getText_Location()
	{
		return builderInputs.getString("Text_Location", null);
	}
	public void setText_Location(String value)
	{
		setStringInput("Text_Location", value);
	}

	/**
	 * Image Column Variable  : The variable that will trigger the indicator. The binding value will be used as the value to trigger the display of an image.
	 */
	public String getImage_Column()
	{
		return builderInputs.getString("Image_Column", null);
	}
	public void setImage_Column(String value)
	{
		setStringInput("Image_Column", value);
	}

	/**
	 * Image Column Placement  : This option is relevant if the data will be added as a new column.
	 */
	public String getImage_Placement()
	{
		return builderInputs.getString("Image_Placement", null);
	}
	public void setImage_Placement(String value)
	{
		setStringInput("Image_Placement", value);
	}

	/**
	 * New Column
	 */
	public String getNew_Column_Name()
	{
		return builderInputs.getString("New_Column_Name", null);
	}
	public void setNew_Column_Name(String value)
	{
		setStringInput("New_Column_Name", value);
	}

	public String getColumn_Placement()
	{
		return builderInputs.getString("Column_Placement", null);
	}
	public void setColumn_Placement(String value)
	{
		setStringInput("Column_Placement", value);
	}

	/**
	 * Status Options - Style  : These options are only relevant if the indicator is applied to the row column. Each status has a status, a description and a style.
	 */
	public IXml getStatus_Options_Style()
	{
		// XML table getters pass null as the fallback. A call with no rows entered returns null,
		// so check before reading rows.
		return builderInputs.getXml("Status_Options_Style", null);
	}
	public void setStatus_Options_Style(IXml value)
	{
		setXmlInput("Status_Options_Style", value);
	}

	/**
	 * Status Options - Image  : These options are only relevant if the indicator is applied to the row column. Each status has a image, description, status indicator and pixel sizes.
	 */
	public IXml getStatus_Options_Image()
	{
		return builderInputs.getXml("Status_Options_Image", null);
	}
	public void setStatus_Options_Image(IXml value)
	{
		setXmlInput("Status_Options_Image", value);
	}

	/**
	 * Status Options - Text  : These options are only relevant if the indicator is applied to the row column. Each status has a text and description.
	 */
	public IXml getStatus_Options_Text()
	{
		return builderInputs.getXml("Status_Options_Text", null);
	}
	public void setStatus_Options_Text(IXml value)
	{
		setXmlInput("Status_Options_Text", value);
	}

	/**
	 * Indicator Logic  : Choose this way to determine a status if you wish to use a matching value, a set of matching threshold values or start with an existing indicator.
	 */
	public String getIndicator_Logic()
	{
		return builderInputs.getString("Indicator_Logic", null);
	}
	public void setIndicator_Logic(String value)
	{
		setStringInput("Indicator_Logic", value);
	}

	/**
	 * Comparision_Value  : The value to be compared to either field value or an entered value.
	 */
	public String getComparision_Value()
	{
		return builderInputs.getString("Comparision_Value", null);
	}
	public void setComparision_Value(String value)
	{
		setStringInput("Comparision_Value", value);
	}

	public String getReference()
	{
		return builderInputs.getString("Reference", null);
	}
	public void setReference(String value)
	{
		setStringInput("Reference", value);
	}

	/**
	 * Thresholds  : This option is only relevant if &quot;Thresholds&quot; is selected for indicator logic.
	 */
	public IXml getThresholds()
	{
		return builderInputs.getXml("Thresholds", null);
	}
	public void setThresholds(IXml value)
	{
		setXmlInput("Thresholds", value);
	}

	public String getEvaluation_Action()
	{
		return builderInputs.getString("Evaluation_Action", null);
	}
	public void setEvaluation_Action(String value)
	{
		setStringInput("Evaluation_Action", value);
	}

	/**
	 * Input Mappings  : This option is only relevant when Use Existing Indication is selected.
	 */
	public IXml getInputMappings()
	{
		return builderInputs.getXml("InputMappings", null);
	}
	public void setInputMappings(IXml value)
	{
		setXmlInput("InputMappings", value);
	}

	/**
	 * Indicator to Use  : If an existing indicator is selected, you can enter values for that indicator&#x27;s inputs
	 */
	public String getIndicator_To_Use()
	{
		return builderInputs.getString("Indicator_To_Use", null);
	}
	public void setIndicator_To_Use(String value)
	{
		setStringInput("Indicator_To_Use", value);
	}

	public String getDefault_Status()
	{
		return builderInputs.getString("Default_Status", null);
	}
	public void setDefault_Status(String value)
	{
		setStringInput("Default_Status", value);
	}

	/**
	 * Custom Tag Name
	 */
	public String getCustom_Tag_Name()
	{
		return builderInputs.getString("Custom_Tag_Name", null);
	}
	public void setCustom_Tag_Name(String value)
	{
		setStringInput("Custom_Tag_Name", value);
	}


	public StatusIndicator(BuilderCall parent, GenContext gc)
	{
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		// No input is listed as required.
		setRequiredInputNames(new String[] {
		});

	}


	/**
	 * Each default below is the first value listed for its input. For example, Type_Of_Indicator
	 * starts as StyleFormatting and Indicator_Logic as matchAValue. Inputs not set here, such as
	 * Field and the status tables, start empty and read as null.
	 */
	public void initializeBuilderInputs()
	{
		// Add defaults
		setType_Of_Indicator(BuilderStaticValues.TOIVAL_StyleFormatting);
		setStyle_Application(BuilderStaticValues.SAVAL_text);
		setImage_Location(BuilderStaticValues.ILVAL_existing);
		setText_Location(BuilderStaticValues.TLVAL_existing);
		setImage_Placement(BuilderStaticValues.IPVAL_Rename);
		setColumn_Placement(BuilderStaticValues.CPVAL_First);
		setIndicator_Logic(BuilderStaticValues.Indicator_LogicVAL_matchAValue);
		setComparision_Value(BuilderStaticValues.CVVAL_selectedField);
	}

}
