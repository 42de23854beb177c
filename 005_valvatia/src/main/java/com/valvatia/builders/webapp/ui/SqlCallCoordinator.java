/*
 * Drives the input panel of an SQL call builder: it answers input changes by showing or hiding
 * dependent inputs, fills choice lists from database metadata services, generates sample SQL with
 * parameter bindings, and can create a create-on-demand datasource. initializeInputs restores the
 * saved choice lists, then replays processInputChange for several inputs. processInputChange sends
 * each change by input name to a handler, then recomputes the result-set inputs and hides
 * ExplorerSuggestion. Metadata work runs getDataSourceInputs, then fetchMetaDataFromServer, then a
 * SqlUtilities generator. The inherited context holds the input definitions and the builder call,
 * whose "CreateOnDemandDataSources" cache is written by cacheCreateOnDemandDataSources and read by
 * handleCreateOnDemandDatasource.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.SqlCallBuilder;
import com.valvatia.builders.webapp.SqlStatementBuilder;
import com.valvatia.builders.webapp.methods.SqlBuilderComm;
import com.valvatia.builders.webapp.methods.SqlDbMetaDataService;
import com.valvatia.builders.webapp.methods.SqlUtilities;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IObscure;
import com.valvatia.util.IXml;
import com.valvatia.util.SimpleObscureHandler;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The context used throughout is inherited from WebAppBaseCoordinator; it supplies the input
 * definitions, the builder call and the designer dialogs.
 */
public class SqlCallCoordinator extends WebAppBaseCoordinator
{
    /**
     * Static, so it is shared by every coordinator instance. When true, setDataSourceNameChoices
     * leaves names flagged isCreateOnDemand out of the datasource list; the cache of such names is
     * still filled because caching runs before the filter.
     */
    public static boolean omitCodDatasources = false;

    /**
     * Passed to the designer's openCheatSheet whenever the datasource-name service reports at
     * least one error.
     */
    private final String CHEAT_SHEET_ID = "designercheatsheets.SqlBldrConnHelp";

    /**
     * Turns a whitespace-only string into null and returns any other value untouched, untrimmed: "
     * " gives null, " a " stays " a ", null stays null. Callers rely on this so that "no value"
     * needs only a null test.
     */
    protected static String suppressBlankString (String value)
    {
        if (value != null && value.trim().length() == 0)
            value = null;
        return value;
    }

    /**
     * Null messages are skipped, so callers can pass a looked-up or formatted text without
     * checking it first.
     */
    protected void showMessage (String message)
    {
        if (message != null)
            context.messageBox(message);
    }

    /**
     * Substitutes param into the {0} placeholder of the pattern before showing it.
     */
    private void showMessage (String msgWithPlaceholder, String param)
    {
        showMessage(msg(msgWithPlaceholder,param));
    }

    /**
     * MessageFormat with a one-element array fills {0}: pattern "Input {0} missing" with "Name"
     * gives "Input Name missing". Patterns follow MessageFormat syntax, so a single quote in a
     * pattern starts quoted text.
     */
    private static String msg(String pat, String param)
    {
        MessageFormat fmt = new MessageFormat(pat);
        return fmt.format(new Object[]{param});
    }

    /**
     * Builds the inputs that the metadata services need, which must include a DataSourceName
     * child. With no override builder, a minimal
     * <Inputs><DataSourceName>…</DataSourceName></Inputs> is built from the SqlDataSource input.
     * Otherwise the inputs exported by the named builder in the web app are used.
     */
    protected IXml getDataSourceInputs()
    {
        IXml dataSourceInputs = null;
        String sqlDataSourceBuilderName = getInputString("SqlDataSourceBuilder");
        if (sqlDataSourceBuilderName == null)
        {
            // Only DataSourceName is supplied here; a null SqlDataSource value still produces the
            // element.
            dataSourceInputs = XmlUtil.create("Inputs");
            dataSourceInputs.addChildWithText("DataSourceName",getInputString("SqlDataSource"));
        }
        else
            dataSourceInputs = SqlBuilderComm.getExportedInput(getWebApp(), sqlDataSourceBuilderName, null);
        return dataSourceInputs;
    }

    /**
     * Checks three preconditions in order (service, inputs, a non-blank DataSourceName) and shows
     * one message for the first that fails. In that case it returns null without invoking the
     * service. Callers therefore see null either after a shown message or when the utility itself
     * returned null.
     */
    protected IXml fetchMetaDataFromServer (SqlDbMetaDataService serviceInstance, IXml sqlDataSourceBuilderInputs,
    										String catalogPattern, String schemaPattern, String tablePattern)
    {
        IXml metaData = null;
        if (serviceInstance == null)
            showMessage(UIRes.res("SqlCallCoordinator.Error__A_null_SQL_Database_MetaData_Service_was_detected;_this_is_an_internal_builder_error_7"));
        else if (sqlDataSourceBuilderInputs == null)
            showMessage(UIRes.res("SqlCallCoordinator.Error__A_null_SQL_Database_Builder_Inputs_was_detected;_this_is_an_internal_builder_error_8"));
        else if (suppressBlankString(sqlDataSourceBuilderInputs.getText("DataSourceName")) == null)
            showMessage(UIRes.res("SqlCallCoordinator.Error__A_DataSource_name_was_not_provided_by_the_SQL_DataSource_builder_9"));
        else
            metaData = SqlUtilities.fetchMetaDataFromServer(serviceInstance,sqlDataSourceBuilderInputs,
            												catalogPattern,schemaPattern,tablePattern);
        return metaData;
    }

    /**
     * Rebuilds the SqlDataSource choice list from the datasource-names service and mirrors it as a
     * comma-joined string into SqlDataSourceValues. restoreDataSourceNameChoices later reads that
     * string back. handleMessages decides whether warnings and errors are shown in a dialog; the
     * cheat sheet opens on errors either way.
     */
    private void setDataSourceNameChoices (boolean handleMessages)
    {
        DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition("SqlDataSource");
        ArrayList<String> values = new ArrayList<String>();
        if (inputDefinition != null)
        {
            // This service is invoked directly, not through fetchMetaDataFromServer, because it
            // needs no datasource inputs.
            SqlDbMetaDataService serviceInstance = SqlDbMetaDataService.getDataSourceNamesServiceInstance();
            IXml dataSourceNames = serviceInstance.invoke();
            // Only the presence of error messages is checked here; warnings alone do not open the
            // cheat sheet.
            if(serviceInstance.getErrorMessages().hasNext()) {
            	context
				.getDesigner()
					.openCheatSheet(CHEAT_SHEET_ID);
            }
            if (handleMessages)
                showMessages(serviceInstance.getWarningMessages(),serviceInstance.getErrorMessages(),
                			serviceInstance.getThrowable(),context);
            // Runs before the omitCodDatasources filter, so create-on-demand names are cached even
            // when they are left out of the visible list; a null result clears the cache.
            cacheCreateOnDemandDataSources(dataSourceNames);
            if (dataSourceNames != null)
            {
                for (Iterator i = dataSourceNames.getChildren().iterator(); i.hasNext(); )
                {
                	IXml nameXml = (IXml)i.next();

                	// equalsIgnoreCase on a missing attribute (null) is false, so entries without
                	// the attribute count as ordinary datasources.
                	boolean isCodDatasource = "true".equalsIgnoreCase(nameXml.getAttribute("isCreateOnDemand"));
                	if (omitCodDatasources && isCodDatasource) {
                		continue;
                	}
                    // Blank names are dropped rather than shown as empty choices.
                    String dataSourceName = suppressBlankString(nameXml.getText());
                    if (dataSourceName != null)
                        values.add(dataSourceName);
                }
            }
            // The list object replaces the previous choices in full; duplicates from the service
            // are kept as they come.
            inputDefinition.setArgument("listDataObject", values);
        }
        // This runs even when the SqlDataSource definition is absent; values is then empty and
        // SqlDataSourceValues becomes "".
        if ((inputDefinition = context.findInputDefinition("SqlDataSourceValues")) != null)
        {
        	// Joins with commas and no trailing separator: ["A","B"] gives "A,B", and an empty
        	// list gives "".
        	StringBuffer buffer = new StringBuffer();
        	for (Iterator i = values.iterator(); i.hasNext(); )
        	{
        		buffer.append(i.next().toString());
        		if (i.hasNext())
        			buffer.append(',');
        	}
        	inputDefinition.setString(buffer.toString());
        }
    }

