/*
 * Drives a builder's input editor for SQL calls: it reacts to input change events by showing or
 * hiding inputs, filling choice lists and writing generated values back into inputs. Change events
 * arrive through processInputChange, which dispatches by input name to a handler, and
 * initializeInputs replays several handlers so visibility matches the saved values when the editor
 * opens. Database metadata comes from SqlDbMetaDataService calls made through
 * fetchMetaDataFromServer, and its results feed the data source and entity name lists and the
 * sample SELECT, INSERT, UPDATE, DELETE or procedure call text with its Parameter rows. Progress
 * and errors go to the ExplorerStatus input, and missing inputs are reported as builder call
 * messages instead of failing.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.SqlStatementBuilder;
import com.valvatia.builders.webapp.methods.SqlDbMetaDataService;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * All state lives in the inherited context and in the input definitions found through it by name;
 * the class declares no fields, so each handler re-reads what it needs.
 */
public class SqlCallCoordinator extends WebAppBaseCoordinator {
  // -------------------------------------------- HELPER METHODS


  protected static String suppressBlankString(String value) {
    // Treats null, empty and whitespace-only text alike by returning null; non-blank text comes
    // back untrimmed, so "  a " stays "  a ".
    return (value == null) ? null : ((value.trim().length() == 0) ? null : value);
  }


  /**
   * Shows message in the ExplorerStatus input and hides that input when the message is blank, so
   * passing null clears the status; nothing happens when the editor has no ExplorerStatus input.
   */
  protected void setExplorerStatus(String message) {
    DynamicBuilderInputDefinition statusInput = context.findInputDefinition("ExplorerStatus");
    if (statusInput != null) {
      message = suppressBlankString(message);
      statusInput.setString(message);
      statusInput.setVisible(message != null);
    }
  }


  protected void addExplorerStatus(String message) {
    DynamicBuilderInputDefinition statusInput = context.findInputDefinition("ExplorerStatus");
    if (statusInput != null) {
      // Appends the message on a new line after the current status and trims the joined text, then
      // goes through setExplorerStatus so an all-blank result still hides the input.
      setExplorerStatus(StringUtil.strcat(statusInput.getString(), "\n", message).trim());
    }
  }


  /**
   * Writes every message followed by a newline, so messages a and b become a, newline, b, newline;
   * a null or empty iterator gives an empty string, which hides the status.
   */
  protected void setExplorerStatus(Iterator messages) {
    StringBuffer buffer = new StringBuffer();
    while (messages != null && messages.hasNext()) {
      buffer.append((String) messages.next()).append("\n");
    }
    setExplorerStatus(buffer.toString());
  }


  /**
   * Joins messages the same way as the setter, but the result is added below the current status
   * instead of replacing it.
   */
  protected void addExplorerStatus(Iterator messages) {
    StringBuffer buffer = new StringBuffer();
    while (messages != null && messages.hasNext()) {
      buffer.append((String) messages.next()).append("\n");
    }
    addExplorerStatus(buffer.toString());
  }


  /**
   * Produces the connection inputs handed to fetchMetaDataFromServer. With no SqlDataSourceBuilder
   * chosen it builds a fresh Inputs element holding only DataSourceName from the SqlDataSource
   * input; otherwise it takes the XML stored in the web app variable named after that builder plus
   * _exportedInputs, for example OrdersDs_exportedInputs, and returns null when the web app or
   * that variable is missing.
   */
  protected IXml getDataSourceInputs() {
    IXml dataSourceInputs = null;
    String sqlDataSourceBuilderName = getInputString("SqlDataSourceBuilder");
    if (sqlDataSourceBuilderName == null) {
      dataSourceInputs = XmlUtil.create("Inputs");
      dataSourceInputs.addChildWithText("DataSourceName", getInputString("SqlDataSource"));
    }
    else {
      WebApp webApp = getWebApp();
      Variable inputsVariable = (webApp == null) ? null : webApp.getVariable(new StringBuffer(String.valueOf(sqlDataSourceBuilderName)).append("_exportedInputs").toString());
      dataSourceInputs = (inputsVariable == null) ? null : (IXml) inputsVariable.getValue();
    }
    return dataSourceInputs;
  }


  /**
   * Runs one metadata query and returns its XML, or null after writing an error status when the
   * service, the inputs or their DataSourceName is missing. The three patterns are passed as
   * given, so a null pattern reaches the service as null. After invoke the status is replaced with
   * the service's own messages, so when a caller makes two fetches in a row only the second one's
   * messages stay visible.
   */
  protected IXml fetchMetaDataFromServer(SqlDbMetaDataService serviceInstance, IXml sqlDataSourceBuilderInputs, String catalogPattern, String schemaPattern, String tablePattern) {
    IXml metaData = null;
    if (serviceInstance == null) {
      setExplorerStatus("Error: A null SQL Database MetaData Service was detected; this is an internal builder error");
    }
    else if (sqlDataSourceBuilderInputs == null) {
      setExplorerStatus("Error: A null SQL Database Builder Inputs was detected; this is an internal builder error");
    }
    else if (suppressBlankString(sqlDataSourceBuilderInputs.getText("Inputs/DataSourceName")) == null) {
      setExplorerStatus("Error: A DataSource name was not provided by the SQL DataSource builder");
    }
    else {
      // Each connection value passes through suppressBlankString, so a blank entry reaches the
      // service as null rather than as empty text.
      String dataSourceName = suppressBlankString(sqlDataSourceBuilderInputs.getText("Inputs/DataSourceName"));
      String dataSourceUser = suppressBlankString(sqlDataSourceBuilderInputs.getText("Inputs/DataSourceUser"));
      String dataSourcePassword = suppressBlankString(sqlDataSourceBuilderInputs.getText("Inputs/DataSourcePassword"));
      String jndiContextFactory = suppressBlankString(sqlDataSourceBuilderInputs.getText("Inputs/JndiContextFactory"));
      String jndiUrl = suppressBlankString(sqlDataSourceBuilderInputs.getText("Inputs/JndiUrl"));
      String jndiSecurityPrincipal = suppressBlankString(sqlDataSourceBuilderInputs.getText("Inputs/JndiSecurityPrincipal"));
      String jndiSecurityCredentials = suppressBlankString(sqlDataSourceBuilderInputs.getText("Inputs/JndiSecurityCredentials"));
      // Parameter names carry ds_ for connection settings and var_ for the metadata filters; the
      // catalog value goes in as var_MetaDataCatalogName.
      serviceInstance.addParameter("ds_DataSourceName", dataSourceName);
      serviceInstance.addParameter("var_MetaDataCatalogName", catalogPattern);
      serviceInstance.addParameter("var_MetaDataSchemaPattern", schemaPattern);
      serviceInstance.addParameter("var_MetaDataTablePattern", tablePattern);
      serviceInstance.addParameter("ds_JndiContextFactory", jndiContextFactory);
      serviceInstance.addParameter("ds_JndiUrl", jndiUrl);
      serviceInstance.addParameter("ds_JndiSecurityPrincipal", jndiSecurityPrincipal);
      serviceInstance.addParameter("ds_JndiSecurityCredentials", jndiSecurityCredentials);
      serviceInstance.addParameter("ds_DataSourceUser", dataSourceUser);
      serviceInstance.addParameter("ds_DataSourcePassword", dataSourcePassword);
      metaData = serviceInstance.invoke();
      setExplorerStatus(serviceInstance.getMessages());
    }
    return metaData;
  }


