package com.valvatia.services.base;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The results of a statement that returns several result sets and update counts, walked one
 * at a time as java.sql.Statement walks them.
 */
public interface StatementEnumeration
{
	/**
	 * @return whether the current result is a result set (else an update count)
	 */
	public boolean isResultSet() throws SQLException;

	public ResultSet getResultSet() throws IllegalStateException;

	/**
	 * @return the current update count, or -1 if the current result is a result set or there
	 *         are no more results
	 */
	public int getUpdateCount() throws IllegalStateException;

	/**
	 * @return true when there are no results left
	 */
	public boolean execute();

	/**
	 * Moves to the next result.
	 * @return whether it is a result set
	 */
	public boolean getMoreResults();
}