    /**
     * Fetches table or procedure names matching the catalog, schema and entity patterns and fills
     * EntityName with labels and packed values. It also mirrors both lists as comma-joined strings
     * into NameLabels and NameValues for restoreNameChoices. Any EntityTypeToFetch other than
     * exactly "Tables", null included, is handled as procedures.
     */
    private void setNameChoices ()
    {
        BuilderCall				builderCall			= context.getBuilderCall();
        BuilderInputs			builderInputs		= builderCall.getBuilderInputs();
        String					entityTypeToFetch	= suppressBlankString(builderInputs.getString("EntityTypeToFetch",null));
		// CatalogPattern, SchemaPattern and EntityPattern must exist as definitions; their lookups
		// are dereferenced without a null check.
		String					catalogPattern		= suppressBlankString(context.findInputDefinition("CatalogPattern").getString());
		String					schemaPattern		= suppressBlankString(context.findInputDefinition("SchemaPattern").getString());
		String					entityPattern		= suppressBlankString(context.findInputDefinition("EntityPattern").getString());
        SqlDbMetaDataService	serviceInstance		= null;
        String					catalogElement		= null;
        String					schemaElement		= null;
        String					nameElement			= null;
        String					title				= null;

        // Get metadata based on what type of entities we are fetching. Base defaults on what
        // we find in user-selected type.
        if ("Tables".equals(entityTypeToFetch)) {
        	// The element names chosen here must match the column names in the rows this service
        	// returns; the loop below reads the rows by these names.
        	serviceInstance			= SqlDbMetaDataService.getTableNamesServiceInstance();
        	catalogElement	= "TABLE_CAT";
        	schemaElement	= "TABLE_SCHEM";
        	nameElement		= "TABLE_NAME";
        	title					= UIRes.res("SqlCallCoordinator.Table_21");
        } else { // procedures
        	serviceInstance			= SqlDbMetaDataService.getProcedureNamesServiceInstance();
        	catalogElement 	= "PROCEDURE_CAT";
        	schemaElement	= "PROCEDURE_SCHEM";
        	nameElement		= "PROCEDURE_NAME";
        	title					= UIRes.res("SqlCallCoordinator.Procedure_25");
        }
        // The datasource inputs are rebuilt on each call, so a datasource changed since the last
        // fetch is picked up.
        IXml databaseEntities = fetchMetaDataFromServer(serviceInstance,getDataSourceInputs(),
														catalogPattern,schemaPattern,entityPattern);
        // Service errors take precedence: when present, no list is changed even if some rows came
        // back.
        if (serviceInstance.hasErrors())
            showMessages(serviceInstance.getWarningMessages(),serviceInstance.getErrorMessages(),
            			serviceInstance.getThrowable(),context);
        else
            if (databaseEntities != null)
            {
                DynamicBuilderInputDefinition inputDefinition = null;
                ArrayList					labels				= new ArrayList();
                ArrayList					values				= new ArrayList();
                for (Iterator i = databaseEntities.getChildren().iterator(); i.hasNext(); )
                {
                    IXml row = (IXml)i.next();
                    // Blank fields become null so the label can omit them below.
                    String catalog = suppressBlankString(row.getText(catalogElement));
                    String schema = suppressBlankString(row.getText(schemaElement));
                    String name = suppressBlankString(row.getText(nameElement));
                    StringBuffer label = new StringBuffer();
                    StringBuffer value = new StringBuffer();
                    // Example with catalog "C1", schema "S1", name "T1": the label is the
                    // resource's catalog prefix plus "C1; Schema: S1; " plus the title, ": T1".
                    // With no catalog or schema, only the title and name appear.
                    if (catalog != null)
                        label.append(UIRes.res("SqlCallCoordinator.Catalog___26") + catalog).append("; ");
                    if (schema != null)
                    	label.append("Schema: " + schema).append("; ");
                    label.append(title + ": " + name);
                    labels.add(label.toString());
                    // The value always has three ';'-separated fields. StringBuffer.append of a
                    // null String writes "null", so a missing catalog gives "null;S1;T1";
                    // generateStpCallStatement screens a "null" schema for this reason.
                    value.append(catalog).append(";");
                    value.append(schema).append(";");
                    value.append(name);
                    values.add(value.toString());
                }
                if ((inputDefinition = context.findInputDefinition("EntityName")) != null)
                {
                	// The current selection is cleared before the new lists are set, so a value
                	// from an older fetch is not kept.
                	inputDefinition.setString(null);
                	inputDefinition.setArgument("listDataObject", values);
                	inputDefinition.setArgument("listLabelsObject", labels);
                }
                // Labels are comma-joined for NameLabels, the string form that restoreNameChoices
                // reads back when the dialog reopens.
                if ((inputDefinition = context.findInputDefinition("NameLabels")) != null)
                {
                	StringBuffer buffer = new StringBuffer();
                	for (Iterator i = labels.iterator(); i.hasNext(); )
                	{
                		buffer.append(i.next().toString());
                		if (i.hasNext())
                			buffer.append(',');
                	}
                	inputDefinition.setString(buffer.toString());
                }
                // Values are mirrored the same way into NameValues, in the same order as the
                // labels so positions line up.
                if ((inputDefinition = context.findInputDefinition("NameValues")) != null)
                {
                	StringBuffer buffer = new StringBuffer();
                	for (Iterator i = values.iterator(); i.hasNext(); )
                	{
                		buffer.append(i.next().toString());
                		if (i.hasNext())
                			buffer.append(',');
                	}
                	inputDefinition.setString(buffer.toString());
                }
            }
    }

    /**
     * Fetches column and primary-key metadata for the table given by the patterns and hands both
     * to the select generator; the column list is passed as its first two arguments. It returns
     * null after a shown message, and parameters is filled by the generator.
     */
    protected String generateSelectStatement (	IXml		parameters,
				    								String		catalogPattern,
				    								String		schemaPattern,
				    								String		tablePattern)
    {
        String							statement		= null;
        SqlDbMetaDataService	service			= SqlDbMetaDataService.getTableColumnsServiceInstance();
        IXml							allTableColumns	= fetchMetaDataFromServer(service,getDataSourceInputs(),
    																			  catalogPattern,schemaPattern,
    																			  tablePattern);
        SqlDbMetaDataService	keysService		= SqlDbMetaDataService.getPrimaryKeysServiceInstance();
        IXml							tableKeys		= fetchMetaDataFromServer(keysService,getDataSourceInputs(),
				    													  catalogPattern,schemaPattern,
				    													  tablePattern);
	    // This branch depends on the columns service's errors; the keys result is passed on as
	    // fetched, possibly null.
	    if (service.hasErrors())
	    	showMessages(service.getWarningMessages(),service.getErrorMessages(),
	    				service.getThrowable(),context);
	    else
	    {
	        // An empty or null column list gives a warning and a null statement.
	        if (allTableColumns == null || allTableColumns.getChildren().size() == 0)
	            showMessage (UIRes.res("SqlCallCoordinator.Warning__The_table_does_not_contain_any_columns;_valid_SQL_cannot_be_generated_68"));
	        else
	            statement = SqlUtilities.generateSelectStatement(allTableColumns,allTableColumns,tableKeys,false,
	            												parameters,catalogPattern,schemaPattern,tablePattern);
	    }
	    return statement;
    }

    /**
     * An insert needs only the column metadata, so no key service is called; it returns null on
     * errors or when the table has no columns.
     */
    protected String generateInsertStatement (	IXml		parameters,
				    							String		catalogPattern,
				    							String		schemaPattern,
				    							String		tablePattern)
    {
        String							statement		= null;
        SqlDbMetaDataService	service			= SqlDbMetaDataService.getTableColumnsServiceInstance();
        IXml							tableColumns	= fetchMetaDataFromServer(service,getDataSourceInputs(),
    																			  catalogPattern,schemaPattern,
    																			  tablePattern);
	    if (service.hasErrors())
	    	showMessages(service.getWarningMessages(),service.getErrorMessages(),
	    				service.getThrowable(),context);
	    else
	    {
	        if (tableColumns == null || tableColumns.getChildren().size() == 0)
	            showMessage (UIRes.res("SqlCallCoordinator.Warning__The_table_does_not_contain_any_columns;_valid_SQL_cannot_be_generated_77"));
	        else
	            statement = SqlUtilities.generateInsertStatement(tableColumns,parameters,catalogPattern,
	            												schemaPattern,tablePattern);
	    }
	    return statement;
    }

