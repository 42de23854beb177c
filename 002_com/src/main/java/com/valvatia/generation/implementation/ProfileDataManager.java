/*
 * Builds the profile data for a model: for each named profile set it selects one profile, applies
 * any custom values and adds the result to a ProfileDataSet. The public overloads turn the
 * explicit profiles into both a map and a comma string, and all of them meet in the private
 * overload, which calls getSelectedProfile and then getUpdatedProfileValues per set. Selection
 * draws on the profile mapper, the explicit profiles, a selection handler, a per-request preview
 * map and the shared ProfileCache. Each build replaces the profileDataSet field that
 * getProfileData returns, and once a preview map is seen previewMode stays true for this instance.
 */
package com.valvatia.generation.implementation;

import com.valvatia.BSConfig;
import com.valvatia.appserver.log4j.LogCategory;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.generation.ProfileData;
import com.valvatia.model.ProfileDataSet;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileCache;
import com.valvatia.profiles.ProfileMapper;
import com.valvatia.profiles.ProfileSelection;
import com.valvatia.profiles.ProfileSelectionHandlerManager;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileUpdateValue;
import com.valvatia.profiles.ProfileUpdateValue2;
import com.valvatia.util.StringUtil;
import com.valvatia.util.SystemTrace;
import com.valvatia.webapp.ModelInstanceCreator;
import com.valvatia.webapp.WebAppData;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ProfileDataManager extends ProfileDataManagerBase
{
    public static final String DEFAULT_SELECTION_PROPERTY_NAME ="valvatia.profiles.default.selection.handler";
    public static final String RUNTIME_PROFILES ="valvatia.runtimeProfiles";
    private HttpServletRequest request = null;
    private ModelInstanceCreator modelInstanceCreator = null;
    private boolean previewMode = false;

    /**
     * Read once when the class loads, so later property changes do not affect it. It is used for
     * every set at design time and for sets that name no handler.
     */
    private static String defaultProfileSelectionHandler = 
        BSConfig.getProperty(DEFAULT_SELECTION_PROPERTY_NAME, "Explicit Handler");

    private ProfileSelectionHandlerManager profileSelectionHandlerManager = new ProfileSelectionHandlerManager();
    private ProfileCache profileCache = ProfileCache.getProfileCache();

    private ProfileDataSet profileDataSet = null;

    private ProfileMapper profileMapper = null;

    public ProfileDataManager()
    {
        this(null, null);
    }

    public ProfileDataManager(HttpServletRequest request, ModelInstanceCreator modelInstanceCreator)
    {
        this(request, modelInstanceCreator, null);
    }

    /**
     * Request and creator may both be null, as the no-argument constructor passes them. In that
     * case no in-use map, preview map or custom values are consulted, and selection handlers
     * receive a null request.
     */
    public ProfileDataManager(HttpServletRequest request, ModelInstanceCreator modelInstanceCreator, ProfileMapper profileMapper)
    {
        this.request = request;
        this.modelInstanceCreator = modelInstanceCreator;
        this.profileMapper = profileMapper;
    }

    public ProfileData buildProfileDataSet(List profileSets, String strExplicitProfiles, String modelID)
    {
        return buildProfileDataSet(profileSets, emptyList, strExplicitProfiles, modelID);
    }

    public ProfileData buildProfileDataSet(List profileSets, List runtimeProfileSetNames, String strExplicitProfiles, String modelID)
    {
        // The inherited getExplicitProfiles gives the map form; the original string is still
        // passed through and stored on the data set.
        Map explicitProfiles = getExplicitProfiles(profileSets, strExplicitProfiles);
        return buildProfileDataSet(profileSets, runtimeProfileSetNames, strExplicitProfiles, explicitProfiles, modelID,
                false, null);
    }

    public ProfileData buildProfileDataSet(List profileSets, List runtimeProfileSetNames, String strExplicitProfiles,
            String modelID, SystemTrace systemTrace)
    {
        // systemTrace must not be null here. The child trace is ended in the finally block even
        // when the build throws.
        SystemTrace newSystemTrace = systemTrace.append(12, modelID);
        try
        {
            Map explicitProfiles = getExplicitProfiles(profileSets, strExplicitProfiles);
            return buildProfileDataSet(profileSets, runtimeProfileSetNames, strExplicitProfiles, explicitProfiles, modelID,
                    false, newSystemTrace);
        }
        finally
        {
            newSystemTrace.endTrace();
        }
    }

    public ProfileData buildProfileDataSet(List profileSets, Map explicitProfiles, String modelID)
    {
        return buildProfileDataSet(profileSets, emptyList, explicitProfiles, modelID, false);
    }
    
    public ProfileData buildProfileDataSet(List profileSets,
            List runtimeProfileSetNames, Map explicitProfiles, String modelID,
            boolean isDesignTime)
    {
        String strExplicitProfiles = null;
        // A null or empty map leaves the string null. Otherwise the entries are joined as
        // key!value with commas in the map's iteration order, so {Colors=Red, Size=Large} becomes
        // Colors!Red,Size!Large.
        if (explicitProfiles != null && ! explicitProfiles.isEmpty())
        {
            StringBuffer buff = new StringBuffer(35 * explicitProfiles.size());
            boolean addComma = false;
            for (Iterator iter = explicitProfiles.entrySet().iterator(); iter.hasNext();)
            {
                Map.Entry entry = (Map.Entry)iter.next();
                if (addComma)
                {
                    buff.append(',');
                }
                else
                {
                    addComma = true;
                }
                buff.append(entry.getKey());
                buff.append("!");
                buff.append(entry.getValue());
            }
            strExplicitProfiles = buff.toString();
        }

        return buildProfileDataSet(profileSets, runtimeProfileSetNames, strExplicitProfiles,
                explicitProfiles, modelID, isDesignTime, null);
    }
    
    private ProfileData buildProfileDataSet(List profileSets,
            List runtimeProfileSetNames, String strExplicitProfiles,
            Map explicitProfiles, String modelName, boolean isDesignTime,
            SystemTrace systemTrace)
    {
        // A new data set replaces the field on every call, while a data set returned earlier is
        // left as it was.
        profileDataSet = new ProfileDataSet(profileMapper);
        profileDataSet.setExplicitProfiles(strExplicitProfiles);

        // Null when there is no request or no WebAppData in it.
        Map profilesInUse = getProfilesInUse(request);

        Iterator iterator = profileSets.iterator();
        while (iterator.hasNext())
        {
            String profileSetName = (String) iterator.next();
            LogCategory logCategory = LogCategory
                    .getInstance("valvatia.system.profileSelection." + modelName);
            if (logCategory.isDebugEnabled())
            {
                logCategory.debug(StringUtil.printf(Messages
                        .getString("ProfileDataManager.4"),
                        profileSetName, modelName));
            }
            
            SystemTrace newSystemTrace = null;
            if (systemTrace != null)
            {
                // Child traces are made only when a trace was passed in, and only the trace-taking
                // public overload passes one.
                newSystemTrace = systemTrace.append(12, profileSetName);
            }
            try
            {
                if (profileMapper != null)
                {
                    // From here on the mapped name is used for selection, the runtime check, the
                    // data set entry and the closing debug message; the opening message above used
                    // the name as given.
                    profileSetName = profileMapper.getProfileSetName(profileSetName);
                }
                Profile profile = null;
                try
                {
                    profile = getSelectedProfile(profileSetName, modelName,
                        explicitProfiles, isDesignTime);
                }
                catch (WebAppRuntimeException e)
                {
                    // At design time a selection failure is swallowed and leaves profile null, so
                    // this set is left out of the data set; at run time the exception ends the
                    // whole build.
                    if (!isDesignTime)
                    {
                        throw e;
                    }
                }
    
                if (profile != null)
                {
                    Profile modifiedProfile = profile;
                    try
                    {
                        modifiedProfile = getUpdatedProfileValues(
                            profileSetName, profile, modelName, explicitProfiles);
                    }
                    catch (WebAppRuntimeException e)
                    {
                        // At design time a failure here leaves modifiedProfile as the selected
                        // profile, so customValues stays false and that profile is added.
                        if (!isDesignTime)
                        {
                            throw e;
                        }
                    }
                    
                    // This is a reference comparison. getUpdatedProfileValues returns the very
                    // same object when it finds nothing custom, and a different one for a stored
                    // custom profile or a changed copy.
                    boolean customValues = profile != modifiedProfile;
                    
                    if (customValues)
                    {
                        profile = modifiedProfile;
                    }
    
                    // Outside preview mode and without custom values, reuse the profile already in use for this request
                    if (!previewMode && !customValues)
                    {
                        // The inherited getProfileInUse receives the per-request map, which may be
                        // null.
                        profile = getProfileInUse(profilesInUse, profileSetName, profile);
                    }
                    
                    // runtimeProfileSetNames must not be null, and it is matched against the
                    // mapped set name.
                    boolean isRuntime = runtimeProfileSetNames.contains(profileSetName);
    
                    profileDataSet.addProfile(profileSetName, profile, customValues, isRuntime);
                }
            }
            finally
            {
                // Runs for every set, also when selection or update throws, so the trace is always
                // ended and the closing debug line written.
                if (newSystemTrace != null)
                {
                    newSystemTrace.endTrace();
                }
                if (logCategory.isDebugEnabled())
                {
                    logCategory.debug(StringUtil.printf(Messages
                            .getString("ProfileDataManager.5"),
                            profileSetName, modelName));
                }
            }
        }

        return profileDataSet;
    }

    public HttpServletRequest getHttpServletRequest()
    {
        return request;
    }
    
    public ModelInstanceCreator getModelInstanceCreator()
    {
        return modelInstanceCreator;
    }

    protected Map getProfilesInUse(HttpServletRequest request)
    {
        Map profilesInUse = null;
        if (request != null) // only when there is a full servlet request context
        {
            WebAppData webAppData = (WebAppData) request.getAttribute(WebAppData.REQUEST_PROPERTY);
        
            // This map keeps the profiles selected during a single request
            if (webAppData != null)
            {
                profilesInUse = (Map) webAppData.get("valvatia.profilesInUse");
            
                // Created on first use and stored in WebAppData, so later builds within the same
                // request share one map.
                if (profilesInUse == null)
                {
                    profilesInUse = new HashMap();
                    webAppData.put("valvatia.profilesInUse", profilesInUse);
                }
            }
        }
        
        return profilesInUse;
    }
    
    protected Map getPreviewProfileSets()
    {
        Map previewProfileSets = null;

        if (request != null)  // only when there is a full servlet request context
        {
            WebAppData webAppData = (WebAppData) request.getAttribute(WebAppData.REQUEST_PROPERTY);
        
            if (webAppData != null)
            {
                // Null unless a preview map was placed in WebAppData under this key.
                previewProfileSets = (Map) webAppData.get("valvatia.profiles.preview.map");
            }
        }
        
    
        return previewProfileSets;
    }

    protected ProfileSelection getProfileSelectionInstance(
            ProfileSet profileSet, boolean isDesignTime)
    {
        ProfileSelection profileSelection = null;
        String handlerOrClass = profileSet.getProfileSelectionClass();
        // At design time or without a configured handler, use the default selection handler
        if (isDesignTime || handlerOrClass == null ||
            handlerOrClass.length() == 0)
        {
            handlerOrClass = defaultProfileSelectionHandler;
        }

        // A name containing a dot is loaded as a class through the inherited loadDynamicClass. Any
        // other name is looked up in the handler manager, as happens with the Explicit Handler
        // fallback.
        if (handlerOrClass.indexOf('.') != -1)
        {
            profileSelection =  (ProfileSelection)loadDynamicClass(handlerOrClass);
        }
        else
        {
            profileSelection =  
                profileSelectionHandlerManager.loadSelectionHandler(handlerOrClass);
        }
        return profileSelection;
    }
    
    private Profile getSelectedProfile(String profileSetName, String modelName,
            Map explicitProfiles, boolean isDesignTime)
    {
        Map previewProfileSets = null;
        String explicitProfileName = null;
        String profileName = null;
        Profile profile = null;

        // A mapper may fix the profile name for a set.
        if (profileMapper != null)
        {
            profileName = profileMapper.getSelectedProfile(profileSetName);
        }

        // Preview sets are consulted only when explicit profiles are present. Finding a preview
        // map also sets previewMode, which later builds on this instance keep.
        if (explicitProfiles != null && ! explicitProfiles.isEmpty())
        {
            previewProfileSets = getPreviewProfileSets();
            if (previewProfileSets != null)
            {
                this.previewMode = true;
            }

            explicitProfileName = (String) explicitProfiles.get(profileSetName);
        }

        // A profile chosen by the mapper is used unless an explicit profile is given
        if (profileName != null && explicitProfileName == null)
        {
            // This early return skips the preview map, the selection handler and the null check
            // below, so if the cache returns null the caller leaves the set out.
            profile = ProfileCache.getProfileCache().getProfile(profileSetName, profileName);
            return profile;
        }

        // Every other path needs the set in the cache; a missing set is logged and thrown as a
        // WebAppRuntimeException.
        ProfileSet profileSet = profileCache.getProfileSet(profileSetName);

        if (profileSet == null)
        {
			String message = StringUtil.printf(Messages
					.getString("ProfileDataManager.0"),
                    profileSetName);
			LogEvent.writeLogEntry(Severity.ERROR,Component.PROFILING,message);
		    throw new WebAppRuntimeException(message);
        }

        // during design time, the default selection handler is used
        ProfileSelection profileSelection = 
            getProfileSelectionInstance(profileSet, isDesignTime);
        
        // With no handler, profileName keeps the mapper's name, which can happen when both a
        // mapper name and an explicit name exist; otherwise it stays null and the check below
        // throws.
        if (profileSelection != null)
        {
            LogCategory logCategory = LogCategory
                    .getInstance("valvatia.system.profileSelection." + modelName);
            if (logCategory.isDebugEnabled())
            {
                logCategory.debug(StringUtil.printf(Messages
                        .getString("ProfileDataManager.6"),
                        profileSelection.getClass().getName(), profileSetName, modelName));
            }
            
            // The handler receives the explicit name for this set, or null, and decides how to use
            // it.
            profileName = profileSelection.selectProfile(request, profileSet,
                modelName, explicitProfileName, modelInstanceCreator);
            
            if (logCategory.isDebugEnabled())
            {
                logCategory.debug(StringUtil.printf(Messages
                        .getString("ProfileDataManager.7"),
                        profileName, profileSetName, modelName));
            }
        }

        if (profileName == null)
        {
            String message = StringUtil.printf(Messages
                    .getString("ProfileDataManager.1"),
                    profileSetName);
            LogEvent.writeLogEntry(Severity.ERROR, Component.PROFILING, message);
            throw new WebAppRuntimeException(message);
        }

        // A profile from the preview set takes precedence; if the preview map lacks this set or
        // this profile, the cache lookup below is used.
        if (previewProfileSets != null)
        {
            profileSet = (ProfileSet) previewProfileSets.get(profileSetName);

            if (profileSet != null)
            {
                profile = profileSet.getProfile(profileName);
            }
        }

        if (profile == null)
        {
            profile = ProfileCache.getProfileCache().getProfile(profileSetName, profileName);
        }

        // A selected name that neither the preview set nor the cache knows is logged and thrown.
        if (profile == null)
        {
            String message = StringUtil.printf(Messages
                    .getString("ProfileDataManager.2"),
                    profileName, profileSetName);
            LogEvent.writeLogEntry(Severity.ERROR, Component.PROFILING, message);
            throw new WebAppRuntimeException(message);
        }

        return profile;
    }

    private Profile getUpdatedProfileValues(String profileSetName,
            Profile profile, String modelName, Map explicitProfiles)
    {
        // The set is looked up again to find its update class, and a missing set is logged and
        // thrown.
        ProfileSet profileSet = profileCache.getProfileSet(profileSetName);

        if (profileSet == null)
        {
			String message = StringUtil.printf(Messages
					.getString("ProfileDataManager.3"),
                    profileSetName);
			LogEvent.writeLogEntry(Severity.ERROR,Component.PROFILING,message);
		    throw new WebAppRuntimeException(message);
        }
        
        // Without a request there is nothing to look in, and returning the same object tells the
        // caller there are no custom values.
        if (request == null)
        {
            return profile;
        }

        // Look for updated values in session first
        Map profileData = (Map) request.getSession().
            getAttribute("valvatia.profiles.custome.value.map");

        // The session map is checked first, with HttpServletRequest.getSession() creating a
        // session if none exists; the request attribute is read only when the session holds no
        // map.
        if (profileData == null)
        {
            profileData = (Map) request.getAttribute("valvatia.profiles.custome.value.map");
        }

        if (profileData != null)
        {
            ProfileSet customProfileSet =
                (ProfileSet) profileData.get(profileSetName);

            if (customProfileSet != null)
            {
                // Looked up by the selected profile's name. A stored custom profile is returned as
                // it is, without calling the update class.
                Profile customProfile = customProfileSet.getProfile(profile.getName());
        
                if (customProfile != null)
                {
                    // Values previously stored in the attributes, just return them
                    return customProfile;
                }
            }
        }

        // Look to see if there is a customized value class for this
        Object profileValueClass = getProfileUpdateValueClass(profileSet);
        // Any other kind of object, or null, means the profile is returned unchanged.
        if (profileValueClass instanceof ProfileUpdateValue || 
            profileValueClass instanceof ProfileUpdateValue2) 
        {
            String explicitProfileName = 
                (explicitProfiles == null) ? null :
                (String) explicitProfiles.get(profileSet.getName());
    
            // Place the current profile set name as an attribute to access it during update access
            if (request != null)
            {
                request.setAttribute("valvatia.profiles.currentCustomValueProfileSet",
                        profileSet.getName());
            }
    
            // The update class works on a clone, and the original is returned unless the clone
            // ends up unequal to it, which the caller reads as custom values.
            Profile profileCopy = (Profile) profile.clone();
    
            // ProfileUpdateValue2 is also given the set name, while ProfileUpdateValue is not.
            if (profileValueClass instanceof ProfileUpdateValue2)
            {
                ((ProfileUpdateValue2) profileValueClass).updateProfileValues(request,
                        profileCopy, profileSet.getName(), modelName, 
                        explicitProfileName, modelInstanceCreator);
            }
            else
            {
                ((ProfileUpdateValue) profileValueClass).updateProfileValues(request,
                        profileCopy, modelName, explicitProfileName, modelInstanceCreator);
            }
    
            if (!profile.equals(profileCopy))
            {
                profile = profileCopy;
            }
        }
        return profile;
    }
    
    /**
     * The set from the most recent build, or null if no build has run on this instance.
     */
    public ProfileData getProfileData()
    {
        return profileDataSet;
    }

    public ProfileMapper getProfileMapper()
    {
        return profileMapper;
    }
    
}
