/*
 * Contract for objects that translate and format a piece of text.
 */
package com.valvatia.builders.webapp.pageautomation.content;

public interface ContentFilter {

	public String translate(String text);
	
	public String format(String text);
	
	
}