    /**
     * Same pattern as the select generator, but an update needs both columns and primary keys. It
     * returns null after a shown message and otherwise returns the generator's statement, with
     * parameters filled by the generator.
     */
    protected String generateUpdateStatement (	IXml		parameters,
				    								String		catalogPattern,
				    								String		schemaPattern,
				    								String		tablePattern)
    {
        String							updateStatement	= null;
        SqlDbMetaDataService	columnsService	= SqlDbMetaDataService.getTableColumnsServiceInstance();
        IXml							tableColumns	= fetchMetaDataFromServer(columnsService,getDataSourceInputs(),
    																			  catalogPattern,schemaPattern,
    																			  tablePattern);
        SqlDbMetaDataService	keysService		= SqlDbMetaDataService.getPrimaryKeysServiceInstance();
        IXml							tableKeys		= fetchMetaDataFromServer(keysService,getDataSourceInputs(),
				    													  catalogPattern,schemaPattern,
				    													  tablePattern);
	    // Column errors are shown first. Key errors are shown only when the columns were fetched.
	    if (columnsService.hasErrors())
	    	showMessages(columnsService.getWarningMessages(),columnsService.getErrorMessages(),
	    				columnsService.getThrowable(),context);
	    else if (keysService.hasErrors())
	    	showMessages(keysService.getWarningMessages(),keysService.getErrorMessages(),
	    				keysService.getThrowable(),context);
	    else
	    {
	        // Key errors were already handled above, so only the column list's emptiness is
	        // checked here.
	        if (tableColumns == null || tableColumns.getChildren().size() == 0)
	            showMessage (UIRes.res("SqlCallCoordinator.Warning__The_table_does_not_contain_any_columns;_valid_SQL_cannot_be_generated_100"));
	        else
	            updateStatement = SqlUtilities.generateUpdateStatement(tableColumns,tableKeys,parameters,
	            														catalogPattern,schemaPattern,tablePattern);
	    }
	    return updateStatement;
    }

    /**
     * Builds a JDBC call escape such as "{call S1.PROC( ?, ? )}" or "{? = call S1.PROC( ? )}" for
     * the stored procedure in EntityName. When parameters is non-null, one Parameter row per
     * procedure column is added to it. The datasource builder name is the override when set, else
     * Name plus "DataSource": Name "Orders" gives "OrdersDataSource". It returns null when
     * validation fails and otherwise the buffer, which may be empty after service errors.
     */
    protected String generateStpCallStatement (IXml parameters)
    {
        StringBuffer				buffer						= null;
        BuilderCall					builderCall					= context.getBuilderCall();
        BuilderInputs				builderInputs				= builderCall.getBuilderInputs();
        String						sqlDataSourceBuilderName	=
			(suppressBlankString(builderInputs.getString("SqlDataSourceBuilder",null)) == null
			  ? suppressBlankString(builderInputs.getString("Name",null)) + "DataSource"
			  : suppressBlankString(builderInputs.getString("SqlDataSourceBuilder",null)));
        // EntityName holds the packed "catalog;schema;name" value that setNameChoices produced.
        String						procedure					= suppressBlankString(builderInputs.getString("EntityName",null));
        if (sqlDataSourceBuilderName == null)
            showMessage (UIRes.res("SqlCallCoordinator.Error__A_valid___SQL_DataSource___input_must_be_provided_before_SQL_can_be_generated_128"));
        else if (procedure == null)
            showMessage (UIRes.res("SqlCallCoordinator.Error__A_valid___Entity_Name___input_must_be_provided_before_SQL_can_be_generated_129"));
        else
        {
			// The packed value is split into its parts here; any part can come back blank, which
			// becomes null.
			String						catalogPattern		= suppressBlankString(SqlUtilities.getCatalogPattern(procedure));
			String						schemaPattern		= suppressBlankString(SqlUtilities.getSchemaName(procedure));
            String						procedureName		= suppressBlankString(SqlUtilities.getEntityName(procedure));
            buffer = new StringBuffer();
            SqlDbMetaDataService service = SqlDbMetaDataService.getProcedureColumnsServiceInstance();
            // The fetch itself uses getDataSourceInputs, which reads the SqlDataSourceBuilder and
            // SqlDataSource inputs.
            IXml columns = fetchMetaDataFromServer(service,getDataSourceInputs(),catalogPattern,schemaPattern,procedureName);
            if (service.hasErrors())
                showMessages(service.getWarningMessages(),service.getErrorMessages(),
                			service.getThrowable(),context);
            else
            {
                // With no column metadata, a call with no arguments is produced: schema "S1" and
                // procedure "P" give "{call S1.P()}".
                if (columns == null)
                {
                    buffer.append("{call ");
                    // A null schema, or the literal "null" that setNameChoices writes for a
                    // missing schema, is left out of the qualified name.
                    if (schemaPattern != null && !"null".equalsIgnoreCase(schemaPattern))
                        buffer.append(schemaPattern).append('.');
                    buffer.append(procedureName).append("()}");
                }
                else
                {
                    // The product name lets getJdbcTypeCast pick casts for a specific database.
                    String				databaseProductName	= columns.getAttribute("DatabaseProductName");
                    boolean				hasReturnValue		= false;
                    StringBuffer		signature			= new StringBuffer();
                    // Position is 1-based and advances for every column written to parameters, the
                    // return value included.
                    int				position			= 1;
                    for (Iterator i = columns.getChildren().iterator(); i.hasNext(); )
                    {
                        IXml columnXml = (IXml)i.next();
                        int directionType = 0;
                        try
                        {
                            // A blank COLUMN_TYPE becomes null, and Integer.parseInt(null) throws
                            // NumberFormatException, so a missing value is also treated as 0
                            // (unknown).
                            directionType = Integer.parseInt(suppressBlankString(columnXml.getText("COLUMN_TYPE")));
                        }
                        catch (NumberFormatException ignore)
                        {
                            directionType = 0;
                        }
                        // The codes follow JDBC's DatabaseMetaData procedure column kinds; 5 is
                        // the return value. It gets no placeholder inside the parentheses and
                        // instead turns the call into the "{? = call" form.
                        if (directionType == 5) // return value
                            hasReturnValue = true;
                        else
                            signature.append(i.hasNext() ? " ?," : " ? ");
                        if (parameters != null)
                        {
                            String				direction		= null;
                            // Result columns, OUT parameters and the return value all map to
                            // "Output"; codes outside 0 to 5 leave direction null.
                            switch(directionType)
                            {
                                case 0:		// Unknown
                                    direction = "Unknown"; break;
                                case 1:		// IN
                                    direction = "Input"; break;
                                case 2:		// INOUT
                                    direction = "InputOutput"; break;
                                case 3:		// ResultColumn
                                    direction = "Output"; break;
                                case 4:		// OUT
                                    direction = "Output"; break;
                                case 5:		// return value
                                    direction = "Output"; break;
                            }
                            String				dbType			= suppressBlankString(columnXml.getText("TYPE_NAME"));
                            String				jdbcType		= suppressBlankString(columnXml.getText("DATA_TYPE"));
                            // DATA_TYPE holds the numeric JDBC type code, which is turned into its
                            // type name here.
                            String				jdbcTypeName	= SqlUtilities.toJdbcType(Integer.valueOf(jdbcType));
                            // A non-null result holds the TypeCast name at index 0 and the
                            // ValueSetCastMethod at index 1.
                            Object[]			typeCast		= SqlUtilities.getJdbcTypeCast(databaseProductName,
                            															direction,dbType,jdbcTypeName);
                            IXml parameter = parameters.addChildElement("Parameter");
                            parameter.addChildWithText("Position",Integer.toString(position++));
                            parameter.addChildWithText("Direction",direction);
                            parameter.addChildWithText("DbType",dbType);
                            // With no database-specific cast, the plain JDBC type name is used and
                            // no set-cast method is recorded.
                            if (typeCast == null)
                            {
                                parameter.addChildWithText("TypeCast",jdbcTypeName);
                                parameter.addChildWithText("ValueSetCastMethod",null);
                            }
                            else
                            {
                                parameter.addChildWithText("TypeCast",(String)typeCast[0]);
                                parameter.addChildWithText("ValueSetCastMethod",(String)typeCast[1]);
                            }
                        }
                    }
                    // The "? =" prefix is emitted only when a return-value column was seen.
                    buffer.append(hasReturnValue ? "{? = call " : "{call ");
                    if (schemaPattern != null && !"null".equalsIgnoreCase(schemaPattern))
                        buffer.append(schemaPattern).append('.');
                    buffer.append(procedureName).append("(").append(signature.toString()).append(")}");
                }
            }
        }
        return (buffer == null ? null : buffer.toString());
    }

