package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 *
 * Eliminates redundant code between the SqlQueryBuilder and SqlUpdateBuilder.
 *
 */
public class SqlStatementHelper implements SqlStatement, Serializable {

    // This property defaults to true;
    // however, if possible, this property should be set to false
    private static final boolean enableOptionalSearchTerms =
        BSConfig.getPropertyBoolean("valvatia.builders.webapp.sqlDataServicesBuilder.enableOptionalSearchTerms", true);

    // NL is the line separator for the current configured OS.
    // It's used when generating the SQL statement log entries.
    protected static final String NL = System.getProperty("line.separator");

    /**
     * Set once a refresh has completed.
     */
    protected boolean initialized = false;
    protected boolean allowAutoRefresh = true;
    protected String builderName = null;
    protected String refreshMethodName = null;
    protected String sqlStatement = null;
    protected Integer maxFieldSize = null;
    protected Integer maxRows = null;
    protected Integer executionTimeout = null;
    protected String concurrency = null;
    protected String scrollType = null;
    protected String fetchDirection = null;
    protected Integer fetchSize = null;
    protected boolean logSqlStatements = false;
    protected boolean logSqlWarnings = false;
    protected boolean logServerStats = false;
    protected boolean fireCreateEvents = false;
    protected String generatedKeyColumn = null;
    protected boolean inputParametersAreSearchCriteria = false;

    /**
     * Holds InputDefinition and OutputDefinition objects in the order they were added, and
     * parameters are bound in that order.
     */
    protected final ArrayList parameters = new ArrayList();
    protected IXml statementMetaData = XmlUtil.create("MetaData");
    protected IXml inputParameterMetaData = statementMetaData.addChildElement("InputParameters");
    protected IXml outputParameterMetaData = statementMetaData.addChildElement("OutputParameters");
    protected IXml resultSetTransformMetaData = statementMetaData.addChildElement("CustomTransforms");

    // indicator of whether or not the caller explicitly set
    // the concurrency and scroll type
    protected boolean setConcurrencyAndScroll = false;

    // Name of the ServerStats event type this SqlStatement
    // reports when server stats are being logged.
    protected static final String serverStatsPrefix = "SqlStatement";

    // The index of the ServerStats event type
    // used to log events for this builder.
    // Has protected access to allow it
    // to be accessed by subclasses for stats reporting.
    protected transient int builderStatsIndex = -1;

    private List inClauses = new ArrayList();

    /**
    * Used to encapsulate AddInputParameter data in one place.
    * The definitions are kept in the order they are received.
    */
    protected class InputDefinition implements Serializable {
        Integer position = null;
        String typeCast = null;
        /**
         * For Custom this holds the binding method's name; otherwise it holds the value to bind.
         */
        Object value = null;
        public InputDefinition(Integer position, String typeCast, Object value) {    // NOPMD
            this.position = position;
            this.typeCast = typeCast;
            this.value = value;
        }
    }

    /**
    * Used to encapsulate AddOutputParameter data in one place.
    * The definitions are kept in the order they are received.
    */
    protected class OutputDefinition implements Serializable {
        Integer position = null;
        String typeCast = null;
        /**
         * For Custom this holds the registration method's name; otherwise it is not used.
         */
        Object method = null;
        public OutputDefinition(Integer position, String typeCast, Object method) { // NOPMD
            this.position = position;
            this.typeCast = typeCast;
            this.method = method;
        }
    }

