/*
 * Drives a builder editor form for a lookup table that can take its values and labels from a
 * database query, XML data or a data service. When the user presses fetch buttons, it calls SQL
 * metadata services to list data sources, tables and columns. It fills the dropdowns with the
 * results and stores them as comma-joined strings in hidden inputs. initializeInputs later
 * rebuilds the dropdowns from those strings without going back to the server. Each input change is
 * routed through processInputChange, which shows or hides groups of inputs, generates a sample
 * select statement or copies schema element names from a data service's output variable.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.methods.SqlDbMetaDataService;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.util.DataServiceUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Extends WebAppBaseCoordinator, which supplies the context field used throughout to find input
 * definitions, post builder messages and open message boxes.
 */
public class LookupTableCoordinator extends WebAppBaseCoordinator {

	

	  /**
	   * Turns empty and whitespace-only strings into null so callers need only a null check; other
	   * strings come back untrimmed, e.g. "  " gives null but " a " stays " a ".
	   */
	  protected static String suppressBlankString( String s ) {
		if ( (s != null) && (s.trim().length() == 0) ) {
		  s = null;
		}
		return s;		
	  }

	  
	  ////
	  ////  Utility methods
	  ////
	  
	  protected void showMessages( Iterator warningStrings, Iterator errorStrings ) {
		// The buffer is created only when there is at least one message, so a null buffer at the
		// end means no message box is shown.
		StringBuffer allMessages = null;
		// Warnings are appended before errors, each followed by a newline, and both iterators are
		// used up by this call.
		if ( (warningStrings != null) && (warningStrings.hasNext()) ) {
		  if ( allMessages == null ) {
			allMessages = new StringBuffer();			
		  }	
		  while ( warningStrings.hasNext() ) {
			allMessages.append( (String)(warningStrings.next()) ).append( "\n" );
		  }
		}
		if ( (errorStrings != null) && (errorStrings.hasNext()) ) {
		  if ( allMessages == null ) {
			allMessages = new StringBuffer();			
		  }	
		  while ( errorStrings.hasNext() ) {
			allMessages.append( (String)(errorStrings.next()) ).append( "\n" );
		  }
		}
		// All warnings and errors appear together in a single message box rather than one box per
		// message.
		if ( allMessages != null ) {
		  context.messageBox( allMessages.toString() );
		}
	  }
	  
	  
	  /**
	   * Runs a metadata service with the given data source and optional name patterns. It returns
	   * the service's XML result, or null after posting an error message when the service or data
	   * source is missing.
	   */
	  protected IXml fetchMetaDataFromServer
		( 		  
		  SqlDbMetaDataService serviceInstance,
		  String sqlDataSourceName,
		  String catalogPattern,
		  String schemaPattern,
		  String tableOrViewNamePattern
		)
	  {
		IXml results = null;
		BuilderCall caller = context.getBuilderCall();
		if ( serviceInstance == null ) {
		  caller.addMessage( BuilderCall.SEVERITY_ERROR, 
			UIRes.res("LookupTableCoordinator.A_null_SQL_Database_MetaData_Service_was_detected;_this_is_an_internal_builder_error_1") );
		} else if ( sqlDataSourceName == null ) {
		  caller.addMessage( BuilderCall.SEVERITY_ERROR, 
			UIRes.res("LookupTableCoordinator.A_DataSource_name_was_not_provided;_cannot_generate_SQL_2") );
		} else {
		  // Null patterns are passed through as they are; only the data source name is required
		  // before the service is invoked.
		  serviceInstance.addParameter("ds_DataSourceName", sqlDataSourceName );
		  serviceInstance.addParameter("var_MetaDataCatalogName", catalogPattern );
		  serviceInstance.addParameter("var_MetaDataSchemaPattern", schemaPattern );
		  serviceInstance.addParameter("var_MetaDataTablePattern", tableOrViewNamePattern );
		  results = serviceInstance.invoke();
		  // Any warnings or errors the service raised are shown to the user, even when results
		  // were also returned.
		  showMessages( serviceInstance.getWarningMessages(), serviceInstance.getErrorMessages() );
		}
		return results;
	  }
	  
	  
	  /**
	   * Fills the SqlDataSource dropdown with the data source names the server reports. It also
	   * saves them in SqlDataSourceValues so restoreDataSourceNameChoices can rebuild the list
	   * later.
	   */
	  private void setDataSourceNameChoices() {
		DynamicBuilderInputDefinition inputDef = 
		  context.findInputDefinition( "SqlDataSource" );
		ArrayList valueList = new ArrayList();
		if ( inputDef != null ) {
		  SqlDbMetaDataService serviceInstance = 
			SqlDbMetaDataService.getDataSourceNamesServiceInstance();
		  IXml results = serviceInstance.invoke();	
		  showMessages( serviceInstance.getWarningMessages(), serviceInstance.getErrorMessages() );
		  // When the service returns null the dropdown's list is left as it was, but
		  // SqlDataSourceValues is still overwritten below from the empty valueList.
		  if ( results != null ) {
			for ( Iterator i = results.getChildren().iterator(); i.hasNext(); ) {
			  IXml aDataSourceDef = (IXml)( i.next() );
			  // Blank child texts are skipped, so a result with children "ds1", "  ", "ds2" yields
			  // the list [ds1, ds2].
			  String aValue = suppressBlankString( aDataSourceDef.getText() );
			  if ( aValue != null ) {
				valueList.add( aValue );
			  }				
			}
			inputDef.setArgument( "listDataObject", valueList );
		  }
		}	
		// Without a SqlDataSource input, valueList stays empty and this stores an empty string.
		if ( (inputDef = context.findInputDefinition( "SqlDataSourceValues" )) != null ) {
		  // Joins with commas and no trailing comma, e.g. [ds1, ds2] becomes "ds1,ds2", the form
		  // restoreDataSourceNameChoices passes back as listData.
		  StringBuffer allItems = new StringBuffer();
		  for ( Iterator i = valueList.iterator(); i.hasNext(); ) {
			allItems.append( i.next().toString() );
			if ( i.hasNext() ) {
			  allItems.append( ',' );	
			}
		  }	
		  inputDef.setString( allItems.toString() );
		}
	  }
	  
	  
	  /**
	   * Lists tables matching the catalog, schema and entity patterns. It fills EntityName with
	   * readable labels and "catalog;schema;table" values, and saves both lists as comma-joined
	   * strings for restoreNameChoices.
	   */
	  private void setEntityNameChoices() {
		BuilderCall caller = context.getBuilderCall();
		BuilderInputs callerInputs = caller.getBuilderInputs();	
		String sqlDataSourceName = suppressBlankString( callerInputs.getString("SqlDataSource", null) );
		String catalogPattern = suppressBlankString( callerInputs.getString("CatalogPattern", null) );
		String schemaPattern = suppressBlankString( callerInputs.getString("SchemaPattern", null) );
		String entityNamePattern = suppressBlankString( callerInputs.getString("EntityPattern", null) );
		SqlDbMetaDataService serviceInstance = null;
		String catalogFieldName = null;
		String schemaFieldName = null;
		String entityNameFieldName = null;
		String entityNameProperLabel = null;
		// The TABLE_CAT, TABLE_SCHEM and TABLE_NAME field names below are read from each child of
		// the service result.
		serviceInstance = SqlDbMetaDataService.getTableNamesServiceInstance();
		catalogFieldName = "TABLE_CAT";
		schemaFieldName = "TABLE_SCHEM";
		entityNameFieldName = "TABLE_NAME";
		entityNameProperLabel = UIRes.res( "LookupTableCoordinator.Table_7");			
		IXml results = fetchMetaDataFromServer
		  ( serviceInstance, sqlDataSourceName, catalogPattern, schemaPattern, entityNamePattern );
		if ( results != null ) {
		  DynamicBuilderInputDefinition optionInputDef = null;
		  ArrayList listLabels = new ArrayList();
		  ArrayList listValues = new ArrayList();
		  StringBuffer aListElement = null;
		  StringBuffer aListValue = null;
		  for ( Iterator i = results.getChildren().iterator(); i.hasNext(); ) {
			IXml anEntityDef = (IXml)( i.next() );
			String tableCatalog = suppressBlankString( anEntityDef.getText(catalogFieldName) );
			String tableSchema = suppressBlankString( anEntityDef.getText(schemaFieldName) );
			String tableName = suppressBlankString( anEntityDef.getText(entityNameFieldName) );
			aListElement = new StringBuffer();
			aListValue = new StringBuffer();
			// Catalog and schema parts of the label are omitted when blank, so a row with only
			// schema HR and table EMP is labelled "Schema: HR; Table: EMP", with "Table" taken
			// from the resource bundle.
			if ( tableCatalog != null ) {
			  aListElement.append( "Catalog: " + tableCatalog ).append( "; " );
			}
			if ( tableSchema != null ) {
			  aListElement.append( "Schema: " + tableSchema ).append( "; " );
			}
			aListElement.append( entityNameProperLabel + ": " + tableName );
			listLabels.add( aListElement.toString() );
			// A null catalog or schema is appended by StringBuffer as the text "null", so that
			// row's value is "null;HR;EMP". This is why generateSelectStatement ignores a schema
			// equal to "null".
			aListValue.append( tableCatalog ).append( ";" );
			aListValue.append( tableSchema ).append( ";" );
			aListValue.append( tableName );
			listValues.add( aListValue.toString() );
		  }
		  if ( (optionInputDef = context.findInputDefinition( "EntityName" )) != null ) {
			// Clearing the current value drops any earlier selection, since it may no longer be
			// among the new choices.
			optionInputDef.setString( null );
			optionInputDef.setArgument( "listLabelsObject", listLabels );
			optionInputDef.setArgument( "listDataObject", listValues );
		  }
		  // Labels and values are stored in separate hidden inputs in the same order, so position
		  // n in NameLabels matches position n in NameValues.
		  if ( (optionInputDef = context.findInputDefinition( "NameLabels" )) != null ) {
			StringBuffer allItems = new StringBuffer();
			for ( Iterator i = listLabels.iterator(); i.hasNext(); ) {
			  allItems.append( i.next().toString() );
			  if ( i.hasNext() ) {
				allItems.append( ',' );	
			  }
			}	
			optionInputDef.setString( allItems.toString() );
		  }
		  if ( (optionInputDef = context.findInputDefinition( "NameValues" )) != null ) {
			StringBuffer allItems = new StringBuffer();
			for ( Iterator i = listValues.iterator(); i.hasNext(); ) {
			  allItems.append( i.next().toString() );
			  if ( i.hasNext() ) {
				allItems.append( ',' );	
			  }
			}	
			optionInputDef.setString( allItems.toString() );
		  }
		}		
	  }
	  
	  
	  /**
	   * Splits the chosen EntityName value into catalog, schema and table, then lists that table's
	   * columns. The same choices go to both the ValueColumn and LabelColumn dropdowns, and are
	   * saved in hidden inputs for restoreColumnChoices.
	   */
	  private void setEntityColumnChoices() {
		BuilderCall caller = context.getBuilderCall();
		BuilderInputs callerInputs = caller.getBuilderInputs();	
		String sqlDataSourceName = suppressBlankString( callerInputs.getString("SqlDataSource", null) );
		String entityName = suppressBlankString( callerInputs.getString("EntityName", null) );
		// These getters expect the "catalog;schema;table" form built by setEntityNameChoices.
		String catalogPattern = suppressBlankString( getCatalogPattern(entityName) );
		String schemaPattern = suppressBlankString( getSchemaName(entityName) );
		String entityNamePattern = suppressBlankString( getEntityName(entityName) );
		SqlDbMetaDataService serviceInstance = SqlDbMetaDataService.getTableColumnsServiceInstance();
		String columnNameFieldName = "COLUMN_NAME";
		String columnTypeFieldName = "TYPE_NAME";
		IXml results = fetchMetaDataFromServer
		  ( serviceInstance, sqlDataSourceName, catalogPattern, schemaPattern, entityNamePattern );
		if ( results != null ) {
		  DynamicBuilderInputDefinition optionInputDef = null;
		  ArrayList listLabels = new ArrayList();
		  ArrayList listValues = new ArrayList();
		  StringBuffer aListElement = null;
		  for ( Iterator i = results.getChildren().iterator(); i.hasNext(); ) {
			IXml aColumnDef = (IXml)( i.next() );
			// Labels read "Column: ID; Type: INTEGER", while values hold just the column name, so
			// the generated SQL uses the bare name.
			String columnName = suppressBlankString( aColumnDef.getText("COLUMN_NAME") );
			String columnType = suppressBlankString( aColumnDef.getText("TYPE_NAME") );
			aListElement = new StringBuffer();
			aListElement.append( "Column: " + columnName ).append( "; " );
			aListElement.append( "Type: " + columnType );
			listLabels.add( aListElement.toString() );
			listValues.add( columnName );
		  }
		  if ( (optionInputDef = context.findInputDefinition( "ValueColumn" )) != null ) {
			optionInputDef.setString( null );
			optionInputDef.setArgument( "listLabelsObject", listLabels );
			optionInputDef.setArgument( "listDataObject", listValues );
		  }
		  if ( (optionInputDef = context.findInputDefinition( "LabelColumn" )) != null ) {
			optionInputDef.setString( null );
			optionInputDef.setArgument( "listLabelsObject", listLabels );
			optionInputDef.setArgument( "listDataObject", listValues );
		  }
		  // ValueColumnValues stores the column names and LabelColumnValues the readable labels;
		  // restoreColumnChoices applies both to each of the two column dropdowns.
		  if ( (optionInputDef = context.findInputDefinition( "ValueColumnValues" )) != null ) {
			StringBuffer allItems = new StringBuffer();
			for ( Iterator i = listValues.iterator(); i.hasNext(); ) {
			  allItems.append( i.next().toString() );
			  if ( i.hasNext() ) {
				allItems.append( ',' );	
			  }
			}	
			optionInputDef.setString( allItems.toString() );
		  }
		  if ( (optionInputDef = context.findInputDefinition( "LabelColumnValues" )) != null ) {
			StringBuffer allItems = new StringBuffer();
			for ( Iterator i = listLabels.iterator(); i.hasNext(); ) {
			  allItems.append( i.next().toString() );
			  if ( i.hasNext() ) {
				allItems.append( ',' );	
			  }
			}	
			optionInputDef.setString( allItems.toString() );
		  }
		}
	  }
	  
	  
	  /**
	   * Returns the text before the first semicolon, after trimming, or null when that text is
	   * empty. For example "CAT;HR;EMP" gives "CAT" and ";HR;EMP" gives null.
	   */
	  protected String getCatalogPattern( String entityName ) {
		String result = null;
		if ( entityName != null ) {
		  entityName = entityName.trim();
		  int firstSemicolonIndex = entityName.indexOf(';');
		  result = entityName.substring( 0, firstSemicolonIndex );
		}
		return ( (result == null) || (result.length() == 0) ) ? null : result;
	  }
	  

