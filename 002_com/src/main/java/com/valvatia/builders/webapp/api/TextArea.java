/*
 * Exposes the inputs of one text-area page-element builder call as typed properties, each stored
 * in the inherited builderInputs under the matching BuilderStaticValues key. Cols, Rows and Wrap
 * are held as strings rather than numbers or enums, so no parsing or range check happens in this
 * class. The constructor binds the instance to BuilderDefId with no required inputs.
 * initializeBuilderInputs writes ReplaceContents true and Wrap "off" through the same setters, so
 * those two keys are written again if set earlier.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class TextArea extends BaseBuilderAPI
  implements PageElementBuilderAPI
{
  //PageElementBuilderAPI
  public String getName()
  {
    return builderInputs.getString(BuilderStaticValues.Name, null);
  }
  public void setName(String value)
  {
    setStringInput(BuilderStaticValues.Name, value);
  }
  public Object getPageLocation()
  {
    return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
  }
  public void setPageLocation(Object value)
  {
    setObjectInput(BuilderStaticValues.PageLocation, value);
  }
  public String getDefaultText()
  {
    return builderInputs.getString(BuilderStaticValues.DefaultText, null);
  }
  public void setDefaultText(String value)
  {
    setStringInput(BuilderStaticValues.DefaultText, value);
  }
  //PageElementBuilderAPI
  public String getValue()
  {
    return builderInputs.getString(BuilderStaticValues.Value, null);
  }
  //PageElementBuilderAPI
  public void setValue(String value)
  {
    setStringInput(BuilderStaticValues.Value, value);
  }
  public boolean getReplaceContents()
  {
    return builderInputs.getBoolean(BuilderStaticValues.ReplaceContents, false);
  }
  public void setReplaceContents(boolean value)
  {
    setBooleanInput(BuilderStaticValues.ReplaceContents, value);
  }
  public String getCols()
  {
    // Returns the string form; any parsing into a column count is left to the caller, since this
    // class does no conversion.
    return builderInputs.getString(BuilderStaticValues.Cols, null);
  }
  public void setCols(String value)
  {
    setStringInput(BuilderStaticValues.Cols, value);
  }
  public String getRows()
  {
    return builderInputs.getString(BuilderStaticValues.Rows, null);
  }
  public void setRows(String value)
  {
    setStringInput(BuilderStaticValues.Rows, value);
  }
  public String getWrap()
  {
    return builderInputs.getString(BuilderStaticValues.Wrap, null);
  }
  public void setWrap(String value)
  {
    setStringInput(BuilderStaticValues.Wrap, value);
  }

  public TextArea(BuilderCall parent, GenContext gc)
  {
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    // An empty array names no input as required, so even Cols and Rows may stay unset.
    setRequiredInputNames(new String[0]);
  }

  public interface BuilderStaticValues
  {
    public static final String BuilderDefId = "com.valvatia.builders.webapp.TextAreaBuilder";
    public static final String Name = "Name";
    public static final String PageLocation = "PageLocation";
    public static final String DefaultText = "DefaultText";
    public static final String Value = "Value";
    public static final String ReplaceContents = "ReplaceContents";
    public static final String Cols = "Cols";
    public static final String Rows = "Rows";
    public static final String Wrap = "Wrap";
    /**
     * These are the named strings for Wrap, though setWrap itself accepts any string. The default
     * "off" written in initializeBuilderInputs equals WrapVAL_off.
     */
    public static final String WrapVAL_off = "off";
    public static final String WrapVAL_virtual = "virtual";
    public static final String WrapVAL_physical = "physical";
  }

  public void initializeBuilderInputs()
  {
    // default values
    setReplaceContents(true);
    // Written as a literal rather than as WrapVAL_off. Both hold "off", so changing one without
    // the other would split the default from the constant.
    setWrap("off");
  }
}