    /**
    * The server stats index is transient, so it is initialized
    * again after this object has been read from a stream.
    */
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Deserialization does not run field initializers, so the transient index reads back as 0
        // rather than -1 and must be set again here.
        initServerStatsIndex();
    }

    /**
    * Initialized the stats' index if logging stats.
    */
    private void initServerStatsIndex() {
        if (logServerStats) {
            builderStatsIndex = ServerStats.addServerStatsEvent(serverStatsPrefix);
        }
    }

    /**
    * Initializes this helper by calling its refresh method, the first time
    * it is used or every time if auto refresh is allowed.
    */
    public void initialize(WebAppAccess webAppAccess) {
        // A null webAppAccess skips the refresh and keeps whatever definitions already exist. With
        // allowAutoRefresh true the refresh runs on every call; with false it runs only until one
        // refresh completes.
        if (webAppAccess != null && (!initialized || allowAutoRefresh)) {
            if (refreshMethodName == null) {
                throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlStatementHelper.0"), builderName)); // $NON-NLS-1$
            }

            //remove in clauses
            inClauses.clear();

            // The parameters are defined again by the refresh method. Clear them.
            parameters.clear();

            // Also clear the IXml nodes so as not to end up with
            // multiple copies of the same input/output parameter data.
            statementMetaData = XmlUtil.create("MetaData");
            // These must be created again as children of the new root; otherwise they would still
            // point into the discarded document.
            inputParameterMetaData = statementMetaData.addChildElement("InputParameters");
            outputParameterMetaData = statementMetaData.addChildElement("OutputParameters");
            resultSetTransformMetaData = statementMetaData.addChildElement("CustomTransforms");
            // call the refresh method
            webAppAccess.callMethod(refreshMethodName, this);

            // Set only after the refresh returns, so a refresh that throws is tried again on the
            // next call.
            initialized = true;
        }
        // Runs even when the refresh is skipped, so builderStatsIndex is set on every call while
        // logServerStats is true.
        initServerStatsIndex();
    }

    //
    // Supply the builders' properties to this helper.
    //

    /**
    * @property InvokeVariable name=ignore type=String direction=in required=true
    */
    protected String suppressBlankString(String value) {
        // Convert blank string properties to null.
        // This value is just applied to all the String
        // properties on this builder. This
        // also solves the problem of having to check if
        // the String property is null and length == 0
        // in several places throughout the code.
        return ((value != null) && (value.trim().length() == 0)) ? null : value;
    }

    /**
    * @property InvokeVariable name=dataServicesBuilderName type=String returnType required=true
    * @default DataServicesBuilder
    * @userText Name to associate with the builder
    * @property InvokeVariable name=builderName type=String returnType required=true
    */
    public void setName(String builderName) {
        // Blank text becomes null, so "  " gives null, while " x " is kept untrimmed.
        this.builderName = suppressBlankString(builderName);
    }

    /**
    * @property Method name=refreshMethod type=String required=true
    * @default [None]
    * @userText The Business Logic method to call to refresh or initialize properties needed by the SqlStatement object
    */
    public void setRefreshMethodName(String refreshMethodName) {
        this.refreshMethodName = suppressBlankString(refreshMethodName);
    }

    /**
    * @property InvokeVariable name=sqlStatement type=String returnType required=true
    * @default Enter SQL Statement
    * @userText The text of the SQL statement
    * @datachoice sqldesigner
    */
    public void setSqlStatement(String sqlStatement) {
        this.sqlStatement = suppressBlankString(sqlStatement);
        // Each call adds another SqlStatement child. initialize replaces the metadata before the
        // refresh, so each refresh adds exactly one.
        statementMetaData.addChildWithText("SqlStatement", this.sqlStatement);
    }

    /**
    * This method will be called directly from business method(s)
    * when the SqlStatement.sqlStatement does not provide enough
    * functionality for a user to completely represent their desired query.
    * @param connector AND or OR
    * @param colName parameter column name
    * @param values attribute or attribute collection
    * @param delim delimiter used if the passed in value is a String
    */
    public void addSqlIn(String connector, String colName,
        Object values, String delim) {

        if(StringUtil.isEmpty(colName)) {
            throw new WebAppRuntimeException(Messages.getString("SqlStatementHelper.7")); //$NON-NLS-1$
        }
        if(values == null) {
            throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlStatementHelper.8"), colName)); //$NON-NLS-1$
        }

        // The connector is not checked; it only appears between clauses. Clauses accumulate until
        // a refreshing initialize clears them.
        InClause inClause = new InClause(connector, colName, values, delim);
        inClauses.add(inClause);
    }

    /**
    * @property Method name=refreshMaxFieldSize type=String returnType
    * @datachoice methods
    * @userText Refresh MaxFieldSize
    * @property InvokeVariable name=maxFieldSize type=Integer returnType
    * @userText Maximum number of BYTES to return for any output field
    */
    public void setMaxFieldSize(Integer maxFieldSize) {
        this.maxFieldSize = maxFieldSize;
    }

    /**
    * @property Method name=refreshMaxRows type=String returnType
    * @datachoice methods
    * @userText Refresh MaxRows
    * @property InvokeVariable name=maxRows type=Integer returnType
    * @userText Maximum number of rows to return from this query
    */
    public void setMaxRows(Integer maxRows) {
        this.maxRows = maxRows;
    }

    /**
    * @property Method name=refreshExecutionTimeout type=String returnType
    * @datachoice methods
    * @userText Refresh ExecutionTimeout
    * @property InvokeVariable name=executionTimeout type=Integer returnType
    * @userText Seconds to wait for execution of this query to complete
    */
    public void setExecutionTimeout(Integer executionTimeout) {
        this.executionTimeout = executionTimeout;
    }

    /**
    * @property Method name=refreshConcurrency type=String returnType
    * @datachoice methods
    * @userText Refresh Concurrency
    * @property InvokeVariable name=concurrency type=String returnType
    * @default ReadOnly
    * @choices ReadOnly -- ResultSet can not be changed (default); Updatable -- ResultSet can potentially be changed
    */
    public void setConcurrency(String concurrency) {
        this.concurrency = suppressBlankString(concurrency);
        // Both setters recompute this, so it is true only while both values are non-blank,
        // whatever order the setters run in.
        this.setConcurrencyAndScroll = (this.concurrency != null) && (this.scrollType != null);
    }

    /**
    * @property Method name=refreshScrollType type=String returnType
    * @datachoice methods
    * @userText Refresh ScrollType
    * @property InvokeVariable name=scrollType type=String returnType
    * @default Sensitive
    * @choices Forward -- Result set internally forward-only oriented (default); Insensitive -- Result set internally scroll-insensitive; Sensitive -- Result set internally scroll-sensitive
    */
    public void setScrollType(String scrollType) {
        this.scrollType = suppressBlankString(scrollType);
        this.setConcurrencyAndScroll = (this.concurrency != null) && (this.scrollType != null);
    }

    /**
    * @property Method name=refreshFetchDirection type=String returnType
    * @datachoice methods
    * @userText Refresh FetchDirection
    * @property InvokeVariable name=fetchDirection type=String returnType
    * @default unknown
    * @choices Forward -- The rows in a result set are processed in a forward direction, first-to-last; Reverse -- The rows in a result set are processed in a reverse direction, last-to-first ; unknown -- The order in which rows in a result set will be processed is unknown
    */
    public void setFetchDirection(String fetchDirection) {
        this.fetchDirection = suppressBlankString(fetchDirection);
    }

    /**
    * @property Method name=refreshFetchSize type=String returnType
    * @datachoice methods
    * @userText Refresh FetchSize
    * @property InvokeVariable name=fetchSize type=Integer returnType
    * @userText Number of rows to fetch from the database when more rows are needed
    */
    public void setFetchSize(Integer fetchSize) {
        this.fetchSize = fetchSize;
    }

    /**
    * @property Method name=refreshLogSqlStatements type=String returnType
    * @datachoice methods
    * @userText Refresh LogSqlStatements
    * @property InvokeVariable name=logSqlStatements type=Boolean returnType
    */
    public void setLogSqlStatements(Boolean logSqlStatements) {
        // A null Boolean counts as false.
        this.logSqlStatements = logSqlStatements == null ? false : logSqlStatements.booleanValue();
    }

    /**
    * @property Method name=refreshLogSqlWarnings type=String returnType
    * @datachoice methods
    * @userText Refresh LogSqlWarnings
    * @property InvokeVariable name=logSqlWarnings type=Boolean returnType
    */
    public void setLogSqlWarnings(Boolean logSqlWarnings) {
        this.logSqlWarnings = logSqlWarnings == null ? false : logSqlWarnings.booleanValue();
    }

    /**
    * @property Method name=refreshLogServerStats type=String returnType
    * @datachoice methods
    * @userText Refresh LogServerStats
    * @property InvokeVariable name=logServerStats type=Boolean returnType
    */
    public void setLogServerStats(Boolean logServerStats) {
        this.logServerStats = logServerStats == null ? false : logServerStats.booleanValue();
    }

    /**
    * @property Method name=refreshFireCreateEvents type=String returnType
    * @datachoice methods
    * @userText Refresh FireCreateEvents
    * @property InvokeVariable name=fireCreateEvents type=Boolean returnType
    */
    public void setFireCreateEvents(Boolean fireCreateEvents) {
        this.fireCreateEvents = fireCreateEvents == null ? false : fireCreateEvents.booleanValue();
    }

    /**
    * @property Method name=refreshGeneratedKeyColumn type=String returnType
    * @datachoice methods
    * @userText Refresh GeneratedKeyColumn
    * @property InvokeVariable name=generatedKeyColumn type=String returnType
    * @default <none>
    * @choices <none> -- No key column will be returned if the SQL Statement generates an autoincremented key; <some_generated_key_column> -- key column that is automatically generated to uniquely identify the rows of the specified table
    */
    public void setGeneratedKeyColumn(String generatedKeyColumn) {
        // Stored without blank suppression, unlike the other String setters.
        this.generatedKeyColumn = generatedKeyColumn;
    }

    /**
    * @property Method name=refreshInputParametersAreSearchCriteria type=String returnType
    * @datachoice methods
    * @userText Refresh InputParametersAreSearchCriteria
    * @property InvokeVariable name=inputParametersAreSearchCriteria type=Boolean returnType
    */
    public void setInputParametersAreSearchCriteria(Boolean inputParametersAreSearchCriteria) {
        this.inputParametersAreSearchCriteria = inputParametersAreSearchCriteria == null ? false :
            inputParametersAreSearchCriteria.booleanValue();
    }

    /**
    * This property allows this helper to bypass the initialized state check.
    * This means that this helper's refresh method will called every time
    * it is used - even if it has had a successful initialization. Setting
    * allowAutoRefresh as a property allows it to be accessed by
    * a method and modified if necessary after the SqlStatement property
    * of the entity has been initialized. Note that the default
    * value is <b>true</b>. If possible,
    * consider setting this property to <b>false</b>.
    *
    * @param allowAutoRefresh Allows this helper to bypass the
    * 'initialized' state check when the <i>allowAutoRefresh</i>
    * property is set to true. The default value is true.
    */
    public void setAllowAutoRefresh(boolean allowAutoRefresh) {
        this.allowAutoRefresh = allowAutoRefresh;
    }

    // SqlStatement interface method(s)

    /**
    * Add a input parameter to the definitions list and record it
    * in the input parameter meta data.
    *
    * @param position The position is simply the location of the input parameter.
    * For example, the following sql statement:
    * <code>select f1,f2,f3 FROM t1 WHERE f1 = ? AND f2 = ? AND f3 = ?</code> has 3 input parameters
    * with positions (1,2, and 3).
    *
    * @param typeCast Automatic, Custom, or valid JDBC-compatible type.
    * If typeCast is Custom, then the method represented by value is called in order to
    * set the input parameter.
    * @param value If typeCast is Custom, then the value for the input parameter
    * is the result of calling the method name specified by 'value'.
    * If typeCast is not Custom, then the value contains the Object to be mapped
    * to the statement parameter specified by 'position'.
    * @param sampleData sample data to be used for the Rule Set's test data fields
    */
    public void addInputParameter(Integer position,
                                  String typeCast,
                                  Object value,
                                  Object sampleData) {
        // position must not be null, and sampleData must be a String or null, or the cast below
        // throws.
        InputDefinition definition = new InputDefinition(position, typeCast, value);
        parameters.add(definition);
        IXml parameter = inputParameterMetaData.addChildElement("Parameter");
        parameter.addChildWithText("Position", position.toString());
        parameter.addChildWithText("TypeCast",typeCast);
        parameter.addChildWithText("Value", value == null ? null : value.toString());
        parameter.addChildWithText("SampleData", (String)sampleData);
    }

    /**
    * Add a output parameter to the definitions list and record it
    * in the output parameter meta data.
    *
    * @param position The position is simply the location of the output parameter
    * in the sql statement.
    *
    * @param typeCast Custom or valid JDBC type. If this is
    * Custom, then the method represented by 'castMethod' is used
    * to register the output parameter.
    * @param castMethod If typeCast is Custom, the name of the method that
    * is called with the builder name, the statement, the parameter position
    * and "cast" to register the output parameter.
    * @param transformMethod the name of a method recorded in the meta data
    * for transforming the value returned for this output parameter.
    */
    public void addOutputParameter(Integer position, String typeCast,
                                   Object castMethod,
                                   Object transformMethod) {
        // castMethod and transformMethod must be Strings or null. Only castMethod is kept for
        // binding; transformMethod goes only into the metadata.
        OutputDefinition definition = new OutputDefinition(position, typeCast, castMethod);
        parameters.add(definition);
        IXml parameter = outputParameterMetaData.addChildElement("Parameter");
        parameter.addChildWithText("Position", position.toString());
        parameter.addChildWithText("TypeCast", typeCast);
        parameter.addChildWithText("CastMethod", (String)castMethod);
        parameter.addChildWithText("TransformMethod", (String)transformMethod);
    }

    /**
    * Add a Custom transform for a result set column to the meta data.
    *
    * @param column a ResultSet column index.
    * @param transformMethod the name of the method
    * which transforms the raw output for the result set column into
    * something the user requests.
    */
    public void addResultSetColumnTransform(Integer column,
                                            Object transformMethod) {
        IXml newTransform = resultSetTransformMetaData.addChildElement("ColumnTransform");
        // Recorded in the metadata only; preparing the statement does not use it.
        newTransform.addChildWithText("Column", column.toString());
        newTransform.addChildWithText("TransformMethod", (String)transformMethod);
    }

    /**
    * This method converts a string -- ReadOnly or Updateable --
    * into the matching ResultSet constant for the JDBC driver.
    * Refer to the Javadocs for the concurrency options.
    */
    private static int toConcurrency(String concurrency) {

        // Use the ResultSet constant if found.
        // Otherwise, throw an exception.
        if ("ReadOnly".equalsIgnoreCase(concurrency)) {                 // NOPMD $NON-NLS-1$
            return ResultSet.CONCUR_READ_ONLY;
        }
        else if ("Updatable".equalsIgnoreCase(concurrency)) {   // NOPMD $NON-NLS-1$
            return ResultSet.CONCUR_UPDATABLE;
        }
        else {
            // Matching ignores case. null or any other text throws, which fails statement
            // creation.
            throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlStatementHelper.1"), concurrency)); //$NON-NLS-1$
        }
    }

    /**
    * This method converts a string -- Forward, Insensitive, Sensitive --
    * into a matching ResultSet constant for the JDBC driver.
    * Refer to the Javadocs for the scroll type options.
    */
    private static int toScrollType(String scrollType) {

        // Use the ResultSet constant if found.
        // Otherwise, throw an exception.
        if ("Forward".equalsIgnoreCase(scrollType)) {                           // NOPMD $NON-NLS-1$
            return ResultSet.TYPE_FORWARD_ONLY;
        }
        else if ("Insensitive".equalsIgnoreCase(scrollType)) {          // NOPMD $NON-NLS-1$
            return ResultSet.TYPE_SCROLL_INSENSITIVE;
        }
        else if ("Sensitive".equalsIgnoreCase(scrollType)) {            // NOPMD $NON-NLS-1$
            return ResultSet.TYPE_SCROLL_SENSITIVE;
        }
        else {
            throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlStatementHelper.2"), scrollType)); //$NON-NLS-1$
        }
    }

    /**
    * This method converts a string -- Forward, Reverse, Unknown --
    * into a matching ResultSet constant for the JDBC driver.
    * Refer to the Javadocs for the fetch direction options.
    */
    private static int toFetchDirection(String fetchDirection) {

        // Use the ResultSet constant if found.
        // Otherwise, throw an exception.
        if ("Forward".equalsIgnoreCase(fetchDirection)) {               // NOPMD // $NON-NLS-1$
            return ResultSet.FETCH_FORWARD;
        }
        else if ("Reverse".equalsIgnoreCase(fetchDirection)) {  // NOPMD // $NON-NLS-1$
            return ResultSet.FETCH_REVERSE;
        }
        else if ("Unknown".equalsIgnoreCase(fetchDirection)) {  // NOPMD // $NON-NLS-1$
            // Matching ignores case, so the documented default "unknown" is accepted.
            return ResultSet.FETCH_UNKNOWN;
        }
        else {
            throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlStatementHelper.3"), fetchDirection)); //$NON-NLS-1$
        }
    }

    /**
    * Set the (input/output) parameters for this statement. If logging is turned on,
    * the values for the parameters are logged.
    * @param statement the statement to be parameterized
    * @param parameters The parameters to be set in the statement.
    * @param invokeParameters a Map containing the values of
    * parameters which have been overridden by user input, keyed
    * by parameter position.
    * @param sqlStatementForLog a StringBuffer into which values are printed
    * if sql statement logging is turned on. Since this parameter is null
    * if logging is not turned on, it is the responsibility of this
    * method to check for non-null prior to writing to or using this parameter.
    */
    protected void setStatementParameters(WebAppAccess webAppAccess,
                                          PreparedStatement statement,
                                          ArrayList parameters,
                                          Map invokeParameters,
                                          StringBuffer sqlStatementForLog) throws SQLException {

        // Set the IN/INOUT parameters for this callable statement.
        Object parameterValue = null;
        for (Iterator parameterIterator = parameters.iterator();parameterIterator.hasNext();) {

            // Get the next parameter definition and process
            // it depending on whether it's an input or output
            // parameter.
            Object definition = parameterIterator.next();
            if (definition instanceof InputDefinition) {

                // Get the position, typecast and value for this
                // input parameter.
                InputDefinition inputDefinition = (InputDefinition)definition;
                Integer position = inputDefinition.position;
                String typeCast = inputDefinition.typeCast;
                Object methodOrValue = inputDefinition.value;

                // A value supplied at call time for this position replaces the definition's value.
                // A Custom definition holds a method name, but the override is a plain value, so
                // it is bound as Automatic instead of calling the method.
                if (invokeParameters != null && invokeParameters.containsKey(position)) {
                	if ("Custom".equals(typeCast)) {
                		typeCast = "Automatic";
                	}
                    methodOrValue = invokeParameters.get(position);
                }

                // An IXml value is unwrapped to its user object when one is attached, otherwise to
                // its text, so setObject never receives the node itself.
                if (methodOrValue instanceof IXml) {
                    IXml xml = (IXml)methodOrValue;
                    methodOrValue = (xml.getUserObject() == null)? xml.getText() : xml.getUserObject();
                }

                // enableOptionalSearchTerms is read once when the class loads; later property
                // changes do not affect it.
                if(inputParametersAreSearchCriteria && enableOptionalSearchTerms) {

                    //For the value whose position is odd we should use
                    //the typecast INTEGER regardless of the typecast input.
                    //
                    //A non-null, non-empty value is set to 0 and a null
                    //or empty value is set to 1, which short-circuits
                    //that search term.
                    //
                    //For the other positions an empty string is turned
                    //into null. We want the user to be able to pass null
                    //or empty criteria and not have to suppress them.
                    //
                    final boolean isShortCircuitTerm = (position.intValue()% 2) == 1;
                    // Positions 1, 3, 5 and so on become INTEGER flags computed from their own
                    // value, which is then discarded. For example, "" or null at position 3 binds
                    // 1, while "abc" at position 3 binds 0. An even position holding "" binds
                    // null, and a null there still needs a JDBC type cast, because Automatic
                    // cannot type a null.
                    if(isShortCircuitTerm) {
                        typeCast = "INTEGER";
                        methodOrValue = (methodOrValue == null ||
                        "".equals(methodOrValue)) ?
                            Integer.valueOf(1) : Integer.valueOf(0);
                    } else if("".equals(methodOrValue)) {
                        methodOrValue = null;
                    }
                }

                // If the type cast is automatic, the type is taken
                // from the class of the parameter value.
                if (typeCast.equalsIgnoreCase("Automatic")) {

                    // Automatic lets setObject take the JDBC type from the value's class, so a
                    // null cannot be bound and is rejected with the position and builder name.
                    parameterValue = methodOrValue;
                    if (parameterValue == null) {

                        // If the type is automatic, we can't tell what
                        // type to use for a null value.
                        throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlStatementHelper.4"), //$NON-NLS-1$
                            Integer.toString(position.intValue()), builderName));
                    }
                    else {
                        statement.setObject(position.intValue(), parameterValue);
                    }
                }
                else if (typeCast.equalsIgnoreCase("Custom")) {

                    // If this is a custom mapping, call the
                    // transforming method and use it to set
                    // the input parameter. Validate that the
                    // input parameter type is set correctly for
                    // the method to be invoked.
                    if (!(methodOrValue instanceof String)
                        || webAppAccess.getWebApp().getMethod((String)methodOrValue) == null) {
                        throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlStatementHelper.5"), //$NON-NLS-1$
                            methodOrValue, Integer.toString(position.intValue()),
                            builderName));
                    }

                    // Only a String naming a method that exists on the web app gets here. The
                    // method receives the builder name, statement, position and "set" and must
                    // bind the parameter itself; its return value is used only for the log line.
                    parameterValue = webAppAccess.callMethod((String)methodOrValue,
                        builderName, statement, position, "set"); // $NON-NLS-1$
                }
                else
                {

                    int jdbcType = SqlUtilities.toJdbcType(typeCast).intValue();

                    // If the caller passed in an empty string and the
                    // target is not a CHAR or VARCHAR, nullify the value for this
                    // parameter so that a null is set.
                    if ("".equals(methodOrValue) && jdbcType != Types.CHAR && jdbcType != Types.VARCHAR ) {
                        // An empty string becomes SQL NULL for every type but CHAR and VARCHAR,
                        // where it stays "". For example, "" cast as INTEGER binds
                        // setNull(position, Types.INTEGER).
                        methodOrValue = null;
                    }

                    parameterValue = methodOrValue;

                    // If the value is null, it must be set using
                    // a null for the typed input parameter. If
                    // an object was supplied, set the object
                    // and specify the input type as the type cast
                    // value set on this parameter.
                    if (methodOrValue == null) {
                        statement.setNull(position.intValue(), jdbcType);
                    }
                    else {
                        statement.setObject(position.intValue(), methodOrValue,
                                SqlUtilities.toJdbcType(typeCast).intValue());
                    }
                }

                // Log the input parameter position and value if
                // logging is turned on.
                if (sqlStatementForLog != null) {
                    sqlStatementForLog.append("IN Parameter ").append(position.toString()).append(": [");            // $NON-NLS-1$ // $NON-NLS-2$
                    sqlStatementForLog.append(parameterValue).append("]").append(NL);   // $NON-NLS-1$ $NON-NLS-2$
                }
            }
            else {

                // this is an OUT parameter. If the type cast is Custom, call
                // the custom output registration method. Otherwise,
                // register the output parameter using the type cast for the output
                // parameter.
                CallableStatement callableStatement = (CallableStatement)statement;
                // Reaching here requires a CallableStatement, because the preceding cast fails for
                // a plain PreparedStatement. Output parameters therefore work only with text that
                // statementIsCallable accepts.
                OutputDefinition outputDefinition = (OutputDefinition)definition;
                Integer position = outputDefinition.position;
                String typeCast = outputDefinition.typeCast;
                Object methodOrValue = outputDefinition.method;
                // A Custom output type is registered by the named method, which is called with the
                // builder name, statement, position and "cast". castMethod must be a String.
                if (typeCast.equalsIgnoreCase("Custom")) {
                    String customTypeDeclarationMethod = (String)methodOrValue;
                    webAppAccess.callMethod(customTypeDeclarationMethod, builderName, statement, position, "cast");   // $NON-NLS-1$ // $NON-NLS-2$
                }
                else {
                    callableStatement.registerOutParameter(position.intValue(),
                        SqlUtilities.toJdbcType(typeCast).intValue());
                }
                // Log out the fact that there's an output
                // parameter at the given
                // position.
                if (sqlStatementForLog != null) {
                    // No value is logged, because OUT values exist only after execution.
                    sqlStatementForLog.append("Parameter ").append(position.toString()).append(" is ");        // $NON-NLS-1$ // $NON-NLS-2$
                    sqlStatementForLog.append("an OUT Parameter").append(NL);                                   // $NON-NLS-1$
                }
            }
        }
    }

    /**
    * Determine if the passed-in sqlStatement is a callable statement.
    *
    * @param sqlStatement
    * @return true if the sqlStatement is surrounded by curly braces and
    * its content starts with CALL or a '?'.
    */
    protected static boolean statementIsCallable(String sqlStatement) {
        boolean isCallable = false;

        // Strip any leading and trailing whitespace and
        // make certain this is a statement by looking for
        // the opening and closing curly braces.
        sqlStatement = sqlStatement.trim();
        int length = sqlStatement.length();
        // Example: "{ CALL proc(?, ?) }" and "{?= call f(?)}" are callable. "call proc()" without
        // braces and "{}" are not.
        if (length > 0 && sqlStatement.charAt(0) == '{' && sqlStatement.charAt(length - 1) == '}') {

            // This must be a statement since it's surrounded
            // by curly braces. Strip the curly braces, trim
            // the whitespace and lower case the remaining text.
            // If the text starts with CALL or the first character
            // is a '?', this is a callable call.
            sqlStatement = sqlStatement.substring(1, length - 1).trim().toLowerCase();
            length = sqlStatement.length();
            // The text was lower-cased above, so CALL matches in any case.
            isCallable = length > 0 && (sqlStatement.startsWith("call") || sqlStatement.charAt(0) == '?'); // $NON-NLS-1$ // $NON-NLS-2$
        }
        return isCallable;
    }

    /**
    * This method creates a PreparedStatement or a CallableStatement depending
    * upon whether the SqlStatement shows up to be callable or not.
    */
    protected PreparedStatement createJdbcStatement(Connection connection,
                                                    String sqlStatementToPrepare)
        throws SQLException {


        // Prepare the statement as callable if the statement text is
        // surrounded by curly braces and starts with CALL or '?'.
        // Otherwise, use the prepareStatement method.
        PreparedStatement statement = null;
        if (statementIsCallable(sqlStatementToPrepare)) {

            // Set the concurrency and scroll type if the
            // developer set it in the property set.
            if (this.setConcurrencyAndScroll) {
                // Used only when both concurrency and scroll type are set; one alone falls back to
                // the driver's defaults. An unrecognized name throws in toScrollType or
                // toConcurrency.
                statement = connection.prepareCall(sqlStatementToPrepare,
                    toScrollType(this.scrollType), toConcurrency(this.concurrency));
            }
            else {
                statement = connection.prepareCall(sqlStatementToPrepare);
            }
        }
        else {

            // Set the concurrency and scroll type if the
            // developer set it in the property set.
            if (this.setConcurrencyAndScroll) {
                // JDBC has no prepareStatement overload that takes both a result set type and
                // generated keys, so generated keys are not requested when scroll type and
                // concurrency are set.
                statement = connection.prepareStatement(sqlStatementToPrepare,
                    toScrollType(this.scrollType), toConcurrency(this.concurrency));
            }
            else {

                // If a generated key column was defined,
                // use that to enable a Statement object to
                // return the automatically generated key (or keys).
                if (this.generatedKeyColumn != null) {
                    // Only the named column is requested as the generated key.
                    statement = connection.prepareStatement(sqlStatementToPrepare,
                            new String[] {this.generatedKeyColumn});
                }
                else {

                    // Indicate that a Statement object should be
                    // able to return the automatically generated key (or keys).
                    statement = connection.prepareStatement(sqlStatementToPrepare,
                            PreparedStatement.RETURN_GENERATED_KEYS);
                }
            }
        }

        return statement;
    }

	/**
	 * Normalize the statement - leading and trailing whitespace is trimmed and
	 * a single trailing ';' is removed if there is one. Null stays null.
	 * @param sql
	 * @return the normalized statement
	 */
	protected String normalize(String sql) {
		if (sql != null) {
			sql = sql.trim();
			// Only one ';' is removed: "x;;" becomes "x;".
			if (sql.endsWith(";")) { // $NON-NLS-1$
				sql = sql.substring(0,sql.length() - 1);
			}
		}
		return sql;
	}

	/**
	 * Wrap a SQL statement if a sort column is defined to create the dynamic
	 * sort statement. This will only work for SQL SELECT statements.
	 * @param sqlStatementToWrap
	 * @param sortColumn Column that goes inside the 'order by'.
	 * @param sortAscending Whether to use the ascending sort. True means ascending,
	 * false means descending.
	 * @return The wrapped SQL statement if the wrapping was done. If not, it returns
	 * the statement argument.
	 */
	protected String createDynamicSortStatement(String sqlStatementToWrap, String sortColumn, boolean sortAscending) {

		String wrappedStatement = null;

		// Wrap the SQL statement with the basic one for doing a dynamic sort,
		// but only if a sort column was passed in.
		if (suppressBlankString(sqlStatementToWrap) != null && suppressBlankString(sortColumn) != null) {

			// Only SELECT statements can be wrapped; log and reject
			// anything else.
			if (!sqlStatementToWrap.trim().toLowerCase().startsWith("select")) { // $NON-NLS-1$
				// The test uses trimmed, lower-cased text, so " SELECT" qualifies, while text
				// starting with WITH or a parenthesis is rejected.
				String message = StringUtil.printf(Messages.getString("SqlStatementHelper.6"), sqlStatementToWrap, builderName); // $NON-NLS-1$
				LogEvent.writeLogEntry(Severity.ERROR, Component.DB, message);
				throw new WebAppRuntimeException(message);
			}
			// The sort column is placed in the statement text, so it must be
			// a single (optionally qualified or quoted) column reference.
			if (!isColumnReference(sortColumn)) {
				String message = "Sort column is not a column reference: [" + sortColumn + "] in " + builderName; // $NON-NLS-1$
				LogEvent.writeLogEntry(Severity.ERROR, Component.DB, message);
				throw new WebAppRuntimeException(message);
			}
			// Example: "select a from t;" with sort column a, descending, gives "select * from (
			// select a from t ) bstdsrt order by a desc". normalize removes the ';' that would
			// otherwise sit inside the parentheses.
			wrappedStatement =
				"select * from ( " + normalize(sqlStatementToWrap)	// $NON-NLS-1$
				+ " ) bstdsrt"                          // $NON-NLS-1$
				+ " order by " + sortColumn             // $NON-NLS-1$
				+ (sortAscending ? " asc" : " desc");   // $NON-NLS-1$ // $NON-NLS-2$
		} else {
			// If the statement or the sort column is blank, the statement is returned unchanged,
			// even when it is not a SELECT.
			wrappedStatement = sqlStatementToWrap;
		}
		return wrappedStatement;
	}

	/**
	 * Checks that the text is one column reference: dot-separated parts, each
	 * either a plain name or a name enclosed in "", `` or [].
	 */
	private static boolean isColumnReference(String column) {
		String name = column.trim();
		int n = name.length();
		if (n == 0) {
			return false;
		}
		int i = 0;
		while (i < n) {
			char c = name.charAt(i);
			// A part opening with ", ` or [ runs to its matching closer. Any other part is a run
			// of name characters.
			char close = (c == '"') ? '"' : (c == '`') ? '`' : (c == '[') ? ']' : 0;
			if (close != 0) {
				int end = name.indexOf(close, i + 1);
				// An empty quoted part such as "" is rejected. A missing closer is also rejected,
				// because indexOf returns -1.
				if (end <= i + 1) {
					return false;
				}
				i = end + 1;
			} else {
				int start = i;
				// Unquoted parts allow only letters, digits and _ $ # @. A space, comma,
				// parenthesis or operator ends the part and then fails the dot check below.
				while (i < n && (Character.isLetterOrDigit(name.charAt(i)) || "_$#@".indexOf(name.charAt(i)) >= 0)) {
					i++;
				}
				if (i == start) {
					return false;
				}
			}
			if (i < n) {
				// Each part must be followed either by the end of the text or by a dot and another
				// part. "a." and "a..b" fail, while "s.t.c", "[t].[c]" and "\"Order Date\"" pass;
				// "col desc" fails.
				if (name.charAt(i) != '.' || i == n - 1) {
					return false;
				}
				i++;
			}
		}
		return true;
	}

	/**
	 * Calls java.sql.Connection.prepareStatement() or java.sql.Connection.prepareCall()
	 * depending on the sqlStatement value of this property.
	 * @param connection A JDBC connection
	 * @return a prepared JDBC statement
	 */
	public PreparedStatement createStatement(WebAppAccess webAppAccess, Connection connection) {

		return createStatement(webAppAccess, connection, null, null, false);
	}

	/**
	 * Calls java.sql.Connection.prepareStatement() or java.sql.Connection.prepareCall()
	 * depending on the sqlStatement value of this property.
     * @param connection A JDBC connection
	 * @param invokeParameters a Map containing the values of
	 * parameters which have been overridden by user input, keyed
	 * by parameter position.
	 * @return a prepared JDBC statement
	 */
	public PreparedStatement createStatement(WebAppAccess webAppAccess, Connection connection, Map invokeParameters) {

		return createStatement(webAppAccess, connection, invokeParameters, null, false);
	}

	/**
	 * Calls java.sql.Connection.prepareStatement() or java.sql.Connection.prepareCall()
	 * depending on the sqlStatement value of this property.
	 * @param connection A JDBC connection
	 * @param sortColumn Column that goes inside the 'order by'.
	 * @param sortAscending Whether to use the ascending sort. True means ascending,
	 * false means descending.
	 * @return a prepared JDBC statement
	 */
	public PreparedStatement createStatement(WebAppAccess webAppAccess, Connection connection, String sortColumn, boolean sortAscending) {

		return createStatement(webAppAccess, connection, null, sortColumn, sortAscending);
	}

	/**
	 * Build SQL 'in' clause for input parameter.
	 * sqlStatement and sqlInClause are SQL statements as a String.
	 * sqlInClause is added to sqlStatement as:
	 * "SELECT * FROM (" + sqlStatement + ") TEMP WHERE " + sqlInClause
	 *
	 * @param sqlStatement a SQL statement without dynamicSort
	 * @param sqlInClause a SQL statement with in clause. It is added
	 * to sqlStatement to build dynamic SQl 'in' clause for input parameter
	 * @return a SQL statement with dynamic 'in' clause which puts
	 * sqlStatement inside another sql statement as a temporary table.
	 */
	private String buildSqlStatementWithInClause( String sqlStatement, String sqlInClause ) {
		if( StringUtil.isEmpty(sqlInClause) ) {
			return sqlStatement;
		}

		StringBuffer sql = new StringBuffer(sqlStatement.length() + sqlInClause.length());
		// Example: "select * from p" with "age IN (?,?) " gives "SELECT * FROM (select * from p)
		// TEMP WHERE age IN (?,?) ".
		sql.append("SELECT * FROM (").append(normalize(sqlStatement)).
		   append(") TEMP WHERE ").append(sqlInClause);

		return sql.toString();
	}

	/**
	 * Calls java.sql.Connection.prepareStatement() or java.sql.Connection.prepareCall()
	 * depending on the sqlStatement value of this property.
	 * @param connection A JDBC connection
	 * @param invokeParameters a Map containing the values of
	 * parameters which have been overridden by user input, keyed
	 * by parameter position.
	 * @param sortColumn Column that goes inside the 'order by'.
	 * @param sortAscending Whether to use the ascending sort. True means ascending,
	 * false means descending.
	 * @return a prepared JDBC statement
	 */
	public PreparedStatement createStatement(
			WebAppAccess webAppAccess,
			Connection connection,
			Map invokeParameters,
			String sortColumn,
			boolean sortAscending) {

		PreparedStatement statement = null;
		StringBuffer sqlStatementForLog = null;
		long startTime = System.currentTimeMillis();

		try {

			// Ask the helper to initialize the JDBC statement. The
			// refresh method will be called to get any SQL statement
			// properties or SQL properties for query output/input
			// parameters.
			initialize(webAppAccess);

			String sqlToWrap = sqlStatement;
			//Build SQL dynamic 'in' clause
			if( webAppAccess != null && inClauses != null && inClauses.size() > 0) {
				// The IN wrapping happens before the sort wrapping, so the ORDER BY ends up
				// outermost. The IN placeholders follow every placeholder of the original text,
				// which is why addDynamicInClauseInputs numbers their values after the highest
				// existing position.
				String sqlInClause = buildDynamicInClause();
				if(sqlInClause != null) {
					// The combined text is kept in a local variable, so the sqlStatement field
					// stays unwrapped.
					sqlToWrap = buildSqlStatementWithInClause(sqlStatement, sqlInClause);
				}
			}

			// Now wrap the SQL statement with the wrapper that supports
			// dynamic sorting. The sort is added only for queries
			// and only if a sort column is defined.
			String statementToPrepare = createDynamicSortStatement(sqlToWrap, sortColumn, sortAscending);

			// Create a JDBC statement to be passed back. The
			// statement references a callable statement if the supplied
			// SQL statement is callable.
			statement = createJdbcStatement(connection, statementToPrepare);

			// Set the max rows (limit) on the statement, then
			// optionally set the fetch direction and/or fetch size.
			// Note that the JDBC driver can still choose to ignore the
			// fetch direction setting. The fetch size is set so that
			// the JDBC driver knows how many rows it should fetch at
			// one time.
			int rowLimit = (maxRows==null) ? 0 : maxRows.intValue();
			// 0 is the JDBC value for no row limit.
			statement.setMaxRows(rowLimit);
			if (fetchDirection != null) {
				statement.setFetchDirection(toFetchDirection(fetchDirection));
			}
			// The fetch size is capped at a positive row limit. For example, maxRows 50 and
			// fetchSize 200 give a fetch size of 50. With maxRows null or 0, fetchSize is used as
			// given.
			if (fetchSize != null) {

				// Make certain the fetch size isn't bigger than the max rows
				// if the user set the max rows to a limit other than unlimited.
				int fetchLimit = (rowLimit > 0 && fetchSize.intValue() > rowLimit) ? rowLimit : fetchSize.intValue();
				statement.setFetchSize(fetchLimit);
			}

			// Set the remaining user-defined optional statement
			// properties on the statement if they were set by
			// the developer.
			if (maxFieldSize != null) {
				statement.setMaxFieldSize(maxFieldSize.intValue());
			}
			if (executionTimeout != null) {
				statement.setQueryTimeout(executionTimeout.intValue());
			}

			// Log the elapsed time of the successful statement
			// creation to ServerStats if that's enabled.
			if (logServerStats) {
				// This timing covers initialize, SQL building and preparation, but not parameter
				// binding, which follows.
				ServerStats.logTimedEvent(builderStatsIndex,
					System.currentTimeMillis() - startTime, builderName, "Create");// $NON-NLS-1$
			}

			// if the developer has enabled the SQL statement to be logged,
			// create the buffer into which the parameter handling
			// appends the input/output parameters after this statement.
			if (logSqlStatements) {

				// Use a String buffer to
				// minimize the number of method calls to the logger.
				sqlStatementForLog = new StringBuffer();
				sqlStatementForLog.append("SQL Builder: ").append(builderName).append(NL);
				sqlStatementForLog.append("SQL Statement: [").append(statementToPrepare).append("]").append(NL);
			}

			ArrayList statementParameters = new ArrayList(parameters);
			//add in-clause definitions to input parameters
			if(! (statement instanceof CallableStatement) ) {
				// In-clause values are appended only for non-callable statements.
				// addDynamicInClauseInputs casts every definition to InputDefinition, so a list
				// that holds output definitions could not be scanned.
				addDynamicInClauseInputs(statementParameters);
			}
			
			// Bind the input parameters and register the output
			// parameters at their positions.
			setStatementParameters( webAppAccess, statement,
											   statementParameters, invokeParameters,
											   sqlStatementForLog);

			// Dump the SQL statement to the log when done with
			// the parameters. The buffer is not
			// set unless statement logging is turned on.
			if (sqlStatementForLog != null) {
				LogEvent.writeLogEntry(Severity.ALL, Component.DB, sqlStatementForLog.toString());
			}

			if (logSqlWarnings) {

				// Log any database warnings that occurred for the
				// newly-created statement.
				SqlUtilities.logWarnings(builderName, statement.getWarnings());
			}
		}
		catch (Exception e) {
			// Any exception, including unchecked ones from the refresh method or a custom binding
			// method, is counted as Create/Exception and rethrown wrapped in
			// WebAppRuntimeException.
			if (logServerStats) {
				ServerStats.logTimedEvent(builderStatsIndex,
					System.currentTimeMillis() - startTime, builderName, "Create/Exception");// $NON-NLS-1$
			}
			if (statement != null) {
				try {
					statement.close();
				}
				catch (SQLException closeException) {
					// The original exception is reported below.
				}
			}
			throw new WebAppRuntimeException(e);
		}

		// Fire the create-time event if the
		// developer has enabled create events.
		if ((webAppAccess != null) && fireCreateEvents) {

			// Fired only after the statement was fully created. An exception thrown here is not
			// counted in server stats and is not wrapped.
			webAppAccess.callMethod(
				"fireTargetedSqlStatementBuilderEvent",                     // $NON-NLS-1$
				"self",                                                     // $NON-NLS-1$
				builderName,
				"Create",                                                   // $NON-NLS-1$
				statement);
		}

		// Return the prepared JDBC statement.
		return statement;
	}

	/**
	 * View class for generating SQL in clause clauses
	 */
	private class InClause implements Serializable {

		private final String DEFAULT_DELIM = ",";

		/**
		 * and/or to connect in clause to other sql statement
		 */
		private String connector = null;
		/**
		 * column name in sql select clause
		 */
		private String colName = null;

		/**
		 * Values used in in clause. IXml/Collection/String
		 */
		private Object values = null;

		/**
		 * values separator if specified
		 */
		private String delim = null;

		/**
		 * View class used to generate in clause in sql statement
		 * @param connector and/or connector in sql statement
		 * @param colName column name in in clause
		 * @param values attribute or attribute collection
		 * @param delim delimiter in clause delimiter
		 */
		private InClause(
			String connector,
			String colName,
			Object values,
			String delim) {

			this.connector = connector;
			this.colName = colName;
			this.values = values;
			// A null delimiter falls back to a comma.
			this.delim = delim == null ? DEFAULT_DELIM : delim;
		}

		/**
		 * split a delimited String into a collection
		 * @param values
		 * @return the tokens of the String
		 */
		private Collection parseString(String values) {
			ArrayList collection = null;

			// StringTokenizer treats each character of delim as a separator and drops empty
			// tokens. "a,,b" gives [a, b], a delim of ", " splits on a comma or a space, and
			// tokens are not trimmed.
			StringTokenizer tokenizer = new StringTokenizer(values, delim);
			collection = new ArrayList(tokenizer.countTokens());

			while(tokenizer.hasMoreTokens()) {
				String tok = tokenizer.nextToken();
				collection.add(tok);
			}

			return collection;
		}

		/**
		 * convert values IXml/Collection/String to collection
		 *
		 * @return values in collection data type
		 */
		private Collection getValuesCollection() {
			Collection col = null;

			if(values instanceof String) {
				// An empty String leaves col null rather than giving an empty collection.
				if(!StringUtil.isEmpty((String)values)) {
					col = parseString((String)values);
				}
			} else if(values instanceof Collection) {
				// The caller's Collection is used directly, so its contents at binding time are
				// what get bound.
				col = (Collection)values;
			} else if(values instanceof IXml) {
				IXml inClausesIxml = (IXml)values;
				List children = inClausesIxml.getChildren();

				col = new ArrayList(children.size());
				Iterator it = children.iterator();
				while(it.hasNext()) {
					// One value per direct child, taken from its text.
					IXml childXml = (IXml)it.next();
					String val = childXml.getText();
					col.add(val);
				}
			} else if(values != null) {
				//last try
				String vals = values.toString();
				// Any other object is split by its toString() with the same delimiter; for
				// example, Integer 5 gives ["5"].
				col = parseString(vals);
			}

			return col;
		}

	} //end inner class


	/**
	 * for each value we need to add an input definition.
	 * @param parameters input parameters for sql statement
	 * @see setStatementParameters()
	 */
	private void addDynamicInClauseInputs( ArrayList parameters ) {

		//figure out the highest existing input parameter position
		int pos = 0;
		// Finds the highest existing position. For example, inputs at 1 and 2 plus three in-clause
		// values give those values positions 3, 4 and 5.
		for (Iterator it = parameters.iterator(); it.hasNext(); ) {
			InputDefinition def = (InputDefinition)it.next();
			if(def.position.intValue() > pos) {
				pos = def.position.intValue();
			}
		}

		//create an input definition for every clause value
		Iterator it = inClauses.iterator();
		while(it.hasNext()) {

			InClause inCl = (InClause)it.next();
			// buildDynamicInClause and this loop each call getValuesCollection, so both must yield
			// the same count and order for placeholders and values to line up. A String or IXml is
			// parsed again each time; a Collection is read twice as is.
			Collection valCollection = inCl.getValuesCollection();

			for (Iterator sqlInClauseValIt = valCollection.iterator();
			sqlInClauseValIt.hasNext();) {

				++pos;
				int p = pos;

				// The definition is appended to the list passed in, which createStatement copies
				// from the parameters field for each statement, so the scan above must finish
				// before any additions.
				parameters.add(new InputDefinition(new Integer(p), "Automatic", sqlInClauseValIt.next()));
			}
		}
    }


	/**
	 * generate in clause in sql statement
	 * @return Dynamic in clause that can be appended at end of sql statement successively.
	 * example: age IN (?,?,?) OR school IN (?,?)
	 */
	private String buildDynamicInClause() {

		//are we going to do *anything*?
		if( inClauses == null ||
		    inClauses.size() == 0 ) {
			return null;
		}

		//append each clause to completed clause
		StringBuffer entireInClause = new StringBuffer(20);
		Iterator inClauseIt = inClauses.iterator();
		while(inClauseIt.hasNext()) {

			InClause inClause = (InClause)inClauseIt.next();
			// colName goes into the SQL text as given.
			entireInClause.append( inClause.colName ).append(" IN (");

			//get values collection
			Collection col = inClause.getValuesCollection();

			//add ?, for values
			for(int i=0; i<col.size(); ++i) {
				// One placeholder per value, joined by commas; three values give "(?,?,?)".
				entireInClause.append("?");
				if(i+1 < col.size()) {
					entireInClause.append(",");
				}
			}
			entireInClause.append(") ");
			if( inClauseIt.hasNext() ) {
				// A clause's connector is written only when another clause follows, so the last
				// clause's connector is never used. For example, (OR, age, [1,2,3]) then (AND,
				// school, "a,b") give "age IN (?,?,?) OR school IN (?,?) ".
				entireInClause.append( inClause.connector ).append(" ");
			}
		}

		return entireInClause.toString();
	}

	/**
	 * @property OutputVariable name=metaData type=IXml
	 */
	public IXml getMetaData() {
		return (statementMetaData == null) ? null : statementMetaData.cloneElement();
	}
}