	  /**
	   * Returns the text between the first and second semicolons, e.g. "CAT;HR;EMP" gives "HR" and
	   * "CAT;;EMP" gives null.
	   */
	  protected String getSchemaName( String entityName ) {
		String result = null;
		if ( entityName != null ) {
		  entityName = entityName.trim();
		  int firstSemicolonIndex = entityName.indexOf(';');
		  int secondSemicolonIndex = entityName.indexOf(';', firstSemicolonIndex + 1);
		  result = entityName.substring( firstSemicolonIndex + 1, secondSemicolonIndex );
		}
		return ( (result == null) || (result.length() == 0) ) ? null : result;
	  }
	  

	  /**
	   * Returns everything after the second semicolon, e.g. "CAT;HR;EMP" gives "EMP".
	   */
	  protected String getEntityName( String entityName ) {
		String result = null;
		if ( entityName != null ) {
		  entityName = entityName.trim();
		  int firstSemicolonIndex = entityName.indexOf(';');
		  int secondSemicolonIndex = entityName.indexOf(';', firstSemicolonIndex + 1);
		  result = entityName.substring( secondSemicolonIndex + 1 );
		}
		return ( (result == null) || (result.length() == 0) ) ? null : result;
	  }
	  
	  
	  /**
	   * Builds a sample select statement from the chosen data source, table, value column and
	   * label column. Each check is tried in turn and only the first missing input is reported;
	   * null is returned in that case.
	   */
	  private String generateSelectStatement() {
		StringBuffer resultStatement = null;
		BuilderCall caller = context.getBuilderCall();
		BuilderInputs callerInputs = caller.getBuilderInputs();
		String sqlDataSourceName = suppressBlankString( callerInputs.getString("SqlDataSource", null) );
		String entityName = suppressBlankString( callerInputs.getString("EntityName", null) );
		String valueFieldName = suppressBlankString( callerInputs.getString("ValueColumn", null) );
		String labelFieldName = suppressBlankString( callerInputs.getString("LabelColumn", null) );
		if ( sqlDataSourceName == null ) {
		  caller.addMessage( BuilderCall.SEVERITY_ERROR, 
			UIRes.res("LookupTableCoordinator.A_valid___SQL_DataSource___input_must_be_provided_before_SQL_can_be_generated_35") );
		} else if ( entityName == null ) {
		  caller.addMessage( BuilderCall.SEVERITY_ERROR, 
			UIRes.res("LookupTableCoordinator.A_valid___Entity_Name___input_must_be_provided_before_SQL_can_be_generated_36") );
		} else if ( labelFieldName == null ) {
		  caller.addMessage( BuilderCall.SEVERITY_WARNING, 
			UIRes.res( "LookupTableCoordinator.No_column_was_identified_as_the_one_containing_the_lookup_table_labels;_please_select_a_label_column_first_38") );
		} else if ( valueFieldName == null ) {
		  caller.addMessage( BuilderCall.SEVERITY_WARNING, 
			UIRes.res( "LookupTableCoordinator.No_column_was_identified_as_the_one_containing_the_lookup_table_values;_please_select_a_value_column_first_39") );
		} else {
		  // The catalog part of the entity value is not used in the statement; only schema and
		  // table are.
		  String schemaName = suppressBlankString( getSchemaName(entityName) );
		  String tableName = suppressBlankString( getEntityName(entityName) );
		  // With value ID, label NAME, schema HR and table EMP this yields "select distinct\n
		  // lookup_table.ID, lookup_table.NAME\nfrom\n  HR.EMP lookup_table\n".
		  resultStatement = new StringBuffer( "select distinct\n  " );
		  resultStatement.append( "lookup_table." ).append( valueFieldName ).append( ", " );
		  resultStatement.append( "lookup_table." ).append( labelFieldName ).append( "\n" );
		  resultStatement.append( "from\n  " );
		  // The schema prefix is skipped both for a blank schema and for the literal "null" that
		  // setEntityNameChoices writes when the server gave no schema.
		  if ( (schemaName != null) && (! "null".equalsIgnoreCase( schemaName )) ) {
			resultStatement.append( schemaName ).append( '.' );				
		  }
		  resultStatement.append( tableName ).append( " lookup_table\n" );
		}
		return ( resultStatement == null ) ? null : resultStatement.toString();
	  }
	  
	  
	  
	  
	  
