package com.valvatia.services.pageprocessor;

import com.valvatia.BSConfig;
import com.valvatia.util.ExemplarManager;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.engine.pageprocessor.PageProcessorException;
import com.valvatia.webapp.engine.pageprocessor.PageProcessorInitializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * The PageProcessor manager.
 * 
 */
public class PageProcessorManager
{
    /** The Property file */
    private static final String PROPERTY_FILE = "pageprocessors.properties"; //$NON-NLS-1$

    /** The property prefix */
    private static final String PROPERTY_PREFIX = "pageprocessor"; //$NON-NLS-1$

    /** The separator */
    private static final String SEPARATOR = "."; //$NON-NLS-1$

    /** The name of the code property */
    private static final String CODE_PROPERTY = "code"; //$NON-NLS-1$

    /** The base file path property */
    public static final String BASE_FILE_PATH_PROPERTY = "BaseFilePath"; //$NON-NLS-1$

    /** The url property */
    public static final String URL_PROPERTY = "url"; //$NON-NLS-1$

    /** The Extension property */
    public static final String EXTENSION_PROPERTY = "extension"; //$NON-NLS-1$

    /** The Configuration Directory */
    private static final String CONFIG_DIR = "config"; //$NON-NLS-1$

    /** The PageProcessorManager */
    private static PageProcessorManager pageProcessorManager = null;

    /** Our Page Processor Cache of PageProcessors */
    private Map pageProcessorCache = null;

    /**
     * flag to specify whether or not pageProcessors should be dynamically
     * loaded or not.
     */
    private boolean dynamicallyLoadPageProcessors = false;

    /**
     * Private constructor.
     */
    private PageProcessorManager()
    {
        //create our cache
        pageProcessorCache = new Hashtable();
        
        //check to see if PageProcessors should be dynamically loaded or not
        String dynLoad = BSConfig.getProperty("valvatia.settings.pageprocessor.dynamicLoad", "false");
        // An exact, case-sensitive comparison: "TRUE" or "yes" leaves dynamic loading off.
        if(dynLoad.equals("true"))
        	dynamicallyLoadPageProcessors = true;
    }

    /**
     * Get the Single Page Processor Manager instance.
     * 
     * @return The PageProcessor Manager instance.
     */
    public synchronized static PageProcessorManager getPageProcessorManager()
    {
        // The method is synchronized, so at most one manager is ever created.
        if (pageProcessorManager == null)
            pageProcessorManager = new PageProcessorManager();

        return pageProcessorManager;
    }

    /**
     * Get a PageProcessor.
     * 
     * @param strName
     *            The name of the Page Processor.
     */
    public Object getPageProcessor(String strName)
            throws PageProcessorException
    {
        PageProcessorInitializer pageProcessor = null;

        //see if we already have a cached copy of our PageProcessor
        pageProcessor = (PageProcessorInitializer) pageProcessorCache
                .get(strName);

        if (pageProcessor == null)
        {
            //pageProcessor not in cache, make a new instance
            Properties properties = getProcessorProperties();
            Map propertyMap = new HashMap();
            Enumeration enumerator = properties.keys();

            while (enumerator.hasMoreElements())
            {
                String keyName = (String) enumerator.nextElement();
                // For the name "foo" the prefix is "pageprocessor.foo.". The key
                // "pageprocessor.foo.code" is stored as "code", and "pageprocessor.foo.url" as
                // "url".
                String strPrefix = PROPERTY_PREFIX + SEPARATOR + strName
                        + SEPARATOR;

                if (keyName.startsWith(strPrefix))
                {
                    //found a matching key
                    int begin = strPrefix.length();
                    String strNewKey = keyName.substring(begin);

                    String strValue = properties.getProperty(keyName);
                    propertyMap.put(strNewKey, strValue);
                }
            }
            String strClassName = (String) propertyMap.get(CODE_PROPERTY);

            // The "code" entry, which holds the class name, is the only required property; without
            // it no instance can be built.
            if (strClassName == null)
            {
                String msg = StringUtil.printf(Messages
                        .getString("PageProcessorManager.11"), strName); //$NON-NLS-1$

                throw new PageProcessorException(null, msg);
            }

            // The loaded class must implement PageProcessorInitializer; otherwise this cast throws
            // ClassCastException.
            pageProcessor = (PageProcessorInitializer) loadPageProcessor(strClassName);
            // init runs before the instance is cached, so an instance whose init throws is never
            // cached.
            pageProcessor.init(propertyMap);
            
            //cache our PageProcessor Instance if not done dynamically
            if(!dynamicallyLoadPageProcessors)
            	pageProcessorCache.put(strName, pageProcessor);
        }

        return pageProcessor;
    }

    /**
     * Get a list of the names of the PageProcessors which are installed in
     * this system.
     * 
     * @return The list of names.
     */
    public List getPageProcessorNames() throws PageProcessorException
    {
        List pageProcessorList = new Vector();

        // Get the property file
        Properties properties = getProcessorProperties();
        Enumeration enumerator = properties.keys();

        // Scan the properties file looking for our property prefix
        while (enumerator.hasMoreElements())
        {
            String keyName = (String) enumerator.nextElement();

            // indexOf accepts the prefix anywhere in the key, not only at its start.
            int begin = keyName.indexOf(PROPERTY_PREFIX + SEPARATOR);

            if (begin != -1)
            {
                begin += PROPERTY_PREFIX.length() + SEPARATOR.length();

                // For "pageprocessor.foo.code", begin is 14 and the name is "foo". A key with no
                // further dot, such as "pageprocessor.foo", is skipped.
                int end = keyName.indexOf(SEPARATOR, begin);

                if (end != -1)
                {
                    String strName = keyName.substring(begin, end);

                    // Each processor has several keys, so names are de-duplicated. The list order
                    // follows the Properties key enumeration, which is unspecified.
                    if (!pageProcessorList.contains(strName))
                        pageProcessorList.add(strName);
                }
            }
        }

        return pageProcessorList;
    }

    /**
     * Get the properties from the configuration, which describe the
     * PageProcessors installed for our system.
     * 
     * @return The page processor properties.
     */
    private Properties getProcessorProperties() throws PageProcessorException
    {
        Properties properties = new Properties();
        String hd = BSConfig.getHomedir();
        // The file is read from <homedir>/config/pageprocessors.properties.
        String fileName = hd + File.separator + CONFIG_DIR + File.separator
                + PROPERTY_FILE;

        // A missing or unreadable file is reported as PageProcessorException, with the file name
        // and the cause's message.
        try (FileInputStream in = new FileInputStream(fileName))
        {
            properties.load(in);
        }
        catch (IOException ex)
        {
            String msg = StringUtil.printf(Messages
                    .getString("PageProcessorManager.12"), //$NON-NLS-1$
                    fileName, ex.getMessage());
            throw new PageProcessorException(ex, msg);
        }

        return properties;
    }

    /**
     * Load the PageProcessor.
     * 
     * @param strClassName
     *            The name of the PageProcessor.
     */
    private Object loadPageProcessor(String strClassName)
            throws PageProcessorException
    {
        try
        {
            // Any failure, including an unknown class name, is wrapped with the class name in the
            // message.
            return ExemplarManager.getClassInstance(strClassName);
        }
        catch (Exception ex)
        {
            String msg = StringUtil.printf(Messages
                    .getString("PageProcessorManager.13"), //$NON-NLS-1$
                    strClassName);
            throw new PageProcessorException(ex, msg);
        }
    }
}
