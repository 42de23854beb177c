/*
 * Adapts a tree of tagged data to the JDBC ResultSet interface as a forward-only, read-only
 * cursor. One element carries the metadata, which getMetaData wraps in TDResultSetMetaData.
 * Another is the data table: its element children are the rows and each row's children are the
 * columns. next() must return true before any value getter is used, since the current row starts
 * as null and getters read from it directly. Each value getter that reads the row also records
 * which column it read, by position or by name, so that wasNull can check that column's null
 * attribute afterwards. The remaining interface methods either throw SQLException or return null,
 * false or 0, or do nothing.
 */
package com.valvatia.services.base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

public class TDResultSet2 implements ResultSet{
    /**
     * Parent of the row elements; next() starts at its first element child and then follows
     * element siblings in document order.
     */
    private TaggedData	tdDataTable;
    /**
     * Kept only to hand to TDResultSetMetaData; a new wrapper around this same element is built on
     * each getMetaData call.
     */
    private TaggedData	tdResultSetMetaData;
    /**
     * Null both before the first next() and after next() has returned false, so the getters rely
     * on next() having just returned true.
     */
    private TaggedData	tdCurrentRecord;
    /**
     * Column of the last positional read, or -1 after a read by name; -1 tells wasNull to look the
     * column up through strIndex instead.
     */
    private int index; // 1 based
    /**
     * Column name of the last named read; wasNull uses it only while index is -1.
     */
    private String	strIndex;
    /**
     * Set once next() has run past the last row, so later calls keep returning false.
     */
    private boolean	bAfterLast;

    /**
     * Looks up the two parts as children of one data-set element under the names ResultSetMetaData
     * and DataTable; if either lookup yields null, it throws NullPointerException instead of
     * building a cursor it could not read.
     */
    public TDResultSet2 (TaggedData tdDataSet) {
		if (tdDataSet != null){
			tdResultSetMetaData = tdDataSet.getExactElement("ResultSetMetaData");
			tdDataTable = tdDataSet.getExactElement("DataTable");
			if (tdResultSetMetaData ==  null || tdDataTable == null)
				throw new NullPointerException();
		}
		tdCurrentRecord = null;
    }

