package com.valvatia.builders.webapp.methods;

import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.valvatia.webapp.engine.actions.MethodExecutionException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A helper class for the SqlTransformToPagedXml method
 */
public class SqlTransformToPagedXmlHelper extends SqlTransformToXmlBaseHelper implements SqlTransform
{
  /**
   * Defaults to true; when false, getIXml refuses to convert the whole result into one XML
   * document.
   */
  private boolean allowDataRetrieverConversion = true;
  
  /**
   * The special data retriever used to return Xml to a paged variable.
   */
  protected class SqlXmlDataRetriever extends CustomDataRetriever implements Serializable
  {
    // Minimum number of rows fetched per database round trip.
    public static final int DEFAULT_FETCH_SIZE = 10;
    
    protected SqlDataSource dataSourceHelperLocal = null;

    protected SqlStatement statementHelperLocal = null;

    protected Map invokeParmeters = null;

    protected String sortByColumnName = null;

    protected boolean sortAscending = false;
    
    protected static final String serverStatsPrefix = "SqlXmlDataRetriever";
    
    // Used to log paged data retriever-specific information
    protected transient int builderStatsIndexLocal = -1;

    /**
     * Constructor.
     * 
     * @param dataSourceHelper
     * @param statementHelper
     * @param invokeParameters
     */
    public SqlXmlDataRetriever(SqlDataSource dataSourceHelper, SqlStatement statementHelper, Map invokeParameters)
    {
      super();
      dataSourceHelperLocal = dataSourceHelper;
      statementHelperLocal = statementHelper;
      invokeParmeters = invokeParameters;  
      // Only a SqlStatementHelper has auto refresh turned off here; other SqlStatement
      // implementations keep their own setting.
      if (statementHelperLocal instanceof SqlStatementHelper) {
        ((SqlStatementHelper)statementHelperLocal).setAllowAutoRefresh(false);
      }
      initServerStatsIndexLocal();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see java.io.Serializable#writeObject(java.io.ObjectOutputStream)
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
      // Base-class state is written before this class's fields; readObject depends on this order.
      super.serialize(out);
      out.defaultWriteObject();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.Serializable#readObject(java.io.ObjectInputStream)
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
      // Must read in the same order writeObject wrote: base-class state first, then this class's
      // fields.
      super.deserialize(in);
      in.defaultReadObject();
      builderStatsIndexLocal = -1;
      // builderStatsIndexLocal is transient, so it comes back from deserialization as 0 rather
      // than -1. The stats event is registered again here.
      initServerStatsIndexLocal();
    }
    
    /**
     * Registers the stats event only while logServerStats is on; otherwise the index stays as it
     * was.
     */
    private void initServerStatsIndexLocal() {
      if (logServerStats) {
        builderStatsIndexLocal = ServerStats.addServerStatsEvent(serverStatsPrefix);
      }
    }

