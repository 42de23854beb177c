package com.valvatia.common;

import com.valvatia.BSConfig;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.GenerationSource;
import com.valvatia.model.IProfileData;
import com.valvatia.servlet.ObjectLifeCycleHandler;
import com.valvatia.webapp.engine.WebAppUtils;
import com.valvatia.webapp.structures.WebAppImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * This class holds a cache for profile sets and instantiated templates. It
 * uses a Least Recently used algorithm to select an entry to replace when
 * the cache is full.
 *
 * The cache size and timeout period are read from these properties:
 * valvatia.cache.model.size sets the model cache size, default is 7
 * valvatia.cache.model.timeOutMinutes sets the model cache timeout in minutes, default is 10.
 *
 * If you turn off shutdown aware caching using
 * valvatia.cache.shutdownAware=false, then you may have to add the instantiatedModel
 * cleanup code into your shutdown code with something like this...
 *   com.valvatia.common.TemplateCache.getTemplateCache().clearCaches(null, true);
 */
public class TemplateCache implements ObjectLifeCycleHandler.ShutdownAwareObject
{
    private int cacheSize;
    private CacheEntry[] cacheTable;
    /**
     * Starting at 0 makes the first call to checkStaleEntries always scan.
     */
    private long lastTimeOutCheck = 0;
    private long timeOutMS;

    private static volatile TemplateCache templateCache;
  
    private static final int DEFAULT_CACHE_SIZE = 7;
    private static final int DEFAULT_TIMEOUT = 10;
    private static final String CACHE_SIZE_PROPERTY = "valvatia.cache.model.size";
    private static final String TIMEOUT_PROPERTY = "valvatia.cache.model.timeOutMinutes";
    private static final String SHUTDOWN_AWARE_CACHE = "valvatia.cache.shutdownAware";


    private TemplateCache( int cacheSize, int timeOutMinutes )
    {
        this.cacheSize = cacheSize;
        // Converts minutes to milliseconds, so the default of 10 gives 600000 ms.
        this.timeOutMS = timeOutMinutes * 60 * 1000;
        cacheTable = new CacheEntry[cacheSize];
    }


    public static TemplateCache getTemplateCache()
    {
        if ( templateCache == null )
        {
            createTemplateCache();
        }
        
        return templateCache;
    }

    synchronized private static void createTemplateCache()
    {
        // Re-checked under the class lock so that concurrent first callers create only one
        // instance.
        if ( templateCache != null )
        {
           return;
        }
        int size =  BSConfig.getPropertyInt(CACHE_SIZE_PROPERTY, DEFAULT_CACHE_SIZE);
        int timeout = BSConfig.getPropertyInt(TIMEOUT_PROPERTY, DEFAULT_TIMEOUT);
        templateCache = new TemplateCache( size, timeout );
        // When registered, shutdown() drops every cached result. With the property set to false,
        // nothing here registers the cache for shutdown.
        if ( BSConfig.getPropertyBoolean( SHUTDOWN_AWARE_CACHE, true ))
        {
            ObjectLifeCycleHandler.registerObject(templateCache);
        }
    }


    /**
     * Nulls out entries unused for longer than timeOutMS, scanning at most once per quarter of the
     * timeout. With the default 600000 ms that is one scan every 150000 ms. Entries without a
     * template are never expired here.
     */
    private void checkStaleEntries( long currentTime )
    {
        long timeSinceLastCheck = currentTime - lastTimeOutCheck;

        // Only scan for stale entries once every quarter of the timeout period.
        if ( timeSinceLastCheck > timeOutMS / 4)
        {
            lastTimeOutCheck = currentTime;
            for ( int i=0 ; i< cacheSize ; i++ )
            {
                CacheEntry entry = cacheTable[i];
                if ( entry != null && entry.template != null)
                {
                    long age = currentTime - entry.lastUsedTimeStamp;
                    if (age  > timeOutMS)
                    {
                        cacheTable[i] = null;
                    }
                }
            }
        }
    }

    /**
     * Find the generation input to check in cache. It compares the profile
     * data of the entry using the ProfileSetEntry array
     */
    synchronized public Object getGeneratedObjectFromCache( GenerationSource template, IProfileData profileSetData  )
    {
        // If it's an anonymous template don't try caching
        if ( template.getModelID() == null )
        {
            return null;
        }

        // A configured size of 0 disables caching, and cacheTable then has no slots.
        if ( cacheSize == 0 )
        {
            return null;
        }

        // Loop through the cache looking to see if a given model/config/profile
        // combination was found.
        for ( int i=0 ; i< cacheSize ; i++ )
        {
            CacheEntry entry = cacheTable[i];
            if ( entry == null )
            {
                continue;
            }

            // Templates match by identity, not equals. Entries whose result was nulled by
            // clearCaches are skipped here but still occupy a slot.
            if ( template == entry.template && entry.regenResult != null)
            {
                // Match if both the given profile and the entry's profile are null
                boolean match = (profileSetData == null && entry.profileData == null);

                // Result is true, or, if we have a profile Data, check more deeply
                match = match || (profileSetData != null && profileSetData.equals(entry.profileData, template.getProfileSetEntries()));
                if (match)
                {
                    // Refreshing the timestamp keeps this entry from expiring and from being
                    // picked for eviction by findCacheSlot.
                    entry.lastUsedTimeStamp = System.currentTimeMillis();
                    entry.useCount++;
                    checkStaleEntries( entry.lastUsedTimeStamp );
                    return  entry.regenResult;
                }
            }
        }

        // No luck
        return null;
    }


