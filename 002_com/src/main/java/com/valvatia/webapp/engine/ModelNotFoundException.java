/*
 * WebAppRuntimeException subtype whose one constructor passes its message straight to the parent.
 */
package com.valvatia.webapp.engine;

public class ModelNotFoundException extends WebAppRuntimeException {

	private static final long serialVersionUID = -6234520632502916390L;

	/**
     * @param msg
     */
    public ModelNotFoundException(String msg) {
        super(msg);
    }

}
