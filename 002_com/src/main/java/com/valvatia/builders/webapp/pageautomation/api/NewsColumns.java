/*
 * Wraps the inputs of the news-columns builder, registered under BuilderDefId. Each getter reads a
 * key from the inherited builderInputs with a null fallback, and each setter writes that key back
 * through setStringInput or setXmlInput. Fields, FieldTypes and ChildrenInfo are XML, and the rest
 * are strings. BuilderStaticValues holds the key names and their allowed values.
 * initializeBuilderInputs seeds four of the string inputs.
 */
package com.valvatia.builders.webapp.pageautomation.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class NewsColumns extends BaseBuilderAPI
{

  public String getName() {
    return builderInputs.getString("Name", null);
  }   
  public void setName(String value) {
    setStringInput("Name", value);
  }
  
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
   * The column count is kept as a string, not an int. Valid values are "1" to "5" and the starting
   * value is "3", so a caller that needs a number must parse it.
   */
  public String getNumberOfColumns() {
    return builderInputs.getString("NumberOfColumns", null);
  }   
  public void setNumberOfColumns(String value) {
    setStringInput("NumberOfColumns", value);
  }
  
  public String getFieldManagement() {
    return builderInputs.getString("FieldManagement", null);
  }   
  public void setFieldManagement(String value) {
    setStringInput("FieldManagement", value);
  }
  
  /**
   * ChildrenInfo is XML. Its CIVAL_ keys are Name, Status and Heading, and Status takes "Do Not
   * Change", "Hide" or "Show".
   */
  public IXml getChildrenInfo() {
    return builderInputs.getXml("ChildrenInfo", null);
  }   
  public void setChildrenInfo(IXml value) {
    setXmlInput("ChildrenInfo", value);
  }
  
  public String getAdditionalFields() {
    return builderInputs.getString("AdditionalFields", null);
  }   
  public void setAdditionalFields(String value) {
    setStringInput("AdditionalFields", value);
  }
  
  public interface BuilderStaticValues
  {
    public static final String BuilderDefId = "com.valvatia.builders.webapp.pageautomation.NewsColumns";
    
    public static final String Name = "Name";
    public static final String FieldSelector = "FieldSelector";
    public static final String FSVAL_Name = "Name";
    public static final String FSVAL_Type = "Type";
    public static final String FSVAL_Both = "Both";
    public static final String Fields = "Fields";
    public static final String FieldTypes = "FieldTypes";
    public static final String NumberOfColumns = "NumberOfColumns";
    public static final String NOCVAL_1 = "1";
    public static final String NOCVAL_2 = "2";
    public static final String NOCVAL_3 = "3";
    public static final String NOCVAL_4 = "4";
    public static final String NOCVAL_5 = "5";
    public static final String FieldManagement = "FieldManagement";
    public static final String FMVAL_Explicit = "Explicit";
    public static final String FMVAL_Automatic = "Automatic";
    /**
     * Instructions and NewGroupNames have key constants but no accessors in this class.
     */
    public static final String Instructions = "Instructions";
    public static final String NewGroupNames = "NewGroupNames";
    public static final String ChildrenInfo = "ChildrenInfo";
    public static final String CIVAL_Name = "Name";
    public static final String CIVAL_Status = "Status";
    public static final String CIVAL_Heading = "Heading";
    public static final String CIVAL_Status_DoNotChange = "Do Not Change";
    public static final String CIVAL_Status_Hide = "Hide";
    public static final String CIVAL_Status_Show = "Show";
    /**
     * AdditionalFields takes AFVAL_Hide or AFVAL_Append.
     */
    public static final String AdditionalFields = "AdditionalFields";
    public static final String AFVAL_Hide = "Hide";
    public static final String AFVAL_Append = "Append";
  }
  
  public NewsColumns(BuilderCall parent, GenContext gc) {
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    setRequiredInputNames(new String[] {
    });
  }

  /**
   * Each default is a literal equal to one constant: "Name" is FSVAL_Name, "3" is NOCVAL_3,
   * "Automatic" is FMVAL_Automatic and "Append" is AFVAL_Append. These lines must change along
   * with the constants.
   */
  public void initializeBuilderInputs()
  {
    setFieldSelector("Name");
    
    setNumberOfColumns("3");
    
    setFieldManagement("Automatic");
    
    setAdditionalFields("Append");
    
  }

}
