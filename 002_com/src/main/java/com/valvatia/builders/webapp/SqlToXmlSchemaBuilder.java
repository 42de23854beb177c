/*
 * Builds an XML schema describing the rows a SQL statement returns. It works from the exported
 * inputs of three other builders (a data source, a statement and a transform), which it reads from
 * WebApp variables named after each builder plus "_exportedInputs". doBuilderCall resolves those
 * builder names and builds a cache key from their inputs. Depending on the GenerateSchema mode, it
 * then either generates a schema or restores the one cached in its own builder inputs. At design
 * time, generation asks a server metadata service. Otherwise it runs the statement over JDBC for
 * one row and turns the result-set metadata into a schema.
 */
package com.valvatia.builders.webapp;

import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.SqlDataSourceHelper;
import com.valvatia.builders.webapp.methods.SqlDbMetaDataService;
import com.valvatia.builders.webapp.methods.SqlStatementHelper;
import com.valvatia.builders.webapp.methods.SqlTransformToXmlBaseHelper;
import com.valvatia.builders.webapp.methods.SqlUtilities;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HexFormat;
import java.util.Iterator;

public class SqlToXmlSchemaBuilder implements WebAppBuilder
{
    /**
     * Holds the helper created by the most recent acquireConnection call on this instance, and
     * releaseConnection reads it back. A connection can therefore only be handed back to a helper
     * if acquireConnection ran first on the same object. While the field is still null,
     * releaseConnection does nothing.
     */
    protected SqlDataSourceHelper dataSourceHelper = null;

    /**
     * Turns null, empty and whitespace-only strings into null and returns any other value
     * unchanged and untrimmed. For example, "   " gives null while " 30 " comes back as " 30 ".
     * getExportedInput and the execution-timeout handling rely on this, so a blank input reads the
     * same as a missing one.
     */
    protected static String suppressBlankString (String value)
    {
        return ( (value == null) || (value.trim ().length () == 0) )
            ? null
            : value;
    }

    /**
     * Maps a value to the hex form of its SHA-256 digest, and null to null, so a key can tell that
     * a secret changed without holding it.
     */
    protected static String digest (String value)
    {
        // Every Java platform is required to provide SHA-256, so the checked exception is rethrown
        // unchecked rather than handled.
        try
        {
            // The text is encoded as UTF-8 so that the digest does not depend on the platform's
            // default charset. The 32-byte result becomes 64 lowercase hex characters, since
            // HexFormat.of() formats in lowercase.
            return (value == null)
                ? null
                : HexFormat.of ().formatHex (MessageDigest.getInstance ("SHA-256").digest (value.getBytes (StandardCharsets.UTF_8)));
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException (e);
        }
    }

    /**
     * Looks up the variable named after the builder plus "_exportedInputs" and treats its value as
     * an IXml document. It then reads the text at the given path, for example
     * "Inputs/DataSourceName". A missing variable, a null value and a blank text all come back as
     * null, so callers see a single "not set" case.
     */
    protected String getExportedInput (WebApp webApp, String sqlBuilderName, String xPath)
    {
        Variable inputsVariable = webApp.getVariable ( sqlBuilderName + "_exportedInputs" );
        IXml helperInputs = (inputsVariable == null)
            ? null
            : (IXml) inputsVariable.getValue ();
        return suppressBlankString ( (helperInputs == null) ? null : helperInputs.getText (xPath) );
    }

    /**
     * Uses the same lookup as getExportedInput but returns the whole element at the path instead
     * of its text, with no blank suppression. This lets getCacheKey include entire parameter
     * lists. The result is null when the variable, its value or the element is missing.
     */
    protected IXml getExportedInputXml (WebApp webApp, String sqlBuilderName, String xPath)
    {
        Variable inputsVariable = webApp.getVariable ( sqlBuilderName + "_exportedInputs" );
        IXml helperInputs = (inputsVariable == null)
            ? null
            : (IXml) inputsVariable.getValue ();
        return (helperInputs == null) ? null : helperInputs.findElement (xPath);
    }

    /**
     * Pulls a quoted value out of a transaction-step string. It finds the first occurrence of the
     * name, then takes the text between the next two single quotes. With name "Statement:" and
     * "DataSource:'ds1' Statement:'st1' Transform:'tx1'", it returns "st1". The match is on the
     * first occurrence anywhere in the string, not on a tag boundary.
     */
    protected static String getInput (String name, String sqlTransactionStep)
    {
        String inputValue = null;
        int tagBegin = -1;
        if ( (sqlTransactionStep != null) && ((tagBegin = sqlTransactionStep.indexOf (name)) > -1) )
        {
            // When no opening quote follows the name, indexOf gives -1, so nameBegin becomes 0.
            // The check below uses that 0 to tell that case apart.
            int nameBegin = sqlTransactionStep.indexOf ("'", tagBegin) + 1;
            int nameEnd = sqlTransactionStep.indexOf ("'", nameBegin);
            // A missing opening quote (nameBegin 0) or a missing closing quote (nameEnd -1) leaves
            // inputValue null rather than throwing from substring.
            if ( (nameBegin > 0) && (nameEnd > -1) )
                inputValue = sqlTransactionStep.substring (nameBegin, nameEnd);
        }
        return inputValue;
    }

    /**
     * Checks the data source builder's exported inputs and keeps going after a failure, so every
     * problem is reported in one pass. Only DataSourceName is required. Each of the other six
     * inputs may be absent, but none may contain a "${" reference. The result is false if any
     * check failed.
     */
    protected boolean dataSourceInputsAreValid (WebApp webApp, BuilderCall builderCall, String sqlDataSource)
    {
        boolean inputsAreValid = true;
        String dataSourceName;
        String dataSourceUser;
        String dataSourcePassword;
        String jndiContextFactory;
        String jndiUrl;
        String jndiSecurityPrincipal;
        String jndiSecurityCredentials;

        Variable inputsVariable = webApp.getVariable ( sqlDataSource + "_exportedInputs" );
        IXml helperInputs = (inputsVariable == null)
            ? null
            : (IXml) inputsVariable.getValue ();
        // Testing the variable before its value separates two cases. The exported inputs may not
        // exist yet, which suggests a builder-order problem, or the variable may exist but hold
        // null.
        if ( inputsVariable == null )
        {
            inputsAreValid = false;
            builderCall.addMessage (1, "Cannot locate the exported inputs for SQL DataSource builder \"" +
                                                        sqlDataSource + "\"; potential builder order issue");
        }
        else if ( helperInputs == null )
        {
            inputsAreValid = false;
            builderCall.addMessage (1, "Exported inputs Variable for SQL DataSource builder \"" +
                                                        sqlDataSource + "\" contains a NULL value");
        }
        else
        {
            dataSourceName = helperInputs.getText ("Inputs/DataSourceName");
            dataSourceUser = helperInputs.getText ("Inputs/DataSourceUser");
            dataSourcePassword = helperInputs.getText ("Inputs/DataSourcePassword");
            jndiContextFactory = helperInputs.getText ("Inputs/JndiContextFactory");
            jndiUrl = helperInputs.getText ("Inputs/JndiUrl");
            jndiSecurityPrincipal = helperInputs.getText ("Inputs/JndiSecurityPrincipal");
            jndiSecurityCredentials = helperInputs.getText ("Inputs/JndiSecurityCredentials");
            // The name must be present and non-blank. Only once that holds is it checked for a
            // "${" reference, so a blank name yields exactly one message.
            if ( (dataSourceName == null) || (dataSourceName.trim ().length () == 0) )
            {
                inputsAreValid = false;
                builderCall.addMessage (1, "SQL DataSource builder \"" + sqlDataSource +
                                                            "\" has a null or blank \"DataSource Name\" input");
            }
            else if ( dataSourceName.indexOf ("${") > -1 )
            {
                inputsAreValid = false;
                builderCall.addMessage (1, "SQL DataSource builder \"" + sqlDataSource +
                                        "\" uses an indirect reference for the \"DataSource Name\" input" );
            }
            // The remaining inputs are optional, so a null value is accepted here and only a
            // non-null value holding "${" is rejected.
            if ( (dataSourceUser != null) && (dataSourceUser.indexOf ("${") > -1) )
            {
                inputsAreValid = false;
                builderCall.addMessage (1, "SQL DataSource builder \"" + sqlDataSource +
                                        "\" uses an indirect reference for the \"DataSource User\" input" );
            }
            if ( (dataSourcePassword != null) && (dataSourcePassword.indexOf ("${") > -1) )
            {
                inputsAreValid = false;
                builderCall.addMessage (1, "SQL DataSource builder \"" + sqlDataSource +
                                        "\" uses an indirect reference for the \"DataSource Password\" input" );
            }
            if ( (jndiContextFactory != null) && (jndiContextFactory.indexOf ("${") > -1) )
            {
                inputsAreValid = false;
                builderCall.addMessage (1, "SQL DataSource builder \"" + sqlDataSource +
                                        "\" uses an indirect reference for the \"JNDI Context Factory\" input" );
            }
            if ( (jndiUrl != null) && (jndiUrl.indexOf ("${") > -1) )
            {
                inputsAreValid = false;
                builderCall.addMessage (1, "SQL DataSource builder \"" + sqlDataSource +
                                        "\" uses an indirect reference for the \"JNDI URL\" input" );
            }
            if ( (jndiSecurityPrincipal != null) && (jndiSecurityPrincipal.indexOf ("${") > -1) )
            {
                inputsAreValid = false;
                builderCall.addMessage (1, "SQL DataSource builder \"" + sqlDataSource +
                                        "\" uses an indirect reference for the \"Principal\" input" );
            }
            if ( (jndiSecurityCredentials != null) && (jndiSecurityCredentials.indexOf ("${") > -1) )
            {
                inputsAreValid = false;
                builderCall.addMessage (1, "SQL DataSource builder \"" + sqlDataSource +
                                        "\" uses an indirect reference for the \"Credentials\" input" );
            }
        }
        return inputsAreValid;
    }

