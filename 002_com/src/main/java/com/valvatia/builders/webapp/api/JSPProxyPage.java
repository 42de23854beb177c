/*
 * Keeps a builder's name, file name, action, profile name and an import flag in the inherited
 * builderInputs, each under a key from BuilderStaticValues. Each getter and setter pair shares its
 * key: strings go through setStringInput and the flag through setBooleanInput. The constructor
 * ties the object to BuilderDefId with no required inputs, and initializeBuilderInputs sets no
 * defaults.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class JSPProxyPage extends BaseBuilderAPI {

  public String getName() {
    return builderInputs.getString(BuilderStaticValues.Name, null);
  }

  public void setName(String value) {
    setStringInput(BuilderStaticValues.Name, value);
  }

  public String getFileName() {
    return builderInputs.getString(BuilderStaticValues.FileName, null);
  }

  public void setFileName(String value) {
    setStringInput(BuilderStaticValues.FileName, value);
  }

  public String getAction() {
    return builderInputs.getString(BuilderStaticValues.Action, null);
  }

  public void setAction(String value) {
    setStringInput(BuilderStaticValues.Action, value);
  }

  public String getProfileName() {
    return builderInputs.getString(BuilderStaticValues.ProfileName, null);
  }

  public void setProfileName(String value) {
    setStringInput(BuilderStaticValues.ProfileName, value);
  }

  public boolean getDoImport() {
    // DoImport is the only boolean input. It is read with false as the second argument of
    // getBoolean, and nothing in this class sets a default for it.
    return builderInputs.getBoolean(BuilderStaticValues.DoImport, false);
  }

  public void setDoImport(boolean value) {
    setBooleanInput(BuilderStaticValues.DoImport, value);
  }

  public JSPProxyPage(BuilderCall parent, GenContext gc) {
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    setRequiredInputNames(new String[] {});
  }

  public void initializeBuilderInputs() {
  }

  public interface BuilderStaticValues {
    String BuilderDefId                  = "com.valvatia.builders.webapp.JSPProxyPageBuilder";
    String Name                          = "Name";
    String FileName                      = "FileName";
    String Action                        = "Action";
    String ProfileName                   = "ProfileName";
    String DoImport                      = "DoImport";
  }
}
