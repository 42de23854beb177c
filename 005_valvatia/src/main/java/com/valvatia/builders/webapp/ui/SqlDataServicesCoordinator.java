/*
 * Drives the designer inputs of a SQL data services builder, filling choice lists from database
 * metadata and showing or hiding inputs to match the user's selections. initializeInputs must run
 * first, since it looks up every input handle into defs; processInputChange and all the helpers
 * read those handles. The column names fetched for the chosen entity are kept in columnNames and
 * shared by the key, criteria, returned-column and order-by helpers. Primary-key lookups are
 * cached on the builder call under the builder name plus "KeyList", so a reopened builder can
 * restore its key choices without asking the server again.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.SqlDataServicesBuilder;
import com.valvatia.builders.webapp.methods.SqlDbMetaDataService;
import com.valvatia.builders.webapp.methods.SqlUtilities;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.Method;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SqlDataServicesCoordinator extends WebAppBaseCoordinator{
  /**
   * Name checked against the web app's methods and action lists to decide the default for
   * AddTestingSupport.
   */
  private static String MAIN_METHOD_NAME = "main";
  
  /**
   * Holds the input handles, all null until initializeInputs assigns them.
   */
  InputDefinitions defs = new InputDefinitions();

  /**
   * Stays null until restored from the cache or reloaded from the server; while null,
   * setReturnedColumns does nothing and toCSL turns it into an empty string.
   */
  private List<String> columnNames = null;
  /**
   * Always returns null. Previously saved metadata is restored only for an existing builder call;
   * visibility is then set up for both new and existing calls, and the data service list is loaded
   * last.
   */
  public String initializeInputs(boolean isNewBuilderCall) {
    defs.name = context.findInputDefinition("Name");
    defs.SqlDataSource = context.findInputDefinition("SqlDataSource");
    defs.EntityName = context.findInputDefinition("EntityName");
    defs.KeyField = context.findInputDefinition("KeyField");
    defs.OperationsToCreate = context.findInputDefinition("OperationsToCreate");
    defs.SpecifyReturnedColumns = context.findInputDefinition("SpecifyReturnedColumns");
    defs.ReturnedColumns = context.findInputDefinition("ReturnedColumns");
    defs.ListCriteria = context.findInputDefinition("ListCriteria");
    defs.SearchCriteria = context.findInputDefinition("SearchCriteria");
    defs.AddOpsToExistingSvcDef = context.findInputDefinition("AddOpsToExistingSvcDef");
    defs.DataService = context.findInputDefinition("DataService");
    defs.PublicService = context.findInputDefinition("PublicService");
    defs.AddTestingSupport = context.findInputDefinition("AddTestingSupport");
    defs.ListOrderByColumn = context.findInputDefinition("ListOrderByColumn");
    defs.ListSortDirection = context.findInputDefinition("ListSortDirection");
    defs.SearchOrderByColumn = context.findInputDefinition("SearchOrderByColumn");
    defs.SearchSortDirection = context.findInputDefinition("SearchSortDirection");

    // sql text areas
    defs.ListSql = context.findInputDefinition("ListSql");
    defs.SearchSql = context.findInputDefinition("SearchSql");
    defs.CreateSql = context.findInputDefinition("CreateSql");
    defs.RetrieveSql = context.findInputDefinition("RetrieveSql");
    defs.UpdateSql = context.findInputDefinition("UpdateSql");
    defs.DeleteSql = context.findInputDefinition("DeleteSql");

    // restore previously chosen info (eg: meta data info, etc)
    if (!isNewBuilderCall){
      // Must run first, because restoreKeyFieldChoices falls back to columnNames and the criteria
      // and order-by helpers read it.
      restoreColumnNames();
      restoreKeyFieldChoices();
      setCriteriaFields();
      setOrderByColumns();
    }
    
    // at least initialize the fields for display
    processInputChange(defs.OperationsToCreate);
    processInputChange(defs.SpecifyReturnedColumns);
    processInputChange(defs.AddOpsToExistingSvcDef);
    
    if(isNewBuilderCall){
      Method mainMethod = getWebApp().getMethod(MAIN_METHOD_NAME);
      ActionList actionList = getWebApp().getActionList(MAIN_METHOD_NAME);
      // For example, a new call in a web app that already has a "main" method gets false; with
      // neither a method nor an action list, it gets true.
      defs.AddTestingSupport.setBoolean((mainMethod == null && actionList == null)); // enabled only if there is no main method or action list yet
    }else if(StringUtil.isEmpty(defs.PublicService.getString())){
      defs.PublicService.setBoolean(true); // re-default when empty
    }
    
    // Rebuilt on every initialization, so service definitions added since the builder was last
    // opened show up as choices.
    loadDataServices();
    
    return null;
  }

  /**
   * The cache key is derived from the builder's inputs; if nothing is cached, columnNames keeps
   * its current value.
   */
  private void restoreColumnNames(){
    String key = SqlDataServicesBuilder.getMetaDataCacheKey(context.getBuilderCall().getBuilderInputs());
    IXml cachedCols = context.getBuilderCall().getCacheData(key);
    if (cachedCols != null){
      columnNames = getColumnsAsList(cachedCols);
    }
  }
  
  /**
   * Prefers the cached primary keys; otherwise all known columns become key choices; with neither,
   * the KeyField choices are left as they were.
   */
  private void restoreKeyFieldChoices(){
    IXml cachedKeyList = context.getBuilderCall().getCacheData(defs.name.getString() + "KeyList");
    if(cachedKeyList != null){
      List<String> keyList = getColumnsAsList(cachedKeyList);
      defs.KeyField.setArgument("listData", toCSL(keyList));
    }else if(columnNames != null){
      defs.KeyField.setArgument("listData", toCSL(columnNames));
    }
  }  

  /**
   * Only data services whose "Type" property equals "Service Definition" are offered. The first
   * one is selected only when no name was set before, so an earlier choice is kept even if it is
   * no longer in the list.
   */
  private void loadDataServices(){
    List<String> list = new ArrayList<String>();
    Iterator<DataService> i = getWebApp().getDataServices();
    while(i.hasNext()){
      DataService ds = i.next();
      String serviceTypeProp = (String)ds.getProperty("Type");
      if("Service Definition".equals(serviceTypeProp)){
        list.add(ds.getName());
      }
    }
    defs.DataService.setArgument("listDataObject", list);
    
    String prevDataServiceName = defs.DataService.getString();
    if(StringUtil.isEmpty(prevDataServiceName)){
      if(list.size() > 0){
        defs.DataService.setString(list.get(0));
      }
    }
    
  }

  /**
   * Inputs are matched by name, and true is returned only for the four inputs handled here. On an
   * entity change the columns are fetched first, because every later step in that branch reads
   * columnNames.
   */
  public boolean processInputChange(DynamicBuilderInputDefinition changed) {
    boolean inputChanged = false;
    if(changed.getName().equals(defs.EntityName.getName())){
      reloadColumnMetaDataFromServer(); // gets fields/columns from server and sets them 
      setKeyFieldChoices(); // fetches the real primary keys for entity and sets as choices for key 
      setCriteriaFields();
      setReturnedColumns();
      setOrderByColumns();
      inputChanged = true;
    }else if(changed.getName().equals(defs.SpecifyReturnedColumns.getName())){
      // Any text other than "true" (ignoring case), including null, hides the returned-columns
      // table.
      defs.ReturnedColumns.setVisible( Boolean.parseBoolean( defs.SpecifyReturnedColumns.getString()) );
      inputChanged = true;
    }else if(changed.getName().equals(defs.AddOpsToExistingSvcDef.getName())){
      // Adding to an existing service definition shows its picker and hides the options that only
      // apply to a new service.
      boolean addOpsToExistingSvcDef = defs.AddOpsToExistingSvcDef.getBoolean();
      defs.DataService.setVisible(addOpsToExistingSvcDef);
      defs.PublicService.setVisible(!addOpsToExistingSvcDef);
      defs.AddTestingSupport.setVisible(!addOpsToExistingSvcDef);
      inputChanged = true;
    }else if(changed.getName().equals(defs.OperationsToCreate.getName())){
      // The List and Search child texts of the operations XML decide whether each group's ordering
      // and criteria inputs are shown.
      IXml operations = changed.getXml();
      boolean listEnabled = Boolean.parseBoolean( operations.getText("List") );
      boolean searchEnabled = Boolean.parseBoolean( operations.getText("Search") );
      defs.ListOrderByColumn.setVisible( listEnabled );
      defs.ListSortDirection.setVisible( listEnabled );
      defs.ListCriteria.setVisible( listEnabled );
      defs.SearchOrderByColumn.setVisible( searchEnabled );
      defs.SearchSortDirection.setVisible( searchEnabled );
      defs.SearchCriteria.setVisible( searchEnabled );
      inputChanged = true;
    }
        
    return inputChanged;
  }
  
  /**
   * Builds one Entry per column with List, Search and Retrieve all "true"; for columns ID and NAME
   * that gives two entries. It replaces any earlier per-column selection.
   */
  private void setReturnedColumns(){
    if (columnNames == null){
      return;
    }
    IXml retColumns = XmlUtil.create("Top");
    Iterator colIt = columnNames.iterator();
    while(colIt.hasNext()){
      IXml entry = retColumns.addChildElement("Entry");
      String col = (String)colIt.next();
      entry.addChildWithText("Column", col);
      entry.addChildWithText("List", "true");
      entry.addChildWithText("Search", "true");
      entry.addChildWithText("Retrieve", "true");
    }
    defs.ReturnedColumns.setXml(retColumns);
  }

  /**
   * Both order-by pickers get the same comma-separated column list; a null list gives an empty
   * one.
   */
  private void setOrderByColumns(){
    defs.ListOrderByColumn.setArgument("listData", toCSL(columnNames));
    defs.SearchOrderByColumn.setArgument("listData", toCSL(columnNames));
  }
  
  /**
   * The same editors XML is stored on both the search and the list criteria, so the two share
   * their column choices. The code expects the "cellEditors" argument to have a first child
   * containing an "Argument" element.
   */
  private void setCriteriaFields(){
    // puts the column names into the first cell editor's argument
    IXml editors = (IXml)defs.SearchCriteria.getArguments().get("cellEditors");
    IXml editor = editors.getFirstChildElement();
    IXml editorArg = editor.findElement("Argument");
    editorArg.setText(toCSL(columnNames));
    defs.SearchCriteria.setArgument("cellEditors", editors);
    defs.ListCriteria.setArgument("cellEditors", editors);
  }
  
  public void terminate() {
  }

  /**
   * Reads the COLUMN_NAME text of each child in order; a null argument yields an empty list, so
   * callers never get null back.
   */
  private List<String> getColumnsAsList(IXml keys) {
    ArrayList<String> keyList = new ArrayList<String>();
    if(keys != null){
      Iterator<IXml> keyIt = keys.getChildren().iterator();
      while(keyIt.hasNext()){
        IXml key = keyIt.next();
        keyList.add(key.getText("COLUMN_NAME"));
      }
    }
    return keyList;
  }
  
  /**
   * The cached key list is cleared before the lookup, so a stale list from a previous entity
   * cannot be restored later. Returns true whenever a data source and entity name are present,
   * whichever branch runs.
   */
  protected boolean setKeyFieldChoices() {
    boolean retVal = false;

    String dataSourceName = defs.SqlDataSource.getString();
    String qualifiedTableName = StringUtil.normalize(defs.EntityName.getString() );  
    IXml dsInputs = SqlUtilities.getDataSourceInputs(defs.SqlDataSource.getString());

    // need to insure that if the user changes the Entity that it blows
    // away the old cached data
    context.getBuilderCall().clearCacheData(defs.name.getString() + "KeyList");
    
    if ( dataSourceName != null && qualifiedTableName != null ) { 
      String tableName = SqlUtilities.getEntityName(qualifiedTableName);
      String schemaName =  SqlUtilities.getSchemaName(qualifiedTableName);

      SqlDbMetaDataService service = SqlDbMetaDataService.getPrimaryKeysServiceInstance();
      IXml keys = SqlUtilities.fetchMetaDataFromServer(service, dsInputs, null, schemaName, tableName);
      List<String> keyList = getColumnsAsList(keys);
  
      // if no key fields found on server then
      // we'll take all fields... 
      if(keyList == null || keyList.size() <= 0){
        // If the current key is still a column, it is kept; otherwise the first column is chosen.
        // For example, with columns ID and NAME and a current key CODE, the choices become
        // "ID,NAME" and ID is selected. This relies on columnNames having been loaded just before.
        String currentKeyColumn = defs.KeyField.getString();
        boolean resetSelection = !columnNames.contains(currentKeyColumn);
        if(resetSelection){
          defs.KeyField.setString(null); // shouldn't need to clear it, but do to be safe
        }
        defs.KeyField.setArgument("listData", toCSL(columnNames));
        if(resetSelection && !columnNames.isEmpty()){
          defs.KeyField.setString(columnNames.get(0));
        }
        retVal = true;
      }else{
        // save and set the key list..
        context.getBuilderCall().setCacheData(defs.name.getString() + "KeyList", keys);
        defs.KeyField.setString(null); // required to clear old (or it won't think new one is valid)
        defs.KeyField.setArgument("listData", toCSL(keyList));
        // The first primary key returned by the server becomes the selection; the keys were cached
        // above under the key that restoreKeyFieldChoices reads.
        defs.KeyField.setString(keyList.get(0));
        retVal = true;
      }
    }

    return retVal;
  }

  /**
   * Replaces columnNames with the columns the server reports for the schema and table parsed from
   * the entity name; a null result becomes an empty list.
   */
  private void reloadColumnMetaDataFromServer(){
    IXml dsInputs = SqlUtilities.getDataSourceInputs(defs.SqlDataSource.getString());
    String qualifiedTableName = StringUtil.normalize(defs.EntityName.getString());
    String tableName = SqlUtilities.getEntityName(qualifiedTableName);
    String schemaName =  SqlUtilities.getSchemaName(qualifiedTableName);
    SqlDbMetaDataService colsSvc = SqlDbMetaDataService.getTableColumnsServiceInstance();
    IXml columnsMetaData = SqlUtilities.fetchMetaDataFromServer(colsSvc, dsInputs, null, schemaName, tableName);
    columnNames = getColumnsAsList(columnsMetaData);
  }
  
  /**
   * A comma goes after an element only if another one follows, so ["ID","NAME"] gives "ID,NAME"
   * with no trailing comma; a null or empty list gives "".
   */
  public static String toCSL(List<String> list) {
    StringBuffer buffer = new StringBuffer();
    if (list != null) {
      for (Iterator i = list.iterator(); i.hasNext();) {
        buffer.append(i.next().toString())
              .append(i.hasNext() ? "," : "");
      }
    }
    return buffer.toString();
  }

  /**
   * Plain holder for the input handles; each field is filled by looking up an input of the same
   * name, except name, which comes from "Name".
   */
  static class InputDefinitions{
    DynamicBuilderInputDefinition name;
    DynamicBuilderInputDefinition SqlDataSource;
    DynamicBuilderInputDefinition EntityName;
    DynamicBuilderInputDefinition KeyField;
    DynamicBuilderInputDefinition OperationsToCreate;
    DynamicBuilderInputDefinition SearchCriteria;
    DynamicBuilderInputDefinition ListCriteria;
    DynamicBuilderInputDefinition ReturnedColumns;
    DynamicBuilderInputDefinition SpecifyReturnedColumns;
    DynamicBuilderInputDefinition AddOpsToExistingSvcDef;
    DynamicBuilderInputDefinition DataService;
    DynamicBuilderInputDefinition PublicService;
    DynamicBuilderInputDefinition AddTestingSupport;
    DynamicBuilderInputDefinition ListOrderByColumn;
    DynamicBuilderInputDefinition ListSortDirection;
    DynamicBuilderInputDefinition SearchOrderByColumn;
    DynamicBuilderInputDefinition SearchSortDirection;

    DynamicBuilderInputDefinition ListSql;
    DynamicBuilderInputDefinition SearchSql;
    DynamicBuilderInputDefinition CreateSql;
    DynamicBuilderInputDefinition RetrieveSql;
    DynamicBuilderInputDefinition UpdateSql;
    DynamicBuilderInputDefinition DeleteSql;

  }
}
