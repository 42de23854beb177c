/*
 * Stand-in for the portal's property broker API (not served; only the members the project calls).
 */
package com.ibm.portal.propertybroker.service;

public class AccessFailedException extends Exception {
    public AccessFailedException(String message) {
        super(message);
    }
}