    /**
     * Takes both parts directly; either one being null throws NullPointerException, so next() has
     * a table to walk until close() is called.
     */
    public TDResultSet2 (TaggedData tdResultSetMetaData, TaggedData tdDataTable) {
		if (tdResultSetMetaData !=  null && tdDataTable != null){
			this.tdResultSetMetaData = tdResultSetMetaData;
			this.tdDataTable = tdDataTable;
			tdCurrentRecord = null;
		}
		else
			throw new NullPointerException();
    }
    /**
     * Walks the rows one element at a time: the first call takes the table's first element child
     * and later calls take the next element sibling. Example: with three row elements the calls
     * return true, true, true, then false, and every call after that also returns false.
     */
    public boolean next() throws SQLException {
	    // Checked first because tdCurrentRecord is null again once the rows run out, and without
	    // this guard the next call would take the first row again.
	    if (bAfterLast)
	        return (false);
	    if (tdCurrentRecord == null)
	        tdCurrentRecord = tdDataTable.getFirstElementChild();
	    else
	        tdCurrentRecord = tdCurrentRecord.getNextElementSibling();
	    // Latches the end state so that the null current row at the end is never mistaken for the
	    // null current row before the first call.
	    bAfterLast = (tdCurrentRecord == null);
	    if (tdCurrentRecord == null)
	        return (false);
	    else
	        return (true);
    }
    /**
     * Only drops the references to the table, metadata and current row; bAfterLast, index and
     * strIndex keep their values.
     */
    public void close() throws SQLException {
        tdDataTable = null;
        tdResultSetMetaData = null;
        tdCurrentRecord = null;
    }
    /**
     * Refers back to the column of the most recent value getter on this row: by name when index is
     * -1, otherwise at 0-based position index-1. It is true only when that element's attribute
     * named null is exactly "1". Example: after getInt(3) it checks the third column element;
     * after getString("id") it checks the element found by that name.
     */
    public boolean wasNull() throws SQLException {
	    TaggedData td = (index == -1) ? tdCurrentRecord.getElement(strIndex) : tdCurrentRecord.getElement(index-1);
	    String strVal = td.getAttribute("null");
	    return (strVal.equals("1"));
    }
    /**
     * Pattern of the positional value getters: read the column at columnIndex-1, because row
     * children are counted from 0 while JDBC columns are counted from 1, then record columnIndex.
     * Example: getString(1) reads child 0. Because the read comes first, a read that throws leaves
     * wasNull pointing at the previous column.
     */
    public String getString(int columnIndex) throws SQLException {
        String strRetVal = null;
	    strRetVal = tdCurrentRecord.getElementString(columnIndex-1);
	    index = columnIndex;
	    return strRetVal;
    }
    /**
     * How column text becomes a boolean is decided by getElementBoolean; a primitive cannot show
     * null, so callers use wasNull afterwards to tell a null column from false.
     */
    public boolean getBoolean(int columnIndex) throws SQLException {
    	 boolean bRetVal = false;
    	 bRetVal = tdCurrentRecord.getElementBoolean(columnIndex-1);
    	 index = columnIndex;
    	 return bRetVal;
    }
    /**
     * The byte comes from getElementByte as is; wasNull afterwards tells a null column from a real
     * 0.
     */
    public byte getByte(int columnIndex) throws SQLException{
    	byte RetVal = 0;
    	RetVal = tdCurrentRecord.getElementByte(columnIndex-1);
    	index = columnIndex;
    	return RetVal;
    }
    /**
     * Same read-then-record order as getString, with the conversion to short done by
     * getElementShort.
     */
    public short getShort(int columnIndex) throws SQLException{
    	short RetVal = 0;
    	RetVal = tdCurrentRecord.getElementShort(columnIndex-1);
    	index = columnIndex;
    	return RetVal;
    }
    /**
     * The int value is returned as getElementInteger gives it; call wasNull afterwards for a null
     * column.
     */
    public int getInt(int columnIndex) throws SQLException{
    	int RetVal = 0;
    	RetVal = tdCurrentRecord.getElementInteger(columnIndex-1);
    	index = columnIndex;
    	return RetVal;
    }
    /**
     * The long is read through getElementLong; index is set only after the read succeeds.
     */
    public long getLong(int columnIndex) throws SQLException{
    	long RetVal = 0;
    	RetVal = tdCurrentRecord.getElementLong(columnIndex-1);
    	index = columnIndex;
    	return RetVal;
    }
    /**
     * Reads through getElementFloat; the result cannot be null, so check wasNull afterwards.
     */
    public float getFloat(int columnIndex) throws SQLException{
    	float RetVal = 0;
    	RetVal = tdCurrentRecord.getElementFloat(columnIndex-1);
    	index = columnIndex;
    	return RetVal;
    }
    /**
     * Reads through getElementDouble; the result cannot be null, so check wasNull afterwards.
     */
    public double getDouble(int columnIndex) throws SQLException{
    	double RetVal = 0.0;
    	RetVal = tdCurrentRecord.getElementDouble(columnIndex-1);
    	index = columnIndex;
    	return RetVal;
    }