  /**
   * Queries the server for data source names and loads the non-blank ones into the SqlDataSource
   * choice list. When the call returns null it shows a message box with the service messages
   * followed by a fixed notice, and the list is reset to empty. The names are also saved, joined
   * with commas, into SqlDataSourceValues so restoreDataSourceNameChoices can rebuild the list
   * later without another server call.
   */
  private void setDataSourceNameChoices() {
    DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition("SqlDataSource");
    ArrayList values = new ArrayList();
    if (inputDefinition != null) {
      // get the server data from the service
      SqlDbMetaDataService serviceInstance = SqlDbMetaDataService.getDataSourceNamesServiceInstance();
      IXml dataSourceNames = serviceInstance.invoke();
      // The status is set from the service messages whether or not any names came back.
      setExplorerStatus(serviceInstance.getMessages());
      if (dataSourceNames == null) {
        StringBuffer buffer = new StringBuffer();
        Iterator i = serviceInstance.getMessages();
        while (i.hasNext()) {
          buffer.append((String) i.next()).append("\n");
        }
        buffer.append("No DataSource names were returned by the server.");
        context.messageBox(buffer.toString());
      }
      else {
        Iterator i = dataSourceNames.getChildren().iterator();
        while (i.hasNext()) {
          IXml nameXml = (IXml) i.next();
          String dataSourceName = suppressBlankString(nameXml.getText());
          if (dataSourceName != null) {
            values.add(dataSourceName);
          }
        }
      }
      // Set even when the call failed, so an empty list replaces any earlier choices.
      inputDefinition.setArgument("listDataObject", values);
    }
    // Runs whether or not SqlDataSource exists; without that input values stays empty and the
    // saved string becomes empty. Example: names A and B are saved as A,B.
    if ((inputDefinition = context.findInputDefinition("SqlDataSourceValues")) != null) {
      StringBuffer buffer = new StringBuffer();
      Iterator i = values.iterator();
      while (i.hasNext()) {
        buffer.append(i.next().toString());
        if (i.hasNext()) {
          buffer.append(',');
        }
      }
      inputDefinition.setString(buffer.toString());
    }
  }


  /**
   * Fetches table or procedure names matching the saved patterns and fills the EntityName choice
   * list with readable labels and packed values. Settings come from the builder call's saved
   * inputs, not from the live input definitions. When the fetch returns null the lists are left as
   * they were.
   */
  private void setNameChoices() {
    // get the inputs from the BuilderCall
    BuilderCall builderCall = context.getBuilderCall();
    BuilderInputs builderInputs = builderCall.getBuilderInputs();
    String entityTypeToFetch = suppressBlankString(builderInputs.getString("EntityTypeToFetch", null));
    String catalogPattern = suppressBlankString(builderInputs.getString("CatalogPattern", null));
    String schemaPattern = suppressBlankString(builderInputs.getString("SchemaPattern", null));
    String entityPattern = suppressBlankString(builderInputs.getString("EntityPattern", null));
    // set up some initial variables
    SqlDbMetaDataService serviceInstance = null;
    String catalogElement = null;
    String schemaElement = null;
    String nameElement = null;
    String title = null;
    // Only the exact text Tables selects table metadata; any other value, null included, falls
    // through to procedures. The element names are the JDBC DatabaseMetaData column labels for
    // tables and for procedures.
    if ("Tables".equals(entityTypeToFetch)) {
      serviceInstance = SqlDbMetaDataService.getTableNamesServiceInstance();
      catalogElement = "TABLE_CAT";
      schemaElement = "TABLE_SCHEM";
      nameElement = "TABLE_NAME";
      title = "Table";
    }
    else {
      serviceInstance = SqlDbMetaDataService.getProcedureNamesServiceInstance();
      catalogElement = "PROCEDURE_CAT";
      schemaElement = "PROCEDURE_SCHEM";
      nameElement = "PROCEDURE_NAME";
      title = "Procedure";
    }
    // get the server data from the service
    IXml databaseEntities = fetchMetaDataFromServer(serviceInstance, getDataSourceInputs(), catalogPattern, schemaPattern, entityPattern);
    // gather the metadata into name/label pairs
    if (databaseEntities != null) {
      DynamicBuilderInputDefinition inputDefinition = null;
      ArrayList labels = new ArrayList();
      ArrayList values = new ArrayList();
      // get the Catalog, Schema, and Table/Procedure names
      Iterator i = databaseEntities.getChildren().iterator();
      while (i.hasNext()) {
        IXml row = (IXml) i.next();
        // A missing catalog, schema or name becomes null, and StringBuffer.append writes a null
        // String as the text null.
        String catalog = suppressBlankString(row.getText(catalogElement));
        String schema = suppressBlankString(row.getText(schemaElement));
        String name = suppressBlankString(row.getText(nameElement));
        StringBuffer label = new StringBuffer();
        StringBuffer value = new StringBuffer();
        // build the catalog, schema and table/procedure name label
        label.append(new StringBuffer("Catalog: ").append(catalog).toString()).append("; ");
        label.append(new StringBuffer("Schema: ").append(schema).toString()).append("; ");
        label.append(new StringBuffer(String.valueOf(title)).append(": ").append(name).toString());
        labels.add(label.toString());
        // build the bound label/value pair
        value.append(catalog).append(";");
        value.append(schema).append(";");
        value.append(name);
        values.add(value.toString());
      }
      // set the names and values for the UI
      if ((inputDefinition = context.findInputDefinition("EntityName")) != null) {
        // Clears the current selection before the new lists go in, so EntityName does not keep a
        // value from the previous list.
        inputDefinition.setString(null);
        inputDefinition.setArgument("listLabelsObject", labels);
        inputDefinition.setArgument("listDataObject", values);
      }
      // Labels and values are saved as comma-joined strings for restoreNameChoices; both lists
      // were filled in the same loop, so the nth label belongs to the nth value.
      if ((inputDefinition = context.findInputDefinition("NameLabels")) != null) {
        StringBuffer buffer = new StringBuffer();
        Iterator i1 = labels.iterator();
        while (i1.hasNext()) {
          buffer.append(i1.next().toString());
          if (i1.hasNext()) {
            buffer.append(',');
          }
        }
        inputDefinition.setString(buffer.toString());
      }
      if ((inputDefinition = context.findInputDefinition("NameValues")) != null) {
        StringBuffer buffer = new StringBuffer();
        Iterator i1 = values.iterator();
        while (i1.hasNext()) {
          buffer.append(i1.next().toString());
          if (i1.hasNext()) {
            buffer.append(',');
          }
        }
        inputDefinition.setString(buffer.toString());
      }
    }
  }


  /**
   * Returns the trimmed text before the first semicolon of a catalog;schema;name value, or null
   * when that part is empty. Example: null;dbo;ORDERS gives the text null, not a Java null, and
   * callers pass it on to the service as the catalog pattern. Expects at least one semicolon, as
   * values built by setNameChoices have two.
   */
  protected String getCatalogPattern(String spec) {
    String name = null;
    if (spec != null) {
      spec = spec.trim();
      name = spec.substring(0, spec.indexOf(';'));
    }
    return (name == null || name.length() == 0) ? null : name;
  }


  /**
   * Returns the text between the first and last semicolon after trimming. Example: cat;dbo;ORDERS
   * gives dbo, and ;;ORDERS gives an empty part and so null. Relies on two semicolons being
   * present, as in values from setNameChoices.
   */
  protected String getSchemaName(String spec) {
    String name = null;
    if (spec != null) {
      spec = spec.trim();
      name = spec.substring(spec.indexOf(';') + 1, spec.lastIndexOf(';'));
    }
    return (name == null || name.length() == 0) ? null : name;
  }


  /**
   * Returns everything after the last semicolon, so cat;dbo;ORDERS gives ORDERS; with no semicolon
   * lastIndexOf gives -1 and the whole trimmed text is returned.
   */
  protected String getEntityName(String spec) {
    String name = null;
    if (spec != null) {
      spec = spec.trim();
      int start = spec.lastIndexOf(';') + 1;
      name = spec.substring(start);
    }
    return (name == null || name.length() == 0) ? null : name;
  }


