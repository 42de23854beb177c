package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.core.api.ArtifactHider;
import com.valvatia.builders.webapp.api.ImportedModel;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.SqlDbMetaDataService;
import com.valvatia.builders.webapp.methods.SqlMetaDataUtil;
import com.valvatia.builders.webapp.methods.SqlUtilities;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.LogicalOperationDescriptor;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Generates data services that perform List, Search, Create, Retrieve, Update
 * and Delete operations on a SQL database
 */
public class SqlDataServicesBuilder implements WebAppBuilder {
  /******************************************************************
   * DEBUG SUPPORT
   ******************************************************************/
  private static final String SQLDSBUILDER_DEBUG_PROP = 
    "valvatia.sql.sqldsbuilder.debug";
  final boolean DEBUG = BSConfig.getPropertyBoolean(
      SQLDSBUILDER_DEBUG_PROP, false);
  /******************************************************************/

  private static final boolean enableOptionalSearchTerms = BSConfig.getPropertyBoolean("valvatia.builders.webapp.sqlDataServicesBuilder.enableOptionalSearchTerms", 
true);

  // column metadata constants
  private static final String DATA_TYPE = "DATA_TYPE";
  
  /**
   * The base Sql webapp model to import for generation
   */
  public static final String MODEL_NAME ="factory/portletbase/sql_datasvc_base";

  /**
   * The prefix to put on inputs names to be set on the base model. Inputs
   * set on base model must match inputs defined on base model.
   */
  public static String INPUT_PREFIX = "portletbase_sql_crud_";
  /**
   * Computed once when the class loads; reassigning INPUT_PREFIX later leaves this length
   * unchanged.
   */
  public static int INPUT_PREFIX_LENGTH = INPUT_PREFIX.length();

  /**
   * Name of operation (not data service)
   */
  private String name = null;
  /**
   * These fields are set during each doBuilderCall and read by the metadata fetch and the
   * create...Op helpers, so those helpers must run only after step 1 has filled them in.
   */
  private String nameFirstLetterCap;
  private String schemaName = null;
  private String tableName = null;
  /**
   * No shown code assigns catName, so the catalog is always passed as null.
   */
  private String catName = null;
  private IXml allColsMetaData = null;
  private String listOpName = null;
  private String searchOpName = null;
  private String createOpName = null;
  private String retrieveOpName = null;
  private String updateOpName = null;
  private String deleteOpName = null;

  public SqlDataServicesBuilder() {
  }

  @Override
  public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
    long start = System.currentTimeMillis();

    //-----------------------------------------------------
    // Force the ImportedModel builder to merge self and
    // base model's inputs
    //-----------------------------------------------------
    builderInputs.setString("ModelName", MODEL_NAME);
    builderInputs.setBoolean("SetProfiledInputValues", true);
    //-----------------------------------------------------
    
    /**********************************************************
     * STEP 1: Setup locals
     **********************************************************/
    name = builderInputs.getString(Constants.Name, null);
    // Name must be non-empty. For "order" the capitalized form is "Order", and the operations
    // become listOrder, searchOrder, createOrder, retrieveOrder, updateOrder and deleteOrder.
    nameFirstLetterCap = name.substring(0, 1).toUpperCase() + name.substring(1);
    listOpName = "list" + nameFirstLetterCap;
    searchOpName = "search" + nameFirstLetterCap;
    createOpName = "create" + nameFirstLetterCap;
    retrieveOpName = "retrieve" + nameFirstLetterCap;
    updateOpName = "update" + nameFirstLetterCap;
    deleteOpName = "delete" + nameFirstLetterCap;

