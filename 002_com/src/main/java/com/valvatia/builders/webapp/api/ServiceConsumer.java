/*
 * Holds the inputs of the builder call named by BuilderDefId. Name, TargetModel, ProfileName and
 * MethodName are strings and ConsumeAll is a boolean, each read and written under its
 * BuilderStaticValues key through the inherited builderInputs store. The constructor binds the id
 * with no required inputs, and initializeBuilderInputs writes only ConsumeAll.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class ServiceConsumer extends BaseBuilderAPI 
{
  public interface BuilderStaticValues
  {
    public static final String BuilderDefId = "com.valvatia.builders.webapp.ServiceConsumerBuilder";
    public static final String Name = "Name";
    public static final String TargetModel = "TargetModel";
    public static final String ProfileName = "ProfileName";
    public static final String ConsumeAll = "ConsumeAll";
    public static final String Refresh = "Refresh";
    public static final String MethodName = "MethodName";
  }

  public String getName()
  {
    return builderInputs.getString(BuilderStaticValues.Name, null);
  }

  public void setName(String Name_val)
  {
    setStringInput(BuilderStaticValues.Name, Name_val);
  }

  public String getTargetModel()
  {
    return builderInputs.getString(BuilderStaticValues.TargetModel, null);
  }

  public void setTargetModel(String TargetModel_val)
  {
    setStringInput(BuilderStaticValues.TargetModel, TargetModel_val);
  }

  public String getProfileName()
  {
    return builderInputs.getString(BuilderStaticValues.ProfileName, null);
  }

  public void setProfileName(String ProfileName_val)
  {
    setStringInput(BuilderStaticValues.ProfileName, ProfileName_val);
  }

  /**
   * Falls back to false, the same value initializeBuilderInputs stores, so it reads false until a
   * caller sets it to true.
   */
  public boolean getConsumeAll()
  {
    return builderInputs.getBoolean(BuilderStaticValues.ConsumeAll, false);
  }

  public void setConsumeAll(boolean ConsumeAll_val)
  {
    setBooleanInput(BuilderStaticValues.ConsumeAll, ConsumeAll_val);
  }

  /**
   * MethodName is kept independent of ConsumeAll; nothing in this class clears or checks one
   * against the other.
   */
  public String getMethodName()
  {
    return builderInputs.getString(BuilderStaticValues.MethodName, null);
  }

  public void setMethodName(String MethodName_val)
  {
    setStringInput(BuilderStaticValues.MethodName, MethodName_val);
  }

  public ServiceConsumer(BuilderCall parent, GenContext gc)
  {
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    // An empty array, so every string getter here can return null for a key a caller never set.
    setRequiredInputNames(new String[] { });
  }

  public void initializeBuilderInputs()
  {
    setConsumeAll(false);
  }
}
