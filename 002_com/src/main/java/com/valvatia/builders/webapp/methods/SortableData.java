package com.valvatia.builders.webapp.methods;

/**
 * A retriever that can sort its rows.
 */
public interface SortableData {
	/**
	 * Sorts the rows on the element or property sortBy, compared as sortType. Returns false when
	 * the rows could not be sorted.
	 */
	public boolean sort(String sortBy, String sortType, boolean ascending);
}
