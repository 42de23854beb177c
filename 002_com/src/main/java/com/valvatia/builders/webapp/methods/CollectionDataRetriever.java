package com.valvatia.builders.webapp.methods;

import java.util.Collection;

/**
 * A retriever whose rows are objects in a collection rather than XML elements.
 */
public interface CollectionDataRetriever extends DataRetriever {
	/**
	 * Returns n rows starting at start (zero based).
	 */
	public Collection getRowSubset(int start, int n);
}
