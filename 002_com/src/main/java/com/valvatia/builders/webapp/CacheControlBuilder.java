package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.WebAppUtil;
import com.valvatia.webapp.util.CacheControl;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers a runtime CacheControl for one action or variable, and makes sure the cached object is
 * kept in the webapp.
 */
public class CacheControlBuilder implements WebAppBuilder, IExemplar {

    /* (non-Javadoc)
     * @see com.valvatia.builders.webapp.foundation.WebAppBuilder#doBuilderCall(com.valvatia.generation.GenContext, com.valvatia.webapp.WebApp, com.valvatia.generation.BuilderCall, com.valvatia.generation.BuilderInputs)
     */
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
        String builderName = builderInputs.getString("Name", null); //$NON-NLS-1$
        String actionToCache = builderInputs.getString("ActionToCache", null); //$NON-NLS-1$
        // The timeout is in seconds; the default is 300 seconds (5 minutes).
        String timeOutString = builderInputs.getString("TimeOut", "300"); //$NON-NLS-1$ //$NON-NLS-2$
        IXml keys = builderInputs.getXml("Keys", null); //$NON-NLS-1$
        
        // Make sure we have all the parameters we need. If not, log a message
        // and bale.
        if (actionToCache == null) {
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("CacheControlBuilder.Missing_required_input_6")); //$NON-NLS-1$
            return;
        }
        
        // Do the validation of the actionToCache
        if ("Validation".equals(genContext.getGenerationPhase())) { //$NON-NLS-1$
            // Validation only checks the target and adds a reference. The cache setup below
            // happens only in the phases before Validation, so a call first seen in Validation
            // gets just the check.
            doValidationPhase(webApp, builderCall, actionToCache);
            return;
        }
        
        // Other phases can get deferred until the validation phase.
        genContext.deferBuilderCall("Validation", builderCall); //$NON-NLS-1$
        
        /*
         * If this is GI time and there is not name set, the name should be set
         * to the actionToCache, so that the builder call will display something
         * reasonable.
         */
        if (genContext.isDesignTime()) {
            if (builderName == null || builderName.length() == 0) {
                builderInputs.setString("Name", actionToCache); //$NON-NLS-1$
            }
        }
        
        // The timeout in seconds. If there is a problem parsing the number,
        // just use the default.
        int timeOut = 300;
        try {
            // Any parse failure, such as an empty or non-numeric input, keeps 300. Negative values
            // are accepted as they are.
            timeOut = Integer.parseInt(timeOutString);
        } catch (Exception e) {
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("CacheControlBuilder.Invalid_number_format_for_timeout_-_using_default_of_300_8")); //$NON-NLS-1$
        }
        
        // Create the cache key method.
        String cacheKeyMethod = createKeysMethod(webApp, keys, actionToCache);
        
        // Get the map of cache control classes. If there isn't one yet, create
        // it in the properties of the webApp.
        Map cacheControlMap = (Map) webApp.getProperty("valvatia.CacheControl"); //$NON-NLS-1$
        // The map is shared by every CacheControl builder in the webapp and keyed by
        // actionToCache, so a second builder for the same action replaces the first.
        if (cacheControlMap == null) {
            cacheControlMap = new HashMap();
            webApp.putProperty("valvatia.CacheControl", cacheControlMap); //$NON-NLS-1$
        }
        
        // The runtime class used to build the cache key, and purge the cache when requested.
        CacheControl cacheControl = new CacheControl(timeOut * 1000, false);
        // Seconds become milliseconds: 300 becomes 300000. The int product overflows above 2147483
        // seconds. The key method is null when there are no usable keys.
        cacheControl.setCacheKeyMethod(cacheKeyMethod);
        
        // Save the cache control class, for use at runtime.  
        cacheControlMap.put(actionToCache, cacheControl);
    }

    /**
     * This does the work that happens during the validation phase. In
     * particular, it adds the actionToCache to the modifier references so that
     * the webapp clean up will not remove the action from the webapp as
     * unused.
     * 
     * @param webApp
     *            the webapp we are building.
     * @param builderCall
     *            the builder call being executed.
     * @param actionToCache
     *            the tag under which the action will be cached.
     */
    private void doValidationPhase(WebApp webApp, BuilderCall builderCall, String actionToCache) {
        // The part before the first dot (.) names a variable. If there is
        // no dot, it must be an action.
        int pos = actionToCache.indexOf('.');
        WebAppObject webAppObject = null;
        // With a dot, only the part before it is checked: "orders.items" looks up variable
        // "orders".
        if (pos == -1) {
            webAppObject = webApp.getAction(actionToCache);
        } else {
            // Get the object name
            String objectName = actionToCache.substring(0, pos);
            webAppObject = webApp.getVariable(objectName);
        }

        // If the target is not found, a message is added and no modifier reference is made.
        if (webAppObject == null) {
            String msg = StringUtil.printf(Messages.getString("CacheControlBuilder.0"),//$NON-NLS-1$
                    new Object[] { actionToCache });
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
        } else {
            // add a modifier reference so this object is not stripped
            WebAppUtil.addModifierReference(webApp, webAppObject, builderCall.getBuilderCallID());
        }
    }

    /**
     * Create the method which is used at runtime to return the key that this
     * data will be cached under. No method is created when there are no
     * usable keys.
     * 
     * @param webApp
     * @param keys
     * @return the name of the created method, or null
     */
    private String createKeysMethod(WebApp webApp, IXml keys, String actionToCache) {
        // Returns null when Keys is missing or no key produces source code.
        String methodName = null;
        int numKeys = 0;
        if (keys == null) {


            return methodName;
        }

        // Key values are concatenated with no separator. For action "a", keys "x" and "yz" give
        // "a_xyz".
        StringBuffer body = new StringBuffer("{\n"); //$NON-NLS-1$
        body.append("    StringBuffer cacheKey = new StringBuffer(\""); //$NON-NLS-1$
        body.append(actionToCache);
        body.append("_\""); //$NON-NLS-1$
        body.append(");\n"); //$NON-NLS-1$
        body.append("    String key = null;\n"); //$NON-NLS-1$

        for (IXml key = keys.getFirstChildElement(); key != null; key = key.getNextSiblingElement()) {
            // The key is just an indirect reference, which should just resolve
            // down to a string. Empty keys and references are skipped.
            String indirectReference = key.getText("Key"); //$NON-NLS-1$
            // Empty key references, and references that generate no source, are skipped and not
            // counted.
            if (indirectReference != null && indirectReference.length() > 0) {
                String sourceCode = webApp.generateIndirectReference(indirectReference, "String"); //$NON-NLS-1$
                if (sourceCode != null && sourceCode.length() > 0) {
                    body.append("    key = "); //$NON-NLS-1$
                    body.append(sourceCode);
                    body.append(";\n"); //$NON-NLS-1$
                    // A key that evaluates to null at runtime adds nothing to the cache key.
                    body.append("    if(key != null)\n"); //$NON-NLS-1$
                    body.append("        cacheKey.append(key);\n"); //$NON-NLS-1$
                    numKeys++;
                }
            }
        }

        body.append("    return cacheKey.toString();\n}"); //$NON-NLS-1$
        
        // if we have anything, make an actual method
        if (numKeys > 0) {
            // "DataService.getOrders" gives "getCacheKey_DataService_getOrders".
            methodName = "getCacheKey_"+actionToCache.replace('.', '_'); //$NON-NLS-1$
            Method keyMethod = webApp.addMethod(methodName);
            keyMethod.setReturnType("String"); //$NON-NLS-1$
            keyMethod.setHidden(true);
            keyMethod.setBody(body.toString());            
        }
        
        return methodName;
    }

    /**
     * Gets a new instance of this builder.
     * 
     * @see com.valvatia.util.IExemplar#newInstance()
     */
    public Object newInstance() {
        return new CacheControlBuilder();
    }
}