    /**
     * Checks each child of the InputParameters element. Position must be non-blank and free of
     * "${". TypeCast must be non-blank, not "Custom" (compared trimmed and case-insensitively) and
     * free of "${". SampleData must be non-blank. Messages are added per parameter, so three
     * parameters with blank sample data give three messages. A null element counts as valid.
     */
    protected boolean statementInputParametersAreValid (WebApp webApp, BuilderCall builderCall, String sqlStatement,
                                                        IXml inputParameters)
    {
        boolean parametersAreValid = true;

        if ( inputParameters != null )
        {
            for ( Iterator i = inputParameters.getChildren ().iterator (); i.hasNext (); )
            {
                IXml parameter = (IXml) i.next ();
                String position = parameter.getText ("Position");
                String typeCast = parameter.getText ("TypeCast");
                String sampleData = parameter.getText ("SampleData");
                if ( (position == null) || (position.trim ().length () == 0) )
                {
                    parametersAreValid = false;
                    builderCall.addMessage (1, "SQL Statement builder \"" + sqlStatement +
                                                        "\" has a null or blank \"Position\" parameter");
                }
                else if ( position.indexOf ("${") > -1 )
                {
                    parametersAreValid = false;
                    builderCall.addMessage (1, "SQL Statement builder \"" + sqlStatement +
                                            "\" uses an indirect reference for at least one \"Position\" parameter");
                }
                if ( (typeCast == null) || (typeCast.trim ().length () == 0) )
                {
                    parametersAreValid = false;
                    builderCall.addMessage (1, "SQL Statement builder \"" + sqlStatement +
                                                        "\" has a null or blank \"JDBC Type Cast\" parameter");
                }
                else if ( typeCast.trim ().equalsIgnoreCase ("Custom") )
                {
                    parametersAreValid = false;
                    builderCall.addMessage (1, "SQL Statement builder \"" + sqlStatement +
                                            "\" uses a Custom type cast for at least one \"JDBC Type Cast\" parameter");
                }
                else if ( typeCast.indexOf ("${") > -1 )
                {
                    parametersAreValid = false;
                    builderCall.addMessage (1, "SQL Statement builder \"" + sqlStatement +
                                            "\" uses an indirect reference for at least one \"JDBC Type Cast\" parameter");
                }
                if ( (sampleData == null) || (sampleData.trim ().length () == 0) )
                {
                    parametersAreValid = false;
                    builderCall.addMessage (1, "SQL Statement builder \"" + sqlStatement +
                                                        "\" has a null or blank \"Sample Data\" parameter");
                }
            }
        }

        return parametersAreValid;
    }

    /**
     * Checks the statement builder's exported inputs. SqlStatement is required and must not be
     * indirect. ExecutionTimeout, Concurrency and ScrollType are optional but must not contain
     * "${". Input parameters are delegated to statementInputParametersAreValid. OutputParameters
     * are not checked here; prepareStatement checks them while building the statement.
     */
    protected boolean statementInputsAreValid (WebApp webApp, BuilderCall builderCall, String sqlStatement)
    {
        boolean inputsAreValid = true;
        String sqlText;
        String executionTimeout;
        String concurrency;
        String scrollType;
        IXml inputParameters;

        Variable inputsVariable = webApp.getVariable ( sqlStatement + "_exportedInputs" );
        IXml helperInputs = (inputsVariable == null)
            ? null
            : (IXml) inputsVariable.getValue ();
        if ( inputsVariable == null )
        {
            inputsAreValid = false;
            builderCall.addMessage (1, "Cannot locate the exported inputs for SQL Statement builder \"" +
                                                        sqlStatement + "\"; potential builder order issue");
        }
        else if ( helperInputs == null )
        {
            inputsAreValid = false;
            builderCall.addMessage (1, "Exported inputs Variable for SQL Statement builder \"" +
                                                        sqlStatement + "\" contains a NULL value");
        }
        else
        {
            sqlText = helperInputs.getText ("Inputs/SqlStatement");
            executionTimeout = helperInputs.getText ("Inputs/ExecutionTimeout");
            concurrency = helperInputs.getText ("Inputs/Concurrency");
            scrollType = helperInputs.getText ("Inputs/ScrollType");
            inputParameters = helperInputs.findElement ("Inputs/InputParameters");
            if ( (sqlText == null) || (sqlText.trim ().length () == 0) )
            {
                inputsAreValid = false;
                builderCall.addMessage (1, "SQL Statement builder \"" + sqlStatement +
                                                        "\" has a null or blank \"SQL Statement\" parameter");
            }
            else if ( sqlText.indexOf ("${") > -1 )
            {
                inputsAreValid = false;
                builderCall.addMessage (1, "SQL Statement builder \"" + sqlStatement +
                                        "\" uses an indirect reference for the \"SQL Statement\" parameter");
            }
            if ( executionTimeout != null && executionTimeout.indexOf("${") > -1)
            {
                inputsAreValid = false;
                builderCall.addMessage (1, "SQL Statement builder \"" + sqlStatement +
                                        "\" uses an indirect reference for the \"Execution Timeout\" parameter");
            }
            if ( concurrency != null && concurrency.indexOf("${") > -1 )
            {
                inputsAreValid = false;
                builderCall.addMessage (1, "SQL Statement builder \"" + sqlStatement +
                                        "\" uses an indirect reference for the \"Concurrency\" parameter");
            }
            if ( scrollType != null && scrollType.indexOf("${") > -1 )
            {
                inputsAreValid = false;
                builderCall.addMessage (1, "SQL Statement builder \"" + sqlStatement +
                                        "\" uses an indirect reference for the \"Scroll Type\" parameter");
            }
            // The parameter checks run even when earlier checks failed, so their messages add to
            // the ones above instead of replacing them.
            if ( ! statementInputParametersAreValid (webApp, builderCall, sqlStatement, inputParameters) )
                inputsAreValid = false;
        }
        return inputsAreValid;
    }

