/*
 * Maps requests whose query parameters start with bst_ onto a model, action, profile and extra
 * items, and builds matching URLs that point at the AJAX servlet path. doRequest needs an existing
 * session. It parses the request through parseURLRequest and adopts the bst_instanceID value. When
 * that ID matches an entry in the session's portlet instance list, it puts instance overrides and
 * a profile-set map on the request before handing off to WebAppRunner. getURL works the other way:
 * it swaps the action for a key kept in a session-scoped table, which parseURLRequest turns back
 * into the name through getActionFromKey. The instanceID field links the constructor, doRequest
 * and getURL.
 */
package com.valvatia.webapp.util;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.methods.VariableDataStore;
import com.valvatia.generation.ProfileData;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetStorageManager;
import com.valvatia.profiles.ProfileValue;
import com.valvatia.util.SimplePathEncoder;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.CurrentWebAppAccessStack;
import com.valvatia.webapp.engine.WebAppAccessImpl;
import com.valvatia.webapp.engine.WebAppInstanceData;
import com.valvatia.webapp.engine.WebAppRunner;

import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Reads the incoming HTTP request and does any special services (making model state
 * available, supporting action keys, tracking instanceID) for the request.
 */
public class StandaloneURLMapper extends ExtendedWebAppURLMapper {
    /**
     * Every parameter this mapper reads or writes starts with this prefix; getItemsFromRequest
     * strips it and getURL adds it back in front of each item key.
     */
    public static final String INPUT_PREFIX = "bst_";

    public static final String INSTANCEID_INPUT = INPUT_PREFIX + "instanceID";
    public static final String MODEL_INPUT = INPUT_PREFIX + "model";
    public static final String ACTION_INPUT = INPUT_PREFIX + "action";
    public static final String PROFILE_INPUT = INPUT_PREFIX + "profile";
    /**
     * Read raw by getModelStateID; getItemsFromRequest turns it into the item key "State", while
     * getURL writes the state ID back under this name.
     */
    public static final String STATE_INPUT = INPUT_PREFIX + "state";
    public static final String KEEP_PAGE_INPUT = INPUT_PREFIX + "keep";
    
    public static final String DEFAULT_DIRECTORY = "genadapters";
    
    /**
     * Read from configuration once, when the class loads, defaulting to "/ajax"; getURL appends it
     * to the context path, so generated URLs target this servlet path.
     */
    public static final String AJAX_SERVLET_PATH = BSConfig.getProperty("valvatia.ajax.servlet.path", "/ajax");
    
    /**
     * Name under which the action name/key table is kept, in the session or in the request's
     * variable data store.
     */
    private static final String ACTION_MAP_ATTRIBUTE_NAME = "valvatia.StandaloneURLMapper_actions";
    
    private static long serialNumber = 1;
    /**
     * Set to "" by doRequest when no matching portlet instance is found; getURL writes
     * bst_instanceID only while this is non-empty.
     */
    private String instanceID;

    
    /**
     * Takes the instance ID of the singleton that contains the model currently on the access
     * stack, so a mapper created while a model runs keeps generating URLs for that instance.
     */
    public StandaloneURLMapper() {
        WebAppAccess webAppAccess;
        try {
            webAppAccess = CurrentWebAppAccessStack.peek();
            if (webAppAccess != null)
                webAppAccess = WebAppAccessImpl.getContainingSingleton(webAppAccess);
        } catch (EmptyStackException noWebAppYet) {
            // An empty stack means no model is running yet, so instanceID stays null until
            // setInstanceID or doRequest sets it.
            webAppAccess = null;
        }
        if (webAppAccess != null)
            setInstanceID(webAppAccess.getInstanceID());
    }
    
