package com.valvatia.builders.webapp.methods;

import java.util.Map;

/**
 * Maps each '?' placeholder position in a SQL statement to a readable name.
 */
public interface SqlParameterNameGenerator {

	/**
	 * @param sqlStatement the sql statement
	 * @return a map of names indexed by sql statement parameter
	 */
	public abstract Map getReadableParameterNames(String sqlStatement);

}
