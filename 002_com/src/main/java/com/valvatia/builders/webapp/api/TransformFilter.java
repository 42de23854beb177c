/*
 * Exposes the inputs of one filter-transform builder call as typed properties over the inherited
 * builderInputs store, keyed by BuilderStaticValues; all seven accessible inputs are strings. The
 * constructor binds the instance to BuilderDefId with no required inputs, and
 * initializeBuilderInputs writes only FilterBehavior, set to "FilterIn". FilterBy and its
 * FilterByVAL_ constants are declared as names only, with no getter or setter here.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class TransformFilter extends BaseBuilderAPI
{
  public String getName()
  {
    return builderInputs.getString(BuilderStaticValues.Name, null);
  }
  public void setName(String value)
  {
    setStringInput(BuilderStaticValues.Name, value);
  }
  public String getInputType()
  {
    // InputType is a plain string, and this class declares no VAL_ constants for it, so
    // BuilderStaticValues gives callers no named choices.
    return builderInputs.getString(BuilderStaticValues.InputType, null);
  }
  public void setInputType(String value)
  {
    setStringInput(BuilderStaticValues.InputType, value);
  }
  public String getVariable()
  {
    return builderInputs.getString(BuilderStaticValues.Variable, null);
  }
  public void setVariable(String value)
  {
    setStringInput(BuilderStaticValues.Variable, value);
  }
  public String getElementToFilter()
  {
    return builderInputs.getString(BuilderStaticValues.ElementToFilter, null);
  }
  public void setElementToFilter(String value)
  {
    setStringInput(BuilderStaticValues.ElementToFilter, value);
  }
  public String getBeanClassName()
  {
    // Stored only as a class-name string; no class is loaded or checked here.
    return builderInputs.getString(BuilderStaticValues.BeanClassName, null);
  }
  public void setBeanClassName(String value)
  {
    setStringInput(BuilderStaticValues.BeanClassName, value);
  }
  public String getTargetVariable()
  {
    return builderInputs.getString(BuilderStaticValues.TargetVariable, null);
  }
  public void setTargetVariable(String value)
  {
    setStringInput(BuilderStaticValues.TargetVariable, value);
  }
  public String getFilterBehavior()
  {
    // Accepts any string. FBVAL_FilterIn and FBVAL_FilterOut are the two named values, and the
    // default "FilterIn" equals FBVAL_FilterIn.
    return builderInputs.getString(BuilderStaticValues.FilterBehavior, null);
  }
  public void setFilterBehavior(String value)
  {
    setStringInput(BuilderStaticValues.FilterBehavior, value);
  }

  public TransformFilter(BuilderCall parent, GenContext gc)
  {
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    // An empty array names no input as required.
    setRequiredInputNames(new String[0]);
  }

  public interface BuilderStaticValues
  {
    public static final String BuilderDefId = "com.valvatia.builders.webapp.TransformFilterBuilder";
    public static final String Name = "Name";
    public static final String InputType = "InputType";
    public static final String Variable = "Variable";
    public static final String ElementToFilter = "ElementToFilter";
    public static final String BeanClassName = "BeanClassName";
    public static final String TargetVariable = "TargetVariable";
    public static final String FilterBehavior = "FilterBehavior";
    public static final String FBVAL_FilterIn = "FilterIn";
    public static final String FBVAL_FilterOut = "FilterOut";
    public static final String FilterBy = "FilterBy";
    public static final String FilterByVAL_Element = "Element";
    public static final String FilterByVAL_Operator = "Operator";
    public static final String FilterByVAL_Operand = "Operand";
    public static final String FilterByVAL_CompareBy = "CompareBy";
    public static final String FilterByVAL_DateFormat = "DateFormat";
    /**
     * The FilterByVAL_Operator_ constants hold six strings and the FilterByVAL_CompareBy_ ones
     * hold four; no accessor here takes or returns any of them.
     */
    public static final String FilterByVAL_Operator_equals = "equals";
    public static final String FilterByVAL_Operator_greaterThan = "greaterThan";
    public static final String FilterByVAL_Operator_lessThan = "lessThan";
    public static final String FilterByVAL_Operator_greaterThanOrEqualTo = "greaterThanOrEqualTo";
    public static final String FilterByVAL_Operator_lessThanOrEqualTo = "lessThanOrEqualTo";
    public static final String FilterByVAL_Operator_notEqual = "notEqual";
    public static final String FilterByVAL_CompareBy_CaseSensitive = "CaseSensitive";
    public static final String FilterByVAL_CompareBy_CaseInsensitive = "CaseInsensitive";
    public static final String FilterByVAL_CompareBy_Numbers = "Numbers";
    public static final String FilterByVAL_CompareBy_Date = "Date";
  }

  /**
   * Writes its single default as a literal, so if FBVAL_FilterIn's string changes, this value does
   * not follow it.
   */
  public void initializeBuilderInputs()
  {
    // default values
    setFilterBehavior("FilterIn");
  }
}