    /**
     * Checks the transform builder's exported inputs. All six values (XML variable name, schema
     * variable name, target namespace, top and row element names, and the column-label flag) must
     * be present, non-blank and free of "${". CreateVerboseXml is not checked here, although
     * getCacheKey and fetchSchemaFromServer both read it.
     */
    protected boolean transformInputsAreValid (WebApp webApp, BuilderCall builderCall, String sqlTransform)
    {
        boolean inputsAreValid = true;
        String xmlVariableName;
        String schemaVariableName;
        String schemaTargetNameSpace;
        String topElementName;
        String rowElementName;
        String useColumnLabels;

        Variable inputsVariable = webApp.getVariable ( sqlTransform + "_exportedInputs" );
        IXml helperInputs = (inputsVariable == null)
            ? null
            : (IXml) inputsVariable.getValue ();
        if ( inputsVariable == null )
        {
            inputsAreValid = false;
            builderCall.addMessage (1, "Cannot locate the exported inputs for SQL Transform builder \"" +
                                                        sqlTransform + "\"; potential builder order issue");
        }
        else if ( helperInputs == null )
        {
            inputsAreValid = false;
            builderCall.addMessage (1, "Exported inputs Variable for SQL Transform builder \"" +
                                                        sqlTransform + "\" contains a NULL value");
        }
        else
        {
            xmlVariableName = helperInputs.getText ("Inputs/XmlVariableName");
            schemaVariableName = helperInputs.getText ("Inputs/SchemaVariableName");
            schemaTargetNameSpace = helperInputs.getText ("Inputs/SchemaTargetNameSpace");
            topElementName = helperInputs.getText ("Inputs/TopElementName");
            rowElementName = helperInputs.getText ("Inputs/RowElementName");
            useColumnLabels = helperInputs.getText ("Inputs/UseColumnLabels");
            if ( (xmlVariableName == null) || (xmlVariableName.trim ().length () == 0) )
            {
                inputsAreValid = false;
                builderCall.addMessage (1, "SQL Transform builder \"" + sqlTransform +
                                                        "\" has a null or blank \"XML Variable Name\" parameter");
            }
            else if ( xmlVariableName.indexOf ("${") > -1 )
            {
                inputsAreValid = false;
                builderCall.addMessage (1, "SQL Statement builder \"" + sqlTransform +
                                        "\" uses an indirect reference for the \"XML Variable Name\" parameter");
            }
            if ( (schemaVariableName == null) || (schemaVariableName.trim ().length () == 0) )
            {
                inputsAreValid = false;
                builderCall.addMessage (1, "SQL Transform builder \"" + sqlTransform +
                                                        "\" has a null or blank \"Schema Variable Name\" parameter");
            }
            else if ( schemaVariableName.indexOf ("${") > -1 )
            {
                inputsAreValid = false;
                builderCall.addMessage (1, "SQL Statement builder \"" + sqlTransform +
                                        "\" uses an indirect reference for the \"Schema Variable Name\" parameter");
            }
            if ( (schemaTargetNameSpace == null) || (schemaTargetNameSpace.trim ().length () == 0) )
            {
                inputsAreValid = false;
                builderCall.addMessage (1, "SQL Transform builder \"" + sqlTransform +
                                                        "\" has a null or blank \"Target NameSpace\" parameter");
            }
            else if ( schemaTargetNameSpace.indexOf ("${") > -1 )
            {
                inputsAreValid = false;
                builderCall.addMessage (1, "SQL Statement builder \"" + sqlTransform +
                                        "\" uses an indirect reference for the \"Target NameSpace\" parameter");
            }
            if ( (topElementName == null) || (topElementName.trim ().length () == 0) )
            {
                inputsAreValid = false;
                builderCall.addMessage (1, "SQL Transform builder \"" + sqlTransform +
                                                        "\" has a null or blank \"Top Element Name\" parameter");
            }
            else if ( topElementName.indexOf ("${") > -1 )
            {
                inputsAreValid = false;
                builderCall.addMessage (1, "SQL Statement builder \"" + sqlTransform +
                                        "\" uses an indirect reference for the \"Top Element Name\" parameter");
            }
            if ( (rowElementName == null) || (rowElementName.trim ().length () == 0) )
            {
                inputsAreValid = false;
                builderCall.addMessage (1, "SQL Transform builder \"" + sqlTransform +
                                                        "\" has a null or blank \"Row Element Name\" parameter");
                inputsAreValid = false;
            }
            else if ( rowElementName.indexOf ("${") > -1 )
            {
                inputsAreValid = false;
                builderCall.addMessage (1, "SQL Statement builder \"" + sqlTransform +
                                        "\" uses an indirect reference for the \"Row Element Name\" parameter");
            }
            if ( (useColumnLabels == null) || (useColumnLabels.trim ().length () == 0) )
            {
                inputsAreValid = false;
                builderCall.addMessage (1, "SQL Transform builder \"" + sqlTransform +
                                                        "\" has a null or blank \"Use Column Labels\" parameter");
            }
            else if ( useColumnLabels.indexOf ("${") > -1 )
            {
                inputsAreValid = false;
                builderCall.addMessage (1, "SQL Statement builder \"" + sqlTransform +
                                        "\" uses an indirect reference for the \"Use Column Labels\" parameter");
            }
        }
        return inputsAreValid;
    }