	  ////
	  ////  Restore UI for set values
	  ////
	  
	  
	  private void restoreDataSourceNameChoices() {
		// Rebuilds the data source dropdown from the comma-joined names saved in
		// SqlDataSourceValues, using an empty string when nothing was saved.
		BuilderCall caller = context.getBuilderCall();
		BuilderInputs callerInputs = caller.getBuilderInputs();	
		DynamicBuilderInputDefinition inputDef = context.findInputDefinition( "SqlDataSource" );
		if ( inputDef != null ) {
		  String sourceValue = suppressBlankString( callerInputs.getString("SqlDataSourceValues", null) );
		  inputDef.setArgument( "listData", (sourceValue == null) ? "" : sourceValue );
		}
	  }
	  
	  /**
	   * Rebuilds the EntityName dropdown's labels and values from the strings that
	   * setEntityNameChoices saved.
	   */
	  private void restoreNameChoices() {
		BuilderCall caller = context.getBuilderCall();
		BuilderInputs callerInputs = caller.getBuilderInputs();	
		DynamicBuilderInputDefinition inputDef = context.findInputDefinition( "EntityName" );
		if ( inputDef != null ) {
		  String labelValue = suppressBlankString( callerInputs.getString("NameLabels", null) );
		  inputDef.setArgument( "listLabels", (labelValue == null) ? "" : labelValue );
		  String listData = suppressBlankString( callerInputs.getString("NameValues", null) );
		  inputDef.setArgument( "listData", (listData == null) ? "" : listData );
		}
	  }
	  
