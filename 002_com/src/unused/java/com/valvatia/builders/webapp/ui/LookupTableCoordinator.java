/*
 * Drives the input form of a lookup-table builder. It reacts to each changed input by dispatching
 * on that input's name, then toggles visibility, prompts and help text, or fills choice lists from
 * database metadata. Data source names, table or procedure names and column lists are fetched
 * through SqlDbMetaDataService calls, and the returned XML rows are written into input definitions
 * found through the shared context. A chosen entity travels between steps as a
 * "catalog;schema;name" string, which the column fetch and SQL generation split apart again.
 * Choice lists are also saved as comma-joined strings in companion inputs, so initializeInputs can
 * restore them after a page refresh.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.methods.SqlDbMetaDataService;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;

import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.Iterator;

public class LookupTableCoordinator
	extends WebAppBaseCoordinator
{

// static protected----------------------------------------------------------------------------------------------------

  // An empty string won't cause builder input pre-checks to work right, turn blanks to nulls
	protected static String suppressBlankString(String aString)
	{
		// Only strings made entirely of whitespace become null; anything else, including null, is
		// returned untouched. For example, "  " gives null and " a " stays " a ".
		return (aString != null) && (aString.trim().length() == 0) ? null : aString;
	}



// protected-----------------------------------------------------------------------------------------------------------

  protected IXml fetchMetaDataFromServer(
    SqlDbMetaDataService serviceInstance,
    String sqlDataSourceName,
    String catalogPattern,
    String schemaPattern,
    String tablePattern
  )
  {
    // Stays null when a precondition fails, so callers treat a null result the same as "nothing
    // fetched" and skip building choices.
    IXml metaData = null;

    WebApp webApp = getWebApp();
    BuilderCall builderCall = context.getBuilderCall();

    if (serviceInstance == null)
    {
      // The two checks run in order, so a missing service is reported even when the data source
      // name is also missing, and invoke is never reached.
      builderCall.addMessage(1, "A null SQL Database MetaData Service was detected; this is an internal builder error");
    }
    else if (sqlDataSourceName == null)
    {
      builderCall.addMessage(1, "A DataSource name was not provided; cannot generate SQL");
    }
    else
    {
      // The pattern parameters may be null here, because callers pass blank inputs through
      // suppressBlankString before handing them over.
      serviceInstance.addParameter("ds_DataSourceName", sqlDataSourceName);
      serviceInstance.addParameter("var_MetaDataCatalogName", catalogPattern);
      serviceInstance.addParameter("var_MetaDataSchemaPattern", schemaPattern);
      serviceInstance.addParameter("var_MetaDataTablePattern", tablePattern);

      metaData = serviceInstance.invoke(webApp, builderCall);
    }

    return metaData;
  }



// private-------------------------------------------------------------------------------------------------------------

  private void setDataSourceNameChoices()
  {
		WebApp webApp = getWebApp();
		BuilderCall builderCall = context.getBuilderCall();
    // Reused for two different inputs below, so it is reassigned rather than declared twice.
    DynamicBuilderInputDefinition inputDefinition = null;
    // Shared by both blocks: the second block serializes whatever the first collected, which is an
    // empty list when the SqlDataSource input or the service result is missing.
    ArrayList values = new ArrayList();


    inputDefinition = context.findInputDefinition("SqlDataSource");
    if (inputDefinition != null)
    {
      // Specify the list items from a server service call

      SqlDbMetaDataService serviceInstance = SqlDbMetaDataService.getDataSourceNamesServiceInstance();
      // Each child of the returned XML is taken as one data source name, read from its text.
      IXml dataSourceNames = serviceInstance.invoke(webApp, builderCall);

      if (dataSourceNames != null)
      {
        for(Iterator i = dataSourceNames.getChildren().iterator() ; i.hasNext() ; )
        {
          IXml nameXml = (IXml)i.next();

          // Blank names are dropped, so the choice list never holds an empty entry.
          String dataSourceName = suppressBlankString(nameXml.getText());
          if (dataSourceName != null)
          {
            values.add(dataSourceName);
          }
        }

        // Passed as a list object; restoreDataSourceNameChoices later supplies the same choices as
        // a comma-joined string under the "listData" argument instead.
        inputDefinition.setArgument("listDataObject", values);
      }
    }

    inputDefinition = context.findInputDefinition("SqlDataSourceValues");
    if (inputDefinition != null)
    {
      // Save the choices away so we can restore the display after a postback

      StringBuffer buffer = new StringBuffer();
      // Joins with commas and no trailing separator, e.g. [dsA, dsB] becomes "dsA,dsB"; an empty
      // list gives "", which suppressBlankString turns to null on restore.
      for (Iterator i = values.iterator() ; i.hasNext() ; )
      {
        buffer.append( i.next().toString() );
        if (i.hasNext())
        {
          buffer.append(',');
        }
      }

      inputDefinition.setString( buffer.toString() );
    }

  }



  private void setEntityNameChoices()
  {
		BuilderCall builderCall = context.getBuilderCall();
    BuilderInputs builderInputs = builderCall.getBuilderInputs();

    // All five inputs are normalized so blank values reach the metadata service as null patterns.
    String sqlDataSourceName = suppressBlankString( builderInputs.getString("SqlDataSource", null) );
    String entityTypeToFetch = suppressBlankString( builderInputs.getString("EntityTypeToFetch", null) );
    String catalogPattern = suppressBlankString( builderInputs.getString("CatalogPattern", null) );
    String schemaPattern = suppressBlankString( builderInputs.getString("SchemaPattern", null) );
    String entityPattern = suppressBlankString( builderInputs.getString("EntityPattern", null) );

    SqlDbMetaDataService serviceInstance = null;
    String catalogElement = null;
    String schemaElement = null;
    String nameElement = null;
    String title = null;

    // Any value other than exactly "Tables", including null, selects procedure metadata, and that
    // choice also sets the row element names and label title read below.
    if ("Tables".equals(entityTypeToFetch))
    {
      serviceInstance = SqlDbMetaDataService.getTableNamesServiceInstance();
      catalogElement = "TABLE_CAT";
      schemaElement = "TABLE_SCHEM";
      nameElement = "TABLE_NAME";
      title = "Table";
    }
    else
    {
      serviceInstance = SqlDbMetaDataService.getProcedureNamesServiceInstance();
      catalogElement = "PROCEDURE_CAT";
      schemaElement = "PROCEDURE_SCHEM";
      nameElement = "PROCEDURE_NAME";
      title = "Procedure";
    }

    // The entity pattern narrows the fetch to matching names, while the catalog and schema
    // patterns narrow where they are looked up.
    IXml databaseEntities = fetchMetaDataFromServer(serviceInstance, sqlDataSourceName, catalogPattern, schemaPattern, entityPattern);
    if (databaseEntities != null)
    {
      DynamicBuilderInputDefinition inputDefinition = null;
      ArrayList labels = new ArrayList();
      ArrayList values = new ArrayList();

      for(Iterator i = databaseEntities.getChildren().iterator() ; i.hasNext() ; )
      {
        IXml row = (IXml)i.next();

        // Each row is expected to hold its catalog, schema and name as child elements named by the
        // choice made above.
        String catalog = suppressBlankString( row.getText(catalogElement) );
        String schema = suppressBlankString( row.getText(schemaElement) );
        String name = suppressBlankString( row.getText(nameElement) );
        StringBuffer label = new StringBuffer();
        StringBuffer value = new StringBuffer();

        // For a table row with SALES, dbo and ORDERS this builds the label "Catalog: SALES;
        // Schema: dbo; Table: ORDERS"; a null part is appended as the text "null".
        label.append( new StringBuffer("Catalog: ").append(catalog).toString() ).append("; ");
        label.append( new StringBuffer("Schema: ").append(schema).toString() ).append("; ");
        label.append( new StringBuffer(title).append(": ").append(name).toString() );

        labels.add(label.toString());


        // The value is the "catalog;schema;name" form that getCatalogName, getSchemaName and
        // getEntityName later split, e.g. "SALES;dbo;ORDERS".
        value.append(catalog).append(";");
        value.append(schema).append(";");
        value.append(name);

        values.add(value.toString());
      }


      inputDefinition = context.findInputDefinition("EntityName");
      if (inputDefinition != null)
      {
        // Clears the current selection before the new choices are installed, so the new lists
        // start with no entity chosen.
        inputDefinition.setString(null);
        // Labels and values are parallel lists: the label at each index describes the value at the
        // same index.
        inputDefinition.setArgument("listLabelsObject", labels);
        inputDefinition.setArgument("listDataObject", values);
      }



      // NameLabels and NameValues are read back by restoreNameChoices; both lists are joined in
      // the same order, so their entries stay paired by position.
      inputDefinition = context.findInputDefinition("NameLabels");
      if (inputDefinition != null)
      {
        // Save the choices away so we can restore the display after a postback

        StringBuffer buffer = new StringBuffer();
        for (Iterator i = labels.iterator() ; i.hasNext() ; )
        {
          buffer.append( i.next().toString() );
          if (i.hasNext())
          {
            buffer.append(',');
          }
        }

        inputDefinition.setString( buffer.toString() );
      }


      inputDefinition = context.findInputDefinition("NameValues");
      if (inputDefinition != null)
      {
        // Save the choices away so we can restore the display after a postback

        StringBuffer buffer = new StringBuffer();
        for (Iterator i = values.iterator() ; i.hasNext() ; )
        {
          buffer.append( i.next().toString() );
          if (i.hasNext())
          {
            buffer.append(',');
          }
        }

        inputDefinition.setString( buffer.toString() );
      }
    }
  }



  private void setEntityColumnChoices()
  {
		BuilderCall builderCall = context.getBuilderCall();
    BuilderInputs builderInputs = builderCall.getBuilderInputs();

    // Determine the name of the Table or STP we are interested in
    String sqlDataSourceName = suppressBlankString( builderInputs.getString("SqlDataSource", null) );
    // The same "Tables" test as in setEntityNameChoices decides between table and procedure
    // columns, so these two inputs must agree for the fetch to match the chosen entity.
    String entityTypeToFetch = suppressBlankString( builderInputs.getString("EntityTypeToFetch", null) );
    String entityName = suppressBlankString( builderInputs.getString("EntityName", null) );

    // The name comes to us as "catalog;schema;name"
    String catalogName = suppressBlankString( getCatalogName(entityName) );
    String schemaName = suppressBlankString( getSchemaName(entityName) );
    String tableName = suppressBlankString( getEntityName(entityName) );

    SqlDbMetaDataService serviceInstance = null;

    if ("Tables".equals(entityTypeToFetch))
    {
      serviceInstance = SqlDbMetaDataService.getTableColumnsServiceInstance();
    }
    else
    {
      serviceInstance = SqlDbMetaDataService.getProcedureColumnsServiceInstance();
    }

    String nameElement = "COLUMN_NAME";
    String typeNameElement = "TYPE_NAME";

    // Reuses the shared fetch helper, so a missing data source name records a message and leaves
    // EntityColumns unchanged.
    IXml databaseEntities = fetchMetaDataFromServer(serviceInstance, sqlDataSourceName, catalogName, schemaName, tableName);
    if (databaseEntities != null)
    {
      // Rebuilt from scratch on each entity change, so any UseAsValue or UseAsLabel marks from an
      // earlier entity are discarded.
      IXml columnsXml = XmlUtil.create("top");

      for(Iterator i = databaseEntities.getChildren().iterator() ; i.hasNext() ; )
      {
        IXml row = (IXml)i.next();

        // Each metadata row becomes one Column element; its UseAsValue and UseAsLabel cells start
        // empty and are later read as "true" flags by getValueColumn and getLabelColumn.
        IXml columnXml = columnsXml.addChildElement("Column");
        columnXml.addChildWithText("Name", row.getText("COLUMN_NAME"));
        columnXml.addChildWithText("Type", row.getText("TYPE_NAME"));
        columnXml.addChildWithText("UseAsValue", null);  // new choice in a new cell
        columnXml.addChildWithText("UseAsLabel", null);  // new choice in a new cell
      }

      // Stored as XML on the EntityColumns input, which generateSelectStatement and
      // handleApplySampleSqlChange read back.
      setInputValue("EntityColumns", columnsXml);
    }
  }


  /**
   * Returns the text before the first ';'. For "SALES;dbo;ORDERS" this is "SALES", and for
   * ";dbo;ORDERS" the empty result becomes null.
   */
  protected String getCatalogName(String spec)
  {
    String name = null;
    if (spec != null)
    {
      spec = spec.trim();
      name = spec.substring(0, spec.indexOf(';'));
    }

    return (name == null || name.length() == 0 ? null : name);
  }


  /**
   * Returns the text between the first and last ';'. For "SALES;dbo;ORDERS" the indexes are 5 and
   * 9, giving "dbo"; for ";;ORDERS" the empty result becomes null.
   */
  protected String getSchemaName(String spec)
  {
    String name = null;
    if (spec != null)
    {
      spec = spec.trim();
      name = spec.substring(spec.indexOf(';') + 1, spec.lastIndexOf(';'));
    }

    return (name == null || name.length() == 0 ? null : name);
  }


  /**
   * Returns the text after the last ';'. A string with no ';' yields lastIndexOf -1, so start is 0
   * and the whole trimmed string is returned, e.g. "ORDERS" stays "ORDERS".
   */
  protected String getEntityName(String spec)
  {
    String name = null;
    if (spec != null)
    {
      spec = spec.trim();
      int start = spec.lastIndexOf(';') + 1;   // start at first char of name
      name = spec.substring(start);
    }

    return (name == null || name.length() == 0 ? null : name);
  }


  /**
   * Searches the list of column properties and returns the name of the column to use for the lookup table labels
   */
  private String getLabelColumn(IXml tableColumns)
  {
    // The first marked column with a non-blank name wins. If columns A, B and C are all marked, A
    // is returned and two warnings are added, one for B and one for C.
    String columnName = null;

    if (tableColumns != null)
    {
      for (Iterator i = tableColumns.getChildren().iterator() ; i.hasNext() ; )
      {
        IXml columnXml = (IXml)i.next();

        if ( "true".equalsIgnoreCase( columnXml.getText("UseAsLabel") ) )
        {
          if (columnName == null)
          {
            // A marked column with a blank name leaves columnName null, so a later marked column
            // can still be chosen without any warning.
            columnName = suppressBlankString( columnXml.getText("Name") );
          }
          else
          {
            context.getBuilderCall().addMessage(2, new StringBuffer( "More than one table column has been marked as containing labels; using \"" ).append(columnName).append("\" as the label column").toString() );
          }
        }
      }
    }

    return columnName;
  }


  /**
   * Searches the list of column properties and returns the name of the column to use for the lookup table values
   */
  private String getValueColumn(IXml tableColumns)
  {
    // Mirrors getLabelColumn but reads the UseAsValue flag; the first marked, non-blank name is
    // used and each further mark adds a warning.
    String columnName = null;

    if (tableColumns != null)
    {
      for (Iterator i = tableColumns.getChildren().iterator() ; i.hasNext() ; )
      {
        IXml columnXml = (IXml)i.next();

        if ( "true".equalsIgnoreCase( columnXml.getText("UseAsValue") ) )
        {
          if (columnName == null)
          {
            columnName = suppressBlankString( columnXml.getText("Name") );
          }
          else
          {
            context.getBuilderCall().addMessage(2, new StringBuffer( "More than one table column has been marked as containing values; using \"" ).append(columnName).append("\" as the value column").toString() );
          }
        }
      }
    }

    return columnName;
  }


  private String generateSelectStatement()
  {
    StringBuffer buffer = null;
    BuilderCall builderCall = context.getBuilderCall();

    BuilderInputs builderInputs = builderCall.getBuilderInputs();
    // Only the table name part of the selection is used; catalog and schema are not written into
    // the generated SQL.
    String sqlDataSourceName = suppressBlankString( builderInputs.getString("SqlDataSource", null) );
    String entityName = suppressBlankString( builderInputs.getString("EntityName", null) );
    String tableName = suppressBlankString( getEntityName(entityName) );

    IXml tableColumns = builderInputs.getXml("EntityColumns", null);
    // Both column lookups run before the checks below, so duplicate-mark warnings appear even when
    // generation later stops on a missing input.
    String labelColumnName = getLabelColumn(tableColumns);
    String valueColumnName = getValueColumn(tableColumns);

    // Checks run in order and stop at the first failure, which leaves buffer null and returns
    // null.
    if (sqlDataSourceName == null)
    {
      builderCall.addMessage(1, "A valid \"SQL DataSource\" input must be provided before SQL can be generated");
    }
    else if (entityName == null)
    {
      builderCall.addMessage(1, "A valid \"Entity Name\" input must be provided before SQL can be generated");
    }
    else if (tableColumns == null)
    {
      builderCall.addMessage(2, "The table does not contain any columns; SQL cannot be generated");
    }
    else if (labelColumnName == null)
    {
      builderCall.addMessage(2, "No column was identified as the one containing the lookup table labels; please select a label column first");
    }
    else if (valueColumnName == null)
    {
      builderCall.addMessage(2, "No column was identified as the one containing the lookup table values; please select a value column first");
    }
    else
    {
      // With value column CODE, label column DESCRIPTION and table ORDERS this yields "select
      // distinct\n  lookup_table.CODE, lookup_table.DESCRIPTION\nfrom\n  ORDERS lookup_table\n".
      buffer = new StringBuffer("select distinct\n  ");
      buffer.append("lookup_table.").append( valueColumnName ).append(", ");
      buffer.append("lookup_table.").append( labelColumnName ).append("\n");
      // tableName already holds no ';', so getEntityName returns it unchanged here.
      buffer.append("from\n  ").append( getEntityName(tableName) ).append(" lookup_table\n");
    }

    return (buffer == null ? null : buffer.toString());
  }


  private String generateStpCallStatement()
  {
    StringBuffer buffer = null;
    BuilderCall builderCall = context.getBuilderCall();

    BuilderInputs builderInputs = builderCall.getBuilderInputs();
    String sqlDataSourceName = suppressBlankString( builderInputs.getString("SqlDataSource", null) );
    String entityName = suppressBlankString( builderInputs.getString("EntityName", null) );

    if (sqlDataSourceName == null)
    {
      builderCall.addMessage(1, "A valid \"SQL DataSource\" input must be provided before SQL can be generated");
    }
    else if (entityName == null)
    {
      builderCall.addMessage(1, "A valid \"Entity Name\" input must be provided before SQL can be generated");
    }
    else
    {
      // The catalog, schema and procedure name from the stored selection serve as exact patterns
      // for the procedure-column fetch.
      String catalogPattern = suppressBlankString( getCatalogName(entityName) );
      String schemaName = suppressBlankString( getSchemaName(entityName) );
      String procedureName = suppressBlankString( getEntityName(entityName) );

      buffer = new StringBuffer();

      final IXml columns = fetchMetaDataFromServer(SqlDbMetaDataService.getProcedureColumnsServiceInstance(), sqlDataSourceName, catalogPattern, schemaName, procedureName);
      if (columns != null)
      {
        boolean hasReturnValue = false;
        StringBuffer signature = new StringBuffer();

        for (Iterator i = columns.getChildren().iterator() ; i.hasNext() ; )
        {
          IXml columnXml = (IXml)i.next();
          // Column direction codes are the JDBC DatabaseMetaData procedureColumn constants; 0 is
          // procedureColumnUnknown, so a row with an unparsable type is still counted as a
          // parameter.
          int directionType = 0;

          try
          {
            // Integer.parseInt throws NumberFormatException for null as well, so a blank
            // COLUMN_TYPE also falls to 0.
            directionType = Integer.parseInt( suppressBlankString( columnXml.getText("COLUMN_TYPE") ) );
          }
          catch (NumberFormatException ignore)
          {
            directionType = 0;
          }

          // A return-value column turns into the "? =" prefix instead of a placeholder inside the
          // parentheses.
          if (directionType == DatabaseMetaData.procedureColumnReturn)
          {
            hasReturnValue = true;
          }
          else
          {
            // Uses a trailing comma while rows remain. For a return row followed by two parameters
            // the result is "{ ? = call proc( ?, ? ) }".
            signature.append( i.hasNext() ? " ?," : " ? " );
          }
        }

        buffer.append( hasReturnValue ? "{ ? = call " : "{ call ");
        buffer.append( procedureName ).append( "(" ).append( signature.toString() ).append( ") }" );
      }
      else
      {
        // When no column metadata comes back, a call with empty parentheses is produced.
        buffer.append("{ call ").append(procedureName).append("() }");
      }
    }

    return (buffer == null ? null : buffer.toString());
  }


  private String generateSampleSqlStatement(String entityTypeToFetch)
  {
    // The test ignores case here, unlike the exact "Tables" match in setEntityNameChoices and
    // setEntityColumnChoices, and any other value, including null, produces a procedure call.
    return ("Tables".equalsIgnoreCase(entityTypeToFetch) ? generateSelectStatement() : generateStpCallStatement() );
  }



  private void restoreDataSourceNameChoices()
  {
		BuilderCall builderCall = context.getBuilderCall();
    BuilderInputs builderInputs = builderCall.getBuilderInputs();
    DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition("SqlDataSource");

    if (inputDefinition != null)
    {
      // Restore a previous set of choices so we can restore any user entered value on this control
      // after a page refresh.  (Used in conjunction with setDataSourceNameChoices())

      String values = suppressBlankString( builderInputs.getString("SqlDataSourceValues", null) );
      // Passes the comma-joined string saved by setDataSourceNameChoices, or null when nothing was
      // saved.
      inputDefinition.setArgument("listData", values);
    }
  }


  private void restoreNameChoices()
  {
		BuilderCall builderCall = context.getBuilderCall();
    BuilderInputs builderInputs = builderCall.getBuilderInputs();
    DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition("EntityName");

    if (inputDefinition != null)
    {
      // Restore a previous set of choices so we can restore any user entered value on this control
      // after a page refresh.  (Used in conjunction with setEntityNameChoices())

      String labels = suppressBlankString( builderInputs.getString("NameLabels", null) );
      String values = suppressBlankString( builderInputs.getString("NameValues", null) );

      // Labels and values are restored from the two strings saved together in
      // setEntityNameChoices, so entries stay paired by position.
      inputDefinition.setArgument("listLabels", labels);
      inputDefinition.setArgument("listData", values);
    }
  }







