/*
 * Wraps a builder call for the definition id in BuilderDefId with three inputs: a name, an Object
 * page location and a refresh action. Getters read builderInputs under the nested interface's
 * constants with null as the fallback. Setters pass the same constants to setStringInput or
 * setObjectInput, matching the type.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;

public class CustomizerProfileRemover extends BaseBuilderAPI
{
 public interface BuilderStaticValues
 {
  final static String BuilderDefId = "com.valvatia.builders.webapp.CustomizerProfileRemoverBuilder";

  final static String BuilderCallEnabled="BuilderCallEnabled";
  final static String BCEVAL_Enabled="Enabled";
  final static String BCEVAL_Disabled="Disabled";
  final static String BuilderCallCategory="BuilderCallCategory";
  final static String BuilderCallComment="BuilderCallComment";

  final static String Name="Name";
  final static String PageLocation="PageLocation";
  final static String RefreshAction="RefreshAction";
 }
 public String getName()
 {
  return builderInputs.getString(BuilderStaticValues.Name, null);
 }

 public void setName(String Name)
 {
  this.setStringInput(BuilderStaticValues.Name, Name);
 }

 public Object getPageLocation()
 {
  return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
 }

 public void setPageLocation(Object PageLocation)
 {
  this.setObjectInput(BuilderStaticValues.PageLocation, PageLocation);
 }

 /**
  * Stored as a plain string, and nothing here checks that it names an existing action.
  */
 public String getRefreshAction()
 {
  return builderInputs.getString(BuilderStaticValues.RefreshAction, null);
 }

 public void setRefreshAction(String RefreshAction)
 {
  this.setStringInput(BuilderStaticValues.RefreshAction, RefreshAction);
 }

 public CustomizerProfileRemover(BuilderCall parent, com.valvatia.generation.GenContext genContext)
 {
  super(parent, genContext, BuilderStaticValues.BuilderDefId);
  // The empty array means none of the three inputs is declared required.
  this.setRequiredInputNames(new String[] {});
 }
}
