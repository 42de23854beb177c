package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * A class to find the correct handler to restructure a feed.
 * There is a base set of handlers that are always available (e.g., RSS, Atom,
 * etc.), and there is a base set of handlers found as properties files in
 * $(BSHOME)/config/rest_handlers. The properties files define handlers that may
 * be automatically applied to newly registered collections.
 */
public class FeedAnalyzer {

    /**
     * feed type is unknown
     */
    public static final int NON_FEED = 0;
    /**
     * atom feed type
     */
    public static final int ATOM_FEED = 1;
    /**
     * rss 2 feed type
     */
    public static final int RSS_2_FEED = 2;
    /**
     * rss 1 feed type
     */
    public static final int RSS_1_FEED = 3;

    private static final String[] schemaName = { "feed", "rss", "RDF", };

    /*
     * handlers tried first by getAutoHandler; reloaded when not running on
     * server or after resetHandlers.
     */
    protected static List autoHandlers;
    /*
     * the RSS and Atom handlers used by getBaseHandler.
     */
    protected static List baseHandlers;

    static {
        autoHandlers = getAutoHandlers();
        baseHandlers = getBaseHandlers();
    }

    /*
     * forces the auto handlers to be reloaded on next use.
     */
    public static void resetHandlers() {
        autoHandlers = null;

    }

    /**
     * Gets the base handler that can process the passed feed.
     * 
     * @param feed
     *            -the feed data.
     * @return the handler if one exists, otherwise null.
     * 
     */
    public static RestructureFeedData getBaseHandler(IXml feed) {

        return findHandler(baseHandlers, feed);

    }

    /**
     * * Gets the feed restructuring handler appropriate for the passed feed
     * data.
     * 
     * @param feed
     *            - the raw feed data
     * @return the handler if one exists, otherwise null.
     */
    public static RestructureFeedData getAutoHandler(IXml feed) {

        // reload the auto handlers if none are loaded or we are not running
        // on server
        List handlers;
        synchronized (FeedAnalyzer.class) {
            handlers = autoHandlers;
            if (!BSConfig.isRunningOnServer() || handlers == null) {

                autoHandlers = null;
                handlers = getAutoHandlers();
                autoHandlers = handlers;
            }
        }
        RestructureFeedData handler = findHandler(handlers, feed);
        if (handler == null) {
            handler = getBaseHandler(feed);
        }

        return handler;
    }

    /**
     * * Gets the feed restructuring handler appropriate for schema..
     * 
     * @param schema
     *            - the cache schema data
     * @return the handler for the feed type, or null if the type is unknown.
     */
    public static RestructureFeedData getBaseHandlerFromSchema(IXml schema) {

        int feedType = getFeedType(schema);
        return getBaseHandler(feedType);
    }

    private static RestructureFeedData getBaseHandler(int feedType) {
        RestructureFeedData handler = null;
        switch (feedType) {
        case ATOM_FEED:
            handler = new RestructureAtomFeedData();
            break;
        case RSS_2_FEED:
            handler = new RestructureRSS2FeedData();
            break;
        case RSS_1_FEED:
            handler = new RestructureRSS1FeedData();
            break;
        default:
            break;

        }

        return handler;
    }

    private static int getFeedType(IXml schema) {
        int feedType = FeedAnalyzer.NON_FEED;
        // loop over all feed types looking for a match
        if (schema != null) {
            for (int i = 0; i < schemaName.length; i++) {
                IXml element = schema.findElement("xsd:schema/xsd:element[@name="
                        + schemaName[i] + "]");
                if (element != null) {
                    feedType = i + 1;
                    break;
                }
            }
        }

        return feedType;
    }

    private static RestructureFeedData findHandler(List handlers, IXml feed) {
        RestructureFeedData restructureHandler = null;
        if (feed != null) {

            // loop over the feed handlers until restructure handler found
            for (int i = 0; i < handlers.size(); i++) {
                RestructureFeedData handler = (RestructureFeedData) handlers
                        .get(i);
                if (handler.canProcess(feed)) {
                    restructureHandler = handler;
                    break;
                }
            }
        }
        return restructureHandler;

    }

    private static synchronized List getAutoHandlers() {
        List temp = null;
        if (autoHandlers == null) {
            temp = new ArrayList();
            temp.add(new RestructureMHubRssFeedBase());
            temp.add(new RestructureHubRowFeed());
            temp.add(new RestructureMHubFeed());
            temp.add(new RestructureArbitraryHubRowFeed());
            temp.add(new JsonRestructureHandler());
            temp.add(new RestructureHubRecordFeed());
            temp.addAll(findHandlers("true"));
        } else {
            temp = autoHandlers;
        }
        return temp;
    }

    /**
     * 
     * @param autoType
     *            -valid values are true or false
     * @return the list of FeedData handlers where auto=autoType
     */
    public static List findHandlers(String autoType) {
        List temp = Collections.EMPTY_LIST;
        List propertyList = findHandlerProperties();
        if (propertyList.size() > 0) {
            temp = new ArrayList();
        }
        Iterator iterator = propertyList.iterator();
        while (iterator.hasNext()) {
            Properties properties = (Properties) iterator.next();
            String auto = properties.getProperty("auto", "false");
            if (auto.equals(autoType)) {
                String className = properties.getProperty("class.name", null);
                if (!StringUtil.isEmpty(className)) {
                    RestructureFeedData handler = (RestructureFeedData) DynamicClassLoader
                            .getClassInstance(className);
                    if (handler != null) {
                        temp.add(handler);
                    }

                }
            }
        }
        return temp;
    }

    private static synchronized List getBaseHandlers() {
        List temp = null;
        if (baseHandlers == null) {
            temp = new ArrayList();
            temp.add(new RestructureAtomFeedData());
            temp.add(new RestructureRSS2FeedData());
            temp.add(new RestructureRSS1FeedData());

        } else {
            temp = baseHandlers;
        }
        return temp;
    }

    /**
     * Finds the list of feed handler classes defined in properties files
     * 
     * @return a list of {@link Properties} defining feed handler classes.
     */
    public static List findHandlerProperties() {
        List temp = Collections.EMPTY_LIST;

        File configDir = new File(BSConfig.getHomedir()
                + "/config/rest_handlers");
        if (configDir.exists()) {
            File[] files = configDir.listFiles(new FileFilter() {

                public boolean accept(File pathname) {
                    return pathname.getName().endsWith(".properties");
                }

            });
            if (files.length > 0) {
                temp = new ArrayList();
            }
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                InputStream inStream = null;
                try {
                    Properties properties = new Properties();
                    inStream = new BufferedInputStream(new FileInputStream(file));
                    properties.load(inStream);
                    temp.add(properties);
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    if (inStream != null) {
                        try {
                            inStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }

        return temp;
    }
}
