/*
 * Applies a ChildrenInfo description to the children of a page-automation container, setting each
 * listed child's display mode and attaching column-summary settings as local properties.
 * doBuilderCall must run first, because it stores the web app, name, ChildrenInfo and builder call
 * that processContainer reads. Summaries routed to the standard calculator are accumulated as Java
 * source for a hidden initializer method. That method is added to the web app, together with a
 * linked StandardColumnCalculator variable, only when at least one column needed it; other
 * calculator classes are recorded directly as properties on the child.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

public class DataTableSummary implements PageAutomationBuilder {
    public interface Constants {
        String Name = "Name";
        String SingleField = "SingleField";
        String ChildrenInfo = "ChildrenInfo";
    }
    public static final String NO_SUMMARY = "No Summary";
  public static final String STANDARDCOLUMNCALCULATOR_CLASSNAME = "com.valvatia.builders.webapp.pageautomation.content.StandardColumnCalculator";
  public static final String COLUMNCALCULATOR_INTERFACENAME = "com.valvatia.builders.webapp.pageautomation.content.ColumnCalculator";
  public static final String TEXT_OR_CUSTOM_VALUE = "Text or Custom Value";
  public static final String CHOOSE_FROM_STANDARD_CALCULATIONS = "[Choose from standard calculations]";
  
  public WebApp webApp = null;
  String name = null;
  IXml childrenInfo = null;
  BuilderCall builderCall;

  public void doBuilderCall(GenContext genContext, AutomationHelper helper, BuilderCall builderCall, BuilderInputs builderInputs) {
    webApp = helper.getWebApp();
    this.builderCall = builderCall;
    
    name = builderInputs.getString(Constants.Name, null);
    String singleField = builderInputs.getString(Constants.SingleField, null);
    
    childrenInfo = builderInputs.getXml(Constants.ChildrenInfo, null);

    // Only a Container target is processed; any other element, or none, ends the call without a
    // message.
    Element element = helper.findElement(singleField);
    if (!(element instanceof Container)) {
      return;
    }
    Container container = (Container) element;
    processContainer(container);
  }
  
  public void processContainer(Container container) {
   
    StringBuffer buffer = new StringBuffer(
        "{\n   StandardColumnCalculator cc = new StandardColumnCalculator();\n\n");
    boolean usedStandardCalculator = false;
    String varName = name;
    if (varName == null) {
      varName = container.getName() + "Calc";
    }
    // The variable name is made unique before the loop because the column properties written below
    // refer to it.
    varName = webApp.generateUniqueName(varName);
    
    for (IXml chDesc = childrenInfo.getFirstChildElement(); chDesc != null; chDesc = chDesc
        .getNextSiblingElement()) {
      String chName = chDesc.getText("Name");

      Element child = container.findChild(chName);
      // ChildrenInfo entries naming a child the container does not have are skipped.
      if (child == null) {
        continue;
      }
      
      String status = chDesc.getText("Status");
      // Hide maps to display mode 0 and Show to 1, case-insensitively; any other status keeps the
      // current mode.
      if (status != null && status.equalsIgnoreCase("hide")) {
        child.setDisplayMode(0);
      } else if (status != null && status.equalsIgnoreCase("show")) {
        child.setDisplayMode(1);
      }
      String operation = null;
      boolean variableBasedCalc = false;
      operation = chDesc.getText("Operation");
      String calc = chDesc.getText("CalculationClass");
      String col1 = chDesc.getText("Column1");
      String col2 = chDesc.getText("Column2");
      
      // An empty calculation, the placeholder or the standard class name all use the standard
      // calculator, and an empty operation then becomes No Summary.
      if (calc == null || calc.length() == 0
          || calc.equals(CHOOSE_FROM_STANDARD_CALCULATIONS) 
          || calc.equals(STANDARDCOLUMNCALCULATOR_CLASSNAME)) {
        
        if (operation == null || operation.length() == 0) {
          operation = NO_SUMMARY;
        }
        // This is a substring test against the comma list, so any operation text found inside it
        // counts as a two-column operation. A missing column reports an error on the builder call
        // and drops the summary.
        if ( "Add two columns,Subtract two columns,Multiply two columns,Divide two columns,Divide and present as percent"
            .indexOf(operation) != -1) {
          if (col1 == null || col1.length() == 0 || col2 == null || col2.length() == 0) {
            String msg = Res.getString("DataTableSummary.OperationElementRequiresSelectedColumnsError");
            msg = StringUtil.printf(msg, chName, operation);
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
            operation = NO_SUMMARY;
          }
        }
        // Text or Custom Value records the standard class directly; every other standard operation
        // is routed to the shared calculator variable.
        if (operation.equalsIgnoreCase(TEXT_OR_CUSTOM_VALUE)) {
          calc = STANDARDCOLUMNCALCULATOR_CLASSNAME;
          
        } else {
          calc = varName;
          variableBasedCalc = true;
        }
      } else {
        // A calculation referencing a Variable is resolved to the variable's name and handled like
        // the shared calculator; any other value is kept as a class name.
        if (calc.indexOf("Variable") != -1) {
          calc = DataFieldDefinitionBuilder.getVariableNameFromReference(calc);
          variableBasedCalc = true;
        }
      }
      // An empty or No Summary operation leaves the child without summary properties.
      if (operation != null && operation.length() != 0 && !operation.equalsIgnoreCase(NO_SUMMARY)) {
        String textBefore = chDesc.getText("TextBefore");
        String textAfter = chDesc.getText("TextAfter");
        String argument = chDesc.getText("Argument");
        if (operation.equalsIgnoreCase(TEXT_OR_CUSTOM_VALUE)) {
          argument = chDesc.getText("Value");
        }
        // Example: Add two columns on a child with data-source extension X and no Argument appends
        // cc.addColumnInfo("X", "Add two columns", null, <Column1 reference>, <Column2 reference>)
        // to the method body.
        if (variableBasedCalc) {
          // This means we are adding the info to an instance of StandardColumnCalculator
          usedStandardCalculator = true;
          buffer.append("   cc.addColumnInfo(\"");
          buffer.append(child.getDataSourceExtension());
          buffer.append("\", \"");
          buffer.append(operation);
          buffer.append("\", ");
          addQuotedElement(buffer, argument);
          buffer.append(", ");
          addQuotedElement(buffer, col1);
          buffer.append(", ");
          addQuotedElement(buffer, col2);
          buffer.append(");\n");
          child.putLocalProperty("ColumnSummaryStandardVariable", calc);
        } else {
          // The available calculations tell us directly what class to call
          // and what arguments it takes
          child.putLocalProperty("ColumnSummary", calc);
          child.putLocalProperty("ColumnSummaryOperation", operation);
          child.putLocalProperty("ColumnSummaryArgument", argument);
          child.putLocalProperty("ColumnSummaryColumn1", col1);
          child.putLocalProperty("ColumnSummaryColumn2", col2);
        }
        child.putLocalProperty("ColumnSummaryTextBefore", textBefore);
        child.putLocalProperty("ColumnSummaryTextAfter", textAfter);
        
      }
    }
    // The initializer returns the filled calculator and becomes the instantiate method of a linked
    // variable named varName, so the ColumnSummaryStandardVariable value stored for standard
    // operations resolves to it.
    if (usedStandardCalculator) {
      buffer.append("\n   return cc;\n}\n");
      String initMethodName = varName + "Initialize";
      initMethodName = webApp.generateUniqueName(initMethodName);
      Method initMethod = webApp.addMethod(initMethodName);
      initMethod.setBody(buffer.toString());
      initMethod.setHidden(true);
      initMethod.setReturnType("ColumnCalculator"); // unqualified
      initMethod.addImport(STANDARDCOLUMNCALCULATOR_CLASSNAME);
      initMethod.addImport(COLUMNCALCULATOR_INTERFACENAME);
      Variable var = webApp.addLinkedObjectVariable(varName, STANDARDCOLUMNCALCULATOR_CLASSNAME);
      var.setInstantiateMethod(initMethodName);
    }
  }
  /**
   * Writes the literal null for a missing value, otherwise the web app's indirect reference for
   * the string, into the generated call.
   */
  public void addQuotedElement(StringBuffer buffer, String element) {
    if (element == null) {
      buffer.append("null");
    } else {
      element = webApp.generateIndirectReference(element, "String");
      buffer.append(element);
      
    }
  }
  
  
}
