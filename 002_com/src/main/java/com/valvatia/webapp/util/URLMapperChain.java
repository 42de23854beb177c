package com.valvatia.webapp.util;

/**
 * A URL mapper that is put in front of the request's mapper and hands URLs on to it.
 */
public interface URLMapperChain
{
    /** The instance to use for a request. */
    public URLMapper newInstance();
}
