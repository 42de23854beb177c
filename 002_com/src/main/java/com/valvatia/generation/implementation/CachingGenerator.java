package com.valvatia.generation.implementation;

import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.log4j.LogTracingHelper;
import com.valvatia.common.TemplateCache;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.GenerationManager;
import com.valvatia.generation.GenerationSource;
import com.valvatia.generation.ProfileData;
import com.valvatia.model.IProfileData;
import com.valvatia.util.SystemTrace;

import java.util.List;

/**
 * This class encapsulates the use of the generation cache by generation.
 *
 */
public class CachingGenerator {

	/**
	 * This method calls the same named method in GenerationManager, but using the generation
	 * cache support:
	 * <ul>
	 * <li> If profiling is enabled and a ProfileDataManager is supplied, the ProfileDataManager
	 *      builds the profile data set, using explicitProfileName if it is supplied.
	 * </ul>
	 * From there:
	 * <ul>
	 * <li> If caching is on, a lookup in the cache is done
	 * </ul>
	 * @param template
	 * @param explicitProfileName
	 * @param systemTrace
	 * @param profileDataManager
	 */
	public GenContainer generate(GenerationSource template, String explicitProfileName, SystemTrace systemTrace, ProfileDataManager profileDataManager) {
		List<String> profileSets = template.getProfileSetNames();
		List<String> runtimeProfileSetNames = template.getRuntimeProfileSetNames();
		ProfileData profileData = null;
		// Profile data is built only when the template declares profile sets and a manager is
		// given. Otherwise profileData stays null and generation runs with "No profile".
		if (profileSets.size() > 0 && profileDataManager != null) {
			LogTracingHelper logHelper = LogTracingHelper.getProfileSelectionTracingHelper(template.getModelID());
			profileData = profileDataManager.buildProfileDataSet(profileSets, runtimeProfileSetNames, explicitProfileName, template.getModelID(), systemTrace);
			if (logHelper != null) {
				// Assumes buildProfileDataSet returned non-null data whenever selection logging is
				// on.
				logHelper.logProfileSelection(profileDataManager.getHttpServletRequest(), template.getModelID(), profileData.getName(), profileData.getUniqueKey());
			}
		}
		
		return generate(template, profileData, systemTrace, profileDataManager);
	}

	/**
	 * This method calls GenerationManager.generate, but it synchronizes on the GenerationSource
	 * object.  This way, we don't have to worry about multi-thread access at lower levels.
	 * @param template
	 */
	public GenContainer generate(GenerationSource template, ProfileData profileData, SystemTrace systemTrace, ProfileDataManager profileDataManager) {
		GenContainer genContainer = null;
		ServerStats.logEvent(ServerStats.STAT_Regens);
		
		//We synchronize on the template so that multiple generation requests in a multi-threaded
		//environment don't hurt each other.  If multiple threads all ask for the same service
		//at the same time (which can easily happen), we want to only "regen" model one at a time...
		//if we don't do that, we end up wasting lots of resources by doing the expensive process
		//of regenerating the template multiple times at once...
		synchronized (template) {
			// The cache lookup and the regen run under the same lock. A thread that waited for the
			// lock then finds the first thread's result in the cache instead of regenerating.
			boolean canCache = template.getEnableGenerationCaching();
			TemplateCache templateCache = null;
			String modelId = template.getModelID();
			
			//If caching is enabled, see if we have a cached version of the generation result...
			if (canCache && modelId != null) {
				templateCache = TemplateCache.getTemplateCache();
				Object obj = templateCache.getGeneratedObjectFromCache(template, (IProfileData) profileData);
				// A cached object that is not a GenContainer counts as a miss.
				if (obj instanceof GenContainer) {
					genContainer = (GenContainer)obj;
				}
				
				//If there's a cached version, just return it.
				if (genContainer != null) {
					ServerStats.logEvent(ServerStats.STAT_RegensFromCache);
					return genContainer;
				}
			}
			
			//Log to the trace (and the performance log) to indicate that this generation is
			//begining.
			String pname = "No profile";
			if (profileData != null) {
				pname = profileData.getName();				
			}
			
			// append returns the child trace. It is reassigned so the endTrace in the finally
			// block closes this child.
			systemTrace = systemTrace.append(9, pname);
			systemTrace.setModelName(modelId);

			LogTracingHelper logHelper = LogTracingHelper.getRegenTracingHelper(modelId);
			try {
				//Perform the regen and add the GenContainer to the cache if required...
                long startTime = System.currentTimeMillis();
                    genContainer = GenerationManager.generate(
                        template,
                        profileData,
                        false /* not design time */,
                        null /* deprecated generationPhase */,
                        profileDataManager);
                ServerStats.logTimedEvent(ServerStats.STAT_FullRegens, System.currentTimeMillis() - startTime, modelId, null);
                // Results are cached only after generate returns normally. On an exception nothing
                // is cached, but the finally block still ends the trace and logs the regen.
                if (canCache && templateCache != null && modelId != null) {
                    templateCache.cacheRegenResult(template, genContainer, (IProfileData) profileData);
                }
				
			}
			finally {
				//Record to the trace and to the performance log that the generation has finished.
				systemTrace.endTrace();
				
				//Log information to indicate that this generation occurred...
				if (logHelper != null) {
					String profileSet = "[No profiles]";
					String profileName = "";
					if (profileData != null) {
			    		profileSet = profileData.getName();
			    		profileName = profileData.getUniqueKey();
					}
					// profileDataManager must be non-null whenever a regen log helper exists.
					logHelper.logRegen(profileDataManager.getHttpServletRequest(), modelId, profileSet, profileName);
			    }
			}
			
			return genContainer;
		}
	}
    
    
    /**
     * This overload takes no lock and records no stats or trace. Concurrent callers for one
     * template may regenerate it in parallel, and the last result cached wins.
     */
    public GenContainer generate(GenerationSource template, ProfileData profileData, boolean isDesignTime) {
        GenContainer genContainer = null;
        boolean canCache = template.getEnableGenerationCaching();
        TemplateCache templateCache = null;
        if (canCache && template.getModelID() != null) {
            templateCache = TemplateCache.getTemplateCache();
            Object obj = templateCache.getGeneratedObjectFromCache(template, (IProfileData) profileData);
            if (obj instanceof GenContainer) {
                genContainer = (GenContainer)obj;
            }
            if (genContainer != null) {
                return genContainer;
            }
        }
        
        genContainer = GenerationManager.generate(
            template,
            profileData,
            isDesignTime);
        if (canCache && templateCache != null && template.getModelID() != null) {
            templateCache.cacheRegenResult(template, genContainer, (IProfileData) profileData);
        }
        return genContainer;
    }
}
