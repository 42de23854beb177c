package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.methods.CollectionUtil;
import com.valvatia.model.VariableNotFoundException;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.RequestCompleteListener;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.CurrentWebAppAccessStack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

/**
 * Paging state for one named data variable. The request access and retriever are not kept across
 * serialization; the retriever is restored separately or rebuilt from its variable.
 */
public class PagingAssistant implements Serializable
                              , RequestCompleteListener
{
   public final static String DEFAULT_TOP_LEVEL_TAG = "RowSet";
   public final static String DEFAULT_COLUMN_TAG = "Col";
   public final static String DEFAULT_ROW_TAG = "Row";
   
   public final static String USE_REQUEST_DATA_CACHE_PROPERTY = "valvatia.useRequestDataCache";

   public final static int SHOW_ALL_ROWS = -1;

   protected boolean useRequestDataCache = false;
   protected transient WebAppAccess webAppAccess = null;

   protected String name;
   protected transient DataRetriever retriever;
   protected int rowsPerPage = 4;
   protected int currentPage = 0; // 0-based
   /**
    * rowCount is -1 while the count is unknown.
    */
   protected int rowCount = -1;
   protected String rangeFormat = null;
   protected String topLevelTagName = DEFAULT_TOP_LEVEL_TAG;
   protected IXml cachedData = null;
   /**
    * cachedData holds rows [startCached, endCached) from the retriever.
    */
   protected int startCached = 0;
   protected int endCached = 0;
   protected boolean enableLookaheadCaching = BSConfig.
                                     getPropertyBoolean
                                     ("com.valvatia.builders.PagingAssistant.enableLookaheadCaching"
                                     ,true);
   protected boolean sortAscending = true;
   protected String dateFormat;
   protected boolean preserveLocation = true;

   private boolean bHasSorted = false;
   private int oldHash = 0;

   // see writeObject method below
   protected boolean serializeDataRetriever = BSConfig.
                                     getPropertyBoolean
                                     ("com.valvatia.builders.PagingAssistant.serializeDataRetriever"
                                     ,true);   

   // serialize the DataRetriever instance if it is itself Serializable
   private void writeObject(java.io.ObjectOutputStream out) throws IOException {
     // The retriever field is transient. It is written after the default fields, into a separate
     // byte array, so a retriever that fails to serialize does not corrupt this stream.
     out.defaultWriteObject();
     if (serializeDataRetriever) {
       boolean isSerializable = (retriever instanceof java.io.Serializable);
       ByteArrayOutputStream baos = new ByteArrayOutputStream();
       if (isSerializable) {
         ObjectOutputStream temp = new java.io.ObjectOutputStream(baos);
         try {
           temp.writeObject(retriever);
         }
         catch (Throwable t) {
           // the retriever could not be written; don't store it
           isSerializable = false;
         }
       }
       // The flag must precede the bytes, because readObject reads them in this order.
       out.writeBoolean(isSerializable); // denote whether retriever is actually stored or not
       if (isSerializable) out.writeObject(baos.toByteArray());
     }
   }

   // deserialize the DataRetriever instance if it is itself Serializable
   private void readObject(java.io.ObjectInputStream in) throws IOException
                                                          , ClassNotFoundException {
     in.defaultReadObject();
     // defaultReadObject has already restored serializeDataRetriever, so the reader follows the
     // writer's setting, not the local configuration.
     if (serializeDataRetriever) {
       boolean isSerializable = in.readBoolean();
       if (isSerializable) {
         ByteArrayInputStream bais = new ByteArrayInputStream((byte[])in.readObject());
         ObjectInputStream temp = new java.io.ObjectInputStream(bais);
         retriever = (DataRetriever)temp.readObject();
       }
     }
   }

   //////////////// Static API ////////////////

   public static boolean isPagingVariable(WebAppAccess webAppAccess, String ref)
   {
      return getAssistant(webAppAccess, ref) != null;
   }

   //////////////// Constructors ////////////////

   public PagingAssistant() {}

   public PagingAssistant(DataRetriever retriever)
   {
      this.retriever = retriever;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public String getName()
   {
      return name;
   }

   public void reset(WebAppAccess webAppAccess)
   {
      reset();
      reloadRetriever(webAppAccess);


      // Update the useRequestDataCache setting from the variable's properties
      Variable v = webAppAccess.getWebApp().getVariable(name);
      if (v != null) {
         useRequestDataCache = v.getProperty(USE_REQUEST_DATA_CACHE_PROPERTY) != null;
      }
   }
   
   protected void reset()
   {
      // With preserveLocation, the page index is kept even though the rows it covers may now
      // differ.
      if (!preserveLocation)
      	currentPage = 0;
      rowCount = -1;
      startCached = 0;
      endCached = 0;
      cachedData = null;
       // This uses this.webAppAccess, which may be null here; the notifier then falls back to the
       // current request.
       notifyDataVarChanged(this.webAppAccess);
   }

   public DataRetriever getDataRetriever()
   {
      if (retriever == null)
         retriever = getUpdatedDataRetriever(getWebAppAccess());
      return retriever;
   }

   public void setDataRetriever(DataRetriever retriever)
   {
      this.retriever = retriever;
   }
   
   public void preserveLocation(boolean preserve)
   {
   	this.preserveLocation = preserve;
   }

   public IXml getData()
   {
      sendPagingContextToRetriever();
      int start = getCurrentRow();
      int end = start + calculateRowsPerPage();
      return getDataFromCache(start,end);
   }
   
   public Collection getCollection()
   {
      sendPagingContextToRetriever();
      int start = getCurrentRow();
      int end = start + calculateRowsPerPage();
      // The retriever must be a CollectionDataRetriever, or this cast throws ClassCastException.
      return ((CollectionDataRetriever)retriever).getRowSubset(start - startCached, end - start);
   }
   public IXml getUpdatedData(WebAppAccess webAppAccess)
   {
      DataRetriever dr = getUpdatedDataRetriever(webAppAccess);
      if (dr != null)
      {
         // A reset happens only when DataRetriever.equals reports a different retriever; an equal
         // one keeps the cache, page and sort flag.
         boolean needToReset = !dr.equals(retriever);
         setDataRetriever(dr);
         if (needToReset)
         {
            reset();
            bHasSorted = false;
         }
      }
      return getData();
   }
   
   public Collection getUpdatedCollection(WebAppAccess webAppAccess)
   {
      DataRetriever dr = getUpdatedDataRetriever(webAppAccess);
      // Here a reset is triggered only by a changed row count.
      if (dr != null && dr.getRowCount() != rowCount)
      {
         setDataRetriever(dr);
         reset();
      }
      return getCollection();
   }   

   // get and set the current page
   // Note: when setting the currentPage, no action has
   // to be taken on the cachedData, since that is taken care of
   // in getData. The retriever will be called with the appropriate
   // values from currentPage to properly fill the cache.

   public int getCurrentPage() { return currentPage; }
   public void setCurrentPage(int pg)
   {
      // The upper bound is applied first and 0 last, so a negative page, or any page when there is
      // only one, ends at 0.
      pg = Math.min(pg, getLastPage());// thus must calculate rows per page...
      pg = Math.max(pg, 0);//at least on page 0 or if one page 
      currentPage = pg;
   }

   // get and set the rows per page

   public int getRowsPerPage() { return calculateRowsPerPage(); }
   public void setRowsPerPage(int rows)
   {
      // Values that are unchanged or not positive are ignored; SHOW_ALL_ROWS is always accepted.
      if (rows != SHOW_ALL_ROWS &&
          (rows == calculateRowsPerPage() ||
          !isRowsPerPageVaild (rows))) return;

      rowsPerPage = rows;
      // Showing all rows only returns to page 0. Any other size changes the page boundaries, so
      // the cache and row count are dropped.
      if (rows == SHOW_ALL_ROWS) currentPage = 0;
      else reset();
   }

   // next page, previous page
   public void nextPage()
   {
      if (hasNextPage()) currentPage++;
   }

   public void previousPage()
   {
      // make sure the retriever is loaded before paging back
      getDataRetriever();  
      if (currentPage > 0) currentPage--;
   }

   public void firstPage() { currentPage = 0; }
   public void lastPage()
   {
      if (isRowCountKnown())
         currentPage = getLastPage();
      else
      {
         // Without a known count, walk forward page by page until a page is empty or fetching
         // fails. From page 2 with 10 per page, pages of 10 and 7 rows followed by an empty one
         // leave currentPage at 3 and rowCount at 37.
         int lastGoodPage = currentPage;
         int total = currentPage * calculateRowsPerPage();
         try {
            while(true)
            {
               IXml data = getData();
               if (data != null && data.getFirstChildElement() != null)
               {
                  lastGoodPage = currentPage;
                  total += data.getChildren().size();
                  ++currentPage;
               }
               else
                  break;
            }
         }
         catch (Throwable noMoreData) {}

         currentPage = lastGoodPage;
         rowCount = total;
      }
   }

   public int getLastPage()
   {
      int rpp = calculateRowsPerPage();
      if (rpp <= 0) return 0;

      // When the count is unknown, getRowCount returns one past the current page, so this yields a
      // page beyond the current one. Page 2 with 10 per page gives 31 rows and last page 3, which
      // keeps next-page navigation open.
      int pg = (getRowCount() - 1)/rpp;

      if (pg<0) return 0;

      return pg;

   }

   // forward and backward navigation checking
   public boolean hasPreviousPage()
   {
      return currentPage > 0;
   }

   public boolean hasNextPage()
   {
      if (!isRowCountKnown())
      {
         //
         // If the row count is unknown, as in the case when the retriever
         // does not know how to provide this, we must check that the retriever
         // still has more data (and it may have been called against already in the
         // call to getDataFromCache, in which case we are ok).
         //

         int startOfCurrentPage = currentPage * calculateRowsPerPage();
         int startOfNextPage = (currentPage + 1) * calculateRowsPerPage();


         //
         // If the endCached is beyond the beginning of the last page,
         // then we have already called the retriever, and gotten more data,
         // so there must be a next page.
         //

         if (startOfNextPage < endCached) return true;

         int fetched;

         IXml data;
         try
         {
            sendPagingContextToRetriever();
            data = retriever.getData(startOfNextPage);

            // cache the result as it may be needed for retrieval
            if (data != null && enableLookaheadCaching)
            {
               fetched = data.getChildren().size();
               // Rows fetched ahead are added to the cache so the next page need not fetch them
               // again. This happens only when a cache already exists and the batch is not empty.
               if (fetched>0 && cachedData != null)
               {
                  endCached += fetched;
                  cachedData.copyContent(data);
               }
            }

         }
         catch (Throwable noMoreData)
         {
            // Any failure from the retriever is taken to mean there is no more data.
            data = null;
         }
         boolean hasNext = !(data == null || data.getChildren().isEmpty());

         if (!hasNext)
         {
            // Once no next page exists, the total becomes the rows before this page plus this
            // page's rows. On page 3 with 10 per page and 4 rows shown, that is 34. If getData
            // fails, it stays at 30.
            rowCount = startOfCurrentPage;
            try
            {
               data = getData();
            }
            catch (Throwable noLongerAvailable)
            {
               data = null;
            }
            if (data != null)
               rowCount += data.getChildren().size();
         }

         return hasNext;
      }
      else
      {
         return currentPage < getLastPage();
      }
   }

   public void enableLookaheadCaching()
   {
      enableLookaheadCaching = true;
   }

   public void disableLookaheadCaching()
   {
      enableLookaheadCaching = false;
   }

   // information about the rows
   public int getRowCount()
   {
      // Ask the retriever for the row count to make sure that we
      // always have the right value
      getDataRetriever();

      // only ask the retriever for a row count every time if this is an XmlDataRetriever or a BeanCollectionDataRetriever
      // in all other cases, getRowCountFromRetriever() will not be called unless rowCount is < 0 (the initial state)

      if (rowCount < 0 ||
          retriever instanceof XmlDataRetriever ||
          retriever instanceof BeanCollectionDataRetriever)
      {
         rowCount = getRowCountFromRetriever();
      }

      // if the rowCount is still negative, then we will return some value

      if (rowCount < 0)
      {
         // the rowCount is still negative, return a value that is the range + 1
         return getCurrentRow() + calculateRowsPerPage() + 1;
      }

      else
      {
         // return the last known value
         return rowCount;
      }
   }

   /**
    * get the first row to be returned by the retriever on the
    * next page.
    *
    * @return the 0-based row
    */
   public int getCurrentRow()
   {
      return calculateRowsPerPage() * currentPage;
   }

   public String getDisplayRange()
   {
      // 1-based
      int first = getCurrentRow() + 1;
      int last = first + calculateRowsPerPage() - 1;
      // Both values are 1-based. On page 2 with 10 per page and 25 rows, {0} is 21 and {1} is 25.
      // With no rows, both become 0.
      if (last > getRowCount()) last = getRowCount();
      if (first > last) first = last;

      MessageFormat fmt = new MessageFormat(getRangeFormat());
      return fmt.format(new Object[] {new Integer(first),new Integer(last)});
   }

   public String getRangeFormat()
   {
      if (rangeFormat == null)
         rangeFormat = wrapWithSpaces(
                        com.valvatia.builders.webapp.usertext.Messages.
                        getString("PagingAssistant_range_text")
                                )
                        ;
      return rangeFormat;
   }

   public void setRangeFormat(String fmt)
   {
      rangeFormat = wrapWithSpaces(fmt);
   }

   // The rowCount is known if it has already been computed
   // or if the retriever reports it
   public boolean isRowCountKnown()
   {
      if (rowCount >= 0) return true;

      // Otherwise, ask the retriever
      int rows = getRowCountFromRetriever();

      // A count reported by the retriever is not stored, so each call may ask the retriever again.
      return rows>=0;
   }

   public void setTopLevelTagName(String tagName)
   {
      if (tagName==null || tagName.length()==0) tagName = DEFAULT_TOP_LEVEL_TAG;
      topLevelTagName = tagName;
   }

   public String getTopLevelTagName()
   {
      return topLevelTagName;
   }

   public void setWebAppAccess(WebAppAccess webAppAccess)
   {
      this.webAppAccess = webAppAccess;
         if (webAppAccess != null)
            webAppAccess.addRequestCompleteListener(this);
   }

   public void notifyRequestComplete()
   {
      webAppAccess = null;
      // With the request data cache, the cache and retriever are dropped. The next request then
      // rebuilds the retriever from its variable.
      if (useRequestDataCache) {
         cachedData = null;
         retriever = null;
      }
   }

   // these methods are used when displaying paging status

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
      int firstRow = getFirstDisplayRow();
      //Get the rows for the last 'page' from the WebAppAccess,
      //then use the row count for that to determine where the last
      //row for the current set of 'pages' is
      Object displayData = webAppAccess.getVariables().getObject(this.getName() + "Data");
      // This reads the field directly, so the web app access must already be set for this request.
      // The "Data" variable holds the rows last shown: XML rows, or a collection of a collection retriever.
      int rowCount = displayData instanceof IXml ? ((IXml)displayData).getChildren().size()
                   : displayData instanceof Collection ? ((Collection)displayData).size() : 0;
      return (rowCount>0?(firstRow + rowCount -1):firstRow);
   }

   public int getLastDisplayPage()
   {
      int rows = getRowCount();
      if (rows <= 0) return 1;

      int rpp = calculateRowsPerPage();
      if (rpp <= 0) return 1;

      // Pages are rounded up: 25 rows at 10 per page gives 3. No rows still counts as 1 page.
      return ((rows-1)/rpp)+1;
   }

   public String getPageDisplayRange()
   {
      int last = getLastDisplayPage();

      MessageFormat fmt = new MessageFormat(getRangeFormat());
      return fmt.format(new Object[] {new Integer(1),new Integer(last)});
   }

   public String formatRangeText(String formatString)
   {
      return formatRangeTextForLocale(formatString, null);
   }

   public String formatRangeTextForLocale(String formatString, Locale locale)
   {
      if (formatString == null || formatString.length() == 0)
         return "";
      // Named placeholders become MessageFormat indices. "{page}" cannot match inside
      // "{page_count}", because its closing brace is part of the pattern.
      formatString = StringUtil.replace(formatString, "{start}", "{0}");
      formatString = StringUtil.replace(formatString, "{end}", "{1}");
      formatString = StringUtil.replace(formatString, "{count}", "{2}");
      formatString = StringUtil.replace(formatString, "{page}", "{3}");
      formatString = StringUtil.replace(formatString, "{page_count}", "{4}");
      int start = getFirstDisplayRow();
      int end = getLastDisplayRow();
      int count = getRowCount();
      int page = getDisplayPage();
      int page_count = getLastDisplayPage();
      // These adjustments keep start no greater than end and keep the count at least end.
      if (start > end) start = end;
      if (end > count) count = end;
      Object args[] = { new Integer(start),
                        new Integer(end),
                        new Integer(count),
                        new Integer(page),
                        new Integer(page_count) };

      MessageFormat fmt = (locale != null) ? new MessageFormat(formatString, locale) : new MessageFormat(formatString);

      return fmt.format(args);
   }

   //////////////// static methods and helpers ////////////////

   public static DataRetriever findDataRetriever(WebAppAccess webAppAccess, Object ref, boolean doInit)
   {
       return findDataRetriever(webAppAccess, ref, doInit, false);
   }
   
   public static DataRetriever findDataRetriever(WebAppAccess webAppAccess, Object ref, boolean doInit, boolean checkForNewData)
   {
      Object val = null;

      String name = null;
      // Only a single name without commas is looked up as a variable. Anything else is treated as
      // the data itself.
      if (ref instanceof String && ((String)ref).indexOf(',') < 0)
      {
         name = (String)ref;

         try  { val = webAppAccess.getVariables().getObject(name); }
         catch (Exception e) { LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, e); }
      }
      else
         val = ref;

      if (val instanceof DataRetriever)
         return (DataRetriever)val;

      if (name != null && name.endsWith("_reply") && doInit)
      {
         ServiceCallMethods wsm = null;
         try
         {
            // get ServiceCallMethods from name of retriever, then run service call
            int sclen = name.length() - "_reply".length();
            // For "svc_reply" the service call is looked up under "svc", and its result becomes
            // the data.
            String wsname = name.substring(0,sclen);
            Object wsms = webAppAccess.getVariables().getObject(wsname);
            if (wsms instanceof ServiceCallMethods)
            {
               wsm = (ServiceCallMethods)wsms;
            }
         }
         catch (Throwable t) { LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, t); }

         if (wsm != null)
         {
            try  {val = wsm.invoke(webAppAccess); }
            catch (Exception rte) {throw new WrappedException(rte); }
         }
      }


      // give back something we know how to handle

      if(val instanceof java.sql.ResultSet)
         return new ResultSetDataRetriever((java.sql.ResultSet)val);

      // Values that are neither a ResultSet nor XML are wrapped as RowSet/Row/Col XML. A null
      // value gives an empty RowSet.
      if (!(val instanceof IXml))
         val = createXmlFromCollection(val);

      return new XmlDataRetriever((IXml)val, checkForNewData);

   }

   //////////////// sorting methods ////////////////

   /**
    * Sort by given column and type
    */
   public boolean sort(String sortBy, String sortType, boolean bAscending)
   {
      getDataRetriever();
      if (retriever != null && retriever instanceof SortableData)
      {
         bHasSorted = true;

         sendPagingContextToRetriever();
         if (retriever instanceof DateFormatClient)
           ((DateFormatClient)retriever).setDateFormatPattern(dateFormat);

         if (!((SortableData) retriever).sort(sortBy, sortType, bAscending))
           return false;
         // The direction flips after every successful sort, even when a direction was passed in.
         // The two-argument sort therefore alternates direction.
         sortAscending = (!sortAscending);
         // Cached rows are in the old order, so they are dropped.
         reset();

         return true;
       }

       return false;
    }

    /**
     * Sort by given column and type
     * toggle the sort direction
     */
    public boolean sort(String sortBy, String sortType)
    {
      return sort(sortBy, sortType, sortAscending);
    }

    public boolean canSort()
    {
      getDataRetriever();
      if (retriever != null && retriever instanceof SortableData)
      	 return true;
      return false;
    }

	public boolean hasSorted() 
	{
		 return bHasSorted;	
	}

    /**
     * Sort using the given arguments
     */
    public static boolean sortPagingVariable(WebAppAccess webAppAccess, String dataRef, String sortBy, String sortType, String dateFormat)
    {
      PagingAssistant asst = getAssistant(webAppAccess, dataRef);
      if (asst==null) return false;

      asst.setDateFormat(dateFormat);
      return asst.sort(sortBy,sortType);
    }

    /**
     * Sort using the given arguments and sort direction
     */
    public static boolean sortPagingVariable(WebAppAccess webAppAccess, String dataRef, String sortBy, String sortType, String dateFormat, boolean bAscending)
    {
      PagingAssistant asst = getAssistant(webAppAccess, dataRef);
      if (asst==null) return false;

      asst.setDateFormat(dateFormat);
      return asst.sort(sortBy,sortType,bAscending);
    }

    /**
     * Get the assistant for the given data reference
     */
    protected static PagingAssistant getAssistant(WebAppAccess webAppAccess, String ref)
    {
      if (ref==null) return null;

      Object asst = null;

      String variableName = parseVariableName(ref);
      // "${Variables/ordersData}" names the data variable, and the assistant is looked for in
      // "orders".
      if (variableName != null && variableName.length()>0 && variableName.endsWith("Data"))
      {
         variableName = variableName.substring(0,variableName.length()-4);
         try  { asst = webAppAccess.getVariables().getObject(variableName); }
         catch (VariableNotFoundException noSuchVariable) { asst = null; }
      }

      if (asst != null && asst instanceof PagingAssistant)
         return (PagingAssistant)asst;

      // The fallback scans for a variable whose paging reference matches; the first match wins.
      Iterator vars = webAppAccess.getWebApp().getVariables();
      while (vars.hasNext())
      {
         Variable v = (Variable)vars.next();
         Object refName = v.getProperty("valvatia.PagingReference");
         if (refName != null && refName instanceof String &&
             equalReferences(ref,(String)refName))
         {
            String varName = v.getName();
            asst = webAppAccess.getVariables().getObject(varName);
            break;
         }
      }

      if (asst != null && asst instanceof PagingAssistant)
         return (PagingAssistant)asst;

      return null;
   }

   //////////////// object implementation ////////////////

   // returns a view into the retriever's data.
   // the data window corresponds to the [start,end)
   // range given.
   // The information cached with each PagingAssistant
   // is the data we've taken from the retriever,
   // this cache exists unless we re-init the
   // paging helper ourselves

   protected synchronized IXml getDataFromCache(int start, int end)
   {
      //
      // If there is no cached data, then the startCached and endCached
      // variables may they have been left uninitialized by subclasses.
      //

      if (cachedData == null)
      {
         startCached = 0;
         endCached = 0;
      }
      // Note that one assumption is that endCached will be greater than
      // startCached.
      //
      if (start < startCached || end > endCached)
      {
         // need to initialize/re-instantiate cached data
         cachedData = XmlUtil.create(topLevelTagName);
         // With no retriever, an empty top-level element is cached. startCached and endCached stay
         // 0, so the next call tries again.
         if (retriever == null) return cachedData;

         sendPagingContextToRetriever();

         IXml rawData = null;
         // have to call retriever for more data. Assumption is that
         // retriever.getData(int) will always get us data from
         // a row greater than or equal to 'inclusive'
         if (start == 0)
         {
            // initialize row count if possible
            rawData = retriever.getData(0);
         }

         // The total is read after the row-0 fetch, so a retriever can report a count it learns
         // from that fetch. When start is 0, startCached is also 0, so the first loop pass reuses
         // that batch instead of fetching row 0 again.
         int totalRows = retriever.getRowCount();
         int fetchSize = retriever.getFetchSize();
         if (fetchSize < 0) fetchSize = calculateRowsPerPage();
         // With no total from the retriever, assume one row more than a fetch beyond start. The
         // bounds check below then never moves the page, and the fetch loop runs until an empty
         // batch.
         if (totalRows < 0) totalRows = start + fetchSize + 1;

         if (start >= totalRows && totalRows > 0)
         {
            // the request falls outside the bounds of what the retriever
            // has, need to navigate the user back to some page for which we
            // actually do have data.

            // get the last page with data
            int rpp = calculateRowsPerPage();
            // The requested page lies past the data, so the cursor moves back to the last page
            // that has rows. With 25 rows and 10 per page, currentPage becomes 2 and start becomes
            // 20.
            currentPage = rpp>0 ? (totalRows - 1)/rpp : 0;
            start = currentPage * rpp;
         }

         // create a new cache
         if (totalRows > 0 && fetchSize > 0)
         {
            // The window start is aligned down to a fetch boundary, so with a fetch size of 10 a
            // request for rows 23 to 33 caches from row 20. The loop keeps fetching batches until
            // endCached reaches 33, and the page is returned from offset 3 in the cache.
            endCached = startCached = fetchSize * (start / fetchSize);
            while (endCached < end)
            {
               if (isRowCountKnown() && endCached >= totalRows) break; // time to stop...

               if (rawData == null)
                  rawData = retriever.getData(endCached);
               int fetched = rawData.getChildren().size();
               // An empty batch ends the window early, so the returned page can hold fewer rows
               // than requested, or none.
               if (fetched <= 0)
                  return XmlDataRetriever.getRowSubset(cachedData,
                                         start - startCached, end - start);

               endCached += fetched;
               cachedData.copyContent(rawData);
               // Clearing rawData makes the next pass fetch from the new endCached.
               rawData = null;
            }

            return XmlDataRetriever.getRowSubset(cachedData,
                                   start - startCached, end - start);
         }

         return cachedData;
      }
      else
      {
         return XmlDataRetriever.getRowSubset(cachedData,
                                start - startCached, end - start);
      }

   }

   // If rowsPerPage is unset (-1 or 0), it becomes the total row count,
   // taken from the known rowCount or from the retriever. If that still
   // leaves no positive value, 5 rows per page are used.

   protected int calculateRowsPerPage()
   {
     // The computed value is written back, so SHOW_ALL_ROWS or 0 holds only until the first call.
     // Later changes in the row count do not widen the page.
     if (rowsPerPage == -1 || rowsPerPage == 0)
         rowsPerPage = rowCount >= 0 ? rowCount : getRowCountFromRetriever();

      if (rowsPerPage <= 0) rowsPerPage = 5;

      return rowsPerPage;
   }

   private static IXml createXmlFromCollection(Object val)
   {
      IXml data = XmlUtil.create(DEFAULT_TOP_LEVEL_TAG);

      if (val==null) return data;
      Iterator i = CollectionUtil.getIterator(val);
      while (i.hasNext())
      {
         data.addChildElement(createXmlForRow(i.next()));
      }
      return data;
   }

   private static IXml createXmlForRow(Object row)
   {
      // XML rows are kept as they are; any other object becomes a Row with one Col holding its
      // toString().
      if (row instanceof IXml) return (IXml)row;
      IXml rowNode = XmlUtil.create(DEFAULT_ROW_TAG);
      if (!(row instanceof String)) row = row.toString();

      if (row instanceof String)
      {
         rowNode.addChildWithText(DEFAULT_COLUMN_TAG,(String)row);
      }
      return rowNode;
   }

   // re-invoke the instantiate method of the retriever variable so that
   // this assistant points to the current retriever rather than the old one
   private void reloadRetriever(WebAppAccess webAppAccess)
   {
      DataRetriever dr = getUpdatedDataRetriever(webAppAccess);
      setDataRetriever(dr);
   }


   private DataRetriever getUpdatedDataRetriever(WebAppAccess webAppAccess)
   {
      if (name == null || webAppAccess == null) return null;

      String varName = name + "Retriever";
      Variable r =
        webAppAccess.getVariables().getVariable(varName);

      if (r == null) return null;

      String init = r.getInstantiateMethod();
      if (init == null || init.length()==0) return null;

      // set the value of the variable to be null so that we
      // know that getValue() will invoke the instantiate method
      // on the variable.

      r.setValue(null);

      // now, invoke the instantiate method, which will get hold
      // of the changed value of the variable input

      Object dr = r.getValue();
      if (dr instanceof DataRetriever)
         return (DataRetriever)dr;

      return null;
   }

   private static String parseVariableName(String ref)
   {
     String pfx = "${Variables/";
     int pfxlen = pfx.length();
     if (!ref.startsWith(pfx)) return "";
     String namePart = ref.substring(pfxlen);

     int varNameLen;
     int iSlash = namePart.indexOf('/');
     int iCurly = namePart.indexOf('}');

     // A slash before the closing brace ends the name, so "${Variables/xData/RowSet}" yields
     // "xData". A reference without the prefix yields "".
     if (iSlash > 0 && iSlash < iCurly)
        varNameLen = iSlash;
     else
        varNameLen = iCurly;

     return namePart.substring(0,varNameLen);
   }

   private static boolean equalReferences(String ref1, String ref2)
   {
      //
      // This method checks whether the two variable references are equal.
      // We first check that the two are the same, then check that
      // they are both variable references. If this is true,
      // then we see whether either one is a prefix of the other, and
      // if so, we then check that what remains is a single path
      // segment directly below the shorter reference.
      //

      if (ref1.equals(ref2)) return true;

      String varsPfx = "${Variables/";
      if (ref1.startsWith(varsPfx) && ref2.startsWith(varsPfx))
      {
         // chomp off the head and tail $,{,}

         ref1 = ref1.substring(varsPfx.length(),ref1.length()-1);
         ref2 = ref2.substring(varsPfx.length(),ref2.length()-1);

         String tmp;
         // After the swap, ref2 is always the shorter one.
         if (ref2.startsWith(ref1))
         {
            // swap two, as the test below just needs
            // one to be the prefix of the other

            tmp = ref2; ref2 = ref1; ref1 = tmp;
         }
         else
            if (!ref1.startsWith(ref2)) return false;

         // now we must remove the prefix from ref1, and if what is left
         // is not a single "/Name" segment, the two are not
         // pointing to the same var

         ref1 = ref1.substring(ref2.length());

         // The remainder must be exactly one "/Name" segment. "a" and "a/Row" match, while
         // "a/Row/Col" leaves a later slash and "ab" leaves none.
         int lastSlash = (ref1.lastIndexOf('/'));
         if (lastSlash != 0)  return false;
         // if we have got this far, we know that we have a
         // properly formatted prefix, and a post fix of
         // the form /Name.
         return true;
      }
      else
      {
         // not both starting with $Variables/
         return false;
      }
   }

   protected int getRowCountFromRetriever()
   {
      sendPagingContextToRetriever();
      return retriever.getRowCount();
   }

   // Add information to the retriever, such as web app access, page size
   private void sendPagingContextToRetriever()
   {
      // ensure we have a web app access here since if we are
      // retrieving data from a service call we need that
      getWebAppAccess();
      getDataRetriever();
      if (retriever instanceof WebAppAccessConsumer)
         ((WebAppAccessConsumer)retriever).setWebAppAccess(this.webAppAccess);

      // Only a positive stored rowsPerPage is passed on, so SHOW_ALL_ROWS and 0 never reach the
      // retriever.
      if (retriever instanceof VisualPageSizeConsumer && isRowsPerPageVaild(rowsPerPage))
         ((VisualPageSizeConsumer)retriever).setVisualPageSize(rowsPerPage);
   }

   private void setDateFormat(String fmt)
   {
      this.dateFormat = fmt;
   }

   /**
    * Gets the current web app access; if none is set yet, takes it from the
    * current request and registers self as a request complete listener.
   */
   protected WebAppAccess getWebAppAccess()
   {
     if (webAppAccess == null) {
        webAppAccess = CurrentWebAppAccessStack.peek();
        // Registering here ensures the request reference is cleared when the request completes.
        webAppAccess.addRequestCompleteListener(this);
     }
     return webAppAccess;
   }

   private boolean isRowsPerPageVaild(int rows)
   {
     return (rows > 0);
   }

  /**
   * s must not be null. Exactly one space is added on each side that lacks one.
   */
  protected String wrapWithSpaces(String s)
  {
	String oneSpace = " ";
    if(!s.startsWith(oneSpace)) s = oneSpace + s ;
	if(!s.endsWith(oneSpace)) s = s + oneSpace;
	return s;
  }
  
        /**
         * Any failure to find the current request, or a missing retriever variable, is ignored
         * silently.
         */
        protected void notifyDataVarChanged(WebAppAccess webAppAccess) {
                if (webAppAccess == null) {
                        try {
                                webAppAccess = CurrentWebAppAccessStack.peek();
                        } catch (Exception e) {
                      		  return;
                        }
                }

                if (webAppAccess == null) {
                        return;
                }

                String dataVarName = name + "Retriever";

                Variable dataVar = webAppAccess.getVariables().getVariable(dataVarName);

                if (dataVar == null) {
                        return;
                }

                dataVar.notifyValueChanged();
        }

}
