package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.methods.SqlBuilderComm;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Drives the builder inputs that pick either a data source, statement and transform, or one step
 * of an existing SQL transaction. The StatementType input switches between these two groups.
 */
public class SqlToXmlSchemaCoordinator extends WebAppBaseCoordinator {
  /**
   * Add transaction steps to the specified list.
   *
   * @param transactionSteps <tt>List</tt> of transaction step definitions.
   * @param transactionName name of transaction webapp variable.
   */
  protected void setTransactionSteps(List transactionSteps, String transactionName) {
    // This reads the exported "TransactionSteps" input of the named transaction. A null result
    // adds nothing, so the caller's list is left unchanged.
    IXml transactionStepsXml =
      SqlBuilderComm.getExportedInput(getWebApp(), transactionName, "TransactionSteps");

    if (transactionStepsXml != null) {
      List steps = transactionStepsXml.getChildren();
      Iterator i = steps.iterator();
      ArrayList stepNames = new ArrayList();

      while (i.hasNext()) {
        IXml step = (IXml)i.next();
        String stepName = step.getText("Step/StepName");
        String dataSourceName = step.getText("Step/DataSourceName");
        String statementName = step.getText("Step/StatementName");
        String transformName = step.getText("Step/TransformName");

        // A step is listed only when all four names are non-null and non-empty. Partly filled rows
        // are skipped without any message.
        boolean includeStep =
          (stepName != null) && (stepName.length() > 0) &&
          (dataSourceName != null) && (dataSourceName.length() > 0) &&
          (statementName != null) && (statementName.length() > 0) &&
          (transformName != null) && (transformName.length() > 0);

        if (includeStep) {
          StringBuffer buffer = new StringBuffer();

          // For transaction "Tx" with step "S1", source "DS", statement "Q" and transform "T",
          // this builds "Tx[ Step: 'S1', DataSource: 'DS', Statement: 'Q', Transform: 'T' ]". The
          // values go in as they are, with no quoting.
          buffer.append(transactionName);
          buffer.append("[ Step: '");
          buffer.append(stepName);
          buffer.append("', DataSource: '");
          buffer.append(dataSourceName);
          buffer.append("', Statement: '");
          buffer.append(statementName);
          buffer.append("', Transform: '");
          buffer.append(transformName);
          buffer.append("' ]");

          stepNames.add(buffer.toString());
        }
      }

      // The steps are appended, not replaced, so steps from several transactions build up in the
      // caller's list in variable order.
      transactionSteps.addAll(stepNames);
    }
  }

  /**
   * Parse the web app variables and separate String values for the types
   * of dependent objects that can be imported: data source, statement,
   * transform, and transaction step. Set the list data for the combo boxes
   * based on these definitions.
   */
  private void setComboBoxChoices() {
    // get information about the web app
    WebApp webApp = getWebApp();

    if (webApp != null) {
      ArrayList datasourceVariableNames = new ArrayList();
      ArrayList statementVariableNames = new ArrayList();
      ArrayList transformVariableNames = new ArrayList();
      ArrayList transactionSteps = new ArrayList();

      // get the variables
      Iterator i = webApp.getVariables();

      // A null iterator counts as no variables. The combo lists are still set below, just empty.
      while ((i != null) && (i.hasNext())) {
        Variable variable = (Variable)i.next();
        String className = variable.getObjectClassName();

        // go to the next variable if the objec class name is null
        if (className == null) {
          continue;
        }

        if (className.equals("com.valvatia.builders.webapp.methods.SqlDataSource")) {
          datasourceVariableNames.add(variable.getName());
        } else if (className.equals("com.valvatia.builders.webapp.methods.SqlStatement")) {
          statementVariableNames.add(variable.getName());
        } else if (className.equals("com.valvatia.builders.webapp.methods.SqlTransform") ||
                   className.equals("com.valvatia.builders.webapp.methods.SqlTransformForCaching")) {
          transformVariableNames.add(variable.getName());
        } else if (className.equals("com.valvatia.builders.webapp.methods.SqlTransaction")) {
          // A transaction variable adds its individual steps, not its own name.
          setTransactionSteps(transactionSteps, variable.getName());
        }
      }

      // set the list data for the combo boxes
      DynamicBuilderInputDefinition input =
        null;
      // Each list is attached only if the builder defines that input. An input the builder lacks
      // is skipped.
      if ((input = context.findInputDefinition("SqlDataSource")) != null) {
        input.setArgument("listDataObject", datasourceVariableNames);
      }
      if ((input = context.findInputDefinition("SqlStatement")) != null) {
        input.setArgument("listDataObject", statementVariableNames);
      }
      if ((input = context.findInputDefinition("SqlTransform")) != null) {
        input.setArgument("listDataObject", transformVariableNames);
      }
      if ((input = context.findInputDefinition("SqlTransactionStep")) != null) {
        input.setArgument("listDataObject", transactionSteps);
      }
    }
  }