    /**
     * Picks the generator for the Generate Sample SQL action. For "Tables" (any case) it chooses
     * by StatementType Select, Insert, Update or Delete; for anything else it builds a
     * stored-procedure call. The chosen generator fills parameters with the Parameter rows. It
     * returns null when a message was shown.
     */
    private String generateSampleSqlStatement (IXml parameters)
    {
        String						statement					= null;
        String						overrideDataSource			= getInputString("SqlDataSourceBuilder");
        String						nestedDataSource			= getInputString("Name") + "DataSource";
        // An explicit SqlDataSourceBuilder wins; otherwise the nested builder's default name, Name
        // plus "DataSource", is used.
        String						dataSource					= (overrideDataSource == null ? nestedDataSource : overrideDataSource);
        String						queryTable					= getInputString("EntityName");
        if (dataSource == null)
            showMessage (UIRes.res("SqlCallCoordinator.Error__A_valid___SQL_DataSource___input_must_be_provided_before_SQL_can_be_generated_162"));
        else if (queryTable == null)
            showMessage (UIRes.res("SqlCallCoordinator.Error__A_valid___Entity_Name___input_must_be_provided_before_SQL_can_be_generated_163"));
        else
        {
            String				entityTypeToFetch	= getInputString("EntityTypeToFetch");
            String				statementType		= getInputString("StatementType");
			// queryTable is the packed "catalog;schema;name" value from EntityName, split into the
			// three patterns.
			String				catalogPattern		= suppressBlankString(SqlUtilities.getCatalogPattern(queryTable));
			String				schemaPattern		= suppressBlankString(SqlUtilities.getSchemaName(queryTable));
            String				tablePattern		= suppressBlankString(SqlUtilities.getEntityName(queryTable));

            if ("Tables".equalsIgnoreCase(entityTypeToFetch))
            {
                if ("Select".equalsIgnoreCase(statementType))
                    statement = generateSelectStatement(parameters,catalogPattern,schemaPattern,tablePattern);
                else
                    if ("Insert".equalsIgnoreCase(statementType))
                        statement = generateInsertStatement(parameters,catalogPattern,schemaPattern,tablePattern);
                    else
                        if ("Update".equalsIgnoreCase(statementType) || "Update".equalsIgnoreCase(statementType))
                            statement = generateUpdateStatement(parameters,catalogPattern,schemaPattern,tablePattern);
                        else
                            if ("Delete".equalsIgnoreCase(statementType))
                                statement = generateDeleteStatement(parameters,catalogPattern,schemaPattern,tablePattern);
                            else
                                showMessage (UIRes.res("SqlCallCoordinator.Error__Unknown_Statement_Type_of___{0}__;_cannot_generate_SQL_statement_171"),statementType);
            }
            else
                statement = generateStpCallStatement(parameters);
        }
        return statement;
    }

    /**
     * Same shape as generateUpdateStatement: column errors are reported first, key errors only
     * when the columns were fetched. It returns null on any error or when there are no columns.
     */
    protected String generateDeleteStatement (	IXml		parameters,
				    									String		catalogPattern,
				    									String		schemaPattern,
				    									String		tablePattern)
    {
        String							deleteStatement	= null;
        SqlDbMetaDataService	columnsService	= SqlDbMetaDataService.getTableColumnsServiceInstance();
        IXml							tableColumns	= fetchMetaDataFromServer(columnsService,getDataSourceInputs(),
    																			  catalogPattern,schemaPattern,
    																			  tablePattern);
        SqlDbMetaDataService	keysService		= SqlDbMetaDataService.getPrimaryKeysServiceInstance();
        IXml							tableKeys		= fetchMetaDataFromServer(keysService,getDataSourceInputs(),
				    													  catalogPattern,schemaPattern,
				    													  tablePattern);
	    if (columnsService.hasErrors())
	    	showMessages(columnsService.getWarningMessages(),columnsService.getErrorMessages(),
	    				columnsService.getThrowable(),context);
	    else if (keysService.hasErrors())
	    	showMessages(keysService.getWarningMessages(),keysService.getErrorMessages(),
	    				keysService.getThrowable(),context);
	    else
	    {
	        if (tableColumns == null || tableColumns.getChildren().size() == 0)
	            showMessage (UIRes.res("SqlCallCoordinator.Warning__The_table_does_not_contain_any_columns;_valid_SQL_cannot_be_generated_100"));
	        else
	            deleteStatement = SqlUtilities.generateDeleteStatement(tableColumns,tableKeys,parameters,
	            														catalogPattern,schemaPattern,tablePattern);
	    }
	    return deleteStatement;
    }

    /**
     * Builds a <top> element with one Parameter row per placeholder counted in sqlStatement,
     * reusing rows from bindingTargetXml by Position. Input and InputOutput rows then get a
     * ValueSetCastMethod that points at a variable. With topElementName "OrdersInputs" and
     * readable name "id", the reference is "${Variables/OrdersInputs/id}", or
     * "${Variables/OrdersInputsid}" when discreetValues is true. A position with no readable name
     * gets a default such as "${Variables/OrdersInputs/Parameter2Value}".
     */
    private IXml generateInputVariableNames (String		sqlStatement,
											 String		topElementName,
											 boolean	discreetValues,
											 IXml		bindingTargetXml)
    {
        IXml			inputParametersXml			= null;
        inputParametersXml = XmlUtil.create("top");
        String		separator					= (discreetValues ? "" : "/");
        String		indirectPrefix				= "${Variables/" + topElementName + separator;
        String		indirectSuffix				= "}";
        int				parameterCount				= SqlStatementBuilder.countParameters(sqlStatement);
        // If we have existing bindings we need to try to preserve them
        // for any new parameters that we get.
        for (int i = 1;  i <= parameterCount;  i++)
        {
        	// Rows are matched only by Position, so a row kept from an older statement keeps its
        	// Direction and TypeCast even if the placeholder now means something else.
        	IXml existingRow = (bindingTargetXml == null ? null : bindingTargetXml.findElement("//Parameter[Position="+i+"]"));
        	if (existingRow==null)
        	{
	        	// New rows default to Input with TypeCast "Automatic"; the set-cast method is
	        	// filled in by the loop below.
	        	IXml newRow = inputParametersXml.addChildElement("Parameter");
            	newRow.addChildWithText("Position",Integer.toString(i));
            	newRow.addChildWithText("Direction","Input");
            	newRow.addChildWithText("TypeCast", "Automatic");
            	newRow.addChildWithText("ValueSetCastMethod", null);
            } else {
            	// A clone is added so the rows under the Parameters input are not moved into the
            	// new tree.
            	inputParametersXml.addChildElement(existingRow.cloneElement());
            }
        }
        // The map is keyed by Integer position; Integer.decode turns "2" into 2 for the lookup.
        Map	readableParameterNames						= SqlUtilities.getReadableParameterNames(sqlStatement);
        for (Iterator i = inputParametersXml.getChildren().iterator(); i.hasNext(); )
        {
            IXml parameterXml = (IXml)i.next();
            String direction = suppressBlankString(parameterXml.getText("Direction"));
            // Only input-like rows are rebound; kept Output or Unknown rows keep their
            // ValueSetCastMethod as it was.
            if ("Input".equalsIgnoreCase(direction) || "InputOutput".equalsIgnoreCase(direction))
            {
                String position = suppressBlankString(parameterXml.getText("Position"));
                if (position != null)
                {
                    String readableParameterName =
                        readableParameterNames == null ? null : (String)readableParameterNames.get(Integer.decode(position));
                    if (readableParameterName != null)
                    {
                        String readableParameterDecl = indirectPrefix + readableParameterName + indirectSuffix;
                        parameterXml.setText("ValueSetCastMethod", readableParameterDecl);
                    }
                    else
                    {
                        String defaultParameterDecl = indirectPrefix + "Parameter" + position + "Value"+ indirectSuffix;
                        parameterXml.setText("ValueSetCastMethod", defaultParameterDecl);
                    }
                }
            }
        }
        return inputParametersXml;
    }

