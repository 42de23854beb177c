/*
 * Builds links that address a model with an optional action, profile and extra name!value
 * segments, and parses incoming path info back into a WebAppModelURL. getURL takes a base from the
 * current request: a forced base attribute, or the request URI cut where its path info begins, or
 * a default servlet name. It then appends the model, Action and Profile segments and every entry
 * of currentItems, adding the session's model state ID there as "State". parseURLRequest removes
 * the State segment, finds the Action and Profile segments, takes the model name from the text
 * before the earliest segment, and collects the remaining named segments through getItemsFromURL.
 * currentItems is per-instance state that setItems replaces and getURL writes into.
 */
package com.valvatia.webapp.util;

import com.valvatia.BSConfig;
import com.valvatia.util.SimplePathEncoder;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 *
 * This class is used to translate between URLs and model/action/profile
 * triples.  When a rendered model is processed, the model builder knows
 * what hyperlinks to add to the rendered output to support making subsequent
 * requests on a model.  Conversely, subsequent requests made to a model
 * must have any model, action and profile information parsed out from
 * the URL.
 * <p>
 * This class parses URLs of the form:
 * <p><code>
 *
 *        /app/servlet[/model[/Action!action[/Profile!profile[/tag![matchvalue]]...]]]
 *
 * </code></p>
 */

