package com.valvatia.util;

import com.valvatia.util.xml.XmlNames;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Little class responsible for converting a result set into xml.  Column headings will
 * be replaced with Column_n if a JDBC column label is not provided or is not a valid
 * XML unqualified name.
 *
 */
public class ResultSetXMLConverter
{
    protected ResultSet rs;
    protected int cols;
    protected String [] colNames;
    protected String [] colLabels;
    protected String [] colTypeNames;
    
    /**
     * Create a new converter for the given result set.
     * @param rs The Result Set to convert.
     */
    public ResultSetXMLConverter(ResultSet rs)
    {
        this.rs = rs;
        // Metadata is read once here, so column labels and types are fixed for the life of this
        // converter.
        setUpMetaData();
    }
    
    /**
     * Convert the result set into xml.
     * @see #convert(int,int)
     * @return A new RowSet node with Row nodes for each row.
     */
    public IXml convert()
    {
        // Integer.MAX_VALUE means no row limit, starting from the first row.
        return convert(0,Integer.MAX_VALUE);
    }
    
    /**
     * Convert the given result set into xml.
     * Column headings for elements will be replaced with Column_n
     * if a JDBC column label is not provided or is not a valid XML unqualified name. 
     * @param startRow The first row in the result set to process.
     * @param rowSetMax The maximum number of rows to process.
     * @return A new RowSet node with Row nodes for each row. 
     */
    public IXml convert(int startRow, int rowSetMax)
    {
        IXml rowSetData = XmlUtil.create("RowSet");
        try
        {
            int skipCount = 0;
            if (startRow > 0)
            {
                // Forward-only result sets cannot jump, so the unwanted rows are read and thrown
                // away instead.
                if (rs.getType() != ResultSet.TYPE_FORWARD_ONLY)
                    rs.absolute(startRow);
                else  // scroll through the skipped ones
                    skipCount = startRow;
            }
            else if (rs.getType() != ResultSet.TYPE_FORWARD_ONLY)
                rs.beforeFirst();
            int c = 0;

            // Skipped rows do not count toward rowSetMax. For example, on a forward-only set,
            // startRow 2 with rowSetMax 3 emits rows 3 to 5, or fewer if the data ends first.
            while((skipCount > 0 || c < rowSetMax) && rs.next())
            {
                if (skipCount > 0)  // skip over this row
                {
                    skipCount--;
                    continue;
                }

                c++;

                IXml row = rowSetData.addChildElement(getRowElementName());

                for(int i = 0; i < cols; i++)
                {
                    createCell(row,i);
                }
            }
        }
        catch(Exception e)
        {
            // Any failure discards the partial RowSet and is rethrown wrapped.
            throw new WebAppRuntimeException(e, Messages.getString("ResultSetXMLConverter.1"));
        }
      
        return rowSetData;
    }
    
    /**
     * Create a single cell for the result set with the given rowNode element.
     * @param rowNode The row node to attach a new column element to.
     * @param col The column to grab out of the current row of the result set.
     */
    protected void createCell(IXml rowNode, int col) throws SQLException
    {
        String elName = colLabels[col];
        // JDBC columns are 1-based while the arrays are 0-based. SQL NULL yields a null string.
        String data = rs.getString(col+1);
        IXml cell = rowNode.addChildWithText(elName, data);
        // Holds the Java class name the driver reports for the column, e.g. java.lang.String.
        cell.setAttribute("type", colTypeNames[col]);
    }
    
    /**
     * Returns the element name to use for each row.
     */
    protected String getRowElementName()
    {
        return "Row";
    }
    
    /**
     * Returns a default element name to use for the given column
     * that has no name.
     * @param col The column to return a default name for.
     */
    protected String getDefaultColumnElementName(int col)
    {
        // col is 0-based, so the first column falls back to Column_0.
        return "Column_"+col;
    }
    
    /**
     * Called by the constructor to hold on to the
     * various column properties for the given result set.
     */
    protected void setUpMetaData()
    {
        try
        {
            ResultSetMetaData rsmd = rs.getMetaData();
            cols = rsmd.getColumnCount();
            colNames = new String[cols];
            colLabels = new String[cols];
            colTypeNames = new String[cols];
            for (int i = 0; i < cols; i++) {
                colNames[i] = rsmd.getColumnName(i+1);
                colLabels[i] = getColumnLabel(rsmd.getColumnLabel(i+1),i);
                colTypeNames[i] = rsmd.getColumnClassName(i+1);
            }
        }
        catch(Exception e)
        {
            throw new WebAppRuntimeException(e, Messages.getString("ResultSetXMLConverter.5"));
        }
    }
    
    /**
     * Calls the getDefaultColumnElementName() method
     * to return a default name for columns that are not
     * valid XML unqualified names.
     */
    protected String getColumnLabel(String label,int col)
    {
        // Labels that are null, empty or not valid XML names, such as "COUNT(*)", are replaced by
        // the default name.
        if (label == null ||
            label.length() == 0 ||
            (!XmlNames.isUnqualifiedName(label)))
        {
            label = getDefaultColumnElementName(col);
        }
        return label;
    }
    
}
