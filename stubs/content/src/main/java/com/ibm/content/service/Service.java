// Stand-in for the content repository API: the types that the services' calls take.
package com.ibm.content.service;

import commonj.sdo.Property;

public interface Service {

	/** How a text search matches its search string. */
	final class TextSearchTypes {
		/** '%' matches any characters and '_' one character; the whole value must match. */
		public static final TextSearchType TEXT_SEARCH_TYPE_LIKE = new TextSearchType("like");
		/** Every word of the search string must occur in the value. */
		public static final TextSearchType TEXT_SEARCH_TYPE_WEB = new TextSearchType("web");

		public static final class TextSearchType {
			private final String name;

			private TextSearchType(String name) {
				this.name = name;
			}

			public String toString() {
				return name;
			}
		}
	}

	/** At most maxResults items, in pages of pageSize, pageCount pages from page startPage (1 is the first). */
	final class PaginationParams {
		final int maxResults;
		final int startPage;
		final int pageCount;
		final int pageSize;

		public PaginationParams(int maxResults, int startPage, int pageCount, int pageSize) {
			this.maxResults = maxResults;
			this.startPage = startPage;
			this.pageCount = pageCount;
			this.pageSize = pageSize;
		}
	}

	/** The order of search results: by the text of a property. */
	final class Order {
		final Property property;
		final boolean ascending;

		public Order(Property property, boolean ascending) {
			this.property = property;
			this.ascending = ascending;
		}
	}
}
