/*
 * Keeps one lazily created instance holding two time-based caches: profile sets keyed by set name,
 * and calculated profiles keyed by "setName:profileName". On a profile lookup,
 * ProfileCacheCallBack reads the profile from storage, merges it and its parents into the cached
 * set, calculates inherited values, and caches the resolved profile together with that set. A
 * cached profile stays valid only while the set cache still holds the very same set object and
 * storage has no newer timestamp for the profile. Callers use the remove methods after saving
 * changes so that the next lookup reloads from storage.
 */
package com.valvatia.profiles;

import com.valvatia.BSConfig;
import com.valvatia.appserver.ServerStats;
import com.valvatia.util.StringUtil;
import com.valvatia.util.cache.CacheExpireEntry;
import com.valvatia.util.cache.ICacheCallBack;
import com.valvatia.util.cache.TimeBasedCache;

import java.util.Iterator;

public class ProfileCache {
    private ProfileSetStorageManager profileStorage;
    private TimeBasedCache profileCache;
    private TimeBasedCache profileSetCache;
    /**
     * Volatile, so that a thread reading it without a lock sees a fully constructed instance once
     * createProfileCache has published it.
     */
    private static volatile ProfileCache profileCacheInstance = null;

    public static final String CACHE_WAIT_TIME_PROPERTY = "valvatia.profiles.cache.waitTime";
    public static final String CACHE_MAX_SIZE_PROPERTY = "valvatia.profiles.cache.maxSize";
    public static final String CACHE_MAX_AGE_PROPERTY = "valvatia.profiles.cache.maxAge";
    public static final int CACHE_DEFAULT_MAX_SIZE = 5000;
    public static final int CACHE_DEFAULT_MAX_AGE = 5;

    /**
     * Define private constructor
     */
    private ProfileCache() {
        profileStorage = new ProfileSetStorageManager();

        // Both caches read the same three properties; the wait time is configured in seconds and
        // converted here, so the default of 60 becomes 60000.
        profileCache = new TimeBasedCache(new ProfileCacheCallBack(),
                BSConfig.getPropertyInt(CACHE_WAIT_TIME_PROPERTY, 60) * 1000,
                BSConfig.getPropertyInt(CACHE_MAX_SIZE_PROPERTY, CACHE_DEFAULT_MAX_SIZE),
                BSConfig.getPropertyInt(CACHE_MAX_AGE_PROPERTY, CACHE_DEFAULT_MAX_AGE));

        profileSetCache = new TimeBasedCache(new ProfileSetCacheCallBack(),
                BSConfig.getPropertyInt(CACHE_WAIT_TIME_PROPERTY, 60) * 1000,
                BSConfig.getPropertyInt(CACHE_MAX_SIZE_PROPERTY, CACHE_DEFAULT_MAX_SIZE),
                BSConfig.getPropertyInt(CACHE_MAX_AGE_PROPERTY, CACHE_DEFAULT_MAX_AGE));
    }

    public static ProfileCache getProfileCache() {
        // Unlocked fast path; createProfileCache checks again under the class lock, so only one
        // instance is ever built.
        if (profileCacheInstance == null) {
        	createProfileCache();
        }

        return profileCacheInstance;
    }
    
    public void removeCachedProfile(String profileName) {
        profileCache.removeCachedObject(profileName);
    }

    /**
     * The prefix includes the colon, so evicting set "web" removes "web:admin" but not
     * "webX:admin"; the set entry itself is removed last.
     */
    public synchronized void removeCachedProfileSet(ProfileSet profileSet) {
        if (profileSet == null)
            return;
            
        String prefix = profileSet.getName() + ":";
        for (Iterator it = profileCache.getCacheKeys(); it.hasNext();) {
            String key = (String) it.next();
            if (key.startsWith(prefix)) {
                profileCache.removeCachedObject(key);
            }
        }

        profileSetCache.removeCachedObject(profileSet.getName());
    }
    