  /**
   * Builds a SELECT of every column of the chosen table, filtered on its primary key columns, and
   * adds one input Parameter row per key when parameters is not null. Returns null, with a status
   * message, when inputs are missing or the column fetch returns nothing.
   */
  private String generateSelectStatement(IXml parameters) {
    StringBuffer buffer = null;
    BuilderCall builderCall = context.getBuilderCall();
    BuilderInputs builderInputs = builderCall.getBuilderInputs();
    // When no override builder is named, the name falls back to the builder's Name followed by
    // DataSource.
    String sqlDataSourceBuilderName = (suppressBlankString(builderInputs.getString("SqlDataSourceBuilder", null)) == null)
                                    ? new StringBuffer(String.valueOf(suppressBlankString(builderInputs.getString("Name", null)))).append("DataSource").toString()
                                    : suppressBlankString(builderInputs.getString("SqlDataSourceBuilder", null));
    String queryTable = suppressBlankString(builderInputs.getString("EntityName", null));
    // check the query table value
    if (sqlDataSourceBuilderName == null) {
      setExplorerStatus("Error: A valid \"SQL DataSource\" input must be provided before SQL can be generated");
    }
    else if (queryTable == null) {
      setExplorerStatus("Error: A valid \"Entity Name\" input must be provided before SQL can be generated");
    }
    else {
      // get the catalog, schema and entity names
      String catalogPattern = suppressBlankString(getCatalogPattern(queryTable));
      String schemaPattern = suppressBlankString(getSchemaName(queryTable));
      String tablePattern = suppressBlankString(getEntityName(queryTable));
      // get the column names
      IXml tableColumns = fetchMetaDataFromServer(SqlDbMetaDataService.getTableColumnsServiceInstance(), getDataSourceInputs(), catalogPattern, schemaPattern, tablePattern);
      // A null result and an empty column list are handled alike, both ending in the warning
      // below.
      if (tableColumns != null && tableColumns.getChildren().size() != 0) {
        buffer = new StringBuffer("select\n  ");
        Iterator i = tableColumns.getChildren().iterator();
        while (i.hasNext()) {
          IXml columnXml = (IXml) i.next();
          String columnName = suppressBlankString(columnXml.getText("COLUMN_NAME"));
          // Every column is prefixed with the alias A; the last one ends the line instead of
          // adding a comma.
          buffer.append("A.").append(columnName).append(i.hasNext() ? ", " : "\n");
        }
        buffer.append("from\n  ");
        // The schema is left out when absent or equal to the text null, which setNameChoices
        // writes for rows without a schema.
        if (schemaPattern != null && !"null".equalsIgnoreCase(schemaPattern)) {
          buffer.append(schemaPattern).append('.');
        }
        buffer.append(tablePattern).append(" A\n");
        // get the primary keys for the table
        IXml tableKeys = fetchMetaDataFromServer(SqlDbMetaDataService.getPrimaryKeysServiceInstance(), getDataSourceInputs(), catalogPattern, schemaPattern, tablePattern);
        // Example: columns ID and NAME with key ID in dbo.ORDERS give select, A.ID, A.NAME, from,
        // dbo.ORDERS A, where, A.ID = ?, on separate lines, with one Parameter at Position 1. With
        // no key rows the where clause is left out.
        if (tableKeys != null) {
          Iterator i1 = tableKeys.getChildren().iterator();
          int position = 1;
          if (i1.hasNext()) {
            buffer.append("where\n  ");
            while (i1.hasNext()) {
              IXml keyXml = (IXml) i1.next();
              String keyName = suppressBlankString(keyXml.getText("COLUMN_NAME"));
              // Keys are joined with AND, and positions follow key order so each ? lines up with
              // its Parameter row.
              buffer.append("A.").append(keyName).append(i1.hasNext() ? " = ? AND " : " = ?\n");
              if (parameters != null) {
                IXml parameter = parameters.addChildElement("Parameter");
                parameter.addChildWithText("Position", Integer.toString(position++));
                parameter.addChildWithText("Direction", "Input");
                parameter.addChildWithText("TypeCast", "Automatic");
                // ValueSetCastMethod starts empty; generateInputVariableNames later fills blank
                // values like this with variable references when an auto binding mode is on.
                parameter.addChildWithText("ValueSetCastMethod", null);
              }
            }
          }
        }
      }
      else {
        setExplorerStatus("Warning: The table does not contain any columns; valid SQL cannot be generated");
      }
    }
    return (buffer == null) ? null : buffer.toString();
  }


  /**
   * Builds an INSERT naming every column with one ? each, adding a Parameter row per column in
   * column order. Example: columns ID and NAME of dbo.ORDERS give insert into dbo.ORDERS, then
   * (ID, NAME), then values (?, ?), with Parameters at Positions 1 and 2.
   */
  private String generateInsertStatement(IXml parameters) {
    StringBuffer buffer = null;
    BuilderCall builderCall = context.getBuilderCall();
    BuilderInputs builderInputs = builderCall.getBuilderInputs();
    String sqlDataSourceBuilderName = (suppressBlankString(builderInputs.getString("SqlDataSourceBuilder", null)) == null)
                                    ? new StringBuffer(String.valueOf(suppressBlankString(builderInputs.getString("Name", null)))).append("DataSource").toString()
                                    : suppressBlankString(builderInputs.getString("SqlDataSourceBuilder", null));
    String queryTable = suppressBlankString(builderInputs.getString("EntityName", null));
    // check the query table value
    if (sqlDataSourceBuilderName == null) {
      setExplorerStatus("Error: A valid \"SQL DataSource\" input must be provided before SQL can be generated");
    }
    else if (queryTable == null) {
      setExplorerStatus("Error: A valid \"Entity Name\" input must be provided before SQL can be generated");
    }
    else {
      // get the catalog, schema and entity names
      String catalogPattern = suppressBlankString(getCatalogPattern(queryTable));
      String schemaPattern = suppressBlankString(getSchemaName(queryTable));
      String tablePattern = suppressBlankString(getEntityName(queryTable));
      // get the column names
      IXml tableColumns = fetchMetaDataFromServer(SqlDbMetaDataService.getTableColumnsServiceInstance(), getDataSourceInputs(), catalogPattern, schemaPattern, tablePattern);
      if (tableColumns != null && tableColumns.getChildren().size() != 0) {
        buffer = new StringBuffer("insert into ");
        if (schemaPattern != null && !"null".equalsIgnoreCase(schemaPattern)) {
          buffer.append(schemaPattern).append('.');
        }
        buffer.append(tablePattern).append("\n  (");
        // The values clause grows in a second buffer during the same loop, so markers match the
        // column order, and is appended only after the loop.
        StringBuffer values = new StringBuffer("values\n  (");
        int position = 1;
        Iterator i = tableColumns.getChildren().iterator();
        while (i.hasNext()) {
          IXml columnXml = (IXml) i.next();
          String columnName = suppressBlankString(columnXml.getText("COLUMN_NAME"));
          buffer.append(columnName).append(i.hasNext() ? ", " : ")\n");
          values.append('?').append(i.hasNext() ? ", " : ")\n");
          if (parameters != null) {
            IXml parameter = parameters.addChildElement("Parameter");
            parameter.addChildWithText("Position", Integer.toString(position++));
            parameter.addChildWithText("Direction", "Input");
            parameter.addChildWithText("TypeCast", "Automatic");
            parameter.addChildWithText("ValueSetCastMethod", null);
          }
        }
        buffer.append(values.toString());
      }
      else {
        setExplorerStatus("Warning: The table does not contain any columns; valid SQL cannot be generated");
      }
    }
    return (buffer == null) ? null : buffer.toString();
  }


