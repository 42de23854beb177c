package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

/**
 * Handles Atom feeds whose content uses the datarow namespace. Each entry's content becomes one
 * row under a new "rows" element.
 */
public class RestructureHubRowFeed extends RestructureFeedBase {

    /**
     * Get the name of the feed processor
     * 
     * @return the name of the processor
     */
    public String getName() {
        return "RestructureHubRowFeed";
    }

    /**
     * Process the main feed document
     * 
     * @param feed
     *            is the xml document
     * @return the resulting structured document
     */
    public IXml processDesigntimeFeed(IXml feed) {
        feed = processFeed(feed, "entry");
        return feed;
    }

    /**
     * Process the main feed document during runtime
     * 
     * @param feed
     *            is the xml document
     * @return the resulting structured document
     */
    public IXml processRuntimeFeed(IXml feed) {
        // Runtime and design time share the same restructuring.
        return processDesigntimeFeed(feed);
    }

    /**
     * Indicates whether the current feed processor can process this feed
     * 
     * @param feed
     *            is the xml document
     * @return true/false where the feed can be processed
     */
    public boolean canProcess(IXml feed) {
        String ns = getContentNamespace(feed);
        return StringUtil.equals(ns, "http://www.ibm.com/xmlns/atom/content/datarow/1.0");
    }

    /**
     * Process the feed
     * 
     * @param feed
     *            is the xml data
     * @param containerName
     *            is the name of entry sets
     * @return the structured document
     */
    protected IXml processFeed(IXml feed, String containerName) {
        // The result is a new element, not the input feed. Entries with no content, or with empty
        // content, add no row.
        IXml rows = XmlUtil.create("rows");
        for (IXml child = feed.getFirstChildElement(), nextChild; child != null; child = nextChild) {
            // The next sibling is read before the body, so the walk does not depend on changes
            // made while handling the current child.
            nextChild = child.getNextSiblingElement();
            if (child.getName().equals(containerName)) {
                IXml content = child.findElement("content");
                if (content != null) {
                    IXml row = content.getFirstChildElement();
                    if (row != null) {
                        IXml newRow = rows.addChildElement("row");
                        // Every result child is named "row", whatever the source element was
                        // called, and its content is moved out of the source.
                        newRow.moveContent(row);
                        rows.addChildElement(newRow);
                    }
                }
            }
        }

        return rows;
    }
}
