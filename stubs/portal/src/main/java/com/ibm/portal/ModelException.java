/*
 * Stand-in for the portal's navigation and content model API (not served; only the members the project calls).
 */
package com.ibm.portal;

public class ModelException extends Exception {
    public ModelException(String message) {
        super(message);
    }
}