    /**
     * Joins the inputs that affect the generated schema into one string, each value wrapped in
     * brackets. A null value is appended as the text "null", so a data source with no user gives
     * "[myDs][null]...". IXml elements are appended through their string form. ExecutionTimeout,
     * Concurrency, ScrollType, XmlVariableName and SchemaVariableName are not part of the key, so
     * changing only those does not trigger regeneration in the change-detection mode.
     */
    protected String getCacheKey (WebApp webApp, BuilderInputs builderInputs,
                                  String sqlDataSource, String sqlStatement, String sqlTransform)
    {
        StringBuffer newCacheKey = new StringBuffer ();
        newCacheKey.append ('[').append ( getExportedInput (webApp, sqlDataSource, "Inputs/DataSourceName") ).append (']');
        newCacheKey.append ('[').append ( getExportedInput (webApp, sqlDataSource, "Inputs/DataSourceUser") ).append (']');
        // The key is persisted in the builder inputs at the end of a successful generation, so it
        // holds only the digests of the data-source password and JNDI credentials.
        newCacheKey.append ('[').append ( digest (getExportedInput (webApp, sqlDataSource, "Inputs/DataSourcePassword")) ).append (']');
        newCacheKey.append ('[').append ( getExportedInput (webApp, sqlDataSource, "Inputs/JndiContextFactory") ).append (']');
        newCacheKey.append ('[').append ( getExportedInput (webApp, sqlDataSource, "Inputs/JndiUrl") ).append (']');
        newCacheKey.append ('[').append ( getExportedInput (webApp, sqlDataSource, "Inputs/JndiSecurityPrincipal") ).append (']');
        newCacheKey.append ('[').append ( digest (getExportedInput (webApp, sqlDataSource, "Inputs/JndiSecurityCredentials")) ).append (']');
        // The statement text and the complete input, output and result-set-transform elements are
        // included. Any change to a parameter's position, cast or sample data therefore changes
        // the key.
        newCacheKey.append ('[').append ( getExportedInput (webApp, sqlStatement, "Inputs/SqlStatement") ).append (']');
        newCacheKey.append ('[').append ( getExportedInputXml (webApp, sqlStatement, "Inputs/InputParameters") ).append (']');
        newCacheKey.append ('[').append ( getExportedInputXml (webApp, sqlStatement, "Inputs/OutputParameters") ).append (']');
        newCacheKey.append ('[').append ( getExportedInputXml (webApp, sqlStatement, "Inputs/ResultSetTransforms") ).append (']');
        // From the transform builder, only the inputs that shape the schema content are included,
        // not the names of the variables it is stored under.
        newCacheKey.append ('[').append ( getExportedInput (webApp, sqlTransform, "Inputs/CreateVerboseXml") ).append (']');
        newCacheKey.append ('[').append ( getExportedInput (webApp, sqlTransform, "Inputs/TopElementName") ).append (']');
        newCacheKey.append ('[').append ( getExportedInput (webApp, sqlTransform, "Inputs/RowElementName") ).append (']');
        newCacheKey.append ('[').append ( getExportedInput (webApp, sqlTransform, "Inputs/UseColumnLabels") ).append (']');
        newCacheKey.append ('[').append ( getExportedInput (webApp, sqlTransform, "Inputs/SchemaTargetNameSpace") ).append (']');
        return newCacheKey.toString ();
    }

/**
 * Get a JDBC Connection using the exported inputs of the SqlDataSource builder.
 *
 * @param webApp the WebApp object that contains the builder
 * @param builderCall the BuilderCall object to report messages
 * @param builderName the name of this builder
 * @param sqlDataSource the name of the SqlDataSource builder
 *                      to use during regeneration
 * @return a Connection, or null if one could not be aquired
 */
	protected Connection acquireConnection (WebApp webApp, BuilderCall builderCall, String builderName, String sqlDataSource)
	{
		// Stays null unless validation passes and the helper returns a connection. Callers treat
		// null as "no connection".
		Connection connection = null;

		// The inputs are validated again here, so this method can also be called on its own. As a
		// side effect, any problems are reported again through builderCall.
		if (dataSourceInputsAreValid (webApp, builderCall, sqlDataSource))
		{
			String dataSourceName;
			String dataSourceUser;
			String dataSourcePassword;
			String jndiContextFactory;
			String jndiUrl;
			String jndiSecurityPrincipal;
			String jndiSecurityCredentials;

			Variable inputsVariable =
				webApp.getVariable ( sqlDataSource + "_exportedInputs" );
			IXml helperInputs =
				(inputsVariable == null)
				? null
				: (IXml) inputsVariable.getValue ();
			// helperInputs is non-null at this point, because dataSourceInputsAreValid returns
			// false whenever the variable or its value is missing.
			dataSourceName = helperInputs.getText ("Inputs/DataSourceName");
			dataSourceUser = helperInputs.getText ("Inputs/DataSourceUser");
			dataSourcePassword = helperInputs.getText ("Inputs/DataSourcePassword");
			jndiContextFactory = helperInputs.getText ("Inputs/JndiContextFactory");
			jndiUrl = helperInputs.getText ("Inputs/JndiUrl");
			jndiSecurityPrincipal = helperInputs.getText ("Inputs/JndiSecurityPrincipal");
			jndiSecurityCredentials = helperInputs.getText ("Inputs/JndiSecurityCredentials");
			// A fresh helper replaces whatever the field held before. releaseConnection later
			// hands the connection back through this same helper, so the field must not be
			// reassigned between acquire and release.
			dataSourceHelper = new SqlDataSourceHelper ();
			dataSourceHelper.setName (builderName + "_datasource");
			dataSourceHelper.setDataSourceName (dataSourceName);
			dataSourceHelper.setDataSourceUser (dataSourceUser);
			dataSourceHelper.setDataSourcePassword (dataSourcePassword);
			dataSourceHelper.setContextFactory (jndiContextFactory);
			dataSourceHelper.setJndiUrl (jndiUrl);
			dataSourceHelper.setPrincipal (jndiSecurityPrincipal);
			dataSourceHelper.setCredentials (jndiSecurityCredentials);
			try
			{
				connection = dataSourceHelper.acquireConnection (null);
				// Auto-commit is turned off so that the rollback in doBuilderCall's finally block
				// undoes any change made by executing the sample statement.
				connection.setAutoCommit (false);
			}
			catch (SQLException se)
			{
				// If setAutoCommit threw, a connection already exists and is released here. If the
				// helper itself threw, connection is still null and releaseConnection does
				// nothing. Either way null is returned, so the caller reports the failure.
				releaseConnection (webApp, builderCall, builderName, connection);
				connection = null;
				LogEvent.writeLogEntry (2, 4, se);
				builderCall.addMessage (
					1,
					"SQL to XML Schema builder \"" + builderName +
					"\" could not obtain a database connection to generate the schema; " +
					"the reason given was \"" + se.getMessage () + "\"");
			}
		}

		return connection;
	}

/**
 * Release a JDBC Connection that we acquired from the SqlDataSource builder.
 *
 * @param webApp the WebApp object that contains the builder
 * @param builderCall the BuilderCall object to report messages
 * @param builderName the name of this builder
 * @param connection the connection to release
 * @return true if the connection was or does not need to be released
 * @return false if the connection was released and an exception occurred
 */
	protected boolean releaseConnection (WebApp webApp, BuilderCall builderCall, String builderName, Connection connection)
	{
		// Starts as true, so a null connection or a helper that was never created counts as a
		// successful release.
		boolean connectionReleased = true;

		try
		{
			if ( (dataSourceHelper != null) && (connection != null) )
			{
				dataSourceHelper.releaseConnection( null, connection );
			}
		}
		catch (Exception e)
		{
			connectionReleased = false;
			LogEvent.writeLogEntry (2, 4, e);
			builderCall.addMessage (
				1,
				"SQL to XML Schema builder \"" + builderName +
				"\" could not release the database connection used to generate the schema; " +
				"the reason given was \"" + e.getMessage () + "\"");
		}
		return connectionReleased;
	}

 /**
 * Close a JDBC PreparedStatement that we used to get the underlying ResultSet used to generate the XML schema.
 *
 * @param webApp the WebApp object that contains the builder
 * @param builderCall the BuilderCall object to report messages
 * @param builderName the name of this builder
 * @param statement the PreparedStatement to close
 * @return true if the statement was or does not need to be closed
 * @return false if the statement was closed and an exception occurred
 */
	protected boolean closeStatement (WebApp webApp, BuilderCall builderCall, String builderName, PreparedStatement statement)
	{
		// A null statement counts as closed. This happens when preparation failed or when the
		// design-time path never prepared one.
		boolean statementClosed = true;
		try
		{
			if (statement != null)
				statement.close();
		}
		catch (SQLException se)
		{
			statementClosed = false;
			LogEvent.writeLogEntry (2, 4, se);
			builderCall.addMessage (
			                        1,
			                        "SQL to XML Schema builder \"" + builderName +
			                        "\" could not close the statement used to generate the schema's sample data; " +
			                        "the reason given was \"" + se.getMessage () + "\"");
		}
		return statementClosed;
	}

/**
 * Roll back any changes on the JDBC Connection used to generate the XML schema.
 *
 * @param webApp the WebApp object that contains the builder
 * @param builderCall the BuilderCall object to report messages
 * @param builderName the name of this builder
 * @param connection the connection to rollback
 * @return true if the connection was rolledback or does not need to be rolledback
 * @return false if the connection was rolledback and an exception occurred
 */
	protected boolean rollbackConnection (WebApp webApp, BuilderCall builderCall, String builderName, Connection connection)
	{
		// A null connection counts as rolled back. A failed rollback is reported but does not stop
		// the release that follows it in doBuilderCall.
		boolean connectionRolledBack = true;

		try
		{
			if (connection != null)
			{
				connection.rollback ();
			}
		}
		catch (SQLException se)
		{
			connectionRolledBack = false;
			LogEvent.writeLogEntry (2, 4, se);
			builderCall.addMessage (
				1,
				"SQL to XML Schema builder \"" + builderName +
				"\" could not rollback any changes on the connection used to generate the schema; " +
				"the reason given was \"" + se.getMessage () + "\"");
		}
		return connectionRolledBack;
	}

