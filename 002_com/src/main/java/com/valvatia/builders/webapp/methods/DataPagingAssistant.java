package com.valvatia.builders.webapp.methods;

import com.valvatia.methods.CollectionUtil;
import com.valvatia.util.IXml;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebAppAccess;

import java.text.MessageFormat;

/**
 * This class helps page data in varaibles used as scrollable data in lists
 * and tables.
 **/
public class DataPagingAssistant
   {
   public static final String DEFAULT_TOP_LEVEL_TAG  = "RowSet";
   public static final String DEFAULT_COLUMN_TAG         = "Col";
   public static final String DEFAULT_ROW_TAG            = "Row";

   protected DataRetriever retriever;
   protected int rowsPerPage = 4;
   protected int currentPage = 0;
   /**
    * -1 means the count has not been fetched yet. reset() puts it back.
    */
   protected int rowCount = -1;
   protected String rangeFormat = " {0} - {1} ";

   /**
    * The cache holds rows from startCached inclusive to endCached exclusive, counted from 0.
    */
   protected IXml cachedData = null;
   protected int startCached = 0;
   protected int endCached = 0;

   /**
    * Default constructor
    */
   public DataPagingAssistant()
      {
      }

   /**
    * Initialize using the given data.
    */
   public DataPagingAssistant(DataRetriever retriever)
      {
      this.retriever = retriever;
      }


   /**
    * Reset this assistent to re-calculate row count.
    */
   public void reset()
      {
      currentPage = 0;
      rowCount = -1;
      startCached = 0;
      endCached = 0;
      cachedData = null;
      }


   /**
    * Retrieves the data retriever
    */
   public DataRetriever getDataRetriever()
      {
      return this.retriever;
      }

    /**
     * The data retriever to be used to retrieve the data for this page.
     */
   public void setDataRetriever(DataRetriever retriever)
      {
      this.retriever = retriever;
      }

    public IXml getData()
      {
      // Pages are 0-based. Example: 4 rows per page on page 2 asks for rows 8 to 12, with 12
      // excluded.
      int start = getCurrentRow();
      int end = start + rowsPerPage;
      return getDataFromCache(start, end);
      }

    /**
    * Returns the current page being view.
    */
   public int getCurrentPage()
      {
      return currentPage;
      }

    /**
    * Sets the current page.
    */
   public void setCurrentPage(int pg)
      {
      currentPage = pg;
      }

   public int getRowsPerPage()
      {
      return rowsPerPage;
      }

   public void setRowsPerPage(int rows)
      {
      this.rowsPerPage = rows;
      }


   public void nextPage()
      {
      if (hasNextPage()) currentPage++;
      }

   public void previousPage()
      {
      if (currentPage > 0) currentPage--;
      }

   public void firstPage()
      {
      currentPage = 0;
      }

   public void lastPage()
      {
      currentPage = getLastPage();
      }

   /**
    * Retrieves the 0 based page number of the last page in the series of data.
    *
    * @return the last page.
    */
   public int getLastPage()
      {
      // rowsPerPage must be positive. Example: 10 rows at 4 per page gives 9 / 4 = 2, so pages 0
      // to 2. A row count of 0 gives -1 / 4, which truncates to 0.
      int pg = (getRowCount() -1) / rowsPerPage;

      if (pg < 0) return 0;
      return pg;
      }


   public boolean hasPreviousPage()
      {
      if (currentPage > 0) return true;
      return false;
      }

   public boolean hasNextPage()
      {
      if (currentPage < getLastPage()) return true;
      return false;
      }

   public int getRowCount()
      {
      // The count is fetched from the retriever only once, until reset(). If the retriever itself
      // returns -1, it is asked again on every call.
      if (rowCount == -1)
         {
         rowCount = retriever.getRowCount();
         }
      return rowCount;
      }

   public int getCurrentRow()
      {
      return (rowsPerPage * currentPage);
      }

   public String getDisplayRange()
      {
      // The numbers shown are 1-based, and the end is clipped to the row count. Example: 10 rows,
      // 4 per page, page 2 gives " 9 - 10 ".
      int first = getCurrentRow() + 1;
      int last = first + rowsPerPage - 1;
      if (last > getRowCount()) last = getRowCount();

      MessageFormat fmt = new MessageFormat(rangeFormat);
      return fmt.format(new Object[] {new Integer(first), new Integer(last)});
      }

    public String getRangeFormat()
      {
      return this.rangeFormat;
      }

   public void setRangeFormat(String fmt)
      {
      this.rangeFormat = fmt;
      }

    public int getDisplayPage()
      {
      return getCurrentPage() + 1;
      }

    public int getFirstDisplayRow()
      {
      return getCurrentRow() + 1;
      }

   public int getLastDisplayRow()
      {
      int rows = rowsPerPage;
      int current = getCurrentRow();
      // Relies on the cache extent, so it reflects a short final page only after getData has
      // filled the cache to the end of the data. Example: 2 cached rows on page 2 gives 8 + 2 = 10.
      if (endCached > 0 && startCached <= current && current < endCached
          && (endCached - current) < rowsPerPage && endCached >= getRowCount())
         {
         rows = (endCached - current);
         }
      if (rows < 0) rows = 0;
      return (getCurrentRow() + rows);
      }

   public int getLastDisplayPage()
      {
      return getLastPage() + 1;
      }

   public String getPageDisplayRange()
      {
      int first = 1;
      int last = getLastDisplayPage();

      MessageFormat fmt = new MessageFormat(rangeFormat);
      return fmt.format(new Object[] {new Integer(first), new Integer(last)});
      }

    /**
     * Try to find a DataRetriever that can help page through the data
     * of the given object.
     */
    public static DataRetriever findDataRetriever( WebAppAccess webAppAccess,
            Object ref, boolean doInit )
    {
        String name = null;
        Object val;

        // A string containing a comma is treated as the data value itself, not as a variable name.
        if(ref instanceof String && ((String)ref).indexOf(',')<0) {
          name = (String)ref;
            val = webAppAccess.getVariables().getObject(name);
        }
        else {
            val = ref;
        }

        if (val instanceof DataRetriever) return (DataRetriever)val;

        // For a variable named like "orders_reply", when doInit is true, the ServiceCallMethods
        // variable "orders" is looked up and invoked. Its result replaces the value. Errors in the
        // lookup are only printed, while errors from invoke are rethrown as a WrappedException.
        if (name != null && name.endsWith("_reply") && doInit)
        {
            ServiceCallMethods ljo = null;

            // try to find a live java object
            try
            {
                int ljoNameLen = name.length() - "_reply".length();
                String ljoName = name.substring(0, ljoNameLen);
                Object ljoObj = webAppAccess.getVariables().getObject(ljoName);
                if (ljoObj instanceof ServiceCallMethods)
                {
                    ljo = (ServiceCallMethods)ljoObj;
                }
            }
            catch(Throwable t)
            {
                t.printStackTrace();
            }
            if (ljo != null)
            {
                try
                {
                    val = ljo.invoke(webAppAccess);
                }
                catch (Exception rte)
                {
                    throw new WrappedException(rte);
                }
            }
        }

        if( val instanceof java.sql.ResultSet )
        {
            return new ResultSetDataRetriever( (java.sql.ResultSet)val );
        }
        else
        {
            // Anything that is neither a ResultSet nor IXml is turned into RowSet/Row/Col XML, one
            // Row per collection item.
            if( ! (val instanceof IXml) )
            {
               val = createXmlFromCollection(val);
            }
            return new XmlDataRetriever( (IXml)val );
        }
    }

   /**
    * Synchronized so that concurrent callers do not interleave rebuilding the shared cache. The
    * cache is refilled only when the requested range is not wholly covered.
    */
   protected synchronized IXml getDataFromCache(int start, int end)
      {
      if (start < startCached || end > endCached)
         {
         cachedData = XmlUtil.create(DEFAULT_TOP_LEVEL_TAG);

         // With no retriever, an empty RowSet is returned, and the cache bounds are left as they
         // were.
         if (retriever == null) return cachedData;

         IXml rawData = null;
         if (start == 0)
            { // Optimization for the common, most likely case:
                // This fetch at row 0 is used as the first chunk of the loop below, so it is not
                // fetched twice.
                rawData = retriever.getData(0);
            }

         int totalRows = retriever.getRowCount();
         int fetchSize = retriever.getFetchSize();

         // A non-positive total or fetch size returns the whole empty RowSet without taking a
         // subset.
         if (totalRows <= 0 || fetchSize <= 0)
            {
            return cachedData;
            }

         // We are going to enforce that the cache always starts on a true fetch boundry,
         // rounded *down* from the user's requested start.
         startCached = fetchSize * (start / fetchSize);
         endCached = startCached;

         // Whole fetches are appended, so endCached can pass end. Example: fetch size 10 and end
         // 27 give endCached 30 when 30 or more rows exist. An empty fetch stops the loop early.
         while (endCached < end && endCached < totalRows)
            {
            if (rawData == null)
               {
               rawData = retriever.getData(endCached);
               }
            int fetched = rawData.getChildren().size();
            if (fetched <= 0) break;
            endCached += fetched;
            cachedData.copyContent(rawData);
            rawData = null;
            }
         } // else data already cached

      // Create an "addressing" object to return an XML subtree that matches what the user asked for.
      return XmlDataRetriever.getRowSubset(cachedData, (start - startCached), (end - start));
      }

   private static IXml createXmlFromCollection(Object val)
      {
      IXml data = XmlUtil.create(DEFAULT_TOP_LEVEL_TAG);

      java.util.Iterator i = CollectionUtil.getIterator(val);
      while(i.hasNext())
         {
         data.addChildElement(createXmlForRow(i.next()));
         }

      return data;
      }

   /**
    * Rows must be non-null. An IXml row is used as it is. Any other row becomes a Row holding one
    * Col with its toString() text.
    */
   private static IXml createXmlForRow(Object row)
      {
      if (row instanceof IXml) return (IXml)row;

      IXml rowNode = XmlUtil.create(DEFAULT_ROW_TAG);

      if (! (row instanceof String) )
         {
         row = row.toString();
         }

      if (row instanceof String)
        {
          rowNode.addChildWithText(DEFAULT_COLUMN_TAG,(String)row);
        }

       return rowNode;
      }

   }
