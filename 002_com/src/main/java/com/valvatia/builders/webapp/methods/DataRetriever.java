package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;

/**
 * Hands out the rows of a data set in fetches, for the paging assistants.
 */
public interface DataRetriever {
	/**
	 * Returns a RowSet element holding the rows of one fetch, starting at startRow (zero based).
	 */
	public IXml getData(int startRow);

	/**
	 * Returns the number of rows in the data set, or a negative number when it is not known.
	 */
	public int getRowCount();

	/**
	 * Returns the number of rows getData hands out at once, or a negative number when the pager
	 * chooses it.
	 */
	public int getFetchSize();
}