 /**
 * Create a JDBC PreparedStatement object using the exported inputs of the SqlStatement builder.
 *
 * @param webApp the WebApp object that contains the builder
 * @param builderCall the BuilderCall object to report messages
 * @param builderName the name of this builder
 * @param sqlStatement the name of the SqlStatement builder
 *                      to use during regeneration
 * @param connection the JDBC Connection to use for the statement
 * @return a PreparedStatement instance, or null if one could not be created
 */
	protected PreparedStatement prepareStatement (WebApp webApp, BuilderCall builderCall,
			                        				String builderName, String sqlStatement, Connection connection)
	{
		// Stays null when validation fails or when any parameter check below fails. doBuilderCall
		// reports null as a missing statement.
		PreparedStatement statement = null;

		// This validation adds messages for every problem it finds. The loops below repeat the
		// input-parameter checks, stop at the first failure and return null.
		if ( statementInputsAreValid (webApp, builderCall, sqlStatement) )
		{
			String sqlText;
			String executionTimeout;
			String concurrency;
			String scrollType;
			IXml inputParameters;
			IXml outputParameters;

			Variable inputsVariable = webApp.getVariable (sqlStatement + "_exportedInputs");
			IXml helperInputs = (inputsVariable == null)
					? null
					: (IXml) inputsVariable.getValue ();
			// helperInputs is non-null here, because statementInputsAreValid returns false
			// whenever the variable or its value is missing.
			sqlText = helperInputs.getText ("Inputs/SqlStatement");
			executionTimeout = helperInputs.getText ("Inputs/ExecutionTimeout");
			concurrency = helperInputs.getText ("Inputs/Concurrency");
			scrollType = helperInputs.getText ("Inputs/ScrollType");
			inputParameters = helperInputs.findElement ("Inputs/InputParameters");
			outputParameters = helperInputs.findElement ("Inputs/OutputParameters");
			SqlStatementHelper parmsHelper = new SqlStatementHelper ();
			// A blank or missing timeout becomes null, leaving the choice to the helper. Any other
			// text is parsed as an integer. Non-numeric text throws NumberFormatException, which
			// doBuilderCall does not catch, although its finally block still runs.
			Integer helperExecutionTimeout = suppressBlankString (executionTimeout) == null
												? null
												: new Integer (executionTimeout);
			// Only a null value gets a default here: concurrency falls back to "ReadOnly" and
			// scroll type to "Forward". A blank string is passed through unchanged.
			String helperConcurrency = concurrency == null
												? "ReadOnly"
												: concurrency;
			String helperScrollType = scrollType == null
												? "Forward"
												: scrollType;
			parmsHelper.setName (builderName + "_statement");
			//
			// For the "MaxFieldSize" and "MaxRows" input parameters, we'll set the
			// value to something relatively small.
			//
			parmsHelper.setMaxFieldSize (new Integer (512));
			// Only the result-set metadata is needed for the schema. A single row, fetched forward
			// one at a time, is enough for the driver to describe every column.
			parmsHelper.setMaxRows (new Integer (1));
			parmsHelper.setExecutionTimeout (helperExecutionTimeout);
			parmsHelper.setConcurrency (helperConcurrency);
			parmsHelper.setScrollType (helperScrollType);
			parmsHelper.setFetchDirection ("Forward");
			parmsHelper.setFetchSize (new Integer (1));
			//
			// Attempt to add the input parameter information
			//

			if (inputParameters != null)
			{
				// Each parameter is checked before it is added. The first bad one adds a message
				// and returns null before any statement exists, so nothing needs closing.
				for (Iterator i = inputParameters.getChildren ().iterator (); i.hasNext ();)
				{
					IXml parameter = (IXml) i.next ();
					String position = parameter.getText ("Position");
					String typeCast = parameter.getText ("TypeCast");
					String sampleData = parameter.getText ("SampleData");
					if ((position == null) || (position.trim ().length () == 0))
					{
							builderCall.addMessage (
							                        1,
							                        "SQL Statement builder \"" + sqlStatement +
							                        "\" has a null or blank \"Position\" parameter");
							return null;
					}
					else if (position.indexOf ("${") > -1)
					{
						builderCall.addMessage (
							1,
							"SQL Statement builder \"" + sqlStatement +
							"\" uses an indirect reference for at least one \"Position\" parameter");
						return null;
					}
					if ((typeCast == null) || (typeCast.trim ().length () == 0))
					{
						builderCall.addMessage (
						                        1,
						                        "SQL Statement builder \"" + sqlStatement +
						                        "\" has a null or blank \"JDBC Type Cast\" parameter");
						return null;
					}
					else if (typeCast.trim ().equalsIgnoreCase ("Custom"))
					{
						builderCall.addMessage (
						                        1,
						                        "SQL Statement builder \"" + sqlStatement +
						                        "\" uses a Custom type cast for at least one \"JDBC Type Cast\" parameter");
						return null;
					}
					else if (typeCast.indexOf ("${") > -1)
					{
						builderCall.addMessage (
                            1,
                            "SQL Statement builder \"" + sqlStatement +
                            "\" uses an indirect reference for at least one \"JDBC Type Cast\" parameter");
						return null;
					}
					if ((sampleData == null) || (sampleData.trim ().length () == 0))
					{
						builderCall.addMessage (
						                        1,
						                        "SQL Statement builder \"" + sqlStatement +
						                        "\" has a null or blank \"Sample Data\" parameter");
						return null;
					}
					//
					// Add the vetted input parameter information
					//
					parmsHelper.addInputParameter (new Integer (position), typeCast, sampleData, sampleData);
				}
			}
			//
			// Attempt to add the output parameter information
			//

			if (outputParameters != null)
			{
				// Output parameters go through the same position and cast checks, but no sample
				// data is required. Null is passed for the last two arguments.
				for (Iterator i = outputParameters.getChildren ().iterator (); i.hasNext ();)
				{
					IXml parameter = (IXml) i.next ();
					String position = parameter.getText ("Position");
					String typeCast = parameter.getText ("TypeCast");
					if ((position == null) || (position.trim ().length () == 0))
					{
							builderCall.addMessage (
							                        1,
							                        "SQL Statement builder \"" + sqlStatement +
							                        "\" has a null or blank \"Position\" parameter");
							return null;
					}
					else if (position.indexOf ("${") > -1)
					{
						builderCall.addMessage (
							1,
							"SQL Statement builder \"" + sqlStatement +
							"\" uses an indirect reference for at least one \"Position\" parameter");
						return null;
					}
					if ((typeCast == null) || (typeCast.trim ().length () == 0))
					{
						builderCall.addMessage (
						                        1,
						                        "SQL Statement builder \"" + sqlStatement +
						                        "\" has a null or blank \"JDBC Type Cast\" parameter");
						return null;
					}
					else if (typeCast.trim ().equalsIgnoreCase ("Custom"))
					{
						builderCall.addMessage (
						                        1,
						                        "SQL Statement builder \"" + sqlStatement +
						                        "\" uses a Custom type cast for at least one \"JDBC Type Cast\" parameter");
						return null;
					}
					else if (typeCast.indexOf ("${") > -1)
					{
						builderCall.addMessage (
                            1,
                            "SQL Statement builder \"" + sqlStatement +
                            "\" uses an indirect reference for at least one \"JDBC Type Cast\" parameter");
						return null;
					}
					//
					// Add the vetted output parameter information
					//
					parmsHelper.addOutputParameter (new Integer (position), typeCast, null, null);
				}
			}
			parmsHelper.setSqlStatement (sqlText);
			// The SQL text is set after all parameters have been added, and the statement is then
			// created on the caller's connection. doBuilderCall owns both the statement and the
			// connection and closes them.
			statement = parmsHelper.createStatement (null, connection);
		}
		return statement;
	}