    String entityName = builderInputs.getString(Constants.EntityName, "");
    if (StringUtil.isEmpty(entityName)) {
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, 
          Messages.getString("SqlDataServicesBuilder.TableNameRequired"));
      return;
    }
    
    // This local shadows the field of the same name. An explicit schema wins; otherwise the schema
    // comes from a prefix on the entity name.
    String schemaName = builderInputs.getString(Constants.SchemaName, null);

    // If the user specifically typed in a schema to be used for the
    // service operation test harness, use that, else check in the table
    // name and see if a schema was specified (user just typed table name
    // but included the schema prefix)
    this.schemaName = (!StringUtil.isEmpty(schemaName) ? 
                       schemaName : SqlUtilities.getSchemaName(entityName));
    this.tableName = SqlUtilities.getEntityName(entityName);
    
    /**********************************************************
     * STEP 2: Validate user inputs
     **********************************************************/
    String dataSource = builderInputs.getString(Constants.sqlDataSourceName, null);
    if (StringUtil.isEmpty(dataSource)) {
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, 
          Messages.getString("SqlDataServicesBuilder.NoDataSource"));
      return;
    }

    IXml opsToCreate = builderInputs.getXml(Constants.OperationsToCreate, null);
    if (opsToCreate == null) {
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, 
          Messages.getString("SqlDataServicesBuilder.NoServicesEnabled"));
      return;
    }
    // Boolean.parseBoolean is true only for "true" in any case; any other text leaves that
    // operation off.
    boolean createList = Boolean.parseBoolean(opsToCreate.findElement("data/List").getText());
    boolean createSrch = Boolean.parseBoolean(opsToCreate.findElement("data/Search").getText());
    boolean createCreate = Boolean.parseBoolean(opsToCreate.findElement("data/Create").getText());
    boolean createRet = Boolean.parseBoolean(opsToCreate.findElement("data/Retrieve").getText());
    boolean createUpdte = Boolean.parseBoolean(opsToCreate.findElement("data/Update").getText());
    boolean createDel = Boolean.parseBoolean(opsToCreate.findElement("data/Delete").getText());
    
    // pull table columns metadata from cache, or retrieve it
    String key = getMetaDataCacheKey(builderInputs);
    // Metadata is cached only when it holds at least one column, so an empty or failed fetch is
    // tried again on the next generation. Changing any input that goes into the key misses the
    // cache and fetches again.
    allColsMetaData = builderCall.getCacheData(key);
    if (allColsMetaData == null) {
      builderCall.clearCacheData(name + "MetaData");
      allColsMetaData = getAllColumnsMetaData(dataSource, builderCall, builderInputs);
      if (allColsMetaData != null) {
        List children = allColsMetaData.getChildren();
        if (children != null && children.size() > 0) {
          builderCall.setCacheData(key, allColsMetaData);
        }
      }
    }
    List children = (allColsMetaData == null ? null : allColsMetaData.getChildren());
    // Generation stops with an error when no column metadata came back, since every operation is
    // built from it.
    if (allColsMetaData == null || children == null || children.size() < 1) {
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, 
          Messages.getString("SqlDataServicesBuilder.CannotRetrieveColumnMetadata"));
      return;
    }

    /**********************************************************
     * STEP 3: Import base model and set its inputs
     **********************************************************/
    ImportedModel baseModel = new ImportedModel(builderCall, genContext);
    BuilderInputs baseModelInputs = baseModel.getBuilderInputs();

    // Base model settings
    baseModel.setModelName(MODEL_NAME);
    baseModel.setSetProfiledInputValues(true);

    // Base model uses pattern matching to hide unused service operation
    // implementations, input and result transform schemas. Set the pattern
    // to something safe and that matches nothing.
    baseModel.setUniquePattern("WPFEmployee");

    // Set up a unique prefix for source artifacts to avoid
    // clobbering same named artifacts between multiple generations of this builder
    baseModel.setName(this.name);

    //--------------------------------
    // Wire UI and engine parts
    //--------------------------------
    
    baseModelInputs.setString(INPUT_PREFIX + Constants.sqlDataSourceName, dataSource);
    
    // Set the data service name that will hold our service operations
    boolean useExistingServiceDef = builderInputs.getBoolean(Constants.AddOpsToExistingSvcDef, false);
    // Without an existing service, the operations go into a new service named after the builder's
    // Name.
    String svcName = name;
    if (useExistingServiceDef) {
      svcName = builderInputs.getString(Constants.DataService, null);
      if (StringUtil.isEmpty(svcName)) {
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, 
            Messages.getString("SqlDataServicesBuilder.NoSvcDefSelected"));
        return;
      }
    }

    // Disable everything
    baseModelInputs.setBoolean(INPUT_PREFIX + Constants.enableCore, false);
    // Every section is switched off first, and each create...Op call below switches its own back
    // on, so these lines must stay before those calls. Core is then turned on only when a new data
    // service is made, not when operations are added to an existing one.
    baseModelInputs.setBoolean(INPUT_PREFIX + Constants.enableListRecords, false);
    baseModelInputs.setBoolean(INPUT_PREFIX + Constants.enableRetrieveRecord, false);
    baseModelInputs.setBoolean(INPUT_PREFIX + Constants.enableUpdateRecord, false);
    baseModelInputs.setBoolean(INPUT_PREFIX + Constants.enableCreateRecord, false);
    baseModelInputs.setBoolean(INPUT_PREFIX + Constants.enableDeleteRecord, false);
    baseModelInputs.setBoolean(INPUT_PREFIX + Constants.enableSearchRecords, false);

    // enable core
    baseModelInputs.setBoolean(INPUT_PREFIX + Constants.enableCore, !useExistingServiceDef);

    // service that holds the operations
    baseModelInputs.setString(INPUT_PREFIX + Constants.ServiceName, svcName);

    boolean publicService = builderInputs.getBoolean(Constants.PublicService, true);
    baseModelInputs.setBoolean(INPUT_PREFIX + Constants.PublicService, publicService);
    baseModelInputs.setString(INPUT_PREFIX + Constants.MaintainState, "false"); // we never need state
    
    //--------------------------------
    // Wire all operations
    //--------------------------------
    String generatedSql ;
    String notRequested = Messages.getString("SqlDataServicesBuilder.0");
    // LIST OPERATION
    generatedSql = createList ? createListOp(builderCall, builderInputs, baseModel).replaceAll("\\s+", " ") : notRequested ;
    // The regex folds every run of spaces, tabs and newlines into one space. The text is written
    // back to the builder inputs only at design time, and a skipped operation gets the "not
    // requested" message instead of SQL.
    if (genContext.isDesignTime()) {
      builderInputs.setString(Constants.ListSql, generatedSql);
    }
    
    // SEARCH OPERATION
    generatedSql = createSrch ? createSearchOp(builderCall, builderInputs, baseModel).replaceAll("\\s+", " ") : notRequested ;
    if (genContext.isDesignTime()) {
      builderInputs.setString(Constants.SearchSql, generatedSql);
    }
    
    // CREATE OPERATION
    generatedSql = createCreate ? createCreateOp(builderCall, builderInputs, baseModel).replaceAll("\\s+", " ") : notRequested ;
    if (genContext.isDesignTime()) {
      builderInputs.setString(Constants.CreateSql, generatedSql);
    }

    // RETRIEVE OPERATION
    generatedSql = createRet ? createRetrieveOp(builderCall, builderInputs, baseModel).replaceAll("\\s+", " ") : notRequested ;
    if (genContext.isDesignTime()) {
      builderInputs.setString(Constants.RetrieveSql, generatedSql);
    }

    // UPDATE OPERATION
    generatedSql = createUpdte ? createUpdteOp(builderCall, builderInputs, baseModel).replaceAll("\\s+", " ") : notRequested ;
    if (genContext.isDesignTime()) {
      builderInputs.setString(Constants.UpdateSql, generatedSql);
    }

    // DELETE OPERATION
    generatedSql = createDel ? createDelOp(builderCall, builderInputs, baseModel).replaceAll("\\s+", " ") : notRequested ;
    if (genContext.isDesignTime()) {
      builderInputs.setString(Constants.DeleteSql, generatedSql);
    }

    //--------------------------------
    // Misc settings
    //--------------------------------
    boolean logSqlStat = builderInputs.getBoolean(Constants.LogSqlStatements, false);
    baseModelInputs.setBoolean(INPUT_PREFIX + "enableSqlLogging", logSqlStat);
    
    // testing support
    boolean addTestSupport = builderInputs.getBoolean(Constants.AddTestingSupport, false);
    baseModelInputs.setBoolean(INPUT_PREFIX + "enableTestingSupport", addTestSupport);

    // paging support
    boolean enablePaging = builderInputs.getBoolean(Constants.enablePaging, false);
    // Paging swaps the result retriever and turns XML conversion off; without paging the complete
    // document is returned and conversion is allowed.
    baseModelInputs.setString(INPUT_PREFIX + Constants.enablePaging,
        enablePaging ? "PagedXmlDataRetriever" : "CompleteXmlDocument");
    baseModelInputs.setString(INPUT_PREFIX + "AllowXmlConversion", enablePaging ? "false" : "true");
    //-----------------------------------------------------
    
    /**********************************************************
     * STEP 4: Execute the ImportedModel builder
     **********************************************************/
    baseModel.invokeBuilder();
    // Hiding runs after the import because the base model's artifacts exist only once
    // invokeBuilder has run.
    hideUnwantedArtifacts(builderCall, genContext);
    /**********************************************************/

    // CREATE LOGICAL OPS ONLY IF OPERATION EXISTS AND MAPPING WAS NOT CREATED ALREADY
    String keyField = builderInputs.getString(Constants.KeyField, null);
    DataService dataService = webApp.getDataService(svcName);
    // Logical operations are added only after the import has built the data service. An existing
    // mapping with a non-empty operation name is left as it is, so a reused service keeps its
    // earlier mappings. List and Search pass the key field as the fourth argument; the
    // single-record operations pass it as the third.
    if (createList && !logicalOpExists(dataService, "RetrieveList")) {
      dataService.addLogicalOperation("RetrieveList",
          listOpName, null, keyField);
    }
    if (createSrch && !logicalOpExists(dataService, "Search")) {
      dataService.addLogicalOperation("Search",
          searchOpName, null, keyField);
    }
    if (createCreate && !logicalOpExists(dataService, "Create")) {
      dataService.addLogicalOperation("Create",
          createOpName, null, null);
    }
    if (createRet&& !logicalOpExists(dataService, "RetrieveOne")) {
      dataService.addLogicalOperation("RetrieveOne",
          retrieveOpName, keyField, null);
    }
    if (createUpdte && !logicalOpExists(dataService, "Update")) {
      dataService.addLogicalOperation("Update",
          updateOpName, keyField, null);
    }
    if (createDel && !logicalOpExists(dataService, "Delete")) {
      dataService.addLogicalOperation("Delete",
          deleteOpName, keyField, null);
    }
    if (DEBUG) {
      debug(getClass().getName() + " regen time: " 
          + (System.currentTimeMillis() - start) + " ms.");
    }
  }

  private void hideUnwantedArtifacts(BuilderCall builderCall, GenContext genContext) {
    // The hider is told to leave visible any artifact whose name starts with an operation prefix,
    // and all Schema and Page artifacts.
    List<String> dontHideStartsWith= new ArrayList<String>(Arrays.asList(new String[] { "list","search","create","retrieve","update","delete"}));
    // Leave Schema and Page artifacts alone, even if they don't start with the above strings
    ArrayList<String> dontHideTypeList = new ArrayList<String>(1);
    dontHideTypeList.add("Schema");
    dontHideTypeList.add("Page");
    ArtifactHider hider = new ArtifactHider(builderCall, genContext);
    hider.setDoNotHideStartsWithList(dontHideStartsWith);
    hider.setDoNotHideTypeList(dontHideTypeList);
    hider.invokeBuilder();
  }

  /**
   * True only when the logical operation exists and names a non-empty operation; a descriptor with
   * an empty name counts as absent.
   */
  private boolean logicalOpExists(DataService dataService, String logOp) {
    LogicalOperationDescriptor descriptor = dataService.getLogicalOperation(logOp);
    if (descriptor != null) {
      String op = descriptor.getOperationName();
      if (!StringUtil.isEmpty(op)) {
        return !StringUtil.isEmpty(op);
      }
    }
    return false;
  }
  /**
   * Validates the inputs from the user
   * @param builderCall
   * @param criteriaInput
   */
  private void validateCriteriaInput(BuilderCall builderCall, IXml criteriaInput) {
    // Each criterion missing a column or an operator adds an error message, but generation carries
    // on.
    if (criteriaInput != null) {
      List<IXml> where = criteriaInput.getChildren();
      for (int i = 0; i < where.size(); i++) {
        IXml whereEntry = where.get(i);
        String colName = whereEntry.getText("Column");
        String operator = whereEntry.getText("Operator");
        if (StringUtil.isEmpty(colName)) {
          builderCall.addMessage(BuilderCall.SEVERITY_ERROR, 
              Messages.getString("SqlDataServicesBuilder.NoColumn"));
        }
        if (StringUtil.isEmpty(operator)) {
          builderCall.addMessage(BuilderCall.SEVERITY_ERROR, 
              Messages.getString("SqlDataServicesBuilder.NoOperator"));
        }
      }
    }
  }
  
  /*******************************************************************
   * Column meta data
   *******************************************************************/
  
  /**
   * Retrieves the column metadata of the table as XML
   * @param dataSource the JDBC data source
   * @return the column metadata, or null if it could not be fetched at design time
   */
  private IXml getAllColumnsMetaData(String dataSource, 
      BuilderCall builderCall, BuilderInputs builderInputs) {
    // At design time the metadata comes through the support service using the schemaName and
    // tableName fields, so those must be set before this call. On the server a JNDI connection is
    // opened and closed here.
    IXml  retVal = null;
    
    // design time and run time fetch the metadata differently
    if (isDesignTime()) {
      if (DEBUG) {
        debug("DESIGNTIME regen");
      }

      // At design time the metadata is fetched through the support
      // model on the server, using the data source inputs
      SqlDbMetaDataService service = SqlDbMetaDataService.getTableColumnsServiceInstance();
      IXml dsInputs = SqlUtilities.getDataSourceInputs(
          builderInputs.getString(Constants.sqlDataSourceName, ""));
      retVal = SqlUtilities.fetchMetaDataFromServer(service, dsInputs, catName, schemaName, tableName);
      if (retVal == null) {
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, 
            "Can't reach the support model. Is the app deployed?");
        return null;
      }      
    }
    // RUNTIME AND PREVIEW
    else {
      if (DEBUG) {
        debug("Runtime regen");
      }
      Connection connection = null;
      try {
        connection = getConnection(dataSource);
        // getColumns treats schemaName and tableName as LIKE-style patterns, where "_" and "%"
        // match other characters. A null schema does not narrow the search, and the null column
        // pattern returns every column.
        DatabaseMetaData metaData = connection.getMetaData();
        // restrict the columns to the given schema and table
        ResultSet resultSet = metaData.getColumns(null, schemaName, tableName, null);
        
        // convert each column's metadata (just one row of metadata) from
        // interesting *columns* to XML
        ArrayList<Integer> columnsToConvert = new ArrayList<Integer>();
        // These are the kept JDBC getColumns positions: 1 TABLE_CAT, 2 TABLE_SCHEM, 3 TABLE_NAME,
        // 4 COLUMN_NAME, 5 DATA_TYPE as a java.sql.Types code, 6 TYPE_NAME, 7 COLUMN_SIZE and 11
        // NULLABLE. Later steps read the column name, type and nullability from each column
        // element.
        columnsToConvert.add(new Integer(1));
        columnsToConvert.add(new Integer(2));
        columnsToConvert.add(new Integer(3));
        columnsToConvert.add(new Integer(4));
        columnsToConvert.add(new Integer(5)); // data type, useful to produce cast method
        columnsToConvert.add(new Integer(6));
        columnsToConvert.add(new Integer(7)); // size, useful to produce JSP fields' size
        columnsToConvert.add(new Integer(11)); // nullable
        retVal = SqlMetaDataUtil.toXml("Columns", "Column", resultSet, columnsToConvert);
      } 
      catch (Throwable t) {
        // Any failure, including an Error, is wrapped and rethrown, so a failed runtime fetch
        // surfaces as an exception rather than a null result.
        throw new WebAppRuntimeException(t);
      } 
      finally {
        if (connection != null) {
          try {
            // Close failures are swallowed so they cannot hide the result or the original
            // exception.
            connection.close();
          } catch (Throwable ignore) {
            // ignore exception thrown from close()
          }
        }
      }
    } // RUNTIME AND PREVIEW

    if (DEBUG) {
      debug("col md: \n" + retVal);
    }
    return retVal;
  }
  
  public void debug(String msg) {
    Date d = new Date(System.currentTimeMillis());
    // Debug output goes to standard out with a timestamp prefix.
    System.out.println(d.toString() + ": " + msg);
  }

  /**
   * Looks up the DataSource by its JNDI name and opens a new connection; the caller owns it and
   * must close it.
   */
  public static Connection getConnection(String dataSourceName)
  throws NamingException, SQLException {
    Context context = new InitialContext();
    DataSource dataSource = (DataSource)context.lookup(dataSourceName);
    return dataSource.getConnection();
  }
  
  /**
   * Creates and wires the update operation.
   * @param builderCall
   * @param builderInputs
   * @param baseModel
   * @return the update SQL statement
   */
  private String createUpdteOp(BuilderCall builderCall, BuilderInputs builderInputs, ImportedModel baseModel) {
    String keyField = builderInputs.getString(Constants.KeyField, null);
    // Key columns are matched to KeyField ignoring case; the loop below walks the parameters the
    // update generator added.
    IXml keyColMetaData = getWhereClauseColumns(keyField, allColsMetaData);
    IXml     parameters = XmlUtil.create("Top");
    String updateSql = SqlUtilities.generateUpdateStatement(
        allColsMetaData, keyColMetaData, parameters, catName, schemaName, tableName);
    Iterator<IXml> paramIt = parameters.getChildren().iterator();
    // set the TypeCast setting so the paramter knows its data type
    while (paramIt.hasNext()) {
      IXml param = paramIt.next();
      // the parameter name is the same as the column name the meta data
      String colName = param.getText("COLUMN_NAME");
      // Binds each parameter to the update input variable; for example, name "order" and column ID
      // give ${Variables/orderUpdateInputs/ID}.
      String varName = 
          new StringBuilder().
            append("${Variables/").
            append(name).
            append(Constants.UPDATE).
            append("Inputs/").
            append(colName).
            append("}").toString();
      // value expression bound to the parameter
      param.setText("ValueSetCastMethod", varName);
      
      String dataType = param.getText(DATA_TYPE);
      if (!StringUtil.isEmpty(dataType)) {
        // The stored type must be an integer string; other text makes new Integer throw
        // NumberFormatException.
        param.setText("TypeCast", SqlUtilities.toJdbcType(new Integer(dataType)));
      }
      // Nullable is used to set the minOccurs parameter of the op input
      String nullable = param.getText("NULLABLE");
      if (!StringUtil.isEmpty(nullable)) {
        String minOccurs = getMinOccurs(nullable);
        param.setText("minOccurs", minOccurs);
      }
    }
    
    // Wire up the model
    BuilderInputs baseModInputs = baseModel.getBuilderInputs();
    baseModInputs.setBoolean(INPUT_PREFIX + Constants.enableUpdateRecord, true);
    baseModInputs.setString(INPUT_PREFIX + Constants.updateOpName, updateOpName);
    baseModInputs.setString(INPUT_PREFIX + Constants.updateRecordSql, updateSql);
    baseModInputs.setXml(INPUT_PREFIX + Constants.updateParameters, parameters);
    
    return updateSql;
  }
  
  /**
   * Creates and wires the create operation
   * @param builderCall
   * @param builderInputs
   * @param baseModel
   * @return the insert SQL statement
   */
  private String createCreateOp(BuilderCall builderCall, BuilderInputs builderInputs, ImportedModel baseModel) {
    IXml     parameters = XmlUtil.create("Top");
    String insertSql = SqlUtilities.generateInsertStatement(
        allColsMetaData, parameters, catName, schemaName, tableName);
    
    Iterator<IXml> paramIt = parameters.getChildren().iterator();
    // set the TypeCast setting so the paramter knows its data type
    int count = 0;
    while (paramIt.hasNext()) {
      // Counting before use makes the fallback names for unnamed columns start at Parameter1.
      ++count;
      IXml parameter = paramIt.next();
      String colName = parameter.getText("COLUMN_NAME");
      StringBuffer varBuffer = new StringBuffer();
      varBuffer.
        append("${Variables/").
          append(this.name + Constants.INSERT).append("Inputs/").
          append((!StringUtil.isEmpty(colName)?colName:"Parameter" + count)).
          append("}");
      // Name "order" gives ${Variables/orderInsertInputs/ID}, or .../Parameter2 for an unnamed
      // second column.
      parameter.setText("ValueSetCastMethod", varBuffer.toString());
      
      String dataType = parameter.getText(DATA_TYPE);
      if (!StringUtil.isEmpty(dataType)) {
        parameter.setText("TypeCast", SqlUtilities.toJdbcType(new Integer(dataType)));
      }
      String nullable = parameter.getText("NULLABLE");
      if (!StringUtil.isEmpty(nullable)) {
        String minOccurs = getMinOccurs(nullable);
        parameter.setText("minOccurs", minOccurs);
      }
    }
    
    // Wire up the model
    BuilderInputs baseModInputs = baseModel.getBuilderInputs();
    baseModInputs.setBoolean(INPUT_PREFIX + Constants.enableCreateRecord, true);
    baseModInputs.setString(INPUT_PREFIX + Constants.createOpName, createOpName);
    baseModInputs.setString(INPUT_PREFIX + Constants.createRecordSql, insertSql);
    baseModInputs.setXml(INPUT_PREFIX + Constants.createParameters, parameters);
    return insertSql;
  }
  
  /**
   * @param nullable the NULLABLE column metadata value
   * @return "0" for nullable columns, "1" otherwise, null if nullable is empty
   */
  private String getMinOccurs(String nullable) {
    String minOccurs = null;
    if (!StringUtil.isEmpty(nullable)) {
      try {
        // JDBC reports NULLABLE as 0 for no nulls, 1 for nullable and 2 for unknown. Only 1 makes
        // the field optional, so "1" gives "0", while "0" and "2" both give "1". Non-numeric text
        // also gives "1".
        int nullableInt = Integer.parseInt(nullable);
        // NULLABLE is 1 means that the field is nullable, therefore
        // the form field is not required
        minOccurs = (nullableInt == 1 ? "0" : "1");
      }
      catch (NumberFormatException nfe) {
        minOccurs = "1";
      }
    }
    return minOccurs;
  }

  private String createRetrieveOp(BuilderCall builderCall, BuilderInputs builderInputs, ImportedModel baseModel) {
    IXml returnedColumnsMetaData = getReturnedColumnsMetaData(Constants.RETRIEVE, builderInputs);
    String keyField = builderInputs.getString(Constants.KeyField, null);
    IXml keyColMetaData = getWhereClauseColumns(keyField, allColsMetaData);
    // The alternate statement is the same select with no where clause; the main one filters on the
    // key column.
    String retrieveAltSql = SqlUtilities.generateSelectStatement(allColsMetaData, 
        returnedColumnsMetaData, null, false, null, catName, schemaName, tableName);
    String retrieveSql = SqlUtilities.generateSelectStatement(allColsMetaData, 
        returnedColumnsMetaData, keyColMetaData, false, null, catName, schemaName, tableName);
    
    //------------------------------------------------------------------
    // CREATE PARAMETER, used as an input to the data service operation
    //------------------------------------------------------------------
    IXml parameters = XmlUtil.create("Top");
    IXml parameter = parameters.addChildElement("Parameter");
    parameter.addChildWithText("Position", Integer.toString(1));
    parameter.addChildWithText("Direction", "Input");
    String dataType = null;
    // Only the first matching key column supplies the type; when the key matches no column, the
    // cast falls back to "Automatic".
    if (keyColMetaData != null) {
      IXml child = keyColMetaData.getFirstChildElement();
      if  (child  != null) {
        dataType = child.getText(DATA_TYPE);
      }
    }
    parameter.addChildWithText("TypeCast", 
        (!StringUtil.isEmpty(dataType) ? SqlUtilities.toJdbcType(new Integer(dataType)) : "Automatic"));
    // The key field is used as typed; for example, ${Variables/orderRetrieveInputs/ID}.
    String varName = new StringBuilder().
      append("${Variables/").
      append(this.name).
      append(Constants.RETRIEVE).
      append("Inputs/").
      append(keyField).
      append("}").toString();
    parameter.addChildWithText("ValueSetCastMethod", varName );
    
    // Wire up the model
    BuilderInputs baseModInputs = baseModel.getBuilderInputs();
    baseModInputs.setBoolean(INPUT_PREFIX + Constants.enableRetrieveRecord, true);
    baseModInputs.setString(INPUT_PREFIX + Constants.retrieveOpName, retrieveOpName);
    baseModInputs.setString(INPUT_PREFIX + Constants.retrieveRecordAltSql, retrieveAltSql);
    baseModInputs.setString(INPUT_PREFIX + Constants.retrieveRecordSql, retrieveSql);
    baseModInputs.setXml(INPUT_PREFIX + "retrieveParameters", parameters);
    
    // set row and row set elements
    String rowName = nameFirstLetterCap + "Row";
    // For "order" the elements are OrderRowSet and OrderRow, and the result schema path becomes
    // orderRetrieveTransformSchema/OrderRowSet/OrderRow.
    String rowSetName = rowName + "Set"; 
    
    baseModInputs.setString(INPUT_PREFIX + "RetrieveTopElementName", rowSetName);
    baseModInputs.setString(INPUT_PREFIX + "RetrieveRowElementName", rowName);
    
    // result schema path: <name>RetrieveTransformSchema/<rowSet>/<row>
    StringBuffer retrOpResultSchema = new StringBuffer(); 
    retrOpResultSchema.
      append(this.name).
      append(Constants.RETRIEVE + "TransformSchema").append("/").
      append(rowSetName).append("/").append(rowName);
    baseModInputs.setString(INPUT_PREFIX + "RetrieveOpResultSchema", retrOpResultSchema.toString());
    
    return retrieveSql;
  }
  
  /**
   * Creates and wires the delete operation
   * @param builderCall
   * @param builderInputs
   * @param baseModel
   * @return the delete SQL statement
   */
  private String createDelOp(BuilderCall builderCall, BuilderInputs builderInputs, ImportedModel baseModel) {
    String keyField = builderInputs.getString(Constants.KeyField, null);
    IXml deleteColMetaData = getWhereClauseColumns(keyField, allColsMetaData);
    String deleteSql = SqlUtilities.generateDeleteStatement(allColsMetaData, 
        deleteColMetaData, null, catName, schemaName, tableName);
    
    //------------------------------------------------------------------
    // CREATE PARAMETER, used as an input to the data service operation
    //------------------------------------------------------------------
    IXml parameters = XmlUtil.create("Top");
    IXml parameter = parameters.addChildElement("Parameter");
    parameter.addChildWithText("Position", Integer.toString(1));
    parameter.addChildWithText("Direction", "Input");
    // getWhereClauseColumns always returns an element, so this is never null; the element is empty
    // when the key matches no column.
    IXml firstChild = deleteColMetaData.getFirstChildElement();
    String dataType = null;
    if  (firstChild  != null) {
      dataType = firstChild.getText(DATA_TYPE);
    }
    parameter.addChildWithText("TypeCast", (!StringUtil.isEmpty(dataType) ? SqlUtilities.toJdbcType(new Integer(dataType)) : "Automatic"));
    // "Delete" is the same text as Constants.DELETE; for example,
    // ${Variables/orderDeleteInputs/ID}.
    String varName = new StringBuilder().
        append("${Variables/").
        append(this.name).
        append("Delete").
        append("Inputs/").
        append(keyField).
        append("}").toString();
    parameter.addChildWithText("ValueSetCastMethod", varName);
    
    // Wire up the model
    BuilderInputs baseModInputs = baseModel.getBuilderInputs();
    baseModInputs.setBoolean(INPUT_PREFIX + Constants.enableDeleteRecord, true);
    baseModInputs.setString(INPUT_PREFIX + Constants.deleteOpName, deleteOpName);
    baseModInputs.setString(INPUT_PREFIX + Constants.deleteRecordSql, deleteSql);
    baseModInputs.setXml(INPUT_PREFIX + "deleteParameters", parameters);
    
    return deleteSql;
  }

  /**
   * Returns the metacolumn for a where clause.
   * The metacolumn has one tuple that describes the key field
   * @param keyField
   * @return the matching column metadata
   */
  private IXml getWhereClauseColumns(String keyField, IXml columnsMetadata) {
    // Every column whose name equals keyField ignoring case is cloned into the result; a null
    // keyField matches nothing.
    IXml retVal = XmlUtil.create("Columns");
    Iterator<IXml> it = columnsMetadata.getChildren().iterator();
    while (it.hasNext()) {
      IXml colXml = it.next();
      String colName = colXml.getText("COLUMN_NAME");
      if (colName.equalsIgnoreCase(keyField)) {
        retVal.addChildElement(colXml.cloneElement());
      }
    }
    return retVal;
  }

  /**
   * Generates the key that uniquely identify the cacheable meta data
   * stored on per generation cycle
   * @param builderInputs
   * @return the cache key
   */
  public static String getMetaDataCacheKey(BuilderInputs builderInputs) {
    String name = builderInputs.getString(Constants.Name, "");
    String dataSrc = builderInputs.getString(Constants.sqlDataSourceName, null);
    String schema = builderInputs.getString(Constants.SchemaPattern, null);
    String entity = builderInputs.getString(Constants.EntityName, "");
    String keyField = builderInputs.getString(Constants.KeyField, "");
    String schemaNameOverride = builderInputs.getString(Constants.SchemaName, "");
    String specifyReturnedColumns = builderInputs.getString(Constants.SpecifyReturnedColumns, "");
    // yes, the meta data cache key depends on what operation to create
    // this stuff
    IXml opsToCreate = builderInputs.getXml(Constants.OperationsToCreate, XmlUtil.create("TOP"));
    String opsToCreateStr = opsToCreate.toString();
    IXml listCrit = builderInputs.getXml(Constants.ListCriteria, null);
    IXml srchCrit = builderInputs.getXml(Constants.SearchCriteria, null);
    IXml colsRet = builderInputs.getXml(Constants.ReturnedColumns, null); 
    String listCritStr = (listCrit == null ? "" : listCrit.toString());
    String srcCritStr = (srchCrit == null ? "" : srchCrit.toString());
    String colsRetStr = (colsRet == null ? "" : colsRet.toString());
    
    StringBuffer sb = new StringBuffer();
    sb.append(opsToCreateStr).append(Constants.COLON)
        .append(dataSrc).append(Constants.COLON)
        .append(schema).append(Constants.COLON)
        .append(entity).append(Constants.COLON)
        .append(keyField).append(Constants.COLON)
        .append(schemaNameOverride).append(Constants.COLON)
        .append(specifyReturnedColumns).append(Constants.COLON)
        .append(listCritStr).append(Constants.COLON)
        .append(srcCritStr).append(Constants.COLON)
        .append(colsRetStr);
    
    int hashCode = sb.toString().hashCode();
    
    // Example: Name "order" with a combined string hashing to -4821 gives "orderMetaData-4821".
    // The hash can be negative, and a missing data source or schema pattern is appended as the
    // text "null".
    return name + "MetaData" + Integer.toString(hashCode);
  }

  /**
   * Creates and wires the list operation
   * @param builderCall
   * @param builderInputs
   * @param baseModel
   * @return the list SQL statement
   */
  private String createListOp(BuilderCall builderCall, BuilderInputs builderInputs, ImportedModel baseModel) {
    // get the columns to fetch, if specific columns were requested
    IXml returnedColumnsMetaData = getReturnedColumnsMetaData(Constants.LIST, builderInputs);
    
    // get the where clause data
    IXml whereClauseCriteria = builderInputs.getXml(Constants.ListCriteria, null);
    validateCriteriaInput(builderCall, whereClauseCriteria);
    
    IXml whereClauseColMetaData = null;
    if (whereClauseCriteria != null) {
      whereClauseColMetaData = getWhereClauseColMetaData(allColsMetaData, whereClauseCriteria);
    }
    
    // calculate the sql statement
    StringBuffer sqlStatement = new StringBuffer(
      SqlUtilities.generateSelectStatement(
        allColsMetaData, returnedColumnsMetaData, whereClauseColMetaData, 
        false, null, catName, schemaName, tableName));
    
    // finish the sql statement
    String orderByCol = builderInputs.getString(Constants.ListOrderByColumn, null);
    String sortDirection = builderInputs.getString(Constants.ListSortDirection, null);
    // The ORDER BY column is appended as typed. Only the exact text "asc" sorts ascending, any
    // other non-empty direction sorts descending, and no direction leaves the database default.
    if (!StringUtil.isEmpty(orderByCol)) {
      sqlStatement.append(" ORDER BY ").append(orderByCol);
      if (!StringUtil.isEmpty(sortDirection)) {
        sqlStatement.append(" ").append((sortDirection.equals("asc") 
            ? "asc" : "desc"));
      }
    }
    if (DEBUG) {
      debug("LIST SQL STATEMENT: " + sqlStatement.toString());
    }
    
    // Wire up the model
    BuilderInputs baseModInputs = baseModel.getBuilderInputs();
    // Without criteria no parameters are set, and list terms are never optional.
    if (whereClauseCriteria != null) {
      IXml parameters = createParamsFromWhereClause(builderCall, Constants.LIST, 
          whereClauseCriteria, whereClauseColMetaData, false);
      baseModInputs.setXml(INPUT_PREFIX + Constants.listParameters, parameters);
    }
    baseModInputs.setBoolean(INPUT_PREFIX + Constants.enableListRecords, true);
    baseModInputs.setString(INPUT_PREFIX + Constants.listOpName, listOpName);
    baseModInputs.setString(INPUT_PREFIX + Constants.listRecordsSql, sqlStatement.toString());
    baseModInputs.setString(INPUT_PREFIX + "ListTopElementName", nameFirstLetterCap + "RowSet");
    baseModInputs.setString(INPUT_PREFIX + "ListRowElementName", nameFirstLetterCap + "Row");

    return sqlStatement.toString();
  }
  
  /**
   * Creates and wires the search operation
   * @param builderCall
   * @param builderInputs
   * @param baseModel
   * @return the search SQL statement
   */
  private String createSearchOp(BuilderCall builderCall, BuilderInputs builderInputs, ImportedModel baseModel) {
    // get the columns to fetch, if specific columns were requested
    IXml returnedColsMetaData = getReturnedColumnsMetaData(Constants.SEARCH, builderInputs);

    // get the where clause data
    IXml whereClauseCriteria = builderInputs.getXml(Constants.SearchCriteria, null);
    validateCriteriaInput(builderCall, whereClauseCriteria);

    IXml whereClauseColMetaData = null;
    if (whereClauseCriteria != null) {
      // The same enableOptionalSearchTerms flag drives both the statement and the parameter list,
      // so both are built under one setting.
      whereClauseColMetaData = getWhereClauseColMetaData(allColsMetaData, whereClauseCriteria);
    }
    
    // calculate the sql statement
    StringBuffer sqlStatement = new StringBuffer(
      SqlUtilities.generateSelectStatement(
        allColsMetaData, returnedColsMetaData, whereClauseColMetaData, 
        enableOptionalSearchTerms, null, catName, schemaName, tableName));
    
    // finish the sql statement
    String orderByCol = builderInputs.getString(Constants.SearchOrderByColumn, null);
    String sortDirection = builderInputs.getString(Constants.SearchSortDirection, null);
    if (!StringUtil.isEmpty(orderByCol)) {
      sqlStatement.append(" ORDER BY ").append(orderByCol);
      if (!StringUtil.isEmpty(sortDirection)) {
        sqlStatement.append(" ").append((sortDirection.equals("asc") 
            ? "asc" : "desc"));
      }
    }
    if (DEBUG) {
      debug("SEARCH SQL STATEMENT: " + sqlStatement.toString());
    }
    
    // Wire up the model
    BuilderInputs baseModInputs = baseModel.getBuilderInputs();
    baseModInputs.setBoolean(INPUT_PREFIX + Constants.enableSearchRecords, true);
    if (whereClauseCriteria != null) {
      IXml parameters = createParamsFromWhereClause(builderCall, Constants.SEARCH, 
          whereClauseCriteria, whereClauseColMetaData, enableOptionalSearchTerms);
      // Every search parameter is made optional, whatever the column's nullability.
      addMinOccurs(parameters);
      baseModInputs.setXml(INPUT_PREFIX + Constants.searchParameters, parameters.cloneElement());
    }
    baseModInputs.setString(INPUT_PREFIX + Constants.searchOpName, searchOpName);
    baseModInputs.setString(INPUT_PREFIX + Constants.searchRecordsSql, sqlStatement.toString());
    baseModInputs.setString(INPUT_PREFIX + "SearchTopElementName", nameFirstLetterCap + "RowSet");
    baseModInputs.setString(INPUT_PREFIX + "SearchRowElementName", nameFirstLetterCap + "Row");

    return sqlStatement.toString();
  }
  
  private void addMinOccurs(IXml parameters) {
    Iterator paramIt = parameters.getChildren().iterator();
    // make every parameter optional
    while (paramIt.hasNext()) {
      IXml param = (IXml)paramIt.next();
      param.addChildWithText("minOccurs", "0");
    }
 
  }

  /**
   * @param opName
   * @param builderInputs
   * @return the metadata of the columns returned by the operation
   */
  private IXml getReturnedColumnsMetaData(String opName, BuilderInputs builderInputs) {
    // should we calculate columns for list? check to see if columns
    // for the list operation or if to take all
    boolean specifyRetColumns = builderInputs.getBoolean(Constants.SpecifyReturnedColumns, false);
    // Without SpecifyReturnedColumns every column is returned; otherwise only the columns ticked
    // for this operation are returned.
    IXml returnedColumnsMetaData  = null;
    if (specifyRetColumns) {
      IXml returnedColsXmlInput = builderInputs.getXml(Constants.ReturnedColumns, null);
      HashSet<String> colsInListOp = getColsForOp(opName, returnedColsXmlInput); 
      returnedColumnsMetaData = getColumnsXml(allColsMetaData, colsInListOp);
    }
    else {
      returnedColumnsMetaData = allColsMetaData;
    }
    return returnedColumnsMetaData;
  }
  
  /**
   * Creates the operation parameters from the where clause criteria.
   * @param whereClauseInput
   *        the xml result ot the where criteria custom editor
   * @param whereClauseColMetaData
   *        the columns we are searching for additional specs like
   *        type cast
   * @param builderCall
   * @return
   *        the parameters, never null
   */
  private IXml createParamsFromWhereClause(BuilderCall builderCall, String opName, 
      IXml whereClauseInput, IXml whereClauseColMetaData, boolean termsAreOptional) {
    IXml parameters = XmlUtil.create("Top");
    List where = whereClauseInput.getChildren();
    // Types are keyed by the exact COLUMN_NAME text from the metadata, while the lookup below uses
    // the criterion's Column text as typed. A difference in case finds nothing and falls back to
    // "Automatic". A DATA_TYPE that is not an integer makes Integer.valueOf throw
    // NumberFormatException.
    Map<String, String> columnNameToTypeMap = new HashMap<String, String> ();
    int position = 1;
    if (whereClauseColMetaData != null) {
      for (IXml columnDef : (List<IXml>)whereClauseColMetaData.getChildren()) {
        String columnName = columnDef.getText("COLUMN_NAME");
        String dataType = columnDef.getText("DATA_TYPE");
        columnNameToTypeMap.put(columnName, SqlUtilities.toJdbcType(Integer.valueOf(dataType)));
      }
    }

    // Entries with an empty column name are skipped without using up a position, so positions stay
    // contiguous.
    for (int i = 0; i < where.size(); i++) {
      IXml whereEntry = (IXml)where.get(i);
      String colName = whereEntry.getText("Column");
      String val = whereEntry.getText("Value");
      // ignore null column names
      if (!StringUtil.isEmpty(colName)) {
        // determine type cast (needed for search)
        String colType = columnNameToTypeMap.get(colName);
        if (colType == null) {
          colType = "Automatic";
        }
        
        addParameter(parameters, colName, colType, val, opName, position++);
        // With optional search terms every criterion gets two parameters at consecutive positions,
        // both with the same cast and value. For criteria on A and B, A takes positions 1 and 2
        // and B takes 3 and 4; without the flag, A is 1 and B is 2.
        if (termsAreOptional) {
          addParameter(parameters, colName, colType, val, opName, position++);
        }
      }
    }
    
    return parameters;
  }

  private void addParameter(IXml parameters, String colName, String colType, String val, String opName, int position) {
    //------------------------------------------------------------------
    // CREATE PARAMETER, used as an input to the data service operation
    //------------------------------------------------------------------
    IXml param = parameters.addChildElement("Parameter");
    param.addChildWithText("Position", Integer.toString(position));
    param.addChildWithText("Direction", "Input");
    param.addChildWithText("TypeCast", colType);
    
    if (!StringUtil.isEmpty(colName)) {
      // use the given value unless the column is to be an operation input
      if (!StringUtil.isEmpty(val) && (!val.equalsIgnoreCase(Constants.MAKE_INPUT_TO_SVC_OP))) { 
        param.addChildWithText("ValueSetCastMethod", val);
      }
      else {
        // An empty value, or the make-input marker, binds to a variable such as
        // ${Variables/orderSearchInputs/CITY}; any other value is used as given.
        String varName = "${Variables/" + this.name + opName + "Inputs/" + colName + "}";
        param.addChildWithText("ValueSetCastMethod",varName);
      }
    }
    
  }
  
  /**
   * Returns a metacolumn from allTableColsMetaData for all elements in criteriaInput
   * @param allTableColsMetaData
   * @param criteriaInput
   * @return the matching columns with their operator, or null if criteriaInput is null
   */
  private IXml getWhereClauseColMetaData(IXml allTableColsMetaData, IXml criteriaInput) {
    if (criteriaInput != null) {
      IXml retVal = XmlUtil.create("Top");
      // Criteria rows are read from a Top child element. Each metadata column matching a criterion
      // adds its own row, carrying that criterion's operator.
      Iterator<IXml> listCritIt = criteriaInput.findElement(Constants.TOP).getChildren().iterator();
      while (listCritIt.hasNext()) {
        IXml xml = listCritIt.next();
        String colName = xml.getText("Column");
        String operator = xml.getText("Operator");
        
        Iterator allColIt = allTableColsMetaData.getChildren().iterator();
        while (allColIt.hasNext()) {
          IXml allColRow = (IXml)allColIt.next();
          if (allColRow.getText("COLUMN_NAME").equalsIgnoreCase(colName)) {
            IXml newRow = allColRow.cloneElement();
            newRow.addChildWithText("OPERATOR", operator);
            retVal.addChildElement(newRow);
          }
        }
      }
      return retVal;
    }
    return null;
  }
  /**
   * Returns column metadata for cols found in the Set
   * @param allTableColsMetaData All columns and their metadata
   * @param colsInListOp         only metadata for columns found in set
   * @return the metadata of the selected columns
   */
  private IXml getColumnsXml(IXml allTableColsMetaData, HashSet colsInListOp) {
    IXml retVal = XmlUtil.create("Top");
    Iterator<IXml> childIt = allTableColsMetaData.getChildren().iterator();
    while (childIt.hasNext()) {
      IXml col = childIt.next();
      // This set lookup is case-sensitive, unlike the equalsIgnoreCase matching used for key and
      // criteria columns. A returned column must be named exactly as in the metadata.
      if (colsInListOp.contains(col.getText("COLUMN_NAME"))) {
        IXml cloneElement = col.cloneElement();
        retVal.addChildElement(cloneElement);
      }
    }
    return retVal;
  }

  /**
   * Gets the columns that are used in opName, such as doing a list
   * @param opName
   * @param returnedColsXml
   * @return the names of the columns used by the operation
   */
  private HashSet<String> getColsForOp(String opName, IXml returnedColsXml) {
    HashSet<String> cols = new HashSet<String>();
    // Each entry names a column and has one element per operation, such as List or Search, whose
    // text "true" in any case selects that column.
    Iterator<IXml> entryIt = returnedColsXml.findElement(Constants.TOP).getChildren().iterator();
    while (entryIt.hasNext()) {
      IXml entry = entryIt.next();
      String column = entry.getText("Column");
      // a column is part of the operation only if the operation
      // is checked for that column
      if (entry.getText(opName).equalsIgnoreCase("true")) {
        cols.add(column);
      }
    }
    return cols;
  }

  private boolean isDesignTime() {
    // Anything not running on the server counts as design time.
    return (!BSConfig.isRunningOnServer() ? true : false);
  }
  

   /**
   * Constants. Some of them match exactly inputs defined on the
   * prefixed base model.
   */
  public interface Constants {
    /**
     * Names used with INPUT_PREFIX must equal base model input names; for example, enableCore
     * becomes portletbase_sql_crud_enableCore.
     */
    String Name = "Name";
    String ServiceName = "ServiceName";
    String EntityName = "EntityName";
    String KeyField = "KeyField";
    String SpecifyReturnedColumns = "SpecifyReturnedColumns";
    String OperationsToCreate = "OperationsToCreate";
    String SchemaPattern = "SchemaPattern";
    String AddTestingSupport = "AddTestingSupport";
    String LogSqlStatements = "LogSqlStatements";
    String SchemaName = "SchemaName";
    String ListSql = "ListSql";
    String SearchSql = "SearchSql";
    String CreateSql = "CreateSql";
    String RetrieveSql = "RetrieveSql";
    String UpdateSql = "UpdateSql";
    String DeleteSql = "DeleteSql";
    String DataService = "DataService";
    String AddOpsToExistingSvcDef = "AddOpsToExistingSvcDef";
    String PublicService = "PublicService";

    // op criteria
    String ListOrderByColumn = "ListOrderByColumn";
    String ListSortDirection = "ListSortDirection";
    String SearchOrderByColumn = "SearchOrderByColumn";
    String SearchSortDirection = "SearchSortDirection";

    // model settings
    String sqlDataSourceName = "SqlDataSource";

    // models's inputs
    String enableCore = "enableCore";
    String enableCreateRecord = "enableCreateRecord";
    String enableRetrieveRecord = "enableRetrieveRecord";
    String enableUpdateRecord = "enableUpdateRecord";
    String enableDeleteRecord = "enableDeleteRecord";
    String enableSearchRecords = "enableSearchRecords";
    String enableListRecords = "enableListRecords";
    String enablePaging = "EnablePaging";

    String createOpName = "createOpName";
    String retrieveOpName = "retrieveOpName";
    String updateOpName = "updateOpName";
    String deleteOpName = "deleteOpName";
    String listOpName = "listOpName";
    String searchOpName = "searchOpName";

    String createRecordSql = "createRecordSql";
    String retrieveRecordAltSql = "retrieveRecordAltSql";
    String retrieveRecordSql = "retrieveRecordSql";
    String updateRecordSql = "updateRecordSql";
    String deleteRecordSql = "deleteRecordSql";
    String listRecordsSql = "listRecordsSql";
    String searchRecordsSql = "searchRecordsSql";

    String createParameters = "createParameters";
    String updateParameters = "updateParameters";
    String listParameters = "listParameters";
    String searchParameters = "searchParameters";

    // user inputs
    String ListCriteria = "ListCriteria";
    String SearchCriteria = "SearchCriteria";
    String ReturnedColumns = "ReturnedColumns";

    // key to identify operation
    String OP_LIST_SQL = "LISTSQL";
    String OP_SRCH_SQL = "SEARCHSQL";
    String OP_RETRVE = "RETRIEVE";
    String OP_CREATE_SQL = "CREATESQL";
    String OP_CREATE_PARAM = "CREATESQLPARAM";
    String OP_UPDATE_SQL = "UPDATESQL";
    String OP_UPDATE_PARAM = "UPDATESQLPARAM";
    String OP_DELETE_SQL = "DELETESQL";

    // other
    String SQL_STAT_ELEMENT_NAME = "SqlStatement";
    String TOP = "Top";
    String COLON = ":";
    String MAKE_INPUT_TO_SVC_OP = "(Make input to service operation)";

    // web service ops element names
    String RECORD = "Record";
    String RECORDS = "Records";
    String SEARCH = "Search";
    String LIST = "List";
    String RETRIEVE = "Retrieve";
    String INSERT = "Insert";
    String UPDATE = "Update";
    String DELETE = "Delete";
    
    String MaintainState = "maintainState";
  }
  
}
