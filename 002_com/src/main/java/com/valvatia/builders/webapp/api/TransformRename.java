/*
 * Exposes the inputs of one rename-transform builder call as five typed string properties over the
 * inherited builderInputs store, keyed by BuilderStaticValues. The constructor binds the instance
 * to BuilderDefId with no required inputs. initializeBuilderInputs has an empty body, so no input
 * receives a default here.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class TransformRename extends BaseBuilderAPI
{
  public String getName()
  {
    return builderInputs.getString(BuilderStaticValues.Name, null);
  }
  public void setName(String value)
  {
    setStringInput(BuilderStaticValues.Name, value);
  }
  public String getVariable()
  {
    return builderInputs.getString(BuilderStaticValues.Variable, null);
  }
  public void setVariable(String value)
  {
    setStringInput(BuilderStaticValues.Variable, value);
  }
  public String getElementToRename()
  {
    // ElementToRename and NewElementName are separate strings. This class does not compare them or
    // check that either is a valid element name.
    return builderInputs.getString(BuilderStaticValues.ElementToRename, null);
  }
  public void setElementToRename(String value)
  {
    setStringInput(BuilderStaticValues.ElementToRename, value);
  }
  public String getNewElementName()
  {
    return builderInputs.getString(BuilderStaticValues.NewElementName, null);
  }
  public void setNewElementName(String value)
  {
    setStringInput(BuilderStaticValues.NewElementName, value);
  }
  public String getTargetVariable()
  {
    // TargetVariable is its own key apart from Variable, and this class never copies one into the
    // other.
    return builderInputs.getString(BuilderStaticValues.TargetVariable, null);
  }
  public void setTargetVariable(String value)
  {
    setStringInput(BuilderStaticValues.TargetVariable, value);
  }

  public TransformRename(BuilderCall parent, GenContext gc)
  {
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    // An empty array names no input as required, so all five may stay unset.
    setRequiredInputNames(new String[0]);
  }

  public interface BuilderStaticValues
  {
    public static final String BuilderDefId = "com.valvatia.builders.webapp.TransformRenameBuilder";
    public static final String Name = "Name";
    public static final String Variable = "Variable";
    public static final String ElementToRename = "ElementToRename";
    public static final String NewElementName = "NewElementName";
    public static final String TargetVariable = "TargetVariable";
  }

  public void initializeBuilderInputs()
  {
  }
}
