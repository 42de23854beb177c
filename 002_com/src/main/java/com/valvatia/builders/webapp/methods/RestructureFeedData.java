package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;

public interface RestructureFeedData {

    public String getName();

    /**
     * Process the data at design time
     *
     * @param feed
     */
    public IXml processDesigntimeFeed(IXml feed);

    /**
     * Process the data at runtime
     *
     * @param feed
     */
    public IXml processRuntimeFeed(IXml feed);

    /**
     * Determine if this RestructureFeedData can process the feed data passed
     *
     * @param feed
     */
    public boolean canProcess(IXml feed);
}