 /**
 * Transform the data from a PreparedStatement to a XML schema.
 *
 * @param webApp the WebApp object that contains the builder
 * @param builderCall the BuilderCall object to report messages
 * @param builderName the name of this builder
 * @param sqlTransform the name of the SqlTransform builder or null
 * @param statement the prepared statement
 * @return true if the transformation was successful, or false otherwise
 * @exception SQLException if an error occurred during execution of the statement
 */
	protected boolean transformData (WebApp webApp, BuilderCall builderCall,
	                                 String builderName, String sqlTransform, PreparedStatement statement) throws SQLException
	{
		// Stays false unless a schema is built and stored. The caller then reports the failure
		// with its own message.
		boolean successful = false;
		// Stays null on every failure path. It is still written to the "XmlSchema" input at the
		// end, which clears any previously cached schema.
		IXml schema = null;

		if (transformInputsAreValid (webApp, builderCall, sqlTransform)) {
		    String xmlVariableName;
		    String schemaVariableName;
		    String schemaTargetNameSpace;
		    String topElementName;
		    String rowElementName;
		    String useColumnLabels;

		    Variable inputsVariable = webApp.getVariable (sqlTransform + "_exportedInputs");
		    IXml helperInputs = (inputsVariable == null)
				? null
				: (IXml) inputsVariable.getValue ();
		    // helperInputs is non-null here, because transformInputsAreValid returns false
		    // whenever the variable or its value is missing.
		    xmlVariableName = helperInputs.getText ("Inputs/XmlVariableName");
		    schemaVariableName = helperInputs.getText ("Inputs/SchemaVariableName");
		    schemaTargetNameSpace = helperInputs.getText ("Inputs/SchemaTargetNameSpace");
		    topElementName = helperInputs.getText ("Inputs/TopElementName");
		    rowElementName = helperInputs.getText ("Inputs/RowElementName");
		    useColumnLabels = helperInputs.getText ("Inputs/UseColumnLabels");
				//
				// Get (and/or create) an XML variable.
				//
		    Variable xmlVariable = webApp.getVariable (xmlVariableName);
		    // The target XML variable is created with type "XMLData" only when it does not already
		    // exist. An existing variable is reused and only its schema path is changed.
		    if (xmlVariable == null) {
		        xmlVariable = webApp.addVariable (xmlVariableName, "XMLData");
		    }
		    SqlTransformToXmlBaseHelper transformHelper = new SqlTransformToXmlBaseHelper ();
		    transformHelper.setName (builderName + "_transform");
		    //
		    // Set the target namespace
		    //
		    transformHelper.setSchemaTargetNameSpace (schemaTargetNameSpace);
		    //
		    // Set the transformation properties
		    //
		    transformHelper.setTopElementName (topElementName);
		    transformHelper.setRowElementName (rowElementName);
		    // The Boolean string constructor gives true only for "true" in any letter case. Any
		    // other text, such as "yes", turns column labels off.
		    transformHelper.setUseColumnLabels (new Boolean (useColumnLabels));
		    // doBuilderCall rejects a CallableStatement before it calls this method, so on that
		    // path this branch is not reached.
		    if (statement instanceof CallableStatement) {
		        builderCall.addMessage (1,
		                "The SQL statement is a JDBC CallableStatement; schema generation for a CallableStatement is not supported");
		    } else {
		        // This is called after execute() returned true. A null result set or null metadata
		        // ends with a message, and the schema is left null.
		        ResultSet resultSet = statement.getResultSet();
		        ResultSetMetaData metaData = resultSet == null
		            ? null
		            : resultSet.getMetaData();
		        if (metaData == null) {
					builderCall.addMessage (1,
							"The execution of the SQL statement did not produce a ResultSet; no schema was generated");
				} else {
						// An existing schema under this name only produces a message. The code
						// still goes on to add the new schema below.
						if (webApp.getSchema (schemaVariableName) != null) {
							builderCall.addMessage (1,
									"A schema named \"" + schemaVariableName +
									"\" is already defined for this model.");
						}
						// Use XML Data name as the root for schema generation.
						schema = transformHelper.toXmlSchema(metaData, xmlVariable.getName ());
						webApp.addSchema (schemaVariableName, schema.toString (), "");
						// The path joins the schema name and the top element. For example, schema
						// "OrdersSchema" with top element "Orders" gives "OrdersSchema/Orders".
						xmlVariable.setSchemaPath (schemaVariableName + "/" + topElementName);
						successful = true;
				}
		    }
		}
		// The builder inputs always receive the outcome: the new schema on success, null
		// otherwise. restoreData reads this value on later regenerations.
		builderCall.getBuilderInputs ().setXml ("XmlSchema", schema);
		return successful;
	}

/**
 * Generate an XML schema from the server.
 *
 * @param webApp the WebApp object that contains the builder
 * @param builderCall the BuilderCall object to report messages
 * @param sqlDataSource the name of the SqlDataSource builder
 *                      to use during regeneration
 * @param sqlStatement the name of the SqlStatement builder
 *                      to use during regeneration
 * @param sqlTransform the name of the SqlTransform builder or null
 * @return true if the schema was generated or false otherwise
 */
	protected boolean fetchSchemaFromServer (WebApp webApp, BuilderCall builderCall,
	                                         String sqlDataSource, String sqlStatement, String sqlTransform)
	{
		// Stays false unless the server returns a schema. doBuilderCall then reports that no
		// schema arrived.
		boolean schemaWasGenerated = false;
		IXml schema = null;

		// The checks short-circuit in order. If the data source inputs fail, the statement and
		// transform inputs are not checked and add no messages. On the design-time path,
		// doBuilderCall has already checked the statement inputs once, so their messages can
		// appear twice.
		boolean inputsAreValid =
			dataSourceInputsAreValid (webApp, builderCall, sqlDataSource)
				&& statementInputsAreValid (webApp, builderCall, sqlStatement)
				&& transformInputsAreValid (webApp, builderCall, sqlTransform);
		if (inputsAreValid)
		{
			//
			// Cache the values of the input parameters into temporary, local variables
			// so that we don't have to retrieve them more than once from the exported inputs
			//
			String dataSourceName;
			String dataSourceUser;
			String dataSourcePassword;
			String jndiContextFactory;
			String jndiUrl;
			String jndiSecurityPrincipal;
			String jndiSecurityCredentials;
			String sqlText;
			String executionTimeout;
			String concurrency;
			String scrollType;
			String xmlVariableName;
			String schemaVariableName;
			String schemaTargetNameSpace;
			String createVerboseXml;
			String topElementName;
			String rowElementName;
			String useColumnLabels;
			Variable inputsVariable = null;
			IXml helperInputs = null;
			//
			// Load the data source inputs
			//
			inputsVariable =
				webApp.getVariable ( sqlDataSource + "_exportedInputs" );
			helperInputs =
				(inputsVariable == null)
				? null
				: (IXml) inputsVariable.getValue ();
			// Each helperInputs is non-null here, because all three validations passed. Every one
			// of them rejects a missing variable or a null value.
			dataSourceName = helperInputs.getText ("Inputs/DataSourceName");
			dataSourceUser = helperInputs.getText ("Inputs/DataSourceUser");
			dataSourcePassword = helperInputs.getText ("Inputs/DataSourcePassword");
			jndiContextFactory = helperInputs.getText ("Inputs/JndiContextFactory");
			jndiUrl = helperInputs.getText ("Inputs/JndiUrl");
			jndiSecurityPrincipal = helperInputs.getText ("Inputs/JndiSecurityPrincipal");
			jndiSecurityCredentials = helperInputs.getText ("Inputs/JndiSecurityCredentials");
			//
			// Load statement inputs
			//
			inputsVariable = webApp.getVariable (sqlStatement + "_exportedInputs");
			helperInputs = (inputsVariable == null)
					? null
					: (IXml) inputsVariable.getValue ();
			sqlText = helperInputs.getText ("Inputs/SqlStatement");
			executionTimeout = helperInputs.getText ("Inputs/ExecutionTimeout");
			concurrency = helperInputs.getText ("Inputs/Concurrency");
			scrollType = helperInputs.getText ("Inputs/ScrollType");
			//
			// Load inputs from transform
			//
			inputsVariable = webApp.getVariable (sqlTransform + "_exportedInputs");
			helperInputs =
				(inputsVariable == null)
				? null
				: (IXml) inputsVariable.getValue ();
			xmlVariableName = helperInputs.getText ("Inputs/XmlVariableName");
			schemaVariableName = helperInputs.getText ("Inputs/SchemaVariableName");
			createVerboseXml = helperInputs.getText ("Inputs/CreateVerboseXml");
			schemaTargetNameSpace = helperInputs.getText ("Inputs/SchemaTargetNameSpace");
			topElementName = helperInputs.getText ("Inputs/TopElementName");
			rowElementName = helperInputs.getText ("Inputs/RowElementName");
			useColumnLabels = helperInputs.getText ("Inputs/UseColumnLabels");
			//
			// Get (and/or create) an XML variable.
			//
			Variable xmlVariable = webApp.getVariable (xmlVariableName);
			if (xmlVariable == null)
				xmlVariable = webApp.addVariable (xmlVariableName, "XMLData");
			// An existing schema under this name only produces a message. The schema returned by
			// the service is still added further down.
			if (webApp.getSchema (schemaVariableName) != null)
			{
				builderCall.addMessage (
				                        1,
				                        "A schema named \"" + schemaVariableName +
				                        "\" is already defined for this model.");
			}
			//
			// Call the schema-for-SQL metadata service on the server
			//
			SqlDbMetaDataService serviceInstance = SqlDbMetaDataService.getSchemaForSqlServiceInstance ();
			serviceInstance.addParameter ("ds_DataSourceName", dataSourceName);
			serviceInstance.addParameter ("ds_JndiContextFactory", jndiContextFactory);
			serviceInstance.addParameter ("ds_JndiUrl", jndiUrl);
			serviceInstance.addParameter ("ds_JndiSecurityPrincipal", jndiSecurityPrincipal);
			serviceInstance.addParameter ("ds_JndiSecurityCredentials", jndiSecurityCredentials);
			serviceInstance.addParameter ("ds_DataSourceUser", dataSourceUser);
			serviceInstance.addParameter ("ds_DataSourcePassword", dataSourcePassword);
			serviceInstance.addParameter ("stmt_SqlStatement", sqlText);
			serviceInstance.addParameter ("stmt_AutoCreateInputs", "AutoCreateDistinctVariables");
			serviceInstance.addParameter ("stmt_ExecutionTimeout", executionTimeout);
			serviceInstance.addParameter ("stmt_Concurrency", concurrency);
			serviceInstance.addParameter ("stmt_ScrollType", scrollType);
			serviceInstance.addParameter ("xform_CreateVerboseXml", createVerboseXml);
			serviceInstance.addParameter ("xform_TopElementName", topElementName);
			serviceInstance.addParameter ("xform_RowElementName", rowElementName);
			serviceInstance.addParameter ("xform_UseColumnLabels", useColumnLabels);
			serviceInstance.addParameter ("xform_SchemaTargetNameSpace", schemaTargetNameSpace);
			//
			// If the schema was successfully generated, copy it to the WebApp
			//
			if ((schema = serviceInstance.invoke (webApp, builderCall)) != null) {
				webApp.addSchema (schemaVariableName, schema.toString (), "");
				xmlVariable.setSchemaPath (schemaVariableName + "/" + topElementName);
				schemaWasGenerated = true;
			}
		}
		builderCall.getBuilderInputs ().setXml ("XmlSchema", schema);
		return schemaWasGenerated;
	}

/**
 * Restore (or re-create) the XML schema from the previously generated schema.
 *
 * @param webApp the WebApp object that contains the builder
 * @param builderCall the BuilderCall object to report messages
 * @param sqlTransform the name of the SqlTransform builder or null
 * @return true if the schema was successfully restored or false otherwise
 */
	protected boolean restoreData (WebApp webApp, BuilderCall builderCall, String sqlTransform)
	{
		// This reads the schema stored by the last transformData or fetchSchemaFromServer call,
		// which is null if that attempt failed.
		IXml xmlSchema = builderCall.getBuilderInputs ().getXml ("XmlSchema", null);
		if (xmlSchema == null)
		{
			// A missing cache is only reported as a message and returns true, so a restore with
			// nothing cached is not treated as a failure. doBuilderCall ignores the result in any
			// case.
			builderCall.addMessage (2, "No cached schema is available to restore on regen of the builder");
			return true;
		}
		String xmlVariableName;
		String schemaVariableName;
		String topElementName;

		Variable inputsVariable = webApp.getVariable (sqlTransform + "_exportedInputs");
		IXml helperInputs = (inputsVariable == null)
				? null
				: (IXml) inputsVariable.getValue ();

		// Unlike transformInputsAreValid, this returns at the first problem. Only the two variable
		// names are checked, and TopElementName is read without checks.
		if (inputsVariable == null)
		{
			builderCall.addMessage (1, "Cannot locate the exported inputs for SQL Transform builder \"" +
			                        sqlTransform + "\"; potential builder order issue");
			return false;
		}
		if (helperInputs == null)
		{
			builderCall.addMessage (1, "Exported inputs Variable for SQL Transform builder \"" +
				    			    sqlTransform + "\" contains a NULL value");
			return false;
		}
	    xmlVariableName = helperInputs.getText ("Inputs/XmlVariableName");
	    schemaVariableName = helperInputs.getText ("Inputs/SchemaVariableName");
	    topElementName = helperInputs.getText ("Inputs/TopElementName");
		if ((xmlVariableName == null) || (xmlVariableName.trim ().length () == 0))
		{
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, "SQL Transform builder \"" + sqlTransform +
				"\" has a null or blank \"XML Variable Name\" parameter; cannot restore previously generated schema");
			return false;
		}
		else if (xmlVariableName.indexOf ("${") > -1)
		{
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, "SQL Statement builder \"" + sqlTransform +
				     "\" uses an indirect reference for the \"XML Variable Name\" parameter; cannot restore previously generated schema");
			return false;
		}
		if ((schemaVariableName == null) || (schemaVariableName.trim ().length () == 0))
		{
				builderCall.addMessage (1, "SQL Transform builder \"" + sqlTransform +
										"\" has a null or blank \"Schema Variable Name\" parameter; cannot restore previously generated schema");
				return false;
		}
		else if (schemaVariableName.indexOf ("${") > -1)
		{
			builderCall.addMessage (1, "SQL Statement builder \"" + sqlTransform +
				     "\" uses an indirect reference for the \"Schema Variable Name\" parameter; " +
				     "cannot restore previously generated schema");
			return false;
		}
		// Setup target XML variable if needed.
		Variable xmlVariable = webApp.getVariable (xmlVariableName);
		if (xmlVariable == null) {
			xmlVariable = webApp.addVariable (xmlVariableName, "XMLData");
		}

		// Store the cached schema in the webapp.
		if (webApp.getSchema (schemaVariableName) != null)
		{
			builderCall.addMessage (1,
					"A schema named \"" + schemaVariableName +
					"\" is already defined for this model.");
		}
		// The cached schema is copied into the WebApp under the configured name. The XML
		// variable's path is then set the same way generation sets it, as schema name, slash, top
		// element.
		webApp.addSchema (schemaVariableName, xmlSchema.toString (), "");
		xmlVariable.setSchemaPath (schemaVariableName + "/" + topElementName);
		return true;
	}

