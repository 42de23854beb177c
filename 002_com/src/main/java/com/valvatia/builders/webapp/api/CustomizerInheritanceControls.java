/*
 * Wraps a builder call for the definition id in BuilderDefId and exposes eight inputs of three
 * kinds: strings, two boolean options that each have matching text, and an Object page location.
 * Getters read builderInputs under the nested interface's constants and fall back to null for
 * strings and objects and to false for booleans. Setters go through setStringInput,
 * setBooleanInput or setObjectInput, matching the type. The constructor passes the parent call,
 * the generation context and the definition id to the base class, and it lists no required inputs.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;

public class CustomizerInheritanceControls extends BaseBuilderAPI
{
 /**
  * Key names for the inputs. BuilderCallEnabled, BuilderCallCategory and BuilderCallComment have
  * no getters or setters in this class.
  */
 public interface BuilderStaticValues
 {
  final static String BuilderDefId = "com.valvatia.builders.webapp.CustomizerInheritanceControlsBuilder";

  final static String BuilderCallEnabled="BuilderCallEnabled";
  final static String BCEVAL_Enabled="Enabled";
  final static String BCEVAL_Disabled="Disabled";
  final static String BuilderCallCategory="BuilderCallCategory";
  final static String BuilderCallComment="BuilderCallComment";

  final static String Name="Name";
  final static String PageLocation="PageLocation";
  final static String ProfileSetName="ProfileSetName";
  final static String ProfileEntryName="ProfileEntryName";
  final static String InheritValueOption="InheritValueOption";
  final static String InheritValueText="InheritValueText";
  final static String LockValueOption="LockValueOption";
  final static String LockValueText="LockValueText";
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
  * Because the input is typed as Object, the compiler does not check what kind of value is stored
  * or read here, and callers must cast the result themselves.
  */
 public Object getPageLocation()
 {
  return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
 }

 public void setPageLocation(Object PageLocation)
 {
  this.setObjectInput(BuilderStaticValues.PageLocation, PageLocation);
 }

 public String getProfileSetName()
 {
  return builderInputs.getString(BuilderStaticValues.ProfileSetName, null);
 }

 public void setProfileSetName(String ProfileSetName)
 {
  this.setStringInput(BuilderStaticValues.ProfileSetName, ProfileSetName);
 }

 public String getProfileEntryName()
 {
  return builderInputs.getString(BuilderStaticValues.ProfileEntryName, null);
 }

 public void setProfileEntryName(String ProfileEntryName)
 {
  this.setStringInput(BuilderStaticValues.ProfileEntryName, ProfileEntryName);
 }

 /**
  * Reads false when the input was not set, through the fallback argument; getLockValueOption
  * behaves the same way.
  */
 public boolean getInheritValueOption()
 {
  return builderInputs.getBoolean(BuilderStaticValues.InheritValueOption, false);
 }

 public void setInheritValueOption(boolean InheritValueOption)
 {
  this.setBooleanInput(BuilderStaticValues.InheritValueOption, InheritValueOption);
 }

 public String getInheritValueText()
 {
  return builderInputs.getString(BuilderStaticValues.InheritValueText, null);
 }

 public void setInheritValueText(String InheritValueText)
 {
  this.setStringInput(BuilderStaticValues.InheritValueText, InheritValueText);
 }

 public boolean getLockValueOption()
 {
  return builderInputs.getBoolean(BuilderStaticValues.LockValueOption, false);
 }

 public void setLockValueOption(boolean LockValueOption)
 {
  this.setBooleanInput(BuilderStaticValues.LockValueOption, LockValueOption);
 }

 public String getLockValueText()
 {
  return builderInputs.getString(BuilderStaticValues.LockValueText, null);
 }

 public void setLockValueText(String LockValueText)
 {
  this.setStringInput(BuilderStaticValues.LockValueText, LockValueText);
 }

 public CustomizerInheritanceControls(BuilderCall parent, com.valvatia.generation.GenContext genContext)
 {
  super(parent, genContext, BuilderStaticValues.BuilderDefId);
  // The empty array means no input is declared required.
  this.setRequiredInputNames(new String[] {});
 }
}