  /***************************************************************************/
  /* METHODS                                                                 */
  /***************************************************************************/

  /**
   * Initialize the builder inputs.
   *
   * @param isNewBuilderCall flag indicating whether this is a new builder call
   * @return null
   */
  @Override
  public String initializeInputs(boolean isNewBuilderCall) {
    // set the list data for the web app transaction combo boxes
    setComboBoxChoices();

    // set the visibility of the inputs associated with each statement type
    processInputChange(context.findInputDefinition("StatementType"));

    return null;
  }

  /**
   * This method is called for each input that has a setting by the developer.
   * This method is not called for output defintions found in the builder
   * definition. These are not settable by the Studio developer.
   *
   * @param changed input definition whose value has changed
   * @return flag indicating whether to refresh the toc in studio.
   */
  @Override
  public boolean processInputChange(DynamicBuilderInputDefinition changed) {
    boolean interfaceUpdated = false;
    DynamicBuilderInputDefinition input = null;

    // The changed input must be non-null. This branch returns false, so a schema preview does not
    // refresh the table of contents.
    if ("GenerateSchema".equalsIgnoreCase(changed.getName())) {
      // clear all cache data when the preview button is clicked
      context.getBuilderCall().clearCacheData(null);
    } else if ("StatementType".equalsIgnoreCase(changed.getName())) {
      // The two choices show mutually exclusive groups. Any other StatementType value leaves
      // visibility as it is.
      if ("IndividualSqlStatement".equalsIgnoreCase(changed.getString())) {
        // show the data source, statement, and transform input definitions
        input = context.findInputDefinition("SqlDataSource");
        if (input != null) {
          input.setVisible(true);
        }

        input = context.findInputDefinition("SqlStatement");
        if (input != null) {
          input.setVisible(true);
        }

        input = context.findInputDefinition("SqlTransform");
        if (input != null) {
          input.setVisible(true);
        }

        // hide the SqlTransactionStep input definition
        input = context.findInputDefinition("SqlTransactionStep");
        if (input != null) {
          input.setVisible(false);
        }
      } else if ("StepWithinASqlTransaction".equalsIgnoreCase(changed.getString())) {
        // hide the data source, statement, and transform input definitions
        input = context.findInputDefinition("SqlDataSource");
        if (input != null) {
          input.setVisible(false);
        }

        input = context.findInputDefinition("SqlStatement");
        if (input != null) {
          input.setVisible(false);
        }

        input = context.findInputDefinition("SqlTransform");
        if (input != null) {
          input.setVisible(false);
        }

        // show the SqlTransactionStep input definition
        input = context.findInputDefinition("SqlTransactionStep");
        if (input != null) {
          input.setVisible(true);
        }
      }

      // This returns true for every StatementType change, even one that matched neither choice.
      interfaceUpdated = true;
    }

    return interfaceUpdated;
  }
}
