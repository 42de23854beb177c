package com.valvatia.builders.webapp.foundation;

import com.valvatia.BSConfig;
import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.builders.webapp.pagelocation.PageLocationParseException;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.BuilderManager;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.ScriptUtil;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.RegenSettings;
import com.valvatia.webapp.RuntimePlatformType;
import com.valvatia.webapp.Theme;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.valvatia.webapp.structures.WebAppImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * AJAX utilities and constants used by generation handlers.
 *
 */
public class AJAX {
    /**
     * Property name only; nothing in this class reads it.
     */
    public static final String USE_DOJO_FOR_PARTIAL_PAGE_REFRESH_PROPERTY
            = "valvatia.ajax.core.useDojo";
    public static final String DOJO_JS_PATH = "/factory/dojo/dojo.js";
    public static final String WEF_JS_PATH = ScriptUtil.getScriptURL("/factory/clientjavascript/ajax/wef.js");
    public static final String WPF_IO_JS_PATH = ScriptUtil.getScriptURL("/factory/clientjavascript/ajax/io.js");
    public static final String WPF_PPR_JS_PATH = ScriptUtil.getScriptURL("/factory/clientjavascript/ajax/ppr.js");
    public static final String EVENT_BUS_JS_PATH = StringUtil.strcat(
            "/factory/clientjavascript/ajax/eventbus.js?.v=", 
            ScriptUtil.getVersionKey());
    public static final String DOJO_REQUIRE_IO = "dojo.require(\"dojo.io.*\");";
    public static final String REQUIRES_EVENT_BUS
            = "_REQUIRES_EVENT_BUS";
    public static final String PRE_LOAD_EVENT = "PreLoad";
    public static final String PRE_UPDATE_EVENT = "PreUpdate";
    public static final String POST_LOAD_EVENT = "PostLoad";
    public static final String LOAD_ERROR_EVENT = "LoadError";
    /**
     * Callers fill the {0}..{3} placeholders. The options literal from
     * getPartialPageRefreshHandlerOptions can quote its braces so they survive this kind of
     * pattern.
     */
    public static final String PPR_CALL = StringUtil.strcat(ScriptUtil.getObjectName("wpf_ppr"), ".load({0}, {1}, {2}, {3})");
    public static final String PPR_SUBMIT = StringUtil.strcat(ScriptUtil.getObjectName("wpf_ppr"), ".submit({0}, {1}, {2}, {3})");

    public static final String PPR_EXPLICIT_HANDLER = StringUtil.strcat(ScriptUtil.getObjectName("wpf_ppr"), ".explicitHandler");
    public static final String PPR_DIRECT_HANDLER = StringUtil.strcat(ScriptUtil.getObjectName("wpf_ppr"), ".directHandler");
    public static final String PPR_SCRIPT_HANDLER = StringUtil.strcat(ScriptUtil.getObjectName("wpf_ppr"), ".scriptHandler");
    public static final String PPR_SMART_REFRESH_HANDLER = StringUtil.strcat(ScriptUtil.getObjectName("wpf_ppr"), ".smartRefreshHandler");

    public static final String AJAX_ENABLED_PROPERTY = "valvatia.AJAX.enabled";
    public static final String RELOADABLE_REGIONS_PROPERTY = "valvatia.reloadabe.regions";
    public static final String UNIQUE_ID_FIXUPS_PROPERTY = "valvatia.uniqueID.fixups";
    /**
     * This is a JSP expression (<%=), so it writes the current ID into the page. NEXT_ID_PATTERN
     * is a plain scriptlet (<%) that only advances the ID and writes nothing.
     */
    public static final String GET_CURRENT_ID_PATTERN =
            "<%= IDGenerator.getCurrentID(webAppAccess, \"{0}\") %>";
    public static final String NEXT_ID_PATTERN =
            "<% IDGenerator.getNextID(webAppAccess, \"{0}\"); %>";
    private static final String DOJO_FEATURE_SET_AVAILABLE = "valvatia.isDojoFeatureSetAvailable";
    private static final String DOJO_ENABLE_BUILDER_DEF_ID = "com.valvatia.builders.webapp.DojoEnableBuilder";


