package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * The Transform Sort allows one to sort a nodeset.
 */
public class TransformSort extends BaseBuilderAPI
{
  /**
   * An ID used within the Factory to uniquely identify this builder call.
   */
  public String getName()
  {
    // The key is a literal that must match BuilderStaticValues.Name. Every other accessor follows
    // the same rule for its own key, so a key renamed in only one place leaves the accessor and
    // the constant naming different inputs.
    return builderInputs.getString("Name", null);
  }

  /**
   * An ID used within the Factory to uniquely identify this builder call.
   */
  public void setName(String value)
  {
    setStringInput("Name", value);
  }

  /**
   * Defines the type of data that is passed in to the REDE.  This can be xml,
   * or it can be a Java bean
   */
  public String getInputType()
  {
    return builderInputs.getString("InputType", null);
  }

  /**
   * Defines the type of data that is passed in to the REDE.  This can be xml,
   * or it can be a Java bean
   */
  public void setInputType(String value)
  {
    setStringInput("InputType", value);
  }

  /**
   * The variable to get the nodeset to sort from.
   * If specified, this variable will be initialized
   * with each node by calling getNext.  If no
   * variable is specified, getNext will be generated
   * in a parent loop and the value will be come the
   * value of the current node
   */
  public String getVariable()
  {
    return builderInputs.getString("Variable", null);
  }

  /**
   * The variable to get the nodeset to sort from.
   * If specified, this variable will be initialized
   * with each node by calling getNext.  If no
   * variable is specified, getNext will be generated
   * in a parent loop and the value will be come the
   * value of the current node
   */
  public void setVariable(String value)
  {
    setStringInput("Variable", value);
  }

  /**
   * This is the variable element to start the sort at.
   * This would be something like command/myCommandList/myCommand.
   * If this is not specified, it is assumed that the variable
   * referenced in the Variable parameter can itself return
   * nodes.  Specifying a VariableElement is valid only
   * when the VariableRoot is "xml" or "xmlfiles"
   */
  public String getVariableElement()
  {
    return builderInputs.getString("VariableElement", null);
  }

  /**
   * This is the variable element to start the sort at.
   * This would be something like command/myCommandList/myCommand.
   * If this is not specified, it is assumed that the variable
   * referenced in the Variable parameter can itself return
   * nodes.  Specifying a VariableElement is valid only
   * when the VariableRoot is "xml" or "xmlfiles"
   */
  public void setVariableElement(String value)
  {
    setStringInput("VariableElement", value);
  }

  /**
   * Only valid for bean input.
   */
  public String getBeanClassName()
  {
    // Returns null when unset, because initializeBuilderInputs gives it no default.
    return builderInputs.getString("BeanClassName", null);
  }

  /**
   * Only valid for bean input.
   */
  public void setBeanClassName(String value)
  {
    setStringInput("BeanClassName", value);
  }

  /**
   * This is the variable to store the results of the sort.
   * It will store a the variable of the same type as the
   * specified input (only node data sets or arrays are
   * allowed).
   */
  public String getTargetVariable()
  {
    return builderInputs.getString("TargetVariable", null);
  }

  /**
   * This is the variable to store the results of the sort.
   * It will store a the variable of the same type as the
   * specified input (only node data sets or arrays are
   * allowed).
   */
  public void setTargetVariable(String value)
  {
    setStringInput("TargetVariable", value);
  }

  /**
   * These are the elements that will be sorted on (not valid for beans).
   */
  public IXml getSortBy()
  {
    // Returns null when no SortBy XML has been set. Each entry inside uses the Element,
    // CompareType and DateFormat field names listed in BuilderStaticValues.
    return builderInputs.getXml("SortBy", null);
  }

  /**
   * These are the elements that will be sorted on (not valid for beans).
   */
  public void setSortBy(IXml value)
  {
    setXmlInput("SortBy", value);
  }

  /**
   * If this is true, then we sort in the reverse direction.
   */
  public boolean getReverseSortMethod()
  {
    // Falls back to false, so an unset input sorts in the forward direction.
    return builderInputs.getBoolean("ReverseSortMethod", false);
  }

  /**
   * If this is true, then we sort in the reverse direction.
   */
  public void setReverseSortMethod(boolean value)
  {
    setBooleanInput("ReverseSortMethod", value);
  }

  /**
   * This creates a new instance of the Transform Sort API.
   * @param parent the parent builder call
   * @param gc    the generation context
   */
  public TransformSort(BuilderCall parent, GenContext gc)
  {
    // The builder ID passed here must equal BuilderStaticValues.BuilderDefId. The two are separate
    // literals, so changing one without the other points this API at a different builder
    // definition.
    super(parent, gc, "com.valvatia.builders.webapp.TransformSortBuilder");
    // The list is empty, so this API marks no input as required. initializeBuilderInputs sets no
    // defaults either, so every input reads back as null, or false for ReverseSortMethod, until it
    // is set.
    setRequiredInputNames(new String[]{
    });
  }

  /**
   * Each API must initialize itself with the builder's default
   * values as entered in the builder's .xml file.
   */
  public void initializeBuilderInputs()
  {
  }


  public interface BuilderStaticValues
  {

    public static final String BuilderDefId  = "com.valvatia.builders.webapp.TransformSortBuilder";


    // Builder Input Identifiers
    public static final String Name                                      = "Name";
    public static final String InputType                                 = "InputType";
    public static final String Variable                                  = "Variable";
    public static final String VariableElement                           = "VariableElement";

    public static final String BeanClassName                             = "BeanClassName";

    public static final String TargetVariable                            = "TargetVariable";
    public static final String SortBy                                    = "SortBy";


    // Sub-Builder Input Identifiers
    public static final String SBVAL_Element                             = "Element";
    public static final String SBVAL_CompareType                         = "CompareType";
    public static final String SBVAL_DateFormat                          = "DateFormat";


    // Sub-Builder Value Identifiers
    public static final String SBVAL_CompareType_CaseSensitive           = "CaseSensitive";
    public static final String SBVAL_CompareType_CaseInsensitive         = "CaseInsensitive";
    public static final String SBVAL_CompareType_Numbers                 = "Numbers";
    public static final String SBVAL_CompareType_Date                    = "Date";

    /**
     * This is a top-level input even though it sits after the sub-builder values. It is the same
     * key that getReverseSortMethod and setReverseSortMethod use.
     */
    public static final String ReverseSortMethod                         = "ReverseSortMethod";

  }
}