    /**
     * Restores the SqlDataSource choices as a comma-separated "listData" string without calling
     * the service. It prefers the live SqlDataSourceValues definition and falls back to the value
     * saved in the builder inputs. If both are empty, the current choices are left as they are.
     */
    private void restoreDataSourceNameChoices ()
    {
        BuilderCall builderCall = context.getBuilderCall();
        BuilderInputs builderInputs = builderCall.getBuilderInputs();
        DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition("SqlDataSource");
        if (inputDefinition != null)
        {
            String values = null;
            DynamicBuilderInputDefinition sqlDSDynInputDef = context.findInputDefinition("SqlDataSourceValues");
            if (sqlDSDynInputDef != null)
            	values = sqlDSDynInputDef.getString();
            if (StringUtil.isEmpty(values))
                values = suppressBlankString(builderInputs.getString("SqlDataSourceValues",null)); // get options from xml
            if (!StringUtil.isEmpty(values)) // if we have values to set
            	inputDefinition.setArgument("listData",(values == null ? "" : values));
        }
    }

    /**
     * Fills the three override-builder lists with variable names from the web app, each starting
     * with "" for "no override". Names derived from this builder's own Name are removed: Name
     * "Orders" removes "OrdersDataSource", "OrdersStatement", "OrdersPrototypeStatement" and
     * "OrdersTransform". Nothing changes when there is no web app.
     */
    private void restoreBuilderNameChoices ()
    {
        WebApp webApp = getWebApp();
        if (webApp != null)
        {
            String builderName = context.getBuilderCall().getBuilderInputs().getString("Name",null);
            String defaultDataSourceBuilderName = builderName + "DataSource";
            String defaultStatementBuilderName = builderName + "Statement";
            String defaultPrototypeStatementBuilderName = builderName + "PrototypeStatement";
            String defaultTransformBuilderName = builderName + "Transform";
            // The returned collections are copied into new lists, so the add and remove calls
            // below change only these copies.
            List dataSources = new ArrayList(SqlBuilderComm.getDataSourceVariableNames(webApp));
            List statements = new ArrayList(SqlBuilderComm.getStatementVariableNames(webApp));
            List transforms = new ArrayList(SqlBuilderComm.getTransformVariableNames(webApp));
            dataSources.add(0,"");
            statements.add(0,"");
            transforms.add(0,"");
            // List.remove(Object) removes only the first matching entry.
            dataSources.remove(defaultDataSourceBuilderName);
            statements.remove(defaultStatementBuilderName);
            statements.remove(defaultPrototypeStatementBuilderName);
            transforms.remove(defaultTransformBuilderName);
            DynamicBuilderInputDefinition inputDefinition = null;
            if ((inputDefinition = context.findInputDefinition("SqlDataSourceBuilder")) != null)
                inputDefinition.setArgument("listDataObject",dataSources);
            if ((inputDefinition = context.findInputDefinition("SqlStatementBuilder")) != null)
                inputDefinition.setArgument("listDataObject",statements);
            if ((inputDefinition = context.findInputDefinition("SqlTransformBuilder")) != null)
                inputDefinition.setArgument("listDataObject",transforms);
        }
    }

    /**
     * Restores the EntityName labels and values from the mirrored NameLabels and NameValues
     * strings. Both come from the live definitions unless either is empty; then both are taken
     * from the saved builder inputs, so labels and values come from the same source.
     */
    private void restoreNameChoices ()
    {
        BuilderCall builderCall = context.getBuilderCall();
        BuilderInputs builderInputs = builderCall.getBuilderInputs();
        DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition("EntityName");
        if (inputDefinition != null)
        {
            String labels = null;
            String values = null;
            DynamicBuilderInputDefinition nameLablesInputDef = context.findInputDefinition("NameLabels");
            DynamicBuilderInputDefinition nameValsInputDef = context.findInputDefinition("NameValues");
            if (nameLablesInputDef != null)
            	labels = nameLablesInputDef.getString();
            if (nameValsInputDef != null)
            	values = nameValsInputDef.getString();
            if (StringUtil.isEmpty(labels) || StringUtil.isEmpty(values))
            {
                labels = suppressBlankString(builderInputs.getString("NameLabels",null));
                values = suppressBlankString(builderInputs.getString("NameValues",null));
            }
            if (!StringUtil.isEmpty(labels))
            	inputDefinition.setArgument("listLabels",(labels == null ? "" : labels));
            if (!StringUtil.isEmpty(values))
            	inputDefinition.setArgument("listData",(values == null ? "" : values));
        }
    }

	/**
	 * Matches the exact, case-sensitive value "PagedXmlDataRetriever"; a blank TransformResult
	 * gives false.
	 */
	public boolean isPagedTransform()
	{
		return ("PagedXmlDataRetriever".equals(getInputString("TransformResult")));
	}

    /**
     * A missing definition adds an error message to the builder call instead of throwing, so one
     * absent input does not stop the other visibility updates.
     */
    private void setInputVisibility (String name, boolean value)
    {
        DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition(name);
        if (inputDefinition == null)
            context.getBuilderCall().addMessage(BuilderCall.SEVERITY_ERROR,msg(UIRes.res("SqlCallCoordinator.Input_definition_for___{0}___was_not_found;_cannot_set_it__s_visibility_248"),name));
        else
            inputDefinition.setVisible(value);
    }

    /**
     * Same missing-definition handling as setInputVisibility; a null value is passed through to
     * setString.
     */
    private void setInputValue (String name, String value)
    {
        DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition(name);
        if (inputDefinition == null)
            context.getBuilderCall().addMessage(BuilderCall.SEVERITY_ERROR,msg(UIRes.res("SqlCallCoordinator.Input_definition_for___{0}___was_not_found;_cannot_set_it__s_value_249"),name));
        else
            inputDefinition.setString(value);
    }

    /**
     * Stores a clone of value; null clears the XML input.
     */
    private void setInputValue (String name, IXml value)
    {
        DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition(name);
        if (inputDefinition == null)
            context.getBuilderCall().addMessage(BuilderCall.SEVERITY_ERROR,msg(UIRes.res("SqlCallCoordinator.Input_definition_for___{0}___was_not_found;_cannot_set_it__s_value_250"),name));
        else
            inputDefinition.setXml((value == null ? null : value.cloneElement()));
    }

    /**
     * Returns false when the definition is missing, after recording an error message.
     */
    private boolean getInputBoolean (String name)
    {
        boolean value = false;
        DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition(name);
        if (inputDefinition == null)
            context.getBuilderCall().addMessage(BuilderCall.SEVERITY_ERROR,msg(UIRes.res("SqlCallCoordinator.Input_definition_for___{0}___was_not_found;_cannot_get_it__s_value_251"),name));
        else
            value = inputDefinition.getBoolean();
        return value;
    }

    /**
     * Blank values come back as null, so callers test only for null.
     */
    private String getInputString (String name)
    {
        String value = null;
        DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition(name);
        if (inputDefinition == null)
            context.getBuilderCall().addMessage(BuilderCall.SEVERITY_ERROR,msg(UIRes.res("SqlCallCoordinator.Input_definition_for___{0}___was_not_found;_cannot_get_it__s_value_251"),name));
        else
            value = inputDefinition.getString();
        return suppressBlankString(value);
    }

