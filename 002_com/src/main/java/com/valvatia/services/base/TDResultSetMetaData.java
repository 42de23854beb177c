/*
 * Exposes the column metadata of a result set held as a TaggedData tree through the JDBC
 * ResultSetMetaData interface. Columns are the first "ColumnMetaData" element and its following
 * element siblings, so a column number selects an element by position. The most recently looked-up
 * column is cached, so repeated calls for one column skip the walk. Getters read named child
 * elements of the selected column, many flag queries throw SQLException, and every column reports
 * String as its class.
 */
package com.valvatia.services.base;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class TDResultSetMetaData implements ResultSetMetaData
{

    private TaggedData td;
    /**
     * Stays -1 until getColumnCount first counts the columns; the count is then reused and never
     * refreshed.
     */
    private int numCols = -1;
    /**
     * Number of the column cached in cmd; -1 means nothing is cached yet.
     */
    private int curCol = -1;
    private TaggedData cmd = null;

    public TDResultSetMetaData(TaggedData tdDataSet)
    {
        td = tdDataSet;
    }

    // Columns start at 1
    TaggedData getNthColumnMD(int n)
    {
        // A cache hit also returns a null cmd again when the cached number was past the last
        // column.
        if (n == curCol) 
            return cmd;
        curCol = n;
        cmd = td.getElement("ColumnMetaData");
        // Steps n-1 siblings, so column 3 takes two steps. A column of 1 or less returns the first
        // element, and a column past the end yields null.
        while ((cmd != null) && (n > 1))
        {
            n--;
            cmd = cmd.getNextElementSibling();
        }
        return cmd;
    }

    public int getColumnCount() throws SQLException
    {
        if (numCols == -1)
        {
            numCols = 0;
            // Walks the same sibling chain as getNthColumnMD, but through a local cmd, so the
            // lookup cache is left untouched.
            TaggedData cmd = td.getElement("ColumnMetaData");
            while (cmd != null)
            {
                numCols++;
                cmd = cmd.getNextElementSibling();
            }
        }
        return numCols;
    }

    public int getColumnDisplaySize(int column) throws SQLException
    {
        TaggedData cmd = getNthColumnMD(column);
        return cmd.getElementInteger("DisplaySize");
    }

    public String getColumnLabel(int column) throws SQLException
    {
        TaggedData cmd = getNthColumnMD(column);
        return cmd.getElementString("Label");
    }

    public String getColumnName(int column) throws SQLException
    {
        TaggedData cmd = getNthColumnMD(column);
        // This is the only getter that checks for null, so it returns null for a column past the
        // end.
        if (cmd == null) return null;
        return cmd.getElementString("Name");
    }

    public int getPrecision(int column) throws SQLException
    {
        TaggedData cmd = getNthColumnMD(column);
        return cmd.getElementInteger("Precision");
    }

    public int getScale(int column) throws SQLException
    {
        TaggedData cmd = getNthColumnMD(column);
        return cmd.getElementInteger("Scale");
    }

    public String getTableName(int column) throws SQLException
    {
        TaggedData cmd = getNthColumnMD(column);
        return cmd.getElementString("TableName");
    }

    public int getColumnType(int column) throws SQLException
    {
        TaggedData cmd = getNthColumnMD(column);
        return cmd.getElementInteger("Type");
    }

    public String getColumnTypeName(int column) throws SQLException
    {
        TaggedData cmd = getNthColumnMD(column);
        return cmd.getElementString("TypeName");
    }

    public boolean isAutoIncrement(int column) throws SQLException
    {
        throw new SQLException("Not implemented", "01000");
    }

    public boolean isCaseSensitive(int column) throws SQLException
    {
        throw new SQLException("Not implemented", "01000");
    }

    public boolean isSearchable(int column) throws SQLException
    {
        throw new SQLException("Not implemented", "01000");
    }

    public boolean isCurrency(int column) throws SQLException
    {
        throw new SQLException("Not implemented", "01000");
    }

    public int isNullable(int column) throws SQLException
    {
        throw new SQLException("Not implemented", "01000");
    }

    public boolean isSigned(int column) throws SQLException
    {
        throw new SQLException("Not implemented", "01000");
    }

    public String getSchemaName(int column) throws SQLException
    {
        throw new SQLException("Not implemented", "01000");
    }

    public String getCatalogName(int column) throws SQLException
    {
        throw new SQLException("Not implemented", "01000");
    }

    public boolean isReadOnly(int column) throws SQLException
    {
        throw new SQLException("Not implemented", "01000");
    }

    public boolean isWritable(int column) throws SQLException
    {
        throw new SQLException("Not implemented", "01000");
    }

    public boolean isDefinitelyWritable(int column) throws SQLException
    {
        throw new SQLException("Not implemented", "01000");
    }

    public String getColumnClassName(int column) throws SQLException
    {
        // Returned for every column regardless of its Type element.
        return "java.lang.String";
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return iface.isInstance(this);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        // Only this object itself can be returned, since it wraps nothing else.
        if (!iface.isInstance(this))
            throw new SQLException("Not a wrapper for " + iface.getName());
        return iface.cast(this);
    }

}
