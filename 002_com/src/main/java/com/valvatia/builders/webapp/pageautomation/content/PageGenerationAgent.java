package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.util.IXml;

/**
 * This interface is used to take generation nodes and build the HTML pages
 * from them.
 */
public interface PageGenerationAgent
{
    /**
     * Each build method receives the element being built and the generation node it is built into.
     */
    public boolean buildPageWrapper(DataPageReference wrapper, IXml genNode);
    public boolean buildContainerInWrapper(Container wrapper, IXml genNode);
    public boolean buildContainerContents(Container container, IXml genNode);
    public boolean buildLeafInWrapper(Leaf wrapper, IXml genNode);
    public boolean isDesignTime();
    
    public void setIsDesignTime(boolean isDesignTime);
    
}
