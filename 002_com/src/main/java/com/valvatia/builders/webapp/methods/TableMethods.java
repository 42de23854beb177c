package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variables;
import com.valvatia.webapp.WebAppAccess;

import java.util.StringTokenizer;

/* 
 * Contains methods used by table builders
 * 
 */

public class TableMethods {
	/**
	 * @param sourceData
	 * @param outputVariableName 
	 */
	public void processSourceData(
		WebAppAccess webAppAccess,
		IXml sourceData,
		String builderName, 
		String outputVariableName
	) {
		
		// Null source data leaves all variables unchanged.
		if (sourceData == null) {
			return;
		}
		
		// If the variable specified by the developer exists, the source data will
		// be written to that variable.
		if (outputVariableName != null && outputVariableName.length() > 0) {
			webAppAccess.getVariables().setXml(outputVariableName, sourceData);
		}
		
		IXml metadata = getTableMetadata(webAppAccess, builderName);
		if (metadata != null) {
			// Check the metadata to see if the column names will change at run-time
			String columns = metadata.getText("ColumnNames");
			// Column names are derived from the data only when none were given at design time.
			if (columns == null || columns.length() == 0) {
				String strMaxColumnCount = metadata.getText("MaximumColumnCount");
				setupAllColumnNames(webAppAccess, sourceData, builderName, strMaxColumnCount);
			}
			
			// Setup the GrouByFirstColumn if necessary
			String groupByFirstColumn = metadata.getText("GroupByFirstColumn");
			if (groupByFirstColumn != null && groupByFirstColumn.equals("true")) {
				Variables variables = webAppAccess.getVariables();

				// Get the name of the first column name in the dataset
				String firstColumn = null;
				// This is the same test as above, so an empty value here means the names were just
				// written by setupAllColumnNames.
				String designTimeColumnNames = metadata.getText("ColumnNames");
				if (designTimeColumnNames == null || designTimeColumnNames.length() == 0) {
					// Get the name of the first column from the Xml that was setup above
					IXml runtimeColumnNames = variables.getXml(builderName + "ColumnNames");
					if (runtimeColumnNames != null) {
						firstColumn = runtimeColumnNames.getText("Name[1]");
					}
				} else {
					// Get the name of the first column from the metadata
					StringTokenizer listTokenizer = new StringTokenizer(designTimeColumnNames, ",");
					if (listTokenizer.hasMoreElements()) {
						firstColumn = (String) listTokenizer.nextElement();
					}
				}

				// The first column is the column that will be used for the groupBy
				IXml groupBy = variables.getXml(builderName + "GroupBy");
				if (groupBy != null) {
					IXml groupByRow = null;
					int rowNumber = 1;
					IXml sourceRow = sourceData.getFirstChildElement();
					String prevValue = null;
					if (sourceRow != null) {
						// Prepend 'Z' so the initial condition comes back true
						prevValue = "Z" + sourceRow.getValueOf(firstColumn);
					}

					while (sourceRow != null) {
						String currValue = sourceRow.getValueOf(firstColumn);
						String valueChanged = "true";
						// A null value, or the first row when there is no data, gives "false".
						if (currValue == null || prevValue == null
							|| currValue.equals(prevValue)) {
							valueChanged = "false";
						}
						// Existing Row entries are overwritten and missing ones appended. Rows
						// beyond the current source row count are left as they were.
						groupByRow = groupBy.findElement("Row[" + rowNumber + "]");
						if (groupByRow != null) {
							groupByRow.setText(valueChanged);
						} else {
							groupBy.addChildWithText("Row", valueChanged);
						}
						
						prevValue = currValue;
						sourceRow = sourceRow.getNextSiblingElement();
						rowNumber++;
					}
				}

				variables.setXml(builderName + "GroupBy", groupBy);
			}
		}
	}
	
	private void setupAllColumnNames(
		WebAppAccess webAppAccess,
		IXml sourceData,
		String builderName, 
		String strMaxColumnCount 
	){	 
		// Convert the max column count to an int, defaulting to 10
		int maxColumnCount = StringUtil.safeParseInt(strMaxColumnCount, 10);
		
		IXml columnNames = null;
		Variables variables = webAppAccess.getVariables();		
		columnNames = variables.getXml(builderName + "ColumnNames");			

		if (sourceData == null || columnNames == null) { 
			 return;
		 } 
		
		// Grab the first row.
		IXml row = sourceData.getFirstChildElement();
		if(row != null) {
			// Names run from Name[1] to Name[maxColumnCount]. Columns beyond that limit are
			// ignored.
			int colNumLimit = maxColumnCount + 1;
			 
			IXml column = row.getFirstChildElement();
			int colNum;
			// The first pass will be limited to the max nubmer of columns
			for (colNum = 1; column != null && colNum < colNumLimit; 
				 colNum++, column = column.getNextSiblingElement()) {
					columnNames.setText("Name[" + colNum + "]", column.getName());
			}
			// Then any remaining column slots up to the limit are set to disabled
			for (; colNum < colNumLimit; colNum++) {
				columnNames.setText("Name[" + colNum + "]", "false");
			}
			variables.setXml(builderName + "ColumnNames", columnNames);
		}
	}


	private IXml getTableMetadata(
		WebAppAccess webAppAccess,
		String builderName
	){
		IXml tableMetadata = null;
		Variables variables = webAppAccess.getVariables();
		if (variables != null) {
			IXml metadata = variables.getXml("TableMetadata");
			if (metadata != null) {
				// The builder name is inserted into a quoted attribute value.
				tableMetadata = metadata.findElement(
								"Metadata/TableBuilder[@name='" + builderName + "']");
			}
		}
		return tableMetadata;
	}
}
