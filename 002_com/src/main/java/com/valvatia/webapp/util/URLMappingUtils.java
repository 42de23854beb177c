package com.valvatia.webapp.util;

import com.valvatia.webapp.WebAppAccess;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Static helpers for building URLs through the URLMapper that is attached
 * to the current request (or session).
 */

public class URLMappingUtils {
    /**
     * Request-attribute key for the mapper used to build URLs in this request; setURLMapper
     * replaces it on every call.
     */
    public final static String URLMAPPER_TOKEN = "valvatia.URLMapper";
    /**
     * Request-attribute key for the first mapper set on the request. Later calls to setURLMapper
     * never overwrite it.
     */
    public final static String BASE_URLMAPPER_TOKEN = "valvatia.BaseURLMapper";

    public static String DEFAULT_URL_MAPPER = "com.valvatia.webapp.util.WebAppURLMapper";
    /**
     * One prototype mapper per class name. Each caller gets its own copy from
     * exemplar.newInstance(), so per-request state set by setRequest is never shared.
     */
    private static volatile HashMap exemplars = new HashMap();

    /**
     * Builds a URL for the given action.
     *
     * @param app the current app
     * @param modelName the model to target (null = the app's model)
     * @param actionName the name of the action to target
     * @param profileName the name of the profile to use
     * @param httpChoice whether to use ssl or not (null = maintain current
     * setting)
     */
    public static String getURL(WebAppAccess app,
                                String modelName,
                                String actionName,
                                String profileName,
                                String httpChoice) {
        // If the request has no mapper yet, this attaches the default one.
        URLMapper mapper = getMapperForAppRequest(app);
        if (modelName == null) {
            modelName = app.getModelName();
        }
        return mapper.getURL(modelName,
                             actionName,
                             profileName,
                             httpChoice);
    }

    /**
     * Builds a URL for the given action.
     *
     * @param app the current app
     * @param actionName the name of the action to target
     * @param profileName the name of the profile to use
     * @param httpChoice whether to use ssl or not (null = maintain current
     * setting)
     */
    public static String getURL(WebAppAccess app,
                                String actionName,
                                String profileName,
                                String httpChoice) {
        return getURL(app, null, actionName, profileName, httpChoice);
    }

    /**
     * Creates a URLMapper of the given class and attaches it to the request.
     * The first mapper set on a request is also kept as the base mapper.
     *
     * @param req - the HttpServletRequest
     * @param classname - the URLMapper class to use
     */
    public static URLMapper setURLMapper(HttpServletRequest req,
                                         String classname)
        throws ClassNotFoundException,
               InstantiationException,
               IllegalAccessException
    {
        URLMapper mapper = getURLMapperFromClassName(classname);
        mapper.setRequest(req);
        req.setAttribute(URLMAPPER_TOKEN, mapper);
        // Only the first mapper set on a request becomes the base. Later mappers replace only the
        // current one.
        if (req.getAttribute(BASE_URLMAPPER_TOKEN) == null) {
            req.setAttribute(BASE_URLMAPPER_TOKEN, mapper);
        }
        return mapper;
    }

    public static void setURLMapperForSession(HttpServletRequest req,
                                              String classname)
        throws ClassNotFoundException,
               InstantiationException,
               IllegalAccessException
    {
        URLMapper mapper = getURLMapperFromClassName(classname);
        mapper.setRequest(req);
        HttpSession session = req.getSession(true);
        // Also set on the request so the current request uses the new mapper at once, without
        // going through the session.
        session.setAttribute(URLMAPPER_TOKEN, mapper);
        req.setAttribute(URLMAPPER_TOKEN, mapper);
    }

    private static URLMapper getURLMapperFromClassName(String classname)
        throws ClassNotFoundException,
               InstantiationException,
               IllegalAccessException
    {
        Class c = null;
        // Read without a lock. saveExemplar never changes a map once it is published; it swaps in
        // a modified copy.
        URLMapper exemplar = (URLMapper) exemplars.get(classname);
        if (exemplar == null) {
            c = Class.forName(classname);
            exemplar = (URLMapper) c.newInstance();
            saveExemplar(classname, exemplar);
        }
        return exemplar.newInstance();
    }

    public static URLMapper getURLMapper(HttpServletRequest req) {
        URLMapper mapper = (URLMapper) req.getAttribute(URLMAPPER_TOKEN);
        if (mapper == null) {
            try {
                // Lazily attaches the default mapper. Because no mapper existed, it also becomes
                // the base mapper.
                mapper = setURLMapper(req, DEFAULT_URL_MAPPER);
            } catch (Exception e) {
                // Reflection's checked exceptions become unchecked. Only the message text is kept.
                throw new RuntimeException(e.toString());
            }
        }
        return mapper;
    }

    // Copy-on-write so readers of the map need no lock
    private static synchronized void saveExemplar(String classname, URLMapper exemplar) {
        // Checked again under the lock. If two threads load the same class at once, the first
        // exemplar stored wins.
        if (!exemplars.containsKey(classname)) {
            HashMap newExemplars = (HashMap) exemplars.clone();
            newExemplars.put(classname, exemplar);
            exemplars = newExemplars;
        }
    }

    private static URLMapper getMapperForAppRequest(WebAppAccess app) {
        HttpServletRequest req = app.getHttpServletRequest();
        return getURLMapper(req);
    }
}