/**
 * Implementation of the WebAppBuilder interface.
 *
 * @param genContext the GenContext for this particular BuilderCall
 * @param webApp the WebApp object that contains the builder
 * @param builderCall the BuilderCall object to report messages
 * @param builderInputs the BuilderInputs object that contains the named properties and values
 *                      used by this builder to get metadata from a database during regeneration
 */
	public void doBuilderCall (GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
	{
		//
		// Cache the values of the input parameters into temporary, local variables
		// so that we don't have to retrieve them more than once from the BuilderInputs object
		//

		String builderName = builderInputs.getString ("Name", null);
		// The name has to be a valid Java identifier because it becomes the prefix of the helper
		// names "_datasource", "_statement" and "_transform". The builder stops here when it is
		// not.
		if (!SqlUtilities.isValidJavaIdentifier (builderName))
		{
			builderCall.addMessage (
			                        1, "The builder name \"" + builderName + "\" must be a valid Java identifier; regeneration terminated.");
			return;
		}
		// The recognised modes are "OnDesignerRegen", "OnEveryRegen" and
		// "OnlyWhenSQLBuilderChangesAreDetected", compared case-insensitively. Any other value
		// never triggers generation and only restores.
		String generateSchema = builderInputs.getString ("GenerateSchema", null);
		String statementType = builderInputs.getString ("StatementType", null);

		// Upgrade builders saved with the old "Never" setting
		// to use "OnlyWhenSQLBuilderChangesAreDetected".
		if ("Never".equalsIgnoreCase (generateSchema))
		{
			// Clearing both the cached schema and the cache key forces the next check to see a
			// changed key. The old key becomes null, cacheKeysAreDifferent is true, and the
			// upgraded builder regenerates its schema once.
			generateSchema = "OnlyWhenSQLBuilderChangesAreDetected";
			builderInputs.setString ("GenerateSchema", generateSchema);
			builderInputs.setXml ("XmlSchema", null);
			builderInputs.setXml ("XmlSchemaCacheKey", null);
			builderCall.addMessage (2, "Your builder is being upgraded to use the new \"smart update\" feature for schema generation");
		}

		//
		// Cache the names of the underlying builders so that we don't have to retrieve
		// them more than once from the BuilderInputs object
		//
		String sqlDataSource = builderInputs.getString ("SqlDataSource", null);
		String sqlStatement = builderInputs.getString ("SqlStatement", null);
		String sqlTransform = builderInputs.getString ("SqlTransform", null);
		String sqlTransactionStep = builderInputs.getString ("SqlTransactionStep", null);
		// StatementType is dereferenced directly, so it must always be set.
		// "IndividualSqlStatement" takes the three builder names from separate inputs, and any
		// other value parses them out of the transaction step string.
		boolean isSqlStatement = statementType.equalsIgnoreCase ("IndividualSqlStatement");
		if (isSqlStatement)
		{
			// All three names are checked before returning, so every missing name is reported in
			// one regeneration.
			boolean isError = false;
			if ((sqlDataSource == null) || (sqlDataSource.trim ().length () == 0))
			{
				builderCall.addMessage (1, "SQL to XML Schema builder \"" + builderName +
										"\" has a null or blank \"SQL DataSource\" input; cannot generate or restore schema");
				isError = true;
			}
			if ((sqlStatement == null) || (sqlStatement.trim ().length () == 0))
			{
				builderCall.addMessage (1, "SQL to XML Schema builder \"" + builderName +
										"\" has a null or blank \"SQL Statement\" input; cannot generate or restore schema");
				isError = true;
			}
			if ((sqlTransform == null) || (sqlTransform.length () == 0))
			{
				builderCall.addMessage (1, "SQL to XML Schema builder \"" + builderName +
										"\" has a null or blank \"SQL Transform\" input; cannot generate or restore schema");
				isError = true;
			}
			if(isError) return;
		}
		else
		{
			if ((sqlTransactionStep == null) || (sqlTransactionStep.trim ().length () == 0))
			{
				builderCall.addMessage (1, "SQL to XML Schema builder \"" + builderName +
										"\" has a null or blank \"SQL Transaction Step\" input; cannot generate or restore schema");
				return;
			}
			// The three builder names are taken from the quoted values after "DataSource:",
			// "Statement:" and "Transform:". A tag that is missing or unquoted leaves that name
			// null.
			sqlDataSource = getInput ("DataSource:", sqlTransactionStep);
			sqlStatement = getInput ("Statement:", sqlTransactionStep);
			sqlTransform = getInput ("Transform:", sqlTransactionStep);
		}

		//
		// If we have to check for changes in the inputs for our builder, then
		// we must obtain a CacheKey (i.e., a string that contains all of the inputs)
		// and see if it differs from the previous CacheKey. If so, then we have to
		// regenerate the schema when "GenerateSchema" is "OnlyWhenSQLBuilderChangesAreDetected"
		//
		boolean schemaMustBeGenerated;
		IXml oldCacheKeyXml = builderInputs.getXml ("XmlSchemaCacheKey", null);
		// The previous key is stored as the text of a "Value" element, which is written below
		// after each successful generation.
		String oldCacheKey = (oldCacheKeyXml == null) ? null : oldCacheKeyXml.getText ();
		String newCacheKey = getCacheKey (webApp, builderInputs, sqlDataSource, sqlStatement, sqlTransform);
		// With no previous key, the keys always count as different. A builder generating for the
		// first time in the change-detection mode therefore always generates.
		boolean cacheKeysAreDifferent = (oldCacheKey == null) || !oldCacheKey.equals (newCacheKey);
		// For example, "OnDesignerRegen" outside design time gives false, so the cached schema is
		// restored. "OnEveryRegen" always gives true. The change-detection mode gives true only
		// when the key built from the current inputs differs from the stored one.
		schemaMustBeGenerated =
			("OnDesignerRegen".equalsIgnoreCase (generateSchema)  && genContext.isDesignTime ())
			|| "OnEveryRegen".equalsIgnoreCase (generateSchema)
			|| ("OnlyWhenSQLBuilderChangesAreDetected".equalsIgnoreCase (generateSchema) && cacheKeysAreDifferent);

		// Both start as null, so the finally block's close, rollback and release calls do nothing
		// on paths that never opened them, such as the design-time path.
		Connection connection = null;
		PreparedStatement statement = null;
		try
		{
			//
			// If they want regeneration of the schema, regenerate it in the normal fashion.
			// If they want only to restore the schema in WebApp from the builder's memory,
			// go ahead and restore it.
			//
			if (schemaMustBeGenerated)
			{
				boolean schemaGenWasSuccessful = true;
				// At design time, the schema comes from the server metadata service and no local
				// connection is opened. At other times, a JDBC connection and statement are opened
				// here and closed in the finally block.
				if (genContext.isDesignTime ())
				{
					if (!statementInputsAreValid (webApp, builderCall, sqlStatement))
					{
						schemaGenWasSuccessful = false;
						builderCall.addMessage (1, "Aborting schema generation due to one or more errors with builder inputs");
					}
					else if (!fetchSchemaFromServer (webApp, builderCall, sqlDataSource, sqlStatement, sqlTransform))
					{
						schemaGenWasSuccessful = false;
						builderCall.addMessage (1, "Did not receive an XML schema from the server; check the server's log for schema generation error messages");
					}
				}
				else if ((connection = acquireConnection (webApp, builderCall, builderName, sqlDataSource)) == null)
				{
					schemaGenWasSuccessful = false;
					builderCall.addMessage (1, "SQL to XML Schema builder \"" + builderName +
						                    "\" received a null JDBC connection from SQL DataSource builder \"" +
						                    sqlDataSource + "\"; cannot generate schema");
				}
				else if ((statement = prepareStatement (webApp, builderCall, builderName, sqlStatement, connection)) == null)
				{
					schemaGenWasSuccessful = false;
					builderCall.addMessage (1, "SQL to XML Schema builder \"" + builderName +
						                    "\" received a null JDBC statement from SQL Statement builder \"" +
						                    sqlStatement + "\"; cannot generate schema");
				}
				else if (statement instanceof CallableStatement)
				{
					schemaGenWasSuccessful = false;
					builderCall.addMessage (1, "SQL to XML Schema builder \"" + builderName +
						                    "\" received a JDBC CallableStatement from SQL Statement builder \"" +
						                    sqlStatement + "\"; schema generation for a CallableStatement is not supported");
				}
				else if (!statement.execute ())
				{
					if (statement.getUpdateCount () > -1)
					{
						schemaGenWasSuccessful = false;
						builderCall.addMessage (1, "SQL to XML Schema builder \"" + builderName +
							                    "\" received an update count instead of a result set after executing the statement from SQL Statement builder \"" +
							                    sqlStatement + "\"; cannot generate schema");
					}
					else
					{
						schemaGenWasSuccessful = false;
						builderCall.addMessage (1, "SQL to XML Schema builder \"" + builderName +
							                    "\" did not receive a result set after executing the statement from SQL Statement builder \"" +
							                    sqlStatement + "\"; cannot generate schema");
					}
				}
				else if (!transformData (webApp, builderCall, builderName, sqlTransform, statement))
				{
					schemaGenWasSuccessful = false;
					builderCall.addMessage (1, "SQL to XML Schema builder \"" + builderName +
						                    "\" was unable to generate a schema from the result set obtained by executing the statement from SQL Statement builder \"" +
						                    sqlStatement + "\"");
				}
				// The new key is saved only after a successful generation. After a failure, the
				// old key stays, so in the change-detection mode the next regeneration tries
				// again.
				if (schemaGenWasSuccessful)
				{
					IXml newCacheKeyXml = XmlUtil.create ("Value");
					newCacheKeyXml.addCDATASection (newCacheKey);
					builderInputs.setXml ("XmlSchemaCacheKey", newCacheKeyXml);
				}
			}
			else
			{
				// The restore's boolean result is not checked. Problems reach the user only
				// through the messages restoreData adds itself.
				restoreData (webApp, builderCall, sqlTransform);
			}
		}
		catch (SQLException se)
		{
			LogEvent.writeLogEntry (2, 4, se);
			builderCall.addMessage (1, "SQL to XML Schema builder \"" + builderName +
									"\" encountered an exception while generating a schema; the exception message was \"" +
									se.getMessage () + "\"");
			}
		finally
		{
			// The statement is closed before the connection is released. The rollback comes before
			// the release, so the connection is handed back with no pending changes from the
			// sample execution. Each step reports its own failure and then lets the next step run.
			closeStatement(webApp, builderCall, builderName, statement);
			rollbackConnection(webApp, builderCall, builderName, connection);
			releaseConnection(webApp, builderCall, builderName, connection);
		}
	}
}
