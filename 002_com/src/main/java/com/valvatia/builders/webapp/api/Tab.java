/*
 * Wraps the inputs of one tab builder call in typed getters and setters, each pair keyed by a
 * constant of BuilderStaticValues. Getters read from the builderInputs inherited from
 * BaseBuilderAPI, and setters go through the base class's typed set methods under the same key, so
 * a setter's value is what the matching getter reads back. Most inputs are strings, but
 * PageLocation is an untyped object, InputMappings an XML element, and the last two flags
 * booleans. The constructor binds the object to its builder call and generation context and marks
 * no input as required.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Typed accessors for the inputs of the tab builder.
 */
public class Tab extends BaseBuilderAPI
{
	/**
	 * Input names of the tab builder; each constant's value equals its own name, and these strings
	 * are the keys every getter and setter below uses, so changing a value changes the key under
	 * which that input is read and written.
	 */
	public interface BuilderStaticValues
	{
		/**
		 * Builder definition ID handed to the base constructor; unlike the other constants it is
		 * not an input name and has no accessor.
		 */
		public static final String BuilderDefId = "com.valvatia.builders.webapp.TabBuilder";
		public static final String Name = "Name";
		public static final String PageLocation = "PageLocation";
		public static final String SourceData = "SourceData";
		public static final String TabIDElement = "TabIDElement";
		public static final String LabelElement = "LabelElement";
		public static final String AltTextElement = "AltTextElement";
		public static final String SelectedTabVariable = "SelectedTabVariable";
		public static final String TabType = "TabType";
		public static final String Orientation = "Orientation";
		public static final String BasePage = "BasePage";
		public static final String ImagePrefix = "ImagePrefix";
		public static final String ImageSuffix = "ImageSuffix";
		public static final String SelectedImageSuffix = "SelectedImageSuffix";
		public static final String HoverImageSuffix = "HoverImageSuffix";
		public static final String TabUnselectedStyle = "TabUnselectedStyle";
		public static final String TabSelectedStyle = "TabSelectedStyle";
		public static final String TextUnselectedStyle = "TextUnselectedStyle";
		public static final String TextSelectedStyle = "TextSelectedStyle";
		public static final String ActionType = "ActionType";
		public static final String Action = "Action";
		public static final String Form = "Form";
		public static final String InputMappings = "InputMappings";
		public static final String EarlyArgumentEvaluation = "EarlyArgumentEvaluation";
		public static final String IsModelAction = "IsModelAction";
	}

	public String getName()
	{
		// Reads the input as a string, passing null as the default for an unset input; the other
		// string getters below follow the same pattern with their own keys.
		return(builderInputs.getString(BuilderStaticValues.Name,null));
	}
	public void setName(String value)
	{
		setStringInput(BuilderStaticValues.Name,value);
	}

	/**
	 * PageLocation is kept as a plain Object rather than text, so callers get no type check here
	 * and must know what the stored value is.
	 */
	public Object getPageLocation()
	{
		return(builderInputs.getObject(BuilderStaticValues.PageLocation,null));
	}
	public void setPageLocation(Object value)
	{
		setObjectInput(BuilderStaticValues.PageLocation,value);
	}

	public String getSourceData()
	{
		return(builderInputs.getString(BuilderStaticValues.SourceData,null));
	}
	public void setSourceData(String value)
	{
		setStringInput(BuilderStaticValues.SourceData,value);
	}

	public String getTabIDElement()
	{
		return(builderInputs.getString(BuilderStaticValues.TabIDElement,null));
	}
	public void setTabIDElement(String value)
	{
		setStringInput(BuilderStaticValues.TabIDElement,value);
	}

	public String getLabelElement()
	{
		return(builderInputs.getString(BuilderStaticValues.LabelElement,null));
	}
	public void setLabelElement(String value)
	{
		setStringInput(BuilderStaticValues.LabelElement,value);
	}

	public String getAltTextElement()
	{
		return(builderInputs.getString(BuilderStaticValues.AltTextElement,null));
	}
	public void setAltTextElement(String value)
	{
		setStringInput(BuilderStaticValues.AltTextElement,value);
	}

	public String getSelectedTabVariable()
	{
		return(builderInputs.getString(BuilderStaticValues.SelectedTabVariable,null));
	}
	public void setSelectedTabVariable(String value)
	{
		setStringInput(BuilderStaticValues.SelectedTabVariable,value);
	}

	public String getTabType()
	{
		return(builderInputs.getString(BuilderStaticValues.TabType,null));
	}
	public void setTabType(String value)
	{
		setStringInput(BuilderStaticValues.TabType,value);
	}