    /**
     * Returns null when the definition is missing; the stored XML is returned as is.
     */
    private IXml getInputXml (String name)
    {
        IXml value = null;
        DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition(name);
        if (inputDefinition == null)
            context.getBuilderCall().addMessage(BuilderCall.SEVERITY_ERROR,msg(UIRes.res("SqlCallCoordinator.Input_definition_for___{0}___was_not_found;_cannot_get_it__s_value_252"),name));
        else
            value = inputDefinition.getXml();
        return value;
    }

    // Override the superclass initializeInputs so we can set
    // our initial visibility and values correctly
    public String initializeInputs (boolean isNewBuilderCall)
    {
    	// UseColumnLabels defaults to true only while it has no value, so a saved false is kept.
    	DynamicBuilderInputDefinition useColLabels = context.findInputDefinition("UseColumnLabels");
    	if(useColLabels != null && StringUtil.isEmpty(useColLabels.getString()))
    		useColLabels.setBoolean(true);
        // The choice lists are restored before the change replays so that visibility and value
        // handlers work against filled lists.
        restoreDataSourceNameChoices();
        restoreNameChoices();
        restoreBuilderNameChoices();
        // Replaying these inputs sets the dependent visibility for the saved values. Each call
        // also reruns handleResultSetInputs and setExplorerSuggestionState. Each named definition
        // must exist, because processInputChange reads its name.
        processInputChange(context.findInputDefinition("SchemaGeneration"));
        processInputChange(context.findInputDefinition("EntityTypeToFetch"));
        processInputChange(context.findInputDefinition("SqlDataSourceBuilder"));
        processInputChange(context.findInputDefinition("SqlStatementBuilder"));
        processInputChange(context.findInputDefinition("SqlTransformBuilder"));
        processInputChange(context.findInputDefinition("RetrieveUpdateResults"));
        // This comes after the replays, so for a new builder call it overrides the visibility
        // handleResultSetInputs may have set.
        if (isNewBuilderCall) {
            setInputVisibility("AllowDataRetrieverConversion",false);
        }
        setExplorerSuggestionState();

        // For a new call the value is "false". For an existing call with no value it becomes
        // "true" when the transform is PagedXmlDataRetriever and "false" otherwise. A saved value
        // is kept.
        if (isNewBuilderCall) {
            setInputValue("AllowDataRetrieverConversion","false");
        } else if (isPagedTransform() && (getInputString("AllowDataRetrieverConversion") == null)) {
            setInputValue("AllowDataRetrieverConversion","true");
		} else if (getInputString("AllowDataRetrieverConversion") == null) {
			setInputValue("AllowDataRetrieverConversion","false");
		}

        // Returns null in every case.
        return null;
    }

    /**
     * Tests whether the named input holds a query: after trimming and lowercasing, "  WITH t AS
     * (…) SELECT …" starts with "with" and gives true. A missing or blank input gives false.
     */
    protected boolean isSelectStatement (String inputName)
    {
        boolean selectFound = false;
        DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition(inputName);
        if (inputDefinition == null)
            context.getBuilderCall().addMessage(BuilderCall.SEVERITY_ERROR,msg(UIRes.res("SqlCallCoordinator.Input_definition_for___{0}___was_not_found;_cannot_get_it__s_value_245"),inputName));
        else
        {
            String statement = suppressBlankString(inputDefinition.getString());
            if (statement != null)
            {
                statement = statement.trim().toLowerCase();
                selectFound = (statement.startsWith("select") || statement.startsWith("with"));
            }
        }
        return selectFound;
    }

    /**
     * An empty override shows the datasource picker; a named override hides it and shows a
     * read-only note naming the builder. It always reports the interface as updated.
     */
    protected boolean handleSqlDataSourceBuilderChange (DynamicBuilderInputDefinition changed)
    {
        if (suppressBlankString(changed.getString()) == null)
        {
            setInputVisibility("FetchDataSourceNames",true);
            setInputVisibility("SqlDataSource",true);
            setInputVisibility("SqlDataSourceOverride",false);
        }
        else
        {
            setInputVisibility("FetchDataSourceNames",false);
            setInputVisibility("SqlDataSource",false);
            setInputVisibility("SqlDataSourceOverride",true);
            setInputValue("SqlDataSourceOverride",msg(UIRes.res("SqlCallCoordinator._{0}___is_set_as_the_SQL_DataSource_override_builder_261"),changed.getString()));
        }
        return true;
    }

    /**
     * With no statement override builder, the statement and binding inputs are shown, and
     * PreserveAutomaticBindings is shown only for the two automatic binding types. With an
     * override, those inputs and AllowDataRetrieverConversion are hidden and a note names the
     * override builder.
     */
    protected boolean handleSqlStatementBuilderChange (DynamicBuilderInputDefinition changed)
    {
        String overrideBuilderName = suppressBlankString(changed.getString());
        if (overrideBuilderName == null)
        {
            setInputVisibility("SqlStatement",true);
            setInputVisibility("ParameterBinding",true);
            String bindingType = getInputString("ParameterBinding");
            boolean automaticParameterBinding = "AutoCreateXMLVariable".equalsIgnoreCase(bindingType) || "AutoCreateDistinctVariables".equalsIgnoreCase(bindingType);
            setInputVisibility("PreserveAutomaticBindings",automaticParameterBinding);
            setInputVisibility("Parameters",true);
            setInputVisibility("SqlStatementOverride",false);
        }
        else
        {
            setInputVisibility("SqlStatement",false);
            setInputVisibility("ParameterBinding",false);
            setInputVisibility("PreserveAutomaticBindings",false);
            setInputVisibility("Parameters",false);
            setInputVisibility("SqlStatementOverride",true);
            setInputVisibility("AllowDataRetrieverConversion",false);
            setInputValue("SqlStatementOverride",msg(UIRes.res("SqlCallCoordinator._{0}___is_set_as_the_SQL_Statement_override_builder_279"),changed.getString()));
        }
        return true;
    }

    /**
     * After a statement edit, bindings are regenerated unless PreserveAutomaticBindings is
     * checked. forceRebinding is false, so existing Parameter rows are kept by Position.
     */
    protected boolean handleSqlStatementChange (DynamicBuilderInputDefinition changed)
    {
        setInputVisibility("ParameterBinding",true);
        String bindingType = getInputString("ParameterBinding");
        boolean automaticParameterBinding = "AutoCreateXMLVariable".equalsIgnoreCase(bindingType) || "AutoCreateDistinctVariables".equalsIgnoreCase(bindingType);
        setInputVisibility("PreserveAutomaticBindings",automaticParameterBinding);
        setInputVisibility("Parameters",true);
        if (!getInputBoolean("PreserveAutomaticBindings"))
            handleParameterBindingChange(context.findInputDefinition("ParameterBinding"),false);
        return true;
    }

    /**
     * Manual binding only hides PreserveAutomaticBindings. Both automatic types rebuild the
     * Parameters input with generateInputVariableNames. Any other value, null included, records an
     * error. The return value is true on every path.
     */
    protected boolean handleParameterBindingChange (DynamicBuilderInputDefinition changed, boolean forceRebinding)
    {
        boolean interfaceUpdated = true;
        String bindingType = suppressBlankString(changed.getString());
        if ("Manual".equalsIgnoreCase(bindingType))
            setInputVisibility("PreserveAutomaticBindings",false);
        else if ("AutoCreateXMLVariable".equalsIgnoreCase(bindingType) || "AutoCreateDistinctVariables".equalsIgnoreCase(bindingType))
        {
            String sqlStatement = getInputString("SqlStatement");
            // The variable root is Name plus "Inputs": Name "Orders" gives "OrdersInputs".
            String topElementName = getInputString("Name") + "Inputs";
            boolean usesDiscreetVariables = "AutoCreateDistinctVariables".equalsIgnoreCase(bindingType);
            String bindingTarget = "Parameters";
            // forceRebinding discards the current rows so that every row is rebuilt from defaults.
            IXml bindingTargetXml = forceRebinding ? null : getInputXml("Parameters");
            setInputValue(bindingTarget,generateInputVariableNames(sqlStatement,topElementName,usesDiscreetVariables,bindingTargetXml));
            setInputVisibility("PreserveAutomaticBindings",true);
        }
        else
        {
            context.getBuilderCall().addMessage(BuilderCall.SEVERITY_ERROR,UIRes.res("SqlCallCoordinator.The___Parameter_Binding___input_has_an_invalid_value;_possible_internal_error_317"));
            setInputVisibility("PreserveAutomaticBindings",false);
        }
        return interfaceUpdated;
    }

