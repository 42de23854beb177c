package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.ResultSetXMLConverter;
import com.valvatia.util.WrappedException;

import java.sql.ResultSet;

/**
 * Delivers result set rows as XML. The cursor is repositioned to count rows, so the result set
 * must allow scrolling.
 */
public class ResultSetDataRetriever implements DataRetriever {

    protected java.sql.ResultSet resultSet = null;
    protected ResultSetXMLConverter converter = null;
    /**
     * -1 means no value has been taken yet.
     */
    protected int fetchSize = -1;
    protected int rowCount = -1;

    /**
     * Default constructor
     */
    public ResultSetDataRetriever() {
    }

    /**
     * Constructor
     * 
     * @param resultSet
     *            is the data set
     */
    public ResultSetDataRetriever(ResultSet resultSet) {
        setResultSet(resultSet);
    }

    /**
     * Set the result set for the data. This is used for initializing the
     * converter
     * 
     * @param newResultSet
     *            ResultSet is the new data set
     */
    public void setResultSet(ResultSet newResultSet) {
        try {
            this.resultSet = newResultSet;
            // The converter is built before counting. countRows leaves the cursor before the first
            // row, so reading starts from the top. Any failure here is wrapped.
            this.converter = new ResultSetXMLConverter(newResultSet);
            this.rowCount = countRows();
            this.fetchSize = newResultSet.getFetchSize();
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    /**
     * Gets the data starting at the specified row
     * 
     * @param startRow
     *            is the starting position
     */
    public IXml getData(int startRow) {
        validateData();
        return converter.convert(startRow, getFetchSize());
    }

    /**
     * Gets the number of rows to deliver
     * 
     * @return the fetch size if positive and not below the row count, else the
     *         row count
     */
    public int getFetchSize() {
        // Example: fetch size 50 with 120 rows gives 120; fetch size 200 gives 200; fetch size 0
        // or -1 gives 120. The result is never below the row count.
        return (this.fetchSize > 0 && this.fetchSize >= this.rowCount ? this.fetchSize : this.rowCount);
    }

    /**
     * Set the fetch size of the resultset
     * 
     * @param fetchSize
     *            is the new size of the dataset
     */
    public void setFetchSize(int fetchSize) {
        this.fetchSize = fetchSize;
    }

    /**
     * Gets the number of rows of the dataset
     * 
     * @return the number of rows
     */
    public int getRowCount() {
        validateData();
        // A negative count means no count was taken yet, so it is computed on first use.
        if (rowCount < 0) {
            rowCount = countRows();
        }
        return rowCount;
    }

    /**
     * Count the rows within this dataset
     * 
     * @return the row count
     */
    protected int countRows() {
        int count = 0;
        try {
            // Jumping to the last row gives the count through getRow. For an empty set there is no
            // current row, and getRow returns 0.
            resultSet.last();
            count = resultSet.getRow();
            // The cursor goes back before the first row so the converter reads from the start.
            resultSet.beforeFirst();
        } catch (Exception e) {
            throw new WrappedException(e);
        }
        return count;
    }

    /**
     * Perform validation of the data
     */
    protected void validateData() {
        // Fails at once when no result set has been given, for example after the default
        // constructor.
        if (resultSet == null) {
            throw new NullPointerException();
        }
    }
}
