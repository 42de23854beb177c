/*
 * Tracks the sort state of table columns and sorts their data. init registers each column under
 * the key "data.colId" and creates the maps, so it must run first. sortTableMap records the
 * current sort column for each data name. sortDataMap keeps the hash code of the data last seen,
 * so a change made elsewhere resets the column's direction to UNKNOWN. sort and sortByDirection
 * set the direction and sort in place, either a bean collection by getter or XML through
 * PagingAssistant or sortXml, and then fire a change event on the variable. getCssClass, getImage1
 * and getImage2 read this state to choose header styles and button images.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.builderutilities.PageAutomationRuntime;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.util.UserLocale;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class SortUtility
{
    /**
     * Per-column settings from init, plus the live direction, which is one of UNKNOWN, ASC or
     * DESC.
     */
    public class CurColSortInfo
    {
        public String getter;
        public String dataType;
        public String dateFormat;
        public String imgAsc;
        public String imgAscSelect;
        public String imgDesc;
        public String imgDescSelect;
        /**
         * Compared with 1 in getImage1. With more than one button, the second image shows the
         * descending selection. With one button, the first image shows both directions.
         */
        public int numberOfButtons;
        public int currentDirection;

        public CurColSortInfo(String getter,  
                              String dataType, 
                              String dateFormat, 
                              String imgAsc, 
                              String imgAscSelect,
                              String imgDesc,
                              String imgDescSelect,
                              int numberOfButtons)
        {
            this.getter = getter;
            this.dataType = dataType;
            this.dateFormat = dateFormat;
            this.imgAsc = imgAsc;
            this.imgAscSelect = imgAscSelect;
            this.imgDesc = imgDesc;
            this.imgDescSelect = imgDescSelect;
            this.numberOfButtons = numberOfButtons;
            // A column starts unsorted, and calling init again for the same data and colId
            // replaces the info, which resets its direction.
            currentDirection = 0;
        }
    }

    public static final int UNKNOWN = 0;
    public static final int ASC = 1;
    public static final int DESC = -1;

    private HashMap sortColumnMap; // keyed on data name and colId, contains CurColSortInfo
    private HashMap sortTableMap; // keyed on data name containing currentSortColumn
    private HashMap sortDataMap; // keyed on data name, contains hashCode of mapped data object

    /**
     * When true, a pageable column whose PagingAssistant has not sorted yet is reset to UNKNOWN.
     * Each init reads it again, with true as the default.
     */
    private boolean bCheckPaggingForSort = false;

    /**
     *
     * @param data
     * @param colId - the same for each getter
     * @param getter - if null, then the data must be a pageable variable
     * @param dataType
     * @param dateFormat
     * @param imgAscSelect
     * @param imgAsc
     * @param imgDescSelect
     * @param imgDesc
     * @param numberOfButtons
     */
    public void init(WebAppAccess webAppAccess,
                     String data,
                     String colId, 
                     String getter, 
                     String dataType, 
                     String dateFormat, 
                     String imgAscSelect, 
                     String imgAsc,
                     String imgDescSelect,
                     String imgDesc,
                     int numberOfButtons)
    {
        if (sortTableMap == null)
        {
            sortTableMap = new HashMap();
        }
        if (sortColumnMap == null)
        {
            sortColumnMap = new HashMap();
        }
        if (sortDataMap == null)
        {
            sortDataMap = new HashMap();
        }

        sortColumnMap.put(getKey(data, colId), new CurColSortInfo(getter, dataType, dateFormat, imgAsc, imgAscSelect, imgDesc, imgDescSelect, numberOfButtons));
        // The locale is resolved only while it is null. The first source is
        // "valvatia.xml.localeForCollation", split on "_", so "fr_CA" gives language fr and
        // country CA, and any parts after the second are ignored. Next comes the system default,
        // then the user's locale, each only if enabled and nothing earlier set one.
        if ( locale == null)
        {
            String sLocale = BSConfig.getProperty("valvatia.xml.localeForCollation");
            if (!StringUtil.isEmpty(sLocale))
            {
                String[] sLocales = sLocale.split("_");        
                
                if (sLocales.length ==1)
                    locale = new Locale(sLocales[0]);
                else
                    locale = new Locale(sLocales[0],sLocales[1]);                
            }
            if (locale == null && BSConfig.getPropertyBoolean("valvatia.xml.localeFromSystem", false))
            {
                locale =  Locale.getDefault();
            }
            if (locale == null && BSConfig.getPropertyBoolean("valvatia.xml.localeFromUser", false))
            {            
                locale = UserLocale.getCurrentLocale();
            }
	    }
        // Read on every init, unlike the locale, so the last init decides the setting.
        bCheckPaggingForSort = 
            BSConfig.getPropertyBoolean("valvatia.sort.checkPaggingAssistantForSort", true);
    }

    private String getKey(String data, String colId)
    {
        // For example, data "orders" and colId "name" give the key "orders.name".
        return data + "." + colId;
    }

    protected CurColSortInfo getColumnSortInfo(String dataName, String colId)
    {
        return (CurColSortInfo)sortColumnMap.get(getKey(dataName, colId));
    }

    public String getCssClass(WebAppAccess webAppAccess, String dataName, String colId)
    {
        // curSort is the same object that getCurrentSortColumn may reset, so the direction tests
        // below already see the result of the data-change check.
        CurColSortInfo curSort = getColumnSortInfo(dataName, colId);
        String curSortCol = getCurrentSortColumn(webAppAccess, dataName, colId);
        
        // Columns other than the current sort column get "tableHead". The current column gets null
        // while its direction is UNKNOWN, which reset() can cause, and otherwise a class for its
        // direction.
        if (curSortCol == null || (!curSortCol.equalsIgnoreCase(colId)))
        {
            return "tableHead";
        }
        else if (curSort.currentDirection == UNKNOWN)
        {
            return null;	
        }
        else if (curSort.currentDirection == DESC)
        {
            return "tableHeadDesc";	
        }
        else
        {
            return "tableHeadAsc";	
        }
    }

    /**
     * Returns the sort column stored for dataName whatever colId is. As a side effect it resets
     * colId's direction when the data looks changed.
     */
    private String getCurrentSortColumn(WebAppAccess webAppAccess, String dataName, String colId)
    {
        String dataRef = (String)sortTableMap.get(dataName);
        CurColSortInfo newSort = getColumnSortInfo(dataName, colId); 

        // check that data has not been changed externally
        if (newSort != null)
        {
            // A column with no getter is a pageable XML column. If a PagingAssistant can sort the
            // data, it answers for the data here and no hash check is done.
            if (newSort.getter == null)
            {
                String ref = "${" + dataName + "}";
            
                PagingAssistant paging = PagingAssistant.getAssistant(webAppAccess, ref);
                if (paging != null && paging.canSort())
                {
                    if (bCheckPaggingForSort && !paging.hasSorted())
                    {
                        newSort.currentDirection = UNKNOWN;
                    }
                    
                    return dataRef;
                }
            }

            // The name after the first "/" is used, and indexOf gives -1 when there is none, so
            // the whole name is used then. For example, "page/orders" looks up "orders".
            Object data = getDataObj(webAppAccess, dataName.substring(dataName.indexOf("/")+1), new String[1]);
            if (data != null) 
            {
                Object oldHash = sortDataMap.get(dataName);
                if (oldHash != null)
                {
                    // A different hash code means the data changed outside this class, so the
                    // direction goes back to UNKNOWN and the new hash is stored. The first time,
                    // the hash is only stored.
                    if (!((Integer)oldHash).equals(new Integer(data.hashCode())))
                    {
                        newSort.currentDirection = UNKNOWN;
                        sortDataMap.put(dataName, new Integer(data.hashCode()));
                    }
                }
                else
                {
                    sortDataMap.put(dataName, new Integer(data.hashCode()));
                }
            }
        }		
        return dataRef;
    }

    public String getImage1(WebAppAccess webAppAccess, String dataName, String colId)
    {
        CurColSortInfo curSort = getColumnSortInfo(dataName, colId);
        String curSortCol = getCurrentSortColumn(webAppAccess, dataName, colId);

        // Returns the first button's image. When the column is not sorted or its direction is
        // UNKNOWN, this is imgAsc. ASC gives imgAscSelect. DESC gives imgAsc with two or more
        // buttons, because getImage2 then shows imgDescSelect, and imgDescSelect with a single
        // button.
        if (curSortCol == null || (!curSortCol.equalsIgnoreCase(colId)))
        {
            return curSort.imgAsc;
        }
        if (curSort.currentDirection == UNKNOWN)
        {
            return curSort.imgAsc;
        }
        if (curSort.currentDirection == DESC)
        {
            if (curSort.numberOfButtons > 1)
            {
                return curSort.imgAsc;
            }
            else
            {
                return curSort.imgDescSelect;
            }
        }
        return curSort.imgAscSelect;
    }

    public String getImage2(WebAppAccess webAppAccess, String dataName, String colId)
    {
        CurColSortInfo curSort = getColumnSortInfo(dataName, colId);
        // Reads sortTableMap directly without the data-change check, so the direction is whatever
        // the last check or sort left.
        String curSortCol = (String)sortTableMap.get(dataName);
        if (curSortCol == null || (!curSortCol.equalsIgnoreCase(colId)))
        {
            return curSort.imgDesc;
        }

        else if (curSort.currentDirection == DESC)
        {
            return curSort.imgDescSelect;
        }
        else
        {
            return curSort.imgDesc;
        }
    }

    public int getDirection(String dataName, String colId)
    {
        CurColSortInfo curSort = getColumnSortInfo(dataName, colId);
        if (curSort != null)
        {
            return curSort.currentDirection;
        }
        // An unregistered column reports UNKNOWN.
        return UNKNOWN;
    }

    public void setDirection(String dataName, String colId, int direction)
    {
        CurColSortInfo curSort = getColumnSortInfo(dataName, colId);
        // Only the direction changes. The current sort column in sortTableMap and the data are
        // left as they are.
        if (curSort != null)
            curSort.currentDirection = direction;
    }

    
    public void sort(WebAppAccess webAppAccess, String dataName, String colId)
    {
        CurColSortInfo newSort = getColumnSortInfo(dataName, colId);
        int direction = DESC;
        // UNKNOWN or DESC becomes ASC and ASC becomes DESC. Any other stored value falls to the
        // default, DESC.
        switch (newSort.currentDirection)
        {
            case DESC: direction = ASC; break;
            case UNKNOWN: direction = ASC; break;
            case ASC: direction = DESC; break;
        }
        
        sortByDirection(webAppAccess, dataName, colId, direction);
    }

    public void sortByDirection(WebAppAccess webAppAccess,
                       String dataName, 
                       String colId,
                       int direction)
    {
        CurColSortInfo newSort;
        CurColSortInfo oldSort = null;
        
        String sortedCol = (String)sortTableMap.get(dataName);
        // Switching columns clears the old column's direction so that only one column per data
        // name shows a selection. The same column already in the asked direction returns at once,
        // with no sort and no change event.
        if (sortedCol != null)  // need to reset the old sorted column
        {
            oldSort = getColumnSortInfo(dataName, sortedCol);

            if ( !sortedCol.equalsIgnoreCase(colId))
            	oldSort.currentDirection = UNKNOWN;
            else if ( oldSort.currentDirection == direction)
            {
                // do not need to sort since the same direction is asked
                return;
            }
        }
        
        // set the new sort column
        sortTableMap.put(dataName, colId);

        newSort = getColumnSortInfo(dataName, colId);    		

        newSort.currentDirection = direction;

        boolean bAsc = (newSort.currentDirection == ASC);

        if(newSort.getter != null)
        {
        	String[] variableNameHolder = new String[1];
            Object dataObj = getDataObj(webAppAccess, dataName, variableNameHolder);
            // Sorts the bean collection in place by the getter. The data must be a Collection,
            // found under the name that getDataObj resolves.
            PageAutomationRuntime.sortBeanCollection(((Collection)dataObj), newSort.getter, newSort.dataType, newSort.dateFormat, bAsc);

            notifyValueChanged(webAppAccess, variableNameHolder[0]);
            // Storing the hash of the freshly sorted data keeps the next getCurrentSortColumn from
            // treating this sort as an outside change. It uses the same name after the first "/"
            // as that method does.
            Object sortedData = getDataObj(webAppAccess, dataName.substring(dataName.indexOf("/")+1), new String[1]);
            if (sortedData != null)
            {
                sortDataMap.put(dataName, new Integer(sortedData.hashCode()));
            }
        }
        else
        {
            String ref = "${" + dataName + "}";
            String variableName = dataName.substring(dataName.indexOf("/")+1);

            // if paging, then sort all data sets when sorting on main data set 
            if (!PagingAssistant.sortPagingVariable(webAppAccess, ref, colId, newSort.dataType, newSort.dateFormat, bAsc))
            {
            	IXml dataObj = webAppAccess.getVariables().getXml(variableName);
                PageAutomationRuntime.sortXml(dataObj,
                							  new String[]{colId},
                							  new String[]{newSort.dataType},
                							  newSort.dateFormat,
                							  bAsc, locale);
            }
            
            // Change events are fired on the top-level variable. For example, a dataName of
            // "x/orders/Row" gives "orders/Row" and then "orders".
            int len = variableName.indexOf("/");
            if (len != -1)
            {
            	variableName = variableName.substring(0, len);
            }

            notifyValueChanged(webAppAccess, variableName);
        }
    }

    private void notifyValueChanged(WebAppAccess webAppAccess, String variableName)
    {
		// A null or empty name, or a name with no matching variable, fires nothing.
		if (StringUtil.isEmpty(variableName))
		{
			return;
		}

		Variable var = webAppAccess.getVariables().getVariable(variableName);
		if (var != null)
		{
	        var.notifyValueChanged();			
		}
    }

    
    /**
     * variableName is a one-element out-parameter that receives the variable to notify. It stays
     * unset when dataName is null or empty, and the method then returns null.
     */
    private Object getDataObj(WebAppAccess webAppAccess, 
			   				  String dataName, 
			   				  String[] variableName) 
	{
		Object dataObj = null;

		if (dataName == null || dataName.length() == 0)
		{
			return dataObj;
		}
	
		PageAutomationRuntime par = new PageAutomationRuntime(webAppAccess);

		String originalVar = par.getOriginalBeanCollectionVarname(dataName);
		
    	// A name without "/" is read as a whole object variable. Otherwise it is an XML path, read
    	// with getXml.
    	if (originalVar.indexOf('/') == -1)
    	{
    		dataObj = webAppAccess.getVariables().getObject(originalVar);
    		variableName[0] = originalVar;
    	}
    	else
    	{
    		dataObj = webAppAccess.getVariables().getXml(originalVar);
    		// in order to generate the variable changed event, which 
    	    // cause the servlet data valueChanged to be called, we need
    		//to get the parent top level xml variable.
    		variableName[0] = originalVar.substring(0, originalVar.indexOf('/'));
    	}
		
		return dataObj;
	}

    /**
     * Reset the current sorted column.
     */
    public void reset()
    {
        // Only directions are cleared. The entries in sortTableMap stay, so each column stays
        // current with UNKNOWN direction and getCssClass returns null for it.
        Iterator iterator = sortTableMap.keySet().iterator();
        while(iterator.hasNext())
        {
            String data = (String)iterator.next();
            String colId = (String)sortTableMap.get(data);
            if (colId == null || colId.length() == 0)
            {
                continue;
            }
            CurColSortInfo curSort = getColumnSortInfo(data, colId);
            if (curSort != null)
            {
                curSort.currentDirection = UNKNOWN;
            }
        }
    }

    public void reset(String dataName) 
    {
        String colId = (String)sortTableMap.get(dataName);
        // Data with no recorded sort column is left as it is.
        if (colId == null || colId.length() == 0) {
            return;
        }
        CurColSortInfo curSort = getColumnSortInfo(dataName, colId);
        if (curSort != null) {
            curSort.currentDirection = UNKNOWN;
        }
    }
    
    public void setLocaleForXMLCollator(String language, String country)
    {
	    // Falls back to the system default unless both language and country are non-empty. Because
	    // the locale is then non-null, later init calls do not replace it from configuration.
	    locale = Locale.getDefault();
	    
	    if ( !StringUtil.isEmpty(language) && !StringUtil.isEmpty(country) )
   	        locale = new Locale(language,country);         
    }

    public void removeLocaleFromXMLCollator()
    {
	    // With the locale null, the next init resolves it again from configuration.
	    locale = null;	    
    }
    /**
     * Used only by sortXml on the XML path. It is passed as it is, null included.
     */
    private Locale locale = null;
}
