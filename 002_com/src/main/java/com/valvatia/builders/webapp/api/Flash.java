/*
 * Exposes the inputs of one FlashBuilder call: name, page location, file, width, height, scripting
 * id, a flashvars list and player settings such as version, alignment, script access, quality,
 * background colour, base, playback, menu, scaling and window mode. Setters write each key from
 * BuilderStaticValues through the inherited typed input methods, getters read it back from
 * builderInputs with null or false as fallback, and initializeBuilderInputs seeds every setting
 * except name, page location, file, width, height, scripting id and flashvars.
 */
package com.valvatia.builders.webapp.api;

public class Flash
	extends com.valvatia.builders.BaseBuilderAPI
{
	public interface BuilderStaticValues
	{
		String BuilderDefId = "com.valvatia.builders.webapp.FlashBuilder";
		String Name = "Name";
		String PageLocation = "PageLocation";
		String File = "File";
		String Width = "Width";
		String Height = "Height";
		String ScriptingID = "ScriptingID";
		String ReplaceContents = "ReplaceContents";
		String Flashvars = "Flashvars";
		/**
		 * Sub-value names for each Flashvars entry, a list held as IXml.
		 */
		String FlashvarsVAL_Name = "Name";
		String FlashvarsVAL_Value = "Value";
		String FlashPlayerVersion = "FlashPlayerVersion";
		/**
		 * FPVVAL_ constants are version numbers kept as strings; the default is "7".
		 */
		String FPVVAL_6 = "6";
		String FPVVAL_7 = "7";
		String FPVVAL_8 = "8";
		String FPVVAL_9 = "9";
		String FPVVAL_10 = "10";
		String Align = "Align";
		String AlignVAL_left = "left";
		String AlignVAL_middle = "middle";
		String AlignVAL_right = "right";
		String AlignVAL_top = "top";
		String AlignVAL_bottom = "bottom";
		String AllowScriptAccess = "AllowScriptAccess";
		String ASAVAL_sameDomain = "sameDomain";
		String ASAVAL_always = "always";
		String ASAVAL_never = "never";
		String Quality = "Quality";
		String QualityVAL_best = "best";
		String QualityVAL_high = "high";
		String QualityVAL_medium = "medium";
		String QualityVAL_autohigh = "autohigh";
		String QualityVAL_autolow = "autolow";
		String QualityVAL_low = "low";
		String BackgroundColor = "BackgroundColor";
		/**
		 * Background colours are hex RGB strings in #RRGGBB form, and each constant name repeats
		 * its digits; BCVAL_FFFFFF is the one used as the default.
		 */
		String BCVAL_00FFFF = "#00FFFF";
		String BCVAL_000000 = "#000000";
		String BCVAL_0000FF = "#0000FF";
		String BCVAL_FF00FF = "#FF00FF";
		String BCVAL_808080 = "#808080";
		String BCVAL_008000 = "#008000";
		String BCVAL_00FF00 = "#00FF00";
		String BCVAL_800000 = "#800000";
		String BCVAL_000080 = "#000080";
		String BCVAL_808000 = "#808000";
		String BCVAL_800080 = "#800080";
		String BCVAL_FF0000 = "#FF0000";
		String BCVAL_C0C0C0 = "#C0C0C0";
		String BCVAL_008080 = "#008080";
		String BCVAL_FFFFFF = "#FFFFFF";
		String BCVAL_FFFF00 = "#FFFF00";
		String Base = "Base";
		String Play = "Play";
		String Loop = "Loop";
		String ShowMenu = "ShowMenu";
		String Scale = "Scale";
		String ScaleVAL_showall = "showall";
		String ScaleVAL_noborder = "noborder";
		String ScaleVAL_exactfit = "exactfit";
		String Wmode = "Wmode";
		String WmodeVAL_window = "window";
		String WmodeVAL_opaque = "opaque";
		String WmodeVAL_transparent = "transparent";
		String Swliveconnect = "Swliveconnect";
	}
	
	public String getName()
	{
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}
	public void setName(String value)
	{
		setStringInput(BuilderStaticValues.Name, value);
	}
	/**
	 * Object-typed input, read with getObject and written with setObjectInput.
	 */
	public Object getPageLocation()
	{
		return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
	}
	public void setPageLocation(Object value)
	{
		setObjectInput(BuilderStaticValues.PageLocation, value);
	}
	public String getFile()
	{
		return builderInputs.getString(BuilderStaticValues.File, null);
	}
	public void setFile(String value)
	{
		setStringInput(BuilderStaticValues.File, value);
	}
	/**
	 * Width and Height are strings and receive no default in initializeBuilderInputs.
	 */
	public String getWidth()
	{
		return builderInputs.getString(BuilderStaticValues.Width, null);
	}
	public void setWidth(String value)
	{
		setStringInput(BuilderStaticValues.Width, value);
	}
	public String getHeight()
	{
		return builderInputs.getString(BuilderStaticValues.Height, null);
	}
	public void setHeight(String value)
	{
		setStringInput(BuilderStaticValues.Height, value);
	}
	public String getScriptingID()
	{
		return builderInputs.getString(BuilderStaticValues.ScriptingID, null);
	}
	public void setScriptingID(String value)
	{
		setStringInput(BuilderStaticValues.ScriptingID, value);
	}
	public boolean getReplaceContents()
	{
		return builderInputs.getBoolean(BuilderStaticValues.ReplaceContents, false);
	}
	public void setReplaceContents(boolean value)
	{
		setBooleanInput(BuilderStaticValues.ReplaceContents, value);
	}
	/**
	 * Returns the Flashvars list as IXml, with null passed as the fallback.
	 */
	public com.valvatia.util.IXml getFlashvars()
	{
		return builderInputs.getXml(BuilderStaticValues.Flashvars, null);
	}
	public void setFlashvars(com.valvatia.util.IXml value)
	{
		setXmlInput(BuilderStaticValues.Flashvars, value);
	}
	public String getFlashPlayerVersion()
	{
		return builderInputs.getString(BuilderStaticValues.FlashPlayerVersion, null);
	}
	public void setFlashPlayerVersion(String value)
	{
		setStringInput(BuilderStaticValues.FlashPlayerVersion, value);
	}
	public String getAlign()
	{
		return builderInputs.getString(BuilderStaticValues.Align, null);
	}
	public void setAlign(String value)
	{
		setStringInput(BuilderStaticValues.Align, value);
	}
	public String getAllowScriptAccess()
	{
		return builderInputs.getString(BuilderStaticValues.AllowScriptAccess, null);
	}
	public void setAllowScriptAccess(String value)
	{
		setStringInput(BuilderStaticValues.AllowScriptAccess, value);
	}
	public String getQuality()
	{
		return builderInputs.getString(BuilderStaticValues.Quality, null);
	}
	public void setQuality(String value)
	{
		setStringInput(BuilderStaticValues.Quality, value);
	}
	public String getBackgroundColor()
	{
		return builderInputs.getString(BuilderStaticValues.BackgroundColor, null);
	}
	public void setBackgroundColor(String value)
	{
		setStringInput(BuilderStaticValues.BackgroundColor, value);
	}
	public String getBase()
	{
		return builderInputs.getString(BuilderStaticValues.Base, null);
	}
	public void setBase(String value)
	{
		setStringInput(BuilderStaticValues.Base, value);
	}
	/**
	 * Play, Loop and ShowMenu pass false as the fallback yet initializeBuilderInputs sets all
	 * three to true, so their value can differ depending on whether that method has run.
	 */
	public boolean getPlay()
	{
		return builderInputs.getBoolean(BuilderStaticValues.Play, false);
	}
	public void setPlay(boolean value)
	{
		setBooleanInput(BuilderStaticValues.Play, value);
	}
	public boolean getLoop()
	{
		return builderInputs.getBoolean(BuilderStaticValues.Loop, false);
	}
	public void setLoop(boolean value)
	{
		setBooleanInput(BuilderStaticValues.Loop, value);
	}
	public boolean getShowMenu()
	{
		return builderInputs.getBoolean(BuilderStaticValues.ShowMenu, false);
	}
	public void setShowMenu(boolean value)
	{
		setBooleanInput(BuilderStaticValues.ShowMenu, value);
	}
	public String getScale()
	{
		return builderInputs.getString(BuilderStaticValues.Scale, null);
	}
	public void setScale(String value)
	{
		setStringInput(BuilderStaticValues.Scale, value);
	}
	public String getWmode()
	{
		return builderInputs.getString(BuilderStaticValues.Wmode, null);
	}
	public void setWmode(String value)
	{
		setStringInput(BuilderStaticValues.Wmode, value);
	}
	public boolean getSwliveconnect()
	{
		return builderInputs.getBoolean(BuilderStaticValues.Swliveconnect, false);
	}
	public void setSwliveconnect(boolean value)
	{
		setBooleanInput(BuilderStaticValues.Swliveconnect, value);
	}
	public Flash(com.valvatia.generation.BuilderCall parent, com.valvatia.generation.GenContext gc)
	{
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		setRequiredInputNames(new String[]{});
	}
	
	/**
	 * Each string default below matches one of the listed constants except Base, whose "." has
	 * none.
	 */
	public void initializeBuilderInputs()
	{
		// ReplaceContents and Swliveconnect are set to false explicitly, the same value their
		// getters pass as fallback.
		setReplaceContents(false);
		setFlashPlayerVersion("7");
		setAlign("middle");
		setAllowScriptAccess("sameDomain");
		setQuality("best");
		setBackgroundColor("#FFFFFF");
		setBase(".");
		setPlay(true);
		setLoop(true);
		setShowMenu(true);
		setScale("showall");
		setWmode("window");
		setSwliveconnect(false);
	}
}
