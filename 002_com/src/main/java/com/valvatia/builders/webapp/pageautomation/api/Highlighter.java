/*
 * Wraps the inputs of the highlighter builder, registered under BuilderDefId. String inputs use
 * getString and setStringInput, and the XML inputs Fields, FieldTypes and Style use getXml and
 * setXmlInput, each with a null fallback. Every getter and setter pair shares one key string, and
 * that string is repeated in BuilderStaticValues next to the allowed choice strings.
 * initializeBuilderInputs seeds three of the inputs with starting values.
 */
package com.valvatia.builders.webapp.pageautomation.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class Highlighter extends BaseBuilderAPI
{

  public String getName() {
    return builderInputs.getString("Name", null);
  }   
  public void setName(String value) {
    setStringInput("Name", value);
  }
  
  /**
   * FieldSelector takes one of FSVAL_Name, FSVAL_Type or FSVAL_Both. The field list it works with
   * is held in two separate XML inputs, Fields and FieldTypes.
   */
  public String getFieldSelector() {
    return builderInputs.getString("FieldSelector", null);
  }   
  public void setFieldSelector(String value) {
    setStringInput("FieldSelector", value);
  }
  
  public IXml getFields() {
    return builderInputs.getXml("Fields", null);
  }   
  public void setFields(IXml value) {
    setXmlInput("Fields", value);
  }
  
  public IXml getFieldTypes() {
    return builderInputs.getXml("FieldTypes", null);
  }   
  public void setFieldTypes(IXml value) {
    setXmlInput("FieldTypes", value);
  }
  
  /**
   * Method takes one of "Color", "Style" or "Script", and its starting value is "Color".
   */
  public String getMethod() {
    return builderInputs.getString("Method", null);
  }   
  public void setMethod(String value) {
    setStringInput("Method", value);
  }
  
  public String getColor() {
    return builderInputs.getString("Color", null);
  }   
  public void setColor(String value) {
    setStringInput("Color", value);
  }
  
  public IXml getStyle() {
    return builderInputs.getXml("Style", null);
  }   
  public void setStyle(IXml value) {
    setXmlInput("Style", value);
  }
  
  public String getOverScript() {
    return builderInputs.getString("OverScript", null);
  }   
  public void setOverScript(String value) {
    setStringInput("OverScript", value);
  }
  
  public String getOutScript() {
    return builderInputs.getString("OutScript", null);
  }   
  public void setOutScript(String value) {
    setStringInput("OutScript", value);
  }
  
  public interface BuilderStaticValues
  {
    public static final String BuilderDefId = "com.valvatia.builders.webapp.pageautomation.Highlighter";
    
    public static final String Name = "Name";
    public static final String FieldSelector = "FieldSelector";
    public static final String FSVAL_Name = "Name";
    public static final String FSVAL_Type = "Type";
    public static final String FSVAL_Both = "Both";
    public static final String Fields = "Fields";
    public static final String FieldTypes = "FieldTypes";
    public static final String Method = "Method";
    public static final String MethodVAL_Color = "Color";
    public static final String MethodVAL_Style = "Style";
    public static final String MethodVAL_Script = "Script";
    public static final String Color = "Color";
    public static final String Style = "Style";
    /**
     * Style is XML, and its keys are StyleVAL_Name and StyleVAL_Value. The StyleVAL_Name_
     * constants are standard CSS property names.
     */
    public static final String StyleVAL_Name = "Name";
    public static final String StyleVAL_Value = "Value";
    public static final String StyleVAL_Name_backgroundcolor = "background-color";
    public static final String StyleVAL_Name_textdecoration = "text-decoration";
    public static final String StyleVAL_Name_fontweight = "font-weight";
    public static final String OverScript = "OverScript";
    public static final String OutScript = "OutScript";
  }
  
  public Highlighter(BuilderCall parent, GenContext gc) {
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    setRequiredInputNames(new String[] {
    });
  }

  public void initializeBuilderInputs()
  {
    // These defaults are written as literals, not as the constants. "Name" matches FSVAL_Name and
    // "Color" matches MethodVAL_Color, so renaming a constant value means editing these lines too.
    setFieldSelector("Name");
    
    setMethod("Color");
    
    // "LightBlue" has no matching constant in BuilderStaticValues.
    setColor("LightBlue");
    
  }

}
