package com.valvatia.builders.webapp.methods;

import com.valvatia.webapp.IDGenerator;
import com.valvatia.webapp.WebAppAccess;

import java.io.Serializable;

/**
 * Helper class for generating ID's on the server.
 *
 */
public class IDHelper implements Serializable {
	
	/**
	 * Creates a new Id for the given category.  Categories can be
	 * arbitrary strings.
	 */
	public static String createNewID(WebAppAccess webAppAccess, String category) {
		// Delegates to IDGenerator, which keeps a separate sequence for each category string.
		return IDGenerator.getNextID(webAppAccess, category);
	}

	/**
	 * Returns the last id used by the category.
	 */
	public static String getCurrentID(WebAppAccess webAppAccess, String category) {
		// Returns the last ID issued for the category.
		return IDGenerator.getCurrentID(webAppAccess, category);
	}

}