    /**
     * Only profiles flagged hasChanged are evicted. The set entry is dropped only when a changed
     * profile is a container, because getData leaves only containers in the cached set, as parents
     * for other profiles.
     */
    public void removeModifiedProfiles(ProfileSet profileSet) {
        boolean modifiedContainer= false;
        for (Iterator it = profileSet.getProfiles(); it.hasNext();) {
            Profile profile = (Profile) it.next();
            if (profile.hasChanged()) {
            	profileCache.removeCachedObject(profileSet.getName() + ":" + profile.getName());
                if (profile.isContainer()) {
                    modifiedContainer = true;
                }
            }
        }
        if (modifiedContainer)
            profileSetCache.removeCachedObject(profileSet.getName());
    }

    public boolean isProfileInCache(String profileSetName, Profile profile) {
        // Identity comparison: true only when the cache holds this exact Profile object, not
        // merely an equal one.
        ProfileCachedObject co = (ProfileCachedObject) profileCache.getRawData(profileSetName + ":" + profile.getName());
        if (co != null)
            return profile == co.getProfile();
        else
            return false;
    }

    public void clearCachedProfiles() {
        if (profileCache != null) {
            profileCache.clearCache();
            profileSetCache.clearCache();
        }
    }
    
	public Profile getProfile(String profileSetName, String profileName) {
		// The callbacks split keys at the first colon, so everything after it is taken as the
		// profile name.
		return getProfile(profileSetName + ":" + profileName);
	}

    public Profile getProfile(String key) {
        Profile profile = null;

        // Yields null when the callback found no set or no profile for the key.
        ProfileCachedObject co = (ProfileCachedObject) profileCache.getData(key);
        if (co != null)
            profile = co.getProfile();

        return profile;
    }

    /**
     * Walks up the parent chain recursively, fetching each ancestor missing from the set through
     * the profile cache under "setName:parentName". It stops at an empty parent name, at an
     * ancestor already in the set, or at one that cannot be loaded.
     */
    private void addParentsToProfileSet(ProfileSet profileSet, String profileName) {
        if (profileName == null || profileName.length() <= 0)
            return;

        Profile profile = profileSet.getProfile(profileName);
        if (profile == null) {
            profile = getProfile(profileSet.getName(), profileName);
            if (profile != null) {
                if (!profileSet.containsProfile(profile))
                    profileSet.addProfile(profile);

                addParentsToProfileSet(profileSet, profile.getParent());
            }
        }
    }

    public ProfileSet getProfileSet(String name) {
        ProfileSet profileSet = null;

        profileSet = (ProfileSet) profileSetCache.getData(name);

        return profileSet;
    }

    /**
     * The second null check covers threads that passed the unlocked check in getProfileCache while
     * another thread was creating the instance.
     */
    private static synchronized void createProfileCache() {
    	if (profileCacheInstance == null) {
    		profileCacheInstance = new ProfileCache();
    	}
    }
    
    // ************************  ProfileCacheCallBack class ************************
    public class ProfileCacheCallBack implements ICacheCallBack {
        
        private boolean doStats = true;
        private final String CACHE_HITS = "ProfileCacheHits";
        private final String CACHE_MISSES = "ProfileCacheMisses";
    
        /**
         * These hold the event handles returned by ServerStats.addServerStatsEvent; logEvent
         * records each hit or miss against them.
         */
        private int cacheHits;
        private int cacheMisses;

        ProfileCacheCallBack() {
            if (doStats) {
                cacheHits = ServerStats.addServerStatsEvent(CACHE_HITS);
                cacheMisses = ServerStats.addServerStatsEvent(CACHE_MISSES);
            }
        }

        public Object getData(String key) {
            Profile profile = null;
            ProfileSet profileSet = null;
    
            // A key without a colon cannot name a set and a profile, so it raises an exception.
            int index = key.indexOf(':');
            if (index != -1) {
                String profileSetName = key.substring(0, index);
                String profileName = key.substring(index + 1);
                // Calls the outer getProfileSet, so the set comes from the set cache rather than
                // straight from storage.
                profileSet = getProfileSet(profileSetName);
                if (profileSet != null) {
                    profile = profileStorage.getProfile(profileSetName, profileName);
                    if (profile != null) {
                        // The shared set is changed under its own monitor, the same lock the set
                        // callback holds while checking it. Parents are added first, because value
                        // calculation resolves the whole parent chain; only then is the fresh copy
                        // stored and the values calculated.
                        synchronized (profileSet) {
                            addParentsToProfileSet(profileSet, profile.getParent());
                            profileSet.modifyProfile(profile);
                            profileSet.calculateProfileValues();
                            
                            // The profile is read back from the set so that the calculated
                            // instance is returned. Non-containers are then removed from the
                            // shared set, leaving only profiles that others can inherit from.
                            profile = profileSet.getProfile(profileName);
                            if (!profile.isContainer()) {
                                profileSet.removeProfile(profileName);
                            }
                        }
                    }
                }
            }
            else {
                throw new RuntimeException(StringUtil.printf(ProfileRes.getString("ProfileCache.0"), key));
            }
    
            // The set is stored with the profile so that isDataValid can later check that this
            // same set is still cached.
            return (profileSet == null || profile == null) ? null : new ProfileCachedObject(profileSet, profile);
        }
    