  /**
   * Builds an UPDATE that sets every non-key column and filters on the primary key columns. Both
   * metadata fetches run before the column check, so the key fetch's messages are what the status
   * shows.
   */
  private String generateUpdateStatement(IXml parameters) {
    StringBuffer buffer = null;
    BuilderCall builderCall = context.getBuilderCall();
    BuilderInputs builderInputs = builderCall.getBuilderInputs();
    String sqlDataSourceBuilderName = (suppressBlankString(builderInputs.getString("SqlDataSourceBuilder", null)) == null)
                                    ? new StringBuffer(String.valueOf(suppressBlankString(builderInputs.getString("Name", null)))).append("DataSource").toString()
                                    : suppressBlankString(builderInputs.getString("SqlDataSourceBuilder", null));
    String queryTable = suppressBlankString(builderInputs.getString("EntityName", null));
    // check the query table value
    if (sqlDataSourceBuilderName == null) {
      setExplorerStatus("Error: A valid \"SQL DataSource\" input must be provided before SQL can be generated");
    }
    else if (queryTable == null) {
      setExplorerStatus("Error: A valid \"Entity Name\" input must be provided before SQL can be generated");
    }
    else {
      // get the catalog, schema and entity names
      String catalogPattern = suppressBlankString(getCatalogPattern(queryTable));
      String schemaPattern = suppressBlankString(getSchemaName(queryTable));
      String tablePattern = suppressBlankString(getEntityName(queryTable));
      // get the column names
      IXml tableColumns = fetchMetaDataFromServer(SqlDbMetaDataService.getTableColumnsServiceInstance(), getDataSourceInputs(), catalogPattern, schemaPattern, tablePattern);
      // get the primary keys for the table
      IXml tableKeys = fetchMetaDataFromServer(SqlDbMetaDataService.getPrimaryKeysServiceInstance(), getDataSourceInputs(), catalogPattern, schemaPattern, tablePattern);
      // Key column names collected here decide which columns are left out of the set list.
      HashSet keySet = new HashSet();
      if (tableColumns != null && tableColumns.getChildren().size() != 0) {
        // load the key set
        if (tableKeys != null) {
          Iterator i = tableKeys.getChildren().iterator();
          while (i.hasNext()) {
            IXml keyXml = (IXml) i.next();
            String keyName = suppressBlankString(keyXml.getText("COLUMN_NAME"));
            keySet.add(keyName);
          }
        }
        // generate the update statement
        int position = 1;
        buffer = new StringBuffer("update\n  ");
        if (schemaPattern != null && !"null".equalsIgnoreCase(schemaPattern)) {
          buffer.append(schemaPattern).append('.');
        }
        buffer.append(tablePattern).append("\nset\n  ");
        // Puts the comma before every set item but the first, since skipped key columns can sit
        // anywhere in the column order.
        boolean firstSetColumn = true;
        Iterator i1 = tableColumns.getChildren().iterator();
        while (i1.hasNext()) {
          IXml columnXml = (IXml) i1.next();
          String columnName = suppressBlankString(columnXml.getText("COLUMN_NAME"));
          if (!keySet.contains(columnName)) {
            buffer.append(firstSetColumn ? "" : ", ").append(columnName).append(" = ?");
            firstSetColumn = false;
            if (parameters != null) {
              IXml parameter = parameters.addChildElement("Parameter");
              parameter.addChildWithText("Position", Integer.toString(position++));
              parameter.addChildWithText("Direction", "Input");
              parameter.addChildWithText("TypeCast", "Automatic");
              parameter.addChildWithText("ValueSetCastMethod", null);
            }
          }
        }
        buffer.append("\n");
        if (tableKeys != null) {
          Iterator i2 = tableKeys.getChildren().iterator();
          if (i2.hasNext()) {
            buffer.append("where\n  ");
            while (i2.hasNext()) {
              IXml keyXml = (IXml) i2.next();
              String keyName = suppressBlankString(keyXml.getText("COLUMN_NAME"));
              buffer.append(keyName).append(i2.hasNext() ? " = ? AND " : " = ?\n");
              if (parameters != null) {
                IXml parameter = parameters.addChildElement("Parameter");
                parameter.addChildWithText("Position", Integer.toString(position++));
                parameter.addChildWithText("Direction", "Input");
                parameter.addChildWithText("TypeCast", "Automatic");
                parameter.addChildWithText("ValueSetCastMethod", null);
              }
            }
          }
        }
      }
      else {
        setExplorerStatus("Warning: The table does not contain any columns; valid SQL cannot be generated");
      }
    }
    return (buffer == null) ? null : buffer.toString();
  }


  /**
   * Builds a DELETE filtered on the primary key columns. Unlike the other table statements it
   * fetches no columns, and the text is started before the key fetch, so a null key result still
   * yields a delete of the whole table with no where clause.
   */
  private String generateDeleteStatement(IXml parameters) {
    StringBuffer buffer = null;
    BuilderCall builderCall = context.getBuilderCall();
    BuilderInputs builderInputs = builderCall.getBuilderInputs();
    String sqlDataSourceBuilderName = (suppressBlankString(builderInputs.getString("SqlDataSourceBuilder", null)) == null)
                                    ? new StringBuffer(String.valueOf(suppressBlankString(builderInputs.getString("Name", null)))).append("DataSource").toString()
                                    : suppressBlankString(builderInputs.getString("SqlDataSourceBuilder", null));
    String queryTable = suppressBlankString(builderInputs.getString("EntityName", null));
    // check the query table value
    if (sqlDataSourceBuilderName == null) {
      setExplorerStatus("Error: A valid \"SQL DataSource\" input must be provided before SQL can be generated");
    }
    else if (queryTable == null) {
      setExplorerStatus("Error: A valid \"Entity Name\" input must be provided before SQL can be generated");
    }
    else {
      // get the catalog, schema and entity names
      String catalogPattern = suppressBlankString(getCatalogPattern(queryTable));
      String schemaPattern = suppressBlankString(getSchemaName(queryTable));
      String tablePattern = suppressBlankString(getEntityName(queryTable));
      buffer = new StringBuffer("delete from\n  ");
      if (schemaPattern != null && !"null".equalsIgnoreCase(schemaPattern)) {
        buffer.append(schemaPattern).append('.');
      }
      buffer.append(tablePattern);
      // get the primary keys for the table
      IXml tableKeys = fetchMetaDataFromServer(SqlDbMetaDataService.getPrimaryKeysServiceInstance(), getDataSourceInputs(), catalogPattern, schemaPattern, tablePattern);
      int position = 1;
      if (tableKeys != null) {
        Iterator i = tableKeys.getChildren().iterator();
        if (i.hasNext()) {
          // Example: key ID on dbo.ORDERS gives delete from dbo.ORDERS, then where ID = ?, with
          // one Parameter at Position 1.
          buffer.append("\nwhere\n  ");
          while (i.hasNext()) {
            IXml keyXml = (IXml) i.next();
            String keyName = suppressBlankString(keyXml.getText("COLUMN_NAME"));
            buffer.append(keyName).append(i.hasNext() ? " = ? AND " : " = ?\n");
            if (parameters != null) {
              IXml parameter = parameters.addChildElement("Parameter");
              parameter.addChildWithText("Position", Integer.toString(position++));
              parameter.addChildWithText("Direction", "Input");
              parameter.addChildWithText("TypeCast", "Automatic");
              parameter.addChildWithText("ValueSetCastMethod", null);
            }
          }
        }
      }
    }
    return (buffer == null) ? null : buffer.toString();
  }