// public--------------------------------------------------------------------------------------------------------------


  public String initializeInputs(boolean isNewBuilderCall)
  {
    // Restoring comes first so the choice lists exist before the handlers adjust visibility and
    // prompts.
    restoreDataSourceNameChoices();
    restoreNameChoices();

    // Replays the two handlers that depend only on current values, so the form layout matches the
    // saved inputs without fetching anything from the server.
    processInputChange( context.findInputDefinition("DataType") );
    processInputChange( context.findInputDefinition("EntityTypeToFetch") );

    return null;
  }





  protected boolean isSelectStatement(String inputName)
  {
    boolean selectFound = false;

    DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition(inputName);
    if (inputDefinition == null)
    {
      context.getBuilderCall().addMessage(1, new StringBuffer("Input definition for \"").append(inputName).append("\" was not found; cannot get it's value").toString() );
    }
    else
    {
      String sqlStatement = suppressBlankString( inputDefinition.getString() );
      // Leading whitespace and case are ignored, so "  SELECT x" counts as a select statement.
      selectFound = (sqlStatement == null ? false : sqlStatement.trim().toLowerCase().startsWith("select"));
     }

     return selectFound;
  }


  protected boolean isStpCallStatement(String inputName)
  {
    boolean selectFound = false;

    DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition(inputName);
    if (inputDefinition == null)
    {
      context.getBuilderCall().addMessage(1, new StringBuffer("Input definition for \"").append(inputName).append("\" was not found; cannot get it's value").toString() );
    }
    else
    {
      String sqlStatement = suppressBlankString( inputDefinition.getString() );
      // Matches the JDBC call escape form that generateStpCallStatement produces.
      selectFound = (sqlStatement == null ? false : sqlStatement.trim().startsWith("{") );  // generated stp statements have the form { call sp_name( ... ) }
    }

    return selectFound;
  }


  protected boolean hasDynamicWhereClause(String inputName)
  {
    boolean dynamicWhereClause = false;

    DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition(inputName);
    if (inputDefinition == null)
    {
      context.getBuilderCall().addMessage(1, new StringBuffer("Input definition for \"").append(inputName).append("\" was not found; cannot get it's value").toString() );
    }
    else
    {
      // Reports a missing definition as false after adding a message, the same way the other input
      // helpers do.
      dynamicWhereClause = inputDefinition.getBoolean();
    }

    return dynamicWhereClause;
  }


  /**
   * Each helper from here down looks up the input by name and adds a message and does nothing when
   * it is absent, so a misnamed input never stops the handler that called it.
   */
  private void setInputVisibility(String name, boolean value)
  {
    DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition(name);
    if (inputDefinition == null)
    {
      context.getBuilderCall().addMessage(1, new StringBuffer("Input definition for \"").append(name).append("\" was not found; cannot set it's visibility").toString() );
    }
    else
    {
      inputDefinition.setVisible(value);
    }
  }

  private void setInputValue(String name, String value)
  {
    DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition(name);
    if (inputDefinition == null)
    {
      context.getBuilderCall().addMessage(1, new StringBuffer("Input definition for \"").append(name).append("\" was not found; cannot set it's value").toString() );
    }
    else
    {
      inputDefinition.setString(value);
    }
  }


  private void setInputValue(String name, IXml value)
  {
    DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition(name);
    if (inputDefinition == null)
    {
      context.getBuilderCall().addMessage(1, new StringBuffer("Input definition for \"").append(name).append("\" was not found; cannot set it's value").toString() );
    }
    else
    {
      inputDefinition.setXml(value);
    }
  }


  private void setPrompt(String name, String prompt)
  {
    DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition(name);
    if (inputDefinition == null)
    {
      context.getBuilderCall().addMessage(1, new StringBuffer("Input definition for \"").append(name).append("\" was not found; cannot set it's prompt").toString() );
    }
    else
    {
      inputDefinition.setPrompt(prompt);
    }
  }


  private void setHelpText(String name, String helpText)
  {
    DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition(name);
    if (inputDefinition == null)
    {
      context.getBuilderCall().addMessage(1, new StringBuffer("Input definition for \"").append(name).append("\" was not found; cannot set it's help text").toString() );
    }
    else
    {
      inputDefinition.setHelpText(helpText);
    }
  }


  private String getInputString(String name)
  {
    String value = null;

    DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition(name);
    if (inputDefinition == null)
    {
      context.getBuilderCall().addMessage(1, new StringBuffer("Input definition for \"").append(name).append("\" was not found; cannot get it's value").toString() );
    }
    else
    {
      value = inputDefinition.getString();
    }

    // Blank values come back as null, so callers can use a single null check.
    return suppressBlankString(value);
  }


  private IXml getInputXml(String name)
  {
    IXml value = null;

    DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition(name);
    if (inputDefinition == null)
    {
      context.getBuilderCall().addMessage(1, new StringBuffer("Input definition for \"").append(name).append("\" was not found; cannot get it's value").toString() );
    }
    else
    {
      value = inputDefinition.getXml();
    }

    return value;
  }


  protected boolean handleDataTypeChange(DynamicBuilderInputDefinition changed)
  {

    // "DatabaseQuery", ignoring case, shows the SQL, data source, concurrency and scroll inputs
    // and hides the XML variable; any other value, including null, reverses each of these settings
    // and switches the prompts and help text from columns to elements.
    if ( "DatabaseQuery".equalsIgnoreCase(changed.getString()) )
    {
      setInputVisibility("SqlStatement", true);
      setInputVisibility("FetchDataSourceNames", true);
      setInputVisibility("SqlDataSource", true);
      setPrompt("LabelElementName", "Label Column");
      setPrompt("ValueElementName", "Value Column");
      setHelpText("LabelElementName", "The name of the column that contains labels for the lookup table");
      setHelpText("ValueElementName", "The name of the column that contains values for the lookup table");
      setInputVisibility("XmlVariableName", false);
      setInputVisibility("Concurrency", true);
      setInputVisibility("ScrollType", true);
    }
    else
    {
      setInputVisibility("SqlStatement", false);
      setInputVisibility("FetchDataSourceNames", false);
      setInputVisibility("SqlDataSource", false);
      setPrompt("LabelElementName", "Label Element");
      setPrompt("ValueElementName", "Value Element");
      setHelpText("LabelElementName", "The name of the XML element that contains labels for the lookup table");
      setHelpText("ValueElementName", "The name of the XML element that contains values for the lookup table");
      setInputVisibility("XmlVariableName", true);
      setInputVisibility("Concurrency", false);
      setInputVisibility("ScrollType", false);
    }

    // Always reports the interface as updated, whichever branch ran.
    return true;
  }


  protected boolean handleEntityTypeToFetchChange(DynamicBuilderInputDefinition changed)
  {

    if ( "Tables".equalsIgnoreCase(changed.getString()) )
    {
      setInputVisibility("EntityColumns", true);
    }
    else
    {
      setInputVisibility("EntityColumns", true);
    }

    return true;
  }

  protected boolean handleFetchDataSourceNamesChange(DynamicBuilderInputDefinition changed)
  {
    // Each change of this input fetches the data source names from the server again and saves them
    // for restoring.
    setDataSourceNameChoices();
    return true;
  }


  protected boolean handleFetchEntityNamesChange(DynamicBuilderInputDefinition changed)
  {
    // Each change fetches the names again using the current data source, type and pattern inputs.
    setEntityNameChoices();
    return true;
  }


  protected boolean handleEntityNameChange(DynamicBuilderInputDefinition changed)
  {
    // Each change of the selected entity rebuilds the EntityColumns grid, clearing any label or
    // value marks.
    setEntityColumnChoices();
    return true;
  }



  protected boolean handleGenerateSampleSqlChange(DynamicBuilderInputDefinition changed)
  {
    // Stores null in SampleSql when generation stops on a missing input, after adding a message.
    setInputValue("SampleSql", generateSampleSqlStatement(getInputString("EntityTypeToFetch")) );
    return true;
  }


  protected boolean handleApplySampleSqlChange(DynamicBuilderInputDefinition changed)
  {
    // 1) Transfer the SQL to the Sql Statement control for final editing
    setInputValue("SqlStatement", getInputString("SampleSql") );

    // 2) Update the name and value fields if the sql is still a select statement
    if ( isSelectStatement("SampleSql") )
    {
      // Reads the label and value marks the user set on the EntityColumns grid; with no marks both
      // fields end up null.
      IXml entityColumns = getInputXml("EntityColumns");
      setInputValue("LabelElementName", getLabelColumn(entityColumns) );
      setInputValue("ValueElementName", getValueColumn(entityColumns) );
    }
    else
    {
      // The casts pick the String overload of setInputValue, because a bare null would match both
      // overloads and not compile.
      setInputValue("LabelElementName", (String)null );
      setInputValue("ValueElementName", (String)null );
    }

    return true;
  }






  public boolean processInputChange(DynamicBuilderInputDefinition changed)
  {
    boolean interfaceUpdated = false;

    // Names are compared ignoring case, and only the first match runs; an input with any other
    // name returns false and changes nothing.
    if ( "DataType".equalsIgnoreCase(changed.getName()) )
    {
      interfaceUpdated = handleDataTypeChange(changed);
    }
    else if ( "EntityTypeToFetch".equalsIgnoreCase(changed.getName()) )
    {
      interfaceUpdated = handleEntityTypeToFetchChange(changed);
    }
    else if ( "FetchDataSourceNames".equalsIgnoreCase(changed.getName()) )
    {
      interfaceUpdated = handleFetchDataSourceNamesChange(changed);
    }
    else if ( "FetchEntityNames".equalsIgnoreCase(changed.getName()) )
    {
      interfaceUpdated = handleFetchEntityNamesChange(changed);
    }
    else if ( "EntityName".equalsIgnoreCase(changed.getName()) )
    {
      interfaceUpdated = handleEntityNameChange(changed);
    }
    else if ( "GenerateSampleSql".equalsIgnoreCase(changed.getName()) )
    {
      interfaceUpdated = handleGenerateSampleSqlChange(changed);
    }
    else if ( "ApplySampleSql".equalsIgnoreCase(changed.getName()) )
    {
      interfaceUpdated = handleApplySampleSqlChange(changed);
    }

    return interfaceUpdated;
  }
}
