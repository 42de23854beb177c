package com.valvatia.webapp.util;

import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.WebAppHandle;
import com.valvatia.webapp.engine.WebAppAccessImpl;
import com.valvatia.webapp.structures.LinkedModelImpl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/***
 * This is a web app implementation of a ModelStateManager.
 * <P>
 * A ModelStateManager is used to preserve model container state between 
 * web requests.  When a state changing action occurs during a request,
 * a URL is built using a ModelStateManager.  At a later request, realizeState 
 * is called with the ModelStateManager that built the URL.  This ModelStateManager
 * uses methods that are called when building a URL to generate a string id that
 * is unique for the state that the model is in when the URL is built.  That ID 
 * is then parsed out of the URL during a later request and realizeState is called.
 * The ModelStateManager then restores the state corresponding to the ID back to
 * the model.
 * 
 */
public class WebAppModelStateManager implements ModelStateManager {
    
    /**
     * Request attribute that caches the state ID, so every URL built during one request shares it.
     */
    public final static String CURRENT_ID_ATTRIBUTE = "valvatia.CurrentModelContainerStateManagerID";
    
    /***
     * map of state ID strings to state objects (Set of LinkedModelDescriptor
     * objects)
     */
    protected HashMap states = new HashMap();
    
    /**
     * Appended to the timestamp so that IDs generated within the same millisecond still differ.
     */
    protected int nextStateID = 0;
    
    /***
     * WebAppAccess for this model
     */
    protected WebAppAccess webAppAccess;
    
