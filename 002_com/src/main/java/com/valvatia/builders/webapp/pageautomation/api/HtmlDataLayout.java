/*
 * Wraps the inputs of the HTML data layout builder, registered under BuilderDefId. Each getter
 * reads its key from builderInputs, and each setter writes the same key through the base class.
 * Strings fall back to null, and the one boolean, CreateCleanWrapper, falls back to false.
 * initializeBuilderInputs sets a single default, HtmlType.
 */
package com.valvatia.builders.webapp.pageautomation.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class HtmlDataLayout extends BaseBuilderAPI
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
  
  public String getHtmlType() {
    return builderInputs.getString("HtmlType", null);
  }   
  public void setHtmlType(String value) {
    setStringInput("HtmlType", value);
  }
  
  public String getSnippetFile() {
    return builderInputs.getString("SnippetFile", null);
  }   
  public void setSnippetFile(String value) {
    setStringInput("SnippetFile", value);
  }
  
  public String getSnippetText() {
    return builderInputs.getString("SnippetText", null);
  }   
  public void setSnippetText(String value) {
    setStringInput("SnippetText", value);
  }
  
  /**
   * The getter returns false when no value is found, because false is the fallback passed to
   * getBoolean.
   */
  public boolean getCreateCleanWrapper() {
    return builderInputs.getBoolean("CreateCleanWrapper", false);
  }   
  public void setCreateCleanWrapper(boolean value) {
    setBooleanInput("CreateCleanWrapper", value);
  }
  
  public interface BuilderStaticValues
  {
    public static final String BuilderDefId = "com.valvatia.builders.webapp.pageautomation.HtmlDataLayout";
    
    public static final String Name = "Name";
    public static final String SingleField = "SingleField";
    public static final String HtmlType = "HtmlType";
    /**
     * The two HtmlType choices are the same strings as the keys of the SnippetFile and SnippetText
     * inputs.
     */
    public static final String HTVAL_SnippetFile = "SnippetFile";
    public static final String HTVAL_SnippetText = "SnippetText";
    public static final String SnippetFile = "SnippetFile";
    public static final String SnippetText = "SnippetText";
    public static final String CreateCleanWrapper = "CreateCleanWrapper";
  }
  
  public HtmlDataLayout(BuilderCall parent, GenContext gc) {
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    setRequiredInputNames(new String[] {
    });
  }

  public void initializeBuilderInputs()
  {
    // This literal equals HTVAL_SnippetFile, so the file-based choice is the starting one.
    setHtmlType("SnippetFile");
    
  }

}
