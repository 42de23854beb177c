/*
 * Typed wrapper over the generic builder-input store for the builder definition named by
 * BuilderDefId. Each getter reads one named entry from the inherited builderInputs, passing null
 * as the fallback for String and IXml inputs and false for boolean ones. Each setter writes back
 * through the matching inherited setStringInput, setXmlInput or setBooleanInput. The constructor
 * binds the wrapper to its parent call and generation context, and initializeBuilderInputs seeds
 * defaults for operations, sort directions and flags. Every key string comes from the nested
 * BuilderStaticValues interface, so changing a key there changes what its getter and setter both
 * read and write.
 */
package com.valvatia.builders.webapp.api;

public class SqlDataServices extends com.valvatia.builders.BaseBuilderAPI
{
  /**
   * Like every String and IXml getter in this class, an input that is not set comes back as null,
   * so callers must check before use.
   */
  public String getName()
  {
    return builderInputs.getString(BuilderStaticValues.Name, null);
  }
  public void setName(String val)
  {
    setStringInput(BuilderStaticValues.Name, val);
  }
  public String getSqlDataSource()
  {
    return builderInputs.getString(BuilderStaticValues.SqlDataSource, null);
  }
  public void setSqlDataSource(String val)
  {
    setStringInput(BuilderStaticValues.SqlDataSource, val);
  }
  public String getKeyField()
  {
    return builderInputs.getString(BuilderStaticValues.KeyField, null);
  }
  public void setKeyField(String val)
  {
    setStringInput(BuilderStaticValues.KeyField, val);
  }
  /**
   * The XML has one child element per operation, named as in the OTCVAL_ constants, whose text is
   * true or false; initializeBuilderInputs shows the default shape.
   */
  public com.valvatia.util.IXml getOperationsToCreate()
  {
    return builderInputs.getXml(BuilderStaticValues.OperationsToCreate, null);
  }
  public void setOperationsToCreate(com.valvatia.util.IXml val)
  {
    setXmlInput(BuilderStaticValues.OperationsToCreate, val);
  }
  /**
   * Boolean inputs fall back to false when unset. Several flags get true from
   * initializeBuilderInputs, so a wrapper that was never initialized reads them as false instead.
   */
  public boolean getSpecifyReturnedColumns()
  {
    return builderInputs.getBoolean(BuilderStaticValues.SpecifyReturnedColumns, false);
  }
  public void setSpecifyReturnedColumns(boolean val)
  {
    setBooleanInput(BuilderStaticValues.SpecifyReturnedColumns, val);
  }
  public com.valvatia.util.IXml getReturnedColumns()
  {
    return builderInputs.getXml(BuilderStaticValues.ReturnedColumns, null);
  }
  public void setReturnedColumns(com.valvatia.util.IXml val)
  {
    setXmlInput(BuilderStaticValues.ReturnedColumns, val);
  }
  public String getListOrderByColumn()
  {
    return builderInputs.getString(BuilderStaticValues.ListOrderByColumn, null);
  }
  public void setListOrderByColumn(String val)
  {
    setStringInput(BuilderStaticValues.ListOrderByColumn, val);
  }
  /**
   * Expected values are the LSDVAL_ constants, asc or desc.
   */
  public String getListSortDirection()
  {
    return builderInputs.getString(BuilderStaticValues.ListSortDirection, null);
  }
  public void setListSortDirection(String val)
  {
    setStringInput(BuilderStaticValues.ListSortDirection, val);
  }
  /**
   * Criteria XML uses the LCVAL_ names for its Column, Operator and Value parts, with "=" or LIKE
   * as the operator choices.
   */
  public com.valvatia.util.IXml getListCriteria()
  {
    return builderInputs.getXml(BuilderStaticValues.ListCriteria, null);
  }
  public void setListCriteria(com.valvatia.util.IXml val)
  {
    setXmlInput(BuilderStaticValues.ListCriteria, val);
  }
  public String getSearchOrderByColumn()
  {
    return builderInputs.getString(BuilderStaticValues.SearchOrderByColumn, null);
  }
  public void setSearchOrderByColumn(String val)
  {
    setStringInput(BuilderStaticValues.SearchOrderByColumn, val);
  }
  /**
   * Expected values are the SSDVAL_ constants, asc or desc, mirroring the list sort direction.
   */
  public String getSearchSortDirection()
  {
    return builderInputs.getString(BuilderStaticValues.SearchSortDirection, null);
  }
  public void setSearchSortDirection(String val)
  {
    setStringInput(BuilderStaticValues.SearchSortDirection, val);
  }
  public com.valvatia.util.IXml getSearchCriteria()
  {
    return builderInputs.getXml(BuilderStaticValues.SearchCriteria, null);
  }
  public void setSearchCriteria(com.valvatia.util.IXml val)
  {
    setXmlInput(BuilderStaticValues.SearchCriteria, val);
  }
  public boolean getAddOpsToExistingSvcDef()
  {
    return builderInputs.getBoolean(BuilderStaticValues.AddOpsToExistingSvcDef, false);
  }
  public void setAddOpsToExistingSvcDef(boolean val)
  {
    setBooleanInput(BuilderStaticValues.AddOpsToExistingSvcDef, val);
  }
  public String getDataService()
  {
    return builderInputs.getString(BuilderStaticValues.DataService, null);
  }
  public void setDataService(String val)
  {
    setStringInput(BuilderStaticValues.DataService, val);
  }
  public boolean getPublicService()
  {
    return builderInputs.getBoolean(BuilderStaticValues.PublicService, false);
  }
  public void setPublicService(boolean val)
  {
    setBooleanInput(BuilderStaticValues.PublicService, val);
  }
  public boolean getAddTestingSupport()
  {
    return builderInputs.getBoolean(BuilderStaticValues.AddTestingSupport, false);
  }
  public void setAddTestingSupport(boolean val)
  {
    setBooleanInput(BuilderStaticValues.AddTestingSupport, val);
  }
  public boolean getLogSqlStatements()
  {
    return builderInputs.getBoolean(BuilderStaticValues.LogSqlStatements, false);
  }
  public void setLogSqlStatements(boolean val)
  {
    setBooleanInput(BuilderStaticValues.LogSqlStatements, val);
  }
  public String getSchemaName()
  {
    return builderInputs.getString(BuilderStaticValues.SchemaName, null);
  }
  public void setSchemaName(String val)
  {
    setStringInput(BuilderStaticValues.SchemaName, val);
  }
  public boolean getEnablePaging()
  {
    return builderInputs.getBoolean(BuilderStaticValues.EnablePaging, false);
  }
  public void setEnablePaging(boolean val)
  {
    setBooleanInput(BuilderStaticValues.EnablePaging, val);
  }

