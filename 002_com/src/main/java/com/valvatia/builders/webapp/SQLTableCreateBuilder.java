/*
 * Makes sure a SQL table exists, creating it on request, and then generates a data service over
 * it. At design time, the existence check and the create step go through metadata service calls
 * that return XML. Otherwise they go through a SqlTableUtil instance that is configured and then
 * queried. When creation is requested together with a generated primary key,
 * createPrimaryKeyColumn picks an unused key name and adds a definition for it to the column list
 * before the create step. If the table then counts as existing, a SqlDataServices builder is
 * invoked with list, create, retrieve, update and delete operations enabled.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.SqlDataServices;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.SqlDbMetaDataService;
import com.valvatia.builders.webapp.methods.SqlTableUtil;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SQLTableCreateBuilder implements WebAppBuilder {
   
    /**
     * Here we implement the builder call functions: we create the SQL Table
     * if it is missing and creation is requested, and then call the
     * DataServices builder to create the basic data service, passing on the
     * testing-support and paging flags.
     */
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
    {
    	
        String dataServiceName = builderInputs.getString("Name", (String)null);
        String dataSource = builderInputs.getString("SqlDataSource", (String)null);
        String tableName = builderInputs.getString("TableName", (String)null);
        boolean createPrimaryKeyColumn = builderInputs.getBoolean("CreatePrimaryKeyColumn", false);
        String primaryKeyName = builderInputs.getString("PrimaryKeyColumn", (String)null);
        String sampleDataVariable = builderInputs.getString("SampleData", (String)null);
        IXml columnDefinitions = builderInputs.getXml("TableColumns", (IXml)null);
        String defaultDateFormat = builderInputs.getString("DefaultDateFormat", (String)null);
        String maxStringSize = builderInputs.getString("MaxStringSize",(String)null);
        boolean testing = builderInputs.getBoolean("EnableTestingSupport", false);
        boolean paging = builderInputs.getBoolean("EnablePaging", false);
        boolean createTableIfNeeded = builderInputs.getBoolean("CreateIfNeeded", false);
        
        // The table and key names are upper-cased once here, so the existence check, the create
        // step and fixup all see the same form, e.g. "orders" becomes "ORDERS".
        if (!StringUtil.isEmpty(tableName))
            tableName = tableName.toUpperCase();
        if (!StringUtil.isEmpty(primaryKeyName))
            primaryKeyName = primaryKeyName.toUpperCase();

        // Starts as true and becomes false only when a check or create step below reports
        // otherwise.
        boolean tableExists = true; 

        // The design-time path drives SqlDbMetaDataService calls and reads their XML results; the
        // other path asks SqlTableUtil directly.
        if (genContext.isDesignTime())
        {        
            SqlDbMetaDataService sqlService = SqlDbMetaDataService.getTableExistsServiceInstance();

	            sqlService.addParameter("ds_DataSourceName", dataSource);
	            sqlService.addParameter("xxx_table_name", tableName);
	            
	            IXml results = sqlService.invoke();
	            if (results == null || sqlService.hasErrors())
	            {
	                String message = Messages.getString("SQLTableCreateBuilder.1");            
	                // reportErrors adds its text as a warning and does not return, so the code
	                // continues with tableExists still true.
	                reportErrors(builderCall, sqlService, message);  
	            }
	            else
	            {
		            String str = results.getText("tableExists");
		            // Only the text "true", in any case, counts; a missing element or any other
		            // text means the table is treated as absent.
		            tableExists = "true".equalsIgnoreCase(str);
	            }
	            
            if (!tableExists && createTableIfNeeded)
            {
                // Put in a new-column definition into
                // the table-columns property, for the primary 
                // key column that will be created by the
                // create-table method
                if (createPrimaryKeyColumn)
                {
                    // The generated key column is inserted into the result of cloneElement rather
                    // than into the XML object read from the builder inputs.
                    columnDefinitions = columnDefinitions.cloneElement();
                    
                    // The returned name replaces any PrimaryKeyColumn input, so the create call
                    // and the data service's KeyField both use the generated name.
                    primaryKeyName = createPrimaryKeyColumn(tableName, columnDefinitions, true);                    
                }
                
	            sqlService = SqlDbMetaDataService.getCreateTableServiceInstance();
	            sqlService.addParameter("ds_DataSourceName", dataSource);
	            sqlService.addParameter("xxx_table_name", tableName);
	            sqlService.addParameter("xxx_create_primary_key_column", createPrimaryKeyColumn);
	            sqlService.addParameter("xxx_primary_key", primaryKeyName);
	            sqlService.addParameter("xxx_sample_data", sampleDataVariable);
	            // Column definitions travel to the service as serialized XML text.
	            sqlService.addParameter("xxx_column_defs", columnDefinitions.toString());
	            sqlService.addParameter("xxx_default_date_format", defaultDateFormat);	            
	            sqlService.addParameter("xxx_max_string_size", maxStringSize);
	            
	            results = sqlService.invoke();
	            if (results == null || sqlService.hasErrors())
	            {
	                String message = Messages.getString("SQLTableCreateBuilder.0");            
	                reportErrors(builderCall, sqlService, message);   
	            	return;
	            }
	            String str = results.getText("createTable");
	            // The createTable result becomes the existence flag used to decide whether the
	            // data service is generated.
	            tableExists = "true".equalsIgnoreCase(str);  
	            String error = StringUtil.normalize(results.getText("ErrorMessage"));
	            // A non-empty ErrorMessage aborts the call with an error even if createTable
	            // reported true.
	            if (error != null)
	            {
	                String message = Messages.getString("SQLTableCreateBuilder.0");            
                    message = StringUtil.strcat(message, StringUtil.newline, error);	                
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message); 
                	return;
	            }
            } 
        }
        else
        {
        	SqlTableUtil util = new SqlTableUtil();
        	util.setDataSourceName(dataSource);
        	util.setTableName(tableName);
        	tableExists = util.tableExists();
	        
            if (!tableExists && createTableIfNeeded)
            {
                // Put in a new-column definition into
                // the table-columns property, for the primary 
                // key column that will be created by the
                // create-table method
                if (createPrimaryKeyColumn)
                {
                    columnDefinitions = columnDefinitions.cloneElement();
                    
                    primaryKeyName = createPrimaryKeyColumn(tableName, columnDefinitions, true);                    
                }

                // SqlTableUtil takes this flag as the string "true" or "false" rather than a
                // boolean.
                util.setCreatePrimaryKeyColumn(createPrimaryKeyColumn ? "true" : "false");
	            util.setPrimaryKey(primaryKeyName);
	            util.setSampleData(sampleDataVariable);
	            util.setColumnDefs(columnDefinitions.toString());
	            util.setDefaultDateFormat(defaultDateFormat);
	            util.setMaxStringSize(maxStringSize);
            	

	            // A false return means creation failed, and getErrorMessage supplies the detail
	            // added to the error below.
	            tableExists = util.createTable();

	            if (tableExists == false )
	            {
	                String message = Messages.getString("SQLTableCreateBuilder.0");            
                    message = StringUtil.strcat(message, StringUtil.newline, util.getErrorMessage());              
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message); 
                	return;
	            }            	
            }
    	}
        
        if (tableExists)
        {
            // Search is the only operation left off; the other five are switched on.
            IXml operationsToCreate = XmlUtil.create("data");
            
            operationsToCreate.addChildWithText("List","true");
            operationsToCreate.addChildWithText("Search","false");
            operationsToCreate.addChildWithText("Create","true");
            operationsToCreate.addChildWithText("Retrieve","true");
            operationsToCreate.addChildWithText("Update","true");
            operationsToCreate.addChildWithText("Delete","true");
            	
            
            // Go create the data service
            SqlDataServices sds = new SqlDataServices(builderCall, genContext);
            BuilderInputs sdsInputs = sds.getBuilderInputs();
	        sdsInputs.setString("Name", dataServiceName);
	        sdsInputs.setString("SqlDataSource",dataSource);
	        // fixup turns the table name into the entity form, e.g. "SALES.ORDERS" becomes
	        // "null;SALES;ORDERS".
	        sdsInputs.setString("EntityName", fixup(tableName));
	        // This is either the upper-cased PrimaryKeyColumn input or the name generated when the
	        // table was created.
	        sdsInputs.setString("KeyField", primaryKeyName);
	        sdsInputs.setXml("OperationsToCreate", operationsToCreate);
	        sdsInputs.setBoolean("AddTestingSupport", testing);
	        sdsInputs.setBoolean("EnablePaging", paging);
	             
	        sds.invokeBuilder();
        	
        }
        else
        {
            // Reached when the table neither existed nor was reported as created.
            String message = Messages.getString("SQLTableCreateBuilder.2");            
           builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message); 
        }
    }
    
    /**
     *  Build the data service entity name in the form
     *  "null;SCHEMA;TABLE", splitting off an optional schema prefix.
     */
    protected static String fixup(String tableName)
    {
        // If normalize yields null, null is returned unchanged.
        tableName = StringUtil.normalize(tableName);
        if (tableName != null)
        {
            String schemaName = "null";
            
            // Only the first dot splits the name, so "A.B.C" gives schema "A" and table "B.C"; a
            // name without a dot gets the schema text "null", e.g. "ORDERS" becomes
            // "null;null;ORDERS".
            int n = tableName.indexOf('.');
            if (n > -1)
            {
                schemaName = tableName.substring(0,n).toUpperCase();
                tableName = tableName.substring(n+1).toUpperCase();
            }
            
            tableName = StringUtil.printf("null;{0};{1}", schemaName, tableName);
            
        }
        
        return tableName;
    }
    
    /**
     * Joins all error messages and then all warning messages from the service, each followed by a
     * newline, after the given message, and adds the result as one warning.
     */
    protected void reportErrors(BuilderCall builderCall, SqlDbMetaDataService sqlService, String message)
    {
        StringBuffer messageBuf = new StringBuffer();
        Iterator msgs = sqlService.getErrorMessages();
        while (msgs.hasNext())
            messageBuf.append(msgs.next()).append(StringUtil.newline);
        msgs = sqlService.getWarningMessages();
        while (msgs.hasNext())
            messageBuf.append(msgs.next()).append(StringUtil.newline);
        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, 
            StringUtil.strcat(message, StringUtil.newline, messageBuf.toString()));    
    }
    
    
    /**
     * Based on the table name and columns being provided, create a primary key
     * column name (if a name is used, find another). When updateColumnDefs is
     * set, add a column definition for that name into the list.
     */
    public static String createPrimaryKeyColumn(String tableName, IXml columnDefs, boolean updateColumnDefs)
    {
        String primaryKeyColumnName = null;
        Set columnNames = new HashSet();
        if (tableName == null)
            tableName = "TABLE";
        // Candidates are tried in this order, e.g. for table "ORDERS": ID, ORDERS_ID, ROW_ID,
        // PRIMARY_KEY, ORDERS_PK; a null table name falls back to TABLE_ID and TABLE_PK.
        String[] possibleColNames = new String[] {"ID", 
            tableName.toUpperCase() + "_ID",
            "ROW_ID",
            "PRIMARY_KEY",
            tableName.toUpperCase() + "_PK"
        };
        
        Iterator prop = columnDefs.getChildren().iterator();
        while (prop.hasNext())
        {
            IXml colDef = (IXml)prop.next();
            String name = colDef.getText("Name");
            // Names are compared exactly as stored, so an existing column named "id" in lower case
            // does not block the candidate "ID".
            columnNames.add(name);
        }

        
        // The first candidate not already used wins, e.g. with ID and ORDERS_ID taken the result
        // is ROW_ID.
        for (int i = 0; i < possibleColNames.length; i++)
        {
            String possibleName = possibleColNames[i];
            if (!columnNames.contains(possibleName))
            {
                primaryKeyColumnName = possibleName;
                break;
            }
        }
        
        // All five candidates are taken, so there is no name left to generate.
        if (primaryKeyColumnName == null)
        {
            throw new WebAppRuntimeException(
                Messages.getString("SQLTableCreateBuilder.3"));
        }
        
        // Add the new column to the front of the table-columns
        // definitions, so the create method that we call will
        // create it.
        if (updateColumnDefs)
        {
            IXml colDef = XmlUtil.create("ColumnDefinition");
            
            colDef.addChildWithText("Name",primaryKeyColumnName);
            // The generated key is always declared as an Integer column, and its source element
            // has the same name as the column.
            colDef.addChildWithText("Type","Integer");
            colDef.addChildWithText("SourceElement", primaryKeyColumnName);
            
            columnDefs.insertBefore(colDef, columnDefs.getFirstChildElement());
        }
            
        return primaryKeyColumnName;
        
    }
    
    

    /**
     * Input names as string constants; the values match the literal keys that doBuilderCall reads.
     */
    public interface Constants
    {
        // Inputs
        static final String Name = "Name";
        static final String SqlDataSource = "SqlDataSource";
        static final String  TableName = "TableName";
        static final String  CreateTable = "CreateTable";
        static final String  DeleteTable = "DeleteTable";
        static final String  CreatePrimaryKeyColumn = "CreatePrimaryKeyColumn"; 
        static final String  PrimaryKeyColumn = "PrimaryKeyColumn";
        static final String  CreatedPrimaryKeyMessage = "CreatedPrimaryKeyMessage";
        static final String  SampleData = "SampleData";
        static final String FetchDataSourceNames = "FetchDataSourceNames";
        static final String ScanSampleData = "ScanSampleData";
        static final String TableColumns = "TableColumns";
        static final String CreateIfNeeded = "CreateIfNeeded";
        static final String DefaultDateFormat = "DefaultDateFormat";
        static final String MaxStringSize = "MaxStringSize";
        static final String EnableTestingSupport = "EnableTestingSupport";
        static final String EnablePaging = "EnablePaging";
     
    }
}
