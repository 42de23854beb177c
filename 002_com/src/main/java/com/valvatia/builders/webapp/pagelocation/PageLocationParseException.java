package com.valvatia.builders.webapp.pagelocation;

/**
 * Thrown when a page location string or element cannot be parsed.
 */
public class PageLocationParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public PageLocationParseException(String message) {
        super(message);
    }
}
