package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;

/**
 * Handles feeds whose root local name is RDF. Item children of the root are gathered under a
 * "collection" element.
 */
public class RestructureRSS1FeedData extends RestructureFeedBase {

    /**
     * Returns a unique name
     * 
     * @return Returns the name of the feed restructure type
     */
    public String getName() {
        return "RestructureRSS1FeedData";
    }

    /**
     * Returns restructered xml document
     * 
     * @param feed
     *            main xml document
     */
    public IXml processDesigntimeFeed(IXml feed) {
        return processFeed(feed, true);
    }

    /**
     * Returns restructered xml document
     * 
     * @param feed
     *            main xml document
     */
    public IXml processRuntimeFeed(IXml feed) {
        return processFeed(feed, false);
    }

    /**
     * Restructures an xml feed document
     * 
     * @param feed
     *            main xml document
     * @param isDesigntime
     *            toggles whether this is a design time action
     * @return restructered feed xml document
     */
    protected IXml processFeed(IXml feed, boolean isDesigntime) {
        if (feed != null) {
            // The collection element is appended before the loop, so the loop also visits it. Its
            // name is not "item", so it stays where it is.
            IXml entries = feed.addChildElement("collection");
            if (entries != null) {
                for (IXml child = feed.getFirstChildElement(), nextChild; child != null; child = nextChild) {
                    // The next sibling is captured first, because moving an item into the
                    // collection changes its siblings.
                    nextChild = child.getNextSiblingElement();
                    if (isDesigntime) {
                        // At design time, complex content is stripped from every child, items or
                        // not, before the name test.
                        removeComplexContent(child);
                    }
                    if (child.getName().equals("item")) {
                        entries.addChildElement(child);
                    }
                }
            }
        }

        return feed;
    }

    /**
     * Returns true/false to indicate whether this pre processor can handle the
     * given data
     * 
     * @param feed
     *            main xml document
     */
    public boolean canProcess(IXml feed) {
        // Only the local name is compared, so any prefix on the RDF root is accepted.
        return ("RDF".equals(feed.getLocalName()));
    }
}