    /***
     * Gets the ModelStateManager
     */
    public static ModelStateManager getManager(WebAppAccess webAppAccess, String mgrClassName) {
        try {
            HttpServletRequest req = webAppAccess.getHttpServletRequest();
    
            HttpSession session = req.getSession(false);
            ModelStateManager mgr = null;
            if (session != null) {
                mgr = (ModelStateManager) session.getAttribute("valvatia.ModelStateManager");
            }
            
            // A session manager is reused only when its class name matches. A null class name
            // always returns null. A newly created manager is not stored in the session;
            // setManager does that.
            if (mgr == null || !mgr.getClass().getName().equals(mgrClassName)) {
                if (mgrClassName == null) {
                    return null;
                }
                mgr = (ModelStateManager) DynamicClassLoader.getClassInstance(mgrClassName);
            }
            
            // The stored manager outlives the request, so it is rebound to the current
            // WebAppAccess on every call.
            mgr.setWebAppAccess(webAppAccess);
            
            return mgr;
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }
    public static void setManager(WebAppAccess webAppAccess, ModelStateManager mgr) {

        HttpServletRequest req = webAppAccess.getHttpServletRequest();
        HttpSession session = req.getSession(false);
        // Without a session nothing is stored, so no state survives to later requests.
        if (session != null) {
            mgr.setWebAppAccess(webAppAccess);
            session.setAttribute("valvatia.ModelStateManager", mgr);
        }
        
    }
    public static void handleRequest(WebAppAccess webAppAccess) {

        HttpServletRequest req = webAppAccess.getHttpServletRequest();

        HttpSession session = req.getSession(false);
        if (session == null) {
            return;
        }

        Object o = session.getAttribute("valvatia.ModelStateManager");
        if (o != null && o instanceof ModelStateManager) {
            // The ID is looked for in the WebAppURLMapper URL format first, then in the standalone
            // format.
            String stateID = WebAppURLMapper.getModelStateID(req);
            if (stateID == null) {
                stateID = StandaloneURLMapper.getModelStateID(req);
            }
            ModelStateManager mgr = (ModelStateManager) o;
            mgr.setWebAppAccess(webAppAccess);
            mgr.realizeState(req, stateID);
        }
        
    }

    /***
     * @see ModelStateManager#setWebAppAccess(WebAppAccess)
     */
    public void setWebAppAccess(WebAppAccess webAppAccess) {
        this.webAppAccess = webAppAccess;
    }
    
    /***
     * @see ModelStateManager#realizeState(HttpServletRequest, String)
     */
    public void realizeState(HttpServletRequest req, String stateID) {
        // A null or empty ID means the URL carried no state, so the model is left as it is.
        if (stateID == null || stateID.length() == 0) {
            return;
        }
        
        String currentID = null;
        // Computing the current ID also registers the current state under a new ID if it has not
        // been seen before.
        Set state = getAppState(req);
        if (state != null) {
            currentID = getStateID(state);
        }
        if (stateID.equals(currentID)) {
            // already in that state
            return;
        }
        
        synchronized (this) {
            state = (Set) states.get(stateID);
        }
        // IDs this manager never issued are ignored.
        if (state == null) {
            // bad id
            return;
        }
        restoreState(state);
    }
    
    /***
     * Generates the stateID string for the current object/model state.
     * This method is used whenever a URL is formed to get the state ID
     * to put in the URL.
     * 
     * @return the String state ID
     */
    public String getStateID(HttpServletRequest req) {
        // Cached per request, so the state set is built once and all URLs built in that request
        // carry the same ID.
        String id = (String) req.getAttribute(CURRENT_ID_ATTRIBUTE);
        if (id != null && id.length() > 0) {
            return id;
        }

        // Without a session the manager is not kept, so no ID is issued.
        if (req.getSession(false) == null) {
            return null;
        }
        
        Set state = getAppState(req);
        if (state == null) {
            return null;
        }
        
            
        id = getStateID(state);
        req.setAttribute(CURRENT_ID_ATTRIBUTE, id);
        
        return id;
    }
    
    /***
     * Creates a Set of objects that indicates how the model container is currently configured
     */
    protected Set getAppState(HttpServletRequest req) {
        Set state = null;
        try {
            // Holds one LinkedModelDescriptor for each linked model of each model instance. Any
            // failure yields null, which means no ID.
            state = new HashSet(); 
            Iterator models = ((WebAppAccessImpl)webAppAccess).getModelInstances();
            while (models.hasNext()) {
                saveModelData(state, (WebAppAccess)models.next());
            }
        } catch (Exception e) {
            e.printStackTrace();
            state = null;
        }
        return state;
    }
    protected void restoreState(Set state) {
        restoreModelData(state);
    }
    /***
     * Saves the data needed to restore a linked model to the same state
     */
    protected void saveModelData(Set state, WebAppAccess instanceData) {
        Iterator i = ((WebAppAccessImpl)instanceData).getLinkedModels();
        while (i.hasNext()) {
            LinkedModelImpl linkedModel = (LinkedModelImpl) i.next();
            state.add(new LinkedModelDescriptor(instanceData, linkedModel));
        }
    }
    /***
     * Restores the data to a linked model to what it was when saved
     */
    protected void restoreModelData(Set data) {
        Iterator i = data.iterator();
        while (i.hasNext()) {
            Object o = i.next();
            if (o != null && o instanceof Restorable) {
                Restorable item = (Restorable) o;
                item.restore();
            }
        }
    }

    /***
     * Generates a state ID for the passed-in state descriptor. If the state
     * previously existed, the generated ID is the same ID; otherwise a 
     * new ID is generated.
     */
    protected synchronized String getStateID(Set state) {
        String id = null;
        // Matched by set equality of descriptors, so an identical configuration gets back its
        // earlier ID.
        if (states.containsValue(state)) {
            Set entries = states.entrySet();
            Iterator i = entries.iterator();
            while (i.hasNext()) {
                Map.Entry entry = (Map.Entry) i.next();
                if (state.equals(entry.getValue())) {
                    id = entry.getKey().toString();
                    break;
                }
            }
            if (id == null) {
                return null;
            }
            return id;
        } 
        // New states are added to the map and never removed here, so the map grows with each
        // distinct configuration.
        id = generateStateID();
        states.put(id, state);
        return id;
    }
    
    public interface Restorable {
        void restore();   
    }
    /***
     * Represents the information necessary for a single linked model
     */
    public class LinkedModelDescriptor implements Serializable, Restorable {
        private boolean isSingleton;
        private String name;
        private String modelName;
        private String profileName;
        private transient WebAppHandle webAppHandle;
        private transient WebAppAccess containingModel;
        
        public LinkedModelDescriptor(WebAppAccess parent, LinkedModelImpl linkedModel) {
            containingModel = parent;
            name = linkedModel.getName();
            modelName = linkedModel.getModelName();
            profileName = linkedModel.getProfileName();
            // A null profile is stored as "", so equals and hashCode can call methods on it.
            if (profileName == null) {
                profileName = "";
            }
            isSingleton = linkedModel.isSingleton();
            if (!isSingleton) {
                webAppHandle = linkedModel.getWebAppHandle();
            }
        }
        /**
         * Finds the linked model by name in the containing model. If no name matches, nothing
         * changes.
         */
        public void restore() {
            WebAppAccessImpl modelImpl = (WebAppAccessImpl) containingModel;
            LinkedModelImpl linkedModel = null;
            Iterator i = modelImpl.getLinkedModels();
            while (i.hasNext()) {
                linkedModel = (LinkedModelImpl) i.next();
                if (!linkedModel.getName().equals(name)) {
                    continue;
                }
                linkedModel.setModelName(modelName);
                linkedModel.setProfileName(profileName);
                if (!isSingleton && webAppHandle != null) {
                    linkedModel.setWebAppHandle(webAppHandle);
                }
                break;
            }
        }
        public boolean equals(Object o) {
            if (!(o instanceof LinkedModelDescriptor)) {
                return false;
            }
            LinkedModelDescriptor other = (LinkedModelDescriptor) o;
            // Descriptors from different containing models are never equal.
            if (!containingModel.equals(other.containingModel)) {
                return false;
            }
            if (!name.equals(other.name)) {
                return false;
            }
            // Two non-singletons with the same handle are equal whatever their model and profile
            // names. Otherwise model and profile names decide.
            if (!isSingleton) {
                if (other.isSingleton)
                    return false;
                if (webAppHandle != null && webAppHandle.equals(other.webAppHandle)) {
                    return true;
                }
            }
            return modelName.equals(other.modelName) &&
                profileName.equals(other.profileName);
        }
        public int hashCode() {
            return containingModel.hashCode() +
                        name.hashCode();
        }
        public String toString() {
            return "[LinkedModel: name = " + name + ", " + modelName + "]";
        }
    }
    
    /***
     * Generates a string that can be used at a later time to recreate the
     * state. The value must be unique within a session.
     */
    protected synchronized String generateStateID() {
        // For example, a time of 1000 ms and a counter of 7 give "3e8" + "7" = "3e87".
        return Long.toHexString(System.currentTimeMillis()) + nextStateID++;
    }


    
}
