package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;

/**
 * For feeds rooted at "rss", items are gathered inside the root's first child element, normally
 * the channel, not at the root.
 */
public class RestructureRSS2FeedData extends RestructureRSS1FeedData {

    /**
     * Returns a unique name
     * 
     * @return Returns the name of the feed restructure type
     */
    public String getName() {
        return "RestructureRSS2FeedData";
    }

    /**
     * Returns restructered xml document
     * 
     * @param feed
     *            main xml document
     */
    protected IXml processFeed(IXml feed, boolean isDesigntime) {

        if (feed != null) {
            // When the root has no element child, the feed is returned unchanged.
            IXml root = feed.getFirstChildElement();
            if (root != null) {
                IXml entries = root.addChildElement("items");
                if (entries != null) {
                    for (IXml child = root.getFirstChildElement(), nextChild; child != null; child = nextChild) {
                        // The next sibling is captured before the item may be moved into "items".
                        nextChild = child.getNextSiblingElement();
                        if (isDesigntime) {
                            removeComplexContent(child);
                        }
                        if (child.getName().equals("item")) {
                            entries.addChildElement(child);
                        }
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
        // Only the local name is compared, so a prefixed root still matches.
        return ("rss".equals(feed.getLocalName()));
    }
}
