package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;

/**
 * Handles an RSS channel embedded in a hub feed entry. It reshapes the channel's parent so the RSS
 * 2 handling can read it.
 */
public class RestructureMHubRssFeedBase extends RestructureRSS2FeedData {

    /**
     * Get the name of the processor
     * 
     * @return the name
     */
    public String getName() {
        return null;
    }

    /**
     * Process the main feed document
     * 
     * @param feed
     *            is the main xml feed datas
     * @param isDesigntime
     *            indicates whether this is design time
     * @return the resulting structured data
     */
    protected IXml processFeed(IXml feed, boolean isDesigntime) {
        if (feed != null) {
            IXml content = feed.findElement("feed/entry/content/mhub/channel");
            if (content != null) {
                IXml parent = content.getParentElement();
                // This renames the parent in the input document itself. The parent must then have
                // the channel as its first child for the RSS 2 step to find it.
                parent.setName("rss");
                feed = super.processFeed(parent, isDesigntime);
            }
        }
        // With no channel, the input is returned unchanged. Otherwise the result is the renamed
        // element, not the whole feed.
        return feed;
    }

    /**
     * Determins whether the feed processor can process this feed document
     * 
     * @param feed
     *            is the main xml feed data
     * @return true/false where the feed can be processed
     */
    public boolean canProcess(IXml feed) {
        IXml content = feed.findElement("feed/entry/content/mhub/channel");
        return (content != null);
    }
}
