package com.valvatia.webapp.util;

/**
 * Marks a URL mapper that every URL of the request must go through: a chained mapper looking for
 * its master mapper stops at it rather than passing it by.
 */
public interface FundamentalURLMapper
{
}
