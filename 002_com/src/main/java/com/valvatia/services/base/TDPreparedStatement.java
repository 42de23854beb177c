package com.valvatia.services.base;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Tagged Data structure for multiple output. 
 *
 * <code>TDPreparedStatement</code>
 *
 */
public class TDPreparedStatement implements StatementEnumeration
    {
    /**
     * td holds all the results. curReturn is the current ResultSet or UpdateCount element, and it
     * becomes null once the last one has been passed.
     */
    private TaggedData td;
    private TaggedData curReturn;

    /**
     * Constructs a TDPreparedStatement object given the TaggedData representation
     * of the return values of a TDPreparedStatement.
     * @param tdDataSet The TaggedData representation of multiple ResultSets and UpdateCounts.
     */
   TDPreparedStatement( TaggedData tdDataSet )
        {
        td = tdDataSet;
        // skipGarbage places curReturn on the first real result, or leaves it null when there is
        // none.
        curReturn = td.getFirstElementChild();
        skipGarbage();
        }
    /**
	 * Use the <code>isResultSet</code> method to determine what kind of result the current result is. 
	 * If the result is true, use the getResultSet method to retrieve the result set object.
	 * @return <code>true</code> if the result is a result set object; <code>false</code> if the 
	 * result is an integer count of affected rows.
	 * @exception SQLException
	 */
	public boolean isResultSet() throws SQLException
	    {
		// curReturn must be non-null here; check execute() first. After the last result this
		// throws NullPointerException.
		if( curReturn.getElementName().equals("ResultSet") )
			return true;
		else
			return false;
        }
	/**
	 * returns the current result as a ResultSet object.  This method should only be called once
	 * per result.
	 * @return the current result as a ResultSet object
	 * @exception IllegalStateException if the current result is not a ResultSet
	 */
	public ResultSet getResultSet() throws IllegalStateException
	    {
		if( curReturn.getElementName().equals("ResultSet") )
			{
			TaggedData tdRS = curReturn;
			return com.valvatia.services.base.TDResultSetFactory.getTDResultSet(tdRS);
			}
		else
			throw new IllegalStateException( "Next element is not a ResultSet" );
        }
	/**
	 * Returns the current result as an update count; if the result is a ResultSet object or there are no
	 * more results, -1 is returned. This method should only be called once per result.
	 * @return count of an integer indicating the current result as an update count; -1 if the 
	 * current result is a ResultSet object.
	 */
	public int getUpdateCount() throws IllegalStateException
	    {
		if( curReturn!=null && curReturn.getElementName().equals("UpdateCount") )
			{
			// The count is read from the first element child of UpdateCount, not from UpdateCount
			// itself.
			TaggedData tdCount = curReturn.getFirstElementChild();
			return tdCount.getElementInteger("Count");
    	    }
		else
			return -1;
		}
	/**
	 * Returns true when there are no results left.
	 */
	public boolean execute()
	    {
		if( curReturn==null )
			return true;
		else
			return false;
        }
	/**Moves to the next result
	*@return true if the next result is a ResultSet.  false otherwise, or when there are no more results
	*/
	public boolean getMoreResults()
	    {
		// Calling this after the results are exhausted throws NullPointerException, because
		// curReturn is already null.
		curReturn = curReturn.getNextElementSibling();
		skipGarbage();

		// false covers both an UpdateCount and the end of the results. Use execute() or
		// getUpdateCount() to tell them apart.
		if(curReturn!=null && curReturn.getElementName().equals("ResultSet") )
			return true;
		else
			return false;
        }
	// Advances past elements that are neither a ResultSet nor an UpdateCount.
	void skipGarbage()
	    {
		// Only the exact names ResultSet and UpdateCount stop the scan; the comparison is
		// case-sensitive.
		while( curReturn!=null &&
			    ! curReturn.getElementName().equals("ResultSet") &&
				! curReturn.getElementName().equals("UpdateCount") )
			curReturn = curReturn.getNextElementSibling();
		}

	}
