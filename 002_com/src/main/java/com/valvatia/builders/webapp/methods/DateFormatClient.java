package com.valvatia.builders.webapp.methods;

/**
 * A retriever that reads dates with a date format pattern, for example when sorting.
 */
public interface DateFormatClient {
	public void setDateFormatPattern(String dateFormatPattern);
}
