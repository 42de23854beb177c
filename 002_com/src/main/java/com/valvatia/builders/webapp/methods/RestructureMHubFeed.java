package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

/**
 * Handles feeds with the xmldoc content namespace. Each entry's content holds a wrapper element,
 * and the record sits inside that wrapper.
 */
public class RestructureMHubFeed extends RestructureFeedBase {

    /**
     * Get the name of the feed processor
     * 
     * @return name string of the processor
     */
    public String getName() {
        return "RestructureMHubFeed";
    }

    /**
     * Process the main feed document
     * 
     * @param feed
     *            is the main feed document
     * @return the resulting structured document
     */
    public IXml processDesigntimeFeed(IXml feed) {
        IXml rows = XmlUtil.create("rows");
        for (IXml child = feed.getFirstChildElement(), nextChild; child != null; child = nextChild) {
            // The next sibling is read first, because adding the row to the result may detach
            // nodes from the feed.
            nextChild = child.getNextSiblingElement();
            if (child.getName().equals("entry")) {
                IXml content = child.findElement("content");
                if (content != null) {
                    IXml wrapper = content.getFirstChildElement();
                    if (wrapper != null) {
                        // Only the first child is taken at each level, content then wrapper. Any
                        // further wrappers or records in an entry are ignored.
                        IXml row = wrapper.getFirstChildElement();
                        if (row != null) {
                            // The record keeps its own element name here, unlike hub row feeds
                            // where each result child is renamed "row".
                            rows.addChildElement(row);
                        }
                    }
                }
            }
        }
        return rows;
    }

    /**
     * Process the feed data at runtime
     * 
     * @param feed
     *            is the main feed document
     * @return the structured result document
     */
    public IXml processRuntimeFeed(IXml feed) {
        return processDesigntimeFeed(feed);
    }

    /**
     * Indicates whether the current feed processor can process this feed
     * 
     * @param feed
     *            is the main feed document
     * @return true/false where it can be processed
     */
    public boolean canProcess(IXml feed) {
        String ns = getContentNamespace(feed);
        return StringUtil.equals(ns, "http://www.ibm.com/xmlns/atom/content/xmldoc/1.0");
    }
}
