/*
 * Keeps the settings for a builder configured with a page location, a title, status indicator
 * settings, an XML table of status definitions, sample cell sizes, and template and style files.
 * Each getter and setter pair shares one key from BuilderStaticValues in the inherited
 * builderInputs, with the string, boolean, Object or IXml accessor chosen by type. The constructor
 * binds BuilderDefId with no required inputs. initializeBuilderInputs seeds the theme flag, the
 * title, the description choice and the two file paths.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class Legend extends BaseBuilderAPI {

  public String getName() {
    return builderInputs.getString(BuilderStaticValues.Name, null);
  }

  public void setName(String value) {
    setStringInput(BuilderStaticValues.Name, value);
  }

  public boolean getUseTheme() {
    return builderInputs.getBoolean(BuilderStaticValues.UseTheme, false);
  }

  public void setUseTheme(boolean value) {
    setBooleanInput(BuilderStaticValues.UseTheme, value);
  }

  public Object getPageLocation() {
    return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
  }

  public void setPageLocation(Object value) {
    setObjectInput(BuilderStaticValues.PageLocation, value);
  }

  public String getLegendTitle() {
    return builderInputs.getString(BuilderStaticValues.LegendTitle, null);
  }

  public void setLegendTitle(String value) {
    setStringInput(BuilderStaticValues.LegendTitle, value);
  }

  public String getStatusIndicator() {
    return builderInputs.getString(BuilderStaticValues.StatusIndicator, null);
  }

  public void setStatusIndicator(String value) {
    setStringInput(BuilderStaticValues.StatusIndicator, value);
  }

  public String getIdicatorStyle() {
    return builderInputs.getString(BuilderStaticValues.IdicatorStyle, null);
  }

  public void setIdicatorStyle(String value) {
    setStringInput(BuilderStaticValues.IdicatorStyle, value);
  }

  public String getUseDefaultDescription() {
    // UseDefaultDescription is a String, not a boolean, and holds UDDVAL_Yes or UDDVAL_No. Test it
    // with equals against those constants, since it is not read through getBoolean.
    return builderInputs.getString(BuilderStaticValues.UseDefaultDescription, null);
  }

  public void setUseDefaultDescription(String value) {
    setStringInput(BuilderStaticValues.UseDefaultDescription, value);
  }

  public IXml getStatusDefinition() {
    // StatusDefinition is an IXml value read with getXml. The SDVAL_ names Status, Description,
    // SampleText and ShowHide are grouped with it in BuilderStaticValues.
    return builderInputs.getXml(BuilderStaticValues.StatusDefinition, null);
  }

  public void setStatusDefinition(IXml value) {
    setXmlInput(BuilderStaticValues.StatusDefinition, value);
  }

  public String getSampleCellWidth() {
    // Width and height are stored as text with no default, so this class imposes no unit or number
    // format.
    return builderInputs.getString(BuilderStaticValues.SampleCellWidth, null);
  }

  public void setSampleCellWidth(String value) {
    setStringInput(BuilderStaticValues.SampleCellWidth, value);
  }

  public String getSampleCellHeight() {
    return builderInputs.getString(BuilderStaticValues.SampleCellHeight, null);
  }

  public void setSampleCellHeight(String value) {
    setStringInput(BuilderStaticValues.SampleCellHeight, value);
  }

  public String getTemplateFile() {
    return builderInputs.getString(BuilderStaticValues.TemplateFile, null);
  }

  public void setTemplateFile(String value) {
    setStringInput(BuilderStaticValues.TemplateFile, value);
  }

  public String getStyleFile() {
    return builderInputs.getString(BuilderStaticValues.StyleFile, null);
  }

  public void setStyleFile(String value) {
    setStringInput(BuilderStaticValues.StyleFile, value);
  }

  public Legend(BuilderCall parent, GenContext gc) {
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    setRequiredInputNames(new String[] {});
  }

  /**
   * Sets UseTheme to true and the title to the literal Legend: with its colon. It sets the
   * description choice to Yes as a literal rather than through UDDVAL_Yes, and points the template
   * and style paths under /factory/pages. The status inputs, cell sizes and page location stay
   * unset.
   */
  public void initializeBuilderInputs() {
    setUseTheme(true);
    setLegendTitle("Legend:");
    setUseDefaultDescription("Yes");
    setTemplateFile("/factory/pages/legend_base.htm");
    setStyleFile("/factory/pages/legend_base.css");
  }

  public interface BuilderStaticValues {
    String BuilderDefId                  = "com.valvatia.builders.webapp.LegendBuilder";
    String Name                          = "Name";
    String UseTheme                      = "UseTheme";
    String PageLocation                  = "PageLocation";
    String LegendTitle                   = "LegendTitle";
    String StatusIndicator               = "StatusIndicator";
    /**
     * IdicatorStyle is used as spelled in the key text, the constant and the accessor names, so a
     * rename must change all three together.
     */
    String IdicatorStyle                 = "IdicatorStyle";
    String UseDefaultDescription         = "UseDefaultDescription";
    String UDDVAL_Yes                    = "Yes";
    String UDDVAL_No                     = "No";
    String StatusDefinition              = "StatusDefinition";
    String SDVAL_Status                  = "Status";
    String SDVAL_Description             = "Description";
    String SDVAL_SampleText              = "SampleText";
    String SDVAL_ShowHide                = "ShowHide";
    String SampleCellWidth               = "SampleCellWidth";
    String SampleCellHeight              = "SampleCellHeight";
    String TemplateFile                  = "TemplateFile";
    String StyleFile                     = "StyleFile";
  }
}