  /**
   * Builds a JDBC escape call for the chosen procedure from its column metadata and records one
   * Parameter per metadata row, a return value row included. When the metadata fetch returns null
   * it falls back to a call with empty parentheses and adds no Parameter rows.
   */
  private String generateStpCallStatement(IXml parameters) {
    StringBuffer buffer = null;
    BuilderCall builderCall = context.getBuilderCall();
    BuilderInputs builderInputs = builderCall.getBuilderInputs();
    String sqlDataSourceBuilderName = (suppressBlankString(builderInputs.getString("SqlDataSourceBuilder", null)) == null)
                                    ? new StringBuffer(String.valueOf(suppressBlankString(builderInputs.getString("Name", null)))).append("DataSource").toString()
                                    : suppressBlankString(builderInputs.getString("SqlDataSourceBuilder", null));
    String procedure = suppressBlankString(builderInputs.getString("EntityName", null));
    // check the procedure value
    if (sqlDataSourceBuilderName == null) {
      setExplorerStatus("Error: A valid \"SQL DataSource\" input must be provided before SQL can be generated");
    }
    else if (procedure == null) {
      setExplorerStatus("Error: A valid \"Entity Name\" input must be provided before SQL can be generated");
    }
    else {
      // get the catalog, schema and entity names
      String catalogPattern = suppressBlankString(getCatalogPattern(procedure));
      String schemaPattern = suppressBlankString(getSchemaName(procedure));
      String procedureName = suppressBlankString(getEntityName(procedure));
      // generate the statement
      buffer = new StringBuffer();
      // get the procedure column information
      IXml columns = fetchMetaDataFromServer(SqlDbMetaDataService.getProcedureColumnsServiceInstance(), getDataSourceInputs(), catalogPattern, schemaPattern, procedureName);
      if (columns != null) {
        boolean hasReturnValue = false;
        StringBuffer signature = new StringBuffer();
        int position = 1;
        Iterator i = columns.getChildren().iterator();
        while (i.hasNext()) {
          IXml columnXml = (IXml) i.next();
          int directionType = 0;
          String jdbcTypeName = suppressBlankString(columnXml.getText("TYPE_NAME"));
          try {
            // COLUMN_TYPE holds the numeric direction code; missing or non-numeric text falls back
            // to the unknown code.
            directionType = Integer.parseInt(suppressBlankString(columnXml.getText("COLUMN_TYPE")));
          } catch (NumberFormatException ignore) {
            directionType = 0; // DatabaseMetaData.procedureColumnUnknown
          }
          // A return value becomes the leading ? = of the call instead of a marker inside the
          // parentheses.
          if (directionType == 5) { // DatabaseMetaData.procedureColumnReturn
            hasReturnValue = true;
          }
          else {
            // Each non-return row adds " ?," or, when it is the last row, " ? ".
            signature.append(i.hasNext() ? " ?," : " ? ");
          }
          if (parameters != null) {
            String direction = null;
            switch(directionType) {
              case 0 : direction = "Unknown";     break; // DatabaseMetaData.procedureColumnUnknown
              case 1 : direction = "Input";       break; // DatabaseMetaData.procedureColumnIn
              case 2 : direction = "InputOutput"; break; // DatabaseMetaData.procedureColumnInOut
              case 3 : direction = "Output";      break; // DatabaseMetaData.procedureColumnResult
              case 4 : direction = "Output";      break; // DatabaseMetaData.procedureColumnOut
              case 5 : direction = "Output";      break; // DatabaseMetaData.procedureColumnReturn
              default : break;
            }
            IXml parameter = parameters.addChildElement("Parameter");
            parameter.addChildWithText("Position", Integer.toString(position++));
            parameter.addChildWithText("Direction", direction);
            // Unlike the table statements, TypeCast carries the database's TYPE_NAME for the
            // column.
            parameter.addChildWithText("TypeCast", jdbcTypeName);
            parameter.addChildWithText("ValueSetCastMethod", null);
          }
        }
        // Example: rows for a return value, an input and an output of dbo.P give { ? = call dbo.P(
        // ?, ? ) }, with Parameters at Positions 1 to 3 marked Output, Input and Output.
        buffer.append(hasReturnValue ? "{ ? = call " : "{ call ");
        if (schemaPattern != null && !"null".equalsIgnoreCase(schemaPattern)) {
          buffer.append(schemaPattern).append('.');
        }
        buffer.append(procedureName).append("(").append(signature.toString()).append(") }");
      }
      else { // use fixed format if no signature is obtainable
        buffer.append("{ call ");
        if (schemaPattern != null && !"null".equalsIgnoreCase(schemaPattern)) {
          buffer.append(schemaPattern).append('.');
        }
        buffer.append(procedureName).append("() }");
      }
    }
    return (buffer == null) ? null : buffer.toString();
  }


  /**
   * Routes to a generator by entity type: Tables, in any case, uses statementType to pick Select,
   * Insert, Update or Delete, and any other entity type builds a procedure call. An unknown
   * statement type sets an error status and returns null with parameters left untouched.
   */
  private String generateSampleSqlStatement(String entityTypeToFetch, String statementType, IXml parameters) {
    String statement = null;
    if ("Tables".equalsIgnoreCase(entityTypeToFetch)) {
      if ("Select".equalsIgnoreCase(statementType))
        statement = generateSelectStatement(parameters);
      else if ("Insert".equalsIgnoreCase(statementType))
        statement = generateInsertStatement(parameters);
      else if ("Update".equalsIgnoreCase(statementType))
        statement = generateUpdateStatement(parameters);
      else if ("Delete".equalsIgnoreCase(statementType))
        statement = generateDeleteStatement(parameters);
      else 
        setExplorerStatus(new StringBuffer("Error: Unknown Statement Type of \"").append(statementType).append("\"; cannot generate SQL statement").toString());
    }
    else {
      statement = generateStpCallStatement(parameters);
    }
    return statement;
  }


  /**
   * A value may be replaced by a generated reference when it is null or already a ${...}
   * reference, so text typed by hand is kept. Example: ${Variables/X} and null qualify, abc does
   * not.
   */
  private boolean isIndirectReferenceCandidate(String value) {
    boolean isCandidate = false;
    if (value == null) {
      isCandidate = true;
    }
    else {
      value = value.trim();
      isCandidate = value.startsWith("${") && value.endsWith("}");
    }
    return isCandidate;
  } 


  /**
   * Produces the XML for the binding target. For a dynamic where clause it rewrites the criteria
   * rows, starting from bindingTargetXml.cloneElement() or an empty top element; otherwise it
   * builds one Parameter row per ? counted in sqlStatement, reusing a row from bindingTargetXml
   * with the same Position when one exists. References point into the Variables tree under
   * topElementName, and discreetValues drops the slash so each value names its own variable.
   */
  private IXml generateInputVariableNames(String sqlStatement, String topElementName, boolean discreetValues, boolean isDynamicWhereClause, IXml bindingTargetXml) {
    IXml inputParametersXml = null;
    if (isDynamicWhereClause) {
      inputParametersXml = (bindingTargetXml == null) ? XmlUtil.create("top") : bindingTargetXml.cloneElement();
      String separator = (discreetValues) ? "" : "/";
      // Example: topElementName QueryInputs gives ${Variables/QueryInputs/Criteria, or
      // ${Variables/QueryInputsCriteria when discreetValues is true.
      String indirectPrefix = new StringBuffer("${Variables/").append(topElementName).append(separator).append("Criteria").toString();
      String indirectSuffix = "}";
      int criteriaCount = 1;
      Iterator i = inputParametersXml.getChildren().iterator();
      while (i.hasNext()) {
        IXml termXml = (IXml) i.next();
        String comparison = suppressBlankString(termXml.getText("Comparison"));
        String value1 = suppressBlankString(termXml.getText("Value1"));
        String value2 = suppressBlankString(termXml.getText("Value2"));
        // BETWEEN forms use both values, so both can get references, such as
        // ${Variables/QueryInputs/Criteria2Value1} and ${Variables/QueryInputs/Criteria2Value2}
        // for the second term.
        if ("BETWEEN".equalsIgnoreCase(comparison) || "NOT BETWEEN".equalsIgnoreCase(comparison)) {
          if (isIndirectReferenceCandidate(value1)) {
            termXml.setText("Value1", new StringBuffer(String.valueOf(indirectPrefix)).append(criteriaCount).append("Value1").append(indirectSuffix).toString()); 
          }
          if (isIndirectReferenceCandidate(value2)) {
            termXml.setText("Value2", new StringBuffer(String.valueOf(indirectPrefix)).append(criteriaCount).append("Value2").append(indirectSuffix).toString()); 
          }
        }
        else if ("IS NULL".equalsIgnoreCase(comparison) || "IS NOT NULL".equalsIgnoreCase(comparison)) {
          // NULL tests compare against no value, so both values are cleared.
          termXml.setText("Value1", null);
          termXml.setText("Value2", null);
        }
        else {
          if (isIndirectReferenceCandidate(value1)) {
            termXml.setText("Value1", new StringBuffer(String.valueOf(indirectPrefix)).append(criteriaCount).append("Value1").append(indirectSuffix).toString()); 
          }
          // Other comparisons take one value, so Value2 is cleared.
          termXml.setText("Value2", null);
        }
        // The count grows for every term, cleared NULL tests included, so reference numbers follow
        // row order.
        criteriaCount++;
      }
    }
    else {
      inputParametersXml = XmlUtil.create("top");
      String separator = (discreetValues) ? "" : "/";
      String indirectPrefix = new StringBuffer("${Variables/").append(topElementName).append(separator).append("Parameter").toString();
      String indirectSuffix = "}";
      // Rows are created only for positions 1 through the count, so rows in bindingTargetXml with
      // higher positions are dropped.
      int parameterCount = SqlStatementBuilder.countParameters(sqlStatement);
      for (int i = 1; i <= parameterCount; i++) {
        IXml existingRow = (bindingTargetXml == null) ? null : bindingTargetXml.findElement(new StringBuffer("//Parameter[Position=").append(i).append("]").toString());
        if (existingRow == null) {
          IXml newRow = inputParametersXml.addChildElement("Parameter");
          newRow.addChildWithText("Position", Integer.toString(i));
          newRow.addChildWithText("Direction", "Input");
          newRow.addChildWithText("TypeCast", "Automatic");
          newRow.addChildWithText("ValueSetCastMethod", null);
        }
        else {
          inputParametersXml.addChildElement(existingRow.cloneElement());
        }
      }
      Iterator i = inputParametersXml.getChildren().iterator();
      while (i.hasNext()) {
        IXml parameterXml = (IXml) i.next();
        String position = suppressBlankString(parameterXml.getText("Position"));
        String direction = suppressBlankString(parameterXml.getText("Direction"));
        String value = suppressBlankString(parameterXml.getText("ValueSetCastMethod"));
        // Only input directions get a reference; Output rows keep their ValueSetCastMethod.
        // Example: an Input row at Position 3 with a blank value gets
        // ${Variables/QueryInputs/Parameter3Value}.
        if ("Input".equalsIgnoreCase(direction) || "InputOutput".equalsIgnoreCase(direction)) {
          if (isIndirectReferenceCandidate(value)) {
            parameterXml.setText("ValueSetCastMethod", new StringBuffer(String.valueOf(indirectPrefix)).append(position).append("Value").append(indirectSuffix).toString()); 
          }
        }
      }
    }
    return inputParametersXml;
  } 