    /**
     * partial page refresh support
     */

    /**
     * Get the partial page refresh handler to use.
     * 
     * @param webApp  The current web application
     * @param postActionBehavior  The special post-action behavior to apply for
     *     the handler, or <code>null</code> or an empty string to use the
     *     default refresh scheme. By default, use smart-refresh if it's
     *     allowed and enabled.
     * @return  The JavaScript reference code identifying a PPR handler
     */
    public static String getPartialPageRefreshHandler(WebApp webApp, String postActionBehavior) {
        // This is true only for an empty, "Default" or "SmartRefresh" behavior that is allowed and
        // has Dojo available. Any other named behavior falls through to its own handler below.
        if (useSmartRefresh(webApp, postActionBehavior)) {
            return PPR_SMART_REFRESH_HANDLER;
        }
        // This is reached only when smart refresh was rejected above. Even so, an empty or
        // RefreshLocation behavior still gets the smart-refresh handler unless the configuration
        // property is false.
        if (StringUtil.isEmpty(postActionBehavior)
                || postActionBehavior.equals("RefreshLocation")) {
            // Using smart refresh for RefreshLocation can be switched off by configuration.
            return BSConfig.getPropertyBoolean(
                    "valvatia.partialPageRefresh.useSmartRefreshForRefreshLocation",
                    true) ? PPR_SMART_REFRESH_HANDLER : PPR_EXPLICIT_HANDLER;
        }
        if (postActionBehavior.equals("ReplaceElement")) {
            return PPR_DIRECT_HANDLER;
        }
        if (postActionBehavior.equals("EvalJavaScript")) {
            return PPR_SCRIPT_HANDLER;
        }
        if (postActionBehavior.equals("SmartRefresh")) {
            return PPR_SMART_REFRESH_HANDLER;
        }
        // Unknown values land here, and so does "Default" when smart refresh is off, because
        // "Default" is not matched above.
        return PPR_EXPLICIT_HANDLER;
    }

    /**
     * Get the partial page refresh handler to use for a particular web app action.
     * 
     * @param webApp  The current web application
     * @param builderInputs  The current inputs for the action
     * @param postActionBehavior  The special post-action behavior to apply for
     *     the handler, or <code>null</code> or an empty string to use the
     *     default refresh scheme. By default, use smart-refresh if it's
     *     allowed and enabled.
     * @return  The JavaScript reference code identifying a PPR handler
     */
    public static String getPartialPageRefreshHandler(WebApp webApp, BuilderInputs builderInputs,
            String postActionBehavior) {
        // Checked first so that an action inside an implicit refresh region gets smart refresh
        // even when its own behavior names something else.
        if (useSmartRefresh(webApp, builderInputs)) {
            return PPR_SMART_REFRESH_HANDLER;
        }
        return getPartialPageRefreshHandler(webApp, postActionBehavior);
    }

    /**
     * Get the options needed by partial-page refresh handlers.
     * 
     * @param builderInputs  The action builder inputs
     * @param eventPrefix  The client-side event prefix, or empty for none
     * @param escapeCurlies  Whether to quote the surrounding curly braces
     * @return  The JavaScript literal expression for the options object
     */
    static String getPartialPageRefreshHandlerOptions(BuilderInputs builderInputs,
            String eventPrefix, boolean escapeCurlies) {
        // Example: ExecuteEmbeddedScripts true and prefix "p" give {execScripts:true, eventPfx:
        // "p"}. With escapeCurlies they give '{'execScripts:true, eventPfx: "p"'}'.
        boolean execScripts = builderInputs.getBoolean("ExecuteEmbeddedScripts", false);
        String obj = StringUtil.strcat("execScripts:", Boolean.toString(execScripts));
        if (!StringUtil.isEmpty(eventPrefix)) {
            obj = StringUtil.strcat(obj, ", eventPfx: \"", eventPrefix, "\"");
        }
        if (escapeCurlies) {
            return StringUtil.strcat("'{'", obj, "'}'");
        }
        return StringUtil.strcat("{", obj, "}");
    }