  /**
   * BuilderDefId tells the base class which builder definition these inputs belong to. The empty
   * requiredNames array declares no input as required.
   */
  public SqlDataServices(com.valvatia.generation.BuilderCall parentBuilder, com.valvatia.generation.GenContext context)
  {
    super(parentBuilder, context, com.valvatia.builders.webapp.api.SqlDataServices.BuilderStaticValues.BuilderDefId);
    String[] requiredNames =
    {
    };
    setRequiredInputNames(requiredNames);
  }

  /**
   * Writes defaults through the public setters, so it overwrites any value already held under
   * these keys.
   */
  public void initializeBuilderInputs()
  {
  
    try
    {
      // Default operation set: List, Create, Retrieve, Update and Delete are true, and Search is
      // false.
      setOperationsToCreate(com.valvatia.util.XmlUtil.parseXml("<data><List>true</List>\n<Search>false</Search>\n<Create>true</Create>\n<Retrieve>true</Retrieve>\n<Update>true</Update>\n<Delete>true</Delete>\n</data>"));
    } catch (java.io.IOException ioe) { ioe.printStackTrace(); } // YOU SHOULD HANDLE THE EXCEPTION
    // Both sort directions default to ascending, matching LSDVAL_asc and SSDVAL_asc.
    setListSortDirection("asc");
    setSearchSortDirection("asc");
    // AddOpsToExistingSvcDef is written explicitly as false. LogSqlStatements and
    // SpecifyReturnedColumns are not written, so they read as their false fallback.
    setAddOpsToExistingSvcDef(false);
    setPublicService(true);
    setAddTestingSupport(true);
    setEnablePaging(true);
  }

