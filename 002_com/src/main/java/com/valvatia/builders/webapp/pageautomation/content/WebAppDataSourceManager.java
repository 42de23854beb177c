package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.util.ReferenceGenerator;

public class WebAppDataSourceManager extends AbstractDataSourceManager
{

  
  /**
   * In Page mode a container with display mode 0 adds no save code and returns false. Otherwise
   * returns true only when save code was appended to the context buffer.
   */
  @Override
  public boolean addDataSaveCode(Container container, CodeGenerationContext context, String dataRootName, String requestInputsSuffix) {
    boolean result = false;
    
    if( ("Page".equalsIgnoreCase(context.getGenerationMode())) 
         && (container.getDisplayMode() == 0) )
      return result;
    
    boolean isDataTransparent = container.getBooleanProperty("IsDataTranparentContainer", false);
    if(isDataTransparent) {
      //  Data transparent Containers simply pass through the save code of their children.
      String childrenCode = container.getChildrenDataSaveCode(context, dataRootName, requestInputsSuffix);
      // Unlike the normal container path, an empty children string appends nothing and leaves the
      // result false.
      if(childrenCode != null && childrenCode.length() != 0) {
        result = true;
        StringBuffer buffer = context.getBuffer();
        buffer.append(childrenCode);
      }
    }
    else 
      result = addDataSaveCodeForNormalContainer(container, context, dataRootName, requestInputsSuffix);
      
    return result;
  }
  
  
  //  Generate the code for a normal Container (not data transparent, like a Table)
  protected boolean addDataSaveCodeForNormalContainer(Container container, CodeGenerationContext context, String dataRootName, String requestInputsSuffix) {
    boolean result = false;
    
    // Example: "Variables/Orders/Order/Item" gives varName "Orders", xpath "Order/Item", topNode
    // "Order" and a local named "Item". Without a "/", e.g. "Orders", the variable and the local
    // are both "Orders", topNode is the container name and no createPath is emitted.
    String drn = container.getDataSourceString();
    //  Strip the "Variables/" prefix to get the variable name
    if(drn.startsWith("Variables/"))
      drn = drn.substring(10);
    String varName = drn;
    String xpath = null;

    //  If the drn contains a "/", the top tag is the first step of the xpath,
    //  otherwise it's the container name.
    String topNode = container.getName();
    
    int pos = drn.indexOf('/');
    if(pos != -1) {
      varName = drn.substring(0, pos);
      xpath = drn.substring(pos + 1);
      topNode = xpath;
      pos = xpath.indexOf('/');
      if(pos != -1)
        topNode = xpath.substring(0, pos);
        
      //  The generated local variable is named after the last step of the path.
      pos = drn.lastIndexOf('/');
      drn = drn.substring(pos + 1);
    }
      
    // Children are generated against the local variable name, so their code refers to the local
    // declared in the block emitted below.
    String childrenCode = container.getChildrenDataSaveCode(context, drn, null);
    if(childrenCode != null) {
      StringBuffer buffer = context.getBuffer();

      // The emitted braces scope the local, so several containers can declare locals of the same
      // name in one generated method.
      buffer.append("\n{\n    IXml ");
      buffer.append(drn);
      buffer.append(" = variables.getXml(\"");
      buffer.append(varName);
      buffer.append("\");\n    if (");
      buffer.append(drn);
      buffer.append(" == null) {\n        ");
      buffer.append(drn);
      buffer.append(" = XmlUtil.create(\"");
      buffer.append(topNode);
      buffer.append("\");\n        variables.setXml(\"");
      buffer.append(varName);
      buffer.append("\", ");
      buffer.append(drn);
      buffer.append(");\n    }\n    ");
      // createPath moves the local down to the xpath node; the children then write under that
      // node, not under the variable's root.
      if(xpath != null) {
        buffer.append(drn);
        buffer.append(" = ");
        buffer.append(drn);
        buffer.append(".createPath(\"");
        buffer.append(xpath);
        buffer.append("\");\n    ");
      }
        
      //  When "Clear Variable Before Saving" is set, remove all existing children
      //  and attributes before saving the data again (only in the data save method).
      if(container.getClearVariableBeforeSaving() && "Page".equalsIgnoreCase(context.getGenerationMode())) {
        buffer.append(drn);
        buffer.append(".removeChildren();\n      XmlUtil.removeAttributes(");
        buffer.append(drn);
        buffer.append(");\n    ");
      }
      buffer.append(context.indent(childrenCode));
      //  After updating the Xml node notify the changed variable
      buffer.append("\n    variables.getVariable(\"").append(varName);
      buffer.append("\").notifyValueChanged();\n");
      buffer.append("}\n");
      
      result = true;
    }
    return result;
  }


