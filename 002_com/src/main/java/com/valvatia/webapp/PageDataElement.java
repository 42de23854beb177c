package com.valvatia.webapp;

import com.valvatia.util.IXml;

/**
 * An element of the data structure behind a page: a container or a leaf field, with the page
 * node it is shown in and the data it shows.
 */
public interface PageDataElement extends DataDefinitionElement
{
    public Page getPage();

    /** The named child, or null. */
    public PageDataElement findPDChild(String name);

    /** The page node that shows this element. */
    public void setNode(IXml node);

    /** The path of the data this element shows, e.g. "Variables/name". */
    public String getDataSourceString();

    /** Sets the path of the data this element shows, in place of the one it works out. */
    public void setDataSourceOverride(String dataSource);
}
