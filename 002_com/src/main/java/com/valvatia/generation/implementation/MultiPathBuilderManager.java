/*
 * Routes every builder-definition operation to a ReloadingXmlBuilderManager chosen by the current
 * configuration, so definitions from different directories and filter settings are kept apart.
 * Each public and protected operation calls getManagerFromCurrentPath. That method reads the
 * configured directory path and the include and exclude pattern properties, turns them into a
 * PathKey and looks the key up in managersByPath. A key not seen before gets a new manager, which
 * is cached and loaded before it is returned. Only the lookup is synchronized; the delegated call
 * then runs on the returned manager outside that lock.
 */
package com.valvatia.generation.implementation;

import com.valvatia.BSConfig;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.GenElement;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Builder manager that delegates to a separate ReloadingXmlBuilderManager
 * for each configured design time path and include/exclude patterns.
 */
public class MultiPathBuilderManager extends ReloadingXmlBuilderManager
{
    /**
     * Cache of delegate managers keyed by PathKey. Entries are added and removed only inside the
     * synchronized getManagerFromCurrentPath, and an entry is removed only after a failed load.
     */
    protected Map managersByPath = new HashMap();
    
    /**
     *  Returns the manager for the currently configured path and patterns,
     *  creating and loading a new one if none exists yet.
     */
    protected synchronized ReloadingXmlBuilderManager getManagerFromCurrentPath()
    {
    	// Configuration is read again on every call, so a changed path or pattern property sends
    	// later calls to another manager, while managers for the older settings stay cached.
    	String path = getConfiguredDirectoryPath();
        // include, exclude patterns comprise part of key: 
    	String include = BSConfig.getProperty("valvatia.location.builderdef.includePatterns", null);
        String exclude = BSConfig.getProperty("valvatia.location.builderdef.excludePatterns", null);

        PathKey key = new PathKey(path, include, exclude);
    	ReloadingXmlBuilderManager manager = (ReloadingXmlBuilderManager) managersByPath.get(key); 
    	if (manager != null) 
        { 
            return manager; 
        }
    	
    	manager = new ReloadingXmlBuilderManager();
    	// The manager is cached before loading, so a lookup during the load gets it. If loadBuilders
    	// throws, it is uncached, and a new one is created and loaded on the next call.
    	managersByPath.put(key, manager);
        // make sure that the newly created Manager loads the builder definitions (applying filtering rules): 
        try { manager.loadBuilders(); } catch (Exception ex) { managersByPath.remove(key); }
    	// When loadBuilders failed, the caught exception is dropped and this call still gets the
    	// unloaded manager; only the next call tries again with a fresh one.
    	return manager;
    }
    
    /**
     * Map key made of the three settings. Null values are stored as empty strings, so an unset
     * property and an empty one give equal keys.
     */
    private static class PathKey
    {
        private static final String EMPTY_STRING = "";

        private String lookupPath;
        private String includePath;
        private String excludePath;
    	
    	PathKey(String lookupPath, String includePath, String excludePath)
    	{
    	    this.lookupPath = (lookupPath != null) ? lookupPath : EMPTY_STRING;
    	    this.includePath = (includePath != null) ? includePath : EMPTY_STRING;
    	    this.excludePath = (excludePath != null) ? excludePath : EMPTY_STRING;

    	}

    	/**
    	 * Sum of the three string hashes. Keys holding the same strings in different fields
    	 * collide, for example path a with include b and path b with include a, and equals still
    	 * tells them apart.
    	 */
    	public int hashCode()
        {
    	    return lookupPath.hashCode() + includePath.hashCode() + excludePath.hashCode();
    	}
    	
    	public boolean equals(Object other)
        {
    		if ((other == null) || !(other instanceof PathKey))
    			return false;
    		
            PathKey otherKey = (PathKey)other;
            return (lookupPath.equals(otherKey.lookupPath) && includePath.equals(otherKey.includePath)
                    && excludePath.equals(otherKey.excludePath));
    	}
    }
    
    /**
     * Each delegating method below resolves the manager afresh, so two calls in a row can reach
     * different managers if the configuration changes between them.
     */
    protected BuilderDef loadBuilder(String builderId)
    {
        return getManagerFromCurrentPath().loadBuilder(builderId);
    }

    protected void saveBuilder(BuilderDef builder) throws IOException
    {
        getManagerFromCurrentPath().saveBuilder(builder);
    }

    protected String translateFilenameToBuilderID(String filename)
    {
        return getManagerFromCurrentPath().translateFilenameToBuilderID(filename);
    }

    protected void updateDomain(String domainName) throws IOException
    {
        getManagerFromCurrentPath().updateDomain(domainName);
    }

    /**
     * For a key seen for the first time, getManagerFromCurrentPath has already loaded the new
     * manager, so this call loads its definitions a second time.
     */
    protected void loadBuilders() throws IOException
    {
        getManagerFromCurrentPath().loadBuilders();
    }

    protected void changeReadableName(BuilderDef bdef, String readableName)
    {
        getManagerFromCurrentPath().changeReadableName(bdef, readableName);
    }

    protected void userMessage(int severityLevel, String message)
    {
        getManagerFromCurrentPath().userMessage(severityLevel, message);
    }
    
    public BuilderDef getBuilderDef(String builderId)
    {
        return getManagerFromCurrentPath().getBuilderDef(builderId);
    }

    public HashMap getAllBuilders()
    {
        return getManagerFromCurrentPath().getAllBuilders();
    }

    public HashMap getDomains()
    {
        return getManagerFromCurrentPath().getDomains();
    }

    public HashMap getReadableNameMap()
    {
        return getManagerFromCurrentPath().getReadableNameMap();
    }

    public Iterator getBuilderDefs(boolean update)
    {
        return getManagerFromCurrentPath().getBuilderDefs(update);
    }

    public Iterator getBuilderDefs(String domainName)
    {
        return getManagerFromCurrentPath().getBuilderDefs(domainName);
    }

    public Collection getCanCreateBuilderDefs(String typeOfElement)
    {
        return getManagerFromCurrentPath().getCanCreateBuilderDefs(typeOfElement);
    }

    public Collection getCanCreateTypeList()
    {
        return getManagerFromCurrentPath().getCanCreateTypeList();
    }

    public Collection getAddFromPaletteListenterBuilderDefs()
    {
        return getManagerFromCurrentPath().getAddFromPaletteListenterBuilderDefs();
    }
    
    public Collection getjsEventListenterBuilderDefs()
    {
        return getManagerFromCurrentPath().getjsEventListenterBuilderDefs();
    }
    
    public Collection getStyleListenterBuilderDefs()
    {
        return getManagerFromCurrentPath().getStyleListenterBuilderDefs();
    }

    public Collection getCanModifyBuilderDefs(GenElement genElement)
    {
        return getManagerFromCurrentPath().getCanModifyBuilderDefs(genElement);
    }

    public Iterator getDomainNames(boolean update)
    {
        return getManagerFromCurrentPath().getDomainNames(update);
    }

    public void updateBuilder(BuilderDef builder) throws IOException
    {
        getManagerFromCurrentPath().updateBuilder(builder);
    }    
}
