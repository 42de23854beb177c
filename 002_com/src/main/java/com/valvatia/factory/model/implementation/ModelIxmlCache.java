/*
 * Keeps one size-limited cache of parsed model XML for each project directory, keyed by model ID.
 * FileModelContainer's server retriever reads from it before parsing a file and fills it
 * afterward, and drops an entry when the model file's date changes. Instances are held in a static
 * map keyed by the HTML root path. Every lookup counts a hit or a miss in the server stats.
 */
package com.valvatia.factory.model.implementation;

import com.valvatia.BSConfig;
import com.valvatia.appserver.ServerStats;
import com.valvatia.servlet.ObjectLifeCycleHandler;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.cache.SizeConstrainedCache;

import java.io.File;
import java.util.HashMap;

public class ModelIxmlCache implements ObjectLifeCycleHandler.ShutdownAwareObject
{
	private static final String SHUTDOWN_AWARE_CACHE = "valvatia.cache.shutdownAware"; //$NON-NLS-1$
	
	private SizeConstrainedCache cache = null;

	private static HashMap projectCache = new HashMap();

	private static int serverStatsIndexHits;

	private static int serverStatsIndexMisses;

	/**
	 * Registers the two stats events once, when the class loads; get logs against the indices they
	 * return.
	 */
	static
	{
		serverStatsIndexHits = ServerStats.addServerStatsEvent("ModelXmlCacheHits");
		serverStatsIndexMisses = ServerStats.addServerStatsEvent("ModelXmlCacheMisses");
	}

	private ModelIxmlCache()
	{
		cache = new SizeConstrainedCache("valvatia.cache.modelXml.size");
	}

	/**
	 * Both this method and create lock the class, so two threads can't build two caches for the
	 * same directory. The key is the path string as given, so two spellings of one directory get
	 * separate caches.
	 */
	public static synchronized ModelIxmlCache getInstance()
	{
		File htmlRootDir = new File(BSConfig.getHtmlRootDir());
		String projectDirectory = htmlRootDir.getPath();
		ModelIxmlCache modelIxmlCache = (ModelIxmlCache) projectCache.get(projectDirectory);
		if (modelIxmlCache != null)
		{
			return modelIxmlCache;
		}

		return create(projectDirectory);
	}

	public void put(IXml sourceModel, String modelId)
	{
		this.cache.put(modelId, sourceModel);
	}
	
	public int getCachedEntriesCount()
	{
	    return cache.getSize();
	}

	public IXml get(String modelId)
	{
		// A null or empty ID returns null without counting a hit or a miss.
		if (StringUtil.isEmpty(modelId))
			return null;

		IXml modelIxml = (IXml) cache.get(modelId);
		if (modelIxml != null)
		{
			ServerStats.logEvent(serverStatsIndexHits);
		}
		else
		{
			ServerStats.logEvent(serverStatsIndexMisses);
		}

		return modelIxml;
	}

	public void remove(String modelId)
	{
		cache.remove(modelId);
	}

	private static synchronized ModelIxmlCache create(String projectDirectory)
	{
		ModelIxmlCache modelIxmlCache = new ModelIxmlCache();
		projectCache.put(projectDirectory, modelIxmlCache);
		// Defaults to true; if turned off, the lifecycle handler never calls shutdown, and the
		// entries are not cleared there.
		if (BSConfig.getPropertyBoolean(SHUTDOWN_AWARE_CACHE, true))
		{
			ObjectLifeCycleHandler.registerObject(modelIxmlCache);
		}
		return modelIxmlCache;
	}

	@Override
	public void shutdown() throws Exception
	{
		this.cache.clear();
	}
}