    /**
     * Get and return the nth result set. Return null after the end of the data
     * set is reached.
     * 
     * @param statement
     * @param statementMetaData
     * @param resultSetIndex
     * @return the result set
     * @throws SQLException
     */
    protected ResultSet getResultSet(PreparedStatement statement, IXml statementMetaData, int resultSetIndex) throws SQLException
    {
      int resultSetCount = 0;
      ResultSet resultSet = null;

      // Only get columns from one result set or out parameter, either by specifying which one, or defaulting to the first
      do
      {
        if (statement.getUpdateCount() >= 0)
        {
          statement.getMoreResults();
        }
        else if ((resultSet = statement.getResultSet()) == null)
        {
          break;
        }
        else if (++resultSetCount == resultSetIndex)
        {
          break;
        }
        else
        {
          resultSet = null;
          statement.getMoreResults();
        }
      } while (true);
      
      // no result set is obtainable by usual means if we're executing a 
      // stored procedure that returns result records via an output parameter
      if (resultSet == null && statement instanceof CallableStatement) {

        IXml outputParameters  = statementMetaData == null ? null : statementMetaData.findElement("OutputParameters");
        List parameterList = outputParameters == null ? null : outputParameters.getChildren();
          
        if (parameterList != null && parameterList.size() > 0) {
        
          // look at output parameters to see if one holds a result set.
          for (Iterator i = parameterList.iterator(); i.hasNext(); ) {
            IXml parameter = (IXml) i.next();
            String position = parameter.getText("Position");
            
            if (position == null || position.length() == 0) {
              throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToPagedXmlHelper.0"), //$NON-NLS-1$
                  new Object[] {builderName}));
            }
            
            try {
            
              int positionValue = Integer.parseInt(position);
              if (positionValue < 1) {
                throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToPagedXmlHelper.1"), //$NON-NLS-1$
                    new Object[] {builderName}));
              }
              
              Object outputValue = ((CallableStatement)statement).getObject(positionValue);
              
              if (outputValue instanceof ResultSet) {
                // We got one.
                resultSet = (ResultSet)outputValue;
                break;
              }
            } catch (NumberFormatException nfe) {
              throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToPagedXmlHelper.2"), //$NON-NLS-1$
                  new Object[] {builderName}));
            }
          
          }
        }
      }
      
      return resultSet;
    }

    /**
     * Return a sample for building the schema
     * 
     * @return IXml
     */
    protected IXml getSampleData()
    {
      Connection connection = null;
      PreparedStatement statement = null;
      IXml statementMetaData = null;
      ResultSet resultSet = null;
      IXml sampleXml = null;

      try
      {
        // 0. create the connection and statement objects
        connection = getConnection(webAppAccess);
        statement = statementHelperLocal.createStatement(webAppAccess, connection, invokeParmeters);
        // The schema needs only one row, so the driver is told to return and fetch at most one.
        statement.setMaxRows(1);
        statement.setFetchSize(1);
        statement.execute();
        statementMetaData = statementHelperLocal.getMetaData();
        
        // 1. create the resultset.
        resultSet = getResultSet(statement, statementMetaData, 1);
        sampleXml = toXml(webAppAccess, true, 1, 1, resultSet, statementMetaData);
        if (resultSet != null)
        	resultSet.close();
        statement.close();
        // Sampling only reads, so any open transaction is rolled back rather than committed.
        // getResultData commits instead.
        if (!connection.getAutoCommit())
          connection.rollback();
        dataSourceHelperLocal.releaseConnection(webAppAccess, connection);
        return sampleXml;
      }
      catch (Exception e)
      {
        // Each cleanup step has its own try, so a failure in one does not skip the rest. Only the
        // original exception is rethrown, wrapped.
        try { if (resultSet != null) resultSet.close(); } catch (Exception ignore){}
        try { if (statement != null) statement.close(); } catch (Exception ignore){}
        try { if (connection != null) connection.rollback(); } catch (Exception ignore){}
        try { dataSourceHelperLocal.releaseConnection(webAppAccess, connection); } catch (Exception ignore){}

        throw new WebAppRuntimeException(e);
      }
    }
    
    /**
     * Return a portion of the result data
     * 
     * @param startingRow
     * @return IXml
     */
    public IXml getResultData(int startingRow)
    {
      Connection connection = null;
      PreparedStatement statement = null;
      IXml statementMetaData = null;
      ResultSet resultSet = null;
      IXml resultXml = null;
      long startTime = System.currentTimeMillis();

      try
      {
        connection = getConnection(webAppAccess);
        // A stored sort column from sort() selects the overload that adds ordering to the
        // statement.
        statement = (sortByColumnName == null) ? statementHelperLocal.createStatement(webAppAccess, connection, invokeParmeters)
            : statementHelperLocal.createStatement(webAppAccess, connection, invokeParmeters, sortByColumnName, sortAscending);
        
        statement.setFetchSize(getFetchSize());
        statement.execute();
        
        if (logSqlWarnings) SqlUtilities.logWarnings(builderName, statement.getWarnings());
      }
      catch (Exception e)
      {
        try { if (statement != null) statement.close(); } catch (Exception ignore){}
        try { if (connection != null) connection.rollback(); } catch (Exception ignore){}
        try { dataSourceHelperLocal.releaseConnection(webAppAccess, connection); } catch (Exception ignore){}
        throw new WebAppRuntimeException(e);
      }

      // A second try block. Statement and connection are known to be non-null from here on, and a
      // failure during conversion still closes and releases them.
      try
      {
        statementMetaData = statementHelperLocal.getMetaData();
        resultSet = getResultSet(statement, statementMetaData, 1);
        // 1. Compute the range of rows to transform.
        // If Starting row is one set the first row to one.
        // The 'startingRow' parameter is one less than the actual row to start at.
        // the database is one based so the physical database row to start fetching at is the 'startingRow' plus one. 
        // adjust starting row and fetch size by one to account for cursor one-based nature
        int firstJdbcRow = startingRow < 1 ? 1 : startingRow + 1;
        int lastJdbcRow = firstJdbcRow + getFetchSize() - 1;
        
        // 2. transform the result set
        resultXml = toXml(webAppAccess, createVerboseXml, firstJdbcRow, lastJdbcRow, resultSet, statementMetaData);
        if (logSqlWarnings && resultSet != null) SqlUtilities.logWarnings(builderName, resultSet.getWarnings());
        
        statement.close();
        // Unlike the sample, row-count and metadata probes, a page fetch commits when auto-commit
        // is off.
        if (!connection.getAutoCommit()) connection.commit();
        dataSourceHelperLocal.releaseConnection(webAppAccess, connection);
      }
      catch (Exception e)
      {
        try { statement.close(); } catch (Exception ignore){}
        try { if (connection != null) connection.rollback(); } catch (Exception ignore){}
        try { dataSourceHelperLocal.releaseConnection(webAppAccess, connection); } catch (Exception ignore){}
        // Failures are timed under a separate event name, so they do not skew the timing of
        // successful page fetches.
        if (logServerStats) ServerStats.logTimedEvent(builderStatsIndexLocal, System.currentTimeMillis() - startTime, builderName, "GetResultData/Exception");
        throw new WebAppRuntimeException(e);
      }
    
      if (logServerStats) ServerStats.logTimedEvent(builderStatsIndexLocal, System.currentTimeMillis() - startTime, builderName, "GetResultData");
      return resultXml;
    }
    
    /* (non-Javadoc)
     * @see com.valvatia.builders.webapp.methods.CustomDataRetriever#getFetchSize()
     */
    public int getFetchSize()
    {
      // At least DEFAULT_FETCH_SIZE rows, otherwise two visual pages: visualPageSize 3 gives 10,
      // visualPageSize 25 gives 50. The same value bounds the row range converted in
      // getResultData.
      return Math.max(DEFAULT_FETCH_SIZE, 2 * visualPageSize);
    }
    

    /**
     * Calculate the number of records in the returned recordset
     * 
     * @return int
     */
    protected int getAutomaticRowCount()
    {
      Connection connection = null;
      PreparedStatement statement = null;
      ResultSet resultSet = null;
      int rowCount = 0;
  
      try
      {
        connection = getConnection(webAppAccess);
        statement = statementHelperLocal.createStatement(webAppAccess, connection, invokeParmeters);
        // When execute returns false, the first result is an update count; the count then stays 0.
        resultSet = statement.execute() ? statement.getResultSet() : null;

        if (resultSet != null)
        {
          // A forward-only cursor cannot jump to the last row, so every row is read and the row
          // number of the last one is the count; an empty result leaves 0. On a scrollable cursor,
          // last() returns false when there are no rows.
          if (resultSet.getType() == ResultSet.TYPE_FORWARD_ONLY)
          {
            while (resultSet.next()) rowCount = resultSet.getRow();
          }
          else
          {
            rowCount = resultSet.last() ? resultSet.getRow() : 0;
          }
          resultSet.close();
        }
        statement.close();
        if (!connection.getAutoCommit()) connection.rollback();
        dataSourceHelperLocal.releaseConnection(webAppAccess, connection);
        return rowCount;
      }
      catch (Exception e)
      {
          try { if (resultSet != null) resultSet.close(); } catch (Exception ignore){}
          try { if (statement != null) statement.close(); } catch (Exception ignore){}
          try { if (connection != null) connection.rollback(); } catch (Exception ignore){}
          try { dataSourceHelperLocal.releaseConnection(webAppAccess, connection); } catch (Exception ignore){}
          throw new WebAppRuntimeException(e);
      }
    }
  
    
    /* (non-Javadoc)
     * @see com.valvatia.builders.webapp.methods.CustomDataRetriever#getRowCount()
     */
    public int getRowCount() 
    {
      // "Auto" runs the full statement to count rows. "Custom" calls the method named builderName
      // plus "RowCountResolver", which must return an Integer. -1 means no count; this is also
      // returned for "Custom" when webAppAccess is null.
      if ("Auto".equals(rowCountCalculation)) 
      { 
        return getAutomaticRowCount();
      }
      else if ((webAppAccess != null) && "Custom".equals(rowCountCalculation)) 
      {
        // The cast fails if the resolver method returns anything other than an Integer.
        return ((Integer)(webAppAccess.callMethod(builderName + "RowCountResolver"))).intValue();
      }
      else
      {
        return -1; // row count is not calculated
      }
    }
    
  
    /**
     * Return the result set metadata as Xml
     * 
     * @return IXml
     */
    protected IXml getMetaDataXml()
    {
      Connection connection = null;
      PreparedStatement statement = null;
      ResultSet resultSet = null;
      ResultSetMetaData resultSetMetaData = null;
      IXml resultXml = null;

      try
      {
        connection = getConnection(webAppAccess);
        statement = statementHelperLocal.createStatement(webAppAccess, connection, invokeParmeters);
        resultSet = statement.execute() ? statement.getResultSet() : null;
        resultSetMetaData = (resultSet == null) ? null : resultSet.getMetaData();
        resultXml = ((resultSetMetaData == null) ? null : SqlTransformToXmlBaseHelper.toXml(webAppAccess, resultSetMetaData));
        if (resultSet != null) resultSet.close();
        statement.close();
        if (!connection.getAutoCommit()) connection.rollback();
        dataSourceHelperLocal.releaseConnection(webAppAccess, connection);
        return resultXml;
      }
      catch (Exception e)
      {
        try { if (resultSet != null) resultSet.close(); } catch (Exception ignore){}
        try { if (statement != null) statement.close(); } catch (Exception ignore){}
        try { if (connection != null) connection.rollback(); } catch (Exception ignore){}
        try { dataSourceHelperLocal.releaseConnection(webAppAccess, connection); } catch (Exception ignore){}
        throw new WebAppRuntimeException(e);
      }
    }


    /* (non-Javadoc)
     * @see com.valvatia.builders.webapp.methods.CustomDataRetriever#sort(java.lang.String, java.lang.String, boolean)
     */
    public boolean sort(String sortBy, String sortType, boolean ascending)
    {
      // determine if the sql statement is sql or a function/procedure call
      boolean isSortable = false;
      // Only text that starts with "select" or "${" after trimming and lowercasing is treated as
      // sortable. Anything else, including a missing statement, clears the sort column and
      // direction and logs a message. The stored sort is applied by the next getResultData call.
      IXml statementMetaData = (statementHelperLocal == null) ? null : statementHelperLocal.getMetaData();
      String sqlStatement = (statementMetaData == null) ? null : suppressBlankString(statementMetaData.getText(
          "SqlStatement"));
      String normalizedSqlStatement = (sqlStatement == null) ? null : sqlStatement.trim().toLowerCase();
      
      // process the possible results
      if (normalizedSqlStatement == null)
      {
        isSortable = false;
        sortByColumnName = null;
        sortAscending = false;
      }
      else if (normalizedSqlStatement.startsWith("select"))
      {
        isSortable = true;
        sortByColumnName = sortBy;
        sortAscending = ascending;
      }
      else if (normalizedSqlStatement.startsWith("${"))
      {
        isSortable = true;
        sortByColumnName = sortBy;
        sortAscending = ascending;
      }
      else
      {
        isSortable = false;
        sortByColumnName = null;
        sortAscending = false;
      }

      // write an error message to the log if dynamic sorting is not supported
      if (!isSortable)
      {
        String fmt = Messages.getString("SqlTransformToPagedXmlHelper.3");//$NON-NLS-1$
        LogEvent.writeLogEntry(Severity.WARNING, Component.DB, StringUtil.printf(fmt,
            new Object[]{sqlStatement, builderName}));
      }
      
      // return the sortability of this statement
      return isSortable;
    }
    
    /**
     * Return data as IXml
     * 
     * @return IXml
     */
    public IXml getIXml()
    {
      // converting the whole result defeats the purpose of a paged retriever,
      // so it is only allowed when explicitly enabled.
      if (!allowDataRetrieverConversion) {
        String errorMessage = StringUtil.printf(
            Messages.getString("SqlTransformToPagedXmlHelper.11"), //$NON-NLS-1$
            new Object[] {builderName});
        throw new WebAppRuntimeException(errorMessage);
      }
      
      // lazily initialize the server stats index.
      if (builderStatsIndexLocal == -1) {
        builderStatsIndexLocal = ServerStats.addServerStatsEvent(serverStatsPrefix);
      }
      
      // time the conversion to the full Xml.
      long startTime = System.currentTimeMillis();
      IXml allResultData = super.getIXml();
      
      ServerStats.logTimedEvent(builderStatsIndexLocal, System.currentTimeMillis() - startTime, 
          builderName, "ConvertToFullXML");
      
      return allResultData;
    }

    /**
     * Get a connection from the connection helper. A NoSuchMethodException
     * raised because the data source's refresh helper method is missing is
     * turned into a friendly error message.
     * 
     * @param webAppAccess the current request context.
     * @return a connection object, just like any other connection.
     */
    protected Connection getConnection(WebAppAccess webAppAccess) throws Exception {
      try {
        return dataSourceHelperLocal.acquireConnection(webAppAccess);
      } catch (MethodExecutionException mee) {
        // Only a NoSuchMethodException whose message mentions "_refreshHelper" is replaced with
        // the friendly message; every other MethodExecutionException is rethrown as is.
        if (mee.getTargetException() instanceof NoSuchMethodException) {
          String message = mee.getTargetException().getMessage();
          boolean refreshNotFound = message != null && message.indexOf("_refreshHelper") > -1; //$NON-NLS-1$
          if (refreshNotFound) {
            // the refresh helper method is not defined
            throw new WebAppRuntimeException(
                Messages.getString("SqlTransformToPagedXmlHelper.12")); //$NON-NLS-1$
          } 
        }
        throw mee;
      }
      
    }
    
  }

  /* (non-Javadoc)
   * @see com.valvatia.builders.webapp.methods.SqlTransformToXmlBaseHelper#validateClassState()
   */
  protected void validateClassState()
  {
    validateBaseClassState();
  }

  /* (non-Javadoc)
   * @see com.valvatia.builders.webapp.methods.SqlTransformToXmlBaseHelper#getServerStatsPrefix()
   */
  protected String getServerStatsPrefix() {
    return "SqlTransformToPagedXml";
  }
  
  /**
   * @see com.valvatia.builders.webapp.methods.SqlTransform#initialize(WebAppAccess)
   */
  public void initialize(WebAppAccess webAppAccess)
  {
    if (webAppAccess != null)
    {
      // When a request context is given, a refresh method is required. It is called with this
      // helper as its argument before the stats index is set up.
      if (refreshMethodName == null) throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToPagedXmlHelper.4"), //$NON-NLS-1$
          new Object[] {builderName}));
      webAppAccess.callMethod(refreshMethodName, this);
    }
    initServerStatsIndex();
  }
  
  /**
   * @see com.valvatia.builders.webapp.methods.SqlTransform#execute(WebAppAccess)
   */
  public void execute(WebAppAccess webAppAccess)
  {
    execute(webAppAccess, null);
  }
  
  /**
   *  See interface documentation for details.
   *  
   *  @see com.valvatia.builders.webapp.methods.SqlTransform#execute(WebAppAccess, Map)
   */
  public void execute(WebAppAccess webAppAccess, Map invokeParameters)
  {
    // 0. initialize the class
    initialize(webAppAccess);
    
    // 1. validate this class
    validateClassState();
    if (xmlVariableName == null) throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToPagedXmlHelper.5"), //$NON-NLS-1$
        new Object[] {builderName}));
    Variable xmlVariable = webAppAccess.getVariables().getVariable(xmlVariableName);
    if (xmlVariable == null) throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToPagedXmlHelper.6"), //$NON-NLS-1$
        new Object[] {builderName}));
    if (dataSourceHelper == null) throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToPagedXmlHelper.7"), //$NON-NLS-1$
        new Object[] {builderName}));
    if (statementHelper == null) throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToPagedXmlHelper.8"), //$NON-NLS-1$
        new Object[] {builderName}));
    Variable schemaVariable = null;
    if (generateSchema)
    {
      schemaVariable = webAppAccess.getVariables().getVariable(schemaVariableName);
      if (schemaVariable == null) throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToPagedXmlHelper.9"), //$NON-NLS-1$
          new Object[] {builderName}));    
    }
    Variable metaDataVariable = null;
    if (generateMetaData)
    {
      metaDataVariable = webAppAccess.getVariables().getVariable(metaDataVariableName);
      if (metaDataVariable == null) throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToPagedXmlHelper.10"), //$NON-NLS-1$
          new Object[] {builderName}));
    }
    
    long startTime = System.currentTimeMillis();
    try
    {
      // 2. create the xml, schema, and metadata
      SqlXmlDataRetriever dataRetriever = new SqlXmlDataRetriever(dataSourceHelper, statementHelper, invokeParameters);
      xmlVariable.setType("Object");
      xmlVariable.setValue(dataRetriever);
      // The schema and metadata variables were checked non-null above only when their generation
      // flags were set.
      if (schemaVariable != null)
      {
        schemaVariable.setType("XMLData");
        schemaVariable.setValue(toXmlSchema(dataRetriever.getSampleData(), xmlVariable.getName()));
      }
      if (metaDataVariable != null)
      {
        metaDataVariable.setType("XMLData");
        metaDataVariable.setValue(dataRetriever.getMetaDataXml());
      }
    }
    catch (Exception e)
    {
      if (logServerStats) ServerStats.logTimedEvent(builderStatsIndex, System.currentTimeMillis() - startTime, builderName, "Execute/Exception");
      throw new WebAppRuntimeException(e);
    }
    if (logServerStats) ServerStats.logTimedEvent(builderStatsIndex, System.currentTimeMillis() - startTime, builderName, "Execute");
    
    // Execution events fire only after the variables have been set without error.
    if (fireExecutionEvents) webAppAccess.callMethod("fireTargetedSqlTransformToXmlEvent", new Object[] {"self", builderName, "Execute", this});
  }

	public void setAllowDataRetrieverConversion(boolean allowDataRetrieverConversion) {
		this.allowDataRetrieverConversion = allowDataRetrieverConversion;
	}

}
