/*
 * Builds the cell editors for the "TransactionSteps" table input when the builder's inputs are
 * initialized. initializeInputs calls setCellEditors, which gathers data source, statement and
 * transform names from the web app through SqlBuilderComm. It passes them to
 * getCellEditorDefinition, which joins each list with toCommaList, assembles an Editors XML string
 * and parses it into IXml. That IXml is set as the input's "cellEditors" argument, and a parse
 * failure is reported as an error message on the builder call instead of being thrown.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.methods.SqlBuilderComm;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class SqlTransactionCoordinator extends WebAppBaseCoordinator {
  /***************************************************************************/
  /* STATIC ATTRIBUTES                                                       */
  /***************************************************************************/

  protected final static String DATASOURCE_VARIABLES = "DATASOURCE_VARIABLES";
  protected final static String STATEMENT_VARIABLES = "STATEMENT_VARIABLES";
  protected final static String TRANSFORM_VARIABLES = "DATASOURCE_VARIABLES";

  /***************************************************************************/
  /* HELPER METHODS                                                          */
  /***************************************************************************/

  protected static String toCommaList(List list) {
    StringBuffer commaList = new StringBuffer();

    // A null list falls through to an empty string, so the matching combo box gets an empty
    // listData argument.
    if (list != null) {
      Iterator i = list.iterator();
      while (i.hasNext()) {
        // Each element is cast to String, so a list holding any other type throws
        // ClassCastException here.
        commaList.append((String)i.next());

        // A comma is written only between items: ["a","b","c"] becomes "a,b,c", and a single item
        // "a" stays "a" with no trailing comma.
        if (i.hasNext()) {
          commaList.append(',');
        }
      }
    }

    return commaList.toString();
  }

  protected static IXml getCellEditorDefinition(
    List dataSources, List statements, List transforms) throws IOException {
    StringBuffer cellEditorsDefinition = new StringBuffer(4096);

    // Editors are appended in a fixed order: a text field first, then combo boxes for data
    // sources, statements and transforms.
    cellEditorsDefinition.append("<Editors>");
    cellEditorsDefinition.append("  <Editor JavaClass=\"com.valvatia.widget.TextField\"/>");

    // data source
    cellEditorsDefinition.append("  <Editor JavaClass=\"com.valvatia.widget.ComboBox\">");
    cellEditorsDefinition.append("    <Argument name=\"listData\">")
      .append(toCommaList(dataSources)).append("</Argument>");
    cellEditorsDefinition.append("  </Editor>");

    // statement
    cellEditorsDefinition.append("  <Editor JavaClass=\"com.valvatia.widget.ComboBox\">");
    cellEditorsDefinition.append("    <Argument name=\"listData\">")
      .append(toCommaList(statements)).append("</Argument>");
    cellEditorsDefinition.append("  </Editor>");

    // transform
    cellEditorsDefinition.append("  <Editor JavaClass=\"com.valvatia.widget.ComboBox\">");
    // Only the transform combo box sets isEditable to true; the data source and statement combo
    // boxes leave it unset.
    cellEditorsDefinition.append("    <Argument name=\"isEditable\">true</Argument>");
    cellEditorsDefinition.append("    <Argument name=\"listData\">")
      .append(toCommaList(transforms)).append("</Argument>");
    cellEditorsDefinition.append("  </Editor>");

    cellEditorsDefinition.append("</Editors>");

    // An IOException from parsing is not caught here and propagates to setCellEditors.
    return XmlUtil.parseXml(cellEditorsDefinition.toString());
  }

  /**
   * Get the lists of all data sources, statements, and transforms and set the
   * cell editors for the _TransactionSteps_ input definition.
   */
  private void setCellEditors() {
    DynamicBuilderInputDefinition input =
      context.findInputDefinition("TransactionSteps");
    // If the builder has no TransactionSteps input, nothing is looked up and no editors are built.
    if (input != null) {
      // get information about the web app
      WebApp webApp = getWebApp();

      List dataSources =
        SqlBuilderComm.getDataSourceVariableNames(webApp);
      List statements =
        SqlBuilderComm.getStatementVariableNames(webApp);
      List transforms =
        SqlBuilderComm.getTransformMethodNames(webApp);
      // The transform choices list the transform method names first, followed by the transform
      // variable names added to the same list.
      transforms.addAll(SqlBuilderComm.getTransformVariableNames(webApp));

      try {
        IXml cellEditorsDefinition =
          getCellEditorDefinition(dataSources, statements, transforms);

        input.setArgument("cellEditors", cellEditorsDefinition);
      } catch (IOException ioe) {
        // On failure, the input keeps whatever cellEditors argument it already had, and the error
        // is shown through the localized message.
        context.getBuilderCall().addMessage(BuilderCall.SEVERITY_ERROR,
        UIRes.res(
            "SqlTransactionCoordinator.The___Transaction_Steps___input_definition_could_not_be_constructed_22"));
      }
    }
  }

  /***************************************************************************/
  /* METHODS                                                                 */
  /***************************************************************************/

  /**
   * Initialize the Sql Transaction builder.
   *
   * @param isNewBuilderCall flag indicating whether this is a new builder call
   * @return null
   */
  @Override
  public String initializeInputs(boolean isNewBuilderCall) {
    // set the cell editors for the transaction table input ("Transaction
    // Steps")
    setCellEditors();

    // The method always returns null after the cell editors are set.
    return null;
  }
}