        public boolean isDataValid(String key, CacheExpireEntry object) {
            boolean nothingChanged = true;
    
            int index = key.indexOf(':');
            if (index != -1) {
                String profileSetName = key.substring(0, index);
                String profileName = key.substring(index + 1);
                ProfileCachedObject co = (ProfileCachedObject) object.getData();
                if (co == null)
                    return false;

                Profile profile = co.getProfile();
                ProfileSet profileSet = co.getProfileSet();

                // Check that parents are in cache
                nothingChanged = profileSetCache.isObjectInCache(profileSetName, profileSet);
                if (!nothingChanged)
                    return false;

                // Check the timestamp of the profile
                long lastModified = profileStorage.getLastModified(profileSetName, profileName);
                if (lastModified > profile.getLastModified())
                    return false;
            }
            else {
                throw new RuntimeException(StringUtil.printf(ProfileRes.getString("ProfileCache.1"), key));
            }
            return nothingChanged;
        }

        public void incrementCacheHit() {
            if (doStats) {
                ServerStats.logEvent(cacheHits);
            }
        }
    
        public void incrementCacheMiss() {
            if (doStats) {
                ServerStats.logEvent(cacheMisses);
            }
        }
    }


    // *****************  ProfileSet CacheCallBack class *****************
    public class ProfileSetCacheCallBack implements ICacheCallBack {
        
        private boolean doStats = true;
        private final String CACHE_HITS = "ProfileSetCacheHits";
        private final String CACHE_MISSES = "ProfileSetCacheMisses";
    
        private int cacheHits;
        private int cacheMisses;

        ProfileSetCacheCallBack() {
            if (doStats) {
                cacheHits = ServerStats.addServerStatsEvent(CACHE_HITS);
                cacheMisses = ServerStats.addServerStatsEvent(CACHE_MISSES);
            }
        }

        public Object getData(String key) {
            return profileStorage.getProfileSet(key, ProfileSet.emptyIterator);
        }
    
        /*
         * The cached ProfileSet is only valid if none of its profiles have
         * changed in storage.
         */
        public boolean isDataValid(String key, CacheExpireEntry object) {
            ProfileSet ps = (ProfileSet) object.getData();
            Iterator it = ps.getProfiles();
            // Any profile held in the set whose stored copy is newer invalidates the whole set,
            // which then forces the profiles that depend on it to reload.
            synchronized (ps) {
                while (it.hasNext()) {
                    Profile profile = (Profile) it.next();
                    long lastModified = profileStorage.getLastModified(key, profile.getName());
                    if (lastModified > profile.getLastModified()) {
                        return false;
                    }
                }
            }
    
            return true;
        }

        public void incrementCacheHit() {
            if (doStats) {
                ServerStats.logEvent(cacheHits);
            }
        }
    
        public void incrementCacheMiss() {
            if (doStats) {
                ServerStats.logEvent(cacheMisses);
            }
        }
    }


    // ************************ ProfileCachedObject class ************************
    static class ProfileCachedObject {
        /**
         * Pairs a resolved profile with the set it was calculated in; the pair is never changed
         * after construction.
         */
        private Profile profile;
        private ProfileSet profileSet;
    
        public ProfileCachedObject(ProfileSet pSet, Profile p) {
            profileSet = pSet;
            profile  = p;
        }
    
        public Profile getProfile() {
            return profile;
        }
    
        public ProfileSet getProfileSet() {
            return profileSet;
        }
    }
}