	  /**
	   * Both column dropdowns get the same saved labels and values, matching how
	   * setEntityColumnChoices filled them.
	   */
	  private void restoreColumnChoices() {
		BuilderCall caller = context.getBuilderCall();
		BuilderInputs callerInputs = caller.getBuilderInputs();	
		String labelValue = suppressBlankString( callerInputs.getString("LabelColumnValues", null) );
		String listValue = suppressBlankString( callerInputs.getString("ValueColumnValues", null) );
		DynamicBuilderInputDefinition inputDef = null;
		if ( (inputDef = context.findInputDefinition("ValueColumn")) != null ) {
		  inputDef.setArgument( "listLabels", (labelValue == null) ? "" : labelValue );
		  inputDef.setArgument( "listData", (listValue == null) ? "" : listValue );
		}
		if ( (inputDef = context.findInputDefinition("LabelColumn")) != null ) {
		  inputDef.setArgument( "listLabels", (labelValue == null) ? "" : labelValue );
		  inputDef.setArgument( "listData", (listValue == null) ? "" : listValue );
		}
	  }
	  
	  
	  
	  ////
	  ////  Override the base coordinator
	  ////
	  
	  
	  public String initializeInputs( boolean forceInitialization ) {
		// Sets defaults, restores the saved dropdown lists and applies visibility rules when the
		// editor opens. It always returns null.
		DynamicBuilderInputDefinition inputDef =  null;
		// Defaults VariableType to ValueTagLabelTag when it has no value, and keeps its definition
		// in inputDef for the visibility pass below.
		if ( (inputDef = context.findInputDefinition("VariableType")).getString() == null ) {
		  inputDef.setString("ValueTagLabelTag");
		}
		context.findInputDefinition("ValueElementName").setRequired(true);
		context.findInputDefinition("LabelElementName").setRequired(true);
		context.findInputDefinition("DataServiceValueElementName").setRequired(true);
		context.findInputDefinition("DataServiceLabelElementName").setRequired(true);
		
		// When a data service is already chosen, its output schema path is reapplied to both
		// element dropdowns and the element names are copied from the current picks.
		if(getInputString("DataServiceData") != null) {
		  handleDataServiceChange("DataServiceValueElementName", getInputString("DataServiceData"));
		  handleDataServiceChange("DataServiceLabelElementName", getInputString("DataServiceData"));  
		  handleSchemaElementChange();
		}
		
		restoreDataSourceNameChoices();
		restoreNameChoices();
		restoreColumnChoices();

		// Take a first shot at cleaning up the visibility states.
		processInputChange( context.findInputDefinition("DataType") );
		// DataType must be processed before VariableType. handleDataTypeChange decides whether
		// VariableType is visible, and handleVariableTypeChange then acts only when it is,
		// overriding the ValueElementName and LabelElementName visibility set just before.
		processInputChange( context.findInputDefinition("GetDataFrom") );
		processInputChange( inputDef );

		setExplorerSuggestionState();

		return null;
	  }
	  