  /**
   * Rebuilds the SqlDataSource choice list from the comma-joined SqlDataSourceValues string saved
   * by setDataSourceNameChoices, passed as listData rather than as the list object used at fetch
   * time, so reopening the editor needs no server call.
   */
  private void restoreDataSourceNameChoices() {
    BuilderCall builderCall = context.getBuilderCall();
    BuilderInputs builderInputs = builderCall.getBuilderInputs();
    DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition("SqlDataSource");
    if (inputDefinition != null) {
      String values = suppressBlankString(builderInputs.getString("SqlDataSourceValues", null));
      inputDefinition.setArgument("listData", values);
    }
  }


  /**
   * Fills the three override builder lists from the web app's variables, matching each variable's
   * object class name to a data source, statement or transform class. Each list starts with an
   * empty entry so that no override can be chosen. Names equal to this builder's own default
   * names, such as OrdersDataSource for a builder named Orders, are left out.
   */
  private void restoreBuilderNameChoices() {
    WebApp webApp = getWebApp();
    if (webApp != null) {
      // get the automatically generated names
      String builderName = context.getBuilderCall().getBuilderInputs().getString("Name", null);
      String defaultDataSourceBuilderName = new StringBuffer(String.valueOf(builderName)).append("DataSource").toString();
      String defaultStatementBuilderName = new StringBuffer(String.valueOf(builderName)).append("Statement").toString();
      String defaultPrototypeStatementBuilderName = new StringBuffer(String.valueOf(builderName)).append("PrototypeStatement").toString();
      String defaultTransformBuilderName = new StringBuffer(String.valueOf(builderName)).append("Transform").toString();
      // prepare the valid name lists
      ArrayList dataSources = new ArrayList();
      ArrayList statements = new ArrayList();
      ArrayList transforms = new ArrayList();
      dataSources.add("");
      statements.add("");
      transforms.add("");
      Iterator i = webApp.getVariables();
      while (i != null && i.hasNext()) {
        Variable v = (Variable)i.next();
        String className = v.getObjectClassName();
        String name = v.getName();
        // Variables without a class name cannot be matched to a list and are skipped.
        if (className == null) {
          continue;
        }
        if (className.equals("com.valvatia.builders.webapp.methods.SqlDataSource")) {
          if (!defaultDataSourceBuilderName.equals(name)) {
            dataSources.add(name);
          }
        }
        else if (className.equals("com.valvatia.builders.webapp.methods.SqlStatement")) {
          // Both the Statement and PrototypeStatement default names are kept out of the statement
          // list.
          if (!defaultStatementBuilderName.equals(name) && !defaultPrototypeStatementBuilderName.equals(name)) {
            statements.add(name);
          }
        }
        else if (className.equals("com.valvatia.builders.webapp.methods.SqlTransform") ||
                 className.equals("com.valvatia.builders.webapp.methods.SqlTransformForCaching")) {
          if (!defaultTransformBuilderName.equals(name)) {
            transforms.add(name);
          }
        }
      }
      // add the choices to the input definitions
      DynamicBuilderInputDefinition inputDefinition = null;
      if ((inputDefinition = context.findInputDefinition("SqlDataSourceBuilder")) != null) {
        inputDefinition.setArgument("listDataObject", dataSources);
      }
      if ((inputDefinition = context.findInputDefinition("SqlStatementBuilder")) != null) {
        inputDefinition.setArgument("listDataObject", statements);
      }
      if ((inputDefinition = context.findInputDefinition("SqlTransformBuilder")) != null) {
        inputDefinition.setArgument("listDataObject", transforms);
      }
    }
  }


  /**
   * Rebuilds the EntityName list from the comma-joined NameLabels and NameValues strings saved by
   * setNameChoices; a blank saved string is passed as null.
   */
  private void restoreNameChoices() {
    BuilderCall builderCall = context.getBuilderCall();
    BuilderInputs builderInputs = builderCall.getBuilderInputs();
    DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition("EntityName");
    if (inputDefinition != null) {
      String labels = suppressBlankString(builderInputs.getString("NameLabels", null));
      String values = suppressBlankString(builderInputs.getString("NameValues", null));
      inputDefinition.setArgument("listLabels", labels);
      inputDefinition.setArgument("listData", values);
    }
  }


  /**
   * Called when the editor opens: clears the status, restores the saved choice lists without
   * contacting the server, then replays the change handlers of five inputs so visibility matches
   * their saved values. The SqlStatementBuilder handler also sets visibility for the statement,
   * where clause and parameter inputs. Always returns null.
   */
  public String initializeInputs(boolean isNewBuilderCall) {
    setExplorerStatus((String) null);
    restoreDataSourceNameChoices();
    restoreNameChoices();
    restoreBuilderNameChoices();
    processInputChange(context.findInputDefinition("SchemaGeneration"));
    processInputChange(context.findInputDefinition("EntityTypeToFetch"));
    processInputChange(context.findInputDefinition("SqlDataSourceBuilder"));
    processInputChange(context.findInputDefinition("SqlStatementBuilder"));
    processInputChange(context.findInputDefinition("SqlTransformBuilder"));
    return null;
  }


  /**
   * Reports whether the input's text, trimmed and lower-cased, starts with select, so " SELECT a
   * FROM t" counts and a blank input does not. A missing input adds a builder call message and
   * returns false.
   */
  protected boolean isSelectStatement(String inputName) {
    boolean selectFound = false;
    DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition(inputName);
    if (inputDefinition == null) {
      context.getBuilderCall().addMessage(1, 
          new StringBuffer("Input definition for \"").append(inputName).append("\" was not found; cannot get it's value").toString());
    }
    else {
      String sqlStatement = suppressBlankString(inputDefinition.getString());
      selectFound = (sqlStatement == null) ? false : sqlStatement.trim().toLowerCase().startsWith("select");
    }
    return selectFound;
  }


  /**
   * Applies the same test to the text at xPath within the inputs another statement builder
   * exported as the web app variable named after it plus _exportedInputs.
   */
  protected boolean isSelectStatement(String sqlBuilderName, String xPath) {
    boolean selectFound = false;
    WebApp webApp = getWebApp();
    Variable inputsVariable = (webApp == null) ? null : webApp.getVariable(new StringBuffer(String.valueOf(sqlBuilderName)).append("_exportedInputs").toString());
    IXml helperInputs = (inputsVariable == null) ? null : (IXml)inputsVariable.getValue();
    if (helperInputs == null) {
      context.getBuilderCall().addMessage(1, 
          new StringBuffer("Exported inputs for SQL Statement builder \"")
        .append(sqlBuilderName).append("\" were not found; cannot determine what type of SQL statement this builder represents").toString());
    }
    else {
      String sqlStatement = suppressBlankString(helperInputs.getText(xPath));
      selectFound = (sqlStatement == null) ? false : sqlStatement.trim().toLowerCase().startsWith("select");
    }
    return selectFound;
  }


