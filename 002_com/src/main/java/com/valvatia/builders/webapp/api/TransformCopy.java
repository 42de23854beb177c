/*
 * Exposes the inputs of one copy-transform builder call as typed properties over the inherited
 * builderInputs store, keyed by BuilderStaticValues. The inputs are a source variable and XPath, a
 * target variable and XPath, several flags and two IXml mapping tables. LeafNodeMapping and
 * NodeMapping go through the XML accessors, and the rest are strings or booleans. The constructor
 * binds the instance to BuilderDefId with no required inputs, and initializeBuilderInputs writes
 * CopyNonMatchingSourceNodes false and FitToSchema true.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class TransformCopy extends BaseBuilderAPI
{
  public String getName()
  {
    return builderInputs.getString(BuilderStaticValues.Name, null);
  }
  public void setName(String value)
  {
    setStringInput(BuilderStaticValues.Name, value);
  }
  public String getSourceVariable()
  {
    return builderInputs.getString(BuilderStaticValues.SourceVariable, null);
  }
  public void setSourceVariable(String value)
  {
    setStringInput(BuilderStaticValues.SourceVariable, value);
  }
  public String getSourceXPath()
  {
    return builderInputs.getString(BuilderStaticValues.SourceXPath, null);
  }
  public void setSourceXPath(String value)
  {
    setStringInput(BuilderStaticValues.SourceXPath, value);
  }
  public boolean getClearTargetVarFirst()
  {
    // ClearTargetVarFirst gets no default in initializeBuilderInputs, and its getter passes false
    // as the second argument.
    return builderInputs.getBoolean(BuilderStaticValues.ClearTargetVarFirst, false);
  }
  public void setClearTargetVarFirst(boolean value)
  {
    setBooleanInput(BuilderStaticValues.ClearTargetVarFirst, value);
  }
  public String getTargetVariable()
  {
    return builderInputs.getString(BuilderStaticValues.TargetVariable, null);
  }
  public void setTargetVariable(String value)
  {
    // Source and target are each a variable name plus an XPath string. This class stores the four
    // independently and checks none of them.
    setStringInput(BuilderStaticValues.TargetVariable, value);
  }
  public String getTargetXPath()
  {
    return builderInputs.getString(BuilderStaticValues.TargetXPath, null);
  }
  public void setTargetXPath(String value)
  {
    setStringInput(BuilderStaticValues.TargetXPath, value);
  }
  public boolean getCopyNonMatchingSourceNodes()
  {
    return builderInputs.getBoolean(BuilderStaticValues.CopyNonMatchingSourceNodes, false);
  }
  public void setCopyNonMatchingSourceNodes(boolean value)
  {
    setBooleanInput(BuilderStaticValues.CopyNonMatchingSourceNodes, value);
  }
  public IXml getLeafNodeMapping()
  {
    // Held as IXml. The four LNMVAL_ constants are the strings declared with this input, and this
    // getter returns the tree without looking at them.
    return builderInputs.getXml(BuilderStaticValues.LeafNodeMapping, null);
  }
  public void setLeafNodeMapping(IXml value)
  {
    setXmlInput(BuilderStaticValues.LeafNodeMapping, value);
  }
  public IXml getNodeMapping()
  {
    // NodeMapping is a separate IXml table from LeafNodeMapping, kept under its own key.
    return builderInputs.getXml(BuilderStaticValues.NodeMapping, null);
  }
  public void setNodeMapping(IXml value)
  {
    setXmlInput(BuilderStaticValues.NodeMapping, value);
  }
  public boolean getFitToSchema()
  {
    return builderInputs.getBoolean(BuilderStaticValues.FitToSchema, false);
  }
  public void setFitToSchema(boolean value)
  {
    setBooleanInput(BuilderStaticValues.FitToSchema, value);
  }

  public TransformCopy(BuilderCall parent, GenContext gc)
  {
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    // An empty array names no input as required, so SourceVariable and TargetVariable may be left
    // unset here.
    setRequiredInputNames(new String[0]);
  }

  public interface BuilderStaticValues
  {
    public static final String BuilderDefId = "com.valvatia.builders.webapp.TransformCopy";
    public static final String Name = "Name";
    public static final String SourceVariable = "SourceVariable";
    public static final String SourceXPath = "SourceXPath";
    public static final String ClearTargetVarFirst = "ClearTargetVarFirst";
    public static final String TargetVariable = "TargetVariable";
    public static final String TargetXPath = "TargetXPath";
    public static final String CopyNonMatchingSourceNodes = "CopyNonMatchingSourceNodes";
    /**
     * ClearAllChildMappings is declared as a name but has no typed accessor in this class.
     */
    public static final String ClearAllChildMappings = "ClearAllChildMappings";
    public static final String LeafNodeMapping = "LeafNodeMapping";
    public static final String LNMVAL_source = "source";
    public static final String LNMVAL_target = "target";
    public static final String LNMVAL_customCopyMethod = "customCopyMethod";
    public static final String LNMVAL_mergeDups = "mergeDups";
    public static final String NodeMapping = "NodeMapping";
    public static final String NMVAL_source = "source";
    public static final String NMVAL_target = "target";
    public static final String NMVAL_matchEmptyText = "matchEmptyText";
    public static final String NMVAL_removeAttributes = "removeAttributes";
    public static final String NMVAL_matchMethod = "matchMethod";
    /**
     * NMVAL_matchMethod_customMethod and NMVAL_customMethod are distinct constants holding the
     * same string "customMethod", so comparing against either gives the same result.
     */
    public static final String NMVAL_matchMethod_parentGetText = "parentGetText";
    public static final String NMVAL_matchMethod_parentGetChildText = "parentGetChildText";
    public static final String NMVAL_matchMethod_customMethod = "customMethod";
    public static final String NMVAL_sourceElementToMatch = "sourceElementToMatch";
    public static final String NMVAL_targetElementToMatch = "targetElementToMatch";
    public static final String NMVAL_customMethod = "customMethod";
    public static final String FitToSchema = "FitToSchema";
  }

  public void initializeBuilderInputs()
  {
    // default values
    setCopyNonMatchingSourceNodes(false);
    // FitToSchema defaults to true, although its getter passes false as the second argument.
    setFitToSchema(true);
  }
}