  /**
   * Input key strings, plus allowed values or XML element names for some inputs. These use
   * prefixes built from the input they serve, e.g. OTCVAL_ for OperationsToCreate, RCVAL_ for
   * ReturnedColumns and LCVAL_ for ListCriteria.
   */
  public interface BuilderStaticValues
  {
    /**
     * Identifier passed to the base constructor.
     */
    String BuilderDefId = "com.valvatia.builders.webapp.SqlDataServicesBuilder";
    String Name = "Name";
    String FetchDataSourceNames = "FetchDataSourceNames";
    String SqlDataSource = "SqlDataSource";
    /**
     * Takes one of the two ETTFVAL_ values, Tables or StoredProcedures.
     */
    String EntityTypeToFetch = "EntityTypeToFetch";
    String ETTFVAL_Tables = "Tables";
    String ETTFVAL_StoredProcedures = "StoredProcedures";
    String EntityPattern = "EntityPattern";
    String FetchEntityNames = "FetchEntityNames";
    String EntityName = "EntityName";
    String NameLabels = "NameLabels";
    String NameValues = "NameValues";
    String SqlDataSourceValues = "SqlDataSourceValues";
    String KeyField = "KeyField";
    String OperationsToCreate = "OperationsToCreate";
    String OTCVAL_List = "List";
    String OTCVAL_Search = "Search";
    String OTCVAL_Create = "Create";
    String OTCVAL_Retrieve = "Retrieve";
    String OTCVAL_Update = "Update";
    String OTCVAL_Delete = "Delete";
    String SpecifyReturnedColumns = "SpecifyReturnedColumns";
    String ReturnedColumns = "ReturnedColumns";
    String RCVAL_Column = "Column";
    String RCVAL_List = "List";
    String RCVAL_Search = "Search";
    String RCVAL_Retrieve = "Retrieve";
    String ListOrderByColumn = "ListOrderByColumn";
    String ListSortDirection = "ListSortDirection";
    String LSDVAL_asc = "asc";
    String LSDVAL_desc = "desc";
    String ListCriteria = "ListCriteria";
    String LCVAL_Column = "Column";
    String LCVAL_Operator = "Operator";
    String LCVAL_Value = "Value";
    String LCVAL_Operator_ = "=";
    String LCVAL_Operator_LIKE = "LIKE";
    String LCVAL_Value_Makeinputtoserviceoperation = "(Make input to service operation)";
    String SearchOrderByColumn = "SearchOrderByColumn";
    String SearchSortDirection = "SearchSortDirection";
    String SSDVAL_asc = "asc";
    String SSDVAL_desc = "desc";
    String SearchCriteria = "SearchCriteria";
    String SCVAL_Column = "Column";
    String SCVAL_Operator = "Operator";
    String SCVAL_Value = "Value";
    String SCVAL_Operator_ = "=";
    String SCVAL_Operator_LIKE = "LIKE";
    String SCVAL_Value_Makeinputtoserviceoperation = "(Make input to service operation)";
    String AddOpsToExistingSvcDef = "AddOpsToExistingSvcDef";
    String DataService = "DataService";
    String PublicService = "PublicService";
    String AddTestingSupport = "AddTestingSupport";
    String LogSqlStatements = "LogSqlStatements";
    /**
     * SQL keys, one for each of the six OTCVAL_ operations. This class exposes no getter or setter
     * for them.
     */
    String ListSql = "ListSql";
    String SearchSql = "SearchSql";
    String CreateSql = "CreateSql";
    String RetrieveSql = "RetrieveSql";
    String UpdateSql = "UpdateSql";
    String DeleteSql = "DeleteSql";
    String SchemaName = "SchemaName";
    String EnablePaging = "EnablePaging";
  }
}