  /**
   * Treats text whose trimmed form begins with an opening brace as a procedure call, matching the
   * { call ... } form that generateStpCallStatement produces.
   */
  protected boolean isStpCallStatement(String inputName) {
    boolean stpCallFound = false;
    DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition(inputName);
    if (inputDefinition == null) {
      context.getBuilderCall().addMessage(1, 
          new StringBuffer("Input definition for \"").append(inputName).append("\" was not found; cannot get it's value").toString());
    }
    else {
      String sqlStatement = suppressBlankString(inputDefinition.getString());
      stpCallFound = (sqlStatement == null) ? false : sqlStatement.trim().startsWith("{");
    }
    return stpCallFound;
  }


  /**
   * Applies the brace test to an override builder's exported inputs, found as in the two-argument
   * isSelectStatement.
   */
  protected boolean isStpCallStatement(String sqlBuilderName, String xPath) {
    boolean stpCallFound = false;
    WebApp webApp = getWebApp();
    Variable inputsVariable = (webApp == null) ? null : webApp.getVariable(new StringBuffer(String.valueOf(sqlBuilderName)).append("_exportedInputs").toString());
    IXml helperInputs = (inputsVariable == null) ? null : (IXml)inputsVariable.getValue();
    if (helperInputs == null) {
      context.getBuilderCall().addMessage(1, 
          new StringBuffer("Exported inputs for SQL Statement builder \"")
        .append(sqlBuilderName).append("\" were not found; cannot determine what type of SQL statement this builder represents").toString());
    }
    else {
      String sqlStatement = suppressBlankString(helperInputs.getText(xPath));
      stpCallFound = (sqlStatement == null) ? false : sqlStatement.trim().startsWith("{");
    }
    return stpCallFound;
  }


  /**
   * Returns the named input's boolean value, or false with a builder call message when the input
   * is missing.
   */
  protected boolean hasDynamicWhereClause(String inputName) {
    boolean dynamicWhereClause = false;
    DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition(inputName);
    if (inputDefinition == null) {
      context.getBuilderCall().addMessage(1, 
          new StringBuffer("Input definition for \"").append(inputName).append("\" was not found; cannot get it's value").toString());
    }
    else {
      dynamicWhereClause = inputDefinition.getBoolean();
    }
    return dynamicWhereClause;
  }


  /**
   * Each input helper from here on reports a missing definition as a builder call message instead
   * of throwing, so handlers can address inputs a given editor lacks.
   */
  private void setInputVisibility(String name, boolean value) {
    DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition(name);
    if (inputDefinition == null) {
      context.getBuilderCall().addMessage(1, 
          new StringBuffer("Input definition for \"").append(name).append("\" was not found; cannot set it's visibility").toString());
    }
    else {
      inputDefinition.setVisible(value);
    }
  } 


  private void setInputValue(String name, String value) {
    DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition(name);
    if (inputDefinition == null) {
      context.getBuilderCall().addMessage(1, 
          new StringBuffer("Input definition for \"").append(name).append("\" was not found; cannot set it's value").toString());
    }
    else {
      inputDefinition.setString(value);
    }
  } 


  private void setInputValue(String name, IXml value) {
    DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition(name);
    if (inputDefinition == null) {
      context.getBuilderCall().addMessage(1, 
          new StringBuffer("Input definition for \"").append(name).append("\" was not found; cannot set it's value").toString());
    }
    else {
      inputDefinition.setXml((value == null) ? null : value.cloneElement());
    }
  } 


  /**
   * Blank text comes back as null, as does the value of a missing input.
   */
  private String getInputString(String name) {
    String value = null;
    DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition(name);
    if (inputDefinition == null) {
      context.getBuilderCall().addMessage(1, 
          new StringBuffer("Input definition for \"").append(name).append("\" was not found; cannot get it's value").toString());
    }
    else {
      value = inputDefinition.getString();
    }
    return suppressBlankString(value);
  } 


  /**
   * Unlike getInputString, the value is returned as stored with no blank check.
   */
  private IXml getInputXml(String name) {
    IXml value = null;
    DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition(name);
    if (inputDefinition == null) {
      context.getBuilderCall().addMessage(1, 
          new StringBuffer("Input definition for \"").append(name).append("\" was not found; cannot get it's value").toString());
    }
    else {
      value = inputDefinition.getXml();
    }
    return value;
  } 


  /**
   * With no override builder the data source picker and its fetch control are shown; with one they
   * are hidden and SqlDataSourceOverride shows a note naming that builder. Returns true in both
   * cases to report that inputs changed.
   */
  protected boolean handleSqlDataSourceBuilderChange(DynamicBuilderInputDefinition changed) {
    if (suppressBlankString(changed.getString()) == null) {
      setInputVisibility("FetchDataSourceNames", true);
      setInputVisibility("SqlDataSource", true);
      setInputVisibility("SqlDataSourceOverride", false);
    }
    else {
      setInputVisibility("FetchDataSourceNames", false);
      setInputVisibility("SqlDataSource", false);
      setInputVisibility("SqlDataSourceOverride", true);
      setInputValue("SqlDataSourceOverride", new StringBuffer("\"").append(changed.getString()).append("\" is set as the SQL DataSource override builder").toString());
    }
    return true;
  }


  /**
   * With no override the statement inputs are shown and their visibility follows the statement:
   * DynamicWhereClause only for a SELECT, the criteria inputs only when that is also switched on,
   * and Parameters only when it is not. With an override builder all of these are hidden and a
   * note naming it is shown.
   */
  protected boolean handleSqlStatementBuilderChange(DynamicBuilderInputDefinition changed) {
    String overrideBuilderName = suppressBlankString(changed.getString());
    if (overrideBuilderName == null) {
      boolean isSelectStatement = isSelectStatement("SqlStatement");
      // The && skips reading DynamicWhereClause for non-SELECT statements, so a leftover true
      // there cannot hide Parameters.
      boolean hasDynamicWhereClause = isSelectStatement && hasDynamicWhereClause("DynamicWhereClause");
      isStpCallStatement("SqlStatement");
      setInputVisibility("SqlStatement", true);
      setInputVisibility("DynamicWhereClause", isSelectStatement);
      setInputVisibility("DynamicWhereClauseVariableName", hasDynamicWhereClause);
      setInputVisibility("WhereClauseCriteria", hasDynamicWhereClause);
      setInputVisibility("ParameterBinding", true);
      setInputVisibility("Parameters", !hasDynamicWhereClause);
      setInputVisibility("SqlStatementOverride", false);
    }
    else {
      isSelectStatement(overrideBuilderName, "SqlStatement");
      isStpCallStatement(overrideBuilderName, "SqlStatement");
      setInputVisibility("SqlStatement", false);
      setInputVisibility("DynamicWhereClause", false);
      setInputVisibility("DynamicWhereClauseVariableName", false);
      setInputVisibility("WhereClauseCriteria", false);
      setInputVisibility("ParameterBinding", false);
      setInputVisibility("Parameters", false);
      setInputVisibility("SqlStatementOverride", true);
      setInputValue("SqlStatementOverride", new StringBuffer("\"").append(changed.getString()).append("\" is set as the SQL Statement override builder").toString());
    }
    return true;
  }


  /**
   * Transform settings and the override note swap the same way as for the data source builder.
   */
  protected boolean handleSqlTransformBuilderChange(DynamicBuilderInputDefinition changed) {
    if (suppressBlankString(changed.getString()) == null) {
      setInputVisibility("TransformResult", true);
      setInputVisibility("SqlTransformOverride", false);
    }
    else {
      setInputVisibility("TransformResult", false);
      setInputVisibility("SqlTransformOverride", true);
      setInputValue("SqlTransformOverride", new StringBuffer("\"").append(changed.getString()).append("\" is set as the SQL Transform override builder").toString());
    }
    return true;
  }


