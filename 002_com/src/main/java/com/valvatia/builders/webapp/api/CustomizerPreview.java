/*
 * Wraps a builder call for the definition id in BuilderDefId and exposes a name, an Object page
 * location, a refresh action, a preview type and button text. Each getter reads builderInputs
 * under a constant from the nested interface with null as the fallback. Each setter sends the same
 * constant to setStringInput or setObjectInput, matching the type.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;

public class CustomizerPreview extends BaseBuilderAPI
{
 public interface BuilderStaticValues
 {
  final static String BuilderDefId = "com.valvatia.builders.webapp.CustomizerPreviewBuilder";

  final static String BuilderCallEnabled="BuilderCallEnabled";
  final static String BCEVAL_Enabled="Enabled";
  final static String BCEVAL_Disabled="Disabled";
  final static String BuilderCallCategory="BuilderCallCategory";
  final static String BuilderCallComment="BuilderCallComment";

  final static String Name="Name";
  final static String PageLocation="PageLocation";
  final static String RefreshAction="RefreshAction";
  final static String PreviewType="PreviewType";
  /**
   * The stored value is the text with spaces, for example "From Memory", and not the constant's
   * own name.
   */
  final static String PTVAL_FromMemory="From Memory";
  final static String PTVAL_FromProfiles="From Profiles";
  final static String PTVAL_AsCurrentUser="As Current User";
  final static String ButtonText="ButtonText";
 }
 public String getName()
 {
  return builderInputs.getString(BuilderStaticValues.Name, null);
 }

 public void setName(String Name)
 {
  this.setStringInput(BuilderStaticValues.Name, Name);
 }

 /**
  * Because the input is typed as Object, the kind of stored value is not checked at compile time.
  */
 public Object getPageLocation()
 {
  return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
 }

 public void setPageLocation(Object PageLocation)
 {
  this.setObjectInput(BuilderStaticValues.PageLocation, PageLocation);
 }

 public String getRefreshAction()
 {
  return builderInputs.getString(BuilderStaticValues.RefreshAction, null);
 }

 public void setRefreshAction(String RefreshAction)
 {
  this.setStringInput(BuilderStaticValues.RefreshAction, RefreshAction);
 }

 public String getPreviewType()
 {
  return builderInputs.getString(BuilderStaticValues.PreviewType, null);
 }

 /**
  * Accepts any string, and nothing here checks it against the three PTVAL values.
  */
 public void setPreviewType(String PreviewType)
 {
  this.setStringInput(BuilderStaticValues.PreviewType, PreviewType);
 }

 public String getButtonText()
 {
  return builderInputs.getString(BuilderStaticValues.ButtonText, null);
 }

 public void setButtonText(String ButtonText)
 {
  this.setStringInput(BuilderStaticValues.ButtonText, ButtonText);
 }

 public CustomizerPreview(BuilderCall parent, com.valvatia.generation.GenContext genContext)
 {
  super(parent, genContext, BuilderStaticValues.BuilderDefId);
  // The empty array means none of the five inputs is declared required.
  this.setRequiredInputNames(new String[] {});
 }
}
