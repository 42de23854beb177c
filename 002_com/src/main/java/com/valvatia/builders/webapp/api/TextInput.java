/*
 * Exposes the inputs of one text-input page-element builder call as typed properties over the
 * inherited builderInputs store, one BuilderStaticValues key per property. HTMLAttributes is held
 * as an IXml value through the XML accessors, while Type is a plain string. The constructor binds
 * the instance to BuilderDefId with no required inputs, and initializeBuilderInputs writes Type
 * "Normal".
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class TextInput extends BaseBuilderAPI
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
  public String getType()
  {
    // TypeVAL_Normal and TypeVAL_Password are the named strings for Type; setType does not check
    // its argument against them.
    return builderInputs.getString(BuilderStaticValues.Type, null);
  }
  public void setType(String value)
  {
    setStringInput(BuilderStaticValues.Type, value);
  }
  public IXml getHTMLAttributes()
  {
    return builderInputs.getXml(BuilderStaticValues.HTMLAttributes, null);
  }
  public void setHTMLAttributes(IXml value)
  {
    setXmlInput(BuilderStaticValues.HTMLAttributes, value);
  }

  public TextInput(BuilderCall parent, GenContext gc)
  {
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    // An empty array names no input as required.
    setRequiredInputNames(new String[0]);
  }

  public interface BuilderStaticValues
  {
    public static final String BuilderDefId = "com.valvatia.builders.webapp.TextInputBuilder";
    public static final String Name = "Name";
    public static final String PageLocation = "PageLocation";
    public static final String Value = "Value";
    public static final String Type = "Type";
    public static final String TypeVAL_Normal = "Normal";
    public static final String TypeVAL_Password = "Password";
    public static final String HTMLAttributes = "HTMLAttributes";
  }

  /**
   * Writes a single default, Type "Normal", the same string as TypeVAL_Normal. Name, Value and
   * HTMLAttributes get no default here.
   */
  public void initializeBuilderInputs()
  {
    // default values
    setType("Normal");
  }
}