	  //Update the schemaDataElement fields and component depending on the selected data in the dropdowns.
	  protected void handleSchemaElementChange(){
		// Copies the last path segment of each chosen data service element into the matching
		// ValueElementName or LabelElementName input.
		if(context.findInputDefinition("DataServiceValueElementName") != null && context.findInputDefinition("DataServiceValueElementName").getString() != null) {
		  context.findInputDefinition("ValueElementName").setString(getSchemaElementName(context.findInputDefinition("DataServiceValueElementName").getString()));		
		}
		if(context.findInputDefinition("DataServiceLabelElementName") != null && context.findInputDefinition("DataServiceLabelElementName").getString() != null) {
		  context.findInputDefinition("LabelElementName").setString(getSchemaElementName(context.findInputDefinition("DataServiceLabelElementName").getString()));		
		}
	  }
	  	
	  
	  /**
	   * Returns the part after the last slash when a slash occurs after the first character, e.g.
	   * "Results/Row/Name" gives "Name". A path with no slash is returned unchanged. A null path
	   * sets an error on the context and returns null.
	   */
	  protected String getSchemaElementName( String selectedSchemaPath ) {			
					
		if ( selectedSchemaPath == null ) {
		  context.setError(UIRes.res("TransformRenameCoordinator.Variable_is_not_XML_typed,_or_does_not_have_a_schema_associated_with_it._1"));
		  return null;
		}
		String resultName;		
		if ( selectedSchemaPath.indexOf("/") > 0 ) {
		  resultName = selectedSchemaPath.substring(selectedSchemaPath.lastIndexOf("/") + 1, selectedSchemaPath.length());
		} else {
		  resultName = selectedSchemaPath;		
		}
		return resultName;		
	  }
	  
	  
	  