  protected boolean handleSqlStatementChange(DynamicBuilderInputDefinition changed) {
    boolean isSelectStatement = isSelectStatement("SqlStatement");
    boolean hasDynamicWhereClause = isSelectStatement && hasDynamicWhereClause("DynamicWhereClause");
    isStpCallStatement("SqlStatement");
    setInputVisibility("DynamicWhereClause", isSelectStatement);
    setInputVisibility("DynamicWhereClauseVariableName", hasDynamicWhereClause);
    setInputVisibility("WhereClauseCriteria", hasDynamicWhereClause);
    setInputVisibility("ParameterBinding", true);
    setInputVisibility("Parameters", !hasDynamicWhereClause);
    handleParameterBindingChange(context.findInputDefinition("ParameterBinding"));
    return true;
  }


  /**
   * Switches between the criteria inputs and Parameters; it does not recheck that the statement is
   * a SELECT.
   */
  protected boolean handleDynamicWhereClauseChange(DynamicBuilderInputDefinition changed) {
    if (changed.getBoolean()) {
      setInputVisibility("DynamicWhereClauseVariableName", true);
      setInputVisibility("WhereClauseCriteria", true);
      setInputVisibility("Parameters", false);
    }
    else {
      setInputVisibility("DynamicWhereClauseVariableName", false);
      setInputVisibility("WhereClauseCriteria", false);
      setInputVisibility("Parameters", true);
    }
    return true;
  }


  /**
   * Manual leaves the binding inputs alone and returns false. Both auto modes regenerate
   * WhereClauseCriteria or Parameters from its current XML, with variable names rooted at the Name
   * input followed by Inputs, such as OrdersInputs. Any other value, blank included, adds a
   * builder call message and returns false.
   */
  protected boolean handleParameterBindingChange(DynamicBuilderInputDefinition changed) {
    boolean interfaceUpdated = false;
    String bindingType = suppressBlankString(changed.getString());
    if ("Manual".equalsIgnoreCase(bindingType)) {
      // do nothing
    }
    else if ("AutoCreateXMLVariable".equalsIgnoreCase(bindingType) || 
             "AutoCreateDistinctVariables".equalsIgnoreCase(bindingType)) {
      String sqlStatement = getInputString("SqlStatement");
      String topElementName = new StringBuffer(String.valueOf(getInputString("Name"))).append("Inputs").toString();
      boolean isSelectStatement = isSelectStatement("SqlStatement");
      boolean hasDynamicWhereClause = isSelectStatement && hasDynamicWhereClause("DynamicWhereClause");
      boolean usesDiscreetVariables = "AutoCreateDistinctVariables".equalsIgnoreCase(bindingType);
      // The target follows the same rule as visibility: criteria only for a SELECT with a dynamic
      // where clause switched on.
      String bindingTarget = hasDynamicWhereClause ? "WhereClauseCriteria" : "Parameters"; 
      IXml bindingTargetXml = getInputXml(bindingTarget);
      setInputValue(bindingTarget, generateInputVariableNames(sqlStatement, topElementName, usesDiscreetVariables, hasDynamicWhereClause, bindingTargetXml));
      interfaceUpdated = true;
    }
    else {
      context.getBuilderCall().addMessage(1, 
          "The \"Parameter Binding\" input has an invalid value; possible internal error");
    }
    return interfaceUpdated;
  }


  /**
   * AlternateSqlStatement appears only for FromAlternateSQLStatement, and the schema location and
   * import rule only for UseExistingUrlFileVariable, both compared without case.
   */
  protected boolean handleSchemaGenerationChange(DynamicBuilderInputDefinition changed) {
    setInputVisibility("AlternateSqlStatement", "FromAlternateSQLStatement".equalsIgnoreCase(changed.getString()));
    setInputVisibility("SchemaLocation", "UseExistingUrlFileVariable".equalsIgnoreCase(changed.getString()));
    setInputVisibility("SchemaImportRule", "UseExistingUrlFileVariable".equalsIgnoreCase(changed.getString()));
    return true;
  }


  /**
   * Every change event on this input triggers a new server query for data source names.
   */
  protected boolean handleFetchDataSourceNamesChange(DynamicBuilderInputDefinition changed) {
    setDataSourceNameChoices();
    return true;
  }


  /**
   * StatementType only matters for tables, since procedures always produce a call statement.
   */
  protected boolean handleEntityTypeToFetchChange(DynamicBuilderInputDefinition changed) {
    setInputVisibility("StatementType", "Tables".equalsIgnoreCase(changed.getString()));
    return true;
  }


  /**
   * Queries the server again with the saved pattern inputs.
   */
  protected boolean handleFetchEntityNamesChange(DynamicBuilderInputDefinition changed) {
    setNameChoices();
    return true;
  }


  /**
   * Collects Parameter rows in a fresh top element while generating, then writes the SQL and the
   * rows to the sample inputs. When generation returns null, SampleSql is cleared and
   * SampleParameters holds an empty top element, since every generator adds rows only after its
   * checks pass.
   */
  protected boolean handleGenerateSampleSqlChange(DynamicBuilderInputDefinition changed) {
    IXml parameters = XmlUtil.create("top");
    setInputValue("SampleSql", generateSampleSqlStatement(getInputString("EntityTypeToFetch"), getInputString("StatementType"), parameters));
    setInputValue("SampleParameters", parameters);
    return true;
  }


  /**
   * Copies the sample statement and parameters into the live inputs. Visibility and binding are
   * refreshed through handleSqlStatementChange only when no override statement builder is set,
   * because with one those inputs stay hidden; under an auto binding mode that refresh keeps the
   * applied rows by Position and fills their blank values with references.
   */
  protected boolean handleApplySampleSqlChange(DynamicBuilderInputDefinition changed) {
    setInputValue("SqlStatement", getInputString("SampleSql"));
    setInputValue("Parameters", getInputXml("SampleParameters"));
    DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition("SqlStatementBuilder");
    if (inputDefinition == null || suppressBlankString(inputDefinition.getString()) == null) {
      handleSqlStatementChange(context.findInputDefinition("SqlStatement"));
    }
    return true;
  }


  /**
   * Dispatches a change to its handler by input name, ignoring case, and returns the handler's
   * result; names with no handler return false. initializeInputs also calls it to replay saved
   * values.
   */
  public boolean processInputChange(DynamicBuilderInputDefinition changed) {
    boolean interfaceUpdated = false;
    if ("SqlDataSourceBuilder".equalsIgnoreCase(changed.getName())) {
      interfaceUpdated = handleSqlDataSourceBuilderChange(changed); 
    }
    else if ("SqlStatementBuilder".equalsIgnoreCase(changed.getName())) {
      interfaceUpdated = handleSqlStatementBuilderChange(changed); 
    }
    else if ("SqlTransformBuilder".equalsIgnoreCase(changed.getName())) {
      interfaceUpdated = handleSqlTransformBuilderChange(changed); 
    }
    else if ("SqlStatement".equalsIgnoreCase(changed.getName())) {
      interfaceUpdated = handleSqlStatementChange(changed); 
    }
    else if ("DynamicWhereClause".equalsIgnoreCase(changed.getName())) {
      interfaceUpdated = handleDynamicWhereClauseChange(changed); 
    }
    else if ("ParameterBinding".equalsIgnoreCase(changed.getName())) {
      interfaceUpdated = handleParameterBindingChange(changed); 
    }
    else if ("SchemaGeneration".equalsIgnoreCase(changed.getName())) {
      interfaceUpdated = handleSchemaGenerationChange(changed); 
    }
    else if ("FetchDataSourceNames".equalsIgnoreCase(changed.getName())) {
      interfaceUpdated = handleFetchDataSourceNamesChange(changed); 
    }
    else if ("EntityTypeToFetch".equalsIgnoreCase(changed.getName())) {
      interfaceUpdated = handleEntityTypeToFetchChange(changed); 
    }
    else if ("FetchEntityNames".equalsIgnoreCase(changed.getName())) {
      interfaceUpdated = handleFetchEntityNamesChange(changed); 
    }
    else if ("GenerateSampleSql".equalsIgnoreCase(changed.getName())) {
      interfaceUpdated = handleGenerateSampleSqlChange(changed); 
    }
    else if ("ApplySampleSql".equalsIgnoreCase(changed.getName())) {
      interfaceUpdated = handleApplySampleSqlChange(changed); 
    }
    return interfaceUpdated;
  }

}