public class WebAppURLMapper extends URLMapperBase
       implements URLExtendedItems {

    /**
     * Joins a segment name to its value, as in "Action!view".
     */
    public static final String TOKEN_SEPARATOR = "!";

    protected static final String ACTION_PREFIX = "/Action!";
    /**
     * Cached so index arithmetic can step past the prefix; "/Action!" is 8 characters.
     */
    protected static final int ACTION_PREFIX_LEN = ACTION_PREFIX.length();

    protected static final String PROFILE_PREFIX = "/Profile!";
    /**
     * "/Profile!" is 9 characters.
     */
    protected static final int PROFILE_PREFIX_LEN = PROFILE_PREFIX.length();

    protected static final String STATE_PREFIX = "/State!";
    /**
     * "/State!" is 7 characters.
     */
    protected static final int STATE_PREFIX_LEN = STATE_PREFIX.length();

    public static final String DEFAULT_SERVLET = "server.defaultServletName";
    public static final String FORCE_SERVLET_PATH = "com.valvatia.URLMapper.SERVLET_PATH";
    public static final String FORCE_URL_BASE = "valvatia.wps.servlet.url";

    /**
     * These names are parsed or emitted separately, so getItemsFromURL still uses them as segment
     * boundaries but leaves them out of the returned map.
     */
    private static List baseItems = Arrays.asList(new String[] { "Action", "Profile", "State" });

    /**
     * Parallel to allItemPatterns: getItemsFromURL pairs name i with pattern i, so both arrays
     * must keep the same length and order.
     */
    private static String[] allItemNames = {
        "Action",
        "Profile",
        "State",
        "InnerAction",
        "InnerModel",
        "OuterAction",
        "OuterModel"
    };

    private static String[] allItemPatterns = {
        "/Action!",
        "/Profile!",
        "/State!",
        "/InnerAction!",
        "/InnerModel!",
        "/OuterAction!",
        "/OuterModel!"
    };

    /**
     * Extra segments that getURL appends to every link; getURL also stores the state ID here under
     * "State", so it persists into later calls on this instance.
     */
    private Map currentItems = new HashMap();

    /**
     * Generate a URL for sending an action to the webapp servlet.
     * Accepts name of the model component, action, profile.
     *
     * @param	modelName	The name of the model component.
     * @param	actionName	The name of the resource or action.
     * @param	profileName	The name of the profile to use.
     * @param	httpChoice	String indicating the scheme to use.
     * @return				The URL.
     */
    @Override
    public String getURL(String modelName, String actionName,
                         String profileName, String httpChoice) {

        StringBuffer sBuf = new StringBuffer(256);


        String requestURI = req.getRequestURI();
        // Both the URI and the path info are decoded the same way, so the lastIndexOf search below
        // compares like with like.
        requestURI = SimplePathEncoder.decode(requestURI);
        String pathInfo = req.getPathInfo();
        pathInfo = SimplePathEncoder.decode(pathInfo);

        String servletName = (String)req.getAttribute(FORCE_SERVLET_PATH);
        String forcedURL = (String)req.getAttribute(FORCE_URL_BASE);

        if ((forcedURL != null) && (forcedURL.length() != 0)) {
            sBuf.append(forcedURL);
            if (forcedURL.charAt(forcedURL.length() - 1) != '/') {
                sBuf.append('/');
            }
        }
        else {
            // Rebuilds the URI as context + "/" + servletName + "/" with path info "/". Example:
            // URI "/app/go", servlet path "/go", default "webengine" gives "/app/webengine/", and
            // the cut at the last "/" (index 14) keeps "/app/webengine".
            if ((pathInfo == null) || (servletName != null)) {

                if (servletName == null) {
                    servletName = BSConfig.getProperty(DEFAULT_SERVLET, "webengine");
                }

                // The text before the last occurrence of the servlet path is taken as the context
                // part.
                int ctxEnd = requestURI.lastIndexOf(req.getServletPath());
                String baseURI = requestURI.substring(0, ctxEnd);
                requestURI = StringUtil.strcat(baseURI, "/", servletName, "/");
                pathInfo = "/";

            }

            // stop marks where path info begins, so everything before it is the servlet base. If
            // it is not found, the URI is URL-decoded as UTF-8 and searched again, and a decoding
            // failure is rethrown wrapped.
            int stop = requestURI.lastIndexOf(pathInfo);
            if (stop < 0) {
                try {
                    requestURI = URLDecoder.decode(requestURI, "UTF-8");
                    stop = requestURI.lastIndexOf(pathInfo);
                }
                catch (Exception e) {
                    throw new WrappedException(e);
                }
            }

            // With no scheme the link is server-relative: the URI up to the path info.
            if (httpChoice == null) {
                sBuf.append(requestURI.substring(0, stop));
            }
            else {
                sBuf.append(httpChoice);
                sBuf.append("://");
                sBuf.append(req.getServerName());

                String port = null;
                // The request's own port is reused when the scheme matches. Otherwise httpsPort or
                // httpPort is used, and when that value is null no port is written.
                if (StringUtil.equals(req.getScheme(), httpChoice)) {
                    port = String.valueOf(req.getServerPort());
                }
                else if (httpChoice.equals("https")) {
                    port = httpsPort;
                }
                else {
                    port = httpPort;
                }
                if (port != null) {
                    sBuf.append(':');
                    sBuf.append(port);
                }

                sBuf.append(req.getContextPath());

                // Finds the start of the servlet segment, either the rebuilt "/servletName/" or
                // the servlet path, so that substring(start, stop) adds the servlet part without
                // repeating the context already appended.
                int start = (servletName != null)
                        ? requestURI.lastIndexOf("/" + servletName + "/")
                        : requestURI.indexOf(req.getServletPath());
                sBuf.append(requestURI.substring(start, stop));
            }
            sBuf.append('/');
        }

        sBuf.append(modelName);

        // A null action or profile leaves out the whole segment. Example: "Shop", "view", "p1"
        // with state "s9" gives ".../Shop/Action!view/Profile!p1/State!s9".
        if (actionName != null) {
            sBuf.append(ACTION_PREFIX);
            sBuf.append(actionName);
        }
        if (profileName != null) {
            sBuf.append(PROFILE_PREFIX);
            sBuf.append(profileName);
        }

        ModelStateManager mgr = getModelStateManager(req);
        if (mgr != null) {
            String stateID = mgr.getStateID(req);
            // Empty state IDs are skipped; a non-empty one replaces any earlier "State" entry.
            if (stateID != null && stateID.length() > 0) {
                currentItems.put("State", stateID);
            }
        }

        // Segments come out in HashMap order, which the parser tolerates because it locates each
        // segment by its pattern, not by position.
        for (Iterator i = currentItems.keySet().iterator(); i.hasNext(); ) {
            String name = (String)i.next();
            String value = (String)currentItems.get(name);

            sBuf.append("/");
            sBuf.append(name);
            sBuf.append(TOKEN_SEPARATOR);
            sBuf.append(value);
        }

        return makeAbsoluteIfNecessary(SimplePathEncoder.encode(sBuf.toString()));
    }

    /**
     * Generate a URL for sending an action to the webapp servlet.
     * Accepts name of the model component and action.
     *
     * @param	modelName	The name of the model component.
     * @param	actionName	The name of the resource or action.
     * @return				The URL.
     */
    @Override
    public String getURL(String modelName, String actionName) {
        // No profile and no scheme, so the result is relative to the current server.
        return getURL(modelName, actionName, null, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public WebAppModelURL parseURLRequest(HttpServletRequest request) {
        // get the path info
        String urlPathInfo = request.getPathInfo();
        // Without path info there is no model to address, so the request is rejected.
        if (urlPathInfo == null) {
            throw new WebAppRuntimeException(Messages.getString("WebAppURLMapper.0")); //$NON-NLS-1$
        }

        urlPathInfo = SimplePathEncoder.decode(urlPathInfo);

        String modelName = urlPathInfo;
        // DEFAULT_ACTION is kept when no Action segment is present.
        String actionName = DEFAULT_ACTION;
        String profileName = null;

        StringBuffer pathInfoBuffer = new StringBuffer(urlPathInfo);

        // Deletes "/State!value" from the buffer and refreshes urlPathInfo, so the state segment
        // cannot extend the action, profile or model text found below.
        String stateID = extractNameValuePair(pathInfoBuffer, STATE_PREFIX, STATE_PREFIX_LEN);
        if ((stateID != null) && (stateID.length() > 0)) {
            // reset to reflect removal
            urlPathInfo = pathInfoBuffer.toString();
        }

        if ((modelName != null) && (modelName.length() != 0)) {
            int modelNameStart = 0;
            int modelNameEnd = -1;

            // A leading slash is skipped only when something follows it; a bare "/" keeps start 0.
            if (modelName.startsWith("/") && (modelName.length() > 1)) {
                modelNameStart = 1; // skips past leading "/"
            }

            int actionNameStart = 0;
            // The model ends where "/Action!" begins, and the action runs to the next "/" or the
            // end. Example: "/Shop/Action!view/Profile!p1" gives a prefix at 5, an action start at
            // 13 and an end at 17, so the action is "view".
            if ((actionNameStart = urlPathInfo.indexOf(ACTION_PREFIX)) != -1) {
                modelNameEnd = actionNameStart;
                actionNameStart = actionNameStart + ACTION_PREFIX_LEN;

                // scan thru to the end where a URL path seperator is found
                int actionNameEnd = urlPathInfo.indexOf('/', actionNameStart);
                if (actionNameEnd == -1) {
                    actionNameEnd = urlPathInfo.length();
                }
                actionName = urlPathInfo.substring(actionNameStart, actionNameEnd);
            }

            int profileNameStart = -1;
            if ((profileNameStart = urlPathInfo.indexOf(PROFILE_PREFIX)) != -1) {
                // The model name ends at whichever of the Action and Profile segments comes first.
                if (modelNameEnd == -1 || modelNameEnd > profileNameStart) {
                    modelNameEnd = profileNameStart;
                }

                profileNameStart = profileNameStart + PROFILE_PREFIX_LEN;
                // scan thru to the end where a URL path separator is found
                int profileNameEnd = urlPathInfo.indexOf('/', profileNameStart);
                if (profileNameEnd == -1) {
                    profileNameEnd = urlPathInfo.length();
                }
                profileName = urlPathInfo.substring(profileNameStart, profileNameEnd);
            }

            // did we find the model name?
            if (modelNameEnd == -1) {
                // With neither segment, the model name runs to the first item segment or the end of the path.
                for (int p = 0; p < allItemPatterns.length; p++) {
                    int itemStart = urlPathInfo.indexOf(allItemPatterns[p]);
                    if (itemStart != -1 && (modelNameEnd == -1 || itemStart < modelNameEnd)) {
                        modelNameEnd = itemStart;
                    }
                }
                // No segment at all: the model name is the whole path.
                if (modelNameEnd == -1) {
                    modelNameEnd = urlPathInfo.length();
                }
            }
            // was there a trailing slash?
            if (urlPathInfo.charAt(modelNameEnd - 1) == '/') {
                // yes, leave out the slash
                modelNameEnd--;
            }
            // After the trailing-slash trim, "/Shop/" yields start 1 and end 5, giving "Shop"; a
            // bare "/" yields an empty name.
            modelName = modelName.substring(modelNameStart, modelNameEnd);

            WebAppModelURL wamu = new WebAppModelURL(modelName);
            wamu.setAction(actionName);
            wamu.setProfile(profileName);
            // Items are read from the path with State removed.
            wamu.setItems(getItemsFromURL(urlPathInfo));

            return wamu;
        } else {
            // An empty path info is rejected as well.
            throw new WebAppRuntimeException(Messages.getString("WebAppURLMapper.1")); //$NON-NLS-1$
        }
    }

    /**
     * Passes false so that no session is created just to look up the manager; returns null when
     * there is no session or no manager stored under that attribute.
     */
    public static ModelStateManager getModelStateManager(HttpServletRequest req) {
        HttpSession session = req.getSession(false);
        if (session == null) {
            return null;
        }

        String attr = "valvatia.ModelStateManager";
        return (ModelStateManager)session.getAttribute(attr);
    }

    /**
     * Reads the raw, undecoded path info. The buffer edit is discarded and only the state value is
     * returned, or null when no State segment is present.
     */
    public static String getModelStateID(HttpServletRequest req) {
        String pathInfo = req.getPathInfo();
        if (pathInfo == null) {
            return null;
        }
        StringBuffer pathInfoBuf = new StringBuffer(pathInfo);
        return extractNameValuePair(pathInfoBuf, STATE_PREFIX, STATE_PREFIX_LEN);
    }

    /**
     * Finds the first occurrence of the prefix, returns the text up to the next "/" or the end,
     * and deletes the prefix and value from buf in place. Example: "/M/State!7/Action!a" returns
     * "7" and leaves "/M/Action!a". A prefix at the very end yields "".
     */
    protected static String extractNameValuePair(StringBuffer buf, String namePfx, int pfxLen) {
        String str = buf.toString();
        int iPattern = str.indexOf(namePfx);
        if (iPattern < 0) {
            return null;
        }

        int valueStart = iPattern + pfxLen;
        int valueEnd = str.indexOf('/', valueStart);
        if (valueEnd < 0) {
            valueEnd = str.length();
        }

        buf.delete(iPattern, valueEnd);
        return str.substring(valueStart, valueEnd);
    }

    /**
     * Each segment's value runs to the next segment start or to a '?' or '#' cut. Example:
     * "/M/InnerModel!x/OuterAction!y?z=1" gives InnerModel=x and OuterAction=y. Only the first
     * occurrence of each pattern counts.
     */
    protected Map getItemsFromURL(String url) {
        HashMap items = new HashMap();

        int endURL = url.length();
        int q = url.lastIndexOf('?');
        // A '?' or '#' at index 0 is not treated as a cut.
        if (q > 0 && q < endURL) {
            endURL = q;
        }

        int h = url.lastIndexOf('#');
        if (h > 0 && h < endURL) {
            endURL = h;
        }

        int[] locs = new int[allItemPatterns.length];
        int i;
        for (i = 0; i < locs.length; i++) {
            locs[i] = url.indexOf(allItemPatterns[i]);
        }

        for (i = 0; i < locs.length; i++) {
            int start = locs[i];
            if (start < 0) {
                continue;
            }
            int end = endURL;

            for (int j = 0; j < locs.length; j++) {
                if ((locs[j] > locs[i]) && (locs[j] < end)) {
                    end = locs[j];
                }
            }

            String pat = allItemPatterns[i];
            String name = allItemNames[i];
            start += pat.length();

            // This happens when a pattern lies past the '?'/'#' cut, so end, set to endURL, falls
            // before the value start.
            if ((start > end) || start < 0 || end < 0) {
                continue;
            }

            String value = url.substring(start, end);
            if (!baseItems.contains(name)) {
                items.put(name, value);
            }
        }

        return items;
    }

    /**
     * @see URLExtendedItems#setItems(Map)
     */
    @Override
    public void setItems(Map items) {
        // Stores the given map itself, so getURL's "State" entry is written into the caller's map.
        currentItems =  items;
    }

    /**
     * @see URLExtendedItems#getItems()
     */
    @Override
    public Map getItems() {
        return currentItems;
    }

    /**
     * @return a new instance of URLMapper
     */
    @Override
    public URLMapper newInstance() {
        // The new mapper starts with its own empty item map, independent of this one.
        return new WebAppURLMapper();
    }

}