	  ////
	  ////  Inspect the SQL statement inputs
	  ////
	  
	  
	  
	  protected boolean isSelectStatement( String inputName ) {
		// Treats the input's text as a query when, trimmed and lowercased, it starts with "select"
		// or "with", so "  WITH x AS (...)" counts. A missing definition posts an error and
		// returns false.
		boolean result = false;
		DynamicBuilderInputDefinition inputDef = 
		  context.findInputDefinition( inputName );
		if ( inputDef == null ) {
		  context.getBuilderCall().addMessage( BuilderCall.SEVERITY_ERROR, msg(UIRes.res("LookupTableCoordinator.Input_definition_for___{0}___was_not_found;_cannot_get_it__s_value_70"), inputName ) );
		} else {
		  String stmt = suppressBlankString( inputDef.getString() );
		  if ( stmt != null ) {
			stmt = stmt.trim().toLowerCase();
			result = ( stmt.startsWith("select") || 
				   stmt.startsWith("with") );
		  }
		}	
		return result;
	  }
	  
	  
	  
	  /**
	   * Returns true when the trimmed statement starts with "{", the JDBC escape form used for
	   * stored procedure calls such as "{call proc(?)}".
	   */
	  protected boolean isStpCallStatement( String inputName ) {
		boolean result = false;
		DynamicBuilderInputDefinition inputDef = 
		  context.findInputDefinition( inputName );
		if ( inputDef == null ) {
		  context.getBuilderCall().addMessage( BuilderCall.SEVERITY_ERROR, msg(UIRes.res("LookupTableCoordinator.Input_definition_for___{0}___was_not_found;_cannot_get_it__s_value_72"), inputName ) );
		} else {
		  String stmt = suppressBlankString( inputDef.getString() );
		  result = ( stmt == null ) ? false : stmt.trim().startsWith("{");		
		}	
		return result;
	  }	 
	  
	  
	  /**
	   * Returns the input's boolean value, or false with an error message when the definition is
	   * missing.
	   */
	  protected boolean hasDynamicWhereClause( String inputName ) {
		boolean result = false;
		DynamicBuilderInputDefinition inputDef = 
		  context.findInputDefinition( inputName );
		if ( inputDef == null ) {
		  context.getBuilderCall().addMessage( BuilderCall.SEVERITY_ERROR, msg(UIRes.res("LookupTableCoordinator.Input_definition_for___{0}___was_not_found;_cannot_get_it__s_value_74"), inputName ) );
		} else {
		  result = inputDef.getBoolean();		
		}	
		return result;
	  }	 
	  
	  
	  
	  ////
	  ////  Show and hide various input elements
	  ////
	  
	  
	  private void setInputVisibility( String inputName, boolean isVisible ) {
		// Like the setters and getter below, a missing input definition is reported as a builder
		// error instead of throwing.
		DynamicBuilderInputDefinition inputDef = 
		  context.findInputDefinition( inputName );
		if ( inputDef == null ) {
		  context.getBuilderCall().addMessage( BuilderCall.SEVERITY_ERROR, msg(UIRes.res("LookupTableCoordinator.Input_definition_for___{0}___was_not_found;_cannot_set_it__s_visibility_75"), inputName ) );
		} else {
		  inputDef.setVisible( isVisible );				
		}
	  }	 	 

	  private void setInputValue( String inputName, String value ) {
		DynamicBuilderInputDefinition inputDef = 
		  context.findInputDefinition( inputName );
		if ( inputDef == null ) {
		  context.getBuilderCall().addMessage( BuilderCall.SEVERITY_ERROR, msg(UIRes.res("LookupTableCoordinator.Input_definition_for___{0}___was_not_found;_cannot_set_it__s_value_76"), inputName ) );
		} else {
		  inputDef.setString( value );				
		}
	  }	 	 
	  /**
	   * Sets the schemaPath argument, which tells a schema element dropdown which schema to list.
	   */
	  private void setSchemaPath( String inputName, String value ) {
		DynamicBuilderInputDefinition inputDef = 
		  context.findInputDefinition( inputName );
		if ( inputDef == null ) {
		  context.getBuilderCall().addMessage( BuilderCall.SEVERITY_ERROR, msg(UIRes.res("LookupTableCoordinator.Input_definition_for___{0}___was_not_found;_cannot_set_it__s_value_76"), inputName ) );
		} else {
		  inputDef.setArgument( "schemaPath", value  );				
		}
	  }	 	 

	  /**
	   * Blank values come back as null, so callers compare against null only.
	   */
	  private String getInputString( String inputName ) {
		String result = null;
		DynamicBuilderInputDefinition inputDef = 
		  context.findInputDefinition( inputName );
		if ( inputDef == null ) {
		  context.getBuilderCall().addMessage( BuilderCall.SEVERITY_ERROR, msg(UIRes.res("LookupTableCoordinator.Input_definition_for___{0}___was_not_found;_cannot_get_it__s_value_78"), inputName ) );
		} else {
		  result = inputDef.getString();
		}
		return suppressBlankString( result );
	  }	 
	  
	  
	  
	  
	  
	  
	  ////
	  ////  Watch for changes in input state
	  ////
	  
	  
	  