    /**
     * Is AJAX enabled for this Web application?
     * 
     * @param webApp  The <code>WebApp</code> object to look for the ajax enabled property
     * @return  Is AJAX enabled for this Web application?  The default is <code>true</code>.
     */
    public static boolean isEnabled(WebApp webApp) {
        // A null web app or an unset property means enabled.
        if (webApp == null) {
            return true;
        }
        Object enabled = webApp.getProperty(AJAX_ENABLED_PROPERTY);
        if (enabled == null) {
            return true;
        }
        // Only the exact string "false" or a Boolean false disables AJAX. "FALSE", "no" or any
        // other value leaves it enabled.
        return "false".equals(enabled.toString()) || new Boolean(false).equals(enabled) ? false : true;
    }

    /**
     * Methods for adding PreLoad, PreUpdate, PostLoad, and LoadError events
     * for a builder to set up its client-side proxy object.
     * 
     * @param webApp  The current web application
     * @param genContext  The current generation context
     * @param builderCall  The current builder call
     * @param actionName  The name of the action
     * @param proxyName  The client-side symbol name of the proxy object
     *     (<code>null</code> or the empty string to indicate no proxy object)
     */
    public static void addAjaxLoadEvents(
            WebApp webApp, GenContext genContext, BuilderCall builderCall,
            String actionName, String proxyName) {
        // add event declarations
        String[] suffixes = new String[] {
            PRE_LOAD_EVENT, PRE_UPDATE_EVENT, POST_LOAD_EVENT, LOAD_ERROR_EVENT
        };
        // Each action gets four events. For action "save" they are savePreLoad, savePreUpdate,
        // savePostLoad and saveLoadError. An existing action named fire plus the event name, such
        // as firesavePreLoad, counts as already declared, so repeated calls add nothing.
        for (int i = 0; i < suffixes.length; i++) {
            String eventName = StringUtil.strcat(actionName, suffixes[i]);
            String methodName = StringUtil.strcat("fire", eventName);
            if (webApp.getAction(methodName) == null) {
                BuilderInputs newInputs = genContext.makeBuilderInputs();
                newInputs.setString("Name", eventName);
                newInputs.setString("EventName", eventName);
                newInputs.setBoolean("ClientSideDelivery", true);
                newInputs.setBoolean("ServerDelivery", false);
                // The proxy name is passed as given, even when null or empty.
                newInputs.setString("ClientSideEventPrefix", proxyName);
                genContext.invokeBuilder(builderCall,
                        "com.valvatia.builders.webapp.EventDeclarationBuilder",
                        newInputs);
            }
        }
    }

    //
    // Partial Page Refresh stuff
    //

    /**
     * Given a web app and action inputs, determine whether an implicit smart
     * refresh is required and then delegate to the main
     * <code>useSmartRefresh()</code> method for the actual determination of
     * whether smart refresh is available and enabled.
     * 
     * @param webApp  The web app to look for the dojo feature set in, if
     *     smart refresh is allowed and enabled
     * @param builderInputs  The WebAppActionBuilder inputs for the action,
     *     used to determine the ActionType and Target, etc.
     * @return  <code>true</code> if smart refresh is required, allowed, and enabled,
     *     else <code>false</code>
     */
    public static boolean useSmartRefresh(WebApp webApp, BuilderInputs builderInputs) {
        // The filters below apply only to an empty or "Default" behavior. A non-model action, a
        // script action, or a target other than _self never gets implicit smart refresh. A missing
        // IsModelAction counts as a model action.
        String postActionBehavior = builderInputs.getString(
                "PostActionBehavior", null);
        if (StringUtil.isEmpty(postActionBehavior)
                || postActionBehavior.equals("Default")) {
            String type = builderInputs.getString("ActionType", "");
            boolean isModelAction = builderInputs.getBoolean("IsModelAction", true);
            if (!isModelAction || "script".equals(type)) {
                return false;
            }
            String target = builderInputs.getString("Target", null);
            if (!StringUtil.isEmpty(target) && !target.equals("_self")) {
                return false;
            }
        }
        // This runs for explicit behaviors too and replaces them with "SmartRefresh". The vetoes
        // and the Dojo check in the other overload still apply.
        if (isInsideImplicitRefreshRegion(webApp, builderInputs)) {
            postActionBehavior = "SmartRefresh";
        }
        return useSmartRefresh(webApp, postActionBehavior);
    }