    /**
     * The scale argument is not used: the value is built from the column's text, so "12.50" gives
     * 12.50 with scale 2 whatever scale is passed. Text that is not a number makes the BigDecimal
     * constructor throw NumberFormatException, and null text makes it throw NullPointerException.
     */
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
    	BigDecimal RetVal = new BigDecimal(tdCurrentRecord.getElementString(columnIndex-1));
    	index = columnIndex;
    	return RetVal;
    }
    /**
     * Returns the array that getElementByteArray gives for position columnIndex-1.
     */
    public byte[] getBytes(int columnIndex) throws SQLException{
    	byte[] RetVal = null ;
    	RetVal = tdCurrentRecord.getElementByteArray(columnIndex-1);
    	index = columnIndex;
    	return RetVal;
    }
    /**
     * Wraps the milliseconds of the java.util.Date from getElementDate in a java.sql.Date, so any
     * time of day in the source stays in the value.
     */
    public Date getDate(int columnIndex) throws SQLException {
    	Date RetVal = null;
	    java.util.Date date = tdCurrentRecord.getElementDate(columnIndex-1);
	    RetVal = new Date(date.getTime());
    	index = columnIndex;
    	return RetVal;
    }
    /**
     * Reads the same date element as getDate and wraps its milliseconds in java.sql.Time, so the
     * date part stays in the value as well.
     */
    public Time getTime(int columnIndex) throws SQLException {
    	Time RetVal = null;
	    java.util.Date date = tdCurrentRecord.getElementDate(columnIndex-1);
	    RetVal = new Time(date.getTime());
    	index = columnIndex;
    	return RetVal;
    }
    /**
     * Timestamps and the stream getters below are not read through this class; each of them throws
     * SQLException instead of returning a value.
     */
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        throw new SQLException("Not implemented", "01000");
    }
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        throw new SQLException("Not implemented", "01000");
    }
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        throw new SQLException("Not implemented", "01000");
    }
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        throw new SQLException("Not implemented", "01000");
    }
    /**
     * Pattern of the named getters: look the column up by name, then set index to -1 and keep the
     * name, so that wasNull looks up the same column by name.
     */
    public String getString(String columnName) throws SQLException {
        String RetVal = null;
	    RetVal = tdCurrentRecord.getElementString(columnName);
    	index = -1;
    	strIndex = columnName;
    	return RetVal;
    }
    /**
     * Conversion is done by getElementBoolean on the column found by name; wasNull afterwards
     * reports that column.
     */
    public boolean getBoolean(String columnName) throws SQLException {
    	 boolean RetVal = false;
    	 RetVal = tdCurrentRecord.getElementBoolean(columnName);
       	index = -1;
        strIndex = columnName;
    	 return RetVal;
    }
    /**
     * Named counterpart of getByte(int), with the same need for wasNull to detect a null column.
     */
    public byte getByte(String columnName) throws SQLException {
    	byte RetVal = 0;
    	RetVal = tdCurrentRecord.getElementByte(columnName);
    	index = -1;
        strIndex = columnName;
    	return RetVal;
    }
    /**
     * Reads the short by name through getElementShort; index and strIndex change only if the read
     * succeeds.
     */
    public short getShort(String columnName) throws SQLException{
    	short RetVal = 0;
    	RetVal = tdCurrentRecord.getElementShort(columnName);
    	index = -1;
        strIndex = columnName;
    	return RetVal;
    }
    /**
     * Reads the int by name through getElementInteger, then records the name for wasNull.
     */
    public int getInt(String columnName) throws SQLException {
    	int RetVal = 0;
    	RetVal = tdCurrentRecord.getElementInteger(columnName);
    	index = -1;
        strIndex = columnName;
    	return RetVal;
    } 
    /**
     * Reads the long by name through getElementLong, then records the name for wasNull.
     */
    public long getLong(String columnName) throws SQLException {
    	long RetVal = 0;
    	RetVal = tdCurrentRecord.getElementLong(columnName);
    	index = -1;
        strIndex = columnName;
    	return RetVal;
    } 
    /**
     * Reads the float by name through getElementFloat, then records the name for wasNull.
     */
    public float getFloat(String columnName) throws SQLException {
    	float RetVal = 0;
    	RetVal = tdCurrentRecord.getElementFloat(columnName);
    	index = -1;
        strIndex = columnName;
    	return RetVal;
    } 
    /**
     * Reads the double by name through getElementDouble, then records the name for wasNull.
     */
    public double getDouble(String columnName) throws SQLException {
    	double RetVal = 0;
    	RetVal = tdCurrentRecord.getElementDouble(columnName);
    	index = -1;
        strIndex = columnName;
    	return RetVal;
    } 
    /**
     * Like the positional overload, this is built from the column's text, so the result has the
     * scale of that text.
     */
    public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
    	BigDecimal RetVal = null;
    	// The text is parsed exactly as stored, so surrounding spaces make the constructor throw
    	// NumberFormatException.
    	RetVal = new BigDecimal(tdCurrentRecord.getElementString(columnName));
    	index = -1;
        strIndex = columnName;
    	return RetVal;
    } 
    /**
     * Named counterpart of getBytes(int), returning what getElementByteArray gives.
     */
    public byte[] getBytes(String columnName) throws SQLException {
    	byte[] RetVal = null ;
    	RetVal = tdCurrentRecord.getElementByteArray(columnName);
    	index = -1;
        strIndex = columnName;
    	return RetVal;
    } 
    /**
     * As with the positional overload, the time of day of the source date is kept in the
     * java.sql.Date.
     */
    public Date getDate(String columnName) throws SQLException {
    	Date RetVal = null;
    	java.util.Date date = tdCurrentRecord.getElementDate(columnName);
    	RetVal = new Date(date.getTime());
    	index = -1;
        strIndex = columnName;
    	return RetVal;
    } 
    /**
     * Built from the same date element as getDate, so the date part stays in the Time value.
     */
    public Time getTime(String columnName) throws SQLException{ 
    	Time RetVal = null;
    	java.util.Date date = tdCurrentRecord.getElementDate(columnName);
    	RetVal = new Time(date.getTime());
    	index = -1;
        strIndex = columnName;
    	return RetVal;
    } 
    /**
     * Same as the positional overloads: timestamp and stream reads by name throw SQLException.
     */
    public Timestamp getTimestamp(String columnName) throws SQLException{
        throw new SQLException("Not implemented", "01000");
    } 
    public InputStream getAsciiStream(String columnName) throws SQLException{
        throw new SQLException("Not implemented", "01000");
    } 
    public InputStream getUnicodeStream(String columnName) throws SQLException{
        throw new SQLException("Not implemented", "01000");
    } 
    public InputStream getBinaryStream(String columnName) throws SQLException{
        throw new SQLException("Not implemented", "01000");
    } 
    /**
     * No warnings are ever recorded, so this returns null and clearWarnings has nothing to clear.
     */
    public SQLWarning getWarnings() throws SQLException{
	    return null;
    }
    public void clearWarnings() throws SQLException {
    }
    public String getCursorName() throws SQLException{
        throw new SQLException("Not implemented", "01000");
    }
    /**
     * Builds a new wrapper on each call; after close() the wrapper is given null.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
	    return new TDResultSetMetaData(tdResultSetMetaData);
    }
    /**
     * The Java type of the result is whatever getElementObject builds for that column.
     */
    public Object getObject(int columnIndex) throws SQLException{
    	Object RetVal = null;
    	RetVal = tdCurrentRecord.getElementObject(columnIndex-1);
    	index = columnIndex;
    	return RetVal;
    } 
    /**
     * Named counterpart of getObject(int); records the name so that wasNull checks the same
     * column.
     */
    public Object getObject(String columnName) throws SQLException{ 
    	Object RetVal = null;
    	RetVal = tdCurrentRecord.getElementObject(columnName);
    	index = -1;
    	strIndex = columnName;
    	return RetVal;
    } 
    public int findColumn(String columnName) throws SQLException{
    	return 0;
    } 
	/**
	 * Only forward movement through next() is supported; absolute, afterLast, beforeFirst, first,
	 * last, previous and relative each throw SQLException.
	 */
	public boolean absolute(int row) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void afterLast() throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void beforeFirst() throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	/**
	 * Row changes are not supported; cancelRowUpdates, deleteRow, insertRow, updateRow and the
	 * older update methods below throw SQLException.
	 */
	public void cancelRowUpdates() throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void deleteRow() throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public boolean first() throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public Array getArray(int i) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public Array getArray(String colName) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	/**
	 * The BigDecimal getters without a scale throw, whereas the overloads above that take a scale
	 * do read the column.
	 */
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public BigDecimal getBigDecimal(String columnName) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public Blob getBlob(int i) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public Blob getBlob(String colName) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public Reader getCharacterStream(int columnIndex) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public Reader getCharacterStream(String columnName) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public Clob getClob(int i) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public Clob getClob(String colName) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	/**
	 * Cursor properties such as concurrency, type, fetch direction and fetch size are not tracked,
	 * so these getters and setters throw.
	 */
	public int getConcurrency() throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	/**
	 * The Calendar overloads of getDate, getTime and getTimestamp throw rather than converting
	 * through the calendar.
	 */
	public Date getDate(String columnIndex, Calendar cal) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public int getFetchDirection() throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public int getFetchSize() throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	/**
	 * Type maps are not supported; use getObject without a map.
	 */
	public Object getObject(int i, Map map) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public Object getObject(String colName, Map map) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public Ref getRef(int i) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public Ref getRef(String colName) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	/**
	 * No row counter is kept while next() walks the rows, so the row number cannot be reported.
	 */
	public int getRow() throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	/**
	 * No Statement is linked to this result set, so none can be returned.
	 */
	public Statement getStatement() throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public Time getTime(String columnIndex, Calendar cal) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public Timestamp getTimestamp(String columnIndex, Calendar cal) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public int getType() throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void insertRow() throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	/**
	 * The position checks throw as well; bAfterLast is used only inside next().
	 */
	public boolean isAfterLast() throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public boolean isBeforeFirst() throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public boolean isFirst() throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public boolean isLast() throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public boolean last() throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void moveToCurrentRow() throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void moveToInsertRow() throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public boolean previous() throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void refreshRow() throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public boolean relative(int rows) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public boolean rowDeleted() throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public boolean rowInserted() throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public boolean rowUpdated() throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void setFetchDirection(int direction) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void setFetchSize(int rows) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	/**
	 * The update methods from here to the end of this group throw SQLException, while the later
	 * update methods at the end of the class accept the call and do nothing.
	 */
	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void updateBoolean(String columnName, boolean x) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void updateByte(int columnIndex, byte x) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void updateByte(String columnName, byte x) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void updateBytes(String columnName, byte[] x) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void updateCharacterStream(String columnName, Reader reader, int length) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void updateDate(int columnIndex, Date x) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void updateDate(String columnName, Date x) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void updateDouble(int columnIndex, double x) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void updateDouble(String columnName, double x) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void updateFloat(int columnIndex, float x) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void updateFloat(String columnName, float x) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void updateInt(int columnIndex, int x) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void updateInt(String columnName, int x) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void updateLong(int columnIndex, long x) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void updateLong(String columnName, long x) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	/**
	 * Writing null into a column is not supported either, by position or by name.
	 */
	public void updateNull(int columnIndex) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void updateNull(String columnName) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void updateObject(int columnIndex, Object x) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void updateObject(String columnName, Object x) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void updateObject(String columnName, Object x, int scale) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void updateRow() throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void updateShort(int columnIndex, short x) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void updateShort(String columnName, short x) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void updateString(int columnIndex, String x) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void updateString(String columnName, String x) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void updateTime(int columnIndex, Time x) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void updateTime(String columnName, Time x) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}
	public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
	    throw new SQLException("Not implemented", "01000");
	}

	// Later JDBC interface methods: not supported, return defaults or do nothing.
	public URL getURL(int columnIndex) throws SQLException {
		// Null here means "not supported", not a null column, and this call leaves the column that
		// wasNull checks unchanged.
		return null;
	}
	public URL getURL(String columnLabel) throws SQLException {
		return null;
	}
	/**
	 * Unlike the older update methods, these accept the call and discard the value: the caller
	 * gets no error and the row does not change.
	 */
	public void updateRef(int columnIndex, Ref x) throws SQLException {
	}
	public void updateRef(String columnLabel, Ref x) throws SQLException {
	}
	public void updateRowId(int columnIndex, RowId x) throws SQLException {
	}
	public void updateRowId(String columnLabel, RowId x) throws SQLException {
	}
	public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
	}
	public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
	}
	/**
	 * Returns null without reading the row, whatever the column holds.
	 */
	public NClob getNClob(int columnIndex) throws SQLException {
		return null;
	}
	public NClob getNClob(String columnLabel) throws SQLException {
		return null;
	}
	/**
	 * Returns null even when the column has text; getString is the method that reads it.
	 */
	public String getNString(int columnIndex) throws SQLException {
		return null;
	}
	public String getNString(String columnLabel) throws SQLException {
		return null;
	}
	/**
	 * Clob updates in every form are accepted and ignored.
	 */
	public void updateClob(int columnIndex, Clob x) throws SQLException {
	}
	public void updateClob(String columnLabel, Clob x) throws SQLException {
	}
	public void updateClob(int columnIndex, Reader reader) throws SQLException {
	}
	public void updateClob(String columnLabel, Reader reader) throws SQLException {
	}
	public void updateClob(int columnIndex, Reader reader, long length)
			throws SQLException {
	}
	public void updateClob(String columnLabel, Reader reader, long length)
			throws SQLException {
	}
	/**
	 * NClob updates in every form are accepted and ignored.
	 */
	public void updateNClob(int columnIndex, Reader x) throws SQLException {
	}
	public void updateNClob(String columnLabel, Reader x) throws SQLException {
	}
	public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
	}
	public void updateNClob(int columnIndex, Reader reader, long length)
			throws SQLException {
	}
	public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
	}
	public void updateNClob(String columnLabel, Reader reader, long length)
			throws SQLException {
	}
	/**
	 * National string and character stream updates are accepted and ignored.
	 */
	public void updateNString(int columnIndex, String x) throws SQLException {
	}
	public void updateNString(String columnLabel, String x) throws SQLException {
	}
	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
	}
	public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
	}
	public void updateNCharacterStream(int columnIndex, Reader x, long length)
			throws SQLException {
	}
	public void updateNCharacterStream(String columnLabel, Reader reader, long length)
			throws SQLException {
	}
	/**
	 * Array and Blob updates are accepted and ignored.
	 */
	public void updateArray(int columnIndex, Array x) throws SQLException {
	}
	public void updateArray(String columnLabel, Array x) throws SQLException {
	}
	public void updateBlob(int columnIndex, Blob x) throws SQLException {
	}
	public void updateBlob(String columnLabel, Blob x) throws SQLException {
	}
	public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
	}
	public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
	}
	public void updateBlob(int columnIndex, InputStream inputStream, long length)
			throws SQLException {
	}
	public void updateBlob(String columnLabel, InputStream inputStream, long length)
			throws SQLException {
	}
	/**
	 * The typed getObject overloads return null for every column and type; the untyped getObject
	 * reads the row.
	 */
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		return null;
	}
	public <T> T getObject(String columnLabel, Class<T> type)
			throws SQLException {
		return null;
	}
	public boolean isClosed() throws SQLException {
		return false;
	}
	/**
	 * Does not wrap any other object: isWrapperFor is false for every interface and unwrap returns
	 * null.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}
	/**
	 * Returns 0 as a fixed value; no holdability is stored.
	 */
	public int getHoldability() throws SQLException {
		return 0;
	}
	/**
	 * These getters return null without reading the row and do not change what wasNull checks.
	 */
	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		return null;
	}
	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		return null;
	}
	public RowId getRowId(int columnIndex) throws SQLException {
		return null;
	}
	public RowId getRowId(String columnLabel) throws SQLException {
		return null;
	}
	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		return null;
	}
	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		return null;
	}
	/**
	 * Stream updates without a length or with a long length are accepted and ignored.
	 */
	public void updateAsciiStream(int columnIndex, InputStream x)
			throws SQLException {
	}
	public void updateAsciiStream(int columnIndex, InputStream x, long length)
			throws SQLException {
	}
	public void updateAsciiStream(String columnLabel, InputStream x)
			throws SQLException {
	}
	public void updateAsciiStream(String columnLabel, InputStream x, long length)
			throws SQLException {
	}
	public void updateBinaryStream(int columnIndex, InputStream x)
			throws SQLException {
	}
	public void updateBinaryStream(int columnIndex, InputStream x, long length)
			throws SQLException {
	}
	public void updateBinaryStream(String columnLabel, InputStream x)
			throws SQLException {
	}
	public void updateBinaryStream(String columnLabel, InputStream x,
			long length) throws SQLException {
	}
	public void updateCharacterStream(int columnIndex, Reader x)
			throws SQLException {
	}
	public void updateCharacterStream(int columnIndex, Reader x, long length)
			throws SQLException {
	}
	public void updateCharacterStream(String columnLabel, Reader reader)
			throws SQLException {
	}
	public void updateCharacterStream(String columnLabel, Reader reader,
			long length) throws SQLException {
	}

}