    /**
     * The cheat sheet can open inside setDataSourceNameChoices when the service reports errors.
     */
    protected boolean handleFetchDataSourceNamesChange (DynamicBuilderInputDefinition changed, boolean handleMessages)
    {
        setDataSourceNameChoices(handleMessages);
        return true;
    }

    protected boolean handleEntityTypeToFetchChange (DynamicBuilderInputDefinition changed)
    {
        // StatementType is shown only for "Tables" in any case; a null value hides it.
        setInputVisibility("StatementType","Tables".equalsIgnoreCase(changed.getString()));
        return true;
    }

    /**
     * The lists are changed only when the fetch succeeds; errors are shown instead.
     */
    protected boolean handleFetchEntityNamesChange (DynamicBuilderInputDefinition changed)
    {
        setNameChoices();
        return true;
    }

    protected boolean handleGenerateSampleSqlChange (DynamicBuilderInputDefinition changed)
    {
        // A fresh <top> element receives the generated Parameter rows; it is stored even when
        // generation failed and added none.
        IXml parameters = XmlUtil.create("top");
        // SampleSql is set to null when generation failed after a shown message.
        setInputValue("SampleSql",generateSampleSqlStatement(parameters));
        setInputValue("SampleParameters",parameters);
        return true;
    }

    /**
     * Copies the sample statement and parameters into the live inputs. When no statement override
     * builder is set, the statement change is then processed, which rebinds parameters unless
     * PreserveAutomaticBindings is checked.
     */
    protected boolean handleApplySampleSqlChange (DynamicBuilderInputDefinition changed)
    {
        setInputValue("SqlStatement",getInputString("SampleSql"));
        setInputValue("Parameters",getInputXml("SampleParameters"));
        DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition("SqlStatementBuilder");
        if (inputDefinition == null || suppressBlankString(inputDefinition.getString()) == null)
            handleSqlStatementChange(context.findInputDefinition("SqlStatement"));
        return true;
    }

     /**
      * Shows the result-set inputs only when SqlCallBuilder.resultSetIsPossible accepts the
      * current statement, and otherwise hides them all. The SqlStatement, TransformResult,
      * RowCountCalculation, SchemaGeneration and SqlTransformBuilder definitions must exist, since
      * they are dereferenced directly. It returns true on every path.
      */
     protected boolean handleResultSetInputs()
     {
        DynamicBuilderInputDefinition inputDef = context.findInputDefinition("SqlStatement");

       	if (SqlCallBuilder.resultSetIsPossible(inputDef.getString()))
        {
            /* Visible at this point */
            setInputVisibility("UseColumnLabels", true);
            setInputVisibility("Concurrency", true);
            setInputVisibility("ScrollType", true);
            setInputVisibility("TransformResult", true);
            setInputVisibility("SchemaGeneration", true);
            setInputVisibility("SqlTransformBuilder", true);

            inputDef = context.findInputDefinition("TransformResult");
            String value = suppressBlankString(inputDef.getString());
            // Paging controls appear only for the exact value "PagedXmlDataRetriever".
            boolean isVisible = "PagedXmlDataRetriever".equals(value);
            setInputVisibility("AllowDataRetrieverConversion", isVisible);
			setInputVisibility("RowCountCalculation", isVisible);

            inputDef = context.findInputDefinition("RowCountCalculation");
            value = suppressBlankString(inputDef.getString());
            // RowCountCustomValue needs both a paged transform and RowCountCalculation "Custom".
            isVisible = isVisible && "Custom".equals(value);
            setInputVisibility("RowCountCustomValue", isVisible);

            /* Visible when the ouput is not "None" */
            inputDef = context.findInputDefinition("TransformResult");
            value = suppressBlankString(inputDef.getString());
            // A blank TransformResult counts as "None" here and hides the element-name inputs.
            isVisible = ((value != null) && !"None".equals(value));
            setInputVisibility("TopElementName", isVisible);
            setInputVisibility("RowElementName", isVisible);

            /* Visible if generate schema is FromSQLStatement or FromAlternateSqlStatement */
            inputDef = context.findInputDefinition("SchemaGeneration");
            value = suppressBlankString(inputDef.getString());
            // The comparisons ignore case, so "fromsqlstatement" also shows SchemaRegenTime.
            setInputVisibility("SchemaRegenTime",
                ("FromSQLStatement".equalsIgnoreCase(value)
                || "FromAlternateSQLStatement".equalsIgnoreCase(value)));

            setInputVisibility("AlternateSqlStatement", "FromAlternateSQLStatement".equalsIgnoreCase(value));

            setInputVisibility("SchemaLocation", "UseExistingUrlFileVariable".equalsIgnoreCase(value));
            setInputVisibility("SchemaImportRule", "UseExistingUrlFileVariable".equalsIgnoreCase(value));

            inputDef = context.findInputDefinition("SqlTransformBuilder");
            value = suppressBlankString(inputDef.getString());
            // This block runs last because a transform override must hide outputs that the steps
            // above may have just made visible.
            if (value == null)
            {
                setInputVisibility("TransformResult",true);
                setInputVisibility("SqlTransformOverride",false);
            }
            else
            {
                setInputVisibility("TransformResult",false);
                setInputVisibility("AllowDataRetrieverConversion",false);
                setInputVisibility("RowCountCalculation", false);
                setInputVisibility("RowCountCustomValue", false);
                setInputVisibility("TopElementName", false);
				setInputVisibility("RowElementName", false);
                setInputVisibility("SqlTransformOverride",true);
                setInputValue("SqlTransformOverride",msg(UIRes.res("SqlCallCoordinator._{0}___is_set_as_the_SQL_Transform_override_builder_291"),value));
            }
        }
        else /* result set not possible */
        {
            /* Always make inputs invisible */
            setInputVisibility("UseColumnLabels", false);
            // Every input shown in the branch above is hidden here, AllowDataRetrieverConversion
            // and the transform override note included.
            setInputVisibility("Concurrency", false);
            setInputVisibility("ScrollType", false);
            setInputVisibility("TransformResult", false);
            setInputVisibility("RowCountCalculation", false);
            setInputVisibility("RowCountCustomValue", false);
            setInputVisibility("TopElementName", false);
            setInputVisibility("RowElementName", false);
            setInputVisibility("SqlTransformOverride",false);
            setInputVisibility("SchemaGeneration", false);
            setInputVisibility("SchemaRegenTime",false);
            setInputVisibility("AlternateSqlStatement",false);
            setInputVisibility("SchemaLocation",false);
            setInputVisibility("SchemaImportRule",false);
            setInputVisibility("SqlTransformBuilder",false);
            setInputVisibility("AllowDataRetrieverConversion",false);
        }

        return true;
    }

    /**
     * ExplorerSuggestion is hidden unconditionally; the method returns true.
     */
    protected boolean setExplorerSuggestionState ()
    {
        setInputVisibility("ExplorerSuggestion", false);
        return true;
    }