	  protected boolean handleDataTypeChange( DynamicBuilderInputDefinition changedInputDef ) {
		// Compares the DataType value case-insensitively against four modes. DatabaseQuery shows
		// the SQL and metadata inputs, XmlData and NewXmlData show their own input, and
		// DataServiceData swaps the plain element name inputs for data service element dropdowns.
		boolean isVisible;
		isVisible = "DatabaseQuery".equalsIgnoreCase(changedInputDef.getString());
		boolean isVisibleXF = "XmlData".equalsIgnoreCase(changedInputDef.getString());
		boolean isNewXmlData = "NewXmlData".equalsIgnoreCase(changedInputDef.getString());		
		boolean isDataServiceData = "DataServiceData".equalsIgnoreCase(changedInputDef.getString());		
		
		setInputVisibility( "CatalogPattern", isVisible );			
		setInputVisibility( "SchemaPattern", isVisible );			
		setInputVisibility( "EntityPattern", isVisible );			
		setInputVisibility( "FetchEntityNames", isVisible );			
		setInputVisibility( "EntityName", isVisible );			
		setInputVisibility( "ValueColumn", isVisible );			
		setInputVisibility( "LabelColumn", isVisible );			
		setInputVisibility( "GenerateSampleSql", isVisible );			
		setInputVisibility( "SampleSql", isVisible );			
		setInputVisibility( "ApplySampleSql", isVisible );						
		// VariableType is shown only when the type is neither DatabaseQuery nor DataServiceData.
		setInputVisibility( "VariableType", (!isVisible && !isDataServiceData) );
		setInputVisibility( "ExplorerSuggestion", isVisible );			

		setInputVisibility( "SqlStatement", isVisible );			
		setInputVisibility( "FetchDataSourceNames", isVisible );			
		setInputVisibility( "SqlDataSource", isVisible );			
		setInputVisibility( "Concurrency", isVisible );			
		setInputVisibility( "ScrollType", isVisible );			
		setInputVisibility( "XmlData" , isVisibleXF );
		setInputVisibility( "NewXmlData" , isNewXmlData );
		setInputVisibility( "DataServiceLabelElementName", isDataServiceData);
		setInputVisibility( "DataServiceValueElementName", isDataServiceData);
		setInputVisibility( "LabelElementName", !isDataServiceData );
		setInputVisibility( "ValueElementName", !isDataServiceData );
		setInputVisibility( "DataServiceData", isDataServiceData );

		// Always returns true, whatever the mode.
		return true;
	  }
	  
	  
	  protected boolean handleFetchDataSourceNamesChange( DynamicBuilderInputDefinition changedInputDef ) {
		setDataSourceNameChoices();
		return true;
	  }
	  
	  protected boolean handleFetchEntityNamesChange( DynamicBuilderInputDefinition changedInputDef ) {
		setEntityNameChoices();
		return true;
	  }
	  
	  protected boolean handleEntityNameChange( DynamicBuilderInputDefinition changedInputDef ) {
		setEntityColumnChoices();
		return true;
	  }
	  
	  /**
	   * When generateSelectStatement fails it returns null, which clears SampleSql.
	   */
	  protected boolean handleGenerateSampleSqlChange( DynamicBuilderInputDefinition changedInputDef ) {
		setInputValue( "SampleSql", generateSelectStatement() );
		return true;
	  }
	  
	  protected boolean handleApplySampleSqlChange( DynamicBuilderInputDefinition changedInputDef ) {
		// Copies the sample into SqlStatement. For a select or with query, the chosen columns
		// become the value and label element names; otherwise those names are cleared.
		setInputValue( "SqlStatement", getInputString("SampleSql") );
		if ( isSelectStatement("SampleSql") ) 
		{
			setInputValue( "LabelElementName", getInputString("LabelColumn") );
			setInputValue( "ValueElementName", getInputString("ValueColumn") );
		} else 
		{
			setInputValue( "LabelElementName", (String)null );
			setInputValue( "ValueElementName", (String)null );
		}			
		
		return true;
	  }
	  
	  protected boolean handleGetDataFromChange( DynamicBuilderInputDefinition changedInputDef ) {
		// The comparison is case-sensitive, so only exactly "BuilderInput" shows
		// AdditionalLabelsValues; any other value shows AdditionalXmlData.
		boolean isVisible = "BuilderInput".equals(getInputString("GetDataFrom"));
		setInputVisibility( "AdditionalLabelsValues", isVisible );			
		setInputVisibility( "AdditionalXmlData", !isVisible );			
		return true;
	  }
	  
	  protected boolean handleVariableTypeChange( DynamicBuilderInputDefinition changedInputDef ) {
		boolean success = false;
		// A hidden VariableType changes nothing and returns false. When visible, ResourceBundle
		// shows ValueSet and hides the element name and filter mode inputs.
		if ( changedInputDef.isVisible() ) {
		  success = true;
		  boolean isVisible = "ResourceBundle".equals(changedInputDef.getString());
		  setInputVisibility( "ValueSet", isVisible );			
		  setInputVisibility( "ValueElementName", !isVisible );			
		  setInputVisibility( "LabelElementName", !isVisible );			
		  setInputVisibility( "LabelValueFilterMode", !isVisible );			
		}
		return success;
	  }
	  
	  
	  
	  
	  
