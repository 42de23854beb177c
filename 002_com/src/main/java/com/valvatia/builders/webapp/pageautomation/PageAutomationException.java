package com.valvatia.builders.webapp.pageautomation;

/**
 * Thrown when the data that page automation works from (a schema, an element path) cannot be
 * found or read. It is unchecked.
 */
public class PageAutomationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public PageAutomationException(String message) {
        super(message);
    }

    public PageAutomationException(Throwable cause, String message) {
        super(message, cause);
    }
}
