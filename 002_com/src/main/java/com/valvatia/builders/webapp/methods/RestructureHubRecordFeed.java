package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

/**
 * Handles hub feeds whose record columns carry the tdi mashup namespace. It reuses the row
 * restructuring and, at design time, also widens the first row.
 */
public class RestructureHubRecordFeed extends RestructureHubRowFeed {

    /**
     * Returns a unique name for the feed processor type
     * 
     * @return String contains the process type
     */
    public String getName() {
        return "RestructureHubRecordFeed";
    }

    /**
     * Processes the main feed document
     * 
     * @param feed
     *            is the main xml feed document
     * @return feed processed and structured docuement
     */
    public IXml processDesigntimeFeed(IXml feed) {
        feed = processFeed(feed, "entry");

        IXml firstRow = feed.findElement("row");
        if (firstRow != null) {

            // The loop advances before reading, so the first row is never merged into itself. Each
            // later top-level child adds every column name the first row lacks.
            IXml child = feed.getFirstChildElement();
            while (child != null) {

                child = child.getNextSiblingElement();

                if (child != null) {
                    for (IXml subChild = child.getFirstChildElement(); subChild != null; subChild = subChild
                            .getNextSiblingElement()) {
                        // Merging is by name only, so a column already in the first row keeps its
                        // first-row value. The clone leaves the later row's own child in place.
                        if (firstRow.findElement(subChild.getName()) == null) {
                            firstRow.addChildElement(subChild.cloneElement());
                        }

                    }
                }
            }
        }

        return feed;
    }

    /**
     * Process the main feed document during runtime
     * 
     * @param feed
     *            is the main xml feed document
     * @return the structured result
     */
    public IXml processRuntimeFeed(IXml feed) {
        return processFeed(feed, "entry");
    }

    /**
     * Indicates whether the current feed processor can process the given data
     * 
     * @param feed
     *            is the Xml documentd
     * @return true/false if the feed can be processed
     */
    public boolean canProcess(IXml feed) {
        String ns = getRecordNamespace(feed);
        return StringUtil.equals(ns, "urn:www-ibm-com:tdi:mashup:1.0");
    }

    /**
     * Get the namespace of the record columns
     * 
     * @param feed
     *            is the xml document
     * @return string contains the namespace
     */
    protected String getRecordNamespace(IXml feed) {
        // Only the first record child of the first entry is checked. When it is missing this
        // returns null, and canProcess then returns false.
        IXml content = feed.findElement("feed/entry/content/record");
        if (content != null) {
            IXml row = content.getFirstChildElement();
            if (row != null) {
                return row.getNamespaceURI();
            }
        }
        return null;
    }
}
