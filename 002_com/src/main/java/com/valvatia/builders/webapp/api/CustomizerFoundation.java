/*
 * Wraps a builder call for the definition id held in BuilderDefId and exposes four string inputs
 * through typed getters and setters. Each getter reads builderInputs under a constant from the
 * nested interface, passing null as the fallback argument. Each setter passes the same constant to
 * setStringInput, so renaming a key means changing it only in the interface.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;

public class CustomizerFoundation extends BaseBuilderAPI
{
 /**
  * Input-name constants. The BuilderCall* keys have no getters or setters in this class and are
  * reachable only through these constants.
  */
 public interface BuilderStaticValues
 {
  final static String BuilderDefId = "com.valvatia.builders.webapp.CustomizerFoundationBuilder";

  final static String BuilderCallEnabled="BuilderCallEnabled";
  final static String BCEVAL_Enabled="Enabled";
  final static String BCEVAL_Disabled="Disabled";
  final static String BuilderCallCategory="BuilderCallCategory";
  final static String BuilderCallComment="BuilderCallComment";

  final static String Name="Name";
  final static String CustomizerClassName="CustomizerClassName";
  final static String ModelName="ModelName";
  final static String ProfileSets="ProfileSets";
 }
 public String getName()
 {
  return builderInputs.getString(BuilderStaticValues.Name, null);
 }

 public void setName(String Name)
 {
  this.setStringInput(BuilderStaticValues.Name, Name);
 }

 public String getCustomizerClassName()
 {
  return builderInputs.getString(BuilderStaticValues.CustomizerClassName, null);
 }

 public void setCustomizerClassName(String CustomizerClassName)
 {
  this.setStringInput(BuilderStaticValues.CustomizerClassName, CustomizerClassName);
 }

 public String getModelName()
 {
  return builderInputs.getString(BuilderStaticValues.ModelName, null);
 }

 public void setModelName(String ModelName)
 {
  this.setStringInput(BuilderStaticValues.ModelName, ModelName);
 }

 public String getProfileSets()
 {
  return builderInputs.getString(BuilderStaticValues.ProfileSets, null);
 }

 public void setProfileSets(String ProfileSets)
 {
  this.setStringInput(BuilderStaticValues.ProfileSets, ProfileSets);
 }

 public CustomizerFoundation(BuilderCall parent, com.valvatia.generation.GenContext genContext)
 {
  super(parent, genContext, BuilderStaticValues.BuilderDefId);
  // The empty array declares that none of the four inputs is required.
  this.setRequiredInputNames(new String[] {});
 }
}