    /**
     * Is smart refresh allowed and enabled for a web application action?
     * If so, then the <code>com.valvatia.builders.webapp.DojoEnableBuilder</code>
     * will need to be invoked at build time, to add the Dojo feature set.
     * 
     * @param webApp  The web app to look for the dojo feature set in, if
     *     smart refresh is allowed and enabled
     * @param postActionBehavior  The special post-action behavior to apply for
     *     the handler, or <code>null</code> or an empty string to use the
     *     default refresh scheme. Specifying the smart refresh behavior
     *     simply means that it must be enabled to proceed.
     * @return  <code>true</code> if smart refresh is allowed and enabled,
     *     else <code>false</code>
     */
    public static boolean useSmartRefresh(WebApp webApp, String postActionBehavior) {
        // never allow Client applications to request smart refresh.
        if ("true".equals(webApp.getProperty("valvatia.ClientApplication"))) {
            // The property must be the string "true" to block smart refresh here.
            return false;
        }

        // Never use smart refresh if the web app is generating for a
        // widget and so the result needs to be wrapped.
        RegenSettings regenSettings = webApp.getRegenSettings();
        if (regenSettings != null) {
            GenContext genContext = regenSettings.getGenContext();
            // Widget generation always disables smart refresh, whatever the settings say.
            if (genContext != null && RuntimePlatformType.getPlatformType(genContext).isWidget()) {
                return false;
            }
        }

        // configuration, theme and web app settings can disallow or enable smart refresh.
        String configOverride = BSConfig.getProperty("valvatia.enable.SmartRefresh", null);
        String themeOverride = Theme.getString(webApp, "Use_Smart_Refresh");
        String themeOverrideContained = Theme.getString(webApp, "Use_Smart_Refresh_Contained");
        String webAppOverride = (String) webApp.getProperty("valvatia.enable.SmartRefresh");
        // An exact "false" in the configuration or on the web app vetoes everything, including
        // theme settings and an explicit SmartRefresh behavior.
        if (isPropertyDisallowed(configOverride)
                || isPropertyDisallowed(webAppOverride)) {
            return false;
        }
        // For a contained app, a theme setting of "true" for the contained case overrides a theme
        // "false". The configuration and web app vetoes above still win.
        boolean useSmartRefreshInContainer = isContained(webApp) && isPropertyEnabled(themeOverrideContained);
        if (!useSmartRefreshInContainer && isPropertyDisallowed(themeOverride)) {
            return false;
        }
        boolean enable = false;
        if (useSmartRefreshInContainer
                || isPropertyEnabled(configOverride)
                || isPropertyEnabled(themeOverride)
                || isPropertyEnabled(webAppOverride)) {
            // Enabling settings switch on only the default behavior ("Default" compared
            // case-insensitively). Other named behaviors stay off.
            enable = (StringUtil.isEmpty(postActionBehavior)
                    || postActionBehavior.equalsIgnoreCase("Default"));
        }
        // An explicit "SmartRefresh" (exact case) works even with no enabling setting, as long as
        // nothing vetoed it above.
        if (!enable) {
            enable = (!StringUtil.isEmpty(postActionBehavior)
                    && postActionBehavior.equals("SmartRefresh"));
        }
        // The final gate: without the Dojo feature set the answer is always false.
        if (enable) {
            enable = isDojoFeatureSetAvailable(webApp);
        }
        return enable;
    }