    /**
     * Sends the change to its handler by input name, compared case-insensitively; other names fall
     * through with no handler. handleResultSetInputs then always runs and always returns true, so
     * the result is true for every input.
     */
    public boolean processInputChange (DynamicBuilderInputDefinition changed)
    {
        boolean interfaceUpdated = false;
        // The variable root is derived from Name, so renaming regenerates bindings while keeping
        // existing rows, unless they are preserved.
        if ("Name".equalsIgnoreCase(changed.getName()))
        {
            if (!getInputBoolean("PreserveAutomaticBindings"))
                interfaceUpdated = handleParameterBindingChange(context.findInputDefinition("ParameterBinding"),false);
        }
        else if ("SqlDataSourceBuilder".equalsIgnoreCase(changed.getName()))
            interfaceUpdated = handleSqlDataSourceBuilderChange(changed);
        else if ("SqlStatementBuilder".equalsIgnoreCase(changed.getName()))
           interfaceUpdated = handleSqlStatementBuilderChange(changed);
        else if ("SqlStatement".equalsIgnoreCase(changed.getName()))
            interfaceUpdated = handleSqlStatementChange(changed);
        else if ("ParameterBinding".equalsIgnoreCase(changed.getName()))
            interfaceUpdated = handleParameterBindingChange(changed,true);
        else if ("PreserveAutomaticBindings".equalsIgnoreCase(changed.getName()))
        {
            // Unchecking PreserveAutomaticBindings forces a full rebind; checking it changes
            // nothing.
            if (!changed.getBoolean())
                interfaceUpdated = handleParameterBindingChange(context.findInputDefinition("ParameterBinding"),true);
        }
        else if ("FetchDataSourceNames".equalsIgnoreCase(changed.getName()))
            interfaceUpdated = handleFetchDataSourceNamesChange(changed,true);
        else if ("EntityTypeToFetch".equalsIgnoreCase(changed.getName()))
            interfaceUpdated = handleEntityTypeToFetchChange(changed);
        else if ("FetchEntityNames".equalsIgnoreCase(changed.getName()))
            interfaceUpdated = handleFetchEntityNamesChange(changed);
        else if ("GenerateSampleSql".equalsIgnoreCase(changed.getName()))
            interfaceUpdated = handleGenerateSampleSqlChange(changed);
        else if ("ApplySampleSql".equalsIgnoreCase(changed.getName()))
            interfaceUpdated = handleApplySampleSqlChange(changed);
        else if ("RetrieveUpdateResults".equalsIgnoreCase(changed.getName())) {
            // GeneratedKeyColumn follows the checkbox state directly.
            setInputVisibility("GeneratedKeyColumn", changed.getBoolean());
            interfaceUpdated = true;
        }
        else if ("SqlDataSource".equalsIgnoreCase(changed.getName())) {
        	interfaceUpdated = handleCreateOnDemandDatasource(changed);
        }

        interfaceUpdated |= handleResultSetInputs();
        interfaceUpdated |= setExplorerSuggestionState();

        return interfaceUpdated;
    }

	/**
	 * Records the create-on-demand datasource names as one bracketed string: names "DsA" and "DsB"
	 * give "[DsA][DsB]". The cache entry is cleared first, so a null input or a list without such
	 * names leaves no entry at all.
	 */
	protected void cacheCreateOnDemandDataSources(IXml dataSourceNames) {
		context.getBuilderCall().clearCacheData("CreateOnDemandDataSources");

		if (dataSourceNames != null) {
        	StringBuffer buffer = new StringBuffer();
        	for (Iterator<IXml> i = dataSourceNames.getChildren().iterator(); i.hasNext(); ) {
        		IXml nameXml = i.next();
        		if ("true".equalsIgnoreCase(nameXml.getAttribute("isCreateOnDemand"))) {
	        		// Names are normalized with the same StringUtil.normalize that
	        		// handleCreateOnDemandDatasource applies to the selection, so the bracketed
	        		// search matches.
	        		String dataSourceName = StringUtil.normalize(nameXml.getText());
	        		buffer.append("[").append(dataSourceName).append("]");
        		}
        	}

        	if (buffer.length() > 0) {
        		// set the datasources string back into the cache
        		IXml cacheData = XmlUtil.create("CreateOnDemandDataSources");
        		cacheData.setText(buffer.toString());
        		context.getBuilderCall().setCacheData("CreateOnDemandDataSources", cacheData);
        	}
        }
	}

	/**
	 * When the selected datasource is listed in the create-on-demand cache, it asks the user to
	 * confirm and then calls the creation service. Cancelling clears the selection. Without a
	 * cache entry or a selection nothing happens, and the result is true on every path.
	 */
	protected boolean handleCreateOnDemandDatasource(DynamicBuilderInputDefinition changed) {
		boolean interfaceUpdated = true;

		String datasourceName = StringUtil.normalize(changed.getString());
		IXml createOnDemandDatasourceXml = context.getBuilderCall().getCacheData("CreateOnDemandDataSources");
		if (datasourceName != null && createOnDemandDatasourceXml!=null) {

			String createOnDemandDatasources = createOnDemandDatasourceXml.getText();

			// Searching with brackets matches whole names only: a cache "[DsA][DsB]" with
			// selection "Ds" looks for "[Ds]" and finds nothing.
			if (createOnDemandDatasources.indexOf(StringUtil.strcat("[", datasourceName, "]")) > -1) {
				// The selected datasource is on of the create on demand datasources
				// so lets fire off the service to create it...
				// Alert the user with OK/Cancel
				String title = UIRes.res("SqlCallCoordinator.0");
				String message = UIRes.res("SqlCallCoordinator.1");
				boolean isProceed = context.getDesigner().openQuestion(title, message);

				if (isProceed) {
					// Call the datasource creation service
					Properties standAloneProperties = DesignerContext.getStandAloneConfig();
	                String adminPort = standAloneProperties.getProperty("wpf.soapconnectorport");
	                String userName = standAloneProperties.getProperty("was.admin.user");
	                String password = standAloneProperties.getProperty("was.admin.password");
	                String serverName = DesignerContext.getServerInstance();

	                SqlDbMetaDataService service = SqlDbMetaDataService.getCreateDatasourceServiceInstance();
	                service.addParameter("xxx_jndi_name", datasourceName);
	                service.addParameter("xxx_admin_port", adminPort);
	                service.addParameter("xxx_user_name", userName);
	                service.addParameter("xxx_password", unobscurePassword(password));
	                service.addParameter("xxx_server_name", serverName);
	                // A non-null result is read in order: an ErrorMessage shows an error dialog,
	                // createDatasource "true" shows an information dialog, and anything else shows
	                // a generic message.
	                IXml result = service.invoke();
	                if(result != null) {

		                // Notify User if an error occurred
		                String errorMessage = StringUtil.normalize(result.getText("ErrorMessage"));
		                if(errorMessage != null) {
		                	context.messageBox(UIRes.res("SqlCallCoordinator.4"), errorMessage);
		                } else if (result != null && "true".equalsIgnoreCase(result.getText("createDatasource"))){
		                	context
		                	.getDesigner()
		                	.openInformation(UIRes.res("SqlCallCoordinator.2"), UIRes.res("SqlCallCoordinator.5"));
		                } else {
		                	context.messageBox(UIRes.res("SqlCallCoordinator.6"));
		                }
	                } else {
	                	// With a null result, errors are shown only if the service recorded some;
	                	// otherwise the user sees no dialog.
	                	if(service.hasErrors()) {
	                		reportErrors(service, UIRes.res("SqlCallCoordinator.4"));
	                	}
	                }

				} else {
					context.findInputDefinition("SqlDataSource").setString("");
				}
			}
		}

		return interfaceUpdated;
	}

	/**
	 * Lists all error messages, then all warnings, each followed by a newline, in one message box
	 * titled by message.
	 */
	protected void reportErrors(SqlDbMetaDataService service, String message) {
		StringBuffer buffer = new StringBuffer();
    	Iterator<String> errors = service.getErrorMessages();
    	while(errors.hasNext()) {
    		buffer.append(errors.next()).append(StringUtil.newline);
    	}
    	Iterator<String> warnings = service.getWarningMessages();
    	while(warnings.hasNext()) {
    		buffer.append(warnings.next()).append(StringUtil.newline);
    	}

    	context.messageBox(message, buffer.toString());
	}

	/**
	 * Only a value starting with "{obs}" is decoded, after dropping the
	 * BSConfig.OBSCURED_VALUE_PREFIX_LEN leading characters. Any other value, including null, is
	 * returned unchanged.
	 */
	protected static String unobscurePassword(String password) {

		if (password != null && password.startsWith("{obs}")) {
			IObscure soh = new SimpleObscureHandler();
			password = soh.unobscure(password.substring(BSConfig.OBSCURED_VALUE_PREFIX_LEN));
		}
		return password;
	}

}
