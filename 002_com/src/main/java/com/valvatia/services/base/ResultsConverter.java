/*
 * Turns a TaggedData table, whose children are rows and whose grandchildren are column values,
 * into a Results/ResultSet tree holding column metadata and a DataTable of rows. It also wraps
 * such data as a java.sql.ResultSet. The columns come from the first row and are all described as
 * varchar, and their DisplaySize elements are filled only after every row is written.
 */
package com.valvatia.services.base;

import java.sql.ResultSet;
import java.util.Vector;

import org.w3c.dom.DOMException;

public class ResultsConverter {
  public final static String tagResults 				= "Results";
  public final static String tagResultSet				= "ResultSet";
  public final static String tagUpdateCount			    = "UpdateCount";
  public final static String tagCount 					= "Count";
  public final static String tagResultSetMetaData 	 	= "ResultSetMetaData";
  public final static String tagColumnMetaData 	 		= "ColumnMetaData";
  public final static String tagTableName 				= "TableName";
  public final static String tagName 					= "Name";
  public final static String tagLabel 					= "Label";
  public final static String tagTypeName 				= "TypeName";
  public final static String tagType 					= "Type";
  public final static String tagPrecision 				= "Precision";
  public final static String tagScale 					= "Scale";
  public final static String tagDisplaySize 			= "DisplaySize";
  public final static String tagDataTable				= "DataTable";
  public final static String tagRow					= "Row";
  public final static String tagExpressionName = "Expr";
  public final static String tagNull = "null";


  
	public static void genericResultIfy(TaggedData out, TaggedData in) throws IllegalArgumentException, DOMException {

	    if ((in == null) || (out == null))
	      throw new IllegalArgumentException("no nulls allowed");

		TaggedData results = out.addElement(tagResults);
		TaggedData resultSet = results.addElement(tagResultSet);
		// This attribute lets getResultSet later recognise the ResultSet element and wrap it
		// directly.
		resultSet.setAttribute("DataType", "ResultSet");
		
		ReturnVal retVal = new ReturnVal();
		createMetaData(resultSet, in, retVal);
				
		TaggedData dataTable = resultSet.addElement(tagDataTable);

		TaggedData curRowIn = in.getFirstElementChild();
		// Holds the longest text per column, in metadata order; a column that is null in every row
		// reports 0.
		int Lengths[] = new int [retVal.attNames.length];

		while (curRowIn != null) {
			TaggedData curRowOut = dataTable.addElement(tagRow);
		    TaggedData attIn = curRowIn.getFirstElementChild();
			/* the following writes the row converting the attributes into the table order from the metadata*/
			for (int i = 0; i < retVal.attNames.length; i++)  {
				// Row children are walked in step with the column index, so a value matches only
				// in its first-row position. For columns A,B,C, a row holding A,C keeps A and
				// marks B null; the cursor then runs past C, so C is marked null too.
				if ((attIn != null) && retVal.attNames[i].equals(attIn.getElementName()))  {
				    String s = attIn.getElementTextValue();
					curRowOut.addElementWithText(retVal.attNames[i], s);
					if (s.length() > Lengths[i])
						Lengths[i] = s.length();
				}
				else {
					// A missing or out-of-place value becomes an empty element flagged null=1.
					TaggedData attOut = curRowOut.addElement(retVal.attNames[i]);
					attOut.setAttribute(tagNull, "1");
				}
				if (attIn != null)
					attIn = attIn.getNextElementSibling();
			}
			curRowIn = curRowIn.getNextElementSibling();
		}
		for (int i = 0; i < Lengths.length; i++) {
		  	// The DisplaySize elements follow attNames order, so index i fills the matching
		  	// column.
		  	TaggedData td = (TaggedData) retVal.dispSize.elementAt(i);
			td.addText(Integer.toString(Lengths[i]));
		}
	}
	
	
  /**
	 * getResultSet - returns a TDResultSet that mimics what gets returned from a normal JDBC call
	 * @param in
	 * @return A ResultSet, which is the same interface you would get from a normal java.sql call.
	 */
	public static ResultSet getResultSet (TaggedData in) {
		
		/* If the TD is already in result set format, wrap it directly;
		 * otherwise create the metadata first.
		 */
		String dataType = in.getAttribute("DataType");
		// Data already shaped by genericResultIfy is wrapped as is, while anything else gets
		// metadata built from its first row.
		if ((null != dataType ) && (dataType.equals("ResultSet"))) {
			return TDResultSetFactory.getTDResultSet(in);
		} else {
			// The metadata is built in a new TaggedData, so in itself is left unchanged.
			TaggedData tdRSMD = createMetaData(null, in,null);
			return TDResultSetFactory.getTDResultSet(tdRSMD, in);
		}
	}


	/* This struct is used by the converter and createMetaData methods to return 2 values
	 */
	static class ReturnVal {
		/**
		 * Column names taken from the first row, in order.
		 */
		String attNames[]; 
		/**
		 * Empty DisplaySize elements, one per column in attNames order.
		 */
		Vector dispSize;
	};

	
	/* Create the resultMetaData from the data table and remember the attribute names
	 */
		
		public static TaggedData createMetaData(TaggedData out, TaggedData in, ReturnVal retVal) {
			// A null retVal or out is allowed and a fresh object is created here, so such a caller
			// sees only the returned metadata.
			if (retVal == null)
				retVal = new ReturnVal();
			if (out == null)
				out = new TaggedData();
			TaggedData rsMetaData = out.addElement(tagResultSetMetaData);
			
			TaggedData curRowIn = in.getFirstElementChild();
			
			if (curRowIn != null) {
				retVal.attNames = curRowIn.getChildrenElementNames();			
				retVal.dispSize = setupMetadata(in.getElementName(), rsMetaData, retVal.attNames);
			} else {
				// A table with no rows yields zero columns and a metadata element with no
				// ColumnMetaData.
				retVal.attNames = new String [0];
				retVal.dispSize = new Vector();
			}
			return rsMetaData;
		}

		
			static Vector setupMetadata(String tableName, TaggedData rsMetaData, String[] attributes) {

				Vector v = new Vector();
				
			    for (int i = 0; i < attributes.length; i++) {
					TaggedData colMetaData = rsMetaData.addElement(tagColumnMetaData);
					colMetaData.addElementWithText(tagTableName, tableName);
					colMetaData.addElementWithText(tagName, attributes[i]);
					colMetaData.addElementWithText(tagLabel, attributes[i]);
					colMetaData.addElementWithText(tagTypeName, "varchar");
					colMetaData.addElementWithText(tagType, "12"); // varchar
					colMetaData.addElementWithText(tagPrecision, "0");
					colMetaData.addElementWithText(tagScale, "0");
					v.addElement(colMetaData.addElement(tagDisplaySize));
				}
			    return v;
			}
}