    /**
     * Set a pre instantiated template in the cache.
     * This contains an instantiated, or, fully generated model structure of
     * an instantiated template.
     * <p>
     *  This is done because the execution structures can potentially be
     * quite large in produced profiles. This saves us time and memory so
     * that a particular template gets a tailored regeneration only one time.
     *
     * @param template
     * @param regenResult, the instantiated template or fully regenerated model.
     * @param profileData,  the profile data used to getCustom the template
     */
    synchronized public void cacheRegenResult( GenerationSource template, Object regenResult, IProfileData profileData )
    {
        // If it's an anonymous template don't try caching
        if ( template.getModelID() == null )
        {
            return;
        }
        if ( cacheSize == 0 )
        {
            return;
        }
        
        // Find an open location in the cache to place the
        // new result.
        int newIndex = findCacheSlot();
        // findCacheSlot may already have evicted the least recently used entry, and the new entry
        // overwrites that slot. Existing entries for the same template and profile are not
        // checked, so two entries for one combination can coexist.
        CacheEntry cacheEntry = new CacheEntry( template, regenResult, profileData );
        cacheTable[newIndex] = cacheEntry;
        // This runs after the insert, using the new entry's own timestamp, so the new entry has
        // age 0 and is never expired by this scan.
        checkStaleEntries( cacheEntry.lastUsedTimeStamp );    // Remove any stale entries
        return;
    }

    public int getCacheEntryCount( )
    {
        int nEntries = 0;
        for ( int i=0; i<cacheSize; i++ )
        {
            if (cacheTable[i] != null )
            {
                nEntries++;
            }
        }
        return nEntries;
    }

    public int getCacheSize( )
    {
        return cacheSize;
    }

    /**
     * Counts only entries that still hold a result. clearCaches can leave entries without one, so
     * this can be lower than getCacheEntryCount.
     */
    public int getCacheRunmodelCount( )
    {
        int nEntries = 0;
        for ( int i=0; i<cacheSize; i++ )
        {
            if (cacheTable[i] != null )
            {
                if ( cacheTable[i].regenResult != null )
                {
                    nEntries++;
                }
            }
        }
        return nEntries;
    }

    public List getCacheRunmodelList( )
    {
        List list = new ArrayList();
        for ( int i=0; i<cacheSize; i++ )
        {
            if (cacheTable[i] != null )
            {
                Object model = null;
                model = cacheTable[i].regenResult;
                if ( model != null )
                {
                    list.add( model );
                }
            }
        }
        return list;
    }


    /**
     * Remove and cleanup all entries.
     * @param modelName If the model name is not null, only cached templates and models of a
     * matching model are cleared. If this parameter is null, remove all cached templates/models.
     * 
     * @param clearOutputCaches If true, this hint will cause any cached models
     *                           view caches for those entries to be cleared
     *                           instead of the entries themselves.
     */
    public void clearCaches( String modelName, boolean clearOutputCaches )
    {
        // With clearOutputCaches true, entries and their results stay cached and only the output
        // cache of GenContainer results is cleared; other result types are left as they are. With
        // false, matching results are nulled but the entries keep their slots.
        for ( int i=0 ; i< cacheSize ; i++ )
        {
            if ( cacheTable[i] != null )
            {
                Object regenResult = null;
                GenerationSource gSource = cacheTable[i].template;
                
                if (cacheTable[i].regenResult != null)
                {
                    regenResult = cacheTable[i].regenResult;

                    String strTemplateName = gSource.getModelID();
                    if (modelName == null || modelName.equals(strTemplateName))
                    {
                        if ( clearOutputCaches && regenResult != null )
                        {
                            // If it's a regenerator result then try to
                            // cleanup the output caches internals.
                            if ( regenResult instanceof GenContainer )
                            {
                                WebAppImpl webApp = WebAppUtils.getWebAppFromGenContainer((GenContainer) regenResult);
                                webApp.clearOutputCache();
                            }
                        }
                        else
                        {
                            // Clean references to permit memory reclamation
                            cacheTable[i].regenResult = null;
                        }
                    }

                }
            }
        }
    }

    private int findCacheSlot()
    {
        // Check for an empty spot in the cache
        for ( int i=0 ; i< cacheSize ; i++ )
        {
            if ( cacheTable[i] == null )
            {
                return i;
            }
        }


        // If we get here we have to remove the oldest entry.
        // Do a simple linear search.
        int oldestIndex = 0;
        // Every slot is non-null here because the first loop found no empty one, so timestamps can
        // be read directly. On equal timestamps the lowest index is evicted.
        for ( int i=1 ; i< cacheSize ; i++ )
        {
            long t = cacheTable[i].lastUsedTimeStamp;
            if ( t < cacheTable[oldestIndex].lastUsedTimeStamp )
            {
                oldestIndex = i;
            }
        }
        // Cleanup by removing the oldest cached stuff.
        cacheTable[oldestIndex]=null;
        return oldestIndex;
    }

    //****************************
    // Shutdown handler functionality
    //****************************

    public void shutdown() throws Exception
    {
        clearCaches( null, false );
    }
}
