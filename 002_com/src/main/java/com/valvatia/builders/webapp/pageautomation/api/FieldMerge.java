/*
 * Wraps the inputs of the field-merge builder, whose definition id in BuilderDefId is passed to
 * the base class by the constructor. Each getter reads one named value from the inherited
 * builderInputs and passes null as the fallback. Each setter hands its value to the matching
 * inherited set...Input method under the same key string. A value stored by a setter is therefore
 * looked up again by the getter of the same name. BuilderStaticValues repeats the key strings and
 * lists the fixed choice strings that go with them.
 */
package com.valvatia.builders.webapp.pageautomation.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class FieldMerge extends BaseBuilderAPI
{

  public String getName() {
    return builderInputs.getString("Name", null);
  }   
  public void setName(String value) {
    setStringInput("Name", value);
  }
  
  public String getSingleField() {
    return builderInputs.getString("SingleField", null);
  }   
  public void setSingleField(String value) {
    setStringInput("SingleField", value);
  }
  
  public String getNewFieldLabel() {
    return builderInputs.getString("NewFieldLabel", null);
  }   
  public void setNewFieldLabel(String value) {
    setStringInput("NewFieldLabel", value);
  }
  
  /**
   * MergeInfo is the only XML input here, so it goes through getXml and setXmlInput rather than
   * the string pair. The MIVAL_ constants hold the strings tied to it. This class does not look
   * inside the XML.
   */
  public IXml getMergeInfo() {
    return builderInputs.getXml("MergeInfo", null);
  }   
  public void setMergeInfo(IXml value) {
    setXmlInput("MergeInfo", value);
  }
  
  /**
   * The key is spelled "Seperator" both here and in the constant Seperator0, and the four
   * separator accessors follow the same pattern. If the spelling changes on one side only, the
   * getter no longer finds what the setter stored.
   */
  public String getSeperator0() {
    return builderInputs.getString("Seperator0", null);
  }   
  public void setSeperator0(String value) {
    setStringInput("Seperator0", value);
  }
  
  public String getSeperator1() {
    return builderInputs.getString("Seperator1", null);
  }   
  public void setSeperator1(String value) {
    setStringInput("Seperator1", value);
  }
  
  public String getSeperator2() {
    return builderInputs.getString("Seperator2", null);
  }   
  public void setSeperator2(String value) {
    setStringInput("Seperator2", value);
  }
  
  public String getSeperator3() {
    return builderInputs.getString("Seperator3", null);
  }   
  public void setSeperator3(String value) {
    setStringInput("Seperator3", value);
  }
  
  public interface BuilderStaticValues
  {
    public static final String BuilderDefId = "com.valvatia.builders.webapp.pageautomation.FieldMerge";
    
    public static final String Name = "Name";
    public static final String SingleField = "SingleField";
    public static final String NewFieldLabel = "NewFieldLabel";
    public static final String MergeInfo = "MergeInfo";
    public static final String MIVAL_Field = "Field";
    public static final String MIVAL_Separator = "Separator";
    public static final String MIVAL_Field_AdditionalSeparator = "[Additional Separator]";
    public static final String MIVAL_Separator_Space = "[Space]";
    public static final String MIVAL_Separator_NewLine = "[New Line]";
    public static final String MIVAL_Separator_CommaandSpace = "[Comma and Space]";
    /**
     * Field0 to Field4 make five field keys, against four Seperator keys. None of the five has an
     * accessor in this class, so they can be reached only through their key strings.
     */
    public static final String Field0 = "Field0";
    public static final String Seperator0 = "Seperator0";
    /**
     * The choice strings are the same for all four separators and for the MIVAL_Separator values.
     * For example, "[Space]" appears five times, so a change to one copy leaves the others
     * unchanged.
     */
    public static final String Seperator0VAL_Space = "[Space]";
    public static final String Seperator0VAL_NewLine = "[New Line]";
    public static final String Seperator0VAL_CommaandSpace = "[Comma and Space]";
    public static final String Field1 = "Field1";
    public static final String Seperator1 = "Seperator1";
    public static final String Seperator1VAL_Space = "[Space]";
    public static final String Seperator1VAL_NewLine = "[New Line]";
    public static final String Seperator1VAL_CommaandSpace = "[Comma and Space]";
    public static final String Field2 = "Field2";
    public static final String Seperator2 = "Seperator2";
    public static final String Seperator2VAL_Space = "[Space]";
    public static final String Seperator2VAL_NewLine = "[New Line]";
    public static final String Seperator2VAL_CommaandSpace = "[Comma and Space]";
    public static final String Field3 = "Field3";
    public static final String Seperator3 = "Seperator3";
    public static final String Seperator3VAL_Space = "[Space]";
    public static final String Seperator3VAL_NewLine = "[New Line]";
    public static final String Seperator3VAL_CommaandSpace = "[Comma and Space]";
    public static final String Field4 = "Field4";
    /**
     * MoreThanMaxInstruction has a key constant but no getter or setter here.
     */
    public static final String MoreThanMaxInstruction = "MoreThanMaxInstruction";
  }
  
  public FieldMerge(BuilderCall parent, GenContext gc) {
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    // The empty array marks no input as required.
    setRequiredInputNames(new String[] {
    });
  }

  /**
   * No defaults are set here, unlike the other builders in this package, so every input keeps
   * whatever the base class holds.
   */
  public void initializeBuilderInputs()
  {
  }

}
