/*
 * Switches output caching on or off for models and web apps, clears cached output through the
 * shared TemplateCache, and reports cache statistics. Callers get the single instance from
 * getCacheManager and can then call its methods in any order. The instance holds no state of its
 * own; every method hands its work to static methods or to the TemplateCache singleton.
 */
package com.valvatia.util.cache;

import com.valvatia.common.Model;
import com.valvatia.common.TemplateCache;
import com.valvatia.generation.GenContainer;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;
import com.valvatia.webapp.engine.WebAppUtils;
import com.valvatia.webapp.structures.WebAppImpl;

import java.util.Iterator;
import java.util.List;

/**
 * The purpose of this class is to provide a way to manage the web server's caches.
 * 
 */

public class CacheManager {

    private static CacheManager cacheManager = null;

    private CacheManager() {
        // singleton
    }

    /**
     * getCacheManager
     */
    public static CacheManager getCacheManager() {

        // The unlocked null check skips locking once the instance exists. createCacheManager
        // repeats the check under the class lock, so a second caller that also saw null does not
        // replace the instance already made.
        if (cacheManager == null) {
            createCacheManager();
        }

        return cacheManager;

    }

    /**
     * createCacheManager
     */
    private static synchronized void createCacheManager() {

        if (cacheManager == null) {
            cacheManager = new CacheManager();
        }

    }

    public void enable(boolean enable) {
        // Both flags get the same value, so model output and web app output caching are switched
        // together.
        Model.enableOutputCaching(enable);
        WebAppImpl.enableOutputCaching(enable);
    }

    public void clear() {
        TemplateCache templateCache = TemplateCache.getTemplateCache();
        // The only difference between clear and clearWebAppCache is the boolean passed to
        // clearCaches: true here, false there. The no-argument forms pass null where the other
        // forms pass a model name.
        templateCache.clearCaches(null, true);
    }

    public void clear(String modelName) {
        TemplateCache templateCache = TemplateCache.getTemplateCache();
        templateCache.clearCaches(modelName, true);
    }

    public void clearWebAppCache() {
        TemplateCache templateCache = TemplateCache.getTemplateCache();
        templateCache.clearCaches(null, false);
    }

    public void clearWebAppCache(String modelName) {
        TemplateCache templateCache = TemplateCache.getTemplateCache();
        templateCache.clearCaches(modelName, false);
    }

    /*
     * Same as clearWebAppCache().
     */
    public void clearRunModelCache() {
        clearWebAppCache();
    }

    /*
     * Same as clearWebAppCache(String).
     */
    public void clearRunModelCache(String modelName) {
        clearWebAppCache(modelName);
    }

    /*
     * Retrieve cache statistics for all of the cached output of run models and web apps.
     */
    public IXml getCacheStatistics(boolean resetCounters) {
        TaggedData tdStats = new TaggedData("CacheStats");
        TemplateCache templateCache = TemplateCache.getTemplateCache();
        List list = templateCache.getCacheRunmodelList();

        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            Object genObject = iterator.next();
            ObjectCache objectCache = null;
            String name = null;

            // An entry that is a Model, or a GenContainer resolved to its web app, supplies a
            // cache and a name. Any other entry leaves objectCache null and is skipped below, as
            // is a null output cache.
            if (genObject instanceof Model) {
                Model model = (Model) genObject;
                objectCache = model.getOutputCache();
                name = model.getRegenSettings().getName();
            } else if (genObject instanceof GenContainer) {
                WebAppImpl webApp = WebAppUtils.getWebAppFromGenContainer((GenContainer) genObject);
                objectCache = webApp.getOutputCache();
                name = webApp.getModelName();
            }

            if (objectCache != null) {
                TaggedData tdModel = tdStats.addElement("CachedModel");
                tdModel.addElementWithText("Name", name);
                // ObjectCache writes its figures under this CachedModel element, and resetCounters
                // is handed straight through to it.
                objectCache.getCacheStatistics(tdModel, resetCounters);
            }
        }

        return tdStats;
    }

    /*
     * Get the total number of missed cache entries
     */
    public long getTotalMisses(boolean resetCounters) {
        // This goes through a static ObjectCache method, so it does not read any of the caches
        // listed by getCacheStatistics one by one.
        return ObjectCache.getTotalMisses(resetCounters);
    }

    /*
     * Get the total number of cache hits
     */
    public long getTotalHits(boolean resetCounters) {
        return ObjectCache.getTotalHits(resetCounters);
    }
}
