package com.valvatia.builders.webapp.methods;

/**
 * Rewrites the links of an imported page.
 */
public interface LinkProcessor {
	/**
	 * Returns the link to write in place of the given one.
	 */
	public String processLink(String link) throws java.lang.Exception;
}