    public void doRequest(ServletConfig config, HttpServletRequest request, HttpServletResponse response) {
        
        // requests without an existing session are rejected
        if (null == request.getSession(false)) {
            // getSession(false) does not create a session, so a request arriving without one fails
            // here before any model runs.
            String msg = StringUtil.printf(Messages.getString("StandaloneURLMapper.NonSessionAccess"), request.getRequestURI());  //$NON-NLS-1$
            throw new SecurityException(msg);
        }
        
        // set up the character encoding for this request
        WebAppRunner.setRequestCharacterEncoding(request, true);
        
        // get the model name requested
        WebAppModelURL wamu = parseURLRequest(request);
        // The model name becomes the key for this request's entry in the override instance map.
        String modelName = wamu.getModelName();
        
        // get the instance ID specified
        String id = request.getParameter(INSTANCEID_INPUT);
        // An absent or empty parameter keeps the ID from the constructor or an earlier request,
        // and that ID is still checked against the portlet list below.
        if (id != null && id.length() > 0)
            instanceID = id;
        
       // find the portlet instance list for this session, make sure that the specified instance id
       // is actually there, then set the override instance array attribute accordingly
       List portlets = (List)request.getSession(true).getAttribute("valvatia.portlet.instance.list");
       boolean foundMatchingInstance = false;
       
       // Both an instance ID and a session portlet list are needed; otherwise no override is set
       // and the ID is cleared below.
       if (instanceID != null && portlets != null)
       {
            request.setAttribute("valvatia.portlet.instance.list", portlets);
            Iterator i = portlets.iterator();
            // The loop stops at the first entry with an equal ID, so later duplicates are never
            // used.
            while (!foundMatchingInstance && i.hasNext()) {
                WebAppInstanceData instanceData = (WebAppInstanceData)i.next();
                if (instanceID.equals(instanceData.getInstanceID()))
                {
                    foundMatchingInstance = true;
                    // Reuses a map already on the request, so overrides stored earlier for other
                    // model names stay in place.
                    Map overrides = (Map)request.getAttribute("valvatia.overrideModelInstanceMap");
                    if (overrides == null) {
                        overrides = new HashMap();
                    }
                    overrides.put(modelName, instanceData);
                    request.setAttribute("valvatia.overrideModelInstanceMap", overrides);
                    
                    // build the override profile set map for this instance
                    Map profileSetMap = buildProfileSetMap(instanceData);
                    request.setAttribute("valvatia.profiles.custome.value.map", profileSetMap);
               }
            }
        }
        
        // Clearing the ID keeps getURL from carrying an ID that matched no portlet instance into
        // later URLs.
        if (!foundMatchingInstance)
            instanceID = "";
       
        // Only the presence of bst_keep matters; any value, even an empty one, turns
        // keep-current-page on.
        keepCurrentPage = (request.getParameter(KEEP_PAGE_INPUT) != null);
        if (keepCurrentPage)
            request.setAttribute("valvatia.webapp.engine.WebAppAccessImpl.KEEP_CURRENT_PAGE_KEY", Boolean.TRUE);
        
        // The request must be stored before the web app runs, because getURL reads req for the
        // context path, the action table and the state ID.
        setRequest(request);
        
        // make this URLMapper instance available through the request
        request.setAttribute("valvatia.URLMapper", this);
        
        // invoke the web app for this request
        WebAppRunner.getInstance(config).doRequest(request, response);
    }
    
    /**
     * Explicit profiles come as comma-separated "set!profile" pairs; for example
     * "Region!East,Lang!fr" yields "_explicit_profile:Region"→"East" and
     * "_explicit_profile:Lang"→"fr".
     */
    private Map buildProfileSetMap(WebAppInstanceData instanceData) {
        Map profileSetMap = new HashMap();
        
        // retrieve the explicit profiles (if any)
        String explicitProfile = instanceData.getExplicitProfile();
        String[] explicitProfiles = StringUtil.tokenize(explicitProfile, ",", false);
        for (int j = 0; j < explicitProfiles.length; j++) {
            String profileSetName = StringUtil.substringBefore(explicitProfiles[j], '!');
            String profileName = StringUtil.substringAfter(explicitProfiles[j], '!');
            profileSetMap.put("_explicit_profile:"+profileSetName, profileName);
        }
        
        // apply the profile values stored with this instance
        ProfileData profileData = instanceData.getProfileData();
        if (profileData != null) {
            ProfileSetStorageManager profileStorage = new ProfileSetStorageManager();
            // The profile data name holds comma-separated "set:profile" pairs, and only pairs
            // whose profile is "Default" add an entry, keyed by the bare set name.
            String[] profileSetNames = StringUtil.tokenize(profileData.getName(), ",", false);
            for (int j = 0; j < profileSetNames.length; j++) {
                String profileSetName = StringUtil.substringBefore(profileSetNames[j], ':');
                String profileName = StringUtil.substringAfter(profileSetNames[j], ':');
                
                // if this is an override of a Default profile, we'll have to fetch the
                // Default profile and set the appropriate values just in time
                if ("Default".equals(profileName))
                {
                    // Loads the Default profile set and computes its values, then lays each value
                    // stored with the instance over the Default profile: names already present get
                    // the new data, and missing names are added.
                    ProfileSet profileSet = profileStorage.getProfileSet(profileSetName, "Default");
                    profileSet.calculateProfileValues();
                    Profile newProfile = profileSet.getProfile("Default");
                    
                    Profile profile = profileData.getProfile(profileSetName);
                    for (Iterator iterator = profile.getValues(); iterator.hasNext();) {
                        ProfileValue profileValue = (ProfileValue)iterator.next();
                        ProfileValue newProfileValue = newProfile.getValue(profileValue.getName());
                        if (newProfileValue == null) {
                            newProfileValue = new ProfileValue(profileValue.getName(), profileValue.getData());
                            newProfile.addValue(newProfileValue);
                        } else {
                            newProfileValue.setData(profileValue.getData());
                        }
                    }
                    profileSetMap.put(profileSetName, profileSet);
                }
                
            }
        }
        return profileSetMap;
    }
    