  //  Generates the assignment code for a non-Container Leaf from the data root
  //  name and the string representation of the value.  Only
  //  ShallowXmlVariableReference and BeanLeaf are supported; any other Leaf
  //  type causes an UnsupportedOperationException.
  @Override
  protected void addAssignmentCode(Leaf leaf, StringBuffer buffer, String dataRootName, String valueStr) {
    if(leaf instanceof ShallowXmlVariableReference)
      ((ShallowXmlVariableReference)leaf).addAssignmentCode(buffer, dataRootName, valueStr);
    else if(leaf instanceof BeanLeaf)
      ((BeanLeaf)leaf).addAssignmentCode(buffer, dataRootName, valueStr);
    else
      throw new UnsupportedOperationException(
        Messages.getString("WebAppDataSourceManager.WebAppCodeGenerator_trying_to_generate_code_for_a_Leaf_that_is_not_a_ShallowXmlVariableReference_or_BeanLeaf_-__16") +   //$NON-NLS-1$
        leaf.getClass().getName() + "  " + leaf.getName()); //$NON-NLS-1$
  }

  
  //  Generates the body of the data save method for the PageReference from the
  //  save code of its children, including error handling, double submit
  //  protection and the optional post save action.
  @Override
  public boolean constructSaveDataMethod(PageReference pageReference, CodeGenerationContext context, String postSaveAction) {
    boolean result = false;
    
    String childrenCode = pageReference.getChildrenDataSaveCode(context, null, null);
    if(childrenCode != null) {
      StringBuffer buffer = context.getBuffer();
      String errorVariable = PageReference.getErrorVariableName(pageReference, true);
      buffer.append("{\n");
      buffer.append("  String str;\n");
      buffer.append("  boolean performValidation;\n");
      buffer.append("  Variables variables = webAppAccess.getVariables();\n");
      
      // This is a plain substring test, so any occurrence of "runtime" in the children code causes
      // the local to be declared.
      if(childrenCode.indexOf("runtime") != -1)
        buffer.append("  PageAutomationRuntime runtime = new PageAutomationRuntime(webAppAccess);\n");
        
      if("Page".equalsIgnoreCase(context.getGenerationMode())) {
        buffer.append("  IInputFieldFormatter formatter;\n");
        buffer.append("    PageAutomationMessages errors = (PageAutomationMessages)webAppAccess.getVariables().getObject(\"");
        buffer.append(errorVariable);
        buffer.append("\");\n    errors.clear();\n");
        
        //  Check the double submit code to see if it is appropriate to continue
        String doubleSubmitAction = pageReference.getStringProperty("DoubleFormSubmitAction", null);
        // The request input named after the error variable plus "DSP" must equal the current
        // protection value; otherwise the forced action is set and the generated method returns
        // before any data is saved.
        if(doubleSubmitAction != null) {
          buffer.append("    String dsProt = webAppAccess.getRequestInputs().getInputValue(\"");
          buffer.append(errorVariable);
          buffer.append("DSP\");\n    if (dsProt == null || !dsProt.equals(errors.getCurrentDoubleSubmitProtectionValue())) {\n");
          buffer.append("        errors.setForceAction(\"");
          buffer.append(doubleSubmitAction);
          buffer.append("\");\n        return;\n    }\n");
        }
        
        buffer.append(childrenCode);
        // The post save result is added as an error message. With SkipPostSaveMethodIfErrors, the
        // method is called only when the save produced no messages.
        if (postSaveAction != null && postSaveAction.length() != 0) {
          boolean skipIfErrors = pageReference.getBooleanProperty("SkipPostSaveMethodIfErrors", false);
          if (skipIfErrors) {
            buffer.append("\n    if (!errors.hasMessages()) {\n");
            buffer.append("        String validationMethodResult = (String)webAppAccess.callMethod(\"");
            buffer.append(postSaveAction);
            buffer.append("\");\n        errors.addMessage(null, validationMethodResult);\n");
            buffer.append("    }\n");
          }
          else {
            buffer.append("\n    String validationMethodResult = (String)webAppAccess.callMethod(\"");
            buffer.append(postSaveAction);
            buffer.append("\");\n    errors.addMessage(null, validationMethodResult);\n");
          }
        }
      }
      else if("InitialValue".equalsIgnoreCase(context.getGenerationMode())){
        String initWhen = (String) context.getProperty("InitializeInputsWhen");
        if (initWhen != null && initWhen.equalsIgnoreCase("OnPageLoad")){
            buffer.append("  PageAutomationMessages errors = (PageAutomationMessages)webAppAccess.getVariables().getObject(\"");
            buffer.append(errorVariable);
            buffer.append("\");\n");
            buffer.append("  if (!errors.hasMessages()) {\n");
            buffer.append(context.indent(childrenCode));
            buffer.append("  }\n");
        }else
          buffer.append(childrenCode);
      }
        
      buffer.append("}");
      
      result = true;
    }
    return result;
  }

    
  @Override
  protected String getStandardAppliedDataSourceString(Element element) {
    // Only strings starting with a legal reference type are wrapped in "${...}"; others are
    // returned unchanged and null stays null.
    String result = element.getDataSourceString();
    if(result != null && ReferenceGenerator.startsWithLegalRefType(result))
       result = StringUtil.strcat("${", result, "}");
    return result;
  }

  
  //  Returns the expression or static string used to read the value of the Leaf.
  @Override
  protected String getLeafAppliedDataSourceString(Leaf leaf) {
    String result = null;
    
    IXml fieldMergeInfo = leaf.getXmlProperty("FieldMergeDefinition", null);
    
    // Precedence: special counter, field merge, repeated, unformatted, then formatted.
    if(leaf.isSpecialCounter) {
      result = getAppliedCounterVarString(leaf.getParent());
    }
    else if(fieldMergeInfo != null)
      result = createMergeString(leaf, fieldMergeInfo);
      
    //  Allow the repeated variable to be treated special.
    else if(leaf.isRepeated()) {
      // The parent expression is turned into an XMLData reference so the runtime can join the
      // values under the leaf's extension into one comma separated list.
      String parentExpr = leaf.getParent().getAppliedDataSourceString();
      parentExpr = leaf.getWebApp().generateIndirectReference(parentExpr, "XMLData");
      
      result = StringUtil.strcat("${Java/com.valvatia.builderutilities.PageAutomationRuntime.buildCommaSeparatedList(",
              parentExpr, ", \"", leaf.getDataSourceExtension(), "\")}");
    }
    else if(leaf.formatExpr == null)
      result = getStandardAppliedDataSourceString(leaf);
  
    //  Formatted values are always forced to string.
    else {
      String value = getStandardAppliedDataSourceString(leaf);
      value = leaf.getWebApp().generateIndirectReference(value, "String");
      result = StringUtil.strcat("${Java/", "JSPSupport.getFormattedStringValue(webAppAccess, ",
                                         value, ", false, \"", leaf.formatterVariable, "\", ", leaf.formatExpr, ")",
                                         "}");
    }
    
    return result;
  }
  
  
  /**
   * Concatenates the applied data source strings of the sibling fields named in the merge
   * definition, with their separators. Returns null when the leaf has no parent. An "[Additional
   * Separator]" entry contributes only its separator.
   */
  protected String createMergeString(Leaf leaf, IXml fieldMergeInfo)
  {
    Container parent = leaf.getParent();
    if (parent == null) 
      return null;
    else
    {
      StringBuffer buffer = new StringBuffer();
      // A new line separator is a raw "<br/>", so output escaping is off for the leaf and each
      // field's value is escaped on its own.
      boolean newLine = false;
      for (IXml node = fieldMergeInfo.getFirstChildElement(); node != null; node = node.getNextSiblingElement())
        newLine |= "[New Line]".equals(node.getText("Separator"));
      if (newLine)
        leaf.putLocalProperty("EscapeOutputText", Boolean.FALSE);
      for (IXml node = fieldMergeInfo.getFirstChildElement(); node != null; node = node.getNextSiblingElement())
      {
        String childName = node.getText("Field");
        if (!"[Additional Separator]".equals(childName))
        {
          Element child = parent.findChild(childName);
          // The continue also skips this entry's separator, so an unknown field leaves no trace in
          // the result.
          if (child == null) continue; // the field might not be found
          String childDSS = child.getAppliedDataSourceString();
          if (newLine && childDSS != null && childDSS.indexOf("${") != -1)
            childDSS = StringUtil.strcat("${Java/com.valvatia.webapp.JSPSupport.stringValue(",
                leaf.getWebApp().generateIndirectReference(childDSS, "String"), ", true)}");
          buffer.append(childDSS);
        }
        // Token separators map to "<br/>", " " or ", ". A value wrapped in matching "", '' or ##
        // has its delimiters removed, e.g. "'-'" becomes "-".
        String separator = node.getText("Separator");
        if (separator != null)
        {
          if ("[New Line]".equals(separator))
            separator = "<br/>";
          else if ("[Space]".equals(separator))
            separator = " ";
          else if ("[Comma and Space]".equals(separator))
            separator = ", ";
          else if (separator.length() > 1 && (separator.startsWith("\"") && separator.endsWith("\"") || 
          		  separator.startsWith("'") && separator.endsWith("'") || 
          		  separator.startsWith("#") && separator.endsWith("#")))
            separator = separator.substring(1,separator.length()-1);

          buffer.append(separator);
        }
      }
      return buffer.toString();
    }
  }


  @Override
  public String getAppliedCounterVarString(Container container) {
    // Example: counter variable "Row_Counter" gives "${Variables/Row_Counter}".
    return StringUtil.strcat("${Variables/", container.getCounterVarName(), "}");
  }

  
  //  This routine extends the suffix for loop iteration.  Each loop iteration must
  //  have a different suffix otherwise data will be clobbered -- but there might
  //  be an outer loop which further append iterator suffix information.
  @Override
  public String extendNameMorphSuffix(Container container, String nameMorphSuffix) {
    // Nested loops accumulate suffixes, e.g. "_${Variables/Outer}" becomes
    // "_${Variables/Outer}_${Variables/Inner}".
    nameMorphSuffix = StringUtil.strcat(nameMorphSuffix, "_${Variables/", container.getCounterVarName(), "}");
    return nameMorphSuffix;
  }
}
