package com.valvatia.webapp.util;

import java.util.Map;

/**
 * A URL mapper that writes extra named items into the URLs it builds.
 */
public interface URLExtendedItems
{
    /** The items added to the URLs built from now on; the map itself is kept. */
    public void setItems(Map items);

    public Map getItems();
}