    public void setInstanceID(String instanceID) {
        this.instanceID = instanceID;
    }

    /**
     * Returns the parameter exactly as sent, without the SimplePathEncoder decoding that
     * getItemsFromRequest applies.
     */
    public static String getModelStateID(HttpServletRequest req) {
        return req.getParameter(STATE_INPUT);
    }
    
    /**
     * Collects every bst_ parameter except action and profile, so bst_model, bst_instanceID and
     * bst_keep also become items named model, instanceID and keep; bst_state=s1 becomes item
     * "State" holding the decoded s1, and empty values are dropped.
     */
    protected Map getItemsFromRequest(HttpServletRequest request) {
        
        Map urlItems = new HashMap();
        Enumeration names = request.getParameterNames();
        while (names.hasMoreElements()) {
            String name = (String)names.nextElement();
            // getParameter gives only the first value of a repeated parameter.
            String value = request.getParameter(name);
            if (name.startsWith(INPUT_PREFIX)) {

                // skip parameters which are already handled
                if ((!name.equals(ACTION_INPUT))
                       && (!name.equals(PROFILE_INPUT))) {
                    
                    name = name.substring(INPUT_PREFIX.length());
                    
                    // don't add empty values
                    if (!StringUtil.isEmpty(value)) {
                        
                        // rename 'state'
                        if (name.equals("state"))
                        	name = "State";
                        
                        urlItems.put(name, SimplePathEncoder.decode(value));
                    }
                }

            }
        }
        return urlItems;
    }

    /**
     * When the target model is the one now on the stack, its linked model path of the form
     * "model!prefix" redirects the URL. With path "outer!inner_" and action "go", the URL targets
     * model "outer" with action "inner_go".
     */
    public String getURL(String modelName, String actionName, String profileName, String httpChoice) {

        // if the destination model is linked to this one, generate a URL that points to the real handler
        WebAppAccess webAppAccess;
        try {
            webAppAccess = CurrentWebAppAccessStack.peek();
        } catch (Exception e) {
            webAppAccess = null;
        }
        if (webAppAccess != null && webAppAccess.getModelName().equals(modelName)) {
            String path = ((WebAppAccessImpl)webAppAccess).getLinkedModelPath();
            int iSep = path.indexOf("!");
            actionName = path.substring(iSep+1) + actionName;
            modelName = path.substring(0, iSep);
        }

        // Records the model and action after any redirect but before encoding, using the current
        // access, which may be null.
        ModelActionAccess.addModelAction(webAppAccess, modelName, actionName);
        
        actionName = SimplePathEncoder.encode(actionName);
        // Replaces the encoded action with a key from the session table, which is created here if
        // missing; parseURLRequest looks the key up before decoding, reversing these two steps.
        actionName = getKeyFromAction(actionName, req);        
        String uri = req.getContextPath() + AJAX_SERVLET_PATH;
        
        String url = uri + "?" + MODEL_INPUT + "=" + SimplePathEncoder.encode(modelName);
        url += ("&" + ACTION_INPUT + "=" + actionName);
        
        // The instance ID is appended without encoding.
        if (instanceID != null && instanceID.length() > 0)
        	url += ("&" + INSTANCEID_INPUT + "=" + instanceID);
        
        if (profileName!=null && profileName.length()>0)
            url += ("&" + PROFILE_INPUT + "=" + SimplePathEncoder.encode(profileName));
        
        // A non-empty state ID from the model state manager goes in as item "state" and is written
        // below as bst_state.
        Map currentItems = getItems();
        ModelStateManager mgr = getModelStateManager(req);
        if (mgr != null) {
            String stateID = mgr.getStateID(req);
            if (stateID != null && stateID.length() > 0) {
                currentItems.put("state", stateID);
            }
        }

        // Each item becomes &bst_<key>=<encoded value>; the values are cast to String.
        Iterator i = currentItems.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry item = (Map.Entry)i.next();
            url += ("&" + INPUT_PREFIX + item.getKey() + "=" + SimplePathEncoder.encode((String)item.getValue()));
        }
        
