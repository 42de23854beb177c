/*
 * Exposes the inputs of one FileChooserBuilder call, covering page location, starting directory,
 * filter, selected value, depth, time-out, root display, selection style, HTML attributes, indent,
 * four tree images, width, height, alternate text and UI type. Each setter writes a key from
 * BuilderStaticValues through the inherited typed input methods, and each getter reads that key
 * back from builderInputs with null or false as the fallback. initializeBuilderInputs fills most
 * of the string inputs with defaults.
 */
package com.valvatia.builders.webapp.api;

public class FileChooser
	extends com.valvatia.builders.BaseBuilderAPI
{
	public interface BuilderStaticValues
	{
		String BuilderDefId = "com.valvatia.builders.webapp.FileChooserBuilder";
		String Name = "Name";
		String PageLocation = "PageLocation";
		String StartingDirectory = "StartingDirectory";
		String Filter = "Filter";
		String SelectedValue = "SelectedValue";
		String Depth = "Depth";
		String TimeOut = "TimeOut";
		String ShowRoot = "ShowRoot";
		String SelectionStyle = "SelectionStyle";
		/**
		 * Literal values for SelectionStyle; initializeBuilderInputs picks "all".
		 */
		String SSVAL_all = "all";
		String SSVAL_leaf = "leaf";
		String SSVAL_none = "none";
		String HTMLAttributes = "HTMLAttributes";
		String Indent = "Indent";
		String ClosedImage = "ClosedImage";
		String OpenImage = "OpenImage";
		String LeafImage = "LeafImage";
		String SelectedImage = "SelectedImage";
		String Width = "Width";
		String Height = "Height";
		String AlternateText = "AlternateText";
		String UIType = "UIType";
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
	 * Typed as Object rather than String, so it goes through getObject and setObjectInput; no
	 * default is assigned.
	 */
	public Object getPageLocation()
	{
		return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
	}
	public void setPageLocation(Object value)
	{
		setObjectInput(BuilderStaticValues.PageLocation, value);
	}
	public String getStartingDirectory()
	{
		return builderInputs.getString(BuilderStaticValues.StartingDirectory, null);
	}
	public void setStartingDirectory(String value)
	{
		setStringInput(BuilderStaticValues.StartingDirectory, value);
	}
	public String getFilter()
	{
		return builderInputs.getString(BuilderStaticValues.Filter, null);
	}
	public void setFilter(String value)
	{
		setStringInput(BuilderStaticValues.Filter, value);
	}
	public String getSelectedValue()
	{
		return builderInputs.getString(BuilderStaticValues.SelectedValue, null);
	}
	public void setSelectedValue(String value)
	{
		setStringInput(BuilderStaticValues.SelectedValue, value);
	}
	/**
	 * Depth and TimeOut are kept as strings, e.g. "99" and "3600" from the defaults, and are
	 * returned as such without parsing.
	 */
	public String getDepth()
	{
		return builderInputs.getString(BuilderStaticValues.Depth, null);
	}
	public void setDepth(String value)
	{
		setStringInput(BuilderStaticValues.Depth, value);
	}
	public String getTimeOut()
	{
		return builderInputs.getString(BuilderStaticValues.TimeOut, null);
	}
	public void setTimeOut(String value)
	{
		setStringInput(BuilderStaticValues.TimeOut, value);
	}
	/**
	 * ShowRoot is the only boolean input here and receives no default in initializeBuilderInputs.
	 */
	public boolean getShowRoot()
	{
		return builderInputs.getBoolean(BuilderStaticValues.ShowRoot, false);
	}
	public void setShowRoot(boolean value)
	{
		setBooleanInput(BuilderStaticValues.ShowRoot, value);
	}
	public String getSelectionStyle()
	{
		return builderInputs.getString(BuilderStaticValues.SelectionStyle, null);
	}
	public void setSelectionStyle(String value)
	{
		setStringInput(BuilderStaticValues.SelectionStyle, value);
	}
	/**
	 * HTML attributes are held as an IXml value, not a string.
	 */
	public com.valvatia.util.IXml getHTMLAttributes()
	{
		return builderInputs.getXml(BuilderStaticValues.HTMLAttributes, null);
	}
	public void setHTMLAttributes(com.valvatia.util.IXml value)
	{
		setXmlInput(BuilderStaticValues.HTMLAttributes, value);
	}
	public String getIndent()
	{
		return builderInputs.getString(BuilderStaticValues.Indent, null);
	}
	public void setIndent(String value)
	{
		setStringInput(BuilderStaticValues.Indent, value);
	}
	public String getClosedImage()
	{
		return builderInputs.getString(BuilderStaticValues.ClosedImage, null);
	}
	public void setClosedImage(String value)
	{
		setStringInput(BuilderStaticValues.ClosedImage, value);
	}
	public String getOpenImage()
	{
		return builderInputs.getString(BuilderStaticValues.OpenImage, null);
	}
	public void setOpenImage(String value)
	{
		setStringInput(BuilderStaticValues.OpenImage, value);
	}
	public String getLeafImage()
	{
		return builderInputs.getString(BuilderStaticValues.LeafImage, null);
	}
	public void setLeafImage(String value)
	{
		setStringInput(BuilderStaticValues.LeafImage, value);
	}
	public String getSelectedImage()
	{
		return builderInputs.getString(BuilderStaticValues.SelectedImage, null);
	}
	public void setSelectedImage(String value)
	{
		setStringInput(BuilderStaticValues.SelectedImage, value);
	}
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
	public String getAlternateText()
	{
		return builderInputs.getString(BuilderStaticValues.AlternateText, null);
	}
	public void setAlternateText(String value)
	{
		setStringInput(BuilderStaticValues.AlternateText, value);
	}
	public String getUIType()
	{
		return builderInputs.getString(BuilderStaticValues.UIType, null);
	}
	public void setUIType(String value)
	{
		setStringInput(BuilderStaticValues.UIType, value);
	}
	public FileChooser(com.valvatia.generation.BuilderCall parent, com.valvatia.generation.GenContext gc)
	{
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		setRequiredInputNames(new String[]{});
	}
	
	/**
	 * Seeds every string input except Name, SelectedValue and AlternateText; PageLocation,
	 * ShowRoot and HTMLAttributes are also left unset.
	 */
	public void initializeBuilderInputs()
	{
		setStartingDirectory("WEB-INF/models");
		// The filter is given as a class name in Java binary form, where $ separates the nested
		// class from its enclosing class.
		setFilter("com.valvatia.builders.webapp.methods.FileChooserMethods$FilterModel");
		setDepth("99");
		setTimeOut("3600");
		// Matches SSVAL_all.
		setSelectionStyle("all");
		setIndent("20");
		// The four tree images are relative paths under the same image folder.
		setClosedImage("factory/images/tree/closenode.gif");
		setOpenImage("factory/images/tree/opennode.gif");
		setLeafImage("factory/images/tree/nodeleaf.gif");
		setSelectedImage("factory/images/tree/rightarrow.gif");
		setWidth("400");
		setHeight("400");
		// "Auto" has no matching constant in BuilderStaticValues.
		setUIType("Auto");
	}
}
