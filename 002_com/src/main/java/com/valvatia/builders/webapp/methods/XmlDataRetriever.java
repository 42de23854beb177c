package com.valvatia.builders.webapp.methods;

import com.valvatia.builderutilities.PageAutomationRuntime;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 *  Decorates an IXml object as a DataRetriever
 *  by using the available methods to return subsets
 *  of the entire dataset.
 */
public class XmlDataRetriever
    implements
    DataRetriever,
    SortableData,
    DateFormatClient,
    Serializable {
    
    /**
     * XPath expression pointing to the row data when working with binary Web Service results.
     */
    public static final String DB_SVC_PATH = "ResultSet/DataTable";

    /**
     * Data to report out.
     */
    protected IXml data;

    /**
     * Original data when the data was cloned; sorting is
     * applied to it and the working data is re-cloned.
     */
    protected IXml originalData;
    
    /**
     * Number of rows in data.
     */
    protected int fetchSize = -1;

    /**
     * Provides user-defined format definition for sorting date values
     */
    protected String dateFormatPattern;

    /**
     * Filter for choosing records by their node name
     */
    protected String filter = null;

    /**
     * Number of records to skip before actual iteration begins
     */
    protected int skipCount = 0;

    /**
     * Creates a copy of the given element without any children.
     * Any name and attributes are preserved in the clone.
     */
    static protected IXml cloneTopLevelElement(IXml target) {
        IXml clone = XmlUtil.create(target.getName());
        Map attributes = target.getAttributes();
        if (attributes != null && attributes.size() > 0) {
            Iterator entries = attributes.entrySet().iterator();
            Map.Entry nextAttribute;
            while (entries.hasNext()) {
                nextAttribute = (Map.Entry) entries.next();
                clone.setAttribute(
                        (String) nextAttribute.getKey(),
                        (String) nextAttribute.getValue());
            }
        }
        return clone;
    }

    /**
     * Creates an uninitialized instance (methods may be
     * called that will fail unless the content is specified
     * later).
     */
    public XmlDataRetriever() {
    }

    /**
     * Creates an initialized instance with no clone (used
     * for read-only data).
     */
    public XmlDataRetriever(IXml data) {
        this(data, false);
    }

    /**
     * Creates an initialized instance, and clones the given
     * Xml object if <tt>clone</tt> is <tt>true</tt>.
     */
    public XmlDataRetriever(IXml data, boolean clone) {
        if (clone && data != null) {
            originalData = data;
            data = data.cloneElement();
        }
        setData(data);
    }

    /**
     * Resets data to the new value.
     */
    public void setData(IXml data) {
        IXml subData;
        if (data != null
                && (subData = data.findElement(DB_SVC_PATH)) != null)
            data = subData;
        this.data = data;
        fetchSize = (data != null) ? countRows() : -1;
    }

    /**
     * Returns the rows of data beginning at <tt>startRow</tt>
     * (after skipping <tt>skipCount</tt> rows), up to the fetch size.
     */
    public IXml getData(int startRow) {
        validateData();
        startRow += skipCount;
        if (startRow == 0 && filter == null)
            return data;
        return getRowSubset(
            data,
            startRow,
            getFetchSize(),
            filter);
    }

    /**
     * Returns the fetch size (by default the row count
     * at the time the data was set).
     */
    public int getFetchSize() {
        return fetchSize;
    }

    /**
     * Sets the fetch size after construction.
     */
    public void setFetchSize(int fetchSize) 
    {
    	this.fetchSize = fetchSize;
    }

    /**
     * Returns the number of sub-elements in data, taking
     * any filter and <tt>skipCount</tt> into account.
     */
    public int getRowCount() {
        validateData();
        return countRows();
    }

    /**
     * Returns a copy of the given IXml object with up to
     * <tt>rowCount</tt> child nodes beginning at <tt>startRow</tt>.
     * A "null" Xml object yields an empty RowSet element.
     */
    static public IXml getRowSubset(IXml data, int startRow, int rowCount) {
        return getRowSubset(data, startRow, rowCount, null);
    }

    /**
     * Returns a copy of the data holding the rows that meet the
     * given filter condition, beginning at <tt>startRow</tt>.
     */
    public static IXml getRowSubset(
        IXml data,
        int startRow,
        int rowCount,
        String filter) {
        if (data == null)
            data = XmlUtil.create("RowSet");

        // clone top element only (cloning is just to be safe)
        IXml chunk = cloneTopLevelElement(data);

        int iRow = 0;
        IXml row = data.getFirstChildElement();
        while (rowCount > 0 && row != null) {
            if (filter == null || filter.equals(row.getName())) {
                if (iRow++ >= startRow) {
                    chunk.addChildElement(row.cloneElement());
                    rowCount--;
                }
            }
            row = row.getNextSiblingElement();
        }

        return chunk;
    }

    /**
     * Performs sort that persists (across multiple Renders)
     */
    public boolean sort(String sortBy, String sortType, boolean ascending) {
        validateData();

        boolean haveOriginalData = (originalData != null);
        
        IXml dataToSort = (haveOriginalData) ? originalData : data;

        PageAutomationRuntime.sortXml(
            dataToSort,
            new String[] { sortBy },
            new String[] { sortType },
            dateFormatPattern,
            ascending);

        if (haveOriginalData) {
            IXml clone = originalData.cloneElement();
            IXml subData = clone.findElement(DB_SVC_PATH);
            data = (subData != null) ? subData : clone;
        }

        return true;
    }

    /**
     * Returns number of child nodes of data, taking
     * any filter or skipCount into account.
     */
    protected int countRows() {
        int result = 0;
        if (filter == null)
            result = data.getChildren().size();
        else {
            IXml node = data.getFirstChildElement();
            while (node != null) {
                if (filter.equals(node.getName()))
                    result++;
                node = node.getNextSiblingElement();
            }
        }
        result -= skipCount;
        return result;
    }

    /**
     * Protects against premature or unintended null values.
     */
    protected void validateData() {
        if (data == null)
            throw new RuntimeException(Messages.getString("XmlDataRetriever.uninitialized_data")); //$NON-NLS-1$
    }
    
    /*
     * Equality means identical data here
     */
    public boolean equals(Object other) {
        if (other != null && other instanceof XmlDataRetriever) {
            if (data == null)
                return false;
            XmlDataRetriever xo = (XmlDataRetriever)other;
            if (filter == null && xo.filter != null || (filter != null && !filter.equals(xo.filter)))
                return false;
            if (skipCount != xo.skipCount)		
                return false;                
            return data.equals(((XmlDataRetriever) other).data);
        }
        return false;
    }
    
    /**
     * Allows user to set format definitions used for sorting.
     */
    public void setDateFormatPattern(String dateFormatPattern) {
        this.dateFormatPattern = dateFormatPattern;
    }
    
    /**
     * {@inheritDoc}
     */
    public String getDateFormatPattern() {
    	return dateFormatPattern;
    }
    
    /**
     * Sets record filter for XML datasets
     * 
     * @param filter only return nodes that 
     * match these criteria
     * @param skipCount number of records to skip
     * before going into the iteration loop
     */
    public void setFilter(String filter, int skipCount)
    {
        this.filter = filter;
        this.skipCount = skipCount;
    }
}