    /**
     * If the smart refresh feature is allowed and enabled, then a build-time
     * <code>com.valvatia.builders.webapp.DojoEnableBuilder</code> will add
     * the Dojo feature set and the smart refresh feature will work because
     * some of the JavaScript required by the feature includes Dojo features
     * which will otherwise not be available. This method checks whether a
     * feature set including smart refresh is available for the web application.
     * 
     * @param webApp  The web app to look for the dojo feature set in
     * @return  <code>true</code> if the Dojo feature set is available,
     *     else <code>false</code>
     */
    public static boolean isDojoFeatureSetAvailable(WebApp webApp) {
        return isDojoFeatureSetAvailable(webApp, false);
    }

    /**
     * If the smart refresh feature is allowed and enabled, then a build-time
     * <code>com.valvatia.builders.webapp.DojoEnableBuilder</code> will add
     * the Dojo feature set and the smart refresh feature will work because
     * some of the JavaScript required by the feature includes Dojo features
     * which will otherwise not be available. This method checks whether a
     * feature set including smart refresh is available for the web application.
     * 
     * @param webApp  The web app to look for the dojo feature set in
     * @param silent  Whether to suppress the design-time warning on the current builder call
     * @return  <code>true</code> if the Dojo feature set is available,
     *     else <code>false</code>
     */
    public static boolean isDojoFeatureSetAvailable(WebApp webApp, boolean silent) {
        // The result is cached on the web app after the first lookup. The builder check and the
        // warning therefore happen at most once per web app. A silent first call also suppresses
        // the warning for every later caller.
        Boolean prop = (Boolean) webApp.getProperty(DOJO_FEATURE_SET_AVAILABLE);
        if (prop == null) {
            prop = new Boolean(BuilderManager.getManager().isBuilderDefAvailable(
                    DOJO_ENABLE_BUILDER_DEF_ID, null));
            webApp.putProperty(DOJO_FEATURE_SET_AVAILABLE, prop);
            if (!prop && !silent) {
                RegenSettings regenSettings = webApp.getRegenSettings();
                if (regenSettings != null) {
                    GenContext genContext = regenSettings.getGenContext();
                    // The warning is attached only at design time, and only to the builder call
                    // currently running.
                    if (genContext != null && genContext.isDesignTime()) {
                        BuilderCall builderCall = genContext.getCurrentBuilderCall();
                        if (builderCall != null) {
                            String messageKey = "BaseWebAppActionBuilder.need_dojo_for_smart_refresh";
                            builderCall.addMessage(
                                    BuilderCall.SEVERITY_WARNING,
                                    Messages.getString(messageKey));
                        }
                    }
                }
            }
        }
        return prop.booleanValue();
    }

