/*
 * Gives static access to configuration by passing each property lookup straight to BSConfig, with
 * its defaults and type parsing left to that class. The document root maps to BSConfig's HTML root
 * directory and the web-inf directory to its home directory. A shared instance is created lazily,
 * though it holds no state.
 */
package com.valvatia.util;

import com.valvatia.BSConfig;

public class SystemProperties
{
    private static SystemProperties systemProperties = null;
    
    /**
     * The unlocked null check skips locking once the instance exists, and createInstance rechecks
     * under the class lock so racing first callers create only one object.
     */
    public static SystemProperties getInstance() 
    {
        if (systemProperties == null)
        {
            createInstance();
        }
        return systemProperties;
    }
    
    public static String getProperty(String key)
    {
        return BSConfig.getProperty(key);
    }
    
    public static String getProperty(String key, String defaultVal)
    {
        return BSConfig.getProperty(key, defaultVal);
    }
    
    public static boolean getPropertyBoolean(String key)
    {
        return BSConfig.getPropertyBoolean(key);
    }
    
    public static int getPropertyInt(String key,int defaultValue)
    {
        return BSConfig.getPropertyInt(key, defaultValue);
    }
    
    public static long getPropertyLong(String key,long defaultValue)
    {
        return BSConfig.getPropertyLong(key, defaultValue);
    }

    
    public static String getDocumentRoot() 
    {
        return BSConfig.getHtmlRootDir();
    }

    public static String getWebInfDir() 
    {
        return BSConfig.getHomedir();
    }

    public static boolean isRunningOnServer() 
    {
        return BSConfig.isRunningOnServer();
    }

    private static synchronized void createInstance() 
    {
        if (systemProperties == null)
        {
            systemProperties = new SystemProperties();
        }
    }


}
