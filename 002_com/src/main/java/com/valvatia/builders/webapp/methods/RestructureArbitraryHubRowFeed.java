package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlTreeWalker;

/**
 *  This is a class to help in processing feed data returned from the RequestGeneratorFactory.
 *  It is only intended for use with Hub Row Adapters which return denormalized
 *  data in arbitrary containers.
 */
public class RestructureArbitraryHubRowFeed extends RestructureHubRowFeed {

    public String getName() {
        return "RestructureArbitraryHubRowFeed";
    }

    /**
     *  The feed passed, would have been created from a request generator which
     *  generally has a <feed> at the top with an entry of some form below that.
     *  The structure of the <entry> element depends on the adapter, however it
     *  always has a <content> element which wraps the complex content returned
     *  by the adapter.
     *
     *  For example, the Jdbc adapter will have
     *  <pre>
     *  <feed>
     *      <id><id>
     *      <title></title>
     *      <updated></updated>
     *      <generator></generator>
     *      <entry>
     *           <content>
     *               <row>
     *                   ... Jdbc specific content
     *               </row>
     *           </content>
     *      </entry>
     *  </feed>
     *  </pre>
     *
     *  The container is the parent of the first <content> element found; if there
     *  is none, the feed is returned unchanged.
     */

    public IXml processDesigntimeFeed(IXml feed) {

        String containerName = this.getContainerName(feed);
        if (containerName != null) {
            feed = this.processFeed(feed, containerName);
        }

        return feed;
    }

    protected String getContentNamespace(IXml feed) {
        // The row element should be the first child of the content element
        XmlTreeWalker walker = new XmlTreeWalker(feed);
        IXml content = walker.getNext("content");
        if (content != null) {
            IXml row = content.getFirstChildElement();
            if (row != null) {
                return row.getNamespaceURI();
            }
        }
        return null;
    }

    protected String getContainerName(IXml feed) {
        String containerName = null;
        XmlTreeWalker walker = new XmlTreeWalker(feed);
        IXml content = walker.getNext("content");
        if (content != null) {
            containerName = content.getParentElement().getLocalName();
        }
        return containerName;
    }
}