    /**
     * Invoke the <code>com.valvatia.builders.webapp.DojoEnableBuilder</code>
     * to add the required Dojo feature set.
     * 
     * @param builderCall  The calling builder
     * @param genContext  The current generation context
     * @param inputs  Inputs to set on the builder, or <code>null</code> for none
     */
    public static void invokeDojoEnable(BuilderCall builderCall, GenContext genContext,
            Map<String, Object> inputs) {
        
        // A subclass with no added behavior, used to invoke the Dojo enable builder by its ID.
        @SuppressWarnings("synthetic-access")
        DojoEnableAPI enabler = new DojoEnableAPI(builderCall, genContext, DOJO_ENABLE_BUILDER_DEF_ID);
        // Inputs are copied onto the builder inputs before the builder is invoked; setting them
        // afterwards would have no effect on this call.
        if (inputs != null) {
            BuilderInputs builderInputs = enabler.getBuilderInputs();
            Iterator<Map.Entry<String, Object>> i = inputs.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry<String, Object> entry = i.next();
                builderInputs.setObject(entry.getKey(), entry.getValue());
            }
        }
        enabler.invokeBuilder();
    }

    private static class DojoEnableAPI extends BaseBuilderAPI {
        public DojoEnableAPI(BuilderCall bcall, GenContext gc, String builderID) {
            super(bcall, gc, builderID);
        }
    }

    /**
     * Declare a region that triggers another region of the page to be
     * refreshed. If the triggering element is within a region that is marked
     * as implicitly refreshing, then the post action behavior will be
     * automatically set to "SmartRefresh".
     * 
     * @param webApp  The web app
     * @param triggerRegion The location(s) of the region within which an action
     *     should cause an implicit refresh
     * @param refreshRegion The location(s) of the region that should be
     *     refreshed, or <code>null</code> to refresh the trigger region itself
     */
    @SuppressWarnings("unchecked")
    public static void addImplicitRefreshRegion(WebApp webApp, PageLocation triggerRegion, PageLocation refreshRegion) {
        // The map is created on first use and keyed by trigger location. Declaring the same
        // trigger again replaces its earlier refresh region. A null refresh region means the
        // trigger refreshes itself.
        Map implicitRegions = (Map) webApp.getProperty(RELOADABLE_REGIONS_PROPERTY);
        if (implicitRegions == null) {
            webApp.putProperty(RELOADABLE_REGIONS_PROPERTY, implicitRegions = new HashMap());
        }
        implicitRegions.put(triggerRegion, refreshRegion != null ? refreshRegion : triggerRegion);
    }

    /**
     * Given a web app action, is the caller inside of an element that has been
     * declared to implicitly refresh a region when clicked?
     * 
     * @param webApp  The web app.
     * @param builderInputs  The WebAppActionBuilder inputs for the action.
     * @return <code>true</code> if the caller is inside of an implicitly
     *         refreshing region.
     */
    public static boolean isInsideImplicitRefreshRegion(WebApp webApp, BuilderInputs builderInputs) {
        Collection pageLocationEntries = new ArrayList();
        PageLocation loc = null;
        try {
            // A page location already stored by the control gen handler takes priority over one
            // derived from the inputs. Parse errors are rethrown unchecked.
            BuilderCall currentBuilderCall = ((WebAppImpl) webApp).getGenContext().getCurrentBuilderCall();
            if (currentBuilderCall != null) {
                WebAppControlGenHandler.StuffToRemember stuff =
                        (WebAppControlGenHandler.StuffToRemember) currentBuilderCall.getGenHandlerData();
                if (stuff != null) {
                    loc = stuff.pageLocation;
                }
            }
            if (loc == null) {
                loc = WebAppControlGenHandler.getPageLocation(null, builderInputs, webApp);
            }
            // An action with no resolvable page location is never inside a region.
            if (loc == null) {
                return false;
            }
            pageLocationEntries.addAll(loc.getLocations());
        } catch (PageLocationParseException e) {
            throw new WebAppRuntimeException(e);
        }
        return getImplicitRefreshLocations(webApp, pageLocationEntries, null);
    }

    /**
     * Given a collection of page location entries, which locations are
     * contained within a region that is designated as implicitly refreshing
     * and where are the locations of the regions that need to be refreshed.
     * 
     * @param webApp  The web app.
     * @param pageLocationEntries  The search locations.
     * @param refreshLocations  A collection, to which the
     *     <code>PageLocationEntry</code> objects of the regions that need to be
     *     refreshed, or the smart refresh ID expression, will be added.  If
     *     <code>null</code>, then the search will return as soon as a match is found.
     * @return <code>true</code> if at least one of the search locations is
     *         contained within an implicitly refreshing region.
     */
    @SuppressWarnings("unchecked")
    public static boolean getImplicitRefreshLocations(
            WebApp webApp, Collection pageLocationEntries, Collection refreshLocations) {
        
        // Every trigger entry is tried against every refresh entry and every search location.
        // Duplicates can result: one trigger entry, two refresh entries and three matching search
        // locations add six items.
        boolean isInsideRegion = false;
        Map implicitRegions = (Map) webApp.getProperty(RELOADABLE_REGIONS_PROPERTY);
        if (implicitRegions == null) {
            return false;
        }
        Iterator i = implicitRegions.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            PageLocation trigger = (PageLocation) entry.getKey();
            PageLocation refresh = (PageLocation) entry.getValue();
            Iterator triggerLocationIterator = trigger.getLocations().iterator();
            while (triggerLocationIterator.hasNext()) {
                PageLocationEntry triggerEntry = (PageLocationEntry) triggerLocationIterator.next();
                Iterator refreshLocationIterator = refresh.getLocations().iterator();
                while (refreshLocationIterator.hasNext()) {
                    PageLocationEntry refreshEntry =
                        (PageLocationEntry) refreshLocationIterator.next();
                    Iterator pglocEntries = pageLocationEntries.iterator();
                    while (pglocEntries.hasNext()) {
                        PageLocationEntry loc = (PageLocationEntry) pglocEntries.next();
                        if (regionContains(triggerEntry, loc)) {
                            isInsideRegion = true;
                            if (refreshLocations == null) {
                                // don't need the full list of stuff to
                                // refresh, so just get out of here.
                                return true;
                            }
                            IXml refreshElement = refreshEntry.getLocation();
                            // a refresh element with a parent is used as
                            // the region to refresh.
                            if (refreshElement != null
                                    && refreshElement.getParentElement() != null) {
                                refreshLocations.add(refreshEntry);
                            } else {
                                // smart refresh logic can handle it at runtime.
                                refreshLocations.add(SMART_REFRESH_GET_ID_EXPR);
                            }
                        }
                    }
                }
            }
        }
        return isInsideRegion;
    }

    /**
     * Does region location contain element location?
     * 
     * @param regionLoc  The region location.
     * @param elementLoc  The element location.
     * @return <code>true</code> if the elementLoc is an element in the scope
     *         of the regionLoc.
     */
    public static boolean regionContains(PageLocationEntry regionLoc, PageLocationEntry elementLoc) {
        // Locations on different pages never contain each other.
        if (!regionLoc.getPage().equals(elementLoc.getPage())) {
            return false;
        }
        IXml region = regionLoc.getLocation();
        IXml element = elementLoc.getLocation();
        while (element != null) {
            // Identity comparison: both entries must point into the same parsed tree. An element
            // counts as inside itself.
            if (element == region) {
                return true;
            }
            element = element.getParentElement();
        }
        return false;
    }

    /**
     * PPR is only enabled if the value has been explicitly set to "true". 
     * Empty strings or anything else are false.
     * 
     * @param value  The configuration property setting, to determine whether
     *     the feature is enabled.
     * @return <code>true</code> if the property is explicitly set on or true.
     */
    private static boolean isPropertyEnabled(String value) {
        // Case-sensitive, so "TRUE" is not enabled.
        return !StringUtil.isEmpty(value) && value.equals("true"); //$NON-NLS-1$
    }

    /**
     * Smart refresh can be explicitly and absolutely disabled by setting it
     * to false. Any other value (empty, bogus) does not disable.
     * 
     * @param value  The configuration property setting, to determine whether
     *     the feature has been explicitly disabled.
     * @return <code>true</code> if the property is explicitly disabled.
     */
    private static boolean isPropertyDisallowed(String value) {
        // Case-sensitive, so "FALSE" does not disallow.
        return !StringUtil.isEmpty(value) && value.equals("false"); //$NON-NLS-1$
    }

    /**
     * Does this web app live inside of a container?  The current request
     * carries a containment marker attribute when it does.
     * 
     * @param webApp  The web app to be checked for runtime containment.
     * @return <code>true</code> if the web app is runtime contained.
     */
    private static boolean isContained(WebApp webApp) {
        GenContext genContext = null;
        RegenSettings regenSettings = webApp.getRegenSettings();
        if (regenSettings != null) {
            genContext = regenSettings.getGenContext();
        }
        if (genContext == null) {
            return false;
        }
        // With no request attribute in the generation context, the app is treated as not
        // contained.
        HttpServletRequest req = (HttpServletRequest) genContext.getAttribute("BS_HTTPRequest");
        if (req == null) {
            return false;
        }
        return req.getAttribute("valvatia.webapp.engine.WebAppAccessImpl.IS_CONTAINED_KEY") != null;
    }
    /**
     * A JSP expression evaluated per request. It reads the refresh ID from a request attribute.
     */
    public static final String SMART_REFRESH_GET_ID_EXPR =
        "<%= request.getAttribute(\"valvatia.smartRefreshID\") %>";
}
