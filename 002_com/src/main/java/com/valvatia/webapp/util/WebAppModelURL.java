package com.valvatia.webapp.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A class which allows for modular construction of model URLs
 * through a URL mapper.
 */
public class WebAppModelURL {

    String modelName = null;
    String actionName = null;
    String explicitProfile = null;
    /**
     * Tells "not set" apart from false. When unset, httpChoice stays null and the current scheme
     * is kept.
     */
    boolean sslExplicitlySet = false;
    boolean sslActive = false;
    
    /**
     * Created on the first addParameter call; stays null until then.
     */
    HashMap parameters = null;
    /**
     * Only stored and returned; toString does not use it.
     */
    Map items = new HashMap();
    
    URLMapper mapper = null;
    
    /**
     * Creates a model URL style object using the specified mapper.
     * 
     * @param modelName the model to target
     * @param mapper the specific url mapper to use
     */
    public WebAppModelURL(String modelName, URLMapper mapper) {
        this.modelName = modelName;
        this.mapper = mapper;
    }
    
    /**
     * Creates a model URL style object without a URL mapper.
     * 
     * @param modelName the model to target
     */
    public WebAppModelURL(String modelName) {
        this.modelName = modelName;
    }

    /**
     * Returns the model name associated with this model URL.
     */
    public String getModelName() {
        return modelName;
    }

    /**
     * Returns the action name associated with this model URL.
     */
    public String getAction() {
        return actionName;
    }

    /**
     * Returns the explicitProfile associated with this model URL.
     */
    public String getProfile() {
        return explicitProfile;
    }

    /**
     * Sets if this should be a SSL URL.
     *
     * @param active if true, then uses a SSL url. 
     */
    public void setSSL(boolean active) {
        sslExplicitlySet = true;
        sslActive = active;
    }

    /**
     * Sets this action name.
     *
     * @param actionName the action
     */
    public void setAction(String actionName) {
        this.actionName = actionName;
    }

    /**
     * Sets the explicit profile to use.
     *
     * @param explicitProfile the explicit profile
     */
    public void setProfile(String explicitProfile) {
        this.explicitProfile = explicitProfile;
    }

    /**
     * Adds a parameter to the URL to allow for additional actions to
     * occur on initialization.
     */
    public void addParameter(String name, String value) {
        if (parameters == null) {
            parameters = new HashMap();
        }
        // Adding the same name again replaces the earlier value.
        parameters.put(name, value);
    }

    public String toString() {
        // Without a mapper there is no URL to build, so the object names itself.
        if (mapper == null) {
            return super.toString();
        }
        String httpChoice = null;
        if (sslExplicitlySet) {
            // The scheme strings include the trailing colon.
            httpChoice = sslActive ? "https:" : "http:";
        }
        
        String urlString = mapper.getURL(
                            modelName, 
                            actionName, 
                            explicitProfile,
                            httpChoice);
        if (parameters != null) {
            Iterator parmIter = parameters.keySet().iterator();
            // Uses "&" when the mapper's URL already has a query. For example, "/app?x=1" plus a=b
            // gives "/app?x=1&a=b". Parameter order follows HashMap iteration, not insertion
            // order.
            String sep = urlString.indexOf("?") == -1 ?
                            "?" :
                            "&";
            while (parmIter.hasNext()) {
                String key = (String) parmIter.next();
                String val = (String) parameters.get(key);
                // Names and values are appended as given, with no encoding beyond the space
                // replacement below.
                urlString += sep + key + "=" + val;
                sep = "&";
            }
        }
        // Every space in the whole URL, including the path, becomes '+'. For example, "my model"
        // becomes "my+model".
        urlString = urlString.replace(' ', '+');
        return urlString;
    }
    
    public void setItems(Map items)
    {
        this.items = items;
    }
    
    public Map getItems()
    {
        return this.items;
    }
    
}