        // Carries the keep-current-page flag into each URL this mapper produces.
        if (keepCurrentPage)
            url += ("&" + KEEP_PAGE_INPUT + "=true");
        
        // Made absolute only when configuration forces absolute URLs.
        url = makeAbsoluteIfNecessary(url);
        
        return url;
    }
    
    /**
     * A missing or empty bst_action falls back to "main" before the key lookup; the model name is
     * decoded whether or not the parameter is present.
     */
    public WebAppModelURL parseURLRequest(HttpServletRequest request) {
        
        String model = request.getParameter(MODEL_INPUT);
        model = SimplePathEncoder.decode(model);
        WebAppModelURL wamu = new WebAppModelURL(model);
        
        String action = request.getParameter(ACTION_INPUT);
        if (action==null || action.length()==0) {
            action = "main";
        }
        action = getActionFromKey(action, request); 
        action = SimplePathEncoder.decode(action);
        wamu.setAction(action);
        
        String profile = request.getParameter(PROFILE_INPUT);
        if (profile!=null && profile.length()>0) {
            
            profile = SimplePathEncoder.decode(profile);
            wamu.setProfile(profile);
            
        }
        
        wamu.setItems(getItemsFromRequest(request));
        
        return wamu;
    }
    
 
    /**
     * Uses create=false so that reading never stores a table; when none exists, the lookup runs
     * against a new empty map.
     */
    protected String getActionFromKey(String key, HttpServletRequest request) {
        Map<String,String> map = getActionMappingTable(request,false);
        return ActionMapper.getNameFromKey(map, key);
    }
    
    /**
     * Uses create=true, because a key produced here has to be found again when the URL comes back.
     */
    protected String getKeyFromAction(String actionName, HttpServletRequest request) {
        Map<String,String> map = getActionMappingTable(request,true);
        return ActionMapper.getKeyFromName(map, actionName);
    }
    
    /**
     * Creation is checked again inside a lock on the interned session ID string, so parallel
     * requests of one session end up sharing a single table; getSession() here creates a session
     * if none exists.
     */
    @SuppressWarnings("unchecked")
    protected Map<String,String> getActionMappingTable(HttpServletRequest request, boolean create) {
        
        Map<String,String> map = (Map<String,String>)getSessionAttribute(request, ACTION_MAP_ATTRIBUTE_NAME);
        if (map == null) {
        
            if (create) {
        
                synchronized(request.getSession().getId().intern()) {
            
                    map = (Map<String,String>)getSessionAttribute(request, ACTION_MAP_ATTRIBUTE_NAME);
                    if (map == null) {
        
                        map = new HashMap<String,String>();
                        setSessionAttribute(request, ACTION_MAP_ATTRIBUTE_NAME, map);
                    }
                }
            } else {
                map = new HashMap<String,String>();
            }
        }
        return map;
    }

    /**
     * With a variable data store on the request, the value is stored there for the current model
     * access; otherwise it goes into the HTTP session, creating one if needed.
     */
    protected void setSessionAttribute(HttpServletRequest request, String name, Object value) {
        VariableDataStore dataStore = (VariableDataStore)request.getAttribute("valvatia.variable.data.store");
        if (dataStore != null) {
            dataStore.setValue(getCurrentWebAppAccess(), name, value);
        } else {
        	request.getSession(true).setAttribute(name, value);
        }
    }

    /**
     * Never creates a session and returns null when neither the data store nor a session holds the
     * name.
     */
    protected Object getSessionAttribute(HttpServletRequest request, String name) {
        VariableDataStore dataStore = (VariableDataStore)request.getAttribute("valvatia.variable.data.store");
        Object value = null;
        if (dataStore != null) {
            value = dataStore.getValue(getCurrentWebAppAccess(), name);
        } else {
        	HttpSession session = request.getSession(false);
        	if (session != null)
        		value = session.getAttribute(name);
        }
        return value;
    }

    /**
     * Returns null instead of throwing when called outside any running model.
     */
    private WebAppAccess getCurrentWebAppAccess() {
        try {
            return CurrentWebAppAccessStack.peek();
        } catch (EmptyStackException notCalledFromModel) {
            return null;
        }
    }

    /**
     * The new mapper's constructor picks up the instance ID of whatever model is currently on the
     * stack.
     */
    public URLMapper newInstance() {
        return new StandaloneURLMapper();
    }
}
