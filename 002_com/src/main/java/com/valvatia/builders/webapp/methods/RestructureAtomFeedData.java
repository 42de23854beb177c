package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;

public class RestructureAtomFeedData extends RestructureFeedBase {
    
    public RestructureAtomFeedData() {}

    public String getName() {
        return "RestructureAtomFeedData";
    }

    /**
     * This method will take the Atom data and make it digestable within
     * the designer.  There should be no html content at design time (thus it is
     * removed) and all of the <code>entry</code> nodes are gathered
     * within an <code>entries</code> node.
     */

    public IXml processDesigntimeFeed(IXml feed) {

        return processFeed(feed,true);
    }

    /**
     * This method will take the Atom data and make it digestable within
     * the runtime.  At runtime we leave the html unchanged and collect the
     * <code>entry</code> nodes in a containing <code>entries</code> node.
     */
    public IXml processRuntimeFeed(IXml feed) {

        return processFeed(feed, false);
    }

    private IXml processFeed(IXml feed, boolean isDesigntime) {

        if (feed == null)
            return feed;

        IXml entries = feed.addChildElement("entries");

        if (entries == null) {
            return feed;
        }

        IXml child = feed.getFirstChildElement();
        while (child != null) {
            IXml nextChild = child.getNextSiblingElement();

            if (isDesigntime) {
                removeComplexContent(child);
            }

            if (child.getLocalName().equals("entry")) {

                entries.addChildElement(child);
            }
            child = nextChild;
        }
        return feed;
    }
    /**
     * Checks the root element of the document, if it is "feed", return true - every atom document
     * should have a root element named feed.
     */

    public boolean canProcess(IXml feed) {

        return "feed".equals(feed.getLocalName());
    }

}