	  protected boolean setExplorerSuggestionState() {
		// The explorer suggestion is shown only for DatabaseQuery before any SQL statement has
		// been entered.
		boolean isVisible = "DatabaseQuery".equalsIgnoreCase(getInputString("DataType"));
		String stmt = getInputString( "SqlStatement" );
		setInputVisibility( "ExplorerSuggestion", isVisible && (stmt==null) );
		return true;
	  }
	  
	  
	  /**
	   * Dispatches on the changed input's name, compared case-insensitively, to the matching
	   * handler, then refreshes the explorer suggestion.
	   */
	  public boolean processInputChange( DynamicBuilderInputDefinition changedInputDef ) {
		boolean success = false;
		if(changedInputDef != null) {			
			
		  if("DataServiceData".equalsIgnoreCase(changedInputDef.getName())) {		
			//Update dataserviceElement fields.
			success = handleDataServiceChange("DataServiceValueElementName", getInputString("DataServiceData"));  
			// Both element dropdowns are repointed at the newly chosen data service's output
			// schema; success holds the result of the label call.
			success = handleDataServiceChange("DataServiceLabelElementName", getInputString("DataServiceData"));  
		  } else if("DataServiceValueElementName".equalsIgnoreCase(changedInputDef.getName()) || 				
				"DataServiceLabelElementName".equalsIgnoreCase(changedInputDef.getName())){
			//Update the schemaDataElement fields and component depending on the selected data in the dropdowns.		
			  handleSchemaElementChange();         
		  }  
		  else if ( "DataType".equalsIgnoreCase(changedInputDef.getName()) ) {
			success = handleDataTypeChange( changedInputDef );
		  } else if ( "FetchDataSourceNames".equalsIgnoreCase(changedInputDef.getName()) ) {
			success = handleFetchDataSourceNamesChange( changedInputDef );
		  } else if ( "FetchEntityNames".equalsIgnoreCase(changedInputDef.getName()) ) {
			success = handleFetchEntityNamesChange( changedInputDef );
		  } else if ( "EntityName".equalsIgnoreCase(changedInputDef.getName()) ) {
			success = handleEntityNameChange( changedInputDef );
		  } else if ( "GenerateSampleSql".equalsIgnoreCase(changedInputDef.getName()) ) {
			success = handleGenerateSampleSqlChange( changedInputDef );
		  } else if ( "ApplySampleSql".equalsIgnoreCase(changedInputDef.getName()) ) {
			success = handleApplySampleSqlChange( changedInputDef );
		  } else if ( "GetDataFrom".equalsIgnoreCase(changedInputDef.getName()) ) {
			success = handleGetDataFromChange( changedInputDef );
		  } else if ( "VariableType".equalsIgnoreCase(changedInputDef.getName()) ) {
			success = handleVariableTypeChange( changedInputDef );
		  }
		}
		// setExplorerSuggestionState always returns true, so this method returns true in every
		// case, including a null or unrecognised input.
		success |= setExplorerSuggestionState();
		return success;
	  }
	  
	  
	  ////
	  ////  Support methods and objects
	  ////
	  
	  private static String msg(String pattern, String argument)
	  {
		// Fills the {0} placeholder of a resource pattern with the input name.
		MessageFormat fmt = new MessageFormat(pattern);
		return fmt.format(new Object[] { argument } );
	  }
	  
	  //This applies to the schema selection dropdowns
	  private boolean handleDataServiceChange( String schemaDataElementName, String dataServiceName ){
		
		// Returns true when the name is a data service with an output parameter, even if that
		// parameter has no variable or the variable is not found. It returns false after setting a
		// context error when the variable has no schema path, and false when the name is not a
		// data service at all.
		boolean success = false;    
				
		if( DataServiceUtils.isDataService( dataServiceName )
			&& DataServiceUtils.getServiceParameter( getWebApp(), dataServiceName, ServiceParameter.OUTPUT ) != null ){
			
		  // The output parameter's variable is looked up in the web app, and its schema path
		  // becomes the schemaPath argument of the given element dropdown.
		  String dataServiceRetVar = DataServiceUtils.getServiceParameter( getWebApp(), dataServiceName, ServiceParameter.OUTPUT ).getVariableName();
		  if ( dataServiceRetVar != null ) {
			Variable webAppVar = getWebApp().getVariable( dataServiceRetVar );        	
			if( webAppVar != null ) {	
			  String schemaPath = webAppVar.getSchemaPath();
			  if ( schemaPath == null ) {
				context.setError(UIRes.res("TransformRenameCoordinator.Variable_is_not_XML_typed,_or_does_not_have_a_schema_associated_with_it._1"));
				return false;
			  }
			  setSchemaPath(schemaDataElementName, schemaPath);				
			} 
		  }
		  success = true;    			     
		}
		return success;
    }	  
	

}
