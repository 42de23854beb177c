package com.valvatia.factory.model;

import com.valvatia.util.IXml;

/**
 * Interface for objects that represent data within an XML document.
 */
public interface XmlRetriever 
{
    /**
     * Returns an object that can access data from within an XML document.
     * @return IXml object representing node in an XML document
     */
    IXml getXml();

}
