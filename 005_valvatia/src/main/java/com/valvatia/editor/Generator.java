package com.valvatia.editor;

import java.util.Map;

/**
 * A facade through which code generation can be invoked.
 */

public interface Generator {

	/**
	 * Invokes generation. Returns true on success.
	 */
	boolean generate();

	/**
	 * Invokes generation with the given parameters and context.
	 * Returns true on success.
	 */
	boolean generate(Map parameters, Map context);

}
