/*
 * Wraps a builder call for the definition id in BuilderDefId with three inputs: a name, an Object
 * page location and a page name. Getters read builderInputs under the nested interface's constants
 * with null as the fallback. Setters pass the same constants to setStringInput or setObjectInput,
 * matching the type.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;

public class CustomizerProfileCreator extends BaseBuilderAPI
{
 public interface BuilderStaticValues
 {
  final static String BuilderDefId = "com.valvatia.builders.webapp.CustomizerProfileCreatorBuilder";

  final static String BuilderCallEnabled="BuilderCallEnabled";
  final static String BCEVAL_Enabled="Enabled";
  final static String BCEVAL_Disabled="Disabled";
  final static String BuilderCallCategory="BuilderCallCategory";
  final static String BuilderCallComment="BuilderCallComment";

  final static String Name="Name";
  final static String PageLocation="PageLocation";
  final static String PageName="PageName";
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
  * Returns Object, so the caller must cast the result to whatever type was stored through
  * setPageLocation.
  */
 public Object getPageLocation()
 {
  return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
 }

 public void setPageLocation(Object PageLocation)
 {
  this.setObjectInput(BuilderStaticValues.PageLocation, PageLocation);
 }

 public String getPageName()
 {
  return builderInputs.getString(BuilderStaticValues.PageName, null);
 }

 public void setPageName(String PageName)
 {
  this.setStringInput(BuilderStaticValues.PageName, PageName);
 }

 public CustomizerProfileCreator(BuilderCall parent, com.valvatia.generation.GenContext genContext)
 {
  super(parent, genContext, BuilderStaticValues.BuilderDefId);
  // The empty array means none of the three inputs is declared required.
  this.setRequiredInputNames(new String[] {});
 }
}