	public String getOrientation()
	{
		return(builderInputs.getString(BuilderStaticValues.Orientation,null));
	}
	public void setOrientation(String value)
	{
		setStringInput(BuilderStaticValues.Orientation,value);
	}

	public String getBasePage()
	{
		return(builderInputs.getString(BuilderStaticValues.BasePage,null));
	}
	public void setBasePage(String value)
	{
		setStringInput(BuilderStaticValues.BasePage,value);
	}

	public String getImagePrefix()
	{
		return(builderInputs.getString(BuilderStaticValues.ImagePrefix,null));
	}
	public void setImagePrefix(String value)
	{
		setStringInput(BuilderStaticValues.ImagePrefix,value);
	}

	public String getImageSuffix()
	{
		return(builderInputs.getString(BuilderStaticValues.ImageSuffix,null));
	}
	public void setImageSuffix(String value)
	{
		setStringInput(BuilderStaticValues.ImageSuffix,value);
	}

	public String getSelectedImageSuffix()
	{
		return(builderInputs.getString(BuilderStaticValues.SelectedImageSuffix,null));
	}
	public void setSelectedImageSuffix(String value)
	{
		setStringInput(BuilderStaticValues.SelectedImageSuffix,value);
	}

	public String getHoverImageSuffix()
	{
		return(builderInputs.getString(BuilderStaticValues.HoverImageSuffix,null));
	}
	public void setHoverImageSuffix(String value)
	{
		setStringInput(BuilderStaticValues.HoverImageSuffix,value);
	}

	public String getTabUnselectedStyle()
	{
		return(builderInputs.getString(BuilderStaticValues.TabUnselectedStyle,null));
	}
	public void setTabUnselectedStyle(String value)
	{
		setStringInput(BuilderStaticValues.TabUnselectedStyle,value);
	}

	public String getTabSelectedStyle()
	{
		return(builderInputs.getString(BuilderStaticValues.TabSelectedStyle,null));
	}
	public void setTabSelectedStyle(String value)
	{
		setStringInput(BuilderStaticValues.TabSelectedStyle,value);
	}

	public String getTextUnselectedStyle()
	{
		return(builderInputs.getString(BuilderStaticValues.TextUnselectedStyle,null));
	}
	public void setTextUnselectedStyle(String value)
	{
		setStringInput(BuilderStaticValues.TextUnselectedStyle,value);
	}

	public String getTextSelectedStyle()
	{
		return(builderInputs.getString(BuilderStaticValues.TextSelectedStyle,null));
	}
	public void setTextSelectedStyle(String value)
	{
		setStringInput(BuilderStaticValues.TextSelectedStyle,value);
	}

	public String getActionType()
	{
		return(builderInputs.getString(BuilderStaticValues.ActionType,null));
	}
	public void setActionType(String value)
	{
		setStringInput(BuilderStaticValues.ActionType,value);
	}

	public String getAction()
	{
		return(builderInputs.getString(BuilderStaticValues.Action,null));
	}
	public void setAction(String value)
	{
		setStringInput(BuilderStaticValues.Action,value);
	}

	public String getForm()
	{
		return(builderInputs.getString(BuilderStaticValues.Form,null));
	}
	public void setForm(String value)
	{
		setStringInput(BuilderStaticValues.Form,value);
	}

	/**
	 * InputMappings is held as an XML element instead of text, with null as the default when the
	 * input is unset.
	 */
	public IXml getInputMappings()
	{
		return(builderInputs.getXml(BuilderStaticValues.InputMappings,null));
	}
	public void setInputMappings(IXml value)
	{
		setXmlInput(BuilderStaticValues.InputMappings,value);
	}

	public boolean getEarlyArgumentEvaluation()
	{
		// The boolean inputs default to false, so this getter and getIsModelAction return false
		// for a builder call that never set them.
		return(builderInputs.getBoolean(BuilderStaticValues.EarlyArgumentEvaluation,false));
	}
	public void setEarlyArgumentEvaluation(boolean value)
	{
		setBooleanInput(BuilderStaticValues.EarlyArgumentEvaluation,value);
	}

	public boolean getIsModelAction()
	{
		return(builderInputs.getBoolean(BuilderStaticValues.IsModelAction,false));
	}
	public void setIsModelAction(boolean value)
	{
		setBooleanInput(BuilderStaticValues.IsModelAction,value);
	}

	public Tab(BuilderCall parent,GenContext gc)
	{
		// Passing BuilderDefId ties this set of inputs to the tab builder's definition.
		super(parent,gc,BuilderStaticValues.BuilderDefId);
		// The empty array marks no input as required, so any input may be left unset and its
		// getter falls back to its default.
		setRequiredInputNames(new String[] {});
	}
}
