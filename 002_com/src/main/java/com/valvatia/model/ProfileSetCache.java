package com.valvatia.model;

import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileException;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetStorageManager;
import com.valvatia.util.cache.CacheExpireEntry;
import com.valvatia.util.cache.ICacheCallBack;
import com.valvatia.util.cache.TimeBasedCache;

/**
 * This class caches the profile sets spcified in the server.
 * 
 */
public class ProfileSetCache implements ICacheCallBack
{

	private ProfileSetStorageManager profileStorage = null;
	private TimeBasedCache profileCache= null;
	private static volatile ProfileSetCache profileSetCache = null;
	private static final String CACHE_WAIT_TIME_PROPERTY= "valvatia.profiles.cache.waitTime";
	
	private static boolean doStats=true;
	private static final String CACHE_HITS="ProfileSetCacheHits";
	private static final String CACHE_MISSES="ProfileSetCacheMisses";
	/**
	 * These hold the event ids returned by ServerStats.addServerStatsEvent, not running counts.
	 */
	private static int cacheHits=0;
	private static int cacheMisses=0;
	
	private ProfileSetCache()
	{	
		profileStorage = new ProfileSetStorageManager();
		// The cache calls back into this object to load, validate and count entries. Its wait time
		// is read from the named property.
		profileCache = new TimeBasedCache(this, CACHE_WAIT_TIME_PROPERTY);
		if (doStats) {
			cacheHits = ServerStats.addServerStatsEvent(CACHE_HITS);
			cacheMisses = ServerStats.addServerStatsEvent(CACHE_MISSES);
		}
	}
	
	public static ProfileSetCache getProfileSetCache() {
		// Created on first use. Creation goes through the synchronized createProfileSetCache.
		if (profileSetCache == null) {
			createProfileSetCache();
		}
		return profileSetCache;
	}
	
	/* (non-Javadoc)
	 * @see com.valvatia.util.cache.ICacheCallBack#getData(java.lang.String)
	 */
	public Object getData(String strName) {
		ProfileSet profileSet = null;
		
		try {
			// Returns null when the set is not found or a ProfileException is logged. Values are
			// calculated before the set is cached.
			profileSet = profileStorage.getProfileSet(strName);
			if (profileSet != null) {
				profileSet.calculateProfileValues();
			}
		} catch (ProfileException ex) {
			LogEvent.writeLogEntry(Severity.ERROR, Component.PROFILING, ex);
		}
		return profileSet;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.util.cache.ICacheCallBack#isDataValid(java.lang.String, com.valvatia.util.cache.CacheExpireEntry)
	 */
	public boolean isDataValid(String strName, CacheExpireEntry cacheEntry) {
		try {
			// The entry stays valid while storage is not newer than the set's recorded
			// modification time.
			long lastModified = profileStorage.lastModified(strName);
			// always profileset
			ProfileSet profileSet = (ProfileSet) cacheEntry.getData();

			return(lastModified <= profileSet.getLastTimeModified());

		} catch (ProfileException ex) {
			LogEvent.writeLogEntry(Severity.ERROR, Component.PROFILING, ex);
		}
		// If the stored time cannot be read, the cached entry is kept rather than reloaded.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.util.cache.ICacheCallBack#incrementCacheHit()
	 */
	public void incrementCacheHit() {
		if (doStats)
			ServerStats.logEvent(cacheHits);
	}

	/* (non-Javadoc)
	 * @see com.valvatia.util.cache.ICacheCallBack#incrementCacheMiss()
	 */
	public void incrementCacheMiss() {
		if (doStats)
			ServerStats.logEvent(cacheMisses);
	}
	
	public boolean hasProfileSetChanged(String strProfileSetName, long lastCheckedTime) {
		return profileCache.hasDataChanged(strProfileSetName, lastCheckedTime);
	}
	


	public void removeCachedProfileSet(String strProfileSetName)
	{
		 profileCache.removeCachedObject(strProfileSetName);
	}
	
	public void clearCachedProfileSets()
	{
		 if (profileCache != null)
			 profileCache.clearCache();
	}

	/**
	 * Retrieves the profile specified by the profileset and profile name.
	 * The profile set is taken from the time based cache, which loads it
	 * if it is not cached yet.
	 * 
	 * The profile returned will have calculated profile values stored into the profile set.
	 * 
	 * @param strProfileSetName the name of the profile set to retrieve
	 * @param strProfileName the name of the profile to get from the profile set
	 * @return the profile, or null if the profile set is not found
	 */
	public Profile getProfile(String strProfileSetName, String strProfileName) {
		// Null is returned when the set is missing or has no profile of that name.
		Profile profile = null;
		
		// get the profileset to get a profile
		ProfileSet profileSet = (ProfileSet) profileCache.getData(strProfileSetName);
		if (profileSet != null) {
			profile = profileSet.getProfile(strProfileName);
		}
		
		return(profile);
	}

	/**
	 * Retrieves the profileset without resolving the profile
	 * 
	 * @param strProfileSetName the name of the profile set to retrieve
	 * @return the profileset requested
	 */
 
	public ProfileSet getProfileSet(String strProfileSetName) {
		ProfileSet profileSet = (ProfileSet) profileCache.getData(strProfileSetName);
		
		return profileSet;
	}
	
	/**
	 * Simple synchronized call for creating the class
	 * 
	 * 
	 */
	private static synchronized void createProfileSetCache()
	{
		// Checked again under the lock so that two racing callers still build only one instance.
		if (profileSetCache == null)
			profileSetCache = new ProfileSetCache();
	}
}
