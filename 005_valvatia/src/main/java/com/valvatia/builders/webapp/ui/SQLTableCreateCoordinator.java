/*
 * Drives the editor panel of a SQL table-creation builder. initializeInputs caches handles to its
 * inputs, which every later step reads and writes. processInputChange picks a branch by which
 * cached input changed: scanning sample data into column definitions, re-deriving the primary key,
 * or calling a metadata service to create or drop the table. Every call then finishes by clearing
 * the builder's cached data for table-related inputs and by resetting which inputs are visible.
 * Service results come back as XML, and failures are reported through message boxes rather than
 * exceptions.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.SQLTableCreateBuilder;
import com.valvatia.builders.webapp.methods.SqlDbMetaDataService;
import com.valvatia.builders.webapp.methods.SqlTableUtil;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class is responsible for the UI presentation of the SQLTableCreate Builder.
 */
public class SQLTableCreateCoordinator extends WebAppBaseCoordinator
	{
	
    //
    // Cached inputs
    //
    
    InputDefinitions defs = new InputDefinitions();

    
    //
    // Override of base class methods
    //
    
    public String initializeInputs(boolean isNewBuilderCall)
        {
    	// These lookups must run before any processInputChange call, because that method tells
    	// inputs apart by comparing references against the handles stored here, and a handle still
    	// null would never match.
    	defs.name                    = context.findInputDefinition("Name");
    	defs.sqlDataSource           = context.findInputDefinition("SqlDataSource");
    	defs.tableName               = context.findInputDefinition("TableName");
    	defs.primaryKey              = context.findInputDefinition("PrimaryKeyColumn");
    	defs.createdPrimaryKeyMessage= context.findInputDefinition("CreatedPrimaryKeyMessage");
    	defs.sampleData              = context.findInputDefinition("SampleData");
    	defs.scanSampleData          = context.findInputDefinition("ScanSampleData");
    	defs.createPrimaryKeyColumn  = context.findInputDefinition("CreatePrimaryKeyColumn");
    	defs.tableColumns            = context.findInputDefinition("TableColumns");
    	defs.defaultDateFormat       = context.findInputDefinition("DefaultDateFormat");
    	defs.maxStringSize           = context.findInputDefinition("MaxStringSize");
    	defs.createTable             = context.findInputDefinition("CreateTable");
    	defs.deleteTable		     = context.findInputDefinition("DeleteTable");
    	defs.createIfNeeded			 = context.findInputDefinition("CreateIfNeeded");
    	
    	// Passing false keeps a primary key the user already picked, as long as that name is still
    	// among the current columns; only a stale or missing value is replaced.
    	setPrimaryKey(false);
    	setVisibility();
    	
        return null;
        }
    
    
    
    /**
     * Works on the column XML in place and returns true if any Name changed, so the caller knows
     * it must write the same object back into the TableColumns input. A null argument returns
     * false.
     */
    protected boolean fixupColumnDefs(IXml columnDefs)
    	{
    	// Replace invalid column names and report whether any name was changed.
    	boolean fixesApplied = false;
    	if (columnDefs != null)
    		{
	    	List<IXml> defs = columnDefs.getChildren();
	    	for(int i = 0; i < defs.size(); i++)
	    		{
	    		String originalName = defs.get(i).getText("Name");

	    		// Positions passed on are 1-based, so the first column gets position 1 rather than
	    		// 0.
	    		String normalizedName = fixupColumnName(originalName, i+1);
	    		
	    		// Comparing against the original means only columns whose cleaned name differs are
	    		// rewritten and flag a change.
	    		if (!originalName.equals(normalizedName))
	    		    {
	    		    defs.get(i).setText("Name", normalizedName);
	    		    fixesApplied = true;
	    		    }
	    		}
    		}
    		
    	return fixesApplied;
    	}
    
    
    
    protected String fixupColumnName(
		String columnName, 
		int columnPosition)
    	{
        // When normalizing yields null, a name is built from the position: a third column becomes
        // COLUMN3. Otherwise each non-word character, such as a space, becomes an underscore, so
        // Unit Price turns into Unit_Price.
        columnName = StringUtil.normalize(columnName);
        
        if (columnName == null)
            columnName = StringUtil.printf("COLUMN{0}", columnPosition);
		else
		    columnName = columnName.replaceAll("\\W", "_");
		
		return columnName;
    	}
    
    
    
    /**
     * Each branch handles one kind of change. The tail of the method then runs for every change,
     * and the method always returns true.
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changed)
        {
        if (changed == defs.scanSampleData)
        	{
        	// Get the sample data.
        	String sampleData = StringUtil.normalize(defs.sampleData.getString());
        	// With no sample text nothing is scanned, but the visibility update at the end still
        	// runs.
        	if (sampleData != null)
        		{
        		String defaultDateFormat = StringUtil.normalize(defs.defaultDateFormat.getString());
        		
        		// Generate an array of columns used to construct the data objects.
        		SqlTableUtil util = new SqlTableUtil();
        		util.setSampleData(sampleData);
        		util.setDefaultDateFormat(defaultDateFormat);
        		
        		String title = UIRes.res("SQLTableCreateCoordinator.1");
        		String message = UIRes.res("SQLTableCreateCoordinator.4");
            	// Short-circuit order matters: the confirmation question is shown only when the
            	// sample is judged bogus, and a good sample is scanned without asking.
            	boolean performScan = !util.sampleDataIsBogus() || context.getDesigner().openQuestion(title, message);
            		
				try {
					if (performScan)
						{
						IXml columnDefs = util.getColumnDefsForSample();
	
						// The scan reports its longest string length as an attribute on the
						// returned XML. It is read here and removed before the XML is stored, so
						// it never becomes part of the saved column definitions.
						String actualMaxStringSize    = columnDefs.getAttribute("actualMaxStringSize");
						String suggestedMaxStringSize = util.getSuggestedMaxStringSize(actualMaxStringSize);
						columnDefs.removeAttribute("actualMaxStringSize");
						
						defs.tableColumns.setXml(columnDefs);
						// Passing true forces the primary key back to the first scanned column,
						// because the old choice belonged to a different column set.
						setPrimaryKey(true);

						// Compare the final size of the table with the maximum number of chars
						// the user assigned to String columns. If the string size is too small
						// warn the user.
						String sizePattern = UIRes.res("SQLTableCreateCoordinator.11");
						String sizeMessage = StringUtil.printf(sizePattern, actualMaxStringSize, suggestedMaxStringSize);
						String currentMaxStringSize = StringUtil.normalize(defs.maxStringSize.getString());
						// The size check comes first, so the user is asked only when the
						// configured size is smaller than the scanned one or is not a number. For
						// example, 100 against 250 asks, while 500 against 250 does not.
						if (isStringSizeTooSmall(currentMaxStringSize, actualMaxStringSize) &&
						    context.getDesigner().openQuestion(title, sizeMessage))
						    {
						    defs.maxStringSize.setString(suggestedMaxStringSize);
						    }
						}
				} catch (IOException e) {
					// Only an IOException from the scan is caught here, and it is shown together
					// with a message.
					context.messageBox(UIRes.res("SQLTableCreateCoordinator.7"), e);
				}
        		}
        	}
        else if (changed == defs.createPrimaryKeyColumn)
        	{
        	setPrimaryKey(true);
        	}
        else if (changed == defs.createTable)
        	{
        	// Normalize the input data
        	String sqlDataSource           = StringUtil.normalize(defs.sqlDataSource.getString());
    		String tableName               = StringUtil.normalize(defs.tableName.getString());
        	// The raw boolean is read here, before any defaults are applied, because it decides
        	// below whether a key column is generated.
        	boolean createPrimaryKeyColumn = defs.createPrimaryKeyColumn.getBoolean();
        	String primaryKey              = StringUtil.normalize(defs.primaryKey.getString());
    		String sampleData              = StringUtil.normalize(defs.sampleData.getString());
    		IXml columnDefs                = defs.tableColumns.getXml();
    		String defaultDateFormat       = StringUtil.normalize(defs.defaultDateFormat.getString());
    		String maxStringSize           = StringUtil.normalize(defs.maxStringSize.getString());

    		// Assume this business rule: The table will not be created if a valid table name or
            // a valid data source is not provided or if column definitions are missing.
    		if (sqlDataSource != null && !isValid(sqlDataSource))
    		    {
    		    // Reached only when a data source is named and the verify service rejects it. A
    		    // null data source skips this test, then fails the next one, so nothing is created
    		    // and no message appears.
    		    context.messageBox(UIRes.res("SQLTableCreateCoordinator.10"));
    		    }
    		else if ((sqlDataSource != null) && (tableName != null) && 
    			     (columnDefs != null) && (columnDefs.getChildren().size() > 0))
        		{
        		// Occasionally, column names are invalid because they have non-word characters,
        		// for example because they include spaces.  So clean them up.
        		if(fixupColumnDefs(columnDefs))
        			defs.tableColumns.setXml(columnDefs);
        		
        		// Check to see if the table already exists
                SqlDbMetaDataService service = SqlDbMetaDataService.getTableExistsServiceInstance();
                // Asks the service whether the table exists. The create path continues only if the
                // result explicitly says tableExists is false.
                service.addParameter("ds_DataSourceName", sqlDataSource);
                service.addParameter("xxx_table_name",    tableName);
        		IXml result = service.invoke();
        		
        		// A null result with no errors, or a result showing the table already exists, both
        		// fall through to the generic message in the final else.
        		if ((result == null) && service.hasErrors())
        			{
        			reportErrors(service, UIRes.res("SQLTableCreateCoordinator.5"));
        			}
        		else if ((result != null) && "false".equalsIgnoreCase(result.getText("tableExists")))
		            {
		            // Genenate and assign a primary key if requested to do so.
		            if (createPrimaryKeyColumn)
		                {
		                // Create a primary key name and a column definition,
		                // and add those items to the table defs.
		                columnDefs = columnDefs.cloneElement();
		                // The generated key column is added to a clone, so the stored TableColumns
		                // input keeps only the user's columns. The clone, which holds the key
		                // column, is what the create service receives.
		                primaryKey = SQLTableCreateBuilder.createPrimaryKeyColumn(tableName, columnDefs, true);
		                
		                String pattern = UIRes.res("SQLTableCreateCoordinator.8");
		                defs.createdPrimaryKeyMessage.setArgument(
		                	"label",
		                	StringUtil.printf(pattern, primaryKey));
		                // The generated name is written back so the primary key input matches what
		                // was sent to the service.
		                defs.primaryKey.setString(primaryKey);
		                }
					
		            // Create the table
		            service = SqlDbMetaDataService.getCreateTableServiceInstance();
                    service.addParameter("ds_DataSourceName",                  sqlDataSource);
                    service.addParameter("xxx_table_name",                     tableName);
                    service.addParameter("xxx_create_primary_key_column",      createPrimaryKeyColumn);
                    service.addParameter("xxx_primary_key",                    primaryKey);
                    service.addParameter("xxx_sample_data",                    sampleData);
                    // Column definitions travel to the service as serialized XML text, unlike the
                    // other parameters.
                    service.addParameter("xxx_column_defs",                    columnDefs.toString());
                    service.addParameter("xxx_default_date_format",            defaultDateFormat);
                    service.addParameter("xxx_max_string_size",                maxStringSize);
					result = service.invoke();

                    if (result != null)
                    	{
                        // A non-empty ErrorMessage wins over the createTable flag. A result with
                        // neither an error nor createTable equal to true still reports failure.
                        String errorMessage = StringUtil.normalize(result.getText("ErrorMessage"));
                        if (errorMessage != null)
                            {
                            context.messageBox(UIRes.res("SQLTableCreateCoordinator.5"), errorMessage);
                            }
                    	else if ("true".equalsIgnoreCase(result.getText("createTable")))
                            {
                            context.messageBox(UIRes.res("SQLTableCreateCoordinator.0"));
                            }
                        else
                            {
                            context.messageBox(UIRes.res("SQLTableCreateCoordinator.5"));
                            }
                    	}
                    else if (service.hasErrors())
                        {
                        reportErrors(service, UIRes.res("SQLTableCreateCoordinator.5"));
                        }
		            }

        		else
        			{
        			context.messageBox(UIRes.res("SQLTableCreateCoordinator.2"));
        			}
        		}
        	}
        else if (changed == defs.deleteTable)
        	{
        	// Delete needs only the data source and table name, and it skips the existence check
        	// and column definitions that create requires.
        	String sqlDataSource = StringUtil.normalize(defs.sqlDataSource.getString());
    		String tableName     = StringUtil.normalize(defs.tableName.getString());
    		
    		// Assume this business rule: The table will not be deleted if there is no
            // valid table name or valid data source.
            if (sqlDataSource != null && !isValid(sqlDataSource))
                {
                context.messageBox(UIRes.res("SQLTableCreateCoordinator.10"));
                }
            else if ((sqlDataSource != null) && (tableName != null))
                {
                IXml result;
                
	            SqlDbMetaDataService service = SqlDbMetaDataService.getDeleteTableServiceInstance();
	            service.addParameter("ds_DataSourceName", sqlDataSource);
	            service.addParameter("xxx_table_name",    tableName);
	            // Results are read the same way as for create: an ErrorMessage first, then the
	            // deleteTable flag, then a generic failure. A null result with no errors shows
	            // nothing.
	            result = service.invoke();
                
                if (result != null)
                	{
                	String errorMessage = StringUtil.normalize(result.getText("ErrorMessage"));
                	if (errorMessage != null)
	                    {
	                    context.messageBox(UIRes.res("SQLTableCreateCoordinator.6"), errorMessage);
	                    }
	            	else if ((result != null) && "true".equalsIgnoreCase(result.getText("deleteTable")))
	            	    {
	            	    context.messageBox(UIRes.res("SQLTableCreateCoordinator.3"));
	            	    }
	                else
	                	{
	                	context.messageBox(UIRes.res("SQLTableCreateCoordinator.6"));
	                	}
	                }
                else if (service.hasErrors())
	                {
                	reportErrors(service, UIRes.res("SQLTableCreateCoordinator.6"));
	                }
                }
        	}
        else if (	
        		changed == defs.tableName || 
        		changed == defs.tableColumns)
        	{
        	// The table name/columns have changed, so calculate a new PK
        	setPrimaryKey(false);
        	}

        // If a change was made that could potentially effect DataSet column 
        // definitions then clear the cache that stores column definitions. 
        if(tableDefHasChanged(changed))
        	context.getBuilderCall().clearCacheData(null);
        
        // Make sure everything is correctly visible.
    	setVisibility();
    	
        // Always true, even when a branch reported an error through a message box.
        return true;
        }
    
    
    
    /**
     * Sample data, date format and maximum string size are not listed, so changing them keeps the
     * builder's cached data. The create and delete buttons are listed because they change the
     * table in the database.
     */
    protected boolean tableDefHasChanged(DynamicBuilderInputDefinition changed)
        {
    	return changed == defs.tableColumns ||
    	       changed == defs.tableName ||
    	       changed == defs.primaryKey ||
    	       changed == defs.sqlDataSource ||
    	       changed == defs.createPrimaryKeyColumn ||
    	       changed == defs.createTable ||
    	       changed == defs.deleteTable;
        }
    
    
    
    /**
     * No state is held outside the cached input handles, so there is nothing to release.
     */
    public void terminate()
        {
        }


    
    //
    // Logic
    //

    
    protected void setVisibility()
        {
    	// Set the "ScanSampleData" and "CreatePrimaryKeyColumn" input fields.
	    String sampleData = StringUtil.normalize(defs.sampleData.getString());
    	// The scan and generate-key options depend only on whether sample text is present, not on
    	// whether columns already exist.
    	defs.scanSampleData.setVisible(sampleData != null);
    	defs.createPrimaryKeyColumn.setVisible(sampleData != null);
    	
    	// Set the "PrimaryKey" or "CreatedPrimaryKey" input field, depending on
    	// the state of the "CreatePrimaryKeyColumn" input field.
    	boolean createPrimaryKeyColumn = defs.createPrimaryKeyColumn.getBoolean();
    	// Exactly one of the two is shown: the editable key choice when the key is supplied, or
    	// the read-only message when it is generated.
    	defs.primaryKey.setVisible(!createPrimaryKeyColumn);
    	defs.createdPrimaryKeyMessage.setVisible(createPrimaryKeyColumn);
    	
    	// Set the "createTable", "deleteTable" and "createIfNeeded" input field visibility
    	// If only there is a table name and columns defined
    	String tableName = StringUtil.normalize(defs.tableName.getString());
    	IXml tableColumns = defs.tableColumns.getXml();
    	
    	// A table counts as defined only with a non-null name and at least one child element in
    	// the column XML. An empty column list hides create, delete and create-if-needed.
    	boolean tableIsDefined = 
    		tableName != null &&
    		tableColumns != null &&
    		tableColumns.getFirstChildElement() != null;
    	
    	defs.createTable.setVisible(tableIsDefined);
    	defs.deleteTable.setVisible(tableIsDefined);
    	defs.createIfNeeded.setVisible(tableIsDefined);
        }

    
    
    /**
     * In generate mode, the key name is derived from the table name and columns, or cleared with a
     * placeholder message. In supplied mode, the key's choice list is rebuilt from the column
     * names, and the value is reset when asked or when it is no longer in the list.
     */
    protected void setPrimaryKey(boolean resetValue)
        {
    	// If the primary key is generated, then set the column name.  If it is
    	// supplied, then set the list of available columns for the primary key.
    	boolean createPrimaryKeyColumn = defs.createPrimaryKeyColumn.getBoolean();
    	if (createPrimaryKeyColumn)
	        {
	        String tableName = StringUtil.normalize(defs.tableName.getString());
	        IXml tableColumns = defs.tableColumns.getXml();
	        
	        boolean tableIsDefined = 
	        	tableName != null &&
	        	tableColumns != null &&
	        	tableColumns.getFirstChildElement() != null;
	        
	        if (tableIsDefined)
	            {
			    // This call passes false, whereas the create path passes true and works on a
			    // cloned column set. Here the stored column XML is what is passed in.
			    String primaryKey = SQLTableCreateBuilder.createPrimaryKeyColumn(tableName, tableColumns, false);
			    
			    String pattern = UIRes.res("SQLTableCreateCoordinator.8");
			    defs.createdPrimaryKeyMessage.setArgument(
			    	"label",
			    	StringUtil.printf(pattern, primaryKey));
			    defs.primaryKey.setString(primaryKey);
	            }
	        else
	            {
			    defs.createdPrimaryKeyMessage.setArgument(
			    	"label",
			    	UIRes.res("SQLTableCreateCoordinator.9"));
			    // Clearing the value keeps a generated key from a previous table from lingering
			    // after the name or columns are removed.
			    defs.primaryKey.setString("");
	            }
	        }
	    else
	        {
		    List<String> listOfColumns = new ArrayList<String>();
		    IXml columnDefs = defs.tableColumns.getXml();
		    // When there is no column XML at all, neither the choice list nor the current value is
		    // touched.
		    if (columnDefs != null)
		        {
			    Iterator<IXml> i = columnDefs.getChildren().iterator();
			    while (i.hasNext())
			        {
	            	IXml c = i.next();
	                listOfColumns.add(c.getText("Name"));
			        }
			    defs.primaryKey.setArgument(
			    	"listDataObject",
			    	listOfColumns);
			    // For example, with columns ID and NAME and a current key of CODE, the key becomes
			    // ID. With no columns it becomes an empty string, and with resetValue true it is
			    // always set to the first column.
			    if (resetValue || !listOfColumns.contains(defs.primaryKey.getString()))
                    {
			        defs.primaryKey.setString(listOfColumns.size() > 0 ? listOfColumns.get(0) : "");
                    }
		        }
	        }
        }

    
	/**
	 * Every error line comes first, then every warning line, each ending in a newline. All of it
	 * is shown as the detail text under the given message.
	 */
	protected void reportErrors(SqlDbMetaDataService service, String message)
		{
		StringBuffer buffer = new StringBuffer();
		
		Iterator<String> errors = service.getErrorMessages();
		while (errors.hasNext())
			{
			buffer.append(errors.next()).append(StringUtil.newline);
			}
		
		Iterator<String> warnings = service.getWarningMessages();
		while (warnings.hasNext())
			{
			buffer.append(warnings.next()).append(StringUtil.newline);
			}
		
        context.messageBox(message, buffer.toString());
		}
	
	
	/**
	 * A data source is treated as valid only when the service returns a result, records no errors,
	 * and the result has no child elements. Any child element in the reply counts as a rejection.
	 */
	protected static boolean isValid(String name)
	    {
	    boolean isValid = false;

	    SqlDbMetaDataService service = SqlDbMetaDataService.getVerifyDataSourceServiceInstance();
	    service.addParameter("ds_DataSourceName", name );
	    IXml result = service.invoke();

	    if ((result != null) &&
	    	(!service.hasErrors()) &&
            (result.getFirstChildElement() == null))
	        {
	        isValid = true;
	        }

	    return isValid;
	    }

	/**
	 * An unparsable value on either side, including null or an empty string, counts as too small,
	 * so a blank maximum size still triggers the prompt. For example, 255 against 300 gives true.
	 */
	private static boolean isStringSizeTooSmall(String currentSize, String actualSize)
	    {
	    try
	        {
	        return Integer.parseInt(currentSize) < Integer.parseInt(actualSize);
	        }
	    catch (NumberFormatException e)
	        {
	        return true;
	        }
	    }

	/**
	 * Holds the cached handles, which initializeInputs fills and the other methods compare by
	 * reference to tell which input changed.
	 */
	static class InputDefinitions
		{
		DynamicBuilderInputDefinition createPrimaryKeyColumn  ;
		DynamicBuilderInputDefinition createdPrimaryKeyMessage;
		DynamicBuilderInputDefinition createIfNeeded          ;
		DynamicBuilderInputDefinition createTable             ;
		DynamicBuilderInputDefinition defaultDateFormat       ;
		DynamicBuilderInputDefinition deleteTable             ;
		DynamicBuilderInputDefinition maxStringSize           ;
		DynamicBuilderInputDefinition name                    ;
		DynamicBuilderInputDefinition primaryKey              ;
		DynamicBuilderInputDefinition sampleData              ;
		DynamicBuilderInputDefinition scanSampleData          ;
		DynamicBuilderInputDefinition sqlDataSource           ;
		DynamicBuilderInputDefinition tableColumns            ;
		DynamicBuilderInputDefinition tableName               ;
		}
	}
